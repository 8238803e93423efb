/*
 * Turns a raw stored number into display text for an answer. getStringForData picks a formatter by
 * category and question type, and markLabel then fills that text into a unit string resource. Each
 * static print helper divides or rounds the number in its own way and formats it with the given
 * locale, so decimal and grouping separators follow that locale. No state is kept between calls.
 */
package com.zaltevo.guessmore.data;

import android.content.res.Resources;

import com.zaltevo.guessmore.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DataTranslate {

	public static String getStringForData(String category, int questionType,
			long value, float factor, Resources res) {
		// Without Resources the default locale formats the numbers.
		Locale locale = Locale.getDefault();
		if (res != null)
			locale = res.getConfiguration().locale;
		// Returned as is when the category is neither "country" nor "building", or when the type
		// is not 1 to 3; no label is applied then.
		String txt = " .";

		if (category.equalsIgnoreCase("country")) {
			if (questionType == 1) {
				// A factor of exactly 1 means the value is already in whole units, so it only gets
				// grouping separators; any other factor divides the value and shows one decimal.
				if (factor == 1) // for countries
					txt = printInKm(value, locale);
				else
					txt = printInCommaFactor(value, factor,
							locale);
				txt = markLabel(txt, R.string.answer_label_km, res);
			} else if (questionType == 2) {
				txt = printInM(value, locale);
				txt = markLabel(txt, R.string.answer_label_pop, res);
			} else if (questionType == 3) {
				if (factor == 100)
					txt = printInComma100(value, locale);
				else
					txt = printInCommaFactor(value, factor,
							locale);
				txt = markLabel(txt, R.string.answer_label_gdp, res);
			}
		} else if (category.equalsIgnoreCase("building")) {
			if (questionType == 1) {
				if (factor == 1)
					txt = printInm(value, locale);
				else
					txt = printInCommaFactor(value, factor,
							locale);
				txt = markLabel(txt, R.string.answer_label_m, res);
			} else if (questionType == 2) {
				txt = printInYear(value, locale);
				txt = markLabel(txt, R.string.answer_label_year, res);
			} else if (questionType == 3) {
				if (factor == 1)
					txt = printInCost(value, locale);
				else
					txt = printInCommaFactor(value, factor,
							locale);
				txt = markLabel(txt, R.string.answer_label_cost, res);
			}
		}
		return txt;

	}

	/**
	 * Resource p is used as a format string with the number text as its only argument; without
	 * Resources the bare number is returned with no label.
	 */
	private static String markLabel(String value, int p, Resources res) {
		String txt = value;
		if (res != null)
			txt = res.getString(p, value);
		return txt;
	}

	public static String printInCost(long num, Locale locale) {
		// Whole millions print with no decimals, so 5000000 gives "5M". Other values keep two
		// decimals under one million (750000 gives "0.75M") and one decimal above it (2500000
		// gives "2.5M"), using the locale's separator.
		if (num % 1000000 == 0) {

			DecimalFormat format = new DecimalFormat("#.###");
			long rounded = Math.round(num / 1000000.0f);
			String txt = format.format(rounded);
			txt = txt.replace('.', ' ');
			return txt + "M";

		} else {
			float rounded = num / 1000000.0f;
			DecimalFormat format = (DecimalFormat) NumberFormat
					.getNumberInstance(locale);
			if (num < 1000000L)
				format.applyPattern("#0.00");
			else
				format.applyPattern("#0.0");
			String txt = format.format(rounded);
			return txt + "M";
		}
	}

	public static String printInYear(long num, Locale locale) {
		// Zero and negative values count as BC: -500 gives "500 BC" and 0 gives "0 BC".
		if (num > 0)
			return String.valueOf(num);
		else
			return String.valueOf(-num) + " BC";
	}

	public static String printInm(long num, Locale locale) {
		if (locale != null)
			return NumberFormat.getInstance(locale).format(num);
		else
			return NumberFormat.getInstance().format(num);
	}

	public static String printInKm(long num, Locale locale) {
		if (locale != null)
			return NumberFormat.getInstance(locale).format(num);
		else
			return NumberFormat.getInstance().format(num);
	}

	public static String printInM(long num, Locale locale) {
		DecimalFormat format = new DecimalFormat("#.###");
		// Rounds to whole millions through float division, so 83200000 gives 83 and 4500000 gives
		// 5.
		long rounded = Math.round(num / 1000000.0f);
		String tx = format.format(rounded);
		tx = tx.replace('.', ' ');
		return tx;
	}

	public static String printInComma100(long num, Locale locale) {
		float value = num / 100.0f;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getNumberInstance(locale);
		format.applyPattern("#.0");
		return format.format(value);
	}

	public static String printInComma10(long num, Locale locale) {
		float value = num / 10.0f;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getNumberInstance(locale);
		format.applyPattern("#.0");
		return format.format(value);
	}

	public static String printInCommaFactor(long num, float factor,
			Locale locale) {
		// Shows one decimal with no forced leading zero: num 5 with factor 10 gives ".5", and num
		// 1234 with factor 10 gives "123.4".
		float value = num / factor;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getNumberInstance(locale);
		format.applyPattern("#.0");
		return format.format(value);
	}
}
