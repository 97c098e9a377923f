/*
 * Wraps a VCardContacts store behind a request queue. enqueueRequest puts FieldEntry requests into
 * a BlockingBuffer; the static accessors give the WorkerThread, built with this object, the
 * running and needsOpen flags, the queue and processRequest, which runs one entry against the
 * store and posts a SyncResult. dispatch then forwards selected results to a SessionController.
 * Store access is synchronized on this object, so calls from the worker and from screens such as
 * getCount do not interleave.
 */
package unnamed;

import java.util.Vector;

public final class PimSyncCommunicator extends EventDispatcher
        implements Runnable {

    private BlockingBuffer requestQueue;    // 内部请求队列
    private WorkerThread handler;           // 工作线程
    private VCardContacts pimStore;         // vCard联系人存储
    private Vector supportedFields;         // 联系人字段ID缓存
    private Vector telAttributes;           // 群组字段ID缓存
    private boolean needsOpen;              // open() 完成前为 true
    private boolean running;                // 运行状态

    /**
     * The worker is built here but started only by start.
     */
    public PimSyncCommunicator() {
        this.requestQueue = new BlockingBuffer();
        this.handler = new WorkerThread(this);
        this.pimStore = null;
        this.supportedFields = null;
        this.telAttributes = null;
        this.needsOpen = true;
        this.running = false;
    }

    // ================================================================
    // 公共 API：PIM 操作方法
    // ================================================================

    /**
     * 打开PIM通讯录，初始化 VCardContacts 存储。
     */
    public final synchronized void open() {
        try {
            // If the VCardContacts constructor throws, the exception is printed and pimStore stays
            // null; the id lists are then empty.
            this.pimStore = new VCardContacts();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 首次打开时缓存联系人ID列表
        this.supportedFields = this.getSupportedFields();
        // Each getter builds its list only while the cached one is null, so a list already cached,
        // even an empty one, is kept by this call.
        this.telAttributes = this.getTelAttributes();
        // This is cleared last, so needsOpen reports true until open() has finished.
        this.needsOpen = false;
    }

    /**
     * 关闭PIM通讯录，释放资源。
     */
    public final synchronized void close() {
        // With no store the resulting exception is caught and printed, as is any failure of
        // resetItems.
        try {
            this.pimStore.resetItems();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 删除本地通讯录中的全部联系人。
     * @return deleteAllContacts 的结果，存储未打开时为 false
     */
    private synchronized boolean deleteAllContacts() {
        // False when there is no store; otherwise the store's own answer.
        boolean needsCleanup = false;
        if (this.pimStore != null) {
            needsCleanup = this.pimStore.deleteAllContacts();
        }
        return needsCleanup;
    }

    /**
     * 获取本地通讯录中的联系人数量。
     * @return 联系人数量
     */
    public final synchronized int getCount() {
        // 0 when there is no store or counting throws.
        int count = 0;
        if (this.pimStore != null) {
            try {
                count = this.pimStore.countItems();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 导入一条联系人到本地通讯录。
     * @param vcard vCard 文本
     * @return 导入成功后的联系人ID
     */
    private synchronized String importVCard(String vcard) {
        return this.pimStore.importVCard(vcard);
    }

    /**
     * 批量获取本地通讯录中的联系人。
     * @return 联系人列表 (Vector)
     */
    private synchronized Vector exportContacts() {
        Vector contacts = new Vector();
        // The store is asked with SyncConfig.mediumChunkSize and its Vector is returned as is;
        // unlike getCount, there is no null check on the store.
        contacts = this.pimStore.exportContacts(SyncConfig.mediumChunkSize);
        return contacts;
    }

    /**
     * 判断是否已达到同步限制。
     * @return 是否已满
     */
    public final synchronized boolean isLimitReached() {
        return this.pimStore.isLimitReached();
    }

    /**
     * 获取联系人字段ID列表。
     * @return 联系人字段ID列表
     */
    public final synchronized Vector getSupportedFields() {
        // The list is built once and the same Vector is returned afterwards. A null array from the
        // store, or no store, gives an empty list.
        if (this.supportedFields == null) {
            int[] ids = this.pimStore == null ? null : this.pimStore.getSupportedFields();
            this.supportedFields = new Vector();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    this.supportedFields.addElement(new Integer(ids[i]));
                }
            }
        }
        return this.supportedFields;
    }

    /**
     * 获取群组字段ID列表。
     * @return 群组字段ID列表
     */
    public final synchronized Vector getTelAttributes() {
        // Built once like getSupportedFields, from the store's supported phone attributes.
        if (this.telAttributes == null) {
            int[] ids = this.pimStore == null ? null : this.pimStore.getSupportedPhoneAttributes();
            this.telAttributes = new Vector();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    this.telAttributes.addElement(new Integer(ids[i]));
                }
            }
        }
        return this.telAttributes;
    }

    // ================================================================
    // 请求入队 API
    // ================================================================

    /**
     * 请求入队（仅在运行中时）。
     * @param entry 请求条目
     * @return 始终为 null
     */
    public final String enqueueRequest(FieldEntry entry) {
        // Null entries, and any entry while not running, are dropped without notice; an exception
        // from put is printed.
        String result = null;
        if (entry == null) {
            return result;
        }
        try {
            if (!this.running) {
                return result;
            }
            this.requestQueue.put(entry);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // ================================================================
    // 启动与停止
    // ================================================================

    public final void start() {
        // The running flag prevents a second start. It is set before the worker starts, so
        // isRunning already returns true when the worker runs.
        if (this.running) {
            throw new IllegalStateException("HttpCommunicator already in using or disposed!");
        }
        this.running = true;
        this.handler.start();
        super.start();
    }

    public final void stop() {
        // running is cleared first, so enqueueRequest stops accepting entries before the buffer is
        // closed.
        this.running = false;
        this.requestQueue.close();
        super.stop();
    }

    // ================================================================
    // EventDispatcher 抽象方法实现
    // ================================================================

    public final void dispatch(Object target, Object data) {
        // Target must be a SessionController and data a SyncResult; null for either is ignored.
        if (target == null || data == null) {
            return;
        }
        SessionController session = (SessionController) target;
        SyncResult result = (SyncResult) data;
        int type = result.resultCode;
        // Only the seven codes processRequest can produce are forwarded, with the payload Vector;
        // any other code is dropped.
        switch (type) {
        case 10000:
        case 10001:
        case 10002:
        case 10003:
        case 20001:
        case 20002:
        case 20003:
            session.dispatch(result.resultCode, result.payload);
            break;
        default:
            break;
        }
    }

    // ================================================================
    // 供工作线程使用的访问方法
    // ================================================================

    static boolean isRunning(PimSyncCommunicator comm) {
        return comm.running;
    }

    static boolean needsOpen(PimSyncCommunicator comm) {
        return comm.needsOpen;
    }

    static BlockingBuffer getRequestQueue(PimSyncCommunicator comm) {
        return comm.requestQueue;
    }

    /**
     * 处理单个请求，并把结果以 SyncResult 发出。
     */
    static void processRequest(PimSyncCommunicator comm, FieldEntry entry) {
        // entry.action selects the operation: 0 imports entry.value as a vCard, 1 deletes all
        // contacts, 2 exports, 3 counts; other values post nothing. Each result is posted with the
        // argument 5.
        switch (entry.action) {
        case 0: {
            String id = comm.importVCard(entry.value);
            SyncResult result = new SyncResult();
            // Success needs an id that parses to a non-negative integer: "12" gives 10000 with
            // payload [key, "12"], while null or "-3" gives 20001 with [key, "-1"].
            if (id != null && Integer.valueOf(id).intValue() >= 0) {
                result.resultCode = 10000;
            } else {
                result.resultCode = 20001;
                id = "-1";
            }
            result.payload.addElement(entry.key);
            result.payload.addElement(id);
            comm.post(result, 5);
            return;
        }
        case 1: {
            boolean done = comm.deleteAllContacts();
            SyncResult result = new SyncResult();
            // 10002 on success, 20002 otherwise, with an empty payload.
            if (done) {
                result.resultCode = 10002;
            } else {
                result.resultCode = 20002;
            }
            comm.post(result, 5);
            return;
        }
        case 2: {
            Vector entries = comm.exportContacts();
            SyncResult result = new SyncResult();
            // An empty export counts as failure only when the store still reports contacts: 0
            // exported of 25 gives 20003, 0 of 0 gives 10001. The Vector goes in the payload
            // either way.
            if (entries.size() == 0 && comm.getCount() != 0) {
                result.resultCode = 20003;
            } else {
                result.resultCode = 10001;
            }
            result.payload.addElement(entries);
            comm.post(result, 5);
            return;
        }
        case 3: {
            int count = comm.getCount();
            SyncResult result = new SyncResult();
            result.resultCode = 10003;
            // The count is boxed as an Integer, the only payload element.
            result.payload.addElement(new Integer(count));
            comm.post(result, 5);
            break;
        }
        default:
            break;
        }
    }
}
