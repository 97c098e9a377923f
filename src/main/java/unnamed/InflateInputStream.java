/*
 * Decompresses DEFLATE data on demand into a small output buffer. When read, available or skip
 * finds too little unread data, decodeBlocks runs. It compacts outBuf, then steps a state machine
 * through block headers, block data and the trailer until the buffer is nearly full or input runs
 * out. Bits come from bitBuf, which is refilled a few bytes at a time from source, while stored
 * blocks copy raw bytes straight from source. Every decoded byte also goes into a 32 KB circular
 * window that back-references copy from, and each call adds its new span to the CRC and length
 * totals.
 */
package unnamed;

/**
 * Decodes a gzip stream: the header is skipped in the constructor, and the trailer's CRC-32 and
 * length are checked at the end, with IOException "2" on mismatch or when the source ends first.
 */
public final class InflateInputStream extends java.io.InputStream {

    private java.io.InputStream source;
    /**
     * Set once source.read returns -1; refillBits then reads nothing more, and read() uses it to
     * report -1.
     */
    private boolean sourceEof;
    /**
     * Set to true in the constructor and never changed, so the CRC is always accumulated and
     * checked.
     */
    private boolean verify;
    private int checksum;
    private boolean checksumValid;
    /**
     * 0 reads a block header, 1 decodes block data, 2 reads the trailer, 3 means the trailer has
     * been checked.
     */
    private byte state;
    private int[] crcTable;
    /**
     * The first header bit of the current block; at the block's end it selects state 2 instead of
     * 0.
     */
    private boolean lastBlock;
    /**
     * 0 stored, 1 fixed tables, 2 dynamic tables; 3 is rejected.
     */
    private int blockType;
    private int mode;
    /**
     * Circular history of the last 32768 output bytes; positions wrap with & 0x7fff, which matches
     * this length.
     */
    private byte[] window = new byte[32768];
    private int windowPos = 0;
    /**
     * Output byte count modulo 2^32, compared with the trailer's length field.
     */
    private long totalOut = 0L;
    /**
     * Bytes outRead..outEnd are decoded but unread; outStart marks where the current decodeBlocks
     * call began writing.
     */
    private byte[] outBuf;
    /**
     * Chunk size that skip reads through.
     */
    private int bufSize;
    private int outEnd;
    private int outStart;
    private int outRead;
    /**
     * Bytes of the current stored block still to copy.
     */
    private int storedLen;
    /**
     * Element 0 holds pending input bits, lowest bit next; element 1 holds how many are valid.
     */
    private long[] bitBuf;
    private short[] litLenTable;
    private short[] distTable;
    /**
     * Counts only bytes this class reads from source in refillBits and in stored-block copies.
     */
    private long bytesRead;
    private byte[] byteBuf = new byte[8];

    /**
     * The stream must be positioned at a gzip header, since mode is set to 1 and the header is
     * skipped here before any decoding.
     */
    public InflateInputStream(java.io.InputStream inputStream, int i, int j, boolean flag) throws java.io.IOException {
        crcTable = new int[256];
        outEnd = 0;
        outStart = 0;
        outRead = 0;
        bitBuf = new long[2];
        bytesRead = 0L;
        source = inputStream;
        sourceEof = false;
        state = 0;
        verify = true;
        mode = 1;
        bitBuf = new long[2];
        litLenTable = new short[1152];
        distTable = new short[128];
        bufSize = 1024;
        outBuf = new byte[1324];
        if (mode == 1)
            ZipCodec.skipGzipHeader(inputStream);
        checksum = 0;
    }

    /**
     * The tables are dropped here, so any later read that reaches decodeBlocks fails on the nulled
     * bitBuf.
     */
    public final void close() throws java.io.IOException {
        source.close();
        bitBuf = null;
        litLenTable = null;
        distTable = null;
    }

    /**
     * Copies len bytes out of the circular window, split in two when the range wraps. Example:
     * srcPos 32760, len 20 copies 8 bytes from the end, then 12 from index 0.
     */
    private void copyFromWindow(int srcPos, int len, byte[] dst, int dstBase) {
        if (srcPos + len < window.length) {
            System.arraycopy(window, srcPos, dst, dstBase + 0, len);
        } else {
            System.arraycopy(window, srcPos, dst, dstBase + 0, window.length - srcPos);
            System.arraycopy(window, 0, dst, window.length - srcPos + dstBase, len - (window.length - srcPos));
        }
    }

