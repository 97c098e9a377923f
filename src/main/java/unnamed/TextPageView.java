/*
 * Full-screen scrolling page that shows one of two fixed texts, chosen by the static screenMode.
 * updateViewport wraps the chosen text, resets scrolling and sizes the scroll-bar thumb. paint
 * draws the visible lines, the title, a footer and the scroll bar. handleInput scrolls one line
 * per UP or DOWN key, moves the thumb to match, and pops the screen on the cancel key. The
 * remaining lifecycle callbacks do nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextPageView extends TitleBarScreen {

    public static int pendingMode;
    /**
     * Total text height in pixels: the line count times the line pitch, minus the gap after the
     * last line.
     */
    private int contentHeight;
    private Vector lines = new Vector<Object>();
    /**
     * Line pitch in pixels, which is the font height plus a 3-pixel gap. Each UP or DOWN press
     * scrolls by exactly this amount.
     */
    private int lineStep = font.getHeight() + 3;
    public static int MODE_ABOUT = 1;
    /**
     * Pixels of text scrolled above the body. It is reset to 0 by every updateViewport and only
     * changes in whole lineStep steps.
     */
    private int scrollOffset;
    private int thumbHeight;
    private int scrollBarY = TitleBarScreen.titleBarHeight;
    /**
     * MODE_ABOUT selects the first text, and any other value selects the second.
     */
    public static int screenMode;

    protected final void updateViewport(boolean dirty) {
        super.updateViewport(dirty);
        scrollBarY = TitleBarScreen.titleBarHeight;
        scrollOffset = 0;
        if (screenMode == MODE_ABOUT) {
            // The wrap width leaves a 3-pixel margin on each side, matching the x of 3 used in
            // paint.
            lines = TextUtils.wrapText("关于信息：\nQQ同步助手1.0(Kjava) Build0035\n此版本适用于kjava手机，如在其他品牌或型号的手机上使用本软件，对于出现的任何问题，Acme公司不承担责任。\n本软件的下载、安装和使用完全免费，Acme公司不收取任何费用，下载过程中产生的GPRS数据流量费用，由运营商收取。本软件的安装使用受《AcmeQQ同步助手软件许可及服务协议》的约束。\n\nAcme公司 版权所有\nCopyright(C) 1998-2011 Acme Inc. All rights reserved.\n网址：\nHttp://mobile.acme.example\n手机Acme网：\nHttp://3g.acme.example\n客服热线：\n0000-00000000", font, display.getWidth() - 6);

        } else {
            lines = TextUtils.wrapText("使用帮助:\n1.QQ同步助手是什么？主要做什么？\n2.什么是“上传通讯录”和“下载通讯录”？\n3.什么是“查看网络资料”？\n4.QQ同步助手服务要收费吗？\n5.如何修改权限，避免不断需要确认操作？\n\n1.QQ同步助手是什么？主要做什么？\nQQ同步助手是一个安全、免费的个人手机数据的备份管理服务。通过本地或是无线网络操作备份您手机中的资料，然后可以通过手机上网等方式进行搜索、管理、分享这些信息，QQ同步助手是您的个人信息中心。您还可以使用PCQQ2010版本或者QQ邮箱，管理您备份在网络上的名片。\n2.什么是“上传通讯录”和“下载通讯录”？\n上传通讯录分为“手机覆盖网络”与“手机合并到网络”两种方式，选择“手机覆盖网络”会将手机所有通讯录上传到网络，并删除网络通讯录的数据。选择“手机合并到网络”，会将手机所有通讯录上传到网络，只去掉两边重复的通讯录，网络数据不会删除。\n下载通讯录分为“网络覆盖手机”与“网络合并到手机”两种方式，选择“网络覆盖手机”会将网络所有通讯录下载到手机，并删除手机通讯录的数据。选择“网络合并到手机”，会将网络所有通讯录下载到手机，只去掉两边重复的通讯录，手机数据不会删除。\n3.什么是“查看网络资料”？\n用手机访问http://pim.3g.acme.example，您可以查看备份在网络上的名片、短信、通话记录和书签，并对它们进行管理。当您手机没电或者出门忘带手机，可以借用其他手机访问这个网址，通过密码安全验证后，查找到朋友的电话号码。\n4.QQ同步助手服务要收费吗？\nQQ同步助手是完全免费的服务，Acme公司不收取任何费用。但是在使用过程中会产生手机上网的数据流量费用，由网络运营商收取。推荐您开通数据包月套餐，能降低您的流量资费，详情请咨询当地运营商。\n5.如何修改权限，避免不断需要确认操作？\n修改软件读取权限：左键选操作-应用软件接入-数据接入-读取用户数据，选择进第一次询问或总是允许。\n修改软件写入权限：左键选操作-应用软件接入-数据接入-增加和编辑数据，选择进第一次询问或总是允许。", font, display.getWidth() - 6);

        }
        // For example, 20 lines with a 12-pixel font give 20*15-3 = 297 pixels.
        contentHeight = lines.size() * (font.getHeight() + 3) - 3;
        // The thumb length is body squared over content. With a body of 200 and content of 297,
        // that is 40000/297 = 134 after integer division. When the text is shorter than the body,
        // the thumb is longer than the body but is not drawn.
        thumbHeight = bodyHeight * bodyHeight / contentHeight;
    }

    public final void onHide() {
    }

    public final void onCode(int x) {
    }

    public final void onDestroy() {
    }

    public final void onMessage(int act, Vector barInfo) {
    }

    protected final void paint(Graphics g) {
        g.setColor(0xF0F0F0);
        g.fillRect(0, 0, screenWidth, this.screenHeight);
        g.setColor(0x5D5D5D);
        int i = 0;
        for (int size = lines.size(); i < size; i++) {
            char[] line = (char[]) lines.elementAt(i);
            final int y = TitleBarScreen.titleBarHeight + 3 + i * (font.getHeight() + 3) - scrollOffset;
            // only lines inside the body area are drawn
            if (y >= TitleBarScreen.titleBarHeight + 3 && y < display.getHeight() - TitleBarScreen.bottomBarHeight) {
                TextDraw.drawChars(line, 0, line.length, 3, y, Graphics.LEFT | Graphics.TOP, g);
            }
        }

        this.drawTitle(g);
        drawFooter(null, "返回", g);
        // The bar only appears when the text is taller than the body.
        if (contentHeight > bodyHeight) {
            drawScrollBar(scrollBarY, thumbHeight, g);
        }
    }

    public final boolean handleInput(UiEvent evt) {
        boolean res = false;
        int keyID = evt.wParam;
        int npAction = display.getGameAction(keyID);
        switch (evt.getType()) {
            // key event
            case 258: {
                // The confirm key is accepted but does nothing here.
                if (display.isConfirmKey(keyID)) {
                } else if (display.isCancelKey(keyID)) {
                    display.popIfCurrent();
                } else if (npAction == Canvas.UP) {
                    // The offset starts at 0 and only falls from at least one lineStep, so it
                    // never goes negative.
                    if (scrollOffset > 0) {
                        scrollOffset -= lineStep;
                    }
                } else if (npAction == Canvas.DOWN) {
                    // The last press can carry the offset one step past the limit. For example,
                    // with a limit of 297-200 = 97 and a step of 15, the offset moves from 90 to
                    // 105.
                    if (scrollOffset < contentHeight - bodyHeight) {
                        scrollOffset += lineStep;
                    }
                }
                // Maps the offset onto thumb travel. With body 100, thumb 40, content 250 and
                // offset 75, the thumb sits 75*60/150 = 30 pixels below the title bar. Only text
                // taller than the body has a scroll bar.
                if (contentHeight > bodyHeight) {
                    scrollBarY = TitleBarScreen.titleBarHeight + scrollOffset * (bodyHeight - thumbHeight)
                            / (contentHeight - bodyHeight);
                }
                break;
            }
            default:
                break;
        }
        // Returns false for every event, including the keys handled above.
        return res;
    }
}
