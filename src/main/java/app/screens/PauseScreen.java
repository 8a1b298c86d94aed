/*
 * Pauses play. Constructing this screen stops the engine, and paint covers the whole screen with a
 * GAME PAUSED message and a Return label. The tertiary key, or a touch in the bottom 30-pixel band
 * starting 70 pixels from the right edge, restarts the engine's current track with its stored loop
 * mode, resumes it, and pops back to the screen beneath.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.Widget;

/**
 * 《暂停屏幕》
 * 显示游戏暂停状态，并处理玩家的返回操作。
 */
public final class PauseScreen extends Widget {

        private GameCanvas canvas;

        public PauseScreen(GameCanvas canvas) {
                canvas.engine.stop();
                this.canvas = canvas;
        }

        @Override
        public final void update(int key, int px, int py) {
                if (KeyState.isTertiary()
                                || HudRenderer.containsPoint(px, py, canvas.getWidth() - 70, canvas.getHeight() - 30,
                                                canvas.getWidth() - 70, 30)) {
                        // The track is replayed from the engine's own music id and loop mode, so
                        // the music playing before the pause comes back.
                        canvas.engine.play(canvas.engine.getMusicId(), canvas.engine.getLoopMode());
                        canvas.engine.resume();
                        canvas.popState();
                }

        }

        @Override
        public final void paint(Renderer screenBuffer) {
                // The screens beneath may leave a clip; the pause screen covers the whole screen.
                screenBuffer.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                screenBuffer.setColor(0);
                screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                screenBuffer.setColor(0xFFFFFFFF);
                screenBuffer.drawText("GAME PAUSED", canvas.getWidth() >> 1, canvas.getHeight() >> 1,
                                65);
                screenBuffer.drawText("Return", (canvas.getWidth() - screenBuffer.getMetrics().measureString("Return")),
                                (canvas.getHeight() - screenBuffer.getMetrics()
                                                .getLineHeight()),
                                20);

        }

}
