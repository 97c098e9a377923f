package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text field painted on the canvas. It only holds and shows its text; the owning
 * screen types into it through a TextBox of at most maxLength characters.
 */
public final class InputField {

	/** Mode of a field that shows its text as it is. */
	public static int plainMode = 0;

	/** Mode of a field that shows one '*' per character. */
	public static int passwordMode = 1;

	/**
	 * Height of every field in pixels: the font height plus 3 above and 3 below. setFont sets it
	 * again, so all fields share the last font's height.
	 */
	public static int fieldHeight = TextDraw.BODY_FONT.getHeight() + 6;

	private static int focusInnerColor;

	private static int backgroundColor;

	private static int textColor;

	private static int focusOuterColor;

	private static int borderColor;

	private static int idleBackgroundColor;

	private static int shadeColor;

	private String text;

	private int maxLength;

	private int mode;

	private Font font = TextDraw.BODY_FONT;

	private int x = 0;

	private int y = 0;

	private int width = 0;

	public InputField(MainCanvas canvas, String text, int maxLength, int mode) {
		this.text = text;
		this.maxLength = maxLength;
		this.mode = mode;
	}

	/**
	 * The colours are shared by all fields. A focused field has a background-filled box inside the
	 * same orange frames as a focused check item; an idle one has the idle background, the border
	 * and a shade line along its top and left edges.
	 */
	public static void setColors(int focusInner, int background, int text,
			int focusOuter, int border, int idleBackground, int shade) {
		focusInnerColor = focusInner;
		backgroundColor = background;
		textColor = text;
		focusOuterColor = focusOuter;
		borderColor = border;
		idleBackgroundColor = idleBackground;
		shadeColor = shade;
	}

	public final void setFont(Font font) {
		this.font = font;
		fieldHeight = font.getHeight() + 6;
	}

	/**
	 * The height is always fieldHeight.
	 */
	public final void setBounds(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public final int getMaxLength() {
		return this.maxLength;
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void paint(boolean focused, Graphics g) {
		if (focused) {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, fieldHeight);
			// The frames match UiPainter.drawCheckItem: one inside, one on the edge, one outside.
			g.setColor(focusInnerColor);
			g.drawRect(x + 1, y + 1, width - 2, fieldHeight - 2);
			g.setColor(focusOuterColor);
			g.drawRect(x, y, width, fieldHeight);
			g.drawRect(x - 1, y - 1, width + 2, fieldHeight + 2);
		} else {
			g.setColor(idleBackgroundColor);
			g.fillRect(x, y, width, fieldHeight);
			g.setColor(borderColor);
			g.drawRect(x, y, width, fieldHeight);
			g.setColor(shadeColor);
			g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
			g.drawLine(x + 1, y + 1, x + 1, y + fieldHeight - 1);
		}
		String shown = this.text;
		if (this.mode == passwordMode) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < this.text.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		// Text longer than the field is cut at the frame; the clip is restored afterwards.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x + 2, y + 2, width - 3, fieldHeight - 3);
		g.setFont(this.font);
		g.setColor(textColor);
		g.drawString(shown, x + 4, y + (fieldHeight - this.font.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
