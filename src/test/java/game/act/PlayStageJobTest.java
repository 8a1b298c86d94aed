package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.Actor;
import app.game.Box;
import app.game.Coin;
import app.game.Missile;
import app.screens.GameStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Stage 1-1 from the menus; hint, walking, the fight, drops, kills and the exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayStageJobTest {
	private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;

	@Test
	public void playsStageOne() throws Exception {
		GameDriver g = new GameDriver(480, 320);
		GameStage s = g.startFirstStage();
		assertTrue("loading screen first", g.loadingSeen);
		// The controls hint comes up after the stage's banner and holds the stage.
		assertTrue("no hint", g.waitUntil(() -> (Boolean) GameDriver.readField(s, "hintPending"), 60000));
		int x = s.player.getX();
		g.keyDown(RIGHT);
		g.waitMs(1000);
		assertEquals(x, s.player.getX());
		g.keyUp(RIGHT);
		for (int i = 0; i < 5 && s.player.getX() <= x + 20; i++) {
			g.tap(340, 87); // Return
			g.waitMs(300);
			g.keyDown(RIGHT);
			g.waitMs(600);
			g.keyUp(RIGHT);
		}
		assertTrue("walks after the hint", s.player.getX() > x + 20);
		int y = s.player.getY();
		g.key(KeyEvent.KEYCODE_DPAD_UP);
		g.waitMs(300);
		assertTrue("jumps", s.player.getY() < y - 10);
		int ground = s.map.findLandingY(s.player.getX(), y);
		for (int i = 0; i < 50 && s.player.getY() != ground; i++) {
			g.waitMs(100);
		}
		assertEquals("lands on the ground", ground, s.player.getY());

		// Walk on; stand for the first enemy's blow, then strike every enemy in reach. Once the
		// stage is done (the first step after the fifth kill), strike the box and walk onto its drop.
		boolean hurt = false;
		long end = System.currentTimeMillis() + 180000;
		while (!s.exitOpen || s.getGold() == 0 && s.player.getSkillFlags()[0] == 0) {
			assertTrue("stage not cleared", System.currentTimeMillis() < end);
			int px = s.player.getX(), hp = s.player.getHealth(), near = 9999;
			boolean pickup = false;
			for (Object o : s.map.getObjects().toArray()) {
				boolean drop = o instanceof Missile;
				boolean target = o instanceof Box ? ((Box) o).state == 4 && s.exitOpen
						: drop ? s.exitOpen : o != s.player && s.player.getProgress() < 5;
				int dx = (drop ? ((Missile) o).getItemX() : ((Actor) o).getX()) - px;
				if (target && Math.abs(dx) < Math.abs(near)) {
					near = dx;
					pickup = drop;
				}
			}
			for (Object o : s.exitOpen ? s.getCoins().toArray() : new Object[0]) {
				int dx = ((Coin) o).getX() - px;
				if (Math.abs(dx) < Math.abs(near)) {
					near = dx;
					pickup = true;
				}
			}
			if (Math.abs(near) > 60 || pickup) {
				g.keyDown(near < 0 ? LEFT : RIGHT);
				g.waitMs(200);
				g.keyUp(near < 0 ? LEFT : RIGHT);
			} else if (hurt) {
				if (s.player.getDirection() != (near < 0 ? 2 : 3)) {
					g.key(near < 0 ? LEFT : RIGHT); // face it
				}
				g.key(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			g.waitMs(300);
			hurt |= s.player.getHealth() < hp;
			if (px == s.player.getX() && hp == s.player.getHealth()) {
				g.tap(340, 145); // Return of the combo hint at five kills
			}
		}
		assertTrue("enemies hit the player", hurt);
		assertEquals("kills count to the target", 5, s.player.getProgress());
	}
}
