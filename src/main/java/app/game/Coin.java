/*
 * Animates a coin that pops out of a point and bounces twice before it settles at a rest height
 * set through setTargetY. Each drawAndAnimate call draws and advances the sprite, then takes one
 * step of a phase machine that runs from 0 to 6. The first landing calls GameStage.spreadCoins.
 */
package app.game;

import app.graphics.Renderer;
import app.screens.GameStage;
import app.sprite.AnimatedSprite;

public final class Coin {
   private int kind;
   private AnimatedSprite[] frames;
   private AnimatedSprite sprite;
   private int x;
   private int y;
   private int targetY;
   private int restY;
   private byte phase = 0;

   public Coin(int type, int refX, int refY) {
      this.x = refX;
      this.y = refY;
      this.frames = new AnimatedSprite[10];
      this.kind = type;
      this.loadFrames(this.kind);
   }

   private void loadFrames(int type) {
      for(int i = 0; i < this.frames.length; i += 2) {
         this.frames[i] = AnimatedSprite.load("gold" + type + "_" + i);
         this.frames[i + 1] = AnimatedSprite.loadMirrored("gold" + type + "_" + (i + 1), this.frames[i]);
         if(this.frames[i] == null && this.frames[i + 1] != null) {
            this.frames[i] = AnimatedSprite.mirror(this.frames[i + 1]);
         }
      }

      this.sprite = this.frames[0];
   }

   public final int getKind() {
      return this.kind;
   }

   public final void setX(int newX) {
      this.x = newX;
   }

   public final void drawAndAnimate(Renderer renderer, int viewX, int viewY) {
      if(this.sprite != null) {
         this.sprite.draw(this.x - viewX, this.y - viewY, renderer);
         this.sprite.advance();
         // Phase 0 pops up 15 px, 1 falls 10 px per draw, 2 rises to 30 px above the landing, 3
         // falls back, 4 rises about 17 px, 5 falls to rest, and 6 is still. Example: a coin at y
         // 100 with rest 200 goes to 85, then 95 through 205 clamped to 200, up to 170, down to
         // 200, up to 182 and down to 200.
         if(this.phase != 6) {
            switch(this.phase) {
            case 0:
               this.y -= 15;
               ++this.phase;
               break;
            case 1:
               // The fall only runs while y is above targetY; a coin that starts at or below it
               // stays in this phase.
               if(this.y < this.targetY) {
                  this.y += 10;
                  if(this.y >= this.targetY) {
                     this.y = this.targetY;
                     ++this.phase;
                     GameStage.instance.spreadCoins();
                     this.targetY = this.y - 30;
                  }
               }
               break;
            case 2:
               if(this.y > this.targetY) {
                  this.y -= 6;
                  if(this.y <= this.targetY) {
                     this.y = this.targetY;
                     this.targetY = this.restY;
                     ++this.phase;
                  }
               }
               break;
            case 3:
               if(this.y < this.targetY + 2) {
                  this.y += 10;
                  if(this.y > this.targetY) {
                     this.y = this.targetY;
                     ++this.phase;
                     this.targetY = this.y - 17;
                  }
               }
               break;
            case 4:
               if(this.y > this.targetY) {
                  this.y -= 6;
                  // y is not clamped at this step, so the coin turns just past the peak (182
                  // rather than 183 in the example).
                  if(this.y < this.targetY) {
                     this.targetY = this.restY;
                     ++this.phase;
                  }
               }
               break;
            case 5:
               if(this.y < this.targetY) {
                  this.y += 10;
                  if(this.y > this.targetY) {
                     this.y = this.targetY;
                     ++this.phase;
                  }
               }
            }
         }

      }
   }

   public final int getX() {
      return this.x;
   }

   /**
    * Sets both the current goal and the rest height that later phases return to.
    */
   public final void setTargetY(int y) {
      this.restY = this.targetY = y;
   }

   public final int getY() {
      return this.y;
   }
}
