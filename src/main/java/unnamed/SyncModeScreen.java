/*
 * Lets the user choose cover or merge for the transfer direction held in MainMenuScreen.syncMode:
 * two buttons labelled by that mode, a wrapped title paragraph above them and, in download mode
 * only, a hint below. UP and DOWN move between the buttons, FIRE runs handleMenuAction and the
 * cancel key pops back to the main menu. handleMenuAction turns button and syncMode into
 * MainMenuScreen.menuMode 1 to 4, then either starts the sync behind the progress screen or hands
 * over to login. updateViewport re-selects the first button and relabels both, since syncMode may
 * have changed since construction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SyncModeScreen extends TitleBarScreen implements Action {
    private MenuItem coverButton;
    private MenuItem mergeButton;
    private Vector buttons;
    private Vector titleLines;
    private Vector hintLines;
    private ScrollList dialog;
    private int selectedIndex;
    private int contentHeight;

    /**
     * 构造函数，初始化同步模式选择界面
     */
    public SyncModeScreen() {
        this.buttons = new Vector();
        this.titleLines = new Vector();
        this.hintLines = new Vector();
        this.dialog = new ScrollList();
        this.selectedIndex = 0;
        this.contentHeight = 0;
        // 初始化标题文本
        this.titleLines = TextUtils.wrapText(
            "\u8bf7\u9009\u62e9\u5bf9\u901a\u8baf\u5f55\u7684\u64cd\u4f5c",
            this.font, this.display.getWidth() - 30);
        // 初始化提示文本
        this.hintLines = TextUtils.wrapText(
            "\u5c0f\u8d34\u58eb:\u7f51\u7edc\u8986\u76d6\u624b\u673a\u4f1a\u5148\u5220\u9664\u624b\u673a\u901a\u8baf\u5f55\u518d\u4e0b\u8f7d,\u8bf7\u4fdd\u6301\u7f51\u7edc\u901a\u7545",
            this.font, this.display.getWidth() - 30);
        // contentHeight is the title block plus 30 pixels: lines times font height, a 3-pixel gap
        // between lines, and 15 pixels above and below. Two lines of a 16-pixel font give 32 + 3 +
        // 30 = 65, so the cover button starts 65 pixels below the title bar.
        this.contentHeight = this.titleLines.size() * this.font.getHeight()
                + (this.titleLines.size() - 1) * 3 + 30;
        // 覆盖按钮
        this.coverButton = new MenuItem(this.display, null, 0, this,
            MainMenuScreen.syncMode == 0 ? "\u624b\u673a\u8986\u76d6\u7f51\u7edc"
                    : "\u7f51\u7edc\u8986\u76d6\u624b\u673a");
        // Button ids 0 and 1 are the cases of handleMenuAction; their labels here follow syncMode
        // at construction and are reset in updateViewport.
        this.coverButton.setPosition(0, TitleBarScreen.titleBarHeight + this.contentHeight);
        this.coverButton.setSelected(true);
        this.buttons.addElement(this.coverButton);
        // 合并按钮
        this.mergeButton = new MenuItem(this.display, null, 1, this,
            MainMenuScreen.syncMode == 0 ? "\u624b\u673a\u5408\u5e76\u5230\u7f51\u7edc"
                    : "\u7f51\u7edc\u5408\u5e76\u5230\u624b\u673a");
        this.mergeButton.setPosition(0,
            TitleBarScreen.titleBarHeight + this.contentHeight + MenuItem.itemHeight);
        this.buttons.addElement(this.mergeButton);
    }

    // ================================================================
    // 回调（空实现）
    // ================================================================
    public final void onConfirm() {
    }

    public final void onCancel() {
    }

    public final void onMessage(int i, Vector vector) {
    }

    public final void onCode(int i) {
    }

    // ================================================================
    // 视口更新：重置按钮选中状态
    // ================================================================
    protected final void updateViewport(boolean themeChanged) {
        // Each viewport update puts the selection back on the cover button and relabels both
        // buttons from the current syncMode.
        super.updateViewport(themeChanged);
        for (int i = 0; i < this.buttons.size(); i++) {
            ((MenuItem) this.buttons.elementAt(i)).setSelected(false);
        }
        this.selectedIndex = 0;
        this.coverButton.setSelected(true);
        this.mergeButton.setSelected(false);
        this.selectedIndex = 0;
        if (MainMenuScreen.syncMode == 0) {
            this.coverButton.setLabel("\u624b\u673a\u8986\u76d6\u7f51\u7edc");
            this.mergeButton.setLabel("\u624b\u673a\u5408\u5e76\u5230\u7f51\u7edc");
        } else {
            this.coverButton.setLabel("\u7f51\u7edc\u8986\u76d6\u624b\u673a");
            this.mergeButton.setLabel("\u7f51\u7edc\u5408\u5e76\u5230\u624b\u673a");
        }
    }

    // ================================================================
    // 绘制 UI
    // ================================================================
    protected final void paint(Graphics g) {
        g.setColor(0xf0f0f0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawTitle(g);
        // 绘制问题文本
        g.setColor(0x5d5d5d);
        for (int i = 0; i < this.titleLines.size(); i++) {
            char[] textChars = (char[]) this.titleLines.elementAt(i);
            // Title lines start 15 pixels below the title bar, font height plus 3 apart, the same
            // spacing counted in contentHeight.
            TextDraw.drawChars(textChars, 0, textChars.length, 15,
                TitleBarScreen.titleBarHeight + 15 + i * (this.font.getHeight() + 3), Graphics.TOP | Graphics.LEFT, g);
        }
        // 绘制按钮
        for (int i = 0; i < this.buttons.size(); i++) {
            ((MenuItem) this.buttons.elementAt(i)).paint(g);
        }
        // 下载模式（syncMode 为 1）下绘制提示
        g.setColor(0x666666);
        // Hint lines start 8 pixels below the merge button, at titleBarHeight + contentHeight + 2
        // × itemHeight + 8, then step by font height plus 3.
        if (MainMenuScreen.syncMode == 1) {
            for (int i = 0; i < this.hintLines.size(); i++) {
                char[] hintChars = (char[]) this.hintLines.elementAt(i);
                TextDraw.drawChars(hintChars, 0, hintChars.length, 15,
                    TitleBarScreen.titleBarHeight + this.contentHeight + 2 * MenuItem.itemHeight
                        + i * (this.font.getHeight() + 3) + 3 + 5, Graphics.TOP | Graphics.LEFT, g);
            }
        }
        // 绘制对话框或底部栏
        if (ScrollList.isActive()) {
            // ScrollList.isActive is a static check; when it holds, this screen's dialog is
            // painted and its labels fill the footer.
            this.dialog.paint(this.screenHeight - TitleBarScreen.bottomBarHeight, g);
            this.drawFooter(this.dialog.getOkLabel(), this.dialog.getCancelLabel(), g);
        } else {
            // Without a dialog the footer has no left label, since the confirm key does nothing
            // here.
            this.drawFooter(null, "\u8fd4\u56de", g);
        }
    }

    // ================================================================
    // 输入处理
    // ================================================================
    public final boolean handleInput(UiEvent event) {
        int eventType = event.getType();
        int keyCode = event.wParam;
        int gameAction = this.display.getGameAction(keyCode);
        switch (eventType) {
        // Only type 0x102 is handled, with no arming by 0x101 as in MainMenuScreen, and the method
        // always returns false.
        case 0x102:
            if (ScrollList.isActive()) {
                // While a dialog is active it takes every key.
                this.dialog.handleKey(keyCode);
                break;
            }
            if (this.display.isConfirmKey(keyCode)) {
                // 确认键不做处理
            } else if (this.display.isCancelKey(keyCode)) {
                // The cancel key goes back to the main menu.
                this.display.popTo(AppController.getInstance().getMainMenu());
            } else if (gameAction == Canvas.UP) {
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
            } else if (gameAction == Canvas.DOWN) {
                // DOWN moves only from 0, so selectedIndex stays 0 or 1.
                if (this.selectedIndex <= 0) {
                    this.selectedIndex++;
                }
            } else if (gameAction == Canvas.FIRE) {
                MenuItem selectedButton = (MenuItem) this.buttons.elementAt(this.selectedIndex);
                Action listener = selectedButton.getAction();
                if (listener != null) {
                    listener.handleMenuAction(selectedButton.getId());
                }
            }
            // After any key here, cancel included, only the button at selectedIndex is shown
            // selected.
            for (int i = 0; i < this.buttons.size(); i++) {
                ((MenuItem) this.buttons.elementAt(i)).setSelected(false);
            }
            ((MenuItem) this.buttons.elementAt(this.selectedIndex)).setSelected(true);
            break;
        }
        return false;
    }

    // ================================================================
    // 菜单动作
    // ================================================================
    public final void handleMenuAction(int action) {
        switch (action) {
        case 0:
            // 覆盖
            if (!AppController.getInstance().syncManager.needsLogin()) {
                // Logged in: the progress screen gets its status text, is shown and is added as a
                // sync listener, all before the overwrite is started.
                AppController.getInstance().getProgressScreen().setStatusText("\u767b\u5f55\u6210\u529f,\u6b63\u5728\u521d\u59cb\u5316");
                AppController.getInstance().screen.showScreen(AppController.getInstance().getProgressScreen(), true);
                AppController.getInstance().syncManager.addListener(AppController.getInstance().getProgressScreen());
                // menuMode follows the mapping on MainMenuScreen.menuMode: 2 when syncMode is 0
                // (upload), 4 when it is 1 (download); any other syncMode sets nothing and starts
                // nothing.
                if (MainMenuScreen.syncMode == 0) {
                    MainMenuScreen.menuMode = 2;
                    AppController.getInstance().syncManager.startOverwriteUpload();
                } else if (1 == MainMenuScreen.syncMode) {
                    MainMenuScreen.menuMode = 4;
                    AppController.getInstance().syncManager.startOverwriteDownload();
                }
            } else {
                // Otherwise, menuMode is set before autoLogin or the login screen takes over.
                if (MainMenuScreen.syncMode == 0) {
                    MainMenuScreen.menuMode = 2;
                } else if (1 == MainMenuScreen.syncMode) {
                    MainMenuScreen.menuMode = 4;
                }
                // When Storage holds key 196609, autoLogin runs. If not, the login screen is
                // shown.
                if (Storage.contains(196609)) {
                    AppController.getInstance().getLoginScreen().autoLogin();
                } else {
                    AppController.getInstance().screen.showScreen(AppController.getInstance().getLoginScreen(), true);
                }
            }
            break;
        case 1:
            // 合并
            if (!AppController.getInstance().syncManager.needsLogin()) {
                // Merge mirrors the overwrite case: the same progress-screen setup, then menuMode
                // 1 with startMergeUpload or 3 with startMergeDownload.
                AppController.getInstance().getProgressScreen().setStatusText("\u767b\u5f55\u6210\u529f,\u6b63\u5728\u521d\u59cb\u5316");
                AppController.getInstance().screen.showScreen(AppController.getInstance().getProgressScreen(), true);
                AppController.getInstance().syncManager.addListener(AppController.getInstance().getProgressScreen());
                if (MainMenuScreen.syncMode == 0) {
                    MainMenuScreen.menuMode = 1;
                    AppController.getInstance().syncManager.startMergeUpload();
                } else if (1 == MainMenuScreen.syncMode) {
                    MainMenuScreen.menuMode = 3;
                    AppController.getInstance().syncManager.startMergeDownload();
                }
            } else {
                // Not logged in: menuMode is still set, 1 or 3, before autoLogin or the login
                // screen takes over, as in the overwrite case.
                if (MainMenuScreen.syncMode == 0) {
                    MainMenuScreen.menuMode = 1;
                } else if (1 == MainMenuScreen.syncMode) {
                    MainMenuScreen.menuMode = 3;
                }
                if (Storage.contains(196609)) {
                    AppController.getInstance().getLoginScreen().autoLogin();
                } else {
                    AppController.getInstance().screen.showScreen(AppController.getInstance().getLoginScreen(), true);
                }
            }
            break;
        }
    }
}
