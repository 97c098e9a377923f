/*
 * Holds one request, with type, URL, method (POST by default), headers, body and priority, plus a
 * buffer that collects its response. appendData adds incoming bytes; getResponseBytes drains them
 * into response, and getResponse returns that until reset. Static XXTEA helpers work on 32-bit
 * little-endian words. encrypt stores the plain length in an extra final word, and decrypt checks
 * that length before trimming.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class NetRequest {
   private int type = 50;
   private String method = "POST";
   private Hashtable headers = new Hashtable();
   private byte[] body;
   private boolean finished = true;
   private TypedBuffer buffer = new TypedBuffer((byte)1);
   public long receivedBytes = 0L;
   private int priority = 1;
   private boolean sent = false;
   private long lastTime = 0L;
   private boolean cancelled = false;
   private String error = null;
   private byte[] response;
   private String url;
   public int requestHeaderBytes;
   public int responseHeaderBytes;

   public NetRequest(int _type, String _url, byte[] _data) {
      this.type = _type;
      this.url = _url;
      this.body = _data;
      // lastTime starts at construction, so isTimedOut measures from creation unless setLastTime
      // moves it.
      this.lastTime = System.currentTimeMillis();
   }

   public final String getUrl() {
      return this.url;
   }

   public final byte[] getBody() {
      // Never returns null: a missing body reads as an empty array.
      return this.body == null ? new byte[0] : this.body;
   }

   public final void setBody(byte[] body) {
      this.body = null;
      if (body != null) {
         this.body = body;
      }

   }

   public final int getType() {
      return this.type;
   }

   public final String getMethod() {
      return this.method;
   }

   public final void setMethod(String method) {
      this.method = method;
   }

   public final void setPriority(int priority) {
      this.priority = priority;
   }

   public final int getPriority() {
      return this.priority;
   }

   public final void setHeader(String name, String value) {
      // Pairs with a null name or value are ignored, never stored.
      if (value != null && name != null) {
         this.headers.put(name, value);
      }

   }

   public final String getHeader(String name) {
      return (String)this.headers.get(name);
   }

   public final Enumeration getHeaderNames() {
      return this.headers.keys();
   }

   public final void setLastTime(long time) {
      this.lastTime = time;
   }

   /**
    * A lastTime below 1 counts as unset: it is stamped with now, and the call reports false.
    * Example: lastTime 1000, timeout 500, now 1600 gives 1500 < 1600, so true.
    */
   public final boolean isTimedOut(long timeout) {
      long now = System.currentTimeMillis();
      if (this.lastTime < 1L) {
         this.lastTime = now;
         return false;
      } else {
         return this.lastTime + timeout < now;
      }
   }

   /**
    * Bytes are added only for non-null data with positive length, but the finished flag is updated
    * on every call. Once the size passes SyncConfig.smallChunkSize, each later append also calls
    * trimToSize.
    */
   public final synchronized void appendData(byte[] data, int offset, int length, boolean finished) {
      if (data != null && this.buffer != null && length > 0) {
         this.buffer.addBytes(data, offset, length);
         if (this.buffer.getSize() > SyncConfig.smallChunkSize) {
            this.buffer.trimToSize();
         }
      }

      this.finished = finished;
   }

   public final synchronized byte[] getResponseBytes() {
      return this.readBuffer(2147483647);
   }

   /**
    * Moves all buffered bytes into response and resets the buffer. With no buffer, the previously
    * drained response is returned.
    */
   private synchronized byte[] readBuffer(int maxLen) {
      if (this.buffer != null) {
         if (this.buffer.getSize() > 2147483647) {
            this.response = this.buffer.removeBytes(0, 2147483647);
         } else {
            this.response = this.buffer.toByteArray();
            this.buffer.reset();
         }
      }

      return this.response;
   }

   public final byte[] getResponse() {
      return this.response;
   }

   public final synchronized void reset() {
      this.response = null;
      this.finished = true;
      this.buffer.reset();
   }

   private NetRequest() {
   }

   // little-endian packing of bytes into 32-bit words
   private static void bytesToInts(byte[] data, int[] out) {
      int p = 0;
      int n = data.length >> 2;
      int i;

      for(i = 0; i < n; ++i) {
         out[i] = data[p++] & 255;
         out[i] |= (data[p++] & 255) << 8;
         out[i] |= (data[p++] & 255) << 16;
         out[i] |= (data[p++] & 255) << 24;
      }

      if (p < data.length) {
         out[i] = data[p++] & 255;

         for(int shift = 8; p < data.length; shift += 8) {
            out[i] |= (data[p] & 255) << shift;
            ++p;
         }
      }

   }

   /**
    * Writes at most iSize whole words, limited by how many fit in out. A shorter tail takes the
    * low bytes of the next word. Example: iSize 3 with out length 9 writes two full words, then
    * the low byte of word 2.
    */
   private static void intsToBytes(int[] data, int iSize, byte[] out) {
      int p = 0;
      int n;
      int i;
      if ((n = out.length >> 2) > iSize) {
         n = iSize;
      }

      for(i = 0; i < n; ++i) {
         out[p++] = (byte)data[i];
         out[p++] = (byte)(data[i] >>> 8);
         out[p++] = (byte)(data[i] >>> 16);
         out[p++] = (byte)(data[i] >>> 24);
      }

      if (iSize > n && p < out.length) {
         out[p++] = (byte)data[i];

         for(int shift = 8; shift <= 24 && p < out.length; shift += 8) {
            out[p++] = (byte)(data[i] >>> shift);
         }
      }

   }

   /**
    * Only keys longer than 16 bytes reach KeyCodec.decode. A shorter or null key yields null,
    * which makes encrypt and decrypt return their data unchanged.
    */
   public static byte[] unwrap(byte[] key) {
      byte[] keyBytes = null;
      if (key != null && key.length > 16) {
         keyBytes = KeyCodec.decode(key);
      }

      return keyBytes;
   }

   // XXTEA encryption; the plain length is stored in the last word
   public static byte[] encrypt(byte[] data, byte[] k) {
      k = unwrap(k);
      if (data != null && k != null && data.length != 0) {
         // Data words are rounded up, plus one word for the length. Example: 5 bytes give (5 >>>
         // 2) + 2 = 3 words, and 8 bytes also give 3.
         int n = data.length % 4 == 0 ? (data.length >>> 2) + 1 : (data.length >>> 2) + 2;
         int[] v = new int[n];
         bytesToInts(data, v);
         int v_length = data.length;
         v[n - 1] = v_length;
         // Key words are rounded up with a minimum of 4, and unfilled words stay zero. The mixing
         // indexes the key with p & 3 ^ e, which only reaches kk[0] to kk[3].
         n = k.length % 4 == 0 ? k.length >>> 2 : (k.length >>> 2) + 1;
         if (n < 4) {
            n = 4;
         }

         int[] kk = new int[n];

         for(n = 0; n < kk.length; ++n) {
            kk[n] = 0;
         }

         bytesToInts(k, kk);
         n = v.length - 1;
         int z = v[n];
         int sum = 0;
         // The round count depends on word count: 3 words give 6 + 52 / 3 = 23 rounds.
         int q = 6 + 52 / (n + 1);

         while(q-- > 0) {
            int e = (sum += -1640531527) >>> 2 & 3;
            int p;

            for(p = 0; p < n; ++p) {
               int y = v[p + 1];
               z = v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (kk[p & 3 ^ e] ^ z);
            }

            int y = v[0];
            z = v[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (kk[p & 3 ^ e] ^ z);
         }

         // Output is whole words, including the length word, so 5 plain bytes become 12 bytes.
         byte[] out = new byte[v.length << 2];
         intsToBytes(v, v.length, out);
         return out;
      } else {
         return data;
      }
   }

   // XXTEA decryption; returns null when the stored length is invalid
   public static byte[] decrypt(byte[] data, byte[] k) {
      k = unwrap(k);
      if (data != null && k != null && data.length != 0) {
         // Ciphertext must be a multiple of 4 bytes and at least two words, or the result is null.
         if (data.length % 4 == 0 && data.length >= 8) {
            int[] v = new int[data.length >>> 2];
            bytesToInts(data, v);
            int n = k.length % 4 == 0 ? k.length >>> 2 : (k.length >>> 2) + 1;
            if (n < 4) {
               n = 4;
            }

            int[] kk = new int[n];

            for(n = 0; n < kk.length; ++n) {
               kk[n] = 0;
            }

            bytesToInts(k, kk);
            n = v.length - 1;
            int y = v[0];
            int q = 6 + 52 / (n + 1);

            // sum starts at q times the round constant and steps back to zero, so the rounds run
            // in reverse order.
            for(int sum = q * -1640531527; sum != 0; sum -= -1640531527) {
               int e = sum >>> 2 & 3;
               int p;

               for(p = n; p > 0; --p) {
                  int z = v[p - 1];
                  y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (kk[p & 3 ^ e] ^ z);
               }

               int z = v[n];
               y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (kk[p & 3 ^ e] ^ z);
            }

            // The final word must lie between 0 and the data bytes, (v.length - 1) * 4. Only that
            // many bytes are copied out; a length outside the range gives null.
            if ((n = v[v.length - 1]) >= 0 && n <= v.length - 1 << 2) {
               byte[] out = new byte[n];
               intsToBytes(v, v.length - 1, out);
               return out;
            } else {
               return null;
            }
         } else {
            return null;
         }
      } else {
         return data;
      }
   }
}
