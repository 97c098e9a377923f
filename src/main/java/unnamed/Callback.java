/*
 * Receives either a completed request or an integer error code.
 */
package unnamed;

public abstract interface Callback
{
  public abstract void onResult(NetRequest response);

  public abstract void onError(int code);
}
