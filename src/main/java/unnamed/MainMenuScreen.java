/*
 * Runs the main screen: upload, download and network-contacts buttons stacked under the title bar,
 * a wrapped hint below them, and a six-entry SelectionMenu opened by the confirm key. Keys go to
 * an active ScrollList dialog first, else to the open menu, else to the buttons, and paint layers
 * them in that order. Button choices arrive in handleMenuAction, menu entries in onResult and
 * dialog answers in onConfirm and onCancel, which tell dialogs apart by their ids. The static
 * syncMode and menuMode fields pass the chosen operation to other screens; several confirmed
 * dialogs open a URL and then destroy the app.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Passes itself as the listener to its ListItems, MenuItems, ScrollList dialogs and the
 * recommendation form, so every callback below runs on this one instance.
 */
public final class MainMenuScreen extends TitleBarScreen
        implements ResultCallback, Action, CommandListener {

    /** 子菜单组件 */
    private SelectionMenu menu;

    /** 菜单项：上传通讯录 */
    private MenuItem uploadButton;

    /** 菜单项：下载通讯录 */
    private MenuItem downloadButton;

    /** 菜单项：查看网络通讯录 */
    private MenuItem networkContactsButton;

    /** 当前选中的菜单项索引 */
    private int selectedIndex;

    /** 上传图标 */
    private static Image uploadIcon;

    /** 下载图标 */
    private static Image downloadIcon;

    /** 查看网络通讯录图标 */
    private Image networkContactsIcon;

    /** 菜单项列表 */
    private Vector buttons;

    /** 对话框实例 */
    private ScrollList dialog;

    /** 待安装的应用URL */
    private String pendingInstallUrl;

    /** Sends the recommendation texts, one task a send. */
    private Timer smsTimer;

    /**
     * Each dialog gets its id from ScrollList.nextId once, at class load. onConfirm and
     * onCancel compare dialog.getSelection against these ids.
     */
    private static final int dialogExitConfirmId = ScrollList.nextId();
    private static final int dialogUpgradeId = ScrollList.nextId();
    /**
     * Only onCancel checks this id: showConnectionError opens that dialog with an empty first
     * label, and cancelling it destroys the app.
     */
    private static final int dialogConnectionErrorId = ScrollList.nextId();
    private static final int dialogNetworkContactsId = ScrollList.nextId();

    private static final int dialogFeedbackExitId = ScrollList.nextId();

    /** 菜单模式：0=帐号设置 1=手机合并到网络 2=手机覆盖网络 3=网络合并到手机 4=网络覆盖手机 */
    public static int menuMode;

    /** 同步模式：0=上传 1=下载 */
    public static int syncMode;

    /** 提示文本行 */
    private Vector hintLines;

    /** 提示文本使用的字体 */
    private final Font hintFont;

    /**
     * Taken from the hint font once, in the constructor; lineSpacing adds a 2-pixel gap, so with a
     * 16-pixel font successive hint lines start 18 pixels apart.
     */
    private final int lineHeight;
    private final int lineSpacing;

    /** 分享号码表单 */
    private Form form;

    /** 命令：发送 */
    private Command sendCommand;

    /** 命令：返回 */
    private Command backCommand;

    /** 手机号码输入框 */
    private TextField phoneField;

    /** 第一次运行标记 */
    private static boolean firstRun;

    /** 按键按下标记 */
    private boolean keyPressed;

    /**
     * Builds the whole screen at once; the superclass constructor has already run, so
     * this.display, titleBarHeight and bottomBarHeight are usable here for sizes and positions.
     */
    public MainMenuScreen() {
        this.selectedIndex = 0;
        this.networkContactsIcon = null;
        this.buttons = new Vector();
        this.dialog = new ScrollList();
        this.pendingInstallUrl = null;
        this.hintLines = new Vector();
        this.hintFont = TextDraw.BODY_FONT;
        this.lineHeight = this.hintFont.getHeight();
        this.lineSpacing = this.lineHeight + 2;
        this.form = null;
        this.sendCommand = new Command("\u53d1\u9001", Command.OK, 1);
        this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
        this.phoneField = null;
        this.keyPressed = false;
        // 加载图标
        uploadIcon = ListItem.loadImage("/upload.png");
        downloadIcon = ListItem.loadImage("/download.png");
        // 计算提示文字行
        this.hintLines = TextUtils.wrapText(
            "\u5c0f\u8d34\u58eb:\u76ee\u524d\u4e0d\u652f\u6301SIM\u5361\u540c\u6b65,\u8bf7\u5148\u5c06SIM\u5361\u901a\u8baf\u5f55\u5907\u4efd\u5230\u624b\u673a",
            this.hintFont, this.display.getWidth() - 30 - UiMetrics.paddingX);
        this.networkContactsIcon = ListItem.loadImage("/network_operation.png");
        // 构建菜单
        menu = new SelectionMenu(this.display, 2);
        // The ids 1 to 6 given here are the cases onResult switches on, in the same order.
        menu.addItem(new ListItem("\u5e10\u53f7\u8bbe\u7f6e", 1, this, 0));
        menu.addItem(new ListItem("\u63a8\u8350\u597d\u53cb", 2, this, 0));
        menu.addItem(new ListItem("\u67e5\u770b\u65e5\u5fd7", 3, this, 0));
        menu.addItem(new ListItem("\u4f7f\u7528\u5e2e\u52a9", 4, this, 0));
        menu.addItem(new ListItem("\u95ee\u9898\u53cd\u9988", 5, this, 0));
        menu.addItem(new ListItem("\u5173\u4e8e\u4fe1\u606f", 6, this, 0));
        // Places the menu so its bottom edge ends 2 pixels below the top of the bottom bar: with a
        // 320-pixel display, a 30-pixel bar and a 150-pixel menu, y is 320 - 30 - 150 + 2 = 142.
        menu.setPosition(0, this.display.getHeight() - bottomBarHeight
                - menu.getHeight() + 2);
        // 初始化菜单项
        uploadButton = new MenuItem(this.display, uploadIcon, 0, this,
            "\u4e0a\u4f20\u901a\u8baf\u5f55");
        // Buttons stack at titleBarHeight plus index times MenuItem.itemHeight, and their order in
        // buttons matches selectedIndex; upload starts selected to agree with selectedIndex 0.
        // Their ids 0, 1 and 2 are the cases of handleMenuAction.
        uploadButton.setPosition(0, titleBarHeight);
        uploadButton.setSelected(true);
        this.buttons.addElement(uploadButton);
        downloadButton = new MenuItem(this.display, downloadIcon, 1, this,
            "\u4e0b\u8f7d\u901a\u8baf\u5f55");
        downloadButton.setPosition(0, titleBarHeight + MenuItem.itemHeight);
        this.buttons.addElement(downloadButton);
        networkContactsButton = new MenuItem(this.display, this.networkContactsIcon, 2,
            this, "\u67e5\u770b\u7f51\u7edc\u901a\u8baf\u5f55");
        networkContactsButton.setPosition(0, titleBarHeight + 2 * MenuItem.itemHeight);
        this.buttons.addElement(networkContactsButton);
    }

    // ================================================================
    // 视口更新
    // ================================================================
    protected final void updateViewport(boolean themeChanged) {
        // firstRun is static and only set true by the static initializer, so checkUpdate runs on
        // the first viewport update after the class loads and never again, even for a new
        // instance.
        if (this.firstRun) {
            AppController.getInstance().syncManager.checkUpdate();
            this.firstRun = false;
        }
    }

    // ================================================================
    // 绘制 UI
    // ================================================================
    protected final void paint(Graphics g) {
        // 背景
        g.setColor(0xf0f0f0);
        // Layers are painted back to front: background, title, buttons, hint, then the dialog or
        // menu last so it covers them.
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // 标题栏
        this.drawTitle(g);
        // 绘制菜单按钮
        for (int i = 0; i < this.buttons.size(); i++) {
            ((MenuItem) this.buttons.elementAt(i)).paint(g);
        }
        // 绘制提示文字
        g.setColor(0x666666);
        for (int i = 0; i < this.hintLines.size(); i++) {
            char[] lineChars = (char[]) this.hintLines.elementAt(i);
            TextDraw.drawChars(lineChars, 0, lineChars.length, 15,
                titleBarHeight + 5 + this.buttons.size() * MenuItem.itemHeight
                    + i * this.lineSpacing, Graphics.TOP | Graphics.LEFT, g);
        }
        // 绘制对话框或选单
        if (ScrollList.isActive()) {
            // The footer labels follow whichever layer is on top: the dialog's own labels, the
            // menu's pair, or the idle pair.
            this.dialog.paint(this.screenHeight - bottomBarHeight, g);
            this.drawFooter(this.dialog.getOkLabel(), this.dialog.getCancelLabel(), g);
        } else if (this.menu.isOpen()) {
            this.menu.paint(g);
            this.drawFooter("\u9009\u62e9", "\u53d6\u6d88", g);
        } else {
            this.drawFooter("\u83dc\u5355", "\u9000\u51fa", g);
        }
    }

    // ================================================================
    // 输入处理
    // ================================================================
    public final boolean handleInput(UiEvent event) {
        // Always returns false, whatever it handled.
        int type = event.getType();
        int keyCode = event.wParam;
        int action = this.display.getGameAction(keyCode);
        switch (type) {
        // Type 0x101 only arms keyPressed; a 0x102 event acts only when armed and then disarms it,
        // so a 0x102 with no 0x101 before it is ignored. Other types fall through.
        case 0x101:
            this.keyPressed = true;
            break;
        case 0x102:
            if (this.keyPressed) {
                if (ScrollList.isActive()) {
                    this.dialog.handleKey(keyCode);
                } else if (this.menu.isOpen()) {
                    this.menu.handleKey(keyCode);
                } else {
                    // With no dialog or menu up, the confirm key opens the menu and the cancel key
                    // asks whether to exit, through dialogExitConfirmId.
                    if (this.display.isConfirmKey(keyCode)) {
                        this.menu.setOpen(true);
                    } else if (this.display.isCancelKey(keyCode)) {
                        this.dialog.open("\u63d0\u793a",
                            "\u786e\u5b9a\u8981\u9000\u51fa\u5417?",
                            "\u786e\u5b9a", "\u53d6\u6d88",
                            this.dialogExitConfirmId, this);
                    } else if (action == Canvas.UP) {
                        // The bounds keep selectedIndex between 0 and 2, one per button; UP at 0
                        // or DOWN at 2 leaves it unchanged.
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                        }
                    } else if (action == Canvas.DOWN) {
                        if (this.selectedIndex < 2) {
                            this.selectedIndex++;
                        }
                    } else if (action == Canvas.FIRE) {
                        // FIRE forwards the selected button's id to that button's Action, if it
                        // has one.
                        MenuItem selectedButton = (MenuItem) this.buttons.elementAt(this.selectedIndex);
                        Action listener = selectedButton.getAction();
                        if (listener != null) {
                            listener.handleMenuAction(selectedButton.getId());
                        }
                    }
                    // Every key in this branch, confirm and cancel included, re-highlights the
                    // buttons so only the one at selectedIndex shows selected; DOWN from 0
                    // highlights download.
                    for (int i = 0; i < this.buttons.size(); i++) {
                        ((MenuItem) this.buttons.elementAt(i)).setSelected(false);
                    }
                    ((MenuItem) this.buttons.elementAt(this.selectedIndex)).setSelected(true);
                }
                this.keyPressed = false;
            }
            break;
        }
        return false;
    }

    // ================================================================
    // 消息回调
    // ================================================================
    public final void onMessage(int messageId, Vector data) {
        if (messageId == 1001) {
            // Message 1001 carries the upgrade URL as its first element; it is kept for onConfirm,
            // which opens it when the upgrade dialog is confirmed.
            this.pendingInstallUrl = data.elementAt(0).toString();
            this.dialog.open("\u63d0\u793a",
                "QQ\u540c\u6b65\u52a9\u624b1.1\u6700\u65b0\u7248\u672c\u53d1\u5e03\uff0c\u9080\u4f60\u62a2\u5148\u4f53\u9a8c\uff0c\u7acb\u5373\u5347\u7ea7\uff1f",
                "\u7acb\u5373\u5347\u7ea7",
                "\u4e0b\u4e00\u6b21",
                this.dialogUpgradeId, this);
        }
        // Runs for every message id, not only 1001.
        this.display.wakeUp();
    }

    public final void onCode(int code) {
    }

    // ================================================================
    // ResultCallback 接口实现
    // ================================================================
    public final void onResult(int actionId) {
        // Cases match the ListItem ids set in the constructor; an unknown id does nothing.
        switch (actionId) {
        case 1:
            // "帐号设置"
            menuMode = 0;
            // menuMode 0 is set before the login screen is shown; SyncModeScreen sets 1 to 4 on
            // its own way to the same screen.
            this.display.showScreen(AppController.getInstance().getLoginScreen(), true);
            break;
        case 2:
            // "推荐好友"
            this.form = new Form("\u63a8\u8350\u7ed9\u597d\u53cb");
            this.phoneField = new TextField("\u8bf7\u8f93\u5165\u597d\u53cb\u624b\u673a\u53f7\u7801",
                    null, 20, TextField.PHONENUMBER);
            this.form.addCommand(this.sendCommand);
            this.form.addCommand(this.backCommand);
            this.form.append(this.phoneField);
            this.form.append("\u55e8\uff0c\u6211\u5728\u7528QQ\u540c\u6b65\u52a9\u624b\uff0c\u5b83\u53ef\u4ee5\u5e2e\u60a8\u514d\u8d39\u540c\u6b65\u624b\u673a\u901a\u8baf\u5f55\uff0c\u975e\u5e38\u597d\u7528\u54e6\u3002\u4f60\u4e5f\u4e0b\u8f7d\u6765\u8bd5\u8bd5\u5427\uff01\u4e0b\u8f7d\u5730\u5740\u662f\uff1ahttp://sync.example");
            // This screen receives the form's send and back commands in commandAction.
            this.form.setCommandListener(this);
            this.display.showDisplayable(this.form, false);
            break;
        case 3:
            // "查看日志"
            LogScreen logScreen = AppController.getInstance().getLogScreen();
            this.display.showScreen(logScreen, true);
            break;
        case 4:
            // "使用帮助"
            TextPageView.screenMode = 0;
            // Help and about share one text page; TextPageView.screenMode is set just before
            // showing it, 0 here and MODE_ABOUT in case 6.
            this.display.showScreen(AppController.getInstance().getTextPage(), true);
            break;
        case 5:
            // "问题反馈"
            this.dialog.open("\u63d0\u793a",
                "\u53cd\u9988\u95ee\u9898\u5c06\u9000\u51fa\u8f6f\u4ef6\uff0c\u662f\u5426\u786e\u8ba4\u9000\u51fa\uff1f",
                "\u786e\u5b9a",
                "\u53d6\u6d88",
                this.dialogFeedbackExitId, this);
            break;
        case 6:
            // "关于信息"
            TextPageView.screenMode = TextPageView.MODE_ABOUT;
            this.display.showScreen(AppController.getInstance().getTextPage(), true);
            break;
        }
    }

    /**
     * 构建问题反馈URL。
     * @return 问题反馈URL字符串
     */
    public static String getFeedbackUrl() {
        // The account comes from the sync manager, and the cfrom value from
        // RequestUtil.buildQuery.
        String account = AppController.getInstance().syncManager.getAccount();
        String cfrom = RequestUtil.buildQuery();
        return new StringBuffer()
            .append("http://portal.example/i/k/")
            .append(account)
            .append("?cfrom=")
            .append(cfrom)
            .toString();
    }

    /**
     * 菜单项（上传/下载/查看网络通讯录）回调
     */
    public final void handleMenuAction(int actionId) {
        // Ids 0 and 1 differ only in syncMode, which the sync-mode screen reads to label its
        // buttons. Id 2 asks first because confirming it destroys the app.
        switch (actionId) {
        case 0:
            syncMode = 0;
            this.display.showScreen(AppController.getInstance().getSyncModeScreen(), true);
            break;
        case 1:
            syncMode = 1;
            this.display.showScreen(AppController.getInstance().getSyncModeScreen(), true);
            break;
        case 2:
            this.dialog.open("\u63d0\u793a",
                "\u67e5\u770b\u7f51\u7edc\u901a\u8baf\u5f55\u5c06\u9000\u51fa\u8f6f\u4ef6\uff0c\u662f\u5426\u786e\u8ba4\u9000\u51fa\uff1f",
                "\u786e\u5b9a",
                "\u53d6\u6d88",
                this.dialogNetworkContactsId, this);
            break;
        }
    }

    // ================================================================
    // 对话框回调
    // ================================================================
    public final void onConfirm() {
        // Each branch matches one dialog id. In the three URL branches the app is destroyed after
        // platformRequest whether or not it threw; a ConnectionNotFoundException is only printed.
        if (this.dialog.getSelection() == this.dialogExitConfirmId) {
            AppController.getInstance().destroy();
        } else if (this.dialog.getSelection() == this.dialogUpgradeId) {
            try {
                this.display.midlet.platformRequest(this.pendingInstallUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            AppController.getInstance().destroy();
        } else if (this.dialog.getSelection() == this.dialogFeedbackExitId) {
            try {
                this.display.midlet.platformRequest(getFeedbackUrl());
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            AppController.getInstance().destroy();
        } else if (this.dialog.getSelection() == this.dialogNetworkContactsId) {
            try {
                MIDlet midlet = this.display.midlet;
                String account = AppController.getInstance().syncManager.getAccount();
                // The network-contacts URL is a fixed path followed by the account from the sync
                // manager, with no query part, unlike getFeedbackUrl.
                String contactsUrl = new StringBuffer()
                    .append("http://portal.example/i/h/")
                    .append(account)
                    .toString();
                midlet.platformRequest(contactsUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            AppController.getInstance().destroy();
        }
    }

    public final void onCancel() {
        // Only cancelling the connection-error dialog ends the app; every cancel then resets the
        // dialog.
        if (this.dialog.getSelection() == this.dialogConnectionErrorId) {
            AppController.getInstance().destroy();
        }
        this.dialog.reset();
    }

    // ================================================================
    // CommandListener 接口实现（分享号码表单）
    // ================================================================
    public final void commandAction(Command cmd, Displayable disp) {
        // Back leaves the form through popIfCurrent without sending.
        if (cmd == this.backCommand) {
            this.display.popIfCurrent();
        } else if (cmd == this.sendCommand) {
            // A null entry or one of 4 characters or fewer is ignored and the form stays up:
            // "1234" does nothing, "12345" goes on to be sent.
            if (null == this.phoneField.getString()
                    || this.phoneField.getString().length() <= 4) {
                return;
            }
            // The SMS is sent from a Timer thread with no delay, off the UI event thread. One
            // Timer, made at the first send, sends them all.
            if (smsTimer == null) {
                smsTimer = new Timer();
            }
            // The task is given this screen; getPhoneField is the static accessor for reading its
            // phoneField.
            SmsSenderTask task = new SmsSenderTask(this);
            smsTimer.schedule(task, 0L);
            // The form is popped as soon as the task is scheduled, not when the message has gone.
            this.display.popIfCurrent();
        }
    }

    // ================================================================
    // 图标访问
    // ================================================================
    public static Image getUploadIcon() {
        return uploadIcon;
    }

    public static Image getDownloadIcon() {
        return downloadIcon;
    }

    /**
     * 显示网络错误对话框。
     */
    public final void showConnectionError() {
        // The dialog opens only while HttpCommunicator.stopRequested is true; otherwise the call
        // does nothing.
        if (HttpCommunicator.stopRequested) {
            this.dialog.open("\u63d0\u793a",
                "\u8fde\u63a5\u7f51\u7edc\u5931\u8d25,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u914d\u7f6e", "",
                "\u9000\u51fa",
                this.dialogConnectionErrorId, this);
        }
    }

    /**
     * getPhoneField - 获取手机号码输入框（用于短信发送）
     */
    static TextField getPhoneField(MainMenuScreen screen) {
        // Static accessor taking the screen as an argument; it returns the field of the last
        // recommendation form, or null before one was made.
        return screen.phoneField;
    }

    static {
        // firstRun starts true here, at class load, which is what lets updateViewport run the
        // update check once.
        uploadIcon = null;
        downloadIcon = null;
        firstRun = true;
    }
}
