/*
 * Decoding helpers for DEFLATE and gzip data. They cover length and distance base tables,
 * canonical Huffman codes built from code lengths, and bit reversal into DEFLATE's
 * lowest-bit-first order. Also included are the fixed Huffman tables, a flat binary tree walked
 * one bit at a time by decodeSymbol, gzip header skipping and a table-driven CRC-32. Codes must be
 * reversed before buildDecodeTree, because both the tree builder and decodeSymbol consume bit 0
 * first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ZipCodec {

    /**
     * Pairs of extra-bit count and base length for length symbols 257 to 285. For example, pair 9
     * (symbol 266) has 1 extra bit on base 13, covering lengths 13 and 14.
     */
    public static final int[] LENGTH_CODES = {
        0, 3,
        0, 4,
        0, 5,
        0, 6,
        0, 7,
        0, 8,
        0, 9,
        0, 10,
        1, 11,
        1, 13,
        1, 15,
        1, 17,
        2, 19,
        2, 23,
        2, 27,
        2, 31,
        3, 35,
        3, 43,
        3, 51,
        3, 59,
        4, 67,
        4, 83,
        4, 99,
        4, 115,
        5, 131,
        5, 163,
        5, 195,
        5, 227,
        0, 258
    };

    /**
     * Pairs of extra-bit count and base distance for distance symbols 0 to 29. For example, symbol
     * 6 has 2 extra bits on base 9, covering distances 9 to 12.
     */
    public static final int[] DIST_CODES = {
        0, 1,
        0, 2,
        0, 3,
        0, 4,
        1, 5,
        1, 7,
        2, 9,
        2, 13,
        3, 17,
        3, 25,
        4, 33,
        4, 49,
        5, 65,
        5, 97,
        6, 129,
        6, 193,
        7, 257,
        7, 385,
        8, 513,
        8, 769,
        9, 1025,
        9, 1537,
        10, 2049,
        10, 3073,
        11, 4097,
        11, 6145,
        12, 8193,
        12, 12289,
        13, 16385,
        13, 24577
    };

    /**
     * Counts how many symbols use each length, derives the first code of each length, and then
     * hands out consecutive codes to symbols in index order. Entries with length 0 are left
     * untouched in codes.
     */
    public static final void buildCanonicalCodes(int[] codes, byte[] lengths) {
        int maxBits = 0;
        for (int i = 0; i < lengths.length; i++) {
            byte b = lengths[i];
            maxBits = maxBits > b ? maxBits : b;
        }

        // Raised by one so that the longest length can be used as an index.
        maxBits++;
        short[] nb = new short[maxBits];
        for (int i = 0; i < lengths.length; i++) {
            nb[lengths[i]] = (short) (nb[lengths[i]] + 1);
        }

        int code = 0;
        int[] next_code = new int[maxBits];
        // Unused symbols are not counted, so they do not shift the codes of the others.
        nb[0] = 0;
        for (int i = 1; i < maxBits; i++) {
            // This parses as (code + nb[i-1]) << 1. For lengths {2,1,3,3}, next_code becomes 0, 2
            // and 6 for lengths 1, 2 and 3, so the symbols get 10, 0, 110 and 111.
            code = code + nb[i - 1] << 1;
            next_code[i] = code;
        }

        for (int i = 0; i < codes.length; i++) {
            byte len;
            if ((len = lengths[i]) != 0) {
                codes[i] = next_code[len];
                next_code[len] = next_code[len] + 1;
            }
        }
    }

    /**
     * Reverses the low lengths[i] bits of each code. Code 110 with length 3 becomes 011, which is
     * 3, and a length of 0 yields 0.
     */
    public static final void reverseCodeBits(int[] codes, byte[] lengths) {
        for (int i = 0; i < codes.length; i++) {
            int code = codes[i];
            int reverse = 0;
            for (int j = 0; j < lengths[i]; j++) {
                reverse |= (code >>> j) & 1;
                reverse <<= 1;
            }
            // The loop shifts once after the last bit as well, and this shift undoes it.
            codes[i] = reverse >>> 1;
        }

    }

    /**
     * Fills the fixed DEFLATE tables. Literal/length symbols 0 to 143 get 8-bit codes from 48,
     * symbols 144 to 255 get 9-bit codes from 400, symbols 256 to 279 get 7-bit codes from 0, and
     * symbols 280 to 285 get 8-bit codes from 192. Each distance symbol gets its own index as a
     * 5-bit code. Both sets are bit-reversed before return, and the literal arrays need at least
     * 286 entries.
     */
    public static final void buildFixedTables(int[] litlen_codes, byte[] litlen_lengths, int[] dist_codes, byte[] dist_lengths) {
        for (int i = 0; i <= 143; i++) {
            litlen_codes[i] = i + 48;
            litlen_lengths[i] = 8;
        }

        for (int i = 144; i <= 255; i++) {
            litlen_codes[i] = i + 400 - 144;
            litlen_lengths[i] = 9;
        }

        for (int i = 256; i <= 279; i++) {
            litlen_codes[i] = i - 256;
            litlen_lengths[i] = 7;
        }

        for (int i = 280; i < 286; i++) {
            litlen_codes[i] = i + 192 - 280;
            litlen_lengths[i] = 8;
        }
        ZipCodec.reverseCodeBits(litlen_codes, litlen_lengths);

        for (int i = 0; i < dist_codes.length; i++) {
            dist_codes[i] = i;
            dist_lengths[i] = 5;
        }
        ZipCodec.reverseCodeBits(dist_codes, dist_lengths);
    }

    /**
     * Node n keeps its two children at slots 2n and 2n+1, and a 0 in slot 2n means the children
     * are not yet allocated. Each code is walked from bit 0 upward, allocating nodes as needed.
     * Its final node becomes a leaf whose symbol comes from codes2.
     */
    public static final void buildDecodeTree(int[] codes, byte[] lengths, int[] codes2, short[] tree) {
        for (int i = 0; i < tree.length; i++) {
            tree[i] = 0;
        }
        // Holds the next free node number, starting at 1 because node 0 is the root.
        short maxSymbol = 1;
        for (short i = 0; i < codes.length; i++) {
            if (lengths[i] != 0) {
                short pos = 0;
                for (short j = 0; j < lengths[i]; j++) {
                    short bit = (short) (codes[i] >>> j & 1);
                    // allocate both children of an empty node
                    if (tree[pos << 1] == 0) {
                        tree[pos << 1] = maxSymbol;
                        maxSymbol = (short) (maxSymbol + 1);
                        tree[(pos << 1) + 1] = maxSymbol;
                        maxSymbol = (short) (maxSymbol + 1);
                    }
                    pos = tree[(pos << 1) + bit];
                }
                // leaf: -1 marker followed by the symbol value
                tree[pos << 1] = -1;
                tree[(pos << 1) + 1] = (short) codes2[i];
            }
        }
    }

    /**
     * bitBuffer[0] holds pending bits, lowest first. bitBuffer[1] counts them; a code that needs
     * more bits than are left means the input was cut short (IOException "2").
     */
    public static final int decodeSymbol(long[] bitBuffer, short[] tree) throws IOException {
        int c;
        short pos;
        // Walks from the root, consuming one bit per step, until it reaches a node whose first
        // slot is -1.
        for (pos = 0; tree[pos << 1] != -1; ) {
            c = (int) (bitBuffer[0] & 1L);
            bitBuffer[0] >>>= 1;
            pos = tree[(pos << 1) + c];
            bitBuffer[1]--;
            if (bitBuffer[1] < 0) {
                throw new IOException("2");
            }
            // No child can point back at the root, so a 0 here comes from an unallocated node,
            // meaning the bits match no code.
            if (pos == 0) {
                throw new IOException("5");
            }
        }
        return tree[(pos << 1) + 1];
    }

    public static final void skipGzipHeader(InputStream is) throws IOException {
        int b;
        // Checks the gzip magic bytes and the deflate method byte, then keeps the flag byte in b.
        if ((b = is.read()) != 31 || is.read() != 139 || is.read() != 8) {
            throw new IOException("0");
        }

        b = is.read();
        // Skips the four-byte time, the extra-flags byte and the OS byte.
        is.skip(6L);
        if ((b & 4) == 4) {
            // The extra field is prefixed by a two-byte little-endian length.
            is.skip(is.read() | is.read() << 8);
        }

        // The name and comment fields are zero-terminated. These loops stop at the zero byte or at
        // end of stream (-1), leaving the stream at the first compressed byte.
        if ((b & 8) == 8) {
            while (is.read() > 0);
        }

        if ((b & 16) == 16) {
            while (is.read() > 0);
        }

        if ((b & 2) == 2) {
            is.skip(2L);
        }
    }

    /**
     * Table-driven reflected CRC-32 over buf[off..off+len). crc_table must hold 256 ints and start
     * zeroed. To continue a running checksum, pass the previous result as crcIn, or 0 to begin.
     */
    public static final int crc32(int[] crc_table, int crcIn, byte[] buf, int off, int len) {
        int crc = crcIn;
        int c;
        // table is filled lazily on first use
        if (crc_table[2] == 0) {
            for (int n = 0; n < 256; n++) {
                c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1) {
                        c = -306674912 ^ c >>> 1;
                    } else {
                        c >>>= 1;
                    }
                }
                crc_table[n] = c;
            }
        }

        // Complementing on entry and exit means chained calls give the same result as one call
        // over all the bytes.
        crc = ~crc;
        for (int i = 0; i < len; i++) {
            crc = crc_table[(crc ^ buf[i + off]) & 255] ^ crc >>> 8;
        }
        return ~crc;
    }
}
