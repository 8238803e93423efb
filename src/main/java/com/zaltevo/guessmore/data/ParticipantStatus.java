/*
 * Holds one invited player's live state in a multiplayer round: progress counters, score, rank,
 * bet and a finished flag. Static helpers search, mark and total lists of these records by
 * participantId. Incoming progress goes through update, which accepts only timestamps no older
 * than the stored one. reset clears the per-round state, and the list helpers change the records
 * in place.
 */
package com.zaltevo.guessmore.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Info related to an invited participant
 * 
 */
public class ParticipantStatus {
	public String participantId;
	public String name;
	public long timestamp;
	public int progress;
	public int secondProgress;
	public boolean isFinished;
	public boolean isInvalid;
	public int score = 0;
	public int rank = 0;
	public int betAmount = 0;
	public boolean isBetReplied = false;

	public ParticipantStatus(String participantId, String name) {
		this.participantId = participantId;
		this.name = name;
		this.timestamp = 0;
		this.progress = 0;
		this.secondProgress = 0;
		this.isFinished = false;
		this.isInvalid = false;
		this.score = 0;
		this.rank = 0;
		this.betAmount = 0;
		this.isBetReplied = false;
	}

	public ParticipantStatus(String participantId, String name,
			long timestamp, int progress, int secondProgress, boolean finised) {
		this.participantId = participantId;
		this.name = name;
		this.timestamp = timestamp;
		this.progress = progress;
		this.secondProgress = secondProgress;
		this.isFinished = finised;
		this.isInvalid = false;
		this.score = 0;
		this.rank = 0;
		this.betAmount = 0;
		this.isBetReplied = false;
	}

	/**
	 * Leaves participantId, name and score untouched and returns every other field to its starting
	 * value.
	 */
	private void reset() {
		this.timestamp = 0;
		this.progress = 0;
		this.secondProgress = 0;
		this.isFinished = false;
		this.isInvalid = false;
		this.rank = 0;
		this.betAmount = 0;
		this.isBetReplied = false;
	}

	public boolean is(String id) {
		return this.participantId.equals(id);
	}

	public boolean update(long timestamp, int progress, int secondProgress,
			int score) {
		// Equal timestamps are accepted, so a repeated update with the same time still overwrites;
		// an older one returns false and changes nothing.
		if (timestamp >= this.timestamp) { // needed to avoid problems with out
											// of order updates
			this.timestamp = timestamp;
			this.progress = progress;
			this.secondProgress = secondProgress;
			this.score = score;
			return true;
		} else {
			return false;
		}
	}

	public void setfinished() {
		this.isFinished = true;
	}

	/**
	 * A null or empty list counts as all finished.
	 */
	public static boolean isAllFinished(ArrayList<ParticipantStatus> list) {
		if (list != null && list.size() > 0) {
			for (ParticipantStatus ps : list) {
				if (ps.isFinished == false)
					return false;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * An unknown id or an empty list yields false, the same as an unfinished player.
	 */
	public static boolean isPlayerFinised(String participantId,
			ArrayList<ParticipantStatus> list) {
		boolean result = false;
		if (list != null && list.size() != 0) {
			for (ParticipantStatus ps : list) {
				if (ps.participantId.equals(participantId)) {
					result = ps.isFinished;
					break;
				}
			}
		}
		return result;
	}

	public static void setParticipantFinished(String participantId,
			ArrayList<ParticipantStatus> list) {
		if (list != null && list.size() > 0) {
			for (ParticipantStatus ps : list) {
				if (ps.is(participantId)) {
					ps.setfinished();
					break;
				}
			}
		}
	}

	/**
	 * Returns null when the id is absent or the array is null or empty.
	 */
	public static ParticipantStatus getParticipant(
			String participantId, ParticipantStatus[] list) {
		if (list != null && list.length > 0) {
			for (ParticipantStatus ps : list) {
				if (ps.is(participantId)) {
					return ps;
				}
			}
		}
		return null;
	}

	/**
	 * Only strictly positive scores can win, and the first of tied scores is kept. Scores 3, 5, 5
	 * return the second record, while a list where every score is zero returns null.
	 */
	public static ParticipantStatus getWinnerRanks(List<ParticipantStatus> list) {
		int BestScore = 0;
		ParticipantStatus Winner = null;
		for (ParticipantStatus ps : list) {
			if (ps.score > BestScore) {
				BestScore = ps.score;
				Winner = ps;
			}
		}
		return Winner;
	}

	public static boolean isPLayerScoreSame(String participantId, int score,
			ArrayList<ParticipantStatus> list) {
		boolean result = false;
		// Only the first record with a matching id is checked.
		for (ParticipantStatus ps : list) {
			if (ps.participantId.equals(participantId)) {
				if (ps.score == score)
					result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isOtherPLayerScoreSame(String participantId, int score,
			ArrayList<ParticipantStatus> list) {
		// True if any participant with a different id has exactly this score.
		for (ParticipantStatus ps : list) {
			if (ps.participantId.equals(participantId)==false) {
				if (ps.score == score)
					return true;
			}
		}
		return false;
	}

	public static int getBestScore(List<ParticipantStatus> list) {
		// Starts at -1, so an empty list returns -1, whereas getWinnerRanks returns null for it.
		int bestscore = -1;
		for (ParticipantStatus ps : list) {
			if (ps.score > bestscore)
				bestscore = ps.score;
		}
		return bestscore;
	}

	public static ParticipantStatus[] makeCopyList(
			ArrayList<ParticipantStatus> participantsStatus) {
		final int L = participantsStatus.size();
		ParticipantStatus[] list = new ParticipantStatus[L];
		for (int i = 0; i < L; i++) {
			// The array holds the same record objects as the list, so a change made through either
			// one shows in both.
			list[i] = participantsStatus.get(i);
		}
		return list;
	}

	public static void resetAll(ArrayList<ParticipantStatus> participants) {
		if (participants != null && participants.size() > 0) {
			for (ParticipantStatus ps : participants) {
				ps.reset();
			}
		} else
			return;
	}

	public static int getTotalBet(ArrayList<ParticipantStatus> participants) {
		int totalBet = 0;
		// Sums betAmount over the records; a null or empty list gives 0.
		if (participants != null && participants.size() > 0) {
			for (ParticipantStatus ps : participants) {
				totalBet += ps.betAmount;
			}
			return totalBet;
		} else
			return totalBet;
	}
}
