package game.core;

import static org.junit.Assert.assertArrayEquals;

import app.game.GameCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HudRenderer's line wrapping (story, help and hint texts) and comma splitting (stage data). */
@RunWith(RobolectricTestRunner.class)
public class HudRendererTest {
	private static int width(String s) {
		int w = 0;
		for (char c : s.toCharArray()) {
			w += GameCanvas.defaultFont.measureChar(c);
		}
		return w;
	}

	private static void assertWrap(String text, int maxWidth, String... lines) {
		ObjectList l = HudRenderer.wrapText(text, maxWidth);
		String[] got = new String[l.getSize()];
		for (int i = 0; i < got.length; i++) {
			got[i] = (String) l.get(i);
		}
		assertArrayEquals(text, lines, got);
	}

	@Test
	public void wrapText() {
		// A newline ends a line; an empty one gives "".
		assertWrap("ab\n\ncd", 1000, "ab", "", "cd");
		// A word that overflows moves to the next line whole.
		assertWrap("one two three", width("one two thr"), "one two ", "three");
		// Overflowing punctuation stays at the end of the line it closes.
		assertWrap("abc,de", width("abc"), "abc,", "de");
		assertWrap("abc.", width("abc"), "abc.");
		assertWrap("ab\uff0ccd", width("ab"), "ab\uff0c", "cd");
		// A word longer than a line is cut where it overflows.
		assertWrap("aaaaaaa", width("aaa"), "aaa", "aaa", "a");
	}

	@Test
	public void splitCommas() {
		assertArrayEquals(new String[] {"1504", "232", "1", "80", "248"}, HudRenderer.splitComma("1504,232,1,80,248"));
		assertArrayEquals(new String[] {"a", "", "b", null, null}, HudRenderer.splitComma("a,,b"));
		assertArrayEquals(new String[] {"4", "30", "16"}, HudRenderer.splitAll("4,30,16", ","));
		assertArrayEquals(new String[] {",a", ""}, HudRenderer.splitAll(",a|", "|"));
		assertArrayEquals(new String[] {"7"}, HudRenderer.splitAll("7", ","));
	}
}
