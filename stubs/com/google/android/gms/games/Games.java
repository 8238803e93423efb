// Stand-in for the Play Games API entry points the project calls. Real-time rooms and
// invitations go to the in-process RoomServer; achievements and leaderboard scores are kept
// per player in memory; the screens that belong to Play Games are plain intents whose results
// whoever runs the app supplies.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomServer;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final String EXTRA_PLAYER_IDS = "games.player_ids";

    private Games() {
    }

    public static final class RealTimeMultiplayer {
        public interface ReliableMessageSentCallback {
            void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
        }

        public static void create(GoogleApiClient client, RoomConfig config) {
            RoomServer.create(client, config);
        }

        public static void join(GoogleApiClient client, RoomConfig config) {
            RoomServer.join(client, config);
        }

        public static void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
            RoomServer.leave(client, listener, roomId);
        }

        /**
         * The callback is never called here, whereas the real Play Games API reports the send
         * result to it.
         */
        public static int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
                byte[] data, String roomId, String recipientParticipantId) {
            return RoomServer.send(client, data, roomId, recipientParticipantId);
        }

        public static int sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId,
                String recipientParticipantId) {
            return RoomServer.send(client, data, roomId, recipientParticipantId);
        }

        /**
         * The waiting-room intent carries only the room id; minParticipantsToStart is ignored,
         * unlike the real Play Games waiting room, which uses it.
         */
        public static Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
            return new Intent("games.WAITING_ROOM").putExtra("room", room.getRoomId());
        }

        /**
         * minPlayers and maxPlayers are ignored here, unlike the real opponent picker, which
         * limits the selection to them.
         */
        public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
            return new Intent("games.SELECT_OPPONENTS");
        }
    }

    public static final class Invitations {
        public static void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
            RoomServer.registerInvitationListener(client, listener);
        }

        public static Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent("games.INVITATION_INBOX");
        }
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return client.getPlayerId();
        }
    }

    public static final class Achievements {
        private static final Map<String, Set<String>> sUnlocked = new HashMap<String, Set<String>>();
        private static final Map<String, Integer> sSteps = new HashMap<String, Integer>();

        public static void unlock(GoogleApiClient client, String id) {
            if (!sUnlocked.containsKey(client.getPlayerId()))
                sUnlocked.put(client.getPlayerId(), new HashSet<String>());
            sUnlocked.get(client.getPlayerId()).add(id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            sSteps.put(client.getPlayerId() + "/" + id, getSteps(client, id) + numSteps);
        }

        public static boolean isUnlocked(GoogleApiClient client, String id) {
            Set<String> unlocked = sUnlocked.get(client.getPlayerId());
            return unlocked != null && unlocked.contains(id);
        }

        public static int getSteps(GoogleApiClient client, String id) {
            Integer steps = sSteps.get(client.getPlayerId() + "/" + id);
            return steps == null ? 0 : steps;
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        private static final Map<String, Long> sBest = new HashMap<String, Long>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            String key = client.getPlayerId() + "/" + leaderboardId;
            if (!sBest.containsKey(key) || sBest.get(key) < score)
                sBest.put(key, score);
        }

        /** The best score submitted by the client's player, or -1 when none was. */
        public static long getScore(GoogleApiClient client, String leaderboardId) {
            Long best = sBest.get(client.getPlayerId() + "/" + leaderboardId);
            return best == null ? -1 : best;
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("games.SHOW_LEADERBOARDS");
        }
    }
}
