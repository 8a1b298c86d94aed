package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screens.GameStage;
import app.screens.MenuScreen;
import app.screens.SkillShop;
import app.screens.StageSelectScene;
import game.core.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The open exit saves, opens the shop; closing it starts stage 1-2, unlocked in select. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishStageJobTest {
	private static GameStage nextStage(GameDriver g, GameStage old) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!(g.top() instanceof GameStage) || GameStage.instance == old
				|| GameStage.instance.getGlowSprite() == null) {
			assertTrue("no next stage", System.currentTimeMillis() < end);
			g.waitMs(100);
		}
		return GameStage.instance;
	}

	@Test
	public void exitLeadsThroughShopToNextStage() throws Exception {
		GameDriver g = new GameDriver(480, 320);
		GameStage s = g.startFirstStage();
		assertNull(RecordStore.loadRecord("playerInformation"));
		// Shortcut through public members: the kill target is met and the player stands before
		// the exit (x 1504); walking right reaches it. Hints that hold the stage are closed.
		s.player.setProgress(s.getKillCount());
		s.player.setPosition(1430, s.player.getY());
		long end = System.currentTimeMillis() + 60000;
		while (g.top() == s) {
			assertTrue("exit not reached", System.currentTimeMillis() < end);
			g.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
			g.waitMs(300);
			g.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
			g.tap(340, 87);
			g.tap(340, 145);
		}
		assertTrue(g.waitFor(SkillShop.class, 5000));
		assertNotNull("progress saved", RecordStore.loadRecord("playerInformation"));
		g.tap(430, 252); // Close
		GameStage next = nextStage(g, s);
		assertEquals(1, next.stageIndex);

		// Back to the menu through the in-game shop (Start, Yes), then stage select: 1-2 opens.
		g.tap(460, 15);
		assertTrue(g.waitFor(SkillShop.class, 10000));
		g.tap(50, 252);
		g.waitMs(1000);
		g.tap(15, 305);
		assertTrue(g.waitFor(MenuScreen.class, 10000));
		g.waitMs(500);
		g.tap(300, 120);
		assertTrue(g.waitFor(StageSelectScene.class, 10000));
		g.waitMs(500);
		g.tap(445, 140); // next stage
		g.waitMs(1500);
		g.tap(240, 140);
		assertEquals("stage 1-2 unlocked", 1, nextStage(g, next).stageIndex);
	}
}
