/*
 * Represents one two-choice question: entries A and B compared on a category and question type,
 * with counts of how often it was answered and missed. shuffle may swap A and B, and checkAnswer
 * judges a pick through the entries' compare method. The getters map the category and type to
 * string and drawable resources. QuestionManager builds these sets, and QuestionPackage digests
 * their toString text.
 */
package com.zaltevo.guessmore.data;

import android.content.res.Resources;

import com.zaltevo.guessmore.Levels;
import com.zaltevo.guessmore.R;

import java.io.Serializable;
import java.util.Random;

public class QuestionSet implements Serializable {

	private static final long serialVersionUID = -8985863297634013841L;

	public DataBasic A;
	public DataBasic B;
	public int counter;
	public int fauls;
	public final int questionType;
	public final String category;


	public QuestionSet(DataBasic cloneDCA, DataBasic cloneDCB,
			String _category) {
		this.A = cloneDCA;
		this.B = cloneDCB;
		// This constructor always uses question type 1.
		this.questionType = 1;
		this.category = _category;
	}

	public QuestionSet(DataBasic currentA, DataBasic currentB,
			String _category, int qt) {
		this.A = currentA;
		this.B = currentB;
		this.questionType = qt;
		this.category = _category;
	}

	public String getAnswerLabel(Resources resources, int answer) {
		// Answer 0 labels A, and any other value labels B.
		return answer == 0 ? A.getValueByType(resources, category,
				this.questionType) : B.getValueByType(resources, category,
				this.questionType);
	}

	public void shuffle() {
		Random rand = new Random();
		// Values 0 to 6 out of 10 swap, so about 70 percent of calls exchange A and B.
		if (rand.nextInt(10) < 7) {
			DataBasic temp = A;
			A = B;
			B = temp;
		}
	}

	public boolean checkAnswer(int answer, boolean update_counters) {
		boolean result;

		// Answer 1 means B was picked; every other value is treated as a pick of A.
		if (answer == 1) {
			result = B.compare(A, questionType);
		} else
			result = A.compare(B, questionType);


		if (update_counters) {
			counter++;
			if (!result)
				fauls++;
		}

		return result;
	}

	public Object clone() throws CloneNotSupportedException {
		DataBasic cloneDCA = A.clone();
		DataBasic cloneDCB = B.clone();

		// The copy gets cloned entries, but its counter and fauls start at zero.
		return new QuestionSet(cloneDCA, cloneDCB, category, questionType);
	}

	/**
	 * Order matters: a set with A and B swapped is not equal.
	 */
	public boolean equals(Object aThat) {
		if (this == aThat)
			return true;
		if (!(aThat instanceof QuestionSet))
			return false;
		QuestionSet that = (QuestionSet) aThat;
		return (this.A.equals(that.A) && this.B.equals(that.B));
	}

	@Override
	public int hashCode() {
		// Order-sensitive like equals, so swapping A and B generally changes the hash.
		return 31 * A.hashCode() + B.hashCode();
	}

	public boolean contains(DataBasic target) {

		return this.A.equals(target) || this.B.equals(target);
	}

	public String toString() {
		return String.format("Which is more %s or %s?", A.getName(),
				B.getName());
	}

	public String[] getAllNames() {
		String[] names = { A.getName(), B.getName() };
		return names;
	}

	public int getQuestionPhrase() {
		if (category.equals(Levels.COUNTRIES)) {
			switch (this.questionType) {
			case 1:
				return R.string.question_country_size;
			case 2:
				return R.string.question_country_population;
			case 3:
				return R.string.question_country_wealth;
			}
		} else if (category.equals(Levels.BUILDINGS)) {
			switch (this.questionType) {
			case 1:
				return R.string.question_building_size;
			case 2:
				return R.string.question_building_build;
			case 3:
				return R.string.question_building_cost;
			}
		}

		// Unknown categories, and types outside 1 to 3, fall back to the generic phrase.
		return R.string.question_bigger;
	}

	public int getQuestionIcon() {
		int dr = R.drawable.icons_bigger;
		if (category.equals(Levels.COUNTRIES)) {
			switch (this.questionType) {
			case 1:
				dr = R.drawable.icons_bigger;
				break;
			case 2:
				dr = R.drawable.icons_population;
				break;
			case 3:
				dr = R.drawable.icons_wealth;
				break;
			}
		}

		if (category.equals(Levels.BUILDINGS)) {
			switch (this.questionType) {
			case 1:
				dr = R.drawable.icons_taller;
				break;
			case 2:
				dr = R.drawable.icons_builddate;
				break;
			case 3:
				// Building cost reuses the wealth icon.
				dr = R.drawable.icons_wealth;
				break;
			}
		}
		return dr;
	}

	public boolean isNotTypeDataZero() {
		// Rejects a pair when either value for this type is zero; QuestionManager drops such sets.
		return (this.A.getValueByType(questionType) != 0 && this.B
				.getValueByType(questionType) != 0);
	}
}
