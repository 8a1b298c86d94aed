/*
 * Drives the player character as a per-tick state machine: update reads key state and touch
 * points, runs the behaviour of the current state byte, eases the HUD bars, resolves horizontal
 * and vertical movement against the map's 16-pixel tiles, collects coins and pickups, then
 * advances the sprite and calls the superclass update. Every state change goes through applyState,
 * which maps the state and facing to an entry of a 52-frame sprite table and rewinds that
 * animation. Combo, gold, exit and skill-slot data live on the shared GameStage.instance, which
 * this class reads and writes each tick. The levelData array holds the character's stats and start
 * point; it is kept by reference and written back before the shop or game-over screen replaces the
 * current screen.
 */
package app.game;

import app.graphics.Renderer;
import app.screens.GameOverScreen;
import app.screens.GameStage;
import app.screens.SkillShop;
import app.sprite.AnimatedSprite;
import game.core.HudRenderer;
import java.util.Vector;

/**
 * State byte values as update treats them: 0 standing, 1 walking, 2 knocked back after damage, 3
 * dying, 4 standing attack, 5 airborne, 6 dash, 7 mounting, 8 moving attack, 9 dismounting, 10
 * casting a skill. Direction 2 faces and moves left, 3 faces and moves right.
 */
public final class GameLevel extends Actor {

    /**
     * Last marker x parsed from the skip list; handleLevelSelect also pushes it to GameStage.
     */
    private int markerX;
    /**
     * Width in pixels, 0 to 114, of the remaining mounted time, computed only while mounted.
     */
    private int timeBar;

    /**
     * Side the last hit came from, 2 or 3; state 2 pushes the player away from it and then turns
     * to face the other way.
     */
    private byte hitDirection;

    /**
     * Start position for the next stage, taken from the skip-list entry being checked and written
     * into levelData when the exit fires.
     */
    private int nextStartX;
    private int nextStartY;
    /**
     * Ticks spent in state 2 since takeDamage zeroed it; damage is applied only during the first
     * 8.
     */
    private int stepCount;

    /**
     * Set to 3 when fire is pressed while airborne, which picks a single fixed attack frame
     * instead of the combo cycle.
     */
    private int attackStage;

    /**
     * Enemy hit-box size chosen by enemy type in state 4; state 8 reads whatever values state 4
     * last left here.
     */
    private int hitWidth;

    private int hitHeight;
    /**
     * Counts up every tick outside state 3 and is zeroed by each landed hit.
     */
    private int ticksSinceHit;
    /**
     * Number of chained hits shown by the HUD combo counter.
     */
    private int comboCount;

    /**
     * Ticks spent outside state 4; applyState zeroes it on each new combo attack.
     */
    private int comboTicks;

    /**
     * Frame index of the current combo attack; 0 means no combo is in progress.
     */
    private int comboFrame;

    /**
     * Set by skills that spawn a single effect and cleared from outside through clearSkill.
     */
    private boolean skillActive;
    /**
     * Remaining boost time, lowered by canvas.frameDelay each tick; skill 0 sets it to 10000.
     */
    private int invulnTimer;
    /**
     * Ticks spent in state 3 before the game-over screen may open.
     */
    private int deathTicks;
    /**
     * While set, damage is multiplied by 1.1 and the unmounted attack frames switch to 44 to 48.
     */
    private boolean boosted;
    /**
     * Horizontal anchor for spawned skill effects; update sets it to x before skill slots are
     * checked.
     */
    private int throwX;

    /**
     * Armed when an attack starts and cleared by the first landed hit, so one state-4 attack
     * damages one enemy.
     */
    private boolean attackPending;

    /**
     * Tick counter shared by the rain and burst skills; each resets it to 0 when it ends.
     */
    private int patternStep;

    private boolean rainActive;

    private boolean burstActive;

    /**
     * Player box used for the exit check: 50 by 80 when mounted, 30 by 50 on foot.
     */
    private int hitBoxWidth;

    private int hitBoxHeight;

    /**
     * Health bar width as drawn, chasing healthBarWidth downward 2 pixels per tick.
     */
    private int displayedHealth;

    /**
     * Target mana bar width, 114 * mana / maxMana.
     */
    private int manaBarWidth;

    /**
     * Mana bar width as drawn, eased like displayedHealth.
     */
    private int displayedManaBar;

    /**
     * Target rage bar width, 114 * rage / maxRage, forced to 0 while mounted.
     */
    private int rageBarWidth;

    /**
     * Rage earned by landed hits on foot, capped at 100; reaching 100 allows mounting.
     */
    private int rage;

    /**
     * Rage bar width as drawn; it rises in steps and drops at once.
     */
    private int displayedRage;
    private boolean vanishing;

    /**
     * One counter shared by all coins; see the coin loop in update.
     */
    private int staleTicks;
    /**
     * Skill ids last fired from the slots; update reads each slot's id from GameStage before
     * costing it.
     */
    private int firstSkill;

    private int secondSkill;

    private int thirdSkill;

    private int fourthSkill;

    /**
     * Ticks since walking left ended; a left press in state 0 with a value below 4 starts a dash.
     */
    private int leftTapTicks;

    /**
     * Same as leftTapTicks for the right side.
     */
    private int rightTapTicks;
    /**
     * Horizontal step in pixels applied this tick: 7 walking, 16 dashing, 8 in a moving attack,
     * negative to the left.
     */
    private int moveX;

    /**
     * Vertical speed in pixels per tick; negative moves up.
     */
    private int velY;

    /**
     * Ticks spent in the current dash; the dash ends after 16.
     */
    private int dashTicks;
    public byte state = 0;

    /**
     * Mounted time left in ticks; the constructor replaces the default with levelData[4] * 20.
     */
    private int timeLeft = 200;

    /**
     * Allows one extra jump in the air; each take-off sets it.
     */
    private boolean canDoubleJump = false;

    private int health = 100;

    /**
     * Ticks since the last direction press; fire within the next 5 ticks gives the moving attack.
     */
    private int directionTicks = 3;

    /**
     * Selects the mounted frame set and damage; set in state 7, cleared in state 9.
     */
    public boolean mounted = false;

    /**
     * Target health bar width, 114 * health / maxHealth.
     */
    private int healthBarWidth = 0;

    /**
     * Full mounted time in ticks; timeBar divides by it, so a zero levelData[4] throws
     * ArithmeticException once mounted.
     */
    private int maxTime = 0;

    /**
     * Gates the jump from state 0; cleared on take-off and set again on landing.
     */
    private boolean canJump = true;

    /**
     * Set by takeDamage; state 2 consumes it once to subtract moveDelta from health.
     */
    private boolean hurtPending = false;

    /**
     * Overlap result for the enemy being checked in an attack loop.
     */
    private boolean hitThisFrame = false;

    // Vertical speed steps used while jumping
    private byte[] velocities = {
            -16, -15, -14, -13, -12, -9, -5,
            0, 0,
            1, 5, 10, 20, 30,
    };

    /**
     * Ownership flags for the six pickup skills, indexed 0 to 5; the constructor replaces this
     * array with the caller's.
     */
    private int[] skillFlags = new int[6];

    /**
     * True from the first airborne tick until landing or stopJumping.
     */
    private boolean jumping = false;

    /**
     * Furthest x the player may walk right on a boss map: 50 pixels before the boss, refreshed
     * whenever the player moves right there; knock-back to the right also stops at it.
     */
    private int wallX = 10000;

    private int maxRage = 100;

    /**
     * Rage added per landed hit; the constructor replaces the default with levelData[3].
     */
    private int rageGain = 5;

    /**
     * Reused for every getStats call; only entries 0 to 2 are written.
     */
    private int[] statsBuffer = new int[10];
    /**
     * Last effect spawned; while null, update and draw skip the effects list entirely.
     */
    private Monster spawnedEffect = null;
    /**
     * Cleared by every skill and by the rain and burst ticks; only enableAttack sets it again, and
     * while cleared neither skills nor fire attacks start.
     */
    private boolean canAttack = true;
    private int hitsTaken = 0;
    private boolean exitShown = false;

