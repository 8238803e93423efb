/*
 * Tests invitations between two signed-in activities running in the same process. The invite
 * helper drives player a through multiplayer, invite friends, the best-of-3 panel and the stakes,
 * then answers the player picker with b's player id. In the first test, b accepts through the
 * received-invite button and a bet of 2; a wins both games and collects the pot. In the second
 * test, b joins through the invitation inbox and declines a bet of 1; a's game then shows its own
 * stakes button, and both players end with three crystals.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/** Player a invites player b to a best of 3 with the given stakes, picking b in the player picker. */
	static void invite(MainActivity a, MainActivity b, int stakeClicks) {
		Ui.click(a, R.id.btn_multiplayer);
		Ui.click(a, R.id.btn_invite_friends);
		assertTrue(Ui.shown(a, R.id.btn_bestof_switch));
		assertEquals(a.getString(R.string.choose_bestoflabel, 3), Ui.text(a, R.id.title_bestof_label));
		assertTrue(Ui.shown(a, R.id.title_bestof_label));
		// Pressing the stakes button stakeClicks times sets the bet. One click yields 2 in the
		// proposal b sees, and no clicks yields 1.
		Ui.click(a, R.id.btn_crystals);
		for (int i = 0; i < stakeClicks; i++)
			Ui.click(a, R.id.btn_stakes);
		assertEquals(a.getString(R.string.crystal_bestoff, 3), Ui.text(a, R.id.crystals_msg3));
		Ui.click(a, R.id.btn_choose_10);
		Ui.clickTag(a, "qs-country-1");
		// The test selects b by answering the picker a started for result with RESULT_OK and an
		// EXTRA_PLAYER_IDS list holding only b's id.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent picked = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS,
				new ArrayList<String>(Collections.singletonList(b.mGameHelperFragment.getGamesClient().getPlayerId())));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, picked);
		Ui.idle();
	}

	@Test
	public void acceptedBetOfTwoGoesToTheMatchWinner() {
		MainActivity a = QuickGameTest.signedIn();
		MainActivity b = QuickGameTest.signedIn();
		invite(a, b, 1);
		assertTrue(Ui.shown(b, R.id.btn_invites_received));
		Ui.click(b, R.id.btn_invites_received);

		// a sees the mode 3 crystals layout and b sees the mode 2 proposal, whose message carries
		// a's display name, the bet of 2 and 3 games.
		assertTrue(Ui.shown(a, R.id.lay_crystals_mode3));
		assertTrue(Ui.shown(b, R.id.lay_crystals_mode2));
		assertEquals(b.getString(R.string.crystal_betproposal, a.mGameHelperFragment.getGamesClient().getDisplayName(), 2, 3),
				Ui.text(b, R.id.crystals_msg4));
		Ui.click(b, R.id.btn_yes);

		assertNotNull(a.findViewById(R.id.answer_a));
		assertNotNull(b.findViewById(R.id.answer_a));
		// Both players start at 3 crystals and hold 1 once the bet of 2 is staked.
		assertEquals(1, a.mPlayerStats.getCrystalsCount());
		assertEquals(1, b.mPlayerStats.getCrystalsCount());
		QuickGameTest.play(a, b);
		Ui.click(b, R.id.btn_again);
		QuickGameTest.play(a, b);
		assertEquals(a.getString(R.string.play_finished_match_winner), Ui.text(a, R.id.tv_progress_message));
		// a ends with 5, its remaining 1 plus the pot of 2 + 2; b keeps the 1 it had left.
		assertEquals(5, a.mPlayerStats.getCrystalsCount());
		assertEquals(1, b.mPlayerStats.getCrystalsCount());
		Ui.click(b, R.id.btn_main_menu);
	}

	@Test
	public void inboxInvitationJoinsAndADeclinedBetTakesNothing() {
		MainActivity a = QuickGameTest.signedIn();
		MainActivity b = QuickGameTest.signedIn();
		invite(a, b, 0);
		Ui.click(b, R.id.btn_multiplayer);
		Ui.click(b, R.id.btn_see_invites);
		Intent inbox = shadowOf(b).getNextStartedActivityForResult().intent;
		// The invitation, built from b's incoming invitation id and a's room id, is returned as
		// the inbox result, as if b picked it there.
		Invitation invitation = new Invitation(b.mGameHelperFragment.mIncomingInvitationId, "",
				a.mGameHelperFragment.mRoom.getRoomId());
		shadowOf(b).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		Ui.idle();

		assertEquals(b.getString(R.string.crystal_betproposal, a.mGameHelperFragment.getGamesClient().getDisplayName(), 1, 3),
				Ui.text(b, R.id.crystals_msg4));
		// After b declines the bet of 1, a's game keeps its stakes button. One click there sets
		// the stake to 2, leaving a at 2 crystals and b at 3.
		Ui.click(b, R.id.btn_no);
		GameUIplayFragment game = (GameUIplayFragment) a.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(Ui.shown(a, R.id.btn_stakes));
		Ui.click(a, R.id.btn_stakes);
		assertEquals(2, game.getStakes());
		assertEquals(2, a.mPlayerStats.getCrystalsCount());
		assertEquals(3, b.mPlayerStats.getCrystalsCount());
		QuickGameTest.play(a, b);
		Ui.click(b, R.id.btn_again);
		QuickGameTest.play(a, b);
		assertEquals(3, a.mPlayerStats.getCrystalsCount());
		assertEquals(3, b.mPlayerStats.getCrystalsCount());
		Ui.click(a, R.id.btn_main_menu);
	}
}
