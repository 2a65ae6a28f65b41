/*
 * Tracks what the player may pick up and drop during a roll. The board array is kept by reference,
 * and the legal sequences plus a step index say which move comes next. isChoice derives the
 * selectable rows from these, the cursor moves only over those rows, and paint outlines them.
 * Calls go in this order: setMoveSequences, enableAll or enablePoint, pickUp, cursor moves or
 * setTarget, then drop. drop narrows the sequences to those that made the same move and advances
 * the step.
 */
package com.nokia.mid.appl.backgammon;

import javax.microedition.lcdui.Graphics;

/**
 * The selection over the canvas's board. The cursor moves over the rows that may be chosen now:
 * the sources of the next move of the legal sequences or, while a checker is held, its targets
 * and its source, where dropping puts it back.
 */
public class GameState {
    private byte[][] board;
    private byte[][][] sequences;
    /**
     * Index, within each remaining sequence, of the move to make next.
     */
    private int step;
    private boolean enabled;
    private boolean holding;
    private byte player;
    private byte cursor;
    private byte source;
    /**
     * The one row that may be picked, or -1 for any source of a remaining sequence.
     */
    private byte only;
    /**
     * Die code set by setTarget; pickUp resets it to -1, so a human's drop looks its die up in the
     * sequences.
     */
    private byte forcedDie;

    public GameState(byte[][] board) {
        this.board = board;
    }

    public void reset() {
        sequences = null;
        step = 0;
        disable();
    }

    public void setMoveSequences(byte[][][] sequences) {
        this.sequences = sequences;
        step = 0;
    }

    public void enableAll(byte player) {
        enable(player, (byte)-1);
    }

    /** Enables the one point that the computer moves from. */
    public void enablePoint(byte player, byte point) {
        enable(player, point);
    }

    private void enable(byte player, byte point) {
        this.player = player;
        only = point;
        enabled = true;
        holding = false;
        // A cursor on a row that is still a choice stays there; otherwise it jumps to the next
        // one.
        if( !isChoice(cursor) ) {
            nextCursor();
        }
    }

    public void disable() {
        enabled = false;
        holding = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte getCursor() {
        return cursor;
    }

    public void setCursor(byte cursor) {
        this.cursor = cursor;
    }

    public void nextCursor() {
        moveCursor(1);
    }

    public void previousCursor() {
        // Moving by board.length - 1 modulo the row count steps back one, e.g. from row 0 to row
        // 27.
        moveCursor(board.length - 1);
    }

    private void moveCursor(int step) {
        // Each other row is tried once, so with no choice anywhere the cursor stays where it was.
        for( int i = 1; i < board.length; i++ ) {
            int row = (cursor + i * step) % board.length;
            if( isChoice(row) ) {
                cursor = (byte)row;
                return;
            }
        }
    }

    public void pickUp() {
        holding = true;
        source = cursor;
        forcedDie = -1;
    }

    public boolean isHolding() {
        return holding;
    }

    /** Moves the held checker to point with the given die code, as the computer plays. */
    public void setTarget(byte point, byte die) {
        cursor = point;
        forcedDie = die;
    }

    /** The die code of the move to the cursor while holding, else -1. */
    public byte getTargetDie() {
        // Dropping on the source puts the checker back, which uses no die.
        if( !holding || cursor == source ) {
            return -1;
        }
        if( forcedDie != -1 ) {
            return forcedDie;
        }
        byte[] move = find(source, cursor);
        return move == null ? -1 : move[2];
    }

    /** Returns {from, to, die}, die -1 for a put-back, and keeps the sequences that go on. */
    public byte[] drop() {
        byte[] move = {source, cursor, getTargetDie()};
        holding = false;
        // A put-back, or a drop on a row with no matching move, leaves the sequences and step as
        // they were.
        if( move[2] != -1 && sequences != null ) {
            int n = 0;
            byte[][][] left = new byte[sequences.length][][];
            for( int k = 0; k < sequences.length; k++ ) {
                byte[][] s = sequences[k];
                // Keeps the sequences whose move at this step has the same from, to and die.
                if( s.length > step && s[step][0] == move[0] && s[step][1] == move[1]
                    && s[step][2] == move[2] ) {
                    left[n++] = s;
                }
            }
            sequences = new byte[n][][];
            System.arraycopy(left, 0, sequences, 0, n);
            step++;
            // a used roll leaves nothing to pick up
            enabled = step < sequences[0].length;
        }
        return move;
    }

    /** The next move of a remaining sequence from row from to row to (any row when to is -1). */
    private byte[] find(int from, int to) {
        for( int k = 0; sequences != null && k < sequences.length; k++ ) {
            byte[][] s = sequences[k];
            // With to -1 any target matches, which is how a row is tested as a source.
            if( s.length > step && s[step][0] == from && (to == -1 || s[step][1] == to) ) {
                return s[step];
            }
        }
        return null;
    }

    private boolean isChoice(int row) {
        if( !enabled ) {
            return false;
        }
        if( holding ) {
            return row == source || find(source, row) != null;
        }
        return only != -1 ? row == only : find(row, -1) != null;
    }

    public void paint(Graphics g) {
        if( !enabled ) {
            return;
        }
        int[] layout = Sprites.getInstance().getLayout();
        for( int i = 0; i < board.length; i++ ) {
            // The cursor gets a doubled yellow outline and every other choice a single cyan one.
            if( i == cursor || isChoice(i) ) {
                int[] r = area(i, layout);
                g.setColor(i == cursor ? 0xFFFF00 : 0x00FFFF);
                g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
                if( i == cursor ) {
                    g.drawRect(r[0] + 1, r[1] + 1, r[2] - 3, r[3] - 3);
                }
            }
        }
        if( holding ) {
            int[] r = area(cursor, layout);
            int y = r[1] + 2;
            // on a point the held checker sits next to the middle of the board
            if( (cursor < 24) == (r[1] == layout[2]) ) {
                y = r[1] + r[3] - layout[5] - 2;
            }
            // Frame 19 + player is the held checker, centred across the row using the checker
            // width layout[4].
            Sprites.getInstance().draw(g, (byte)(19 + player), r[0] + (r[2] - layout[4]) / 2, y);
        }
    }

    /**
     * {x, y, width, height} of a row on screen: points in their half of the board, the bars in
     * the bar, and the borne-off rows at the left of the footer.
     */
    private int[] area(int row, int[] layout) {
        int half = layout[19] / 2;
        if( row > 25 ) {
            // Both borne-off rows share one area, from the footer top to the screen bottom.
            return new int[] {0, layout[20], layout[0], layout[7] - layout[20]};
        }
        // Rows 12-23 and bar 25 lie in the top half; rows 0-11 and bar 24 in the bottom half.
        int y = row > 11 && row != 24 ? layout[2] : layout[2] + half;
        if( row > 23 ) {
            return new int[] {layout[1], y, layout[6], half};
        }
        int x;
        // Rows 0-5 run rightward in the left half and 6-11 in the right half; 12-17 and 18-23 run
        // back leftward above them, e.g. row 14 starts at 100 + 3 × 12 = 136.
        if( row < 6 ) {
            x = layout[3] + row * layout[10];
        } else if( row < 12 ) {
            x = layout[16] + (row - 6) * layout[10];
        } else if( row < 18 ) {
            x = layout[16] + (17 - row) * layout[10];
        } else {
            x = layout[3] + (23 - row) * layout[10];
        }
        return new int[] {x, y, layout[10], half};
    }
}
