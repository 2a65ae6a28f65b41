/*
 * Lets a person play one roll from the canvas. play registers this object as the canvas's move
 * listener and blocks on the game's monitor. Each moveMade call that used a die counts one step
 * and wakes play, which returns after the last step or once the game is leaving. Doubling
 * decisions go to the game's ask.
 */
package com.nokia.mid.appl.bckg.players;

import com.nokia.mid.appl.backgammon.BackgammonCanvas;
import com.nokia.mid.appl.backgammon.Move;
import com.nokia.mid.appl.backgammon.MoveListener;
import com.nokia.mid.appl.backgammon.Player;
import com.nokia.mid.appl.backgammon.Task;

/** A side played with the canvas keys; doubles are offered and accepted through the game menu. */
public class HumanPlayer implements Player, MoveListener {
    private Task game;
    private BackgammonCanvas canvas;
    private int moves;
    private int needed;

    public HumanPlayer(Task game) {
        this.game = game;
    }

    public void play(BackgammonCanvas canvas, Move roll, byte[][][] sequences) {
        this.canvas = canvas;
        moves = 0;
        // The sequences must not be empty. The number of steps in the first sequence is taken as
        // the number of moves this roll needs.
        needed = sequences[0].length;
        canvas.setMoveListener(this);
        canvas.enableAllPoints();
        synchronized(game) {
            while( moves < needed && !game.isLeaving() ) {
                try {
                    game.wait();
                } catch(InterruptedException e) {
                }
            }
        }
        canvas.clearMoveListener();
        canvas.disablePoints();
    }

    public void moveMade(byte from, byte to, byte die, int value) {
        // a checker put back uses no die
        if( die != -1 ) {
            boolean more;
            synchronized(game) {
                // The count is raised and notified under the same lock that play waits on, so the
                // waiting thread sees the new count when it wakes.
                more = ++moves < needed;
                game.notifyAll();
            }
            // the cursor goes on to a checker that can move next
            if( more ) {
                canvas.enableAllPoints();
            }
        }
    }

    public boolean offersDouble(BackgammonCanvas canvas) {
        return game.ask(false);
    }

    public boolean acceptsDouble(BackgammonCanvas canvas) {
        return game.ask(true);
    }
}
