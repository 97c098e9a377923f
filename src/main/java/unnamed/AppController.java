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
	private boolean started = true;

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
	public SyncController2 game = null;

	/**
	 * Instance of the splash screen resources shown at startup.
	 */
	private SplashCanvas resources = null;

	/**
	 * Instance of the main menu screen
	 */
	private MainMenuScreen settings = null;

	/**
	 * Instance of the records screen
	 */
	private VerifyCodeForm records = null;

	/**
	 * Instance of the loader screen (login etc.)
	 */
	private LoginScreen loader = null;

	/**
	 * Instance of the progress screen
	 */
	private ProgressScreen profile = null;

	/**
	 * Instance of the log screen
	 */
	private LogScreen options = null;

	/**
	 * Instance of the sync mode screen
	 */
	private SyncModeScreen sounds = null;

	/**
	 * Instance of the password form
	 */
	private PasswordForm menus = null;

	/**
	 * Instance of the text page view
	 */
	private TextPageView history = null;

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
	public final void start2(MIDlet midlet)
	{
		this.midlet = midlet;

		// Screens are built and init started only on the first start. Later calls just replace the
		// MIDlet reference.
		if (this.started)
		{
			this.started = false;

			// Set the most important components
			this.screen = MainCanvas.getInstance().setMidlet(midlet);
			this.resources = new SplashCanvas();
			// The splash is shown and made current before the slow init, so the display is never
			// empty.
			this.screen.showDisplayable(this.resources, true);
			Display.getDisplay(midlet).setCurrent(this.screen);
			// Start the canvas
			this.screen.start4();
			// Bring up the game instance in a separate thread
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
		this.game.pause();
		// Notify the system
		this.midlet.notifyDestroyed();
	}

	/**
	 * Returns (creating on demand) the settings screen.
	 */
	public final MainMenuScreen getSettings()
	{
		// Created on first request and reused for the controller's lifetime.
		if (this.settings == null)
		{
			this.settings = new MainMenuScreen();
		}
		return this.settings;
	}

	/**
	 * Returns (creating on demand) the records screen.
	 */
	public final VerifyCodeForm getRecords()
	{
		if (this.records == null)
		{
			this.records = new VerifyCodeForm();
		}
		return this.records;
	}

	/**
	 * Returns (creating on demand) the loader/login screen.
	 */
	public final LoginScreen getLoader()
	{
		if (this.loader == null)
		{
			this.loader = new LoginScreen();
		}
		return this.loader;
	}

	/**
	 * Returns (creating on demand) the progress screen.
	 */
	public final ProgressScreen getProfile()
	{
		if (this.profile == null)
		{
			this.profile = new ProgressScreen();
		}
		return this.profile;
	}

	/**
	 * Returns (creating on demand) the log screen.
	 */
	public final LogScreen getOptions()
	{
		if (this.options == null)
		{
			this.options = new LogScreen();
		}
		return this.options;
	}

	/**
	 * Returns (creating on demand) the sync mode screen.
	 */
	public final SyncModeScreen getSounds()
	{
		if (this.sounds == null)
		{
			this.sounds = new SyncModeScreen();
		}
		return this.sounds;
	}

	/**
	 * Returns (creating on demand) the password form.
	 */
	public final PasswordForm getMenus()
	{
		if (this.menus == null)
		{
			this.menus = new PasswordForm();
		}
		return this.menus;
	}

	/**
	 * Returns (creating on demand) the text page view.
	 */
	public final TextPageView getHistory()
	{
		if (this.history == null)
		{
			this.history = new TextPageView();
		}
		return this.history;
	}

	/**
	 * Order matters: the controller is created and started before the loader layout and log init.
	 * Splash resources are released only after both are ready.
	 */
	static void initGame(AppController aThis)
	{
		aThis.game = new SyncController2();
		aThis.game.start();
		aThis.getLoader().initLayout();
		aThis.getOptions().init();
		new DisposeThread(aThis.resources).start();
	}
}
