// Stand-in for the Play Games multiplayer intent extras.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    public static final String EXTRA_INVITATION = "multiplayer.invitation";
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "multiplayer.min_automatch";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "multiplayer.max_automatch";

    private Multiplayer() {
    }
}
