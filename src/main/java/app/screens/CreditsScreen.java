package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.Renderer;
import app.graphics.TextMetrics;
import game.core.HudRenderer;
import game.core.ObjectList;
import game.core.Widget;

/**
 * 制作/帮助信息：模式0滚动显示文本，其他模式显示供应商信息。
 */
public final class CreditsScreen extends Widget {
        /**
         * Upper bound on how many lines past firstLine are drawn. It starts at 1 and grows by one
         * on each mode-0 paint, so lines appear one per frame until the bound passes the list
         * size.
         */
        private int lineCount;
        private int firstLine;
        /**
         * Y of firstLine's text. It starts at 280, the bottom edge of the clip box (60 + 220).
         */
        private int scrollY;
        private int scrollSpeed;
        private boolean showSparks;
        private GameCanvas canvas;
        private String title;
        private String text;
        /**
         * Paint counter for the hint. The hint shows while it is below 100, so a starting value of
         * 40 shows it for 60 frames.
         */
        private int time;
        private int mode;
        private TextMetrics metrics;
        private ObjectList lines;

        public CreditsScreen(GameCanvas canvas,
                        String title,
                        String text,
                        int time,
                        int mode) {
                lineCount = 1;
                scrollY = 280;
                showSparks = true;
                this.canvas = canvas;
                this.title = title;
                this.text = text;
                this.time = time;
                this.mode = mode;
                metrics = canvas.getTextFont();
                // Wraps once here. The list's size bounds both the draw loop and the wrap-around
                // in paint.
                lines = HudRenderer.wrapText(this.text, 250);
                canvas.setDirty(false);
        }

        @Override
        public final void update(int key, int px, int py) {
                // The Return hit box is the 40 by 25 corner at the bottom right, where paint draws
                // the label.
                if (HudRenderer.containsPoint(px, py,
                                canvas.getWidth() - 40,
                                canvas.getHeight() - 25,
                                40,
                                25)
                                || KeyState.isTertiary()) {
                        showSparks = false;
                        // The screen beneath reads each tap once again.
                        canvas.setDirty(true);
                        canvas.popState();
                }
                // 按键或点击文本区域时加速滚动
                if (KeyState.isUpHeld() || HudRenderer.containsPoint(px,
                                py,
                                0, 0,
                                canvas.getWidth(),
                                canvas.getHeight() - 50)) {
                        // The up key or any touch above the bottom 50 pixels scrolls 8 pixels per
                        // paint; otherwise it scrolls 1. The speed is recomputed on every call.
                        scrollSpeed = 8;
                } else {
                        scrollSpeed = 1;
                }
        }

        @Override
        public final void paint(Renderer screenBuffer) {
                screenBuffer.setSmallText();
                screenBuffer.setColor(0);
                screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                if (title != null) {
                        screenBuffer.setColor(0xffffffff);
                        screenBuffer.setSmallText();
                        // Shifting by 1 binds looser than minus, so x is (width - 240) / 2 + 120,
                        // which is width / 2. y is (height - 320) / 2 plus two line heights, e.g.
                        // 32 on a 320-high canvas with 16-pixel lines.
                        HudRenderer.drawOutlinedText(screenBuffer, title, 0,
                                        (canvas.getWidth() - 240 >> 1) + 120,
                                        (canvas.getHeight() - 320 >> 1) + screenBuffer.getMetrics().getLineHeight() * 2,
                                        65);
                }
                if (0 == mode) {
                        screenBuffer.setRed();
                        screenBuffer.setSmallText();

                        if (time++ < 100) {
                                screenBuffer.drawText(
                                                "(Listing the shot screen can speed word's rolling.)",
                                                canvas.getWidth() >> 1,
                                                canvas.getHeight() - screenBuffer.getMetrics().getLineHeight(),
                                                65);
                        }

                        if (text != null) {
                                screenBuffer.setSmallText();
                                HudRenderer.drawOutlinedText(
                                                screenBuffer,
                                                "Return",
                                                0,
                                                canvas.getWidth() - screenBuffer.getMetrics().measureString("Return"),
                                                canvas.getHeight() - screenBuffer.getMetrics().getLineHeight(),
                                                20);
                                if (showSparks) {
                                        HudRenderer.drawSparks(screenBuffer, canvas);
                                }

                                screenBuffer.setSmallText();
                                // Clips to a 350 by 220 box starting at y 60. Lines are drawn at x
                                // width/2 - 120 inside it, and the clip stays set after paint
                                // returns.
                                screenBuffer.setClip((canvas.getWidth() >> 1) - 200,
                                                60,
                                                350,
                                                220);
                                screenBuffer.setColor(0xffffffff);
                                // Rows are spaced by line height plus 10.
                                for (int line = firstLine, end = firstLine + lineCount, y = scrollY; line < end
                                                && line < lines.getSize(); line++) {
                                        screenBuffer.drawText("" + lines.get(line),
                                                        (canvas.getWidth() >> 1) - 120,
                                                        y,
                                                        0);
                                        y += screenBuffer.getMetrics().getLineHeight() + 10;
                                }

                                // 文本上移，首行移出裁剪区后从下一行开始绘制
                                scrollY -= scrollSpeed;
                                // Once scrollY is a full line height above the clip top, the first
                                // line is out of view. Adding one row step moves the remaining
                                // rows back into place while firstLine moves on. With 16-pixel
                                // lines the step fires below 44, e.g. 43 becomes 69.
                                if (scrollY < 60 - screenBuffer.getMetrics().getLineHeight()) {
                                        scrollY += screenBuffer.getMetrics().getLineHeight() + 10;
                                        firstLine++;
                                }

                                // The restart comes one paint after firstLine reaches the list
                                // size, a frame in which nothing is drawn. lineCount is not reset,
                                // so after a restart every line from firstLine on is drawn and the
                                // clip hides the rest.
                                if (firstLine > lines.getSize()) {
                                        scrollY = 60 + 220;
                                        firstLine = 0;
                                }
                                lineCount++;
                        }
                } else {
                        // The title moves to y 15, and the contact lines sit at x width/2 - 100,
                        // 20 pixels apart from y 40.
                        screenBuffer.setSmallText();
                        screenBuffer.setColor(0);
                        screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                        if (title != null) {
                                screenBuffer.setColor(0xFFFFFFFF);
                                HudRenderer.drawOutlinedText(
                                                screenBuffer,
                                                title,
                                                0,
                                                (canvas.getWidth() >> 1),
                                                15, 65);
                        }

                        screenBuffer.drawText("Vendor：Sample Soft Co. Ltd.",
                                        (canvas.getWidth() >> 1) - 100, 40, 68);
                        screenBuffer.drawText("Tel：000-00000000", (canvas.getWidth() >> 1) - 100, 60,
                                        68);
                        screenBuffer.drawText("Email：info@vendor.example", (canvas.getWidth() >> 1) - 100, 80,
                                        68);

                        screenBuffer.setSmallText();
                        HudRenderer.drawOutlinedText(screenBuffer, "Return", 0,
                                        (canvas.getWidth() - screenBuffer.getMetrics().measureString("Return")),
                                        (canvas.getHeight() - 18),
                                        20);
                }

        }
}
