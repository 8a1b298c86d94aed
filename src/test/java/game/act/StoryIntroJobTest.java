package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screens.MenuScreen;
import app.screens.SoundPromptScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The story scrolls, faster while Up is held, and its end shows the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryIntroJobTest {
	@Test
	public void heldUpScrollsToTheMenu() throws Exception {
		GameDriver d = new GameDriver(480, 320);
		assertTrue(d.waitOpen(SoundPromptScreen.class, 20000));
		d.tap(465, 305);
		assertTrue(d.waitFor(MenuScreen.class, 10000));
		MenuScreen m = (MenuScreen) d.top();
		assertEquals(1, GameDriver.readField(m, "pageIndex"));
		d.keyDown(KeyEvent.KEYCODE_DPAD_UP);
		// At one pixel a frame the text would need far longer than this.
		assertTrue(d.waitUntil(() -> Integer.valueOf(2).equals(GameDriver.readField(m, "pageIndex")), 20000));
		d.keyUp(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue((Integer) GameDriver.readField(m, "firstStoryLine") > 5);
	}
}
