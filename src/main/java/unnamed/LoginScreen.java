package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Login screen: the account number and password fields and a "remember" box, focused one at a
 * time with up and down. Storage keys: 0x30001 the stored login is valid, 0x30002 number, 0x30003
 * password, 0x30004 the box.
 */
public final class LoginScreen extends TitleBarScreen implements
		CommandListener {

	private InputField accountField;

	private InputField passwordField;

	/** The field the open text box edits. */
	private InputField editedField;

	private TextBox inputBox;

	private boolean remember = false;

	/** 0 the number, 1 the password, 2 the box. */
	private int focusIndex = 0;

	private int accountY = 0;

	private int passwordY = 0;

	private int rememberY = 0;

	private boolean awaitingInput = false;

	public LoginScreen() {
		InputField.setColors(16624640, 16777215, 3441860, 16632320, 12895428,
				15790320, 12895428);
		accountField = new InputField(this.display, "", 12, InputField.plainMode);
		accountField.setFont(this.font);
		passwordField = new InputField(this.display, "", 16, InputField.passwordMode);
		passwordField.setFont(this.font);
	}

	/**
	 * Called once at start-up. Each field sits one caption line (font height plus 3) below its
	 * caption, with 8 pixels between the blocks. A valid stored login fills the fields and the box.
	 */
	public final void initLayout() {
		accountY = titleBarHeight + 10 + this.fontHeight + 3;
		accountField.setBounds(15, accountY, this.screenWidth - 30);
		passwordY = accountY + InputField.fieldHeight + 8 + this.fontHeight + 3;
		passwordField.setBounds(15, passwordY, this.screenWidth - 30);
		rememberY = passwordY + InputField.fieldHeight + 8;
		if (Storage.contains(0x30001) && Storage.getBoolean(0x30001)) {
			accountField.setText(Storage.getString(0x30002));
			passwordField.setText(Storage.getString(0x30003));
			remember = Storage.getBoolean(0x30004);
		}
	}

	/**
	 * Logs in at once with the stored number and password when the stored login is valid;
	 * otherwise shows this screen.
	 */
	public final void autoLogin() {
		if (Storage.getBoolean(0x30001)) {
			accountField.setText(Storage.getString(0x30002));
			passwordField.setText(Storage.getString(0x30003));
			login();
		} else {
			this.display.showScreen(this, true);
		}
	}

	public static InputField getAccountField(LoginScreen s) {
		return s.accountField;
	}

	public static InputField getPasswordField(LoginScreen s) {
		return s.passwordField;
	}

	/**
	 * Saves the box (SyncController stores the login on success when it is set), shows the
	 * progress screen and logs in on a CommandThread.
	 */
	private void login() {
		Storage.setBoolean(0x30004, remember);
		ProgressScreen progressScreen = AppController.getInstance().getProgressScreen();
		progressScreen.setStatusText("正在登录...");
		this.display.showScreen(progressScreen, true);
		AppController.getInstance().syncManager.addListener(progressScreen);
		new CommandThread(this).start();
	}

	public final void onMessage(int paramInt, Vector paramVector) {
	}

	public final void onCode(int paramInt) {
	}

	protected final void paint(Graphics g) {
		g.setColor(0xf0f0f0);
		g.fillRect(0, 0, super.screenWidth, super.screenHeight);
		g.setFont(super.font);
		this.drawTitle(g);
		this.drawFooter("登录", "返回", g);
		g.setColor(6118749);
		TextDraw.drawText("帐号:", 15, accountY - this.fontHeight - 3, Graphics.TOP | Graphics.LEFT, g);
		accountField.paint(focusIndex == 0, g);
		g.setColor(6118749);
		TextDraw.drawText("密码:", 15, passwordY - this.fontHeight - 3, Graphics.TOP | Graphics.LEFT, g);
		passwordField.paint(focusIndex == 1, g);
		UiPainter.drawCheckItem(remember, focusIndex == 2, 15, rememberY,
				this.screenWidth - 30, "记住密码", this.fontHeight, g);
	}

	public boolean handleInput(UiEvent evt) {
		int type = evt.getType();

		int keyCode = evt.wParam;
		int action = this.display.getGameAction(keyCode);
		switch (type) {

		// As in PasswordForm, a release (258) is acted on only after a press (257) on this screen.
		case 257: {
			awaitingInput = true;
			return false;
		}
		case 258:
			if (awaitingInput) {
				if (this.display.isConfirmKey(keyCode)) {
					login();
				} else if (this.display.isCancelKey(keyCode)) {
					// Back ends the running task, as PasswordForm's cancel does; opened from the
					// menu before any sync there is none yet.
					this.display.popTo(AppController.getInstance().getMainMenu());
					if (AppController.getInstance().syncManager.getTask() != null) {
						AppController.getInstance().syncManager.closeTask();
					}
				} else if (action == Canvas.UP) {
					if (focusIndex > 0) {
						focusIndex--;
					}
				} else if (action == Canvas.DOWN) {
					if (focusIndex < 2) {
						focusIndex++;
					}
				} else if (action == Canvas.FIRE) {
					if (focusIndex == 0) {
						openInputBox(accountField, "请输入帐号:", TextField.NUMERIC);
					} else if (focusIndex == 1) {
						openInputBox(passwordField, "请输入密码:", TextField.PASSWORD);
					} else {
						remember = !remember;
					}
				}
				awaitingInput = false;
			}
			break;
		}
		return false;
	}

	private void openInputBox(InputField field, String title, int constraints) {
		editedField = field;
		inputBox = new TextBox(title, field.getText(), field.getMaxLength(), constraints);
		inputBox.addCommand(new Command("确定", Command.OK, 1));
		inputBox.addCommand(new Command("返回", Command.BACK, 1));
		inputBox.setCommandListener(this);
		this.display.showDisplayable(inputBox, false);
	}

	/**
	 * Commands are matched by label, as in PasswordForm. OK copies the entry into the edited field.
	 */
	public final void commandAction(Command c, Displayable d) {
		String cmd = c.getLabel();
		if (cmd.equals("确定")) {
			this.editedField.setText(this.inputBox.getString());
			this.display.popIfCurrent();
		} else if (cmd.equals("返回")) {
			this.display.popIfCurrent();
		}
	}
}
