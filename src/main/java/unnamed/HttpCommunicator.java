/*
 * Runs HTTP requests on a pool of worker threads fed by a priority queue, and reports progress,
 * completion and errors as indexed messages through a dispatcher. execute opens a connection,
 * either directly or through a fixed proxy host as the static network mode selects, and writes any
 * POST body. It then checks the response code and hands 200 and 206 replies to readResponse, which
 * streams the body, inflating it when the reply is encoded. Byte totals, upload overhead and the
 * network mode are kept in Storage and reloaded by the constructor. open must run before send
 * accepts anything; close stops the queue and the dispatcher, and may switch the network mode if
 * no request has ever succeeded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 *
 * 通信层
 *
 */
public final class HttpCommunicator {
    /**
     * Failure counts keyed by the scheme-and-host string from getHostBase. Any successful response
     * clears the whole table, and each IOException adds one for its own host.
     */
    private static Hashtable hostCounts = new Hashtable(3);
    /**
     * Set when the first response code is read. isInitialized reports it, and close uses it to
     * decide whether to rotate the network mode.
     */
    private static boolean firstRequestDone = false;
    /**
     * Start time of the most recent execute, or -1 before any request; close compares it against a
     * 90-second limit.
     */
    private static long lastRequestTime = -1;

    public static final Object LOCK;
    private static boolean started = false;

    private String proxyHost = null;
    private BlockingBuffer requestQueue = new BlockingBuffer();
    private HttpWorker[] threads;
    /**
     * The constructor drops this to 0 when threadCount is 1 or less, so a single worker runs at
     * normal priority.
     */
    private int highPriorityCount = 1; // The number of high priority threads
    private final int threadCount; // The number of threads
    private boolean running = false;
    // 网络模式: 1 直连, 2 经代理80端口, 3 经代理9201端口
    private static int networkMode = 1;
    /**
     * Mode read from storage; 0 means nothing was stored and leaves networkMode at 1.
     */
    private static int savedNetworkMode = 0;

    /**
     * Persisted download total: body bytes plus estimated header bytes, summed over all finished
     * responses.
     */
    private static long totalBytes = 0;
    /**
     * Persisted upload total, which saveOverhead replaces with a running sum on each POST.
     */
    private static long requestOverhead = 1;

    //是否开启gzip
    private boolean gzipEnabled = SyncConfig.gzipEnabled;

    private MessageDispatcher dispatcher = new MessageDispatcher();

    /**
     * Polled by the splash thread as a second way out of its wait loop.
     */
    public static boolean stopRequested = false;

    /**
     * Zeroes only the in-memory counters; the stored values stay as they are until the next save.
     */
    public static void resetCounters() {
        totalBytes = 0;
        requestOverhead = 0;
    }

    private HttpCommunicator(int threadCount) {
        this.threadCount = threadCount;
        // Worker slots below highPriorityCount get MAX_PRIORITY and the rest NORM_PRIORITY. For
        // example, threadCount 3 gives one max-priority worker and two normal ones.
        if (highPriorityCount >= threadCount) {
            highPriorityCount = 0;
        }
        this.threads = new HttpWorker[threadCount];

        // 创建高优先级线程
        for (int i = 0; i < highPriorityCount; ++i) {
            this.threads[i] = new HttpWorker(this);
            this.threads[i].setPriority(Thread.MAX_PRIORITY);
        }

        // 创建普通优先级线程
        for (int i = highPriorityCount; i < threadCount; ++i) {
            this.threads[i] = new HttpWorker(this);
            this.threads[i].setPriority(Thread.NORM_PRIORITY);
        }

        // Reload the persisted counters and mode so that totals and the chosen route survive
        // restarts.
        totalBytes = Storage.getLong(131073);
        requestOverhead = Storage.getLong(131074);
        savedNetworkMode = Storage.getInt(65537);
        if (savedNetworkMode == 0) {
            networkMode = 1;
        } else {
            networkMode = savedNetworkMode;
        }
    }

    private static HttpCommunicator instance = null;

    public static HttpCommunicator getInstance(int threadCount) {
        // threadCount matters only on the first call; later calls return the existing instance
        // unchanged.
        if (instance == null) {
            instance = new HttpCommunicator(threadCount);

        }
        return instance;
    }

