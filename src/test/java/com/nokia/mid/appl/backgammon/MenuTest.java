/*
 * Works the main menu's lists and forms through Host. It checks that level and vibration choices
 * are stored in record 1 and preselected when reopened, that About shows its text, and that a new
 * game over a saved one asks first.
 */
package com.nokia.mid.appl.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static Main main;

    @BeforeClass
    public static void start() {
        main = Host.start();
    }

    @Before
    public void showMenu() {
        Host.showMenu();
    }

    @Test
    public void levelIsStoredAndPreselected() throws Exception {
        Host.command(0, 0);
        List onePlayer = (List)Host.current();
        // The level list opens preselected from the stored level. Picking index 2 stores 2 in byte
        // 0 of record 1 and returns to the one-player list.
        Host.command(1, 0);
        assertEquals(Settings.getInstance().getLevel(), ((List)Host.current()).getSelectedIndex());
        Host.command(2, 0);
        assertEquals(2, Settings.getInstance().loadRecord(1)[0]);
        Host.until(() -> Host.current() == onePlayer);
        Host.command(1, 0);
        assertEquals(2, ((List)Host.current()).getSelectedIndex());
    }

    @Test
    public void vibrationIsStoredAndPreselected() throws Exception {
        Host.command(2, 0);
        List settings = (List)Host.current();
        Host.command(0, 0);
        assertEquals(0, ((List)Host.current()).getSelectedIndex());
        // Picking index 1 stores 0 in byte 1 of record 1, and reopening the list then preselects
        // index 1.
        Host.command(1, 0);
        assertEquals(0, Settings.getInstance().loadRecord(1)[1]);
        Host.until(() -> Host.current() == settings);
        Host.command(0, 0);
        assertEquals(1, ((List)Host.current()).getSelectedIndex());
    }

    @Test
    public void aboutShowsItsTextsAndBackReturns() throws Exception {
        Host.command(3, 0);
        String text = ((StringItem)((Form)Host.current()).get(0)).getText();
        assertEquals(Strings.get(0) + " " + Strings.get(1) + " " + Strings.get(2), text);
        Host.command(-1, Command.BACK);
        assertSame(main.menu, Host.current());
    }

    @Test
    public void newGameOverASavedGameAsksFirst() throws Exception {
        int id = Host.save(0, 1, 1, 0, 5, 2, 1);
        Host.command(1, 0);
        List games = (List)Host.current();
        assertEquals(Strings.get(8), games.getString(0));
        // With a saved game, entry 1 asks for confirmation. BACK returns to the game list, while
        // OK starts a fresh board of 30 checkers.
        Host.command(1, 0);
        assertEquals(Strings.get(53), Host.current().getTitle());
        Host.command(-1, Command.BACK);
        assertSame(games, Host.current());
        Host.command(1, 0);
        Host.command(-1, Command.OK);
        BackgammonCanvas canvas = Host.canvas();
        int checkers = 0;
        for( int i = 0; i < 28; i++ ) {
            checkers += canvas.getBoard()[i][0];
        }
        assertEquals(30, checkers);
        canvas.keyPressed(-7);
        Host.until(() -> Host.current() == main.menu);
        // After leaving the new game, act 0's record is still found under the id that save
        // returned.
        assertEquals(id, Settings.getInstance().findRecord((byte)0, (byte)0));
    }
}
