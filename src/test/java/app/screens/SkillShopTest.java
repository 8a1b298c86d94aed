package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.GameCanvas;
import game.act.GameDriver;
import game.act.HostSurfaceShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shop's purchase (PurchaseDialog) and slot rules, driven by taps and keys on a running game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillShopTest {
	private GameDriver game;

	private void tap(int x, int y) {
		game.tap(x, y);
		game.waitMs(900);
	}

	private void fire() {
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.waitMs(900);
	}

	@Test
	public void purchasesAndSlots() throws Exception {
		game = new GameDriver(480, 320);
		assertTrue(game.waitFor(SoundPromptScreen.class, 30000));
		GameCanvas engine = game.engine();
		int[] stats = {500, 30, 150, 5, 15, 60, 80, 248, 0, 0, 0, 1};
		int[] ids = new int[6];
		int[] slots = new int[6];
		int[] skills = new int[6];
		// The shop equips into the running stage's player.
		GameStage stage = new GameStage(engine, 0, 0, stats, ids, slots, skills);
		stage.update(0, -1, -1);
		SkillShop shop = new SkillShop(engine, 0, stage.map, 200, stats, ids, slots, skills, 0);
		engine.setState(shop);
		tap(100, 90); // skill list; first skill costs 100
		tap(40, 250); // Buy
		tap(430, 250); // Cancel
		assertSame("cancel closes the dialog", shop, game.top());
		assertEquals(0, skills[0]);
		assertEquals(200, shop.getPoints());
		tap(40, 250); // Buy, then confirm and close by the fire key
		fire();
		fire();
		assertSame(shop, game.top());
		assertEquals("bought by keys", 1, skills[0]);
		assertEquals(100, shop.getPoints());
		tap(412, 180); // next skill, 100: exactly the gold left
		tap(40, 250);
		tap(40, 250); // confirm
		assertTrue("enough gold asks to confirm", game.top() instanceof PurchaseDialog);
		tap(40, 250);
		assertEquals(1, skills[1]);
		assertEquals(0, shop.getPoints());
		tap(40, 250); // equip skill 1: first free slot
		tap(412, 60);
		tap(40, 250); // equip skill 0: next slot
		assertArrayEquals(new int[] {2, 2, 0, 0, 0, 0}, skills);
		assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0}, slots);
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0}, ids);
		tap(412, 180);
		tap(40, 250); // unequip skill 1 frees its slot only
		assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0}, slots);
		assertEquals(1, skills[1]);
		slots[0] = slots[2] = slots[3] = slots[4] = slots[5] = 1; // all slots taken
		tap(40, 250);
		assertEquals("no free slot: not equipped", 1, skills[1]);
	}
}
