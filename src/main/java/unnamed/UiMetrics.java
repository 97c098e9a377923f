package unnamed;

/**
 * Plain layout values shared by the screens.
 */
public final class UiMetrics
{
    // When set, ListItem drops a title's text from its first '['.
    public static boolean ready = false;

    // Extra margin taken off the main menu's hint text width.
    public static int paddingX = 0;

    // Width assumed for one CJK character when centring the progress text.
    public static int cjkCharWidth = 12;
}
