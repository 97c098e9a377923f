package unnamed;

final class DisposeThread extends Thread {
    //启动界面

    private final SplashCanvas splash;

    DisposeThread(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        do {

            AppController.getInstance().game.getSession();
            final boolean initialized = HttpCommunicator.isInitialized();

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
        MainMenuScreen settings = AppController.getInstance().getSettings();
        AppController.getInstance().game.addListener(settings);
        SplashCanvas.getController(this.splash).showScreen(settings, true);
        settings.showConnectionError();
        SplashCanvas.getController(this.splash).finish();
    }
}
