// Stand-in for a Play Games real-time room, shared by every player in the process and kept
// live by the in-process RoomServer.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Room {
    private final String mRoomId;
    private final ArrayList<Participant> mParticipants = new ArrayList<Participant>();
    final Map<String, RoomConfig> configs = new HashMap<String, RoomConfig>();

    Room(String roomId) {
        mRoomId = roomId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    /**
     * Returns the live list the server edits, whereas a library Room is a snapshot per callback.
     */
    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(participantId))
                return p;
        }
        return null;
    }

    public String getParticipantId(String playerId) {
        Participant p = participantOfPlayer(playerId);
        return p == null ? null : p.getParticipantId();
    }

    Participant participantOfPlayer(String playerId) {
        for (Participant p : mParticipants) {
            if (p.getPlayerId().equals(playerId))
                return p;
        }
        return null;
    }
}
