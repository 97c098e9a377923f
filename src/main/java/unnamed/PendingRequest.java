package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class PendingRequest
{
  private int requestId = -1;

  private short sequence = 0;

  public boolean sent = false;

  public LoginRequest request = null;

  public LoginResponse reply = null;

  public ClientInfo callback = null;

  public ServerInfo data = null;

  public Vector pendingItems = new Vector();

  public SyncUploadRequest target = null;

  public SessionRequest state = null;

  public Image icon = null;

  private int retryCount = 0;
  private int priority = 0;

  public int left = 0;

  public int top = 0;
  public int right;
  public int bottom;
  private long createdAt;

  /**
   * Leaves createdAt at 0, so isTimedOut reports false until a start time is set.
   */
  private PendingRequest()
  {
    this.right = 0;
    this.bottom = 0;

    this.createdAt = 0L;
  }

  public PendingRequest(int requestId)
  {
    this.right = 0;
    this.bottom = 0;

    this.createdAt = 0L;
    this.requestId = requestId;
    this.createdAt = System.currentTimeMillis();
  }

  public void setRequestId(int id) {
    this.requestId = id;
  }

  public int getRequestId() {
    return this.requestId;
  }

  public long getCreatedAt() {
    return this.createdAt;
  }

  public short nextSequence()
  {
    // Pre-increment, so the first call returns 1. The short wraps to negative after 32767.
    return ++this.sequence;
  }

  public void incrementRetryCount() {
    this.retryCount += 1;
  }

  public int getRetryCount() {
    return this.retryCount;
  }

  public void setPriority(int p) {
    this.priority = p;
  }

  public int getPriority() {
    return this.priority;
  }

  public boolean isTimedOut(long timeoutMillis)
  {
    long n = System.currentTimeMillis();

    // A zero createdAt, whether never set or cleared by reset, never times out.
    if (this.createdAt < 1L)
    {
      return false;
    }

    // Times out only strictly after createdAt plus timeoutMillis.
    if (this.createdAt + timeoutMillis < n) {
      return true;
    }
    return false;
  }

  /**
   * Restores the private-constructor state, including requestId -1 and createdAt 0. pendingItems
   * is replaced with a new Vector rather than cleared.
   */
  public void reset() {
    this.requestId = -1;
    this.sequence = 0;
    this.sent = false;
    this.retryCount = 0;
    this.request = null;
    this.reply = null;
    this.callback = null;
    this.data = null;

    this.state = null;
    this.icon = null;
    this.target = null;

    this.pendingItems = new Vector();

    this.priority = 0;
    this.createdAt = 0L;
    this.left = 0;
    this.top = 0;
    this.bottom = 0;
    this.right = 0;
  }
}
