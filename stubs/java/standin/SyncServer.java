/*
 * Stand-in for the sync server (http://sync.example, http://portal.example/): a small HTTP/1.1
 * server on 127.0.0.1 that is the JVM's HTTP proxy for the MIDlet. It decrypts and decodes each
 * request with the project's own wire classes and key and answers updates, login (with verify
 * image and address-book password), init, upload and download. Accounts come from a plain file
 * (sync.accounts), settings from a properties file (sync.settings), and each account's contacts
 * are kept as vCards in a file under a data folder (sync.data), so they outlive a run.
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import unnamed.BaseRequest;
import unnamed.ClientInfo;
import unnamed.JceInputStream;
import unnamed.ListItem;
import unnamed.LoginRequest;
import unnamed.LoginResponse;
import unnamed.MapItem;
import unnamed.NetRequest;
import unnamed.RequestPacket;
import unnamed.RequestUtil;
import unnamed.ServerInfo;
import unnamed.ServerUpdateInfo;
import unnamed.SyncConfig;
import unnamed.SyncItem;

public final class SyncServer {

    /** State codes the MIDlet sends in init. */
    static final int PHONE_OVERWRITES = 215, PHONE_MERGES = 203, NETWORK_TO_PHONE = 213;

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final ServerSocket socket;
    private final Thread acceptor;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running = true;

    /** Login session key -> account number. */
    private final Map<String, String> loginKeys = new HashMap<>();
    /** Verify token -> account number, account -> its current token, token -> last code drawn. */
    private final Map<String, String> tokenAccount = new HashMap<>();
    private final Map<String, String> accountToken = new HashMap<>();
    private final Map<String, String> tokenCode = new HashMap<>();
    /** Sync session id -> session. */
    private final Map<String, Session> sessions = new HashMap<>();

    /** One sync session, made by init. */
    private static final class Session {
        String id, key, account;
        int state, maxRecords;
        boolean uploaded;
        final Set<String> phone = new HashSet<>();
        List<String[]> pages;
        int next;
    }

    /** One line of the accounts file. */
    private static final class Account {
        String number, password, bookPassword;
        boolean verify;
    }

    private SyncServer(int port) throws IOException {
        dataDir = new File(System.getProperty("sync.data", "target/run/server"));
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(this::acceptLoop, "sync-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); its threads are daemons. */
    public static SyncServer start(int port) throws IOException {
        SyncServer server = new SyncServer(port);
        log("listening on 127.0.0.1:" + server.getPort() + ", data in " + server.dataDir);
        return server;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Stops listening; the port is free again when this returns (a restart on it may follow). */
    public void stop() {
        running = false;
        try {
            socket.close();
            acceptor.join();
        } catch (IOException | InterruptedException e) {
            // already closed
        }
    }

    /** The last code drawn for a verify token, or null before its image was fetched. */
    public synchronized String verifyCode(String token) {
        return tokenCode.get(token);
    }

    /** Starts the server on the JVM's proxy port, then the emulator window. */
    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("http.proxyPort", 8808));
        org.microemu.app.Main.main(args);
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "sync-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /** Answers one request on the connection, then closes it. */
    private void serve(Socket s) {
        // HTTP/1.1 keeps a connection open for further requests by default, but this stub reads a
        // single request and then closes the socket. Every answer from respond carries
        // "Connection: close", so a client that honours the header opens a new connection for each
        // request.
        try (Socket conn = s) {
            conn.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] parts = line.split(" ");
            if (parts.length < 2) {
                respond(conn, 400, "text/plain", "bad request\n".getBytes(), false);
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = readLine(in)) != null && !h.isEmpty();) {
                int c = h.indexOf(':');
                if (c > 0) {
                    headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            String method = parts[0].toUpperCase(Locale.ROOT);
            String target = parts[1];
            String host;
            String path;
            if (target.regionMatches(true, 0, "http://", 0, 7)) {
                int slash = target.indexOf('/', 7);
                host = slash < 0 ? target.substring(7) : target.substring(7, slash);
                path = slash < 0 ? "/" : target.substring(slash);
            } else {
                host = headers.getOrDefault("host", "");
                path = target;
            }
            host = stripPort(host);
            // the operator proxy of the MIDlet's network modes 2 and 3 names the real host in a header
            if (headers.containsKey("x-online-host")) {
                host = stripPort(headers.get("x-online-host"));
            }
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            String ae = headers.getOrDefault("accept-encoding", "");
            boolean gzip = ae.toLowerCase(Locale.ROOT).contains("gzip");
            handle(conn, method, host, path, body, gzip);
        } catch (SocketException e) {
            // client went away
        } catch (Exception e) {
            log("connection failed: " + e);
        }
    }

    /**
     * A real HTTP proxy forwards each request to the host it names. This stub has no upstream
     * connection. It answers only portal.example (GET /) and sync.example (POST, or GET under
     * /verify/ ending in .png) itself, and gives 404 for every other host, method or path.
     */
    private void handle(Socket conn, String method, String host, String path, byte[] body, boolean gzip)
            throws IOException {
        if (host.equals("portal.example") && method.equals("GET") && path.equals("/")) {
            log("GET portal.example/ (network check)");
            respond(conn, 200, "text/html", "<html><body>ok</body></html>\n".getBytes(), gzip);
        } else if (host.equals("sync.example") && method.equals("POST")) {
            byte[] answer;
            try {
                answer = protocol(body);
            } catch (Exception e) {
                log("POST sync.example: undecodable request: " + e);
                answer = null;
            }
            if (answer == null) {
                respond(conn, 400, "text/plain", "bad request\n".getBytes(), false);
            } else if (answer.length == 0) {
                respond(conn, 404, "text/plain", "not found\n".getBytes(), false);
            } else {
                respond(conn, 200, "application/octet-stream", answer, gzip);
            }
        } else if (host.equals("sync.example") && method.equals("GET") && path.startsWith("/verify/")
                && path.endsWith(".png")) {
            byte[] png = verifyImage(path.substring(8, path.length() - 4));
            if (png == null) {
                respond(conn, 404, "text/plain", "not found\n".getBytes(), false);
            } else {
                respond(conn, 200, "image/png", png, gzip);
            }
        } else {
            log(method + " " + host + path + ": 404");
            respond(conn, 404, "text/plain", "not found\n".getBytes(), false);
        }
    }

    /**
     * A server may send any reason phrase, but this stub has only three. It sends "OK" for 200,
     * "Not Found" for 404 and "Bad Request" for any other code, so a 500 would go out as "500 Bad
     * Request".
     */
    private static void respond(Socket conn, int code, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) {
                z.write(body);
            }
            body = b.toByteArray();
        }
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request";
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        h.append("Content-Type: ").append(type).append("\r\n");
        if (gzip) {
            h.append("Content-Encoding: gzip\r\n");
        }
        h.append("Content-Length: ").append(body.length).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        OutputStream out = conn.getOutputStream();
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String size; (size = readLine(in)) != null;) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                b.write(readFully(in, n));
                readLine(in);
            }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : readFully(in, Integer.parseInt(len.trim()));
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        return b;
    }

    private static String stripPort(String host) {
        int c = host.indexOf(':');
        return (c >= 0 ? host.substring(0, c) : host).trim().toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- protocol

    private static byte[] key() {
        return ListItem.getLatin1Bytes(RequestUtil.signKey);
    }

    /** Decrypts and answers one request: the encrypted answer, null when undecodable, empty for 404. */
    private synchronized byte[] protocol(byte[] body) throws IOException {
        byte[] plain = NetRequest.decrypt(body, key());
        if (plain == null || plain.length == 0) {
            return null;
        }
        RequestPacket packet = new RequestPacket();
        JceInputStream in = new JceInputStream(plain);
        in.setEncoding(SyncConfig.encoding);
        packet.readFrom(in);
        BaseRequest req = new BaseRequest();
        req.setEncoding(SyncConfig.encoding);
        req.decode(plain);
        BaseRequest resp = new BaseRequest();
        resp.setEncoding(SyncConfig.encoding);
        resp.setServant(packet.servantName);
        resp.setFunc(packet.funcName);
        String call = packet.servantName + "/" + packet.funcName;
        String result;
        switch (call) {
            case "info/getUpdates":
                result = updates(resp);
                break;
            case "sync/login":
                result = login((LoginRequest) req.get(new LoginRequest(), "req"), resp);
                break;
            case "sync/init":
                result = init((ClientInfo) req.get(new ClientInfo(), "cinfo"), resp);
                break;
            case "sync/upload":
                result = upload(req, resp);
                break;
            case "sync/download":
                result = download(req, resp);
                break;
            default:
                log("POST " + call + ": unknown, 404");
                return new byte[0];
        }
        log("POST " + call + " -> " + result);
        return NetRequest.encrypt(resp.encode(), key());
    }

    private String updates(BaseRequest resp) throws IOException {
        Properties p = settings();
        ServerUpdateInfo info = new ServerUpdateInfo();
        info.latestVersion = Integer.parseInt(p.getProperty("update.version", "1").trim());
        info.downloadUrl = p.getProperty("update.url", "").trim();
        info.updateType = 0;
        resp.put("updateinfo", info);
        resp.put("", Integer.valueOf(0));
        return "version " + info.latestVersion + " " + info.downloadUrl;
    }

    private String login(LoginRequest r, BaseRequest resp) throws IOException {
        LoginResponse answer = new LoginResponse();
        Account a = accounts().get(r.account);
        if (a == null || !md5(a.password).equalsIgnoreCase(nz(r.passwordHash))) {
            answer.resultCode = 203;
        } else if (a.verify && !(nz(r.token).equals(accountToken.get(a.number))
                && tokenCode.get(r.token) != null && tokenCode.get(r.token).equalsIgnoreCase(nz(r.verifyCode)))) {
            String old = accountToken.remove(a.number);
            if (old != null) {
                tokenAccount.remove(old);
                tokenCode.remove(old);
            }
            String token = newId(16);
            tokenAccount.put(token, a.number);
            accountToken.put(a.number, token);
            answer.resultCode = 101;
            answer.token = token;
            answer.content = "http://sync.example/verify/" + token + ".png";
        } else if (a.bookPassword != null && nz(r.secondPassword).isEmpty()) {
            answer.resultCode = 1004;
        } else if (a.bookPassword != null && !md5(a.bookPassword).equalsIgnoreCase(r.secondPassword)) {
            answer.resultCode = 1003;
        } else {
            answer.resultCode = 0;
            answer.account = a.number;
            answer.sessionKey = newId(24);
            loginKeys.put(answer.sessionKey, a.number);
        }
        resp.put("resp", answer);
        return "account " + r.account + ": " + answer.resultCode;
    }

    private String init(ClientInfo c, BaseRequest resp) throws IOException {
        ServerInfo info = new ServerInfo();
        String account = loginKeys.get(c.sessionKey);
        if (account == null) {
            resp.put("sinfo", info);
            resp.put("", Integer.valueOf(401));
            return "unknown session key: 401";
        }
        Session s = new Session();
        s.id = newId(16);
        s.key = c.sessionKey;
        s.account = account;
        s.state = c.stateCode;
        s.maxRecords = c.maxRecords > 0 ? c.maxRecords : SyncConfig.maxRecords;
        sessions.put(s.id, s);
        info.sessionId = s.id;
        info.total = contacts(account).size();
        resp.put("sinfo", info);
        resp.put("", Integer.valueOf(0));
        return "account " + account + ", state " + s.state + ", session " + s.id + ", network has " + info.total;
    }

    private String upload(BaseRequest req, BaseRequest resp) throws IOException {
        Session s = sessions.get((String) req.get("", "sessionid"));
        if (s == null) {
            resp.put("", Integer.valueOf(401));
            return "unknown session: 401";
        }
        Vector<Object> template = new Vector<>();
        template.addElement(new SyncItem());
        @SuppressWarnings("unchecked")
        Vector<Object> items = (Vector<Object>) req.get(template, "dtitems");
        Boolean last = (Boolean) req.get(Boolean.FALSE, "final");
        int n = items == null ? 0 : items.size();
        String what;
        if (s.state == NETWORK_TO_PHONE) {
            for (int i = 0; i < n; i++) {
                s.phone.add(normalise(((SyncItem) items.elementAt(i)).value));
            }
            what = "noted " + n + " phone contacts";
        } else {
            List<String> stored = contacts(s.account);
            int before = stored.size();
            if (s.state == PHONE_OVERWRITES && !s.uploaded) {
                stored.clear();
            }
            Set<String> have = new HashSet<>();
            for (String v : stored) {
                have.add(normalise(v));
            }
            int added = 0;
            for (int i = 0; i < n; i++) {
                String v = ((SyncItem) items.elementAt(i)).value;
                if (s.state == PHONE_OVERWRITES || have.add(normalise(v))) {
                    stored.add(crlf(v));
                    added++;
                }
            }
            try {
                saveContacts(s.account, stored);
            } catch (IOException e) {
                // the contacts could not be stored: a server error, which the MIDlet retries
                resp.put("", Integer.valueOf(500));
                return "session " + s.id + ": cannot store: " + e + ": 500";
            }
            what = (s.state == PHONE_OVERWRITES && !s.uploaded ? "replaced " + before + " with " : "added ")
                    + added + " of " + n + ", network has " + stored.size();
        }
        s.uploaded = true;
        resp.put("", Integer.valueOf(0));
        return "session " + s.id + ": " + what + (Boolean.TRUE.equals(last) ? " (final)" : "");
    }

    private String download(BaseRequest req, BaseRequest resp) throws IOException {
        Session s = sessions.get((String) req.get("", "sessionid"));
        if (s == null) {
            resp.put("", Integer.valueOf(401));
            return "unknown session: 401";
        }
        Vector<Object> mapTemplate = new Vector<>();
        mapTemplate.addElement(new MapItem());
        Vector<?> map = (Vector<?>) req.get(mapTemplate, "datamap");
        if (s.pages == null) {
            s.pages = new ArrayList<>();
            List<String> stored = contacts(s.account);
            for (int i = 0; i < stored.size(); i++) {
                String v = stored.get(i);
                if (s.state != NETWORK_TO_PHONE || !s.phone.contains(normalise(v))) {
                    s.pages.add(new String[] {String.valueOf(i + 1), v});
                }
            }
        }
        Vector<SyncItem> page = new Vector<>();
        int from = s.next;
        while (s.next < s.pages.size() && page.size() < s.maxRecords) {
            String[] c = s.pages.get(s.next++);
            SyncItem item = new SyncItem();
            item.key = c[0];
            item.op = 0;
            item.value = c[1];
            page.addElement(item);
        }
        boolean last = s.next >= s.pages.size();
        resp.put("dtitems", page);
        resp.put("total", Integer.valueOf(s.pages.size()));
        resp.put("final", Boolean.valueOf(last));
        resp.put("", Integer.valueOf(0));
        return "session " + s.id + ": items " + (page.isEmpty() ? "none" : (from + 1) + "-" + s.next) + " of "
                + s.pages.size() + (last ? " (final)" : "") + ", phone mapped " + (map == null ? 0 : map.size());
    }

    // ---------------------------------------------------------------- verify image

    /** A PNG with a new random code for the token, or null for an unknown token. */
    private synchronized byte[] verifyImage(String token) throws IOException {
        if (!tokenAccount.containsKey(token)) {
            log("GET verify image: unknown token, 404");
            return null;
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        tokenCode.put(token, code.toString());
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 80, 30);
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(80), random.nextInt(30), random.nextInt(80), random.nextInt(30));
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.setColor(new Color(20, 40, 120));
        for (int i = 0; i < 4; i++) {
            g.drawString(String.valueOf(code.charAt(i)), 6 + i * 18, 21 + random.nextInt(5) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        log("GET verify image for account " + tokenAccount.get(token) + ": new code drawn");
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- settings and storage

    private static Properties settings() throws IOException {
        Properties p = new Properties();
        Path f = Paths.get(System.getProperty("sync.settings", "stubs/server.properties"));
        if (Files.exists(f)) {
            try (InputStream in = Files.newInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    /** Reads the accounts file: number password [address-book-password or -] [verify]. */
    private static Map<String, Account> accounts() throws IOException {
        Map<String, Account> m = new LinkedHashMap<>();
        Path f = Paths.get(System.getProperty("sync.accounts", "stubs/accounts.txt"));
        if (!Files.exists(f)) {
            return m;
        }
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            if (w.length < 2) {
                continue;
            }
            Account a = new Account();
            a.number = w[0];
            a.password = w[1];
            a.bookPassword = w.length > 2 && !w[2].equals("-") ? w[2] : null;
            a.verify = w.length > 3 && w[3].equalsIgnoreCase("verify");
            m.put(a.number, a);
        }
        return m;
    }

    private File contactFile(String account) {
        return new File(dataDir, account.replaceAll("[^A-Za-z0-9_.@-]", "_") + ".vcf");
    }

    /** The account's contacts, one vCard text each (CRLF line ends). */
    private List<String> contacts(String account) throws IOException {
        List<String> list = new ArrayList<>();
        File f = contactFile(account);
        if (!f.exists()) {
            return list;
        }
        StringBuilder card = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                card = new StringBuilder();
            }
            if (card != null) {
                card.append(line).append("\r\n");
                if (line.trim().equalsIgnoreCase("END:VCARD")) {
                    list.add(card.toString());
                    card = null;
                }
            }
        }
        return list;
    }

    private void saveContacts(String account, List<String> list) throws IOException {
        dataDir.mkdirs();
        File f = contactFile(account);
        File tmp = new File(dataDir, f.getName() + ".tmp");
        StringBuilder b = new StringBuilder();
        for (String v : list) {
            b.append(v);
        }
        Files.write(tmp.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The vCard with CRLF line ends, ending in one CRLF. */
    private static String crlf(String v) {
        StringBuilder b = new StringBuilder();
        for (String line : nz(v).replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            if (!line.isEmpty()) {
                b.append(line).append("\r\n");
            }
        }
        return b.toString();
    }

    /** What makes two vCards the same contact: all lines but UID and REV, line ends normalised. */
    static String normalise(String v) {
        StringBuilder b = new StringBuilder();
        for (String line : nz(v).replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            String t = line.replaceAll("\\s+$", "");
            if (t.isEmpty()) {
                continue;
            }
            int end = 0;
            while (end < t.length() && t.charAt(end) != ':' && t.charAt(end) != ';') {
                end++;
            }
            String name = t.substring(0, end).trim().toUpperCase(Locale.ROOT);
            if (!name.equals("UID") && !name.equals("REV")) {
                b.append(t).append('\n');
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- helpers

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 255));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId(int hexChars) {
        StringBuilder b = new StringBuilder();
        while (b.length() < hexChars) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void log(String msg) {
        System.out.println("[sync-server] " + msg);
    }
}