    /**
     * Mirror of copyFromWindow: writes len bytes into the window at dstPos, wrapping to index 0.
     */
    private void copyToWindow(int dstPos, int len, byte[] src, int srcBase) {
        if (len + dstPos < window.length) {
            System.arraycopy(src, srcBase, window, dstPos, len);
        } else {
            System.arraycopy(src, srcBase, window, dstPos, window.length - dstPos);
            System.arraycopy(src, srcBase + (window.length - dstPos), window, 0, len - (window.length - dstPos));
        }
    }

    private void decodeBlocks() throws java.io.IOException {
        byte[] localWindow = window;
        byte[] out = outBuf;

        // Shift remaining data
        System.arraycopy(out, outRead, out, 0, outEnd - outRead);
        // After the unread bytes are moved to the front, outRead is 0. outStart = outEnd limits
        // the CRC and totalOut update to bytes decoded in this call. Example: outRead 1000, outEnd
        // 1200 leaves 200 bytes at 0..200, and outStart becomes 200.
        outEnd -= outRead;
        outRead = 0;
        outStart = outEnd;

        // Refill if needed
        if (storedLen == 0 && bitBuf[1] < 15L) {
            // Refilling is skipped while storedLen is nonzero, because state 1 copies those bytes
            // straight from source, and bits pulled into bitBuf now would be used later, out of
            // order.
            refillBits();
        }

        // DEFLATE match lengths top out at 258, so keeping more than 300 bytes free lets one step
        // write without bounds checks.
        while (out.length - outEnd > 300) {
            // Nothing is buffered and no stored bytes remain.
            if (bitBuf[1] <= 0L && storedLen <= 0) {
                // The source ended before the trailer was read: the stream was cut short.
                if (state != 3 && sourceEof) {
                    throw new java.io.IOException("2");
                }
                break;
            }
            // Once the trailer is checked, decoding stops and any further input is left unread.
            if (state == 3) {
                break;
            }

            // State 0: Read block header
            if (state == 0) {
                // Sized for 30 distance codes and 286 literal/length codes; all are fresh for each
                // block.
                int[] bitCounts = new int[30];
                int[] bitOffsets = new int[30];
                byte[] bitLengths = new byte[30];
                int[] codeCounts = new int[286];
                int[] codeOffsets = new int[286];
                byte[] codeLengths = new byte[286];

                lastBlock = readBits(1L) == 1;
                blockType = readBits(2L);

                // An IllegalArgumentException, not an IOException, so a caller catching only
                // IOException will not see it.
                if (blockType == 3) {
                    throw new IllegalArgumentException();
                }

                if (blockType == 1) {
                    // Fixed Huffman tables
                    ZipCodec.buildFixedTables(codeCounts, codeLengths, bitCounts, bitLengths);
                    // Identity offsets map each tree symbol straight to its index.
                    for (int i = 0; i < 286; i++) {
                        codeOffsets[i] = i;
                    }
                    for (int i = 0; i < 30; i++) {
                        bitOffsets[i] = i;
                    }
                    ZipCodec.buildDecodeTree(codeCounts, codeLengths, codeOffsets, litLenTable);
                    ZipCodec.buildDecodeTree(bitCounts, bitLengths, bitOffsets, distTable);
                } else if (blockType == 2) {
                    // Dynamic Huffman tables
                    int hlit = readBits(5L);
                    int hdist = readBits(5L);
                    int hclen = readBits(4L);

                    // Each 5-bit field can reach 31, so 257 + 31 = 288 literal codes or 31 + 1 =
                    // 32 distance codes would overflow the arrays and are rejected with "1".
                    if (hlit + 257 > codeLengths.length || hdist + 1 > bitLengths.length) {
                        throw new java.io.IOException("1");
                    }

                    // Code-length lengths arrive in this DEFLATE order; only hclen + 4 are read (4
                    // to 19), and the rest stay 0.
                    int[] clOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
                    int[] clOffsets = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
                    byte[] clLengths = new byte[19];
                    int[] clCounts = new int[19];

                    for (int i = 0; i < hclen + 4; i++) {
                        clLengths[clOrder[i]] = (byte) readBits(3L);
                    }

                    ZipCodec.buildCanonicalCodes(clCounts, clLengths);
                    ZipCodec.reverseCodeBits(clCounts, clLengths);

                    short[] clTable = new short[76];
                    ZipCodec.buildDecodeTree(clCounts, clLengths, clOffsets, clTable);

                    for (int i = 0; i < codeLengths.length; i++) {
                        codeLengths[i] = 0;
                    }
                    for (int i = 0; i < bitLengths.length; i++) {
                        bitLengths[i] = 0;
                    }

                    // idx walks the literal and distance lengths as one sequence, so a repeat run
                    // may cross from one list into the other.
                    int idx = 0;
                    byte prev = 0;
                    while (idx < hlit + 257 + hdist + 1) {
                        // decodeSymbol works on bitBuf as given, so at least 15 bits, the longest
                        // DEFLATE code, are topped up first.
                        if (bitBuf[1] < 15L) {
                            refillBits();
                        }

                        int sym = ZipCodec.decodeSymbol(bitBuf, clTable);
                        int repeat = sym;

                        // Symbols 0-15 are lengths and become prev; 16 repeats prev 3-6 times; 17
                        // and 18 write zeros 3-10 and 11-138 times. Example: prev 8, then 16 with
                        // extra bits 2 writes five more 8s.
                        if (sym < 16) {
                            prev = (byte) sym;
                            repeat = 1;
                        } else if (sym == 16) {
                            repeat = readBits(2L) + 3;
                        } else if (sym == 17) {
                            prev = 0;
                            repeat = readBits(3L) + 3;
                        } else if (sym == 18) {
                            prev = 0;
                            repeat = readBits(7L) + 11;
                        }

                        // Example: with 290 lengths expected and idx 285, a 17 with repeat 7 would
                        // reach 292 and is rejected.
                        if (idx + repeat > hlit + 257 + hdist + 1) {
                            throw new java.io.IOException("1");
                        }

                        for (int k = 0; k < repeat; k++) {
                            if (idx < hlit + 257) {
                                codeLengths[idx] = prev;
                            } else {
                                bitLengths[idx - (hlit + 257)] = prev;
                            }
                            idx++;
                        }
                    }

                    // Build lit/len tree
                    ZipCodec.buildCanonicalCodes(codeCounts, codeLengths);
                    for (int i = 0; i < codeOffsets.length; i++) {
                        codeOffsets[i] = i;
                    }
                    ZipCodec.reverseCodeBits(codeCounts, codeLengths);
                    ZipCodec.buildDecodeTree(codeCounts, codeLengths, codeOffsets, litLenTable);

                    // Build distance tree
                    for (int i = 0; i < bitOffsets.length; i++) {
                        bitOffsets[i] = i;
                    }
                    ZipCodec.buildCanonicalCodes(bitCounts, bitLengths);
                    ZipCodec.reverseCodeBits(bitCounts, bitLengths);
                    ZipCodec.buildDecodeTree(bitCounts, bitLengths, bitOffsets, distTable);
                } else {
                    // Stored block
                    readBits(bitBuf[1] & 7L);
                    // The bit count mod 8 is the unused tail of the current byte, because refills
                    // always add whole bytes. Dropping it aligns input to a byte boundary before
                    // LEN is read, low byte first.
                    storedLen = readBits(8L) | readBits(8L) << 8;
                    if (bitBuf[1] < 15L) {
                        refillBits();
                    }
                    int comp = readBits(8L) | readBits(8L) << 8;
                    // NLEN must be the ones' complement of LEN. Example: LEN 5 needs NLEN 65530.
                    if (storedLen + comp != 65535) {
                        throw new java.io.IOException("3");
                    }
                    // Bytes already in bitBuf belong to the stored data and are used first; the
                    // rest is copied from source in state 1.
                    while (bitBuf[1] != 0L && storedLen > 0) {
                        int b = readBits(8L);
                        localWindow[windowPos] = (byte) b;
                        windowPos = windowPos + 1 & 0x7fff;
                        out[outEnd] = (byte) b;
                        outEnd++;
                        storedLen--;
                    }
                }
                // Set for every block type, including a stored block whose data was fully drained
                // above.
                state = 1;
            }

            // State 1: Decode block data
            if (state == 1) {
                if (blockType == 0) {
                    if (storedLen > 0) {
                        // Copies min(storedLen, free space). Example: storedLen 5000, 900 bytes
                        // free reads up to 900.
                        int toRead = out.length - outEnd > storedLen ? storedLen : out.length - outEnd;
                        int n;
                        if ((n = source.read(out, outEnd, toRead)) > 0) {
                            bytesRead += (long) n;
                        } else if (n < 0) {
                            // Source ended inside a stored block.
                            throw new java.io.IOException("2");
                        }
                        // Stored bytes enter the window too, so later matches can refer back to
                        // them.
                        copyToWindow(windowPos, n, out, outEnd);
                        outEnd += n;
                        windowPos = windowPos + n & 0x7fff;
                        storedLen -= n;
                    } else {
                        if (lastBlock) {
                            state = 2;
                        } else {
                            state = 0;
                        }
                        if (bitBuf[1] < 15L) {
                            refillBits();
                        }
                    }
                } else {
                    if (bitBuf[1] < 15L) {
                        refillBits();
                    }
                    int sym;
                    // Below 256 is a literal, 256 ends the block, and 257-285 start a match.
                    if ((sym = ZipCodec.decodeSymbol(bitBuf, litLenTable)) < 256) {
                        // Literal byte
                        localWindow[windowPos] = (byte) sym;
                        windowPos = windowPos + 1 & 0x7fff;
                        out[outEnd] = (byte) sym;
                        outEnd++;
                    } else if (sym != 256) {
                        // Length/distance pair
                        if (sym > 285) {
                            throw new java.io.IOException("1");
                        }
                        // LENGTH_CODES holds a pair for each symbol 257 + k: the extra bit count
                        // at 2k and the base length at 2k + 1. Example: symbol 265 uses indices 16
                        // and 17.
                        int len = readBits(ZipCodec.LENGTH_CODES[sym - 257 << 1]);
                        len += ZipCodec.LENGTH_CODES[(sym - 257 << 1) + 1];

                        if (bitBuf[1] < 15L) {
                            refillBits();
                        }

                        int distSym = ZipCodec.decodeSymbol(bitBuf, distTable);
                        // DIST_CODES uses the same pair layout; this check keeps both indices
                        // inside it.
                        if (distSym < 0 || (distSym << 1) + 1 >= ZipCodec.DIST_CODES.length) {
                            throw new java.io.IOException("1");
                        }
                        int dist = readBits(ZipCodec.DIST_CODES[distSym << 1]);
                        dist += ZipCodec.DIST_CODES[(distSym << 1) + 1];
                        // A distance must be 1 to 32768.
                        if (dist <= 0 || dist > localWindow.length) {
                            throw new java.io.IOException("1");
                        }

                        // Example: windowPos 10, dist 30 gives -20 + 32768 = 32748.
                        int copyFrom = windowPos - dist;
                        if (copyFrom < 0) {
                            copyFrom += localWindow.length;
                        }

                        // A match repeats its last dist bytes, so the same block at copyFrom is
                        // copied count times and then its first remainder bytes; copyFrom never
                        // moves. Example: len 10, dist 3 gives count 3 and remainder 1, so "abc"
                        // becomes "abcabcabca".
                        int count = len / dist;
                        int remainder = len - dist * count;

                        for (int j = 0; j < count; j++) {
                            copyFromWindow(copyFrom, dist, out, outEnd);
                            copyToWindow(windowPos, dist, out, outEnd);
                            outEnd += dist;
                            windowPos = windowPos + dist & 0x7fff;
                        }

                        copyFromWindow(copyFrom, remainder, out, outEnd);
                        copyToWindow(windowPos, remainder, out, outEnd);
                        outEnd += remainder;
                        windowPos = windowPos + remainder & 0x7fff;
                    } else {
                        // End of block
                        if (lastBlock) {
                            state = 2;
                        } else {
                            state = 0;
                        }
                    }

                    // Top up before the next symbol or header.
                    if (bitBuf[1] < 15L) {
                        refillBits();
                    }
                }
            }

            // State 2: Read checksum and length trailer
            if (state == 2) {
                // Because state 3 is set first, the stream stays finished even if the check below
                // throws. This call's span is added here, since the update after the loop is
                // skipped once state is 3.
                state = 3;
                totalOut = totalOut + outEnd - outStart & 0xffffffffL;
                if (verify) {
                    checksum = ZipCodec.crc32(crcTable, checksum, out, outStart, outEnd - outStart);
                }
                // Byte-align, then read the CRC-32 and the length, each 4 bytes with the low byte
                // first.
                readBits(bitBuf[1] & 7L);
                int crc = readBits(8L) | readBits(8L) << 8 | readBits(8L) << 16 | readBits(8L) << 24;
                int len = readBits(8L) | readBits(8L) << 8 | readBits(8L) << 16 | readBits(8L) << 24;
                // The length is masked to unsigned so a value with the top bit set still matches
                // totalOut.
                checksumValid = (len & 0xffffffffL) == totalOut;
                if (verify) {
                    checksumValid &= checksum == crc;
                }
                if (!checksumValid) {
                    throw new java.io.IOException("2");
                }
            }
        }

        // Runs only when state 2 did not already add this span, so no bytes are counted twice.
        if (state != 3) {
            totalOut = totalOut + outEnd - outStart & 0xffffffffL;
            if (verify) {
                checksum = ZipCodec.crc32(crcTable, checksum, out, outStart, outEnd - outStart);
            }
        }
    }

