/*
 * Hosts every screen of the game in one container and acts as the listener for each screen, the
 * crystals panel and the helper fragment that handles sign-in and real-time rooms. Player stats
 * are kept as JSON in shared preferences, and each change to crystals, experience or highscores is
 * written back at once. A play starts on the choose screen. Single player and duel go through
 * startGame. Multiplayer goes through startMatch, then a question package is exchanged, and each
 * play starts in startMultiplayerPlay. Every mode then runs the same loop: showQuestion, onAnswer,
 * a delayed afterFeedback, and finally a scores screen, with mGameStatus deciding which callbacks
 * still act.
 */
package com.zaltevo.guessmore;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.vending.billing.BillingStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.zaltevo.guessmore.data.AccomplishmentsOutbox;
import com.zaltevo.guessmore.data.ParticipantStatus;
import com.zaltevo.guessmore.data.PlayerStats;
import com.zaltevo.guessmore.data.QuestionPackage;
import com.zaltevo.guessmore.data.QuestionSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.lang3.SerializationUtils;

/**
 * The start of the game: hosts the screens, keeps the player's stats and runs the single
 * player, duel and multiplayer plays.
 */
public class MainActivity extends Activity implements GameHelperFragment.GameHelperFragmentListener,
		MainMenuFragment.Listener, ChoosePlayFragment.Listener, GameUIplayFragment.Listener,
		ScoresFragment.Listener, CrystalsAlertFragment.Listener {

	private static final String TAG = "Guess";
	private static final String PREFS = "guessmore";
	/**
	 * Key of the stats JSON inside the PREFS preferences file; it is read in onCreate and written
	 * by savePlayerStats.
	 */
	private static final String PREF_PLAYERSTATS = "playerstats";
	private static final String STATE_OUTBOX = "outbox";
	static final String SKU_REMOVE_ADS = "remove_ads";
	/**
	 * Request code for the achievements and leaderboards screens; onActivityResult hands every
	 * result to the helper fragment whatever its code.
	 */
	private static final int RC_UNUSED = 5001;
	/** Pause between the answer feedback and the next question, in ms. */
	static final long FEEDBACK_PAUSE = 1500;

	/**
	 * Added without a view under its tag, so after a recreation the same instance is found again,
	 * with its room and sign-in state.
	 */
	GameHelperFragment mGameHelperFragment;
	private MainMenuFragment mMainMenuFragment;
	private ChoosePlayFragment mChoosePlayFragment;
	private GameUIplayFragment mGameFragment;
	private ScoresFragment mScoresFragment;
	private CrystalsAlertFragment mCrystalsFragment;
	/**
	 * The screen last passed to switchToFragment; onBackPressed and finishMatch compare against it
	 * to tell which screen is up.
	 */
	private Fragment mShownFragment;

	/**
	 * Loaded in onCreate; every change to it is followed by savePlayerStats, so the preferences
	 * always hold the latest crystals and experience.
	 */
	PlayerStats mPlayerStats;
	/**
	 * Collects achievement and leaderboard updates until pushAccomplishments hands them to the
	 * helper; it is put into the saved state so pending entries outlive a recreation.
	 */
	AccomplishmentsOutbox mOutbox;
	private final Handler mHandler = new Handler();

	// the game being played
	private int mPlayerMode = 1;
	private String mCategory;
	private int mQuestionType;
	private int mBestOf = 3;
	private int mLevel;
	private LevelDef mLevelDef;
	ArrayList<QuestionSet> mQuestions;
	/**
	 * Index of the question on screen; onAnswer moves it on right after the feedback, so between
	 * questions it equals the number answered.
	 */
	int mQuestionIdx;
	/**
	 * mScore2 counts only the second duel player's right answers; mFaults counts wrong answers
	 * since the last start or continue.
	 */
	private int mScore, mScore2, mFaults;
	/**
	 * Gates the callbacks: answers are taken only in AWAIT_ANSWER, onUIready acts only in INIT,
	 * and multiplayer waits for the others in STOPPED.
	 */
	private GameStatus mGameStatus = GameStatus.IDLE;

	// the multiplayer match
	private boolean mQuickGame;
	private boolean mPlayPrepared;
	/**
	 * -1 when no quick-game number is pending; otherwise a non-negative random value sent with our
	 * questions and compared in isConflictSolvated to choose whose questions are played.
	 */
	private int mMyRandom = -1;
	/**
	 * mStakes is the proposed bet, mMyBet the crystals this player puts in, and mTotalBet the pot
	 * the winner receives.
	 */
	private int mStakes, mMyBet, mTotalBet;
	/**
	 * Counted over the plays of one match; endPlay ends the match once either count passes half of
	 * mBestOf or mBestOf plays are done.
	 */
	private int mPlaysDone, mMatchWon, mMatchLost;
	private boolean mMatchOver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// No stored JSON means a first start, so fresh stats are used.
		String json = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_PLAYERSTATS, null);
		mPlayerStats = json != null ? PlayerStats.fromJson(json) : new PlayerStats();
		mOutbox = savedInstanceState != null ? (AccomplishmentsOutbox) savedInstanceState.getParcelable(STATE_OUTBOX) : null;
		if (mOutbox == null)
			mOutbox = new AccomplishmentsOutbox();

		FragmentManager fm = getFragmentManager();
		// After a recreation the fragment manager still holds the helper, so a second one is
		// created only when none is found.
		mGameHelperFragment = (GameHelperFragment) fm.findFragmentByTag("GameHelperFragment");
		if (mGameHelperFragment == null) {
			mGameHelperFragment = new GameHelperFragment();
			fm.beginTransaction().add(mGameHelperFragment, "GameHelperFragment").commit();
			// Runs the add at once so the helper is attached before showMainMenu below asks it
			// about pending invitations.
			fm.executePendingTransactions();
		}
		// A panel restored by the system is not referenced by mCrystalsFragment, so
		// closeCrystalsPanel could never remove it; it is dropped here instead.
		Fragment restoredPanel = fm.findFragmentByTag("frag_crystals");
		if (restoredPanel != null)
			fm.beginTransaction().remove(restoredPanel).commit();
		showMainMenu();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Fragments the system restores after a recreation get their listener back here.
		if (fragment instanceof MainMenuFragment)
			((MainMenuFragment) fragment).setListener(this);
		if (fragment instanceof ChoosePlayFragment)
			((ChoosePlayFragment) fragment).setListener(this);
		if (fragment instanceof ScoresFragment)
			((ScoresFragment) fragment).setListener(this);
		if (fragment instanceof CrystalsAlertFragment)
			((CrystalsAlertFragment) fragment).setListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_OUTBOX, mOutbox);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mGameHelperFragment != null)
			mGameHelperFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Order matters: an open panel closes first, then a choose screen in its second step goes
		// back one step, then any other screen leaves the match and returns to the menu, and only
		// the menu exits.
		if (mCrystalsFragment != null) {
			closeCrystalsPanel();
		} else if (mShownFragment == mChoosePlayFragment && mChoosePlayFragment.getChooseMode() == 1) {
			mChoosePlayFragment.resetChooseMode();
		} else if (mShownFragment != mMainMenuFragment) {
			leaveMatch();
			showMainMenu();
		} else {
			super.onBackPressed();
		}
	}

	// ---------------------------------------------------------------- screens

	private void switchToFragment(Fragment fragment) {
		// Set before the transactions, because listener calls made while the new screen is created
		// compare against it.
		mShownFragment = fragment;
		// The screens look their views up through the activity, so the old screen's view leaves
		// the container before the new screen is created.
		FragmentManager fm = getFragmentManager();
		Fragment old = fm.findFragmentById(R.id.fragment_container);
		if (old != null) {
			// State loss is allowed because switches also come from network callbacks, which can
			// arrive after onSaveInstanceState, when a plain commit would throw.
			fm.beginTransaction().remove(old).commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
	}

	@Override
	public void showMainMenu() {
		// Dropping pending callbacks stops a delayed afterFeedback from acting on a game that has
		// been left.
		mGameStatus = GameStatus.IDLE;
		mHandler.removeCallbacksAndMessages(null);
		closeCrystalsPanel();
		// A new menu is built each time and given the current crystals, ad ownership and
		// invitation warning before it is shown.
		mMainMenuFragment = new MainMenuFragment();
		mMainMenuFragment.setListener(this);
		mMainMenuFragment.setCrystalsCount(mPlayerStats.getCrystalsCount());
		mMainMenuFragment.setSwitchPosition(true, BillingStore.isOwned(SKU_REMOVE_ADS));
		mMainMenuFragment.setInvitesReceivedWarning(mGameHelperFragment.isInvitationPending());
		updateSignInUi();
		switchToFragment(mMainMenuFragment);
	}

	@Override
	public void showWaitScreen() {
		switchToFragment(new WaitFragment());
	}

	/** The plain "please wait" screen. */
	public static class WaitFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_wait, container, false);
		}
	}

	/**
	 * mHelper is still null until the helper fragment has set it up, and then the player counts as
	 * signed out.
	 */
	private boolean isSignedIn() {
		return mGameHelperFragment.mHelper != null && mGameHelperFragment.isSignedIn();
	}

	private void updateSignInUi() {
		boolean signedIn = isSignedIn();
		if (mMainMenuFragment != null) {
			mMainMenuFragment.setShowSignInButton(!signedIn);
			mMainMenuFragment.setGreeting(signedIn ? getString(R.string.signed_in_greeting,
					mGameHelperFragment.getGamesClient().getDisplayName()) : getString(R.string.signed_out_greeting));
		}
		if (mChoosePlayFragment != null)
			mChoosePlayFragment.setShowSignInButton(!signedIn);
		if (mScoresFragment != null)
			mScoresFragment.setShowSignInButton(!signedIn);
	}

	/** True when signed in; otherwise tells why signing in is needed and starts it. */
	private boolean checkSignedIn() {
		if (isSignedIn())
			return true;
		Toast.makeText(this, R.string.sign_in_why, Toast.LENGTH_LONG).show();
		mGameHelperFragment.beginUserInitiatedSignIn();
		return false;
	}

	private void savePlayerStats() {
		getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(PREF_PLAYERSTATS, PlayerStats.toJson(mPlayerStats)).apply();
	}

	private void pushAccomplishments() {
		mOutbox.pushAccomplishments(mGameHelperFragment, getResources());
	}

	// ---------------------------------------------------------------- sign-in

	@Override
	public void onSignInFailed() {
		updateSignInUi();
	}

	@Override
	public void onSignInSucceeded() {
		updateSignInUi();
		pushAccomplishments();
	}

	@Override
	public void onSignInButtonClicked() {
		mGameHelperFragment.beginUserInitiatedSignIn();
	}

	@Override
	public void onSignOutButtonClicked() {
		mGameHelperFragment.signOut();
		updateSignInUi();
	}

	@Override
	public void onShowAchievementsClicked() {
		if (checkSignedIn())
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelperFragment.getGamesClient()),
					RC_UNUSED);
	}

	@Override
	public void onShowHighscoresClicked() {
		if (checkSignedIn())
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelperFragment.getGamesClient()),
					RC_UNUSED);
	}

	// ---------------------------------------------------------------- main menu

	@Override
	public boolean isInternetConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onStartGameRequested(int pPlayersCount) {
		mPlayerMode = pPlayersCount;
		mChoosePlayFragment = new ChoosePlayFragment();
		mChoosePlayFragment.setListener(this);
		mChoosePlayFragment.setPlayerMode(pPlayersCount);
		mChoosePlayFragment.setTitle(getString(pPlayersCount == 1 ? R.string.choose_title_singleplayer
				: pPlayersCount == 2 ? R.string.choose_title_duelplayer : R.string.choose_title_multiplayer));
		mChoosePlayFragment.prepareExperienceLabels(mPlayerStats);
		mChoosePlayFragment.setCrystalsCount(mPlayerStats.getCrystalsCount());
		updateSignInUi();
		switchToFragment(mChoosePlayFragment);
	}

	@Override
	public void onQuickPlayClicked() {
		if (!checkSignedIn())
			return;
		Random random = new Random();
		// Quick play chooses one of two categories and a question type from 1 to 3, since
		// nextInt(3) gives 0 to 2.
		mCategory = random.nextBoolean() ? Levels.COUNTRIES : Levels.BUILDINGS;
		mQuestionType = 1 + random.nextInt(3);
		// startMatch runs before the quick game is requested, so mMyRandom is set before any
		// question package can arrive.
		startMatch(true, 3, 0);
		mGameHelperFragment.startQuickGame(false);
		showWaitScreen();
	}

	@Override
	public void onInviteFriendsClicked() {
		if (checkSignedIn())
			mGameHelperFragment.inviteFriends(GameHelperFragment.MAX_NUM_PLAYERS - 1);
	}

	@Override
	public void onSeeAllInvitationsClicked() {
		if (!checkSignedIn())
			return;
		startMatch(false, 3, 0);
		mGameHelperFragment.seeAllInvitations();
	}

	@Override
	public void onInvitesReceivedClicked() {
		// Nothing happens unless an invitation is actually waiting, so a stale warning tap does
		// not open a match.
		if (!checkSignedIn() || !mGameHelperFragment.isInvitationPending())
			return;
		startMatch(false, 3, 0);
		mGameHelperFragment.acceptInviteToRoom(mGameHelperFragment.mIncomingInvitationId);
	}

	@Override
	public void onAdSwitchClicked(boolean pShow) {
		BillingStore.purchase(this, SKU_REMOVE_ADS, new BillingStore.PurchaseListener() {
			@Override
			public void onPurchaseFinished(String sku, boolean paid) {
				if (mMainMenuFragment == null)
					return;
				// A paid purchase turns the switch off and marks the item owned, and the banner is
				// then taken out of the menu.
				mMainMenuFragment.setSwitchPosition(!paid, paid);
				if (paid && mMainMenuFragment.mAdPlacement != null)
					mMainMenuFragment.mAdPlacement.removeAllViews();
			}
		});
	}

	/** Puts the banner into the placement unless "remove ads" is owned. */
	public void loadBanner(FrameLayout placement) {
		if (BillingStore.isOwned(SKU_REMOVE_ADS)) {
			placement.removeAllViews();
			return;
		}
		// Only one banner is ever added; calling again with a filled placement keeps the banner
		// that is already loading.
		if (placement.getChildCount() == 0) {
			AdView adView = new AdView(this);
			adView.loadAd(new AdRequest.Builder().build());
			placement.addView(adView);
		}
	}

	@Override
	public void onCrystalButtonClicked(int index) {
		// Mode 0 is the panel opened from the main menu; mode 1, below, is the one opened from the
		// choose screen.
		showCrystalsPanel(0);
	}

	@Override
	public void onCrystalButtonClicked(int players, int bestof) {
		showCrystalsPanel(1);
		mCrystalsFragment.setBetBestOf(getString(R.string.crystal_bestoff, bestof));
	}

	// ---------------------------------------------------------------- crystals panel

	private void showCrystalsPanel(int mode) {
		// Only one panel exists at a time, so any open one is removed before a new one is added.
		closeCrystalsPanel();
		mCrystalsFragment = new CrystalsAlertFragment();
		mCrystalsFragment.setListener(this);
		mCrystalsFragment.setCrystals(mPlayerStats.getCrystalsCount());
		mCrystalsFragment.setMode(mode);
		getFragmentManager().beginTransaction().add(R.id.fragment_overlay, mCrystalsFragment, "frag_crystals")
				.commitAllowingStateLoss();
	}

	private void closeCrystalsPanel() {
		if (mCrystalsFragment != null)
			getFragmentManager().beginTransaction().remove(mCrystalsFragment).commitAllowingStateLoss();
		mCrystalsFragment = null;
	}

	@Override
	public void onCrystalAlertDismissed() {
		closeCrystalsPanel();
	}

	@Override
	public void onCrystalAlertResponse(boolean response) {
		// Only mode 2, the answer to another player's bet proposal, sends a response.
		if (mCrystalsFragment == null || mCrystalsFragment.getMode() != 2)
			return;
		// Accepting bets the stakes capped at own crystals: stakes 10 with 6 crystals bets 6;
		// declining bets 0.
		mMyBet = response ? Math.min(mStakes, mPlayerStats.getCrystalsCount()) : 0;
		mGameHelperFragment.broadCastBetResponse(mMyBet);
		closeCrystalsPanel();
		showWaitScreen();
	}

	// ---------------------------------------------------------------- choose screen

	@Override
	public void onChooseCategorySelected() {
	}

	@Override
	public void onChooseContinueToStartGameRequested(String category, int num, String tag, int bestof) {
		mCategory = category;
		mQuestionType = num;
		// Mode 4 is the invite-friends path: the stakes come from the open panel, are capped at
		// own crystals (20 asked with 12 owned gives 12), and the panel is closed before the match
		// starts.
		if (mPlayerMode == 4) {
			int stakes = mCrystalsFragment != null ? mCrystalsFragment.getStakes() : 0;
			closeCrystalsPanel();
			startMatch(false, bestof, Math.min(stakes, mPlayerStats.getCrystalsCount()));
			onInviteFriendsClicked();
		} else {
			startGame();
		}
	}

	// ---------------------------------------------------------------- single player and duel

	private String getKey() {
		return LevelDef.getKey(mCategory, mQuestionType);
	}

	/** Prepares the level for the chosen category and type at the player's experience. */
	private boolean prepareLevel() {
		// The stored experience for this category and type is used as the level number, so passing
		// a level raises the next start by one.
		mLevel = mPlayerStats.getExperience(getKey());
		mLevelDef = Levels.getLevelDef(mLevel, mCategory);
		// No level definition for this level and category makes startGame return to the menu.
		if (mLevelDef == null)
			return false;
		mLevelDef.setQuestionType(mQuestionType);
		return mLevelDef.loadData(this);
	}

	/** Builds new questions; entries picked without data for the type can leave none, so it tries again. */
	private boolean buildQuestions() {
		// At most ten attempts, so a category with no usable data cannot loop forever.
		for (int i = 0; i < 10; i++) {
			mLevelDef.clearQuestions();
			mQuestions = mLevelDef.getQuestions();
			if (!mQuestions.isEmpty())
				return true;
		}
		return false;
	}

	private void startGame() {
		if (!prepareLevel() || !buildQuestions()) {
			showMainMenu();
			return;
		}
		mQuestionIdx = 0;
		mScore = 0;
		mScore2 = 0;
		mFaults = 0;
		showGameScreen(mPlayerMode == 2);
	}

	private void showGameScreen(boolean duel) {
		// INIT makes onUIready start the first question only once the new screen reports its views
		// are ready.
		mGameStatus = GameStatus.INIT;
		mGameFragment = new GameUIplayFragment();
		mGameFragment.setDuelLayout(duel);
		mGameFragment.setListener(this);
		// Only multiplayer shows a pot; single player and duel start with zero stakes.
		mGameFragment.setStakes(mPlayerMode == 4 ? mTotalBet : 0);
		switchToFragment(mGameFragment);
	}

	@Override
	public void onUIready() {
		if (mGameStatus != GameStatus.INIT)
			return;
		if (mPlayerMode == 4) {
			// A copy of the shared participant list is drawn, so the helper's own list is not
			// handed to the UI.
			ParticipantStatus[] list = ParticipantStatus.makeCopyList(mGameHelperFragment.mParticipantsStatus);
			mGameFragment.resetProgressBarsVisibility(list.length);
			onGameUpdate(list, mGameHelperFragment.mMyId);
		} else {
			updateProgressBars();
		}
		showQuestion();
	}

	private void showQuestion() {
		mGameStatus = GameStatus.AWAIT_ANSWER;
		mGameFragment.updateQuestion(mQuestions.get(mQuestionIdx));
	}

	private int permille(int count) {
		// Turns a count into thousandths of the question total, for example 7 of 10 gives 700; an
		// empty list gives 0 rather than dividing by zero.
		return mQuestions.isEmpty() ? 0 : count * 1000 / mQuestions.size();
	}

	private void updateProgressBars() {
		if (mPlayerMode == 2) {
			// The first value is the player's right answers and the second is how far through the
			// questions they are.
			mGameFragment.updateProgress(0, permille(mScore), permille(mQuestionIdx), getString(R.string.player_me));
			mGameFragment.updateProgress(1, permille(mScore2), permille(mQuestionIdx), getString(R.string.player_other));
		} else {
			mGameFragment.updateProgress(0, permille(mScore), permille(mQuestionIdx));
		}
	}

	@Override
	public void onAnswer(int pick, int modeIndex, Object answerTag) {
		// Only the first tap on a question counts; taps during the feedback pause are ignored.
		if (mGameStatus != GameStatus.AWAIT_ANSWER)
			return;
		// Set before anything else, so further taps during the feedback pause return at the check
		// above.
		mGameStatus = GameStatus.FEEDBACK_ANSWER;
		QuestionSet qs = mQuestions.get(mQuestionIdx);
		boolean correct = qs.checkAnswer(pick, true);
		if (correct) {
			// In a duel, modeIndex 2 marks a tap by the second player; every other right answer
			// counts for the first player.
			if (mPlayerMode == 2 && modeIndex == 2)
				mScore2++;
			else
				mScore++;
		} else {
			mFaults++;
		}
		mGameFragment.feedbackQuestion(qs, pick, correct);
		// Computed before the increment: with 10 questions and index 9 this is the last one.
		final boolean last = mQuestionIdx + 1 >= mQuestions.size();
		mQuestionIdx++;
		if (mPlayerMode == 4) {
			// Our score and answered count go to the others first, then the bars are redrawn from
			// the shared status list.
			mGameHelperFragment.broadcastProgress(mScore, mQuestionIdx, mScore, last);
			onGameUpdate(ParticipantStatus.makeCopyList(mGameHelperFragment.mParticipantsStatus),
					mGameHelperFragment.mMyId);
		} else {
			updateProgressBars();
		}
		// The next step waits for FEEDBACK_PAUSE so the feedback stays visible; showMainMenu and
		// onMatchFinished cancel this callback if the game is left.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				afterFeedback(last);
			}
		}, FEEDBACK_PAUSE);
	}

	private void afterFeedback(boolean last) {
		// At the end of its questions a multiplayer player stops and waits; checkPlayFinished ends
		// the play at once if everyone else is already done.
		if (mPlayerMode == 4) {
			if (!last) {
				showQuestion();
			} else {
				mGameStatus = GameStatus.STOPPED;
				mGameFragment.setWaitMessage();
				checkPlayFinished();
			}
		} else if (mPlayerMode == 2) {
			if (last)
				endDuel();
			else
				showQuestion();
		} else if (!mLevelDef.isGoodEnoughToContinue(mFaults)) {
			// The fault check comes before the last-question check, so a failing answer on the
			// last question still ends the game as failed.
			endSingleGame(false);
		} else if (last) {
			endSingleGame(true);
		} else {
			showQuestion();
		}
	}

	private ScoresFragment newScoresFragment(boolean duel) {
		mScoresFragment = new ScoresFragment();
		mScoresFragment.setDuelLayout(duel);
		mScoresFragment.setListener(this);
		return mScoresFragment;
	}

	private void endSingleGame(boolean passed) {
		mGameStatus = GameStatus.PLAY_FINISHED;
		String key = getKey();
		// Taken before any award, so the scores screen can show the change from the old count to
		// the new one.
		int crystalsBefore = mPlayerStats.getCrystalsCount();
		if (passed) {
			// Experience and crystals are raised only on a pass, which moves the player to the
			// next level.
			mPlayerStats.updateExperience(key, mLevel + 1, true);
			int awarded = mLevelDef.getCrystalsToAward();
			mPlayerStats.incCrystals(awarded);
			mPlayerStats.putHighscore(key, mScore);
			savePlayerStats();
			mOutbox.tryAchievementExperience(mPlayerStats.getExperiencesOfCategory(mCategory), mCategory);
			mOutbox.incPointsAchievemente(mScore, mCategory);
			mOutbox.updateLeaderboards(mScore, mCategory);
			if (awarded > 0)
				mOutbox.updateCrystalsWon(awarded);
			pushAccomplishments();
		}
		// Continuing is offered only after a fail with questions left: failing on question 4 of 10
		// leaves the index at 4, below 10.
		boolean canContinue = !passed && mQuestionIdx < mQuestions.size();
		// faults before a continue count too, so they are read off the questions' own counters
		int faults = 0;
		// The faults are read from each question's own counter, because mFaults is reset by a
		// continue.
		for (QuestionSet qs : mQuestions)
			faults += qs.fauls;
		ScoresFragment scores = newScoresFragment(false);
		scores.setScore(mScore);
		scores.setBestScore(mPlayerStats.getHighscore(key));
		scores.setLevel(mLevel);
		scores.setExperience(mPlayerStats.getExperience(key));
		scores.setCrystalsCount(crystalsBefore, mPlayerStats.getCrystalsCount());
		scores.setMessage(getString(!passed ? R.string.scores_gameover
				: faults == 0 ? R.string.scores_great : R.string.scores_good));
		if (canContinue)
			scores.setContinueCost(1);
		scores.setButtons(canContinue, true, true, true);
		switchToFragment(scores);
	}

	private void endDuel() {
		mGameStatus = GameStatus.PLAY_FINISHED;
		mOutbox.incDuelsPlayedAchievemente(1, mCategory);
		pushAccomplishments();
		ScoresFragment scores = newScoresFragment(true);
		scores.setScore(mScore, mScore2);
		// Each side gets its own message: 5 against 3 shows a win for the first player and a loss
		// for the second; equal scores show a draw for both.
		scores.setMessage(getString(duelMessage(mScore, mScore2)), getString(duelMessage(mScore2, mScore)));
		scores.setButtons(false, true, false, true);
		switchToFragment(scores);
	}

	private static int duelMessage(int mine, int other) {
		return mine > other ? R.string.play_finished_win
				: mine < other ? R.string.play_finished_loose : R.string.play_finished_draw;
	}

	@Override
	public boolean onIncreaseStakes(int amount, Object answerTag) {
		// Raising the stakes is refused beyond the crystals owned; no crystals are taken here.
		if (mPlayerStats.getCrystalsCount() < amount)
			return false;
		mGameFragment.setStakes(amount);
		return true;
	}

	// ---------------------------------------------------------------- scores screen

	@Override
	public void onScoresScreenDismissed() {
		leaveMatch();
		showMainMenu();
	}

	@Override
	public void onScoresScreenAgainClicked() {
		// Outside multiplayer the same category is simply restarted; in a match the initiator
		// builds the next play and the others ask it to.
		if (mPlayerMode != 4) {
			startGame();
		} else if (!mMatchOver) {
			if (mGameHelperFragment.mIsGameInitiator) {
				nextPlay();
			} else {
				mGameHelperFragment.broadCastRequestPLayAgain(false);
				showWaitScreen();
			}
		}
	}

	@Override
	public void onScoresContinueGameRequested() {
		// A continue costs one crystal; with none left, only the message on the scores screen
		// changes.
		if (mPlayerStats.getCrystalsCount() < 1) {
			mScoresFragment.setMessage(getString(R.string.scores_notenoughcrystals));
			mScoresFragment.updateUi();
			return;
		}
		mPlayerStats.decCrystals(1);
		savePlayerStats();
		// mQuestionIdx and mScore are kept, so play resumes at the next unanswered question, while
		// the fault count starts again from zero.
		mFaults = 0;
		showGameScreen(false);
	}

	@Override
	public void onScoresScreenShareClicked(int score) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.scores_sharesubject));
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.scores_sharetext, score));
		startActivity(Intent.createChooser(send, getString(R.string.scores_sharesend_to)));
	}

	// ---------------------------------------------------------------- multiplayer

	private void startMatch(boolean quickGame, int bestOf, int stakes) {
		// Each match counter is reset here, so a new match never inherits the bets or wins of the
		// last one.
		mPlayerMode = 4;
		mQuickGame = quickGame;
		mBestOf = bestOf;
		mStakes = stakes;
		mMyBet = 0;
		mTotalBet = 0;
		mPlayPrepared = false;
		mPlaysDone = 0;
		mMatchWon = 0;
		mMatchLost = 0;
		mMatchOver = false;
		// Cleared so the first sendQuestions of the match prepares the level for the category now
		// chosen.
		mLevelDef = null;
		// Only a quick game needs a number to settle who hosts; for invites, -1 marks that there
		// is none.
		mMyRandom = quickGame ? new Random().nextInt(Integer.MAX_VALUE) : -1;
	}

	@Override
	public void onGamePrepare(boolean isGameInitiator) {
		// Runs only once per match, however often the helper reports the room ready.
		if (mPlayPrepared)
			return;
		mPlayPrepared = true;
		mGameHelperFragment.dismissWaitingRoom();
		// In an invited match only the initiator sends questions; in a quick game every player
		// sends and the conflict is settled on arrival.
		if (!mQuickGame && !isGameInitiator)
			return;
		if (!sendQuestions())
			return;
		// A quick game waits for onMultiplayerGameInit to decide which side starts the play.
		if (mQuickGame)
			return;
		// With stakes, the initiator proposes the bet and waits in panel mode 3 until
		// onGameBetAllResponsed starts the play.
		if (mStakes > 0) {
			mGameHelperFragment.broadCastRequestInitPlayFromMe(mStakes, mBestOf);
			showCrystalsPanel(3);
		} else {
			mGameHelperFragment.broadCastStartPlay(0, mBestOf);
			startMultiplayerPlay(0);
		}
	}

	/** Builds a new set of questions and sends them to the others. */
	private boolean sendQuestions() {
		try {
			// The level is prepared only when none is held, so later plays of a match reuse it and
			// only new questions are drawn.
			if (mLevelDef == null && !prepareLevel())
				return false;
			if (!buildQuestions())
				return false;
			mGameHelperFragment.broadcastGameInit(mLevelDef.getQuestionPacakgeAsBytes(mMyRandom));
			return true;
		} catch (IOException e) {
			Log.e(TAG, "questions not sent", e);
			return false;
		}
	}

	@Override
	public void onMultiplayerGameInit(byte[] packData) {
		QuestionPackage pack;
		try {
			// A package that cannot be deserialized is logged and ignored, and the play does not
			// start from it.
			pack = SerializationUtils.deserialize(packData);
		} catch (RuntimeException e) {
			Log.w(TAG, "question package dropped", e);
			return;
		}
		if (!pack.isCheckOk())
			return;
		// When the sender wins the number comparison, its questions and category replace ours and
		// this side waits for its start message.
		if (pack.isConflictSolvated(mMyRandom)) {
			// the sender's questions are played
			mGameHelperFragment.setGameInitiator(false);
			mQuestions = new ArrayList<QuestionSet>(pack.questions);
			mCategory = pack.category;
			mQuestionType = pack.questionType;
		} else {
			// our own questions are played, so this side starts the play
			mGameHelperFragment.setGameInitiator(true);
			mGameHelperFragment.broadCastStartPlay(0, mBestOf);
			startMultiplayerPlay(0);
		}
		// Reset once a package has been handled, so the number settles only the first exchange of
		// the match.
		mMyRandom = -1;
	}

	@Override
	public void onMultiplayerGameStart(int totalBet, int howManyGames) {
		mBestOf = howManyGames;
		closeCrystalsPanel();
		startMultiplayerPlay(totalBet);
	}

	@Override
	public void onGameBetProposal(String senderName, int crystalBet, int howManyGames) {
		mStakes = crystalBet;
		mBestOf = howManyGames;
		showCrystalsPanel(2);
		mCrystalsFragment.setBetInvite(getString(R.string.crystal_betproposal, senderName, crystalBet, howManyGames));
	}

	@Override
	public void onGameBetAllResponsed(String senderName, int crystalBet) {
		closeCrystalsPanel();
		// The initiator puts in its full stakes, which were already capped at its crystals when
		// the match started.
		mMyBet = mStakes;
		mGameHelperFragment.broadCastStartPlay(crystalBet, mBestOf);
		startMultiplayerPlay(crystalBet);
	}

	private void startMultiplayerPlay(int totalBet) {
		// No questions yet means no package has arrived, so nothing can be shown.
		if (mQuestions == null)
			return;
		// Bets are taken once per match, on its first play: a bet of 5 with 12 crystals leaves 7.
		if (mPlaysDone == 0) {
			// each bet is taken at the start of the match
			mTotalBet = Math.max(0, totalBet);
			if (mMyBet > 0) {
				mPlayerStats.decCrystals(mMyBet);
				savePlayerStats();
			}
		}
		mGameHelperFragment.resetParticipantStatus();
		mQuestionIdx = 0;
		mScore = 0;
		mFaults = 0;
		showGameScreen(false);
	}

	@Override
	public void onGameUpdate(ParticipantStatus[] peerData, String myId) {
		if (mGameFragment == null || mQuestions == null || mPlayerMode != 4)
			return;
		for (int i = 0; i < peerData.length; i++) {
			mGameFragment.updateProgress(i, permille(peerData[i].progress), permille(peerData[i].secondProgress),
					peerData[i].name);
		}
		checkPlayFinished();
	}

	private void checkPlayFinished() {
		if (mGameStatus == GameStatus.STOPPED && mGameHelperFragment.haveAllPlayersFinished())
			endPlay();
	}

	private void endPlay() {
		mGameStatus = GameStatus.PLAY_FINISHED;
		mPlaysDone++;
		PlayResult result = mGameHelperFragment.isThisParticipantWinner();
		if (result == PlayResult.WON) {
			mMatchWon++;
			mOutbox.incMultiplayerPlaysWon();
		} else if (result == PlayResult.LOST) {
			mMatchLost++;
		}
		mOutbox.incDuelsPlayedAchievemente(1, mCategory);
		// For best of 3, two wins give 4 > 3 and end the match; one win and one loss after two
		// plays do not, and a third play ends it either way.
		boolean over = mMatchWon * 2 > mBestOf || mMatchLost * 2 > mBestOf || mPlaysDone >= mBestOf;
		int crystalsBefore = mPlayerStats.getCrystalsCount();
		String message = getString(result == PlayResult.WON ? R.string.play_finished_win
				: result == PlayResult.LOST ? R.string.play_finished_loose : R.string.play_finished_draw);
		// Once the match is over, the match result replaces the message for the single play.
		if (over) {
			finishMatch();
			message = getString(mMatchWon > mMatchLost ? R.string.play_finished_match_winner
					: mMatchWon < mMatchLost ? R.string.play_finished_match_loser : R.string.play_finished_draw);
		}
		pushAccomplishments();
		showMultiplayerScores(crystalsBefore, message);
	}

	private void showMultiplayerScores(int crystalsBefore, String message) {
		ScoresFragment scores = newScoresFragment(false);
		scores.setScore(mScore);
		scores.setMultiPlayerWonLost(mMatchWon, mMatchLost);
		scores.setCrystalsCount(crystalsBefore, mPlayerStats.getCrystalsCount());
		scores.setMessage(message);
		scores.setButtons(false, !mMatchOver, false, true);
		switchToFragment(scores);
	}

	/** Ends the match once: the winner gets the bets, a draw gives each bet back. */
	private void finishMatch() {
		if (mMatchOver)
			return;
		mMatchOver = true;
		// The bet was already taken at the start, so a win adds the whole pot, a draw returns only
		// the own bet, and a loss adds nothing: with a pot of 15 and a bet of 5, a win gives 15
		// and a draw 5.
		if (mTotalBet > 0) {
			if (mMatchWon > mMatchLost)
				mPlayerStats.incCrystals(mTotalBet);
			else if (mMatchWon == mMatchLost)
				mPlayerStats.incCrystals(mMyBet);
			savePlayerStats();
			if (mGameFragment != null && mShownFragment == mGameFragment)
				mGameFragment.animateStakes(mMatchWon > mMatchLost ? 1 : 0);
		}
	}

	private void nextPlay() {
		// Progress from the last play is cleared before new questions are sent and the next play
		// starts for everyone.
		mGameHelperFragment.resetParticipantStatus();
		if (sendQuestions()) {
			mGameHelperFragment.broadCastStartPlay(mTotalBet, mBestOf);
			startMultiplayerPlay(mTotalBet);
		}
	}

	@Override
	public void onGameReplayRequest(String senderId, ParticipantStatus[] list, boolean canCreateRobotGame) {
		// Acted on only between plays of a match that is still open.
		if (mGameStatus == GameStatus.PLAY_FINISHED && !mMatchOver)
			nextPlay();
	}

	@Override
	public void onMatchFinished() {
		// Read before any change, to tell whether the match ended during a play or while the
		// scores were already shown.
		boolean playing = mGameStatus != GameStatus.PLAY_FINISHED;
		// Taken before finishMatch so the scores screen can show any payout.
		int crystalsBefore = mPlayerStats.getCrystalsCount();
		finishMatch();
		mGameHelperFragment.leaveRoom();
		if (playing) {
			mGameStatus = GameStatus.PLAY_FINISHED;
			mHandler.removeCallbacksAndMessages(null);
			showMultiplayerScores(crystalsBefore, getString(R.string.play_finished_message));
		} else if (mScoresFragment != null) {
			mScoresFragment.setButtons(false, false, false, true);
		}
	}

	/** Leaves a multiplayer match, telling the others first. */
	private void leaveMatch() {
		// Only a multiplayer match inside a room is settled and announced; otherwise leaving does
		// nothing here.
		if (mPlayerMode == 4 && mGameHelperFragment.mRoom != null) {
			finishMatch();
			mGameHelperFragment.broadCastMatchOver();
			mGameHelperFragment.leaveRoom();
		}
	}

	@Override
	public void onInvitationReceived(Invitation invitation) {
		if (mMainMenuFragment != null)
			mMainMenuFragment.setInvitesReceivedWarning(true);
	}

	@Override
	public void onRestartRobotPlay() {
		mQuestions = null;
		mGameStatus = GameStatus.IDLE;
		showWaitScreen();
	}

	@Override
	public void participantLeftAtIdx(int idx) {
		// A player who left has their bars set to zero.
		if (mGameFragment != null)
			mGameFragment.updateProgress(idx, 0, 0);
	}

	@Override
	public void handleRealTimeMessage(RealTimeMessage message) {
		// Real-time messages are passed straight to the helper, which turns them into the
		// callbacks above.
		mGameHelperFragment.onRealTimeMessageReceived(message);
	}
}
