/*
 * Holds one level's fixed settings: category id, delta range, question count, allowed faults and
 * crystal reward. It also caches that level's questions. loadData reads the JSON asset for the
 * named category into mData. The first call to getQuestions or a byte method then builds, fills
 * and shuffles the questions through QuestionManager and keeps them. setQuestionType and
 * clearQuestions drop that cache so the next call rebuilds it. The byte methods serialize with
 * commons-lang SerializationUtils.
 */
package com.zaltevo.guessmore;

import android.content.Context;

import com.zaltevo.guessmore.data.DataSet;
import com.zaltevo.guessmore.data.QuestionManager;
import com.zaltevo.guessmore.data.QuestionPackage;
import com.zaltevo.guessmore.data.QuestionSet;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;

public class LevelDef
{
    public int index;
    public String category;
    public final int cat;
    public final float delta_minimum;
    public final float delta_maximum;
    public final int amount;
    private final int maxfaults;
    private int type;
    private int crystalAward;

    private DataSet mData;
    private QuestionManager mQuestionManager;

    /**
     * This constructor sets the crystal award to 0.
     */
    public LevelDef(int _index, int _cat, float deltamin, float deltamax, int reserved, int amnt, int max)
    {
        index = _index;
        this.cat = _cat;
        this.delta_minimum = deltamin;
        this.delta_maximum = deltamax;
        this.amount = amnt;
        this.maxfaults = max;
        crystalAward = 0;
    }

    public LevelDef(int _index, int _cat, float deltamin, float deltamax, int reserved, int amnt, int max, int crystalgift)
    {
        index = _index;
        this.cat = _cat;
        this.delta_minimum = deltamin;
        this.delta_maximum = deltamax;
        this.amount = amnt;
        this.maxfaults = max;
        this.crystalAward = crystalgift;
    }

    /**
     * The limit is inclusive: with max 2, two faults pass and three fail.
     */
    public boolean isGoodEnoughToContinue(int faults)
    {
        return faults <= maxfaults;
    }

    /**
     * Drops the cached questions so they are rebuilt for the new type.
     */
    public void setQuestionType(int type)
    {
        mQuestionManager = null;
        this.type = type;
    }

    public boolean doIndicesMatch(int pLevelIndex)
    {
        return index == pLevelIndex;
    }

    public int getCrystalsToAward()
    {
        return crystalAward;
    }

    public void setCategoryName(String categoryName)
    {
        category = categoryName;
    }

    public String getCategoryName()
    {
        return category;
    }

    /**
     * Without a category name the key is "general0-<type>"; otherwise it is "<category>-<type>",
     * such as "x-3". type is 0 until setQuestionType is called.
     */
    public String getKey()
    {
        if (category == null || category.length() <= 0)
            return "general0-" + String.valueOf(type);
        return getKey(category, type);
    }

    public static String getKey(String category, int questionType)
    {
        return category + "-" + String.valueOf(questionType);
    }

    /**
     * Only the COUNTRIES and BUILDINGS names pick an asset file; other names keep the initial
     * filename. Returns false without loading when category is null, and true only if initWithJson
     * gives a non-null DataSet.
     */
    public boolean loadData(Context context)
    {
        if (category != null)
        {
            String filename = "??";
            if (category.equals(Levels.COUNTRIES))
                filename = Levels.COUNTRIESJSON;
            if (category.equals(Levels.BUILDINGS))
                filename = Levels.BUILDINGSJSON;
            String jsonData = DataSet.loadFromAssets(context, filename);
            mData = DataSet.initWithJson(jsonData);
            if (mData != null)
            {
                return true;
            }
        }
        return false;
    }

    public void clearQuestions()
    {
        mQuestionManager = null;
    }

    /**
     * Relies on loadData having set mData. Questions are selected by cat and amount, built with
     * the delta range, category and type, and then shuffled.
     */
    private void prepareQuestions()
    {
        mQuestionManager = new QuestionManager();
        mQuestionManager.PrepareByCategory(mData, cat, amount);
        mQuestionManager.InitWithQuestions(delta_minimum, delta_maximum, category, type);
        mQuestionManager.shuffleQuestions();
    }

    public ArrayList<QuestionSet> getQuestions()
    {
        if (mQuestionManager == null)
        {
            prepareQuestions();
        }
        return mQuestionManager.getQuestions();
    }

    public byte[] getQuestionsAsBytes() throws IOException
    {
        if (mQuestionManager == null)
        {
            prepareQuestions();
        }

        return SerializationUtils.serialize(mQuestionManager.getQuestions());
    }
    
    /**
     * Wraps the cached questions with this level's index, category and type plus the caller's
     * number, then serializes the whole package.
     */
    public byte[] getQuestionPacakgeAsBytes(int conflictSolveRandomNum) throws IOException
    {
        if (mQuestionManager == null)
        {
            prepareQuestions();
        }

        ArrayList<QuestionSet> questions = mQuestionManager.getQuestions();

        QuestionPackage questionPackage = new QuestionPackage(questions, index, category, type);
        questionPackage.randomNum = conflictSolveRandomNum;
        return SerializationUtils.serialize(questionPackage);
    }

    /**
     * Overwrites the value returned by getCrystalsToAward.
     */
    public void setCrystalsAtStake(int i) {
        crystalAward = i;
    }

}
