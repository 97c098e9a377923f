/*
 * Encrypts a byte array in a chained 8-byte block mode, using a 16-round TEA block function over a
 * 16-byte key, and returns the result Base64-encoded. encrypt fills outBuffer with the padded
 * plaintext and calls encryptBlock whenever eight bytes are ready. encryptBlock writes the
 * ciphertext into outputData. The fields carry this state between calls, so one instance cannot
 * serve two encryptions at once.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class TeaCipher {

    private byte[] outBuffer;
    private int pos,  inPos,  outPos,  padCount;
    private byte[] prevBlock;
    private byte[] key;
    private byte[] outputData;
    private boolean firstBlock;
    private static Random random = new Random();

    public TeaCipher(byte[] key) {
        // Any key other than exactly 16 bytes, including null, is rejected.
        if (key != null && key.length == 16) {
            firstBlock = true;
            this.key = key;
        } else //抛出key长度非法异常
        {
            throw new IllegalArgumentException("Key length must be 16!");
        }
    }

    private byte[] encrypt(final byte[] in) {
        int inputLen = in.length;
        int offset = 0;
        int destLen = 0;
        // initialisation
        outBuffer = new byte[8];
        prevBlock = new byte[8];

        pos = 1;

        // The pad length is chosen so that the header byte, the pad, 2 random bytes, the data and
        // 7 trailing zeros fill whole blocks. For 5 input bytes, (5 + 10) % 8 = 7, so the pad is 1
        // and the output is 16 bytes.
        destLen = (inputLen + 10) % 8;

        // work out padding plus header
        if (destLen != 0) {
            destLen = 8 - (destLen);
        }
        padCount = 0;
        inPos = 0;
        outPos = 0;
        firstBlock = true;

        outputData = new byte[inputLen + destLen + 10];

        // first byte to buffer is header
        this.outBuffer[0] = (byte) ((0xf8 & this.random.nextInt()) | destLen);

        // write random to buffer
        for (int index = 1; index <= destLen; index++) {
            this.outBuffer[index] = (byte) this.random.nextInt();
        }
        pos = destLen + 1;

        // make initial block
        for (int index = 0; index < 8; index++) {
            this.prevBlock[index] = 0;
        }
        padCount = 1;

        // Two more random bytes follow the pad. A block is encrypted whenever pos reaches 8, which
        // can happen before any byte is written here if the header and pad already fill the first
        // block.
        while (padCount <= 2) {
            if (pos < 8) {
                outBuffer[pos++] = (byte) this.random.nextInt();
                padCount++;
            }

            if (pos == 8) {
                encryptBlock();
            }
        }

        // start putting the data into the output stream
        while (inputLen > 0) {
            if (pos < 8) {
                outBuffer[pos++] = in[offset++];
                inputLen--;

            }
            if (pos == 8) {
                encryptBlock();

            }

        }

        padCount = 1;

        // Seven zero bytes end the message, which makes the total a multiple of 8.
        while (padCount <= 7) {
            if (pos < 8) {
                outBuffer[pos++] = 0;
                padCount++;
            }
            if (pos == 8) {
                encryptBlock();
            }
        }
        return outputData;
    }

    public final String encryptToBase64(byte[] buf) {
        String sReturn = "";
        // If UTF-8 is unsupported, the initial value is returned.
        try {
            byte[] data = encrypt(buf);
            data = Base64.convert(data);
            sReturn = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {

            ex.printStackTrace();

        }
        return sReturn;
    }

    private byte[] teaEncipher(byte[] in) {
        long y = 0L;
        long z = 0L;
        try {
            // Two 32-bit halves are mixed over 16 rounds using the key's four big-endian words.
            // Masking with 0xFFFFFFFF after each addition keeps every long within 32-bit unsigned
            // range.
            long delta = 0x9E3779B9L;
            long sum = 0;
            int n = 16;
            y = readLong(in, 0, 4);
            z = readLong(in, 4, 4);
            long key1 = readLong(key, 0, 4);
            long key2 = readLong(key, 4, 4);
            long key3 = readLong(key, 8, 4);
            long key4 = readLong(key, 12, 4);
            while (true) {
                if (n-- > 0) {
                    sum += delta;
                    sum &= 0xFFFFFFFFL;
                    y += (((z << 4) + key1) ^ (z + sum) ^ ((z >>> 5) + key2));
                    y &= 0xFFFFFFFFL;
                    z += (((y << 4) + key3) ^ (y + sum) ^ ((y >>> 5) + key4));
                    z &= 0xFFFFFFFFL;

                } else {
                    break;
                }
            }

            // The two halves are written back as two big-endian ints, giving 8 bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream(8);
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeInt((int) y);
            dos.writeInt((int) z);
            dos.close();
            return out.toByteArray();
        } catch (IOException ex) {
            return null;
        }
    }

    private void encryptBlock() {
        byte[] teaBuffer = null;

        // xor with iv
        pos = 0;
        // The plaintext block is XORed with zeros for the first block, and after that with the
        // previous ciphertext block, which starts at inPos.
        while (pos < 8) {
            if (firstBlock) {
                outBuffer[pos] = (byte) (outBuffer[pos] ^ prevBlock[pos]);
            } else {
                outBuffer[pos] = (byte) (outBuffer[pos] ^ outputData[inPos + pos]);
            }
            pos++;
        }

        teaBuffer = this.teaEncipher(this.outBuffer);
        System.arraycopy(teaBuffer, 0, this.outputData, outPos, 8);

        pos = 0;
        //xor with prev block
        while (pos < 8) {
            // The enciphered block is then XORed with the previous block's pre-encryption bytes,
            // and those bytes are replaced next by this block's.
            outputData[outPos + pos] = (byte) (outputData[outPos + pos] ^ prevBlock[pos]);
            pos++;
        }

        // copy this block's raw data to the iv buffer
        System.arraycopy(outBuffer, 0, prevBlock, 0, 8);
        // reset counters
        inPos = outPos;
        // inPos now marks the block just written, for the next call's first XOR.
        outPos += 8;
        pos = 0;
        firstBlock = false;
    }

    private static long readLong(byte[] buf, int offset, int count) {
        // Builds an unsigned value from four bytes, most significant first; for example, bytes 0,
        // 0, 1, 2 give 258.
        long ret = 0;
        int end = offset + 4;
        for (int i = offset; i < end; i++) {
            ret = ret << 8;
            ret = (ret | ((long) (buf[i]) & 0x00ff));
        }
        long ms = ret >>> 32;
        long ls = ret & 0x00000000ffffffffL;
        ret = ls | ms;
        return ret;
    }
}
