package game.act;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the game under Robolectric and replays the script of the system property "script":
 * steps split by ';' or ',': "wait MS", "tap X Y", "down X Y", "up X Y", "key NAME" (up, down,
 * left, right, fire, softleft, softright), "hold NAME MS", "pause", "resume", "shot FILE.png".
 * The screen size is the property "size" (WxH, 480x320 unless given).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	private static int keyCode(String name) {
		switch (name) {
			case "up":
				return KeyEvent.KEYCODE_DPAD_UP;
			case "down":
				return KeyEvent.KEYCODE_DPAD_DOWN;
			case "left":
				return KeyEvent.KEYCODE_DPAD_LEFT;
			case "right":
				return KeyEvent.KEYCODE_DPAD_RIGHT;
			case "fire":
				return KeyEvent.KEYCODE_DPAD_CENTER;
			case "softleft":
				return KeyEvent.KEYCODE_SOFT_LEFT;
			case "softright":
				return KeyEvent.KEYCODE_SOFT_RIGHT;
			default:
				throw new IllegalArgumentException("unknown key " + name);
		}
	}

	@Test
	public void run() throws Exception {
		String[] size = System.getProperty("size", "480x320").split("x");
		GameDriver game = new GameDriver(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for (String step : System.getProperty("script", "wait 1000").split("[;,]")) {
			String[] a = step.trim().split("\\s+");
			System.out.println("step: " + step.trim());
			switch (a[0]) {
				case "wait":
					game.waitMs(Long.parseLong(a[1]));
					break;
				case "tap":
					game.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
					break;
				case "down":
					game.touch(android.view.MotionEvent.ACTION_DOWN, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
					break;
				case "up":
					game.touch(android.view.MotionEvent.ACTION_UP, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
					break;
				case "key":
					game.key(keyCode(a[1]));
					break;
				case "hold":
					game.keyDown(keyCode(a[1]));
					game.waitMs(Long.parseLong(a[2]));
					game.keyUp(keyCode(a[1]));
					break;
				case "pause":
					game.controller.pause();
					break;
				case "resume":
					game.controller.resume();
					break;
				case "shot":
					game.shot(a[1]);
					break;
				case "":
					break;
				default:
					throw new IllegalArgumentException("unknown step " + step);
			}
		}
	}
}
