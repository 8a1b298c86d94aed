package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import app.screens.MenuScreen;
import app.screens.SettingsScreen;
import app.sound.BackgroundMusic;
import game.core.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * After No at the prompt music is off; Settings turns it on and off, Return goes back. A
 * replaced player is released.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {
	@Test
	public void togglesMusicAndReturns() throws Exception {
		GameDriver d = new GameDriver(480, 320);
		d.toMenu();
		SoundManager s = SoundManager.getInstance();
		assertFalse(s.isEnabled());
		// Resuming before any music was made plays nothing.
		s.setEnabled(true);
		s.resume();
		s.setEnabled(false);
		d.tap(350, 162);
		assertTrue(d.waitOpen(SettingsScreen.class, 5000));
		d.tap(20, 308);
		assertTrue(d.waitUntil(() -> s.isEnabled() && GameDriver.music() != null && GameDriver.music().isPlaying(), 5000));
		MediaPlayer first = GameDriver.music();
		// Like a device, the player refuses a call its state does not allow.
		shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		d.tap(20, 308);
		assertTrue(d.waitUntil(() -> !s.isEnabled() && !(GameDriver.music() != null && GameDriver.music().isPlaying()), 5000));
		// Stopped music plays again on the same player.
		((BackgroundMusic) GameDriver.readField(s, "player")).play();
		assertTrue(first.isPlaying());
		// Turning music on again makes a new player and releases the old one.
		d.tap(20, 308);
		assertTrue(d.waitUntil(() -> s.isEnabled() && GameDriver.music() != first, 5000));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		d.tap(460, 308);
		assertTrue(d.waitFor(MenuScreen.class, 5000));
	}
}
