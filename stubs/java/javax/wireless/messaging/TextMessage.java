/*
 * Stand-in for javax.wireless.messaging.TextMessage of the phone's text messages (JSR-120 WMA):
 * the members the MIDlet and the sms:// stand-in call.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);
}
