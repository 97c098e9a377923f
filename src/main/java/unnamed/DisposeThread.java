/*
 * Waits until the communicator reports a first successful response or a stop is requested, polling
 * the sync manager's session every 100 ms. After a 500 ms pause it registers the main menu as a
 * sync listener, shows it through the splash canvas with its connection error, and finishes the
 * splash.
 */
package unnamed;

final class DisposeThread extends Thread {
    //启动界面

    private final SplashCanvas splash;

    DisposeThread(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        do {

            AppController.getInstance().syncManager.getSession();
            final boolean initialized = HttpCommunicator.isInitialized();

            // The loop also ends when stopRequested is set, so the menu appears even if no
            // connection ever succeeds.
            if (initialized) {
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } while (!HttpCommunicator.stopRequested);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        MainMenuScreen mainMenu = AppController.getInstance().getMainMenu();
        AppController.getInstance().syncManager.addListener(mainMenu);
        SplashCanvas.getCanvas(this.splash).showScreen(mainMenu, true);
        mainMenu.showConnectionError();
        SplashCanvas.getCanvas(this.splash).finish();
    }
}
