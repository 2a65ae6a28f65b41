/*
 * Starts the program: the first startApp builds the menu with its Task and stores itself in
 * instance for exit, and later starts only show that menu again.
 */
package com.nokia.mid.appl.backgammon;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    static Main instance;
    BackgroundMenu menu;

    protected void startApp() {
        if( menu == null ) {
            instance = this;
            menu = new BackgroundMenu(this, new Task(this));
        }
        Display.getDisplay(this).setCurrent(menu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        instance.notifyDestroyed();
    }
}
