/*
 * Numbered pop-up list drawn on a MainCanvas. addItem appends a ListItem and recomputes the size,
 * setOpen shows or hides the list, handleKey moves the highlight or picks a row, and paint draws
 * up to visibleRows rows starting at scrollTop. The fields selected, scrollTop and open are shared
 * by these methods. Any change of setOpen's state resets selection and scroll to the top. Picking
 * a row without a submenu closes the menu before its callback runs. The colours are static, so
 * every menu shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectionMenu {
	private static int fillColor = 0;

	private static int borderColor = 0;

	private static int innerBorderColor = 0;

	private static int textColor = 0;

	private static int selectedColor = 0;

	private static int flaggedColor = 0;

	/**
	 * Compared with MENU_CHECK_ENABLED in LEFT handling, select and setOpen.
	 */
	private int menuType = 0;

	/**
	 * left and top are the menu's position. right and bottom hold its width and height, as
	 * fillRect and drawRect in paint use them.
	 */
	private Region bounds = null;

	private Vector items = null;

	private int selected;

	private boolean open = false;

	private MainCanvas owner;

	private Font font = TextDraw.SMALL_FONT;

	/**
	 * Read once from the initial font. layout and paint use it for every row height.
	 */
	private int lineHeight = this.font.getHeight();

	private int horizontalPadding = 10;

	private int verticalPadding = 5;

	private SelectionMenu subMenu = null;

	private boolean scrolled = false;

	private int pendingState = 0;

	private int reserved = 0;

	/**
	 * Reused for each row label in paint, with its length reset to 0 before every label.
	 */
	private StringBuffer buffer = new StringBuffer();

	private String label;

	private String separator = ". ";

	/**
	 * Lists with more rows than this scroll, and paint reserves space for the up and down arrows.
	 */
	private static int visibleRows = 12;

	/**
	 * Index of the first visible row. handleKey keeps selected within scrollTop to scrollTop +
	 * visibleRows - 1.
	 */
	private int scrollTop;

	private SelectionMenu(MainCanvas o) {
		this.bounds = new Region();
		this.items = new Vector();
		this.owner = o;
	}

	public SelectionMenu(MainCanvas o, int type) {
		this(o);
		menuType=MENU_EXCLUSIVE_ENABLED;
	}

	public static void setColors(int bg, int border, int ib, int tc, int sc,
			int dc, int fc) {
		// arguments are ignored
		fillColor = 15987699;
		borderColor = 30644;
		innerBorderColor = 30644;
		textColor = 6118749;
		selectedColor = 14873084;
		flaggedColor=14873084;
	}

	/**
	 * The size is recomputed after every insert, so getHeight reflects the new row straight away.
	 * The method always returns true.
	 */
	public final boolean addItem(ListItem item) {
		this.items.addElement(item);
		this.layout();
		return true;
	}

	/**
	 * Returns true when the key was consumed. A closed menu consumes nothing. Cancel and menu keys
	 * close an open menu even when it is empty. Other keys on an empty list return false.
	 */
	public final boolean handleKey(int keyCode) {
		if (!this.open) {
			return false;
		} if (this.owner.isCancelKey(keyCode)
				|| this.owner.isMenuKey(keyCode)) {
			this.setOpen(false);
			return true;
		}
		if (items.size() == 0)
			return false;
		if (this.owner.isConfirmKey(keyCode)) {
			this.select((ListItem) this.items.elementAt(this.selected));
			return true;
		} else {
			int index = 0;
			int gameAction;
			if (MainCanvas.isDialKey(keyCode)) {
				switch (keyCode) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// The digit maps to a zero-based row. '1' gives 0, and '0' gives -1, which
					// (index + 10) % 10 turns into 9, the tenth row that paint labels "0".
					index = keyCode - '0' - 1;
					index = (index + 10) % 10;
					if (this.items.size() > index && index >= 0) {
						this.selected = index;
						// Scrolls just enough to show the picked row. For example, with scrollTop
						// 5 and digit '3', selected becomes 2, which is below scrollTop, so
						// scrollTop becomes 2.
						if (this.selected + 1 > this.scrollTop
								+ Math.min(this.items.size(), visibleRows))
							this.scrollTop += this.selected + 1 - this.scrollTop
									- Math.min(this.items.size(), visibleRows);
						else if (this.selected < this.scrollTop)
							this.scrollTop = this.selected;
						this.select((ListItem) this.items.elementAt(index));
						return true;
					}
				// A digit with no matching row falls through to here and is not consumed.
				default:
					return false;
				}
			} else {
				gameAction = this.owner.getGameAction(keyCode);
				if (this.open) {
					boolean selectHandled = false;
					switch (gameAction) {
					case MainCanvas.UP: {// 1
						// Moving up from the first row wraps to the last row and scrolls to the
						// bottom page. With 20 items, scrollTop becomes 20 - 12 = 8, showing rows
						// 8 to 19.
						if (this.selected > 0) {
							--this.selected;
							if (this.selected < this.scrollTop)
								--this.scrollTop;
						} else {
							this.selected = this.items.size() - 1;
							this.scrollTop = Math.max(0, this.items.size()
									- visibleRows);
						}
						selectHandled = true;
					}
						break;
					case MainCanvas.LEFT: {
						// LEFT closes only check-type menus. Otherwise it is not consumed.
						if (this.menuType == MENU_CHECK_ENABLED) {
							this.setOpen(false);
							selectHandled = true;
						}
					}
						break;
					// Game action 5 (RIGHT) selects only rows with a submenu, which keep the menu
					// open.
					case MainCanvas.RIGHT: {
						ListItem item = (ListItem) items.elementAt(selected);
						if (item.hasSubmenu()) {
							this.select((ListItem) this.items
									.elementAt(this.selected));
							selectHandled = true;
						}
					}
						break;
					case MainCanvas.DOWN:
						// Moving down from the last row wraps to the first row and resets the
						// scroll. Otherwise scrollTop advances by one once selected passes the
						// last visible row.
						if (this.selected < this.items.size() - 1) {
							++this.selected;
							if (this.selected > this.scrollTop + visibleRows
									- 1)
								++this.scrollTop;
						} else {
							this.selected = 0;
							this.scrollTop = 0;
						}

						selectHandled = true;
						break;
					// FIRE picks the highlighted row in the same way as the confirm key.
					case MainCanvas.FIRE: {
						this.select((ListItem) items.elementAt(selected));
						selectHandled = true;

					}
						break;
					}
					if (selectHandled)
						return true;
				}
				return false;
			}
		}
	}

	private static final int MENU_EXCLUSIVE_ENABLED = 2;

	private static final int MENU_CHECK_ENABLED = 1;

	/**
	 * Disabled rows are inert. Rows without a submenu close the menu before the item's callback
	 * receives its id.
	 */
	private void select(ListItem item) {
		ResultCallback listener;
		if (item.isDisabled())
			return;
		if (!item.hasSubmenu()) {
			if (this.menuType == MENU_CHECK_ENABLED) {
				this.subMenu.setOpen(false);
			}
			this.setOpen(false);
		}
		listener = item.getCallback();
		if (listener != null )
			listener.onResult(item.getId());
	}

	/**
	 * Calls layout first, so the size follows the current items. The width is then clamped so the
	 * menu does not extend past the viewport's right edge.
	 */
	public final void paint(Graphics g) {
		int x = this.bounds.left;
		int y = this.bounds.top;
		g.setFont(this.font);
		this.bounds.left = x;
		this.bounds.top = y;
		this.layout();
		int clipX = g.getTranslateX();
		int clipY = g.getTranslateY();
		if (this.bounds.right + x > this.owner.getViewport().width) {
			this.bounds.right = this.owner.getViewport().width - x;
		}
		// Each row is one text line with verticalPadding above and below it.
		int rowHeight = this.lineHeight + (this.verticalPadding << 1);
		g.setColor(fillColor);
		g.fillRect(this.bounds.left, this.bounds.top, this.bounds.right,
				this.bounds.bottom);
		g.setColor(borderColor);
		g.drawRect(this.bounds.left, this.bounds.top, this.bounds.right - 1,
				this.bounds.bottom - 1);
		g.setColor(innerBorderColor);
		g.drawRect(this.bounds.left + 1, this.bounds.top + 1,
				this.bounds.right - 3, this.bounds.bottom - 3);
		if (this.items.size() > visibleRows) {
			this.drawScrollArrow(true, g);
			this.drawScrollArrow(false, g);
		}

		// Index just past the last row drawn, limited both by visibleRows and by the item count.
		int end = Math.min(this.scrollTop + visibleRows, this.items.size());

		for (int index = this.scrollTop; index < end; ++index) {
			// Rows start verticalPadding below the menu's top. Scrolling lists shift them a
			// further 6 pixels to leave room for the up arrow. For example, with 12-pixel lines
			// (rowHeight 22), the third visible row of a scrolling list starts at y + 5 + 44 + 6.
			int rowTop = y
					+ this.verticalPadding
					+ (index - this.scrollTop)
					* rowHeight
					+ (this.items.size() > visibleRows ? 6 : 0);
			// The highlight spans the width inside the two 1-pixel borders, with a 3-pixel inset
			// on each side.
			if (index == this.selected)
				UiPainter.drawGradientRect(x + 3, rowTop, this.bounds.right - 6,
						rowHeight, 6533872, 6397655, 1, false, g);
			ListItem row = (ListItem) this.items.elementAt(index);
			// Disabled rows use the flagged colour, with a line struck through the label.
			if (row.isDisabled()) {
				g.setColor(flaggedColor);
				this.buffer.setLength(0);
				// The number prefix is (index + 1) % 10, so rows 1 to 9 show 1 to 9, the tenth
				// shows 0, and later rows repeat, matching the digit keys.
				this.label = this.buffer.append((index + 1) % 10).append(this.separator)
						.append(row.getTitle()).toString();
				TextDraw.drawText(this.label, this.horizontalPadding + x, rowTop
						+ this.verticalPadding, Graphics.TOP | Graphics.LEFT, g);
				// The strike line runs at the row's vertical middle, as wide as the full label.
				g.drawLine(this.horizontalPadding + x, rowTop + rowHeight / 2,
						this.horizontalPadding + x
								+ this.font.stringWidth(this.label), rowTop + rowHeight
								/ 2);
			} else {
				if (index == this.selected) {
					g.setColor(selectedColor);
				} else {
					g.setColor(textColor);
				}

				this.buffer.setLength(0);
				TextDraw.drawText(this.buffer.append((index + 1) % 10)
						.append(this.separator).append(row.getTitle())
						.toString(), this.horizontalPadding + x, rowTop
						+ this.verticalPadding, Graphics.TOP | Graphics.LEFT, g);
			}

			// Submenu rows get a small right-pointing triangle made of three vertical strokes at the
			// right edge.
			if (row.hasSubmenu()) {
				g.drawLine(x + this.bounds.right - 5, rowTop + rowHeight / 2, x
						+ this.bounds.right - 5, rowTop + rowHeight / 2);
				g.drawLine(x + this.bounds.right - 6, rowTop + rowHeight / 2 - 1, x
						+ this.bounds.right - 6, rowTop + rowHeight / 2 + 1);
				g.drawLine(x + this.bounds.right - 7, rowTop + rowHeight / 2 - 2, x
						+ this.bounds.right - 7, rowTop + rowHeight / 2 + 2);
			}
		}
	}

	/**
	 * Both arrows are centred on the menu width. The up arrow points up from verticalPadding below
	 * the top, and the down arrow points down to verticalPadding above the bottom edge.
	 */
	private void drawScrollArrow(boolean up, Graphics g) {
		g.setColor(selectedColor);
		int midX = this.bounds.left + this.bounds.right / 2;
		int leftX = midX - 4;
		int rightX = midX + 4;
		if (up) {
			int top = this.bounds.top + this.verticalPadding;
			int bottom = top + 5;
			g.fillTriangle(midX, top, leftX - 1, bottom, rightX, bottom);
		} else {
			int bottom = this.bounds.top + this.bounds.bottom - 1
					- this.verticalPadding;
			int top = bottom - 4;
			g.fillTriangle(midX, bottom, leftX, top, rightX, top);
		}

	}

	/**
	 * Only the position changes. Width and height come from layout.
	 */
	public final void setPosition(int x, int y) {
		this.bounds.left = x;
		this.bounds.top = y;
	}

	public final boolean isOpen() {
		return this.open;
	}

	/**
	 * Opening an empty menu is ignored, so isOpen stays false and handleKey keeps returning false.
	 */
	public final void setOpen(boolean open) {
		if (open && this.items.size() == 0) {
			return;
		}
		if (open != this.open) {
			this.selected = 0;
			this.scrollTop = 0;
			this.scrolled = false;
			if (!open) {
				if (this.menuType == MENU_CHECK_ENABLED) {
					this.subMenu = null;
					this.subMenu.scrolled = false;
				}
				this.subMenu = null;
			}

			this.open = open;
		}

	}

	/**
	 * The height computed by the last layout, including padding and the space for the scroll
	 * arrows.
	 */
	public final int getHeight() {
		return this.bounds.bottom;
	}

	/**
	 * Height is min(n, visibleRows) rows of lineHeight + 2 * verticalPadding, plus 2 *
	 * verticalPadding, plus 12 for the arrows when scrolling. With a 12-pixel font and 3 items
	 * this is 3 * 22 + 10 = 76.
	 */
	private void layout() {
		this.bounds.bottom = Math.min(this.items.size(), visibleRows)
				* (this.lineHeight + (this.verticalPadding << 1))
				+ (this.verticalPadding << 1)
				+ (this.items.size() > visibleRows ? 12 : 0);
		// Width starts at the horizontal padding on both sides and grows to fit the widest
		// numbered label, counting all items, not just the visible ones.
		this.bounds.right = this.horizontalPadding << 1;

		for (int index = 0; index < this.items.size(); ++index) {
			ListItem item = (ListItem) this.items.elementAt(index);
			int width = this.font.stringWidth((new StringBuffer()).append(
					(index + 1) % 10).append(". ").append(item.getTitle())
					.toString())
					+ (this.horizontalPadding << 1);
			if (width > this.bounds.right) {
				this.bounds.right = width;
			}
		}
	}
}