    /**
     * Kill progress compared with GameStage.instance.getKillCount() to open the exit on normal
     * maps.
     */
    private int progress = 0;

    /**
     * Spawned skill effects, updated and drawn each tick after the first spawn.
     */
    private Vector effects = new Vector();
    /**
     * Opens the exit on boss maps; set through setBossDefeated.
     */
    private boolean bossDefeated = false;
    private GameCanvas canvas;
    private Level map;
    /**
     * Index layout read by the constructor: 0 max health, 1 attack, 2 max mana, 3 rage gain, 4
     * time in units of 20 ticks, 5 mounted damage, 6 and 7 start x and y, 10 stage id.
     */
    private int[] levelData;
    private int maxHealth;
    public int attack;
    private int mana;
    private int maxMana;
    private int mountedDamage;
    private int stageId;
    /**
     * Start position kept for the death path, which writes it back so a retry starts at the same
     * point.
     */
    private int savedX;
    private int savedY;
    private int startY;

    private AnimatedSprite[] frames;
    private AnimatedSprite currentFrame;

    /**
     * Reads stats and start position from levelData, loads all 52 frames, and starts standing and
     * facing right.
     */
    public GameLevel(GameCanvas canvas, Level map, String name, int[] levelData, int[] skillFlags) {
        this.canvas = canvas;
        this.map = map;
        tag = 0;
        this.name = name;
        this.levelData = levelData;
        this.skillFlags = skillFlags;
        this.maxHealth = this.health = this.levelData[0];
        this.attack = this.levelData[1];
        this.maxMana = this.mana = this.levelData[2];
        this.rageGain = this.levelData[3];
        // For example levelData[4] = 10 gives 200 ticks of mounted time.
        this.maxTime = this.timeLeft = this.levelData[4] * 20;
        this.mountedDamage = this.levelData[5];
        this.stageId = this.levelData[10];
        this.savedX = levelData[6];
        this.x = this.savedX;
        this.startY = levelData[7];
        this.savedY = this.startY;
        this.y = this.savedY;
        // The start height is also the first floor height reported by getFloorY.
        this.groundY = this.y;
        this.startX = levelData[7];

        // Frames come in pairs: even indices face left, odd ones face right.
        frames = new AnimatedSprite[52];
        loadFrames();
        currentFrame = frames[1];
        // Direction 3 matches frames[1], the right-facing standing frame.
        direction = 3;
    }

    /**
     * Loads frames two at a time, for i = 0, 2, ... 50. The odd frame is loaded with the even one
     * passed in, and when only the odd frame exists the even one is made by mirroring it, so a
     * missing left-facing image still has a usable frame.
     */
    private void loadFrames() {
        for (int i = 0; i < frames.length; i += 2) {
            frames[i] = AnimatedSprite.load("r0_" + i);
            frames[i + 1] = AnimatedSprite.loadMirrored("r0_" + (i + 1), frames[i]);
            if (frames[i] == null && frames[i + 1] != null) {
                frames[i] = AnimatedSprite.mirror(frames[i + 1]);
            }
        }
    }

    /**
     * Steps the current animation once per tick. In state 4 the last animation index ends the
     * attack: it advances once more and returns to state 0; every other state keeps looping.
     */
    private void updateAnimation() {
        if (currentFrame != null) {
            if (state == 4 && currentFrame.getCurrentAnim() == currentFrame.getAnimCount() - 1) {
                currentFrame.advance();
                changeState((byte) 0);
            } else {
                currentFrame.advance();
            }
        }
    }

    /**
     * Each skip-list entry is parsed as five integers: marker x, marker y, next stage, start x and
     * start y. A non-numeric field throws NumberFormatException. An entry fires only when
     * exitShown and exitOpen are both set and the player's frame overlaps its box, which is
     * centred vertically on the marker offset. Firing stores the start x and y in levelData[6]
     * and [7] before the shop opens.
     */
    private void handleLevelSelect() {
        Vector skipList = map.getSkipList();
        for (int i = 0; i < skipList.size(); i++) {
            String[] fields = (String[]) skipList.elementAt(i);
            markerX = Integer.parseInt(fields[0]);
            int markerY = Integer.parseInt(fields[1]);
            GameStage.instance.setMarkerX(markerX);
            GameStage.instance.setMarkerY(markerY);
            int nextStage = Integer.parseInt(fields[2]);
            nextStartX = Integer.parseInt(fields[3]);
            nextStartY = Integer.parseInt(fields[4]);

            // A mounted player gets a bigger box, so the exit is easier to touch while mounted.
            if (mounted) {
                hitBoxWidth = 50;
                hitBoxHeight = 80;
            } else {
                hitBoxWidth = 30;
                hitBoxHeight = 50;
            }

            if (exitShown &&
                    GameStage.instance.exitOpen &&
                    currentFrame.collides(x - GameStage.instance.getMarkerX(), y -
                            GameStage.instance.getMarkerY() - (hitBoxHeight >> 1), hitBoxWidth, hitBoxHeight)) {
                // Stores the full mounted time, in units of 20 ticks, not the time left, so the
                // next stage starts with a full timer.
                levelData[4] = this.maxTime / 20;
                levelData[6] = nextStartX;
                levelData[7] = nextStartY;

                // Pending reborn entries belong to this map and are cleared before the screen
                // changes.
                if (Level.rebornQueue != null) {
                    Level.clearRebornQueue();
                }

                this.canvas.setState(new SkillShop(this.canvas, nextStage, map,
                        GameStage.instance.getGold(),
                        levelData,
                        GameStage.instance.getSlotSkillIds(),
                        GameStage.instance.getSkillSlots(),
                        skillFlags, 2));
                // Saved on GameStage as well, for the next stage to start from.
                GameStage.startX = nextStartX;
                GameStage.startY = nextStartY;
            }
        }
    }

    /**
     * Does nothing unless the direction or state actually changes, so repeated changeState calls
     * with the current state neither restart the animation nor advance the combo. Example: state 1
     * facing right gives index 2, plus 1 for direction 3, so frames[3].
     */
    private void applyState(byte direction, byte state) {
        if (direction != this.direction || state != this.state) {
            this.direction = direction;
            this.state = state;

            int animIndex;
            switch (state) {
            case 0:
                // Mounted states use the frames from 24 upward; the dying state always uses 22.
                animIndex = mounted ? 24 : 0;
                break;
            case 1:
                animIndex = mounted ? 26 : 2;
                break;
            case 2:
                animIndex = mounted ? 42 : 20;
                break;
            case 3:
                animIndex = 22;
                break;
            case 4:
                if (!mounted) {
                    // An attack started in the air uses one fixed frame: 10 on foot, 48 boosted.
                    if (attackStage == 3) {
                        animIndex = boosted ? 48 : 10;
                    } else {
                        comboTicks = 0;
                        if (boosted) {
                            // Boosted combo: 0 goes to 44, 44 to 46, 46 to 48, 48 back to 44.
                            comboFrame = comboFrame == 0 ? 44 :
                                    (comboFrame < 48 ? comboFrame + 2 : 44);
                        } else {
                            // The unmounted combo cycles frames 6, 8, 10 and back to 6 on each new
                            // attack. Boosted uses 44, 46, 48, and mounted uses 30, 32, 34.
                            // comboTicks is zeroed here and counts up outside state 4; after more
                            // than 4 ticks away, comboFrame returns to 0 and the next attack
                            // starts from the first frame.
                            comboFrame = (comboFrame == 0 || comboFrame >= 10) ? 6 : comboFrame + 2;
                        }
                        animIndex = comboFrame;
                    }
                } else {
                    if (attackStage == 3) {
                        animIndex = 32;
                    } else {
                        comboTicks = 0;
                        // Mounted combo, for example 30, 32, 34, then back to 30.
                        if (comboFrame == 0 || comboFrame >= 34) {
                            comboFrame = 30;
                        } else {
                            comboFrame += 2;
                        }
                        animIndex = comboFrame;
                    }
                }
                break;
            case 5:
                animIndex = mounted ? 38 : 16;
                break;
            case 6:
                animIndex = mounted ? 28 : 4;
                break;
            case 7:
                animIndex = 18;
                break;
            case 8:
                animIndex = 12;
                break;
            case 9:
                animIndex = 40;
                break;
            case 10:
                // Burst overrides the mount and always casts with frame 10; rain uses 50 on foot,
                // other skills 14.
                if (burstActive) {
                    animIndex = 10;
                } else if (rainActive) {
                    animIndex = mounted ? 36 : 50;
                } else {
                    animIndex = mounted ? 36 : 14;
                }
                break;
            default:
                animIndex = 0;
                break;
            }

            // Odd frame indices hold the right-facing variants
            if (direction == 3) {
                animIndex++;
            }

            // A missing frame keeps the previous one instead of leaving the player without a
            // sprite.
            if (frames[animIndex] != null) {
                currentFrame = frames[animIndex];
            }
            if (currentFrame != null) {
                // Advances until the animation index reads 0, so the newly chosen frame always
                // starts from its first image.
                while (currentFrame.getCurrentAnim() != 0) {
                    currentFrame.advance();
                }
                return;
            }
        }
    }

