// Stand-in for the Play Games real-time room server: one in-process server for every player
// in the process. Auto-match pairs requests from different players, invitees get an Invitation
// on their registered listener, and every callback is posted on the main looper.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RoomServer {
    /** Status of a join whose invitation is unknown or not for this player. */
    private static final int STATUS_NO_INVITATION = 1;
    private static final Map<String, Room> sRooms = new HashMap<String, Room>();
    private static final Map<String, String> sInvitationRooms = new HashMap<String, String>();
    private static final Map<String, OnInvitationReceivedListener> sInvitationListeners =
            new HashMap<String, OnInvitationReceivedListener>();
    private static Room sWaitingAutoMatch;
    private static int sNextId;

    private RoomServer() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        sInvitationListeners.put(client.getPlayerId(), listener);
    }

    /**
     * Auto-match ignores the min and max counts: the second requesting player always fills the
     * room with exactly two, where Play Games fills it to the requested counts.
     */
    public static void create(GoogleApiClient client, RoomConfig config) {
        Room room;
        boolean full = false;
        if (config.invitees.isEmpty() && config.autoMatchCriteria != null && sWaitingAutoMatch != null
                && sWaitingAutoMatch.participantOfPlayer(client.getPlayerId()) == null) {
            room = sWaitingAutoMatch;
            sWaitingAutoMatch = null;
            full = true;
        } else {
            room = new Room("room" + (++sNextId));
            sRooms.put(room.getRoomId(), room);
            if (config.invitees.isEmpty())
                sWaitingAutoMatch = room;
        }
        addParticipant(room, client, config);
        for (String invitee : config.invitees) {
            room.getParticipants().add(new Participant("p" + (++sNextId), invitee, invitee, Participant.STATUS_INVITED));
            final Invitation invitation = new Invitation("inv" + (++sNextId), client.getDisplayName(), room.getRoomId());
            sInvitationRooms.put(invitation.getInvitationId(), room.getRoomId());
            final OnInvitationReceivedListener listener = sInvitationListeners.get(invitee);
            if (listener != null) {
                post(new Runnable() {
                    public void run() {
                        listener.onInvitationReceived(invitation);
                    }
                });
            }
        }
        final Room created = room;
        post(new Runnable() {
            public void run() {
                config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, created);
            }
        });
        if (full)
            connect(room);
    }

    public static void join(GoogleApiClient client, final RoomConfig config) {
        final Room room = sRooms.get(sInvitationRooms.remove(config.invitationId));
        if (room == null || room.participantOfPlayer(client.getPlayerId()) == null) {
            post(new Runnable() {
                public void run() {
                    config.updateListener.onJoinedRoom(STATUS_NO_INVITATION, null);
                }
            });
            return;
        }
        addParticipant(room, client, config);
        post(new Runnable() {
            public void run() {
                config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
            }
        });
        for (Participant p : room.getParticipants()) {
            if (p.getStatus() != Participant.STATUS_JOINED)
                return;
        }
        connect(room);
    }

    private static void addParticipant(Room room, GoogleApiClient client, RoomConfig config) {
        Participant p = room.participantOfPlayer(client.getPlayerId());
        if (p == null) {
            p = new Participant("p" + (++sNextId), client.getPlayerId(), client.getDisplayName(), Participant.STATUS_JOINED);
            room.getParticipants().add(p);
        }
        p.setDisplayName(client.getDisplayName());
        p.setStatus(Participant.STATUS_JOINED);
        room.configs.put(p.getParticipantId(), config);
    }

    private static void connect(final Room room) {
        final List<RoomConfig> configs = new ArrayList<RoomConfig>();
        for (Participant p : room.getParticipants()) {
            p.setConnectedToRoom(true);
            configs.add(room.configs.get(p.getParticipantId()));
        }
        post(new Runnable() {
            public void run() {
                for (RoomConfig c : configs) {
                    if (c.statusListener != null)
                        c.statusListener.onConnectedToRoom(room);
                }
                for (RoomConfig c : configs)
                    c.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
            }
        });
    }

    /**
     * Success always returns 0, not a per-message token as the library's send calls do; -1 matches
     * the library's failure value.
     */
    public static int send(GoogleApiClient client, byte[] data, String roomId, String recipientId) {
        Room room = sRooms.get(roomId);
        if (room == null)
            return -1;
        Participant sender = room.participantOfPlayer(client.getPlayerId());
        Participant recipient = room.getParticipant(recipientId);
        if (sender == null || recipient == null || !recipient.isConnectedToRoom())
            return -1;
        final RealTimeMessageReceivedListener listener = room.configs.get(recipientId).messageListener;
        final RealTimeMessage message = new RealTimeMessage(sender.getParticipantId(), data.clone());
        if (listener != null) {
            post(new Runnable() {
                public void run() {
                    listener.onRealTimeMessageReceived(message);
                }
            });
        }
        return 0;
    }

    public static void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        final Room room = sRooms.get(roomId);
        if (room == null)
            return;
        if (room == sWaitingAutoMatch)
            sWaitingAutoMatch = null;
        Participant leaver = room.participantOfPlayer(client.getPlayerId());
        if (leaver != null) {
            leaver.setStatus(Participant.STATUS_LEFT);
            leaver.setConnectedToRoom(false);
            final List<String> left = Collections.singletonList(leaver.getParticipantId());
            for (Participant p : room.getParticipants()) {
                final RoomConfig c = room.configs.get(p.getParticipantId());
                if (p.getStatus() == Participant.STATUS_JOINED && c != null && c.statusListener != null) {
                    post(new Runnable() {
                        public void run() {
                            c.statusListener.onPeerLeft(room, left);
                            c.statusListener.onPeersDisconnected(room, left);
                        }
                    });
                }
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
            }
        });
    }
}
