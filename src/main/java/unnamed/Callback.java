package unnamed;

/**
 * Receives a finished request through onResponse and status codes through onStatus.
 */
public abstract interface Callback
{
  public abstract void onResponse(NetRequest response);

  public abstract void onStatus(int code);
}
