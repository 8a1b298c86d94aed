package app.graphics;

import app.view.GameView;

public abstract class LayoutBase {

	/** Set once {@link LayoutNode#markLaidOut()} has been called. */
	boolean laidOut;

	private String label;

	/** The game view that supplies the screen size. */
	private GameView view;

	/** Cached screen width. */
	private int width;

	/** Cached screen height. */
	private int height;

	LayoutBase() {
		laidOut = false;
		label = null;
		// The view is captured once here, so GameView.instance must be set before any layout is
		// built.
		view = GameView.instance;
	}

	public final int getWidth() {
		// Zero means not yet read; the first non-zero screen size is kept from then on.
		if (width == 0) {
			width = this.view.screenWidth;
		}
		return width;
	}

	void keyPressed(final int keyCode) {
	}

	void pointerPressed(final int x, final int y) {
	}

	public final int getHeight() {
		if (height == 0) {
			height = this.view.screenHeight;
		}
		return height;
	}

	void keyReleased(final int keyCode) {
	}

	void pointerDragged(final int x, final int y) {
	}

	void pointerReleased() {
	}

	void repaint() {
		if (this.view != null) {
			this.view.drawFrame();
		}
	}
}
