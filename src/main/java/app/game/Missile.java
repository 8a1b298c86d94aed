package app.game;

import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import app.screens.GameStage;

public final class Missile extends Actor {
   private int kind;
   private int x3;
   private BitmapHolder sprite;
   private int y2;
   private int age;

   public Missile(int type, BitmapHolder arrow, int startX, int refY) {
      this.kind = type;
      this.x3 = startX;
      this.y2 = refY;
      this.sprite = arrow;
   }

   @Override
   public final void update(int key, int touchX, int touchY) {
      super.update(key, touchX, touchY);
   }

   @Override
   public final void draw(Renderer deviceControl, int viewX, int viewY) {
      // Tiles are 16 px. Row comes from y and column from x.
      int row = this.y2 / 16;
      int column = this.x3 / 16;
      byte flag = 3;
      // Over a solid tile, the missile moves 3 px sideways per draw (by the player's current
      // direction) and 10 px down. Elsewhere it lingers for 100 draws, then removes itself.
      if(GameStage.instance.map.isSolid(row, column)) {
         if(GameStage.instance.player.getDirection() == 2) {
            this.x3 -= 3;
            deviceControl.drawImage(this.sprite, this.x3 - viewX, (this.y2 += 10) - viewY, flag);
         } else {
            this.x3 += 3;
            deviceControl.drawImage(this.sprite, this.x3 - viewX, (this.y2 += 10) - viewY, flag);
         }
      } else if(this.age++ < 100) {
         deviceControl.drawImage(this.sprite, this.x3 - viewX, this.y2 - 10 - viewY, flag);
      } else {
         GameStage.instance.map.removeEffect(this);
      }

      super.draw(deviceControl, viewX, viewY);
   }

   public final int getKind() {
      return this.kind;
   }

   public final int getX3() {
      return this.x3;
   }

   public final int getY() {
      return this.y2;
   }
}
