// Stand-in for the Google Play services API client: one per stand-in player, in process, no network.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private final String mPlayerId;
    private final String mDisplayName;
    private boolean mConnected;

    public GoogleApiClient(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }
}
