package app.graphics;

import android.graphics.Paint;

import java.util.HashMap;

/**
 * Wraps a Paint to measure text; the line height is computed once and then cached.
 */
public final class TextMetrics {
	private static final TextMetrics DEFAULT = new TextMetrics(0, 0, 0);
	private static TextMetrics[] pool = { DEFAULT, DEFAULT };
	private static HashMap cache = new HashMap();

	private int face;
	private int style;
	private int size;
	private Paint paint;

	private int cachedWidth = -1;
	private int lineHeight = -1;

	private TextMetrics(int face, int style, int size) {
		// Only face 0, 32 or 64 and size 0, 8 or 16 are accepted; anything else throws
		// IllegalArgumentException.
		if (face == 0 || face == 32 || face == 64) {
			if (this.style == 0
					|| (this.style & 1) != 0
					|| (this.style & 2) != 0
					|| (this.style & 4) != 0) {
				if (size == 8 || size == 0 || size == 16) {
					this.face = face;
					this.style = style;
					this.size = size;
					paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				} else {
					throw new IllegalArgumentException();
				}
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static TextMetrics get(int face, int style, int size) {
		// The cache key is the sum of the three arguments, the same value hashCode() returns.
		Integer key = new Integer(style + size + face);

		TextMetrics tm = (TextMetrics) cache.get(key);

		if (tm == null) {
			tm = new TextMetrics(face, style, size);
			cache.put(key, tm);
		}

		return tm;
	}

	/**
	 * Constructs a new instance of this class using the given paint.
	 *
	 * @param paint
	 *          The paint used to measure text. The paint
	 *          should already have the desired size, flags, and typeface
	 *          defined.
	 */
	public TextMetrics(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Returns the height of a line of text, computed once from the paint's
	 * font metrics.
	 *
	 * @return the height of a line of text in pixels
	 */
	public final int getLineHeight() {
		// -1 marks "not computed". Once set, the value is kept, so later text-size changes on the
		// paint do not change it.
		if (lineHeight == -1) {
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// Line height is the span from the font's top to its descent, rounded up, plus 2 px.
			// For top -11.6 and descent 3.2 that is ceil(14.8) + 2 = 17.
			lineHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2.0D);
		}

		return lineHeight;
	}

	/**
	 * Returns the width of a single character.
	 *
	 * @param chr
	 *          the character to be measured
	 * @return the width of the character in number of pixels
	 */
	public final int measureChar(char chr) {
		// The float width is truncated, so 7.8 px reports as 7.
		return (int) paint.measureText(new char[] { chr }, 0, 1);
	}

	/**
	 * Returns the width of the given text.
	 *
	 * @param str
	 *          the string to be measured
	 * @return the width of the given text in number of pixels
	 */
	public final int measureString(String str) {
		return (int) paint.measureText(str);
	}


	@Override
	public final int hashCode() {
		return this.style + this.size + this.face;
	}
}
