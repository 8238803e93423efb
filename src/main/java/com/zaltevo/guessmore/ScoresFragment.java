/*
 * Shows the end-of-game results screen: a score or level, a best score and experience or a
 * multiplayer won/lost tally, a crystal count and a set of action buttons. The host configures it
 * through the setters, sometimes before the view exists, and every redraw goes through updateUi,
 * which looks the widgets up on the activity and skips any that the current layout lacks. Button
 * clicks are forwarded to the registered Listener, except the score button, which flips between
 * showing points and level. State survives recreation through onSaveInstanceState and onCreate,
 * and a crystal change is counted toward the new total one step per delayed Handler post.
 */
package com.zaltevo.guessmore;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Random;

public class ScoresFragment extends Fragment implements View.OnClickListener {

    String mExplanation = "";
    String mMessage = "";
    String mMessage2 = "";
    int mScore = 0;
    int mScore2 = 0;
    /**
     * Shown in place of the scores while showScoreOrLevel is true.
     */
    int mLevel = 0;
    int mBestScore = 0;
    int mExperience = 0;
    int mTotalPlayed = 0;
    /**
     * A value above 0 picks the priced continue label, and -10 or lower hides the again button;
     * for example -10 hides it while -9 keeps it.
     */
    int mContinueCost = 0;
    /**
     * mCrystals is the count on screen and mCrystalsNew the target. updateUi moves mCrystals
     * toward the target by one per delayed post, so going from 3 to 5 takes two posts.
     */
    int mCrystals = 0;
    int mCrystalsNew = 0;
    int mGamesWon = 0;
    int mGamesLost = 0;
    /**
     * Read only in onCreateView to choose the layout, so it must be set before the view is created
     * to have any effect.
     */
    boolean mDuelLayout = false;
    /**
     * Chooses the won/lost displays in updateUi. Only setMultiPlayerWonLost sets it to true, and
     * setExperience sets it back to false.
     */
    boolean mIsMultiPlayerGame = false;
    /**
     * Applied by updateUi as VISIBLE or GONE on the matching buttons, so a hidden button takes no
     * space.
     */
    boolean showContinue = true;
    boolean showAgain = true;
    boolean showShare = true;
    boolean showMenu = true;

    boolean showBestAndExperience = true;
    boolean showPlaysWonLost = true;

    boolean mShowSignIn = false;

    // listener notified of button clicks
    Listener mListener = null;

    /**
     * When true, both score displays and their labels show mLevel. The score button flips it, and
     * either setScore resets it to false.
     */
    private boolean showScoreOrLevel = false;

    // the listener interface. Classes that want to be notified of events by this fragment
    // should implement this interface.
    public interface Listener {

        public void onScoresScreenDismissed();

        public void onScoresScreenAgainClicked();

        public void onScoresContinueGameRequested();

        public void onShowHighscoresClicked();

        public void onShowAchievementsClicked();

        /**
         * Receives mScore whether the screen currently shows the score or the level.
         */
        public void onScoresScreenShareClicked(int score);

    }

    // keys for  saveState
    private static final String CURRENT_SCORE = "scores_current_score";
    private static final String CURRENT_LEVEL = "scores_current_level";
    private static final String BEST_SCORE = "scores_best_score";
    private static final String EXPERIENCE = "scores_experience";
    private static final String GAMES_PLAYED = "scores_games_played";
    private static final String CONTINUE_COST = "scores_continue_cost";
    private static final String MESSAGE = "scores_message";
    private static final String CRYSTALS_EARNED = "game_crystals_earned";
    private static final String CRYSTALS_NEW = "game_crystals_new";
    private static final String DUAL_LAYOUT = "scores_dual_layout";

