package game.act;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.view.GameView;

/**
 * The activity and start of the program: shows the GameView and, while a stage is on top, a
 * placeholder banner that stands in for an ad service (the project has no ad SDK).
 */
public class ActionGameActvity extends Activity implements SurfaceHolder.Callback {
	public static ActionGameActvity instance;

	private static TextView banner;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private GameView view;
	private boolean surfaceReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		FrameLayout root = new FrameLayout(this);
		view = new GameView(this);
		view.getHolder().addCallback(this);
		root.addView(view);
		banner = new TextView(this);
		banner.setText("AD");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setVisibility(View.GONE);
		root.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 40,
				Gravity.TOP));
		setContentView(root);
	}

	/**
	 * Shows the placeholder banner while a stage is on top; may be called from the game thread.
	 */
	public static void setAdVisible(final boolean visible) {
		handler.post(new Runnable() {
			public void run() {
				if (banner != null) {
					banner.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The engine exists once the surface has been created.
		if (surfaceReady) {
			view.update();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
