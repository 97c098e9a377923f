/*
 * Canvas screen that asks for the address-book password. The constructor wraps the prompt into
 * lines and places the input field below them, and paint draws those lines and the field under the
 * title bar. handleInput acts on an event of type 258 only after one of type 257 has set
 * awaitingInput. FIRE opens a native TextBox, and commandAction copies its text back into the
 * field. Confirm sends the password to the sync session and shows the progress screen. Cancel
 * returns to the main menu and closes the task.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class PasswordForm extends TitleBarScreen implements
		CommandListener {

	private InputField passwordField;

	private TextBox inputBox;

	private Vector lines = new Vector();

	private ScrollList dialog = new ScrollList();

	/**
	 * Set by a type-257 event and cleared after the next type-258 event, so each 257 allows one
	 * 258 to act.
	 */
	private boolean awaitingInput = false;

	public final void onShow() {
	}

	public final void onHide() {
	}

	public PasswordForm() {
		InputField.setColors(16624640, 16777215, 3441860, 16632320, 12895428,
				15790320, 12895428);
		// Wrapped to the display width minus 30 so the text fits inside the 15-pixel margins that
		// paint uses.
		lines=TextUtils.wrapText("您设置了QQ通讯录密码,资料更安全!\n请输入通讯录密码:",this.font,this.display.getWidth()-30);
		passwordField = new InputField(this.display, "", 16, InputField.passwordMode);
		passwordField.setFont(this.font);
		// The y value uses the same row step as paint, fontHeight + 3, plus 3 more pixels, so the
		// field sits just below the last prompt line. For example, with a 20-pixel title bar, a
		// 16-pixel font and two lines: 20 + 15 + 2 * 19 + 3 = 76.
		passwordField.setBounds(15, titleBarHeight + 15 + lines.size() * (this.font.getHeight() + 3) + 3, this.display.getWidth()-30);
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
		this.drawFooter("确定", "返回", g);
		g.setColor(6118749);
		for (int i=0;i <lines.size();i++) {
			char[] txt=(char[])lines.elementAt(i);
			TextDraw.drawChars(txt,0,txt.length,
					15,
					TitleBarScreen.titleBarHeight + 15 + i*(this.font.getHeight() + 3),
					Graphics.TOP | Graphics.LEFT, g);
		}
		passwordField.paint(true, g);
	}

	public boolean handleInput(UiEvent evt) {
		int type = evt.getType();

		int keyCode = evt.wParam;
		// Computed for every event, but only the FIRE branch reads it.
		int action = this.display.getGameAction(keyCode);
		switch (type) {

		case 257: {
			awaitingInput = true;
			return false;
		}
		case 258:
			if (awaitingInput) {
				// While the dialog is active, it takes the key.
				if (ScrollList.isActive()) {
					dialog.handleKey(keyCode);
					
				} else if (this.display.isConfirmKey(keyCode)){
					// The password stays empty until FIRE has created inputBox at least once.
					// After that it is read from passwordField, which commandAction fills.
					String password = "";
					if (this.inputBox != null) {
						password = passwordField.getText();
					}
					SyncController2 controller = AppController.getInstance().syncManager;
					controller.getSession().loginWithBookPassword(password);
					this.display.popTo(AppController.getInstance().getProgressScreen());
					AppController.getInstance().getProgressScreen().setStatusText("正在校验...");
				} else if (this.display.isCancelKey(keyCode)){
					// Cancel returns to the main menu and closes the running task.
					this.display.popTo(AppController.getInstance().getMainMenu());
					AppController.getInstance().syncManager.closeTask();
				}else if (action==Canvas.FIRE){
					// Prefilled with the field's current text and limited to 16 characters, the
					// same limit given to passwordField.
					inputBox = new TextBox("请输入通讯录密码:", passwordField.getText(), 16, TextField.PASSWORD);
					inputBox.addCommand(new Command("确定", Command.OK, 1));
					inputBox.addCommand(new Command("返回", Command.BACK, 1));
					inputBox.setCommandListener(this);
					this.display.showDisplayable(inputBox, false);
				}
				awaitingInput = false;
			}
			break;
		}
		return false;
	}
	/**
	 * Commands are told apart by their label text, so these strings must match the labels added to
	 * inputBox. OK copies the text into the field and clears the box before leaving it.
	 */
	public final void commandAction(
			 Command c,  Displayable d) {
			String cmd = c.getLabel();
			if (cmd.equals("确定")) {
				this.passwordField.setText(this.inputBox.getString());
				this.inputBox.setString("");
				this.display.popIfCurrent();
			} else if (cmd.equals("返回")) {
				this.display.popIfCurrent();
			}
	}
}
