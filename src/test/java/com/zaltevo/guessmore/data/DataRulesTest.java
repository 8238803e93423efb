/*
 * Checks the data layer against the bundled JSON assets and against hand-built entries. It covers
 * loading and parse failures, that every picture answer has a drawable, how findNextTo picks a
 * partner within delta bounds, and DataBasic's delta, compare, equality and category rules. The
 * set helper builds a DataSet by filling its cDataSet list directly, so findNextTo can run without
 * any asset.
 */
package com.zaltevo.guessmore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	private static DataSet set(DataBasic... items) {
		DataSet ds = new DataSet();
		// Wrapping the entries in an ArrayList gives a growable list rather than the fixed-size
		// view that Arrays.asList returns.
		ds.cDataSet = new ArrayList<DataBasic>(Arrays.asList(items));
		return ds;
	}

	@Test
	public void loadsBothAssetsAndRejectsBadInput() {
		Context ctx = RuntimeEnvironment.getApplication();
		DataSet countries = DataSet.initWithJson(DataSet.loadFromAssets(ctx, "countrylist.json"));
		DataSet buildings = DataSet.initWithJson(DataSet.loadFromAssets(ctx, "buildinglist.json"));
		// These counts are tied to the current asset contents, so adding or removing entries in
		// either JSON file breaks them.
		assertEquals(201, countries.cDataSet.size());
		assertEquals(67, buildings.cDataSet.size());
		DataBasic afg = countries.find("AFGHANISTAN");
		assertEquals(652230, afg.getValueByType(DataBasic.SIZE));
		assertEquals(2, afg.getCat());
		// For buildings, type 2 holds a year, and a negative value is BC; DataTranslateTest prints
		// -2560 as "2560 BC".
		assertEquals(-2560, buildings.find("great pyramid of giza").getValueByType(2));

		// A truncated JSON text, a missing asset file and a null input all give null rather than
		// throwing.
		assertNull(DataSet.initWithJson("{\"cDataSet\":[{\"name\":"));
		assertNull(DataSet.loadFromAssets(ctx, "missing.json"));
		assertNull(DataSet.initWithJson(null));
	}

	@Test
	public void everyPictureAnswerHasItsDrawable() {
		Context ctx = RuntimeEnvironment.getApplication();
		String[][] files = { { "countrylist.json", "country" }, { "buildinglist.json", "building" } };
		for (String[] file : files) {
			for (DataBasic d : DataSet.initWithJson(DataSet.loadFromAssets(ctx, file[0])).cDataSet) {
				// Among countries, only those of category 1 need a picture; every building does.
				if (file[1].equals("country") && d.getCat() != 1)
					continue;
				// The resource name is the file prefix plus the lower-cased name with all
				// whitespace removed, e.g. "great pyramid of giza" becomes
				// building_greatpyramidofgiza.
				String name = file[1] + "_" + d.getName().toLowerCase().replaceAll("\\s", "");
				int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
				// getIdentifier gives 0 when no such resource exists, and the assertion message
				// names the missing drawable.
				assertTrue(name, id != 0 && ctx.getDrawable(id) != null);
			}
		}
	}

	@Test
	public void findNextToKeepsEveryBound() {
		DataBasic a = new DataBasic("Alpha", 1, 100, 5, 5);
		DataBasic b = new DataBasic("Bravo", 1, 200, 5, 5); // delta 2
		DataBasic c = new DataBasic("Charlie", 1, 400, 5, 5); // delta 4
		DataBasic d = new DataBasic("Delta", 1, 401, 5, 5); // just above 4
		DataBasic e = new DataBasic("Echo", 1, 199, 5, 5); // just below 2
		DataBasic other = new DataBasic("Foxtrot", 2, 300, 5, 5); // delta 3, other category
		DataBasic zero = new DataBasic("Golf", 1, 300, 0, 5); // delta 3, value2 zero
		DataBasic black = new DataBasic("Hotel", 1, 300, 5, 5); // delta 3, blacklisted
		// Taking a's size of 100 as the base, b sits at delta 2 and c at delta 4. d (4.01) and e
		// (1.99) fall just outside, so both bounds are inclusive. The blacklist matches "Hotel"
		// through the upper-case "HOTEL".
		DataSet ds = set(a, b, c, d, e, other, zero, black);
		List<String> bl = Arrays.asList("HOTEL");
		List<String> none = new ArrayList<String>();

		// The last check accepts any of three entries, so the choice among candidates can vary;
		// repeating every check 20 times makes a pick that passes only sometimes show up.
		for (int i = 0; i < 20; i++) {
			assertSame(b, ds.findNextTo(a, 2f, 2f, bl, 2));
			assertSame(c, ds.findNextTo(a, 4f, 4f, bl, 2));
			// The three entries at delta 3 are each ruled out for one reason: other category, zero
			// value for type 2, or blacklisted.
			assertNull(ds.findNextTo(a, 3f, 3f, bl, 2));
			assertSame(zero, ds.findNextTo(a, 3f, 3f, bl, 1));
			assertSame(black, ds.findNextTo(a, 3f, 3f, none, 2));
			DataBasic r = ds.findNextTo(a, 2f, 4f, bl, 3);
			assertTrue(r == b || r == c || r == zero);
			// only a itself has delta 1
			assertNull(ds.findNextTo(a, 1f, 1f, none, 1));
			// category 0 never matches
			assertNull(ds.findNextTo(new DataBasic("Zulu", 0, 100, 5, 5), 1f, 10f, none, 1));
		}
		DataBasic o2 = new DataBasic("Oscar", 2, 150, 5, 5);
		// Oscar is in category 2 with size 150, and Foxtrot's 300 gives delta 2, so matching is
		// done within the category of the given entry.
		assertSame(other, ds.findNextTo(o2, 2f, 2f, none, 1));
	}

	@Test
	public void deltaCompareEqualsAndCategoryRules() {
		DataBasic ten = new DataBasic("x", 1, 10, 10, 10);
		DataBasic forty = new DataBasic("y", 1, 40, 40, 0);
		// The delta is the larger value divided by the smaller, whichever side calls it: 40 / 10 =
		// 4 both ways, and equal values give 1.
		assertEquals(4f, ten.getDelta(forty, DataBasic.SIZE), 0f);
		assertEquals(4f, forty.getDelta(ten, DataBasic.SIZE), 0f);
		assertEquals(1f, ten.getDelta(new DataBasic("z", 1, 10, 1, 1), DataBasic.SIZE), 0f);
		// A zero value for the type gives -1, and an unknown type (7) gives 0.
		assertEquals(-1f, ten.getDelta(forty, 3), 0f);
		assertEquals(-1f, forty.getDelta(ten, 3), 0f);
		assertEquals(0f, ten.getDelta(forty, 7), 0f);
		// The eight-argument constructor gives each value a divisor: 5000 / 1000 = 5 against ten's
		// 10, which is delta 2.
		DataBasic scaled = new DataBasic("s", 1, 5000, 1000f, 20, 1f, 1, 1f);
		assertEquals(2f, scaled.getDelta(ten, DataBasic.SIZE), 0f);

		// compare is true only when the caller's value is strictly larger, so equal values give
		// false. With the third values 10 against 0 it is true, and unknown type 9 gives false.
		assertTrue(forty.compare(ten, 1));
		assertFalse(ten.compare(forty, 1));
		assertFalse(ten.compare(new DataBasic("z", 1, 10, 1, 1), 1));
		assertTrue(ten.compare(forty, 3));
		assertFalse(forty.compare(ten, 9));
		// ten (10) beats scaled (5000 / 1000 = 5), so compare also uses divided values.
		assertTrue(ten.compare(scaled, 1));

		DataBasic same = new DataBasic("s", 1, 5, 1f, 20, 1f, 1, 1f);
		// Equality looks at the case-sensitive name, the category and the divided values, and the
		// hash agrees, so a clone is found in a HashSet.
		assertTrue(scaled.equals(same));
		assertEquals(scaled.hashCode(), same.hashCode());
		assertTrue(new HashSet<DataBasic>(Arrays.asList(scaled)).contains(scaled.clone()));
		assertFalse(scaled.equals(new DataBasic("S", 1, 5, 20, 1)));
		assertFalse(scaled.equals(new DataBasic("s", 2, 5, 20, 1)));
		assertFalse(scaled.equals(new DataBasic("s", 1, 5, 21, 1)));
		assertFalse(scaled.equals("s"));

		assertTrue(ten.isLikeCategory(1));
		assertFalse(ten.isLikeCategory(2));
		// Categories 0 and -1 match nothing, not even themselves.
		assertFalse(new DataBasic("n", 0, 1, 1, 1).isLikeCategory(0));
		assertFalse(new DataBasic("n", -1, 1, 1, 1).isLikeCategory(-1));
	}
}
