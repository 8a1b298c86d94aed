/*
 * Shows a music on/off toggle that reads and writes the shared SoundManager instance directly.
 * update toggles sound on the bottom-left Choose box, the secondary key or the fire key. It pops
 * the screen on the bottom-right Return box or the tertiary key. paint shows open or close from
 * the manager's state on every frame.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.SoundManager;
import game.core.Widget;

public final class SettingsScreen extends Widget {
        /**
         * Stays set until the first update, whose touch point is replaced by (0, 0) so it cannot
         * land in either button box.
         */
        private boolean firstUpdate = true;
        private boolean showSparks = true;
        private GameCanvas canvas;
        /**
         * Captured once at construction. paint and update query SoundManager itself instead.
         */
        private boolean soundEnabled;

        public SettingsScreen(GameCanvas canvas) {
                this.canvas = canvas;
                soundEnabled = SoundManager.getInstance().isEnabled();
        }

        @Override
        public final void update(int key, int px, int py) {
                int x = px;
                int y = py;
                // 首次更新时忽略触点坐标
                if (firstUpdate) {
                        firstUpdate = false;
                        x = 0;
                        y = 0;
                }
                if (HudRenderer.containsPoint(x, y, 0, canvas.getHeight() - 22, 40, 20)
                                || KeyState.isSecondary()
                                || KeyState.isFire()) {
                        // Each qualifying update flips the state. Turning sound off disables it
                        // and stops playback. Turning it on enables it, starts track 0 with a loop
                        // value of -1, and resumes.
                        if (SoundManager.getInstance().isEnabled()) {
                                SoundManager.getInstance().setEnabled(false);
                                SoundManager.getInstance().stop();
                        } else {
                                SoundManager.getInstance().setEnabled(true);
                                SoundManager.getInstance().play((byte) 0, (byte) -1);
                                SoundManager.getInstance().resume();
                        }
                } else {
                        // Exit is tested only when the toggle did not match, so a single call
                        // never both toggles and leaves.
                        if ((HudRenderer.containsPoint(x, y, canvas.getWidth() - 40,
                                        canvas.getHeight() - 22,
                                        40, 20))
                                        || KeyState.isTertiary()) {
                                showSparks = false;
                                canvas.popState();
                        }
                }
        }

        @Override
        public final void paint(Renderer screenBuffer) {
                screenBuffer.setSmallText();
                screenBuffer.setColor(0);
                screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                int centerX;
                screenBuffer.setColor(0xFFFFFFFF);
                screenBuffer.setSmallText();
                screenBuffer.drawText("【game settings】",
                                centerX = canvas.getWidth() >> 1,
                                30,
                                17);
                screenBuffer.drawText("Music:",
                                centerX - 20,
                                canvas.getHeight() >> 1,
                                17);
                // The label follows the manager's live state, so a toggle shows on the next paint.
                if (SoundManager.getInstance().isEnabled()) {
                        screenBuffer.drawText("open",
                                        centerX + 30,
                                        canvas.getHeight() >> 1,
                                        17);
                } else {
                        screenBuffer.drawText("close",
                                        centerX + 30,
                                        canvas.getHeight() >> 1,
                                        17);
                }
                // Return is placed at the full width and Choose at 0, matching the right and left
                // boxes that update tests.
                screenBuffer.drawText("Return",
                                canvas.getWidth(),
                                canvas.getHeight() - screenBuffer.getMetrics().getLineHeight(),
                                24);
                screenBuffer.drawText("Choose",
                                0,
                                canvas.getHeight() - screenBuffer.getMetrics().getLineHeight(),
                                20);

                if (showSparks) {
                        HudRenderer.drawSparks(screenBuffer, canvas);
                }
        }
}
