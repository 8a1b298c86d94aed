/*
 * Lets the player pick one of twenty stages and start it. The constructor loads images and the
 * saved record through loadPlayerInfo, then fixes how far right the selection may go. Each update
 * reads keys and taps to start, go back or step the selection, moving a strip of stage panels 10
 * pixels per call while a step runs, and starting builds a GameStage from the saved stats. Each
 * paint draws the frame, the scrolling description for the selection's scene, the panel strip with
 * labels, and a lock overlay when the selection is past the unlocked stage.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.RecordStore;
import game.core.TiledPainter;
import game.core.Widget;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stage selection screen drawn on a 480x320 area centred on the canvas. (getWidth() - 480 >> 1)
 * is that area's left edge, because shift binds looser than minus: a 640-wide screen gives 80. The
 * twenty stages form four scenes of five.
 */
public final class StageSelectScene extends Widget {
   /**
    * marqueeWrapX and marqueeStartX are static, so every construction rewrites both bounds from
    * the current screen width.
    */
   private static int marqueeWrapX;
   private static int marqueeStartX;
   /**
    * Index 0 to 19 of the highlighted stage; update clamps it to that range, and paint's lock
    * overlay compares it with unlockedStage.
    */
   private int selectedStage;
   /**
    * Index into stageDescriptions, changed only by updateDescription.
    */
   private int descriptionIndex;
   /**
    * At most one of the two scroll flags is set, because a step is only taken when neither is;
    * while one is set, update moves scrollOffset by 10 per call.
    */
   private boolean scrollingBack;
   private boolean scrollingForward;
   /**
    * Offset at the moment a step was taken, shifted by 14 against the direction of travel; the
    * stop tests compare scrollOffset with it plus or minus a panel width.
    */
   private int scrollTarget;
   private boolean backPressed;
   /**
    * Shared by back and start. The test pressTicks++ > 5 also runs in the update that arms a
    * button, so the action comes on the seventh update counting that one, after which it returns
    * to 0.
    */
   private int pressTicks;
   private boolean startPressed;
   private int savedSkillPoints;
   private int savedStartX;
   private int savedStartY;
   private int savedSummonValue;
   private int savedTransformTime;
   private int savedTransformAttack;
   /**
    * Raw saved record, or null when none was found; starting copies the full saved stats only when
    * it is non-null, even if reading stopped part way.
    */
   private byte[] recordData;
   private int savedStageIndex;
   /**
    * Lets paint recompute subStageNumber from the selection. It is cleared at the start of each
    * scroll update and set near the stop point, and it keeps its last value once scrolling ends.
    */
   private boolean updateSubStage;
   private BitmapHolder[] sceneImages = new BitmapHolder[4];
   private BitmapHolder[] stageImages = new BitmapHolder[20];
   private BitmapHolder[] sceneNameImages = new BitmapHolder[4];
   private int[] savedEquippedSkillIds = new int[6];
   private int[] savedSlotOccupied = new int[6];
   private int[] savedSkillStates = new int[6];
   /**
    * Parameter array passed to GameStage. Slot 11 comes only from the record's last int. Slots 0
    * to 10 are rewritten at start: all from the save when a record exists, otherwise only slots 0
    * to 2 from the field defaults, so without a record slot 2 goes from 80 to 150.
    */
   private int[] stageParams = new int[]{500, 30, 80, 5, 15, 60, 80, 248, 0, 0, 0, 0};
   private int[] savedUpgradeCounters = new int[16];
   /**
    * Highest startable stage, read from the record; with no record only stage 0 can be started,
    * and stage 1 can be viewed locked.
    */
   private int unlockedStage = 0;
   /**
    * Horizontal shift of the whole panel strip; panel i is drawn at the area's left edge plus this
    * offset plus i times the panel's width.
    */
   private int scrollOffset = 73;
   private int scrollSpeed = 0;
   /**
    * Pixels the description moves left on each paint, so its speed follows the paint rate rather
    * than update.
    */
   private int marqueeSpeed = 2;
   private int savedGold = 0;
   private int savedMaxHealth = 500;
   private int savedMaxMana = 150;
   private int savedAttack = 30;
   /**
    * Number drawn after the separator on every panel; paint sets it to the selection's place in
    * its group of five, 1 to 5.
    */
   private int subStageNumber = 1;
   private GameCanvas canvas;
   private BitmapHolder backgroundImage;
   private BitmapHolder selectFrameImage;
   private BitmapHolder arrowImage;
   private BitmapHolder marqueeImage;
   private BitmapHolder startImage;
   private BitmapHolder startPressedImage;
   private BitmapHolder backImage;
   private BitmapHolder backPressedImage;
   private BitmapHolder panelImage;
   private BitmapHolder lockedImage;
   private BitmapHolder titleImage;
   private BitmapHolder digitsImage;
   private BitmapHolder stageLabelImage;
   private BitmapHolder separatorImage;
   private int marqueeX;
   /**
    * Rightmost stage the selection can reach by stepping right.
    */
   private int lastSelectableStage;
   private String[] stageDescriptions;

