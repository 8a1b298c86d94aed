package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.graphics.Renderer;
import app.screens.GameStage;
import app.view.GameView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Level's answers on the shipped stage data. Stage 1-1: 100x20 tiles of 16 px, ground in row 16
 * (y 256), a platform in row 12 over columns 18-24 (x 288-399).
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	private Level level;

	private static Level load(int stage) {
		Level level = new Level();
		level.loadLevel(stage);
		level.loadMap();
		return level;
	}

	@Before
	public void stageOne() {
		// Assets open through the view's context; loadMap hands the kill target to the stage.
		new GameView(RuntimeEnvironment.getApplication());
		new GameStage(new GameCanvas(), 0, 0, new int[12], new int[6], new int[6], new int[6]);
		level = load(0);
	}

	@Test
	public void tilesAndFallingPickups() {
		assertEquals(1600, level.getPixelWidth());
		assertEquals(320, level.getPixelHeight());
		assertTrue(level.isFree(15, 5));
		assertFalse(level.isFree(16, 5));
		assertFalse(level.isFree(12, 18));
		assertTrue(level.isFree(12, 17));
		assertTrue(level.isFree(12, 25));
		assertTrue("open above the map", level.isFree(-1, 5));
		assertFalse("closed below", level.isFree(20, 5));
		assertFalse("closed left", level.isFree(10, -1));
		assertFalse("closed right", level.isFree(10, 100));
		// A pickup falls 10 px while isFree holds: it comes to rest in the ground or platform row.
		int y = 249;
		while (level.isFree(y / 16, 360 / 16)) {
			y += 10;
		}
		assertEquals(16, y / 16);
		for (y = 100; level.isFree(y / 16, 320 / 16); y += 10) {
		}
		assertEquals(12, y / 16);
	}

	@Test
	public void canMoveInEachDirection() {
		// up (0): only the map top stops a rise, platforms are passed from below
		assertTrue(level.canMove(320, 215, 16, 0));
		assertFalse(level.canMove(80, 10, 16, 0));
		// down (1): the feet (y + 6) reach the next row, 5 px either side of x
		assertFalse("stands on the ground", level.canMove(80, 249, 1, 1));
		assertTrue(level.canMove(80, 200, 16, 1));
		assertFalse("stands on the platform", level.canMove(320, 185, 4, 1));
		assertFalse("one foot on the platform", level.canMove(284, 185, 4, 1));
		assertTrue("steps off the platform", level.canMove(282, 185, 4, 1));
		// left (2) and right (3): map edges and solid tiles in the row of y
		assertTrue(level.canMove(80, 249, 7, 2));
		assertTrue(level.canMove(80, 249, 7, 3));
		assertFalse(level.canMove(5, 249, 7, 2));
		assertFalse(level.canMove(1595, 249, 7, 3));
		assertFalse("platform side", level.canMove(280, 195, 16, 3));
		assertFalse("platform side", level.canMove(400, 195, 7, 2));
		assertTrue("leaves a platform it jumped into", level.canMove(300, 195, 16, 3));
	}

	@Test
	public void landingOnEveryStage() {
		assertEquals(249, level.findLandingY(80, 100));
		assertEquals("platform top", 185, level.findLandingY(320, 100));
		assertEquals("below the platform", 249, level.findLandingY(320, 210));
		assertFalse(level.canMove(320, level.findLandingY(320, 100), 1, 1));
		for (int stage = 0; stage < 20; stage++) {
			Level l = load(stage);
			assertEquals("start ground, stage " + stage, 249, l.findLandingY(80, 248));
			for (Object o : l.getEnemies()) {
				EnemyAi e = (EnemyAi) o;
				if (e.getType() != 9) { // type 9 flies
					assertEquals("enemy ground, stage " + stage, e.getY(), l.findLandingY(e.getX(), e.getY()));
				}
			}
			String[] exit = (String[]) l.getSkipList().elementAt(0);
			assertTrue("exit inside, stage " + stage, Integer.parseInt(exit[0]) < l.getPixelWidth() - 20);
		}
	}

	@Test
	public void enemiesAndCoinsMoveOnTheMap() throws Exception {
		GameStage.instance.map = level;
		// A walker falling beside the platform's left side (x 288) is stopped by it.
		EnemyAi enemy = new EnemyAi();
		enemy.setType(1);
		enemy.loadAnimations();
		enemy.setDirection((byte) 3);
		enemy.setPosition(286, 205);
		enemy.changeState((byte) 1);
		Field offsetY = EnemyAi.class.getDeclaredField("offsetY");
		offsetY.setAccessible(true);
		offsetY.setInt(enemy, 1);
		enemy.update(0, 0, 0);
		assertEquals(286, enemy.getX());
		// A coin from y 244 pops to 229 and falls 10 px a draw exactly onto the ground (249).
		GameStage.instance.setSpawnX(80);
		GameStage.instance.setSpawnY(244);
		GameStage.instance.addCoin(1);
		Coin coin = (Coin) GameStage.instance.getCoins().lastElement();
		Renderer renderer = new Renderer();
		renderer.canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		int highest = 249;
		for (int i = 0; i < 40; i++) {
			coin.drawAndAnimate(renderer, 0, 0);
			if (i > 3) {
				highest = Math.min(highest, coin.getY());
			}
		}
		assertEquals("bounces after landing", 219, highest);
		assertEquals(249, coin.getY());
	}
}
