/*
 * One side of a game as Task drives it: plays each roll and decides whether to offer or take a
 * double.
 */
package com.nokia.mid.appl.backgammon;

public interface Player {
    /** Plays the roll on the canvas, one of the legal sequences, and returns when it is used. */
    void play(BackgammonCanvas canvas, Move roll, byte[][][] sequences);

    boolean offersDouble(BackgammonCanvas canvas);

    boolean acceptsDouble(BackgammonCanvas canvas);
}
