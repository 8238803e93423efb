/*
 * Runs one two-choice quiz round on screen. It inflates either a duel layout, which adds a second
 * set of answer buttons and labels (A2/B2) and a second question label, or a single-set layout. It
 * fills the question text, answer names and images from a QuestionSet, animates the reveal of the
 * answer, and drives per-player progress bars and a crystal-stakes icon. Answer and stakes clicks
 * go to the Listener given by setListener. setDuelLayout must come before onCreateView, and a
 * listener set after onViewCreated misses onUIready.
 */
package com.zaltevo.guessmore;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltevo.guessmore.data.QuestionSet;
import com.zaltevo.guessmore.ui.CircleButton;
import com.zaltevo.guessmore.ui.ProgressBarAnimation;

import java.util.ArrayList;
import java.util.List;

public class GameUIplayFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = GameUIplayFragment.class.getSimpleName();

	/**
	 * Bars are kept only if the inflated layout contains them, so index i of mProgressBars is the
	 * i-th bar found, not necessarily PROGRESSBARS[i].
	 */
	static int[] PROGRESSBARS = { 
		R.id.progressBar1,
		R.id.progressBar2,
		R.id.progressBar3,
		R.id.progressBar4
	};

	/**
	 * resetProgressBarsVisibility reads mLabelPlayers with each index of mProgressBars, so a
	 * layout needs a player label for every progress bar it has.
	 */
	static int[] PLAYERLABELS = { 
		R.id.player_name_1,
		R.id.player_name_2,
		R.id.player_name_3,
		R.id.player_name_4
	};

	/**
	 * A2, B2 and their labels exist only in the duel layout and stay null otherwise. A and B are
	 * used without null checks, so both layouts must contain them.
	 */
	private CircleButton answerButtonA, answerButtonB, answerButtonA2, answerButtonB2;
	private TextView answerLabelA, answerLabelB, answerLabelA2, answerLabelB2;

	private TextView mLabelQuestioMessage;
	private TextView mLabelQuestioMessage2;
	
	private boolean mDuelLayout = true;
	private ImageView mBtnStakes;
	private TextView mLabelStakes;
	/**
	 * A value of -1 is written after animateStakes finishes; getStakes clamps it to 0.
	 */
	private int mStakesAmount = 0;

	private TextView tvDebug;
	/**
	 * Copied into tvDebug only in onViewCreated, so a later setTextDebug does not change the text
	 * already shown.
	 */
	private String txtDebug = "-";
	ArrayList<View> mTypeQuestionImgs = new ArrayList<View>();

	/**
	 * pick is 0 for answer A and 1 for answer B. modeIndex is 1 for the first button set and 2 for
	 * the duel's second set.
	 */
	public interface Listener {
		// answer index, button set, answerTag
		public void onAnswer(int pick, int modeIndex, Object answerTag);

		// ui is available.
		public void onUIready();
		
		// use confirms stakes can be increased.
		public boolean onIncreaseStakes(int amount, Object answerTag);
	}

	List<TextView> mLabelPlayers;
	List<ProgressBar> mProgressBars;
	Listener mListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, this + ": onResume()");
	}

	@Override
	public void onDestroy() {
		// Zeroes and reshows up to four bars before the list is dropped. After that,
		// updateProgress returns early because mProgressBars is null.
		resetProgressBarsVisibility(4);
		mProgressBars = null;

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, this + ": onCreateView()");

		// mDuelLayout is true by default, which selects fragment_duelplay.
		View v = inflater.inflate(!mDuelLayout ? R.layout.fragment_gameplay : R.layout.fragment_duelplay, container, false);

		// relate gui to the instance
		mProgressBars = new ArrayList<ProgressBar>();
		for (int i : PROGRESSBARS) {
			ProgressBar pb = (ProgressBar) v.findViewById(i);
			if (pb != null) {
				mProgressBars.add(pb);
				// Bars start hidden and empty; updateProgress, setProgress or
				// resetProgressBarsVisibility show them.
				pb.setVisibility(View.GONE);
				pb.setProgress(0);
				pb.setSecondaryProgress(0);
			}
		}

		mLabelPlayers = new ArrayList<TextView>();
		for (int i : PLAYERLABELS) {
			TextView tv = (TextView) v.findViewById(i);
			if (tv != null) {
				mLabelPlayers.add(tv);
				tv.setVisibility(View.GONE);
			}
		}
		v.setFocusableInTouchMode(true);

		mLabelQuestioMessage = (TextView) v.findViewById(R.id.question_message);
		mLabelQuestioMessage2 = (TextView) v.findViewById(R.id.question_message2);
		answerButtonA = (CircleButton) v.findViewById(R.id.answer_a);
		answerButtonB = (CircleButton) v.findViewById(R.id.answer_b);
		answerButtonA2 = (CircleButton) v.findViewById(R.id.answer_a2);
		answerButtonB2 = (CircleButton) v.findViewById(R.id.answer_b2);
		answerLabelA = (TextView) v.findViewById(R.id.answer_label_a);
		answerLabelB = (TextView) v.findViewById(R.id.answer_label_b);
		answerLabelA2 = (TextView) v.findViewById(R.id.answer_label_a2);
		answerLabelB2 = (TextView) v.findViewById(R.id.answer_label_b2);

		answerButtonA.setOnClickListener(this);
		answerButtonB.setOnClickListener(this);
		if (answerButtonA2 != null)	answerButtonA2.setOnClickListener(this);
		if (answerButtonB2 != null)	answerButtonB2.setOnClickListener(this);

		
		// Collects every view whose content description equals this string, so
		// setQuestionTypeImages can swap their icon for each question.
		CharSequence searched = getActivity().getResources().getString(R.string.cnt_questiontype_image);
		v.findViewsWithText(mTypeQuestionImgs, searched, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		
		mLabelStakes = (TextView)v.findViewById(R.id.tv_stakes);
		mBtnStakes = (ImageView)v.findViewById(R.id.btn_stakes);
		if (mLabelStakes != null) {
			mLabelStakes.setVisibility(View.VISIBLE);
		}
		
		if (mBtnStakes != null) {
			// Stays hidden until setStakesIcon sees a positive amount.
			mBtnStakes.setVisibility(View.GONE);
			mBtnStakes.setOnClickListener(this);
		}
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Listener callbacks
		if (mListener != null) {
			// Fires before tvDebug is looked up, so the listener can already call the update
			// methods here.
			mListener.onUIready();
		}

		tvDebug = (TextView) view.findViewById(R.id.tv_debug);
		if (tvDebug != null) {
			tvDebug.setText(txtDebug);
		}
	}


	/**
	 * 2 BUTTONS versus 4 BUTTONS.
	 */

	public void setDuelLayout(boolean set) {
		mDuelLayout = set;
	}

	
	public void setStakes(int amount)
	{
		mStakesAmount = amount;
		setStakesIcon();
	}
	
	public int getStakes()
	{
		return Math.max(0, mStakesAmount);
	}
	
	/**
	 * anim 0 plays the disappear animation and any other value plays fly_over. After the
	 * animation's duration the amount becomes -1, so setStakesIcon hides the button. The Handler
	 * binds to the calling thread's looper, so this must be called on a thread that has one.
	 */
	public void animateStakes(int anim)
	{
		if (getActivity() == null || mBtnStakes == null)
			return;
		long delay = 0;
		Animation anims = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				anim==0 ? R.anim.disappear : R.anim.fly_over);
		mBtnStakes.startAnimation(anims);
		delay = anims.getDuration();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mStakesAmount = -1;
				setStakesIcon();
			}
		}, delay);
	}
	
	/**
	 * Resets both button sets to blank text with question-mark images and hides their answer
	 * labels. It does nothing before the view exists.
	 */
	public void clearMessage() {
		if (getActivity() == null || mLabelQuestioMessage == null)
			return;

		mLabelQuestioMessage.setText("");
		answerButtonA.setText("");
		answerButtonB.setText("");

		answerLabelA.setVisibility(View.INVISIBLE);
		answerLabelB.setVisibility(View.INVISIBLE);

		answerButtonA.setImage(R.drawable.question_mark);
		answerButtonB.setImage(R.drawable.question_mark);

		// optional
		if (mLabelQuestioMessage2 != null) {
			mLabelQuestioMessage2.setText("");
		}
		if (answerButtonA2 != null) {
			answerButtonA2.setText("");
			answerButtonA2.setImage(R.drawable.question_mark);
		}
		if (answerLabelA2 != null) {
			answerLabelA2.setVisibility(View.INVISIBLE);
		}
		if (answerButtonB2 != null) {
			answerButtonB2.setText("");
			answerButtonB2.setImage(R.drawable.question_mark);
		}
		if (answerLabelB2 != null) {
			answerLabelB2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the first button set is changed; A2 and B2 keep their previous content. The wait
	 * strings also pass through translateCountrName, which falls back to the text itself.
	 */
	public void setWaitMessage() {
		if (getActivity() == null || mLabelQuestioMessage == null)
			return;

		mLabelQuestioMessage.setText(getResources().getString(R.string.play_finished_wait));

		answerButtonA.setText(translateCountrName(getResources().getString(R.string.play_finished_wait_a)));
		answerButtonB.setText(translateCountrName(getResources().getString(R.string.play_finished_wait_b)));

		answerLabelA.setVisibility(View.INVISIBLE);
		answerLabelB.setVisibility(View.INVISIBLE);

		answerButtonA.setImage(R.drawable.question_mark);
		answerButtonB.setImage(R.drawable.question_mark);
	}

	public void setTextDebug(String txt) {
		txtDebug = txt;
	}

	/**
	 * Unlike clearMessage, this checks only the activity, so it needs the view to exist. Image
	 * keys are category + "_" + name, lowercased with whitespace removed. For example, category
	 * "x" and name "New Zealand" give the drawable name "x_newzealand".
	 */
	public void updateQuestion(QuestionSet qs)
	{
		if (getActivity() == null)
			return;

		int question_message = qs.getQuestionPhrase();
		mLabelQuestioMessage.setText(getResources().getString(question_message));
		if (mLabelQuestioMessage2 != null) {
			mLabelQuestioMessage2.setText(getResources().getString(question_message));
		}

		setQuestionTypeImages(qs.getQuestionIcon());
		
		String answerA = qs.A.getName();
		String answerB = qs.B.getName();
		String category = qs.category;

		answerButtonA.setText(translateCountrName(answerA));
		answerButtonB.setText(translateCountrName(answerB));
		
		int answerImageA = getCountryImageResource(category+"_"+answerA);
		int answerImageB = getCountryImageResource(category+"_"+answerB);
		
		answerButtonA.setImage(answerImageA);
		answerButtonB.setImage(answerImageB);
		
		answerButtonA.clrExpressColor();
		answerButtonB.clrExpressColor();
		
		answerLabelA.setVisibility(View.INVISIBLE);
		answerLabelB.setVisibility(View.INVISIBLE);	 

		// optional
		if (answerButtonA2 != null) {
			answerButtonA2.setText(translateCountrName(answerA));
			answerButtonA2.setImage(answerImageA);
			answerButtonA2.clrExpressColor();
			answerLabelA2.setVisibility(View.INVISIBLE);
		}

		if (answerButtonB2 != null) {
			answerButtonB2.setText(translateCountrName(answerB));
			answerButtonB2.setImage(answerImageB);
			answerButtonB2.clrExpressColor();
			answerLabelB2.setVisibility(View.INVISIBLE);
		}

		// One Animation instance is shared by all buttons so they pop up together.
		Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popup);
		answerButtonA.startAnimation(anim);
		answerButtonB.startAnimation(anim);
		if (answerButtonA2 != null) {
			answerButtonA2.startAnimation(anim);
		}
		if (answerButtonB2 != null) {
			answerButtonB2.startAnimation(anim);
		}
		
		// Reapplies the current stake, so a -1 left by animateStakes keeps the icon hidden for the
		// new question.
		setStakesIcon();
	}
	
	/**
	 * Only ImageViews among the collected views receive the icon; other matches are ignored.
	 */
	private void setQuestionTypeImages(int resId)
	{
		if (mTypeQuestionImgs == null || mTypeQuestionImgs.size() == 0)
			return;
		for (View v: mTypeQuestionImgs)
		{
			if (v instanceof ImageView)
				((ImageView)v).setImageResource(resId);
		}
	}

	
	
	/**
	 * Text-only variant: setImage(0) clears the button images. It does not animate, and it leaves
	 * the type icons and the stakes icon alone.
	 */
	public void updateQuestion(String questionText, String anwerLabelA, String anwerLabelB) {
		if (getActivity() == null)
			return;

		mLabelQuestioMessage.setText(questionText);
		if (mLabelQuestioMessage2 != null) {
			mLabelQuestioMessage2.setText(questionText);
		}

		answerButtonA.setText(translateCountrName(anwerLabelA));
		answerButtonB.setText(translateCountrName(anwerLabelB));
		answerButtonA.setImage(0);
		answerButtonB.setImage(0);
		
		// optional
		if (answerButtonA2 != null) {
			answerButtonA2.setImage(0);
			answerButtonA2.setText(translateCountrName(anwerLabelA));
		}

		if (answerButtonB2 != null) {
			answerButtonB2.setImage(0);
			answerButtonB2.setText(translateCountrName(anwerLabelB));
		}

		answerLabelA.setVisibility(View.INVISIBLE);
		answerLabelB.setVisibility(View.INVISIBLE);
		
		// optional
		if (answerLabelA2 != null) {
			answerLabelA2.setVisibility(View.INVISIBLE);
		}
		if (answerLabelB2 != null) {
			answerLabelB2.setVisibility(View.INVISIBLE);
		}
	}

	// player picking
	public void feedbackQuestion(final QuestionSet qs, int answer, boolean correct_answer) {
		// The labels show each option's value from qs.getAnswerLabel with index 0 and 1. Whether A
		// or B grows comes from qs.checkAnswer(0, false): true makes A grow and B shrink, and
		// false does the reverse. Both button sets get the same treatment.
		if (getActivity() == null)
			return;

		Animation animSmaller = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.gosmaller);
		Animation animBigger = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.gobigger);

		answerLabelA.setVisibility(View.VISIBLE);
		answerLabelB.setVisibility(View.VISIBLE);
		answerLabelA.setText(qs.getAnswerLabel(getResources(), 0));
		answerLabelB.setText(qs.getAnswerLabel(getResources(), 1));

		// optional
		if (answerLabelA2 != null) {
			answerLabelA2.setVisibility(View.VISIBLE);
			answerLabelA2.setText(qs.getAnswerLabel(getResources(), 0));
		}
		if (answerLabelB2 != null) {
			answerLabelB2.setVisibility(View.VISIBLE);
			answerLabelB2.setText(qs.getAnswerLabel(getResources(), 1));
		}

		if (qs.checkAnswer(0, false)) {
			answerButtonA.startAnimation(animBigger);
			answerButtonB.startAnimation(animSmaller);

			if (answerButtonA2 != null)	answerButtonA2.startAnimation(animBigger);
			if (answerButtonB2 != null)	answerButtonB2.startAnimation(animSmaller);

		} else {
			answerButtonA.startAnimation(animSmaller);
			answerButtonB.startAnimation(animBigger);

			if (answerButtonA2 != null)	answerButtonA2.startAnimation(animSmaller);
			if (answerButtonB2 != null)	answerButtonB2.startAnimation(animBigger);
		}
	}
	// update results for a specific player

	public void updateProgress(int barNum, int progress, int secondaryProgress) {
		// A null name means only player 0's label is made visible.
		updateProgress(barNum, progress, secondaryProgress, null);
	}

	/**
	 * Bars are scaled to 1000, so progress 500 fills half a bar. A ProgressBarAnimation moves the
	 * bar to the given values over 700 ms. With a name, that label is set and shown; without one,
	 * only bar 0's label is shown. barNum must be below the number of bars found, or get throws.
	 */
	public void updateProgress(int barNum, int progress, int secondaryProgress, String displayname) {
		if (mLabelPlayers == null || mProgressBars == null)
			return;

		int MAX = 1000;
		if (displayname != null) {
			mLabelPlayers.get(barNum).setText(displayname);
			mLabelPlayers.get(barNum).setVisibility(View.VISIBLE);
		} else {
			if (barNum == 0) {
				mLabelPlayers.get(barNum).setVisibility(View.VISIBLE);
			}
		}

		ProgressBar pb = mProgressBars.get(barNum);
		pb.setVisibility(View.VISIBLE);
		pb.setMax(MAX);

		ProgressBarAnimation anim = new ProgressBarAnimation(pb, progress, secondaryProgress);
		anim.setDuration(700);
		pb.startAnimation(anim);
	}
	
	/**
	 * Sets the values at once, with no animation. There is no null guard, so this may only be
	 * called between onCreateView and onDestroy. The label is always shown.
	 */
	public void setProgress(int barNum, int progress, int secondaryProgress) {
		mLabelPlayers.get(barNum).setVisibility(View.VISIBLE);

		ProgressBar pb = mProgressBars.get(barNum);
		pb.setVisibility(View.VISIBLE);
		pb.setMax(1000);
		pb.setProgress(progress);
		pb.setSecondaryProgress(secondaryProgress);
	}

	/**
	 * The first amount bars and labels become visible and the rest are gone. For example, amount 2
	 * with four bars shows bars 0 and 1. setAnimation(null) detaches any running
	 * ProgressBarAnimation. Returns false when no bars are held, either before onCreateView or
	 * after onDestroy.
	 */
	public boolean resetProgressBarsVisibility(int amount) {
		if (mProgressBars == null || mProgressBars.size() == 0)
			return false;
		int L = mProgressBars.size();

		Log.d("Guess", "resetProgressBarsVisibility");

		for (int i = 0; i < L; ++i) {
			int visibility = (i < amount ? View.VISIBLE : View.GONE);
			mLabelPlayers.get(i).setVisibility(visibility);

			ProgressBar pb = mProgressBars.get(i);

			pb.setVisibility(visibility);
			pb.setProgress(0);
			pb.setSecondaryProgress(0);
			pb.setMax(1000);
			pb.setAnimation(null);
		}

		return true;
	}

	//	
	// Helper
	//
	
	private String translateCountrName(String s) {
		// "New Zealand" becomes the key "newzealand". A missing resource gives identifier 0, and
		// getString(0) then throws. That exception is caught and logged, and the original text is
		// returned.
		String key = s.toLowerCase().replaceAll("\\s+", "");

		try {
			int stringResourceId = getResources().getIdentifier(key, "string", getActivity().getPackageName());
			return getResources().getString(stringResourceId);
		} catch (Exception e) {
			Log.e("GuessMore", String.format("translate resource %s (%s) not found.", s, key));
		}
		return s;
	}

	private int getCountryImageResource(String s) {
		String key = s.toLowerCase().replaceAll("\\s+", "");

		int imageResourceId = 0;
		try {
			// Removing each whitespace character here gives the same result as the "\\s+" key
			// above. A missing drawable leaves 0, which callers pass to setImage.
			imageResourceId = getResources().getIdentifier(s.toLowerCase().replaceAll("\\s", ""), "drawable",
					getActivity().getPackageName());
		} catch (Resources.NotFoundException nf) {
		}

		if (imageResourceId == 0) {
			Log.e("GuessMore", String.format("image resource %s (%s) not found.", s, key));
			return imageResourceId;
		}
		return imageResourceId;
	}

	// Listener
	public void setListener(Listener l) {
		mListener = l;
	}

	@Override
	public void onClick(View view) {
		// The second button set reports the same pick values as the first, with modeIndex 2.
		switch (view.getId()) {
		case R.id.answer_a:
			if (mListener != null) {
				mListener.onAnswer(0, 1, view.getTag());
			}
			break;
		case R.id.answer_b:
			if (mListener != null) {
				mListener.onAnswer(1, 1, view.getTag());
			}
			break;
		case R.id.answer_a2:
			if (mListener != null) {
				mListener.onAnswer(0, 2, view.getTag());
			}
			break;
		case R.id.answer_b2:
			if (mListener != null) {
				mListener.onAnswer(1, 2, view.getTag());
			}
			break;
		case R.id.btn_stakes:
			if (mListener != null) {
				// Asks for one more than the clamped stake, so a stake of -1 requests 1. The
				// returned boolean is ignored; the icon changes only when setStakes is called.
				mListener.onIncreaseStakes(getStakes() + 1, view.getTag());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Amounts of 0 or less hide the button, and 1 to 3 each have their own icon. Above 3, the
	 * one-crystal icon is shown with a number: 5 shows icons_crystals1 and the label "5". The
	 * label is empty for 3 or less.
	 */
	private void setStakesIcon()
	{
		if (mBtnStakes == null)
			return;
		mBtnStakes.setVisibility(mStakesAmount > 0 ? View.VISIBLE : View.GONE);
		
		int stakesIcon = R.drawable.icons_crystals0;
		String stakesLabel = "";
		if (mStakesAmount == 1) {
			stakesIcon = R.drawable.icons_crystals1;
		}
		if (mStakesAmount == 2) {
			stakesIcon = R.drawable.icons_crystals2;
		}
		if (mStakesAmount == 3) {
			stakesIcon = R.drawable.icons_crystals3;
		}
		if (mStakesAmount > 3) {
			stakesIcon = R.drawable.icons_crystals1;
			stakesLabel = String.valueOf(mStakesAmount);
		}
		mBtnStakes.setBackgroundResource(stakesIcon);
		if (mLabelStakes != null)
		{
			mLabelStakes.setText(stakesLabel);
			mLabelStakes.setVisibility(View.VISIBLE);
		}
	}

}
