package unnamed;

public final class ActionDispatcher extends EventDispatcher
{
  public final void dispatch(Object target, Object message)
  {
    // A null target or message is dropped silently.
    if ((target == null) || (message == null))
      return;
    MessageListener listener = (MessageListener)target;
    IndexedItems event = (IndexedItems)message;
    // Codes below 2000 are messages with data, 2000 to 2999 are bare codes, and 3000 and above are
    // progress reports.
    if (event.index < 2000) {
      listener.onMessage(event.index, event.items);
      return;
    }
    if (event.index < 3000) {
      listener.onCode(event.index);
      return;
    }
    listener.onProgress(event.index, event.items);
  }
}
