/*
 * Runs on its own thread the sync action chosen in the main menu, then logs in with the account
 * name and password typed on the login screen.
 */
package unnamed;

final class CommandThread
extends Thread
{
	private final LoginScreen owner;

	CommandThread(LoginScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		SyncController2 syncManager = AppController.getInstance().syncManager;
		int menuMode = MainMenuScreen.menuMode;
		String userName = LoginScreen.getAccountField(this.owner).getText();
		String userPass = LoginScreen.getPasswordField(this.owner).getText();
		// Modes 0 to 4 each start one task; any other mode starts nothing, and the login below
		// still runs.
		switch (menuMode)
		{
		case 0:
		{
			syncManager.startTask(0);
			break;
		}
		case 1:
		{
			syncManager.startMergeUpload();
			break;
		}
		case 2:
		{
			syncManager.startOverwriteUpload();
			break;
		}
		case 3:
		{
			syncManager.startMergeDownload();
			break;
		}
		case 4:
		{
			syncManager.startOverwriteDownload();
			break;
		}
		}
		syncManager.getSession().login(userName, userPass);
	}
}
