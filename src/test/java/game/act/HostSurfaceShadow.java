package game.act;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The window system's part for the game's SurfaceView: Robolectric gives no surface, so this
 * holder hands a fresh Canvas over one Bitmap to each lockCanvas and lets the host call the
 * callbacks with the screen size.
 */
@Implements(SurfaceView.class)
public class HostSurfaceShadow extends ShadowSurfaceView {
	public final Host host = new Host();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return host;
	}

	public static class Host extends FakeSurfaceHolder {
		public volatile Bitmap bitmap;

		public void create(int w, int h) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			for (SurfaceHolder.Callback c : getCallbacks()) {
				c.surfaceCreated(this);
			}
			emitSurfaceChanged(PixelFormat.RGBA_8888, w, h);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			Bitmap b = bitmap;
			return b == null ? null : new Canvas(b);
		}

		/** A copy of the screen as the last frame left it. */
		public synchronized Bitmap snapshot() {
			return bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
