/*
 * Plays a two-player duel on one device. A second set of answer buttons, the question text and a
 * label for the other player appear. When both players tap the same question, only the first tap
 * counts. After three questions the test checks both scores, the win and lose messages,
 * experience, crystals and the outbox's building-duel counter; it then replays to a draw and
 * returns to the menu.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DuelTest {

	@Test
	public void duelToScoresWithFirstTapRule() {
		MainActivity a = Ui.start();
		Ui.startGame(a, R.id.btn_twoplayer, R.id.btn_choose_20, "qs-building-1");
		assertNotNull(a.findViewById(R.id.answer_a2));
		assertEquals(a.getString(R.string.question_building_size), Ui.text(a, R.id.question_message2));
		assertEquals(a.getString(R.string.player_other), Ui.text(a, R.id.player_name_2));

		// player one taps first and right; player two's tap on the same question changes nothing
		boolean aIsRight = a.mQuestions.get(0).checkAnswer(0, false);
		Ui.click(a, aIsRight ? R.id.answer_a : R.id.answer_b);
		Ui.click(a, aIsRight ? R.id.answer_a2 : R.id.answer_b2);
		// Waiting past the feedback pause lets the activity move on to question index 1.
		Ui.wait((int) MainActivity.FEEDBACK_PAUSE + 100);
		assertEquals(1, a.mQuestionIdx);
		Ui.answer(a, true, true);
		Ui.answer(a, true, true);

		// The two answers with the second flag true credit player two, who ends at 2 against 1, so
		// screen one shows the losing message and screen two the winning one.
		assertEquals("1", Ui.text(a, R.id.score_display));
		assertEquals("2", Ui.text(a, R.id.score_display2));
		assertEquals(a.getString(R.string.play_finished_loose), Ui.text(a, R.id.tv_progress_message));
		assertEquals(a.getString(R.string.play_finished_win), Ui.text(a, R.id.tv_progress_message2));
		assertFalse(Ui.shown(a, R.id.tv_label_continue));
		assertEquals(1, a.mPlayerStats.getExperience("building-1"));
		// The crystal count stays at the starting 3 after a duel.
		assertEquals(3, a.mPlayerStats.getCrystalsCount());
		assertEquals(1, a.mOutbox.mAchievementBuildingDuelsPlayed);

		Ui.click(a, R.id.btn_again2);
		assertNotNull(a.findViewById(R.id.answer_a2));
		assertEquals(0, a.mQuestionIdx);
		// Three wrong answers in the replay leave the scores level, which ends as a draw.
		for (int i = 0; i < 3; i++)
			Ui.answer(a, false, false);
		assertEquals(a.getString(R.string.play_finished_draw), Ui.text(a, R.id.tv_progress_message));
		Ui.click(a, R.id.btn_main_menu2);
		assertTrue(Ui.shown(a, R.id.btn_twoplayer));
	}
}
