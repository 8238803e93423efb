/*
 * Feeds raw real-time messages to a GameHelperFragment and records which listener callbacks they
 * trigger. setUp gives the fragment a Recorder listener, the own id "me" and a participant list of
 * me, p1 and p2. The send helper builds a frame from ints cast to bytes; sendRaw clears the log,
 * delivers the frame and returns a copy of the callbacks it caused. Each frame starts with a type
 * letter. The tests cover bet proposals, finish, start, bet replies, game-init payloads, replay
 * requests and progress updates, plus short frames and winner evaluation.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.zaltevo.guessmore.data.ParticipantStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	private final List<String> calls = new ArrayList<String>();
	private byte[] initData;
	private ParticipantStatus[] updated;
	private GameHelperFragment frag;
	private ParticipantStatus me, p1, p2;

	/**
	 * Logs each callback into calls as its name plus its arguments joined by colons, and keeps the
	 * last update list and init payload for later assertions.
	 */
	private class Recorder implements GameHelperFragment.GameHelperFragmentListener {
		public void participantLeftAtIdx(int idx) { calls.add("left"); }
		public void onSignInFailed() { calls.add("signInFailed"); }
		public void onSignInSucceeded() { calls.add("signIn"); }
		public void onInvitationReceived(Invitation invitation) { calls.add("invitation"); }
		public void handleRealTimeMessage(RealTimeMessage message) { calls.add("rtm"); }
		public void onGameUpdate(ParticipantStatus[] peerData, String myId) {
			updated = peerData;
			calls.add("update:" + myId);
		}
		public void onGamePrepare(boolean isGameInitiator) { calls.add("prepare"); }
		public void onGameReplayRequest(String senderId, ParticipantStatus[] list, boolean canCreateRobotGame) {
			calls.add("replay:" + senderId + ":" + list.length + ":" + canCreateRobotGame);
		}
		public void onGameBetProposal(String senderName, int crystalBet, int howManyGames) {
			calls.add("bet:" + senderName + ":" + crystalBet + ":" + howManyGames);
		}
		public void onGameBetAllResponsed(String senderName, int crystalBet) {
			calls.add("allBet:" + senderName + ":" + crystalBet);
		}
		public void onMultiplayerGameInit(byte[] packData) {
			initData = packData;
			calls.add("init");
		}
		public void onMultiplayerGameStart(int totalBet, int howManyGames) {
			calls.add("start:" + totalBet + ":" + howManyGames);
		}
		public void onMatchFinished() { calls.add("finished"); }
		public void onRestartRobotPlay() { calls.add("robot"); }
		public void showMainMenu() { calls.add("menu"); }
		public void showWaitScreen() { calls.add("wait"); }
	}

	@Before
	public void setUp() {
		frag = new GameHelperFragment();
		frag.mListener = new Recorder();
		frag.mMyId = "me";
		me = new ParticipantStatus("me", "Me");
		p1 = new ParticipantStatus("p1", "One");
		p2 = new ParticipantStatus("p2", "Two");
		frag.mParticipantsStatus = new ArrayList<ParticipantStatus>(Arrays.asList(me, p1, p2));
	}

	private List<String> send(String sender, int... bytes) {
		// Each int is cast to a byte, so a char such as 'C' becomes its code and -1 becomes the
		// byte 0xFF.
		byte[] buf = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			buf[i] = (byte) bytes[i];
		return sendRaw(sender, buf);
	}

	private List<String> sendRaw(String sender, byte[] buf) {
		// Clearing first limits the result to callbacks from this one message, and the copy keeps
		// it unchanged by later sends.
		calls.clear();
		frag.onRealTimeMessageReceived(new RealTimeMessage(sender, buf));
		return new ArrayList<String>(calls);
	}

	private static List<String> list(String... s) {
		return Arrays.asList(s);
	}

	@Test
	public void betProposalFinishAndStart() {
		// A 'C' frame with bet 2 reports a proposal from "Player". A games count of 1 comes out as
		// 3, while 5 stays 5. A bet of 0 or -1 gives no callback.
		assertEquals(list("bet:Player:2:3"), send("p1", 'C', 2, 1, 0, 0, 0, 0, 0));
		assertEquals(list("bet:Player:2:5"), send("p1", 'C', 2, 5, 0, 0, 0, 0, 0));
		assertEquals(list(), send("p1", 'C', 0, 5, 0, 0, 0, 0, 0));
		assertEquals(list(), send("p1", 'C', -1, 5, 0, 0, 0, 0, 0));
		assertEquals(list("finished"), send("p1", 'F', 0, 0, 0, 0, 0, 0, 0));
		// An 'S' frame with 'B' in byte 3 reports the total bet from byte 4, here 2, and 5 games
		// from byte 2; without the 'B', the reported bet is -1.
		assertEquals(list("start:2:5"), send("p1", 'S', 5, 'B', 2, 0, 0, 0, 0));
		assertEquals(list("start:-1:5"), send("p1", 'S', 5, 0, 2, 0, 0, 0, 0));
	}

	@Test
	public void shortFramesAreDropped() {
		// A null frame, a lone 'F' and a seven-byte 'F' frame give no callback, while the
		// eight-byte 'F' frame in the previous test does.
		assertEquals(list(), sendRaw("p1", null));
		assertEquals(list(), send("p1", 'F'));
		assertEquals(list(), send("p1", 'F', 0, 0, 0, 0, 0, 0));
	}

	@Test
	public void betRepliesCountOnlyOnInitiatorOnceAll() {
		// p1's reply is ignored until this fragment is the game initiator. Once me, p1 and p2 have
		// all replied, allBet reports "me" and the total 2 + 2 + 1 = 5.
		me.betAmount = 2;
		me.isBetReplied = true;
		assertEquals(list(), send("p1", 'B', 2, 0, 0, 0, 0, 0, 0));
		assertFalse(p1.isBetReplied);
		frag.mIsGameInitiator = true;
		assertEquals(list(), send("p1", 'B', 2, 0, 0, 0, 0, 0, 0));
		assertTrue(p1.isBetReplied);
		assertEquals(list("allBet:me:5"), send("p2", 'B', 1, 0, 0, 0, 0, 0, 0));
		assertEquals(1, p2.betAmount);
	}

	@Test
	public void gameInitPayloadBounds() {
		// In these 'I' frames, byte 1 is where the payload starts and bytes 2 to 5 hold its
		// length. Start 7 with length 3 yields 9, 8, 7, and start 6 with length 2 yields 4, 5. A
		// length of 4 running past the end, a length of -1, or a start of 11 or -1 gives no
		// callback.
		assertEquals(list("init"), send("p1", 'I', 7, 0, 0, 0, 3, ':', 9, 8, 7));
		assertArrayEquals(new byte[] { 9, 8, 7 }, initData);
		assertEquals(list("init"), send("p1", 'I', 7, 0, 0, 0, 0, ':'));
		assertEquals(0, initData.length);
		assertEquals(list("init"), send("p1", 'I', 6, 0, 0, 0, 2, 4, 5));
		assertArrayEquals(new byte[] { 4, 5 }, initData);
		assertEquals(list(), send("p1", 'I', 7, 0, 0, 0, 4, ':', 9, 8, 7));
		assertEquals(list(), send("p1", 'I', 7, -1, -1, -1, -1, ':', 9, 8, 7));
		assertEquals(list(), send("p1", 'I', 11, 0, 0, 0, 0, ':', 9, 8, 7));
		assertEquals(list(), send("p1", 'I', -1, 0, 0, 0, 1, ':', 9, 8, 7));
		assertEquals(list(), send("p1", 'I', 7, 0, 0, 0));
	}

	@Test
	public void replayRequestOnlyOnInitiator() {
		// Replay requests count only on the initiator and need 'I' then 'R' after the type letter.
		// An 'F' in byte 4 sets canCreateRobotGame, and the 3 is the size of the participant list.
		assertEquals(list(), send("p2", 'R', 'I', 'R', 'F', 0, 0, 0, 0));
		frag.mIsGameInitiator = true;
		assertEquals(list("replay:p2:3:true"), send("p2", 'R', 'I', 'R', 'F', 0, 0, 0, 0));
		assertEquals(list("replay:p2:3:false"), send("p2", 'R', 'I', 'R', 0, 0, 0, 0, 0));
		assertEquals(list(), send("p2", 'R', 'I', 'X', 'F', 0, 0, 0, 0));
		assertEquals(list(), send("p2", 'R', 'X', 'R', 'F', 0, 0, 0, 0));
	}

	@Test
	public void progressUpdatesSenderAndFinishes() {
		// 'P' then 'U' updates the sender only: bytes 2 and 3 give progress 4, bytes 4 and 5 give
		// secondProgress 1 * 256 + 2 = 258, and bytes 6 and 7 give score 9. 'F' also marks the
		// sender finished, an unknown subtype 'X' changes nothing, and each update passes the
		// whole list of 3 with the own id.
		assertEquals(list("update:me"), send("p1", 'P', 'U', 0, 4, 1, 2, 0, 9));
		assertEquals(4, p1.progress);
		assertEquals(258, p1.secondProgress);
		assertEquals(9, p1.score);
		assertFalse(p1.isFinished);
		assertEquals(0, p2.score);
		assertEquals(3, updated.length);
		assertEquals(list("update:me"), send("p2", 'P', 'F', 0, 5, 0, 6, 0, 7));
		assertTrue(p2.isFinished);
		assertEquals(7, p2.score);
		assertFalse(p1.isFinished);
		assertEquals(list(), send("p1", 'P', 'X', 0, 1, 0, 1, 0, 1));
		assertEquals(9, p1.score);
	}

	@Test
	public void winnerEvaluation() {
		// A null or empty list gives UNKNOWN. Otherwise me's score is set against the others: 5
		// against 3 wins, 5 against 5 draws and 3 against 5 loses.
		frag.mParticipantsStatus = null;
		assertEquals(PlayResult.UNKNOWN, frag.isThisParticipantWinner());
		frag.mParticipantsStatus = new ArrayList<ParticipantStatus>();
		assertEquals(PlayResult.UNKNOWN, frag.isThisParticipantWinner());
		frag.mParticipantsStatus = new ArrayList<ParticipantStatus>(Arrays.asList(me, p1, p2));
		me.score = 5;
		p1.score = 3;
		assertEquals(PlayResult.WON, frag.isThisParticipantWinner());
		p2.score = 5;
		assertEquals(PlayResult.DRAW, frag.isThisParticipantWinner());
		me.score = 3;
		assertEquals(PlayResult.LOST, frag.isThisParticipantWinner());
	}
}
