/*
 * KeyState is a static key table. press and release record events, and latch() publishes them once
 * per frame: a press is visible for one latch, and the held flag lasts until a latched release.
 * Because the state outlives each test, every test starts from a cleared table.
 */
package app.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** KeyState: a press shows for one frame, a key is held until its release is latched. */
public class KeyStateTest {
	@Before
	public void clear() {
		// Releasing every game code and latching twice clears both the one-frame press flags and
		// the held flags.
		for (int code = -7; code <= -1; code++) {
			KeyState.release(code);
		}
		KeyState.latch();
		KeyState.latch();
	}

	@Test
	public void pressShowsForOneFrameAndHoldsUntilRelease() {
		// Before a latch, the press is not yet visible.
		KeyState.press(-3);
		assertFalse(KeyState.isLeft());
		KeyState.latch();
		assertTrue(KeyState.isLeft() && KeyState.isLeftHeld());
		KeyState.latch();
		assertFalse(KeyState.isLeft());
		assertTrue(KeyState.isLeftHeld());
		KeyState.release(-3);
		KeyState.latch();
		assertFalse(KeyState.isLeftHeld());
	}

	@Test
	public void sameFramePressAndRelease() {
		// Pressed and released between two frames: seen for one frame, not held.
		KeyState.press(-4);
		KeyState.release(-4);
		KeyState.latch();
		assertTrue(KeyState.isRight());
		KeyState.latch();
		assertFalse(KeyState.isRightHeld());
		// Released and pressed again between two frames: still held.
		KeyState.press(-1);
		KeyState.latch();
		KeyState.release(-1);
		KeyState.press(-1);
		KeyState.latch();
		KeyState.latch();
		assertTrue(KeyState.isUpHeld());
	}

	@Test
	public void codesMapToTheirKeys() {
		// Each row lists the codes of one key in on[] order: -1..-5 with 50, 56, 52, 54, 53, then
		// -6 with 21/-21 and -7 with 22/-22.
		int[][] codes = {{-1, 50}, {-2, 56}, {-3, 52}, {-4, 54}, {-5, 53}, {-6, 21, -21}, {-7, 22, -22}};
		for (int k = 0; k < codes.length; k++) {
			for (int code : codes[k]) {
				KeyState.press(code);
				KeyState.latch();
				boolean[] on = {KeyState.isUp(), KeyState.isDown(), KeyState.isLeft(), KeyState.isRight(),
						KeyState.isFire(), KeyState.isSecondary(), KeyState.isTertiary()};
				for (int i = 0; i < on.length; i++) {
					// Only the flag at the row's index may be on.
					assertTrue("code " + code + " key " + i, on[i] == (i == k));
				}
				KeyState.release(code);
				KeyState.latch();
			}
		}
		// Codes outside the table, such as 0 and 99, press nothing.
		KeyState.press(0);
		KeyState.press(99);
		KeyState.latch();
		assertFalse(KeyState.isUp() || KeyState.isDown() || KeyState.isFire() || KeyState.isUpHeld());
	}
}
