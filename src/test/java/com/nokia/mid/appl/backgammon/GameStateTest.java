/*
 * Drives GameState through a 6-1 roll from the start board. It checks that the cursor visits
 * exactly the rows the move sequences allow before a pick-up, while holding a checker and after a
 * drop.
 */
package com.nokia.mid.appl.backgammon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class GameStateTest {
    /**
     * Calls nextCursor once per row, 28 times, so the set holds every row the cursor cycles
     * through.
     */
    private static Set<Integer> choices(GameState state) {
        Set<Integer> rows = new TreeSet<Integer>();
        for( int i = 0; i < 28; i++ ) {
            state.nextCursor();
            rows.add((int)state.getCursor());
        }
        return rows;
    }

    /**
     * Collects the rows where the given step starts: over all sequences for step 0, otherwise only
     * over those whose first step equals first.
     */
    private static Set<Integer> sources(byte[][][] sequences, int step, byte[] first) {
        Set<Integer> rows = new TreeSet<Integer>();
        for( byte[][] s : sequences ) {
            if( step == 0 || java.util.Arrays.equals(first, s[0]) ) {
                rows.add((int)s[step][0]);
            }
        }
        return rows;
    }

    @Test
    public void cursorVisitsOnlyLegalChoicesPutsBackAndNarrowsAfterADrop() {
        byte[][] board = BoardFactory.createBoard();
        GameState state = new GameState(board);
        byte[][][] sequences = DiceRules.getMoveSequences(board, (byte)1, new ChainMove((byte)6, (byte)1));
        state.setMoveSequences(sequences);
        state.enableAll((byte)1);
        assertEquals(sources(sequences, 0, null), choices(state));
        state.setCursor((byte)23);
        state.pickUp();
        // While the checker from row 23 is held, the cursor offers the 6 and 1 targets and row 23
        // itself for putting it back.
        assertEquals(new TreeSet<Integer>(java.util.Arrays.asList(17, 22, 23)), choices(state));
        state.setCursor((byte)22);
        assertEquals(3, state.getTargetDie());
        state.setCursor((byte)23);
        assertEquals(-1, state.drop()[2]);
        state.pickUp();
        state.nextCursor();
        byte[] move = state.drop();
        assertArrayEquals(new byte[] {23, 17, 0}, move);
        assertEquals(sources(sequences, 1, move), choices(state));
    }
}