    /**
     * Reads back the keys written by onSaveInstanceState. On first creation the bundle is null, so
     * values given to setters before this call are kept.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore state if there is previous data
        if (savedInstanceState != null) {
            mScore = savedInstanceState.getInt(CURRENT_SCORE);
            mScore2 = savedInstanceState.getInt(CURRENT_SCORE+"2");
            mLevel = savedInstanceState.getInt(CURRENT_LEVEL);
            mDuelLayout =  savedInstanceState.getBoolean(DUAL_LAYOUT);
            mBestScore = savedInstanceState.getInt(BEST_SCORE);
            mExperience = savedInstanceState.getInt(EXPERIENCE);
            mTotalPlayed = savedInstanceState.getInt(GAMES_PLAYED);
            mContinueCost = savedInstanceState.getInt(CONTINUE_COST);
            mMessage = savedInstanceState.getString(MESSAGE);
            mMessage2 = savedInstanceState.getString(MESSAGE+"2");
            mCrystals = savedInstanceState.getInt(CRYSTALS_EARNED);
            mCrystalsNew = savedInstanceState.getInt(CRYSTALS_NEW);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        // The layout is fixed at inflation time; a later setDuelLayout call only matters for a
        // view created afterwards.
        View v = inflater.inflate(
                !mDuelLayout ?
                        R.layout.fragment_scores : R.layout.fragment_duelscores,
                container, false);

        // support for clicks
        v.findViewById(R.id.btn_score).setOnClickListener(this);
        v.findViewById(R.id.btn_main_menu).setOnClickListener(this);
        v.findViewById(R.id.btn_continue).setOnClickListener(this);
        v.findViewById(R.id.btn_again).setOnClickListener(this);
        v.findViewById(R.id.btn_share).setOnClickListener(this);
        v.findViewById(R.id.btn_achievements).setOnClickListener(this);
        v.findViewById(R.id.btn_highscores).setOnClickListener(this);
        // Only some layouts contain the second again and menu buttons, so these two are
        // null-checked while the others are assumed present.
        View vwagain2 = v.findViewById(R.id.btn_again2);
        if (vwagain2!=null)
            vwagain2.setOnClickListener(this);
        View vwmenu2 = v.findViewById(R.id.btn_main_menu2);
        if (vwmenu2!=null)
            vwmenu2.setOnClickListener(this);

        // initialize view from state
        updateUi();

        return v;
    }

    /**
     * mScore2 and mMessage2 go under the base keys plus "2". mExplanation, the won/lost counts,
     * the multiplayer flag and the button flags are not stored and come back as their field
     * defaults after recreation.
     */
    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(CURRENT_SCORE, mScore);
        savedInstanceState.putInt(CURRENT_SCORE+"2", mScore2);
        savedInstanceState.putInt(CURRENT_LEVEL, mLevel);
        savedInstanceState.putBoolean(DUAL_LAYOUT, mDuelLayout);
        savedInstanceState.putInt(BEST_SCORE, mBestScore);
        savedInstanceState.putInt(EXPERIENCE, mExperience);
        savedInstanceState.putInt(GAMES_PLAYED, mTotalPlayed);
        savedInstanceState.putInt(CONTINUE_COST, mContinueCost);
        savedInstanceState.putString(MESSAGE, mMessage);
        savedInstanceState.putString(MESSAGE+"2", mMessage2);
        savedInstanceState.putInt(CRYSTALS_EARNED, mCrystals);
        savedInstanceState.putInt(CRYSTALS_NEW, mCrystalsNew);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Does not redraw or re-inflate; it only affects the next onCreateView.
     */
    public void setDuelLayout(boolean set) {
        mDuelLayout = set;
    }

    /**
     * The redraw starts the crystal count-up or count-down when the two values differ and the
     * crystal image is on screen.
     */
    public void setCrystalsCount(int crystalsPrev, int crystalsNew) {
        mCrystals = crystalsPrev;
        mCrystalsNew = crystalsNew;
        updateUi();
    }

    /**
     * Sets the cost to continue. A cost above <code>0</code> selects the "continue at cost"
     *   wording in the UI; a cost of <code>-10</code> or below hides the again button.
     *
     * @param cost_to_continue the cost to continue
     */
    public void setContinueCost(int cost_to_continue) {
        mContinueCost = cost_to_continue;
    }

    /**
     * Resets the level toggle, so a new score is always shown first as points.
     */
    public void setScore(int score) {
        mScore = score;
        showScoreOrLevel = false;
    }

