package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.screens.GameStage;
import app.screens.SoundPromptScreen;
import game.act.GameDriver;
import game.act.HostSurfaceShadow;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A boss's death: bosses 20-22 open the exit of their stage, the last one (23) does not. The last
 * boss's pause after a rush.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnemyAiTest {
	/** Loads the stage, lets its boss die, and tells whether the walking player finds the exit open. */
	private static boolean exitOpensAfterBossDeath(GameCanvas engine, int stageIndex) {
		GameStage stage = new GameStage(engine, stageIndex, 0,
				new int[] {500, 30, 150, 5, 15, 60, 80, 248, 0, 0, 0, 1}, new int[6], new int[6], new int[6]);
		stage.update(0, -1, -1);
		((EnemyAi) stage.map.getEnemies().elementAt(0)).changeState((byte) 4);
		stage.player.changeState((byte) 1);
		stage.player.update(0, -1, -1);
		return stage.exitOpen;
	}

	@Test
	public void bossDeathOpensExitExceptForTheLastBoss() throws Exception {
		GameDriver game = new GameDriver(480, 320);
		assertTrue(game.waitFor(SoundPromptScreen.class, 30000));
		for (int stage = 4; stage < 19; stage += 5) {
			assertTrue("stage " + stage, exitOpensAfterBossDeath(game.engine(), stage));
		}
		assertFalse(exitOpensAfterBossDeath(game.engine(), 19));
		// The last boss waits the same number of updates after each rush.
		GameStage stage = new GameStage(game.engine(), 19, 0,
				new int[] {500, 30, 150, 5, 15, 60, 80, 248, 0, 0, 0, 1}, new int[6], new int[6], new int[6]);
		stage.update(0, -1, -1);
		EnemyAi boss = (EnemyAi) stage.map.getEnemies().elementAt(0);
		assertEquals(23, boss.getType());
		assertEquals(52, updatesUntilTheRushEnds(boss));
		assertEquals(52, updatesUntilTheRushEnds(boss));
	}

	private static int updatesUntilTheRushEnds(EnemyAi boss) throws ReflectiveOperationException {
		Field rushing = EnemyAi.class.getDeclaredField("rushing");
		rushing.setAccessible(true);
		rushing.setBoolean(boss, true);
		int updates = 0;
		while (rushing.getBoolean(boss) && updates < 200) {
			boss.update(0, 0, 0);
			updates++;
		}
		return updates;
	}
}
