package unnamed;

/**
 * Runnable that passes the stored controller to AppController.initGame.
 */
final class InitTask implements Runnable
{
  private final AppController owner;

  InitTask(AppController app)
  {
    this.owner = app;
  }

  public final void run()
  {
    AppController.initGame(this.owner);
  }
}
