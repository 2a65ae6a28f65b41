/*
 * Runs one game per call to run, after the menu has called prepareSavedGame or prepareNewGame. run
 * builds the canvas and restores a saved position or plays the opening roll. It then loops until a
 * side bears off all 15 or leaving is set: snapshot the position, maybe double, then roll and let
 * the side's Player play through turn. The game thread blocks inside Player calls while the UI
 * thread calls commandAction, replyToDouble and back, so the two share the volatile fields.
 * runLock keeps a new run waiting until the previous one returns.
 */
package com.nokia.mid.appl.backgammon;

import com.nokia.mid.appl.bckg.players.ComputerPlayer;
import com.nokia.mid.appl.bckg.players.HumanPlayer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The worker that plays the game the menu prepared, on a thread of its own for each run, and the
 * game's controller. A saved game is {scenario, act, level, side to move, cube value, cube owner,
 * 28 board rows of {count, owner}}, as it was at the start of the turn.
 */
public class Task implements Runnable, GameController, CommandListener {
    private Main main;
    private Display display;
    private Command backCommand = new Command("", Command.BACK, 1);
    private Object runLock = new Object();
    private BackgammonCanvas canvas;
    private Player[] players;
    private List menu;
    /**
     * Id of the game's saved record, or -1 while it has none.
     */
    private int recordId;
    private byte[] data;
    private byte act;
    private byte level;
    /**
     * Snapshot from the start of the current turn, written by the game thread and stored by back
     * on the UI thread; null once the game is over.
     */
    private volatile byte[] saved;
    private volatile boolean leaving;
    // 1 while a human may double before rolling, 2 while a human is asked to accept
    private volatile int asking;
    private volatile boolean answer;

    public Task(Main main) {
        this.main = main;
        display = Display.getDisplay(main);
    }

    /** Prepares to resume the saved game in data. */
    public void prepareSavedGame(int recordId, byte[] data) {
        this.recordId = recordId;
        this.data = data;
    }

    /** Prepares a new game for (scenario, act); params[0] is the level in one-player mode. */
    public void prepareNewGame(int recordId, byte kind, Object filter, Object order,
                               byte scenario, byte act, Object columns, Object[] params) {
        this.recordId = recordId;
        this.act = act;
        data = null;
        if( params != null ) {
            // With params null the previous game's level is kept.
            level = ((Byte)params[0]).byteValue();
        }
    }

    public void run() {
        synchronized(runLock) {
            leaving = false;
            canvas = new BackgammonCanvas(this);
            byte side = 0;
            if( data != null ) {
                act = data[1];
                level = data[2];
                side = data[3];
                byte[][] board = new byte[28][2];
                // Bytes 6-61 hold the rows in order, count then owner, e.g. byte 13 is row 3's
                // owner.
                for( int i = 0; i < 56; i++ ) {
                    board[i / 2][i % 2] = data[6 + i];
                }
                canvas.loadPosition(board, data[4], data[5]);
            }
            // Player 0 is the computer in act 1; player 1 is always a human.
            players = new Player[] {
                act == 1 ? new ComputerPlayer(this, level) : new HumanPlayer(this),
                new HumanPlayer(this)
            };
            canvas.setPlayers(players);
            display.setCurrent(canvas);
            if( data == null ) {
                // the opening roll: one die each, player 1's first; the higher plays both
                Move roll;
                do {
                    roll = DiceRules.roll();
                } while( !(roll instanceof ChainMove) );
                // The higher die decides, e.g. 5 then 3 gives side 1; equal dice were rolled again
                // above.
                side = (byte)(roll.getFirstDie() > roll.getSecondDie() ? 1 : 0);
                // Saved before playing, so leaving during the opening keeps the start position.
                save(side);
                canvas.setReversed(true);
                canvas.showMessage(name(side) + " " + Strings.get(6));
                if( turn(side, roll) ) {
                    return;
                }
                canvas.setReversed(false);
                side = (byte)(1 - side);
            }
            while( !leaving ) {
                canvas.setCurrentPlayer(side);
                // The snapshot is taken before any double or move, so back always restores the
                // start of a turn.
                save(side);
                if( canvas.isCubeAvailableTo(side) && players[side].offersDouble(canvas)
                    && !leaving ) {
                    canvas.showMessage(name(side) + " " + Strings.get(12));
                    boolean accept = players[1 - side].acceptsDouble(canvas);
                    if( leaving ) {
                        return;
                    }
                    canvas.showMessage(name(1 - side) + " " + Strings.get(accept ? 13 : 14));
                    // A declined double ends the game as a win for the doubler.
                    if( !accept ) {
                        end(side);
                        return;
                    }
                    canvas.doubleCube();
                    // The side that took the double owns the cube afterwards.
                    canvas.setCubeOwner((byte)(1 - side));
                }
                if( turn(side, DiceRules.roll()) ) {
                    return;
                }
                side = (byte)(1 - side);
            }
        }
    }

