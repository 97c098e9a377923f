package unnamed;

import java.util.TimerTask;

/**
 * Timer task that checks the controller's current request; if it has passed the configured
 * timeout, the task clears it and tells the controller's host.
 */
final class TimeoutTask extends TimerTask {
    private final SyncController owner;

    TimeoutTask(SyncController owner) {
        this.owner = owner;
    }

    public final void run() {
        if (null != SyncController.getRequest(owner) && SyncController.getRequest(owner).isTimedOut(SyncConfig.timeoutMillis)) {
            SyncController.clearRequest(owner, null);
            SyncController.getHost(owner).onRequestTimeout();
        }
    }
}
