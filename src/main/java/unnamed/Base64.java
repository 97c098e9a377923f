/*
 * Converts bytes to base64 text and back, and both directions use the same alphabet string, so a
 * character's index is its six-bit value. convert packs each group of three bytes into a 24-bit
 * value and writes four characters. decode gathers six bits per character and writes a byte
 * whenever eight or more are held.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 2045 alphabet, padded with '=', no line breaks).
 */
public final class Base64 {

    private static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Encodes the data; the result is ASCII bytes.
     */
    public static byte[] convert(byte[] data) {
        // Each started group of three bytes gives four characters, so 4 bytes give (4+2)/3*4 = 8.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            // n is the count of bytes left, and only the last group can have n of 1 or 2. Missing
            // bytes stay zero in v.
            int n = data.length - i;
            int v = (data[i] & 0xff) << 16;
            if (n > 1) {
                v |= (data[i + 1] & 0xff) << 8;
            }
            if (n > 2) {
                v |= data[i + 2] & 0xff;
            }
            out[o++] = (byte) ALPHABET.charAt(v >> 18 & 63);
            out[o++] = (byte) ALPHABET.charAt(v >> 12 & 63);
            // With n = 1 only 8 bits are real, so the last two characters are '='. With n = 2 only
            // the last one is.
            out[o++] = (byte) (n > 1 ? ALPHABET.charAt(v >> 6 & 63) : '=');
            out[o++] = (byte) (n > 2 ? ALPHABET.charAt(v & 63) : '=');
        }
        return out;
    }

    /**
     * Decodes base64 text, skipping characters outside the alphabet (line breaks, spaces) and
     * stopping at the first '='.
     */
    public byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int v = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=') {
                break;
            }
            int d = ALPHABET.indexOf(c);
            if (d < 0) {
                continue;
            }
            // Older bits shift out of the int, which does no harm because only the low bits still
            // held are written.
            v = v << 6 | d;
            bits += 6;
            // For example, after two characters 12 bits are held, so a byte is written from the
            // top 8 and 4 bits remain.
            if (bits >= 8) {
                bits -= 8;
                out.write(v >> bits & 0xff);
            }
        }
        return out.toByteArray();
    }
}
