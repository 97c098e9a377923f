/*
 * Stand-in for javax.wireless.messaging.MessageConnection of the phone's text messages (JSR-120
 * WMA): the members the MIDlet calls. Connector.open("sms://<number>") returns one (see
 * org.microemu.cldc.sms.Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Makes and sends messages.
 */
public interface MessageConnection extends Connection {

    /** The type of a text message. */
    String TEXT_MESSAGE = "text";

    /** A new message of the given type, addressed to this connection's address. */
    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
