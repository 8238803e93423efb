/*
 * Holds a named item with a category and three long values, each paired with a float factor that
 * divides it before any comparison. equals, compare and getDelta all work on these scaled values,
 * value divided by factor, while like matches on name alone and hashCode uses only name and
 * category. Type codes 1 to 3 select which value and factor a method reads.
 */
package com.zaltevo.guessmore.data;

import android.content.res.Resources;

import java.io.Serializable;

/**
 * provide a comparable data holder with several properties
 */
public class DataBasic implements Serializable {

	/**
	 * At 1e-8 this tolerance is below float spacing for scaled values of 1 or more, so such values
	 * must match exactly to count as equal.
	 */
	private static final float EPSILON = Float.valueOf("0.00000001");

	private static final long serialVersionUID = -3430799476639667968L;

	private String name;
	private int cat;
	private String info1, info2;

	// set default
	private float f1 = 1f;
	private float f2 = 1f;
	private float f3 = 1f;

	// for auto serialization with GSON
	public DataBasic() {}

	/**
	 * A zero factor makes the scaled value infinite or NaN, so comparisons and ratios on that type
	 * lose meaning.
	 */
	public DataBasic(String _label, int _cat, long val1, float _f1, long val2,
			float _f2, long val3, float _f3) {
		this.name = _label;
		this.cat = _cat;
		setValue1(val1);
		setValue2(val2);
		setValue3(val3);
		this.f1 = _f1;
		this.f2 = _f2;
		this.f3 = _f3;
	}

	/**
	 * Factors keep their default of 1, so scaled values equal the raw values.
	 */
	public DataBasic(String _label, int _cat, long val1, long val2, long val3) {
		this.name = _label;
		this.cat = _cat;
		setValue1(val1);
		setValue2(val2);
		setValue3(val3);
	}
	
	/**
	 * Builds a fresh instance through the no-arg constructor instead of super.clone, copying name,
	 * category, values and factors.
	 */
	public DataBasic clone() {
		
		DataBasic dc = new DataBasic();
		dc.cat = cat;
		dc.name = name;
		dc.value1 = value1;
		dc.value2 = value2;
		dc.value3 = value3;
		dc.f1 = f1;
		dc.f2 = f2;
		dc.f3 = f3;
		
		return dc;
	}
	
	protected void setValue1(long val) {
		this.value1 = val;
	}

	protected void setValue2(long val) {
		this.value2 = val;
	}

	protected void setValue3(long val) {
		this.value3 = val;
	}

	/**
	 * Any type code other than 1 to 3 falls back to value1, so 7 returns value1.
	 */
	public long getValueByType(int T) {

		switch (T) {
		case TYPE_1:
			return value1;

		case TYPE_2:
			return value2;

		case TYPE_3:
			return value3;
		}
		// default
		return value1;
	}

	protected float getFactorByValueType(int T) {

		switch (T) {
		case TYPE_1:
			return f1;

		case TYPE_2:
			return f2;

		case TYPE_3:
			return f3;
		}
		// default
		return f1;
	}

	public String getName() {
		return name;
	}

	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;

	// aliases of the value types, for readability
	public static final int SIZE = 1;
	public static final int POP = 2;
	public static final int WEALTH = 3;


	private long value1, value2, value3;

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}
	
	public String getValueByType(Resources res, String category, int type) {

		// returns the countryProperty by questionType 
		return DataTranslate.getStringForData(category, type, getValueByType(type), getFactorByValueType(type), res);
	}

	
	/**
	 * Case-insensitive name match that ignores category and values, so two entries with different
	 * numbers can still be alike.
	 */
	public boolean like(DataBasic otherDataBasic) {

		if (otherDataBasic == null)
			return false;

		return this.name.equalsIgnoreCase(otherDataBasic.name);
	}


	@Override
	public boolean equals(Object aThat) {
		return equals(aThat, EPSILON);
	}

	/**
	 * Equal objects can differ in raw values and factors, so only name and category are hashed.
	 */
	@Override
	public int hashCode() {
		return 31 * name.hashCode() + cat;
	}

	public boolean equals(Object aThat, float epsilon) {

		if (this == aThat)
			return true;
		if (!(aThat instanceof DataBasic))
			return false;

		DataBasic that = (DataBasic) aThat;
		// Each side is scaled by its own factor, so value 200 with factor 2 equals value 100 with
		// factor 1.
		return (this.name.equals(that.getName()) &&
				this.cat == that.getCat() &&
				isEqualValue1(that.value1/that.f1) && 
				isEqualValue2(that.value2/that.f2) && 
				isEqualValue3(that.value3/that.f3)
				);
	}
	
	protected boolean isEqualValue1(float other) {
		return isEqualFloat(value1/f1, other, EPSILON);
	}

	protected boolean isEqualValue2(float other) {
		return isEqualFloat(value2/f2, other, EPSILON);
	}
	protected boolean isEqualValue3(float other) {
		return isEqualFloat(value3/f3, other, EPSILON);
	}
	
	protected boolean isEqualClose(long value, long other) {
		return Math.abs(value - other) < 1;
	}

	protected boolean isEqualFloat(float value, float other, float EPSILON) {
		return Math.abs(value - other) < EPSILON;
	}
	
	
	
	protected boolean isEqualClose(long value, long other, int epsilon) {
		return Math.abs(value - other) < epsilon;
	}

	/**
	 * True only when this scaled value is strictly greater; equal values and unknown type codes
	 * give false.
	 */
	public boolean compare(DataBasic other, int T) {

		switch (T) {
		case TYPE_1:
			return (value1/f1 > other.value1/other.f1);

		case TYPE_2:
			return (value2/f2 > other.value2/other.f2);

		case TYPE_3:
			return (value3/f3 > other.value3/other.f3);
		}

		return false;
	}
	
	/**
	 * ratio between the scaled values of this and other for the given type
	 * @param other
	 * @param type
	 * @return the ratio, 0 for an unknown type
	 */
	public float getDelta(DataBasic other, int type) {
		float delta = 0f;
		switch (type) {
		case DataBasic.TYPE_1:
			delta = calcDelta(value1/f1, other.value1/other.f1);
			break;
		case DataBasic.TYPE_2:
			delta = calcDelta(value2/f2, other.value2/other.f2);
			break;
		case DataBasic.TYPE_3:
			delta = calcDelta(value3/f3, other.value3/other.f3);
			break;
		default :
			break;
		}
		return delta;
	}
	
	private float calcDelta(float sizeOfThis, float sizeofOther) {
		// ratio of the bigger to the smaller value,
		// -1 if the smaller value is 0
		float delta = -1f;
		// Example: 50 and 200 give 4 in either order, equal nonzero values give 1, and 0 against 5
		// gives -1, as do two zeros.
		if (sizeOfThis < sizeofOther) {
			if (sizeOfThis != 0) {
				delta = sizeofOther / sizeOfThis;
			}
		} else {
			if (sizeofOther != 0) {
				delta = sizeOfThis / sizeofOther;
			}
		}
		return delta;
	}


	/**
	 * A category of 0 or below never matches, not even itself.
	 */
	public boolean isLikeCategory(int cat) {
		
		return getCat() > 0 && getCat() == cat;
	}

	
}
