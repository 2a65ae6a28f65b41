/*
 * Calls into the running game: open its menu, leave it, or answer a double.
 */
package com.nokia.mid.appl.backgammon;

public interface GameController {
    void showMenu();

    /** Leaves the game, saved, for the main menu. */
    void back();

    void replyToDouble(boolean accept);
}
