/*
 * Base state for map objects: position, facing, health, damage, speed and spawn data, plus update,
 * draw and changeState hooks that do nothing until a subclass overrides them.
 */
package app.game;

import app.graphics.Renderer;

/** Common state of every object living in a stage. direction 2 faces left, 3 faces right. */
public abstract class Actor {
   protected int x;
   protected int y;
   protected byte direction;
   protected int health;
   protected int maxHealth;
   protected int damage;
   protected int speed;
   protected int groundY;
   protected int phase;
   protected int moveDelta;
   protected String name;
   protected int tag;
   protected int startX;

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * The base version ignores the key and touch point, so an actor that does not override it never
    * moves.
    */
   public void update(int key, int touchX, int touchY) {
   }

   /**
    * viewX and viewY are the camera offset; a subclass draws at x - viewX, y - viewY, as Box does.
    */
   public void draw(Renderer renderer, int viewX, int viewY) {
   }

   public void changeState(byte state) {
   }

   public void setDirection(byte direction) {
      this.direction = direction;
   }

   public byte getDirection() {
      return this.direction;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public void setSpeed(int speed) {
      this.speed = speed;
   }

   public void setDamage(int damage) {
      this.damage = damage;
   }

   /**
    * maxHealth is not checked here, so health may be set above it.
    */
   public void setHealth(int health) {
      this.health = health;
   }
}
