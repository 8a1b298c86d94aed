/*
 * Acts as the game's display and main loop. The constructor records the screen size, starts on a
 * logo screen and launches a thread that runs run(). Input callbacks only record state: KeyState
 * bits, the last action code, the pointer position and GameStage's ready flags. Once per frame the
 * loop thread passes that state to the screen chain, repaints and latches KeyState. Screens form a
 * chain headed by state: pushState appends, popState drops the last one and setState replaces the
 * head. Each change shows the ad only when the screen it names is a GameStage.
 */
package app.game;

import app.graphics.LayoutNode;
import app.graphics.Renderer;
import app.graphics.TextMetrics;
import app.screens.GameStage;
import app.screens.LogoScreen;
import app.screens.PauseScreen;
import game.core.Config;
import game.core.HudRenderer;
import game.core.SoundManager;
import game.core.Widget;
import game.act.ActionGameActvity;

public final class GameCanvas extends LayoutNode implements Runnable {
   private static GameCanvas instance;
   public static boolean touchEnabled;
   private static TextMetrics smallFont = TextMetrics.get(0, 0, 8);
   public static TextMetrics defaultFont = TextMetrics.get(0, 0, 0);
   private static TextMetrics largeBoldFont = TextMetrics.get(32, 1, 16);
   /**
    * This is the target frame time in ms; run sleeps for whatever is left of it, so 50 gives at
    * most 20 frames per second.
    */
   public long frameDelay;
   private boolean running;
   public int tick;
   public int secondPointerEvent;
   public SoundManager engine;
   private Renderer graphics;
   /**
    * When true, a tap is used up after one update; when false, the pointer position is left in
    * place for later frames.
    */
   private boolean dirty;
   private int pointerX;
   private int pointerY;
   private Widget state;
   /**
    * Holds the last key action: a KeyState-style bit on a press, 99 after any release.
    */
   private int action;

   public GameCanvas() {
      this.frameDelay = 50L;
      this.running = true;
      this.engine = null;
      this.dirty = true;
      this.engine = SoundManager.getInstance();
      this.markLaidOut();
      this.state = new LogoScreen(this);
      Widget.screenWidth = this.getWidth();
      Widget.screenHeight = this.getHeight();
      Config.screenWidth = this.getWidth();
      Config.screenHeight = this.getHeight();

      // The thread is started last, so run() sees the first screen and the screen sizes already
      // set.
      instance = this;
      (new Thread(this)).start();
   }

   @Override
   public final void keyPressed(int keyCode) {
      if(!this.running) {
         return;
      } else {
         KeyState.press(keyCode);
         int action;
         // These codes map to the same bits that KeyState uses. -999 marks a code with no fixed
         // bit, which is then resolved by keyBit().
         switch(keyCode) {
            case -7:
               action = 64;
               break;
            case -6:
               action = 32;
               break;
            case -5:
               action = 16;
               break;
            case -4:
               action = 8;
               break;
            case -3:
               action = 4;
               break;
            case -2:
               action = 2;
               break;
            case -1:
               action = 1;
               break;
            default:
               action = -999;
         }

         if(action == -999) {
            action = HudRenderer.keyBit(keyCode);
         }

         this.action = action;
         // With touch enabled, keys also drive GameStage flags: -1 jump, -5 attack, -3 skill 0 and
         // -4 skill 2. Any key release clears them.
         if(touchEnabled) {
            if(keyCode == -1) {
               GameStage.instance.setJumpReady(true);
            }

            if(keyCode == -5) {
               GameStage.instance.setAttackReady(true);
            }

            if(keyCode == -3) {
               GameStage.instance.setSkillReady(true);
               GameStage.instance.setSkillIndex(0);
            }

            if(keyCode == -4) {
               GameStage.instance.setSkillReady(true);
               GameStage.instance.setSkillIndex(2);
            }
         }

      }
   }

   @Override
   public final void pointerPressed(int x, int y) {
	      this.pointerX = x;
	      this.pointerY = y;
	      
	      if(touchEnabled) {
	         // Both buttons sit at fixed offsets from the bottom-right corner: jump at (width-145,
	         // height-105) and attack at (width-65, height-105), each 50x50. On a 480x800 canvas,
	         // jump is at (335, 695). A press only sets flags; dragging and releasing clear them.
	         if(HudRenderer.containsPoint(x, y, this.getWidth() - 145, this.getHeight() - 105, 50, 50)) {
	            GameStage.instance.setJumpReady(true);
	         }
	         
	         if(HudRenderer.containsPoint(x, y, this.getWidth() - 65, this.getHeight() - 105, 50,50) || KeyState.isFire()) {
	            GameStage.instance.setAttackReady(true);
	         }

	      }
	}

