package app.game;

import app.graphics.Renderer;

/**
 * layer has no setter here, so getLayer() always returns 0.
 */
public abstract class Actor2 {
   private int layer;
   protected int x;
   protected int y;

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public abstract void update(int keyFrame, int pressedKey, int state);

   public abstract void draw(Renderer renderer, int viewX, int viewY);

   public int getLayer() {
      return this.layer;
   }

   public int getX() {
      return this.x;
   }
}
