/*
 * Asks whether to enable sound before the menu. Yes is the bottom-left 30 by 30 corner or the
 * secondary key: it turns the engine on and starts track 0 looping, then pushes the menu. No is
 * the bottom-right corner or the tertiary key: it pushes the menu and leaves sound as it is.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.Widget;

public final class SoundPromptScreen extends Widget {
        private GameCanvas canvas;

        public SoundPromptScreen(GameCanvas canvas) {
                this.canvas = canvas;
        }

        @Override
        public final void update(int key, int px, int py) {
                if (HudRenderer.containsPoint(px, py,
                                0, canvas.getHeight() - 30,
                                30, 30)
                                || KeyState.isSecondary()) {
                        // Any exception from the engine calls is printed and swallowed, so the
                        // menu is still pushed when sound fails to start.
                        try {
                                canvas.engine.setEnabled(true);
                                canvas.engine.play((byte) 0, (byte) -1);
                                canvas.engine.resume();
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        // Both answers use pushState rather than setState, so this prompt stays
                        // under the menu.
                        canvas.pushState(new MenuScreen(canvas, 0));
                } else {
                        if (HudRenderer.containsPoint(px, py, canvas.getWidth() - 30, canvas.getHeight() - 30, 30, 30)
                                        || KeyState.isTertiary()) {
                                canvas.pushState(new MenuScreen(canvas, 0));
                        }
                }
        }

        @Override
        public final void paint(Renderer screenBuffer) {

                screenBuffer.setColor(0);
                screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                screenBuffer.setColor(0xffffffff);
                screenBuffer.setSmallText();
                screenBuffer.drawText(
                                "Enable Sound?",
                                canvas.getWidth() >> 1,
                                canvas.getHeight() >> 1,
                                17);
                screenBuffer.drawText(
                                "Yes",
                                15,
                                canvas.getHeight() - screenBuffer.getMetrics().getLineHeight(),
                                17);
                screenBuffer.drawText(
                                "No",
                                canvas.getWidth() - 10,
                                canvas.getHeight() - 20,
                                17);
                // Red is set after all drawing, so it only affects what the renderer draws next.
                screenBuffer.setRed();
        }
}
