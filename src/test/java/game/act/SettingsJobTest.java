package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.screens.MenuScreen;
import app.screens.SettingsScreen;
import game.core.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: after No at the prompt music is off; Settings turns it on and off, Return goes back. */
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
		d.tap(350, 162);
		assertTrue(d.waitOpen(SettingsScreen.class, 5000));
		d.tap(20, 308);
		assertTrue(d.waitUntil(() -> s.isEnabled() && GameDriver.music() != null && GameDriver.music().isPlaying(), 5000));
		d.tap(20, 308);
		assertTrue(d.waitUntil(() -> !s.isEnabled() && !(GameDriver.music() != null && GameDriver.music().isPlaying()), 5000));
		d.tap(460, 308);
		assertTrue(d.waitFor(MenuScreen.class, 5000));
	}
}
