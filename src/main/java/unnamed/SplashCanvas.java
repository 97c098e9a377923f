/*
 * Splash screen that loads "/splash.png" once when built. paint fills a fixed 240 by 320 area with
 * one colour, then centres the image on the display's current size. The message callbacks do
 * nothing. getCanvas gives same-package code the protected display.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends BaseScreen {
   private Image splashImage = null;

   public SplashCanvas() {
      this.splashImage = ListItem.loadImage("/splash.png");
   }

   protected final void paint(Graphics g) {
      g.setColor(8237018);
      // The fill area is fixed, while the image position follows the display's actual width and
      // height.
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.splashImage, this.display.getWidth() / 2, this.display.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      g.setColor(0);
   }

   public final void onMessage(int msgId, Vector payload) {
   }

   public final void onCode(int code) {
   }

   static MainCanvas getCanvas(SplashCanvas splash) {
      return splash.display;
   }
}
