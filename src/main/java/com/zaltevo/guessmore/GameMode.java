package com.zaltevo.guessmore;

/**
 * How many questions a game has.
 */
public enum GameMode {
    
    /** value without initialiation. */
    UNKNOWN,

    /** Player knows how many questions in the set. */
    BESTOFSET, 
    /** Endless mode - unknown amount of questions. */
    ASMUCHASPOSSIBLE

}
