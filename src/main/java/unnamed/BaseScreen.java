package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements MessageListener {
   protected MainCanvas display = MainCanvas.getInstance();
   public Rect viewport = new Rect(this.display.getViewport());

   public BaseScreen() {
      Rect vp = this.viewport;
      this.viewport.y = 0;
      vp.x = 0;
   }

   protected void updateViewport(boolean needsTransition) {
      if (this.display != null) {
         Rect vp;
         if ((vp = this.display.getViewport()) != null && this.viewport != null && !vp.equals(this.viewport)) {
            this.viewport.set(vp.x, vp.y, vp.width, vp.height);
            int vx = this.viewport.x;
            int vy = this.viewport.y;
            int vw = this.viewport.width;
            int vh = this.viewport.height;
            this.viewport.set(vx, vy, vw, vh);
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