    /**
     * True when the touch lies in the 45 by 40 left-move button near the bottom left. Each call
     * also writes skillReady and skillIndex on GameStage, so when several checks run in one tick
     * the last one decides what GameStage keeps.
     */
    private boolean checkLeftButton(int touchX, int touchY) {
        if (HudRenderer.containsPoint(touchX, touchY, 20, this.canvas.getHeight() - 100, 45, 40)) {
            GameStage.instance.setSkillReady(true);
            GameStage.instance.setSkillIndex(0);
            return true;
        }
        GameStage.instance.setSkillReady(false);
        return false;
    }

    /**
     * Same as checkLeftButton for the right-move button at x 100, with skill index 2.
     */
    private boolean checkRightButton(int touchX, int touchY) {
        if (HudRenderer.containsPoint(touchX, touchY, 100, this.canvas.getHeight() - 100, 45, 40)) {
            GameStage.instance.setSkillReady(true);
            GameStage.instance.setSkillIndex(2);
            return true;
        }
        GameStage.instance.setSkillReady(false);
        return false;
    }

    /**
     * Mana cost by skill id, 5 up to 40; unknown ids cost 0. In state 5 skill 5 costs 10000, which
     * no normal mana pool covers, so it cannot be cast while airborne.
     */
    private int skillCost(int skill) {
        int cost = 0;
        switch (skill) {
        case 0:
            cost = 5;
            break;
        case 1:
            cost = 10;
            break;
        case 2:
            cost = 15;
            break;
        case 3:
            cost = 20;
            break;
        case 4:
            cost = 35;
            break;
        case 5:
            cost = state == 5 ? 10000 : 40;
            break;
        default:
            break;
        }
        return cost;
    }

    /**
     * Starts the skill that update has already paid for; returns false only for skill 5 while
     * airborne. Skill 0 only starts the boost, 4 and 5 start the timed rain and burst patterns in
     * update and hide the map, and any other id spawns one effect 20 pixels ahead of throwX and
     * blocks attacks until enableAttack.
     */
    private boolean useSkill(int skill) {
        if (skill == 0) {
            invulnTimer = 10000;
            boosted = true;
        } else if (skill == 5) {
            if (state == 5) {
                return false;
            }
            burstActive = true;
            GameStage.instance.setMapVisible(false);
        } else if (skill == 4) {
            rainActive = true;
            GameStage.instance.setMapVisible(false);
        } else {
            spawnedEffect = new Monster(this.canvas, this, y, direction, skill);
            skillActive = true;
            spawnedEffect.setX(direction == 2 ? throwX - 20 : throwX + 20);
            canAttack = false;
            effects.addElement(spawnedEffect);
        }
        return true;
    }

    public final int getRage() {
        return rage;
    }

    public final int getRageGain() {
        return rageGain;
    }

    public final boolean isBoosted() {
        return boosted;
    }

    public final boolean isRainActive() {
        return rainActive;
    }

    public final boolean isBurstActive() {
        return burstActive;
    }

    /**
     * Uses the direction value itself as the frame index, so 2 or 3 picks frames[2] or frames[3]
     * without going through applyState, and the state is left unchanged.
     */
    @Override
    public final void setDirection(byte direction) {
        this.direction = direction;
        currentFrame = frames[direction];
    }

