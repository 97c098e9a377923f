/*
 * Draws one row of a menu on the main canvas: an optional icon and a label, with a bevelled yellow
 * box when selected and a grey separator line below. Every row spans the full canvas width and
 * shares one static row height. The row is placed through setPosition, and the owning menu reads
 * its index and action to respond to it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem
{
	private Image icon;
	private Region bounds;
	private MainCanvas parent;
	private Font font;
	private Action action;
	private int index;
	private String label;
	private boolean selected;

	/**
	 * Shared by every item and rewritten by each constructor, so the most recently built item sets
	 * the height for all.
	 */
	public static int itemHeight = 0;
	private static int iconGap = 15;    // gap between icon and text
	private static int padding = 3;        // selection-box inset

	/**
	 * Constructs a menu item
	 *
	 * @param parent the parent canvas
	 * @param icon   the icon image
	 * @param index  the index
	 * @param action the action to perform when selected
	 * @param label  the label
	 */
	public MenuItem(MainCanvas parent, Image icon, int index, Action action, String label)
	{
		this.icon = null;
		this.bounds = null;
		this.font = TextDraw.BODY_FONT;

		this.label = null;
		this.selected = false;
		if (icon != null)
		{
			this.icon = icon;
		}

		this.bounds = new Region();
		this.label = label;
		this.action = action;
		this.index = index;
		this.parent = parent;

		// The shift binds looser than the minus, so the free height is doubled and then divided by
		// nine below. Example: a height of 320 with bars of 30 and 20 gives 270 * 2 = 540, and 540
		// / 9 = 60.
		MenuItem.itemHeight = parent.getHeight() - TitleBarScreen.bottomBarHeight - TitleBarScreen.titleBarHeight << 1;
		MenuItem.itemHeight /= 9;
		this.updateBounds();
	}

	public final void paint(Graphics g)
	{
		int x = this.bounds.left;
		int y = this.bounds.top;

		int iconX = 0;
		int iconY = 0;

		if (this.icon != null)
		{
			iconX = MenuItem.iconGap;
			// The icon is centred vertically in the row; with a row of 60 and an icon of 24 it
			// starts 18 below the top. Its x is measured from the canvas edge, not from
			// bounds.left.
			iconY = y + (MenuItem.itemHeight - this.icon.getHeight()) / 2;
		}

		g.setFont(this.font);

		this.bounds.left = x;
		this.bounds.top = y;
		// Refreshes the size from the current canvas width each paint; bounds.right and
		// bounds.bottom hold width and height, not edge positions.
		this.updateBounds();

		if (this.selected)
		{
			int boxLeft = x + MenuItem.padding;
			// Because right is a width, the box is inset by the padding on both sides.
			int boxWidth = this.bounds.right - 2 * MenuItem.padding;
			int boxHeight = this.bounds.bottom - MenuItem.padding;
			int boxTop = y + 1;

			// highlight box with a bevelled border
			drawRoundRect(g, boxLeft, boxTop, boxWidth, boxHeight,
					0xFDDE6F, 0xFDE489, 0xE5C557);

			g.setColor(0x5D5D5D);
			if (this.icon != null)
			{
				g.drawImage(this.icon, iconX, iconY, Graphics.LEFT | Graphics.TOP);
				// The label starts one gap past the icon, so with an icon 20 wide it sits at 15 +
				// 20 + 15 = 50.
				g.drawString(this.label, MenuItem.iconGap * 2 + this.icon.getWidth(), y + (MenuItem.itemHeight - this.font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				// Without an icon, the label is centered on the parent width.
				g.drawString(this.label, this.parent.getWidth() / 2, y + (MenuItem.itemHeight - this.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
			}
		}
		else
		{
			g.setColor(0x3484C4);
			if (this.icon != null)
			{
				g.drawImage(this.icon, iconX, iconY, Graphics.LEFT | Graphics.TOP);
				g.drawString(this.label, MenuItem.iconGap * 2 + this.icon.getWidth(), y + (MenuItem.itemHeight - this.font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.drawString(this.label, this.parent.getWidth() / 2, y + (MenuItem.itemHeight - this.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
			}
		}

		g.setColor(0xC4C4C4);
		// The separator sits two pixels below the highlight box, which ends at y - padding +
		// height.
		g.drawLine(x + MenuItem.padding + 2, y - MenuItem.padding + this.bounds.bottom + 2, this.bounds.right - 2 * MenuItem.padding, y - MenuItem.padding + this.bounds.bottom + 2);
	}

	/** Repositions the item at the given vertical offset. */
	public final void setPosition(int left, int top)
	{
		// The left argument is not used; rows always start at x 0, with top pushed down by the
		// padding.
		this.bounds.left = 0;
		this.bounds.top = top + MenuItem.padding;
	}

	/**
	 * Recomputes bounds, filling the parent width with this item's height.
	 */
	private void updateBounds()
	{
		this.bounds.bottom = MenuItem.itemHeight;
		this.bounds.right = this.parent.getWidth();
	}

	public final void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	/** Index assigned at construction. */
	public final int getId()
	{
		return this.index;
	}

	public final Action getAction()
	{
		return this.action;
	}

	/**
	 * Fills the inside 2 px in, draws a c2 ring 1 px in, then a c3 ring on the edge whose corners
	 * are left open, giving rounded corners.
	 */
	private static void drawRoundRect(Graphics g, int x, int y, int w, int h, int c1, int c2, int c3)
	{
		g.setColor(c1);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(c2);
		g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
		g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
		g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
		g.setColor(c3);
		g.drawLine(x + 1, y, x + w - 2, y);
		g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
		g.drawLine(x, y + 1, x, y + h - 2);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
	}
}
