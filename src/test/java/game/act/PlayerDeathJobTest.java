package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screens.GameOverScreen;
import app.screens.GameStage;
import app.screens.MenuScreen;
import app.screens.SkillShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The player dies: Game Over; Return opens the shop whose close retries the stage; Main leads to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerDeathJobTest {
	/** Walks into the stage's enemies until the game is over. */
	private static void die(GameDriver game) throws Exception {
		assertTrue(game.waitFor(GameStage.class, 10000));
		game.waitMs(6000);
		// Walks up to the first enemy and waits there.
		game.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < 100 && GameStage.instance.player.getX() < 260; i++) {
			game.waitMs(50);
		}
		game.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue("game over", game.waitFor(GameOverScreen.class, 30000));
		game.waitMs(2500);
	}

	@Test
	public void deathShowsGameOverThenRetryOrMenu() throws Exception {
		GameDriver game = new GameDriver(480, 320);
		// Precondition: a frail player (health 1) with 70 gold, through the record as SkillShop writes it.
		GameDriver.saveProgress(70, 1, 0);
		game.openStageSelect(false);
		game.tap(40, 300); // Start stage 0
		die(game);
		GameStage first = GameStage.instance;
		game.tap(470, 310); // Return
		assertTrue(game.waitFor(SkillShop.class, 10000));
		assertEquals(70, SkillShop.instance.getPoints());
		game.tap(430, 250); // Close
		assertTrue(game.waitFor(GameStage.class, 10000));
		assertNotSame("the stage starts again", first, GameStage.instance);
		assertEquals(0, GameStage.instance.stageIndex);
		assertEquals(70, GameStage.instance.getGold());
		die(game);
		game.tap(10, 310); // Main
		assertTrue(game.waitFor(MenuScreen.class, 10000));
	}
}
