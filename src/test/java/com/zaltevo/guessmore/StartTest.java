/*
 * Walks the main menu in one long test. It checks the crystal count and the signed-out bar at
 * start, then that sign-in and sign-out switch the bars and greeting. It also checks that the
 * crystals panel opens and closes on a tap of its layout, and it visits the single-player choose
 * screen with its question counts and categories and the duel choose screen. Back presses then
 * unwind until the activity finishes.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void menuSignInCrystalsPanelChooseScreensAndBack() {
		MainActivity a = Ui.start();
		// The player starts with 3 crystals.
		assertEquals("3", Ui.text(a, R.id.tv_crystalslabel));
		assertTrue(Ui.shown(a, R.id.sign_in_bar));
		assertFalse(Ui.shown(a, R.id.sign_out_bar));
		assertEquals(a.getString(R.string.signed_out_greeting), Ui.text(a, R.id.hello));

		Ui.click(a, R.id.sign_in_button);
		assertTrue(Ui.shown(a, R.id.sign_out_bar));
		assertFalse(Ui.shown(a, R.id.sign_in_bar));
		String name = a.mGameHelperFragment.getGamesClient().getDisplayName();
		assertEquals(a.getString(R.string.signed_in_greeting, name), Ui.text(a, R.id.hello));
		// Signed in, the choose screen and the menu after it show the sign-out bar and the count.
		Ui.click(a, R.id.btn_oneplayer);
		assertTrue(Ui.shown(a, R.id.sign_out_bar));
		assertFalse(Ui.shown(a, R.id.sign_in_bar));
		assertEquals("3", Ui.text(a, R.id.tv_crystalslabel));
		a.onBackPressed();
		Ui.idle();
		assertTrue(Ui.shown(a, R.id.sign_out_bar));
		assertFalse(Ui.shown(a, R.id.sign_in_bar));
		assertEquals("3", Ui.text(a, R.id.tv_crystalslabel));
		Ui.click(a, R.id.sign_out_button);
		assertTrue(Ui.shown(a, R.id.sign_in_bar));
		assertEquals(a.getString(R.string.signed_out_greeting), Ui.text(a, R.id.hello));

		Ui.click(a, R.id.btn_crystals);
		assertEquals(a.getString(R.string.crystal_havecrystals, 3), Ui.text(a, R.id.crystals_title0));
		// Tapping the mode 0 layout dismisses the panel, so its view leaves the hierarchy.
		Ui.click(a, R.id.lay_crystals_mode0);
		assertNull(a.findViewById(R.id.lay_crystals_mode0));

		Ui.click(a, R.id.btn_oneplayer);
		assertEquals(a.getString(R.string.choose_title_singleplayer), Ui.text(a, R.id.tv_title));
		assertTrue(Ui.shown(a, R.id.btn_choose_10));
		assertTrue(Ui.shown(a, R.id.btn_choose_20));
		assertFalse(Ui.shown(a, R.id.title_bestof_label));
		Ui.click(a, R.id.btn_choose_20);
		// Waits before checking that the category list, with the building-1 entry, is shown.
		Ui.wait(400);
		assertTrue(Ui.shown(a, R.id.lay_choose_questiontype));
		assertTrue(a.getWindow().getDecorView().findViewWithTag("qs-building-1").isShown());
		// Each back press steps back one screen: from the categories to the question-count choice,
		// then to the menu.
		a.onBackPressed();
		Ui.idle();
		assertTrue(Ui.shown(a, R.id.scrollView_chose_category));
		a.onBackPressed();
		Ui.idle();
		assertTrue(Ui.shown(a, R.id.btn_oneplayer));

		Ui.click(a, R.id.btn_twoplayer);
		assertEquals(a.getString(R.string.choose_title_duelplayer), Ui.text(a, R.id.tv_title));
		assertFalse(Ui.shown(a, R.id.title_bestof_label));
		a.onBackPressed();
		Ui.idle();
		// From the duel choose screen, the first back returns to the menu and the second, on the
		// menu, finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
