/*
 * Runs a player skill effect that hurts enemies from the map's list. update picks the frame for
 * the kind and runs kind-specific effects on the player. For kinds other than 1 and 2, update also
 * tests hits against each EnemyAi. draw moves and draws the sprite, and for the moving kinds it
 * ends the skill after 20 draws. Ending the skill clears the player's skill and effects and
 * re-enables attack; kinds 4 and 5 also remove themselves from GameStage's player. x is 0 until
 * setX is called, and the sprite stays null until the first update.
 */
package app.game;

import app.graphics.Renderer;
import app.screens.GameStage;
import app.sprite.AnimatedSprite;
import java.util.Random;
import java.util.Vector;

/**
 * kind selects the behaviour. 1 is a wind-up that turns into 11, a sideways dash. 2 calls the
 * player's setHealth. 3 travels at the player's start y. 4 drops from above and strikes an area. 5
 * strikes an area with a chance to stun.
 */
public final class Monster {
   private static Random random = new Random();
   private int frameIndex;
   private int kind;
   private int damage;
   private int x;
   private int y;
   private AnimatedSprite[] frames;
   private GameCanvas canvas;
   private AnimatedSprite sprite;
   private GameLevel player;
   private int facing;
   private int hitCount;
   private int stunRoll;

   /**
    * The starting y depends on kind: kind 1 uses startY + 30, kind 4 a fixed 25 from which it
    * falls, kind 5 startY + 10, and any other kind startY.
    */
   public Monster(GameCanvas canvas, GameLevel player, int startY, int facing, int kind) {
      this.canvas = canvas;
      switch(kind) {
      case 1:
         y = startY + 30;
         break;
      case 4:
         y=25;break;

      case 5:
         // Fixed for this monster's lifetime, in the range 0..99. The later stunRoll <= 5 test
         // gives a stun about 6 times in 100.
         this.stunRoll = Math.abs(random.nextInt(100));
         y = startY + 10;
         break;
      case 2:
      default:
         y = startY;
      }

      this.player = player;
      this.kind = kind;
      this.facing = facing;
      this.hitCount = 0;
      this.frames = new AnimatedSprite[10];
      this.loadFrames(kind);
   }

   /**
    * Loads five pairs: each even slot is loaded and each odd slot mirrored, and the even slot is
    * rebuilt from the odd one if only the odd one exists. No frame is selected here.
    */
   private void loadFrames(int type) {
      for(int i = 0; i < this.frames.length; i += 2) {
         this.frames[i] = AnimatedSprite.load("s0" + type + "_" + i);
         this.frames[i + 1] = AnimatedSprite.loadMirrored("s0" + type + "_" + (i + 1), this.frames[i]);
         if(this.frames[i] == null && this.frames[i + 1] != null) {
            this.frames[i] = AnimatedSprite.mirror(this.frames[i + 1]);
         }
      }

   }

