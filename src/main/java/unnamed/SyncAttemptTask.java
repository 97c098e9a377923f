/*
 * While holding HttpCommunicator.LOCK, tries network modes 1, 2 and 3 in that order until
 * tryNetwork succeeds, or tries only mode 1 when retries are not allowed. It records the outcome
 * and either applies the working mode or sets state 2. Then it clears the busy flag and wakes the
 * threads waiting on the lock.
 */
package unnamed;

final class SyncAttemptTask implements Runnable {

    private final HttpCommunicator owner;
    private final Boolean retryAllowed;

    SyncAttemptTask(HttpCommunicator owner, Boolean retryAllowed) {
        this.owner = owner;
        this.retryAllowed = retryAllowed;
    }

    public final void run() {
        synchronized (HttpCommunicator.LOCK) {
            boolean success = false;
            // The value read here is replaced before use, because the loop runs at least once
            // whether retries is 1 or 3.
            int desiredNetMode = HttpCommunicator.getNetworkMode();
            int retries = 3;
            final int[] retryTable = new int[]{1, 2, 3};
            if (!retryAllowed) {
                retries = 1;
            }
            // try each network mode in turn until one works
            for (int i = 0; i < retries; i++) {
                desiredNetMode = retryTable[i];
                success = HttpCommunicator.tryNetwork(owner, desiredNetMode);
                HttpCommunicator.setInitialized(success);
                if (success) {
                    break;
                }
            }

            HttpCommunicator.setInitialized(success);
            if (success) {
                // desiredNetMode still holds the mode of the attempt that succeeded, because the
                // loop breaks right after it.
                HttpCommunicator.applyNetworkMode(owner, desiredNetMode);
            } else {
                HttpCommunicator.setState(2);
            }

            HttpCommunicator.setBusy(false);

            // notifyAll is called while LOCK is still held, so waiters resume only after this
            // block exits. By then they see busy cleared and the final initialized flag.
            HttpCommunicator.LOCK.notifyAll();
            if (!HttpCommunicator.networkAvailable()) {
                HttpCommunicator.stopRequested = true;
            }

        }
    }
}