    private void postMessage(int id, NetRequest request, Vector bodys) {
        // Wraps the request and its argument vector (possibly null) as items 0 and 1 of a message
        // whose index is the event code. The message is posted to the dispatcher with the value 5,
        // as every post in this class does.
        IndexedItems msg = new IndexedItems();
        msg.index = id;
        msg.items = new Vector(2);
        msg.items.addElement(request);
        msg.items.addElement(bodys);
        dispatcher.post(msg, 5);
    }

    private void updateHostCount(String mUrl, boolean reset) {
        // Synchronized on the shared static table because several workers can report at once. Note
        // that a reset clears every host, not only this URL's host.
        synchronized (hostCounts) {
            if (reset) {
                HttpCommunicator.hostCounts.clear();
            } else {
                String hostBase = getHostBase(mUrl);
                if (HttpCommunicator.hostCounts.containsKey(hostBase)) {
                    Integer integer = (Integer) HttpCommunicator.hostCounts.get(hostBase);
                    Integer integer2 = new Integer(integer.intValue() + 1);
                    HttpCommunicator.hostCounts.put(hostBase, integer2);
                } else {
                    Integer integer = new Integer(1);
                    HttpCommunicator.hostCounts.put(hostBase, integer);
                }
            }
        }
    }

    private boolean isCancelled(NetRequest ml, boolean cancelled) {
        return !this.running || cancelled;
    }