   public final void update() {
      switch(this.kind) {
      // The wind-up frame is chosen again on every update until its animation ends. Then the dash
      // frame is set, x shifts 30 left (facing 2) or 35 right, y moves up 20, and kind becomes 11.
      // update has no case 11, so the dash keeps that frame and only runs the hit test below.
      case 1:
         if(this.facing == 2) {
            this.frameIndex = 0;
         } else {
            this.frameIndex = 1;
         }

         this.sprite = this.frames[this.frameIndex];
         if(this.sprite.isLastAnim()) {
            if(this.facing == 2) {
               this.frameIndex = 2;
            } else {
               this.frameIndex = 3;
            }

            this.sprite = this.frames[this.frameIndex];
            if(this.facing == 2) {
               this.x -= 30;
            } else {
               this.x += 35;
            }

            this.y -= 20;
            this.kind = 11;
         }
         break;
      case 2:
         if(this.facing == 2) {
            this.frameIndex = 1;
         } else {
            this.frameIndex = 0;
         }

         this.sprite = this.frames[this.frameIndex];
         if(this.sprite.isLastAnim()) {
            int health = this.player.getHealth();
            int maxHealth = this.player.getMaxHealth();
            // Heals 20% of max health, capped at max. Example: with max 100, health 70 becomes 90,
            // while health 90 would reach 110, so 100 is set instead. This runs on every update
            // while the sprite is on its last frame.
            if((int) (health + maxHealth * 0.2D) <= maxHealth) {
               this.player.setHealth((int) (maxHealth * 0.2D + health));
            } else {
               this.player.setHealth(maxHealth);
            }

            this.player.clearSkill();
            this.player.enableAttack();
            this.player.clearEffects();
         }
         break;
      case 3:
         if(this.facing == 2) {
            this.frameIndex = 1;
         } else {
            this.frameIndex = 0;
         }

         // Kind 3 follows the player's start y on every update, so it travels level with it.
         this.y = this.player.getStartY();
         this.sprite = this.frames[this.frameIndex];
         break;
      case 4:
         if(this.facing == 2) {
            this.frameIndex = 0;
         } else {
            this.frameIndex = 1;
         }

         // The effect falls with frames 0 or 1 until y passes groundY - 10, then shows impact
         // frames 2 or 3. When the impact animation ends, it removes itself and attack is
         // re-enabled.
         if(this.y > GameStage.instance.player.groundY - 10) {
            if(this.facing == 2) {
               this.frameIndex = 2;
            } else {
               this.frameIndex = 3;
            }
         }

         this.sprite = this.frames[this.frameIndex];
         if((this.frameIndex == 2 || this.frameIndex == 3) && this.sprite.isLastAnim()) {
            GameStage.instance.player.removeEffect(this);
            this.player.enableAttack();
         }
         break;
      case 5:
         if(this.facing == 2) {
            this.frameIndex = 2;
         } else {
            this.frameIndex = 3;
         }

         this.sprite = this.frames[this.frameIndex];
         if(this.sprite.isLastAnim()) {
            this.player.enableAttack();
            GameStage.instance.player.removeEffect(this);
         }
      }

      // Kinds 1 and 2 never hit enemies. Once kind 1 turns into 11, the dash is tested.
      if(this.kind != 1 && this.kind != 2) {
         Vector enemies = GameStage.instance.map.getEnemies();

         for(int i = 0; i < enemies.size(); ++i) {
            Object element = enemies.elementAt(i);
            if(element instanceof EnemyAi) {
               EnemyAi enemy = (EnemyAi)element;
               int enemyX = enemy.getX();
               int enemyY = enemy.getY();
               // Both hit tests skip charging enemies.
               if(!enemy.isCharging()) {
                  if(this.kind != 4 && this.kind != 5) {
                     if(this.kind == 3) {
                        enemyY -= 20;
                     }

                     // The 50x10 box at the enemy's position, made relative to this effect, must
                     // touch the sprite. Enemies in state 4 are ignored, and kind 3 tests a box
                     // raised by 20 px.
                     if(this.sprite.collides(enemyX - this.x, enemyY - this.y, 50, 10) && enemy.getState() != 4) {
                        switch(this.kind) {
                        case 2:
                        case 3:
                        default:
                           break;
                        case 11:
                           // Kind 11 deals 1.2 times attack, truncated, so attack 25 gives 30.
                           // Kind 3 leaves damage at whatever value it already holds.
                           this.damage = (int) (this.player.attack + this.player.attack * 0.2D);
                           break;
                        }

                        // Each hit adds the rage gain, capped at 100: rage 95 with gain 10 becomes
                        // 100.
                        if(this.player.getRage() + this.player.getRageGain() <= 100) {
                           this.player.setRage(this.player.getRage() + this.player.getRageGain());
                        } else {
                           this.player.setRage(100);
                        }

                        enemy.startGlow();
                        enemy.takeDamage(this.damage);
                        if(this.kind == 3) {
                           enemy.setStunTimer(5000);
                           enemy.changeState((byte)7);
                        } else {
                           enemy.changeState((byte)3);
                        }

                        if(this.kind == 3) {
                           // hitCount is post-incremented, so kind 3 ends the skill on its fifth
                           // hit and restarts the count. draw also increments the same counter.
                           if(this.hitCount++ > 3) {
                              this.hitCount = 0;
                              this.player.clearSkill();
                              this.player.enableAttack();
                              this.player.clearEffects();
                           }
                        } else if(this.kind == 11) {
                           enemy.slowDown();
                           enemy.startSlowTimer();
                           this.player.clearSkill();
                           this.player.enableAttack();
                           this.player.clearEffects();
                        }
                     }
                  } else {
                     int groundY = GameStage.instance.player.groundY;
                     int playerX = GameStage.instance.player.getX();
                     int range;
                     if(this.kind == 5) {
                        range = 220;
                     } else {
                        range = 160;
                     }

                     // The area kinds hit enemies strictly within 160 px (kind 4) or 220 px (kind
                     // 5) of GameStage's player x, once this effect's y has reached groundY.
                     // Example: with player x at 300, kind 4 covers enemy x from 141 to 459.
                     if(enemyX > playerX - range && enemyX < playerX + range && this.y >= groundY) {
                        if(this.kind == 4) {
                           // Kind 4 deals twice attack; kind 5 deals 1.2 times attack, truncated.
                           this.damage = this.player.attack * 2;
                        } else {
                           this.damage = (int) (this.player.attack + this.player.attack * 0.2D);
                        }

                        // Enemies already in state 3 or 4 are skipped, so an enemy put in state 3
                        // here is not hit again while it stays in that state.
                        if(enemy.getState() != 4 && enemy.getState() != 3 && this.y >= this.player.getStartY()) {
                           if(this.kind == 5) {
                              // stunRoll is fixed at construction, so either every hit from this
                              // effect that reaches here stuns for 3000 or none does.
                              if(this.stunRoll <= 5) {
                                 enemy.setStunTimer(3000);
                                 enemy.changeState((byte)7);
                              } else {
                                 enemy.changeState((byte)3);
                              }
                           } else {
                              enemy.changeState((byte)3);
                           }

                           if(this.player.getRage() + this.player.getRageGain() <= 100) {
                              this.player.setRage(this.player.getRage() + this.player.getRageGain());
                           } else {
                              this.player.setRage(100);
                           }

                           enemy.startGlow();
                           enemy.takeDamage(this.damage);
                        }
                     }
                  }
               }
            }
         }
      }

      if(this.sprite != null) {
         this.sprite.advance();
      }

   }

