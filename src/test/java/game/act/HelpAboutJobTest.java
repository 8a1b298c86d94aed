/*
 * Opens Help from the menu, waits until its text has scrolled, and returns with the tap at the
 * lower right. It then opens About the same way and returns again. Help and About are one
 * CreditsScreen class, told apart by its mode field.
 */
package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.screens.CreditsScreen;
import app.screens.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Help scrolls its text and About shows its page; Return goes back to the menu from both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAboutJobTest {
	@Test
	public void helpScrollsAndBothReturn() throws Exception {
		GameDriver d = new GameDriver(480, 320);
		d.toMenu();
		d.tap(350, 204);
		assertTrue(d.waitFor(CreditsScreen.class, 5000));
		CreditsScreen help = (CreditsScreen) d.top();
		// The private scrollY must fall below 260, which shows the help text is moving on its own.
		assertTrue(d.waitUntil(() -> (Integer) GameDriver.readField(help, "scrollY") < 260, 10000));
		d.tap(460, 308);
		// waitOpen leaves a few frames before the next tap, so the About row tap reaches the
		// menu's later updates.
		assertTrue(d.waitOpen(MenuScreen.class, 5000));
		d.tap(350, 246);
		assertTrue(d.waitOpen(CreditsScreen.class, 5000));
		// Mode 1 marks the About page, where the Help row gave mode 0.
		assertEquals(1, GameDriver.readField(d.top(), "mode"));
		d.tap(460, 308);
		assertTrue(d.waitFor(MenuScreen.class, 5000));
	}
}
