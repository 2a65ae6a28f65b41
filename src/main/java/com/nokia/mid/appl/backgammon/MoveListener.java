/*
 * Told of one move: its from and to rows, its die and a value.
 */
package com.nokia.mid.appl.backgammon;

public interface MoveListener {
    void moveMade(byte from, byte to, byte die, int value);
}
