package unnamed;

/**
 * Insets of the dialog panel: the bottom strip left undimmed and the extra side margin of its text.
 */
public final class ScreenMetrics
{
    public static int bottomInset = 0;

    public static int sideInset = 0;
}
