/*
 * Runs a three-state modal prompt for buying a skill. The constructor picks the starting state,
 * update is called once per frame with the key code and touch point, and paint draws a framed box
 * with the current state's text. Each update first ticks any armed button and acts on it once its
 * delay runs out, then reads keys and taps to arm buttons. Confirming in state 0 only moves to
 * state 1. The skill is marked owned, its price deducted and its sprites loaded when a button
 * fires in state 1.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import app.sprite.AnimatedSprite;
import game.core.HudRenderer;
import game.core.Widget;

/**
 * Purchase prompt shown over SkillShop. It closes itself with popState and calls restoreDescription
 * on the shop before every close.
 */
public final class PurchaseDialog extends Widget {
   /**
    * Set when OK is armed by a key or a tap; update acts on it after the delay, and paint overlays
    * the pressed OK image while it is set.
    */
   private boolean okPressed;
   /**
    * One counter shared by both buttons. The post-increment test pressTicks++ > 5 fails for 0
    * through 5, so an armed button acts on the seventh update after the one that armed it, and the
    * counter returns to 0 each time one acts. While both buttons are armed, each test advances it,
    * so it counts twice per update.
    */
   private int pressTicks;
   private boolean cancelPressed;
   // 0 = confirm purchase, 1 = purchased, 2 = not enough coins
   private byte state = 0;
   /**
    * Ten sprite slots, filled in even/odd pairs by loadSkillSprites.
    */
   private AnimatedSprite[] skills = new AnimatedSprite[10];
   private GameCanvas canvas;
   private String title;
   private int skillId;
   private int price;
   private BitmapHolder icon;
   private BitmapHolder frameImage;
   private BitmapHolder okImage;
   private BitmapHolder okPressedImage;
   private BitmapHolder cancelPressedImage;

   /**
    * The state argument picks the opening screen. Nothing here compares points with price, so
    * choosing between 0 and 2 is left to the caller. ensureImage is passed each image field while
    * it is still null.
    */
   public PurchaseDialog(GameCanvas canvas, String title, int skillId, int price, BitmapHolder icon, BitmapHolder frameImage, byte state) {
      this.canvas = canvas;
      this.title = title;
      this.skillId = skillId;
      this.price = price;
      this.icon = icon;
      this.state = state;
      this.frameImage = frameImage;
      this.okImage = HudRenderer.ensureImage(this.okImage, "/image/ok.png");
      this.okPressedImage = HudRenderer.ensureImage(this.okPressedImage, "/image/ok1.png");
      this.cancelPressedImage = HudRenderer.ensureImage(this.cancelPressedImage, "/image/button_3.png");
      canvas.setDirty(true);
   }

   /**
    * Loads the bought skill's sprites as five pairs named from "s0", the skill id and the slot
    * index, so skill 3 fills slots 0 to 9 from "s03_0" to "s03_9". The odd slot goes through
    * loadMirrored with the even sprite just loaded; if only the odd one exists, the even slot is
    * made by mirroring it. Skill id 0 loads nothing. The array length must stay even, since each
    * pass writes i + 1.
    */
   private void loadSkillSprites() {
      if(this.skillId != 0) {
         for(int i = 0; i < this.skills.length; i += 2) {
            this.skills[i] = AnimatedSprite.load("s0" + this.skillId + "_" + i);
            this.skills[i + 1] = AnimatedSprite.loadMirrored("s0" + this.skillId + "_" + (i + 1), this.skills[i]);
            if(this.skills[i] == null && this.skills[i + 1] != null) {
               this.skills[i] = AnimatedSprite.mirror(this.skills[i + 1]);
            }
         }
      }
   }

