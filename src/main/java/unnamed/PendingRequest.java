/*
 * Tracks one sync session: its mode, the login and server exchange objects, progress counters, a
 * message sequence, a retry count and the creation time used for timeouts. The public constructor
 * stamps the creation time. reset returns every field to the unstarted state so the instance can
 * be reused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class PendingRequest
{
  private int syncMode = -1;

  private short sequence = 0;

  public boolean lastBatch = false;

  public LoginRequest login = null;

  public LoginResponse loginResponse = null;

  public ClientInfo clientInfo = null;

  public ServerInfo serverInfo = null;

  public Vector dataMap = new Vector();

  public SyncUploadRequest uploadRequest = null;

  public SessionRequest downloadRequest = null;

  public Image verifyImage = null;

  private int retryCount = 0;
  private int total = 0;

  public int uploadedCount = 0;

  public int downloadedCount = 0;
  public int failedCount;
  public int localCount;
  private long createdAt;

  private PendingRequest()
  {
    this.failedCount = 0;
    this.localCount = 0;

    this.createdAt = 0L;
  }

  public PendingRequest(int syncMode)
  {
    this.failedCount = 0;
    this.localCount = 0;

    this.createdAt = 0L;
    this.syncMode = syncMode;
    this.createdAt = System.currentTimeMillis();
  }

  public void setSyncMode(int syncMode) {
    this.syncMode = syncMode;
  }

  public int getSyncMode() {
    return this.syncMode;
  }

  public long getCreatedAt() {
    return this.createdAt;
  }

  /**
   * The increment happens before the return, so the first id after construction or reset is 1.
   * Past 32767 the short wraps to -32768.
   */
  public short nextMessageId()
  {
    return ++this.sequence;
  }

  /**
   * Only ever counts up; reset is the one way back to zero.
   */
  public void incrementRetries() {
    this.retryCount += 1;
  }

  public int getRetries() {
    return this.retryCount;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public int getTotal() {
    return this.total;
  }

  /**
   * An unstamped instance, with createdAt below 1 as after reset, never times out. The comparison
   * is strict: an instance created at 1000 with a 30000 ms timeout returns false at 31000 and true
   * from 31001.
   */
  public boolean isTimedOut(long timeoutMillis)
  {
    long n = System.currentTimeMillis();

    if (this.createdAt < 1L)
    {
      return false;
    }

    if (this.createdAt + timeoutMillis < n) {
      return true;
    }
    return false;
  }

  /**
   * Restores the private-constructor state, including syncMode -1 and createdAt 0. dataMap
   * is replaced with a new Vector rather than cleared.
   */
  public void reset() {
    this.syncMode = -1;
    this.sequence = 0;
    this.lastBatch = false;
    this.retryCount = 0;
    this.login = null;
    this.loginResponse = null;
    this.clientInfo = null;
    this.serverInfo = null;

    this.downloadRequest = null;
    this.verifyImage = null;
    this.uploadRequest = null;

    this.dataMap = new Vector();

    this.total = 0;
    this.createdAt = 0L;
    this.uploadedCount = 0;
    this.downloadedCount = 0;
    this.localCount = 0;
    this.failedCount = 0;
  }
}
