package unnamed;

import java.util.TimerTask;

/**
 * Runs every 60 seconds. A task that has been running longer than SyncConfig.syncIntervalMillis
 * is closed and reported as timed out (2003).
 */
final class IdleCheckTask extends TimerTask {
    private final SyncController2 owner;

    IdleCheckTask(SyncController2 owner) {
        this.owner = owner;
    }

    public final void run() {
        // closeTask resets the task's start time to 0, so a timed-out task is reported once.
        if (null != owner.getTask() && owner.getTask().isTimedOut(SyncConfig.syncIntervalMillis)) {
            owner.onTaskTimeout();
        }
    }
}
