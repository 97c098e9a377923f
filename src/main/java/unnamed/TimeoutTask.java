package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    private final SyncController owner;

    TimeoutTask(SyncController owner) {
        this.owner = owner;
    }

    public final void run() {
        if (null != owner.request && owner.request.isTimedOut(SyncConfig.timeoutMillis)) {
            owner.request = null;
            owner.host.notifyStageOne();
        }
    }
}
