package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text helpers around shared fonts; the private constructor prevents instances.
 */
public final class TextDraw
{
	public static final Font SMALL_FONT;
	public static final Font BODY_FONT;

	private static int lines;

	private static int words;

	static
	{
		Font.getFont(0, 0, 0);
		Font.getFont(0, 1, 0);
		SMALL_FONT = Font.getFont(0, 0, 8);
		Font.getFont(0, 1, 8);
		Font.getFont(0, 0, 16);
		Font.getFont(0, 1, 16);
		BODY_FONT = Font.getFont(0, 0, 8);
		lines = 0;
		words = 0;
	}


	private TextDraw()
	{
	}


	public static void drawText(String text, int x, int y, int anchor, Graphics graphics)
	{
		// A null string draws nothing; otherwise position and anchor go straight to
		// Graphics.drawString.
		if (text == null) return;

		final int realX = x;
		final int realY = y;
		graphics.drawString(text, x, y, anchor);
	}

	public static void drawChars(
			char[] data, int dataOffset, int dataLength,
			int x, int y, int anchor,
			Graphics graphics)
	{
		// Null data draws nothing. dataOffset and anchor are not forwarded.
		if (data == null) return;

		final int realX = x;
		final int realY = y;
		// Always draws from offset 0 with a top-left anchor.
		graphics.drawChars(data, 0, dataLength, x, y, 4 | 16);
	}
}
