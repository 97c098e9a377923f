package unnamed;

/**
 * Runnable that passes the stored controller to AppController.init.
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
    AppController.init(this.owner);
  }
}