    @Override
    public final void update(int keys, int pointerX, int pointerY) {
        // With a frameDelay of 50, the 10000 set by skill 0 lasts 200 ticks; boosted is dropped on
        // the first tick after it runs out.
        if (invulnTimer > 0) {
            invulnTimer -= this.canvas.frameDelay;
        } else if (boosted) {
            boosted = false;
        }

        // Rain skill: spawns effect pairs around the player over several frames
        if (rainActive) {
            // Steps 2 to 14 each add two effects, one ahead of the player and one behind, at
            // distances 30, 60, 100, 130, 100, 60 and 30; step 25 ends the skill.
            patternStep++;
            switch (patternStep) {
            case 2: {
                int spawnX = direction == 2 ? x - 30 : x + 30;
                for (int j = 0; j < 2; j++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 4);
                    spawnedEffect.setX(spawnX);
                    effects.addElement(spawnedEffect);
                    spawnX = direction == 3 ? x - 30 : x + 30;
                }
                break;
            }
            case 4: {
                int spawnX = direction == 2 ? x - 60 : x + 60;
                for (int j = 0; j < 2; j++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 4);
                    spawnedEffect.setX(spawnX);
                    effects.addElement(spawnedEffect);
                    spawnX = direction == 3 ? x - 60 : x + 60;
                }
                break;
            }
            case 6: {
                int spawnX = direction == 2 ? x - 100 : x + 100;
                for (int j = 0; j < 2; j++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 4);
                    spawnedEffect.setX(spawnX);
                    effects.addElement(spawnedEffect);
                    spawnX = direction == 3 ? x - 100 : x + 100;
                }
                break;
            }
            case 8: {
                int spawnX = direction == 2 ? x - 130 : x + 130;
                for (int j = 0; j < 2; j++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 4);
                    spawnedEffect.setX(spawnX);
                    effects.addElement(spawnedEffect);
                    spawnX = direction == 3 ? x - 130 : x + 130;
                }
                break;
            }
            case 10: {
                int spawnX = direction == 2 ? x - 100 : x + 100;
                for (int j = 0; j < 2; j++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 4);
                    spawnedEffect.setX(spawnX);
                    effects.addElement(spawnedEffect);
                    spawnX = direction == 3 ? x - 100 : x + 100;
                }
                break;
            }
            case 12: {
                int spawnX = direction == 2 ? x - 60 : x + 60;
                for (int j = 0; j < 2; j++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 4);
                    spawnedEffect.setX(spawnX);
                    effects.addElement(spawnedEffect);
                    spawnX = direction == 3 ? x - 60 : x + 60;
                }
                break;
            }
            case 14: {
                int spawnX = direction == 2 ? x - 30 : x + 30;
                for (int j = 0; j < 2; j++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 4);
                    spawnedEffect.setX(spawnX);
                    effects.addElement(spawnedEffect);
                    spawnX = direction == 3 ? x - 30 : x + 30;
                }
                break;
            }
            case 25:
                GameStage.instance.resetFrameCounter();
                GameStage.instance.setMapVisible(true);
                rainActive = false;
                patternStep = 0;
                break;
            default:
                break;
            }
            // Held false for the whole pattern; it is not set back when the pattern ends.
            canAttack = false;
        }

        // Burst skill: single effects at fixed offsets, then a row of ten
        if (burstActive) {
            patternStep++;
            // Steps 2 to 30 place single effects at fixed offsets, some behind the player. Step 36
            // lays ten effects 40 pixels apart starting 180 behind: facing left they run from x +
            // 180 down to x - 180. Step 38 ends the skill.
            switch (patternStep) {
            case 2: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 2 ? -80 : 80;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 6: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 2 ? -160 : 160;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 10: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 3 ? -80 : 80;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 14: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 2 ? -60 : 60;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 18: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 2 ? -140 : 140;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 22: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 3 ? -140 : 140;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 26: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 3 ? -50 : 50;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 30: {
                spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                int offset = direction == 2 ? -100 : 100;
                spawnedEffect.setX(offset + x);
                effects.addElement(spawnedEffect);
                break;
            }
            case 36:
                throwX = direction == 2 ? x + 180 : x - 180;
                for (int i = 0; i < 10; i++) {
                    spawnedEffect = new Monster(this.canvas, this, y, direction, 5);
                    spawnedEffect.setX(throwX);
                    effects.addElement(spawnedEffect);
                    if (direction == 2) {
                        throwX -= 40;
                    } else {
                        throwX += 40;
                    }
                }
                break;
            case 38:
                GameStage.instance.resetFrameCounter();
                GameStage.instance.setMapVisible(true);
                burstActive = false;
                patternStep = 0;
                break;
            default:
                break;
            }
            canAttack = false;
        }

        // More than 4 ticks outside state 4 drops the combo, so the next attack starts from its
        // first frame.
        if (state != 4) {
            comboTicks++;
            if (comboTicks > 4) {
                comboFrame = 0;
            }
        }

        // Once dying, all HUD, skill and attack input stops; only the state logic and movement
        // still run.
        if (state != 3) {
            if (mounted) {
                // The post-decrement compares the old value: from 0, the tick makes it -1, and the
                // next tick sees -1 < 0 and starts the dismount.
                if (timeLeft-- < 0) {
                    changeState((byte) 9);
                }
                // For example 100 of 200 ticks left gives a 57-pixel bar.
                timeBar = 114 * timeLeft / maxTime;
            } else {
                rageBarWidth = 114 * rage / maxRage;
                // Mounting needs full rage and either key 262144 or a 40 by 40 touch at half the
                // screen width minus 60, 10 pixels from the top.
                if (rage >= 100 && (keys == 262144
                        || HudRenderer.containsPoint(pointerX, pointerY, (this.canvas.getWidth() >> 1) - 120 + 60, 10, 40, 40))) {
                    changeState((byte) 7);
                }
            }

            // Example: 50 health of 200 gives 114 * 50 / 200 = 28 pixels, since integer division
            // drops the half.
            healthBarWidth = 114 * health / maxHealth;
            manaBarWidth = 114 * mana / maxMana;
            // Requested again on every tick at 0 health; applyState ignores the repeats.
            if (health <= 0) {
                changeState((byte) 3);
            }

            // Skill slots: triggered by key code or by touching a filled slot
            if (canAttack && state != 8) {
                int[] skillIds = GameStage.instance.getSlotSkillIds();
                int[] skillSlots = GameStage.instance.getSkillSlots();
                throwX = x;
                // Only one slot fires per tick, checked in slot order. Key codes 256, 1024, 16384,
                // 65536, 128 and 131072 select slots 0 to 5. A touch counts only when that slot is
                // non-zero, and the getSlotSkillIds array supplies the skill id for each slot.
                if (keys == 256 || (HudRenderer.containsPoint(pointerX, pointerY, 20, 60, 40, 40)
                        && skillSlots[0] != 0)) {
                    firstSkill = skillIds[0];
                    int cost = skillCost(firstSkill);
                    // Mana is taken before useSkill runs; when mana is short the press is ignored
                    // and nothing changes.
                    if (mana >= cost) {
                        mana -= cost;
                        if (useSkill(firstSkill)) {
                            changeState((byte) 10);
                        }
                    }
                } else if (keys == 1024 || (HudRenderer.containsPoint(pointerX, pointerY, 20, 110, 40, 40)
                        && skillSlots[1] != 0)) {
                    secondSkill = skillIds[1];
                    int cost = skillCost(secondSkill);
                    if (mana >= cost) {
                        mana -= cost;
                        if (useSkill(secondSkill)) {
                            changeState((byte) 10);
                        }
                    }
                } else if (keys == 16384 || (HudRenderer.containsPoint(pointerX, pointerY, 20, 160, 40, 40)
                        && skillSlots[2] != 0)) {
                    thirdSkill = skillIds[2];
                    int cost = skillCost(thirdSkill);
                    if (mana >= cost) {
                        mana -= cost;
                        if (useSkill(thirdSkill)) {
                            changeState((byte) 10);
                        }
                    }
                } else if (keys == 65536 || (HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 60, 60, 40, 40)
                        && skillSlots[3] != 0)) {
                    fourthSkill = skillIds[3];
                    int cost = skillCost(fourthSkill);
                    if (mana >= cost) {
                        mana -= cost;
                        if (useSkill(fourthSkill)) {
                            changeState((byte) 10);
                        }
                    }
                } else if (keys == 128 || (HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 60, 110, 40, 40)
                        && skillSlots[4] != 0)) {
                    fourthSkill = skillIds[4];
                    int cost = skillCost(fourthSkill);
                    if (mana >= cost) {
                        mana -= cost;
                        if (useSkill(fourthSkill)) {
                            changeState((byte) 10);
                        }
                    }
                } else if (keys == 131072 || (HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 60, 160, 40, 40)
                        && skillSlots[5] != 0)) {
                    fourthSkill = skillIds[5];
                    int cost = skillCost(fourthSkill);
                    if (mana >= cost) {
                        mana -= cost;
                        if (useSkill(fourthSkill)) {
                            changeState((byte) 10);
                        }
                    }
                }
            }

            // ticksSinceHit counts ticks since the last landed hit. After 20 the combo display is
            // hidden, and the next hit resets comboCount to 0.
            ticksSinceHit++;
            if (ticksSinceHit > 20) {
                GameStage.instance.setComboX(this.canvas.getWidth());
                GameStage.instance.setComboVisible(false);
            }

            // A direction press in state 1 sets 5, which already counts as expired, so fire while
            // walking gives the standing attack, not the moving one.
            if (KeyState.isLeft() || KeyState.isRight()
                    || checkLeftButton(pointerX, pointerY)
                    || checkRightButton(pointerX, pointerY)) {
                if (state == 1) {
                    directionTicks = 5;
                } else {
                    directionTicks = 0;
                }
            }

            if (state != 9 && state != 3 && canAttack) {
                // directionTicks counts ticks. A direction press outside state 1 zeroes it, and for
                // the next five ticks (values 0 to 4) fire starts the moving attack in state 8.
                // After that, in state 1 where it is set to 5, or while jumping, fire starts the
                // standing attack in state 4.
                if (directionTicks++ > 4 || jumping) {
                    if (KeyState.isFire()
                            || HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 65, this.canvas.getHeight() - 105, 50, 50)) {
                        // Fire while airborne sets attackStage 3 for the fixed air-attack frame in
                        // applyState.
                        if (state == 5) {
                            attackStage = 3;
                        } else {
                            attackStage = 0;
                        }
                        attackPending = true;
                        changeState((byte) 4);
                    }
                } else if (KeyState.isFire()
                        || HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 65, this.canvas.getHeight() - 105, 50, 50)) {
                    changeState((byte) 8);
                }
            }

            // Counted every tick; walking zeroes them and landing or damage sets them to 5, which
            // blocks the double-tap dash.
            leftTapTicks++;
            rightTapTicks++;
        }

        // Effects are updated here before the state logic, so they move even while the player is
        // knocked back.
        if (spawnedEffect != null) {
            for (int i = 0; i < effects.size(); i++) {
                ((Monster) effects.elementAt(i)).update();
            }
        }
        switch (state) {
        case 0:
            // Standing stops any leftover drift from a dash end or hurt push.
            this.canvas.setDirty(false);
            moveX = 0;
            if (KeyState.isLeftHeld() || checkLeftButton(pointerX, pointerY)) {
                // leftTapTicks counts ticks since walking left ended, because state 1 zeroes it
                // while moving left. Pressing left again within 4 ticks starts the dash in state 6
                // instead of walking. rightTapTicks does the same for the right side.
                if (leftTapTicks < 4) {
                    leftTapTicks = 0;
                    applyState((byte) 2, (byte) 6);
                } else {
                    applyState((byte) 2, (byte) 1);
                }
            } else if (KeyState.isRightHeld() || checkRightButton(pointerX, pointerY)) {
                if (rightTapTicks < 4) {
                    rightTapTicks = 0;
                    applyState((byte) 3, (byte) 6);
                } else {
                    applyState((byte) 3, (byte) 1);
                }
            } else if ((KeyState.isUp() || HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 145,
                    this.canvas.getHeight() - 105, 50, 50)) && canJump) {
                // canJump gates only the jump from state 0 and is set again only on landing.
                canJump = false;
                canDoubleJump = true;
                velY = velocities[0];
                changeState((byte) 5);
            }
            break;
        case 1:
            this.canvas.setDirty(false);
            this.canvas.setDirty(false);
            // The exit check runs while walking and dashing: on boss maps after setBossDefeated,
            // elsewhere once progress reaches the kill count.
            if (map.isBoss()) {
                if (bossDefeated) {
                    GameStage.instance.exitOpen = true;
                    handleLevelSelect();
                }
            } else if (progress >= GameStage.instance.getKillCount()) {
                GameStage.instance.exitOpen = true;
                handleLevelSelect();
            }

            // Unlike state 0, a jump from walking does not test canJump.
            if (KeyState.isUp() || HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 145,
                    this.canvas.getHeight() - 105, 50, 50)) {
                velY = velocities[0];
                canDoubleJump = true;
                changeState((byte) 5);
            } else if (KeyState.isLeftHeld() || checkLeftButton(pointerX, pointerY)) {
                leftTapTicks = 0;
                moveX = -7;
                applyState((byte) 2, (byte) 1);
            } else if (KeyState.isRightHeld() || checkRightButton(pointerX, pointerY)) {
                rightTapTicks = 0;
                moveX = 7;
                applyState((byte) 3, (byte) 1);
            } else if (!KeyState.isLeftHeld() && !KeyState.isRightHeld()
                    || !checkLeftButton(pointerX, pointerY) && !checkRightButton(pointerX, pointerY)) {
                moveX = 0;
                changeState((byte) 0);
            }
            break;
        case 2:
            // takeDamage zeroes stepCount, so the first tick in state 2 subtracts moveDelta once
            // and health never drops below 0. After 8 ticks the player stands facing the side
            // opposite the push: pushed left (hitDirection 2) ends facing right.
            if (stepCount++ < 8) {
                if (hurtPending) {
                    hurtPending = false;
                    if (moveDelta != 0) {
                        health -= moveDelta;
                        if (health < 0) {
                            health = 0;
                        }
                    }
                }
            } else if (hitDirection == 2) {
                moveX = 0;
                applyState((byte) 3, (byte) 0);
            } else {
                moveX = 0;
                applyState((byte) 2, (byte) 0);
            }

            // Knock-back away from the hit side
            if (!jumping) {
                // phase changes by 20 each tick. Starting from 0, hitDirection 2 moves 20 then 40
                // pixels left and stops once phase passes -40; hitDirection 3 mirrors this to the
                // right. The push stops near either map edge and at wallX. phase is not reset
                // here.
                if (hitDirection == 2) {
                    if (x >= 50 && (phase -= 20) >= -40) {
                        setPosition(x += phase, y);
                    }
                } else if (hitDirection == 3 && x <= map.getPixelWidth() - 50 && x < wallX) {
                    if ((phase += 20) <= 40) {
                        setPosition(x += phase, y);
                    }
                }
            }

            // Setting both tap counters to 5 stops a direction press right after the hit from
            // starting a dash.
            moveX = 0;
            rightTapTicks = 5;
            leftTapTicks = 5;
            GameStage.instance.getGlowSprite().advance();
            break;
        case 3:
            // deathTicks++ > 15 first holds on the 17th tick, and the screen changes only when the
            // death animation is also on its last image, so an animation still playing holds the
            // change back.
            if (deathTicks++ > 15) {
                if (currentFrame.isLastAnim()) {
                    // The retry restarts the stage with the stored start position and full mounted
                    // time.
                    levelData[4] = this.maxTime / 20;
                    levelData[6] = savedX;
                    levelData[7] = savedY;
                    deathTicks = 0;
                    this.canvas.setState(new GameOverScreen(this.canvas, GameStage.instance.stageIndex, map, stageId,
                            GameStage.instance.getGold(),
                            levelData, GameStage.instance.getSlotSkillIds(), GameStage.instance.getSkillSlots(),
                            skillFlags));
                }
            }
            break;
        case 4: {
            Vector objects = map.getObjects();
            for (int i = 0; i < objects.size(); i++) {
                Object e = objects.elementAt(i);
                if (e instanceof Box) {
                    Box box = (Box) e;
                    int itemX = box.getX();
                    int itemY = box.getY();
                    // Chests holding a skill pickup (prop types 4 to 9, mapping to skillFlags 0 to
                    // 5) become gold chests when that skill is already owned: prop type 6 with
                    // skillFlags[2] > 0 becomes type 16 with one coin at 100 percent.
                    if (box.getPropType() < 10 && box.getPropType() > 3 && skillFlags[box.getPropType() - 4] > 0) {
                        box.setPropType(16);
                        box.setGoldType(1);
                        box.setCoinCount(1);
                        box.setCoinChance(100);
                        box.setGoldType(1);
                        box.setCoinCount(1);
                    }
                    // Type-1 boxes use a 40 by 20 strip; facing left it starts 30 pixels further
                    // left so the swing side reaches them.
                    if (box.getType() == 1) {
                        int offsetX = (direction == 2 ? itemX - (x + 30) : itemX - x);
                        if (currentFrame.collides(offsetX, itemY - 10 - y, 40, 20)) {
                            box.open();
                        }
                    }

                    if (currentFrame.collides(itemX - 20 - x, itemY - y - 20, 40, 40)) {
                        // Any box in state 4 that overlaps a 40 by 40 area around it is opened and
                        // moved to state 2.
                        if (box.state == 4) {
                            box.open();
                            box.setState(2);
                        }
                    }
                }
            }

            for (int i = 0; i < objects.size(); i++) {
                Object e = objects.elementAt(i);
                if (e instanceof EnemyAi) {
                    EnemyAi enemy = (EnemyAi) e;
                    int enemyX = enemy.getX();
                    int enemyY = enemy.getY();
                    // Hit-box size by enemy type; a type not listed keeps the size from the
                    // previous enemy in the loop, or 0 before any.
                    switch (enemy.getType()) {
                    case 1:
                        hitWidth = 50;
                        hitHeight = 40;
                        break;
                    case 2:
                        hitWidth = 40;
                        hitHeight = 70;
                        break;
                    case 3:
                        hitWidth = 90;
                        hitHeight = 45;
                        break;
                    case 4:
                        hitWidth = 36;
                        hitHeight = 42;
                        break;
                    case 5:
                        hitWidth = 40;
                        hitHeight = 60;
                        break;
                    case 6:
                        hitWidth = 80;
                        hitHeight = 60;
                        break;
                    case 7:
                        hitWidth = 40;
                        hitHeight = 40;
                        break;
                    case 8:
                        hitWidth = 60;
                        hitHeight = 40;
                        break;
                    case 9:
                        hitWidth = 50;
                        hitHeight = 40;
                        break;
                    case 10:
                        hitWidth = 50;
                        hitHeight = 40;
                        break;
                    case 20:
                        hitWidth = 80;
                        hitHeight = 50;
                        break;
                    case 21:
                        hitWidth = 80;
                        hitHeight = 70;
                        break;
                    case 22:
                        hitWidth = 80;
                        hitHeight = 70;
                        break;
                    case 23:
                        hitWidth = 80;
                        hitHeight = 70;
                        break;
                    }

                    // Enemies that are not ready, in state 10 or 3, or type 23 on animation 7
                    // cannot be hit this tick.
                    if (!enemy.isReady() || enemy.getState() == 10 || enemy.getState() == 3
                            || (enemy.getType() == 23 && enemy.getAnimIndex() == 7)) {
                        hitThisFrame = false;
                    } else {
                        // The box is centred on the enemy x and stands on its y, so enemyY is its
                        // bottom edge.
                        hitThisFrame = currentFrame.collides(enemyX - (hitWidth >> 1) - x,
                                enemyY - hitHeight - y, hitWidth, hitHeight);
                    }

                    // The attackPending test lets only the first overlapping enemy take this
                    // attack; the rest of the loop finds it cleared.
                    if (hitThisFrame && attackPending) {
                        attackPending = false;
                        // A hit within 20 ticks of the previous one raises the combo; a later one
                        // restarts the count at 0 and hides the display.
                        if (ticksSinceHit < 20) {
                            GameStage.instance.setComboCount(++comboCount);
                            GameStage.instance.setComboVisible(true);
                        } else {
                            comboCount = 0;
                            GameStage.instance.setComboX(this.canvas.getWidth());
                            GameStage.instance.setComboVisible(false);
                        }
                        ticksSinceHit = 0;

                        int damage;
                        if (mounted) {
                            damage = mountedDamage;
                        } else {
                            // Example: rage 97 with rageGain 5 would reach 102, so it is capped at
                            // 100.
                            if (rage + rageGain <= 100) {
                                rage += rageGain;
                            } else {
                                rage = 100;
                            }
                            // Example: attack 25 boosted gives 25 + 2.5 = 27.5, truncated to 27.
                            damage = boosted ? (int) (attack + attack * 0.1) : attack;
                        }

                        // Every landed hit does at least 1 damage, even with attack at 0 or below.
                        if (damage <= 0) {
                            damage = 1;
                        }

                        // Types 21, 22 and 23 also count hits. Enemies in state 8 skip the hit
                        // count (type 23) and changeState but still take damage.
                        if (enemy.getType() == 21
                                || enemy.getType() == 22
                                || (enemy.getType() == 23 && enemy.getState() != 8)) {
                            enemy.setHitCount(enemy.getHitCount() + 1);
                        }
                        if (enemy.getState() != 8) {
                            enemy.changeState((byte) 3);
                        }
                        enemy.startGlow();
                        enemy.takeDamage(damage);
                        hitThisFrame = false;
                    }
                }
            }
            // The standing attack never moves the player.
            moveX = 0;
            break;
        }
        case 5:
            jumping = true;
            // Air control steers at 7 pixels per tick and turns the sprite.
            if (KeyState.isLeftHeld() || checkLeftButton(pointerX, pointerY)) {
                moveX = -7;
                applyState((byte) 2, (byte) 5);
            } else if (KeyState.isRightHeld() || checkRightButton(pointerX, pointerY)) {
                moveX = 7;
                applyState((byte) 3, (byte) 5);
            }
            // canDoubleJump is set by the take-off and cleared here, so only one extra jump is
            // possible in the air. Landing does not set it again.
            if ((KeyState.isUp() || HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 145,
                    this.canvas.getHeight() - 105, 50, 50)) && canDoubleJump) {
                leftTapTicks = 5;
                rightTapTicks = 5;
                velY = velocities[0];
                canDoubleJump = false;
            }
            // Raises velY to the first table entry larger than it, so each airborne tick steps
            // once along the table: -16, -15, ... -5, 0, 1, 5 ... 30. The two zeros cost a single
            // tick, since from 0 the next larger entry is 1. At 30 no entry is larger and the
            // speed stays there.
            for (int i = 0; i < velocities.length; i++) {
                if (velY < velocities[i]) {
                    velY = velocities[i];
                    break;
                }
            }
            break;
        case 6:
            // dashTicks++ > 15 first holds on the 17th tick; the dash then leaves a 5-pixel drift
            // that state 0 clears on the next tick.
            if (dashTicks++ > 15) {
                dashTicks = 0;
                if (direction == 2) {
                    moveX = -5;
                } else if (direction == 3) {
                    moveX = 5;
                }
                changeState((byte) 0);
            } else {
                if (map.isBoss()) {
                    if (bossDefeated) {
                        GameStage.instance.exitOpen = true;
                        handleLevelSelect();
                    }
                } else if (progress >= GameStage.instance.getKillCount()) {
                    GameStage.instance.exitOpen = true;
                    handleLevelSelect();
                }

                // Dash speed is 16 pixels per tick in the facing direction.
                if (direction == 2) {
                    moveX = -16;
                } else if (direction == 3) {
                    moveX = 16;
                }
                if (KeyState.isUp() || HudRenderer.containsPoint(pointerX, pointerY, this.canvas.getWidth() - 145,
                        this.canvas.getHeight() - 105, 50, 50)) {
                    velY = velocities[0];
                    canDoubleJump = true;
                    changeState((byte) 5);
                } else if (!KeyState.isLeftHeld() && !KeyState.isRightHeld()
                        && !checkLeftButton(pointerX, pointerY)
                        && !checkRightButton(pointerX, pointerY)) {
                    changeState((byte) 0);
                }
            }

            if (map.isBoss()) {
                if (bossDefeated) {
                    GameStage.instance.exitOpen = true;
                    handleLevelSelect();
                }
            } else if (progress >= GameStage.instance.getKillCount()) {
                GameStage.instance.exitOpen = true;
                handleLevelSelect();
            }
            break;
        case 7:
            // Mounted is set on the first tick of state 7, but the frame was already chosen on
            // entry, so the transform plays with frame 18 and later states use mounted frames.
            mounted = true;
            if (currentFrame.getCurrentAnim() == currentFrame.getAnimCount() - 1) {
                // Mounting spends all rage.
                rage = 0;
                moveX = 0;
                changeState((byte) 0);
            }
            break;
        case 8:
            // A moving attack pressed while mounted turns into the standing attack.
            if (mounted) {
                changeState((byte) 4);
            } else if (currentFrame.getCurrentAnim() == currentFrame.getAnimCount() - 1) {
                moveX = 0;
                changeState((byte) 0);
            } else {
                if (direction == 2) {
                    moveX = -8;
                } else if (direction == 3) {
                    moveX = 8;
                }
                Vector objects = map.getObjects();
                for (int i = 0; i < objects.size(); i++) {
                    Object e = objects.elementAt(i);
                    if (e instanceof EnemyAi) {
                        EnemyAi enemy = (EnemyAi) e;
                        int enemyX = enemy.getX();
                        int enemyY = enemy.getY();
                        if (!enemy.isReady() || enemy.getState() == 2 || enemy.getState() == 5) {
                            hitThisFrame = false;
                        } else {
                            // Type 101 takes a box that starts at its y and extends downward;
                            // other types stand on their y as in state 4. Size comes from the last
                            // values state 4 set.
                            hitThisFrame = currentFrame.collides(enemyX - (hitWidth >> 1) - x,
                                    enemy.getType() == 101 ? enemyY - y : enemyY - hitHeight - y,
                                    hitWidth, hitHeight);
                        }
                        // There is no attackPending gate here, so an enemy still overlapped on
                        // later ticks is hit again on each of them, unless it is in state 2.
                        if (hitThisFrame) {
                            if (ticksSinceHit < 20) {
                                GameStage.instance.setComboCount(++comboCount);
                                GameStage.instance.setComboVisible(true);
                            } else {
                                comboCount = 0;
                                GameStage.instance.setComboX(this.canvas.getWidth());
                                GameStage.instance.setComboVisible(false);
                            }
                            ticksSinceHit = 0;

                            int currentAttack;
                            if (mounted) {
                                currentAttack = mountedDamage;
                            } else {
                                if (rage + rageGain <= 100) {
                                    rage += rageGain;
                                } else {
                                    rage = 100;
                                }
                                currentAttack = boosted ? (int) (attack + attack * 0.1) : attack;
                            }
                            if (currentAttack <= 0) {
                                currentAttack = 1;
                            }
                            if (enemy.getState() != 2) {
                                if (enemy.getType() == 21
                                        || enemy.getType() == 22
                                        || (enemy.getType() == 23 && enemy.getState() != 8)) {
                                    enemy.setHitCount(enemy.getHitCount() + 1);
                                }
                                if (enemy.getState() != 8) {
                                    enemy.changeState((byte) 3);
                                }
                                enemy.startGlow();
                                enemy.takeDamage(currentAttack);
                            }
                            hitThisFrame = false;
                        }
                    }
                }
            }
            break;
        case 10:
            // Marks the canvas dirty while casting; standing and walking clear the flag.
            this.canvas.setDirty(true);
            // During rain or burst the frame is driven only by advanceOnce here, since
            // updateAnimation is skipped at the end of update; the state stays 10 until the
            // landing code or another path changes it.
            if (rainActive) {
                moveX = 0;
                currentFrame.advanceOnce();
            } else if (burstActive) {
                moveX = 0;
                currentFrame.advanceOnce();
            } else if (currentFrame.isLastAnim()) {
                changeState((byte) 0);
            }
            break;
        case 9:
            // When the dismount animation finishes, the timer refills from levelData, rage
            // empties, and attack drops by 10 each time.
            if (currentFrame.getCurrentAnim() == currentFrame.getAnimCount() - 1) {
                timeLeft = levelData[4] * 20;
                rage = 0;
                attack -= 10;
                mounted = false;
                changeState((byte) 0);
            }
            break;
        }

        // Rage bar climbs 10 pixels per tick above a 50-pixel target, 2 below it; the step can
        // overshoot the target by a tick, then snaps to it. Decreases are instant.
        if (mounted) {
            rageBarWidth = 0;
        } else if (rageBarWidth > displayedRage) {
            if (rageBarWidth > 50) {
                displayedRage += 10;
            } else {
                displayedRage += 2;
            }
        } else {
            displayedRage = rageBarWidth;
        }

        // Health and mana bars fall 2 pixels per tick and rise at once. From 114 to a 57 target
        // takes 29 steps down to 56, after which the bar snaps to 57.
        if (healthBarWidth < displayedHealth) {
            displayedHealth -= 2;
        } else {
            displayedHealth = healthBarWidth;
        }

        if (manaBarWidth < displayedManaBar) {
            displayedManaBar -= 2;
        } else {
            displayedManaBar = manaBarWidth;
        }

        // free ends up false if either axis is blocked; only a free move applies the position
        // update below.
        boolean free = true;
        if (moveX != 0) {
            if (moveX < 0) {
                // A blocked step left also pushes the player 3 pixels right, off the wall.
                free = map.canMove(x, y, -moveX, 2);
                if (!free) {
                    x += 3;
                    moveX = 0;
                }
            } else {
                free = map.canMove(x, y, moveX, 3);
                // In boss maps the boss blocks forward movement
                if (GameStage.instance.map.isBoss()) {
                    Vector objects = map.getObjects();
                    for (int i = 0; i < objects.size(); i++) {
                        Object obj = objects.elementAt(i);
                        if (obj instanceof EnemyAi) {
                            EnemyAi enemy = (EnemyAi) obj;
                            if (enemy.getType() == 101) {
                                wallX = enemy.getX() - 50;
                                if (x >= wallX) {
                                    free = false;
                                }
                            }
                        }
                    }
                }
            }

            // With horizontal movement blocked the player still falls: a 4-pixel gravity step is
            // applied directly when there is room below, capped at 16.
            if (!free) {
                moveX = 0;
                if (map.canMove(x, y, velY + 4, 1)) {
                    velY += 4;
                    setPosition(x, y += velY);
                    if (velY > 16) {
                        velY = 16;
                    }
                }
            }
        }

        if (velY != 0) {
            if (velY < 0) {
                // Rising only tests upward room; falling may also trigger the landing snap below.
                free = free & map.canMove(x, y, -velY, 0);
            } else {
                boolean canFall = map.canMove(x, y, velY, 1);
                free = free & canFall;
                if (!canFall) {
                    // Landing: snap onto the first solid tile below
                    GameStage.instance.triggerShake();
                    // The probe uses the x the player would reach this tick, not the current x.
                    int probeX = x + moveX;
                    // Tiles are 16 pixels square and the foot point is y + 6. The probe checks
                    // the row the feet would reach this tick, at columns five pixels either side
                    // of the next x. Columns are clamped to the map; the row is clamped only at
                    // the bottom.
                    int probeRow = (y + velY + 6) / 16;
                    int colLeft = (probeX - 5) / 16;
                    int colRight = (probeX + 5) / 16;
                    if (colLeft < 0) {
                        colLeft = 0;
                    } else if (colLeft >= map.getWidthTiles()) {
                        colLeft = map.getWidthTiles() - 1;
                    }
                    if (colRight < 0) {
                        colRight = 0;
                    } else if (colRight >= map.getWidthTiles()) {
                        colRight = map.getWidthTiles() - 1;
                    }
                    if (probeRow >= map.getHeightTiles()) {
                        probeRow = map.getHeightTiles() - 1;
                    }
                    while (colLeft <= colRight) {
                        if (!map.isFree(probeRow, colLeft)) {
                            // Snaps the player so the feet (y + 6) sit one pixel above the tile's
                            // top edge. For probeRow 10, y becomes 10*16 - 7 = 153, and 153 + 6 =
                            // 159.
                            velY = probeRow * 16 - 6 - 1 - y;
                            // groundY records the landing height read by getFloorY.
                            setPosition(x, groundY = y += velY);
                            GameStage.instance.triggerShake();
                            canJump = true;
                            leftTapTicks = 5;
                            rightTapTicks = 5;
                            moveX = 0;
                            jumping = false;
                            // While the rain pattern runs, landing keeps the player in state 10 so
                            // the cast is not cut short.
                            if (!rainActive) {
                                changeState((byte) 0);
                            }
                            break;
                        }
                        colLeft++;
                    }
                }
            }
        }

        // Keeps the player inside the map: at x 25 or less it becomes 30; within 5 pixels of the
        // right edge it becomes width - 20.
        if (x <= 25) {
            x = 30;
        } else if (x >= map.getPixelWidth() - 5) {
            x = map.getPixelWidth() - 20;
        }

        // Gravity adds 4 per tick up to 16 whenever there is room below, except airborne in state
        // 5, where the velocity table drives velY.
        if (state != 5 && map.canMove(x, y, velY + 4, 1)) {
            velY += 4;
            if (velY > 16) {
                velY = 16;
            }
        }

        // A second sweep for falling: every tile row crossed between the current feet row and the
        // feet row after velY is tested, at columns 5 pixels either side of x. Example: y 150,
        // velY 16 tests rows 10 only, since (156)/16 is 9 and (172)/16 is 10. A solid tile stops
        // the fall and lands the player.
        if (free) {
            if (velY != 0) {
                int tileTop = (y + 6) / 16;
                int tileBottom = (y + 6 + velY) / 16;
                int tileLeft = (x - 5) / 16;
                int tileRight = (x + 5) / 16;
                free = true;
                if (velY < 0) {
                    free = true;
                } else {
                    outer: for (; tileLeft <= tileRight; tileLeft++) {
                        for (int tileRow = tileTop + 1; tileRow <= tileBottom; tileRow++) {
                            if (!map.isFree(tileRow, tileLeft)) {
                                free = false;
                                break outer;
                            }
                        }
                    }
                }
                if (!free) {
                    velY = 0;
                    groundY = y;
                    canJump = true;
                    changeState((byte) 0);
                }
            }

            // The only place a free move is committed: x and y change together, then pickups are
            // tested at the new position.
            setPosition(x += moveX, y += velY);
            if (GameStage.instance.getCoins() != null) {
                Vector coins = GameStage.instance.getCoins();
                if (coins == null) {
                    vanishing = false;
                }
                // Coins are worth 10, 50 or 100 gold by kind and vanish on touch. staleTicks
                // counts every untouched-coin check, so with three coins it passes 150 after about
                // 51 ticks, and the coin being checked at that moment is removed.
                for (int i = 0; i < coins.size(); i++) {
                    Coin coin = (Coin) coins.elementAt(i);
                    int coinX = coin.getX();
                    int coinY = coin.getY();
                    if (currentFrame.collides(x - coinX, y - coinY, 30, 30)) {
                        switch (coin.getKind()) {
                        case 1:
                            GameStage.instance.setGold(GameStage.instance.getGold() + 10);
                            break;
                        case 2:
                            GameStage.instance.setGold(GameStage.instance.getGold() + 50);
                            break;
                        case 3:
                            GameStage.instance.setGold(GameStage.instance.getGold() + 100);
                            break;
                        }
                        GameStage.instance.removeCoin(coin);
                    } else if (staleTicks++ > 150) {
                        staleTicks = 0;
                        GameStage.instance.removeCoin(coin);
                    }
                }
            }

            Vector objects = map.getObjects();
            for (int i = 0; i < objects.size(); i++) {
                Object e = objects.elementAt(i);
                if (e instanceof Missile) {
                    Missile missile = (Missile) e;
                    // Facing left, the pickup test is moved 50 pixels left.
                    int collX = x;
                    if (direction == 2) {
                        collX -= 50;
                    }
                    if (currentFrame.collides(collX - missile.getItemX(), y - missile.getY(), 20, 20)) {
                        // Health, mana and rage pickups add a fixed amount capped at the maximum:
                        // 900 of 1000 health with kind 0 gives 1000, not 1700. Kinds 4 to 9 set
                        // the matching skill flag, kind 3 adds 5000 gold, and any kind is removed
                        // from the map once touched.
                        switch (missile.getKind()) {
                        case 0:
                            health = (health <= maxHealth - 800) ? health + 800 : maxHealth;
                            break;
                        case 1:
                            mana = (mana <= maxMana - 350) ? mana + 350 : maxMana;
                            break;
                        case 2:
                            rage = (rage <= maxRage - 100) ? rage + 100 : maxRage;
                            break;
                        case 3:
                            GameStage.instance.setGold(GameStage.instance.getGold() + 5000);
                            break;
                        case 4:
                            skillFlags[0] = 1;
                            System.out.println("\u707c\u70ed");
                            break;
                        case 5:
                            skillFlags[1] = 1;
                            GameStage.instance.requestMenu();
                            System.out.println("\u51b0\u9525\u672f");
                            break;
                        case 6:
                            skillFlags[2] = 1;
                            System.out.println("\u5723\u6c90\u672f");
                            break;
                        case 7:
                            skillFlags[3] = 1;
                            System.out.println("\u66b4\u98ce\u96ea");
                            break;
                        case 8:
                            skillFlags[4] = 1;
                            System.out.println("\u5730\u72f1\u52ab\u706b");
                            break;
                        case 9:
                            skillFlags[5] = 1;
                            System.out.println("\u6c38\u52ab\u51b0\u5c01");
                            break;
                        case 10:
                            health = (health <= maxHealth - 150) ? health + 150 : maxHealth;
                            break;
                        case 11:
                            health = (health <= maxHealth - 400) ? health + 400 : maxHealth;
                            break;
                        case 12:
                            mana = (mana <= maxMana - 100) ? mana + 100 : maxMana;
                            break;
                        case 13:
                            mana = (mana <= maxMana - 200) ? mana + 200 : maxMana;
                            break;
                        case 14:
                            rage = (rage <= maxRage - 30) ? rage + 30 : maxRage;
                            break;
                        case 15:
                            rage = (rage <= maxRage - 60) ? rage + 60 : maxRage;
                            break;
                        }
                        map.removeObject(missile);
                    }
                }
            }
        } else if (state == 5) {
            velY = 0;
            moveX = 0;
            applyState(direction, (byte) 0);
        }

        // Rain and burst hold the cast frame, which state 10 advances itself.
        if (!rainActive && !burstActive) {
            updateAnimation();
        }

        super.update(keys, pointerX, pointerY);
    }


    /**
     * Removes the effect from the list updated and drawn each tick.
     */
    public final void removeEffect(Monster effect) {
        effects.removeElement(effect);
    }

    /**
     * Draws the player 8 pixels lower than its position, then the effects on top, then whatever
     * the superclass draws.
     */
    @Override
    public final void draw(Renderer renderer, int cameraX, int cameraY) {
        if (currentFrame != null) {
            currentFrame.draw(x - cameraX, y - cameraY + 8, renderer);
        }
        if (spawnedEffect != null) {
            for (int i = 0; i < effects.size(); i++) {
                ((Monster) effects.elementAt(i)).draw(renderer, cameraX, cameraY);
            }
        }
        super.draw(renderer, cameraX, cameraY);
    }

    /**
     * Replaces the flags array; pickups and chest conversion then write to and read from the new
     * array.
     */
    public final void setSkillFlags(int[] skillFlags) {
        this.skillFlags = skillFlags;
    }

    @Override
    public final void changeState(byte newState) {
        applyState(direction, newState);
    }

    /**
     * Takes 2 or 3; state 2 uses it to push the player and pick the facing afterwards.
     */
    public final void setHitDirection(byte action) {
        hitDirection = action;
    }

    @Override
    public final void setSpeed(int attack) {
        this.attack = attack;
    }

    @Override
    public final void setHealth(int health) {
        this.health = health;
    }

    /**
     * Reloads maximums, attack, rage gain, timer and mounted damage from levelData; current
     * health, mana and rage stay as they are, and the mounted timer is refilled.
     */
    public final void resetStats() {
        maxHealth = levelData[0];
        attack = levelData[1];
        maxMana = levelData[2];
        rageGain = levelData[3];
        maxTime = timeLeft = levelData[4] * 20;
        mountedDamage = levelData[5];
    }

    public final void clearEffects() {
        effects.removeAllElements();
    }

    public final void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public final void setHitsTaken(int hitsTaken) {
        this.hitsTaken = hitsTaken;
    }

    /**
     * Returns the same array every call, overwritten with health, mana and rage; entries 3 to 9
     * remain 0.
     */
    public final int[] getStats() {
        statsBuffer[0] = health;
        statsBuffer[1] = mana;
        statsBuffer[2] = rage;
        return statsBuffer;
    }

    public final int getStageId() {
        return stageId;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final int getMaxHealth() {
        return maxHealth;
    }

    public final void setRage(int rage) {
        this.rage = rage;
    }

    /**
     * State 2 subtracts moveDelta from health once after this is set.
     */
    public final void flagHurt() {
        hurtPending = true;
    }

    /**
     * Restarts the 8-tick window in which state 2 applies damage.
     */
    public final void resetStepCount() {
        stepCount = 0;
    }

    public final int getStartY() {
        return startY;
    }

    /**
     * Only this setter writes the flag; update clears it only when GameStage reports no coins.
     */
    public final void setVanishing() {
        vanishing = true;
    }

    /**
     * Lets skills and fire attacks start again after a skill or pattern cleared canAttack.
     */
    public final void enableAttack() {
        canAttack = true;
    }

    public final void clearSkill() {
        skillActive = false;
    }

    public final int[] getSkillFlags() {
        return skillFlags;
    }

    public final int getHealth() {
        return health;
    }

    public final int getHitsTaken() {
        return hitsTaken;
    }

    /**
     * Required with GameStage.exitOpen before a skip-list entry can fire.
     */
    public final void setExitShown() {
        exitShown = true;
    }

    public final int getDisplayedManaBar() {
        return displayedManaBar;
    }

    public final int getDisplayedRage() {
        return displayedRage;
    }

    public final int getDisplayedHealth() {
        return displayedHealth;
    }

    public final int getProgress() {
        return progress;
    }

    /**
     * On boss maps this alone opens the exit; progress is not checked there.
     */
    public final void setBossDefeated() {
        bossDefeated = true;
    }

    public final int getTimeBar() {
        return timeBar;
    }

    public final String getRoleName() {
        return name;
    }

    /** Damage is taken in state 2, from moveDelta. */
    public final void takeDamage(int damage) {
        moveDelta = damage;
        flagHurt();
        resetStepCount();
    }

    public final void stopMoving() {
        moveX = 0;
    }

    public final void stopJumping() {
        jumping = false;
    }

    public final void stopAttacking() {
        attackPending = false;
    }

    /**
     * True only while dashing in state 6.
     */
    public final boolean isDodging() {
        return state == 6;
    }

    /**
     * True while the skill-0 boost timer still has time left.
     */
    public final boolean isInvincible() {
        return invulnTimer > 0;
    }

    /**
     * Height set at construction and on each landing.
     */
    public final int getFloorY() {
        return groundY;
    }
}