    /**
     * Returns the next count bits, lowest first, and consumes them; a count of 0 returns 0 without
     * touching input. At most one refill is tried.
     */
    private int readBits(long count) throws java.io.IOException {
        if (count == 0L) {
            return 0;
        }
        if (bitBuf[1] < count) {
            refillBits();
        }
        // Fewer bits than asked for are left only when the input was cut short.
        if (bitBuf[1] < count) {
            throw new java.io.IOException("2");
        }
        // Example: pending bits 1011 with count 3 returns 011 = 3 and leaves 1.
        int result = (int) (bitBuf[0] & (1 << (int) count) - 1);
        bitBuf[0] >>>= (int) count;
        bitBuf[1] -= count;
        return result;
    }

    /**
     * Reads 8 - count/8 - 1 bytes so the word stays within 64 bits. Example: 13 bits held gives 8
     * - 1 - 1 = 6 bytes, 61 bits in all.
     */
    private void refillBits() throws java.io.IOException {
        if (!sourceEof) {
            int toRead = (int) (8L - bitBuf[1] / 8L - 1L);
            int n;
            if ((n = source.read(byteBuf, 0, toRead)) > 0) {
                bytesRead += (long) n;
            }
            // A read of 0 bytes changes nothing; -1 marks the end of input, and the loop below
            // does not run.
            if (n == -1) {
                sourceEof = true;
            }
            for (int i = 0; i < n; i++) {
                bitBuf[0] &= ~(255L << (int) bitBuf[1]);
                // Adds 256 to negative bytes to get 0-255; example: -1 becomes 255.
                if (byteBuf[i] < 0) {
                    bitBuf[0] |= (long) (byteBuf[i] + 256) << (int) bitBuf[1];
                } else {
                    bitBuf[0] |= (long) byteBuf[i] << (int) bitBuf[1];
                }
                bitBuf[1] += 8L;
            }
        }
    }

