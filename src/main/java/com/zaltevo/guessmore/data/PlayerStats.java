/*
 * Keeps a player's crystal balance, experience values and best scores per key, and converts the
 * whole object to and from JSON with Gson. getExperiencesOfCategory reads keys formed as a
 * category followed by "-1", "-2" or "-3". Single-key reads of absent keys return 1 rather than 0.
 */
package com.zaltevo.guessmore.data;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PlayerStats implements Serializable {

	private static final long serialVersionUID = -3273103338707958567L;

	/**
	 * Starts at 3; decCrystals floors it at 0, and incCrystals has no upper bound.
	 */
	private int mCrystalCount = 3;
	private Map<String, Integer> mExperience = new HashMap<String, Integer>();
	private Map<String, Integer> mHighscore = new HashMap<String, Integer>();

	public String playername;

	public int incCrystals(int i) {
		mCrystalCount += i;
		return mCrystalCount;
	}

	public int decCrystals(int i) {
		mCrystalCount -= i;
		if (mCrystalCount < 0)
			mCrystalCount = 0;
		return mCrystalCount;
	}

	public int getCrystalsCount() {
		return mCrystalCount;
	}

	public Map<String, Integer> getExperiences() {
		return mExperience;
	}

	/**
	 * Stores the given map itself, so later puts go into the caller's map.
	 */
	public void setExperiences(Map<String, Integer> map) {
		mExperience = map;
	}

	public void setPlayerName(String name) {
		playername = name;
	}

	public void putExperience(String questiontypeKey, int pExperience) {
		mExperience.put(questiontypeKey, pExperience);
	}

	public int getExperience(String questiontypeKey) {
		if (mExperience.containsKey(questiontypeKey))
			return mExperience.get(questiontypeKey);
		else
			return 1;
	}

	public void putHighscore(String questiontypeKey, int score) {
		if (!mHighscore.containsKey(questiontypeKey)) {
			mHighscore.put(questiontypeKey, score);
		} else {
			// Keeps the larger score: a stored 40 stays 40 after 30 and becomes 55 after 55.
			if (score > mHighscore.get(questiontypeKey)) {
				mHighscore.put(questiontypeKey, score);
			}
		}
	}

	public int getHighscore(String questiontypeKey) {
		if (mHighscore.containsKey(questiontypeKey))
			return mHighscore.get(questiontypeKey);
		else
			return 1;
	}

	public int updateExperience(String questionTypeKey, int latest,
			boolean updateOnlyIfBetter) {
		int was = getExperience(questionTypeKey);
		// Writes when the new value is higher or when updateOnlyIfBetter is false, and returns the
		// value stored afterwards. For example, stored 5, latest 3 and the flag true return 5; an
		// absent key compares against the default 1.
		if (latest > was || !updateOnlyIfBetter) {
			putExperience(questionTypeKey, latest);
			was = latest;
		}
		return was;
	}

	public int getExperiencesOfCategory(String category) {
		int exp = 0;
		// Missing keys add 0 here, while getExperience reports 1 for them.
		if (mExperience.containsKey(category + "-1"))
			exp += mExperience.get(category + "-1");
		if (mExperience.containsKey(category + "-2"))
			exp += mExperience.get(category + "-2");
		if (mExperience.containsKey(category + "-3"))
			exp += mExperience.get(category + "-3");
		return exp;
	}

	public void clearAllExperiences() {
		// Replaces the map, so a map obtained earlier from getExperiences keeps its old entries.
		mExperience = new HashMap<String, Integer>();
	}

	public static String toJson(PlayerStats playerstats) {
		Gson gson = new Gson();
		return gson.toJson(playerstats);
	}

	public static PlayerStats fromJson(String jsondata) {
		Gson gson = new Gson();
		return gson.fromJson(jsondata, PlayerStats.class);
	}

}
