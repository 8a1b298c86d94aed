package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.GameLevel;
import app.screens.GameStage;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Equipped skills cast from their slot buttons for mana; full rage allows the transform. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillsInPlayJobTest {
	private static void await(GameDriver g, String what, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			g.waitMs(100);
		}
	}

	/** Waits for the stage's first hint, then closes it until a turn is taken again. */
	private static void closeHint(GameDriver g, GameLevel p) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		assertTrue("no hint", g.waitUntil(() -> (Boolean) GameDriver.readField(GameStage.instance, "hintPending"), 60000));
		int turn = p.getDirection() == 2 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		do {
			assertTrue("hint stays", System.currentTimeMillis() < end);
			g.tap(340, 87); // Return
			g.waitMs(300);
			g.key(turn);
			g.waitMs(600);
		} while (p.getDirection() != (turn == KeyEvent.KEYCODE_DPAD_LEFT ? 2 : 3));
	}

	@Test
	public void skillsAndTransform() throws Exception {
		GameDriver g = new GameDriver(480, 320);
		GameStage s = g.startFirstStage();
		GameLevel p = s.player;
		closeHint(g, p);
		// Shortcut through public members instead of buying and equipping in the shop:
		// skill 1 (ice) in the first left slot, skill 4 (rain) in the first right slot.
		s.getSlotSkillIds()[0] = 1;
		s.getSkillSlots()[0] = 1;
		s.getSlotSkillIds()[3] = 4;
		s.getSkillSlots()[3] = 1;
		int mana = p.getStats()[1];
		g.tap(40, 80);
		await(g, "ice not cast", 10000, () -> p.getStats()[1] < mana);
		assertEquals("ice costs 10 mana", mana - 10, p.getStats()[1]);
		await(g, "ice does not end", 20000, () -> p.state == 0);
		g.waitMs(1000);
		g.tap(440, 80);
		await(g, "rain not cast", 10000, p::isRainActive);
		assertEquals("rain costs 35 mana", mana - 45, p.getStats()[1]);
		await(g, "rain does not end", 20000, () -> !p.isRainActive());

		g.tap(200, 30); // transform button
		g.waitMs(1000);
		assertFalse("transform without full rage", p.mounted);
		p.setRage(100); // shortcut: rage filled through its public setter
		g.tap(200, 30);
		await(g, "no transform at full rage", 10000, () -> p.mounted && p.state == 0);
		assertEquals("rage spent", 0, p.getRage());
		int bar = p.getTimeBar();
		g.waitMs(1500);
		assertTrue("time bar runs down", p.getTimeBar() < bar);
		await(g, "transform does not end", 90000, () -> !p.mounted);
	}
}
