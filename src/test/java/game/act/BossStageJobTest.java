package game.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.EnemyAi;
import app.screens.GameStage;
import app.screens.MenuScreen;
import app.screens.StoryScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The last boss stage: dialogue, boss bar, fight; the boss's death shows the story, then the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossStageJobTest {
	@Test
	public void lastBossDeathLeadsToStoryThenMenu() throws Exception {
		GameDriver game = new GameDriver(480, 320);
		// Precondition: stage 19 unlocked and a sturdy player, through the record as SkillShop writes it.
		GameDriver.saveProgress(0, 5000, 19);
		game.openStageSelect(false);
		game.waitMs(500);
		int arrow = game.screen().getPixel(450, 140);
		// The right arrow shows until the last stage is selected.
		for (int i = 0; i < 200 && game.screen().getPixel(450, 140) == arrow; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			game.waitMs(400);
		}
		game.tap(40, 300); // Start
		assertTrue(game.waitFor(GameStage.class, 10000));
		GameStage stage = GameStage.instance;
		assertEquals(19, stage.stageIndex);
		// The boss bar fills the bottom edge once the stage runs.
		for (int i = 0; i < 300 && game.screen().getPixel(400, 315) != -64249; i++) {
			game.waitMs(100);
		}
		game.waitMs(1000);
		int x = stage.player.getX();
		game.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.waitMs(1000);
		game.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("the dialogue holds the player", x, stage.player.getX());
		// Four lines, advanced by taps and the fire key.
		for (int i = 0; i < 4; i++) {
			if (i % 2 == 0) {
				game.tap(240, 100);
			} else {
				game.key(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			game.waitMs(600);
		}
		EnemyAi boss = (EnemyAi) stage.map.getEnemies().elementAt(0);
		assertEquals(23, boss.getType());
		// Precondition: the boss's health lowered, so two hits kill it.
		boss.takeDamage(3950);
		game.waitMs(1500);
		assertNotEquals("the boss bar shrinks", -64249, game.screen().getPixel(400, 315));
		game.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < 100 && boss.getX() - stage.player.getX() > 60; i++) {
			game.waitMs(100);
		}
		game.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < 60 && !(game.top() instanceof StoryScreen); i++) {
			game.key(KeyEvent.KEYCODE_DPAD_CENTER);
			game.waitMs(300);
		}
		assertTrue(game.waitFor(StoryScreen.class, 10000));
		game.waitMs(1000);
		game.tap(470, 310); // Main
		assertTrue(game.waitFor(MenuScreen.class, 10000));
	}
}
