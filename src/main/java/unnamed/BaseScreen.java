/*
 * Base for screens drawn on the shared MainCanvas. Each screen copies the canvas viewport when it
 * is built and resets the copy's origin to zero. updateViewport later pulls in the canvas's
 * current rectangle only when it differs by value, as Rect.equals decides. Subclasses must supply
 * paint; handleInput returns false and onProgress does nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements MessageListener {
   protected MainCanvas display = MainCanvas.getInstance();
   public Rect viewport = new Rect(this.display.getViewport());

   public BaseScreen() {
      this.viewport.y = 0;
      this.viewport.x = 0;
   }

   /**
    * needsTransition is not read; the copy keeps the same Rect object and overwrites all four
    * fields, including x and y.
    */
   protected void updateViewport(boolean needsTransition) {
      if (this.display != null) {
         Rect vp;
         if ((vp = this.display.getViewport()) != null && this.viewport != null && !vp.equals(this.viewport)) {
            this.viewport.set(vp.x, vp.y, vp.width, vp.height);
         }
      }
   }

   public boolean handleInput(UiEvent ev) {
      return false;
   }

   protected abstract void paint(Graphics g);

   public void onProgress(int code, Vector payload) {
   }
}
