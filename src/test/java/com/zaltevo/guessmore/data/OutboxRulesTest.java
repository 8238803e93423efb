/*
 * Checks AccomplishmentsOutbox: experience achievements per category, leaderboard bests, crystal
 * totals, when isEmpty turns false, and a parcel round trip that keeps every field. The scores
 * helper reads the parcel by hand, so it depends on the exact write order: eight bytes and five
 * ints first, then the three scores.
 */
package com.zaltevo.guessmore.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.zaltevo.guessmore.Levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutboxRulesTest {

	/**
	 * The raw bytes let two outboxes be compared as a whole, field by field.
	 */
	private static byte[] marshall(AccomplishmentsOutbox o) {
		Parcel p = Parcel.obtain();
		o.writeToParcel(p, 0);
		byte[] bytes = p.marshall();
		p.recycle();
		return bytes;
	}

	/** The three private leaderboard scores, read from the end of the parcel. */
	private static int[] scores(AccomplishmentsOutbox o) {
		Parcel p = Parcel.obtain();
		o.writeToParcel(p, 0);
		// Writing leaves the position at the end, so it must be rewound before reading.
		p.setDataPosition(0);
		for (int i = 0; i < 8; i++)
			p.readByte();
		for (int i = 0; i < 5; i++)
			p.readInt();
		int[] s = { p.readInt(), p.readInt(), p.readInt() };
		p.recycle();
		return s;
	}

	@Test
	public void experienceThresholdsAreStrict() {
		// Each pair straddles a threshold. An achievement turns on only above 7, 15, 25 or 50, so
		// 8 unlocks the first and 7 does not.
		for (int exp : new int[] { 7, 8, 15, 16, 25, 26, 50, 51 }) {
			AccomplishmentsOutbox c = new AccomplishmentsOutbox();
			c.tryAchievementExperience(exp, Levels.COUNTRIES);
			assertArrayEquals("country " + exp, new boolean[] { exp > 7, exp > 15, exp > 25, exp > 50 },
					new boolean[] { c.mAchievementCountry7, c.mAchievementCountry15, c.mAchievementCountry25, c.mAchievementCountry50 });
			assertFalse(c.mAchievementBuilding7);
			// At 7 or below nothing is pending, so isEmpty stays true, and the category that was
			// not played stays untouched.
			assertEquals(exp <= 7, c.isEmpty());
			AccomplishmentsOutbox b = new AccomplishmentsOutbox();
			b.tryAchievementExperience(exp, Levels.BUILDINGS);
			assertArrayEquals("building " + exp, new boolean[] { exp > 7, exp > 15, exp > 25, exp > 50 },
					new boolean[] { b.mAchievementBuilding7, b.mAchievementBuilding15, b.mAchievementBuilding25, b.mAchievementBuilding50 });
			assertFalse(b.mAchievementCountry7);
		}
		AccomplishmentsOutbox u = new AccomplishmentsOutbox();
		// An unknown category name changes nothing.
		u.tryAchievementExperience(99, "planet");
		assertTrue(u.isEmpty());
	}

	@Test
	public void leaderboardsKeepHighestAndCrystalsAdd() {
		AccomplishmentsOutbox o = new AccomplishmentsOutbox();
		// An unset score is -1. The order is countries, buildings, then crystals.
		assertArrayEquals(new int[] { -1, -1, -1 }, scores(o));
		o.updateLeaderboards(0, Levels.BUILDINGS);
		o.updateLeaderboards(5, Levels.COUNTRIES);
		o.updateLeaderboards(3, Levels.COUNTRIES);
		o.updateLeaderboards(50, "planet");
		// A buildings score of 0 still counts because it beats -1. Countries keeps 5 over the
		// later 3, and "planet" is ignored.
		assertArrayEquals(new int[] { 5, 0, -1 }, scores(o));
		o.updateLeaderboards(9, Levels.COUNTRIES);
		assertArrayEquals(new int[] { 9, 0, -1 }, scores(o));
		// Crystals add up rather than keep a best, and each call returns the running total: 3,
		// then 3 + 2 = 5.
		assertEquals(3, o.updateCrystalsWon(3));
		assertEquals(5, o.updateCrystalsWon(2));
		assertEquals(5, scores(o)[2]);
	}

	@Test
	public void isEmptyFollowsEveryPendingValue() {
		AccomplishmentsOutbox o = new AccomplishmentsOutbox();
		assertTrue(o.isEmpty());
		// Zero or negative increments leave the outbox empty.
		o.incPointsAchievemente(-2, Levels.COUNTRIES);
		o.incDuelsPlayedAchievemente(0, Levels.BUILDINGS);
		assertTrue(o.isEmpty());
		o.incPointsAchievemente(3, Levels.COUNTRIES);
		assertFalse(o.isEmpty());
		o = new AccomplishmentsOutbox();
		o.incMultiplayerPlaysWon();
		assertFalse(o.isEmpty());
		o = new AccomplishmentsOutbox();
		// A score of 0 and a crystal total of 0 still count as pending, since only -1 means unset.
		o.updateLeaderboards(0, Levels.COUNTRIES);
		assertFalse(o.isEmpty());
		o = new AccomplishmentsOutbox();
		o.updateCrystalsWon(0);
		assertFalse(o.isEmpty());
	}

	@Test
	public void parcelRoundTripKeepsEveryField() {
		AccomplishmentsOutbox o = new AccomplishmentsOutbox();
		o.mAchievementCountry7 = true;
		o.mAchievementCountry25 = true;
		o.mAchievementBuilding15 = true;
		o.mAchievementBuilding50 = true;
		o.incPointsAchievemente(11, Levels.COUNTRIES);
		o.incPointsAchievemente(12, Levels.BUILDINGS);
		o.incDuelsPlayedAchievemente(13, Levels.COUNTRIES);
		o.incDuelsPlayedAchievemente(14, Levels.BUILDINGS);
		o.incMultiplayerPlaysWon();
		o.updateLeaderboards(21, Levels.COUNTRIES);
		o.updateLeaderboards(22, Levels.BUILDINGS);
		o.updateCrystalsWon(23);

		// The bytes written before and after the round trip must match, so a field that is read in
		// the wrong order or skipped shows up.
		byte[] bytes = marshall(o);
		Parcel p = Parcel.obtain();
		o.writeToParcel(p, 0);
		p.setDataPosition(0);
		AccomplishmentsOutbox back = AccomplishmentsOutbox.CREATOR.createFromParcel(p);
		p.recycle();
		assertArrayEquals(bytes, marshall(back));
		assertArrayEquals(new int[] { 21, 22, 23 }, scores(back));
		assertTrue(back.mAchievementCountry7 && back.mAchievementCountry25);
		assertFalse(back.mAchievementCountry15 || back.mAchievementCountry50);
		assertTrue(back.mAchievementBuilding15 && back.mAchievementBuilding50);
		assertFalse(back.mAchievementBuilding7 || back.mAchievementBuilding25);
		assertEquals(11, back.mAchievementCountryPoints);
		assertEquals(12, back.mAchievementBuildingPoints);
		assertEquals(13, back.mAchievementCountryDuelsPlayed);
		assertEquals(14, back.mAchievementBuildingDuelsPlayed);
		assertEquals(1, back.mAchievementMultiplayerPlaysWon);
	}
}
