/*
 * Checks that a single-player game won while signed out queues its achievement and leaderboard
 * updates in the activity's outbox. It also checks that the outbox outlives a recreation of the
 * activity, and that signing in from the achievements button empties the outbox into the games
 * client. It first gives two country categories some experience, then answers every question
 * right. Finally it inspects unlocked achievements, leaderboard scores and step counts, and checks
 * that the achievements and highscores buttons start the games intents once signed in.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccomplishmentsTest {

	@Test
	public void gameWonSignedOutIsPushedOnSignIn() {
		ActivityController<MainActivity> controller = Ui.controller();
		MainActivity a = controller.get();
		a.mPlayerStats.putExperience("country-1", 3);
		a.mPlayerStats.putExperience("country-2", 4);
		Ui.startGame(a, R.id.btn_oneplayer, R.id.btn_choose_10, "qs-country-1");
		int questions = a.mQuestions.size();
		// Every answer passes true as the first flag, which counts as a right answer, so the game
		// is won.
		for (int i = 0; i < questions; i++)
			Ui.answer(a, true, false);
		assertFalse(a.mOutbox.isEmpty());

		// the outbox survives a recreation of the activity
		controller.recreate();
		a = controller.get();
		Ui.idle();
		assertFalse(a.mOutbox.isEmpty());

		// Signed out, the first click shows the sign-in reason toast and leaves the player signed
		// in with the outbox flushed; only the second click opens the achievements screen.
		Ui.click(a, R.id.btn_achievements);
		assertEquals(a.getString(R.string.sign_in_why), ShadowToast.getTextOfLatestToast());
		assertTrue(a.mGameHelperFragment.isSignedIn());
		assertTrue(a.mOutbox.isEmpty());
		GoogleApiClient client = a.mGameHelperFragment.getGamesClient();
		assertTrue(Games.Achievements.isUnlocked(client, a.getString(R.string.achievement_country_7)));
		assertFalse(Games.Achievements.isUnlocked(client, a.getString(R.string.achievement_country_15)));
		// The countries leaderboard receives the number of questions answered and the crystals
		// leaderboard receives 1, while the centurion achievement advances by the same question
		// count.
		assertEquals(questions, Games.Leaderboards.getScore(client, a.getString(R.string.leaderboard_countries)));
		assertEquals(1, Games.Leaderboards.getScore(client, a.getString(R.string.leaderboard_crystals)));
		assertEquals(questions, Games.Achievements.getSteps(client, a.getString(R.string.achievement_country_centurion)));

		Ui.click(a, R.id.btn_achievements);
		assertEquals(Games.Achievements.getAchievementsIntent(client).getAction(),
				shadowOf(a).getNextStartedActivity().getAction());
		Ui.click(a, R.id.btn_highscores);
		assertEquals(Games.Leaderboards.getAllLeaderboardsIntent(client).getAction(),
				shadowOf(a).getNextStartedActivity().getAction());
	}
}
