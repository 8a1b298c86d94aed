/*
 * Starts a fresh game at the logo and waits for the sound prompt. Sound must still be off there. A
 * tap at the bottom left answers Yes, and once the menu is on top the test expects sound to be on
 * and the music player from GameDriver.music() to be playing and looping.
 */
package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import app.screens.LogoScreen;
import app.screens.MenuScreen;
import app.screens.SoundPromptScreen;
import game.core.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Logo, sound prompt; Yes turns the music on and plays it, then the menu opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {
	@Test
	public void yesPlaysMusicAndOpensMenu() throws Exception {
		GameDriver d = new GameDriver(480, 320);
		assertTrue(d.top() instanceof LogoScreen);
		assertTrue(d.waitOpen(SoundPromptScreen.class, 20000));
		assertFalse(SoundManager.getInstance().isEnabled());
		// Bottom-left corner of the prompt: Yes.
		d.tap(15, 305);
		assertTrue(d.waitFor(MenuScreen.class, 10000));
		assertTrue(SoundManager.getInstance().isEnabled());
		MediaPlayer p = GameDriver.music();
		assertTrue(p.isPlaying());
		assertTrue(p.isLooping());
	}
}
