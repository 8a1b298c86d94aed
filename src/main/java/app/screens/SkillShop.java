/*
 * Shows a four-tab character screen: a status page, a list of six skills that can be bought,
 * equipped or unequipped, and two pages that spend points on stat upgrades whose prices rise. The
 * constructor reloads upgrade counters, prices and bonuses from the "playerInformation" record,
 * takes stats and skill arrays from its caller, and writes the merged record back at once. Each
 * update first runs any action flagged on an earlier tick once a shared delay counter passes 5,
 * then reads keys and touches for the current tab. Closing either builds a new GameStage or pops
 * back to the current one.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.game.Level;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.RecordStore;
import game.core.TiledPainter;
import game.core.UiSprite;
import game.core.Widget;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * update and paint override Widget and share every field, so paint always shows whatever state the
 * last update left behind.
 */
public final class SkillShop extends Widget {
    /**
     * Set when the bottom-left buy button is pressed on tabs 1 to 3. It shows the pressed button
     * image until the delayed block in update clears it. Only on tab 1 does that block also open a
     * purchase dialog.
     */
    private boolean buyPending;
    /**
     * Index into skillNames, skillCosts, descriptions and skillStates for the list on tab 1. The
     * wrap-around in update keeps it between 0 and skillStates.length - 1.
     */
    private int selectedIndex;
    /**
     * Current tab, 0 to 3: 0 status, 1 skill list, 2 and 3 the two upgrade pages. Left and right
     * keys wrap it, and touches on the tab column set it directly.
     */
    private int menuIndex;
    /**
     * Selected row, 0 to 2, on the two upgrade tabs. navigateMenu wraps it with up and down, and
     * selectByTouch sets it from a touch.
     */
    private int subMenuIndex;
    /**
     * Y of the row highlight drawn by drawSelection. It is recomputed from subMenuIndex on every
     * draw, so the starting 55 is never drawn while subMenuIndex stays in 0..2.
     */
    private int subSelectY;
    /**
     * Each upgrade track keeps up to three numbers: buys remaining (a buy needs it nonzero), the
     * current price, and for some tracks a running bonus that grows per buy. Counters, prices and
     * bonuses are the values the saved record still supplies after the constructor has applied its
     * arguments.
     */
    private int bloodUpgradesLeft;
    private int bloodCost;
    private int bloodBonus;
    private int blueUpgradesLeft;
    private int blueCost;
    private int blueBonus;
    private int attackUpgradesLeft;
    private int attackCost;
    private int attackBonus;
    private int summonUpgradesLeft;
    private int summonCost;
    private int transformTimesLeft;
    private int transformTimeCost;
    private int transformAttackLeft;
    private int transformAttackCost;
    private int transformAttackBonus;
    /**
     * Prices of the six skills, parallel to skillNames and descriptions. A purchase is treated as
     * affordable when points minus the price is zero or more, so 100 points buys skill 0 exactly.
     */
    private int[] skillCosts;
    private String[] skillNames;
    /**
     * Skill index held by each of the six equip slots. An entry only counts while the matching
     * slotOccupied entry is 1, because unequipping clears the flag but leaves the id.
     */
    private int[] equippedSkillIds;
    /**
     * 1 when the slot holds a skill, 0 when free. After the constructor this is the caller's
     * array, so changes here are visible to the caller, and they are also pushed to
     * GameStage.instance.
     */
    private int[] slotOccupied;
    /**
     * Per-skill state: 0 not owned (labelled Buy), 1 owned, 2 equipped. The fire action on tab 1
     * branches on it, and its length sets the bounds of the list.
     */
    private int[] skillStates;
    /**
     * Hides the scrolling description and the tab 1 action buttons while a purchase is being
     * handled. restoreDescription turns it back on.
     */
    private boolean showDescription;
    /**
     * Both arrays are indexed by skill number. The dim icons are drawn in the list and in the
     * equip slots, while the others are passed to the purchase dialog.
     */
    private BitmapHolder[] skillIcons;
    private BitmapHolder[] skillIconsDim;
    /**
     * Set on tab 1 when fire is pressed on an owned skill; the delayed block in update then puts
     * the skill in the first free slot. unequipPending works the same way for an equipped skill.
     */
    private boolean equipPending;
    private boolean unequipPending;
    /**
     * Passed on to the new GameStage when the screen closes in mode 0 or 2.
     */
    private int stageIndex;
    /**
     * Spendable points for skill purchases and upgrades. Every upgrade on tabs 2 and 3 checks that
     * points is at least the price before subtracting it.
     */
    private int points;
    private int skillPoints;
    /**
     * Copies of statValues entries 0 to 5, kept so that saveState can write them. Each upgrade
     * handler refreshes its copy after changing the array.
     */
    private int bloodValue;
    private int attackValue;
    private int blueValue;
    private int summonValue;
    private int transformTime;
    private int transformAttack;
    /**
     * Taken from statValues 6, 7 and 8 and saved with the record. unlockedStage is raised by mode
     * 2 and copied back into statValues[8] on close.
     */
    private int startX;
    private int startY;
    private int unlockedStage;
    /**
     * Copy of statValues[9]; it is written back unchanged on close.
     */
    private int statValueNine;
    /**
     * Taken from statValues[11]. Mode 2 forces it to 1, and it is copied back into statValues[11]
     * on close.
     */
    private int tutorialDone;
    private GameCanvas canvas;
    private Level map;
    /**
     * The caller's stat array, changed in place. Indices 0 to 5 feed bloodValue, attackValue,
     * blueValue, summonValue, transformTime and transformAttack. Indices 6 to 8 feed startX,
     * startY and unlockedStage, 9 feeds statValueNine, 10 skillPoints and 11 tutorialDone. Entries
     * 0 and 2 are the divisors for the first two bars.
     */
    private int[] statValues;
    /**
     * Pixel widths of the three 114-pixel bars, recomputed at the start of every update from
     * playerStats.
     */
    private int healthBarWidth;
    private int manaBarWidth;
    private int rageBarWidth;
    /**
     * Mode 1 shows live player stats and returns to the running stage on close. Modes 0 and 2 show
     * the stored maxima and build a new GameStage on close.
     */
    private int mode;
    private BitmapHolder upArrowImage;
    private BitmapHolder downArrowImage;
    /**
     * Y of the tab highlight, set from menuIndex in paint: 8, 65, 122 or 180.
     */
    private int highlightY;
    private BitmapHolder selectImage;
    private BitmapHolder avatarImage;
    private BitmapHolder charSheet;
    private BitmapHolder interfaceSheet;
    private BitmapHolder numberSheet;
    /**
     * One counter shared by all five pending actions. It only ticks while some pending flag is
     * being checked. An action fires once the counter passes 5, and then resets it to 0.
     */
    private int inputDelayCounter;
    private boolean closePending;
    /**
     * Current x of the scrolling description. It drops by textScrollSpeed on each paint and goes
     * back to the start position when the text has fully passed textLeftLimit or when the
     * selection changes.
     */
    private int textX;
    /**
     * Set to the most recently constructed shop.
     */
    public static SkillShop instance;
    /**
     * First visible row of the skill list. update keeps selectedIndex between listScrollOffset and
     * listScrollOffset + visibleItems - 1.
     */
    private int listScrollOffset;
    /**
     * Number of rows shown at once on tab 1; each row is 46 pixels high, starting at y 73.
     */
    private int visibleItems;
    private String[] descriptions;
    private UiSprite timerA;
    private UiSprite timerB;
    private UiSprite timerC;
    private boolean startPending;
    private BitmapHolder skillBgImage;
    private BitmapHolder descriptionBoxImage;
    private BitmapHolder numberBoxImage;
    private BitmapHolder goldImage;
    private BitmapHolder largeNumberSheet;
    /**
     * Static, so all instances share the bounds computed by the last constructor. With a
     * 640-pixel-wide canvas, textStartX is 460 and textLeftLimit is 230.
     */
    private static int textLeftLimit;
    private static int textStartX;
    private int textScrollSpeed;
    /**
     * Five pairs of button images, normal then pressed: 0 and 1 go with startPending, 2 and 3 with
     * closePending, 4 and 5 with buyPending, 6 and 7 with equipPending, 8 and 9 with
     * unequipPending.
     */
    private BitmapHolder[] buttonImages;
    private BitmapHolder menuImage;
    /**
     * Raw bytes of the "playerInformation" record as loaded in the constructor. Parsing is skipped
     * when it is null.
     */
    private byte[] savedData;

