/*
 * Plain JUnit tests, run without Robolectric, for the list helpers of ParticipantStatus, the
 * checksum and conflict rule of QuestionPackage, and the byte conversions in Convert.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltevo.guessmore.data.DataBasic;
import com.zaltevo.guessmore.data.ParticipantStatus;
import com.zaltevo.guessmore.data.QuestionPackage;
import com.zaltevo.guessmore.data.QuestionSet;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.Test;

public class MultiplayerRulesTest {

	@Test
	public void participantFinishWinnerAndScores() {
		ArrayList<ParticipantStatus> list = new ArrayList<ParticipantStatus>();
		// Null and empty lists count as all finished, and an empty list's best score is -1. Two
		// fresh participants tied at 0 give no winner.
		assertTrue(ParticipantStatus.isAllFinished(list));
		assertTrue(ParticipantStatus.isAllFinished(null));
		assertEquals(-1, ParticipantStatus.getBestScore(list));
		ParticipantStatus a = new ParticipantStatus("a", "A");
		ParticipantStatus b = new ParticipantStatus("b", "B");
		list.addAll(Arrays.asList(a, b));
		assertNull(ParticipantStatus.getWinnerRanks(list));
		assertEquals(0, ParticipantStatus.getBestScore(list));

		// Finishing is set by id, and an unknown id such as "x" reads as not finished.
		ParticipantStatus.setParticipantFinished("b", list);
		assertTrue(ParticipantStatus.isPlayerFinised("b", list));
		assertFalse(ParticipantStatus.isPlayerFinised("a", list));
		assertFalse(ParticipantStatus.isPlayerFinised("x", list));
		assertFalse(ParticipantStatus.isAllFinished(list));
		a.setfinished();
		assertTrue(ParticipantStatus.isAllFinished(list));

		// After an update whose first argument is 10, one with 9 returns false and leaves score 4
		// and progress 1, while 10 again is accepted. So only a lower first value is refused; the
		// second argument becomes progress and the last becomes score.
		assertTrue(a.update(10, 1, 2, 4));
		assertFalse(a.update(9, 7, 7, 9));
		assertEquals(4, a.score);
		assertEquals(1, a.progress);
		assertTrue(a.update(10, 3, 3, 6));
		assertEquals(6, a.score);
		// With both at 6, getWinnerRanks returns a; raising b to 7 makes b the winner and the best
		// score 7.
		b.score = 6;
		assertSame(a, ParticipantStatus.getWinnerRanks(list));
		b.score = 7;
		assertSame(b, ParticipantStatus.getWinnerRanks(list));
		assertEquals(7, ParticipantStatus.getBestScore(list));

		// getTotalBet adds betAmount over the list, 2 + 3 = 5, whatever isBetReplied holds, and
		// gives 0 for null. resetAll clears bets, finished and replied flags, timestamp and
		// progress, but keeps scores.
		a.betAmount = 2;
		b.betAmount = 3;
		b.isBetReplied = true;
		assertEquals(5, ParticipantStatus.getTotalBet(list));
		assertEquals(0, ParticipantStatus.getTotalBet(null));
		ParticipantStatus.resetAll(list);
		assertEquals(0, ParticipantStatus.getTotalBet(list));
		assertFalse(a.isFinished || b.isFinished || b.isBetReplied);
		assertEquals(0, a.timestamp);
		assertEquals(0, a.progress);
		assertEquals(6, a.score);
		assertEquals(7, b.score);
	}

	@Test
	public void questionPackageChecksumAndConflict() {
		ArrayList<QuestionSet> qs = new ArrayList<QuestionSet>();
		qs.add(new QuestionSet(new DataBasic("Peru", 2, 5, 6, 7), new DataBasic("Chile", 2, 3, 4, 5), "country", 1));
		qs.add(new QuestionSet(new DataBasic("Laos", 2, 1, 2, 3), new DataBasic("Oman", 2, 4, 5, 6), "country", 1));
		QuestionPackage pack = new QuestionPackage(qs, 4, "country", 1);
		// After a serialize round trip the copy passes its check. Replacing a question's A in the
		// copy fails the copy's check but not the original's, so the two do not share question
		// objects.
		QuestionPackage copy = SerializationUtils.deserialize(SerializationUtils.serialize(pack));
		assertTrue(copy.isCheckOk());
		copy.questions.get(1).A = new DataBasic("Iran", 2, 1, 2, 3);
		assertFalse(copy.isCheckOk());
		assertTrue(pack.isCheckOk());

		// Before randomNum is set, both 5 and -1 count as solved. With randomNum 5, only a smaller
		// value such as -2 or 4 does, and 5 or 6 does not.
		assertTrue(pack.isConflictSolvated(5));
		assertTrue(pack.isConflictSolvated(-1));
		pack.randomNum = 5;
		assertTrue(pack.isConflictSolvated(-2));
		assertTrue(pack.isConflictSolvated(4));
		assertFalse(pack.isConflictSolvated(5));
		assertFalse(pack.isConflictSolvated(6));
	}

	@Test
	public void convertByteOrders() {
		// Ints round-trip through four big-endian bytes, so 0x01020304 becomes 1, 2, 3, 4. A short
		// gives two bytes and reads back unsigned, so -1 becomes 65535, and arrays of 1 or 3 bytes
		// read as 0.
		for (int v : new int[] { 0, 1, -1, 0x01020304, Integer.MIN_VALUE, Integer.MAX_VALUE })
			assertEquals(v, Convert.byteArrayToInt(Convert.numberToByteArray(v)));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Convert.numberToByteArray(0x01020304));
		assertArrayEquals(new byte[] { 1, 2 }, Convert.numberToByteArray((short) 0x0102));
		assertEquals(32767, Convert.byteArrayToInt(Convert.numberToByteArray((short) 32767)));
		assertEquals(65535, Convert.byteArrayToInt(Convert.numberToByteArray((short) -1)));
		assertEquals(0, Convert.byteArrayToInt(new byte[] { 1, 2, 3 }));
		assertEquals(0, Convert.byteArrayToInt(new byte[] { 1 }));

		byte[] buf = new byte[9];
		// The positional writes place -2 at offset 1 as -1, -1, -1, -2 and 0x0A0B at offset 6 as
		// 10, 11; reading with offset and length recovers both.
		Convert.numberToByteArrayPos(-2, buf, 1);
		Convert.numberToByteArrayPos((short) 0x0A0B, buf, 6);
		assertArrayEquals(new byte[] { 0, -1, -1, -1, -2, 0, 10, 11, 0 }, buf);
		assertEquals(-2, Convert.byteArrayToInt(buf, 1, 4));
		assertEquals(0x0A0B, Convert.byteArrayToInt(buf, 6, 2));
	}
}
