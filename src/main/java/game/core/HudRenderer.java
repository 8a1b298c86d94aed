/*
 * Static helpers for a small game HUD: comma and delimiter splitting, a key-character to bit map,
 * width-based text wrapping, parsing of colour-tagged text into caption lines, and drawing of
 * bitmap digits, outlined text and rising sparks. Images load lazily into static fields the first
 * time a draw needs them. drawSparks keeps its particle lists, frame counter and drifting
 * positions in static fields, so each call advances the animation by one frame. All image drawing
 * goes through drawImage, which passes straight to Renderer.drawImageRegion.
 */
package game.core;

import app.game.GameCanvas;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import app.graphics.TextMetrics;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class HudRenderer {
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	private static BitmapHolder pointImage;
	private static BitmapHolder digitImage;
	private static int leftX;
	private static int leftY;
	private static int rightX;
	private static int rightY;
	private static int frameCounter;
	private static Vector pointSprites = new Vector();
	private static Vector bubbleSprites = new Vector();
	private static boolean loaded = false;

	public static boolean containsPoint(int px, int py, int rx, int ry, int rw,
			int rh) {
		// The comparisons are strict, so a point on an edge is outside; px == rx gives false.
		return px > rx && px < rx + rw && py > ry && py < ry + rh;
	}

	public static String[] splitComma(String s) {
		// The array always has five slots and unused ones stay null, so more than four commas
		// throws ArrayIndexOutOfBoundsException.
		String[] result = new String[5];
		ByteArrayOutputStream token = new ByteArrayOutputStream();
		int index = 0;

		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c != ',') {
				token.write(c);
			} else {
				result[index++] = token.toString();
				token.reset();
			}
		}

		// The text after the last comma is stored here, so "a,b" gives {"a","b",null,null,null}.
		result[index] = token.toString();
		token.reset();
		return result;
	}

	public static String[] splitOnce(String s, String delim) {
		int pos = s.indexOf(delim);
		String[] parts;
		if (pos < 0) {
			parts = new String[] { s };
		} else {
			parts = new String[2];
			// Only the first part is trimmed, and the second skips just one character past pos, so
			// splitOnce("k = v", "=") gives {"k"," v"}.
			parts[0] = s.substring(0, pos).trim();
			parts[1] = s.substring(pos + 1);
		}
		return parts;
	}

	public static String[] splitAll(String s, String delim) {
		Vector parts = new Vector();
		int start = 0;
		int pos;
		for (pos = s.indexOf(delim); pos < s.length() && pos != -1; pos = s
				.indexOf(delim, pos + delim.length())) {
			parts.addElement(s.substring(start, pos));
			start = delim.length() + pos;
		}

		// With a one-character delimiter, start++ and the subtraction cancel out, so the tail
		// after the last delimiter is kept: for "a,b", start is 2 and substring(2) gives "b".
		start++;
		parts.addElement(s.substring(start - delim.length()));
		String[] result = new String[parts.size()];
		for (int i = 0; i < parts.size(); ++i) {
			result[i] = (String) parts.elementAt(i);
		}

		return result;
	}

	// Maps a key character ('0'-'9', '*', '#') to its key bit
	public static int keyBit(int digit) {
		// Digits '0' to '9' map to 0x80 up to 0x10000 in steps of one bit, then '*' and '#' take
		// the next two bits.
		switch (digit) {
		case '0':
			return 0x80;
		case '1':
			return 0x100;
		case '*':
			return 0x20000;
		case '#':
			return 0x40000;
		case '2':
			return 0x200;
		case '3':
			return 0x400;
		case '6':
			return 0x2000;
		case '7':
			return 0x4000;
		case '4':
			return 0x800;
		case '5':
			return 0x1000;
		case '8':
			return 0x8000;
		case '9':
			return 0x10000;
		default:
			return 0;
		}
	}

	/**
	 * Widths come from GameCanvas.defaultFont. A newline always ends a line, and an empty one adds
	 * "".
	 */
	public static ObjectList wrapText(String text, int maxWidth) {
		ObjectList lines = new ObjectList();
		int start = 0;
		int width = 0;
		char prev = 0;

		// width holds the pixel width of the text since start, and a character that pushes it past
		// maxWidth forces a break.
		for (int pos = 0; pos < text.length(); ++pos) {
			char c = text.charAt(pos);
			if (c == '\n') {
				if (width == 0) {
					lines.add("");
				} else {
					lines.add(text.substring(start, pos));
					width = 0;
				}
				start = pos + 1;
				prev = c;
				continue;
			}

			int charWidth = GameCanvas.defaultFont.measureChar(c);
			width += charWidth;
			if (width <= maxWidth) {
				prev = c;
				continue;
			}

			// An overflowing punctuation mark stays at the end of the current line, so that line
			// may run one character past maxWidth.
			if (c == ',' || c == '!' || c == '.' || c == '，' || c == '。') {
				lines.add(text.substring(start, pos + 1));
				start = pos + 1;
				width = 0;
				prev = c;
				continue;
			}

			// Inside a word, the loop scans back for a non-letter. It stops above start, so a word
			// that fills the whole line gets the hard break below instead.
			if (isLetter(c) && isLetter(prev)) {
				// Break before the current word instead of inside it
				boolean split = false;
				for (int i = pos - 1; i > start; --i) {
					if (!isLetter(text.charAt(i))) {
						lines.add(text.substring(start, i + 1));
						start = i + 1;
						// The carried word fragment, including c, starts the new line, so its
						// width is measured again.
						width = GameCanvas.defaultFont.measureString(text
								.substring(start, pos + 1));
						split = true;
						break;
					}
				}
				if (split) {
					prev = c;
					continue;
				}
			}

			// This is the hard break: c begins the next line and its width is the new running
			// width.
			lines.add(text.substring(start, pos));
			start = pos;
			width = charWidth;
			prev = c;
		}

		// An empty text returns an empty list.
		if (start < text.length()) {
			lines.add(text.substring(start));
		}

		return lines;
	}

	public static BitmapHolder ensureImage(BitmapHolder img, String path) {
		// The asset loads only while the holder is null. A failed load prints a message and
		// returns null, so the next call tries again.
		if (img == null) {
			try {
				img = BitmapHolder.loadAsset(path);
			} catch (Exception e) {
				System.out.println("createImage " + path + " error");
			}
		}
		return img;
	}

	// Text between '#x' and '#' is coloured by the letter x (r, g or b), read right after '#'
	public static Vector parseColoredLines(TextMetrics font, String text) {
		Vector lines = new Vector();
		Vector currentLine = null;
		boolean inColorTag = false;
		int color = 0;
		int start = 0;
		int width = 0;

		for (int pos = 0; pos < text.length(); ++pos) {
			char c = text.charAt(pos);
			// After an opening '#', start is pos + 2, so pos == start - 1 is the colour letter.
			// Any other letter leaves color as it was, which is 0 right after a closing tag.
			if (inColorTag && pos == start - 1) {
				switch (c) {
				case 'r':
					color = 0xFF0000;
					break;
				case 'b':
					color = 0xFF;
					break;
				case 'g':
					color = 0xFF00;
					break;
				}

			}

			// Every '#' ends the current run as a Caption. An opening tag skips both '#' and the
			// letter, and a closing tag resets color to 0.
			if (c == '#') {
				Caption cap = new Caption();
				cap.setColor(color);
				cap.setText(text.substring(start, pos));
				if (!inColorTag) {
					inColorTag = true;
					start = pos + 2;
				} else {
					inColorTag = false;
					color = 0;
					start = pos + 1;
				}

				if (currentLine == null) {
					currentLine = new Vector();
					lines.addElement(currentLine);
				}

				currentLine.addElement(cap);
			}

			width += font.measureChar(c);
			// A caption holds text up to but not including c, and start = pos makes c, including
			// '\n', open the next caption. The tag characters also add to width.
			if (width >= 300 || c == '\n') {
				Caption cap = new Caption();
				cap.setColor(color);
				cap.setText(text.substring(start, pos));

				if (currentLine == null) {
					currentLine = new Vector();
					lines.addElement(currentLine);
				}

				currentLine.addElement(cap);
				currentLine = null;
				width = 0;
				start = pos;
			}
		}

		// The text left after start becomes the last caption.
		if (width < 300) {
			Caption cap = new Caption();
			cap.setColor(color);
			cap.setText(text.substring(start, text.length()));

			if (currentLine == null) {
				currentLine = new Vector();
				lines.addElement(currentLine);
			}

			currentLine.addElement(cap);
		}

		return lines;
	}

	public static void drawSparks(Renderer g, GameCanvas canvas) {
		pointImage = ensureImage(pointImage, "/image/point.png");

		for (int i = 0; i < pointSprites.size(); ++i) {
			// Coordinates are 8.8 fixed point. The speed in point[2] grows by 30 each frame, so
			// the spark speeds up toward the upper left.
			int[] point = (int[]) pointSprites.elementAt(i);
			point[0] -= point[2];
			point[1] -= point[2];
			point[2] += 30;
			int px = (point[0] >> 8) + 70;
			int py = point[1] >> 8;
			// The image holds two equal halves side by side, and each call crops one of them.
			drawImage(g, pointImage, 0, 0, pointImage.bitmap.getWidth() >> 1,
					pointImage.bitmap.getHeight(), 0, px, py - 160, 0);
			drawImage(g, pointImage, pointImage.bitmap.getWidth() >> 1, 0,
					pointImage.bitmap.getWidth() >> 1,
					pointImage.bitmap.getHeight(), 0, px, py, 0);
			drawImage(g, pointImage, pointImage.bitmap.getWidth() >> 1, 0,
					pointImage.bitmap.getWidth() >> 1,
					pointImage.bitmap.getHeight(), 0, px - 160, py, 0);
			if (py < 0) {
				// Stepping i back keeps the loop from skipping the element that moves into this
				// slot.
				pointSprites.removeElementAt(i);
				--i;
			}
		}

		for (int i = 0; i < bubbleSprites.size(); ++i) {
			int[] bubble = (int[]) bubbleSprites.elementAt(i);
			// Bubbles have separate x and y speeds that grow by 5 and 20 per frame.
			bubble[0] -= bubble[2];
			bubble[1] -= bubble[3];
			bubble[2] += 5;
			bubble[3] += 20;
			int px = (bubble[0] >> 8) + 150;
			int py = bubble[1] >> 8;
			drawImage(g, pointImage, 0, 0, pointImage.bitmap.getWidth() >> 1,
					pointImage.bitmap.getHeight(), 0, px - 60, py + 60, 0);
			drawImage(g, pointImage, pointImage.bitmap.getWidth() >> 1, 0,
					pointImage.bitmap.getWidth() >> 1,
					pointImage.bitmap.getHeight(), 0, px, py, 0);
			drawImage(g, pointImage, 0, 0, pointImage.bitmap.getWidth() >> 1,
					pointImage.bitmap.getHeight(), 0, px + 120, py - 200, 0);
			drawImage(g, pointImage, 0, 0, pointImage.bitmap.getWidth() >> 1,
					pointImage.bitmap.getHeight(), 0, px + 120, py, 0);
			if (py < 0) {
				bubbleSprites.removeElementAt(i);
				--i;
			}
		}

		// The counter must pass 30, so a new spark and a new bubble are spawned once every 32
		// calls, starting at (240,320) and (120,320) in pixels.
		if (frameCounter++ > 30) {
			frameCounter = 0;
			pointSprites.addElement(new int[] { 240 << 8, 320 << 8, 0 });
			bubbleSprites.addElement(new int[] { 120 << 8, 320 << 8, 0, 0 });
		}

		// These drifting sprites use plain pixels, and the compound assignment moves them before
		// drawing.
		drawImage(g, pointImage, 0, 0, pointImage.bitmap.getWidth() >> 1,
				pointImage.bitmap.getHeight(), 0, leftX -= 2, leftY -= 3, 0);

		// Once either coordinate goes negative, the sprite restarts from the canvas's far corner.
		if (leftX < 0 || leftY < 0) {
			leftX = canvas.getWidth();
			leftY = canvas.getHeight();
		}

		drawImage(g, pointImage, pointImage.bitmap.getWidth() >> 1, 0,
				pointImage.bitmap.getWidth() >> 1,
				pointImage.bitmap.getHeight(), 0, rightX -= 3, rightY -= 2, 0);
		if (rightX < 0 || rightY < 0) {
			rightX = canvas.getWidth();
			rightY = 180;
		}
	}

	public static void drawImage(Renderer graphics, BitmapHolder image,
			int cropX, int cropY, int width, int height, int rotation, int x,
			int y, int anchor) {
		graphics.drawImageRegion(image, cropX, cropY, width, height, rotation,
				x, y, anchor);
	}

	public static void drawDigits(Renderer graphics, String digits, int x, int y) {
		digitImage = ensureImage(digitImage, "/image/number3.png");
		for (int i = 0; i < digits.length(); ++i) {
			int srcX;
			int srcY;
			char c = digits.charAt(i);
			// '0' uses cell 9 and '1' to '9' use cells 0 to 8, so "10" draws cells 0 and 9.
			// Letters from 'a' use row y 5 in 5x7 cells.
			if (c == '0') {
				srcX = 9 + (c - '0');
				srcY = 0;
			} else if (c < ':') {
				srcX = c - '0' - 1;
				srcY = 0;
			} else {
				srcX = c - 'a';
				srcY = 5;
			}
			drawImage(graphics, digitImage, srcX * 5, srcY, 5, 7, 0, x, y, 0);
			x += 5;
		}
	}

	public static void drawOutlinedText(Renderer graphics, String text,
			int outlineColor, int x, int y, int anchor) {
		// Four copies offset by one pixel form the outline. The colour is then set to -1 for the
		// centre copy and is left that way after the call.
		graphics.setColor(outlineColor);
		graphics.drawText(text, x + 1, y, anchor);
		graphics.drawText(text, x - 1, y, anchor);
		graphics.drawText(text, x, y + 1, anchor);
		graphics.drawText(text, x, y - 1, anchor);
		graphics.setColor(-1);
		graphics.drawText(text, x, y, anchor);
	}

	public static void drawImageText(Renderer graphics, String text,
			BitmapHolder image, int x, int y, int charWidth, int charHeight) {
		for (int i = 0; i < text.length(); ++i) {
			int srcX;
			int srcY;
			char c = text.charAt(i);
			// This uses the same cell order as drawDigits, but with caller-given cell sizes and
			// letters on row y 6.
			if (c == '0') {
				srcX = 9 + (c - '0');
				srcY = 0;
			} else if (c < ':') {
				srcX = c - '0' - 1;
				srcY = 0;
			} else {
				srcX = c - 'a';
				srcY = 6;
			}
			drawImage(graphics, image, srcX * charWidth, srcY, charWidth,
					charHeight, 0, x, y, 0);
			x += charWidth;
		}
	}

	/**
	 * Only ASCII letters count, so wrapText treats CJK characters as word boundaries.
	 */
	private static boolean isLetter(char c) {
		return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
	}
}
