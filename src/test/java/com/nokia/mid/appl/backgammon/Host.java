/*
 * Boots the MIDlet once in headless MicroEmulator and drives it like a user. It reads the shown
 * screen, fires list commands through the screen's own listener, reads private fields by
 * reflection and polls until a condition holds. Each step that changes screens waits for the
 * change, so callers see the new screen on return.
 */
package com.nokia.mid.appl.backgammon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/** Runs the MIDlet in headless MicroEmulator (RMS in memory) and works its screens as a user. */
class Host {
    static Main start() {
        // With the system class loader, the tests and the MIDlet share the Main class, so its
        // static instance is visible here.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Main.class.getName()});
        until(() -> Main.instance != null && current() == Main.instance.menu);
        return Main.instance;
    }

    /** Shows the main menu again, whatever the last test left on screen. */
    static void showMenu() {
        Display.getDisplay(Main.instance).setCurrent(Main.instance.menu);
        until(() -> current() == Main.instance.menu);
    }

    /** The screen shown, null once the MIDlet has exited. */
    static Displayable current() {
        try {
            return Display.getDisplay(Main.instance).getCurrent();
        } catch(NullPointerException e) {
            return null;
        }
    }

    /** Picks entry index of the current list (-1: none) and gives it the command of type. */
    static void command(int index, int type) throws Exception {
        Displayable d = current();
        // MIDP has no command type 0, so callers passing 0 send List.SELECT_COMMAND; for other
        // types the last matching command wins.
        Command c = List.SELECT_COMMAND;
        Vector commands = (Vector)call(d, "getCommands");
        for( int i = 0; i < commands.size(); i++ ) {
            if( ((Command)commands.elementAt(i)).getCommandType() == type ) {
                c = (Command)commands.elementAt(i);
            }
        }
        if( index >= 0 ) {
            ((List)d).setSelectedIndex(index, true);
        }
        ((CommandListener)call(d, "getCommandListener")).commandAction(c, d);
        // A command that leaves the same screen shown times out here.
        until(() -> current() != d);
    }

    static Object call(Displayable d, String name) throws Exception {
        // Only methods declared on Displayable itself are found, whatever the screen's subclass.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    static Object field(Object o, String name) {
        try {
            // Looks only in the object's runtime class, not in its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    static BackgammonCanvas canvas() {
        until(() -> current() instanceof BackgammonCanvas);
        return (BackgammonCanvas)current();
    }

    /** Waits until the human side to move may pick up a checker. */
    static GameState humanTurn(BackgammonCanvas canvas) {
        until(() -> field(canvas, "moveListener") != null
              && ((GameState)field(canvas, "state")).isEnabled());
        return (GameState)field(canvas, "state");
    }

    static void waitForMessage(BackgammonCanvas canvas) {
        until(() -> Boolean.TRUE.equals(field(canvas, "waiting")));
    }

    static void until(BooleanSupplier condition) {
        // Polls every 50 ms and fails with an AssertionError after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while( !condition.getAsBoolean() ) {
            if( System.currentTimeMillis() > end ) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch(InterruptedException e) {
            }
        }
    }

    /** Saves a game for act with side to move, the cube and rows given as {row, count, owner}. */
    static int save(int act, int side, int cubeValue, int cubeOwner, int... rows) {
        // The record is 6 header bytes plus 28 rows of {count, owner}: 6 + 28 × 2 = 62. Every row
        // defaults to {0, -1}, and row r sits at bytes 6 + 2r and 7 + 2r, so row 20 is at bytes 46
        // and 47.
        byte[] record = new byte[62];
        byte[] head = {0, (byte)act, 2, (byte)side, (byte)cubeValue, (byte)cubeOwner};
        System.arraycopy(head, 0, record, 0, 6);
        for( int i = 6; i < 62; i += 2 ) {
            record[i + 1] = -1;
        }
        for( int i = 0; i < rows.length; i += 3 ) {
            record[6 + 2 * rows[i]] = (byte)rows[i + 1];
            record[7 + 2 * rows[i]] = (byte)rows[i + 2];
        }
        return Settings.getInstance().saveRecord(-1, record);
    }
}
