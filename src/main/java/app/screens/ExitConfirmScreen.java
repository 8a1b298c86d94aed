/*
 * Asks the player to confirm leaving, worded by mode: mode 0 asks about exiting the game, and any
 * other mode asks about returning to the main menu. Yes is a touch in the bottom-left 30 by 30
 * corner or the secondary key, and it acts on the choice. No is a touch in the bottom-right corner
 * or the tertiary key, and it pops back to the screen beneath.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.game.Level;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.Widget;
import save.SaveData;

/**
 * 退出确认
 * 显示退出确认界面，并根据玩家的操作进行不同的跳转。
 */
public final class ExitConfirmScreen extends Widget {
        private GameCanvas canvas;
        private int mode;

        public ExitConfirmScreen(GameCanvas canvas, int mode) {
                this.canvas = canvas;
                this.mode = mode;
        }

        @Override
        public final void update(int key, int px, int py) {
                if (KeyState.isSecondary()
                                || HudRenderer.containsPoint(px, py, 0, canvas.getHeight() - 30,
                                                30, 30)) {
                        // Mode 0 ends the whole process. Otherwise the reborn queue and save data
                        // are wiped before a new menu replaces the state through setState rather
                        // than a push.
                        if (mode == 0) {
                                System.exit(0);
                        } else {
                                Level.clearRebornQueue();
                                SaveData.reset();
                                canvas.setState(new MenuScreen(canvas, 600));
                        }
                } else {
                        // This is only checked when Yes did not match, so input that counts as
                        // both resolves to Yes.
                        if (KeyState.isTertiary()
                                        || HudRenderer.containsPoint(px, py,
                                                        canvas.getWidth() - 30,
                                                        canvas.getHeight() - 30,
                                                        30,
                                                        30)) {
                                canvas.popState();
                        }
                }
        }

        @Override
        public final void paint(Renderer screenBuffer) {

                screenBuffer.setColor(0);
                screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

                screenBuffer.setColor(0xFFFFFFFF);
                if (mode == 0) {
                        screenBuffer.drawText("If exit a game？", canvas.getWidth() >> 1, canvas.getHeight() >> 1,
                                        65);
                } else {
                        screenBuffer.drawText("If return the main menu?", canvas.getWidth() >> 1, canvas.getHeight() >> 1,
                                        65);
                }
                screenBuffer.drawText("Yes", 0,
                                (canvas.getHeight() - screenBuffer.getMetrics()
                                                .getLineHeight()),
                                20);
                screenBuffer.drawText("No",
                                (canvas.getWidth() - screenBuffer.getMetrics()
                                                .measureString("No")),
                                (canvas.getHeight() - screenBuffer.getMetrics()
                                                .getLineHeight()),
                                20);

                // Sparks are drawn on every frame, on top of the text.
                HudRenderer.drawSparks(screenBuffer, canvas);
        }
}
