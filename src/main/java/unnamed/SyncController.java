package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class SyncController implements Callback
{

    private SyncController2 host;
    private HttpCommunicator connection;
    public ClientInfo pending;
    private NetRequest request;
    private String account;
    private Timer timer;

    public SyncController(SyncController2 aq1)
    {
        host = null;
        connection = null;
        pending = null;
        request = null;
        account = null;
        host = aq1;

    }

    public final void start()
    {
        connection = HttpCommunicator.getInstance(SyncConfig.threadCount);
        connection.startAsync(true);
        connection.open();
        connection.setCallback(this);
        timer = new Timer();
        TimeoutTask task = new TimeoutTask(this);
        timer.schedule(task, 0L, 500L);
    }

    public final void dispose()
    {
        connection.close();
        timer.cancel();
    }

    public final void cancel()
    {
        request = null;
        account = null;
        connection.cancel();
    }

    private void setRequest(NetRequest ag1)
    {
        request = ag1;
        connection.send(ag1);
    }

    public final void sendUpdateRequest()
    {
        UserInfo ak1 = new UserInfo();
        ak1.deviceId = RequestUtil.getImei();
        ak1.clientCode = RequestUtil.clientCode;
        PhoneType u1 = new PhoneType();
        u1.type = 4;
        ClientVersionInfo e1 = new ClientVersionInfo();
        e1.clientType = 4;
        e1.versionCode = 1;
        e1.versionName = "buildno=0035&version=1&productid=3";
        Vector vector = new Vector();
        vector.addElement(e1);
        Vector vector1 = vector;
        SyncController ab1 = this;
        NetRequest ag1 = new NetRequest(5, "http://sync.example", null);
        byte abyte0[] = ProtocolMessages.buildUpdateRequest(u1, ak1, vector1);
        ag1.setBody(NetRequest.encrypt(abyte0, ListItem.getLatin1Bytes(RequestUtil.signKey)));
        ag1.setMethod("POST");
        ag1.setPriority(5);
        ab1.setRequest(ag1);
    }

    public final void login(String s, String s1)
    {
        resetState();
        account = s1;
        LoginRequest ac1 = new LoginRequest();
        ac1.clientCode = RequestUtil.clientCode;
        ac1.deviceId = RequestUtil.getImei();
        ac1.account = s;
        ac1.passwordHash = HashUtil.hash(s1).toLowerCase();
        host.getTask().login = ac1;
        sendCredentials(ac1);
        pending = null;
    }

    private void sendCredentials(LoginRequest ac1)
    {
        NetRequest ag1 = new NetRequest(0, "http://sync.example", null);
        byte abyte0[] = ProtocolMessages.buildLoginRequest(ac1);
        host.getTask().login = ac1;
        ag1.setBody(NetRequest.encrypt(abyte0, ListItem.getLatin1Bytes(RequestUtil.signKey)));
        ag1.setMethod("POST");
        ag1.setPriority(5);
        setRequest(ag1);
    }

    public final void downloadUrl(String s)
    {
        NetRequest ag1 = new NetRequest(4, s, null);
        ag1.setMethod("GET");
        ag1.setPriority(5);
        setRequest(ag1);
    }

    public final void loginWithVerifyCode(String s)
    {
        host.getTask().login.verifyCode = s;
        host.getTask().verifyImage = null;
        sendCredentials(host.getTask().login);
    }

    public final void loginWithBookPassword(String s)
    {
        host.getTask().login.secondPassword = HashUtil.hash(s).toLowerCase();
        sendCredentials(host.getTask().login);
    }

    public final boolean hasPending()
    {
        if(pending != null){
            return true;
        }
        return false;
    }

    private void sendSyncState(ClientInfo ai1)
    {
        NetRequest ag1 = new NetRequest(1, "http://sync.example", null);
        byte abyte0[] = ProtocolMessages.buildInitRequest(ai1);
        ag1.setBody(NetRequest.encrypt(abyte0, ListItem.getLatin1Bytes(RequestUtil.signKey)));
        ag1.setMethod("POST");
        ag1.setPriority(5);
        setRequest(ag1);
    }

    public final void resendPending()
    {
        if(pending != null)
        {
            pending.stateCode = getStateCode();
            sendSyncState(pending);
        }
    }

    public final void uploadContacts(Vector vector) {
        Vector items = new Vector();
        if(vector != null){
            for(int i = 0; i < vector.size(); i++){
                String[] contact = (String[])vector.elementAt(i);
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
        host.getTask().uploadRequest.sessionId = host.getTask().serverInfo.sessionId;
        host.getTask().uploadRequest.msgId = new Short(host.getTask().nextMessageId());
        host.getTask().uploadRequest.items = items;
        host.getTask().uploadRequest.isFinal = new Boolean(host.getTask().lastBatch);
        byte abyte0[] = ProtocolMessages.buildUploadRequest(host.getTask().uploadRequest);
        abyte0 = NetRequest.encrypt(abyte0, ListItem.getLatin1Bytes(RequestUtil.signKey));
        NetRequest ag1 = new NetRequest(2, "http://sync.example", null);
        ag1.setBody(abyte0);
        ag1.setMethod("POST");
        ag1.setPriority(5);
        setRequest(ag1);
    }

    public final void sendDownloadRequest()
    {
        host.getTask().nextMessageId();
        host.getTask().downloadRequest = new SessionRequest();
        host.getTask().downloadRequest.sessionId = host.getTask().serverInfo.sessionId;
        host.getTask().downloadRequest.msgId = new Short(host.getTask().nextMessageId());
        host.getTask().downloadRequest.dataMap = host.getTask().dataMap;
        byte abyte0[] = ProtocolMessages.buildDownloadRequest(host.getTask().downloadRequest);
        abyte0 = NetRequest.encrypt(abyte0, ListItem.getLatin1Bytes(RequestUtil.signKey));
        NetRequest ag1 = new NetRequest(3, "http://sync.example", null);
        ag1.setBody(abyte0);
        ag1.setMethod("POST");
        ag1.setPriority(5);
        setRequest(ag1);
    }

    private boolean retryLimitReached()
    {
        boolean flag;
        if(host.getTask().getRetries() > SyncConfig.retryLimit){
            flag = true;
        } else
        {
            flag = false;
        }

        return flag;
    }

    public final void onResult(NetRequest ag1){
        if(ag1 == null)
            return;
        SyncController ab1 = this;
        int type = ag1.getType();
        request = null;
        switch(type){
        case 0: {
            new LoginResponse();
            ag1.getResponseBytes();
            LoginResponse at1 = ProtocolMessages.parseResponse(NetRequest.decrypt(ag1.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            int k = at1.resultCode;
            switch(k){
            case 0: {
                LoginResponse at2 = at1;
                SyncController ab2 = ab1;
                ab1.host.getTask().loginResponse = at2;
                ab2.host.getTask().clientInfo = new ClientInfo();
                ab2.host.getTask().clientInfo.sessionKey = at2.sessionKey;
                ab2.host.getTask().clientInfo.deviceId = ab2.host.getTask().login.deviceId;
                ab2.host.getTask().clientInfo.maxRecords = SyncConfig.maxRecords;
                ab2.host.getTask().clientInfo.maxPacketSize = SyncConfig.largeChunkSize;
                ab2.host.getTask().clientInfo.supportedFields = ab2.host.getSupportedFields();
                ab2.host.getTask().clientInfo.telAttributes = ab2.host.getTelAttributes();
                ab2.host.getTask().clientInfo.stateCode = ab2.getStateCode();
                ab2.host.getTask().clientInfo.account = ab2.host.getTask().login.account;
                ab2.pending = ab2.host.getTask().clientInfo;
                if(ab2.host.getTask().getSyncMode() > 0)
                    ab2.sendSyncState(ab2.host.getTask().clientInfo);
                if(Storage.getBoolean(0x30004)){
                    Storage.setBoolean(0x30001, true);
                    Storage.setString(0x30002, ab2.host.getTask().login.account);
                    Storage.setString(0x30003, ab2.account);
                } else
                {
                    Storage.setBoolean(0x30001, false);
                }

                ab2.host.onLoginSuccess();
                break;
            }

            case 101: {
                LoginResponse at2 = at1;
                SyncController ab2 = ab1;
                ab1.host.getTask().login.token = at2.token;
                ab2.host.getTask().loginResponse = at2;
                ab2.downloadUrl(at2.content);
                break;
            }

            case 207:
                ab1.host.onLoginFailed();
                break;

            case 203:
                ab1.host.onLoginRejected();
                break;

            case 1003:
                ab1.host.onBookPasswordWrong();
                break;

            case 1004:
                ab1.host.onBookPasswordRequired();
                break;

            case 255: {
                SyncController ab3 = ab1;
                ab1.host.getTask().incrementRetries();
                if(ab3.retryLimitReached())
                    ab3.host.onRetryLimitReached();
                else
                if(ab3.host.getTask().login != null)
                    ab3.sendCredentials(ab3.host.getTask().login);
                break;
            }

            default:
                ab1.host.onLoginFailed();
                break;
            }
            return;
        }
        case 1: {
            Hashtable hashtable = ProtocolMessages.parseServerInfo(NetRequest.decrypt(ag1.getResponseBytes(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            ServerInfo bm1 = (ServerInfo)hashtable.get("serverInfo");
            Integer integer = (Integer)hashtable.get("result");
            ab1.host.getTask().serverInfo = bm1;
            if(integer != null)
                switch(integer.intValue()){
                case 0:
                    ab1.host.onSessionReady();
                    break;

                case 401:
                    ab1.host.getTask().incrementRetries();
                    if(ab1.retryLimitReached())
                        ab1.host.onRetryLimitReached();
                    else
                    {
                        ab1.pending = null;
                        ab1.host.onSessionExpired();
                    }
                    break;

                case 500:
                    ab1.host.getTask().incrementRetries();
                    if(ab1.retryLimitReached()){
                        ab1.host.onRetryLimitReached();
                    }else{
                        ab1.resendPending();
                    }
                    break;

                default:
                    break;
                }
            return;
        }
        case 2: {
            ag1.getResponseBytes();
            int k = ProtocolMessages.parseResultCode(NetRequest.decrypt(ag1.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            if(0 != k){
                if(401 == k){
                    ab1.host.getTask().incrementRetries();
                    if(ab1.retryLimitReached()){
                        ab1.host.onRetryLimitReached();
                    }else{
                        ab1.host.getTask().uploadedCount = 0;
                        ab1.resendPending();
                    }
                }else
                if(500 == k){
                    ab1.host.getTask().incrementRetries();
                    if(ab1.retryLimitReached()){
                        ab1.host.onRetryLimitReached();
                    }else{
                        SyncController ab4 = ab1;
                        if(null != ab4.host.getTask().uploadRequest){
                            byte abyte2[] = ProtocolMessages.buildUploadRequest(ab4.host.getTask().uploadRequest);
                            abyte2 = NetRequest.encrypt(abyte2, ListItem.getLatin1Bytes(RequestUtil.signKey));
                            NetRequest ag3 = new NetRequest(2, "http://sync.example", null);
                            ag3.setBody(abyte2);
                            ag3.setMethod("POST");
                            ag3.setPriority(5);
                            ab4.setRequest(ag3);
                        }
                    }
                }
            }
            else
            {
                ab1.host.getTask().uploadRequest = null;
                switch(ab1.host.getTask().getSyncMode()){
                case 1:
                case 2:
                    if(ab1.host.getTask().lastBatch)
                    {
                        ab1.host.onUploadProgress();
                        ab1.host.onSyncFinished();
                    }
                    else
                    {
                        ab1.host.onUploadProgress();
                        ab1.host.uploadNextBatch();
                    }
                    break;

                case 3:
                case 4:
                case 5:
                    if(ab1.host.getTask().lastBatch)
                        ab1.sendDownloadRequest();
                    else
                        ab1.host.uploadNextBatch();
                    break;

                default:
                    break;

                }
            }
            return;
        }
        case 3: {
            ag1.getResponseBytes();
            ListResponse aj1 = ProtocolMessages.parseListResponse(NetRequest.decrypt(ag1.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            aj1.total.intValue();
            boolean flag1 = aj1.finished;
            Vector vector = aj1.items;
            int i1 = aj1.tag;
            if(0 == i1){
            switch(ab1.host.getTask().getSyncMode()){
                case 3:
                case 4:
                case 5:
                    if(flag1){
                        if(vector == null || 0 == vector.size()){
                            ab1.host.onSyncFinished();
                        }else{
                            ab1.host.saveDownloaded(vector);
                            ab1.host.getTask().downloadedCount += vector.size();
                            ab1.host.onDownloadProgress();
                        }
                    }else{
                        ab1.host.saveDownloaded(vector);
                        ab1.host.getTask().downloadedCount += vector.size();
                        ab1.host.onDownloadProgress();
                    }
                    break;

                }
            }else{
                if(401 == i1){
                    ab1.host.getTask().incrementRetries();
                    if(ab1.retryLimitReached()){
                        ab1.host.onRetryLimitReached();
                    }else{
                        ab1.resendPending();
                    }
                }else{
                if(500 == i1){
                    ab1.host.getTask().incrementRetries();
                    if(ab1.retryLimitReached()){
                        ab1.host.onRetryLimitReached();
                    }else{
                        SyncController ab4 = ab1;
                        if(null != ab4.host.getTask().downloadRequest){
                            byte abyte1[] = ProtocolMessages.buildDownloadRequest(ab4.host.getTask().downloadRequest);
                            abyte1 = NetRequest.encrypt(abyte1, ListItem.getLatin1Bytes(RequestUtil.signKey));
                            NetRequest ag2 = new NetRequest(3, "http://sync.example", null);
                            ag2.setBody(abyte1);
                            ag2.setMethod("POST");
                            ag2.setPriority(5);
                            ab4.setRequest(ag2);
                        }
                    }
                }
                }
            }
            return;
        }
        case 4: {
            ag1.getResponseBytes();
            byte abyte0[] = ag1.getResponse();
            ab1.host.getTask().verifyImage = Image.createImage(abyte0, 0, abyte0.length);
            ab1.host.showVerifyImage(ab1.host.getTask().verifyImage);
            return;
        }
        case 5: {
            ag1.getResponseBytes();
            ServerUpdateInfo an1 = ProtocolMessages.parseUpdateInfo(NetRequest.decrypt(ag1.getResponse(), ListItem.getLatin1Bytes(RequestUtil.signKey)));
            int k = an1.latestVersion;
            String s = an1.downloadUrl;
            // prompt at most once a week
            if(k != 0 && k == 2 && System.currentTimeMillis() - Storage.getLong(0x30005) > 604800000L){
                ab1.host.promptUpdate(s);
                Storage.setLong(0x30005, System.currentTimeMillis());
            }
            break;
        }
        default:
            break;
        }
    }

    public final short getStateCode() {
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

    public final void onError(int i)
    {
        host.onNetworkError();
    }

    public final void resetState()
    {
        HttpCommunicator.resetCounters();
        Storage.setLong(0x20002, 0L);
        Storage.setLong(0x20001, 0L);
    }

    public SyncController()
    {
    }

    public static boolean equalsIgnoreCase(String s, String s1)
    {
        if(s.length() != s1.length())
            return false;
        else
            return s.toLowerCase().equals(s1.toLowerCase());
    }

    public static int typeFlags(int i, String s)
    {
        if(equalsIgnoreCase(s, "X-ASSISTANT"))
            return 1;
        if(equalsIgnoreCase(s, "CAR"))
            return 2;
        if(equalsIgnoreCase(s, "FAX"))
            return 4;
        if(equalsIgnoreCase(s, "HOME"))
            return 8;
        if(equalsIgnoreCase(s, "CELL"))
            return 16;
        if(equalsIgnoreCase(s, "OTHER"))
            return 32;
        if(equalsIgnoreCase(s, "PAGER"))
            return 64;
        if(equalsIgnoreCase(s, "PREF"))
            return 128;
        if(equalsIgnoreCase(s, "MSG"))
            return 256;
        if(equalsIgnoreCase(s, "WORK"))
            return 512;
        if(equalsIgnoreCase(s, "PNG") || equalsIgnoreCase(s, "JPG") || equalsIgnoreCase(s, "BMP"))
            return 0;
        if(s.equals(""))
            return 0;
        else
            return -1;
    }

    static NetRequest getRequest(SyncController ab1)
    {
        return ab1.request;
    }

    static NetRequest clearRequest(SyncController ab1, NetRequest ag1)
    {
        ab1.request = null;
		return null;
    }

    static SyncController2 getHost(SyncController ab1)
    {
        return ab1.host;
    }
}
