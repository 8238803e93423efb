/*
 * Buffers Play Games progress while the player may be signed out. Game code raises unlock flags,
 * adds to counters and records scores, and pushAccomplishments later sends whatever is pending
 * once the helper reports a signed-in session, resetting each entry as it goes. The object can be
 * written to a Parcel or serialized, so pending state can move between components; the Parcel read
 * and write orders must stay in step. isEmpty reports whether anything is still waiting, using the
 * same thresholds the push acts on.
 */
package com.zaltevo.guessmore.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Games;
import com.zaltevo.guessmore.GameHelperFragment;
import com.zaltevo.guessmore.Levels;
import com.zaltevo.guessmore.R;

import java.io.Serializable;

/**
 * Collects achievements and leaderboard scores until the player is signed in,
 * then pushes them all at once.
 */
public class AccomplishmentsOutbox implements Serializable, Parcelable {


    /**
     * Keeps the serialized class identity fixed across recompiles, so changing the set of fields
     * affects whether earlier serialized data can still be read.
     */
    private static final long serialVersionUID = 4020135176773763905L;

    /**
     * Unlock flags for the country experience milestones; once set they stay true until a
     * signed-in push clears them.
     */
    public boolean mAchievementCountry7 = false;
    public boolean mAchievementCountry15 = false;
    public boolean mAchievementCountry25 = false;
    public boolean mAchievementCountry50 = false;

    /**
     * Country points gathered since the last signed-in push; sent to both points achievements
     * together and reset to 0 afterwards.
     */
    public int mAchievementCountryPoints = 0;

    /**
     * Duel and win counters are running deltas, not totals, because the push increments
     * achievements by them and then zeroes them.
     */
    public int mAchievementCountryDuelsPlayed = 0;

    public int mAchievementBuildingDuelsPlayed = 0;
    public int mAchievementMultiplayerPlaysWon = 0;

    /**
     * Unlock flags for the building experience milestones, handled the same way as the country
     * flags.
     */
    public boolean mAchievementBuilding7 = false;
    public boolean mAchievementBuilding15 = false;
    public boolean mAchievementBuilding25 = false;
    public boolean mAchievementBuilding50 = false;

    /**
     * Building points gathered since the last signed-in push, reset to 0 once sent.
     */
    public int mAchievementBuildingPoints = 0;

    // leaderboards, -1 means nothing to submit
    private int mScoreCountries = -1;
    private int mScoreBuildings = -1;
    /**
     * Unlike the two category scores, which keep a maximum, the crystal score is a running sum
     * built by updateCrystalsWon.
     */
    private int mScoreCrystals = -1;

    public AccomplishmentsOutbox() {
    }
    
    /**
     * Sets every milestone flag whose threshold the experience strictly exceeds, for the category
     * named by expKey; flags are only ever set here, so a lower value later does not undo them.
     * Example: experience 16 for countries sets the 7 and 15 flags, while exactly 15 sets only the
     * 7 flag. A key matching neither category changes nothing, and a null key throws
     * NullPointerException.
     */
    public void tryAchievementExperience(int experience, String expKey) {
    	
    	if (expKey.equals(Levels.COUNTRIES)) {
	    	if (experience > 7) {
	    		mAchievementCountry7 = true;
	    	}
	    	if (experience > 15) {
	    		mAchievementCountry15 = true;
	    	}
	    	if (experience > 25) {
	    		mAchievementCountry25 = true;
	    	}
	    	if (experience > 50) {
	    		mAchievementCountry50 = true;
	    	}
    	}
    	else if (expKey.equals(Levels.BUILDINGS)) {
    		
	    	if (experience > 7) {
	    		mAchievementBuilding7 = true;
	    	}
	    	if (experience > 15) {
	    		mAchievementBuilding15 = true;
	    	}
	    	if (experience > 25) {
	    		mAchievementBuilding25 = true;
	    	}
	    	if (experience > 50) {
	    		mAchievementBuilding50 = true;
	    	}
    	}
    }
    
    /**
     * Adds score to the pending points of the matching category; any other key is ignored. Calls
     * add up until the next signed-in push, so 10 then 5 is sent as 15 at once.
     */
    public void incPointsAchievemente(int score, String expKey) {
    	if (expKey.equals(Levels.COUNTRIES)) {
    		mAchievementCountryPoints += score;
    	}
    	if (expKey.equals(Levels.BUILDINGS)) {
    		mAchievementBuildingPoints += score;
    	}
    }

    
    /**
     * Adds plays to the pending duel count of the matching category; any other key is ignored.
     */
    public void incDuelsPlayedAchievemente(int plays, String expKey) {
    	if (expKey.equals(Levels.COUNTRIES)) {
    		mAchievementCountryDuelsPlayed += plays;
    	}
    	if (expKey.equals(Levels.BUILDINGS)) {
    		mAchievementBuildingDuelsPlayed += plays;
    	}
    }
    