    public void setScore(int score, int score2) {
        mScore = score;
        mScore2 = score2;
        showScoreOrLevel = false;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setBestScore(int best) {
        mBestScore = best;
    }

    /**
     * Switches to the single-player display: the won/lost counts are cleared and the multiplayer
     * flag is dropped before the redraw.
     */
    public void setExperience(int experience) {
        mExperience = experience;

        // not a multiplayer game
        mGamesWon = 0;
        mGamesLost = 0;
        mIsMultiPlayerGame = false;

        updateUi();
    }

    public void setButtons(boolean continues, boolean again, boolean share, boolean menu) {
        showContinue = continues;
        showAgain = again;
        showShare = share;
        showMenu = menu;
        updateUi();
    }

    /**
     * Does not redraw, so the won/lost display appears only at the next updateUi call, such as
     * onStart or setButtons.
     */
    public void setMultiPlayerWonLost(int multiPlayerGameSeriesWon, int multiPlayerGameSeriesLost)
    {
        // games experience and bestscore irrelevant
        mExperience = 0;

        mGamesWon = multiPlayerGameSeriesWon;
        mGamesLost = multiPlayerGameSeriesLost;
        mIsMultiPlayerGame = true;
    }

    public void setGamesPlayed(int played) {
        mTotalPlayed = played;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessage(String message, String message2) {
        mMessage = message;
        mMessage2 = message2;
    }

    public void setExplanation(String explanation) {
        mExplanation = explanation;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is the first redraw that can reach this fragment's widgets, because the view is
        // attached to the activity by now.
        updateUi();
    }

    /**
     * (Re)initializes all the views of the Fragment UI.
     */
    void updateUi() {
        // Before attachment there is no activity, so setters called then only store their values
        // for the redraw in onStart.
        if (getActivity()==null)
            return;

        // Lookups go through the activity rather than the fragment's own view. The view inflated
        // in onCreateView is not yet in the activity's hierarchy at that point, which is why
        // onStart runs this again.
        TextView messageTv = (TextView) getActivity().findViewById(R.id.tv_progress_message);
        TextView message2Tv = (TextView) getActivity().findViewById(R.id.tv_progress_message2);
        TextView scoreTv = (TextView) getActivity().findViewById(R.id.score_display);
        TextView bestPlayedTv = (TextView) getActivity().findViewById(R.id.tv_best_score);
        TextView experienceTv = (TextView) getActivity().findViewById(R.id.tv_experience);
        TextView totalPlayedTv = (TextView) getActivity().findViewById(R.id.tv_total_played);
        TextView scoreLabelTv = (TextView) getActivity().findViewById(R.id.score_label);
        TextView scoreLabel2Tv = (TextView) getActivity().findViewById(R.id.score_label2);
        TextView score2Tv = (TextView) getActivity().findViewById(R.id.score_display2);
        TextView crystalTv = (TextView) getActivity().findViewById(R.id.tv_crystalslabel);
        TextView continueLabel = (TextView) getActivity().findViewById(R.id.tv_label_continue);
        View crystals = getActivity().findViewById(R.id.img_crystals);
        View continueView = getActivity().findViewById(R.id.btn_continue);
        if (continueView!=null)
            continueView.setVisibility(showContinue ? View.VISIBLE : View.GONE);
        View againView = getActivity().findViewById(R.id.btn_again);
        if (againView!=null)
            againView.setVisibility(showAgain && mContinueCost>-10 ? View.VISIBLE : View.GONE);
        View menuView = getActivity().findViewById(R.id.btn_main_menu);
        if (menuView!=null)
            menuView.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        View shareView = getActivity().findViewById(R.id.btn_share);
        if (shareView!=null)
            shareView.setVisibility(showShare ? View.VISIBLE : View.GONE);

        Resources res = getResources();

        if (messageTv != null) messageTv.setText(mMessage);
        if (message2Tv != null) message2Tv.setText(mMessage2);
        // Both score texts are written again below. In the end they show the level when toggled,
        // and otherwise the points; in multiplayer the first display instead shows the won/lost
        // string, while score2Tv keeps what this line wrote.
        if (scoreTv != null) scoreTv.setText(String.valueOf(showScoreOrLevel ? mLevel : mScore));
        if (score2Tv != null) score2Tv.setText(String.valueOf(showScoreOrLevel ? mLevel : mScore2));

        if (totalPlayedTv != null)
            totalPlayedTv.setText(res.getString(R.string.scores_total_played, mTotalPlayed));
        if (scoreLabelTv != null)
            scoreLabelTv.setText(res.getString(showScoreOrLevel ?
                    R.string.scores_level : R.string.scores_points
            ));
        if (scoreLabel2Tv != null)
            scoreLabel2Tv.setText(res.getString(showScoreOrLevel ?
                    R.string.scores_level : R.string.scores_points
            ));
        if (continueLabel != null)
            continueLabel.setText(res.getString(
                    mContinueCost>0 ? R.string.scores_continue_at_cost : R.string.scores_continue
            ));

        // Single player shows best score and experience and forces the points text and labels.
        // Multiplayer reuses those same two fields for the won and lost counts.
        if (!mIsMultiPlayerGame) {
            if (bestPlayedTv != null)
                bestPlayedTv.setText(res.getString(R.string.scores_best_score, mBestScore));
            if (experienceTv != null)
                experienceTv.setText(res.getString(R.string.scores_experience, mExperience));
            if (scoreTv != null) scoreTv.setText(String.valueOf(mScore));
            if (score2Tv != null) score2Tv.setText(String.valueOf(mScore2));
            if (scoreLabelTv != null) scoreLabelTv.setText(res.getString(R.string.scores_points));
            if (scoreLabel2Tv != null) scoreLabel2Tv.setText(res.getString(R.string.scores_points));
        }
        else {
            if (bestPlayedTv != null)
                bestPlayedTv.setText(res.getString(R.string.scores_games_won, mGamesWon));
            if (experienceTv != null)
                experienceTv.setText(res.getString(R.string.scores_games_lost, mGamesLost));
            // A single formatted string built from both counts; with 3 won and 1 lost, both
            // numbers are passed to the format.
            String scr = res.getString(R.string.scores_scoresprint, mGamesWon, mGamesLost);
            if (scoreTv != null) scoreTv.setText(scr);
            if (scoreLabelTv != null)
                scoreLabelTv.setText(res.getString(R.string.scores_scoreslabel));
        }

        // Runs last so that the level toggle overrides whatever either branch above wrote.
        if (showScoreOrLevel) {
            if (scoreTv != null) scoreTv.setText(String.valueOf(mLevel));
            if (scoreLabelTv != null) {
                scoreLabelTv.setText(R.string.scores_level);
            }
            if (score2Tv != null) score2Tv.setText(String.valueOf(mLevel));
            if (scoreLabel2Tv != null) scoreLabel2Tv.setText(R.string.scores_level);
        }

        if (crystalTv != null) {
            crystalTv.setText(String.valueOf(mCrystals));
        }

        // Each redraw with a pending difference schedules one step. The step then calls updateUi,
        // which schedules the next one until the counts match.
        if (crystals != null) {
            if (mCrystalsNew > mCrystals)
                doCrystalPopup(crystals, true);
            if (mCrystalsNew < mCrystals)
                doCrystalPopdown(crystals, true);
        }
    }

    /**
     * Every branch except the score button calls mListener directly, so setListener has to have
     * been called before the buttons can be tapped.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_achievements:
                mListener.onShowAchievementsClicked();
                break;
            case R.id.btn_highscores:
                mListener.onShowHighscoresClicked();
                break;
            case R.id.btn_main_menu:
            case R.id.btn_main_menu2:
                mListener.onScoresScreenDismissed();
                break;
            case R.id.btn_again2:
            case R.id.btn_again:
                mListener.onScoresScreenAgainClicked();
                break;
            case R.id.btn_score:
                changeScoreLevel();
                break;
            case R.id.btn_continue:
                mListener.onScoresContinueGameRequested();
                break;
            case R.id.btn_share:
                // Shares the raw single-player score even when the screen is toggled to the level.
                mListener.onScoresScreenShareClicked(mScore);
                break;
        }
    }

    /**
     * Hides the crystal image, then after the delay replays the pop animation on it and moves the
     * displayed count up by one.
     */
    private void doCrystalPopup(final View vw, boolean withRandomDaly) {
        vw.setVisibility(View.INVISIBLE);
        // A Handler created without a Looper posts to the calling thread's looper. updateUi runs
        // from UI callbacks, so the step runs on the UI thread.
        Handler handler = new Handler();
        // With the random flag the delay is 500 + 100 × (0 to 4), that is 500 to 900 ms; without
        // it the delay is a fixed 600 ms.
        long delay = 500 + 100 * (withRandomDaly ? new Random().nextInt(5) : 1);
        final Animation anim = AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.popaccent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vw!=null && anim!=null) {
                    vw.setAnimation(anim);
                    vw.setVisibility(View.VISIBLE);
                }
                // The check is repeated at run time, so a step never goes past the target even if
                // several steps were scheduled.
                if (mCrystals < mCrystalsNew)
                    mCrystals++;
                // This redraw schedules the next step while mCrystals is still below the target;
                // once they are equal, no further post is made.
                updateUi();
            }
        }, delay);
    }

    /**
     * Mirror of doCrystalPopup for a falling count. It plays the same animation but moves the
     * displayed count down by one per step.
     */
    private void doCrystalPopdown(final View vw, boolean withRandomDaly) {
        vw.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        long delay = 500 + 100 * (withRandomDaly ? new Random().nextInt(5) : 1);
        final Animation anim = AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.popaccent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vw!=null && anim!=null) {
                    vw.setAnimation(anim);
                    vw.setVisibility(View.VISIBLE);
                }
                // Rechecked for the same reason as in the count-up, so the count stops exactly at
                // mCrystalsNew.
                if (mCrystals > mCrystalsNew)
                    mCrystals--;
                updateUi();
            }
        }, delay);
    }

    /**
     * Called only from the score button. It redraws at once so that the labels and numbers switch
     * together.
     */
    private void changeScoreLevel() {
        showScoreOrLevel = !showScoreOrLevel;
        updateUi();
    }

    /**
     * Stores the flag and redraws; the redraw does nothing if the fragment is not attached yet.
     */
    public void setShowSignInButton(boolean showSignIn) {
        mShowSignIn = showSignIn;
        updateUi();
    }
}
