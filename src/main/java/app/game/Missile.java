/*
 * Draws a dropped item on the map that falls and drifts while it is over free tiles. Anywhere else
 * it lingers and then removes itself. All motion happens in draw; update only defers to Actor.
 */
package app.game;

import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import app.screens.GameStage;

public final class Missile extends Actor {
   private int kind;
   private int itemX;
   private BitmapHolder sprite;
   private int itemY;
   private int age;

   public Missile(int kind, BitmapHolder icon, int itemX, int itemY) {
      this.kind = kind;
      this.itemX = itemX;
      this.itemY = itemY;
      this.sprite = icon;
   }

   @Override
   public final void update(int key, int touchX, int touchY) {
      super.update(key, touchX, touchY);
   }

   @Override
   public final void draw(Renderer renderer, int viewX, int viewY) {
      // The position becomes a tile by dividing by 16: itemX 50 and itemY 100 give column 3, row
      // 6.
      int row = this.itemY / 16;
      int column = this.itemX / 16;
      byte anchor = 3;
      // Over a free tile, the missile moves 3 px sideways per draw (by the player's current
      // direction) and 10 px down. Elsewhere it lingers for 100 draws, then removes itself.
      if(GameStage.instance.map.isFree(row, column)) {
         // The drift follows the player's direction at each draw, so it can change partway through
         // the fall.
         if(GameStage.instance.player.getDirection() == 2) {
            this.itemX -= 3;
            renderer.drawImage(this.sprite, this.itemX - viewX, (this.itemY += 10) - viewY, anchor);
         } else {
            this.itemX += 3;
            renderer.drawImage(this.sprite, this.itemX - viewX, (this.itemY += 10) - viewY, anchor);
         }
      } else if(this.age++ < 100) {
         renderer.drawImage(this.sprite, this.itemX - viewX, this.itemY - 10 - viewY, anchor);
      } else {
         GameStage.instance.map.removeEffect(this);
      }

      super.draw(renderer, viewX, viewY);
   }

   public final int getKind() {
      return this.kind;
   }

   public final int getItemX() {
      return this.itemX;
   }

   public final int getY() {
      return this.itemY;
   }
}
