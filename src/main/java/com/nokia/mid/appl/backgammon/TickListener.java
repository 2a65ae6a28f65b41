/*
 * Receives each tick of a TickTimer, which it may stop or cancel.
 */
package com.nokia.mid.appl.backgammon;

public interface TickListener {
    void tick(TickTimer timer);
}
