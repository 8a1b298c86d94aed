package app.graphics;

public abstract class LayoutNode extends LayoutBase {

	protected LayoutNode() {
		super();
	}

	/**
	 * Maps key codes -1 to -5 onto the game actions KeyState switches on: 1 up, 6 down, 2 left,
	 * 5 right, 8 fire, so -3 becomes 2. Any other value yields 0.
	 */
	public static int toAction(final int keyCode) {
		switch (keyCode) {
			case 0:
			default:
				return 0;
			case -1:
				return 1;
			case -2:
				return 6;
			case -3:
				return 2;
			case -4:
				return 5;
			case -5:
				return 8;
		}
	}

	@Override
	protected void keyPressed(final int keyCode) {
	}

	@Override
	protected void pointerPressed(final int x, final int y) {
	}

	@Override
	protected void keyReleased(final int keyCode) {
	}

	@Override
	public void pointerDragged(final int x, final int y) {
	}

	@Override
	protected void pointerReleased() {
	}

	@Override
	public final void repaint() {
		super.repaint();
	}

	/**
	 * Calling this again has no further effect.
	 */
	public final void markLaidOut() {
		if (laidOut == false) {
			laidOut = true;
		}
	}

}
