/*
 * On each timer tick, moves a ProgressScreen's index one step forward, or back to 0 once it has
 * reached 5. It then calls wakeUp on that screen's display.
 */
package unnamed;

import java.util.TimerTask;

final class RetryCounterTask extends TimerTask {

    private final ProgressScreen owner;

    RetryCounterTask(ProgressScreen owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        // cycle the progress index through 0..5
        if (ProgressScreen.getProgressIndex(owner) < 5) {
            ProgressScreen.incrementProgressIndex(owner);
        } else {
            ProgressScreen.resetProgressIndex(owner, 0);
        }
        ProgressScreen.getDisplay(owner).wakeUp();
    }
}
