package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Sync controller that drives tasks and posts status messages to the UI queue.
 */
public final class SyncController2 {

    // Message queue for UI communication
    private ActionDispatcher queue;

    // Current sync session state
    private SyncController session;

    // Active sync request/task
    private PendingRequest task;

    // Record gatherer
    private SessionController gatherer;

    // Runs the 60-second task check until pause()
    private Timer timer;

    public SyncController2() {
        queue = new ActionDispatcher();
        session = null;
        task = null;
        gatherer = null;
    }

    /**
     * Starts the helpers and a timer task that runs every 60 seconds.
     */
    public final void start() {
        // Each call makes a new Timer and keeps only the last, so repeated calls add more
        // 60-second tasks that pause() cannot all cancel.
        if (gatherer == null) {
            gatherer = new SessionController(this);
        }
        gatherer.start();
        getSession().start();
        queue.start();
        timer = new Timer();
        timer.schedule(new IdleCheckTask(this), 0L, 60000L);
    }

    public final void pause() {
        // Uses the fields directly, so start() must have run first.
        session.dispose();
        timer.cancel();
    }

    public final String getAccount() {
        String title = "";
        // Empty string while there is no pending request.
        if (session.pending != null) {
            title = session.pending.account;
        }
        return title;
    }

    /**
     * Returns current sync session. Creates on first call.
     */
    public final SyncController getSession() {
        if (session == null)
            session = new SyncController(this);
        return session;
    }

    public final void addListener(MessageListener msg) {
        queue.addListener(msg);
    }

    public final PendingRequest getTask() {
        return task;
    }

    // Creates a new task of the given type, resetting any existing one first
    public final void startTask(int type) {
        if (task == null) {
            task = new PendingRequest(type);
            return;
        }
        task.reset();
        task = new PendingRequest(type);
    }

    public final void closeTask() {
        // Needs a task from startTask and the session and gatherer from start().
        task.reset();
        session.cancel();
        gatherer.stop();
    }

    /**
     * Closes the current task and posts the status message for its type.
     */
    public final void onSyncFinished() {
        // Item order differs by type: type 4 sends localCount, downloadedCount, failedCount and type
        // 5 sends uploadedCount, downloadedCount, failedCount. Ids outside 0 to 5 leave index at its
        // default.
        IndexedItems msg = new IndexedItems();
        switch (task.getSyncMode()) {
            case 0:
                msg.index = 1004;
                break;

            case 5:
                msg.index = 1104;
                msg.items.addElement(String.valueOf(task.uploadedCount));
                msg.items.addElement(String.valueOf(task.downloadedCount));
                msg.items.addElement(String.valueOf(task.failedCount));
                break;

            case 4:
                msg.index = 1100;
                msg.items.addElement(String.valueOf(task.localCount));
                msg.items.addElement(String.valueOf(task.downloadedCount));
                msg.items.addElement(String.valueOf(task.failedCount));
                break;

            case 3:
                msg.index = 1101;
                msg.items.addElement(String.valueOf(task.downloadedCount));
                msg.items.addElement(String.valueOf(task.failedCount));
                break;

            case 2:
                msg.index = 1102;
                msg.items.addElement(String.valueOf(task.uploadedCount));
                break;

            case 1:
                msg.index = 1103;
                msg.items.addElement(String.valueOf(task.uploadedCount));
                break;
        }
        // The task values are already copied into the message as strings, so resetting the task
        // here does not change what the UI gets.
        closeTask();
        queue.post(msg, 5);
    }

    public final void checkUpdate() {
        session.sendUpdateRequest();
    }

    public final void startMergeUpload() {
        startTask(1);
        resumeSession();
    }

    public final void startOverwriteUpload() {
        startTask(2);
        resumeSession();
    }

    public final void startMergeDownload() {
        startTask(3);
        resumeSession();
    }

    public final void startOverwriteDownload() {
        startTask(4);
        resumeSession();
    }

    /**
     * False while the session holds a pending request.
     */
    public final boolean needsLogin() {
        return !session.hasPending();
    }

    /**
     * Restarts the session only when a request is pending; otherwise it does nothing.
     */
    private void resumeSession() {
        if (session.hasPending()) {
            session.resetState();
            session.resendPending();
            return;
        } else {
            return;
        }
    }

    public final Vector getSupportedFields() {
        return gatherer.getSupportedFields();
    }

    public final Vector getTelAttributes() {
        return gatherer.getTelAttributes();
    }

