/*
 * A roll of two different dice, worth their sum, e.g. 5 and 3 give 8; a double is a plain Move.
 */
package com.nokia.mid.appl.backgammon;

/** A roll of two different dice. */
public class ChainMove extends Move {
    private byte second;

    public ChainMove(byte first, byte second) {
        super(first);
        this.second = second;
    }

    public byte getSecondDie() {
        return second;
    }

    public int getValue() {
        return die + second;
    }
}
