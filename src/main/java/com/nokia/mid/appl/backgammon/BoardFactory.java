/*
 * Builds the start position as 28 rows of {count, owner}: points 0-23, the bars at 24 + player and
 * the borne-off rows at 26 + player, with owner -1 marking an empty row.
 */
package com.nokia.mid.appl.backgammon;

public class BoardFactory {
    /** The start position; player 0's points mirror player 1's (index 23 - i). */
    public static byte[][] createBoard() {
        byte[][] b = new byte[28][];
        for( int i = 0; i < 28; i++ ) {
            b[i] = new byte[] { 0, -1 };
        }
        byte[] p = { 23, 2, 12, 5, 7, 3, 5, 5 };
        for( int i = 0; i < 8; i += 2 ) {
            b[p[i]] = new byte[] { p[i + 1], 1 };
            b[23 - p[i]] = new byte[] { p[i + 1], 0 };
        }
        return b;
    }
}
