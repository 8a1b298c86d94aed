/*
 * Renderer draws onto an Android Canvas that callers must assign to the public canvas field before
 * any draw call. Line, rectangle and text drawing share one anti-aliased Paint, which also backs
 * the TextMetrics this class returns, so color and size changes reach both. Image drawing turns
 * anchor bits into a top-left corner, then clips to the destination cell so only the chosen source
 * region shows. Flipped and rotated copies needed by drawImageRegion are built on first use and
 * kept on the BitmapHolder for reuse.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class Renderer {
	/** The canvas being painted on. */
	public Canvas canvas;

	/** Current color of renderer in RGB. */
	private int color;

	private int originX;
	
	private int originY;

	private int marginX;

	/** Helper for image transforms. */
	private Matrix matrix;
	
	private Paint paint;

	private RectF rect;

	private Paint fillPaint;

	private Rect clipRect;

	/** Text metrics backed by the renderer's paint. */
	private TextMetrics metrics;

	public Renderer() {
		this.originX = 0;
		this.originY = 0;
		this.marginX = 0;
		this.matrix = new Matrix();
		this.fillPaint = new Paint();
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Built on the same paint as drawing, so measurements follow setColor and setSmallText,
		// though its line height is computed once on first request and keeps that value.
		this.metrics = new TextMetrics(this.paint);
		this.rect = new RectF();
		this.clipRect = new Rect();
	}

	public final TextMetrics getMetrics() {
		return this.metrics;
	}

	public final void setColor(final int color) {
		// The alpha byte is forced opaque, so 0x00FF00 paints as 0xFF00FF00, while the field keeps
		// the value as passed.
		this.paint.setColor(0xFF000000 | color);
		this.color = color;	
	}

	public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
		this.canvas.drawLine(x1, y1, x2, y2, this.paint);
	}

	// Anchor bits: 0x20 bottom, 0x2 vertical center, 0x8 right, 0x1 horizontal center.
	public final void drawImage(final BitmapHolder image, final int x, final int y, final int anchor) {
		final int objectWidth = image.bitmap.getWidth();
		final int objectHeight = image.bitmap.getHeight();
		int x_adjusted = x;
		int y_adjusted = y;
		// Bottom wins over vertical center, and right over horizontal center; with height 20 and y
		// 100, anchor 0x20 gives 80 and anchor 0x2 gives 90.
		if ((anchor & 0x20) != 0) {
			y_adjusted = y - objectHeight;
		} else if ((anchor & 2) != 0) {
			y_adjusted = y - (objectHeight >> 1);
		}
		if ((anchor & 0x8) != 0) {
			x_adjusted = x - objectWidth;
		} else if ((anchor & 0x1) != 0) {
			x_adjusted = x - (objectWidth >> 1);
		}
		canvas.drawBitmap(image.bitmap, x_adjusted, y_adjusted, null);
	}

	// Transforms 0, 2 and 5 draw from the original or a cached flipped/rotated copy;
	// the others are drawn through a matrix.
	public final void drawImageRegion(final BitmapHolder tiles, final int x_src, final int y_src,
			final int width, final int height, final int transform, int x_dest,
			int y_dest, final int anchor) {
		if (transform == 0) {
			int x_adjusted;
			int y_adjusted;
			if ((anchor & 0x8) != 0) {
				x_adjusted = x_dest - width;
			} else if ((anchor & 0x1) != 0) {
				x_adjusted = x_dest - (width >> 1);
			} else {
				x_adjusted = x_dest;
			}
			if ((anchor & 0x20) != 0) {
				y_adjusted = y_dest - height;
			} else if ((anchor & 0x2) != 0) {
				y_adjusted = y_dest - (height >> 1);
			} else {
				y_adjusted = y_dest;
			}

			// Save and restore keep the cell clip from piling onto later draws.
			canvas.save();
			canvas.clipRect(x_adjusted, y_adjusted, x_adjusted + width, y_adjusted + height);
			// The whole sheet is offset so the source region lands in the clipped cell; with x_src
			// 16 and a cell at 50, the bitmap is drawn at 34.
			this.canvas.drawBitmap(tiles.bitmap, x_adjusted - x_src, y_adjusted - y_src, null);
			canvas.restore();
		} else if (transform == 2) {
			this.matrix.reset();
			final Matrix flipped = this.matrix;
			if (tiles.flipped == null) {
				// A horizontal mirror of the whole sheet, built once and reused by later calls
				// with transform 2.
				flipped.setScale(-1, 1);
				tiles.flipped =
						Bitmap.createBitmap(tiles.bitmap, 0, 0, tiles.bitmap.getWidth(),
								tiles.bitmap.getHeight(), flipped, true);
			}
			final Bitmap flippedBitmap = tiles.flipped;
			// In the mirrored sheet the region starts from the right; with sheet width 64, width
			// 16 and x_src 8 it begins at 40.
			final int flippedX = flippedBitmap.getWidth() - width - x_src;
			int x_adjusted;
			int y_adjusted;
			if ((anchor & 0x8) != 0) {
				x_adjusted = x_dest - width;
			} else if ((anchor & 0x1) != 0) {
				x_adjusted = x_dest - (width >> 1);
			} else {
				x_adjusted = x_dest;
			}
			if ((anchor & 0x20) != 0) {
				y_adjusted = y_dest - height;
			} else if ((anchor & 0x2) != 0) {
				y_adjusted = y_dest - (height >> 1);
			} else {
				y_adjusted = y_dest;
			}

			canvas.save();
			canvas.clipRect(x_adjusted, y_adjusted, x_adjusted + width, y_adjusted + height);
			this.canvas.drawBitmap(flippedBitmap, x_adjusted - flippedX, y_adjusted - y_src, null);
			canvas.restore();
		} else if (transform == 5) {
			// After a 90 degree turn the original y axis runs right to left, so the region's left
			// edge is sheet height minus height minus y_src; with 32, 8 and 0 that is 24.
			final int flippedX = tiles.bitmap.getHeight() - height - y_src;
			this.matrix.reset();
			final Matrix rotated = this.matrix;
			if (tiles.rotated == null) {
				rotated.setRotate(90);
				tiles.rotated =
						Bitmap.createBitmap(tiles.bitmap, 0, 0, tiles.bitmap.getWidth(),
								tiles.bitmap.getHeight(), rotated, true);
			}
			final Bitmap rotatedBitmap = tiles.rotated;
			int x_adjusted;
			int y_adjusted;
			// The turned cell is height wide and width tall, so the two sizes swap for anchoring
			// and clipping.
			if ((anchor & 0x8) != 0) {
				x_adjusted = x_dest - height;
			} else if ((anchor & 0x1) != 0) {
				x_adjusted = x_dest - (height >> 1);
			} else {
				x_adjusted = x_dest;
			}
			if ((anchor & 0x20) != 0) {
				y_adjusted = y_dest - width;
			} else if ((anchor & 0x2) != 0) {
				y_adjusted = y_dest - (width >> 1);
			} else {
				y_adjusted = y_dest;
			}

			canvas.save();
			canvas.clipRect(x_adjusted, y_adjusted, x_adjusted + height, y_adjusted + width);
			this.canvas.drawBitmap(rotatedBitmap, x_adjusted - flippedX, y_adjusted - x_src, null);
			canvas.restore();
		} else {
			final Bitmap bitmap = tiles.bitmap;
			// The source area is checked only on this matrix path; the cached-copy paths above do
			// no such check.
			if ((x_src + width > bitmap.getWidth()) || (y_src + height > bitmap.getHeight())
					|| width < 0 || height < 0 || x_src < 0 || y_src < 0) {
				throw new IllegalArgumentException("Area out of Image");
			}
			int x_result, y_result;
			this.matrix.reset();
			// Each case mirrors or rotates about the origin, then translates into place; with
			// rotation 180 and a shift of x_dest + width + x_src, source column x_src lands at
			// x_dest + width and column x_src + width at x_dest.
			switch (transform) {
				case 1:
					this.matrix.setScale(-1, 1);
					this.matrix.postRotate(180);
					this.matrix.postTranslate(x_dest - x_src, y_dest + height + y_src);
					x_result = width;
					y_result = height;
					break;
				case 3:
					this.matrix.setRotate(180);
					this.matrix.postTranslate(x_dest + width + x_src, y_dest + height + y_src);
					x_result = width;
					y_result = height;
					break;
				case 4:
					this.matrix.setScale(-1, 1);
					this.matrix.postRotate(270);
					this.matrix.postTranslate(x_dest - y_src, y_dest - x_src);
					x_result = height;
					y_result = width;
					break;
				case 6:
					this.matrix.setRotate(270);
					this.matrix.postTranslate(x_dest - y_src, y_dest + width + x_src);
					x_result = height;
					y_result = width;
					break;
				case 7:
					this.matrix.setScale(-1, 1);
					this.matrix.postRotate(90);
					this.matrix.postTranslate(x_dest + y_src + height, y_dest + x_src + width);
					x_result = height;
					y_result = width;
					break;
				default:
					throw new IllegalArgumentException("Bad transform");
			}
			// The anchor shift is applied both to the matrix and to x_dest and y_dest, so the clip
			// below stays on the drawn cell.
			if ((anchor & 0x20) != 0) {
				this.matrix.postTranslate(0, -y_result);
				y_dest -= y_result;
			} else if ((anchor & 0x2) != 0) {
				this.matrix.postTranslate(0, -(y_result >> 1));
				y_dest -= y_result >> 1;
			}
			if ((anchor & 0x8) != 0) {
				this.matrix.postTranslate(-x_result, 0);
				x_dest -= x_result;
			} else if ((anchor & 1) != 0) {
				this.matrix.postTranslate(-(x_result >> 1), 0);
				x_dest -= x_result >> 1;
			}

			canvas.save();
			canvas.clipRect(x_dest, y_dest, x_dest + x_result, y_dest + y_result);
			this.canvas.drawBitmap(bitmap, this.matrix, null);
			canvas.restore();
		}
	}

	public final void drawText(final String text, final int x, final int y, final int anchor) {
		int y_adjusted = y;
		// Anchor 0 or bit 0x10 treats y as the top and adds minus the ascent; bit 0x2 adds half
		// the ascent, so with ascent -12, y 100 becomes 112 or 94, and any other anchor draws on
		// the baseline.
		if (anchor != 0 && ((anchor & 0x10) == 0)) {
			if ((anchor & 0x2) != 0) {
				y_adjusted += (int) this.paint.ascent() >> 1;
			}
		} else {
			y_adjusted -= this.paint.ascent();
		}
		// The previous alignment is restored after drawing, so one anchored call does not change
		// later text.
		final Paint.Align textAlign = this.paint.getTextAlign();
		if ((anchor & 0x8) != 0) {
			this.paint.setTextAlign(Paint.Align.RIGHT);
		} else if ((anchor & 0x1) != 0) {
			this.paint.setTextAlign(Paint.Align.CENTER);
		}
		this.canvas.drawText(text, x, y_adjusted, this.paint);
		this.paint.setTextAlign(textAlign);
	}

	public final void setRed() {
		setColor(0xFF0000);
	}

	public final void strokeRect(final int x, final int y, final int width, final int height) {
		// The paint's style is restored after drawing, since the same paint also draws lines and
		// text.
		final Paint.Style oldStyle = this.paint.getStyle();
		this.paint.setStyle(Paint.Style.STROKE);
		this.rect.set(x, y, x + width, y + height);
		this.canvas.drawRect(this.rect, this.paint);
		this.paint.setStyle(oldStyle);
	}

	public final void setSmallText() {
		this.paint.setTextSize(12);
	}

	public final void fillRect(final int x, final int y, final int width, final int height) {
		final Paint.Style oldStyle = this.paint.getStyle();
		this.paint.setStyle(Paint.Style.FILL);
		this.rect.set(x, y, x + width, y + height);
		this.canvas.drawRect(this.rect, this.paint);
		this.paint.setStyle(oldStyle);
	}

	/** Returns the origin to 0; the clip stays as it is. */
	public final void reset() {
		this.originX = 0;
		this.originY = 0;
		this.marginX = 0;
	}

	public final void setClip(final int x, final int y, final int width, final int height) {
		this.clipRect.set(x, y, x + width, y + height);
		// REPLACE sets the clip outright instead of intersecting it, so it can widen a clip set
		// earlier.
		this.canvas.clipRect(this.clipRect, Region.Op.REPLACE);
	}
}
