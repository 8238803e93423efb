// Stand-in for a Play Games room participant; the in-process room server keeps it live.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String mParticipantId;
    private final String mPlayerId;
    private String mDisplayName;
    private int mStatus;
    private boolean mConnected;

    public Participant(String participantId, String playerId, String displayName, int status) {
        mParticipantId = participantId;
        mPlayerId = playerId;
        mDisplayName = displayName;
        mStatus = status;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isConnectedToRoom() {
        return mConnected;
    }

    /**
     * The library's Participant is read-only; these setters let the room server change it in
     * place.
     */
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setConnectedToRoom(boolean connected) {
        mConnected = connected;
    }
}
