package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of wrapped text lines drawn in a panel with a title bar
 * and a scroll bar.
 */
public final class ScrollList
{
	// Wrapped lines (one char array per row); null until wrapText runs.
	private Vector items = null;

	private final Font font = TextDraw.BODY_FONT;

	// Row height: precise glyph height plus a couple of pixels of spacing.
	private final int lineHeight = font.getHeight();
	/**
	 * Row height is the font height plus 2 px spacing.
	 */
	private final int rowHeight = lineHeight + 2;

	private Listener listener;

	private String okLabel;

	private String cancelLabel;

	private String title;

	/**
	 * First visible row.
	 */
	private int scrollOffset = 0;

	private int visibleRows = 5;

	private int minRows = 2;

	/**
	 * Static, so shared by every ScrollList: opening or resetting any list changes it for all.
	 */
	private static boolean active = false;

	private String pendingText = null;

	private static int idCounter = 0;


	/**
	 * Allocates the next unique list id (monotonic counter).
	 */
	public static final int nextId()
	{
		// Post-increment: the first id is 0.
		return idCounter++;
	}

	private int pageIndex = 0;

	private Vector extras = null;

	private int cursor = 0;

	/**
	 * Selected row; -1 when unset.
	 */
	private int selection = -1;


	/**
	 * Draws the panel: a backdrop, a header bar carrying the title,
	 * then the wrapped lines (centered for single-line lists) and a scroll bar.
	 */
	private void drawPanel(int bottomY, Graphics g)
	{
		// Dims the whole canvas except the bottom inset.
		UiPainter.drawBackdrop(g, 0, 0, MainCanvas.getInstance().getWidth(), MainCanvas.getInstance().getHeight() - ScreenMetrics.bottomInset);

		int count = items == null ? 0 : items.size();
		int visible = visibleRows;

		// Box always occupies at least minRows tall, grows with content.
		int rows = Math.min(visibleRows, count);
		// Example: 1 line with visibleRows 5 and minRows 2 still gives a 2-row box.
		int listRows = Math.max(minRows, rows);

		int panelWidth = MainCanvas.getInstance().getWidth();
		int headerHeight = rowHeight;
		// Rows plus a header row plus 6 px padding. Example: rowHeight 16 and 2 rows give 54. The
		// panel grows upward from bottomY.
		int panelHeight = (listRows + 1) * rowHeight + 6;
		int panelY = bottomY - panelHeight;
		// Header bar (title)
		UiPainter.drawGradientRect(0, panelY, panelWidth, headerHeight, 0x63B2F0, 0x619ED7, 1, false, g);
		// Title Text
		g.setColor(0xF0F0F0);
		g.drawString(title, 12, panelY + (rowHeight - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);

		// Fill background for lines
		g.setColor(0xF3F3F3);
		g.fillRect(0, panelY + headerHeight, panelWidth, panelHeight - headerHeight);

		int textX = 0;
		// Equals panelY + 3 + rowHeight, the first row below the header.
		int textY = panelY + (panelHeight - (listRows + 1) * rowHeight) / 2 + rowHeight;
		if (count > 0)
		{
			if (count <= 1)
			{
				// A single line is centered in the panel
				char[] text = (char[])items.elementAt(0);
				textX = 0 + (panelWidth - font.charsWidth(text, 0, text.length)) / 2;
				// A single line drops half a row to sit mid-box.
				textY += rowHeight / 2;
			}
			else
			{
				textX = 12;
			}
		}

		// Draw lines
		for (int i = scrollOffset; i < count && i < (scrollOffset + visible); i++)
		{
			char[] text = (char[])items.elementAt(i);
			g.setColor(0x5D5D5D);
			TextDraw.drawChars(text, 0, text.length, textX, textY + (i - scrollOffset) * rowHeight, Graphics.TOP | Graphics.LEFT, g);
		}

		// Scroll bar, shown only when the lines do not all fit
		int barY = panelY + headerHeight + 3;
		int barHeight = panelHeight - 6 - headerHeight;
		// The bar is 4 px wide, 9 px in from the right edge.
		int barX = panelWidth + 0 - 12 + 3;
		// No bar when all lines fit or the offset is out of range.
		if (scrollOffset < 0 || scrollOffset > count - 1 || visibleRows >= count)
		{
			return;
		}
		g.setColor(0xF3F3F3); // background
		g.fillRect(barX, barY, 4, barHeight);

		// Thumb size and position are proportional, with an 8 px minimum. Example: barHeight 80, 5
		// visible, 20 lines gives thumbH 20; offset 5 gives thumbY barY + 20.
		int thumbH = (visibleRows * barHeight / count);
		if (thumbH < 8) thumbH = 8;
		int thumbY = barY + (scrollOffset * barHeight / count);

		g.setColor(0x77B4); // scroll thumb
		g.fillRect(barX, thumbY, 4, thumbH);

		g.setColor(0xF3F3F3);
		g.drawRect(barX, thumbY, 4 - 1, thumbH - 1);
	}

	/**
	 * Paints the list, wrapping pending text first if needed;
	 * {@code offsetY} is the bottom edge of the panel.
	 */
	public final void paint(int offsetY, Graphics g)
	{
		g.setFont(font);
		// Wrap pending text to widget width on first paint after open().
		if (pendingText != null && items == null)
		{
			if (pendingText == null)
				items = new Vector();
			else
			{
				// Wrap width leaves 12 px margins on each side, plus the side inset.
				items = TextUtils.wrapText(pendingText, font, MainCanvas.getInstance().getWidth() - 24 - ScreenMetrics.sideInset);
				pendingText = null;
			}
		}
		drawPanel(offsetY, g);
		g.setFont(TextDraw.BODY_FONT);
	}

	/**
	 * Moves selection/scroll for the given key, then notifies the listener on
	 * confirm/cancel.
	 */
	public final void handleKey(int keyCode)
	{
		// Up/Down scrolls the wrapped lines by one row at a time.
		int keyAction = MainCanvas.getInstance().getGameAction(keyCode);
		// Only UP moves the cursor.
		if (keyAction == MainCanvas.UP)
		{
			if (scrollOffset > 0)
			{
				--scrollOffset;
			}
			if (cursor > 0)
				--cursor;
		}
		else if (keyAction == MainCanvas.DOWN)
		{
			int count = items == null ? 0 : items.size();
			// Stops once the last line is visible: the largest offset is count - visibleRows.
			if (scrollOffset + visibleRows < count)
			{
				++scrollOffset;
			}
		}
		// Scrolling happens even without a listener. Cancel is tested before confirm, so a key
		// matching both cancels.
		if (listener == null) return;
		if (MainCanvas.getInstance().isCancelKey(keyCode))
		{
			listener.onCancel();
		}
		else if (MainCanvas.getInstance().isConfirmKey(keyCode))
		{
			listener.onConfirm();
		}
		else
		{
			MainCanvas.getInstance().isMenuKey(keyCode);
		}
	}

	/**
	 * Opens the list with text/labels and a listener.
	 */
	public final void open(String title, String pendingText, String okLabel, String cancelLabel, int selection, Listener listener)
	{
		this.selection = selection;
		pageIndex = 0;
		this.listener = listener;
		this.pendingText = pendingText;
		// Rewrapped on the next paint, because wrapping needs the canvas width.
		items = null; // wrapped lazily on first paint (needs canvas width)
		scrollOffset = 0;
		this.okLabel = okLabel;
		this.cancelLabel = cancelLabel;
		active = true;
		this.title = title;
	}

	/**
	 * Frees content and clears selection/listener.
	 */
	public final void reset()
	{
		items = null;
		listener = null;
		active = false;
		pendingText = null;
		scrollOffset = 0;
		title = null;
		extras = null;
		selection = -1;
	}

	/**
	 * Selected index given when the list was opened.
	 */
	public final int getSelection()
	{
		return this.selection;
	}

	/**
	 * Label for the primary action, empty if unset.
	 */
	public final String getOkLabel()
	{
		if (this.okLabel == null)
		{
			return "";
		}
		return this.okLabel;
	}

	/**
	 * Label for the secondary/back action, empty if unset.
	 */
	public final String getCancelLabel()
	{
		if (this.cancelLabel == null)
		{
			return "";
		}
		return this.cancelLabel;
	}

	/**
	 * True while a list is open and owns key handling.
	 */
	public static boolean isActive()
	{
		return active;
	}
}
