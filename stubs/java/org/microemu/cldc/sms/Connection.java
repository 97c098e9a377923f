/*
 * Stand-in for the phone's text-message service (JSR-120 WMA, "sms://" connections) under
 * MicroEmulator 2.0.4, which opens the protocol <p> through a class named
 * org.microemu.cldc.<p>.Connection. Sending appends the message to the phone's outbox: the plain
 * text file (UTF-8) named by the system property sms.outbox, one line per message:
 *
 *   <address> TAB <text>
 *
 * for example "sms://12345<TAB>Hello", where in the text \\ is a backslash, \n a line feed,
 * \r a carriage return and \t a tab.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * An sms:// message connection whose send writes to the outbox file.
 */
public class Connection implements ClosedConnection, MessageConnection {

    /** System property naming the outbox file. */
    public static final String OUTBOX_PROPERTY = "sms.outbox";

    private String address;
    private boolean closed;

    /** Opens the connection named, such as "sms://12345". */
    public javax.microedition.io.Connection open(String name) throws IOException {
        if (name == null || !name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms:// address: " + name);
        }
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    /** Only "text" messages; addressed to this connection. */
    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type not supported: " + type);
        }
        Text m = new Text();
        m.setAddress(address);
        return m;
    }

    /** Appends the message's address and text as one line to the outbox. */
    public synchronized void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(msg instanceof TextMessage)) {
            throw new IllegalArgumentException("not a text message");
        }
        String to = msg.getAddress() != null ? msg.getAddress() : address;
        String outbox = System.getProperty(OUTBOX_PROPERTY);
        if (outbox == null) {
            throw new IOException("no outbox: system property " + OUTBOX_PROPERTY + " is not set");
        }
        String text = ((TextMessage) msg).getPayloadText();
        String line = to + "\t" + escape(text == null ? "" : text) + "\n";
        File file = new File(outbox).getAbsoluteFile();
        file.getParentFile().mkdirs();
        synchronized (Connection.class) {
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        }
    }

    public void close() {
        closed = true;
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /** A text message. */
    private static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String addr) {
            this.address = addr;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            this.text = data;
        }
    }
}
