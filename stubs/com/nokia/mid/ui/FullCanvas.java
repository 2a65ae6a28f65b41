// Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a full-screen
// Canvas with the key codes that MicroEmulator's default device sends.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    /**
     * Nokia's FullCanvas sets KEY_SOFTKEY3 to -5, not -20 as this stub does.
     */
    public static final int KEY_SOFTKEY3 = -20;
    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