    /**
     * Counts one win per call toward the pending multiplayer delta.
     */
    public void incMultiplayerPlaysWon() {
    	mAchievementMultiplayerPlaysWon += 1;
    }
    

    /**
     * Does nothing while signed out, leaving all pending data in place for a later call. When
     * signed in it unlocks each raised flag, sends each positive counter to both of its
     * achievements, submits each score that is 0 or higher, and resets each entry right after
     * issuing its call; the results of the calls are not checked here.
     */
    public void pushAccomplishments(GameHelperFragment gameHelperFragment, Resources res) {
    	
        if (gameHelperFragment.isSignedIn()) {
            // Achievements
            if (mAchievementCountry7) {
                Games.Achievements.unlock(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_7));
                mAchievementCountry7 = false;
            }
            if (mAchievementCountry15) {
                Games.Achievements.unlock(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_15));
                mAchievementCountry15 = false;
            }
            if (mAchievementCountry25) {
                Games.Achievements.unlock(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_25));
                mAchievementCountry25 = false;
            }
            if (mAchievementCountry50) {
                Games.Achievements.unlock(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_50));
                mAchievementCountry50 = false;
            }
            
            // increment achievements
            if (mAchievementCountryPoints > 0) {
                // The same delta goes to both tiers, so 12 pending points move both the centurion
                // and the millennium achievement forward by 12.
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_centurion), 
                		mAchievementCountryPoints);
                
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_millennium), 
                		mAchievementCountryPoints);
                
                // Zeroing keeps the same points from being added again on the next push.
                mAchievementCountryPoints = 0;
            }
            
            if (mAchievementBuildingPoints > 0) {
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_building_centurion), 
                		mAchievementBuildingPoints);
                
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_building_millennium), 
                		mAchievementBuildingPoints);
                
                mAchievementBuildingPoints = 0;
            }            
            
            if (mAchievementCountryDuelsPlayed > 0) {
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_duelist), 
                		mAchievementCountryDuelsPlayed);
                
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_country_combatant), 
                		mAchievementCountryDuelsPlayed);
                
                mAchievementCountryDuelsPlayed = 0;
            }
            
            if (mAchievementBuildingDuelsPlayed > 0) {
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_building_duelist), 
                		mAchievementBuildingDuelsPlayed);
                
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_building_combatant), 
                		mAchievementBuildingDuelsPlayed);
                
                mAchievementBuildingDuelsPlayed = 0;
            }
            
            if (mAchievementMultiplayerPlaysWon > 0) {
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_multiplayer_plays_100), 
                		mAchievementMultiplayerPlaysWon);
                
                Games.Achievements.increment(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.achievement_multiplayer_plays_1000), 
                		mAchievementMultiplayerPlaysWon);
                
                mAchievementMultiplayerPlaysWon = 0;
            }
            
            // push scores
            if (mScoreCountries >= 0) {
            	// save score
                Games.Leaderboards.submitScore(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.leaderboard_countries), 
                		mScoreCountries);
                // reset score
            	mScoreCountries = -1;
            }

            // push scores
            if (mScoreBuildings >= 0) {
            	// save score
                Games.Leaderboards.submitScore(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.leaderboard_buildings), 
                		mScoreBuildings);
                // reset score
            	mScoreBuildings = -1;
            }
                        
            // push scores
            if (mScoreCrystals >= 0) {
            	// save score
                Games.Leaderboards.submitScore(gameHelperFragment.getGamesClient(),
                		res.getString(R.string.leaderboard_crystals), 
                		mScoreCrystals);
                // reset score
            	mScoreCrystals = -1;
            }
        }
    }

    
    /* PARCEABLE */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Android builds instances from a Parcel through this public static CREATOR; createFromParcel
     * delegates to the private constructor, and newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<AccomplishmentsOutbox> CREATOR
    = new Parcelable.Creator<AccomplishmentsOutbox>() {
        public AccomplishmentsOutbox createFromParcel(Parcel in) {
            return new AccomplishmentsOutbox(in);
        }
	
        public AccomplishmentsOutbox[] newArray(int size) {
            return new AccomplishmentsOutbox[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: eight flags as bytes, nonzero
     * meaning true, then eight ints. Adding or moving a field needs the same change in both
     * methods, otherwise later values land in the wrong fields.
     */
    private AccomplishmentsOutbox(Parcel in) {

        mAchievementCountry7 = in.readByte() != 0;
        mAchievementCountry15 = in.readByte() != 0;
        mAchievementCountry25 = in.readByte() != 0;
        mAchievementCountry50 = in.readByte() != 0;
        mAchievementBuilding7 = in.readByte() != 0;
        mAchievementBuilding15 = in.readByte() != 0;
        mAchievementBuilding25 = in.readByte() != 0;
        mAchievementBuilding50 = in.readByte() != 0;

        mAchievementCountryPoints = in.readInt();
        mAchievementCountryDuelsPlayed = in.readInt();
        mAchievementBuildingDuelsPlayed = in.readInt();
        mAchievementMultiplayerPlaysWon = in.readInt();
        mAchievementBuildingPoints = in.readInt();
        mScoreCountries = in.readInt();
        mScoreBuildings = in.readInt();
        mScoreCrystals = in.readInt();
    }

    
	@Override
	public void writeToParcel(Parcel out, int flags) {
        // Booleans go out as 1 or 0, and the constructor turns any nonzero byte back into true.
        out.writeByte((byte) (mAchievementCountry7 ? 1 : 0));
        out.writeByte((byte) (mAchievementCountry15 ? 1 : 0));
        out.writeByte((byte) (mAchievementCountry25 ? 1 : 0));
        out.writeByte((byte) (mAchievementCountry50 ? 1 : 0));
        out.writeByte((byte) (mAchievementBuilding7 ? 1 : 0));
        out.writeByte((byte) (mAchievementBuilding15 ? 1 : 0));
        out.writeByte((byte) (mAchievementBuilding25 ? 1 : 0));
        out.writeByte((byte) (mAchievementBuilding50 ? 1 : 0));
        out.writeInt(mAchievementCountryPoints);
        out.writeInt(mAchievementCountryDuelsPlayed);
        out.writeInt(mAchievementBuildingDuelsPlayed);
        out.writeInt(mAchievementMultiplayerPlaysWon);
        out.writeInt(mAchievementBuildingPoints);
        
        // The -1 of an unset score is written as is, so an unsent score stays unsent after a round
        // trip.
        out.writeInt(mScoreCountries);
        out.writeInt(mScoreBuildings);
        out.writeInt(mScoreCrystals);
	}
	/* (end) PARCEABLE */

	
	/**
	 * update leaderboards if score is higher than current score
	 * @param finalScore
	 * @param category
	 */
	public void updateLeaderboards(int finalScore, String category) {

    	// Keeps the highest score seen for the category; because an unset score holds -1, any
    	// score of 0 or more is taken on the first call. Example: pending 40, then 35 keeps 40,
    	// then 52 stores 52. Only the countries and buildings keys are handled here.
    	if (category.equals(Levels.COUNTRIES)) {
    		if (mScoreCountries < finalScore) {
    			mScoreCountries = finalScore;
    		}
    	}
    	if (category.equals(Levels.BUILDINGS)) {
    		if (mScoreBuildings < finalScore) {
    			mScoreBuildings = finalScore;
    		}
    	}
    }

	/**
	 * sum to existing score
	 * @param delta
	 * @return the new crystal score
	 */
	public int updateCrystalsWon(int delta) {
		// Adds to the pending value; the sum starts from 0 when nothing is pending (-1).
		if (mScoreCrystals < 0)
			mScoreCrystals = 0;
		mScoreCrystals += delta;
		// Example: with nothing pending, a delta of 5 gives 5, and a further delta of 3 gives 8,
		// which is what the next push submits.
		return mScoreCrystals;
	}
	
	
	public boolean isEmpty() {
		
		// True only if no flag is set, no counter is above 0 and no score is 0 or higher, exactly
		// the cases pushAccomplishments would act on; a negative counter counts as empty.
		return !mAchievementCountry7  &&
        !mAchievementCountry15 &&
		!mAchievementCountry25 &&
		!mAchievementCountry50 &&
		!mAchievementBuilding7 &&
		!mAchievementBuilding15 &&
		!mAchievementBuilding25 &&
		!mAchievementBuilding50 &&
        mAchievementCountryPoints <= 0 &&
		mAchievementCountryDuelsPlayed <= 0 &&
		mAchievementBuildingDuelsPlayed <= 0 &&
		mAchievementMultiplayerPlaysWon <= 0 &&
        mAchievementBuildingPoints <= 0 && 
		mScoreCountries < 0 &&
		mScoreBuildings < 0 &&
		mScoreCrystals < 0;
	}


	public void saveLocal(Context ctx) {
	}

	
	public void loadLocal(Context ctx) {
	}
	
}