   @Override
   public final void update(int key, int touchX, int touchY) {
      switch(this.state) {
      case 0:
         // Confirm only advances to the purchased screen; nothing is bought yet. The second switch
         // below then reads state 1 in this same call, so input still reported now arms OK again
         // at once.
         if(this.okPressed && this.pressTicks++ > 5) {
            this.okPressed = false;
            this.pressTicks = 0;
            this.state = 1;
         }

         if(this.cancelPressed && this.pressTicks++ > 5) {
            this.cancelPressed = false;
            this.pressTicks = 0;
            SkillShop.instance.restoreDescription();
            this.canvas.popState();
         }
         break;
      case 1:
         if(this.okPressed && this.pressTicks++ > 5) {
            this.okPressed = false;
            this.pressTicks = 0;
            // Commits the purchase: the skill's entry becomes 1, the price is subtracted from the
            // shop's points, and the array is handed back through setSkillStates. skillId must be
            // a valid index into that array.
            int[] skillState = SkillShop.instance.getSkillStates();
            int points = SkillShop.instance.getPoints();
            skillState[this.skillId] = 1;
            SkillShop.instance.setPoints(points - this.price);
            SkillShop.instance.setSkillStates(skillState);
            this.loadSkillSprites();
            SkillShop.instance.restoreDescription();
            this.canvas.popState();
         }

         // Cancel runs the same commit as OK, so once state 1 is reached either button completes
         // the purchase and closes.
         if(this.cancelPressed && this.pressTicks++ > 5) {
            this.cancelPressed = false;
            this.pressTicks = 0;
            int[] skillState = SkillShop.instance.getSkillStates();
            int points = SkillShop.instance.getPoints();
            skillState[this.skillId] = 1;
            SkillShop.instance.setPoints(points - this.price);
            SkillShop.instance.setSkillStates(skillState);
            this.loadSkillSprites();
            SkillShop.instance.restoreDescription();
            this.canvas.popState();
         }
         break;
      case 2:
         if(this.okPressed && this.pressTicks++ > 5) {
            this.okPressed = false;
            this.pressTicks = 0;
            SkillShop.instance.restoreDescription();
            this.canvas.popState();
         }

         if(this.cancelPressed && this.pressTicks++ > 5) {
            this.cancelPressed = false;
            this.pressTicks = 0;
            SkillShop.instance.restoreDescription();
            this.canvas.popState();
         }
         break;
      default:
         break;
      }

      switch(this.state) {
      case 0:
         // Keys and taps are chained with else-if, so at most one button is armed per update in
         // this state, and OK wins when both are reported.
         if(KeyState.isSecondary() || KeyState.isFire() || HudRenderer.containsPoint(touchX, touchY, 10, this.canvas.getHeight() - 80, 80, 25)) {
            this.okPressed = true;
         } else if(KeyState.isTertiary() || HudRenderer.containsPoint(touchX, touchY, this.canvas.getWidth() - 90, this.canvas.getHeight() - 80, 85, 25)) {
            this.cancelPressed = true;
         }
         break;
      case 1:
         // Keys, like taps, arm a button, so the handlers above commit the purchase and close.
         if(KeyState.isSecondary() || KeyState.isFire() || KeyState.isTertiary()) {
            this.okPressed = true;
         }

         // Taps are tested separately, so one update can arm both buttons; both handlers commit
         // and close, and the OK test runs first.
         if(HudRenderer.containsPoint(touchX, touchY, 10, this.canvas.getHeight() - 80, 80, 25)) {
            this.okPressed = true;
         }

         if(HudRenderer.containsPoint(touchX, touchY, this.canvas.getWidth() - 90, this.canvas.getHeight() - 80, 85, 25)) {
            this.cancelPressed = true;
         }
         break;
      case 2:
         // Keys close at once, without the press delay.
         if(KeyState.isTertiary() || KeyState.isSecondary() || KeyState.isFire()) {
            SkillShop.instance.restoreDescription();
            this.canvas.popState();
         }

         // Taps still go through the delayed handlers above.
         if(HudRenderer.containsPoint(touchX, touchY, 10, this.canvas.getHeight() - 80, 80, 25)) {
            this.okPressed = true;
         }

         if(HudRenderer.containsPoint(touchX, touchY, this.canvas.getWidth() - 90, this.canvas.getHeight() - 80, 85, 25)) {
            this.cancelPressed = true;
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void paint(Renderer renderer) {
      // The black fill starts one pixel right of the frame and covers y 100 to 200, the height of
      // the three frame rows (40 + 20 + 40).
      renderer.setColor(0);
      renderer.fillRect((this.canvas.getWidth() >> 1) - 120 + 31, 100, 194, 100);
      // On a 480-wide canvas frameX is 240 - 120 + 30 = 150; the left edge pieces are drawn at
      // rows 100, 140 and 160.
      int frameX = (this.canvas.getWidth() >> 1) - 120 + 30;
      HudRenderer.drawImage(renderer, this.frameImage, 0, 0, 10, 40, 0, frameX, 100, 0);
      HudRenderer.drawImage(renderer, this.frameImage, 0, 25, 10, 20, 1, frameX, 140, 0);
      HudRenderer.drawImage(renderer, this.frameImage, 0, 0, 10, 40, 1, frameX, 160, 0);

      // Seven 25-pixel tiles per row, starting 10 pixels in, span 175 pixels, which is why the
      // right edge pieces sit at frameX + 10 + 175.
      for(int i = 0; i < 7; ++i) {
         HudRenderer.drawImage(renderer, this.frameImage, 10, 0, 25, 40, 0, frameX + 10 + i * 25, 100, 0);
      }

      for(int i = 0; i < 7; ++i) {
         HudRenderer.drawImage(renderer, this.frameImage, 10, 0, 25, 40, 1, frameX + 10 + i * 25, 160, 0);
      }

      for(int i = 0; i < 7; ++i) {
         HudRenderer.drawImage(renderer, this.frameImage, 6, 16, 25, 20, 1, frameX + 10 + i * 25, 140, 0);
      }

      HudRenderer.drawImage(renderer, this.frameImage, 38, 0, 10, 40, 0, frameX + 10 + 175, 100, 0);
      HudRenderer.drawImage(renderer, this.frameImage, 38, 0, 10, 40, 1, frameX + 10 + 175, 160, 0);
      HudRenderer.drawImage(renderer, this.frameImage, 38, 26, 10, 20, 0, frameX + 10 + 175, 140, 0);
      renderer.setColor(-1);
      // Draws a 110 by 34 region of the frame image at the bottom-left, behind where the OK button
      // is drawn.
      HudRenderer.drawImage(renderer, this.frameImage, 58, 0, 110, 34, 0, 0, this.canvas.getHeight() - 85, 0);
      switch(this.state) {
      case 0:
         renderer.drawImage(this.icon, (this.canvas.getWidth() >> 1) - 30, (this.canvas.getHeight() >> 1) - 35, 3);
         renderer.drawText(this.title, (this.canvas.getWidth() >> 1) - 10, (this.canvas.getHeight() >> 1) - 45, 20);
         renderer.drawText("Total price：" + this.price, this.canvas.getWidth() >> 1, (this.canvas.getHeight() >> 1) - 5, 65);
         renderer.drawText("Do you make sure to purchase?", (this.canvas.getWidth() >> 1) - 80, (this.canvas.getHeight() >> 1) + 5, 20);
         break;
      case 1:
         renderer.drawText("purchase successfully！", (this.canvas.getWidth() >> 1) + 10, (this.canvas.getHeight() >> 1) - 5, 65);
         break;
      case 2:
         renderer.drawText("The technical ability price is:", this.canvas.getWidth() >> 1, (this.canvas.getHeight() >> 1) - 30, 65);
         renderer.drawText("" + this.price, (this.canvas.getWidth() >> 1) - 20, (this.canvas.getHeight() >> 1) - 20, 20);
         renderer.drawText("Your gold coins are shortage!", this.canvas.getWidth() >> 1, (this.canvas.getHeight() >> 1) + 15, 65);
         break;
      default:
         break;
      }

      // OK always shows its normal image, with the pressed image drawn over it while armed; cancel
      // has no normal image here and appears only as the pressed overlay.
      renderer.drawImage(this.okImage, 20, this.canvas.getHeight() - 80, 0);
      if(this.okPressed) {
         renderer.drawImage(this.okPressedImage, 20, this.canvas.getHeight() - 80, 0);
      }

      if(this.cancelPressed) {
         renderer.drawImage(this.cancelPressedImage, this.canvas.getWidth() - 85, this.canvas.getHeight() - 80, 0);
      }

   }
}
