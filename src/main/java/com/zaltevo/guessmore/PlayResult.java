/*
 * Outcome of a game: unknown, won, lost or drawn.
 */
package com.zaltevo.guessmore;

public enum PlayResult {
    UNKNOWN,
    WON,
    LOST,
    DRAW
}
