package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSenderTask extends TimerTask {

    private final MainMenuScreen owner;

    SmsSenderTask(MainMenuScreen owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        MessageConnection tmpConn = null;
        try {
            String tmpPhone = MainMenuScreen.getPhoneField(owner).getString();
            String tmpAddress = new StringBuffer().append("sms://").append(tmpPhone).toString();
            String tmpMsg = "嗨，我在用QQ同步助手，它可以帮您免费同步手机通讯录，非常好用哦。你也下载来试试吧！下载地址是：http://pim.3g.acme.example";
            tmpConn = (MessageConnection) Connector.open(tmpAddress);
            TextMessage tmpTxtMsg = (TextMessage) tmpConn.newMessage("text");
            tmpTxtMsg.setPayloadText(tmpMsg);
            tmpTxtMsg.setAddress(tmpAddress);
            tmpConn.send(tmpTxtMsg);
        } catch (Throwable ignored) {
        } finally {
            // Every failure in the try block is swallowed, including a bad number or a refused
            // send. The connection is closed only if Connector.open returned one, and a failing
            // close is ignored too.
            if (tmpConn == null) {
                return;
            }
            try {
                tmpConn.close();
            } catch (IOException ignored) {
            }
        }
    }
}
