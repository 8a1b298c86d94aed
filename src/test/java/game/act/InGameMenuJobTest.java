package game.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.screens.ExitConfirmScreen;
import app.screens.GameStage;
import app.screens.MenuScreen;
import app.screens.PurchaseDialog;
import app.screens.SkillShop;
import game.core.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shop over the stage: buy, equip, unequip, upgrade; Close resumes; Start leaves to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InGameMenuJobTest {
	private static void tap(GameDriver game, int x, int y) {
		game.tap(x, y);
		game.waitMs(900);
	}

	@Test
	public void shopOverStageBuysEquipsUpgradesAndResumes() throws Exception {
		GameDriver game = new GameDriver(480, 320);
		// Precondition: 150 gold through the saved record, as SkillShop writes it.
		GameDriver.saveProgress(150, 500, 0);
		game.openStageSelect(true);
		game.tap(40, 300); // Start stage 0
		assertTrue(game.waitFor(GameStage.class, 10000));
		GameStage stage = GameStage.instance;
		game.waitMs(7000);
		assertTrue(GameDriver.music().isPlaying());
		tap(game, 465, 15); // menu icon
		assertTrue(game.waitFor(SkillShop.class, 5000));
		assertFalse(GameDriver.music().isPlaying());
		SkillShop shop = SkillShop.instance;
		int[] skills = shop.getSkillStates();
		tap(game, 100, 90); // Skill shop tab, first skill (100 gold)
		tap(game, 40, 250); // Buy
		assertTrue(game.top() instanceof PurchaseDialog);
		tap(game, 40, 250); // OK: confirm
		tap(game, 40, 250); // OK: purchase successfully
		assertSame(shop, game.top());
		assertEquals(50, shop.getPoints());
		assertEquals(1, skills[0]);
		tap(game, 40, 250); // Equip
		assertEquals(2, skills[0]);
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0}, stage.getSkillSlots());
		tap(game, 40, 250); // Unequip
		assertEquals(1, skills[0]);
		assertArrayEquals(new int[6], stage.getSkillSlots());
		tap(game, 40, 250); // Equip again
		tap(game, 412, 180); // next skill (100 gold)
		tap(game, 40, 250); // Buy: too few coins
		assertTrue(game.top() instanceof PurchaseDialog);
		tap(game, 40, 250);
		assertSame(shop, game.top());
		assertEquals(0, skills[1]);
		assertEquals(50, shop.getPoints());
		tap(game, 100, 150); // Upgrade tab: health for 36 gold
		game.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		game.waitMs(900);
		assertEquals(14, shop.getPoints());
		tap(game, 430, 250); // Close
		assertSame(stage, game.top());
		assertEquals(14, stage.getGold());
		assertEquals(520, stage.player.getMaxHealth());
		assertEquals(1, stage.getSkillSlots()[0]);
		assertTrue(GameDriver.music().isPlaying());
		tap(game, 465, 15); // menu icon again
		tap(game, 40, 250); // Start (status tab)
		assertTrue(game.waitFor(ExitConfirmScreen.class, 5000));
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.loadRecord("playerInformation")));
		saved.readInt();
		assertEquals("gold saved", 14, saved.readInt());
		tap(game, 10, 310); // Yes
		assertTrue(game.waitFor(MenuScreen.class, 5000));
	}
}