    // For task types 1 and 2 reports progress first, then hands the records to the session
    public final void onTransferDone(Vector vector, boolean flag) {
        int percent = 0;
        // Types other than 1 and 2 skip the progress message and go straight to the upload.
        if (task.getSyncMode() != 1 && task.getSyncMode() != 2) {
            task.lastBatch = !flag;
            session.uploadContacts(vector);
            return;
        } else {
            IndexedItems msg = new IndexedItems();
            msg.index = 3002;
            if (0 == task.localCount) {
                percent = 100;
            } else {
                int count = vector != null ? vector.size() : 0;
                int counts = count * 100;
                // Halved, so this phase reports at most 50 when count is not above localCount.
                // Example: 20 records, localCount 50 gives 2000/50/2 = 20. A null vector counts as
                // 0 and a zero localCount gives 100.
                percent = counts / task.localCount / 2;
            }
            msg.items.addElement(new Integer(percent));
            queue.post(msg, 5);
            task.lastBatch = !flag;
            session.uploadContacts(vector);
            return;
        }
    }

    public final void overwritePhone() {
        IndexedItems msg = new IndexedItems();
        msg.index = 3003;
        msg.items.addElement(new Integer(-1));
        queue.post(msg, 5);
        gatherer.requestDeleteAll();
    }

    // Switches the current task to type 1 and continues the session
    public final void mergeToServer() {
        IndexedItems msg = new IndexedItems();
        msg.index = 3002;
        msg.items.addElement(new Integer(-1));
        queue.post(msg, 5);
        // The id is changed before the state is copied and resendPending() runs, so the session
        // continues as type 1. session.pending must not be null.
        task.setSyncMode(1);
        session.pending.stateCode = session.getStateCode();
        session.resendPending();
    }

    // Switches the current task to type 3 and continues the session
    public final void mergeToPhone() {
        IndexedItems msg = new IndexedItems();
        msg.index = 3003;
        msg.items.addElement(new Integer(-1));
        queue.post(msg, 5);
        task.setSyncMode(3);
        session.pending.stateCode = session.getStateCode();
        session.resendPending();
    }

    public final void saveDownloaded(Vector items) {
        gatherer.importItems(items);
    }

    // Continues work for task types 3, 4 and 5
    public final void onContactsDeleted() {
        // Ids 0, 1 and 2 do nothing.
        switch (task.getSyncMode()) {
            case 3:
            case 5:
                session.sendDownloadRequest();
                break;

            case 4:
                // Type 4 takes the first branch of onTransferDone, so lastBatch becomes true and
                // uploadContacts receives null.
                onTransferDone(null, false);
                break;
        }
    }

    public final void sendProgress(Integer val) {
        IndexedItems msg = new IndexedItems();
        msg.index = 1105;
        msg.items.addElement(val);
        queue.post(msg, 5);
    }

    public final void onLoginFailed() {
        IndexedItems msg = new IndexedItems();
        msg.index = 1002;
        queue.post(msg, 5);
    }

    // Posts an image message, followed by a 3004 message
    public final void showVerifyImage(Image image) {
        IndexedItems msg = new IndexedItems();
        msg.items.addElement(image);
        msg.index = 1005;
        queue.post(msg, 5);
        IndexedItems msg1 = new IndexedItems();
        msg1.index = 3004;
        msg1.items.addElement(new Integer(-1));
        queue.post(msg1, 5);
    }

    public final void refreshVerifyImage() {
        // task.loginResponse must already be set.
        session.downloadUrl(task.loginResponse.content);
    }

    public final void sendVerifyCode(String s) {
        getSession().loginWithVerifyCode(s);
    }

    public final void onBookPasswordRequired() {
        IndexedItems msg = new IndexedItems();
        msg.index = 1011;
        queue.post(msg, 5);
        IndexedItems msg1 = new IndexedItems();
        msg1.index = 3004;
        msg1.items.addElement(new Integer(-1));
        queue.post(msg1, 5);
    }

    // Posts the status for task type 0, otherwise a 3001 message
    public final void onLoginSuccess() {
        if (task.getSyncMode() == 0) {
            onSyncFinished();
            return;
        }
        IndexedItems msg = new IndexedItems();
        msg.index = 3001;
        msg.items.addElement(new Integer(-1));
        queue.post(msg, 5);
    }

    public final void onLoginRejected() {
        IndexedItems msg = new IndexedItems();
        msg.index = 1008;
        queue.post(msg, 5);
    }

