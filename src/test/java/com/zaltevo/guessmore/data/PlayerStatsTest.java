/*
 * Checks PlayerStats defaults and update rules: experience per key, highscores that never drop,
 * crystals that stop at zero, per-category experience sums and a JSON round trip.
 */
package com.zaltevo.guessmore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerStatsTest {

	@Test
	public void experienceDefaultsAndUpdateModes() {
		PlayerStats ps = new PlayerStats();
		assertEquals(1, ps.getExperience("country-1"));
		// Unset experience reads 1. In keep-the-larger mode (true), storing 1 adds no entry and 3
		// leaves 5 in place; mode false overwrites.
		assertEquals(1, ps.updateExperience("country-1", 1, true));
		assertTrue(ps.getExperiences().isEmpty());
		assertEquals(5, ps.updateExperience("country-1", 5, true));
		assertEquals(5, ps.updateExperience("country-1", 3, true));
		assertEquals(5, ps.getExperience("country-1"));
		assertEquals(3, ps.updateExperience("country-1", 3, false));
		assertEquals(3, ps.getExperience("country-1"));
	}

	@Test
	public void highscoreOnlyRises() {
		PlayerStats ps = new PlayerStats();
		assertEquals(1, ps.getHighscore("building-2"));
		ps.putHighscore("building-2", 0);
		// An unset highscore reads 1, yet 0 can still be stored, so the comparison is made against
		// stored values only, not against the default.
		assertEquals(0, ps.getHighscore("building-2"));
		ps.putHighscore("building-2", 7);
		ps.putHighscore("building-2", 7);
		ps.putHighscore("building-2", 4);
		assertEquals(7, ps.getHighscore("building-2"));
		assertEquals(1, ps.getHighscore("building-1"));
	}

	@Test
	public void crystalsClampAtZero() {
		PlayerStats ps = new PlayerStats();
		// Play starts with 3 crystals. 5 - 4 = 1, and taking 2 from 1 gives 0, not -1.
		assertEquals(3, ps.getCrystalsCount());
		assertEquals(5, ps.incCrystals(2));
		assertEquals(1, ps.decCrystals(4));
		assertEquals(0, ps.decCrystals(2));
		assertEquals(0, ps.getCrystalsCount());
	}

	@Test
	public void categoryExperienceSumsOnlyItsThreeKeys() {
		PlayerStats ps = new PlayerStats();
		assertEquals(0, ps.getExperiencesOfCategory("country"));
		ps.putExperience("country-1", 2);
		ps.putExperience("country-3", 5);
		ps.putExperience("country-4", 100);
		ps.putExperience("country", 100);
		ps.putExperience("building-2", 100);
		// Only the keys ending in -1 to -3 count: 2 + 5 = 7. "country-4" and the bare "country"
		// are left out.
		assertEquals(7, ps.getExperiencesOfCategory("country"));
		assertEquals(100, ps.getExperiencesOfCategory("building"));
	}

	@Test
	public void jsonRoundTripKeepsState() {
		PlayerStats ps = new PlayerStats();
		ps.decCrystals(1);
		ps.putExperience("country-2", 9);
		ps.putHighscore("building-1", 12);
		PlayerStats back = PlayerStats.fromJson(PlayerStats.toJson(ps));
		assertEquals(2, back.getCrystalsCount());
		assertEquals(9, back.getExperience("country-2"));
		assertEquals(12, back.getHighscore("building-1"));
		// The single experience entry comes back alone; the highscore is kept apart from
		// experiences.
		assertEquals(1, back.getExperiences().size());
	}
}
