/*
 * Opens the exit confirmation from the menu and answers No with the right soft key, expecting the
 * menu back. Then it opens the confirmation again and taps Yes with System.exit trapped, expecting
 * exit status 0.
 */
package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screens.ExitConfirmScreen;
import app.screens.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Exit asks first; No returns to the menu, Yes ends the program. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitJobTest {
	@Test
	public void noReturnsYesExits() throws Exception {
		GameDriver d = new GameDriver(480, 320);
		d.toMenu();
		d.tap(350, 288);
		assertTrue(d.waitOpen(ExitConfirmScreen.class, 5000));
		// The private mode field reads 0 when the confirmation comes from the menu's exit row.
		assertEquals(0, GameDriver.readField(d.top(), "mode"));
		d.key(KeyEvent.KEYCODE_SOFT_RIGHT); // No, the tertiary key
		assertTrue(d.waitOpen(MenuScreen.class, 5000));
		d.tap(350, 288);
		assertTrue(d.waitOpen(ExitConfirmScreen.class, 5000));
		GameDriver.trapExit();
		try {
			// Yes sits at the lower-left corner. Nothing is caught here: the test polls the
			// volatile exitStatus, which also sees an exit made on another thread.
			d.tap(15, 305);
			assertTrue(d.waitUntil(() -> GameDriver.exitStatus != null, 5000));
		} finally {
			System.setSecurityManager(null);
		}
		// The unboxing cannot fail, since waitUntil only returns true once exitStatus is set.
		assertEquals(0, (int) GameDriver.exitStatus);
	}
}
