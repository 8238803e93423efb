/*
 * Tests the stake button and the per-mode layouts of CrystalsAlertFragment. Before each test,
 * setUp adds a fresh fragment, with the activity as its listener, into the overlay container using
 * commitNow, so the fragment's view exists at once. The cycle helper records the stake after each
 * click as a string of digits.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrystalsPanelTest {

	private static final int[] LAYOUTS = { R.id.lay_crystals_mode0, R.id.lay_crystals_mode1,
			R.id.lay_crystals_mode2, R.id.lay_crystals_mode3 };

	private MainActivity activity;
	private CrystalsAlertFragment frag;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		frag = new CrystalsAlertFragment();
		frag.setListener(activity);
		activity.getFragmentManager().beginTransaction()
				.add(R.id.fragment_overlay, frag, "frag_crystals").commitNow();
	}

	/**
	 * Returns the starting stake followed by the stake after each of the given clicks. For
	 * example, mode 1 with 2 crystals and 4 clicks gives "12012". The helper relies on each stake
	 * being a single digit.
	 */
	private String cycle(int clicks) {
		StringBuilder sb = new StringBuilder().append(frag.getStakes());
		View stakes = frag.getView().findViewById(R.id.btn_stakes);
		for (int i = 0; i < clicks; i++) {
			stakes.performClick();
			sb.append(frag.getStakes());
		}
		return sb.toString();
	}

	@Test
	public void stakesCycleUpToCrystalsCappedAtThree() {
		// Each click raises the stake by one up to the lesser of the crystal count and 3, then
		// wraps to 0. With 2 crystals the cap is 2; with 7 crystals it is 3. In these cases mode 1
		// starts at 1 and mode 2 starts at 2.
		frag.setCrystals(2);
		frag.setMode(1);
		assertEquals("12012", cycle(4));
		frag.setCrystals(7);
		frag.setMode(1);
		assertEquals("1230123", cycle(6));
		frag.setCrystals(3);
		frag.setMode(2);
		assertEquals("23012", cycle(4));
	}

	@Test
	public void noCrystalsCyclesBackToZeroAtOnce() {
		// With no crystals, the stake goes from its starting value straight to 0 and stays there;
		// in mode 0 it starts at 0.
		frag.setCrystals(0);
		frag.setMode(1);
		assertEquals("1000", cycle(3));
		frag.setMode(0);
		assertEquals("00", cycle(1));
	}

	@Test
	public void modeShowsOnlyItsLayout() {
		View root = frag.getView();
		for (int mode = 0; mode < 4; mode++) {
			// Each pair of previous and new modes is tried, so the test proves the old layout is
			// hidden, not only that the new one is shown.
			for (int before = 0; before < 4; before++) {
				frag.setMode(before);
				frag.setMode(mode);
				for (int i = 0; i < LAYOUTS.length; i++)
					assertEquals(before + "->" + mode + " layout " + i, i == mode ? View.VISIBLE : View.GONE,
							root.findViewById(LAYOUTS[i]).getVisibility());
			}
		}
		// Mode 7 has no layout, and the layout of the earlier mode 2 stays the only visible one.
		frag.setMode(2);
		frag.setMode(7);
		assertEquals(View.VISIBLE, root.findViewById(R.id.lay_crystals_mode2).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.lay_crystals_mode0).getVisibility());
		assertTrue(frag.getView().isShown());
	}
}
