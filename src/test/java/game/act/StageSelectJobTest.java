/*
 * Saves a player record, then drives stage select with taps and D-pad keys and checks the scene's
 * private fields through GameDriver.readField. The record is written before the scene first opens.
 * The test leaves once by Back and opens it again. It then steps right through every stage, tries
 * to start the locked one and finally starts stage 5. Each step waits for scrolling to settle, so
 * every check sees a still scene.
 */
package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screens.GameStage;
import app.screens.MenuScreen;
import app.screens.StageSelectScene;
import game.core.RecordStore;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Back returns to the menu; with stage 5 unlocked the arrows reach scene 2 (its marquee
 * text), stage 6 shows locked and will not start, and a tap on stage 5 opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageSelectJobTest {
	private GameDriver d;

	/**
	 * Reads a named int from whatever screen is on top; the cast fails if that field is not an
	 * Integer.
	 */
	private int field(String name) throws Exception {
		return (Integer) GameDriver.readField(d.top(), name);
	}

	/**
	 * Presses one key, then waits up to 10 s until the selection equals the expected stage and
	 * neither scroll flag is set.
	 */
	private void step(int key, int stage) throws Exception {
		d.key(key);
		assertTrue(d.waitUntil(() -> field("selectedStage") == stage
				&& !(Boolean) GameDriver.readField(d.top(), "scrollingForward")
				&& !(Boolean) GameDriver.readField(d.top(), "scrollingBack"), 10000));
	}

	@Test
	public void movesLocksAndStarts() throws Exception {
		d = new GameDriver(480, 320);
		d.toMenu();
		// The saved record: stats as a new player's, stage 5 unlocked.
		ByteBuffer rec = ByteBuffer.allocate(47 * 4);
		// Each pair is {int index, value}, written big-endian at byte offset index*4 of the
		// 188-byte record; for example {15, 5} fills bytes 60 to 63.
		int[][] values = {{3, 500}, {4, 30}, {5, 150}, {15, 5}, {16, 15}, {17, 60}, {25, 80}, {26, 248}, {27, 5}};
		for (int[] v : values) {
			rec.putInt(v[0] * 4, v[1]);
		}
		RecordStore.saveRecord("playerInformation", rec.array());
		d.tap(350, 120);
		assertTrue(d.waitOpen(StageSelectScene.class, 5000));
		d.tap(437, 300);
		assertTrue(d.waitOpen(MenuScreen.class, 5000));
		d.tap(350, 120);
		assertTrue(d.waitOpen(StageSelectScene.class, 5000));
		assertEquals(5, field("unlockedStage"));
		// The check runs before each step, so stages 0 to 4 all keep description 0.
		for (int i = 1; i <= 5; i++) {
			assertEquals(0, field("descriptionIndex"));
			step(KeyEvent.KEYCODE_DPAD_RIGHT, i);
		}
		assertEquals(1, field("descriptionIndex"));
		// A second right press at stage 6 leaves the selection at 6.
		step(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
		step(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
		d.tap(47, 300);
		d.tap(240, 140);
		// The start is judged refused once the press flag clears and stage select is still on top.
		assertTrue(d.waitUntil(() -> !(Boolean) GameDriver.readField(d.top(), "startPressed"), 10000));
		assertTrue(d.top() instanceof StageSelectScene);
		step(KeyEvent.KEYCODE_DPAD_LEFT, 5);
		d.tap(240, 140);
		assertTrue(d.waitFor(GameStage.class, 10000));
		assertEquals(5, ((GameStage) d.top()).stageIndex);
	}
}
