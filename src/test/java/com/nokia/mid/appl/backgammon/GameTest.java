/*
 * End-to-end tests that write a saved game with Host.save, continue it from the main menu and play
 * it by sending key codes straight to the canvas. They wait for turns, messages and double replies
 * by reading private fields. The @Before step deletes the records of acts 0 and 1, so only the
 * test's own game can be continued. Each test ends back on the menu, either by leaving or by
 * finishing the game.
 */
package com.nokia.mid.appl.backgammon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Games continued from saved records through the menu and played with the canvas keys. */
public class GameTest {
    private static Main main;

    @BeforeClass
    public static void start() {
        main = Host.start();
    }

    @Before
    public void showMenu() {
        Settings settings = Settings.getInstance();
        for( byte act = 0; act < 2; act++ ) {
            // findRecord is queried again after each removal, because only -1 shows that no record
            // for the act is left.
            while( settings.findRecord((byte)0, act) != -1 ) {
                settings.removeRecord(settings.findRecord((byte)0, act));
            }
        }
        Host.showMenu();
    }

    /** Continues the saved game of act: one player is entry 0 of the menu, two players 1. */
    private BackgammonCanvas play(int act) throws Exception {
        Host.command(1 - act, 0);
        Host.command(0, 0);
        return Host.canvas();
    }

    private void leave(BackgammonCanvas canvas) {
        canvas.keyPressed(-7);
        Host.until(() -> Host.current() == main.menu);
    }

    /** Waits for the message that ends the game, releases it, and checks the record is gone. */
    private void expectEnd(BackgammonCanvas canvas, int winner, int points, int act) {
        String message = Strings.get(winner) + " " + Strings.get(7) + " " + points + " " + Strings.get(21);
        Host.until(() -> message.equals(Host.field(canvas, "message")));
        Host.waitForMessage(canvas);
        canvas.keyPressed(Canvas.KEY_NUM1);
        Host.until(() -> Host.current() == main.menu);
        assertEquals(-1, Settings.getInstance().findRecord((byte)0, (byte)act));
    }

    /** Opens the in-game menu and picks its entry, which must be Strings index. */
    private void menuEntry(BackgammonCanvas canvas, int index) throws Exception {
        canvas.keyPressed(-6);
        Host.until(() -> Host.current() instanceof List);
        assertEquals(Strings.get(index), ((List)Host.current()).getString(0));
        Host.command(0, 0);
    }

    @Test
    public void humanPicksUpPutsBackAndMovesWithTheKeys() throws Exception {
        // Two-player game with side 1 to move and a cube of 2 owned by side 0; side 1 has two
        // checkers on row 10 and one on row 12.
        Host.save(0, 1, 2, 0, 10, 2, 1, 12, 1, 1, 20, 2, 0);
        BackgammonCanvas canvas = play(0);
        GameState state = Host.humanTurn(canvas);
        byte[][] board = canvas.getBoard();
        byte from = state.getCursor();
        int count = board[from][0];
        canvas.keyPressed(-5);
        assertTrue(state.isHolding());
        assertEquals(count - 1, board[from][0]);
        // Selecting the row the checker came from puts it back and restores the count.
        canvas.keyPressed(-5);
        assertFalse(state.isHolding());
        assertEquals(count, board[from][0]);
        canvas.keyPressed(-5);
        canvas.keyPressed(-1);
        byte to = state.getCursor();
        assertNotEquals(from, to);
        canvas.keyPressed(-5);
        assertEquals(count - 1, board[from][0]);
        assertEquals(1, board[to][1]);
        byte dice = ((Byte)Host.field(canvas, "dice")).byteValue();
        // After one move, exactly one die of the roll counts as used.
        assertEquals(1, DiceRules.getUsage(dice, (byte)1) + DiceRules.getUsage(dice, (byte)2));
        leave(canvas);
    }

