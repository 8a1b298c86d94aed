/*
 * Keeps key state as bitmasks: 1 up, 2 down, 4 left, 8 right, 16 fire, and 32 and 64 for the
 * secondary and tertiary keys. press and release only record edges. latch, called once per frame,
 * turns them into currentKeys, the presses seen since the last latch, and heldKeys, which stays
 * set until a release is latched. The query methods read those two masks.
 */
package app.game;

import app.graphics.LayoutNode;

public final class KeyState {
   private static int heldKeys;
   private static int pressedKeys;
   private static int releasedKeys;
   private static int currentKeys;

   /**
    * Example: up pressed and released in the same frame leaves current at 1 and held at 0, so isUp
    * is true for one frame. A press with no release leaves held at 1 until a release is latched.
    */
   public static void latch() {
      currentKeys = pressedKeys;
      heldKeys |= pressedKeys;
      heldKeys &= ~releasedKeys;
      pressedKeys = releasedKeys = 0;
   }

   public static void press(int keyCode) {
      if(keyCode == 0) {
         return;
      }
      switch(keyCode) {
         case -21:
         case 21:
         case -6:
            pressedKeys |= 32;
            // Clearing a pending release lets a re-press within the same frame count as held.
            releasedKeys &= ~32;
            return;
         case -22:
         case 22:
         case -7:
            pressedKeys |= 64;
            releasedKeys &= ~64;
            return;
         // The digit keys 2, 8, 4, 6 and 5 (codes 50, 56, 52, 54 and 53) share bits with codes -1
         // to -4 and with the fire bit.
         case 50:  //数字2  
         case -1:
         		pressedKeys |= 0b1;
         		releasedKeys &= ~0b1;
         		return;
        case 56: //数字8
        case -2: 
        		pressedKeys |= 0b10;
        		releasedKeys &= ~0b10;
        		return;
        case 52: //数字4
        case -3: 
        		pressedKeys |= 0b100;
        		releasedKeys &= ~0b100;
        		return;

        case 54: //数字6     
        case -4: 
        		pressedKeys |= 0b1000;
        		releasedKeys &= ~0b1000;
        		return;
         case 53: //数字5
        	 pressedKeys |= 0b10000;
       		 releasedKeys &= ~0b10000;
             return;
      }
      // Other codes go through the action mapping, where 1, 6, 2, 5 and 8 map to up, down, left,
      // right and fire. A code with no mapping, or one whose lookup throws, changes nothing.
      try {
         switch(GameCanvas.toAction(keyCode)) {
            case 1:
               pressedKeys |= 1;
               releasedKeys &= ~1;
               return;
            case 6:
               pressedKeys |= 2;
               releasedKeys &= ~2;
               return;
            case 2:
               pressedKeys |= 4;
               releasedKeys &= ~4;
               return;
            case 5:
               pressedKeys |= 8;
               releasedKeys &= ~8;
               return;
            case 8:
               pressedKeys |= 16;
               releasedKeys &= ~16;
               return;
         }
      } catch(Exception e) {
         return;
      }
   }

  /**
   * A release only sets the release bit and leaves the press bit, so a press and release inside
   * one frame still reach currentKeys.
   */
  public static void release(int keyCode) {
      switch(keyCode) {
         case -21:
         case 21:
         case -6:
            releasedKeys |= 32;
            return;
         case -22:
         case 22:
         case -7:
            releasedKeys |= 64;
            return;
         case 50:  //数字2  
         case -1:
         		releasedKeys |= 0b1;
         		return;
         case 56: // 数字 8
         case -2:
        		releasedKeys |= 0b10;
        		return;
         case 52: // 数字 4
         case -3: 
        		releasedKeys |= 0b100;
        		return;
        case 54: // 数字 6
        case -4:
        		releasedKeys |= 0b1000;
        		return;
         case 53: // 数字 5
        	 	releasedKeys |= 0b10000;
        	 	return;
      }
      try {
         switch(LayoutNode.toAction(keyCode)) {
            case 1:
               releasedKeys |= 1;
               return;
            case 6:
               releasedKeys |= 2;
               return;
            case 2:
               releasedKeys |= 4;
               return;
            case 5:
               releasedKeys |= 8;
               return;
            case 8:
               releasedKeys |= 16;
               return;
         }
      } catch(Exception e) {
      }
   }

   public static boolean isUp() {
      return (currentKeys & 1) != 0;
   }

   public static boolean isDown() {
      return (currentKeys & 2) != 0;
   }

   public static boolean isLeft() {
      return (currentKeys & 4) != 0;
   }

   public static boolean isRight() {
      return (currentKeys & 8) != 0;
   }

   public static boolean isFire() {
      return (currentKeys & 16) != 0;
   }

   public static boolean isSecondary() {
      return (currentKeys & 32) != 0;
   }

   public static boolean isTertiary() {
      return (currentKeys & 64) != 0;
   }

   /**
    * These are true in the frame of a press as well as while the key stays down.
    */
   public static boolean isUpHeld() {
      return (currentKeys & 1) != 0 || (heldKeys & 1) != 0;
   }

   public static boolean isLeftHeld() {
      return (currentKeys & 4) != 0 || (heldKeys & 4) != 0;
   }

   public static boolean isRightHeld() {
      return (currentKeys & 8) != 0 || (heldKeys & 8) != 0;
   }
}
