/*
 * Base for screens with a title bar, a footer and a scroll bar on the right edge. Layout sizes
 * come from the body font and the display size at construction. drawTitle, drawFooter and
 * drawScrollBar each paint one of these parts, and onConfirm and onCancel do nothing unless
 * overridden.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class TitleBarScreen extends BaseScreen
  implements Listener
{
  protected Font font = TextDraw.BODY_FONT;

  protected int fontHeight = this.font.getHeight();

  protected int screenWidth = display.getWidth();

  protected int screenHeight = display.getHeight();

  /**
   * These are static and shared by all screens. Each constructor can only raise these heights to
   * fit its font, never lower them.
   */
  public static int bottomBarHeight = 22;

  public static int titleBarHeight = 25;

  protected int scrollTrackHeight = 0;

  protected int scrollTrackWidth = 4;

  private int scrollThumbWidth = 2;

  protected int bodyHeight = 0;

  /**
   * With a 16-pixel font on a 320-pixel display the bars stay at 25 and 22, so bodyHeight is 273
   * and scrollTrackHeight is 269. A 24-pixel font raises the bars to 28 and 26.
   */
  public TitleBarScreen()
  {
    titleBarHeight = Math.max(this.fontHeight + 4, titleBarHeight);
    bottomBarHeight = Math.max(this.fontHeight + 2, bottomBarHeight);

    this.bodyHeight = (this.screenHeight - titleBarHeight - bottomBarHeight);

    this.scrollTrackHeight = (this.bodyHeight - 4);

    SelectionMenu.setColors(15987699, 6397655, 30644, 30644, 6118749, 14873084, 14873084);
  }

  /**
   * A screen whose dialogs need answers overrides these.
   */
  public void onConfirm()
  {
  }

  public void onCancel()
  {
  }

  protected final void drawFooter(String leftText, String rightText, Graphics gc)
  {
    gc.setColor(30644);
    gc.fillRect(0, display.getHeight() - bottomBarHeight, display.getWidth(), bottomBarHeight);
    gc.setFont(this.font);
    gc.setColor(15987699);
    if (leftText != null) {
      // The bottom anchor sits half the spare bar height above the screen bottom, which centers
      // the text: a 22-pixel bar with a 16-pixel font puts it 3 pixels up.
      gc.drawString(leftText, 3, this.screenHeight - (bottomBarHeight - this.fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (rightText != null)
      gc.drawString(rightText, this.screenWidth - 3, this.screenHeight - (bottomBarHeight - this.fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
  }

  protected final void drawTitle(Graphics gc)
  {
    int x = display.getWidth() / 2;
    int y = (titleBarHeight - this.fontHeight) / 2;
    UiPainter.drawGradientRect(0, 0, display.getWidth(), titleBarHeight, 6533872, 3441860, 1, false, gc);
    gc.setColor(15790320);
    gc.setFont(this.font);
    gc.drawString("QQ同步助手", x, y, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * The thumb is drawn one pixel to the right of the track's left edge, at y thumbPos, and uses
   * thumbItemCount as its height.
   */
  protected final void drawScrollBar(int thumbPos, int thumbItemCount, Graphics gc)
  {
    gc.setColor(15790320);
    gc.fillRect(this.screenWidth - 1 - this.scrollTrackWidth, titleBarHeight + 2, this.scrollTrackWidth, this.scrollTrackHeight);

    gc.setColor(3441860);
    gc.fillRect(this.screenWidth - this.scrollTrackWidth, thumbPos, this.scrollThumbWidth, thumbItemCount);
  }
}