   public StageSelectScene(GameCanvas canvas) {
      this.canvas = canvas;
      this.backgroundImage = HudRenderer.ensureImage(this.backgroundImage, "/image/select_bg.png");
      this.selectFrameImage = HudRenderer.ensureImage(this.selectFrameImage, "/image/select.png");
      this.arrowImage = HudRenderer.ensureImage(this.arrowImage, "/image/jiantou.png");
      this.marqueeImage = HudRenderer.ensureImage(this.marqueeImage, "/image/Marquee.png");
      this.startImage = HudRenderer.ensureImage(this.startImage, "/image/start.png");
      this.startPressedImage = HudRenderer.ensureImage(this.startPressedImage, "/image/start_1.png");
      this.backImage = HudRenderer.ensureImage(this.backImage, "/image/back.png");
      this.backPressedImage = HudRenderer.ensureImage(this.backPressedImage, "/image/back_1.png");
      this.panelImage = HudRenderer.ensureImage(this.panelImage, "/image/m.png");
      this.lockedImage = HudRenderer.ensureImage(this.lockedImage, "/image/wqt.png");
      this.titleImage = HudRenderer.ensureImage(this.titleImage, "/image/stageSelect.png");
      this.digitsImage = HudRenderer.ensureImage(this.digitsImage, "/image/number5.png");
      this.stageLabelImage = HudRenderer.ensureImage(this.stageLabelImage, "/image/stage.png");
      this.separatorImage = HudRenderer.ensureImage(this.separatorImage, "/image/hg.png");

      for(int i = 0; i < this.sceneImages.length; ++i) {
         this.sceneImages[i] = HudRenderer.ensureImage(this.sceneImages[i], "/image/scene_" + i + ".png");
      }

      for(int i = 0; i < this.sceneImages.length; ++i) {
         this.sceneNameImages[i] = HudRenderer.ensureImage(this.sceneNameImages[i], "/image/sceneName_" + i + ".png");
      }

      // Each panel reuses its group's scene image, so stages 5 to 9 all draw sceneImages[1]; the
      // array holds twenty references to four bitmaps.
      for(int i = 0; i < this.stageImages.length; ++i) {
         if(i < 5) {
            this.stageImages[i] = this.sceneImages[0];
         } else if(i < 10 && i >= 5) {
            this.stageImages[i] = this.sceneImages[1];
         } else if(i < 15 && i >= 10) {
            this.stageImages[i] = this.sceneImages[2];
         } else if(i < 20 && i >= 15) {
            this.stageImages[i] = this.sceneImages[3];
         }
      }

      // On a 480-wide canvas the marquee starts at x 410 and wraps against x 80.
      this.marqueeX = (canvas.getWidth() - 480 >> 1) + 410;
      marqueeStartX = (canvas.getWidth() - 480 >> 1) + 410;
      marqueeWrapX = (canvas.getWidth() - 480 >> 1) + 80;
      this.loadPlayerInfo();
      // The selection may go one stage past the unlocked one, so the next stage can be seen behind
      // the lock overlay; at 19 there is no further stage.
      if(this.unlockedStage == 19) {
         this.lastSelectableStage = this.unlockedStage;
      } else {
         this.lastSelectableStage = this.unlockedStage + 1;
      }

      this.stageDescriptions = new String[]{
         "In the primary forest in the east mainland of Tai Lun, the strong trees have formed natural cover.The branches and leaves have covered sunlight.The evil thing in the forest are in succession riot.The surface quite is probably early sign of the storm approaching.",
         "The dead\'s paradise,the  livings\'  hell.The graveyard that is located in the south of the west of mainland once buried innumerable livinging.At present,the dead\'s return indicates  the approach of disaster.The crying call has already spread a mainland.",
         "Warm sunlight, endless cornfield.Going through all these is the end that leads to an evil way.",
         "Gathered miracle in the world of mankind\'s civilization and spirit sorcery,the inhumation ground of the absolute being unreal of ancient.The back of bright fire covers with the shadow from hell."
      };
   }