    /**
     * The order of steps matters. Defaults are set first, the saved record overwrites them, and
     * the arguments then overwrite every field the record shares with them. As a result only
     * upgrade counters, prices and bonuses survive from the record. loadImages runs before any
     * paint can happen, and the final saveState rewrites the record with the merged values.
     */
    public SkillShop(GameCanvas canvas, int stageIndex, Level map, int points, int[] statValues,
            int[] equippedSkillIds, int[] slotOccupied, int[] skillStates, int mode) {
        this.menuIndex = 0;
        this.subMenuIndex = 0;
        this.subSelectY = 55;
        this.bloodUpgradesLeft = 9;
        this.bloodCost = 36;
        this.bloodBonus = 0;
        this.blueUpgradesLeft = 9;
        this.blueCost = 60;
        this.blueBonus = 0;
        this.attackUpgradesLeft = 9;
        this.attackCost = 36;
        this.attackBonus = 0;
        this.summonUpgradesLeft = 9;
        this.summonCost = 72;
        this.transformTimesLeft = 9;
        this.transformTimeCost = 60;
        this.transformAttackLeft = 9;
        this.transformAttackCost = 36;
        this.transformAttackBonus = 0;
        this.skillCosts = new int[] { 100, 100, 200, 800, 800, 800 };
        this.skillNames = new String[] {
            "scorching hot",
            "ice awl Shu",
            "San Mu surgery",
            "blizzard",
            "the hell robs fire",
            "Of eternal ice"
        };
        this.equippedSkillIds = new int[6];
        this.slotOccupied = new int[6];
        this.skillStates = new int[6];
        // Six icon slots in each array, filled by loadImages.
        this.skillIcons = new BitmapHolder[6];
        this.skillIconsDim = new BitmapHolder[6];
        // The three values shown on the status tab: current blood, current blue, and a third value
        // drawn against a fixed maximum of 100. In mode 1 this array is replaced by the player's
        // own.
        this.playerStats = new int[3];
        this.listScrollOffset = 0;
        this.visibleItems = 3;
        this.timerA = new UiSprite(50);
        this.timerB = new UiSprite(51);
        this.timerC = new UiSprite(52);
        this.showDescription = true;
        this.textScrollSpeed = 2;
        this.buttonImages = new BitmapHolder[10];
        // Turns touch input off on the canvas while the shop is open. Only the mode 1 close path
        // turns it back on.
        GameCanvas.touchEnabled = false;
        instance = this;
        // Restore the upgrade progress written by saveState()
        this.savedData = RecordStore.loadRecord("playerInformation");
        // Fields are read in exactly the order saveState writes them: 28 scalars, six slot ids,
        // six slot flags, six skill states and tutorialDone, which is 47 ints or 188 bytes.
        // Changing one side without the other shifts every later field.
        if (this.savedData != null) {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.savedData));
            try {
                this.stageIndex = dataInputStream.readInt();
                this.points = dataInputStream.readInt();
                this.skillPoints = dataInputStream.readInt();
                this.bloodValue = dataInputStream.readInt();
                this.attackValue = dataInputStream.readInt();
                this.blueValue = dataInputStream.readInt();
                this.bloodBonus = dataInputStream.readInt();
                this.blueBonus = dataInputStream.readInt();
                this.attackBonus = dataInputStream.readInt();
                this.bloodUpgradesLeft = dataInputStream.readInt();
                this.blueUpgradesLeft = dataInputStream.readInt();
                this.attackUpgradesLeft = dataInputStream.readInt();
                this.bloodCost = dataInputStream.readInt();
                this.blueCost = dataInputStream.readInt();
                this.attackCost = dataInputStream.readInt();
                this.summonValue = dataInputStream.readInt();
                this.transformTime = dataInputStream.readInt();
                this.transformAttack = dataInputStream.readInt();
                this.summonUpgradesLeft = dataInputStream.readInt();
                this.transformAttackLeft = dataInputStream.readInt();
                this.transformTimesLeft = dataInputStream.readInt();
                this.summonCost = dataInputStream.readInt();
                this.transformAttackCost = dataInputStream.readInt();
                this.transformTimeCost = dataInputStream.readInt();
                this.transformAttackBonus = dataInputStream.readInt();
                this.startX = dataInputStream.readInt();
                this.startY = dataInputStream.readInt();
                this.unlockedStage = dataInputStream.readInt();
                this.equippedSkillIds[0] = dataInputStream.readInt();
                this.equippedSkillIds[1] = dataInputStream.readInt();
                this.equippedSkillIds[2] = dataInputStream.readInt();
                this.equippedSkillIds[3] = dataInputStream.readInt();
                this.equippedSkillIds[4] = dataInputStream.readInt();
                this.equippedSkillIds[5] = dataInputStream.readInt();
                this.slotOccupied[0] = dataInputStream.readInt();
                this.slotOccupied[1] = dataInputStream.readInt();
                this.slotOccupied[2] = dataInputStream.readInt();
                this.slotOccupied[3] = dataInputStream.readInt();
                this.slotOccupied[4] = dataInputStream.readInt();
                this.slotOccupied[5] = dataInputStream.readInt();
                // skillStates here is still the constructor's own six-entry array, so exactly six
                // ints are read.
                for (int i = 0; i < this.skillStates.length; ++i) {
                    this.skillStates[i] = dataInputStream.readInt();
                }
                this.tutorialDone = dataInputStream.readInt();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // These assignments replace the arrays just filled from the record with the caller's
        // arrays. The record's slot and skill values are therefore dropped, and from here on the
        // caller's arrays are shared by reference.
        this.equippedSkillIds = equippedSkillIds;
        this.slotOccupied = slotOccupied;
        this.skillStates = skillStates;
        this.canvas = canvas;
        this.stageIndex = stageIndex;
        this.map = map;
        this.points = points;
        this.statValues = statValues;
        this.mode = mode;
        canvas.setDirty(true);
        // Scalar stats come from the caller's array and override the record; the record still
        // supplies counters, prices and bonuses.
        this.bloodValue = this.statValues[0];
        this.attackValue = this.statValues[1];
        this.blueValue = this.statValues[2];
        this.summonValue = this.statValues[3];
        this.transformTime = this.statValues[4];
        this.transformAttack = this.statValues[5];
        this.startX = this.statValues[6];
        this.startY = this.statValues[7];
        this.unlockedStage = this.statValues[8];
        this.statValueNine = this.statValues[9];
        this.skillPoints = this.statValues[10];
        this.tutorialDone = this.statValues[11];
        // (w + 480) >> 1 is the right edge of a 480-wide panel centred on the canvas, and (w -
        // 480) >> 1 is its left edge; the shift is applied after the addition or subtraction. For
        // w = 640 these are 560 and 80, so text starts at 460 and restarts once its right end
        // passes 230.
        this.textX = (canvas.getWidth() + 480 >> 1) - 100;
        SkillShop.textStartX = (canvas.getWidth() + 480 >> 1) - 100;
        SkillShop.textLeftLimit = (canvas.getWidth() - 480 >> 1) + 150;
        // Mode 1 shows the running player's live stats. The other modes show the stored maxima,
        // with the third bar at 0. Mode 2 also sets tutorialDone to 1 and raises unlockedStage
        // by one, capped at 19.
        if (mode == 1) {
            // Requires GameStage.instance and its player. The returned array replaces playerStats
            // and must have at least three entries, because update reads index 2.
            this.playerStats = GameStage.instance.player.getStats();
        } else {
            if (mode == 2) {
                this.tutorialDone = 1;
                if (this.unlockedStage < 19) {
                    ++this.unlockedStage;
                }
            }
            // Outside mode 1 the first two bars start full, since current equals maximum for
            // entries 0 and 2.
            this.playerStats[0] = statValues[0];
            this.playerStats[1] = statValues[2];
            this.playerStats[2] = 0;
        }
        // Indexed like skillNames; paint scrolls the entry for the selected skill.
        this.descriptions = new String[] {
            "support magic trick\uff0clet oneself's attack have flame effect and get attack to increase 10% effect.The effect can keep on ten seconds and the evil points are twenty.",
            "the long range attackstones magic trick\uff0cice awl release\uff0ccan oppose artificial become list the body compare commonness to attackstone 20% injury in height and decelerate it to move speed 20%, the effect keep on 3, eliminate an evil point to 30.",
            "The list body resumes life 20% magic tricks and eliminates an evil point to 100.",
            "support magic trick\uff0cthe freezing enemies can't move in five seconds, and the evil points are 120.",
            "The fire coming from the hell can burn the whole materials.All hold 200% Pus to offend high injury magic trick and the evil points are 240.",
            "Ice snow fastens super magic trick can carry on an attack to the whole enemies.The attack is equal to the common attack.There are 25% rates that can make the attackstoned object freeze three seconds.The evil points are 240. "
        };
        // Saving straight after loading means the record is rewritten immediately with the
        // caller's stats merged with the stored counters and prices.
        this.loadImages();
        this.saveState();
    }
    /**
     * True only when the touch lands in the buy box of the row that is already selected. The boxes
     * are 40x55 at the right edge minus 145, with tops at y 40, 100 and 160. A touch on another
     * row's box returns false, and these boxes do not overlap selectByTouch's row areas, so such a
     * touch neither selects nor buys.
     */
    private boolean isItemHit(final int touchX, final int touchY) {
        if (HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() + 480 >> 1) - 145, 40, 40, 55)
                && this.subMenuIndex == 0) {
            return true;
        }
        if (HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() + 480 >> 1) - 145, 100, 40, 55)
                && this.subMenuIndex == 1) {
            return true;
        }
        if (HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() + 480 >> 1) - 145, 160, 40, 55)
                && this.subMenuIndex == 2) {
            return true;
        }
        return false;
    }
    /**
     * Maps a touch inside one of three 170x55 row areas, starting at left + 155, to subMenuIndex;
     * touches elsewhere leave it unchanged. For a 640 canvas the areas span x 235 to 405, and a
     * touch at y 96 selects row 1.
     */
    private void selectByTouch(final int touchX, final int touchY) {
        if (HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() - 480 >> 1) + 155, 40, 170, 55)) {
            this.subMenuIndex = 0;
        } else if (HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() - 480 >> 1) + 155, 95, 170, 55)) {
            this.subMenuIndex = 1;
        } else if (HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() - 480 >> 1) + 155, 160, 170, 55)) {
            this.subMenuIndex = 2;
        }
    }
    /**
     * Draws the 235x60 tiled highlight behind the current row of an upgrade tab, at y 40, 95 or
     * 158.
     */
    private void drawSelection(final Renderer graphics) {
        if (this.subMenuIndex == 0) {
            this.subSelectY = 40;
        } else if (this.subMenuIndex == 1) {
            this.subSelectY = 95;
        } else if (this.subMenuIndex == 2) {
            this.subSelectY = 158;
        }
        TiledPainter.drawTiled(graphics, (canvas.getWidth() - 480 >> 1) + 150, this.subSelectY, 63 + 172, 60, this.selectImage);
    }
    /**
     * Loads every bitmap the screen draws. Button and icon file names are built from the loop
     * index, for example /image/button_3.png for buttonImages[3].
     */
    private void loadImages() {
        this.selectImage = HudRenderer.ensureImage(this.selectImage, "/image/select.png");
        this.menuImage = HudRenderer.ensureImage(this.menuImage, "/image/menu.png");
        this.avatarImage = HudRenderer.ensureImage(this.avatarImage, "/image/roleAvatarD.png");
        this.charSheet = HudRenderer.ensureImage(this.charSheet, "/image/char2.png");
        this.interfaceSheet = HudRenderer.ensureImage(this.interfaceSheet, "/image/jiemian.png");
        this.numberSheet = HudRenderer.ensureImage(this.numberSheet, "/image/number2.png");
        this.skillBgImage = HudRenderer.ensureImage(this.skillBgImage, "/image/skillBg1.png");
        this.descriptionBoxImage = HudRenderer.ensureImage(this.descriptionBoxImage, "/image/b.png");
        this.numberBoxImage = HudRenderer.ensureImage(this.numberBoxImage, "/image/shuzikuang.png");
        this.goldImage = HudRenderer.ensureImage(this.goldImage, "/image/gold.png");
        this.upArrowImage = HudRenderer.ensureImage(this.upArrowImage, "/image/up.png");
        this.downArrowImage = HudRenderer.ensureImage(this.downArrowImage, "/image/down.png");
        this.largeNumberSheet = HudRenderer.ensureImage(this.largeNumberSheet, "/image/number4.png");
        for (int i = 0; i < this.buttonImages.length; ++i) {
            this.buttonImages[i] = HudRenderer.ensureImage(this.buttonImages[i], "/image/button_" + i + ".png");
        }
        for (int j = 0; j < this.skillIcons.length; ++j) {
            this.skillIcons[j] = HudRenderer.ensureImage(this.skillIcons[j], "/image/jineng_x_" + j + ".png");
            this.skillIconsDim[j] = HudRenderer.ensureImage(this.skillIconsDim[j], "/image/jinengd" + j + ".png");
        }
    }
    /**
     * Up and down wrap through the three rows: up from 0 goes to 2, and down from 2 goes to 0.
     * update calls it before selectByTouch, so a touch in the same tick wins.
     */
    private void navigateMenu() {
        if (KeyState.isUp()) {
            if (this.subMenuIndex > 0) {
                --this.subMenuIndex;
            } else {
                this.subMenuIndex = 2;
            }
        } else if (KeyState.isDown()) {
            if (this.subMenuIndex < 2) {
                ++this.subMenuIndex;
            } else {
                this.subMenuIndex = 0;
            }
        }
    }
    /**
     * Lets other code read the spendable points; a changed value reaches the record only on the
     * next saveState.
     */
    public final int getPoints() {
        return this.points;
    }
    public final void setPoints(int points) {
        this.points = points;
    }
    /**
     * Writes the fields in the order the constructor reads them and stores the bytes under
     * "playerInformation". The loop writes one int per skillStates entry. It is called at
     * construction, before the exit confirmation and on both close paths.
     */
    private void saveState() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.stageIndex);
            dataOutputStream.writeInt(this.points);
            dataOutputStream.writeInt(this.skillPoints);
            dataOutputStream.writeInt(this.bloodValue);
            dataOutputStream.writeInt(this.attackValue);
            dataOutputStream.writeInt(this.blueValue);
            dataOutputStream.writeInt(this.bloodBonus);
            dataOutputStream.writeInt(this.blueBonus);
            dataOutputStream.writeInt(this.attackBonus);
            dataOutputStream.writeInt(this.bloodUpgradesLeft);
            dataOutputStream.writeInt(this.blueUpgradesLeft);
            dataOutputStream.writeInt(this.attackUpgradesLeft);
            dataOutputStream.writeInt(this.bloodCost);
            dataOutputStream.writeInt(this.blueCost);
            dataOutputStream.writeInt(this.attackCost);
            dataOutputStream.writeInt(this.summonValue);
            dataOutputStream.writeInt(this.transformTime);
            dataOutputStream.writeInt(this.transformAttack);
            dataOutputStream.writeInt(this.summonUpgradesLeft);
            dataOutputStream.writeInt(this.transformAttackLeft);
            dataOutputStream.writeInt(this.transformTimesLeft);
            dataOutputStream.writeInt(this.summonCost);
            dataOutputStream.writeInt(this.transformAttackCost);
            dataOutputStream.writeInt(this.transformTimeCost);
            dataOutputStream.writeInt(this.transformAttackBonus);
            dataOutputStream.writeInt(this.startX);
            dataOutputStream.writeInt(this.startY);
            dataOutputStream.writeInt(this.unlockedStage);
            dataOutputStream.writeInt(this.equippedSkillIds[0]);
            dataOutputStream.writeInt(this.equippedSkillIds[1]);
            dataOutputStream.writeInt(this.equippedSkillIds[2]);
            dataOutputStream.writeInt(this.equippedSkillIds[3]);
            dataOutputStream.writeInt(this.equippedSkillIds[4]);
            dataOutputStream.writeInt(this.equippedSkillIds[5]);
            dataOutputStream.writeInt(this.slotOccupied[0]);
            dataOutputStream.writeInt(this.slotOccupied[1]);
            dataOutputStream.writeInt(this.slotOccupied[2]);
            dataOutputStream.writeInt(this.slotOccupied[3]);
            dataOutputStream.writeInt(this.slotOccupied[4]);
            dataOutputStream.writeInt(this.slotOccupied[5]);
            for (int i = 0; i < this.skillStates.length; ++i) {
                dataOutputStream.writeInt(this.skillStates[i]);
            }
            dataOutputStream.writeInt(this.tutorialDone);
            RecordStore.saveRecord("playerInformation", byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The three displayed values: current blood, current blue, and the third bar's value out of
     * 100.
     */
    private int[] playerStats;
    /**
     * Replaces the skill state array by reference. The next save, paint and fire action use the
     * new array, and its length becomes the list length.
     */
    public final void setSkillStates(final int[] skillStates) {
        this.skillStates = skillStates;
    }
    @Override
    public final void update(final int keyCode, final int x, final int y) {
        // Integer scaling to 114 pixels: 150 of 300 gives 150 * 114 / 300 = 57. statValues[0] and
        // statValues[2] must be nonzero, because integer division by zero throws
        // ArithmeticException.
        this.healthBarWidth = this.playerStats[0] * 114 / this.statValues[0];
        this.manaBarWidth = this.playerStats[1] * 114 / this.statValues[2];
        this.rageBarWidth = this.playerStats[2] * 114 / 100;
        // The counter only increments while closePending is true, because && short-circuits. It
        // reads 0 to 5 on the first six ticks, and the close runs on the seventh.
        if (this.closePending && this.inputDelayCounter++ > 5) {
            this.closePending = false;
            this.inputDelayCounter = 0;
            GameStage.instance.clearPending();
            // Modes 0 and 2 start a fresh GameStage. The map and reborn queue are cleared, the
            // three values this screen may change are copied back into statValues, and the same
            // shared arrays go to the new stage.
            if (this.mode == 0 || this.mode == 2) {
                this.saveState();
                this.map.clear();
                Level.clearRebornQueue();
                this.statValues[8] = this.unlockedStage;
                this.statValues[9] = this.statValueNine;
                this.statValues[11] = this.tutorialDone;
                this.canvas.setState(new GameStage(this.canvas, this.stageIndex, this.points, this.statValues, this.equippedSkillIds, this.slotOccupied, this.skillStates));
            } else if (this.mode == 1) {
                this.saveState();
                GameStage.instance.setGold(this.points);
                GameStage.instance.player.resetStats();
                // Restarts the engine's current music with its current loop mode, then resumes it.
                this.canvas.engine.play(this.canvas.engine.getMusicId(), this.canvas.engine.getLoopMode());
                this.canvas.engine.resume();
                GameStage.instance.showHud();
                GameCanvas.touchEnabled = true;
                this.canvas.setDirty(false);
                this.canvas.popState();
            }
        }
        // Only tab 1 opens a purchase dialog; on tabs 2 and 3 the flag only drives the pressed buy
        // image and is cleared here. The final argument is 0 when the price is affordable and 2
        // when not.
        if (this.buyPending && this.inputDelayCounter++ > 5) {
            this.buyPending = false;
            this.inputDelayCounter = 0;
            if (this.menuIndex == 1) {
                if (this.points - this.skillCosts[this.selectedIndex] >= 0) {
                    this.showDescription = false;
                    this.canvas.pushState(new PurchaseDialog(this.canvas, this.skillNames[this.selectedIndex], this.selectedIndex, this.skillCosts[this.selectedIndex], this.skillIcons[this.selectedIndex], this.menuImage, (byte)0));
                } else {
                    this.showDescription = false;
                    this.canvas.pushState(new PurchaseDialog(this.canvas, this.skillNames[this.selectedIndex], this.selectedIndex, this.skillCosts[this.selectedIndex], this.skillIcons[this.selectedIndex], this.menuImage, (byte)2));
                }
            }
        }
        // The loop sets the skill's state to 2 when any slot is free, and pushes the flags to the
        // player on each pass. The chain below then fills the lowest free slot. With all six slots
        // full, neither the state nor any slot changes, but the arrays are still sent to
        // GameStage.
        if (this.equipPending && this.inputDelayCounter++ > 5) {
            this.equipPending = false;
            this.inputDelayCounter = 0;
            for (int i = 0; i < this.slotOccupied.length; ++i) {
                if (this.slotOccupied[i] == 0) {
                    this.skillStates[this.selectedIndex] = 2;
                }
                GameStage.instance.player.setSkillFlags(this.skillStates);
            }
            if (this.slotOccupied[0] == 0) {
                this.slotOccupied[0] = 1;
                this.equippedSkillIds[0] = this.selectedIndex;
            } else if (this.slotOccupied[1] == 0) {
                this.slotOccupied[1] = 1;
                this.equippedSkillIds[1] = this.selectedIndex;
            } else if (this.slotOccupied[2] == 0) {
                this.slotOccupied[2] = 1;
                this.equippedSkillIds[2] = this.selectedIndex;
            } else if (this.slotOccupied[3] == 0) {
                this.slotOccupied[3] = 1;
                this.equippedSkillIds[3] = this.selectedIndex;
            } else if (this.slotOccupied[4] == 0) {
                this.slotOccupied[4] = 1;
                this.equippedSkillIds[4] = this.selectedIndex;
            } else if (this.slotOccupied[5] == 0) {
                this.slotOccupied[5] = 1;
                this.equippedSkillIds[5] = this.selectedIndex;
            }
            GameStage.instance.setSlotSkillIds(this.equippedSkillIds);
            GameStage.instance.setSkillSlots(this.slotOccupied);
        }
        // Sets the state back to 1 and frees every slot holding this skill id. The ids stay in
        // equippedSkillIds and are ignored while the slot flag is 0.
        if (this.unequipPending && this.inputDelayCounter++ > 5) {
            this.unequipPending = false;
            this.inputDelayCounter = 0;
            this.skillStates[this.selectedIndex] = 1;
            for (int i = 0; i < this.equippedSkillIds.length; ++i) {
                if (this.equippedSkillIds[i] == this.selectedIndex) {
                    this.slotOccupied[i] = 0;
                }
            }
            GameStage.instance.player.setSkillFlags(this.skillStates);
            GameStage.instance.setSkillSlots(this.slotOccupied);
        }
        // Saves first, so the record already holds the current values when ExitConfirmScreen
        // opens.
        if (this.startPending && this.inputDelayCounter++ > 5) {
            this.startPending = false;
            this.inputDelayCounter = 0;
            this.saveState();
            this.canvas.pushState(new ExitConfirmScreen(this.canvas, 1));
        }
        // The tertiary key, or a touch on the 85x25 close box 90 pixels from the right and 80 from
        // the bottom, starts the delayed close. The flag also makes paint show the pressed close
        // image.
        if (KeyState.isTertiary() || HudRenderer.containsPoint(x, y, this.canvas.getWidth() - 67 - 23, this.canvas.getHeight() - 40 - 40, 70 + 15, 25)) {
            this.closePending = true;
        }
        // The four tab buttons sit in a column at left + 60, with tops at y 10, 65, 125 and 180; a
        // touch sets the tab directly. Keys are read afterwards, so a left or right press in the
        // same tick moves on from the touched tab.
        if (HudRenderer.containsPoint(x, y, (this.canvas.getWidth() - 480 >> 1) + 60, 10, 75, 50)) {
            this.menuIndex = 0;
        }
        else if (HudRenderer.containsPoint(x, y, (this.canvas.getWidth() - 480 >> 1) + 60, 65, 75, 55)) {
            this.menuIndex = 1;
        }
        else if (HudRenderer.containsPoint(x, y, (this.canvas.getWidth() - 480 >> 1) + 60, 125, 75, 55)) {
            this.menuIndex = 2;
        }
        else if (HudRenderer.containsPoint(x, y, (this.canvas.getWidth() - 480 >> 1) + 60, 180, 75, 55)) {
            this.menuIndex = 3;
        }
        // Left from 0 wraps to 3, and right from 3 wraps to 0.
        if (KeyState.isLeft()) {
            if (this.menuIndex > 0) {
                --this.menuIndex;
            }
            else {
                this.menuIndex = 3;
            }
        }
        else if (KeyState.isRight()) {
            if (this.menuIndex < 3) {
                ++this.menuIndex;
            }
            else {
                this.menuIndex = 0;
            }
        }
        switch (this.menuIndex) {
            case 0: {
                this.canvas.setDirty(true);
                // On the status tab, the secondary key or the bottom-left button requests the exit
                // confirmation after the delay.
                if (KeyState.isSecondary() || HudRenderer.containsPoint(x, y, 10, this.canvas.getHeight() - 40 - 40, 40 + 40, 25)) {
                    this.startPending = true;
                    return;
                }
                return;
            }
            case 1: {
                this.canvas.setDirty(true);
                // Up key or a touch on the up arrow. Moving above the first visible row scrolls so
                // the selection becomes the top row. Up from 0 wraps to the last skill and scrolls
                // it to the bottom row, for example index 5 with offset 5 - 3 + 1 = 3.
                if (KeyState.isUp() || HudRenderer.containsPoint(x, y, (this.canvas.getWidth() + 480 >> 1) - 83, 30, 30, 70)) {
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        if (this.selectedIndex < this.listScrollOffset) {
                            this.listScrollOffset = this.selectedIndex;
                        }
                    }
                    else {
                        this.selectedIndex = this.skillStates.length - 1;
                        // Clamped at 0 so that a list shorter than visibleItems does not scroll.
                        this.listScrollOffset = this.selectedIndex - this.visibleItems + 1;
                        if (this.listScrollOffset < 0) {
                            this.listScrollOffset = 0;
                        }
                    }
                    // Any change of selection restarts the description scroll at the right-hand
                    // start position.
                    this.textX = (this.canvas.getWidth() + 480 >> 1) - 100;
                    return;
                }
                if (KeyState.isDown() || HudRenderer.containsPoint(x, y, (this.canvas.getWidth() + 480 >> 1) - 83, 150, 30, 70)) {
                    // Moving down past the last visible row scrolls one row; for example,
                    // selecting index 3 with offset 0 makes the offset 1. Down from the last skill
                    // wraps to index 0 at the top.
                    if (this.selectedIndex < this.skillStates.length - 1) {
                        ++this.selectedIndex;
                        if (this.selectedIndex >= this.listScrollOffset + this.visibleItems) {
                            this.listScrollOffset = this.selectedIndex - this.visibleItems + 1;
                        }
                    }
                    else {
                        this.selectedIndex = 0;
                        this.listScrollOffset = 0;
                    }
                    this.textX = (this.canvas.getWidth() + 480 >> 1) - 100;
                    return;
                }
                // Fire, secondary or the bottom-left button chooses an action from the selected
                // skill's state: 0 buy, 1 equip, 2 unequip. The flags only act later, in the
                // delayed blocks above.
                if (KeyState.isFire() || KeyState.isSecondary() || HudRenderer.containsPoint(x, y, 10, this.canvas.getHeight() - 40 - 40, 40 + 40, 25)) {
                    if (this.skillStates[this.selectedIndex] == 0) {
                        this.buyPending = true;
                        this.showDescription = false;
                        return;
                    }
                    if (this.skillStates[this.selectedIndex] == 1) {
                        this.equipPending = true;
                        return;
                    }
                    if (this.skillStates[this.selectedIndex] == 2) {
                        this.unequipPending = true;
                        return;
                    }
                }
                return;
            }
            case 2: {
                this.navigateMenu();
                this.selectByTouch(x, y);
                this.canvas.setDirty(true);
                // isItemHit is true only for the selected row's own buy box. A touch there, a key
                // press, or the bottom-left button each buy the selected upgrade. buyPending is
                // set only in the non-touch case, to show the pressed button.
                if (KeyState.isFire() || KeyState.isSecondary() || this.isItemHit(x, y) || HudRenderer.containsPoint(x, y, 10, this.canvas.getHeight() - 40 - 40, 40 + 40, 25)) {
                    if (!this.isItemHit(x, y)) {
                        this.buyPending = true;
                    }
                    switch (this.subMenuIndex) {
                        case 0: {
                            // The blood bonus grows by 20 on each buy, and the whole bonus is
                            // added to statValues[0], so gains compound: the first buy adds 20,
                            // the second 40, for 60 in total. The price rises by 6 each time, e.g.
                            // 36, then 42, then 48.
                            if (this.bloodUpgradesLeft != 0 && this.points >= this.bloodCost) {
                                --this.bloodUpgradesLeft;
                                this.bloodBonus += 20;
                                this.statValues[0] += this.bloodBonus;
                                this.bloodValue = this.statValues[0];
                                // Logs the new value to standard output with a fixed prefix; this
                                // has no effect on game state.
                                System.out.println("\u8840" + this.statValues[0]);
                                this.points -= this.bloodCost;
                                this.bloodCost += 6;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // Blue follows the same pattern with bonus steps of 10 and price steps
                            // of 10. At price 60 the first buy adds 10 to statValues[2], and the
                            // next buy costs 70.
                            if (this.blueUpgradesLeft != 0 && this.points >= this.blueCost) {
                                this.blueBonus += 10;
                                this.statValues[2] += this.blueBonus;
                                this.blueValue = this.statValues[2];
                                this.points -= this.blueCost;
                                System.out.println("\u84dd" + this.statValues[2]);
                                this.blueCost += 10;
                                --this.blueUpgradesLeft;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // Attack adds compounding bonus steps of 10 into statValues[1], and
                            // its price rises by 6 per buy.
                            if (this.attackUpgradesLeft != 0 && this.points >= this.attackCost) {
                                this.attackBonus += 10;
                                this.statValues[1] += this.attackBonus;
                                this.attackValue = this.statValues[1];
                                this.points -= this.attackCost;
                                System.out.println("\u653b\u51fb\u529b" + this.statValues[1]);
                                this.attackCost += 6;
                                --this.attackUpgradesLeft;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 3: {
                this.navigateMenu();
                this.selectByTouch(x, y);
                if (KeyState.isFire() || KeyState.isSecondary() || this.isItemHit(x, y) || HudRenderer.containsPoint(x, y, 10, this.canvas.getHeight() - 40 - 40, 40 + 40, 25)) {
                    if (!this.isItemHit(x, y)) {
                        this.buyPending = true;
                    }
                    switch (this.subMenuIndex) {
                        case 0: {
                            // Summon adds a flat 1 per buy, with no bonus. The price rises by 12
                            // only when it is exactly 30 and by 6 otherwise, so the default 72
                            // becomes 78.
                            if (this.summonUpgradesLeft != 0 && this.points >= this.summonCost) {
                                --this.summonUpgradesLeft;
                                this.statValues[3] += 1;
                                this.summonValue = this.statValues[3];
                                this.points -= this.summonCost;
                                System.out.println("\u53ec\u5524" + this.statValues[3]);
                                if (this.summonCost == 30) {
                                    this.summonCost += 12;
                                    break;
                                }
                                this.summonCost += 6;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // Transform time also adds a flat 1, to statValues[4]. The price rises
                            // by 20 when it is exactly 50 and by 10 otherwise, so 60 becomes 70.
                            if (this.transformTimesLeft != 0 && this.points >= this.transformTimeCost) {
                                ++this.statValues[4];
                                this.transformTime = this.statValues[4];
                                System.out.println("\u53d8\u8eab\u65f6\u95f4" + this.statValues[4]);
                                this.points -= this.transformTimeCost;
                                if (this.transformTimeCost == 50) {
                                    this.transformTimeCost += 20;
                                }
                                else {
                                    this.transformTimeCost += 10;
                                }
                                --this.transformTimesLeft;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // Transform attack compounds like blood, with bonus steps of 15 into
                            // statValues[5], so two buys add 15 and then 30. The price rises by 12
                            // at exactly 30 and by 6 otherwise, so 36 becomes 42.
                            if (this.transformAttackLeft != 0 && this.points >= this.transformAttackCost) {
                                this.transformAttackBonus += 15;
                                this.statValues[5] += this.transformAttackBonus;
                                this.transformAttack = this.statValues[5];
                                this.points -= this.transformAttackCost;
                                System.out.println("\u53d8\u8eab\u7684\u653b\u51fb" + this.statValues[5]);
                                if (this.transformAttackCost == 30) {
                                    this.transformAttackCost += 12;
                                }
                                else {
                                    this.transformAttackCost += 6;
                                }
                                --this.transformAttackLeft;
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
    @Override
    public final void paint(final Renderer graphics) {
        // Mode 1 skips the black fill, so whatever the canvas already holds stays visible around
        // the panels.
        if (this.mode != 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        }
        // Four tab frames, 57 pixels apart, starting at y 8.
        for (int i = 8, j = 0; j < 4; ++j) {
            HudRenderer.drawImage(graphics, this.menuImage, 58, 34, 77, 56, 0, (this.canvas.getWidth() - 480 >> 1) + 60, i, 0);
            i += 57;
        }
        HudRenderer.drawImage(graphics, this.charSheet, 0, 69, 52, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 70, 30, 20);
        HudRenderer.drawImage(graphics, this.charSheet, 0, 82, 77, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 62, 80, 20);
        HudRenderer.drawImage(graphics, this.charSheet, 87, 81, 61, 15, 0, (this.canvas.getWidth() - 480 >> 1) + 68, 95, 20);
        HudRenderer.drawImage(graphics, this.charSheet, 0, 94, 52, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 72, 145, 20);
        HudRenderer.drawImage(graphics, this.charSheet, 0, 107, 52, 15, 0, (this.canvas.getWidth() - 480 >> 1) + 72, 195, 20);
        HudRenderer.drawImage(graphics, this.charSheet, 61, 108, 34, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 82, 209, 20);
        switch (this.menuIndex) {
            case 0: {
                this.highlightY = 8;
                break;
            }
            case 1: {
                this.highlightY = 65;
                break;
            }
            case 2: {
                this.highlightY = 122;
                break;
            }
            case 3: {
                this.highlightY = 180;
                break;
            }
        }
        TiledPainter.drawTiled(graphics, (this.canvas.getWidth() - 480 >> 1) + 60, this.highlightY, 77, 55, this.selectImage);
        switch (this.menuIndex) {
            case 0: {
                // Status tab: a frame made of a left edge, eight 34-pixel tiles and a right edge,
                // followed by points, statValues[10] and statValues[1] drawn as digit images.
                HudRenderer.drawImage(graphics, this.menuImage, 0, 0, 10, 228, 0, (this.canvas.getWidth() - 480 >> 1) + 140, 8, 0);
                for (int tileX = (this.canvas.getWidth() - 480 >> 1) + 150, col = 0; col < 8; ++col) {
                    HudRenderer.drawImage(graphics, this.menuImage, 8, 0, 34, 228, 0, tileX, 8, 0);
                    tileX += 34;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 42, 0, 7, 228, 0, (this.canvas.getWidth() + 480 >> 1) - 58, 8, 0);
                graphics.drawImage(this.avatarImage, (this.canvas.getWidth() - 480 >> 1) + 160, 40, 0);
                HudRenderer.drawImage(graphics, this.charSheet, 0, 0, 35, 13, 0, (this.canvas.getWidth() - 480 >> 1) + 270, 40, 0);
                HudRenderer.drawImage(graphics, this.charSheet, 0, 14, 40, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 270, 70, 0);
                HudRenderer.drawImage(graphics, this.charSheet, 0, 27, 43, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 270, 100, 0);
                HudRenderer.drawImageText(graphics, this.points + "", this.numberSheet, (this.canvas.getWidth() - 480 >> 1) + 350, 43, 7, 9);
                HudRenderer.drawImageText(graphics, this.statValues[10] + "", this.numberSheet, (this.canvas.getWidth() - 480 >> 1) + 350, 73, 7, 9);
                HudRenderer.drawImageText(graphics, this.statValues[1] + "", this.numberSheet, (this.canvas.getWidth() - 480 >> 1) + 350, 103, 7, 9);
                for (int i = 44, j = 135, k = 133, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.charSheet, 93, 17, 4, 8, 0, (this.canvas.getWidth() - 480 >> 1) + 315, i, 0);
                    HudRenderer.drawImage(graphics, this.charSheet, 93, 17, 4, 8, 0, (this.canvas.getWidth() - 480 >> 1) + 205, j, 0);
                    HudRenderer.drawImage(graphics, this.charSheet, 105, 16, 7, 11, 0, (this.canvas.getWidth() + 480 >> 1) - 113, k, 0);
                    k += 34;
                    j += 34;
                    i += 30;
                }
                HudRenderer.drawImage(graphics, this.charSheet, 46, 0, 53, 13, 0, (this.canvas.getWidth() - 480 >> 1) + 150, 130, 0);
                HudRenderer.drawImage(graphics, this.charSheet, 46, 13, 44, 13, 0, (this.canvas.getWidth() - 480 >> 1) + 150, 165, 0);
                HudRenderer.drawImage(graphics, this.charSheet, 47, 27, 51, 14, 0, (this.canvas.getWidth() - 480 >> 1) + 150, 200, 0);
                // Each bar draws its 114-pixel background strip first, then a strip of the width
                // computed in update on top; a width of 57 covers half the bar.
                HudRenderer.drawImage(graphics, this.interfaceSheet, 0, 0, 114, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 210, 132, 0);
                HudRenderer.drawImage(graphics, this.interfaceSheet, 0, 12, 114, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 210, 166, 0);
                HudRenderer.drawImage(graphics, this.interfaceSheet, 0, 24, 114, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 210, 200, 0);
                HudRenderer.drawImage(graphics, this.interfaceSheet, 0, 36, this.healthBarWidth, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 210, 132, 0);
                HudRenderer.drawImage(graphics, this.interfaceSheet, 0, 48, this.manaBarWidth, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 210, 166, 0);
                HudRenderer.drawImage(graphics, this.interfaceSheet, 0, 60, this.rageBarWidth, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 210, 200, 0);
                HudRenderer.drawImageText(graphics, this.playerStats[0] + "", this.numberSheet, (this.canvas.getWidth() - 480 >> 1) + 265 + 67, 133, 7, 9);
                HudRenderer.drawImageText(graphics, this.statValues[0] + "", this.numberSheet, (this.canvas.getWidth() + 480 >> 1) - 155 + 55, 133, 7, 9);
                HudRenderer.drawImageText(graphics, this.playerStats[1] + "", this.numberSheet, (this.canvas.getWidth() - 480 >> 1) + 265 + 67, 167, 7, 9);
                HudRenderer.drawImageText(graphics, this.statValues[2] + "", this.numberSheet, (this.canvas.getWidth() + 480 >> 1) - 155 + 55, 167, 7, 9);
                HudRenderer.drawImageText(graphics, this.playerStats[2] + "", this.numberSheet, (this.canvas.getWidth() - 480 >> 1) + 265 + 67, 201, 7, 9);
                // The third bar's maximum is the same fixed 100 that update divides by.
                HudRenderer.drawImageText(graphics, "100", this.numberSheet, (this.canvas.getWidth() + 480 >> 1) - 155 + 55, 201, 7, 9);
                HudRenderer.drawImage(graphics, this.menuImage, 58, 0, 110, 34, 0, 0, this.canvas.getHeight() - 85, 0);
                graphics.drawImage(this.buttonImages[0], 20, this.canvas.getHeight() - 80, 0);
                if (this.startPending) {
                    graphics.drawImage(this.buttonImages[1], 20, this.canvas.getHeight() - 80, 0);
                    break;
                }
                break;
            }
            case 1: {
                // Skill tab: a frame of seven tiles, plus a separate narrow column that holds the
                // up and down arrows.
                HudRenderer.drawImage(graphics, this.menuImage, 0, 0, 10, 228, 0, (this.canvas.getWidth() - 480 >> 1) + 140, 8, 0);
                for (int tileX = (this.canvas.getWidth() - 480 >> 1) + 150, col = 0; col < 7; ++col) {
                    HudRenderer.drawImage(graphics, this.menuImage, 8, 0, 34, 228, 0, tileX, 8, 0);
                    tileX += 34;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 42, 0, 7, 228, 0, (this.canvas.getWidth() + 480 >> 1) - 92, 8, 0);
                HudRenderer.drawImage(graphics, this.menuImage, 0, 0, 10, 228, 0, (this.canvas.getWidth() + 480 >> 1) - 85, 8, 0);
                HudRenderer.drawImage(graphics, this.menuImage, 8, 0, 20, 228, 0, (this.canvas.getWidth() + 480 >> 1) - 75, 8, 0);
                HudRenderer.drawImage(graphics, this.menuImage, 42, 0, 7, 228, 0, (this.canvas.getWidth() + 480 >> 1) - 55, 8, 0);
                graphics.drawImage(this.upArrowImage, (this.canvas.getWidth() + 480 >> 1) - 83, 30, 0);
                graphics.drawImage(this.downArrowImage, (this.canvas.getWidth() + 480 >> 1) - 83, 150, 0);
                // Six equip slot backgrounds, 40 pixels apart. Slots whose slotOccupied entry is 1
                // get the dim icon of their stored skill id.
                for (int tileX = (this.canvas.getWidth() - 480 >> 1) + 150, col = 0; col < 6; ++col) {
                    graphics.drawImage(this.skillBgImage, tileX, 20, 0);
                    tileX += 40;
                }
                for (int slotX = (this.canvas.getWidth() - 480 >> 1) + 156, slot = 0; slot < this.slotOccupied.length; ++slot) {
                    if (this.slotOccupied[slot] == 1) {
                        graphics.drawImage(this.skillIconsDim[this.equippedSkillIds[slot]], slotX, 26, 0);
                    }
                    slotX += 40;
                }
                for (int i = 75, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.menuImage, 137, 35, 29, 31, 0, (this.canvas.getWidth() - 480 >> 1) + 160, i, 0);
                    i += 45;
                }
                // Draws at most visibleItems rows starting at listScrollOffset, stopping at the
                // end of the list. Each row's label and text colour follow its state, and the
                // selected row gets the highlight.
                int visibleEnd = this.listScrollOffset + this.visibleItems;
                graphics.setSmallText();
                for (int rowY = 73, index = this.listScrollOffset; index < visibleEnd && index < this.skillStates.length; ++index) {
                    if (this.skillStates[index] == 0) {
                        graphics.setRed();
                        graphics.drawText("Buy", (this.canvas.getWidth() + 480 >> 1) - 145, rowY + 5, 0);
                    }
                    else if (this.skillStates[index] == 1) {
                        graphics.setColor(16052501);
                        graphics.drawText("have", (this.canvas.getWidth() + 480 >> 1) - 145, rowY + 5, 0);
                        graphics.drawText("already got", (this.canvas.getWidth() + 480 >> 1) - 145 - 20, rowY + 15, 0);
                    }
                    else if (this.skillStates[index] == 2) {
                        graphics.setColor(1415412);
                        graphics.drawText("have already", (this.canvas.getWidth() + 480 >> 1) - 145 - 20, rowY + 5, 0);
                        graphics.drawText("equiped", (this.canvas.getWidth() + 480 >> 1) - 145 - 10, rowY + 16, 0);
                    }
                    graphics.drawImage(this.skillIconsDim[index], (this.canvas.getWidth() - 480 >> 1) + 163, rowY + 3, 0);
                    if (this.skillStates[index] == 0) {
                        graphics.setRed();
                    }
                    else if (this.skillStates[index] == 1) {
                        graphics.setColor(16052501);
                    }
                    else if (this.skillStates[index] == 2) {
                        graphics.setColor(1415412);
                    }
                    graphics.drawText("" + this.skillNames[index], (this.canvas.getWidth() + 480 >> 1) - 280, rowY + 5, 0);
                    if (index == this.selectedIndex) {
                        TiledPainter.drawTiled(graphics, (this.canvas.getWidth() - 480 >> 1) + 150, rowY - 12, 235, 50, this.selectImage);
                    }
                    rowY += 46;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 58, 0, 110, 34, 0, 0, this.canvas.getHeight() - 85, 0);
                graphics.setSmallText();
                // The action button matches the selected skill's state, with the pressed image
                // drawn over it while the matching pending flag is set.
                if (this.showDescription) {
                    if (this.skillStates[this.selectedIndex] == 0) {
                        graphics.drawImage(this.buttonImages[4], 25, this.canvas.getHeight() - 80, 0);
                        if (this.buyPending) {
                            graphics.drawImage(this.buttonImages[5], 25, this.canvas.getHeight() - 80, 0);
                        }
                    }
                    else if (this.skillStates[this.selectedIndex] == 1) {
                        graphics.drawImage(this.buttonImages[6], 10, this.canvas.getHeight() - 80, 0);
                        if (this.equipPending) {
                            graphics.drawImage(this.buttonImages[7], 10, this.canvas.getHeight() - 80, 0);
                        }
                    }
                    else if (this.skillStates[this.selectedIndex] == 2) {
                        graphics.drawImage(this.buttonImages[8], 10, this.canvas.getHeight() - 80, 0);
                        if (this.unequipPending) {
                            graphics.drawImage(this.buttonImages[9], 10, this.canvas.getHeight() - 80, 0);
                        }
                    }
                }
                graphics.drawImage(this.descriptionBoxImage, (this.canvas.getWidth() - 480 >> 1) + 150, 198, 0);
                graphics.setColor(-1);
                // The bottom strip uses (width - 260) / 50 tiles, placed 55 pixels apart from x
                // 110; a 640-wide canvas gets 7.
                for (int i = 110, col = 0; col < (this.canvas.getWidth() - 160 - 100) / 50; ++col) {
                    HudRenderer.drawImage(graphics, this.menuImage, 58, 92, 55, 16, 0, i, this.canvas.getHeight() - 67, 0);
                    i += 55;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 58, 92, 40, 16, 0, this.canvas.getWidth() - 10 - 100, this.canvas.getHeight() - 67, 24);
                HudRenderer.drawImage(graphics, this.menuImage, 58, 0, 110, 34, 2, this.canvas.getWidth(), this.canvas.getHeight() - 85, 24);
                graphics.drawImage(this.buttonImages[2], this.canvas.getWidth() - 67 - 18, this.canvas.getHeight() - 40 - 40, 0);
                if (this.closePending) {
                    graphics.drawImage(this.buttonImages[3], this.canvas.getWidth() - 67 - 18, this.canvas.getHeight() - 40 - 40, 0);
                }
                if (this.showDescription) {
                    // Scroll the selected skill's description through a clipped box
                    final String s = this.descriptions[this.selectedIndex];
                    final int clipX = (this.canvas.getWidth() - 480 >> 1) + 170;
                    final int textWidth = graphics.getMetrics().measureString(s);
                    final int textHeight = graphics.getMetrics().getLineHeight();
                    // The text moves left 2 pixels per paint. Once its right end passes
                    // textLeftLimit it restarts at textStartX. It is drawn inside a 200x50 clip,
                    // which is then reset with setClip(-1, -1, -1, -1).
                    this.textX -= this.textScrollSpeed;
                    if (textWidth + this.textX < SkillShop.textLeftLimit) {
                        this.textX = SkillShop.textStartX;
                    }
                    graphics.setClip(clipX, 200, 200, 50);
                    graphics.drawText(s, this.textX, 220 - textHeight / 2, 20);
                    graphics.setClip(-1, -1, -1, -1);
                    break;
                }
                break;
            }
            case 2: {
                // Upgrade tab 2 has a frame, the point total next to a gold icon, and three rows,
                // each with an icon, a bar strip, a price and progress marks.
                HudRenderer.drawImage(graphics, this.menuImage, 0, 0, 10, 228, 0, (this.canvas.getWidth() - 480 >> 1) + 140, 8, 0);
                int tileX = (this.canvas.getWidth() - 480 >> 1) + 150;
                for (int col = 0; col < 7; ++col) {
                    HudRenderer.drawImage(graphics, this.menuImage, 8, 0, 34, 228, 0, tileX, 8, 0);
                    tileX += 34;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 42, 0, 7, 228, 0, tileX, 8, 0);
                graphics.drawImage(this.numberBoxImage, (this.canvas.getWidth() - 480 >> 1) + 260, 22, 0);
                graphics.drawImage(this.goldImage, (this.canvas.getWidth() - 480 >> 1) + 230, 20, 0);
                for (int i = 60, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.menuImage, 137, 35, 29, 31, 0, (this.canvas.getWidth() - 480 >> 1) + 160, i, 0);
                    i += 60;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 104, 168, 21, 23, 0, (this.canvas.getWidth() - 480 >> 1) + 165, 65, 0);
                HudRenderer.drawImage(graphics, this.menuImage, 125, 168, 20, 23, 0, (this.canvas.getWidth() - 480 >> 1) + 165, 125, 0);
                HudRenderer.drawImage(graphics, this.menuImage, 100, 195, 24, 22, 0, (this.canvas.getWidth() - 480 >> 1) + 163, 185, 0);
                for (int i = 78, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.menuImage, 50, 111, 115, 11, 0, (this.canvas.getWidth() - 480 >> 1) + 200, i, 0);
                    i += 60;
                }
                for (int i = 50, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.menuImage, 115, 131, 40, 13, 0, (this.canvas.getWidth() + 480 >> 1) - 200, i - 5, 0);
                    HudRenderer.drawImage(graphics, this.menuImage, 155, 132, 7, 9, 0, (this.canvas.getWidth() + 480 >> 1) - 198, i - 3, 0);
                    HudRenderer.drawImage(graphics, this.menuImage, 157, 144, 14, 18, 0, (this.canvas.getWidth() + 480 >> 1) - 130, i + 10, 0);
                    i += 60;
                }
                // Draws the point total, then each row's current price at y 48, 108 and 168.
                HudRenderer.drawImageText(graphics, this.points + "", this.largeNumberSheet, (this.canvas.getWidth() + 480 >> 1) - 200 - 15, 15 + 10, 8, 11);
                HudRenderer.drawDigits(graphics, this.bloodCost + "", (this.canvas.getWidth() + 480 >> 1) - 200 + 12, 48);
                HudRenderer.drawDigits(graphics, this.blueCost + "", (this.canvas.getWidth() + 480 >> 1) - 200 + 12, 108);
                HudRenderer.drawDigits(graphics, this.attackCost + "", (this.canvas.getWidth() + 480 >> 1) - 200 + 12, 168);
                // Draws one mark for each k from the buys remaining up to 9, placed right to left
                // 11 pixels apart. With 9 left one mark shows; with 0 left ten marks show.
                for (int k = this.bloodUpgradesLeft; k < 10; ++k) {
                    HudRenderer.drawImage(graphics, this.menuImage, 81, 131, 9, 8, 0, (this.canvas.getWidth() + 480 >> 1) - 177 - k * 11, 80, 20);
                }
                for (int k = this.blueUpgradesLeft; k < 10; ++k) {
                    HudRenderer.drawImage(graphics, this.menuImage, 81, 139, 8, 8, 0, (this.canvas.getWidth() + 480 >> 1) - 177 - k * 11, 140, 20);
                }
                for (int k = this.attackUpgradesLeft; k < 10; ++k) {
                    HudRenderer.drawImage(graphics, this.menuImage, 90, 131, 8, 8, 0, (this.canvas.getWidth() + 480 >> 1) - 177 - k * 11, 200, 20);
                }
                HudRenderer.drawImage(graphics, this.charSheet, 46, 0, 54, 13, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 60, 20);
                HudRenderer.drawImage(graphics, this.charSheet, 45, 13, 45, 14, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 120, 20);
                HudRenderer.drawImage(graphics, this.charSheet, 0, 27, 43, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 180, 20);
                // drawSelection places the row highlight from subMenuIndex.
                this.drawSelection(graphics);
                HudRenderer.drawImage(graphics, this.menuImage, 58, 0, 110, 34, 0, 0, this.canvas.getHeight() - 85, 0);
                graphics.drawImage(this.buttonImages[4], 25, this.canvas.getHeight() - 80, 0);
                if (this.buyPending) {
                    graphics.drawImage(this.buttonImages[5], 25, this.canvas.getHeight() - 80, 0);
                    break;
                }
                break;
            }
            case 3: {
                // Tab 3 repeats tab 2's layout for the summon, transform time and transform attack
                // tracks, with prices at y 45, 103 and 165.
                HudRenderer.drawImage(graphics, this.menuImage, 0, 0, 10, 228, 0, (this.canvas.getWidth() - 480 >> 1) + 140, 8, 0);
                int tileX = (this.canvas.getWidth() - 480 >> 1) + 150;
                for (int col = 0; col < 7; ++col) {
                    HudRenderer.drawImage(graphics, this.menuImage, 8, 0, 34, 228, 0, tileX, 8, 0);
                    tileX += 34;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 42, 0, 7, 228, 0, tileX, 8, 0);
                graphics.drawImage(this.numberBoxImage, (this.canvas.getWidth() - 480 >> 1) + 260, 22, 0);
                graphics.drawImage(this.goldImage, (this.canvas.getWidth() - 480 >> 1) + 230, 20, 0);
                for (int i = 8 + 52, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.menuImage, 137, 35, 29, 31, 0, (this.canvas.getWidth() - 480 >> 1) + 160, i, 0);
                    i += 60;
                }
                HudRenderer.drawImage(graphics, this.menuImage, 124, 192, 20, 22, 0, (this.canvas.getWidth() - 480 >> 1) + 165, 63, 0);
                HudRenderer.drawImage(graphics, this.menuImage, 144, 195, 21, 21, 0, (this.canvas.getWidth() - 480 >> 1) + 165, 125, 0);
                HudRenderer.drawImage(graphics, this.menuImage, 100, 195, 24, 22, 0, (this.canvas.getWidth() - 480 >> 1) + 163, 185, 0);
                for (int i = 8 + 70, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.menuImage, 50, 111, 115, 11, 0, (this.canvas.getWidth() - 480 >> 1) + 200, i, 0);
                    i += 60;
                }
                for (int i = 50 - 3, row = 0; row < 3; ++row) {
                    HudRenderer.drawImage(graphics, this.menuImage, 115, 131, 40, 13, 0, (this.canvas.getWidth() + 480 >> 1) - 200, i - 5, 0);
                    HudRenderer.drawImage(graphics, this.menuImage, 155, 132, 7, 9, 0, (this.canvas.getWidth() + 480 >> 1) - 198, i - 3, 0);
                    HudRenderer.drawImage(graphics, this.menuImage, 157, 144, 14, 18, 0, (this.canvas.getWidth() + 480 >> 1) - 130, i + 15, 0);
                    i += 60;
                }
                HudRenderer.drawImageText(graphics, this.points + "", this.largeNumberSheet, (this.canvas.getWidth() + 480 >> 1) - 200 - 15, 15 + 10, 8, 11);
                HudRenderer.drawDigits(graphics, this.summonCost + "", (this.canvas.getWidth() + 480 >> 1) - 200 + 12, 45);
                HudRenderer.drawDigits(graphics, this.transformTimeCost + "", (this.canvas.getWidth() + 480 >> 1) - 200 + 12, 103);
                HudRenderer.drawDigits(graphics, this.transformAttackCost + "", (this.canvas.getWidth() + 480 >> 1) - 200 + 12, 165);
                for (int k = this.summonUpgradesLeft; k < 10; ++k) {
                    HudRenderer.drawImage(graphics, this.menuImage, 81, 131, 9, 8, 0, (this.canvas.getWidth() + 480 >> 1) - 177 - k * 11, 80, 20);
                }
                for (int k = this.transformTimesLeft; k < 10; ++k) {
                    HudRenderer.drawImage(graphics, this.menuImage, 81, 139, 8, 8, 0, (this.canvas.getWidth() + 480 >> 1) - 177 - k * 11, 140, 20);
                }
                for (int k = this.transformAttackLeft; k < 10; ++k) {
                    HudRenderer.drawImage(graphics, this.menuImage, 90, 131, 8, 8, 0, (this.canvas.getWidth() + 480 >> 1) - 177 - k * 11, 200, 20);
                }
                HudRenderer.drawImage(graphics, this.charSheet, 47, 27, 51, 13, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 55, 20);
                HudRenderer.drawImage(graphics, this.charSheet, 0, 40, 78, 14, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 110, 20);
                HudRenderer.drawImage(graphics, this.charSheet, 87, 40, 78, 12, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 122, 20);
                HudRenderer.drawImage(graphics, this.charSheet, 0, 55, 139, 14, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 173, 20);
                HudRenderer.drawImage(graphics, this.charSheet, 148, 54, 69, 14, 0, (this.canvas.getWidth() - 480 >> 1) + 200, 185, 20);
                this.drawSelection(graphics);
                HudRenderer.drawImage(graphics, this.menuImage, 58, 0, 110, 34, 0, 0, this.canvas.getHeight() - 85, 0);
                graphics.drawImage(this.buttonImages[4], 25, this.canvas.getHeight() - 80, 0);
                if (this.buyPending) {
                    graphics.drawImage(this.buttonImages[5], 25, this.canvas.getHeight() - 80, 0);
                }
                this.drawSelection(graphics);
                break;
            }
        }
        // The bottom strip and close button are drawn after every tab, with the pressed close
        // image while closePending is set.
        HudRenderer.drawImage(graphics, this.menuImage, 58, 0, 110, 34, 2, this.canvas.getWidth(), this.canvas.getHeight() - 85, 24);
        for (int i = 110, col = 0; col < (this.canvas.getWidth() - 160 - 100) / 50; ++col) {
            HudRenderer.drawImage(graphics, this.menuImage, 58, 92, 55, 16, 0, i, this.canvas.getHeight() - 67, 0);
            i += 55;
        }
        HudRenderer.drawImage(graphics, this.menuImage, 58, 92, 40, 16, 0, this.canvas.getWidth() - 10 - 100, this.canvas.getHeight() - 67, 24);
        graphics.drawImage(this.buttonImages[2], this.canvas.getWidth() - 67 - 18, this.canvas.getHeight() - 40 - 40, 0);
        if (this.closePending) {
            graphics.drawImage(this.buttonImages[3], this.canvas.getWidth() - 67 - 18, this.canvas.getHeight() - 40 - 40, 0);
        }
    }
    /**
     * Returns the field itself, so the caller and this screen share one array.
     */
    public final int[] getSkillStates() {
        return this.skillStates;
    }
    /**
     * Turns the description and the tab 1 action buttons back on after a buy request hid them.
     */
    public final void restoreDescription() {
        this.showDescription = true;
    }
}
