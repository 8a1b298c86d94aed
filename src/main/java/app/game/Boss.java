/*
 * Runs a short-lived attack owned by an EnemyAi that the map draws and updates. The attack either
 * flies straight or winds up and then dashes, and it strikes the player on contact. update picks
 * the frame, runs the hit test for the moving types and advances the animation. draw moves baseX
 * for types 7 and 11 and ends the dash after its time runs out. A hit and the end of the dash both
 * call the owner's stopRushing and remove this effect from the map.
 */
package app.game;

import app.graphics.Renderer;
import app.screens.GameStage;
import app.sprite.AnimatedSprite;

/**
 * type selects the behaviour. 7 moves 10 px per draw and checks for a hit every update. 1 plays a
 * wind-up, then switches to 11, a dash that lasts 30 draws.
 */
public final class Boss extends Actor {
   private int type;
   private EnemyAi owner;
   private AnimatedSprite[] frames;
   private AnimatedSprite currentFrame;
   private int timer;
   private int baseX;
   private int baseY;

   /**
    * Sprites come in pairs: the even slot holds the loaded sprite and the odd slot its mirrored
    * partner. When only the odd one exists, the even slot is rebuilt by mirroring it. For type 7
    * the names run from s07_0 to s07_5.
    */
   public Boss(int type, byte direction, int x, int y, EnemyAi owner) {
      this.type = type;
      this.baseY = y;
      this.baseX = x;
      this.direction = direction;
      this.owner = owner;
      this.frames = new AnimatedSprite[6];

      for(int i = 0; i < this.frames.length; i += 2) {
         this.frames[i] = AnimatedSprite.load("s0" + this.type + "_" + i);
         this.frames[i + 1] = AnimatedSprite.loadMirrored("s0" + this.type + "_" + (i + 1), this.frames[i]);
         if(this.frames[i] == null && this.frames[i + 1] != null) {
            this.frames[i] = AnimatedSprite.mirror(this.frames[i + 1]);
         }
      }

      this.currentFrame = this.frames[0];
   }

   private void checkHit() {
      int px = GameStage.instance.player.getX();
      int py = GameStage.instance.player.getY();
      // The 50x100 box covers the player's area, shifted so that it is relative to the sprite's
      // origin at baseX, baseY. Example: a player at (200, 300) and a base at (150, 250) test the
      // box at (20, -30).
      if(this.currentFrame.collides(px - 30 - this.baseX, py - 80 - this.baseY, 50, 100)) {
         // Damage (set by the owner through setDamage) has a floor of 1.
         int damage = this.damage;
         if(damage <= 0) {
            damage = 1;
         }

         GameStage.instance.player.stopMoving();
         GameStage.instance.player.stopJumping();
         GameStage.instance.player.phase = 0;
         GameStage.instance.player.changeState((byte)2);
         GameStage.instance.player.setHitDirection(this.direction);
         GameStage.instance.player.takeDamage(damage);
         // The owner's rush ends on the same hit that removes this effect.
         this.owner.stopRushing();
         GameStage.instance.map.removeEffect(this);
      }
   }

   @Override
   public final void update(int key, int touchX, int touchY) {
      if(this.type == 7) {
         this.checkHit();
      } else if(this.type == 1) {
         // The wind-up frame is chosen again on every update until its animation reaches the last
         // frame. Then the dash frame is set and baseX jumps 30 px left (direction 2) or 35 px
         // right. The type also becomes 11, so the hit test runs from the next update on.
         if(this.direction == 2) {
            this.currentFrame = this.frames[0];
         } else {
            this.currentFrame = this.frames[1];
         }

         if(this.currentFrame.isLastAnim()) {
            if(this.direction == 2) {
               this.currentFrame = this.frames[2];
            } else {
               this.currentFrame = this.frames[3];
            }

            if(this.direction == 2) {
               this.baseX -= 30;
            } else {
               this.baseX += 35;
            }

            this.type = 11;
         }
      } else if(this.type == 11) {
         this.checkHit();
      }

      if(this.currentFrame != null) {
         this.currentFrame.advance();
      }

      super.update(key, touchX, touchY);
   }

   @Override
   public final void draw(Renderer renderer, int viewX, int viewY) {
      if(this.currentFrame != null) {
         if(this.type == 7) {
            if(this.direction == 2) {
               this.baseX -= 10;
               this.currentFrame.draw(this.baseX - viewX, this.baseY - viewY - 10, renderer);
            } else {
               this.baseX += 10;
               this.currentFrame.draw(this.baseX - viewX, this.baseY - viewY - 10, renderer);
            }
         } else if(this.type == 1) {
            this.currentFrame.draw(this.baseX - viewX, this.baseY - viewY - 10, renderer);
         } else if(this.type == 11) {
            // timer counts draws only for type 11. The first 30 draws each move 8 px, which is 240
            // px in all: right for direction 3, left otherwise. The 31st draw ends the rush and
            // removes the effect instead of drawing.
            if(this.timer++ < 30) {
               if(this.direction == 3) {
                  this.baseX += 8;
               } else {
                  this.baseX -= 8;
               }

               this.currentFrame.draw(this.baseX - viewX, this.baseY - viewY - 40, renderer);
            } else {
               this.owner.stopRushing();
               GameStage.instance.map.removeEffect(this);
            }
         }
      }

      super.draw(renderer, viewX, viewY);
   }
}
