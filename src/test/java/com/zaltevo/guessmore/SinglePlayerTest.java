/*
 * Drives single-player games through the UI. The tests pass a ten-question country level, lose a
 * twenty-question building level and continue it for a crystal, and pass a building level started
 * at experience 3 for a crystal reward. Along the way they check the score screen's buttons and
 * messages, experience, highscore and crystals in mPlayerStats, and the share chooser. They also
 * check that the stats survive a recreation of the activity.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltevo.guessmore.ui.CircleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {

	@Test
	public void levelPassedShowsScoresRaisesExperienceAndShares() {
		ActivityController<MainActivity> controller = Ui.controller();
		MainActivity a = controller.get();
		Ui.startGame(a, R.id.btn_oneplayer, R.id.btn_choose_10, "qs-country-1");
		assertEquals(a.getString(R.string.question_country_size), Ui.text(a, R.id.question_message));
		String nameA = ((CircleButton) a.findViewById(R.id.answer_a)).getText().toString();
		assertEquals(nameA, a.mQuestions.get(0).A.getName());

		// Three right answers end this level with a score of 3 and the great message, after which
		// country-1 reads experience 2 and highscore 3.
		for (int i = 0; i < 3; i++)
			Ui.answer(a, true, false);
		assertEquals("3", Ui.text(a, R.id.score_display));
		assertEquals(a.getString(R.string.scores_great), Ui.text(a, R.id.tv_progress_message));
		assertTrue(Ui.shown(a, R.id.btn_again));
		assertTrue(Ui.shown(a, R.id.btn_share));
		assertTrue(Ui.shown(a, R.id.btn_main_menu));
		assertFalse(Ui.shown(a, R.id.btn_continue));
		assertFalse(Ui.shown(a, R.id.tv_label_continue));
		assertEquals(2, a.mPlayerStats.getExperience("country-1"));
		assertEquals(3, a.mPlayerStats.getHighscore("country-1"));

		// Share starts an ACTION_CHOOSER intent wrapping a send intent whose text carries the
		// score 3.
		Ui.click(a, R.id.btn_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.scores_sharetext, 3), send.getStringExtra(Intent.EXTRA_TEXT));

		Ui.click(a, R.id.btn_main_menu);
		Ui.click(a, R.id.btn_oneplayer);
		// The choose screen shows the country experience of 2 in the view tagged "country".
		assertEquals("2", ((android.widget.TextView) a.getWindow().getDecorView().findViewWithTag("country")).getText().toString());

		// The recreated activity reads the same experience and highscore, so these values are kept
		// across instances.
		controller.recreate();
		MainActivity b = controller.get();
		Ui.idle();
		assertEquals(2, b.mPlayerStats.getExperience("country-1"));
		assertEquals(3, b.mPlayerStats.getHighscore("country-1"));
	}

	@Test
	public void lostGameContinuesForOneCrystalAndRefusesWithoutOne() {
		MainActivity a = Ui.start();
		Ui.startGame(a, R.id.btn_oneplayer, R.id.btn_choose_20, "qs-building-1");
		// Two wrong answers end the game: it shows game over with the continue button and label,
		// and experience becomes 1.
		Ui.answer(a, false, false);
		assertEquals(1, a.mQuestionIdx);
		Ui.answer(a, false, false);
		assertEquals(a.getString(R.string.scores_gameover), Ui.text(a, R.id.tv_progress_message));
		assertTrue(Ui.shown(a, R.id.btn_continue));
		assertTrue(Ui.shown(a, R.id.tv_label_continue));
		assertEquals(1, a.mPlayerStats.getExperience("building-1"));

		// Continue costs one crystal, taking 3 down to 2, and resumes at question index 2. One
		// right answer there gives the good message and raises experience to 2.
		Ui.click(a, R.id.btn_continue);
		assertEquals(2, a.mPlayerStats.getCrystalsCount());
		assertNotNull(a.findViewById(R.id.answer_a));
		assertEquals(2, a.mQuestionIdx);
		Ui.answer(a, true, false);
		assertEquals(a.getString(R.string.scores_good), Ui.text(a, R.id.tv_progress_message));
		assertEquals(2, a.mPlayerStats.getExperience("building-1"));

		// Removing the last 2 crystals leaves none, so continue shows the not-enough-crystals
		// message and keeps its button.
		a.mPlayerStats.decCrystals(2);
		Ui.click(a, R.id.btn_again);
		Ui.answer(a, false, false);
		Ui.answer(a, false, false);
		Ui.click(a, R.id.btn_continue);
		assertEquals(a.getString(R.string.scores_notenoughcrystals), Ui.text(a, R.id.tv_progress_message));
		assertTrue(Ui.shown(a, R.id.btn_continue));
	}

	@Test
	public void passingLevelThreeAwardsACrystal() {
		MainActivity a = Ui.start();
		// Starting at experience 3 and answering all questions right raises crystals from 3 to 4
		// and experience to 4.
		a.mPlayerStats.putExperience("building-2", 3);
		Ui.startGame(a, R.id.btn_oneplayer, R.id.btn_choose_20, "qs-building-2");
		assertEquals(a.getString(R.string.question_building_build), Ui.text(a, R.id.question_message));
		int questions = a.mQuestions.size();
		for (int i = 0; i < questions; i++)
			Ui.answer(a, true, false);
		assertEquals(4, a.mPlayerStats.getCrystalsCount());
		assertEquals(4, a.mPlayerStats.getExperience("building-2"));
	}
}
