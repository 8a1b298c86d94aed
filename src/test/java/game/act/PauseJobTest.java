package game.act;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.screens.MenuScreen;
import app.screens.PauseScreen;
import app.screens.SoundPromptScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Pausing the activity opens the pause screen and stops the music; Return resumes both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseJobTest {
	/** A snapshot may catch a frame half drawn, so callers look at several. */
	private static boolean whiteIn(Bitmap b, int x0, int y0) {
		// The scan covers the rectangle from (x0, y0) to the bitmap's bottom-right corner. It
		// returns on the first pure white pixel, or false if there is none.
		for (int y = y0; y < b.getHeight(); y++) {
			for (int x = x0; x < b.getWidth(); x++) {
				if (b.getPixel(x, y) == Color.WHITE) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void pauseStopsMusicAndReturnResumes() throws Exception {
		GameDriver game = new GameDriver(480, 320);
		assertTrue(game.waitFor(SoundPromptScreen.class, 20000));
		// The lower-left tap answers Yes, turning the music on.
		game.tap(15, 305);
		assertTrue(game.waitFor(MenuScreen.class, 20000));
		assertTrue(GameDriver.music().isPlaying());

		game.controller.pause();
		assertTrue(game.waitFor(PauseScreen.class, 5000));
		game.waitMs(300);
		// A second check after 300 ms shows the pause screen stays rather than closing at once.
		assertTrue(game.top() instanceof PauseScreen);
		assertFalse(GameDriver.music().isPlaying());
		boolean shown = false;
		// Up to 40 snapshots taken 50 ms apart give about two seconds for a fully drawn frame.
		for (int i = 0; i < 40 && !shown; i++) {
			game.waitMs(50);
			shown = whiteIn(game.screen(), 420, 290);
		}
		assertTrue("Return shows", shown);

		game.controller.resume();
		// Return is tapped after the activity resumes.
		game.tap(450, 305);
		assertTrue(game.waitFor(MenuScreen.class, 20000));
		assertTrue(GameDriver.music().isPlaying());
	}
}
