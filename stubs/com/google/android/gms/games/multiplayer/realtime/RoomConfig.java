// Stand-in for a Play Games room configuration: it keeps the listeners, the invitees,
// the auto-match criteria and the invitation to accept for the in-process room server.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public class RoomConfig {
    static final String MIN_AUTOMATCH = "min_automatch_players";
    static final String MAX_AUTOMATCH = "max_automatch_players";

    final RoomUpdateListener updateListener;
    RealTimeMessageReceivedListener messageListener;
    RoomStatusUpdateListener statusListener;
    Bundle autoMatchCriteria;
    final ArrayList<String> invitees = new ArrayList<String>();
    String invitationId;

    private RoomConfig(RoomUpdateListener listener) {
        updateListener = listener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    /**
     * The exclusiveBitMask is ignored and never stored; in Play Games it keeps players whose masks
     * overlap out of the same auto-match.
     */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
            long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(MIN_AUTOMATCH, minAutoMatchPlayers);
        criteria.putInt(MAX_AUTOMATCH, maxAutoMatchPlayers);
        return criteria;
    }

    public static final class Builder {
        private final RoomConfig mConfig;

        private Builder(RoomUpdateListener listener) {
            mConfig = new RoomConfig(listener);
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            mConfig.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            mConfig.statusListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            mConfig.autoMatchCriteria = criteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            mConfig.invitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            mConfig.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return mConfig;
        }
    }
}
