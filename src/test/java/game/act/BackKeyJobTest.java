/*
 * Brings the game to the sound prompt, then presses Back with System.exit trapped, and expects the
 * program to have asked to exit with status 0.
 */
package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screens.SoundPromptScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Back key ends the program. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackKeyJobTest {
	@Test
	public void backEndsProgram() throws Exception {
		GameDriver d = new GameDriver(480, 320);
		assertTrue(d.waitFor(SoundPromptScreen.class, 20000));
		// The trap records the exit status and throws instead, so the test JVM keeps running.
		GameDriver.trapExit();
		try {
			// If Back leads to System.exit on this thread, the trap's SecurityException surfaces
			// here and is expected.
			d.keyDown(KeyEvent.KEYCODE_BACK);
		} catch (SecurityException expected) {
		} finally {
			// Lifting the trap in finally lets later code exit normally even when the press fails.
			System.setSecurityManager(null);
		}
		assertEquals(Integer.valueOf(0), GameDriver.exitStatus);
	}
}
