package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Low-level painting helpers for widgets and page backdrops.
 */
public final class UiPainter
{
	/** Shared rect reused for clip save/restore. */
	private static final Region sharedRect = new Region();
	/** Lazily built translucent dark overlay fill. */
	private static int[] gradientPixels = null;


	/**
	 * Checkbox row helper.
	 */
	public static void drawCheckItem(boolean checked, boolean focused, int x, int y, int width, String text, int textHeight, Graphics g)
	{
		if (focused)
		{
			// right and bottom hold width and height, not edge coordinates.
			Region rect = new Region();
			rect.left = x;
			rect.top = y;
			rect.right = width;
			rect.bottom = InputField.fieldHeight;

			g.setColor(0xFDAC00); // inner focus frame
			g.drawRect(rect.left + 1, rect.top + 1, rect.right - 2, rect.bottom - 2);

			g.setColor(0xFDCA00); // outer focus frames
			g.drawRect(rect.left, rect.top, rect.right, rect.bottom);
			// The outermost frame sits one pixel outside the field on every side.
			g.drawRect(rect.left - 1, rect.top - 1, rect.right + 2, rect.bottom + 2);
		}

		x += 2;

		// checkbox = 14 pixels, drawn vertically centered
		int boxSize = 14;
		// Centers the box in the field. Example: fieldHeight 20 gives boxY = y + 3.
		int boxY = y + (InputField.fieldHeight - boxSize) / 2;

		if (checked)
		{
			// Checked: white fill
			g.setColor(0xFFFFFF);
		}
		else
		{
			// Unchecked: subtle tint
			g.setColor(0xFCE4EE);
		}
		g.fillRect(x, boxY, boxSize, boxSize);

		// Border
		g.setColor(0xC4C4C4); // grey border
		g.drawRect(x, boxY, boxSize - 1, boxSize - 1);

		// Top/Left inner shade
		g.setColor(0xB2B2E7);
		g.drawLine(x + 1, boxY + 1, x + 1, boxY + boxSize - 2); // left
		g.drawLine(x + 1, boxY + 1, x + boxSize - 2, boxY + 1); // top

		if (checked)
		{
			// Checkmark (two lines forming a check)
			g.setColor(0x5C9200); // dark green
			// Three copies of the two-stroke tick, one pixel apart, make a tick three pixels
			// thick.
			g.drawLine(x + 3, boxY + 6, x + 5, boxY + 8);
			g.drawLine(x + 5, boxY + 8, x + 9, boxY + 4);
			g.drawLine(x + 3, boxY + 7, x + 5, boxY + 9);
			g.drawLine(x + 5, boxY + 9, x + 9, boxY + 5);
			g.drawLine(x + 3, boxY + 8, x + 5, boxY + 10);
			g.drawLine(x + 5, boxY + 10, x + 9, boxY + 6);
		}

		// Text; caption gap is 8 pixels
		g.setColor(0x5D5D5D);
		// The caption starts 8 px after the box and is centered on the box's height.
		TextDraw.drawText(text, x + boxSize + 8, boxY + (boxSize - textHeight) / 2, Graphics.LEFT | Graphics.TOP, g);
	}

	/**
	 * Dims the area with a translucent dark overlay.
	 */
	public static void drawBackdrop(Graphics g, int x, int y, int width, int height)
	{
		// 6400 ARGB pixels are built once and reused. Alpha 0xAF is about 69% opacity.
		final int maxSize = 6400;

		if (gradientPixels == null)
		{
			gradientPixels = new int[maxSize];

			for (int i = 0; i < gradientPixels.length; i++)
			{
				gradientPixels[i] = 0xAF000000;
			}
		}

		if (width <= 0 || height <= 0)
		{
			return;
		}

		// drawRGB reads width*height entries, so larger areas are drawn in bands that each fit the
		// buffer. Example: width 240 gives 26 rows per band. Height 300 gives 11 bands and 14
		// leftover rows. Bands start at x, y.
		if (width * height < gradientPixels.length)
		{
			g.drawRGB(gradientPixels, 0, width, x, y, width, height, true);
		}
		else
		{
			int rowsPerBlock = gradientPixels.length / width;
			int blocks = height / rowsPerBlock;
			int rest = height - blocks * rowsPerBlock;

			for (int i = 0; i < blocks; ++i)
			{
				g.drawRGB(gradientPixels, 0, width, x, y + i * rowsPerBlock, width, rowsPerBlock, true);
			}
			if (rest > 0)
			{
				g.drawRGB(gradientPixels, 0, width, x, y + blocks * rowsPerBlock, width, rest, true);
			}
		}
	}

	/**
	 * Fills a rect with a vertical gradient from {@code topColor} to
	 * {@code bottomColor}.
	 */
	public static void drawGradientRect(int x, int y, int width, int height, int topColor, int bottomColor,
			int indent, boolean withBorder, Graphics g)
	{
		// The current clip is saved here and restored by applyClip at the end; right and bottom
		// hold width and height.
		Region rect = sharedRect;

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		rect.left = clipX;
		rect.top = clipY;
		rect.right = clipW;
		rect.bottom = clipH;

		g.setClip(x, y, width, height);

		// Iterating line by line for gradient
		for (int i = 0; i < height; i++)
		{
			int a, r, gr, b;

			// Interpolate
			int f = height;
			// Each byte is blended linearly by row: the top color has weight (height-i)/height and
			// the bottom color i/height. Each byte keeps its position. setColor ignores the top
			// byte, and the last row stops one step short of bottomColor.
			int r_top = (topColor >>> 24 & 0xFF);
			int g_top = (topColor >> 16 & 0xFF);
			int b_top = (topColor >> 8 & 0xFF);
			int a_top = topColor & 0xFF;

			int r_bot = (bottomColor >>> 24 & 0xFF);
			int g_bot = (bottomColor >> 16 & 0xFF);
			int b_bot = (bottomColor >> 8 & 0xFF);
			int a_bot = bottomColor & 0xFF;

			a = (r_top * (height - i) + r_bot * i) / f;
			r = (g_top * (height - i) + g_bot * i) / f;
			gr = (b_top * (height - i) + b_bot * i) / f;
			b = (a_top * (height - i) + a_bot * i) / f;

			int color = (a << 24) | (r << 16) | (gr << 8) | b;
			g.setColor(color);
			g.fillRect(x, y + i, width, 1);
		}

		TextUtils.applyClip(sharedRect, g);
	}
}
