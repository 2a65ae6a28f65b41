/*
 * One thread, made on the first start, waits on this object's monitor while stopped and waits one
 * period before each tick. stop and start only flip running and notify it, and cancel ends the
 * thread for good.
 */
package com.nokia.mid.appl.backgammon;

/** Ticks its listener every period on a thread of its own while started. */
public class TickTimer implements Runnable {
    private TickListener listener;
    private long period;
    private boolean running;
    private boolean cancelled;
    private Thread thread;

    public TickTimer(TickListener listener, long period) {
        this.listener = listener;
        this.period = period;
    }

    public synchronized void start() {
        if( !cancelled && !running ) {
            running = true;
            if( thread == null ) {
                thread = new Thread(this);
                thread.start();
            }
            // Wakes the thread from its idle wait; the first tick comes one period later.
            notify();
        }
    }

    public synchronized void stop() {
        running = false;
        notify();
    }

    public synchronized void cancel() {
        cancelled = true;
        stop();
    }

    public void run() {
        while( true ) {
            synchronized(this) {
                try {
                    while( !running && !cancelled ) {
                        wait();
                    }
                    // A stop during this wait wakes it early, and the check below then skips the
                    // tick.
                    if( !cancelled ) {
                        wait(period);
                    }
                } catch(InterruptedException e) {
                }
                if( cancelled ) {
                    return;
                }
                if( !running ) {
                    continue;
                }
            }
            // Called outside the lock, so the listener can call stop or start from within tick.
            listener.tick(this);
        }
    }
}
