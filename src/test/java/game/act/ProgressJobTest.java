package game.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.screens.GameStage;
import app.screens.MenuScreen;
import app.screens.SkillShop;
import app.screens.SoundPromptScreen;
import app.screens.StageSelectScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shop saves gold, stats, the unlocked stage and skills; after a restart stage select
 * opens the next stage and that stage starts with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressJobTest {
	/** From the start to stage select: No, SKIP the story, Start. */
	private static void toStageSelect(GameDriver game) throws Exception {
		assertTrue(game.waitFor(SoundPromptScreen.class, 20000));
		game.tap(465, 305);
		assertTrue(game.waitFor(MenuScreen.class, 10000));
		game.waitMs(300);
		game.tap(460, 305);
		game.waitMs(500);
		game.tap(350, 120);
		assertTrue(game.waitFor(StageSelectScene.class, 10000));
	}

	@Test
	public void shopSavesProgressThatARestartReadsBack() throws Exception {
		GameDriver game = new GameDriver(480, 320);
		toStageSelect(game);
		game.tap(240, 140);
		assertTrue(game.waitFor(GameStage.class, 10000));
		long end = System.currentTimeMillis() + 120000;
		// Precondition through the stage's public members (PlayStageJobTest wins them in play):
		// 500 gold, the kill target met, skill 0 equipped in slot 0, and the player just before
		// the exit. The loop also closes the hint panel and walks right until the shop opens.
		while (!(game.top() instanceof SkillShop)) {
			assertTrue("shop opens", System.currentTimeMillis() < end);
			GameStage stage = GameStage.instance;
			if (stage.player != null) {
				stage.setGold(500);
				stage.player.setProgress(6);
				stage.player.getSkillFlags()[0] = 2;
				stage.getSkillSlots()[0] = 1;
				stage.player.setPosition(1460, stage.player.getY());
			}
			game.tap(320, 85);
			game.touch(MotionEvent.ACTION_DOWN, 120, 240);
			game.waitMs(500);
			game.touch(MotionEvent.ACTION_UP, 120, 240);
		}
		game.tap(90, 150); // the health tab
		game.waitMs(300);
		game.tap(350, 60); // buy health: +20 for 36 gold
		game.waitMs(300);
		game.tap(430, 250); // Close: saves and starts stage 1
		assertTrue(game.waitFor(GameStage.class, 10000));
		assertEquals(1, GameStage.instance.stageIndex);
		game.controller.pause().stop().destroy();

		game = new GameDriver(480, 320);
		toStageSelect(game);
		game.tap(445, 140); // right arrow: stage 1
		game.waitMs(1500);
		game.tap(45, 300); // Start
		assertTrue("stage 1 is unlocked", game.waitFor(GameStage.class, 10000));
		GameStage stage = GameStage.instance;
		assertEquals(1, stage.stageIndex);
		assertEquals(464, stage.getGold());
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0}, stage.getSkillSlots());
		for (int i = 0; i < 200 && stage.player == null; i++) {
			game.waitMs(100);
		}
		assertEquals(520, stage.player.getMaxHealth());
		assertEquals(2, stage.player.getSkillFlags()[0]);
	}
}
