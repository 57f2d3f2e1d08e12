/*
 * Runs a Runnable once after a delay on a background timer, and can cancel the most recently
 * scheduled run.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one task after a delay. cancel() drops the pending task; the same object can schedule
 * again afterwards.
 */
public final class Scheduler {
    /**
     * One Timer, and so one background thread, is shared by every Scheduler; tasks from all
     * instances run on it one after another.
     */
    private static final Timer timer = new Timer();
    private TimerTask pending;

    public final synchronized void schedule(final Runnable task, long delayMs) {
        // Each call replaces pending, so cancel() reaches only the latest task; a task scheduled
        // earlier still runs.
        pending = new TimerTask() {
            public void run() {
                task.run();
            }
        };
        timer.schedule(pending, delayMs);
    }

    public final synchronized void cancel() {
        if (pending != null) {
            // After cancel, pending is null, so a second cancel does nothing.
            pending.cancel();
            pending = null;
        }
    }
}
