/*
 * Checks the text DataTranslate gives for each category and value type. The default locale is set
 * to US before each test and restored afterwards, so grouping and decimal signs stay fixed.
 * Category names match regardless of case, and an unknown category or type gives " .".
 */
package com.zaltevo.guessmore.data;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataTranslateTest {

	private Locale saved;

	@Before
	public void useUs() {
		saved = Locale.getDefault();
		// Each expected string uses US grouping (",") and decimals ("."), so the test would fail
		// under another default locale.
		Locale.setDefault(Locale.US);
	}

	@After
	public void restore() {
		Locale.setDefault(saved);
	}

	private static String txt(String category, int type, long value, float factor) {
		return DataTranslate.getStringForData(category, type, value, factor, null);
	}

	@Test
	public void countryValues() {
		assertEquals("652,230", txt("country", 1, 652230, 1f));
		assertEquals("652,230", txt("COUNTRY", 1, 652230, 1f));
		assertEquals("1234.5", DataTranslate.printInCommaFactor(12345, 10f, Locale.US));
		// Country type 2 is shown in millions, rounded half up: 499999 gives 0, 1499999 gives 1
		// and 1500000 gives 2.
		assertEquals("0", txt("country", 2, 499999, 1f));
		assertEquals("1", txt("country", 2, 1499999, 1f));
		assertEquals("2", txt("country", 2, 1500000, 1f));
		assertEquals("42", txt("country", 2, 42239854, 1f));
		assertEquals("17.2", DataTranslate.printInComma100(1720, Locale.US));
		// Type 3 divides by the factor: 1720 / 100 = 17.2, and 12345 / 10 = 1234.5 without
		// grouping.
		assertEquals("17.2", txt("country", 3, 1720, 100f));
		assertEquals("1234.5", txt("country", 3, 12345, 10f));
	}

	@Test
	public void buildingValues() {
		assertEquals("1,250", txt("building", 1, 1250, 1f));
		assertEquals("2010", txt("building", 2, 2010, 1f));
		// Negative years lose their sign and gain " BC", and year 0 also prints as BC.
		assertEquals("2560 BC", txt("building", 2, -2560, 1f));
		assertEquals("0 BC", txt("building", 2, 0, 1f));
		// Building type 3 is shown in millions with an "M" suffix, with decimals only when needed:
		// 250000 gives 0.25M and 15000000000 gives 15000M.
		assertEquals("15000M", txt("building", 3, 15000000000L, 1f));
		assertEquals("5M", DataTranslate.printInCost(5000000, Locale.US));
		assertEquals("0.25M", DataTranslate.printInCost(250000, Locale.US));
		assertEquals("1.5M", DataTranslate.printInCost(1500000, Locale.US));
		assertEquals("15.5M", DataTranslate.printInCost(15500000, Locale.US));
		assertEquals("1.5M", txt("building", 3, 1500000, 1f));
	}

	@Test
	public void unknownCategoryOrTypeGivesPlaceholder() {
		assertEquals(" .", txt("planet", 1, 5, 1f));
		assertEquals(" .", txt("country", 4, 5, 1f));
		assertEquals(" .", txt("building", 0, 5, 1f));
	}
}
