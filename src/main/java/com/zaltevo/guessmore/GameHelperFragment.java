package com.zaltevo.guessmore;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.GameHelper;
import com.zaltevo.guessmore.data.ParticipantStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Retained fragment that owns the GameHelper sign-in and one real-time multiplayer room, and
 * relays room events and decoded peer messages to the hosting activity through
 * GameHelperFragmentListener.
 */
public class GameHelperFragment extends Fragment implements GameHelper.GameHelperListener, OnInvitationReceivedListener, RoomUpdateListener, RoomStatusUpdateListener,
RealTimeMessageReceivedListener {

	/**
	 * Client flags are bit values so they can be OR-ed together, as signin() does with
	 * CLIENT_APPSTATE | CLIENT_GAMES.
	 */
	public final static int CLIENT_GAMES = 1;
	public final static int CLIENT_PLUS = 2;
	public final static int CLIENT_APPSTATE = 4;
	public final static int CLIENT_ALL = 15;

	private static final String TAG = "Guess"; 

	/**
	 * Held weakly so the retained fragment does not keep a destroyed activity alive across
	 * configuration changes.
	 */
	protected WeakReference<MainActivity> wrActivity = null; 
	protected GameHelper mHelper;
	protected int mRequestedClients = CLIENT_GAMES;

	protected String mSigningInMessage = "Signing in with Google";
	protected String mSigningOutMessage = "Signing out";
	/**
	 * Shared by every broadcast method and replaced with a new array on each send, so a buffer
	 * handed to the send call is never overwritten afterwards.
	 */
	private byte[] mMsgBuf;
	/**
	 * Set when a match-over message is sent or received, so a following disconnect or room error
	 * shows no alert.
	 */
	private boolean mIsOkThatOthersLeaveRoom = false;

	String mMyId = null;
	String mIncomingInvitationId = null;

	final static int RC_SELECT_PLAYERS = 10000; // Request code for select players screen
	final static int RC_INVITATION_INBOX = 10001; // Request code for invitation inbox
	final static int RC_WAITING_ROOM = 10002; // Request code for the waiting room screen

	Room mRoom = null;

	final static int MAX_NUM_PLAYERS = 4;
	ArrayList<Participant> mParticipants = null;
	ArrayList<ParticipantStatus> mParticipantsStatus = null;

	// Are we currently in a multiplayer game?
	boolean mIsMultiplayer = false;

	// Are we the game initiator? (That is, did we create the game invitations?)
	// If so, by convention we are in charge of creating the match.
	boolean mIsGameInitiator = false;

	// Are we trying to start a game?
	boolean mIsTryingGame = false;

	// Waiting room
	boolean mWaitRoomDismissedFromCode = false;
	GameHelperFragmentListener mListener;
	private boolean isRobot = false;
	/**
	 * Set only by startQuickGame and cleared when an invitation is accepted; nothing here reads
	 * it.
	 */
	public boolean isGameInitiatorIfNeedBe = false;

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	public GameHelperFragment() {
		Log.d("ghfrag","GHFrag.Constructor()");

	}

	@Override
	public void onAttach(Activity a) {
		Log.d("ghfrag",""+this + ": onAttach("+a+")");
		super.onAttach(a);

		// The cast fails with ClassCastException unless the host is a MainActivity that also
		// implements GameHelperFragmentListener.
		wrActivity = new WeakReference<MainActivity>((MainActivity)a);
		mListener = (GameHelperFragmentListener)a;
	}


	@Override
	public void onCreate(Bundle b) {
		Log.d("ghfrag",""+this + ": onCreate()");
		super.onCreate(b);
		// Retaining the instance keeps mHelper and the room state alive when the activity is
		// recreated.
		setRetainInstance(true);
		signin();
	}



	/**
	 * Reuses a helper that is already signed in and reports success straight away; otherwise it
	 * builds a new GameHelper for the current activity and starts connecting.
	 */
	public void signin(){
		Log.d("gamehelper","check signin");
		if (mHelper == null)
		{
			Log.d("gamehelper", "mHelper is not null");
		}
		if (mHelper != null && mHelper.isSignedIn())
		{
			Log.d("gamehelper","signedin and connected");
		}
		if (mHelper != null && mHelper.isConnecting())
		{
			Log.d("gamehelper", "mHelper is not null");
		}
		if (mHelper != null && mHelper.isSignedIn()){
			if (mListener != null)
				mListener.onSignInSucceeded();
		}
		else{
			setRequestedClients(GameHelperFragment.CLIENT_APPSTATE | GameHelperFragment.CLIENT_GAMES);
			mHelper = new GameHelper(wrActivity.get(), mRequestedClients);
			mHelper.setup(this);
			//signin
			mHelper.onStart(wrActivity.get());
		}

		// Every sign-in check clears the initiator role, even when already signed in.
		mIsGameInitiator = false;
	}


	public void setGameInitiator(boolean val){
		mIsGameInitiator = val;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("ghfrag",""+this + ": onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		Log.d("ghfrag",""+this + ": onDestroy()");
		super.onDestroy();
		// Throws NullPointerException if mHelper was never built.
		mHelper.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		Log.d("ghfrag",""+this + ": onActivityResult("+requestCode+")");
		super.onActivityResult(requestCode, responseCode, intent);

		if (mHelper != null) {
			// The helper sees every result first, so sign-in resolution results are handled even
			// when the request code is one of ours.
			mHelper.onActivityResult(requestCode, responseCode, intent);

			switch (requestCode) {
			case RC_SELECT_PLAYERS:
				// we got the result from the "select players" UI -- ready to create the room
				handleSelectPlayersResult(responseCode, intent);
				break;
			case RC_INVITATION_INBOX:
				// we got the result from the "select invitation" UI (invitation inbox). We're
				// ready to accept the selected invitation:
				handleInvitationInboxResult(responseCode, intent);
				break;
			case RC_WAITING_ROOM:
				// we got the result from the "waiting room" UI.
				if (!mWaitRoomDismissedFromCode){
					if (responseCode == Activity.RESULT_OK) {
						// ready to start playing
						if (mIsTryingGame) {
							// Only the initiator with at least two participants starts the game
							// here, unless onRoomConnected has already started it for everyone.
							if (mParticipants != null && mParticipants.size() > 1 && mRoom != null && mIsGameInitiator
									&& !mIsMultiplayer) {
								startGame(mRoom);
							}
						}
					} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
						// player indicated that they want to leave the room
						leaveRoom();
						showMainMenu();
					} else if (responseCode == Activity.RESULT_CANCELED) {
						// Dialog was cancelled (user pressed back key, for instance). In our game,
						// this means leaving the room too.
						leaveRoom();
						showMainMenu();
					}
				}
				break;
			}
		}
	}



	/**
	 * Auto-matches exactly one opponent, so quick games are always two players; isVSComputer only
	 * marks that a room error should restart robot play.
	 */
	public void startQuickGame(boolean isVSComputer){
		this.isRobot = isVSComputer;
		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
		// The last argument is an exclusive-bit mask of 0, meaning no role restriction.
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);

		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		RoomConfig roomConfig = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.create(getGamesClient(), roomConfig);

		// Set after create() is called; create() only queues the request, and the result arrives
		// later in onRoomCreated.
		isGameInitiatorIfNeedBe = true;
		// prevent screen from sleeping during handshake
		keepScreenOn();
	}

	// Handle the result of the "Select players" UI we launched when the user clicked the
	// "Invite friends" button. We react by creating a room with those players.
	private void handleSelectPlayersResult(int response, Intent data) {
		// Cleared first so a cancelled picker leaves this player as a non-initiator.
		mIsGameInitiator = false;
		if (response != Activity.RESULT_OK) {
			Log.w("ghfrag", "*** select players UI cancelled, " + response);
			showMainMenu();
			return;
		}

		Log.d("ghfrag", "Select players UI succeeded.");

		mIsGameInitiator = true;
		// get the invitee list
		mIsTryingGame = true;
		// Expected to be present when the result is RESULT_OK; a missing list fails at size().
		final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
		Log.d("ghfrag", "Invitee count: " + invitees.size());

		// get the automatch criteria
		Bundle autoMatchCriteria = null;
		int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
		int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

		// Auto-match criteria are added only when the picker asked for auto-match slots, for
		// example min 1 and max 2.
		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			Log.d("ghfrag", "Automatch criteria: " + autoMatchCriteria);
		}

		// create the room
		Log.d("ghfrag", "Creating room...");
		// rtmConfigBuilder is filled in but never built; only roomConfigBuilder below is used to
		// create the room.
		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		rtmConfigBuilder.addPlayersToInvite(invitees);
		rtmConfigBuilder.setMessageReceivedListener(this);
		rtmConfigBuilder.setRoomStatusUpdateListener(this);
		if (autoMatchCriteria != null) {
			rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}

		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.addPlayersToInvite(invitees);
		if (autoMatchCriteria != null) {
			roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}
		// The wait screen and keep-screen-on flag are set before create(), which covers the whole
		// handshake.
		showWaitScreen();
		// prevent screen from sleeping during handshake
		keepScreenOn();
		RoomConfig roomConfig = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.create(getGamesClient(), roomConfig);

		Log.d("ghfrag", "Room configured, waiting for it to be created...");
	}
	// Handle the result of the invitation inbox UI, where the player can pick an invitation
	// to accept. We react by accepting the selected invitation, if any.
	private void handleInvitationInboxResult(int response, Intent data) {
		// The pending invitation is cleared before the cancel check, so cancelling the inbox also
		// drops it.
		mIncomingInvitationId = null;
		isGameInitiatorIfNeedBe = false;
		if (response != Activity.RESULT_OK) {
			Log.d("ghfrag", "*** invitation inbox UI cancelled, " + response);
			showMainMenu();
			return;
		}

		Log.d("ghfrag", "Invitation inbox UI succeeded.");
		// getExtras() is read without a null check, so a RESULT_OK intent with no extras fails
		// here.
		Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
		mIsGameInitiator = false;
		// accept invitation
		if (inv != null) {
			acceptInviteToRoom(inv.getInvitationId());
		}
	}



	// Accept the given invitation.
	void acceptInviteToRoom(String invId) {
		// accept the invitation
		Log.d("ghfrag", "Accepting invitation: " + invId);
		//never this side the initiator
		keepScreenOn();
		isGameInitiatorIfNeedBe = false;
		// Joining registers this fragment for room updates, messages and status updates, the same
		// listeners as a created room.
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invId)
		.setMessageReceivedListener(this)
		.setRoomStatusUpdateListener(this);

		// go to game screen
		showWaitScreen();
		RoomConfig roomConfig = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.join(getGamesClient(), roomConfig);
	}



	// Show the waiting room UI to track the progress of other players as they enter the
	// room and get connected.
	void showWaitingRoom(Room room) {
		Log.d("ghfrag", "GHFrag.showWaitingRoom()");
		// The waiting room returns once two players are connected, which fits the minimum of one
		// opponent used in both start paths.
		final int MIN_PLAYERS_FOR_START = 2;
		mWaitRoomDismissedFromCode = false;

		// minimum number of players required for our game - the waiting room will return
		// once that many people have joined and connected.
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getGamesClient(), room, MIN_PLAYERS_FOR_START);

		// show waiting room UI
		getActivity().startActivityForResult(i, RC_WAITING_ROOM);
	}

	void dismissWaitingRoom(){
		mWaitRoomDismissedFromCode = true;
		// The flag must be set before the screen is finished, because finishing it delivers a
		// result that would otherwise count as leaving the room.
		getActivity().finishActivity(RC_WAITING_ROOM);
	}


	/**
	 * In robot play any room error quietly restarts a new quick game instead of showing an alert.
	 */
	void showGameError(String message) {
		if (isRobot){
			mListener.onRestartRobotPlay();
			startQuickGame(true);
		}else{
			if (!mIsOkThatOthersLeaveRoom){
				showAlert(message);
			}
			showMainMenu();
		}
	}

	public void seeAllInvitations(){
		// show list of pending invitations
		Intent intent = Games.Invitations.getInvitationInboxIntent(getGamesClient());
		startActivityForResult(intent, RC_INVITATION_INBOX);
		mListener.showWaitScreen();
	}


	public boolean isInvitationPending(){
		return mIncomingInvitationId != null;
	}


	private void clearMultiplayerGame(){
		mIncomingInvitationId = null;
		mRoom = null;
		mParticipants = null;
		mParticipantsStatus = null;
		mIsMultiplayer = false;
		mWaitRoomDismissedFromCode = false;
		mIsTryingGame = false;
		mIsOkThatOthersLeaveRoom = false;
	}

	// Create a RoomConfigBuilder that's appropriate for what we are trying to do.
	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		return RoomConfig.builder(this)
				.setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
	}


	private void showMainMenu(){
		mListener.showMainMenu();
	}


	private void showWaitScreen() {
		mListener.showWaitScreen();
	}


	public GoogleApiClient getGamesClient(){
		return mHelper.getApiClient();
	}
	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}


	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		mHelper.signOut();
	}
	protected void showAlert(String message) {
		mHelper.makeSimpleDialog(message).show();
	}

	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}

	protected void setSignInMessages(String signingInMessage, String signingOutMessage) {
		mSigningInMessage = signingInMessage;
		mSigningOutMessage = signingOutMessage;
	}

	/**
	 * Builds a fresh status list in room participant order, replacing any previous scores.
	 */
	private void setParticipantsData(ArrayList<Participant> participants){
		mParticipantsStatus = new ArrayList<ParticipantStatus>();
		for (Participant p:participants){
			ParticipantStatus ps = new ParticipantStatus(p.getParticipantId(),p.getDisplayName());
			mParticipantsStatus.add(ps);
		}
	}

	/**
	 * The time stamp passed to every update is always 0.
	 */
	private void updateParticipantData(String participantID, int fileIdx, int currentQIdx, int score){
		long timeStamp = 0;
		for (ParticipantStatus ps:mParticipantsStatus){
			if (ps.is(participantID))
				ps.update(timeStamp,fileIdx,currentQIdx,score);
		}
	}


	//check if all replied then we can proceed 
	private boolean updateParticipantWithBetAmount(String particId, int bet){
		boolean isAllBetReplied = true;
		for (ParticipantStatus ps:mParticipantsStatus){
			if (ps.is(particId)) {
				ps.betAmount = bet;
				ps.isBetReplied = true;
			}
			else{
				if (!ps.isBetReplied)
					isAllBetReplied = false;
			}
		}		
		return isAllBetReplied;
	}

	private void updatePeerScoresDisplay(Room room) {
		if (mListener != null && mParticipantsStatus !=null) {
			// The listener receives a copy, so changes it makes do not touch mParticipantsStatus.
			ParticipantStatus[] list = ParticipantStatus.makeCopyList(mParticipantsStatus);
			mListener.onGameUpdate(list, mMyId);
		}
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		transcodeReceivedMessage(rtm);
	}

	// Check if the game (and therefore Activity) has to be finished
	// i.e. if All Players are disconnected or finished
	public boolean haveAllPlayersFinished(){
		if (mRoom==null)
			return false;
		return haveAllPlayersFinished(mRoom);
	}

	/**
	 * Only connected participants are counted, so a player who dropped out does not block the
	 * finish; a room with nobody connected returns true.
	 */
	private boolean haveAllPlayersFinished(Room room) {
		for (Participant p : room.getParticipants()) {
			String pid = p.getParticipantId();
			if (p.isConnectedToRoom()) {

				if (!ParticipantStatus.isPlayerFinised(pid,mParticipantsStatus)) 
					return false;
			}
		}
		return true;
	}

	// Sets the flag to keep this screen on. It's recommended to do that during
	// the
	// handshake when setting up a game, because if the screen turns off, the
	// game will be
	// cancelled.
	void keepScreenOn() {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Clears the flag that keeps the screen on.
	void stopKeepingScreenOn() {
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * maxOppo sets the picker's upper bound, while at least one opponent is always required.
	 */
	public void inviteFriends(int maxOppo) {
		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = maxOppo;
		Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getGamesClient(), MIN_OPPONENTS,
				MAX_OPPONENTS);
		showWaitScreen();
		startActivityForResult(intent, RC_SELECT_PLAYERS);
	}

	public void leaveRoom() {
		Log.d("ghfrag", "Leaving room.");
		mIsMultiplayer = false;
		stopKeepingScreenOn();
		GoogleApiClient apiClient = getGamesClient();
		// mRoom is cleared even when leave() throws, so a second call does not try to leave again.
		if (mRoom != null && apiClient != null) {
			try {
				Games.RealTimeMultiplayer.leave(apiClient, this, mRoom.getRoomId());

			}
			catch (Exception e){
				Log.e("ERROR:","Againe the leave room problem");
				e.printStackTrace();   
			}
			mRoom = null;
		}
		clearMultiplayerGame();
	}


	@Override
	public void onP2PConnected(String P2PParticipantId) {

	}
	@Override
	public void onP2PDisconnected(String P2PParticipantId) {

	}



	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		updateRoom(room);
	}


	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		updateRoom(room);
	}


	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		updateRoom(room);
	}


	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		updateRoom(room);
	}


	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		updateRoom(room);
	}


	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		updateRoom(room);
	}


	@Override
	public void onRoomAutoMatching(Room room) {
		updateRoom(room);
	}


	@Override
	public void onRoomConnecting(Room room) {
		updateRoom(room);
	}


	@Override
	public void onInvitationRemoved(String invitationId) {
		// Returns to the main menu only when the withdrawn invitation is the one this fragment is
		// holding.
		if (invitationId!=null && mIncomingInvitationId!=null){
			if (mIncomingInvitationId.equals(invitationId)){
				mIncomingInvitationId = null;
				showMainMenu();
			}
		}
	}

	void updateRoom(Room room) {
		if (mParticipants!=null){
			updatePeerScoresDisplay(room);
		}
	}


	@Override
	public void onConnectedToRoom(Room room) {
		Log.d("ghfrag", "onConnectedToRoom.");

		// get room ID, participants and my ID:
		mRoom = room;
		mParticipants = room.getParticipants();
		// Converts the signed-in player id to this room's participant id, which is the id all
		// messages and status entries use.
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getGamesClient()));
		setParticipantsData(mParticipants);
		Log.d("ghfrag", "Room ID: " + mRoom.getRoomId());
		Log.d("ghfrag", "My ID " + mMyId);
		Log.d("ghfrag", "<< CONNECTED TO ROOM>>");

	}


	@Override
	public void onDisconnectedFromRoom(Room room) {
		// leave the room
		mIsMultiplayer = false;

		// The error is shown before the state is cleared, because showGameError reads isRobot and
		// mIsOkThatOthersLeaveRoom.
		showGameError(getStringIfAvailable(R.string.gamehelper_disconnected));
		clearMultiplayerGame();

	}
	private String getStringIfAvailable(int resId) {
		return wrActivity.get() != null ? wrActivity.get().getString(resId) : "";
	}


	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		Log.d("ghfrag", "onJoinedRoom(" + statusCode + ")");
		if (room != null) {
			Log.d("ghfrag", " roomId: " + room.getRoomId());
			mRoom = room;
		}
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			mIsMultiplayer = false;
			Log.e("ghfrag", "*** Error: onJoinedRoom, status " + statusCode);
			showGameError(getStringIfAvailable(R.string.gamehelper_roomjoinedunsuccessfully));
			return;
		}

		showWaitingRoom(room);
	}


	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		// we have left the room
		clearMultiplayerGame();
		Log.d("Guess", "onLeftRoom, code " + statusCode);
	}
	@Override
	public void onRoomConnected(int statusCode, Room room) {
		Log.d("ghfrag", "onRoomConnected(" + statusCode + ")");
		// A differing room id is only logged; the new room replaces the old one.
		if (room != null && mRoom != null && !room.getRoomId().equals(mRoom.getRoomId())){
			Log.d("Guess","onRoomConnected  DIFFERENT Rooms, was "+mRoom.getRoomId()+"is to be:"+room.getRoomId());
		}
		if (room != null) {
			mRoom = room;
			Log.d("ghfrag", " roomId: " + room.getRoomId());
		}
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			mIsMultiplayer = false;
			Log.d("ghfrag", "*** Error: onRoomConnected, status " + statusCode);
			showGameError(getStringIfAvailable(R.string.gamehelper_roomconnectedunsuccessfully));
			return;
		}

		startGame(room);
	}

	private void startGame(Room room){
		mParticipants = room.getParticipants();
		mIsMultiplayer = true;
		if (mListener!=null){
			mListener.onGamePrepare(mIsGameInitiator);
		}

	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		Log.d("ghfrag", "onRoomCreated(" + statusCode + ")");
		if (room != null) {
			mRoom = room;
			Log.d("ghfrag", " roomId: " + room.getRoomId());
		}
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			mIsMultiplayer = false;
			Log.e("ghfrag", "*** Error: onRoomCreated, status " + statusCode);
			showGameError(getStringIfAvailable(R.string.gamehelper_roomnotcreatedsuccessfully));
			// mRoom is cleared after showGameError, so a robot restart inside it has already
			// queued a new room.
			mRoom = null;
			return;
		}
		showWaitingRoom(room);
	}

	@Override
	public void onInvitationReceived(Invitation invitation) {
		Log.d("ghfrag", "ghFrag.onInvitationReceived()");
		// We got an invitation to play a game! So, store it in
		// mIncomingInvitationId and show the popup on the screen.
		mIncomingInvitationId = invitation.getInvitationId();
		if (mListener != null){
			mListener.onInvitationReceived(invitation);
		}
	}

	/****
	 * Game Helper LISTENER IMPL
	 */
	@Override
	public void onSignInFailed() {
		if (mListener != null)
			mListener.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded() {
		//we can check if we have invitation to play a game
		Games.Invitations.registerInvitationListener(getGamesClient(), this);

    	// An invitation the player accepted from outside the game is joined at once, and
    	// onSignInSucceeded is not reported in that case.
    	if (getInvitationId() != null) {
    		// accept invitation
    		acceptInviteToRoom(getInvitationId());
    	}
		else
    	{
    		if (mListener != null)
    			mListener.onSignInSucceeded();
    	}
	}

	// Evaluates whether this player won, lost or drew the match by comparing scores
	public PlayResult isThisParticipantWinner(){
		if (mParticipantsStatus==null || mParticipantsStatus.size()==0)
			return PlayResult.UNKNOWN;

		int bestScore = ParticipantStatus.getBestScore(mParticipantsStatus);
		// A draw means another player also has the best score, for example scores 5, 5 and 3 give
		// a draw to each player who has 5.
		if (ParticipantStatus.isPLayerScoreSame(mMyId,bestScore,mParticipantsStatus)){
			//am I the only one who has Best score
			if (ParticipantStatus.isOtherPLayerScoreSame(mMyId,bestScore,mParticipantsStatus)){
				return PlayResult.DRAW;
			}else{
				return PlayResult.WON;
			}
		}else{
			//not same as best score, so I lost
			return PlayResult.LOST;
		}
	}



	/**
	 * Frame is 'I', the header length 7 as the data offset, the data length in bytes 2 to 5, ':'
	 * at 6, then the payload; the receiver takes the payload offset from byte 1.
	 */
	public void broadcastGameInit(byte[] data){
		if (mIsMultiplayer){
			byte[] hdr = new byte[7];
			hdr[0] = 'I';
			hdr[1] = (byte)hdr.length;
			Convert.numberToByteArrayPos(data.length, hdr, 2);
			hdr[6] = ':';
			byte[] toSend = new byte[hdr.length + data.length];
			System.arraycopy(hdr, 0, toSend, 0, hdr.length);
			System.arraycopy(data, 0, toSend, hdr.length, data.length);
			for (Participant p:mParticipants){
				if (!p.getParticipantId().equals(mMyId) && p.getStatus()==Participant.STATUS_JOINED){
					Games.RealTimeMultiplayer.sendReliableMessage(getGamesClient(),null, toSend,mRoom.getRoomId(),p.getParticipantId());
				}
			}
		}
	}

	/**
	 * The local entry is updated with questionIdx before fileIdx, while the message puts
	 * questionIdx at offset 2, which the receiver reads as fileIdx.
	 */
	public void broadcastProgress(int questionIdx,int fileIdx, int playResult, boolean isFinished) {
		if (mIsMultiplayer) {
			updateParticipantData(mMyId,questionIdx,fileIdx,playResult);
			if (isFinished){
				ParticipantStatus.setParticipantFinished(mMyId,mParticipantsStatus);
			}
			/*
			byte(0) 'P'
			byte(1) 'F' finished or 'U' update
			short(2,3) questionIdx
			short(4,5) fileIdx
			short(6,7) playResult
			 */
			mMsgBuf = new byte[8];
			mMsgBuf[0] = 'P';
			mMsgBuf[1] = (byte) (isFinished ? 'F' : 'U'); 
			// Values are cast to short, so values outside -32768..32767 wrap around.
			Convert.numberToByteArrayPos((short)questionIdx, mMsgBuf, 2);
			Convert.numberToByteArrayPos((short)fileIdx, mMsgBuf, 4);
			Convert.numberToByteArrayPos((short)playResult, mMsgBuf, 6);
			//send to all connected peers either reliable or unreliable 
			//if peer is still playing , unreliable message is used 
			//if player has finished, reliable message is used
			for (Participant p : mParticipants) {
				if (!p.getParticipantId().equals(mMyId) && p.getStatus()== Participant.STATUS_JOINED) {
					if (isFinished){
						Games.RealTimeMultiplayer.sendReliableMessage(getGamesClient(),null,mMsgBuf, mRoom.getRoomId(),p.getParticipantId());
					}
					else
						Games.RealTimeMultiplayer.sendUnreliableMessage(getGamesClient(),mMsgBuf, mRoom.getRoomId(),p.getParticipantId());
				}
			}
		}
	}



	/**
	 * Byte 3 is 'F' when the sender can start its own game and 0 otherwise; bytes 4 to 7 stay
	 * zero.
	 */
	public void broadCastRequestPLayAgain(boolean canCreateHisOwn){
		mMsgBuf = new byte[8];
		mMsgBuf[0] = 'R';
		mMsgBuf[1] = 'I';
		mMsgBuf[2] = 'R';
		mMsgBuf[3] = canCreateHisOwn ? (byte)'F' : 0;
		for (Participant p : mParticipants) {
			if (!p.getParticipantId().equals(mMyId) && p.getStatus()== Participant.STATUS_JOINED) {
				Games.RealTimeMultiplayer.sendReliableMessage(getGamesClient(),null,mMsgBuf, mRoom.getRoomId(),p.getParticipantId());
			}
		}		
	}


	//request a play to screen 
	public void broadCastRequestInitPlayFromMe(int amount, int howManyGames) {		
		mMsgBuf = new byte[8];
		mMsgBuf[0] = 'C';
		// The amount and game count are cast to a byte, so values above 127 turn negative on the
		// receiver.
		mMsgBuf[1] = (byte)amount;
		mMsgBuf[2] = (byte)howManyGames;
		// The sender's own bet counts as replied, so only the peers' 'B' replies are still
		// awaited.
		updateParticipantWithBetAmount(this.mMyId,amount);
		for (Participant p : mParticipants) {
			if (!p.getParticipantId().equals(mMyId) && p.getStatus()== Participant.STATUS_JOINED) {
				Games.RealTimeMultiplayer.sendReliableMessage(getGamesClient(),null,mMsgBuf, mRoom.getRoomId(),p.getParticipantId());
			}
		}
	}


	public void broadCastBetResponse(int amount) {
		mMsgBuf = new byte[8];
		mMsgBuf[0] = 'B';
		mMsgBuf[1] = (byte)amount;
		for (Participant p : mParticipants) {
			if (!p.getParticipantId().equals(mMyId) && p.getStatus()== Participant.STATUS_JOINED) {
				Games.RealTimeMultiplayer.sendReliableMessage(getGamesClient(),null,mMsgBuf, mRoom.getRoomId(),p.getParticipantId());
			}
		}
	}

	public void broadCastStartPlay(int amount, int howManyGames) {
		mMsgBuf = new byte[8];
		mMsgBuf[0] = 'S';
		mMsgBuf[1] = (byte)howManyGames;
		// A negative amount leaves bytes 2 and 3 at zero, which the receiver reads as no bet,
		// giving a total bet of -1.
		if (amount>=0){
			mMsgBuf[2] = 'B';
			mMsgBuf[3] = (byte)amount;
		}
		for (Participant p : mParticipants) {
			if (!p.getParticipantId().equals(mMyId) && p.getStatus()== Participant.STATUS_JOINED) {
				Games.RealTimeMultiplayer.sendReliableMessage(getGamesClient(),null,mMsgBuf, mRoom.getRoomId(),p.getParticipantId());
			}
		}
	}

	// Tells the other players that the match is over
	public void broadCastMatchOver(){
		mIsOkThatOthersLeaveRoom = true;
		mMsgBuf = new byte[8];
		mMsgBuf[0] = 'F';//signal that player wants to close game
		//send  over reliable 
		for (Participant p : mParticipants) {
			if (!p.getParticipantId().equals(mMyId) && p.getStatus()== Participant.STATUS_JOINED) {
				Games.RealTimeMultiplayer.sendReliableMessage(getGamesClient(),null,mMsgBuf, mRoom.getRoomId(),p.getParticipantId());
			}
		}
	}

	// Decodes a received message by its opcode in the first byte
	private void transcodeReceivedMessage(RealTimeMessage rtm) {
		byte[] buf = rtm.getMessageData();
		String sender = rtm.getSenderParticipantId();

		String senderName = "Player";
		if (mRoom!=null){
			Participant senderP = mRoom.getParticipant(sender);
			if (senderP!=null){
				senderName = senderP.getDisplayName();
			}
		}
		// The sender name is looked up before the size checks, but it is only used by the 'C'
		// branch.
		if (buf == null || buf.length < 2) {
			Log.w("Guess", "Message received with invalid size");
			return;
		}
		Log.d("Guess","Message received: " + (char) buf[0] + "/" + buf[1]);	
		// Every fixed opcode is an 8-byte frame; 'I' frames have their own size and are checked in
		// their branch.
		if (buf[0] != 'I' && buf.length < 8) {
			Log.w("Guess", "Message received with invalid size");
			return;
		}
		if (buf[0] == 'C') { 
			int crystalsBet = buf[1];
			int plays = buf[2];
			// A proposal always asks for at least three plays, whatever the sender sent.
			plays = Math.max(3,plays);
			if (crystalsBet>0 && mListener!=null){
				mListener.onGameBetProposal(senderName,crystalsBet,plays);
			}
		}
		else if (buf[0] == 'B' && mIsGameInitiator) { 
			int crystalsBet = buf[1];
			boolean allReplied = updateParticipantWithBetAmount(sender,crystalsBet);
			if (allReplied){
				int totalBet = ParticipantStatus.getTotalBet(mParticipantsStatus);
				if (mListener!=null){
					mListener.onGameBetAllResponsed(mMyId,totalBet);
				}
			}
		}
		else if (buf[0] == 'F'){ // player wants to finish the game
			mIsOkThatOthersLeaveRoom = true;
			if (mListener!=null){
				mListener.onMatchFinished();
			}
		}


		else if (buf[0] == 'S'){ // game start is declared, with the number of plays and optionally the total bet
			int howManyGames = buf[1];
			int totalBet = -1;
			if (buf[2] == 'B'){
				totalBet = buf[3];
			}
			if (mListener!=null){
				mListener.onMultiplayerGameStart(totalBet, howManyGames);
			}
		}
		else if (buf[0] == 'I') {  // game init received
			if (buf.length < 6) {
				Log.w("Guess", "Game init message too short");
				return;
			}
			int startPos = buf[1];
			int length = Convert.byteArrayToInt(buf,2,4);
			// Offset and length come from the peer, so both are bounded against the buffer before
			// the copy.
			if (startPos < 0 || length < 0 || startPos > buf.length || length > buf.length - startPos) {
				Log.w("Guess", "Game init message has invalid offset or length");
				return;
			}
			byte[] packData = new byte[length];
			System.arraycopy(buf, startPos, packData, 0, length);
			if (mListener!=null){
				mListener.onMultiplayerGameInit(packData); 
			}
		}
		else if (buf[0] == 'R'){ // replay request
			// The 'R','I','R' bytes are all required; the initiator alone answers a replay
			// request.
			if (buf[1] == 'I' && buf[2] == 'R'){
				if (mIsGameInitiator){
					boolean canCreateBot = (buf[3]== 'F' );
					if (mListener != null){
						mListener.onGameReplayRequest(rtm.getSenderParticipantId(),ParticipantStatus.makeCopyList(mParticipantsStatus),canCreateBot);
					}	
				}
			}
		}
		else if (buf[0] == 'P') { 
			if ( buf[1] == 'F' || buf[1] == 'U'){
				// Offset 2 carries the sender's questionIdx, which is stored here as fileIdx.
				int fileIdx = Convert.byteArrayToInt(buf,2,2);
				int qIdx = Convert.byteArrayToInt(buf,4,2);
				int score = Convert.byteArrayToInt(buf,6,2);
				updateParticipantData(sender,fileIdx,qIdx,score);
				if (buf[1]=='F'){//means That player has finished his game
					ParticipantStatus.setParticipantFinished(rtm.getSenderParticipantId(),mParticipantsStatus);
				}
				updatePeerScoresDisplay(mRoom);
			}	
		}

	}

	public void resetParticipantStatus(){
		if (mParticipantsStatus!=null)
			ParticipantStatus.resetAll(mParticipantsStatus);
	}

	/**
	 * Callbacks are made on the host activity.
	 */
	public interface GameHelperFragmentListener{

		void participantLeftAtIdx(int idx);
		public void onSignInFailed();
		public void onSignInSucceeded();
		public void onInvitationReceived(Invitation invitation);
		public void handleRealTimeMessage(RealTimeMessage message);
		public void onGameUpdate(ParticipantStatus[] peerData, String myId);
		public void onGamePrepare(boolean isGameInitiator);
		public void onGameReplayRequest(String senderId, ParticipantStatus[] list, boolean canCreateRobotGame);
		public void onGameBetProposal(String senderName, int crystalBet, int howManyGames);
		public void onGameBetAllResponsed(String senderName, int crystalBet);
		public void onMultiplayerGameInit(byte[] packData);
		public void onMultiplayerGameStart(int totalBet, int howManyGames);
		public void onMatchFinished();
		public void onRestartRobotPlay();
		public void showMainMenu();
		public void showWaitScreen();      
	}

	public void setMultiplayer() {
		mIsMultiplayer = true;
	}



}