   /**
    * This must run before getTextFont, which reads the stored renderer.
    */
   public final void setGraphics(Renderer g) {
      this.graphics = g;
      this.state.paintAll(g);
      g.setColor(-1);
   }

   public final void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public final void setState(Widget panel) {
      this.state = panel;
      ActionGameActvity.setAdVisible(panel instanceof GameStage);
   }

   @Override
   public final void keyReleased(int keyCode) {
      KeyState.release(keyCode);
      this.action = 99;
      if(touchEnabled) {
         if(GameStage.instance.isJumpReady()) {
            GameStage.instance.setJumpReady(false);
         }

         if(GameStage.instance.isAttackReady()) {
            GameStage.instance.setAttackReady(false);
         }

         if(GameStage.instance.isSkillReady()) {
            GameStage.instance.setSkillReady(false);
         }
      }

   }

   @Override
   public final void pointerDragged(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
      if(touchEnabled) {
         if(HudRenderer.containsPoint(x, y, this.getWidth() - 145, this.getHeight() - 105, 50, 50)) {
            GameStage.instance.setJumpReady(true);
         } else {
            GameStage.instance.setJumpReady(false);
         }

         if(HudRenderer.containsPoint(x, y, this.getWidth() - 65, this.getHeight() - 105, 50, 50) || KeyState.isFire()) {
            GameStage.instance.setAttackReady(true);
         } else {
            GameStage.instance.setAttackReady(false);
         }

      }
   }

   public final void pushState(Widget panel) {
      if(this.state == null) {
         this.state = panel;
      } else {
         // When a screen is already present, the new one is appended to the chain, so the older
         // screens stay behind it.
         this.state.append(panel);
      }

      ActionGameActvity.setAdVisible(panel instanceof GameStage);
   }

   @Override
   public final void pointerReleased() {
      this.pointerY = this.pointerX = -1;
      if(touchEnabled) {
         if(GameStage.instance.isJumpReady()) {
            GameStage.instance.setJumpReady(false);
         }

         if(GameStage.instance.isAttackReady()) {
            GameStage.instance.setAttackReady(false);
         }

      }
   }

   public final void popState() {

	      Widget current = this.state;
	      Widget previous = null;

	      // Walks to the last screen in the chain. With a single screen, previous stays null and
	      // nothing is removed.
	      while(current.getNext() != null) {
	         previous = current;
	         current = current.getNext();
	      }

	      // the state before the last one drops its successor
	      if(previous != null) {
	         previous.detach();
	         ActionGameActvity.setAdVisible(previous instanceof GameStage);
	      }
	   }

   public final void openMenu() {
      this.pushState(new PauseScreen(this));
   }

   public final TextMetrics getTextFont() {
      return this.graphics.getMetrics();
   }

   @Override
   public final void run() {
      while(true) {
         if(this.running) {
            long startTime = System.currentTimeMillis();

            // The pointer is copied first, so the comparison below can tell whether a tap arrived
            // on the input thread during the update.
            int tapX = this.pointerX;
            int tapY = this.pointerY;
            this.state.updateTail(this.action, tapX, tapY);
            // Moving the pointer far off-screen after the update makes a tap count for one frame
            // only. A tap that arrived during the update is kept for the next one.
            if(this.dirty && this.pointerX == tapX && this.pointerY == tapY) {
               this.pointerX = 99999;
               this.pointerY = 99999;
            }

            this.repaint();
            // Latching after the update means each update reads the keys latched at the end of the
            // previous frame.
            KeyState.latch();

            long endTime = System.currentTimeMillis();
            long elapsed = endTime - startTime;

            try {
               // Example: a frame that takes 12 ms leaves a 38 ms sleep, and a frame over 50 ms
               // starts the next one at once. An interrupt also just starts the next frame.
               if(elapsed < this.frameDelay) {
                  Thread.sleep(this.frameDelay - elapsed);
               }
               continue;
            } catch(InterruptedException e) {
               continue;
            }
         }

         // This is reached only once running is false, and the thread then ends.
         return;
      }
   }
}