   /**
    * Reads the record as 47 big-endian ints (188 bytes) in a fixed order: stage index, gold, skill
    * points, health, attack, mana, counters 0 to 8, summon value, transform time and attack,
    * counters 9 to 15, start x and y, unlocked stage, six equipped skill ids, six slot flags, six
    * skill states and stageParams[11]. The order must match whatever wrote the record. If reading
    * fails, for example on a shorter record, the trace is printed and fields not yet reached keep
    * their defaults.
    */
   private void loadPlayerInfo() {
      this.recordData = RecordStore.loadRecord("playerInformation");
      if(this.recordData != null) {
         DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(this.recordData));

         try {
            this.savedStageIndex = dataStream.readInt();
            this.savedGold = dataStream.readInt();
            this.savedSkillPoints = dataStream.readInt();
            this.savedMaxHealth = dataStream.readInt();
            this.savedAttack = dataStream.readInt();
            this.savedMaxMana = dataStream.readInt();
            this.savedUpgradeCounters[0] = dataStream.readInt();
            this.savedUpgradeCounters[1] = dataStream.readInt();
            this.savedUpgradeCounters[2] = dataStream.readInt();
            this.savedUpgradeCounters[3] = dataStream.readInt();
            this.savedUpgradeCounters[4] = dataStream.readInt();
            this.savedUpgradeCounters[5] = dataStream.readInt();
            this.savedUpgradeCounters[6] = dataStream.readInt();
            this.savedUpgradeCounters[7] = dataStream.readInt();
            this.savedUpgradeCounters[8] = dataStream.readInt();
            this.savedSummonValue = dataStream.readInt();
            this.savedTransformTime = dataStream.readInt();
            this.savedTransformAttack = dataStream.readInt();
            this.savedUpgradeCounters[9] = dataStream.readInt();
            this.savedUpgradeCounters[10] = dataStream.readInt();
            this.savedUpgradeCounters[11] = dataStream.readInt();
            this.savedUpgradeCounters[12] = dataStream.readInt();
            this.savedUpgradeCounters[13] = dataStream.readInt();
            this.savedUpgradeCounters[14] = dataStream.readInt();
            this.savedUpgradeCounters[15] = dataStream.readInt();
            this.savedStartX = dataStream.readInt();
            this.savedStartY = dataStream.readInt();
            this.unlockedStage = dataStream.readInt();
            this.savedEquippedSkillIds[0] = dataStream.readInt();
            this.savedEquippedSkillIds[1] = dataStream.readInt();
            this.savedEquippedSkillIds[2] = dataStream.readInt();
            this.savedEquippedSkillIds[3] = dataStream.readInt();
            this.savedEquippedSkillIds[4] = dataStream.readInt();
            this.savedEquippedSkillIds[5] = dataStream.readInt();
            this.savedSlotOccupied[0] = dataStream.readInt();
            this.savedSlotOccupied[1] = dataStream.readInt();
            this.savedSlotOccupied[2] = dataStream.readInt();
            this.savedSlotOccupied[3] = dataStream.readInt();
            this.savedSlotOccupied[4] = dataStream.readInt();
            this.savedSlotOccupied[5] = dataStream.readInt();

            for(int i = 0; i < this.savedSkillStates.length; ++i) {
               this.savedSkillStates[i] = dataStream.readInt();
            }

            this.stageParams[11] = dataStream.readInt();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   // Switches the scrolling description when the selection enters another scene group
   private void updateDescription(int stage, int direction) {
      // A step right (direction 0) changes the text on reaching 0, 5, 10 or 15, so 4 to 5 shows
      // description 1; a step left (direction 1) does so on reaching 4, 9, 14 or 15, so 5 to 4
      // shows description 0. Each listed stage restarts the marquee at its start position; other
      // stages leave both alone.
      if(direction == 0) {
         switch(stage) {
         case 0:
            this.descriptionIndex = 0;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         case 5:
            this.descriptionIndex = 1;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         case 10:
            this.descriptionIndex = 2;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         case 15:
            this.descriptionIndex = 3;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         default:
            break;
         }
      } else if(direction == 1) {
         switch(stage) {
         case 4:
            this.descriptionIndex = 0;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         case 9:
            this.descriptionIndex = 1;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         case 14:
            this.descriptionIndex = 2;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         case 15:
            this.descriptionIndex = 3;
            this.marqueeX = (this.canvas.getWidth() - 480 >> 1) + 410;
            break;
         default:
            break;
         }
      }

   }

   /**
    * Picks the name image of the selected stage's group and draws that one image 230 pixels into
    * each of the twenty panels, so every panel shows the selected scene's name.
    */
   private void drawSceneNames(Renderer renderer) {
      int sceneIndex = 0;
      if(this.selectedStage < 5) {
         sceneIndex = 0;
      } else if(this.selectedStage >= 5 && this.selectedStage < 10) {
         sceneIndex = 1;
      } else if(this.selectedStage >= 10 && this.selectedStage < 15) {
         sceneIndex = 2;
      } else if(this.selectedStage >= 15 && this.selectedStage < 20) {
         sceneIndex = 3;
      }

      for(int i = 0; i < this.stageImages.length; ++i) {
         renderer.drawImage(this.sceneNameImages[sceneIndex], (this.canvas.getWidth() - 480 >> 1) + 230 + this.scrollOffset + this.stageImages[i].bitmap.getWidth() * i, (this.canvas.getHeight() - 320 >> 1) + 180, 3);
      }

   }

   @Override
   public final void update(int key, int touchX, int touchY) {
      // Tapping anywhere in the stage window starts an unlocked stage at once, without the press
      // delay the start button uses; a locked selection ignores the tap.
      if(HudRenderer.containsPoint(touchX, touchY, (this.canvas.getWidth() - 480 >> 1) + 72, (this.canvas.getHeight() - 320 >> 1) + 70, 338, 138) && this.selectedStage <= this.unlockedStage) {
         if(this.recordData != null) {
            this.stageParams[0] = this.savedMaxHealth;
            this.stageParams[1] = this.savedAttack;
            this.stageParams[2] = this.savedMaxMana;
            this.stageParams[3] = this.savedSummonValue;
            this.stageParams[4] = this.savedTransformTime;
            this.stageParams[5] = this.savedTransformAttack;
            this.stageParams[6] = this.savedStartX;
            this.stageParams[7] = this.savedStartY;
            this.stageParams[8] = this.unlockedStage;
            this.stageParams[9] = 0;
            this.stageParams[10] = this.savedSkillPoints;
         } else {
            this.stageParams[0] = this.savedMaxHealth;
            this.stageParams[1] = this.savedAttack;
            this.stageParams[2] = this.savedMaxMana;
         }

         this.canvas.setState(new GameStage(this.canvas, this.selectedStage, this.savedGold, this.stageParams, this.savedEquippedSkillIds, this.savedSlotOccupied, this.savedSkillStates));
      }

      // The chain gives back priority over start, then right, then left, so one update takes at
      // most one of these actions, and a step is refused while a scroll is still running.
      if(KeyState.isTertiary() || HudRenderer.containsPoint(touchX, touchY, (this.canvas.getWidth() + 480 >> 1) - 80, (this.canvas.getHeight() + 320 >> 1) - 35, 75, 30)) {
         this.backPressed = true;
      } else if(KeyState.isSecondary() || HudRenderer.containsPoint(touchX, touchY, (this.canvas.getWidth() - 480 >> 1) + 10, (this.canvas.getHeight() + 320 >> 1) - 35, 75, 30)) {
         this.startPressed = true;
      } else if((KeyState.isRight() || HudRenderer.containsPoint(touchX, touchY, (this.canvas.getWidth() + 480 >> 1) - 60, (this.canvas.getHeight() - 320 >> 1) + 110, 50, 60)) && this.selectedStage < this.lastSelectableStage && !this.scrollingForward && !this.scrollingBack) {
         if(!this.scrollingBack) {
            this.scrollingForward = true;
         }

         this.scrollTarget = this.scrollOffset + 14;
         ++this.selectedStage;
         if(this.selectedStage > 19) {
            this.selectedStage = 19;
         }

         // Called after the increment, so it sees the stage being entered.
         this.updateDescription(this.selectedStage, 0);
      } else if((KeyState.isLeft() || HudRenderer.containsPoint(touchX, touchY, (this.canvas.getWidth() - 480 >> 1) + 10, (this.canvas.getHeight() - 320 >> 1) + 110, 50, 60)) && this.selectedStage > 0 && !this.scrollingBack && !this.scrollingForward) {
         this.scrollTarget = this.scrollOffset - 14;
         if(!this.scrollingForward) {
            this.scrollingBack = true;
         }

         --this.selectedStage;
         if(this.selectedStage < 0) {
            this.selectedStage = 0;
         }

         this.updateDescription(this.selectedStage, 1);
      }

      // With 300-pixel panels, a step right from offset 73 sets the target to 87 and stops once
      // the offset is below 87 - 300 = -213. The tests run before the move, so the first offset
      // below that, -217, still gets one more -10, and the strip ends at -227. updateSubStage
      // turns on once the offset is below -193, 20 pixels before the stop point.
      if(this.scrollingForward) {
         this.scrollSpeed = -10;
         this.updateSubStage = false;
         if(this.scrollOffset < this.scrollTarget + -this.stageImages[0].bitmap.getWidth() + 20) {
            this.updateSubStage = true;
         }

         if(this.scrollOffset < this.scrollTarget + -this.stageImages[0].bitmap.getWidth()) {
            this.scrollingForward = false;
         }

         this.scrollOffset += this.scrollSpeed;
      }

      // Mirrors the forward case: the target is the start offset minus 14, and updateSubStage
      // turns on once the offset exceeds target + 30, which is 16 past where the step began and is
      // reached after two moves.
      if(this.scrollingBack) {
         this.scrollSpeed = 10;
         this.updateSubStage = false;
         if(this.scrollOffset > this.scrollTarget + 30) {
            this.updateSubStage = true;
         }

         if(this.scrollOffset > this.scrollTarget + this.stageImages[0].bitmap.getWidth()) {
            this.scrollingBack = false;
         }

         this.scrollOffset += this.scrollSpeed;
      }

      // Back and start share pressTicks, so while both are armed each update advances it twice.
      if(this.backPressed && this.pressTicks++ > 5) {
         this.canvas.popState();
         this.backPressed = false;
         this.pressTicks = 0;
      }

      // The start delay ends with a start only if the selection is unlocked; otherwise the flag
      // and counter are simply cleared.
      if(this.startPressed && this.pressTicks++ > 5) {
         this.startPressed = false;
         if(this.selectedStage <= this.unlockedStage) {
            // With a record, slots 0 to 10 receive the saved stats, with slot 8 getting the
            // unlocked stage and slot 9 zero.
            if(this.recordData != null) {
               this.stageParams[0] = this.savedMaxHealth;
               this.stageParams[1] = this.savedAttack;
               this.stageParams[2] = this.savedMaxMana;
               this.stageParams[3] = this.savedSummonValue;
               this.stageParams[4] = this.savedTransformTime;
               this.stageParams[5] = this.savedTransformAttack;
               this.stageParams[6] = this.savedStartX;
               this.stageParams[7] = this.savedStartY;
               this.stageParams[8] = this.unlockedStage;
               this.stageParams[9] = 0;
               this.stageParams[10] = this.savedSkillPoints;
            } else {
               this.stageParams[0] = this.savedMaxHealth;
               this.stageParams[1] = this.savedAttack;
               this.stageParams[2] = this.savedMaxMana;
            }

            this.canvas.setState(new GameStage(this.canvas, this.selectedStage, this.savedGold, this.stageParams, this.savedEquippedSkillIds, this.savedSlotOccupied, this.savedSkillStates));
         }

         this.pressTicks = 0;
      }

   }

   @Override
   public final void paint(Renderer renderer) {
      renderer.setColor(0);
      renderer.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      renderer.drawImage(this.backgroundImage, this.canvas.getWidth() - 480 >> 1, this.canvas.getHeight() - 320 >> 1, 0);
      if(this.selectedStage > 0) {
         renderer.drawImageRegion(this.arrowImage, 0, 0, 29, 51, 3, (this.canvas.getWidth() - 480 >> 1) + 30, (this.canvas.getHeight() - 320 >> 1) + 140, 3);
      }

      if(this.selectedStage < 19) {
         renderer.drawImageRegion(this.arrowImage, 0, 0, 29, 51, 0, (this.canvas.getWidth() + 480 >> 1) - 30, (this.canvas.getHeight() - 320 >> 1) + 140, 3);
      }

      // Bottom band: a 91-pixel cap at each end, the right one drawn with transform 2 against the
      // area's right edge, and between them four 67-pixel pieces at 92 to 360 plus a 31-pixel
      // piece that ends at 391.
      renderer.drawImageRegion(this.marqueeImage, 0, 20, 91, 40, 0, (this.canvas.getWidth() - 480 >> 1) + 1, (this.canvas.getHeight() + 320 >> 1) - 40, 0);
      renderer.drawImageRegion(this.marqueeImage, 0, 20, 91, 40, 2, (this.canvas.getWidth() + 480 >> 1) + 2, (this.canvas.getHeight() + 320 >> 1) - 40, 24);
      renderer.drawImageRegion(this.marqueeImage, 91, 41, 67, 19, 0, (this.canvas.getWidth() - 480 >> 1) + 92, (this.canvas.getHeight() + 320 >> 1) - 19, 0);
      renderer.drawImageRegion(this.marqueeImage, 91, 41, 67, 19, 0, (this.canvas.getWidth() - 480 >> 1) + 159, (this.canvas.getHeight() + 320 >> 1) - 19, 0);
      renderer.drawImageRegion(this.marqueeImage, 91, 41, 67, 19, 0, (this.canvas.getWidth() - 480 >> 1) + 226, (this.canvas.getHeight() + 320 >> 1) - 19, 0);
      renderer.drawImageRegion(this.marqueeImage, 91, 41, 67, 19, 0, (this.canvas.getWidth() - 480 >> 1) + 293, (this.canvas.getHeight() + 320 >> 1) - 19, 0);
      renderer.drawImageRegion(this.marqueeImage, 91, 41, 31, 19, 0, (this.canvas.getWidth() - 480 >> 1) + 360, (this.canvas.getHeight() + 320 >> 1) - 19, 0);
      renderer.drawImage(this.titleImage, (this.canvas.getWidth() - 480 >> 1) + 240, (this.canvas.getHeight() - 320 >> 1) + 35, 3);
      TiledPainter.drawTiled(renderer, (this.canvas.getWidth() - 480 >> 1) + 66, (this.canvas.getHeight() - 320 >> 1) + 64, 350, 151, this.selectFrameImage);
      renderer.drawImage(this.startImage, (this.canvas.getWidth() - 480 >> 1) + 10, (this.canvas.getHeight() + 320 >> 1) - 35, 0);
      renderer.drawImage(this.backImage, (this.canvas.getWidth() + 480 >> 1) - 10, (this.canvas.getHeight() + 320 >> 1) - 35, 24);
      if(this.backPressed) {
         renderer.drawImage(this.backPressedImage, (this.canvas.getWidth() + 480 >> 1) - 10, (this.canvas.getHeight() + 320 >> 1) - 35, 24);
      }

      if(this.startPressed) {
         renderer.drawImage(this.startPressedImage, (this.canvas.getWidth() - 480 >> 1) + 10, (this.canvas.getHeight() + 320 >> 1) - 35, 0);
      }

      TiledPainter.drawTiled(renderer, (this.canvas.getWidth() - 480 >> 1) + 73, (this.canvas.getHeight() + 320 >> 1) - 100, 340, 40, this.panelImage);
      renderer.reset();
      // The description scrolls inside a 330 by 40 clip that starts 80 pixels into the area, and
      // it is raised by half the line height so it sits around y 240.
      String description = this.stageDescriptions[this.descriptionIndex];
      int textY = (this.canvas.getHeight() - 320 >> 1) + 240;
      int clipX = (this.canvas.getWidth() - 480 >> 1) + 80;
      int clipY = (this.canvas.getHeight() - 320 >> 1) + 220;
      renderer.setColor(-1);
      int textWidth = renderer.getMetrics().measureString(description);
      int fontHeight = renderer.getMetrics().getLineHeight();
      // On a 480-wide canvas, a 1000-pixel description starts at x 410 and moves 2 pixels per
      // paint. It resets on the 666th paint, when marqueeX reaches -922 and 1000 - 922 = 78 is
      // below 80.
      this.marqueeX -= this.marqueeSpeed;
      // Wraps once the text's right end (marqueeX + textWidth) passes marqueeWrapX.
      if(textWidth + this.marqueeX < marqueeWrapX) {
         this.marqueeX = marqueeStartX;
      }

      renderer.setClip(clipX, clipY, 330, 40);
      renderer.drawText(description, this.marqueeX, textY - fontHeight / 2, 20);
      renderer.setClip(-1, -1, -1, -1);
      // Panels and their labels are drawn inside the stage window, the same rectangle whose tap
      // starts a stage.
      renderer.setClip((this.canvas.getWidth() - 480 >> 1) + 72, (this.canvas.getHeight() - 320 >> 1) + 70, 338, 138);
      renderer.setColor(-1);
      renderer.reset();

      // For panel i the labels sit at fixed offsets from its left edge: stage label at 180, group
      // number (1 to 4, from i) at 250, separator at 278 and subStageNumber at 300. Panel 7, for
      // instance, shows group 2.
      for(int i = 0; i < this.stageImages.length; ++i) {
         renderer.drawImage(this.stageImages[i], (this.canvas.getWidth() - 480 >> 1) + this.scrollOffset + this.stageImages[i].bitmap.getWidth() * i, (this.canvas.getHeight() - 320 >> 1) + 70, 0);
         renderer.drawImage(this.stageLabelImage, (this.canvas.getWidth() - 480 >> 1) + 180 + this.scrollOffset + this.stageImages[i].bitmap.getWidth() * i, (this.canvas.getHeight() - 320 >> 1) + 130, 0);
         String chapterText = String.valueOf(i < 5 ? 1 : (i >= 5 && i < 10 ? 2 : (i >= 10 && i < 15 ? 3 : 4)));
         HudRenderer.drawImageText(renderer, chapterText, this.digitsImage, (this.canvas.getWidth() - 480 >> 1) + 250 + this.scrollOffset + this.stageImages[i].bitmap.getWidth() * i, (this.canvas.getHeight() - 320 >> 1) + 130, 20, 26);
         renderer.drawImage(this.separatorImage, (this.canvas.getWidth() - 480 >> 1) + 278 + this.scrollOffset + this.stageImages[i].bitmap.getWidth() * i, (this.canvas.getHeight() - 320 >> 1) + 138, 0);
         // Runs for every panel but depends only on the selection: it yields selectedStage % 5 +
         // 1, so selection 7 shows 3 on every panel. While updateSubStage is off early in a
         // scroll, the previous number stays.
         if(this.updateSubStage) {
            switch(this.selectedStage) {
            case 0:
            case 5:
            case 10:
            case 15:
               this.subStageNumber = 1;
               break;
            case 1:
            case 6:
            case 11:
            case 16:
               this.subStageNumber = 2;
               break;
            case 2:
            case 7:
            case 12:
            case 17:
               this.subStageNumber = 3;
               break;
            case 3:
            case 8:
            case 13:
            case 18:
               this.subStageNumber = 4;
               break;
            case 4:
            case 9:
            case 14:
            case 19:
               this.subStageNumber = 5;
               break;
            default:
               break;
            }
         }

         HudRenderer.drawImageText(renderer, String.valueOf(this.subStageNumber), this.digitsImage, (this.canvas.getWidth() - 480 >> 1) + 300 + this.scrollOffset + this.stageImages[i].bitmap.getWidth() * i, (this.canvas.getHeight() - 320 >> 1) + 130, 20, 26);
      }

      this.drawSceneNames(renderer);
      // A selection past the unlocked stage gets the panel tiles and the lock image drawn over the
      // stage window.
      if(this.unlockedStage < this.selectedStage) {
         TiledPainter.drawTiled(renderer, (this.canvas.getWidth() - 480 >> 1) + 73, (this.canvas.getHeight() - 320 >> 1) + 70, 337, 139, this.panelImage);
         renderer.drawImage(this.lockedImage, (this.canvas.getWidth() - 480 >> 1) + 110, (this.canvas.getHeight() - 320 >> 1) + 100, 0);
      }

   }
}
