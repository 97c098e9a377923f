/*
 * Screen shown while a sync task runs, with an upload or download icon, a status line and a row of
 * six cells in which a timer moves the highlight. The sync side calls onMessage, onCode and
 * onProgress. These calls update the status text and percent, or open the single ScrollList dialog
 * tagged with one of the ids taken in the constructor. onConfirm and onCancel then branch on the
 * dialog's selection id to change screens or drive syncManager. MainMenuScreen.menuMode is shared
 * state that picks the icon, the cancel prompt and the finish text. The timer starts in
 * updateViewport and stops on a finish message or an error code.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressScreen extends TitleBarScreen {
    private Image uploadIcon;
     private Image downloadIcon;
     /**
      * Status line drawn beside the icon. paint measures its width from its character count.
      */
     private String message;
     /**
      * Last shown transfer percent. During an upload or download it only rises, except that a
      * negative report drops it to 0.
      */
     private int percent;
    private Timer timer;
   private int cellSize;
     private int cellGap;
    private int iconGap;
    /**
     * Index of the highlighted cell. paint lines it up with the six drawn cells only while it
     * stays within 0 to 5.
     */
    private int progressIndex;
     /**
      * Monitor held while percent and message change in onProgress and showFinishMessage.
      */
     private Object lock;
    /**
     * One dialog reused for every prompt. The id given to open comes back from getSelection when
     * the user answers.
     */
    private ScrollList dialog;
    /**
     * Prompt ids taken from ScrollList.nextId() in the constructor. onConfirm and onCancel compare
     * them with dialog.getSelection() to tell which prompt was answered.
     */
    private int qqPwdErrorId;
    private int commPwdErrorId;
    private int networkErrorId;
    private int loginExpiredId;
    private int uploadDoneId;
     private int overwritePhoneDoneId;

    private int mergeUploadDoneId;

     private int downloadDoneId;
    private int loginSuccessId;

    private int cancelConfirmId;

     private int loginFailedId;

    private int overwriteServerConfirmId;
    private int overwritePhoneConfirmId;

    /**
     * Takes the thirteen prompt ids in a fixed order and fetches both icons from MainMenuScreen.
     * It sets 7 px cells with 7 px gaps and a 10 px gap between the icon and the text.
     */
    public ProgressScreen() {
        dialog = new ScrollList();
        qqPwdErrorId = ScrollList.nextId();
        commPwdErrorId = ScrollList.nextId();
        networkErrorId = ScrollList.nextId();
        loginExpiredId = ScrollList.nextId();
        uploadDoneId = ScrollList.nextId();
        overwritePhoneDoneId = ScrollList.nextId();
        mergeUploadDoneId = ScrollList.nextId();
        downloadDoneId = ScrollList.nextId();
        loginSuccessId = ScrollList.nextId();
        cancelConfirmId = ScrollList.nextId();
        loginFailedId = ScrollList.nextId();
        overwriteServerConfirmId = ScrollList.nextId();
        overwritePhoneConfirmId = ScrollList.nextId();
        uploadIcon = MainMenuScreen.getUploadIcon();
        downloadIcon = MainMenuScreen.getDownloadIcon();
        message = "";
        percent = 0;
        cellSize = 7;
        cellGap = 7;
        iconGap = 10;
        progressIndex = 0;
        lock = new Object();
    }

    /**
     * Runs each time the screen becomes the viewport, whatever isActive is. It resets the
     * highlight to cell 0, cancels any earlier timer so two tasks never drive the cells, and
     * starts a new one. The new timer runs RetryCounterTask at once and then every 200 ms.
     */
    protected final void updateViewport(boolean isActive) {
        progressIndex = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new RetryCounterTask(this), 0L, 200L);
    }

    /**
     * Builds the dialog body for result and confirmation messages. For types 1100 to 1103 it also
     * records a TransferStatus in the log screen. Its status value tells the task kinds apart: 4,
     * 3, 2 or 1. Any other type gives an empty string.
     */
    private static String buildResultText(int messageType, Vector params) {
        StringBuffer text = new StringBuffer();
        // Two byte counters from Storage are summed and divided by 1024 for the KB figure. The
        // division truncates, so 1500 + 700 = 2200 bytes shows as 2 KB.
        long flow = (Storage.getLong(131074) + Storage.getLong(131073)) /
                1024L;
        TransferStatus ts = new TransferStatus();
        switch (messageType) {
        case 1100:
            ts.status = 4;
            ts.time = System.currentTimeMillis();
            ts.flow = flow;
            ts.uploadCount = 0;
            // Params here are strings: the delete count at 0, the download count at 1 and the fail
            // count at 2. parseInt throws NumberFormatException on text that is not a number.
            ts.downloadCount = Integer.parseInt( (String) params.elementAt(1));
            ts.failCount = Integer.parseInt( (String) params.elementAt(2));
            ts.deleteCount = Integer.parseInt( (String) params.elementAt(0));
            ts.refreshLines();
            AppController.getInstance().getLogScreen().addLog(ts);
            text.append("总计：删除");
            text.append(params.elementAt(0));
            text.append("条  ");
            text.append("下载：");
            text.append(params.elementAt(1));
            text.append("条\n消耗流量：");
            text.append(flow);
            text.append("KB");
            // The failure note is added only when the fail count text is not exactly "0".
            if (!params.elementAt(2).equals("0")) {
                text.append("\n保存失败");
                text.append(params.elementAt(2));
                text.append("条,");
                text.append("部分数据同步失败，可能您手机的内存已满或联系人姓名过长.");
            }
            break;

        case 1101:
            ts.status = 3;
            ts.time = System.currentTimeMillis();
            ts.flow = flow;
            ts.uploadCount = 0;
            // Params hold the download count at 0 and the fail count at 1.
            ts.downloadCount = Integer.parseInt( (String) params.elementAt(0));
            ts.failCount = Integer.parseInt( (String) params.elementAt(1));
            ts.refreshLines();
            AppController.getInstance().getLogScreen().addLog(ts);
            text.append("总计：下载");
            text.append(params.elementAt(0));
            text.append("条\n消耗流量：");
            text.append(flow);
            text.append("KB");
            if (!params.elementAt(1).equals("0")) {
                text.append("\n保存失败");
                text.append(params.elementAt(1));
                text.append("条,");
                text.append("部分数据同步失败，可能您手机的内存已满或联系人姓名过长.");
            }
            break;
        case 1102:
            ts.status = 2;
            ts.time = System.currentTimeMillis();
            ts.flow = flow;
            // Params hold only the upload count, at 0. The text matches type 1103, and only the
            // logged status differs.
            ts.uploadCount = Integer.parseInt( (String) params.elementAt(0));
            ts.downloadCount = 0;
            ts.failCount = 0;
            ts.refreshLines();
            AppController.getInstance().getLogScreen().addLog(ts);
            text.append("总计：上传");
            text.append(params.elementAt(0));
            text.append("条\n消耗流量：");
            text.append(flow);
            text.append("KB");
            break;
        case 1103:
            ts.status = 1;
            ts.time = System.currentTimeMillis();
            ts.flow = flow;
            ts.uploadCount = Integer.parseInt( (String) params.elementAt(0));
            ts.downloadCount = 0;
            ts.failCount = 0;
            ts.refreshLines();
            AppController.getInstance().getLogScreen().addLog(ts);
            text.append("总计：上传");
            text.append(params.elementAt(0));
            text.append("条\n消耗流量：");
            text.append(flow);
            text.append("KB");
            break;
        // Params hold the upload count at 0, the download count at 1 and the fail count at 2. The
        // log has no status for this task, so no entry is added.
        case 1104:
            text.append("总计：上传").append(params.elementAt(0)).append("条  下载：")
                    .append(params.elementAt(1)).append("条\n消耗流量：").append(flow).append("KB");
            // As in the earlier cases, the fail note appears only when the fail count text differs
            // from "0".
            if (!params.elementAt(2).equals("0")) {
                text.append("\n保存失败").append(params.elementAt(2)).append("条");
            }
            break;
        case 1106:
            // Params hold the phone contact count at 0 and the shortfall against the network book
            // at 1. The answer arrives as overwriteServerConfirmId.
            text.append("您的手机通讯录数量为");
            text.append( (String) params.elementAt(0));
            text.append("条，比网络通讯录少");
            text.append( (String) params.elementAt(1));
            text.append("条，确定覆盖?");
            break;
        case 1107:
            // Mirror of 1106: the network count at 0 and its shortfall against the phone at 1. The
            // answer arrives as overwritePhoneConfirmId.
            text.append("您的网络通讯录数量为");
            text.append( (String) params.elementAt(0));
            text.append("条，比手机通讯录少");
            text.append( (String) params.elementAt(1));
            text.append("条，确定覆盖?");
            break;
        }
        return text.toString();
    }

      /**
       * Maps sync messages to dialogs or screen changes. Whatever the type, including unknown
       * ones, it ends by waking the display so the change is painted.
       */
      public final void onMessage(int messageType, Vector params) {
        switch (messageType) {
        case 1002:
            dialog.open("提示", "对不起,登录失败,请重试", "确定", null, loginFailedId,
                        this);
            break;
        case 1003:
            dialog.open("网络错误", "对不起,网络出错了,请稍后重试", "确定", null,
                        networkErrorId, this);
            break;
        case 1004:
            // showFinishMessage stops the timer before the success dialog opens, so the cells stop
            // moving.
            showFinishMessage();
            dialog.open("登录成功", "已登录成功,按确定返回首页", "确定", null, loginSuccessId,
                        this);
            break;
        case 1005:
            // Makes the verify-code form a sync listener before building it. params[0] must be the
            // code Image.
            AppController.getInstance().syncManager.addListener(
                    AppController.getInstance().getVerifyCodeForm());
            AppController.getInstance().getVerifyCodeForm().buildForm();
            Image image = (Image) params.elementAt(0);
            AppController.getInstance().getVerifyCodeForm().setImage(image);
            break;
        case 1006:
            // Rebuilds the form and sets the code field's label to the retry tip.
            AppController.getInstance().getVerifyCodeForm().buildForm();
            VerifyCodeForm form = AppController.getInstance().getVerifyCodeForm();
            String tip = "验证码错误,请重新输入";
            if (tip != null) {
                form.codeField.setLabel(tip);
            }
            break;
        case 1008:
            dialog.open("QQ密码错误", "QQ帐号或密码错误，请输入正确的QQ帐号密码", "确定", null,
                        qqPwdErrorId, this);
            break;
        case 1009:
            dialog.open("通讯录密码错误",
                        "密码错误，请重新输入！如果您忘记了通讯录密码，请使用电脑登陆aq.qq.com找回密码！", "确定",
                        "", commPwdErrorId, this);
            break;
        case 1011:
            // Shows the password form, passing true as the second argument of showScreen.
            display.showScreen(AppController.getInstance().getPasswordForm(), true);
            break;
        case 1100:
            // In the result cases, the timer stops and the status line switches to the finished
            // text before the result dialog opens. Confirming any of these dialogs shows the log
            // screen.
            showFinishMessage();
            dialog.open("下载已完成", buildResultText(messageType, params), "查看日志",
                        "返回", overwritePhoneDoneId, this);
            break;
        case 1101:
            showFinishMessage();
            dialog.open("下载已完成", buildResultText(messageType, params), "查看日志",
                        "返回", downloadDoneId, this);
            break;
        case 1102:
            showFinishMessage();
            dialog.open("上传已完成", buildResultText(messageType, params), "查看日志",
                        "返回", uploadDoneId, this);
            break;
        case 1103:
            showFinishMessage();
            dialog.open("上传已完成", buildResultText(messageType, params), "查看日志",
                        "返回", mergeUploadDoneId, this);
            break;
        case 1104:
            showFinishMessage();
            // This case reuses downloadDoneId, so its buttons act like those of the download-done
            // dialog.
            dialog.open("合并成功", buildResultText(messageType, params), "查看日志",
                        "返回", downloadDoneId, this);
            break;
        case 1106:
            // The answer to this confirmation goes on to onConfirm (overwrite) or onCancel (merge
            // instead).
            dialog.open("提示", buildResultText(messageType, params), " 是 ",
                        " 否 ", overwriteServerConfirmId, this);
            break;
        case 1107:
            dialog.open("提示", buildResultText(messageType, params), " 是 ",
                        " 否 ", overwritePhoneConfirmId, this);
            break;
        case 10:
            dialog.open("登录失效", "对不起,您的登录已失效,请重新登录", "确定", null,
                        loginExpiredId, this);
            break;
        }
        display.wakeUp();
    }

    /**
     * Handles network failure codes. The timer stops first for every code, known or not. All three
     * dialogs use loginExpiredId, so confirming any of them returns to the main menu just as an
     * expired login does.
     */
    public final void onCode(int code) {
        stopTimer();
        switch (code) {
        case 2001:
            dialog.open("网络错误", "对不起,网络超时,请检查网络后再试", "确定", null,
                        loginExpiredId, this);
            break;
        case 2002:
            dialog.open("网络错误", "对不起,网络连接异常,请检查网络后再试", "确定", null,
                        loginExpiredId, this);
            break;
        case 2003:
            dialog.open("网络错误", "对不起,任务超时,请重新开始", "确定", null,
                        loginExpiredId, this);
            break;
        }
        display.wakeUp();
    }

    public final void onProgress(int msgType, Vector params) {
        // params[0] must be an Integer, and values above 100 are clamped to 100.
        int newPercent = ( (Integer) params.elementAt(0)).intValue();
        if (newPercent > 100) {
            newPercent = 100;
        }
        switch (msgType) {
        case 3001:
            message = "登录成功,正在初始化";
            break;
        case 3002:
            synchronized (lock) {
                // Example: with percent at 40, a report of 30 keeps 40%, and a report of 120 is
                // clamped and shows 100%. A report of -1 sets percent to 0, and 0 < -1 fails, so
                // the line shows 0%.
                if (newPercent < 0) {
                    percent = 0;
                }
                if (percent < newPercent) {
                    percent = newPercent;
                }
                message = new StringBuffer().append("上传中,已完成").append(percent).
                          append("%").toString();
            }
            break;
        case 3003:
            synchronized (lock) {
                if (newPercent < 0) {
                    percent = 0;
                }
                if (percent < newPercent) {
                    percent = newPercent;
                }
                message = new StringBuffer().append("下载中,已完成").append(percent).
                          append("%").toString();
            }
            break;
        case 3004:
            message = "正在校验...";
            break;
        }
        display.wakeUp();
    }

    protected final void paint(Graphics g) {
        // Clears a fixed 240 by 320 area to white, not the display's reported size.
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0);
        // Centres the icon, the gap and the text as one block, taking the text width as its length
        // times cjkCharWidth. With width 240, 8 characters, a char width of 12, a 20 px icon and a
        // 10 px gap, left is (240 - 96 - 20 - 10) / 2 = 57.
        int left = ( (display.getWidth() - message.length() *
                       UiMetrics.cjkCharWidth - downloadIcon.getWidth() -
                       iconGap) / 2);
        if (MainMenuScreen.menuMode == 3 || MainMenuScreen.menuMode == 4) {
            // In mode 0 the text is centred on x.
            g.drawImage(downloadIcon, left, display.getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            // Lifts the text by half the difference between icon and font height, so it sits level
            // with the icon's middle.
            g.drawString(message,
                         left + downloadIcon.getWidth() + iconGap,
                         display.getHeight() / 2 +
                         (downloadIcon.getHeight() - font.getHeight()) / 2,
                         Graphics.TOP | Graphics.LEFT);
        } else if (MainMenuScreen.menuMode == 1 ||
                   MainMenuScreen.menuMode == 2) {
            // Upload modes 1 and 2 draw the upload icon at the same place. In any mode other than
            // 0 to 4, neither icon nor text is drawn.
            g.drawImage(uploadIcon, left, display.getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            g.drawString(message,
                         left + downloadIcon.getWidth() + iconGap,
                         display.getHeight() / 2 +
                         (downloadIcon.getHeight() - font.getHeight()) / 2,
                         Graphics.TOP | Graphics.LEFT);
        } else if (MainMenuScreen.menuMode == 0) {
            g.drawString(message,
                         display.getWidth() / 2,
                         display.getHeight() / 2,
                         Graphics.TOP | Graphics.HCENTER);
        }
        // The cell row sits two font heights plus one gap below the screen's middle.
        int top = display.getHeight() / 2 + 2 * font.getHeight() +
                  cellGap;
        // Centres six cells and five gaps: 6*7 + 5*7 = 77, so on a 240 px display the row starts
        // at (240 - 77) / 2 = 81. The cells then start at 81, 95, 109 and so on.
        int left2 = (display.getWidth() - 6 * cellSize - 5 * cellGap) / 2;
        g.setColor(6118749);
        for (int i = 0; i < 6; ++i) {
            g.fillRect(left2 + i * (cellSize + cellGap),
                       top,
                       cellSize,
                       cellSize);
        }
        // Overdraws the cell at progressIndex in the highlight colour on top of the six base cells
        // just drawn.
        g.setColor(3441860);
        g.fillRect(left2 + progressIndex * (cellSize + cellGap),
                   top,
                   cellSize,
                   cellSize);
        drawTitle(g);
        // The footer first shows only the cancel label. An active dialog is then painted over the
        // screen and the footer is redrawn with the dialog's own labels.
        drawFooter(null, "取消", g);
        if (ScrollList.isActive()) {
            dialog.paint(screenHeight - TitleBarScreen.bottomBarHeight, g);
            drawFooter(dialog.getOkLabel(), dialog.getCancelLabel(), g);
        }
    }
    /**
     * Package-level static access to the private cell index and display, for code that holds a
     * screen instance.
     */
    static int getProgressIndex(ProgressScreen s) {
        return s.progressIndex;
    }

    static void incrementProgressIndex(ProgressScreen s) {
        s.progressIndex++;
    }

    static void resetProgressIndex(ProgressScreen s, int index) {
        s.progressIndex = index;
    }

    static MainCanvas getDisplay(ProgressScreen s) {
        return s.display;
    }

         /**
          * Replaces the status line, and the next paint shows it.
          */
         public final void setStatusText(String text) {
        message = text;
    }
     /**
      * Acts only on event type 258 and always returns false. Keys go to an open dialog first.
      * Without a dialog, the cancel key opens a confirmation whose wording depends on menuMode,
      * and any mode other than 0 to 4 gives an empty prompt.
      */
     public final boolean handleInput(UiEvent event) {
        int eventType = event.getType();
        int keyCode = event.wParam;
        display.getGameAction(keyCode);
        switch (eventType) {
        case 258:
            if (ScrollList.isActive()) {
                dialog.handleKey(keyCode);
            } else if (display.isCancelKey(keyCode)) {
                String confirmMsg = "";
                switch (MainMenuScreen.menuMode) {
                case 0:
                    confirmMsg = "是否取消登录?";
                    break;
                case 1:
                    confirmMsg = "是否取消合并到服务器的操作?";
                    break;
                case 2:
                    confirmMsg = "是否取消覆盖到服务器的操作?";
                    break;
                case 3:
                    confirmMsg = "是否取消合并到手机的操作?";
                    break;
                case 4:
                    confirmMsg = "此时取消手机通讯录可能已删除且无法恢复，是否确认取消？";
                    break;
                }
                dialog.open("提示", confirmMsg, " 是 ", " 否 ", cancelConfirmId,
                            this);
            }
            break;
        }
        return false;
    }

    /**
     * Handles the dialog's OK button by matching the selection id. Cancel, login success and login
     * failure close the sync task before returning to the main menu. The two overwrite
     * confirmations resume the task through syncManager. Every branch, including no match, ends in
     * dialog.reset().
     */
    public final void onConfirm() {
        if (dialog.getSelection() == networkErrorId) {
            display.popTo(AppController.getInstance().getMainMenu());
        } else if (dialog.getSelection() == commPwdErrorId) {
            display.showScreen(AppController.getInstance().getPasswordForm(), true);
        } else if (dialog.getSelection() == qqPwdErrorId) {
            display.popTo(AppController.getInstance().getLoginScreen());
        } else if (dialog.getSelection() == loginExpiredId) {
            display.popTo(AppController.getInstance().getMainMenu());
        } else if (dialog.getSelection() == downloadDoneId) {
            display.showScreen(AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getSelection() == mergeUploadDoneId) {
            display.showScreen(AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getSelection() == overwritePhoneDoneId) {
            display.showScreen(AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getSelection() == uploadDoneId) {
            display.showScreen(AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getSelection() == cancelConfirmId) {
            AppController.getInstance().syncManager.closeTask();
            display.popTo(AppController.getInstance().getMainMenu());
        } else if (dialog.getSelection() == loginSuccessId) {
            AppController.getInstance().syncManager.closeTask();
            display.popTo(AppController.getInstance().getMainMenu());
        } else if (dialog.getSelection() == overwritePhoneConfirmId) {
            AppController.getInstance().syncManager.overwritePhone();
        } else if (dialog.getSelection() == overwriteServerConfirmId) {
            AppController.getInstance().syncManager.uploadNextBatch();
        } else if (dialog.getSelection() == loginFailedId) {
            AppController.getInstance().syncManager.closeTask();
            display.popTo(AppController.getInstance().getMainMenu());
        }
        dialog.reset();
    }

    /**
     * Handles the second button. Declining the cancel confirmation only closes the dialog, so the
     * task goes on. The result dialogs return to the main menu. Declining an overwrite switches
     * menuMode to the matching merge mode, 3 or 1, so the icon, prompts and finish text follow the
     * merge that syncManager starts. Any other selection leaves the dialog open.
     */
    public final void onCancel() {
        if (dialog.getSelection() == cancelConfirmId) {
            dialog.reset();
        } else if (dialog.getSelection() == downloadDoneId ||
                   dialog.getSelection() == mergeUploadDoneId ||
                   dialog.getSelection() == overwritePhoneDoneId ||
                   dialog.getSelection() == uploadDoneId) {
            display.popTo(AppController.getInstance().getMainMenu());
            dialog.reset();
        } else if (dialog.getSelection() == overwritePhoneConfirmId) {
            MainMenuScreen.menuMode = 3;
            AppController.getInstance().syncManager.mergeToPhone();
            dialog.reset();
        } else if (dialog.getSelection() == overwriteServerConfirmId) {
            MainMenuScreen.menuMode = 1;
            AppController.getInstance().syncManager.mergeToServer();
            dialog.reset();
        }
    }

    /**
     * Sets the finished text for the download modes 3 and 4 or the upload modes 1 and 2, and
     * leaves it unchanged in other modes. It then stops the timer so the highlighted cell stays
     * where it is.
     */
    private void showFinishMessage() {
        synchronized (lock) {
            switch (MainMenuScreen.menuMode) {
            case 3:
            case 4:
                message = "下载已完成!";
                break;
            case 1:
            case 2:
                message = "上传已完成!";
                break;
            }
        }
        stopTimer();
    }

    /**
     * Cancelling and clearing the field makes a second call do nothing. updateViewport then always
     * starts a new timer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}