    /** Plays one roll of side; returns true when it ends the game. */
    private boolean turn(byte side, Move roll) {
        canvas.setCurrentPlayer(side);
        canvas.beginMove(roll);
        byte[][][] sequences = DiceRules.getMoveSequences(canvas.getBoard(), side, roll);
        if( sequences.length == 0 ) {
            canvas.showMessage(name(side) + " " + Strings.get(11));
        } else {
            canvas.loadMoveSequences(sequences);
            players[side].play(canvas, roll, sequences);
        }
        // Only a side with all 15 on its borne-off row has won, and no win is declared once
        // leaving is set.
        if( canvas.getBoard()[26 + side][0] == 15 && !leaving ) {
            end(side);
            return true;
        }
        return false;
    }

    private void end(byte winner) {
        // Cleared first so that a back during the final message saves nothing.
        saved = null;
        if( recordId > -1 ) {
            Settings.getInstance().removeRecord(recordId);
            recordId = -1;
        }
        if( Settings.getInstance().isVibrationEnabled() ) {
            display.vibrate(800);
        }
        canvas.showBlockingMessage(name(winner) + " " + Strings.get(7) + " "
                                   + canvas.getCubeValue() + " " + Strings.get(21));
        // After back the UI thread has already shown the main menu.
        if( !leaving ) {
            display.setCurrent(main.menu);
        }
    }

    private void save(byte side) {
        // Header bytes: scenario (always 0), act, level, side to move, cube value, cube owner.
        byte[] d = {0, act, level, side, canvas.getCubeValue(), canvas.getCubeOwner()};
        byte[] record = new byte[62];
        System.arraycopy(d, 0, record, 0, 6);
        byte[][] board = canvas.getBoard();
        for( int i = 0; i < 56; i++ ) {
            record[6 + i] = board[i / 2][i % 2];
        }
        saved = record;
    }

    private String name(int side) {
        return Strings.get(side == 0 ? 3 : 5);
    }

    public boolean isLeaving() {
        return leaving;
    }

    /**
     * Asks the human side to move whether it doubles before its roll (a notice until a key; the
     * menu's Double answers yes), or the other human whether it accepts (the menu's Accept; any
     * other key declines).
     */
    public boolean ask(boolean reply) {
        String name = name(canvas.getCurrentPlayer());
        // Reset so that only a menu choice made during this call can make the answer true.
        answer = false;
        if( reply ) {
            asking = 2;
            canvas.setAwaitingDoubleReply(true);
            // The message is shown again until replyToDouble clears asking or the game is left.
            while( asking == 2 && !leaving ) {
                canvas.showMessage(name + " " + Strings.get(12) + ". " + Strings.get(20));
            }
        } else {
            asking = 1;
            canvas.showNotice(name + " " + Strings.get(19));
        }
        asking = 0;
        return answer;
    }

    public void replyToDouble(boolean accept) {
        answer = accept;
        asking = 0;
        canvas.setAwaitingDoubleReply(false);
    }

    public void showMenu() {
        menu = new List(Strings.get(4), List.IMPLICIT);
        if( asking > 0 ) {
            // The extra item appears only while a question is open: string 15 while a double may
            // be offered, 16 while one awaits an answer.
            menu.append(Strings.get(asking == 1 ? 15 : 16), null);
        }
        menu.addCommand(backCommand);
        menu.setCommandListener(this);
        display.setCurrent(menu);
    }

    public void commandAction(Command c, Displayable d) {
        // SELECT on a non-empty list means the extra item was chosen; Back or an empty list just
        // returns to the canvas.
        if( c == List.SELECT_COMMAND && menu.size() > 0 ) {
            if( asking == 1 ) {
                answer = true;
                canvas.resumeFromMessage();
            } else if( asking == 2 ) {
                replyToDouble(true);
            }
        }
        display.setCurrent(canvas);
    }

    /** Saves the game as it was at the start of the turn and returns to the main menu. */
    public void back() {
        synchronized(this) {
            // Set under the monitor and followed by notifyAll, so any thread waiting on this
            // object wakes and sees it.
            leaving = true;
            notifyAll();
        }
        if( saved != null ) {
            // A game without a record gets a new one here, and its id is kept for the next save.
            recordId = Settings.getInstance().saveRecord(recordId, saved);
        }
        canvas.resumeFromMessage();
        display.setCurrent(main.menu);
    }
}
