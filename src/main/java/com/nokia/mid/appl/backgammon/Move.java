/*
 * A roll with its dice and value; a double uses one die for both and is worth four times it, e.g.
 * 20 for fives.
 */
package com.nokia.mid.appl.backgammon;

/** A roll; a plain Move is a double. */
public class Move {
    protected byte die;

    public Move(byte die) {
        this.die = die;
    }

    public byte getFirstDie() {
        return die;
    }

    public byte getSecondDie() {
        return die;
    }

    public int getValue() {
        return 4 * die;
    }
}
