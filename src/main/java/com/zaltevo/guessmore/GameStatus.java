package com.zaltevo.guessmore;

/**
 * Denotes the current status of a game as perceived by a particular player.
 */
public enum GameStatus {
    /**
     * UNKNOWN is the value before any status has been set.
     */
    UNKNOWN, 
    IDLE, 
    INIT, /* before the first question was asked. */
    QUESTIONING, /* after the first question was asked. */
    AWAIT_ANSWER, /* after question is in flight but before answer was got. */
    FEEDBACK_ANSWER, /* when the feedback to the answer is set. */
    /**
     * PLAY_FINISHED is set when the game has ended.
     */
    PLAY_FINISHED,
    STOPPED      
}
