/*
 * Linear scan that returns the first index holding value, or -1 if none does.
 */
package unnamed;

public final class ArrayUtil {
  
  public static int indexOf(int value, int[] array) {
    for (int i = 0; i < array.length; ++i) {
      if (value == array[i]) return i; 
    }
    return -1;
  }
}
