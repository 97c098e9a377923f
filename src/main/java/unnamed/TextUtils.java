/*
 * Breaks a string into display lines that fit a pixel width for a given font, and sets a clip
 * rectangle from a Region. A static block fills a 256-entry int table once, when the class loads.
 * Each entry starts as its own index and goes through eight right shifts, with a fixed constant
 * XORed in whenever the bit shifted out was 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtils
{
  private static int[] crcTable = new int[256];

  static {
    for (int i = 0; i < 256; i++) {
      int v = i;
      for (int j = 0; j < 8; j++) {
        if ((v & 0x1) != 0)
          v = -306674912 ^ v >>> 1;
        else {
          v >>>= 1;
        }
      }

      TextUtils.crcTable[i] = v;
    }
  }

  private TextUtils()
  {
  }

  /**
   * Each returned element is a char[] line. A newline ends the current line and is dropped. When a
   * printable ASCII character would overflow lineWidth, the cut moves back to just after the
   * nearest earlier space or control character, if there is one. The loop then steps back one so
   * the overflowing character starts the next line. An empty string gives an empty Vector.
   */
  public static Vector wrapText(String str, Font font, int lineWidth)
  {
    Vector wrappedLines = new Vector(5);
    int lineStart = 0;
    int representedChars = 0;
    char[] charString = str.toCharArray();
    int strLength = charString.length;
    for (int i = 0; i < strLength; i++) {
      if (charString[i] == '\n') {
        representedChars = 0;
        char[] line = new char[i - lineStart];
        System.arraycopy(charString, lineStart, line, 0, i - lineStart);
        wrappedLines.addElement(line);
        lineStart = i + 1;
      }
      else {
        char ch = charString[i];
        int charWidth = font.charWidth(ch);
        if (representedChars + charWidth > lineWidth) {
          if ((ch > ' ') && (ch < 127))
            for (int j = i - 1; j > lineStart; j--) {
              if ((charString[j] > ' ') && (charString[j] < 127))
                continue;
              i = j + 1;
              break;
            }
        }
        representedChars += charWidth;
        if (representedChars > lineWidth) {
          representedChars = 0;
          char[] wrappedString = new char[i - lineStart];
          System.arraycopy(charString, lineStart, wrappedString, 0, i - lineStart);
          wrappedLines.addElement(wrappedString);
          lineStart = i;
          i--;
        } else if (i == strLength - 1) {
          char[] wrappedString = new char[i + 1 - lineStart];
          System.arraycopy(charString, lineStart, wrappedString, 0, i + 1 - lineStart);
          wrappedLines.addElement(wrappedString);
          break;
        }
      }
    }
    return wrappedLines;
  }

  public static void applyClip(Region r, Graphics gc) {
    gc.setClip(r.left, r.top, r.right, r.bottom);
  }
}
