package unnamed;

/**
 * A queued item that BlockingBuffer takes first when its status is 0.
 */
public interface StatusItem
{
    public int getStatus();
}
