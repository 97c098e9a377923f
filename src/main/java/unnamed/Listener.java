package unnamed;

/**
 * Answers of a ScrollList dialog: onConfirm for its left soft key, onCancel for its right one.
 */
public interface Listener
{
    public void onConfirm();

    public void onCancel();
}
