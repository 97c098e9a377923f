/*
 * Mutable rectangle given by origin and size, with equality that compares all four fields.
 * BaseScreen uses that equality to tell whether its viewport copy is stale.
 */
package unnamed;

public final class Rect {
   public int x = 0;
   public int y = 0;
   public int width = 0;
   public int height = 0;

   /**
    * other must be non-null; the copy is independent, so a later set on either object leaves the
    * other unchanged.
    */
   public Rect(Rect other) {
      this.x = other.x;
      this.y = other.y;
      this.width = other.width;
      this.height = other.height;
   }

   public Rect(int x, int y, int width, int height) {
      this.width = width;
      this.height = height;
      this.x = x;
      this.y = y;
   }

   public Rect() {
   }

   public final void set(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Null or any non-Rect gives false.
    */
   public final boolean equals(Object other) {
      if (other instanceof Rect) {
         Rect rect;
         if ((rect = (Rect)other).x == this.x && rect.y == this.y && rect.width == this.width && rect.height == this.height) {
            return true;
         }
      }

      return false;
   }
}
