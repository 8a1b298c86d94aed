package app.graphics;

import app.view.GameView;

public abstract class LayoutBase {

	/** Set once {@link LayoutNode#markLaidOut()} has been called. */
	boolean laidOut;

	private String label;

	/** The game view that supplies the screen size. */
	private GameView metrics;

	/** Cached screen width. */
	private int width;

	/** Cached screen height. */
	private int height;

	LayoutBase() {
		laidOut = false;
		label = null;
		// The view is captured once here, so GameView.instance must be set before any layout is
		// built.
		metrics = GameView.instance;
	}

	public final int getWidth() {
		// Zero means not yet read; the first non-zero screen size is kept from then on.
		if (width == 0) {
			width = this.metrics.screenWidth;
		}
		return width;
	}

	void onWidthChanged(final int width) {
	}

	void onSizeChanged(final int width, final int height) {
	}

	public final int getHeight() {
		if (height == 0) {
			height = this.metrics.screenHeight;
		}
		return height;
	}

	void onHeightChanged(final int height) {
	}

	void onPositionChanged(final int x, final int y) {
	}

	void onReset() {
	}

	void release() {
		if (this.metrics != null) {
			this.metrics.drawFrame();
		}
	}
}
