/*
 * Stand-in for javax.wireless.messaging.Message of the phone's text messages (JSR-120 WMA): the
 * members the MIDlet and the sms:// stand-in call.
 */
package javax.wireless.messaging;

/**
 * A message with its address, such as "sms://12345".
 */
public interface Message {

    String getAddress();

    void setAddress(String addr);
}
