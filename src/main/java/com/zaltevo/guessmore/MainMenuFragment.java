/*
 * Drives the main menu screen: it wires the menu buttons to this fragment and forwards each click
 * to a Listener supplied by the host through setListener. Display state (greeting, sign-in mode,
 * ad switch, invite flag, multiplayer panel, crystal count) lives in fields. Each setter stores
 * its value and calls updateUi, which copies the fields into views found through the activity.
 * When no activity is attached, updateUi does nothing and the stored values appear on the next
 * call from onViewCreated or onResume. The multiplayer button plays staggered popup animations,
 * and a received invite starts a repeating attention animation.
 */
package com.zaltevo.guessmore;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class MainMenuFragment extends Fragment implements View.OnClickListener {
	String mGreeting = "Hello, anonymous user (not signed in)";
	private Listener mListener = null;
	private boolean mShowSignIn = true;
	private boolean mSwitchChecked = true;
	private boolean mSwitchHide = true;
	private boolean mIsInvitesRecieved = false;
	private boolean mIsButtonsMultiplayerExtended = false;
	/**
	 * Filled in onCreateView with every view whose content description contains the multiplayer
	 * button text; these views pop up when the multiplayer panel opens.
	 */
	private ArrayList<View> mAnimTargets= new ArrayList<View>();
	
	/**
	 * Shown in the crystal label only while it is zero or more; a negative count leaves the label
	 * text as it was.
	 */
	private int mCrystals;
	private View mInviteView = null;
	/**
	 * Counts the remaining restarts of the invite animation; setInvitesReceivedWarning resets it
	 * to 9 before each start, so this 90 is replaced before any run.
	 */
	private int mAnimRepeatCount = 90;
	private Animation mAnimationInvite;
	public FrameLayout mAdPlacement;
	private ScrollView mScrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated unattached because the fragment framework adds the returned view
		// to the container itself.
		View v = inflater.inflate(R.layout.fragment_mainmenu, container, false);
		
		// Set up click listeners
		int[] CLICKABLES = {
				R.id.btn_oneplayer, R.id.btn_twoplayer, R.id.btn_multiplayer,R.id.btn_achievements,
				R.id.btn_highscores,
				R.id.sign_in_button, R.id.sign_out_button, R.id.switch_ads,R.id.btn_crystals,
				R.id.btn_invite_friends,
				R.id.btn_see_invites, 
				R.id.btn_invites_received, R.id.btn_quick_game
		};
		// Each id in the list must exist in fragment_mainmenu, because the result of findViewById
		// is used without a null check.
		for (int i : CLICKABLES) {
			v.findViewById(i).setOnClickListener(this);
		}
		mInviteView = v.findViewById(R.id.btn_invites_received);
		CharSequence searched1 = getActivity().getResources().getString(R.string.cnt_multiplayer_button);
		v.findViewsWithText(mAnimTargets, searched1,  View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		mAdPlacement = (FrameLayout) v.findViewById(R.id.adplacement);
		mScrollView = (ScrollView) v.findViewById(R.id.scrollView);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Applies the fields that setters may have stored before the view existed.
		updateUi();
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Activity act = getActivity();
		// The placement is looked up through the activity instead of the fragment view.
		FrameLayout adPlacement = (FrameLayout) act.findViewById(R.id.adplacement);
		// The host is cast to MainActivity, so the banner is loaded only when that activity hosts
		// this fragment and the placement exists.
		if( act != null && adPlacement != null)
		{
			((MainActivity)act).loadBanner(adPlacement);
		}
		updateUi();
	}

	@Override
	public void onDestroy() {
		Activity act = getActivity();
		// Empties the placement captured in onCreateView, removing whatever banner views were
		// added to it.
		if( act != null && mAdPlacement != null)
		{
			mAdPlacement.removeAllViews();
		}
		super.onDestroy();
	}
	
	public void setGreeting(String greeting) {
		mGreeting = greeting;
		updateUi();
		return;
	}
	
	/**
	 * on sets the checked state of the ad switch; hide makes it GONE instead of VISIBLE.
	 */
	public void setSwitchPosition(boolean on, boolean hide) {
		mSwitchChecked = on;
		mSwitchHide = hide;
		updateUi();
		return;
	}
	
	public void requestScrollViewTopFocus()
	{
		if (mScrollView != null) {
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
		}

	}


	void updateUi() {
		// Without an activity nothing can be looked up; the fields keep the values for the next
		// refresh.
		if (getActivity() == null) return;
	
		// update the label
		TextView tv = ((TextView) getActivity().findViewById(R.id.hello));
		if (tv != null) tv.setText(mGreeting);
		
		// Exactly one of the sign-in and sign-out bars is visible; these two lookups are not
		// null-checked, so both bars must be in the activity's views.
		getActivity().findViewById(R.id.sign_in_bar).setVisibility( 
			mShowSignIn ? View.VISIBLE : View.GONE);
		getActivity().findViewById(R.id.sign_out_bar).setVisibility(
			mShowSignIn ? View.GONE : View.VISIBLE);
		
		View vs = getActivity().findViewById(R.id.switch_ads);
		if (vs != null && vs instanceof Switch) {
			Switch sw = (Switch) vs;
			sw.setChecked(mSwitchChecked);
			vs.setVisibility(mSwitchHide?View.GONE:View.VISIBLE);
		}
		
		View v = getActivity().findViewById(R.id.btn_invites_received);
		if (v != null) {
			v.setVisibility(mIsInvitesRecieved?View.VISIBLE:View.GONE);
		}
		
		View vl = getActivity().findViewById(R.id.lay_multiplayer);
		if (vl != null) {
			// A closed panel is INVISIBLE, not GONE, so it keeps its space in the layout.
			vl.setVisibility(mIsButtonsMultiplayerExtended?View.VISIBLE:View.INVISIBLE);
		}
		
		TextView vc = ((TextView) getActivity().findViewById(R.id.tv_crystalslabel));
		if (vc != null & mCrystals >= 0 )
			vc.setText(String.valueOf(mCrystals));
	}
	
	/**
	 * Asks the fragment registered under the tag "GameHelperFragment"; when no such fragment
	 * exists, the answer is false.
	 */
	private boolean isInvitationPending() {
			GameHelperFragment gameHelperFragment = (GameHelperFragment)getFragmentManager()
					.findFragmentByTag("GameHelperFragment");
			return gameHelperFragment != null ?
					gameHelperFragment.isInvitationPending() : false;
					
		
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are ignored until setListener has supplied a listener.
		if (mListener == null) return;
		switch (view.getId()) {
			case R.id.btn_oneplayer: 
				mListener.onStartGameRequested(1); 
				break;
			case R.id.btn_twoplayer:
				mListener.onStartGameRequested(2);  
				break;
			case R.id.btn_multiplayer:
				// The panel can only open with connectivity; without it the panel is forced
				// closed, whatever its previous state.
				if (mListener.isInternetConnectivity()) {
					// toggle the multiplayer buttons
					mIsButtonsMultiplayerExtended = mIsButtonsMultiplayerExtended?false:true;
					// Only opening animates the targets; closing just hides the panel through
					// updateUi.
					if (mIsButtonsMultiplayerExtended) {
						if (mAnimTargets != null && mAnimTargets.size()>0) {
							for (View v :mAnimTargets) { 
								doViewPopup(v,true);
							}
						}
					}
				} else {
					mIsButtonsMultiplayerExtended = false;
				}
				updateUi();
				break;
			case R.id.btn_invites_received:
				mListener.onInvitesReceivedClicked();
				break;
			case R.id.btn_quick_game:
				mListener.onQuickPlayClicked();
				break;
			case R.id.btn_invite_friends:
				// Inviting friends is reported as a start request with count 4.
				mListener.onStartGameRequested(4);
				break;
			case R.id.btn_see_invites:
				mListener.onSeeAllInvitationsClicked();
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
				mListener.onCrystalButtonClicked(0);
				// falls through to the switch check
			case R.id.switch_ads:
				// A Switch has already toggled by the time onClick runs, so isChecked is the new
				// state: turning it off reports true, turning it on reports nothing. The crystal
				// button reaches this test too, but only acts here if it is a Switch.
				if (view instanceof Switch) {
					Switch sw = (Switch)view;
					if (!sw.isChecked()) mListener.onAdSwitchClicked( true );
				}
				break;
			case R.id.sign_out_button:
				mListener.onSignOutButtonClicked();
				break;
		}
		return;
	}
	
	/**
	 * Hides the view, then shows it with the popup animation after a delay of 100 ms per step. For
	 * example, a random draw of 3 gives 300 ms; without randomness the delay is 100 ms. A random
	 * draw ranges from 0 to 4 steps.
	 */
	private void doViewPopup(final View vw, boolean withRandomDaly) {
		int delay = 1;
		if (withRandomDaly) {
			Random rnd = new Random();
			delay = rnd.nextInt(5);
		}
		vw.setVisibility(View.INVISIBLE);
		android.os.Handler handler = new Handler();
		// Needs an attached activity; each call loads its own Animation, so views popping up
		// together do not share one instance.
		final Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popup);
	    handler.postDelayed(new Runnable() {
	      public void run() {
	           if (vw!=null && anim !=null) {
	        	   vw.setAnimation(anim); 
	        	   vw.setVisibility(View.VISIBLE);
	           }
	      }
	    }, (delay*100L));		
	}
	
	public void setCrystalsCount( int count){
		mCrystals = count;
		updateUi();
	}
	
	public void setShowSignInButton( boolean showSignIn) {
		mShowSignIn = showSignIn;
		updateUi();
		
	}

	/**
	 * Stores the flag and refreshes; a false flag hides the button and returns before any
	 * animation work.
	 */
	public void setInvitesReceivedWarning(boolean showReceived) {
		mIsInvitesRecieved = showReceived;
		updateUi();
		if (!showReceived) return;
		
		if (mInviteView != null) {
			// The animation and its end listener are built once and reused, and only when an
			// activity is attached.
			if (mAnimationInvite == null) {
				if (getActivity() != null) {
					mAnimationInvite = AnimationUtils.loadAnimation(getActivity(), R.anim.attention);
					mAnimationInvite.setFillAfter(true);
					mAnimationInvite.setFillEnabled(false);
					mAnimationInvite.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
		
						@Override
						public void onAnimationRepeat(Animation animation) {
		
						}
		
						@Override
						public void onAnimationEnd(Animation animation) {
							// Starting from 9, each end restarts the animation while the count is
							// above zero, then decrements. That gives 9 restarts after the first
							// run, 10 plays in all, leaving the count at -1.
							if( mAnimRepeatCount> 0 ){
								mInviteView.startAnimation(mAnimationInvite);
							}
							mAnimRepeatCount--;
						}
					});
						
				}
			}
			mAnimRepeatCount = 9;
			mInviteView.startAnimation(mAnimationInvite);
		}
	}

	/**
	 * Listener for click events
	 */
	public interface Listener {
		public boolean isInternetConnectivity();
		/**
		 * This fragment passes 1 for one player, 2 for two players and 4 for inviting friends.
		 */
		public void onStartGameRequested(int pPlayersCount);
		public void onSignInButtonClicked();
	    public void onSignOutButtonClicked();
		public void onSeeAllInvitationsClicked();
		public void onQuickPlayClicked();
		public void onInviteFriendsClicked();
		public void onInvitesReceivedClicked();
		/**
		 * This fragment only ever passes true, when the ad switch is turned off.
		 */
		public void onAdSwitchClicked(boolean pShow);
		public void onShowAchievementsClicked();
		public void onShowHighscoresClicked();
		/**
		 * The crystal button always passes index 0.
		 */
		public void onCrystalButtonClicked(int index);
	}
}
