package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.game.GameCanvas;
import app.view.GameView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playerInformation record between its writer, SkillShop, and its readers: stage select with
 * the stage it starts, and the next shop. Every field carries its own value, so a slip shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillShopRecordTest {
	private GameCanvas canvas;

	@Before
	public void engine() {
		GameView view = new GameView(RuntimeEnvironment.getApplication());
		view.screenWidth = 480;
		view.screenHeight = 320;
		canvas = new GameCanvas();
	}

	private static int[] intsOf(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (int[]) f.get(o);
	}

	@Test
	public void stageSelectStartsTheStageWithWhatTheShopSaved() throws Exception {
		int[] stats = {601, 41, 171, 7, 17, 62, 81, 249, 3, 0, 11, 1};
		int[] skills = {5, 4, 3, 2, 1, 0};
		int[] slots = {1, 1, 0, 1, 0, 0};
		int[] states = {2, 2, 1, 2, 0, 1};
		new SkillShop(canvas, 2, null, 1234, stats.clone(), skills.clone(), slots.clone(), states.clone(), 0);
		new StageSelectScene(canvas).update(0, 240, 140); // a tap on stage 0, unlocked up to 3
		GameStage stage = GameStage.instance;
		assertEquals(1234, stage.getGold());
		assertArrayEquals(stats, intsOf(stage, "levelConfig"));
		assertArrayEquals(skills, stage.getSlotSkillIds());
		assertArrayEquals(slots, stage.getSkillSlots());
		assertArrayEquals(states, intsOf(stage, "stageFlags"));
	}

	/** Buys each of the six upgrades once (two tabs of three rows: select, buy); their costs. */
	private static int[] buyEach(SkillShop shop) {
		int[] costs = new int[6];
		for (int i = 0; i < 6; i++) {
			shop.update(0, 90, 150 + i / 3 * 50);
			shop.update(0, 200, 60 + i % 3 * 60);
			int before = shop.getPoints();
			shop.update(0, 350, 60 + i % 3 * 60);
			costs[i] = before - shop.getPoints();
		}
		return costs;
	}

	@Test
	public void theNextShopGoesOnFromTheSavedUpgradeCounters() {
		int[] stats = {500, 30, 150, 5, 15, 60, 80, 248, 1, 0, 0, 0};
		SkillShop shop = new SkillShop(canvas, 0, null, 1000, stats, new int[6], new int[6], new int[6], 0);
		assertArrayEquals(new int[] {36, 60, 36, 72, 60, 36}, buyEach(shop));
		shop.update(0, 90, 30); // stats tab
		shop.update(0, 50, 250); // Start: saves, then asks to leave
		for (int i = 0; i < 8; i++) {
			shop.update(0, -1, -1);
		}
		shop = new SkillShop(canvas, 0, null, 700, stats, new int[6], new int[6], new int[6], 0);
		assertArrayEquals(new int[] {42, 70, 42, 78, 70, 42}, buyEach(shop));
		assertArrayEquals(new int[] {560, 60, 180, 7, 17, 105, 80, 248, 1, 0, 0, 0}, stats);
	}
}