    public final void onBookPasswordWrong() {
        IndexedItems msg = new IndexedItems();
        msg.index = 1009;
        queue.post(msg, 5);
    }

    public final void onSessionExpired() {
        closeTask();
        IndexedItems msg = new IndexedItems();
        msg.index = 10;
        queue.post(msg, 5);
    }

    // Compares the gathered count with the expected total for the current task
    public final void onSessionReady() {
        int progress = 0;
        int total = 0;
        IndexedItems progressMsg = new IndexedItems();
        switch (task.getSyncMode()) {
            case 1:
                progressMsg = new IndexedItems();
                progressMsg.index = 3002;
                progressMsg.items.addElement(new Integer(-1));
                queue.post(progressMsg, 5);
                gatherer.requestExport();
                break;

            case 2:
                progress = gatherer.getCount();
                // localCount is overwritten with the gathered count; it later divides the
                // percentages in onTransferDone and onUploadProgress.
                task.localCount = progress;
                total = task.serverInfo.total;
                // Example: 40 gathered of 50 expected posts 1106 with "40" and "10".
                if (progress < total) {
                    progressMsg = new IndexedItems();
                    progressMsg.items.addElement(String.valueOf(progress));
                    progressMsg.items.addElement(String.valueOf(total - progress));
                    progressMsg.index = 1106;
                    queue.post(progressMsg, 5);
                } else {
                    progressMsg = new IndexedItems();
                    progressMsg.index = 3002;
                    progressMsg.items.addElement(new Integer(-1));
                    queue.post(progressMsg, 5);
                    gatherer.requestExport();
                }
                break;

            case 5:
                gatherer.requestExport();
                break;

            case 3:
                progressMsg = new IndexedItems();
                progressMsg.index = 3003;
                progressMsg.items.addElement(new Integer(-1));
                queue.post(progressMsg, 5);
                gatherer.requestExport();
                break;

            case 4:
                progress = gatherer.getCount();
                task.localCount = progress;
                total = task.serverInfo.total;
                // The reverse of type 2: 1107 is posted only when more were gathered than
                // expected, with the total and the excess; otherwise the phone is overwritten.
                if (progress > total) {
                    progressMsg = new IndexedItems();
                    progressMsg.index = 1107;
                    progressMsg.items.addElement(String.valueOf(total));
                    progressMsg.items.addElement(String.valueOf(progress - total));
                    queue.post(progressMsg, 5);
                } else {
                    overwritePhone();
                }
                break;
        }
    }

    // Reports task.uploadedCount as a percentage of task.localCount
    public final void onUploadProgress() {
        // Example: uploadedCount 30, localCount 120 gives 3000/120 = 25. A zero localCount
        // reports 100 rather than dividing.
        int percent = ((0 != task.localCount) ? ((task.uploadedCount * 100) / task.localCount) : 100);
        IndexedItems msg = new IndexedItems();
        msg.index = 3002;
        msg.items.addElement(new Integer(percent));
        queue.post(msg, 5);
    }

    // Reports task.downloadedCount as a percentage of the expected total
    public final void onDownloadProgress() {
        // A zero total reports 100 rather than dividing.
        int percent = ((0 != task.serverInfo.total) ? ((task.downloadedCount * 100) / task.serverInfo.total) : 100);
        IndexedItems msg = new IndexedItems();
        msg.index = 3003;
        msg.items.addElement(new Integer(percent));
        queue.post(msg, 5);
    }

    public final void promptUpdate(String s) {
        IndexedItems msg = new IndexedItems();
        msg.index = 1001;
        msg.items.addElement(s);
        queue.post(msg, 5);
    }

    public final void uploadNextBatch() {
        gatherer.requestExport();
    }

    public final void downloadNextPage() {
        session.sendDownloadRequest();
    }

    public final void onRetryLimitReached() {
        closeTask();
        // Cleared after closeTask, so getAccount returns "" from here on.
        session.pending = null;
        IndexedItems msg = new IndexedItems();
        msg.index = 1003;
        queue.post(msg, 5);
    }

    public final void onRequestTimeout() {
        closeTask();
        IndexedItems msg = new IndexedItems();
        msg.index = 2001;
        queue.post(msg, 5);
    }

    public final void onNetworkError() {
        closeTask();
        IndexedItems msg = new IndexedItems();
        msg.index = 2002;
        queue.post(msg, 5);
    }

    public final void onTaskTimeout() {
        closeTask();
        IndexedItems msg = new IndexedItems();
        msg.index = 2003;
        queue.post(msg, 5);
    }
}
