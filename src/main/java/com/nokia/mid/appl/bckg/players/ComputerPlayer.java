/*
 * Plays a roll by trying each legal sequence on a copy of the board, scoring the result with
 * evaluate, and sending the best sequence's moves to the canvas one by one. Doubling decisions
 * compare the canvas's pip counts.
 */
package com.nokia.mid.appl.bckg.players;

import java.util.Random;

import com.nokia.mid.appl.backgammon.BackgammonCanvas;
import com.nokia.mid.appl.backgammon.DiceRules;
import com.nokia.mid.appl.backgammon.Move;
import com.nokia.mid.appl.backgammon.Player;
import com.nokia.mid.appl.backgammon.Task;

/**
 * The phone's side. Level 0 plays any legal sequence, level 1 the one that gains most in the race
 * (hits count, as a hit checker starts again), level 2 also keeps its checkers safe and makes
 * points. Doubles are offered and answered from the pip counts.
 */
public class ComputerPlayer implements Player {
    private static final Random random = new Random();
    private Task game;
    private byte level;

    public ComputerPlayer(Task game, byte level) {
        this.game = game;
        this.level = level;
    }

    public void play(BackgammonCanvas canvas, Move roll, byte[][][] sequences) {
        byte side = canvas.getCurrentPlayer();
        // Level 0 keeps this random choice; higher levels replace it with the first sequence
        // reaching the top score.
        byte[][] best = sequences[random.nextInt(sequences.length)];
        int bestScore = Integer.MIN_VALUE;
        for( int k = 0; level > 0 && k < sequences.length; k++ ) {
            byte[][] board = DiceRules.copy(canvas.getBoard());
            for( int m = 0; m < sequences[k].length; m++ ) {
                DiceRules.apply(board, side, sequences[k][m]);
            }
            int score = evaluate(board, side);
            if( score > bestScore ) {
                bestScore = score;
                best = sequences[k];
            }
        }
        try {
            Thread.sleep(1000);
        } catch(InterruptedException e) {
        }
        for( int m = 0; m < best.length && !game.isLeaving(); m++ ) {
            // Each move goes out as {index in the sequence, from, to, die code}, and the loop
            // stops once the game is being left.
            canvas.playMove(new byte[] {(byte)m, best[m][0], best[m][1], best[m][2]});
        }
    }

    private int evaluate(byte[][] board, byte side) {
        // Race lead is the opponent's pips minus own, so a hit raises the score by sending a
        // checker to the bar, where it counts 25.
        int score = DiceRules.pipCount(board, (byte)(1 - side))
            - DiceRules.pipCount(board, side);
        for( int i = 0; level == 2 && i < 24; i++ ) {
            if( board[i][1] == side ) {
                // At level 2 a lone checker costs 8 and a point of two or more earns 4, e.g. a
                // lead of 10 with one blot and two points scores 10 - 8 + 8 = 10.
                score += board[i][0] == 1 ? -8 : 4;
            }
        }
        return score;
    }

    /** Doubles when ahead in the race by more than a tenth of its own count. */
    public boolean offersDouble(BackgammonCanvas canvas) {
        int own = pips(canvas, canvas.getCurrentPlayer());
        // E.g. with 100 own pips the opponent needs 111 or more, since 11 × 10 = 110 > 100.
        return (pips(canvas, 1 - canvas.getCurrentPlayer()) - own) * 10 > own;
    }

    /** Accepts unless behind by more than a fifth of the doubler's count. */
    public boolean acceptsDouble(BackgammonCanvas canvas) {
        int doubler = pips(canvas, canvas.getCurrentPlayer());
        // The current player is the doubler here; e.g. against a doubler with 100 pips this side
        // accepts up to 120, since (120 - 100) × 5 = 100.
        return (pips(canvas, 1 - canvas.getCurrentPlayer()) - doubler) * 5 <= doubler;
    }

    private static int pips(BackgammonCanvas canvas, int side) {
        return side == 1 ? canvas.getWhitePips() : canvas.getBlackPips();
    }
}
