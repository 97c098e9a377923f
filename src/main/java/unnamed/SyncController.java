/*
 * Runs one contact sync session over an HttpCommunicator. Each send method builds a protocol
 * packet, encrypts it with RequestUtil.signKey and tags the NetRequest with a type: 0 login, 1
 * session init, 2 upload, 3 download, 4 plain GET, 5 update check. It then passes the request to
 * setRequest, which records it as outstanding. Responses arrive in onResult, which clears that
 * record, branches on the type, stores results in the host's shared task object and then either
 * sends the next request or calls the host back. start must run before any send, because it
 * creates the connection and a 500 ms timer that dispose later stops.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;

public class SyncController implements Callback
{

    private SyncController2 host;
    private HttpCommunicator connection;
    /**
     * Client info built after a successful login. resendPending sends it again to re-open the
     * session after a 401 or 500, and hasPending reports whether it is set.
     */
    public ClientInfo pending;
    /**
     * The request currently outstanding; it is cleared when a response arrives or on cancel.
     */
    private NetRequest request;
    /**
     * The plain password from the last login, kept so a successful login can store it.
     */
    private String password;
    private Timer timer;

    public SyncController(SyncController2 owner)
    {
        host = null;
        connection = null;
        pending = null;
        request = null;
        password = null;
        host = owner;

    }

    public final void start()
    {
        // connection stays null until this runs, so every send method and dispose rely on start
        // having been called first.
        connection = HttpCommunicator.getInstance(SyncConfig.threadCount);
        connection.startAsync(true);
        connection.open();
        connection.setCallback(this);
        timer = new Timer();
        TimeoutTask task = new TimeoutTask(this);
        // Runs a TimeoutTask at once and then every 500 ms until dispose cancels the timer.
        timer.schedule(task, 0L, 500L);
    }

    public final void dispose()
    {
        connection.close();
        timer.cancel();
    }

    /**
     * Drops the outstanding request and the kept password before cancelling network activity.
     */
    public final void cancel()
    {
        request = null;
        password = null;
        connection.cancel();
    }

    private void setRequest(NetRequest httpRequest)
    {
        // The request is recorded before sending, so it is set by the time any response can reach
        // onResult.
        request = httpRequest;
        connection.send(httpRequest);
    }

    /**
     * Builds an update check (type 5) with fixed phone type 4, client type 4 and version code 1;
     * its answer is handled in onResult case 5.
     */
    public final void sendUpdateRequest()
    {
        UserInfo userInfo = new UserInfo();
        userInfo.deviceId = RequestUtil.getImei();
        userInfo.clientCode = RequestUtil.clientCode;
        PhoneType phoneType = new PhoneType();
        phoneType.type = 4;
        ClientVersionInfo versionInfo = new ClientVersionInfo();
        versionInfo.clientType = 4;
        versionInfo.versionCode = 1;
        versionInfo.versionName = "buildno=0035&version=1&productid=3";
        Vector versions = new Vector();
        versions.addElement(versionInfo);
        NetRequest httpRequest = new NetRequest(5, "http://sync.example", null);
        byte packet[] = ProtocolMessages.buildUpdateRequest(phoneType, userInfo, versions);
        httpRequest.setBody(NetRequest.encrypt(packet, ListItem.getLatin1Bytes(RequestUtil.signKey)));
        httpRequest.setMethod("POST");
        httpRequest.setPriority(5);
        setRequest(httpRequest);
    }

    public final void login(String account, String password)
    {
        // Counters and two stored values are reset before a fresh login.
        resetState();
        this.password = password;
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.clientCode = RequestUtil.clientCode;
        loginRequest.deviceId = RequestUtil.getImei();
        loginRequest.account = account;
        // The password is sent as a lowercased hash, and the same hashing is applied to the book
        // password later.
        loginRequest.passwordHash = HashUtil.hash(password).toLowerCase();
        // The request is kept on the task so that verify-code, book-password and retry resends can
        // reuse it.
        host.getTask().login = loginRequest;
        sendCredentials(loginRequest);
        // pending is cleared so that stale client info from an earlier session cannot be resent
        // before this login succeeds.
        pending = null;
    }

    private void sendCredentials(LoginRequest loginRequest)
    {
        NetRequest httpRequest = new NetRequest(0, "http://sync.example", null);
        byte packet[] = ProtocolMessages.buildLoginRequest(loginRequest);
        host.getTask().login = loginRequest;
        httpRequest.setBody(NetRequest.encrypt(packet, ListItem.getLatin1Bytes(RequestUtil.signKey)));
        httpRequest.setMethod("POST");
        httpRequest.setPriority(5);
        setRequest(httpRequest);
    }

    /**
     * Sends a plain GET (type 4) with no encrypted body. onResult decodes its response as an
     * image; this is used for the verification picture URL from login result 101.
     */
    public final void downloadUrl(String url)
    {
        NetRequest httpRequest = new NetRequest(4, url, null);
        httpRequest.setMethod("GET");
        httpRequest.setPriority(5);
        setRequest(httpRequest);
    }

    /**
     * Requires an earlier login so that task.login exists. The old verification image is dropped
     * before the credentials are resent with the code.
     */
    public final void loginWithVerifyCode(String code)
    {
        host.getTask().login.verifyCode = code;
        host.getTask().verifyImage = null;
        sendCredentials(host.getTask().login);
    }

    public final void loginWithBookPassword(String bookPassword)
    {
        host.getTask().login.secondPassword = HashUtil.hash(bookPassword).toLowerCase();
        sendCredentials(host.getTask().login);
    }

    public final boolean hasPending()
    {
        if(pending != null){
            return true;
        }
        return false;
    }

    private void sendSyncState(ClientInfo clientInfo)
    {
        NetRequest httpRequest = new NetRequest(1, "http://sync.example", null);
        byte packet[] = ProtocolMessages.buildInitRequest(clientInfo);
        httpRequest.setBody(NetRequest.encrypt(packet, ListItem.getLatin1Bytes(RequestUtil.signKey)));
        httpRequest.setMethod("POST");
        httpRequest.setPriority(5);
        setRequest(httpRequest);
    }

    /**
     * The state code is refreshed from the current sync mode before resending, so a mode change
     * since login is reflected. Nothing is sent when pending is null.
     */
    public final void resendPending()
    {
        if(pending != null)
        {
            pending.stateCode = getStateCode();
            sendSyncState(pending);
        }
    }

    /**
     * Each element must be a String[2] of key and value; nulls and wrong shapes are skipped. For
     * example, three elements with one null become two items and add 2 to uploadedCount. A null or
     * empty vector still sends an upload with no items.
     */
    public final void uploadContacts(Vector contacts) {
        Vector items = new Vector();
        if(contacts != null){
            for(int i = 0; i < contacts.size(); i++){
                String[] contact = (String[])contacts.elementAt(i);
                if(contact == null || contact.length != 2 || null == contact[0] || null == contact[1]){
                    continue;
                }
                SyncItem item = new SyncItem();
                item.op = 0;
                item.key = contact[0];
                item.value = contact[1];
                items.addElement(item);

                host.getTask().uploadedCount++;
            }
        }

        host.getTask().uploadRequest = new SyncUploadRequest();
        // Needs serverInfo from a session-init (type 1) response for the session id.
        host.getTask().uploadRequest.sessionId = host.getTask().serverInfo.sessionId;
        host.getTask().uploadRequest.msgId = new Short(host.getTask().nextMessageId());
        host.getTask().uploadRequest.items = items;
        // The final-batch flag is taken from task.lastBatch; case 2 of onResult checks it to
        // decide what follows.
        host.getTask().uploadRequest.isFinal = new Boolean(host.getTask().lastBatch);
        byte packet[] = ProtocolMessages.buildUploadRequest(host.getTask().uploadRequest);
        // The built request stays on the task, so a 500 answer can rebuild and resend it
        // unchanged.
        packet = NetRequest.encrypt(packet, ListItem.getLatin1Bytes(RequestUtil.signKey));
        NetRequest httpRequest = new NetRequest(2, "http://sync.example", null);
        httpRequest.setBody(packet);
        httpRequest.setMethod("POST");
        httpRequest.setPriority(5);
        setRequest(httpRequest);
    }

    public final void sendDownloadRequest()
    {
        // nextMessageId is called twice here, and only the second result is stored as msgId.
        host.getTask().nextMessageId();
        host.getTask().downloadRequest = new SessionRequest();
        host.getTask().downloadRequest.sessionId = host.getTask().serverInfo.sessionId;
        host.getTask().downloadRequest.msgId = new Short(host.getTask().nextMessageId());
        host.getTask().downloadRequest.dataMap = host.getTask().dataMap;
        byte packet[] = ProtocolMessages.buildDownloadRequest(host.getTask().downloadRequest);
        packet = NetRequest.encrypt(packet, ListItem.getLatin1Bytes(RequestUtil.signKey));
        NetRequest httpRequest = new NetRequest(3, "http://sync.example", null);
        httpRequest.setBody(packet);
        httpRequest.setMethod("POST");
        httpRequest.setPriority(5);
        setRequest(httpRequest);
    }

    private boolean retryLimitReached()
    {
        // The retry count must exceed the limit. With retryLimit 5, a count of 5 still retries and
        // a count of 6 stops.
        return host.getTask().getRetries() > SyncConfig.retryLimit;
    }

    public final void onResult(NetRequest answered){
        if(answered == null)
            return;
        int type = answered.getType();
        // The outstanding request is cleared before dispatch, so any request a handler sends
        // replaces it.
        request = null;
        switch(type){
        case 0: {
            answered.getResponseBytes();
            // The login answer is decrypted with the same key used to encrypt the request.
            LoginResponse loginAnswer = ProtocolMessages.parseResponse(NetRequest.decrypt(answered.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            int code = loginAnswer.resultCode;
            switch(code){
            // On success, client info is built from the login answer, the stored login and
            // SyncConfig limits, and kept as pending for later resends.
            case 0: {
                host.getTask().loginResponse = loginAnswer;
                host.getTask().clientInfo = new ClientInfo();
                host.getTask().clientInfo.sessionKey = loginAnswer.sessionKey;
                host.getTask().clientInfo.deviceId = host.getTask().login.deviceId;
                host.getTask().clientInfo.maxRecords = SyncConfig.maxRecords;
                host.getTask().clientInfo.maxPacketSize = SyncConfig.largeChunkSize;
                host.getTask().clientInfo.supportedFields = host.getSupportedFields();
                host.getTask().clientInfo.telAttributes = host.getTelAttributes();
                host.getTask().clientInfo.stateCode = getStateCode();
                host.getTask().clientInfo.account = host.getTask().login.account;
                pending = host.getTask().clientInfo;
                // The session-init request goes out only when a sync mode above 0 is set, and
                // before the host is told about the login.
                if(host.getTask().getSyncMode() > 0)
                    sendSyncState(host.getTask().clientInfo);
                // When the flag at 0x30004 is set, the account and password are stored and 0x30001
                // is set to true; otherwise only 0x30001 is set to false.
                if(Storage.getBoolean(0x30004)){
                    Storage.setBoolean(0x30001, true);
                    Storage.setString(0x30002, host.getTask().login.account);
                    Storage.setString(0x30003, password);
                } else
                {
                    Storage.setBoolean(0x30001, false);
                }

                host.onLoginSuccess();
                break;
            }

            // The server wants a verification code: the token is kept, and the answer's content is
            // fetched as an image URL through downloadUrl. The user's code then comes back through
            // loginWithVerifyCode.
            case 101: {
                host.getTask().login.token = loginAnswer.token;
                host.getTask().loginResponse = loginAnswer;
                downloadUrl(loginAnswer.content);
                break;
            }

            case 207:
                host.onLoginFailed();
                break;

            case 203:
                host.onLoginRejected();
                break;

            case 1003:
                host.onBookPasswordWrong();
                break;

            // The host is expected to supply the second password through loginWithBookPassword.
            case 1004:
                host.onBookPasswordRequired();
                break;

            // Resends the same stored login until the retry limit is exceeded.
            case 255: {
                host.getTask().incrementRetries();
                if(retryLimitReached())
                    host.onRetryLimitReached();
                else
                if(host.getTask().login != null)
                    sendCredentials(host.getTask().login);
                break;
            }

            // Any code not listed above, like 207, is reported as a failed login.
            default:
                host.onLoginFailed();
                break;
            }
            return;
        }
        case 1: {
            // Unlike the other cases, this one decrypts the value returned by getResponseBytes
            // directly.
            Hashtable answer = ProtocolMessages.parseServerInfo(NetRequest.decrypt(answered.getResponseBytes(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            ServerInfo serverInfo = (ServerInfo)answer.get("serverInfo");
            Integer result = (Integer)answer.get("result");
            // serverInfo is stored before the result is checked, so it is replaced even on
            // failure; a missing result changes nothing else.
            host.getTask().serverInfo = serverInfo;
            if(result != null)
                switch(result.intValue()){
                case 0:
                    host.onSessionReady();
                    break;

                case 401:
                    host.getTask().incrementRetries();
                    if(retryLimitReached())
                        host.onRetryLimitReached();
                    else
                    {
                        // On a 401, pending is cleared and the host is told the session expired,
                        // instead of resending.
                        pending = null;
                        host.onSessionExpired();
                    }
                    break;

                case 500:
                    host.getTask().incrementRetries();
                    if(retryLimitReached()){
                        host.onRetryLimitReached();
                    }else{
                        resendPending();
                    }
                    break;

                // Any other result code is ignored, and no further request is sent.
                default:
                    break;
                }
            return;
        }
        case 2: {
            answered.getResponseBytes();
            int code = ProtocolMessages.parseResultCode(NetRequest.decrypt(answered.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            if(0 != code){
                if(401 == code){
                    host.getTask().incrementRetries();
                    if(retryLimitReached()){
                        host.onRetryLimitReached();
                    }else{
                        // A 401 restarts the session via resendPending and resets the uploaded
                        // count for the new attempt.
                        host.getTask().uploadedCount = 0;
                        resendPending();
                    }
                }else
                if(500 == code){
                    host.getTask().incrementRetries();
                    if(retryLimitReached()){
                        host.onRetryLimitReached();
                    }else{
                        // A 500 resends the saved upload request unchanged, including its msgId.
                        if(null != host.getTask().uploadRequest){
                            byte packet[] = ProtocolMessages.buildUploadRequest(host.getTask().uploadRequest);
                            packet = NetRequest.encrypt(packet, ListItem.getLatin1Bytes(RequestUtil.signKey));
                            NetRequest httpRequest = new NetRequest(2, "http://sync.example", null);
                            httpRequest.setBody(packet);
                            httpRequest.setMethod("POST");
                            httpRequest.setPriority(5);
                            setRequest(httpRequest);
                        }
                    }
                }
            }
            else
            {
                // The saved upload is dropped once accepted, so a later 500 cannot resend it.
                host.getTask().uploadRequest = null;
                switch(host.getTask().getSyncMode()){
                // Modes 1 and 2 only upload: progress is reported after each batch, and the sync
                // finishes after the last one.
                case 1:
                case 2:
                    if(host.getTask().lastBatch)
                    {
                        host.onUploadProgress();
                        host.onSyncFinished();
                    }
                    else
                    {
                        host.onUploadProgress();
                        host.uploadNextBatch();
                    }
                    break;

                // Modes 3 to 5 continue with a download once the last batch is accepted, without
                // reporting upload progress.
                case 3:
                case 4:
                case 5:
                    if(host.getTask().lastBatch)
                        sendDownloadRequest();
                    else
                        host.uploadNextBatch();
                    break;

                default:
                    break;

                }
            }
            return;
        }
        case 3: {
            answered.getResponseBytes();
            ListResponse listAnswer = ProtocolMessages.parseListResponse(NetRequest.decrypt(answered.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            boolean isLast = listAnswer.finished;
            Vector page = listAnswer.items;
            // For list responses the result code comes from the tag field.
            int code = listAnswer.tag;
            if(0 == code){
            switch(host.getTask().getSyncMode()){
                case 3:
                case 4:
                case 5:
                    // onSyncFinished is called here only for an empty final page; a final page
                    // with items is saved and counted like any other page.
                    if(isLast){
                        if(page == null || 0 == page.size()){
                            host.onSyncFinished();
                        }else{
                            host.saveDownloaded(page);
                            host.getTask().downloadedCount += page.size();
                            host.onDownloadProgress();
                        }
                    }else{
                        host.saveDownloaded(page);
                        host.getTask().downloadedCount += page.size();
                        host.onDownloadProgress();
                    }
                    break;

                }
            }else{
                if(401 == code){
                    host.getTask().incrementRetries();
                    if(retryLimitReached()){
                        host.onRetryLimitReached();
                    }else{
                        resendPending();
                    }
                }else{
                if(500 == code){
                    host.getTask().incrementRetries();
                    if(retryLimitReached()){
                        host.onRetryLimitReached();
                    }else{
                        // A 500 resends the saved download request unchanged.
                        if(null != host.getTask().downloadRequest){
                            byte packet[] = ProtocolMessages.buildDownloadRequest(host.getTask().downloadRequest);
                            packet = NetRequest.encrypt(packet, ListItem.getLatin1Bytes(RequestUtil.signKey));
                            NetRequest httpRequest = new NetRequest(3, "http://sync.example", null);
                            httpRequest.setBody(packet);
                            httpRequest.setMethod("POST");
                            httpRequest.setPriority(5);
                            setRequest(httpRequest);
                        }
                    }
                }
                }
            }
            return;
        }
        case 4: {
            answered.getResponseBytes();
            byte packet[] = answered.getResponse();
            // The response is used raw, without decryption; Image.createImage throws
            // IllegalArgumentException if the bytes are not a decodable image.
            host.getTask().verifyImage = Image.createImage(packet, 0, packet.length);
            host.showVerifyImage(host.getTask().verifyImage);
            return;
        }
        case 5: {
            answered.getResponseBytes();
            ServerUpdateInfo latest = ProtocolMessages.parseUpdateInfo(NetRequest.decrypt(answered.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            // The update prompt needs latestVersion to equal exactly 2 and more than 604800000 ms
            // to have passed since the time stored under 0x30005. That time is updated only after
            // prompting.
            int version = latest.latestVersion;
            String url = latest.downloadUrl;
            // prompt at most once a week
            if(version != 0 && version == 2 && System.currentTimeMillis() - Storage.getLong(0x30005) > 604800000L){
                host.promptUpdate(url);
                Storage.setLong(0x30005, System.currentTimeMillis());
            }
            break;
        }
        default:
            break;
        }
    }

    public final short getStateCode() {
        // Modes 3 and 4 share code 213, and any mode outside 1 to 5 returns -1.
        int stateCode = -1;
        switch (host.getTask().getSyncMode()) {
        case 5:
            stateCode = 201;
            break;
        case 1:
            stateCode = 203;
            break;
        case 3:
            stateCode = 213;
            break;
        case 4:
            stateCode = 213;
            break;
        case 2:
            stateCode = 215;
            break;
        }
        return (short) stateCode;
    }

    /**
     * Every network error is reported the same way; the code is ignored.
     */
    public final void onError(int code)
    {
        host.onNetworkError();
    }

    public final void resetState()
    {
        HttpCommunicator.resetCounters();
        Storage.setLong(0x20002, 0L);
        Storage.setLong(0x20001, 0L);
    }

    /**
     * Leaves host null, so only the static helpers work with an instance made this way.
     */
    public SyncController()
    {
    }

    public static boolean equalsIgnoreCase(String a, String b)
    {
        // Lengths are compared first as a shortcut; a null argument throws NullPointerException.
        if(a.length() != b.length())
            return false;
        else
            return a.toLowerCase().equals(b.toLowerCase());
    }

    /**
     * Maps a vCard-style type name to a JSR 75 Contact attribute flag, ignoring case, so "cell"
     * gives ATTR_MOBILE. Image format names and the empty string give ATTR_NONE, and any other
     * name gives -1. The int argument is not used.
     */
    public static int typeFlags(int i, String s)
    {
        if(equalsIgnoreCase(s, "X-ASSISTANT"))
            return Contact.ATTR_ASST;
        if(equalsIgnoreCase(s, "CAR"))
            return Contact.ATTR_AUTO;
        if(equalsIgnoreCase(s, "FAX"))
            return Contact.ATTR_FAX;
        if(equalsIgnoreCase(s, "HOME"))
            return Contact.ATTR_HOME;
        if(equalsIgnoreCase(s, "CELL"))
            return Contact.ATTR_MOBILE;
        if(equalsIgnoreCase(s, "OTHER"))
            return Contact.ATTR_OTHER;
        if(equalsIgnoreCase(s, "PAGER"))
            return Contact.ATTR_PAGER;
        if(equalsIgnoreCase(s, "PREF"))
            return Contact.ATTR_PREFERRED;
        if(equalsIgnoreCase(s, "MSG"))
            return Contact.ATTR_SMS;
        if(equalsIgnoreCase(s, "WORK"))
            return Contact.ATTR_WORK;
        if(equalsIgnoreCase(s, "PNG") || equalsIgnoreCase(s, "JPG") || equalsIgnoreCase(s, "BMP"))
            return PIMItem.ATTR_NONE;
        if(s.equals(""))
            return PIMItem.ATTR_NONE;
        else
            return -1;
    }

    static NetRequest getRequest(SyncController controller)
    {
        return controller.request;
    }

    /**
     * Both arguments are ignored except for clearing the controller's request, and null is always
     * returned.
     */
    static NetRequest clearRequest(SyncController controller, NetRequest httpRequest)
    {
        controller.request = null;
		return null;
    }

    static SyncController2 getHost(SyncController controller)
    {
        return controller.host;
    }
}
