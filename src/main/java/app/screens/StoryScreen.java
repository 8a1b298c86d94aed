/*
 * Scrolls a fixed story text upward inside a clipped box and returns to the main menu on request.
 * The constructor wraps the text at width 250. Each paint draws the lines from firstLine, moves
 * them up one pixel, and advances firstLine once the top line leaves the box, looping back after
 * the last line. The tertiary key, the fire key, or a touch in the bottom-right 50 by 25 corner
 * replaces the state with a new menu.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.ObjectList;
import game.core.Widget;

/**
 * 故事屏幕
 * 滚动显示故事文字，按键或点击后返回主菜单。
 */
public final class StoryScreen extends Widget {
        private int firstLine;
        private int lineCount;
        private int scrollY;
        private GameCanvas canvas;
        private String text;
        private ObjectList lines;

        public StoryScreen(GameCanvas canvas) {

                lineCount = 1;
                // 280 is the bottom edge of the clip box (80 + 200), so the text enters from the
                // bottom.
                scrollY = 280;
                this.canvas = canvas;
                text = "       Although Xin Ji Si's evil things have been temporarily inhibited, the chief criminal person didn't show a body, and Dien's travelling also has no terminal point.";
                lines = HudRenderer.wrapText(text, 250);
        }

        @Override
        public final void update(int key, int px, int py) {

                if (KeyState.isTertiary() || KeyState.isFire() || HudRenderer.containsPoint(px, py,
                                canvas.getWidth() - 50, canvas.getHeight() - 25, 50, 25)) {
                        // setState replaces this screen instead of pushing over it.
                        canvas.setState(new MenuScreen(canvas, 600));
                }

        }

        @Override
        public final void paint(Renderer screenBuffer) {

                screenBuffer.setColor(0);
                screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                text = "       Although Xin Ji Si's evil things have been temporarily inhibited, the chief criminal person didn't show a body, and Dien's travelling also has no terminal point.";

                HudRenderer.drawSparks(screenBuffer, canvas);

                screenBuffer.setColor(0xFFFFFFFF);
                screenBuffer.setSmallText();
                screenBuffer.drawText("Main", canvas.getWidth(), canvas.getHeight() - screenBuffer.getMetrics().getLineHeight(),
                                24);

                screenBuffer.setSmallText();
                screenBuffer.setClip((canvas.getWidth() >> 1) - 180, 80, 350, 200);
                screenBuffer.setColor(0xffffffff);

                for (int line = firstLine, end = firstLine + lineCount, y = scrollY; line < end && line < lines.getSize(); line++) {
                        screenBuffer.drawText("" + lines.get(line), (canvas.getWidth() >> 1) - 130, y, 0);
                        y += screenBuffer.getMetrics().getLineHeight() + 10;
                }

                // 文本上移，首行移出裁剪区后从下一行开始绘制
                scrollY--;
                // With 16-pixel lines, the step fires when scrollY drops below 64 and adds 26. At
                // one pixel per paint, each later line takes 26 paints to pass.
                if (scrollY < 80 - screenBuffer.getMetrics().getLineHeight()) {
                        scrollY += screenBuffer.getMetrics().getLineHeight() + 10;
                        firstLine++;
                }

                if (firstLine > lines.getSize()) {
                        scrollY = 80 + 200;
                        firstLine = 0;
                }

                lineCount++;

        }
}
