package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import standin.SyncServer;

/**
 * Job 16: the right soft key on the progress screen asks, in the task's words, whether to cancel;
 * no goes on, yes stops the task and returns to the main menu.
 */
public class CancelTest {
    /** Connections taken by a server that never answers. */
    private static final List<Socket> held = new CopyOnWriteArrayList<>();

    private static ServerSocket silent;
    private static Thread listener;

    /** Stops the sync server and listens on its port without ever answering. */
    private static void silence() throws Exception {
        Phone.server.stop();
        silent = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getByName("127.0.0.1"));
        listener = new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception e) {
                // closed
            }
        });
        listener.start();
    }

    /**
     * Drops the silent listener (its port is free once its thread has ended) and the connections it
     * held, and starts the sync server again.
     */
    private static void answer() throws Exception {
        silent.close();
        listener.join();
        for (Socket s : held) {
            s.close();
        }
        Phone.server = SyncServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** The text of the open dialog of the screen, before or after its first paint wrapped it. */
    private static String dialogText(BaseScreen screen) {
        ScrollList list = (ScrollList) Phone.get(screen, "dialog");
        Object text = Phone.get(list, "pendingText");
        if (text != null) {
            return (String) text;
        }
        StringBuilder b = new StringBuilder();
        for (Object line : (Vector<?>) Phone.get(list, "items")) {
            b.append((char[]) line);
        }
        return b.toString();
    }

    @Test
    public void cancelAsksInTheTasksWordsNoGoesOnYesStops() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        ProgressScreen progress = AppController.getInstance().getProfile();
        SyncController2 game = AppController.getInstance().game;
        Phone.waitFor("update answer", () -> SyncController.getRequest(game.getSession()) == null);

        // login that gets no answer
        silence();
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        LoginScreen.getAccountField(AppController.getInstance().getLoader()).setText("10001");
        LoginScreen.getPasswordField(AppController.getInstance().getLoader()).setText("secret1");
        Phone.press(Phone.LEFT_SOFT);
        assertSame(progress, Phone.top());
        Phone.waitFor("login request", () -> held.size() == 1);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("\u63d0\u793a", Phone.dialog());
        assertEquals("\u662f\u5426\u53d6\u6d88\u767b\u5f55?", dialogText(progress));
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertNull(Phone.dialog());
        assertEquals(-1, game.getTask().getRequestId());

        // a merge upload that gets no answer to its init (the cancelled login, ended now, shows nothing)
        answer();
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        silence();
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertSame(progress, Phone.top());
        Phone.waitFor("init request", () -> held.size() == 2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("\u662f\u5426\u53d6\u6d88\u5408\u5e76\u5230\u670d\u52a1\u5668\u7684\u64cd\u4f5c?", dialogText(progress));
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());
        assertSame(progress, Phone.top());
        assertEquals(1, game.getTask().getRequestId());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertEquals(-1, game.getTask().getRequestId());

        // the stopped task's connection failing later shows nothing: the next answer comes first
        answer();
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
    }
}
