package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * 验证码输入Form(输入验证码)  
 */

public final class VerifyCodeForm implements MessageListener, CommandListener
{
	
	private Form form = null;
	private Image image=null;
	private Command sendCommand = new Command("发送", Command.SCREEN, 1);
	private Command cancelCommand = new Command("取消", Command.SCREEN, 1);
	private Command refreshCommand = new Command("刷新", Command.SCREEN, 1);
	public TextField codeField = null;

	/**
	 * Builds the code form and shows it. This must run before setImage, which walks the form's
	 * items. The image item starts with whatever image is held, possibly null.
	 */
	public final void buildForm()
	{
		form = new Form("输入验证码");
		codeField = new TextField("请在此输入验证码", "", 10, TextField.ANY);
		form.append(codeField);
		ImageItem verifyCode = new ImageItem("", image, Item.LAYOUT_LEFT,"");
		form.append(verifyCode);
		form.addCommand(sendCommand);
		form.addCommand(cancelCommand);
		form.addCommand(refreshCommand);
		form.setCommandListener(this);
		AppController.getInstance().screen.showDisplayable(form, false);
	}

	public final void commandAction(Command cmd, Displayable display)
	{
		if (cmd == sendCommand)
		{
			// Hands the typed code to the sync manager, leaves this form if it is still on top, and
			// shows a checking status on the progress screen.
			AppController.getInstance().syncManager.sendVerifyCode(this.codeField
					.getString());
			AppController.getInstance().screen.popIfCurrent();
			AppController.getInstance().getProgressScreen().setStatusText("正在校验...");
		}else if(cmd == refreshCommand){
			AppController.getInstance().syncManager.refreshVerifyImage();
		}else if (cmd == cancelCommand)
		{
			// Cancel returns to the main menu before closing the task.
			AppController.getInstance().screen.popTo(
					AppController.getInstance().getMainMenu());
			AppController.getInstance().syncManager.closeTask();
		} 
	}
	
	/**
	 * A null image is ignored. Otherwise only the first ImageItem in the form is updated.
	 */
	public final void setImage(Image i){
		if (i != null) {
			this.image=i;
			for (int index = 0; index < this.form.size(); index++)
			{
				Item t = this.form.get(index);
				if (t instanceof ImageItem) {
					ImageItem imageItem = (ImageItem) t;
					imageItem.setImage(this.image);
					break;
				}
			}
		  }
	}

	public final void onMessage(int action, Vector data) {
		switch(action){
			// Action 1007 carries the new image as element 0. Null or empty data is skipped.
			case 1007:{
				if (data != null && data.size() != 0) {
					this.setImage((Image) data.elementAt(0));
				}
			}
			break;
		}
	}

	public final void onCode(int value){}
	public final void onProgress(int code, Vector data){}
}
