/*
 * Shows the game-choice menu and forwards the player's choices to a Listener. The menu has a list
 * of category buttons, each of which opens or closes a sub-layout of question-type buttons, plus
 * sign-in, achievements, highscores, crystals and best-of controls. onCreateView gathers these
 * views by content description into parallel lists that share an index, and that index is stored
 * as a string tag on each category button. updateUi derives the choose mode from the open/closed
 * flags and shows either the category list or the question-type layer. It also refreshes the
 * title, sign-in bars, crystal count and best-of label, which it finds in the hosting activity. A
 * question-type click parses its tag and asks the listener to start a game with the current
 * best-of count.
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

import com.zaltevo.guessmore.data.PlayerStats;

import java.util.ArrayList;
import java.util.Random;

public class ChoosePlayFragment extends Fragment implements
    View.OnClickListener
{
    /**
     * Callbacks for the host; they are only invoked when a listener has been set, because onClick
     * ignores every click while mListener is null.
     */
    public interface Listener {
        public void onSignInButtonClicked();
        public void onSignOutButtonClicked();
        public void onShowAchievementsClicked();
        public void onShowHighscoresClicked();
        public void onCrystalButtonClicked(int players, int bestof);

        /** Choose in sub menu for the selected button in super menu. */
        public void onChooseContinueToStartGameRequested(String category,
            int num, String tag, int bestof);
        public void onChooseCategorySelected();
    }

    Listener mListener = null;
    /**
     * Chooses which of the sign-in and sign-out bars updateUi shows; exactly one of the two is
     * visible.
     */
    boolean mShowSignIn = true;

    String mTitle = "single player game";
    private TextView mTitleMessage;

    private View mLayoutChoseCategories;
    private View mLayoutChoseQuestionTypes;
    /**
     * Count shown on the crystals menu label; a negative value leaves the label text unchanged.
     */
    private int mCrystals;

    /**
     * Stored by prepareExperienceLabels so that onViewCreated can fill the experience labels once
     * the views exist.
     */
    private PlayerStats mPlayerStats = null;

    /* Views that can be selected to show the sub-layouts with choosing of the
     * categories.
     */    
    private ArrayList<View> mSelectTargets = new ArrayList<View>();
    /**
     * Sub-layouts of question types, matched to category buttons by position: sub-layout i belongs
     * to the category button tagged "i".
     */
    private ArrayList<View> mSelectLayouts = new ArrayList<View>();
    /**
     * Open flag per category index, sized from mSelectTargets; updateUi reads it for every
     * sub-layout, so there must be at least as many category buttons as sub-layouts.
     */
    private ArrayList<Boolean> mSelectExtended = new ArrayList<Boolean>();

    private ArrayList<View> mSelectTypes = new ArrayList<View>();
    private ArrayList<View> mSelectExpLabels = new ArrayList<View>();
    /**
     * Number of players; the best-of switch is shown only when this is 4.
     */
    private int mPlayersMode = 1;

    /**
     * 0 while every sub-layout is closed, so the category list shows; 1 when any sub-layout is
     * open, so the question-type layer shows. updateUi recomputes it.
     */
    private int mChooseMode = 0;
    /**
     * Index into mBestOfs. It starts at 1, so a new menu offers best of 3.
     */
    private int mBestOfIndex = 1;
    private int mBestOfs[] = { 1, 3, 5, 7, 9, 13, 17, 21 };

    public ChoosePlayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_chooseplay, container,
            false);
        // A recreated view is searched again, so the views of the old one are dropped first.
        mSelectTargets.clear();
        mSelectLayouts.clear();
        mSelectExtended.clear();
        mSelectTypes.clear();
        mSelectExpLabels.clear();

        // Every id must exist in the inflated layout, since findViewById is called without a null
        // check.
        int CLICKABLES[] = {
            R.id.btn_choose_10, R.id.btn_choose_20, R.id.btn_choose_30,
                R.id.btn_achievements, R.id.btn_highscores,
                R.id.sign_in_button, R.id.sign_out_button,
                R.id.btn_crystals, R.id.btn_bestof_switch
        };
        
        for (int clickable : CLICKABLES)
            v.findViewById(clickable).setOnClickListener(this);
        
        // Find the category buttons by their content description.
        CharSequence searched = getActivity().getResources().
            getString(R.string.cnt_choose_questions);
        v.findViewsWithText(mSelectTargets, 
            searched,
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        // Find sublayouts that to select from.
        CharSequence subsearched = getActivity().getResources().
            getString(R.string.cnt_choose_Lay_subquestions);
        v.findViewsWithText(mSelectLayouts,
            subsearched,
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        // Find labels with experience counters for the mode.
        CharSequence expsearched = getActivity().getResources().
            getString(R.string.cnt_choose_questions_experience);
        v.findViewsWithText(mSelectExpLabels,
            expsearched,
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        mLayoutChoseCategories = v.
            findViewById(R.id.scrollView_chose_category);
        
        mLayoutChoseQuestionTypes = v.findViewById(R.id.lay_choose_questiontype);
        mTitleMessage = (TextView)v.findViewById(R.id.tv_message);
        
        // Find the types of the questions.
        CharSequence type_btns_searched = getActivity().getResources().
                getString(R.string.cnt_choose_questiontype);
        v.findViewsWithText(mSelectTypes, 
                type_btns_searched, 
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        
        for(View vst : mSelectTypes)
            vst.setOnClickListener(this);
            
        // The position is stored as the tag so that onClick can map a clicked category button back
        // to its entries in mSelectExtended and mSelectLayouts.
        for (int k = 0; k < mSelectTargets.size(); k++) {
            mSelectExtended.add(false);
            mSelectTargets.get(k).setTag(String.valueOf(k));           
        }

        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the labels only if stats were handed over before the view was created; later
        // updates come through updateExperienceLabels.
        if (mPlayerStats != null && mSelectExpLabels != null) {
            updateExperienceLabels(mPlayerStats);
        }
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateUi();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the menu closes every open sub-layout, which returns it to the category
        // list.
        resetChooseMode();
    }


    public void setTitle(String title) {
        mTitle = title;
        updateUi();
    }

    public void resetChooseMode() {
        int L = mSelectExtended.size();
        for (int i = 0; i < L; i++) {
            mSelectExtended.set(i, false);
        }
        updateUi();        
    }
    
    public int getChooseMode() {
        return mChooseMode;
    }

    public void setCrystalsCount(int count) {
        mCrystals = count;
        updateUi();
    }

    public void prepareExperienceLabels(PlayerStats playerstats) {
        mPlayerStats = playerstats;
    }

    /**
     * Each tagged TextView gets the experience count for the category named by its tag. The tag
     * "soon_more" shows "?" instead. Views without a tag and views that are not TextViews are
     * skipped.
     */
    public void updateExperienceLabels(PlayerStats playerstats) {
        if (mSelectExpLabels != null) {
            for(View vw : mSelectExpLabels) {
                // The tag of the label contains a category.
                String tag = (String)vw.getTag();
                if (tag == null) continue;
                
                if (vw instanceof TextView) {
                    String label = "?";
                    if (!tag.equals("soon_more")) {
                        int cnt = playerstats.getExperiencesOfCategory(tag);
                        label = String.valueOf(cnt);
                    }
                    TextView vwtxt = (TextView)vw;
                    vwtxt.setText(label);
                }
            }
        }
    }

    /**
     * Does nothing until the fragment is attached. The title, bars, crystal label, best-of label
     * and switch are looked up in the activity rather than in this fragment's view. The sign-in
     * and sign-out bars must be present, because they have no null check.
     */
    void updateUi() {

        if (getActivity() != null) {

            TextView tv = (TextView) getActivity().findViewById(R.id.tv_title);
            if (tv != null) {
                tv.setText(mTitle);
            }
            getActivity().findViewById(R.id.sign_in_bar)
                    .setVisibility(mShowSignIn ? View.VISIBLE : View.GONE);
            getActivity().findViewById(R.id.sign_out_bar)
                    .setVisibility(mShowSignIn ? View.GONE : View.VISIBLE);

            int L = mSelectLayouts.size();
            // The mode is reset on each call and set back to 1 only if some sub-layout is
            // currently open, so it always matches mSelectExtended after a refresh.
            mChooseMode = 0;

            if (L > 0) {
                for (int i = 0; i < L; i++) {
                    
                    int visibility = mSelectExtended.get(i) ? View.VISIBLE:View.GONE;
                    mSelectLayouts.get(i).setVisibility(visibility);
                    
                    if (visibility == View.VISIBLE) mChooseMode = 1;
                }
                
            }
            
            // Draw the instruction message.
            if (mTitleMessage != null) {
                mTitleMessage.setText(getString(mChooseMode == 0 ?
                    R.string.choose_select_instruction:
                    R.string.choose_select_instruction2));
            }
            
            // Draw the window to choose category.
            if (mLayoutChoseCategories != null) {
                mLayoutChoseCategories.setVisibility(mChooseMode == 0 ?
                        View.VISIBLE : View.INVISIBLE);
            }
            // Draw the window to choose question-type.
            if (mLayoutChoseQuestionTypes != null) {
                mLayoutChoseQuestionTypes.setVisibility(mChooseMode == 1 ?
                        View.VISIBLE : View.INVISIBLE);
            }
            
            // Draw cyrstals menu button.
            TextView vc = (TextView) getActivity().findViewById(R.id.tv_crystalslabel);
            if (vc != null & mCrystals >= 0) {
                vc.setText(String.valueOf(mCrystals));
            }
            
            // Draw the best of X label.
            TextView bestOfLabel = (TextView)getActivity().
                    findViewById(R.id.title_bestof_label);
            // For example, index 2 reads 5 and formats the label with 5.
            int bestAmount = mBestOfs[mBestOfIndex];
            String bestoflabel = getActivity().getApplicationContext().
                getString(R.string.choose_bestoflabel, bestAmount);
            if (bestOfLabel != null) {
                bestOfLabel.setText(bestoflabel);
            }
            
            // View button depending on the amount of choosen players.
            View bestOfSwitch = getActivity().
                    findViewById(R.id.btn_bestof_switch);
            if (bestOfSwitch != null) {
                // A change made by setPlayerMode appears only at the next updateUi, because the
                // setter does not refresh the view.
                bestOfSwitch.setVisibility(mPlayersMode == 4 ? 
                        View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        
        // Actions on player choices.
        if (mListener != null) {
         
            // The ids tested here come from CLICKABLES. Category and question-type buttons fall
            // through to the content-description checks below.
            switch(view.getId()) {
            
            case R.id.btn_bestof_switch:
                // Moves to the next best-of value, then redraws the label and pushes the new value
                // to an open crystals dialog.
                incBestOf();
                updateUi();
                updateCrystalsFrag();
                break;
                
            case R.id.sign_in_button:
                mListener.onSignInButtonClicked();
                break;
                
            case R.id.btn_achievements:
                mListener.onShowAchievementsClicked();
                break;
                
            case R.id.btn_highscores:
                mListener.onShowHighscoresClicked();
                break;

            case R.id.btn_crystals:
                // The crystals button always passes one player together with the current best-of
                // count.
                mListener.onCrystalButtonClicked(1, mBestOfs[mBestOfIndex]);
                break;
                
            case R.id.sign_out_button:
                mListener.onSignOutButtonClicked();
                break;
                    
            default:
                break;
            }

            Resources res = getResources();

            // Listen to only the category selection buttons, not to other
            // buttons, responsible for choosing the questions.
            if (res != null && view.getContentDescription() != null &&
                view.getContentDescription().equals(res.getString(
                            R.string.cnt_choose_questions)))
            {
                // The tag set in onCreateView gives the index. Clicking the same button again
                // closes its sub-layout.
                int i = Integer.parseInt((String) view.getTag());
                mSelectExtended.set(i, !mSelectExtended.get(i));
                
                // The pop-up animation and the listener notification happen only when a sub-layout
                // opens, not when it closes.
                if (mSelectExtended.get(i)) {
                    
                    // Animate buttons here.
                    View v = mSelectLayouts.get(i);
                    doSubButtonsAnimate(v);
                    
                    mListener.onChooseCategorySelected();
                }
                updateUi();
            }
            // Choose types in the second window of button - depending on the
            // selected category and amount.
            if (res != null && view.getContentDescription() != null &&
                    view.getContentDescription().equals(res.getString(
                                R.string.cnt_choose_questiontype))) {

                // Parse the tag: qs-<category>-<type>.
                String tag = (String) view.getTag();

                // For example, the tag "qs-sport-2" splits into "qs", "sport" and "2", which gives
                // category "sport" and type 2. A tag that does not split into exactly three parts,
                // or that does not start with "qs", is ignored.
                String[] splits = tag.split("-");

                if (splits != null && splits.length == 3 &&
                        splits[0].equals("qs")) {

                    int type = Integer.parseInt(splits[2]);

                    mListener.onChooseContinueToStartGameRequested(
                            splits[1], //category. 
                            type, // type. 
                            tag,
                            mBestOfs[mBestOfIndex]);
                }
            }
        }
    }
    
    
    /**
     * Finds the dialog registered under the tag "frag_crystals" and, if it is present, updates its
     * best-of text with the newly selected count.
     */
    private void updateCrystalsFrag() {

        CrystalsAlertFragment crystalsAlertFragment = (CrystalsAlertFragment) 
                getFragmentManager().findFragmentByTag("frag_crystals");
        if(crystalsAlertFragment != null && getActivity() != null) {
            String txt = getActivity().getResources().getString(
                    R.string.crystal_bestoff,
                    mBestOfs[mBestOfIndex]);
            crystalsAlertFragment.setBetBestOf(txt);
        }
    }

    /**
     * Cycles through the values: after 21 (index 7) the index wraps to 0, which reads 1.
     */
    private void incBestOf() {
        mBestOfIndex++;
        if (mBestOfIndex >= mBestOfs.length) mBestOfIndex = 0;
    }

    public void setShowSignInButton(boolean showSignIn) {
        mShowSignIn = showSignIn;
        updateUi();
    }
    
    /**
     * Collects the question-type buttons inside the opened sub-layout and pops each one up after
     * its own random delay.
     */
    private void doSubButtonsAnimate(View v)
    {
        ArrayList<View> vws = new ArrayList<View>();
        
        CharSequence searched = getActivity().getResources().
                getString(R.string.cnt_choose_questiontype);
        
        v.findViewsWithText(vws, 
                searched,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        
        if (vws.size() > 0) {
            for(View vw : vws) {
                doViewPopup(vw, true);
            }
        }
                
    }

    /**
     * Hides the view at once and shows it with the pop-up animation after the delay. With a random
     * delay it waits 80 ms times a random 0 to 4, which is 0, 80, 160, 240 or 320 ms, so the
     * buttons appear staggered.
     */
    private void doViewPopup(View vw, boolean withRandomDaly) {
            
        vw.setVisibility(View.INVISIBLE);
        final Handler handler = new Handler();

        long delay = 80;
        if (withRandomDaly) 
            delay = delay * (new Random()).nextInt(5);
        
        final Animation anim = AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), 
                R.anim.popup_questionbuttone);

        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
              if (vw != null && anim != null) {
                  vw.setAnimation(anim);
                  vw.setVisibility(View.VISIBLE);
              }
          }
        }, delay);


    }

    /**
     * Only stores the value; it takes effect at the next updateUi.
     */
    public void setPlayerMode(int playersMode) {
        mPlayersMode = playersMode; 
    }

}