   public final void draw(Renderer renderer, int viewX, int viewY) {
      if(this.sprite != null) {
         switch(this.kind) {
         case 1:
            this.sprite.draw(this.x - viewX, this.y - viewY, renderer);
            break;
        case 2:
            // Kind 2 is drawn on the player rather than at its own x and y.
            this.sprite.draw(this.player.getX() - viewX, this.player.getY() - viewY, renderer);
            break;
         case 3:
            // Kinds 3 and 11 move 10 px per draw for 20 draws, 200 px in all: right for facing 3,
            // left otherwise. After that, each draw ends the skill instead of drawing. Kind 3's
            // hits also raise this counter, so hits shorten its travel.
            if(this.hitCount++ < 20) {
               if(this.facing == 3) {
                  this.x += 10;
               } else {
                  this.x -= 10;
               }

               this.sprite.draw(this.x - viewX, this.y - viewY + 10, renderer);
            } else {
               this.player.clearSkill();
               this.player.enableAttack();
               this.player.clearEffects();
            }
            break;
         case 4:
        	// Kind 4 falls 30 px per draw until it reaches groundY. From y 25 with ground at 200
        	// it takes 6 draws to reach 205, after which it is drawn 5 px lower.
        	if (GameStage.instance.player.groundY > this.y) {
        	        this.sprite.draw(this.x - viewX, (this.y += 30) - viewY, renderer);
        	      } else {
        	        this.sprite.draw(this.x - viewX, this.y + 5 - viewY, renderer);
        	   	}
            break;
         case 5:
            this.sprite.draw(this.x - viewX, this.y - viewY, renderer);
            break;
         case 11:
            if(this.hitCount++ < 20) {
               if(this.facing == 3) {
                  this.x += 10;
               } else {
                  this.x -= 10;
               }

               this.sprite.draw(this.x - viewX, this.y - viewY - 20, renderer);
            } else {
               this.player.clearSkill();
               this.player.enableAttack();
               this.player.clearEffects();
            }
         }
      }

   }

   public final void setX(int newX) {
      this.x = newX;
      // Kind 1 is offset 20 px: facing 2 gives newX - 20, and any other facing gives newX + 20.
      if(this.kind == 1) {
         if(this.facing == 2) {
            this.x = newX - 20;
         } else {
            this.x = newX + 20;
         }
      }

   }
}
