/*
 * Shows a crystals dialog whose four layouts are picked by mode, together with a title that
 * reflects the crystal count, best-of and invitation texts, and a stakes button that cycles the
 * bet amount. Setters store values and most of them call updateUi, which looks views up through
 * the hosting activity and so does nothing until the fragment is attached. Clicks on the dismiss
 * area and on the yes and no buttons are forwarded to the Listener. The stakes button changes
 * state locally, and the host reads it back through getStakes.
 */
package com.zaltevo.guessmore;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class CrystalsAlertFragment extends Fragment
    implements View.OnClickListener
{
    public interface Listener {
        public void onCrystalAlertDismissed();
        public void onCrystalAlertResponse(boolean response);
    }

    private int mCrystals = 0;
    /**
     * Selects which of the layouts for modes 0 to 3 is visible; any other value leaves their
     * visibility as it was.
     */
    private int mMode = 0;
    /**
     * Bet amount shown by the stakes icon; the stakes button cycles it from 0 up to min(3,
     * crystals).
     */
    private int mStakesAmount = 0;
    
    private ImageView mBtnStakes;
    
    private String mBettingInvite = "";
    private String mBestOf = "";

    private Listener mListener = null;

    public CrystalsAlertFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_crystals, container,
            false);
        
        // Each id must exist in the inflated layout, since findViewById is called without a null
        // check.
        int CLICKABLES[] = {
            R.id.lay_crystals_mode0, R.id.btn_no, R.id.btn_yes
        };
        
        for (int clickable : CLICKABLES)
            v.findViewById(clickable).setOnClickListener(this);
        
        mBtnStakes = (ImageView)v.findViewById(R.id.btn_stakes);
        if (mBtnStakes != null) {
            mBtnStakes.setVisibility(View.VISIBLE);
            mBtnStakes.setOnClickListener(this);
        }

        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUi();
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public void onStart() {
        super.onStart();                
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setCrystals(int crystals) {
        mCrystals = crystals;
        updateUi();
    }

    public void setMode(int mode) {
        // The stakes amount starts at the same number as the mode, so setMode(2) also sets a bet
        // of 2.
        mMode = mode;
        mStakesAmount = mode;
        updateUi();
    }

    public int getMode() {
        return mMode;
    }
    
    public int getStakes() {
        return mStakesAmount;
    }
    
    /**
     * Only stores the text; it is shown at the next updateUi.
     */
    public void setBetInvite(String invite) {
        mBettingInvite = invite;
    }
    
    public void setBetBestOf(String bestof) {
        mBestOf = bestof;
        updateUi();
    }

    void updateUi() {

        if (getActivity() != null) {

            TextView tvt0 = (TextView) getActivity().
                findViewById(R.id.crystals_title0);

            TextView tvt1 = (TextView) getActivity().
                findViewById(R.id.crystals_title1);
            
            TextView msg3 = (TextView) getActivity().
                findViewById(R.id.crystals_msg3);
            
            TextView msg4 = (TextView) getActivity().
                findViewById(R.id.crystals_msg4);

            View layMode0 = getActivity().
                findViewById(R.id.lay_crystals_mode0);
            
            View layMode1 = getActivity().
                findViewById(R.id.lay_crystals_mode1);

            View layMode2 = getActivity().
                findViewById(R.id.lay_crystals_mode2);

            View layMode3 = getActivity().
                findViewById(R.id.lay_crystals_mode3);
            
            String title = getActivity().
                getString(R.string.crystal_havecrystals, mCrystals);
            
            // Zero and one crystal use their own strings; any other count is formatted into the
            // general string.
            if (mCrystals == 0)
                title = getActivity().getString(R.string.crystal_havenocrystals);
            else if (mCrystals == 1)
                title = getActivity().getString(R.string.crystal_havecrystal);

            if (tvt0 != null) tvt0.setText(title);
            if (tvt1 != null) tvt1.setText(title);
            
            if (msg3 != null && mBestOf != null) 
                msg3.setText(mBestOf);
            
            if (msg4 != null && mBettingInvite != null) 
                msg4.setText(mBettingInvite);

            if (mMode == 0) {
                if (layMode0 != null) layMode0.setVisibility(View.VISIBLE);
                if (layMode1 != null) layMode1.setVisibility(View.GONE);
                if (layMode2 != null) layMode2.setVisibility(View.GONE);
                if (layMode3 != null) layMode3.setVisibility(View.GONE);
            }
            if (mMode == 1) {

                if (layMode0 != null) layMode0.setVisibility(View.GONE);
                if (layMode1 != null) layMode1.setVisibility(View.VISIBLE);
                if (layMode2 != null) layMode2.setVisibility(View.GONE);
                if (layMode3 != null) layMode3.setVisibility(View.GONE);

                // The stakes icon is refreshed only in modes 1 and 2, where the betting layouts
                // are shown.
                setStakesIcon();
            }
            
            if (mMode == 2) {
                if (layMode0 != null) layMode0.setVisibility(View.GONE);
                if (layMode1 != null) layMode1.setVisibility(View.GONE);
                if (layMode2 != null) layMode2.setVisibility(View.VISIBLE);
                if (layMode3 != null) layMode3.setVisibility(View.GONE);

                setStakesIcon();
            }
            if (mMode == 3) {
                if (layMode0 != null) layMode0.setVisibility(View.GONE);
                if (layMode1 != null) layMode1.setVisibility(View.GONE);
                if (layMode2 != null) layMode2.setVisibility(View.GONE);
                if (layMode3 != null) layMode3.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        
        if (mListener != null) {
         
            switch(view.getId()) {
                            
            case R.id.lay_crystals_mode0:
                // Tapping the mode-0 layout dismisses the dialog only while mode 0 is active.
                if (mMode == 0) mListener.onCrystalAlertDismissed();
                break; 
                
            case R.id.btn_stakes:                
                // Switch icons.
                changeStakesIcon(true);
                break;
                
            case R.id.btn_no:
                mListener.onCrystalAlertResponse(false);
                break;
                
            case R.id.btn_yes:
                mListener.onCrystalAlertResponse(true);
                break;
                
            default:
                break;
            }
        }
    }

    private void changeStakesIcon(boolean animated) {

        if (mBtnStakes != null) {
            mStakesAmount++;
            
            // The bet wraps to 0 once it passes the smaller of 3 and the crystal count. For
            // example, with 2 crystals it goes 0, 1, 2, 0; with 0 crystals it stays at 0.
            int max = Math.min(3, mCrystals);
            if (mStakesAmount > max) 
                mStakesAmount = 0;
            
            setStakesIcon();
            
            // The pop-up animation plays only while the fragment is attached and an animated
            // change was asked for.
            if (getActivity() != null && animated) {
                final Animation anims = AnimationUtils.loadAnimation(
                        getActivity().getApplicationContext(), 
                        R.anim.popupdate);
                mBtnStakes.startAnimation(anims);
            }            
        }        
    }
    
    private void setStakesIcon() {
        
        if (mBtnStakes != null) {

            mBtnStakes.setVisibility(mStakesAmount >= 0 ?
                    View.VISIBLE : View.GONE);

            // With no crystals the zero icon is shown whatever the stakes amount is. Amounts 1 to
            // 3 each have their own icon.
            if(mStakesAmount == 0 || mCrystals==0) {
                mBtnStakes.setBackgroundResource(R.drawable.icons_crystals0);
            }
            else if(mStakesAmount == 1) {
                mBtnStakes.setBackgroundResource(R.drawable.icons_crystals1);
            }
            else if(mStakesAmount == 2) {
                mBtnStakes.setBackgroundResource(R.drawable.icons_crystals2);
            }
            else if(mStakesAmount == 3) {
                mBtnStakes.setBackgroundResource(R.drawable.icons_crystals3);
            }
        }    
    }
}
