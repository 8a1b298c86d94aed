/*
 * Shows a GameOver title that drops from y 330 to the middle of the screen, then offers a Main or
 * Return choice. paint moves titleY up by 10 on each call, and update reads the same field,
 * ignoring input until it reaches 0, which takes 33 paints. Main clears the level and replaces the
 * state with a menu. Return clears the level, pops this screen and sets a SkillShop built from the
 * stage, gold and skill arrays stored by the constructor.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.game.Level;
import app.graphics.Renderer;
import app.graphics.TextMetrics;
import game.core.HudRenderer;
import game.core.Widget;

/**
 * 游戏结束界面
 * 功能说明
 * 显示游戏结束画面，并根据玩家的操作进行不同的跳转。
 */
public final class GameOverScreen extends Widget {
        private int titleY;
        private GameCanvas canvas;
        private int stageIndex;
        private int gold;
        private Level level;
        private int stageId;
        private TextMetrics font;
        private int[] levelData;
        private int[] equippedSkillIds;
        private int[] slotOccupied;
        private int[] skillStates;

        public GameOverScreen(GameCanvas canvas,
                        int stageIndex,
                        Level level,
                        int stageId,
                        int gold,
                        int[] levelData,
                        int[] equippedSkillIds,
                        int[] slotOccupied,
                        int[] skillStates) {
                titleY = 330;
                font = TextMetrics.get(32, 0, 16);
                this.canvas = canvas;
                this.stageIndex = stageIndex;
                this.gold = gold;
                this.level = level;
                this.stageId = stageId;
                this.levelData = levelData;
                this.equippedSkillIds = equippedSkillIds;
                this.slotOccupied = slotOccupied;
                this.skillStates = skillStates;
                this.canvas.setDirty(true);
        }

        @Override
        public final void update(int key, int px, int py) {
                // 标题下落动画结束前不响应输入
                if (titleY > 0) {
                        return;
                }
                // Main is the bottom-left 45 by 20 box or the secondary key. It discards the level
                // and starts a fresh menu.
                if (KeyState.isSecondary() || HudRenderer.containsPoint(px, py, 0, canvas.getHeight() - 20, 45, 20)) {
                        level.clear();
                        canvas.setState(new MenuScreen(canvas, 600));
                } else {
                        // Return uses the bottom-right 35 by 20 box or the tertiary key, and it is
                        // tested only when Main did not match.
                        if (KeyState.isTertiary()
                                        || HudRenderer.containsPoint(px, py,
                                                        canvas.getWidth() - 35,
                                                        canvas.getHeight() - 20,
                                                        35,
                                                        20)) {
                                level.clear();
                                // This screen is popped before SkillShop is set. SkillShop
                                // receives the same array references captured in the constructor,
                                // with a final argument of 0.
                                canvas.popState();
                                canvas.setState(new SkillShop(canvas,
                                                stageIndex,
                                                level,
                                                gold,
                                                levelData,
                                                equippedSkillIds,
                                                slotOccupied,
                                                skillStates,
                                                0));
                        }
                }
        }

        @Override
        public final void paint(Renderer screenBuffer) {

                screenBuffer.setSmallText();
                screenBuffer.setColor(0);
                screenBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                // The subtraction runs on every paint, even after the title stops at the centre,
                // so titleY keeps falling below zero; update relies on this to unlock input. On a
                // 320-high canvas the title lands after 18 paints (150 < 160), but taps wait for
                // the 33rd paint.
                if ((titleY -= 10) >= canvas.getHeight() >> 1) {
                        screenBuffer.setColor(0xffffffff);
                        screenBuffer.drawText("GameOver", canvas.getWidth() >> 1, titleY,
                                        65);
                } else {

                        screenBuffer.setColor(0xFFFFFFFF);
                        screenBuffer.drawText("GameOver", canvas.getWidth() >> 1, canvas.getHeight() >> 1,
                                        65);
                        // The labels appear only once the title has settled, in the corners that
                        // update tests.
                        screenBuffer.drawText("Main", 0, canvas.getHeight() - screenBuffer.getMetrics().getLineHeight(),
                                        20);
                        screenBuffer.drawText("Return", (canvas.getWidth() - screenBuffer.getMetrics().measureString("Return")),
                                        (canvas.getHeight() - screenBuffer.getMetrics()
                                                        .getLineHeight()),
                                        20);
                }

        }

}
