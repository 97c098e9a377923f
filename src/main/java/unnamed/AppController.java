package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Central controller managing screens, navigation, and backend selection.
 */
public final class AppController
{
	// Owning MIDlet reference; set at start.
	private MIDlet midlet = null;

	// True until the first start.
	private boolean firstStart = true;

	/**
	 * Eagerly created singleton shared by all callers.
	 */
	private static AppController instance = new AppController();

	/**
	 * Instance of the screen for animation and controls
	 */
	public MainCanvas screen = null;

	/**
	 * Reference to the sync manager, the heart of the program functionality
	 */
	public SyncController2 syncManager = null;

	/**
	 * Instance of the splash screen shown at startup.
	 */
	private SplashCanvas splash = null;

	/**
	 * Instance of the main menu screen
	 */
	private MainMenuScreen mainMenu = null;

	/**
	 * Instance of the verify code form
	 */
	private VerifyCodeForm verifyCodeForm = null;

	/**
	 * Instance of the login screen
	 */
	private LoginScreen loginScreen = null;

	/**
	 * Instance of the progress screen
	 */
	private ProgressScreen progressScreen = null;

	/**
	 * Instance of the log screen
	 */
	private LogScreen logScreen = null;

	/**
	 * Instance of the sync mode screen
	 */
	private SyncModeScreen syncModeScreen = null;

	/**
	 * Instance of the password form
	 */
	private PasswordForm passwordForm = null;

	/**
	 * Instance of the text page view
	 */
	private TextPageView textPage = null;

	/**
	 * Returns the singleton instance.
	 */
	public static AppController getInstance()
	{
		return instance;
	}

	/**
	 * Called from the midlet startApp
	 *
	 * @param midlet reference to the MIDlet
	 */
	public final void start(MIDlet midlet)
	{
		this.midlet = midlet;

		// Screens are built and init started only on the first start. Later calls just replace the
		// MIDlet reference.
		if (this.firstStart)
		{
			this.firstStart = false;

			// Set the most important components
			this.screen = MainCanvas.getInstance().setMidlet(midlet);
			this.splash = new SplashCanvas();
			// The splash is shown and made current before the slow init, so the display is never
			// empty.
			this.screen.showDisplayable(this.splash, true);
			Display.getDisplay(midlet).setCurrent(this.screen);
			// Start the canvas
			this.screen.start();
			// Bring up the sync manager in a separate thread
			Thread initTask = new Thread(new InitTask(this));
			initTask.start();
		}
	}

	/**
	 * Releases resources and notifies the system.
	 */
	public final void destroy()
	{
		// Pause the sync controller
		this.syncManager.pause();
		// Notify the system
		this.midlet.notifyDestroyed();
	}

	/**
	 * Returns (creating on demand) the main menu screen.
	 */
	public final MainMenuScreen getMainMenu()
	{
		// Created on first request and reused for the controller's lifetime.
		if (this.mainMenu == null)
		{
			this.mainMenu = new MainMenuScreen();
		}
		return this.mainMenu;
	}

	/**
	 * Returns (creating on demand) the verify code form.
	 */
	public final VerifyCodeForm getVerifyCodeForm()
	{
		if (this.verifyCodeForm == null)
		{
			this.verifyCodeForm = new VerifyCodeForm();
		}
		return this.verifyCodeForm;
	}

	/**
	 * Returns (creating on demand) the login screen.
	 */
	public final LoginScreen getLoginScreen()
	{
		if (this.loginScreen == null)
		{
			this.loginScreen = new LoginScreen();
		}
		return this.loginScreen;
	}

	/**
	 * Returns (creating on demand) the progress screen.
	 */
	public final ProgressScreen getProgressScreen()
	{
		if (this.progressScreen == null)
		{
			this.progressScreen = new ProgressScreen();
		}
		return this.progressScreen;
	}

	/**
	 * Returns (creating on demand) the log screen.
	 */
	public final LogScreen getLogScreen()
	{
		if (this.logScreen == null)
		{
			this.logScreen = new LogScreen();
		}
		return this.logScreen;
	}

	/**
	 * Returns (creating on demand) the sync mode screen.
	 */
	public final SyncModeScreen getSyncModeScreen()
	{
		if (this.syncModeScreen == null)
		{
			this.syncModeScreen = new SyncModeScreen();
		}
		return this.syncModeScreen;
	}

	/**
	 * Returns (creating on demand) the password form.
	 */
	public final PasswordForm getPasswordForm()
	{
		if (this.passwordForm == null)
		{
			this.passwordForm = new PasswordForm();
		}
		return this.passwordForm;
	}

	/**
	 * Returns (creating on demand) the text page view.
	 */
	public final TextPageView getTextPage()
	{
		if (this.textPage == null)
		{
			this.textPage = new TextPageView();
		}
		return this.textPage;
	}

	/**
	 * Order matters: the controller is created and started before the login layout and log init.
	 * Splash resources are released only after both are ready.
	 */
	static void init(AppController aThis)
	{
		aThis.syncManager = new SyncController2();
		aThis.syncManager.start();
		aThis.getLoginScreen().initLayout();
		aThis.getLogScreen().init();
		new DisposeThread(aThis.splash).start();
	}
}
