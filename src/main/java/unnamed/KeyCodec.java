package unnamed;

/**
 * Turns a stored key into the key bytes. The project's key is kept plain, so the bytes are
 * returned as given.
 */
public final class KeyCodec {

    public static byte[] decode(byte[] key) {
        return key;
    }
}
