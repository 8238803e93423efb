/*
 * Checks question building from the real assets against each level's rules, QuestionSet answer
 * checks and counters, and the Levels table with LevelDef keys. The root helper follows a parent
 * map, in the manner of union-find, to show that no question pair links two entries that are
 * already joined.
 */
package com.zaltevo.guessmore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltevo.guessmore.LevelDef;
import com.zaltevo.guessmore.Levels;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

	/**
	 * Walks the parent links until it reaches a name with no parent, and returns that name as the
	 * group's representative.
	 */
	private static String root(Map<String, String> parent, String name) {
		while (parent.containsKey(name))
			name = parent.get(name);
		return name;
	}

	@Test
	public void questionsFromRealDataKeepLevelRules() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Each pair is a level index and a category flag: 0 means buildings, 1 means countries.
		int[][] runs = { { 1, 0 }, { 5, 0 }, { 10, 0 }, { 11, 1 }, { 3, 1 } };
		for (int repeat = 0; repeat < 3; repeat++) {
			for (int[] run : runs) {
				String category = run[1] == 0 ? Levels.BUILDINGS : Levels.COUNTRIES;
				LevelDef def = Levels.getLevelDef(run[0], category);
				for (int type = 1; type <= 3; type++) {
					def.setQuestionType(type);
					assertTrue(def.loadData(ctx));
					List<QuestionSet> qs = def.getQuestions();
					// A level may build fewer than amount questions; only level 11 countries of
					// type 1 must build at least one.
					assertTrue(qs.size() <= def.amount);
					if (run[0] == 11 && type == 1)
						assertFalse(qs.isEmpty());
					// every pair brings in a new entry, so the pairs form a forest: no pair joins
					// two entries that are already linked (no repeat, no cycle)
					Map<String, String> parent = new HashMap<String, String>();
					for (QuestionSet q : qs) {
						String ra = root(parent, q.A.getName()), rb = root(parent, q.B.getName());
						assertNotEquals(ra, rb);
						// Joining the two roots makes any later pair within the same group fail
						// the check above.
						parent.put(ra, rb);
						float delta = q.A.getDelta(q.B, DataBasic.SIZE);
						// The delta is measured on SIZE whatever the question type, and both
						// bounds are inclusive.
						assertTrue(delta >= def.delta_minimum && delta <= def.delta_maximum);
						assertTrue(q.A.getValueByType(type) != 0 && q.B.getValueByType(type) != 0);
						assertEquals(def.cat, q.A.getCat());
						assertEquals(def.cat, q.B.getCat());
						assertEquals(type, q.questionType);
						assertEquals(category, q.category);
					}
				}
			}
		}
		LevelDef unknown = new LevelDef(1, 1, 1f, 2f, 0, 3, 1);
		// A definition without a category name, or with an unknown one, loads nothing.
		assertFalse(unknown.loadData(ctx));
		unknown.setCategoryName("planet");
		assertFalse(unknown.loadData(ctx));
	}

	@Test
	public void checkAnswerAndCounters() {
		DataBasic big = new DataBasic("Big", 1, 100, 1, 7);
		DataBasic small = new DataBasic("Small", 1, 50, 2, 7);
		QuestionSet size = new QuestionSet(big, small, Levels.COUNTRIES, 1);
		// checkAnswer(0, …) is true when A's value is the larger for the question type, which is
		// how Ui.answer finds the right button. With false the counters are untouched.
		assertTrue(size.checkAnswer(0, false));
		assertFalse(size.checkAnswer(1, false));
		assertEquals(0, size.counter);
		assertEquals(0, size.fauls);
		QuestionSet pop = new QuestionSet(big, small, Levels.COUNTRIES, 2);
		// For type 2, Small's 2 beats Big's 1, so answer 1 is right. With true, each answer raises
		// counter and each wrong one raises fauls.
		assertTrue(pop.checkAnswer(1, true));
		assertEquals(1, pop.counter);
		assertEquals(0, pop.fauls);
		assertFalse(pop.checkAnswer(0, true));
		assertEquals(2, pop.counter);
		assertEquals(1, pop.fauls);
	}

	@Test
	public void levelTablesContinueAndKeys() {
		LevelDef def = new LevelDef(1, 1, 1f, 2f, 0, 3, 2);
		// With this definition, 2 passes and 3 does not.
		assertTrue(def.isGoodEnoughToContinue(2));
		assertFalse(def.isGoodEnoughToContinue(3));

		for (int i = 4; i <= 6; i++) {
			assertEquals(1, Levels.getLevelDef(i, Levels.BUILDINGS).cat);
			assertEquals(2, Levels.getLevelDef(i, Levels.COUNTRIES).cat);
			// Levels 4–6 use category 1 for buildings and 2 for countries, and any other name is
			// treated like countries.
			assertEquals(2, Levels.getLevelDef(i, "other").cat);
		}
		for (int i = 1; i <= 11; i++)
			assertEquals(i, Levels.getLevelDef(i, Levels.BUILDINGS).index);
		LevelDef last = Levels.getLevelDef(11, Levels.COUNTRIES);
		// An index above 11 gives the very same level-11 object, while 0 and negative indices give
		// null.
		assertSame(last, Levels.getLevelDef(40, Levels.COUNTRIES));
		assertEquals(Levels.COUNTRIES, last.getCategoryName());
		assertEquals(11, Levels.getLevelDef(12, Levels.BUILDINGS).index);
		assertNull(Levels.getLevelDef(0, Levels.COUNTRIES));
		assertNull(Levels.getLevelDef(-3, Levels.BUILDINGS));
		// A null category gives one fixed definition, index 4 and category 1, for any index, and
		// it is a different object from the buildings level 4.
		LevelDef noCat = Levels.getLevelDef(9, null);
		assertEquals(4, noCat.index);
		assertEquals(1, noCat.cat);
		assertSame(noCat, Levels.getLevelDef(1, null));
		assertNotEquals(noCat, Levels.getLevelDef(4, Levels.BUILDINGS));

		def.setQuestionType(3);
		// The key is the category name, "-" and the question type. With no name, or an empty one,
		// it reads "general0-3".
		assertEquals("general0-3", def.getKey());
		def.setCategoryName("");
		assertEquals("general0-3", def.getKey());
		def.setCategoryName(Levels.BUILDINGS);
		assertEquals("building-3", def.getKey());
		assertEquals("country-2", LevelDef.getKey(Levels.COUNTRIES, 2));
	}
}
