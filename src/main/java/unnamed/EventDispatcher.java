/*
 * Delivers posted messages to registered listeners on a worker thread of its own. post puts a
 * message in the inbox. run takes messages in a loop while running and, holding lock, passes each
 * one to dispatch once per listener in registration order. Listener changes and delivery share
 * lock, so listeners are never added or cleared in the middle of a delivery. Nothing is delivered
 * until start is called, and stop ends the loop, closes the inbox and drops every listener.
 */
package unnamed;

public abstract class EventDispatcher
implements Runnable
{
  private boolean running = false;

  private TypedBuffer queue = null;

  private int pendingCount = 0;

  private BlockingBuffer inbox = null;

  private Thread worker;
  private final Object lock = new Object();
  private Object lastMessage = null;

  public EventDispatcher()
  {
    this.worker = null;
    this.queue = new TypedBuffer((byte)8, 5);
    this.inbox = new BlockingBuffer(0);
  }

  public abstract void dispatch(Object target, Object message);

  public void start()
  {
    try {
      if (this.running) {
        return;
      }

      this.running = true;
      this.worker = new Thread(this);
      this.worker.start();
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Returns false for null. A listener that is already present by reference is written back into
   * its own slot, so duplicates are never stored.
   */
  public final boolean addListener(Object item)
  {
    if (item == null) {
      return false;
    }

    synchronized (this.lock) {
      // replace an identical entry in place, otherwise append
      int index = -1;
      for (int i = 0; i < this.queue.getSize(); ++i)
      {
        if (this.queue.get(i) == item)
        {
          index = i;
          break;
        }
      }

      if (index >= 0)
        this.queue.set(index, item);
      else {
        this.queue.add(item);
      }

      return true;
    }
  }

  public final boolean post(Object item, int priority)
  {
    this.inbox.put(item, 5);
    return true;
  }

  public void run()
  {
    while (this.running)
    {
      BlockingBuffer buffer = this.inbox;
      Object message;
      if ((message = buffer.take(0, null, 0L)) == null)
        continue;

      synchronized (this.lock) {
        deliver(message);
      }
    }
  }

  /**
   * An exception from dispatch stops delivery to the listeners that remain and makes the result
   * false.
   */
  private boolean deliver(Object message) {
    boolean delivered = true;
    try {
      for (int i = 0; i < this.queue.getSize(); ++i)
        dispatch(this.queue.get(i), message);
    }
    catch (Exception ex)
    {
      delivered = false;
    }
    return delivered;
  }

  public void stop()
  {
    this.running = false;
    this.inbox.close();
    synchronized (this.lock) {
      this.queue.clear();
    }
  }
}
