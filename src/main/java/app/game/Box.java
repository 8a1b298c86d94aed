/*
 * A box rests on the ground under the player and plays its closed animation until open() is
 * called. Opening swaps in the opened sprite and gives the drop, either coins scattered beside the
 * box or a Missile carrying the prop's icon. After that, update plays the opened sequence once and
 * then removes the box from the map.
 */
package app.game;

import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import app.screens.GameStage;
import app.sprite.AnimatedSprite;
import java.util.Random;

/** Treasure box dropped at a combo: prop type 0..15 opens into that pickup, 16 into gold coins. */
public final class Box extends Actor {
   /**
    * Shared by every box; open() rolls each coin's chance with it.
    */
   private static Random random = new Random();
   private int propType;
   private int goldType = 1;
   private int coinCount;
   /**
    * Percent per coin: nextInt(100) gives 0..99, so at 100 every coin spawns and at 0 none does.
    */
   private int coinChance = 100;
   private int type;
   /** 4 closed, 2 opened. */
   public int state = 4;
   private AnimatedSprite sprite;

   public Box(int propType, int coinCount, int x) {
      this.propType = propType;
      this.coinCount = coinCount;
      this.x = x;
      // The landing search starts from the player's y minus 16, not from a y of the box's own.
      this.y = GameStage.instance.map.findLandingY(x, GameStage.instance.player.getY() - 16);
      this.sprite = AnimatedSprite.load("b2_0");
   }

   public final void open() {
      // Only a closed box opens, so the drop is given once even if open() is called again.
      if(this.state != 4) {
         return;
      }

      this.state = 2;
      // If the opened sprite does not load, the closed sprite stays.
      AnimatedSprite opened = AnimatedSprite.load("b2_2");
      if(opened != null) {
         this.sprite = opened;
      }

      if(this.propType == 16) {
         for(int i = 0; i < this.coinCount; i++) {
            if(random.nextInt(100) < this.coinChance) {
               // Coins start at x - 10 and sit 10 px apart, 16 px above the box; with three coins:
               // x - 10, x, x + 10.
               GameStage.instance.setSpawnX(this.x - 10 + i * 10);
               GameStage.instance.setSpawnY(this.y - 16);
               GameStage.instance.addCoin(this.goldType);
               GameStage.instance.player.setVanishing();
            }
         }
      } else {
         BitmapHolder[] icons = GameStage.instance.getPropIcons();
         // Props 4 to 9 share icon 4, and every other prop uses its own index, so propType must
         // fit the icons array.
         GameStage.instance.map.addObject(new Missile(this.propType, icons[this.propType >= 4 && this.propType <= 9 ? 4 : this.propType], this.x, this.y));
      }
   }

   @Override
   public final void update(int key, int touchX, int touchY) {
      if(this.sprite != null) {
         // An opened box plays its open sequence once, then leaves the map.
         if(this.state != 2) {
            this.sprite.advance();
         } else if(this.sprite.advanceOnce()) {
            GameStage.instance.map.removeObject(this);
         }
      }
   }

   @Override
   public final void draw(Renderer renderer, int viewX, int viewY) {
      if(this.sprite != null) {
         this.sprite.draw(this.x - viewX, this.y - viewY, renderer);
      }
   }

   public final int getPropType() {
      return this.propType;
   }

   public final void setPropType(int propType) {
      this.propType = propType;
   }

   public final void setGoldType(int goldType) {
      this.goldType = goldType;
   }

   public final void setCoinCount(int coinCount) {
      this.coinCount = coinCount;
   }

   public final void setCoinChance(int coinChance) {
      this.coinChance = coinChance;
   }

   public final int getType() {
      return this.type;
   }

   public final void setState(int state) {
      this.state = state;
   }
}
