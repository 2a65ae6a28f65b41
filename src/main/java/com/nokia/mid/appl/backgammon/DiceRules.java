/*
 * Rolls dice, copies and updates boards, and lists every legal way to play a roll.
 * getMoveSequences runs a depth-first search over board copies, using target to find each single
 * move and apply to make it. It then keeps only the longest sequences and, when only one die can
 * be played, the larger die's moves. A move is {from row, to row, die code}: code 0 marks the
 * first die and code 3 the second.
 */
package com.nokia.mid.appl.backgammon;

import java.util.Random;
import java.util.Vector;

public class DiceRules {
    private static final Random random = new Random();

    public static Move roll() {
        byte a = (byte)(random.nextInt(6) + 1);
        byte b = (byte)(random.nextInt(6) + 1);
        return a == b ? new Move(a) : new ChainMove(a, b);
    }

    public static byte[][] copy(byte[][] board) {
        byte[][] c = new byte[board.length][];
        for( int i = 0; i < c.length; i++ ) {
            c[i] = new byte[board[i].length];
            System.arraycopy(board[i], 0, c[i], 0, c[i].length);
        }
        return c;
    }

    /** Same update as the canvas: a hit keeps the count and bumps the blot owner's bar row. */
    public static void apply(byte[][] board, byte player, byte[] move) {
        byte[] f = board[move[0]];
        byte[] t = board[move[1]];
        if( --f[0] == 0 ) {
            f[1] = -1;
        }
        // The opposing blot goes to its owner's bar, so the target count stays at 1 while its
        // owner becomes player. Bars are recognised by index, so their owner field is never
        // updated.
        if( t[1] != player && t[1] != -1 ) {
            board[24 + t[1]][0]++;
        } else {
            t[0]++;
        }
        t[1] = player;
    }

    public static byte[][][] getMoveSequences(byte[][] board, byte player, Move roll) {
        byte a = roll.getFirstDie();
        byte b = roll.getSecondDie();
        Vector out = new Vector();
        if( a != b ) {
            // Both die orders are searched, because playing one die first can open or close a move
            // for the other. Codes follow the die, so each move stays tied to the die it used.
            search(board, player, new byte[] { a, b }, new byte[] { 0, 3 }, 0, new byte[2][], out);
            search(board, player, new byte[] { b, a }, new byte[] { 3, 0 }, 0, new byte[2][], out);
        } else {
            search(board, player, new byte[] { a, a, a, a }, new byte[] { 0, 0, 3, 3 }, 0, new byte[4][], out);
        }
        int max = 0;
        int n = out.size();
        for( int i = 0; i < n; i++ ) {
            max = Math.max(max, ((byte[][])out.elementAt(i)).length);
        }
        // one die only: keep the larger die's moves if there are any
        byte big = (byte)(a < b ? 3 : 0);
        boolean hasBig = false;
        for( int i = 0; i < n; i++ ) {
            byte[][] s = (byte[][])out.elementAt(i);
            if( max == 1 && s.length == 1 && s[0][2] == big ) {
                hasBig = true;
            }
        }
        Vector r = new Vector();
        for( int i = 0; i < n; i++ ) {
            byte[][] s = (byte[][])out.elementAt(i);
            // max > 0 drops the single empty sequence that a roll with no legal move produces, so
            // the result is then an empty array.
            if( max > 0 && s.length == max && (!hasBig || s[0][2] == big) ) {
                r.addElement(s);
            }
        }
        byte[][][] res = new byte[r.size()][][];
        r.copyInto(res);
        return res;
    }

    /** Uses of marker 1 or 2 in a value built by the canvas's combineDice (-1: none). */
    public static byte getUsage(byte dice, byte marker) {
        // dice -1 and 0 shift up by one. For example, -1 gives w 0 (no uses), 0 gives w 1 (marker
        // 1 once) and 3 gives w 3 (marker 2 once); marker 1 counts w % 3 and marker 2 counts w /
        // 3.
        int w = dice < 2 ? dice + 1 : dice;
        return (byte)(marker == 1 ? w % 3 : w / 3);
    }

    /**
     * seq is shared across the recursion and overwritten at depth k, so a finished sequence is
     * copied out. A leaf is reached when all dice are used or no checker can move the next die,
     * and every leaf is kept.
     */
    private static void search(byte[][] b, byte p, byte[] dice, byte[] codes, int k,
                               byte[][] seq, Vector out) {
        boolean moved = false;
        for( int from = 0; k < dice.length && from < 26; from++ ) {
            int to = target(b, p, from, dice[k]);
            if( to >= 0 ) {
                moved = true;
                byte[][] c = copy(b);
                seq[k] = new byte[] { (byte)from, (byte)to, codes[k] };
                apply(c, p, seq[k]);
                search(c, p, dice, codes, k + 1, seq, out);
            }
        }
        if( !moved ) {
            byte[][] s = new byte[k][];
            System.arraycopy(seq, 0, s, 0, k);
            out.addElement(s);
        }
    }

    /** The pips that player p has still to move, the bar counting 25. */
    public static int pipCount(byte[][] b, byte p) {
        int sum = 0;
        // Borne-off rows 26 and 27 are left out. At the start each side has 2×24 + 5×13 + 3×8 +
        // 5×6 = 167.
        for( int i = 0; i < 26; i++ ) {
            if( own(b, p, i) ) {
                sum += b[i][0] * pips(p, i);
            }
        }
        return sum;
    }

    private static boolean own(byte[][] b, byte p, int i) {
        return b[i][0] > 0 && (i < 24 ? b[i][1] == p : i == 24 + p);
    }

    private static int pips(byte p, int i) {
        // Player 1 runs toward row 0 and player 0 toward row 23, e.g. row 5 is 6 pips for player 1
        // and 19 for player 0.
        return i > 23 ? 25 : p == 1 ? i + 1 : 24 - i;
    }

    /** Target row for a checker of p on row from with die d, or -1. */
    private static int target(byte[][] b, byte p, int from, int d) {
        // A player with a checker on the bar may only move that checker.
        if( !own(b, p, from) || (b[24 + p][0] > 0 && from != 24 + p) ) {
            return -1;
        }
        int left = pips(p, from) - d;
        if( left <= 0 ) {
            // all home; an overshoot needs no own checker farther out
            int limit = left == 0 ? 6 : pips(p, from);
            for( int i = 0; i < 26; i++ ) {
                if( own(b, p, i) && pips(p, i) > limit ) {
                    return -1;
                }
            }
            return 26 + p;
        }
        // Turns the pips left into a row, e.g. entering from the bar (25) with a 3 leaves 22,
        // giving row 2 for player 0 and row 21 for player 1.
        int to = p == 1 ? left - 1 : 24 - left;
        if( b[to][1] != p && b[to][1] != -1 && b[to][0] > 1 ) {
            return -1;
        }
        return to;
    }
}
