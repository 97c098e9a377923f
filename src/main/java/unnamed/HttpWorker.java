/*
 * Runs one background request loop for an HttpCommunicator and keeps going while the owner reports
 * that it is running. Each pass may first wake the threads waiting on the shared LOCK. It then
 * takes a request from the owner's queue at the level that matches this thread's priority and
 * hands it, together with this worker, to the owner's execute. The worker holds connection and
 * output so that closeConnection can release them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class HttpWorker extends Thread
{
  volatile boolean cancelled;
  HttpConnection connection;
  private DataInputStream input;
  OutputStream output;
  private final HttpCommunicator owner;

  HttpWorker(HttpCommunicator owner)
  {
    this.owner = owner;

    this.cancelled = false;
    this.connection = null;
    this.input = null;
    this.output = null;
  }

  public final void run()
  {
    // Every Throwable, OutOfMemoryError included, is swallowed so that one failed pass does not
    // end the loop.
    while (HttpCommunicator.isRunning(this.owner))
      try {
        if (HttpCommunicator.shouldWakeWaiters()) {
          synchronized (HttpCommunicator.LOCK)
          {
            try {
              Thread.sleep(1L);
            } catch (Exception e) {
              e.printStackTrace();
            }
            HttpCommunicator.LOCK.notifyAll();
          }
        }

        NetRequest request = null;

        // the thread priority selects which queue level to take from
        if (getPriority() == 10)
          request = (NetRequest)HttpCommunicator.getRequestQueue(this.owner).take(10, HttpCommunicator.getWaitObject(this.owner), 0L);
        else if (getPriority() == 5)
          request = (NetRequest)HttpCommunicator.getRequestQueue(this.owner).take(5, HttpCommunicator.getWaitObject(this.owner), 0L);
        else {
          request = (NetRequest)HttpCommunicator.getRequestQueue(this.owner).take(1, HttpCommunicator.getWaitObject(this.owner), 0L);
        }

        if (request != null) {
          // cancelled is cleared before the request is handed to the owner together with this
          // worker.
          this.cancelled = false;
          this.owner.execute(request, this, true);
        }
      } catch (OutOfMemoryError e) {
      } catch (Throwable t) {
      }
  }

  /**
   * Each close sits in its own try, so a failure while closing output still lets the connection
   * close. A field is set to null only after its close succeeds.
   */
  public final void closeConnection()
  {
    try
    {
      if (this.output != null) {
        this.output.close();
        this.output = null;
      }
    } catch (Exception e) {
    }
    try {
      if (this.connection != null) {
        this.connection.close();
        this.connection = null;
      }
    }
    catch (Exception e)
    {
    }
  }
}
