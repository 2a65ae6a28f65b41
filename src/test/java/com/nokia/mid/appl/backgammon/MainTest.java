/*
 * Starts the MIDlet, checks the main menu's title and its four entries against Strings, and checks
 * that BACK ends the MIDlet so it is no longer the current one.
 */
package com.nokia.mid.appl.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainTest {
    @Test
    public void startsOnTheMenuAndBackExits() throws Exception {
        Main main = Host.start();
        assertEquals(Strings.get(4), main.menu.getTitle());
        String[] entries = {Strings.get(36), Strings.get(51), Strings.get(47), Strings.get(22)};
        for( int i = 0; i < 4; i++ ) {
            assertEquals(entries[i], main.menu.getString(i));
        }
        Host.command(-1, Command.BACK);
        assertNotSame(main, MIDletBridge.getCurrentMIDlet());
    }
}
