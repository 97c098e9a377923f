package unnamed;

/**
 * Called by a MenuItem button with its id when it is chosen.
 */
public interface Action
{
    public void handleMenuAction(int id);
}