    @Test
    public void computerPlaysItsWholeRoll() throws Exception {
        Host.save(1, 0, 1, 1, 0, 2, 0, 23, 2, 1);
        BackgammonCanvas canvas = play(1);
        Host.waitForMessage(canvas);
        int roll = ((Move)Host.field(canvas, "pendingMove")).getValue();
        // Side 0 starts with two checkers on row 0 and a count of 48, so playing the whole roll
        // lowers the count by exactly the roll's value.
        assertEquals(48 - roll, canvas.getBlackPips());
        leave(canvas);
    }

    @Test
    public void bearingOffTheLastCheckerWinsTheCubeValueAndVibrates() throws Exception {
        Device device = DeviceFactory.getDevice();
        int[] vibrations = {0};
        // A proxy counts vibrate calls and forwards every call to the real device, which is
        // restored once the game has ended.
        DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class[] {Device.class}, (proxy, method, args) -> {
                vibrations[0] += method.getName().equals("vibrate") ? 1 : 0;
                return method.invoke(device, args);
            }));
        // Side 1 has 14 checkers on row 27 and one on row 0, so pick-up, up and select bears off
        // the last checker. The win is worth 2 points, the saved cube value.
        Host.save(1, 1, 2, 0, 0, 1, 1, 27, 14, 1, 18, 15, 0);
        BackgammonCanvas canvas = play(1);
        Host.humanTurn(canvas);
        canvas.keyPressed(-5);
        canvas.keyPressed(-1);
        canvas.keyPressed(-5);
        expectEnd(canvas, 5, 2, 1);
        DeviceFactory.setDevice(device);
        assertEquals(1, vibrations[0]);
    }

    @Test
    public void doubleOfferedAndAcceptedThroughTheMenu() throws Exception {
        Host.save(0, 1, 1, -1, 5, 2, 1, 18, 2, 0);
        BackgammonCanvas canvas = play(0);
        Host.waitForMessage(canvas);
        menuEntry(canvas, 15);
        // Menu entry 15 offers the double. Once a reply is awaited, entry 16 accepts it, which
        // raises the cube to 2 and gives it to side 0.
        Host.until(() -> Boolean.TRUE.equals(Host.field(canvas, "awaitingDoubleReply")));
        menuEntry(canvas, 16);
        Host.until(() -> canvas.getCubeValue() == 2);
        assertEquals(0, canvas.getCubeOwner());
        leave(canvas);
    }

    @Test
    public void computerDoublesWhenAheadAndAKeyDeclines() throws Exception {
        Host.save(1, 0, 1, -1, 20, 2, 0, 12, 2, 1);
        BackgammonCanvas canvas = play(1);
        Host.until(() -> Boolean.TRUE.equals(Host.field(canvas, "awaitingDoubleReply")));
        // Key 5 declines the computer's double, which ends the game for the undoubled 1 point.
        canvas.keyPressed(Canvas.KEY_NUM5);
        expectEnd(canvas, 3, 1, 1);
    }

    @Test
    public void computerDeclinesWhenFarBehind() throws Exception {
        Host.save(1, 1, 1, -1, 5, 2, 1, 0, 4, 0);
        BackgammonCanvas canvas = play(1);
        Host.waitForMessage(canvas);
        menuEntry(canvas, 15);
        expectEnd(canvas, 5, 1, 1);
    }

    @Test
    public void leavingSavesTheGameAndContinueResumesIt() throws Exception {
        Host.save(1, 1, 2, 0, 3, 2, 1, 20, 2, 0);
        BackgammonCanvas canvas = play(1);
        Host.humanTurn(canvas);
        leave(canvas);
        Settings settings = Settings.getInstance();
        byte[] saved = settings.loadRecord(settings.findRecord((byte)0, (byte)1));
        // The expected bytes are the header 0, act 1, 2, side 1, cube 2, owner 0, followed by row
        // 0 as {0, -1}, the same layout that Host.save writes.
        assertArrayEquals(new byte[] {0, 1, 2, 1, 2, 0, 0, -1}, java.util.Arrays.copyOf(saved, 8));
        canvas = play(1);
        assertEquals(2, canvas.getBoard()[3][0]);
        assertEquals(2, canvas.getBoard()[20][0]);
        assertEquals(2, canvas.getCubeValue());
        Host.humanTurn(canvas);
        leave(canvas);
    }
}
