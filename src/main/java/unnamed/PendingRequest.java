package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class PendingRequest
{
  private int requestId = -1;

  private short sequence = 0;

  public boolean sent = false;

  public LoginRequest login = null;

  public LoginResponse loginResponse = null;

  public ClientInfo clientInfo = null;

  public ServerInfo data = null;

  public Vector items = new Vector();

  public SyncUploadRequest uploadRequest = null;

  public SessionRequest downloadRequest = null;

  public Image verifyImage = null;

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

  public short nextMessageId()
  {
    // Pre-increment, so the first call returns 1. The short wraps to negative after 32767.
    return ++this.sequence;
  }

  public void incrementRetries() {
    this.retryCount += 1;
  }

  public int getRetries() {
    return this.retryCount;
  }

  public void setTotal(int p) {
    this.priority = p;
  }

  public int getTotal() {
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
   * Restores the private-constructor state, including requestId -1 and createdAt 0. items
   * is replaced with a new Vector rather than cleared.
   */
  public void reset() {
    this.requestId = -1;
    this.sequence = 0;
    this.sent = false;
    this.retryCount = 0;
    this.login = null;
    this.loginResponse = null;
    this.clientInfo = null;
    this.data = null;

    this.downloadRequest = null;
    this.verifyImage = null;
    this.uploadRequest = null;

    this.items = new Vector();

    this.priority = 0;
    this.createdAt = 0L;
    this.left = 0;
    this.top = 0;
    this.bottom = 0;
    this.right = 0;
  }
}
