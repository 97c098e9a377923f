package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.qq.main.MainMidlet;

import standin.SyncServer;

/**
 * Test helper: starts MainMidlet in MicroEmulator's headless device, as the host starts it, with
 * the sync server stand-in as the JVM's HTTP proxy on 127.0.0.1, the address book and outbox in a
 * temporary folder, and drives it with key presses.
 */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static File dir;
    static SyncServer server;
    /** The URLs the MIDlet handed to the platform (platformRequest). */
    static final List<String> platformRequests = new CopyOnWriteArrayList<>();

    private Phone() {
    }

    /** Prepares the folder and the JVM's proxy; contacts (the address-book file's text) may be null. */
    static void prepare(String contacts) throws IOException {
        dir = Files.createTempDirectory("phone").toFile();
        if (contacts != null) {
            write("contacts.txt", contacts);
        }
        System.setProperty("pim.file", new File(dir, "contacts.txt").getPath());
        System.setProperty("sms.outbox", new File(dir, "outbox.txt").getPath());
        System.setProperty("sync.data", new File(dir, "server").getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        updateVersion(1);
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
    }

    static File write(String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Writes the server stand-in's contacts of account 10001 (vCards) before it is asked for them. */
    static void serverContacts(String vcards) throws IOException {
        new File(dir, "server").mkdirs();
        write("server/10001.vcf", vcards);
    }

    static String read(String name) {
        File f = new File(dir, name);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's update setting: the version it reports (the MIDlet offers an upgrade for 2). */
    static void updateVersion(int version) throws IOException {
        System.setProperty("sync.settings", write("server.properties",
                "update.version=" + version + "\nupdate.url=http://portal.example/download\n").getPath());
    }

    static void startServer() throws IOException {
        server = SyncServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** Starts the MIDlet and waits for the main menu. */
    static MainMenuScreen startMidlet() {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                int at = text.indexOf("http://");
                if (at >= 0) {
                    platformRequests.add(text.substring(at).trim());
                }
            }
        });
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", MainMidlet.class.getName()});
        MainMenuScreen menu = AppController.getInstance().getMainMenu();
        waitFor("main menu", () -> top() == menu);
        return menu;
    }

    /** Prepares, starts the server stand-in and the MIDlet, and waits for the menu after the network check. */
    static MainMenuScreen start(String contacts) throws IOException {
        prepare(contacts);
        return startPrepared();
    }

    /** Starts the server stand-in and the MIDlet in the prepared folder, and waits for the menu after the network check. */
    static MainMenuScreen startPrepared() throws IOException {
        startServer();
        MainMenuScreen menu = startMidlet();
        waitFor("network check", HttpCommunicator::isInitialized);
        return menu;
    }

    /** Logs in from the soft-key menu's account entry, typing into the fields, and waits for the answer. */
    static String login(String number, String password, boolean remember) {
        press(LEFT_SOFT);
        fire();
        LoginScreen screen = AppController.getInstance().getLoginScreen();
        waitFor("login screen", () -> top() == screen);
        LoginScreen.getAccountField(screen).setText(number);
        LoginScreen.getPasswordField(screen).setText(password);
        if (remember != (Boolean) get(screen, "remember")) {
            down();
            down();
            fire();
        }
        press(LEFT_SOFT);
        return waitForDialog();
    }

    /** Connections taken by the listener that never answers. */
    static final List<Socket> held = new CopyOnWriteArrayList<>();
    private static ServerSocket silent;
    private static Thread listener;

    /** Stops the server stand-in and listens on its port without ever answering. */
    static void silence() throws IOException {
        server.stop();
        silent = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getByName("127.0.0.1"));
        listener = new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (IOException e) {
                // closed
            }
        });
        listener.start();
    }

    /** Drops the silent listener and the connections it held, and starts the server stand-in again. */
    static void answer() throws Exception {
        silent.close();
        listener.join();
        for (Socket s : held) {
            s.close();
        }
        startServer();
    }

    static MainCanvas canvas() {
        return MainCanvas.getInstance();
    }

    /** The entry on top of MainCanvas's stack: a screen, or a form shown over the canvas. */
    static Object top() {
        Vector<?> stack = (Vector<?>) get(canvas(), "stack");
        synchronized (stack) {
            return stack.isEmpty() ? null : stack.lastElement();
        }
    }

    static Displayable current() {
        return Display.getDisplay(canvas().midlet).getCurrent();
    }

    /** Presses and releases a key through the device's event queue, and waits until it is handled. */
    static void press(int keyCode) {
        DisplayAccess device = MIDletBridge.getMIDletAccess(canvas().midlet).getDisplayAccess();
        device.keyPressed(keyCode);
        device.keyReleased(keyCode);
        settle();
    }

    /** Waits until the device's event queue has handled what was put in it so far (it stops when the MIDlet exits). */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(canvas().midlet).callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int... keyCodes) {
        for (int k : keyCodes) {
            press(k);
        }
    }

    static int key(int gameAction) {
        return canvas().getKeyCode(gameAction);
    }

    static void up() {
        press(key(Canvas.UP));
    }

    static void down() {
        press(key(Canvas.DOWN));
    }

    static void fire() {
        press(key(Canvas.FIRE));
    }

    /** Fires a command of the form or text box shown, found by its label, as its listener gets it. */
    static void command(String label) {
        Displayable shown = current();
        try {
            java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
            java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(shown)) {
                if (((Command) c).getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(shown)).commandAction((Command) c, shown);
                    settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    /** The dialog open over the top screen, or null. */
    static ScrollList openDialog() {
        Object top = top();
        if (!ScrollList.isActive() || !(top instanceof BaseScreen)) {
            return null;
        }
        for (Field f : top.getClass().getDeclaredFields()) {
            if (f.getType() == ScrollList.class) {
                ScrollList list = (ScrollList) get(top, f.getName());
                if (list.getSelection() >= 0) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The title of the dialog open over the top screen, or null. */
    static String dialog() {
        ScrollList list = openDialog();
        return list == null ? null : (String) get(list, "title");
    }

    /** The text of the screen's open dialog, before or after its first paint wrapped it. */
    static String dialogText(BaseScreen screen) {
        ScrollList list = (ScrollList) get(screen, "dialog");
        Object text = get(list, "pendingText");
        if (text != null) {
            return (String) text;
        }
        StringBuilder b = new StringBuilder();
        for (Object line : (Vector<?>) get(list, "items")) {
            b.append((char[]) line);
        }
        return b.toString();
    }

    /** The lines of the newest log entry, once the log holds entryCount entries. */
    static String[] lastLog(int entryCount) {
        Vector<?> entries = (Vector<?>) get(AppController.getInstance().getLogScreen(), "entries");
        if (entries.size() != entryCount) {
            throw new AssertionError(entries.size() + " log entries, not " + entryCount);
        }
        return (String[]) get(entries.lastElement(), "lines");
    }

    static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) {
            n++;
        }
        return n;
    }

    static String waitForDialog() {
        waitFor("a dialog", () -> dialog() != null);
        return dialog();
    }

    /**
     * Runs the minute's task check with every running task past its time, then asserts that the main
     * menu still answers its left key: no hidden task-timeout dialog took the keys.
     */
    static void taskCheckLeavesMenuAnswering(MainMenuScreen menu) throws InterruptedException {
        SyncConfig.syncIntervalMillis = 0;
        new IdleCheckTask(AppController.getInstance().syncManager).run();
        Thread.sleep(300);
        press(LEFT_SOFT);
        assertTrue(((SelectionMenu) get(menu, "menu")).isOpen());
    }

    /** True once the MIDlet has called notifyDestroyed and the host has taken it down. */
    static boolean destroyed() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; top " + top() + ", dialog " + dialog());
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object get(Object owner, String field) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + field + " in " + owner.getClass());
    }
}