    private void readResponse(NetRequest m, HttpWorker worker, boolean checkWml) throws IOException {
        HttpConnection connection = worker.connection;
        DataInputStream inputStream = null;
        final byte[] buffer = new byte[2048];
        String contentType = null;
        InputStream getInputStream = null;
        String type = ((ContentConnection) connection).getType();
        String encoding = ((ContentConnection) connection).getEncoding();
        try {
            // A missing content type becomes empty, so the indexOf checks below never see null.
            if (type == null) {
                contentType = "";
            } else {
                contentType = type.toLowerCase();
            }
            boolean gzipped = false;
            // A WML reply makes execute run the same request again with the check turned off, so a
            // second WML reply is read as data instead of looping.
            if (checkWml &&
                    (contentType.indexOf("text/vnd.wap.wml") != -1 ||
                    contentType.indexOf("application/vnd.wap.wmlc") != -1)) {
                //返回内容是wml或者wmlc时，不再检查内容类型，重新请求
                execute(m, worker, false);
            } else {
                // Copy the server's Content-Length onto the request; any failure here is ignored
                // so the body is still read.
                try {
                    m.setHeader("Content-Length",
                            connection.getHeaderField("Content-Length"));
                } catch (Exception ex) {

                    //ignore
                }
                //载入http头大小
                m.responseHeaderBytes = measureHeaders(connection);
                //
                inputStream = ((InputConnection) connection).openDataInputStream();

                boolean firstRead = true;
                // Any non-null content encoding is treated as compressed, and the stream is
                // wrapped in an inflater.
                if (encoding != null) {
                    gzipped = true;
                    getInputStream = new InflateInputStream(inputStream, 1024, 1, true);
                } else {
                    gzipped = false;
                    getInputStream = inputStream;
                    // The raw stream is now held only by getInputStream, so the finally block
                    // closes it once rather than twice.
                    inputStream = null;

                }
                boolean finished;
                do {
                    if (isCancelled(m, worker.cancelled)) {
                        throw new IOException("HttpCommunicator closed or msg caceled! url=" + m.getUrl());
                    }
                    int read = 0;
                    try {
                        read = getInputStream.read(buffer);
                    } catch (Exception ex) {

                        // An exception before any data has arrived fails the request. After some
                        // data has been read, it is taken as the end of the stream.
                        if (firstRead) {
                            throw new IOException("IO Exception...");
                        }
                        read = -1;

                    }

                    // finished is true only for a negative read, including the -1 set after a late
                    // exception.
                    finished = read < 0;

                    if (isCancelled(m, worker.cancelled)) {
                        throw new IOException("HttpCommunicator closed or msg caceled! url=" + m.getUrl());
                    }
                    // A zero-byte read is retried after 200 ms rather than treated as the end.
                    if (read == 0) {
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException ex) {

                            //ignore
                        }
                    } else {

                        if (read > 0) {

                            // For compressed replies the inflater's own count replaces the total;
                            // otherwise each chunk's length is added to it.
                            if (gzipped) {
                                m.receivedBytes = ((InflateInputStream) getInputStream).getBytesRead();
                            } else {
                                m.receivedBytes += read;
                            }
                        }
                        firstRead = false;

                        // The last argument is false only for the call made at the end of the
                        // stream.
                        m.appendData(buffer, 0, read, !finished);
                        NetRequest[] requests;
                        if (finished) {

                            final NetRequest[] single = new NetRequest[1];
                            single[0] = m;
                            requests = single;
                        } else {
                            requests = new NetRequest[]{
                                        m
                                    };
                        }
                        if (finished) {
                            //
                            Vector body = new Vector(1);
                            // Size is reported in whole kilobytes by integer division; for
                            // example, 5000 bytes gives "4".
                            long kb = m.receivedBytes / 1024L;
                            body.addElement(String.valueOf(kb));
                            if (read > 0) {
                                postMessage(5001, m, body);
                            }
                            if (finished) {
                                // A 5002 message with the kilobyte count, then a 1000 message
                                // carrying the request, mark the end of the reply.
                                postMessage(5002, m, body);
                            }
                            for (int k = 0; k < requests.length; ++k) {
                                final NetRequest request = requests[k];
                                IndexedItems msg = new IndexedItems();
                                msg.index = 1000;
                                msg.items = new Vector(1);
                                msg.items.addElement(request);
                                dispatcher.post(msg, 5);
                            }
                            try {
                                Thread.sleep(5L);
                            } catch (InterruptedException ex) {

                                //ignore
                            }
                        }
                        if (finished) {
                            // Add this reply's body and estimated header bytes to the persisted
                            // download total.
                            totalBytes += m.receivedBytes + m.responseHeaderBytes;

                            //保存数量
                            Storage.setLong(131073, totalBytes);
                        }
                    }
                }
                while (!finished);
            }
        } finally {
            // Close errors are swallowed so they cannot hide an exception thrown by the read loop.
            try {
                if (getInputStream != null) {
                    getInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    protected final void execute(NetRequest m, HttpWorker worker, boolean checkWml) {
        // The mode is read once, so the connection and the mode saved after the first success
        // match even if networkMode changes meanwhile.
        int mode = networkMode;
        boolean failed = false;
        String errMsg = "";//错误描述
        int errorCode = -1;//响应码或错误码

        // Recorded before connecting, so close can tell how long the app has gone without a first
        // success.
        lastRequestTime = System.currentTimeMillis();
        m.setLastTime(lastRequestTime);
        m.reset();

        try {

            // Any connection left over from the worker's previous request is closed before a new
            // one is opened.
            try {
                //关闭上次http请求
                worker.closeConnection();
                //创建http请求连接，并且带上http头
                worker.connection = this.openConnection(m, mode, true, true);
                //如果http请求为null，则抛出
                if (worker.connection == null) {
                    throw new IOException("get http connection fail.");
                }

                if (m.getMethod().equals("POST")) {
                    //如果是post，那么再获取body内容
                    byte[] body;
                    // With a body, Content-Length and the body are written, and the upload total
                    // grows by the body length plus the estimated header bytes. Without a body,
                    // only the header estimate is added.
                    if ((body = m.getBody()) != null) {

                        worker.connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                        worker.output = ((OutputConnection) worker.connection).openOutputStream();
                        worker.output.write(body);
                        saveOverhead(HttpCommunicator.requestOverhead + body.length + m.requestHeaderBytes);
                    } else {
                        worker.connection.setRequestProperty("Content-Length", "0");
                        saveOverhead(HttpCommunicator.requestOverhead + m.requestHeaderBytes);
                    }
                }

                try {
                    // If reading the code fails, errorCode stays -1 and the request ends below as
                    // a failure with that code.
                    errorCode = worker.connection.getResponseCode();
                } catch (Exception ex) {
                        //ignore
                }

                //是否被停止了
                if (isCancelled(m, worker.cancelled)) {
                    // A request that was cancelled, or whose communicator was closed while
                    // waiting, is abandoned here. The finally block then posts no error for it.
                    throw new IOException("HttpCommunicator closed or msg caceled! url=" + m.getUrl());
                }

                //消息通知
                postMessage(5000, m, null);

                //第一次得到响应，保存网络模式
                if (!firstRequestDone) {
                    // Only the first success saves the mode, so later requests never rewrite it
                    // here.
                    firstRequestDone = true;
                    saveNetworkMode(mode);
                }
                // Any success clears the failure counts of all hosts.
                updateHostCount(m.getUrl(), true);
            } catch (IOException ex) {
                // The header estimate is dropped before the exception reaches the outer handlers.
                // A ConnectionNotFoundException also passes through here and still gets its own
                // code, because its handler comes before the IOException handler.
                m.requestHeaderBytes = 0;
                throw ex;
            }

            // Only 200 and 206 have their body read. Any other code becomes a failure whose
            // message holds the code and the server's text.
            if (errorCode == HttpConnection.HTTP_OK
                    || errorCode == HttpConnection.HTTP_PARTIAL) {
                readResponse(m, worker, checkWml);
            } else {
                errMsg = "Response code: " + errorCode;
                errMsg += " " + ((worker.connection == null) ? "" : worker.connection.getResponseMessage());
                failed = true;
            }

        }//参数异常
        catch (IllegalArgumentException ex) {

            ex.printStackTrace();

            errMsg = "IllegalArgumentException: " + ex.getMessage();
            errorCode = 6002;
            failed = true;
        }//连接不支持
        catch (ConnectionNotFoundException ex) {

            ex.printStackTrace();

            errMsg = "ConnectionNotFoundException: " + ex.getMessage();
            errorCode = 6001;
            failed = true;
        }//IO异常
        catch (IOException ex) {

            errMsg = "IOException: " + ex.getMessage();
            errorCode = 6005;
            failed = true;
            // Only I/O failures count against the request's host.
            this.updateHostCount(m.getUrl(), false);
        } catch (SecurityException ex) {

            ex.printStackTrace();

            errMsg = "SecurityException: " + ex.getMessage();
            errorCode = 6003;
            failed = true;
        } catch (Throwable t) {

            t.printStackTrace();

            failed = true;
            errorCode = 6000;
            errMsg = "Throwable(" + t.getClass().getName() + "): " + t.getMessage();
        } finally {
            //关闭连接
            worker.closeConnection();
            //通知出错信息
            try {
                // Failures of cancelled requests, or failures after close, post nothing. Other
                // failures post 5002, then a message indexed by the error code that carries the
                // request and the text.
                if (failed && !isCancelled(m, worker.cancelled)) {
                    this.postMessage(5002, m, null);
                    IndexedItems msg = new IndexedItems();
                    msg.index = errorCode;
                    msg.items = new Vector(2);
                    msg.items.addElement(m);
                    msg.items.addElement(errMsg);
                    dispatcher.post(msg, 5);
                }
            } catch (Throwable t) {

                t.printStackTrace();

                //ignore
            }
        }
    }

    private HttpConnection openConnection(NetRequest m, int mode, boolean withHeaders, boolean ignored) throws IOException {
        HttpConnection open = null;
        String connectUrl;
        //获取名字
        String url = m.getUrl();
        //如果是dttp://
        if (url.startsWith("dttp://")) {
            url = url.substring("dttp://".length());
        }
        //取端口号
        if (url.indexOf(":", "http://".length()) > 0) {
            //取'/'的位置
            int firstsep = url.indexOf('/', "http://".length() + 1);
            //没有找到
            if (firstsep <= 0) {
                //获取主机名
                String lastHost = this.getHostBase(url);
                //没有找到端口
                if (lastHost.indexOf(":", "http://".length()) < 0) {
                    //添加默认端口80
                    url += ":80";
                }
            } else {
                //获得主机名字
                String lastHost = this.getHostBase(url);
                //如果没有找到端口
                if (lastHost.indexOf(":", "http://".length()) < 0) {
                    //插入端口80
                    url = url.substring(0, firstsep) + ":80" + url.substring(firstsep);
                }
            }
        }


        //如果是直连
        if (mode == 1) {
            // Mode 1 opens the URL itself; every other mode connects to a fixed proxy host
            // instead.
            connectUrl = url;
            //强制获取http连接
            open = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        } else {
            //http://
            int prefixLength = "http://".length();

            //找第一个'/'
            int firstHost = url.indexOf('/', prefixLength);

            String lastHost = null;
            String soft = "";

            // With no path, everything after the scheme is the host and the path stays empty.
            if (firstHost < 0) {
                //取得主机名，因为默认端口为80
                lastHost = url.substring(prefixLength);

            } else {
                //主机名为/之前的名字
                lastHost = url.substring(prefixLength, firstHost);
                //路径
                soft = url.substring(firstHost);
            }

            String proxy = "";
            if (mode == 3) {
                proxy = ":9201";
            } else {
                proxy = ":80";//注意插入端口号
            }

            //处理协议之后的字符串，加上代理的ip地址以及端口
            connectUrl = "http://10.0.0.172" + proxy + soft;
            //连接
            open = (HttpConnection) Connector.open(connectUrl, Connector.READ_WRITE, true);
            //
            if (open != null) {
                //在http请求头里设置X-Online-Host
                open.setRequestProperty("X-Online-Host", lastHost);
            }
        }
        //增加头开销
        m.requestHeaderBytes += connectUrl.length();

        //打开失败直接返回
        if (open == null) {
            // The URL length has already been added to the header estimate even when null is
            // returned.
            return null;
        }

        //不设置http请求头，则直接返回
        if (!withHeaders) {
            // Probes skip the method, the headers and the gzip request.
            return open;
        }

        //设置http请求方式
        open.setRequestMethod(m.getMethod());

        //遍历所有http请求头
        final Enumeration enumeration = m.getHeaderNames();
        while (enumeration.hasMoreElements()) {
            //获取键名
            final String key = (String) enumeration.nextElement();
            //通过键获取值
            final String value = m.getHeader(key);
            //设置键值
            open.setRequestProperty(key, value);

            //增加头开销
            m.requestHeaderBytes += ((key == null) ? 4 : key.length());
            //增加头开销
            m.requestHeaderBytes += ((value == null) ? 4 : value.length());
            //加上冒号，空格以及换行符，因此加4
            m.requestHeaderBytes += 4;
        }

        // gzip is requested only if SyncConfig had it enabled when this instance was built, and
        // its header is counted the same way.
        if (gzipEnabled) {
            open.setRequestProperty("Accept-Encoding", "gzip");
            m.requestHeaderBytes += "Accept-Encoding".length() + "gzip".length() + 4;
        }
        return open;
    }

    public static boolean isInitialized() {
        return HttpCommunicator.firstRequestDone;
    }

    private boolean probeNetwork(int mode) {
        HttpConnection getConnection = null;

        // Opens the fixed probe URL in the given mode without headers. Any exception while
        // connecting or reading the response code, including a null connection, gives false, and
        // the connection is closed in every case.
        try {
            NetRequest msg = new NetRequest(50, "http://portal.example/", null);
            getConnection = this.openConnection(msg, mode, false, true);
            getConnection.getResponseCode();
            return true;
        }//IO异常
        catch (IOException ex) {

            return false;
        } catch (Exception ex) {

            return false;
        } finally {
            try {
                if (getConnection != null) {
                    getConnection.close();
                }
            } catch (IOException e) {

                //ignore
            }
        }
    }

    public final void startAsync(final boolean b) {
        // The static started flag makes this run at most once; busy is raised before the attempt
        // thread starts.
        if (HttpCommunicator.started) {
            return;
        }
        HttpCommunicator.started = true;
        busy = true;
        final Boolean flag = new Boolean(true);
        new Thread(new SyncAttemptTask(this, flag)).start();
    }

    public final String send(final NetRequest msg) {
        if (msg == null) {
            return null;
        }

        // Requests are queued by their own priority only while the communicator is running;
        // otherwise they are dropped. Every path returns null.
        try {
            if (this.running) {
                this.requestQueue.put(msg, msg.getPriority());
            }
            return null;
        } catch (Exception ex) {

            ex.printStackTrace();
            return null;
        }
    }

    public final void open() {
        // A second open while running throws. Otherwise each worker thread is started, then the
        // dispatcher.
        if (this.running) {
            throw new IllegalStateException(
                    "HttpCommunicator already in using or disposed!");
        }
        this.running = true;
        for (int i = 0; i < this.threadCount; ++i) {
            this.threads[i].start();
        }

        this.dispatcher.start();
    }

    public final void close() {

        // Clearing running makes send drop new requests and makes isCancelled true for requests in
        // flight.
        this.running = false;
        this.requestQueue.close();
        if (HttpCommunicator.hostCounts != null) {
            HttpCommunicator.hostCounts.clear();
        }
        //终结分发中心
        if (dispatcher != null) {
            dispatcher.stop();
        }
        //一直没有成功连接
        if (!HttpCommunicator.firstRequestDone
                && HttpCommunicator.lastRequestTime > 0L) {
            // When 90 s or more have passed since the last request and no request has ever
            // succeeded, the mode rotates 1 to 2, 2 to 1, or 3 to 1 and is saved, so the next
            // start tries the other route.
            if (System.currentTimeMillis() - HttpCommunicator.lastRequestTime >= 90000L) {
                int networkMode = HttpCommunicator.networkMode;
                switch (networkMode) {
                    case 1: {
                        networkMode = 2;
                        break;
                    }
                    case 2: {
                        networkMode = 1;
                        break;
                    }
                    case 3: {
                        networkMode = 1;
                        break;
                    }
                }
                HttpCommunicator.networkMode = networkMode;
                this.saveNetworkMode(HttpCommunicator.networkMode);
            }
        }


    }

    public static int getNetworkMode() {
        return HttpCommunicator.networkMode;
    }

    private synchronized void saveNetworkMode(int mode) {

        HttpCommunicator.networkMode = mode;
        // The mode is stored as 4 big-endian bytes; for example, 2 becomes 0, 0, 0, 2.
        final byte[] array = new byte[4];
        final int networkMode = HttpCommunicator.networkMode;
        array[0] = (byte) (networkMode >> 24);
        array[1] = (byte) (networkMode >> 16 & 0xFF);
        array[2] = (byte) (networkMode >> 8 & 0xFF);
        array[3] = (byte) networkMode;
        Storage.writeBytes(65537, array, true);
    }

    public final void cancel() {
        // Pending requests are dropped and every worker is flagged, so the isCancelled checks in
        // execute and readResponse abort its current request.
        this.requestQueue.clear();
        for (int i = 0; i < this.threadCount; ++i) {
            this.threads[i].cancelled = true;
        }
    }

    private static void saveOverhead(long overhead) {
        // This replaces the total rather than adding to it; callers pass the old total plus the
        // new bytes.
        HttpCommunicator.requestOverhead = overhead;
        Storage.setLong(131074, HttpCommunicator.requestOverhead);
    }

    public final void setCallback(final Callback c) {

        if (dispatcher != null) {
            dispatcher.addListener(c);
        }
    }

    private static int measureHeaders(HttpConnection connection) {
        //http头大小默认为15
        int size = 15;
        // Starting from 15, each header adds its key length plus 2 and its value length plus 2;
        // for example, Content-Type: text/html adds 14 + 11 = 25. The count stops at the first
        // null key or IOException.
        for (int index = 0; ; ++index) {

            try {
                //key
                String headerFieldKey = connection.getHeaderFieldKey(index);
                if (headerFieldKey == null) {
                    break;
                }
                //value
                String headerField = connection.getHeaderField(index);
                //加上冒号以及换行符，占2 +：key长度
                size += 2 + headerFieldKey.length();
                //如果存在value
                if (headerField != null) {
                    //加上冒号与换行符2 + value长度
                    size += 2 + headerField.length();
                }
            } catch (IOException ex) {

                break;
            }
        }
        return size;
    }

    private String getHostBase(String str) {
        int i = 0;
        int start = 0;
        for (int len = str.length(); i < len; ++i) {
            int ch = str.charAt(i);
            // '/'
            if (ch == '/') {
                if (i + 1 < len && (int) str.charAt(i + 1) == '/') {
                    start = i + 2;
                    ++i;
                } else {
                    break;
                }
            } else if (ch == '?') {
                break;
            }
        }
        //寻找主机后面第一个斜杠位置
        final int firstsep = str.indexOf('/', start);
        //如果找到了
        if (firstsep > 0) {
            //获取主机名
            str = str.substring(0, firstsep);
        }
        return str;
    }
 
    // 网络检测进行中: 工作线程在LOCK上等待
    private static boolean busy = false;
    // 2 表示网络检测失败
    private static int state = 0;

    /**
     * Package-level accessors that expose private state of a given instance to other classes in
     * the package.
     */
    static boolean isRunning(HttpCommunicator owner) {
        return owner.running;
    }

    static BlockingBuffer getRequestQueue(HttpCommunicator owner) {
        return owner.requestQueue;
    }

    static Object getWaitObject(HttpCommunicator owner) {
        return owner.proxyHost;
    }

    /**
     * True from startAsync until setBusy clears it.
     */
    static boolean shouldWakeWaiters() {
        return busy;
    }

    static boolean tryNetwork(HttpCommunicator owner, int mode) {
        return owner.probeNetwork(mode);
    }

    static void setInitialized(boolean initialized) {
        firstRequestDone = initialized;
    }

    static void applyNetworkMode(HttpCommunicator owner, int mode) {
        owner.saveNetworkMode(mode);
    }

    static void setState(int s) {
        state = s;
    }

    static void setBusy(boolean b) {
        busy = b;
    }

    /**
     * True unless setState has stored 2.
     */
    static boolean networkAvailable() {
        return state != 2;
    }

    static {
        // Single shared monitor, created once when the class loads.
        LOCK = new Object();//同步锁

    }
}
