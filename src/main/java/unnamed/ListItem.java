/*
 * Holds a display title, id, callback and flag bits for one entry, with static helpers that load
 * an image and turn strings into bytes. The constructor shortens or trims the title.
 */
package unnamed;

public class ListItem {

    /**
     * Bit value 1 is read by hasSubmenu, bit value 2 by isDisabled.
     */
    private int flags;
    private int id;
    private String title;
    private ResultCallback callback;

    public ListItem() {}

    /**
     * Returns null when the image cannot be loaded; the error is only printed.
     */
    public static javax.microedition.lcdui.Image loadImage(String as) {
        javax.microedition.lcdui.Image image = null;
        try {
            image = javax.microedition.lcdui.Image.createImage(as);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Null or empty input gives null. If UTF-8 fails or yields no bytes, the platform default
     * encoding is used instead.
     */
    public static byte[] getUtf8Bytes(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
            if (bytes.length == 0) {
                bytes = s.getBytes();
            }
        } catch (Exception exception) {
            bytes = s.getBytes();
            exception.printStackTrace();
        }
        return bytes;
    }

    /**
     * Falls back to the platform default encoding if ISO8859_1 is unsupported.
     */
    public static byte[] getLatin1Bytes(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("ISO8859_1");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        return bytes;
    }

    public ListItem(String title, int id, ResultCallback callback, int flags) {
        this.flags = 0;

        // Titles longer than 10 chars are cut to 8 chars plus "..."
        if (title.length() > 10) {
            // Example: "Address book" (12 chars) becomes "Address ...". Bracket trimming applies
            // only to titles of 10 chars or fewer.
            this.title = title.substring(0, 8) + "...";
        } else {
            // When the flag is set, drop everything from the first '['
            if (UiMetrics.ready) {
                int bracketIdx;
                if ((bracketIdx = title.indexOf('[')) >= 0) {
                    this.title = title.substring(0, bracketIdx);
                } else {
                    this.title = title;
                }
            } else {
                this.title = title;
            }
        }

        this.id = id;
        this.callback = callback;
        this.flags = flags;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public boolean hasSubmenu() {
        return (flags & 1) != 0;
    }

    public boolean isDisabled() {
        return (flags & 2) != 0;
    }

}
