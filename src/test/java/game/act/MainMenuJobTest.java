package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screens.CreditsScreen;
import app.screens.MenuScreen;
import app.screens.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Up/Down wrap the five entries and fire opens one; a tapped row opens after a delay. The
 * 400-high canvas centres the 320-high menu 40 px down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuJobTest {
	@Test
	public void keysAndTapsOpenEntries() throws Exception {
		GameDriver d = new GameDriver(480, 400);
		MenuScreen m = d.toMenu();
		d.key(KeyEvent.KEYCODE_DPAD_UP);
		d.waitMs(200);
		assertEquals(4, GameDriver.readField(m, "selectedMenuIndex"));
		d.key(KeyEvent.KEYCODE_DPAD_DOWN);
		d.waitMs(200);
		d.key(KeyEvent.KEYCODE_DPAD_DOWN);
		d.waitMs(200);
		// A touch above the drawn rows (they start at y 140) moves no highlight.
		d.tap(350, 110);
		d.waitMs(200);
		assertEquals(1, GameDriver.readField(m, "selectedMenuIndex"));
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(d.waitOpen(SettingsScreen.class, 5000));
		d.tap(460, 388);
		assertTrue(d.waitOpen(MenuScreen.class, 5000));
		d.tap(350, 244);
		assertTrue(d.waitFor(CreditsScreen.class, 5000));
		assertEquals(0, GameDriver.readField(d.top(), "mode"));
		d.tap(460, 388);
		assertTrue(d.waitOpen(MenuScreen.class, 5000));
		// Rows are drawn 40 apart: the top edge of the fourth (About, 260-300) opens About.
		d.tap(350, 262);
		assertTrue(d.waitFor(CreditsScreen.class, 5000));
		assertEquals(1, GameDriver.readField(d.top(), "mode"));
	}
}
