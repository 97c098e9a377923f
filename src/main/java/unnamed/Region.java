/*
 * Box stored as four edges (left, top, right, bottom) rather than origin and size. Two Regions are
 * equal only when all four edges match; null or a non-Region gives false.
 */
package unnamed;

public final class Region {
   public int left = 0;
   public int top = 0;
   public int right = 0;
   public int bottom = 0;

   public Region(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public Region() {
   }

   public final boolean equals(Object other) {
      if (other instanceof Region) {
         Region region;
         if ((region = (Region)other).left == this.left && region.top == this.top && region.right == this.right && region.bottom == this.bottom) {
            return true;
         }
      }

      return false;
   }
}
