/*
 * Checks DiceRules on hand-built 28-row boards, each row being {count, owner}. It covers the
 * sequences for entering, hitting, bearing off, the both-dice and larger-die rules and doubles,
 * plus the two-role encoding that getUsage reads.
 */
package com.nokia.mid.appl.backgammon;

import static org.junit.Assert.*;

import org.junit.Test;

public class DiceRulesTest {
    // empty board, then triplets {row, count, owner}
    private static byte[][] board(int... r) {
        byte[][] b = new byte[28][];
        for( int i = 0; i < 28; i++ ) {
            b[i] = new byte[] { 0, -1 };
        }
        for( int i = 0; i < r.length; i += 3 ) {
            b[r[i]] = new byte[] { (byte)r[i + 1], (byte)r[i + 2] };
        }
        return b;
    }

    private static byte[][][] seqs(byte[][] b, int p, int d1, int d2) {
        // Equal dice build a single Move and different dice a ChainMove; seqs fails unless at
        // least one sequence exists.
        Move m = d1 == d2 ? new Move((byte)d1) : new ChainMove((byte)d1, (byte)d2);
        byte[][][] s = DiceRules.getMoveSequences(b, (byte)p, m);
        assertTrue(s.length > 0);
        return s;
    }

    /**
     * A -1 die yields the other die. Otherwise each value below 2 is raised by one before adding,
     * and a sum below 3 is lowered by one. For example, (0,0) gives 1+1=2 and then 1, and (1,3)
     * gives 2+3=5.
     */
    private byte combineDice(byte dice1, byte dice2) {
        byte dice;
        if(dice1 == -1) dice = dice2;
        else if(dice2 == -1) dice = dice1;
        else { byte d1 = dice1; byte d2 = dice2; if(dice1 < 2) d1++; if(dice2 < 2) d2++; dice = (byte)(d1 + d2); if(dice < 3) dice--; }
        return dice;
    }

    @Test
    public void startPosition() {
        // 15 checkers and 167 pips a side, rows 24-27 empty
        assertArrayEquals(board(23, 2, 1, 12, 5, 1, 7, 3, 1, 5, 5, 1, 0, 2, 0, 11, 5, 0, 16, 3, 0, 18, 5, 0),
                BoardFactory.createBoard());
    }

    @Test
    public void entryBlockAndHit() {
        for( byte[][] q : seqs(board(25, 1, 1, 10, 2, 1, 18, 2, 0), 1, 3, 6) ) {
            assertArrayEquals(new byte[] { 25, 21, 0 }, q[0]);
        }
        // With two opposing checkers on row 21, a 3-3 roll leaves no sequence at all.
        assertEquals(0, DiceRules.getMoveSequences(board(25, 1, 1, 21, 2, 0), (byte)1, new Move((byte)3)).length);
        byte[][] b = board(10, 1, 1, 7, 1, 0, 3, 1, 1);
        DiceRules.apply(b, (byte)1, new byte[] { 10, 7 });
        assertEquals(1, b[24][0]);
        DiceRules.apply(b, (byte)0, new byte[] { 24, 3 });
        // Player 0 enters from 24 and hits on row 3, which puts player 1's checker on row 25 as
        // count 1, owner -1.
        assertArrayEquals(board(7, 1, 1, 3, 1, 0, 25, 1, -1), b);
    }

    @Test
    public void bearingOff() {
        // exact die, not from the farthest
        assertArrayEquals(new byte[] { 2, 27, 0 }, seqs(board(5, 1, 1, 2, 1, 1), 1, 3, 4)[0][0]);
        for( byte[][] q : seqs(board(20, 1, 0, 22, 1, 0), 0, 6, 5) ) {
            assertEquals(20, q[0][0]);
            assertEquals(26, q[1][1]);
        }
        for( byte[][] q : seqs(board(6, 1, 1, 1, 1, 1), 1, 2, 1) ) {
            assertTrue(q[0][1] != 27);
        }
    }

    @Test
    public void bothDiceElseLarger() {
        // Playing the 1 from 20 to 19 would leave the 6 blocked, so no sequence may touch row 19.
        for( byte[][] q : seqs(board(20, 1, 1, 2, 1, 1, 13, 2, 0), 1, 6, 1) ) {
            assertTrue(q[0][1] != 19 && q[1][1] != 19);
        }
        // Both orders land on the blocked row 9, so only the larger die moves, as the single step
        // {20, 14, 3}.
        for( byte[][] q : seqs(board(20, 1, 1, 9, 2, 0), 1, 5, 6) ) {
            assertArrayEquals(new byte[][] { { 20, 14, 3 } }, q);
        }
    }

    @Test
    public void doubles() {
        for( byte[][] q : seqs(board(23, 2, 1, 12, 1, 1), 1, 2, 2) ) {
            assertEquals("0033", "" + q[0][2] + q[1][2] + q[2][2] + q[3][2]);
        }
        for( byte[][] q : seqs(board(13, 1, 1, 1, 2, 0), 1, 3, 3) ) {
            assertEquals(3, q.length);
            assertEquals(3, q[2][2]);
        }
    }

    private void usage(byte d, int u) {
        // Packs the result into two digits: the tens hold getUsage for 1 and the units getUsage
        // for 2.
        assertEquals(u, DiceRules.getUsage(d, (byte)1) * 10 + DiceRules.getUsage(d, (byte)2));
    }

    @Test
    public void usage() {
        // Traced: 0 gives 10. Adding 3 gives 1+3=4, which is 11. Combining 3 and then 0 also gives
        // 4. Combining 0, 0, 3, 3 gives 1, then 2+3=5, then 5+3=8, which is 22.
        byte d = combineDice((byte)-1, (byte)0);
        usage(d, 10);
        usage(combineDice(d, (byte)3), 11);
        usage(combineDice(combineDice((byte)-1, (byte)3), (byte)0), 11);
        usage(combineDice(combineDice(combineDice(d, (byte)0), (byte)3), (byte)3), 22);
    }
}
