package game.act;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.GameCanvas;
import app.screens.MenuScreen;
import app.screens.SoundPromptScreen;
import app.view.GameView;
import game.core.SoundManager;
import game.core.Widget;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import yl.act.eng.R;

/**
 * Plays the device's part for the game: starts the activity, gives its view a surface of the
 * screen size, and feeds taps and keys through GameView's own handlers in real time.
 */
public class GameDriver {
	public final ActivityController<ActionGameActvity> controller;
	public final GameView view;
	public final HostSurfaceShadow.Host host;

	public GameDriver(int width, int height) {
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://yl.act.eng/" + R.raw.m),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The display has the screen's size, so the view is laid out as large as its surface.
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-land-mdpi");
		controller = Robolectric.buildActivity(ActionGameActvity.class).setup();
		view = GameView.instance;
		host = ((HostSurfaceShadow) Shadow.extract(view)).host;
		host.create(width, height);
	}

	/** Lets the game thread run for ms milliseconds while the main looper serves posted work. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(Math.min(20, Math.max(1, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** A press held for three frames, so the game's update sees it. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(150);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void keyDown(int keyCode) {
		view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public void keyUp(int keyCode) {
		view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	public void key(int keyCode) {
		keyDown(keyCode);
		waitMs(150);
		keyUp(keyCode);
	}

	/** The engine the view made when its surface was created. */
	public GameCanvas engine() throws ReflectiveOperationException {
		Field f = GameView.class.getDeclaredField("engine");
		f.setAccessible(true);
		return (GameCanvas) f.get(view);
	}

	/** The last screen of the engine's chain: the one that takes the input. */
	public Widget top() throws ReflectiveOperationException {
		Field f = GameCanvas.class.getDeclaredField("state");
		f.setAccessible(true);
		Widget w = (Widget) f.get(engine());
		while (w.getNext() != null) {
			w = w.getNext();
		}
		return w;
	}

	/** Waits up to ms for a screen of the given class to be on top. */
	public boolean waitFor(Class<? extends Widget> screen, long ms) throws ReflectiveOperationException {
		long end = System.currentTimeMillis() + ms;
		while (!screen.isInstance(top())) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			waitMs(50);
		}
		return true;
	}

	/** waitFor, then a few frames more, so input goes to the new screen's later updates. */
	public boolean waitOpen(Class<? extends Widget> screen, long ms) throws ReflectiveOperationException {
		boolean open = waitFor(screen, ms);
		waitMs(300);
		return open;
	}

	/** From the start through the sound prompt (Yes turns music on) and the story to stage select. */
	public void openStageSelect(boolean music) throws ReflectiveOperationException {
		if (!waitFor(app.screens.SoundPromptScreen.class, 30000)) {
			throw new AssertionError("no sound prompt");
		}
		tap(music ? 10 : view.getWidth() - 10, view.getHeight() - 10);
		waitFor(app.screens.MenuScreen.class, 10000);
		waitMs(300);
		// A press that a slow frame loses is given again.
		long end = System.currentTimeMillis() + 20000;
		do {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no stage select");
			}
			Widget w = top();
			if (w instanceof MenuScreen && Integer.valueOf(1).equals(readField(w, "pageIndex"))) {
				tap(view.getWidth() - 10, view.getHeight() - 10); // SKIP the story
				waitMs(300);
			}
			key(KeyEvent.KEYCODE_DPAD_CENTER); // Start
		} while (!waitFor(app.screens.StageSelectScene.class, 2000));
	}

	/**
	 * Saves the playerInformation record the way SkillShop writes it (47 ints): default stats
	 * and shop prices, the given gold, health and highest unlocked stage, no skills, hints done.
	 */
	public static void saveProgress(int gold, int health, int unlockedStage) throws IOException {
		int[] v = {0, gold, 0, health, 30, 150, 0, 0, 0, 9, 9, 9, 36, 60, 36, 5, 15, 60, 9, 9, 9, 72,
				36, 60, 0, 80, 248, unlockedStage, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		for (int i : v) {
			out.writeInt(i);
		}
		game.core.RecordStore.saveRecord("playerInformation", bytes.toByteArray());
	}

	public Bitmap screen() {
		return host.snapshot();
	}

	public void shot(String file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The media player behind the game's music now, or null. */
	public static MediaPlayer music() throws ReflectiveOperationException {
		Object music = readField(SoundManager.getInstance(), "player");
		return music == null ? null : (MediaPlayer) readField(music, "player");
	}

	/** A private field of an object, read by reflection. */
	public static Object readField(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Waits up to ms for the condition to hold. */
	public boolean waitUntil(Callable<Boolean> c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			waitMs(50);
		}
		return true;
	}

	/** From the start to the menu page: No at the sound prompt, then SKIP on the story. */
	public MenuScreen toMenu() throws Exception {
		int h = host.bitmap.getHeight();
		waitOpen(SoundPromptScreen.class, 20000);
		tap(465, h - 15);
		waitOpen(MenuScreen.class, 10000);
		tap(460, h - 15);
		waitUntil(() -> Integer.valueOf(2).equals(readField(top(), "pageIndex")), 10000);
		return (MenuScreen) top();
	}

	/** The status of the last System.exit refused by trapExit(), or null. */
	public static volatile Integer exitStatus;

	/** Refuses System.exit, recording its status; undo with System.setSecurityManager(null). */
	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	/**
	 * From the start: No to sound, SKIP the story, Start, then a tap on stage 1-1; returns once
	 * the stage has loaded and runs (its glow sprite is picked in play only); loadingSeen tells
	 * whether the loading screen was seen first.
	 */
	public boolean loadingSeen;

	public app.screens.GameStage startFirstStage() throws ReflectiveOperationException {
		openStageSelect(false);
		long end = System.currentTimeMillis() + 30000;
		for (int i = 0; !(top() instanceof app.screens.GameStage) || app.screens.GameStage.instance.getGlowSprite() == null; i++) {
			loadingSeen |= top() instanceof app.screens.GameStage && app.screens.GameStage.instance.player != null
					&& app.screens.GameStage.instance.getGlowSprite() == null;
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("stage did not load");
			}
			if (i % 40 == 0 && top() instanceof app.screens.StageSelectScene) {
				tap(240, 140);
			}
			waitMs(50);
		}
		return app.screens.GameStage.instance;
	}
}
