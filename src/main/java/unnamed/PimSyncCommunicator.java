package unnamed;

import java.util.Vector;

/**
 * Runs PIM contact operations on a WorkerThread. Requests queue in a BlockingBuffer, and each one
 * produces a SyncResult that is posted back as an event.
 */
public final class PimSyncCommunicator extends EventDispatcher
        implements Runnable {

    private BlockingBuffer communicator;    // 内部请求队列
    private WorkerThread handler;           // 工作线程
    private VCardContacts pimStore;         // vCard联系人存储
    private Vector contactIds;              // 联系人字段ID缓存
    private Vector groupIds;                // 群组字段ID缓存
    private boolean initialized;            // open() 完成前为 true
    private boolean busy;                   // 运行状态

    public PimSyncCommunicator() {
        this.communicator = new BlockingBuffer();
        this.handler = new WorkerThread(this);
        this.pimStore = null;
        this.contactIds = null;
        this.groupIds = null;
        this.initialized = true;
        this.busy = false;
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
        this.contactIds = this.getContactIdList();
        this.groupIds = this.getGroupIdList();
        // This is cleared last, so isInitialized reports true until open() has finished.
        this.initialized = false;
    }

    /**
     * 关闭PIM通讯录，释放资源。
     */
    public final synchronized void close() {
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
    private synchronized boolean hasPendingData() {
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
     * @param xFriend X-Friend 属性值
     * @return 导入成功后的联系人ID
     */
    private synchronized String findEntryId(String xFriend) {
        return this.pimStore.importVCard(xFriend);
    }

    /**
     * 批量获取本地通讯录中的联系人。
     * @return 联系人列表 (Vector)
     */
    private synchronized Vector fetchAllEntries() {
        Vector contacts = new Vector();
        contacts = this.pimStore.exportContacts(SyncConfig.mediumChunkSize);
        return contacts;
    }

    /**
     * 判断是否已达到同步限制。
     * @return 是否已满
     */
    public final synchronized boolean isStoreEmpty() {
        return this.pimStore.isLimitReached();
    }

    /**
     * 获取联系人字段ID列表。
     * @return 联系人字段ID列表
     */
    public final synchronized Vector getContactIdList() {
        // The list is built once and the same Vector is returned afterwards. A null array from the
        // store, or no store, gives an empty list.
        if (this.contactIds == null) {
            int[] ids = this.pimStore == null ? null : this.pimStore.getSupportedFields2();
            this.contactIds = new Vector();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    this.contactIds.addElement(new Integer(ids[i]));
                }
            }
        }
        return this.contactIds;
    }

    /**
     * 获取群组字段ID列表。
     * @return 群组字段ID列表
     */
    public final synchronized Vector getGroupIdList() {
        if (this.groupIds == null) {
            int[] ids = this.pimStore == null ? null : this.pimStore.getSupportedPhoneAttributes();
            this.groupIds = new Vector();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    this.groupIds.addElement(new Integer(ids[i]));
                }
            }
        }
        return this.groupIds;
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
        // The result is always null. A null entry, or a call while the communicator is not
        // running, is dropped without being queued. An exception from put is printed and
        // swallowed.
        String result = null;
        if (entry == null) {
            return result;
        }
        try {
            if (!this.busy) {
                return result;
            }
            this.communicator.put(entry);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // ================================================================
    // 启动与停止
    // ================================================================

    public final void start() {
        // The busy flag prevents a second start. It is set before the worker starts, so isBusy
        // already returns true when the worker runs.
        if (this.busy) {
            throw new IllegalStateException("HttpCommunicator already in using or disposed!");
        }
        this.busy = true;
        this.handler.start();
        super.start();
    }

    public final void stop() {
        // busy is cleared first, so enqueueRequest stops accepting entries before the buffer is
        // closed.
        this.busy = false;
        this.communicator.close();
        super.stop();
    }

    // ================================================================
    // EventDispatcher 抽象方法实现
    // ================================================================

    public final void dispatch(Object target, Object data) {
        // Only the listed codes reach the session: 1000x codes for success and 2000x codes for
        // failure. Other codes, and a null target or data, are ignored.
        if (target == null || data == null) {
            return;
        }
        SessionController session = (SessionController) target;
        SyncResult result = (SyncResult) data;
        int type = result.resultCode;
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

    static boolean isBusy(PimSyncCommunicator comm) {
        return comm.busy;
    }

    static boolean isInitialized(PimSyncCommunicator comm) {
        return comm.initialized;
    }

    static BlockingBuffer getRequestQueue(PimSyncCommunicator comm) {
        return comm.communicator;
    }

    /**
     * 处理单个请求，并把结果以 SyncResult 发出。
     */
    static void processRequest(PimSyncCommunicator comm, FieldEntry entry) {
        // Type 0 imports a vCard and type 1 deletes all contacts. Type 2 exports contacts and type
        // 3 counts them. Any other type posts nothing.
        switch (entry.index) {
        case 0: {
            String id = comm.findEntryId(entry.value);
            SyncResult result = new SyncResult();
            // Any id that is null or negative is reported as failure 20001 with the id replaced by
            // "-1". The payload is always [key, id].
            if (id != null && Integer.valueOf(id).intValue() >= 0) {
                result.resultCode = 10000;
            } else {
                result.resultCode = 20001;
                id = "-1";
            }
            result.payload.addElement(entry.title);
            result.payload.addElement(id);
            comm.post(result, 5);
            return;
        }
        case 1: {
            boolean done = comm.hasPendingData();
            SyncResult result = new SyncResult();
            if (done) {
                result.resultCode = 10002;
            } else {
                result.resultCode = 20002;
            }
            comm.post(result, 5);
            return;
        }
        case 2: {
            Vector entries = comm.fetchAllEntries();
            SyncResult result = new SyncResult();
            // Export fails only when nothing came back while the store still holds contacts. An
            // empty store gives success 10001 with an empty list.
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
            // Counting always reports success, with the count as an Integer in the payload.
            result.resultCode = 10003;
            result.payload.addElement(new Integer(count));
            comm.post(result, 5);
            break;
        }
        default:
            break;
        }
    }
}
