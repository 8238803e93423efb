/*
 * Two signed-in activities play a quick game together: the first waits on the wait screen until
 * the second joins. Both then get the same questions, and exactly one of them is the game
 * initiator. After a first game won by a, the non-initiator asks for a replay, both get new
 * questions, and a second win makes a the match winner. Going to the main menu then clears both
 * rooms. signedIn, bar and play are also used by InviteTest.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickGameTest {

	static MainActivity signedIn() {
		MainActivity a = Ui.start();
		Ui.click(a, R.id.sign_in_button);
		return a;
	}

	/** The bar of the given player as the given activity shows it. */
	static ProgressBar bar(MainActivity shownOn, MainActivity player) {
		// The index comes from shownOn's own room participant list, so the bar of the same player
		// is looked up separately on each device.
		int idx = shownOn.mGameHelperFragment.mRoom.getParticipants()
				.indexOf(shownOn.mGameHelperFragment.mRoom.getParticipant(player.mGameHelperFragment.mMyId));
		return shownOn.findViewById(GameUIplayFragment.PROGRESSBARS[idx]);
	}

	static void play(MainActivity winner, MainActivity loser) {
		// Alternates a right answer from winner with a wrong one from loser; the loop checks only
		// the winner's question index.
		while (winner.mQuestionIdx < winner.mQuestions.size()) {
			Ui.answer(winner, true, false);
			Ui.answer(loser, false, false);
		}
	}

	@Test
	public void quickGamePairsTwoPlayersWhoPlayTheSameQuestionsToAMatch() {
		MainActivity a = signedIn();
		MainActivity b = signedIn();
		Ui.click(a, R.id.btn_multiplayer);
		Ui.click(a, R.id.btn_quick_game);
		assertNotNull(a.findViewById(R.id.screen_wait));
		assertNotNull(shadowOf(a).getNextStartedActivityForResult());
		Ui.click(b, R.id.btn_multiplayer);
		Ui.click(b, R.id.btn_quick_game);

		assertNotNull(a.findViewById(R.id.answer_a));
		assertNotNull(b.findViewById(R.id.answer_a));
		assertEquals(a.mQuestions.get(0).toString(), b.mQuestions.get(0).toString());
		assertEquals(a.mQuestions.size(), b.mQuestions.size());
		assertTrue(a.mGameHelperFragment.mIsGameInitiator != b.mGameHelperFragment.mIsGameInitiator);
		assertEquals(b.mGameHelperFragment.getGamesClient().getDisplayName(),
				Ui.text(a, GameUIplayFragment.PLAYERLABELS[a.mGameHelperFragment.mRoom.getParticipants()
						.indexOf(a.mGameHelperFragment.mRoom.getParticipant(b.mGameHelperFragment.mMyId))]));

		Ui.answer(a, true, false);
		// a's right answer raises a's secondary progress on a's own screen and on b's, while b's
		// own bar stays at 0.
		assertTrue(bar(a, a).getSecondaryProgress() > 0);
		assertTrue(bar(b, a).getSecondaryProgress() > 0);
		assertEquals(0, bar(b, b).getSecondaryProgress());
		Ui.answer(b, false, false);
		play(a, b);

		assertEquals(a.getString(R.string.play_finished_win), Ui.text(a, R.id.tv_progress_message));
		assertEquals(b.getString(R.string.play_finished_loose), Ui.text(b, R.id.tv_progress_message));
		assertFalse(Ui.shown(a, R.id.tv_label_continue));
		// The score display shows the match tally in games, 1 to 0.
		assertEquals(a.getString(R.string.scores_scoresprint, 1, 0), Ui.text(a, R.id.score_display));

		// again: a new set of questions for both
		MainActivity other = a.mGameHelperFragment.mIsGameInitiator ? b : a;
		Ui.click(other, R.id.btn_again);
		assertNotNull(a.findViewById(R.id.answer_a));
		assertNotNull(b.findViewById(R.id.answer_a));
		assertEquals(a.mQuestions.get(0).toString(), b.mQuestions.get(0).toString());
		play(a, b);
		assertEquals(a.getString(R.string.play_finished_match_winner), Ui.text(a, R.id.tv_progress_message));
		assertEquals(b.getString(R.string.play_finished_match_loser), Ui.text(b, R.id.tv_progress_message));
		// Once the match has a winner, the again button is hidden.
		assertFalse(Ui.shown(a, R.id.btn_again));

		Ui.click(a, R.id.btn_main_menu);
		assertNull(a.mGameHelperFragment.mRoom);
		assertNull(b.mGameHelperFragment.mRoom);
	}
}
