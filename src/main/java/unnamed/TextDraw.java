/*
 * Holds the shared fonts and wrappers that draw a string or char array, doing nothing when given
 * null.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextDraw
{
	public static final Font SMALL_FONT;
	public static final Font BODY_FONT;

	private static int lines;

	private static int words;

	static
	{
		// Both fonts ask for the same face, style and size, so text drawn with either measures the
		// same.
		SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		BODY_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lines = 0;
		words = 0;
	}


	private TextDraw()
	{
	}


	public static void drawText(String text, int x, int y, int anchor, Graphics graphics)
	{
		if (text == null) return;

		graphics.drawString(text, x, y, anchor);
	}

	public static void drawChars(
			char[] data, int dataOffset, int dataLength,
			int x, int y, int anchor,
			Graphics graphics)
	{
		if (data == null) return;

		// Always draws from offset 0 with a top-left anchor.
		graphics.drawChars(data, 0, dataLength, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