    /**
     * The limit is outBuf.length - 300 = 1024, so decoding can run, and block on source, even when
     * bytes are already unread.
     */
    public final int available() throws java.io.IOException {
        if (outEnd - outRead < outBuf.length - 300) {
            decodeBlocks();
        }
        return outEnd - outRead;
    }

    public final long skip(long count) throws java.io.IOException {
        long skipped = 0L;
        // Skipped bytes are decoded through this scratch buffer, so they still count toward the
        // CRC and length checks.
        byte[] buf = new byte[bufSize];
        while (skipped < count) {
            if (state == 3) {
                break;
            }
            // Stops early once the trailer has been read, or when nothing is left to read.
            int n = read(buf, 0, (int) Math.min(buf.length, count - skipped));
            if (n < 0) {
                break;
            }
            skipped += (long) n;
        }
        return skipped;
    }

    public final int read() throws java.io.IOException {
        if (outEnd - outRead == 0) {
            decodeBlocks();
        }
        // Returns -1 only when decoding produced nothing and source has ended.
        if (outEnd - outRead == 0 && sourceEof) {
            return -1;
        }
        // Masking turns the signed byte into 0-255; example: -1 gives 255.
        int value = outBuf[outRead++] + 256 & 0xFF;
        return value;
    }

    public final int read(byte[] buf) throws java.io.IOException {
        return read(buf, 0, buf.length);
    }

    public final int read(byte[] buf, int off, int len) throws java.io.IOException {
        if (outEnd - outRead < outBuf.length - 300) {
            decodeBlocks();
        }
        // available may decode again before the unread count is taken; up to that many bytes are
        // copied.
        int avail = available();
        int copyLen = len > avail ? avail : len;
        System.arraycopy(outBuf, outRead, buf, off, copyLen);
        outRead += copyLen;
        // A request that copies nothing returns -1, unless it asked for nothing.
        if (copyLen != 0 || len == 0) {
            return copyLen;
        } else {
            return -1;
        }
    }

    public final long getBytesRead() {
        return bytesRead;
    }
}
