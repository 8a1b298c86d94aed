/*
 * Runs one game level as a widget in two phases: a loading phase that paints a progress bar while
 * the map, images, sprites and player are created, and a play phase that updates actors, eases the
 * camera after the player and draws the background layers, map objects, HUD and overlay panels.
 * update and paint depend on each other through shared fields. update decides which tutorial,
 * boss-dialogue or completion panel is pending and whether controls are enabled, while paint runs
 * the slide animations, counts delays and sets hintPanelLines and lastDialogueIndex, which update
 * reads back. The first update must run before play can begin, because it loads every resource and
 * clears loadPending, and only after that does paint grow loadProgress toward the switch to play.
 * The constructor publishes the stage through the static instance, and the public setters and
 * getters carry gold, kills, combo, coins, marker position and button states in and out.
 */
package app.screens;

import app.game.Actor;
import app.game.Coin;
import app.game.GameCanvas;
import app.game.GameLevel;
import app.game.KeyState;
import app.game.Level;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import app.sprite.AnimatedSprite;
import game.core.Caption;
import game.core.HudRenderer;
import game.core.ObjectList;
import game.core.TiledPainter;
import game.core.Widget;
import java.util.Vector;

/**
 * 游戏主舞台，负责管理游戏核心逻辑和渲染
 */
public final class GameStage extends Widget {
    // 单例实例和基础属性
    public static GameStage instance;
    /**
     * Also the reference for the parallax offset in paint, which subtracts startY from the
     * player's y. Being static, the values are shared by every stage.
     */
    public static int startX = 30, startY = 248; // 加载时由关卡配置覆盖
    /**
     * Only 0 and 1 are handled. update moves it to 1 once loadProgress reaches the canvas width
     * minus 20.
     */
    private byte state = 0; // 游戏状态：0=加载中，1=游戏中
    /**
     * Cleared at the end of the one-time load block in update. paint grows loadProgress only after
     * it is false.
     */
    private boolean loadPending = true; // 为 true 时仍需加载资源
    
    // 游戏核心逻辑组件
    public Level map = new Level(); // 当前游戏地图
    public GameLevel player; // 玩家角色
    /**
     * Holds Coin objects added by addCoin and removed by removeCoin. paint draws them only while
     * the HUD is shown and controls are enabled.
     */
    private Vector coins = new Vector(); // 掉落金币列表
    
    // 摄像机和视口控制
    private int cameraX, cameraY; // 当前视口位置
    private int viewWidth, viewHeight; // 视口大小
    /**
     * clampedX is the map-bounded camera target that cameraX eases toward at 5 or 10 px per
     * update.
     */
    private int clampedX, clampedY; // 限制后的视口位置
    /**
     * Scratch values for drawTiledRow: the tile index under the camera and the next x to draw at.
     */
    private int tileOffsetX, tileOffsetEnd; // 瓦片偏移量
    
    // 游戏状态变量
    private int loadProgress; // 加载进度
    /**
     * Advances only while getRage() is at least 100, and picks which frame of the transform icon
     * is drawn.
     */
    private int rageBlinkCounter; // 怒气闪烁计数器
    private boolean pendingFlag = false; // 待处理标志
    /**
     * Index 6 and 7 give the start position, index 8 chooses whether the s01 ground set loads,
     * index 10 receives the player's stage id before the shop opens, and index 11 sets
     * tutorialDone.
     */
    private int[] levelConfig; // 关卡配置
    /**
     * Passed to the player and to loadSprites, where each nonzero entry from index 1 on loads that
     * stage's ground sprite set.
     */
    private int[] stageFlags; // 关卡标志
    /**
     * Passed to map.loadLevel during loading and to SkillShop when the shop opens.
     */
    public int stageIndex; // 当前关卡索引

    
    // 标志位
    public boolean exitOpen = false;
    /**
     * On boss maps it holds controls while the dialogue runs. On other maps, its first use
     * together with exitOpen queues the completion panel.
     */
    private boolean introPending = true; // 介绍阶段
    /**
     * While false, actors are not updated, the shop button is ignored, and paint skips the banner,
     * combo and coins in favour of at most one overlay panel.
     */
    private boolean controlsEnabled = true; // 控制启用
    /**
     * When false, the background layers are skipped and the screen fill flashes according to
     * frameCounter.
     */
    private boolean mapVisible = true; // 地图可见
    /**
     * Set by triggerShake and cleared in the same paint, so a shake lasts one painted frame.
     */
    private boolean shakeFlag; // 震动标志
    
    public GameCanvas canvas; // 游戏画布引用
    
    // 游戏进度和状态
    private int gold; // 金币数量
    private int killCount; // 击杀计数
    /**
     * Counts the frames the level banner holds in the middle of the screen. Once it reaches 40,
     * the banner slides out.
     */
    private int slideCounter = 0; // 横幅停留计数
    private int unusedOffset = 0;
    
    // 动画参数
    private int shakeOffset; // 震动偏移量
    /**
     * Set to 1 when loading finishes. paint sets it to 0 once the banner has left the screen on
     * the right, and the same step queues the first tutorial hint.
     */
    private int bannerState; // 横幅状态：1=显示
    /**
     * Taken from map.getName() at load time, and set to null when the banner ends.
     */
    private String bannerText; // 横幅文字
    
    // 用户界面管理
    private boolean hudVisible = true;
    /**
     * Tiled into every banner, hint, dialogue and completion panel.
     */
    private BitmapHolder panelImage; // 面板图片
    /**
     * Layers 0 to 3 load for every map, and layer 4 loads only for background id 1. Layers in
     * paint's first switch go behind the map objects, and those in the second switch go in front.
     */
    private BitmapHolder mapLayer0, mapLayer1, mapLayer2, mapLayer3, mapLayer4; // 地图层图片
    private BitmapHolder bgImage, roleAvatar, hudPanel, menuIcon; // 背景图片、角色头像、面板、菜单图标
    private BitmapHolder goldIcon, comboImage, nrImage; // 金币图标、连击图片、NR图片
    private BitmapHolder skillBgImage; // 技能槽背景
    private BitmapHolder loadingBg; // 加载背景
    /**
     * Both are wrapped again on every paint of their panel.
     */
    private ObjectList hintLines; // 提示文本行
    private ObjectList completionLines; // 完成文本行

    // 技能系统
    private BitmapHolder[] propIcons = new BitmapHolder[16]; // 道具图标数组
    /**
     * Each entry chooses which skillSprites image a filled slot shows. The array is the caller's,
     * and setSlotSkillIds replaces it.
     */
    private int[] slotSkillIds = new int[6]; // 每个技能槽对应的技能编号
    /**
     * A slot is drawn only when its entry is 1. Slots 0 to 2 form the left column and 3 to 5 the
     * right column.
     */
    private int[] skillSlots = new int[6]; // 技能槽
    /**
     * Loaded from jineng0 to jineng5 during loading, and indexed by the values in slotSkillIds.
     */
    private BitmapHolder[] skillSprites = new BitmapHolder[6]; // 技能图标
        
    // 连击显示
    private int prevComboCount = 1; // 上一帧的连击数
    private int comboCount; // 当前连击数
    /**
     * Counts paints while the boss dialogue is open. The panel appears once the count has passed
     * 5, and update resets it to 0 on each advance.
     */
    private int dialogueDelay; // 对话显示延迟计数
    /**
     * Set by drawHintPanel to the line count it was given. update uses it to locate the Return
     * button, so the tap area follows the last hint panel drawn.
     */
    private int hintPanelLines; // 提示面板行数

    
    // 提示系统
    private int dialogueIndex = 1; // 当前对话索引
    private int lastDialogueIndex; // 最后一句对话的索引
    /**
     * Parallax positions are recomputed on every paint for backgrounds 2 and 3, so these starting
     * values are never drawn.
     */
    private int layer1Y = 50; // 第一层基准Y位置
    private int layer2Y = 80; // 第二层基准Y位置
    /**
     * Each pending flag queues one panel. update sets it and clears it on Return, while paint
     * draws only the first pending one by priority.
     */
    private boolean skillHintPending; // 技能提示待显示
    private boolean comboHintPending; // 连击提示待显示
    private boolean hintPending, completionPending; // 提示和完成提示待显示
    /**
     * Set only through requestMenu and requestExit. exitRequested leads to the story screen a
     * little over 50 updates later.
     */
    private boolean menuRequested, exitRequested; // 菜单和退出请求标志
    /**
     * Four texts indexed 0 to 3 by drawHintPanel: controls, transformation, kill rewards and skill
     * shortcuts.
     */
    private String[] hintTexts; // 提示文本数组
        
    // 技能和控制
    private boolean skillReady; // 技能准备状态
    /**
     * Frame 0 is drawn over the left move key at x -20, and any other value over the right key at
     * x 65.
     */
    private int skillIndex; // 技能索引
    /**
     * Together with attackReady, this draws the pressed image over its button a pixel or two
     * offset from the normal one.
     */
    private boolean jumpReady; // 跳跃准备状态
    private boolean attackReady; // 攻击准备状态

    
    // 时间和动画
    private int bannerY, bannerX; // 横幅Y和X位置
    /**
     * Starts at -220 and moves 10 px per paint inside drawCompletion.
     */
    private int slideX; // 完成面板X位置
    /**
     * The default fills a 480 px wide canvas when drawn from x 1. setBossBarWidth changes it.
     */
    private int slideTimer, bossBarWidth = 478; // 滑动计时器和首领血条宽度
    /**
     * Starts at the canvas width, so the combo counter slides in from the right edge.
     */
    private int comboX; // 连击显示X位置
    /**
     * Counts paints only while the map is hidden, and resetFrameCounter sets it back to 0.
     */
    private int frameCounter; // 帧计数器
    /**
     * Advances only after requestExit has set exitRequested.
     */
    private int exitTimer; // 退出计时器
    /**
     * The skip marker is drawn at markerX minus cameraX and at markerY plus 20; only the x is
     * shifted by the camera.
     */
    private int markerX, markerY; // 标记X和Y位置
    /**
     * Copied from levelConfig[11]. When it is zero on non-boss maps, update runs the tutorial
     * hints and the completion panel.
     */
    private int tutorialDone;
    /**
     * Where addCoin places a new coin, so setSpawnX and setSpawnY must be called before it.
     */
    private int spawnX, spawnY; // 生成X和Y位置
    /**
     * Cleared when the combo hint is dismissed, so that hint appears only once per stage.
     */
    private boolean comboHintArmed = true;
    private boolean rageHintArmed = true;
    /**
     * Debounce for boss-dialogue taps. After a tap closes hintGate, hintGateTimer counts updates
     * and reopens the gate on the seventh one.
     */
    private int hintGateTimer;
    private boolean hintGate = true;
    /**
     * Set by setComboVisible. While true, paint draws and slides the combo counter.
     */
    private boolean comboVisible;
    
    // 动画效果和精灵
    private AnimatedSprite[] groundSprites, goldSprites, boxSprites;
    /**
     * All four come from loadingSprites: loadingBar from slot 4 and loadingPoint from slot 5 in
     * the constructor, skipSprite from slot 1 after loading, and glowSprite from slot 2 or 3 on
     * each update.
     */
    private AnimatedSprite skipSprite, glowSprite, loadingBar, loadingPoint; // 跳过、发光、加载条、加载点精灵

    
    // 图片资源
    private BitmapHolder freezeIcon, goldPanelImage; // 冻结图标、金币面板图片
    private BitmapHolder moveKeyImage, moveKeyPressedImage, jumpButtonImage, attackButtonImage; // 移动键、跳跃按钮、攻击按钮图片
    private BitmapHolder jumpPressedImage, attackPressedImage; // 跳跃/攻击按下图片
    /**
     * Digit strips passed to HudRenderer.drawImageText for the combo, gold and kill numbers.
     */
    private BitmapHolder comboDigitFont, goldDigitFont, killDigitFont; // 字体资源
    /**
     * Drawn with frame 0 normally and frame 4 during the rage blink.
     */
    private BitmapHolder transformIconImage;

    
    // Loading screen
    private AnimatedSprite[] loadingSprites; // 加载动画精灵数组
    
    /**
     * 构造函数
     * @param canvas 游戏画布
     * @param levelIndex 关卡索引
     * @param gold 金币数量
     * @param levelConfig 关卡配置
     * @param slotSkillIds 每个技能槽对应的技能编号
     * @param skillSlots 技能槽
     * @param stageFlags 舞台标志
     */
    public GameStage(GameCanvas canvas, int levelIndex, int gold, int[] levelConfig, 
                    int[] slotSkillIds, int[] skillSlots, int[] stageFlags) {
        // Touch input is switched on for the whole canvas, and the static instance refers to this
        // stage from here on.
        GameCanvas.touchEnabled = true;
        instance = this;
        this.stageIndex = levelIndex;
        this.canvas = canvas;
        this.gold = gold;
        this.levelConfig = levelConfig;
        // The three arrays are kept by reference, so writes made here or by the caller are seen on
        // both sides until a setter replaces them.
        this.slotSkillIds = slotSkillIds;
        this.skillSlots = skillSlots;
        this.stageFlags = stageFlags;
        // Ten slots, of which 1 to 5 are used: 4 and 5 are loaded here, and 1 to 3 are filled by
        // loadSprites after loading.
        loadingSprites = new AnimatedSprite[10];
        loadingBg = HudRenderer.ensureImage(loadingBg, "/image/loading_bg.png");
        loadingSprites[4] = AnimatedSprite.load("loading_1");
        loadingSprites[5] = AnimatedSprite.load("loadingPoint_1");

        if (loadingSprites != null) {
            loadingBar = loadingSprites[4];
            loadingPoint = loadingSprites[5];
        }
        canvas.setDirty(false);
    }

    public final void clearPending() {
        this.pendingFlag = false;
    }
    
    /**
     * The coin starts at the last spawn position and is given the landing y that the map finds
     * below that point. Coins stay in the list until removeCoin removes them.
     */
    public final void addCoin(int value) {
        Coin coin = new Coin(value, this.spawnX, this.spawnY);
        coin.setTargetY(this.map.findLandingY(this.spawnX, this.spawnY));
        this.coins.addElement(coin);
    }

    /**
     * update calls this when the stage switches from loading to play.
     */
    public final void playBgm() { // 播放关卡音乐
        this.canvas.engine.play((byte)1, (byte)1);
        this.canvas.engine.resume();
    }

    /**
     * 更新游戏逻辑
     * 处理游戏状态更新、相机跟踪、对象更新等核心逻辑
     * @param key 按键动作
     * @param touchX 触摸X坐标
     * @param touchY 触摸Y坐标
     */
    @Override
    public final void update(int key, int touchX, int touchY) {
        // State 0 waits for loading and state 1 runs the level. The hint debounce after the switch
        // runs in either state.
        switch (this.state) {
            case 0: // 加载状态
                // loadProgress only grows in paint, and only after loading has finished, so the
                // stage cannot switch to play before resources are ready. At a width of 480 the bar
                // needs (480 - 20) / 5 = 92 painted frames.
                if (this.loadProgress >= this.canvas.getWidth() - 20) {
                    this.state = 1;
                    this.playBgm();
                }

                // All resources are loaded on the first update rather than in the constructor, so
                // the loading screen can be painted first. Clearing loadPending at the end makes
                // this block run once.
                if (this.loadPending) {
                    // The map must be loaded first, because getBgImageId names the background and
                    // layer images loaded below.
                    this.map.loadLevel(this.stageIndex);
                    this.map.loadMap();
                    // The view is the canvas width by a fixed height of 320 px, whatever the
                    // canvas height.
                    this.viewWidth = this.canvas.getWidth();
                    this.viewHeight = 320;
                    startX = this.levelConfig[6];
                    startY = this.levelConfig[7];
                    this.tutorialDone = this.levelConfig[11];
                    // Placing comboX at the right edge makes the first combo display slide in.
                    this.comboX = this.canvas.getWidth();
                    this.map.stop();
                    this.mapLayer0 = HudRenderer.ensureImage(this.mapLayer0, "/map/m_" + this.map.getBgImageId() + "_0.png");
                    this.mapLayer1 = HudRenderer.ensureImage(this.mapLayer1, "/map/m_" + this.map.getBgImageId() + "_1.png");
                    this.mapLayer2 = HudRenderer.ensureImage(this.mapLayer2, "/map/m_" + this.map.getBgImageId() + "_2.png");
                    this.mapLayer3 = HudRenderer.ensureImage(this.mapLayer3, "/map/m_" + this.map.getBgImageId() + "_3.png");

                    this.comboDigitFont = HudRenderer.ensureImage(this.comboDigitFont, "/image/number1.png");
                    if (this.map.getBgImageId() == 1) { // 判断当前关卡背景ID是否为1
                        this.mapLayer4 = HudRenderer.ensureImage(this.mapLayer4, "/map/m_" + this.map.getBgImageId() + "_4.png");
                    }

                    this.moveKeyImage = HudRenderer.ensureImage(this.moveKeyImage, "/image/moveKey1.png");
                    this.moveKeyPressedImage = HudRenderer.ensureImage(this.moveKeyPressedImage, "/image/moveKeyPress.png");
                    this.jumpButtonImage = HudRenderer.ensureImage(this.jumpButtonImage, "/image/jumpImg.png");
                    this.attackButtonImage = HudRenderer.ensureImage(this.attackButtonImage, "/image/attackImg.png");
                    this.jumpPressedImage = HudRenderer.ensureImage(this.jumpPressedImage, "/image/jumpPress.png");
                    this.attackPressedImage = HudRenderer.ensureImage(this.attackPressedImage, "/image/attackPress.png");
                    this.hudPanel = HudRenderer.ensureImage(this.hudPanel, "/image/jiemian.png");
                    this.skillBgImage = HudRenderer.ensureImage(this.skillBgImage, "/image/skillBg.png");
                    this.bgImage = HudRenderer.ensureImage(this.bgImage, "/bg/" + this.map.getBgImageId() + ".png");
                    this.nrImage = HudRenderer.ensureImage(this.nrImage, "/image/nr.png");
                    this.roleAvatar = HudRenderer.ensureImage(this.roleAvatar, "/image/roleAvatar.png");
                    this.freezeIcon = HudRenderer.ensureImage(this.freezeIcon, "/image/freeze.png");
                    this.goldIcon = HudRenderer.ensureImage(this.goldIcon, "/image/gold.png");
                    this.comboImage = HudRenderer.ensureImage(this.comboImage, "/image/combo.png");
                    this.menuIcon = HudRenderer.ensureImage(this.menuIcon, "/image/menuicon.png");
                    this.goldPanelImage = HudRenderer.ensureImage(this.goldPanelImage, "/image/shuzikuang.png");
                    this.goldDigitFont = HudRenderer.ensureImage(this.goldDigitFont, "/image/number4.png");
                    this.killDigitFont = HudRenderer.ensureImage(this.killDigitFont, "/image/number.png");
                    this.transformIconImage = HudRenderer.ensureImage(this.transformIconImage, "/image/bs.png");

                    // Six skill images, one for each index a slotSkillIds entry can choose.
                    for (int i = 0; i < this.skillSprites.length; i++) {
                        this.skillSprites[i] = HudRenderer.ensureImage(this.skillSprites[i], "/image/jineng" + i + ".png");
                    }

                    for (int i = 0; i < this.propIcons.length; i++) {
                        if (i >= 4 && i <= 9) {
                            this.propIcons[4] = HudRenderer.ensureImage(this.propIcons[4], "/image/prop4.png");
                        } else {
                            this.propIcons[i] = HudRenderer.ensureImage(this.propIcons[i], "/image/prop" + i + ".png");
                        }
                    }
                    this.panelImage = HudRenderer.ensureImage(this.panelImage, "/image/m.png");
                    // The player is created after the map and added to its object list, so it is
                    // updated and drawn in the same loops as the other actors.
                    this.player = new GameLevel(this.canvas, this.map, "Cindy", this.levelConfig, this.stageFlags);
                    this.map.addObject(this.player);
                    // Setting bannerState to 1 starts the level-name banner in paint.
                    this.bannerText = this.map.getName();
                    this.bannerState = 1;
                    this.panelImage = HudRenderer.ensureImage(this.panelImage, "/image/Marquee.png");
                    // Ten ground, six gold and ten box sprite slots, filled by loadSprites.
                    this.groundSprites = new AnimatedSprite[10];
                    this.goldSprites = new AnimatedSprite[6];
                    this.boxSprites = new AnimatedSprite[10];
                    this.loadSprites();
                    // loadSprites fills slot 1, so skipSprite can only be taken after that call.
                    this.skipSprite = this.loadingSprites[1];
                    this.hintTexts = new String[]{"Pressing the left shift button is running left.Pressing the right shift button is running right." + 
                    "Pressing jumping button is jumping up.Pressing continuously the list twice can carry on two pieces to jump up." + 
                    "Pressing the attack button is attack.Pressing left shift key or right and attackstone button at the same time is continuous attack.",
                    "When physical strength is full of value,you can press the enhance key to carry on enhancing the body." +
                    "The ability will significantly promote after changing the body","You will have reward when you kill a certain amount of strange. " +
                    "The more praises, the more money.","The technical ability in the game needs to be installed fast key that it can release." +
                    "Clicking the menu diagram mark at the right top and  opening the system menu can establish."};
                    // Start positions off the left edge for the banner slide and the
                    // completion-panel slide.
                    this.bannerX = -200;
                    this.bannerY = 105;
                    this.slideX = -220;
                    this.loadPending = false;
                }
                break;
            case 1:
                // Chosen again on every update: slot 3 while the player is boosted, slot 2
                // otherwise.
                if (this.player.isBoosted()) {
                    this.glowSprite = this.loadingSprites[3];
                } else {
                    this.glowSprite = this.loadingSprites[2];
                }
                if (this.controlsEnabled) {
                    // The shop opens on the tertiary key or a tap in the 35 x 35 square at the
                    // top-right corner, near where the menu icon is drawn. The HUD is hidden and
                    // the music stopped; showHud brings the HUD back.
                    if (KeyState.isTertiary() || 
                    HudRenderer.containsPoint(touchX, touchY, canvas.getWidth() - 35, 0, 35, 35)) {
                        int[] skillFlags = this.player.getSkillFlags();
                        this.hudVisible = false;
                        this.canvas.engine.stop();
                        // The player's stage id is written into levelConfig before the array is
                        // handed to the shop.
                        this.levelConfig[10] = this.player.getStageId();
                        this.append(new SkillShop(this.canvas, this.stageIndex, 
                        this.map, this.gold, this.levelConfig, this.slotSkillIds, 
                        this.skillSlots, skillFlags, 1));
                    }

                    // The map respawns and sorts its actors first, then every object in its list
                    // gets this update's key and touch input.
                    map.respawnActors();
                    map.sortObjects();
                    Vector objects = this.map.getObjects();

                    // Each element is cast to Actor, so the map's list must hold only actors.
                    for (int i = 0; i < objects.size(); i++) {
                        Actor actor = (Actor)objects.elementAt(i);
                        actor.update(key, touchX, touchY);
                    }
                }

                // The player is kept one third of the view from the left edge, or two thirds when
                // facing left (direction 2). With viewWidth 480 and an x of 600, the target is 440,
                // or 280 facing left.
                int targetX = this.player.getX() - (player.getDirection() == 2 ? viewWidth * 2 / 3 
                : viewWidth / 3);
                // The target centres the player vertically. Both targets are clamped at 0 first
                // and then pulled back from the far map edge.
                int targetY = this.player.getY() - (this.viewHeight >> 1);
                if (targetX < 0) {
                    targetX = 0;
                }

                if (targetY < 0) {
                    targetY = 0;
                }

                // If the view would pass the right edge, the target becomes the map width minus
                // the view width. For a map 2000 px wide and a viewWidth of 480, it is capped at
                // 1520.
                int limitedX = targetX;
                if (this.viewWidth + targetX > this.map.getPixelWidth()) {
                    limitedX = this.map.getPixelWidth() - this.viewWidth;
                }

                int limitedY = targetY;
                if (this.viewHeight + targetY > this.map.getPixelHeight()) {
                    limitedY = this.map.getPixelHeight() - this.viewHeight;
                }

                this.clampedX = limitedX;
                this.clampedY = limitedY;
                // cameraX moves toward clampedX by 10 px per update when player.state is 1 or 6,
                // otherwise by 5, and snaps to the target when it would overshoot. For example,
                // from 100 toward 107 it moves to 105, then to 107 instead of 110.
                if (this.clampedX < this.cameraX) {
                    if (this.player.state == 1 || this.player.state == 6) {
                        this.cameraX -= 10;
                    } else {
                        this.cameraX -= 5;
                    }

                    if (this.clampedX > this.cameraX) {
                        this.cameraX = this.clampedX;
                    }
                }

                if (this.clampedX > this.cameraX) {
                    if (this.player.state == 1 || this.player.state == 6) {
                        this.cameraX += 10;
                    } else {
                        this.cameraX += 5;
                    }

                    if (this.clampedX < this.cameraX) {
                        this.cameraX = this.clampedX;
                    }
                }

                // The tutorial and completion panels run only on non-boss maps while tutorialDone
                // is 0. Each panel disables controls until the tertiary key or a tap on the Return
                // button drawn by drawHintPanel.
                if (this.tutorialDone == 0 && !this.map.isBoss()) {
                    if (this.hintPending) {
                        this.controlsEnabled = false;
                        // The tap box matches the Return panel in drawHintPanel, placed using
                        // hintPanelLines. With 8 lines and a height of 320, it spans y 70 to 105,
                        // and x from the centre plus 50 to the centre plus 150.
                        if (KeyState.isTertiary() || 
                        HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() >> 1) + 50, 
                        this.canvas.getHeight() - 60 - (this.hintPanelLines + 2) * 19, 100, 35)) {
                            this.controlsEnabled = true;
                            this.hintPending = false;
                        }
                    }

                    // On non-boss maps, exitOpen during the intro queues the completion
                    // panel once. Clearing introPending keeps it from being queued again.
                    if (this.exitOpen && this.introPending) {
                        this.controlsEnabled = false;
                        this.bannerX = -200;
                        this.slideCounter = 0;
                        this.completionPending = true;
                        this.introPending = false;
                    }

                    // 114 is also the full width of the rage strip. This hint fires once per
                    // stage, because dismissing it clears rageHintArmed.
                    if (this.player.getDisplayedRage() >= 114 && rageHintArmed) {
                        this.skillHintPending = true;
                        this.controlsEnabled = false;
                        if (KeyState.isTertiary() || 
                        HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() >> 1) + 50, 
                        this.canvas.getHeight() - 60 - (this.hintPanelLines + 2) * 19, 100, 35)) {
                            this.controlsEnabled = true;
                            this.skillHintPending = false;
                            rageHintArmed = false;
                        }
                    }

                    // This fires once, when progress is exactly 5. comboHintArmed is cleared on
                    // dismissal so the hint does not return.
                    if (this.player.getProgress() == 5 && this.comboHintArmed) {
                        this.comboHintPending = true;
                        this.controlsEnabled = false;
                        if (KeyState.isTertiary() || 
                        HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() >> 1) + 50, 
                        this.canvas.getHeight() - 60 - (this.hintPanelLines + 2) * 19, 100, 35)) {
                            this.controlsEnabled = true;
                            this.comboHintPending = false;
                            this.comboHintArmed = false;
                        }
                    }

                    // menuRequested is set only by requestMenu and is dismissed the same way as
                    // the other hints.
                    if (this.menuRequested) {
                        this.controlsEnabled = false;
                        if (KeyState.isTertiary() || 
                        HudRenderer.containsPoint(touchX, touchY, (canvas.getWidth() >> 1) + 50, 
                        this.canvas.getHeight() - 60 - (this.hintPanelLines + 2) * 19, 100, 35)) {
                            this.controlsEnabled = true;
                            this.menuRequested = false;
                        }
                    }
                }

                // exitTimer is compared before it is incremented, so the condition first holds on
                // the 52nd update after requestExit.
                if (this.exitRequested && this.exitTimer++ > 50) {
                    this.canvas.pushState(new StoryScreen(this.canvas));
                }

                //这里进行提示按键
                if (this.map.isBoss() && this.introPending) {
                    this.controlsEnabled = false;
                    // Advances on the secondary or fire key, or on a tap anywhere on the screen
                    // while hintGate is open. A tap closes the gate, so one touch held over
                    // several updates cannot skip several lines.
                    if (KeyState.isSecondary() || KeyState.isFire()
                        || (HudRenderer.containsPoint(touchX, touchY, 0, 0, 
                        canvas.getWidth(), canvas.getHeight()) && hintGate)) {
                        hintGate = false;
                        // Advancing resets dialogueDelay, so the next line's panel appears only
                        // after paint has counted past 5 again.
                        if (this.dialogueIndex < this.lastDialogueIndex) {
                            this.dialogueDelay = 0;
                            this.dialogueIndex++;
                        } else {
                            this.introPending = false;
                            this.controlsEnabled = true;
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Once the gate is closed, the post-increment check succeeds when the timer reads 6, on
        // the seventh update. The timer then resets and taps are accepted again.
        if (!hintGate && hintGateTimer++ > 5) {
            hintGateTimer = 0;
            hintGate = true;
        }
    }

    /**
     * Removes the first element equal to the coin. A coin not in the list is ignored.
     */
    public final void removeCoin(Coin coin) {
        this.coins.removeElement(coin);
    }

    @Override
    public final void paint(Renderer renderer) {
        switch (this.state) {
            // The loading background is centred as a 480 x 320 image, so on a canvas of that size
            // it sits at 0, 0.
            case 0:
                renderer.setColor(0);
                renderer.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                if (this.loadingBg != null) {
                    renderer.drawImage(this.loadingBg, (this.canvas.getWidth() - 480) >> 1, 
                    (this.canvas.getHeight() - 320) >> 1, 0);
                }
                // The bar and dot animate, and loadProgress grows by 5 per paint, only after the
                // resources have loaded.
                if (!this.loadPending) {
                    this.loadProgress += 5;
                    if (this.loadingBar != null) {
                        this.loadingBar.draw(((canvas.getWidth() - 480) >> 1) + 240, 
                        ((canvas.getHeight() - 320) >> 1) + 185, renderer);
                        this.loadingBar.advance();
                    }
                    if (this.loadingPoint != null) {
                        this.loadingPoint.draw(((canvas.getWidth() - 480) >> 1) + 310, 
                        ((canvas.getHeight() - 320) >> 1) + 220, renderer);
                        this.loadingPoint.advance();
                    }
                }
                break;
            case 1:
                // With the map hidden, the fill colour changes for single frames. frameCounter is
                // tested before its increment against the first 6 of every 100 counts, and after
                // it for oddness, so counts 0, 2 and 4 choose the first colour.
                if (!this.mapVisible) {
                    if (this.frameCounter++ % 100 < 6 && this.frameCounter % 2 != 0) {
                        renderer.setColor(-1);
                    } else {
                        renderer.setColor(0);
                    }
                }

                renderer.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                if (this.bgImage != null && this.mapVisible) {
                    // Background 2 draws its image once against the right edge of the canvas. The
                    // others tile it across the view at y 0.
                    if (this.map.getBgImageId() == 2) {
                        renderer.drawImage(this.bgImage, this.canvas.getWidth(), 0, 24);
                    } else {
                        this.drawTiledRow(renderer, this.bgImage, 0);
                    }
                }

                // The world, HUD bars and banner are drawn only while map.isPlaying() is false.
                // The skill overlay and the pending panels below sit outside this check.
                if (!this.map.isPlaying()) {

                    this.map.drawTiles(renderer, this.cameraX, this.cameraY);

                    // A pending shake shifts the layers drawn in this frame by 5 px on y.
                    if (this.shakeFlag) {
                        this.shakeOffset = 5;
                    } else {
                        this.shakeOffset = 0;
                    }
                    //背景内容
                    if (this.mapVisible) {

                        // The parallax depends on player.getY() minus startY. For background
                        // 2 an offset of 300 gives layer1Y 80 + 300*15/150 = 110 and layer2Y 125 +
                        // 300*8/150 = 141. Integer division truncates toward zero, so negative
                        // offsets raise the layers.
                        int offsetY = player.getY() - startY;
                        // Layers in this switch are drawn after the tiles and before the map's
                        // objects, so actors appear over them.
                        switch (this.map.getBgImageId()) {
                            case 1:
                                // For background 1, layer 4 is bottom-aligned to a 320 px band
                                // centred in the canvas. With a height of 320 and an image 100 px
                                // tall, it is drawn at y 220 plus the shake offset.
                                this.drawTiledRow(
                                renderer, this.mapLayer4, this.shakeOffset + ((this.canvas.getHeight() + 320) >> 1) - this.mapLayer4.bitmap.getHeight());
                                this.drawTiledRow(renderer, this.mapLayer0, this.shakeOffset - 30);
                                this.drawTiledRow(renderer, this.mapLayer2, this.shakeOffset - 5);
                                break;
                            case 2:
                                this.layer1Y = 80 + offsetY * 15 / 150;
                                this.layer2Y = 125 + offsetY * 8 / 150;
                                this.drawTiledRow(renderer, this.mapLayer0, this.layer1Y);
                                this.drawTiledRow(renderer, this.mapLayer1, this.layer2Y);
                                this.drawTiledRow(renderer, this.mapLayer2, 80);
                                break;
                            case 3:
                                this.layer1Y = 60 + offsetY * 20 / 150;
                                this.layer2Y = 80 + offsetY * 10 / 150;
                                this.drawTiledRow(renderer, this.mapLayer0, this.layer1Y);
                                this.drawTiledRow(renderer, this.mapLayer1, this.layer2Y);
                                this.drawTiledRow(renderer, this.mapLayer2, 80);
                                break;
                            case 4:
                                this.drawTiledRow(renderer, this.mapLayer0, this.shakeOffset - 5);
                                this.drawTiledRow(renderer, this.mapLayer1, this.shakeOffset + 15);
                                this.drawTiledRow(renderer, this.mapLayer2, this.shakeOffset - 5);
                                break;
                            default:
                                break;
                        }
                    }

                    // While the exit is open, the player is told so on every frame and the skip
                    // marker animates at the marker position.
                    if (this.exitOpen) {
                        this.player.setExitShown();
                        this.skipSprite.draw(this.markerX - this.cameraX, this.markerY + 20, renderer);
                        this.skipSprite.advance();
                    }

                    // The menu icon, the transform icon and the six skill slots are drawn before
                    // the map objects, so actors can cover them.
                    if (this.hudVisible) {
                        int frame = 0;
                        renderer.setRed();
                        renderer.setSmallText();
                        renderer.drawImage(this.menuIcon, canvas.getWidth() - this.menuIcon.bitmap.getWidth() - 2, 2, 0);
                        // Once rage reaches 100 the bar blinks. Frame 4 shows while rageBlinkCounter
                        // is 6 to 9, and the counter goes back to 0 on values 11 to 14, which gives
                        // a cycle of about 11 frames.
                        if (this.player.getRage() >= 100) {
                            this.rageBlinkCounter++;
                            if (this.rageBlinkCounter < 10 && this.rageBlinkCounter > 5) {
                                frame = 4;
                            } else {
                                if (this.rageBlinkCounter > 10 && this.rageBlinkCounter < 15) {
                                    this.rageBlinkCounter = 0;
                                }

                                frame = 0;
                            }
                        }

                        // Placed at half the canvas width minus 40, at y 30.
                        HudRenderer.drawImage(renderer, this.transformIconImage, 0, 0, 
                        this.transformIconImage.bitmap.getWidth(), this.transformIconImage.bitmap.getHeight(), 
                        frame, (canvas.getWidth() >> 1) - 120 + 80, 30, 3);

                        // Six slot backgrounds: a left column at x 40 and a right column 40 px
                        // from the right edge, each at y 80, 130 and 180.
                        renderer.drawImage(this.skillBgImage, 40, 80, 3);
                        renderer.drawImage(this.skillBgImage, 40, 130, 3);
                        renderer.drawImage(this.skillBgImage, 40, 180, 3);
                        renderer.drawImage(this.skillBgImage, canvas.getWidth() - 40, 80, 3);
                        renderer.drawImage(this.skillBgImage, canvas.getWidth() - 40, 130, 3);
                        renderer.drawImage(this.skillBgImage, canvas.getWidth() - 40, 180, 3);

                        // 前三个槽在左列，其余在右列
                        int slotX = 41;
                        int slot = 0;
                        int slotY = 81;

                        // slotX and slotY are set for the next slot after each draw. Slots 0 to 2
                        // land at x 41 and y 81, 131, 181. After slot 2, x moves to the width
                        // minus 39 and y is set to 31, so the +50 step gives 81 again for slot 3,
                        // then 131 and 181.
                        while (slot < this.skillSlots.length) {
                            if (this.skillSlots[slot] == 1) {
                                renderer.drawImage(this.skillSprites[this.slotSkillIds[slot]], slotX, slotY, 3);
                            }

                            if (slot < 3) {
                                slotX = 41;
                                if (slot == 2) {
                                    slotX = canvas.getWidth() - 39;
                                    slotY = 31;
                                }
                            } else {
                                slotX = canvas.getWidth() - 39;
                            }

                            slot++;
                            slotY += 50;
                        }
                    }

                    // Map objects are drawn between the back layers above and the front layers
                    // below.
                    this.map.drawObjects(renderer, this.cameraX, this.cameraY);

                    // The layers in this switch cover the map objects. Each is bottom-aligned to
                    // the same centred 320 px band as layer 4 of background 1.
                    if (this.mapVisible) {

                        switch (this.map.getBgImageId()) {
                            case 1:
                                this.drawTiledRow(renderer, this.mapLayer1, this.shakeOffset + ((this.canvas.getHeight() + 320) >> 1) - this.mapLayer1.bitmap.getHeight());
                                this.drawTiledRow(renderer, this.mapLayer3, this.shakeOffset + ((this.canvas.getHeight() + 320) >> 1) - this.mapLayer3.bitmap.getHeight());
                                break;
                            case 2:
                                this.drawTiledRow(renderer, this.mapLayer3, ((this.canvas.getHeight() + 320) >> 1) - this.mapLayer3.bitmap.getHeight());
                                break;
                            case 3:
                                this.drawTiledRow(renderer, this.mapLayer3, ((this.canvas.getHeight() + 320) >> 1) - this.mapLayer3.bitmap.getHeight());
                                break;
                            case 4:
                                this.drawTiledRow(renderer, this.mapLayer3, this.shakeOffset + ((this.canvas.getHeight() + 320) >> 1) - this.mapLayer3.bitmap.getHeight());
                                break;
                            default:
                                break;
                        }
                    }

                    if (this.shakeFlag) {
                        this.shakeFlag = false;
                        this.shakeOffset = -5;
                    } else {
                        this.shakeOffset = 0;
                    }

                    int health = this.player.getDisplayedHealth();
                    int mana = this.player.getDisplayedManaBar();
                    int rage = this.player.getDisplayedRage();
                    int timeBar = this.player.getTimeBar();
                    if (this.hudVisible) {
                        // The banner, combo counter and coins are drawn only while controls are
                        // enabled, so any open panel hides them.
                        if (this.controlsEnabled) {

                            // The banner moves in 10 px per frame until it reaches half the width
                            // minus 76, holds for 40 frames, then moves out until it passes the
                            // width plus 100. With a width of 480, starting from -200, that is 37
                            // frames in to x 170 and 41 frames out to 580. Ending it sets
                            // hintPending, which opens the first tutorial panel.
                            if (this.bannerState == 1) {

                                renderer.setColor(-1);
                                renderer.setSmallText();
                                if (this.bannerX < (canvas.getWidth() >> 1) - 76) {
                                    this.bannerX += 10;
                                    TiledPainter.drawTiled(renderer, this.bannerX, 90, 
                                    150, 60, this.panelImage);
                                    renderer.drawText(this.bannerText, 
                                    this.bannerX + 76, this.bannerY + 10, 
                                    65);
                                } else if (this.slideCounter++ < 40) {
                                    TiledPainter.drawTiled(renderer, this.bannerX, 90, 
                                    150, 60, this.panelImage);
                                    renderer.drawText(this.bannerText, 
                                    this.bannerX + 76, this.bannerY + 10, 
                                    65);
                                } else {
                                    if (this.bannerX < this.canvas.getWidth() + 100) {
                                        this.bannerX += 10;
                                        TiledPainter.drawTiled(renderer, this.bannerX, 90, 
                                        150, 60, this.panelImage);
                                        renderer.drawText(this.bannerText, 
                                        this.bannerX + 76, this.bannerY + 10, 
                                        65);
                                    } else {
                                        this.bannerState = 0;
                                        this.bannerText = null;
                                        this.hintPending = true;
                                    }
                                }

                                // The goal line is drawn one text line below the name and moves
                                // with bannerX.
                                if (this.map.isBoss()) {
                                    renderer.drawText("Killing Boss can pass", this.bannerX + 76, 
                                    this.bannerY + renderer.getMetrics().getLineHeight() + 
                                    10, 65);
                                } else {
                                    renderer.drawText("kill " + " " + this.killCount + "   devils", 
                                    this.bannerX + 76, this.bannerY + 10 + renderer.getMetrics().getLineHeight(), 
                                    65);
                                }
                            }

                            if (this.comboVisible) {
                                // The combo counter slides in from the right to two thirds of the
                                // width. When the value changes, it jumps back 40 px and slides in
                                // again over 4 frames. prevComboCount starts at 1 so that an initial
                                // value of 1 does not trigger the jump.
                                if (this.comboX > this.canvas.getWidth() * 2 / 3) {
                                    this.comboX -= 10;
                                } else {
                                    if (this.comboCount != this.prevComboCount) {
                                        this.comboX = this.canvas.getWidth() * 2 / 3 + 40;
                                    }
                                }
                                HudRenderer.drawImageText(renderer, this.comboCount + "", this.comboDigitFont, this.comboX - 40, 145, 20, 32);
                                renderer.drawImage(this.comboImage, this.comboX + 30, 145, 17);
                                this.prevComboCount = this.comboCount;
                            }

                            // Each coin draws and animates itself relative to the camera.
                            if (this.coins.size() > 0) {
                                for (int i = 0; i < this.coins.size(); i++) {
                                    Coin coin = (Coin)this.coins.elementAt(i);
                                    coin.drawAndAnimate(renderer, this.cameraX, this.cameraY);
                                }
                            }
                        }

                        // The panel image holds three 114 x 12 background strips in rows 0, 12 and
                        // 24 and the fills in rows 36, 48 and 60. Each fill is cut to its bar
                        // width and drawn over its strip at y 10, 25 and 40.
                        renderer.drawImage(this.roleAvatar, 0, 5, 0);
                        HudRenderer.drawImage(renderer, this.hudPanel, 0, 0, 114, 12, 0, 50, 10, 0);
                        HudRenderer.drawImage(renderer, this.hudPanel, 0, 12, 114, 12, 0, 50, 25, 0);
                        HudRenderer.drawImage(renderer, this.hudPanel, 0, 24, 114, 12, 0, 50, 40, 0);

                        // A health of 1 is widened to 2 px so it stays visible, and negative
                        // values draw nothing.
                        int barWidth = health;
                        //血量
                        if (health < 0) {
                            barWidth = 0;
                        } else if (health == 1) {
                            barWidth = 2;
                        }
                        HudRenderer.drawImage(renderer, this.hudPanel, 0, 36, barWidth, 12, 0, 50, 10, 0);

                        barWidth = mana;
                        if (mana < 0) {
                            barWidth = 0;
                        }
                        //内力
                        HudRenderer.drawImage(renderer, this.hudPanel, 0, 48, barWidth, 12, 0, 50, 25, 0);
                        //怒气
                        if (this.player.mounted) {
                            // While mounted, the third bar shows timeBar in place of rage, and
                            // only when it is positive.
                            if (timeBar > 0) {
                                HudRenderer.drawImage(renderer, this.hudPanel, 0, 60, timeBar, 12, 0, 50, 40, 0);
                            }
                        } else {
                            // Rage is capped at 114 px so the fill does not overrun its strip.
                            barWidth = rage;
                            if (rage > 114) {
                                barWidth = 114;
                            }
                            HudRenderer.drawImage(renderer, this.hudPanel, 0, 60, barWidth, 12, 0, 50, 40, 0);
                        }
                        // Boss danger bar at bottom
                        if (this.map.isBoss()) {
                            // The four fills overlap within a 10 px band at the bottom, and each
                            // fill covers the earlier one. bossBarWidth sets the width of all four,
                            // starting from x 1.
                            int barY = instance.canvas.getHeight() - 10;
                            renderer.setColor(-9663076);
                            renderer.fillRect(1, barY, this.bossBarWidth, 3);
                            renderer.setColor(-8911865);
                            renderer.fillRect(1, barY + 4, this.bossBarWidth, 6);
                            renderer.setColor(-47798);
                            renderer.fillRect(1, barY + 1, this.bossBarWidth, 3);
                            renderer.setColor(-64249);
                            renderer.fillRect(1, barY + 3, this.bossBarWidth, 5);
                        }

                        // Both move keys come from the same 46 x 41 region: the left key at x 20
                        // and the right key at x 100 with argument 2.
                        HudRenderer.drawImage(renderer, this.moveKeyImage, 0, 0, 46, 41, 0, 20, this.canvas.getHeight() - 100, 0);
                        HudRenderer.drawImage(renderer, this.moveKeyImage, 0, 0, 46, 41, 2, 100, this.canvas.getHeight() - 100, 0);
                        renderer.drawImage(this.jumpButtonImage, canvas.getWidth() - 120, this.canvas.getHeight() - 80, 3);
                        renderer.drawImage(this.attackButtonImage, canvas.getWidth() - 40, this.canvas.getHeight() - 80, 3);
                        if (this.jumpReady) {
                            renderer.drawImage(this.jumpPressedImage, canvas.getWidth() - 121, this.canvas.getHeight() - 78, 3);
                        }
                        if (this.attackReady) {
                            renderer.drawImage(this.attackPressedImage, canvas.getWidth() - 38, this.canvas.getHeight() - 79, 3);
                        }

                        // Draw gold panel area
                        renderer.drawImage(this.goldPanelImage, (canvas.getWidth() >> 1) + 30, 15, 0);
                        renderer.drawImage(this.goldIcon, canvas.getWidth() >> 1, 13, 0);

                        // Gold above 10000 starts 5 px further left to fit the extra digit. A
                        // value of exactly 10000 keeps the usual x.
                        if (this.gold > 10000) {
                            HudRenderer.drawImageText(renderer, this.gold + "", this.goldDigitFont, (canvas.getWidth() >> 1) + 33, 19, 8, 11);
                        } else {
                            HudRenderer.drawImageText(renderer, this.gold + "", this.goldDigitFont, (canvas.getWidth() >> 1) + 38, 19, 8, 11);
                        }

                        // Shows player.getProgress(), then the nr image, then killCount, the same
                        // number the banner names as the goal.
                        HudRenderer.drawImageText(renderer, this.player.getProgress() + "", this.killDigitFont, canvas.getWidth() - 125, 20, 9, 12);
                        renderer.drawImage(this.nrImage, canvas.getWidth() - 105, 20, 0);
                        HudRenderer.drawImageText(renderer, this.killCount + "", this.killDigitFont, canvas.getWidth() - 97, 20, 9, 12);
                    }
                }

                // Draw skill button indicators
                if (this.skillReady) {
                    // This overlay is drawn whether or not the map is playing.
                    int frame = this.skillIndex;
                    if (frame == 0) {
                        HudRenderer.drawImage(renderer, this.moveKeyPressedImage, 0, 0, 120, 99, frame, -20, this.canvas.getHeight() - 130, 0);
                    } else {
                        HudRenderer.drawImage(renderer, this.moveKeyPressedImage, 0, 0, 120, 99, frame, 65, this.canvas.getHeight() - 130, 0);
                    }
                }
                
                // Only one panel is drawn per paint: on boss maps the dialogue, otherwise the
                // first pending one of the hint, rage hint, combo hint, menu hint and completion
                // panel. Each break leaves the switch.
                if (!this.controlsEnabled) {
                    if (this.map.isBoss()) {
                        // dialogueDelay is compared before it increments, so after a reset the
                        // dialogue panel first shows on the seventh paint.
                        if (this.dialogueDelay++ > 5) {
                            TiledPainter.drawTiled(renderer, (this.canvas.getWidth() >> 1) - 150, 
                            this.canvas.getHeight() - 70 - 57, 300, 60, this.panelImage);
                            this.drawTaskHint(renderer);
                        }
                        break;
                    }
                    
                    if (this.hintPending) {
                        // The second argument is the panel's line count, which also moves the
                        // Return button that update listens for.
                        this.drawHintPanel(renderer, 0, 8);
                        break;
                    }
                    
                    if (this.skillHintPending) {
                        this.drawHintPanel(renderer, 1, 6);
                        break;
                    }
                    
                    if (this.comboHintPending) {
                        this.drawHintPanel(renderer, 2, 5);
                        break;
                    }
                    
                    if (this.menuRequested) {
                        this.drawHintPanel(renderer, 3, 5);
                        break;
                    }
                    
                    if (this.completionPending) {
                        this.drawCompletion(renderer);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The line count sets both the panel height (line * 20) and, through hintPanelLines, where
     * update looks for the Return tap. The text is wrapped again on every paint. With 4 wrapped
     * lines and a height of 320, the text starts at 320 - 60 - 7*13 = 169.
     */
    private void drawHintPanel(Renderer renderer, int hintIndex, int line) {
        this.hintPanelLines = line;
        renderer.setColor(-1);
        // The panel top sits 60 + lines * 19 px above the bottom, but its height is lines * 20.
        // With 8 lines and a height of 320, it starts at y 108 and is 160 px tall.
        TiledPainter.drawTiled(renderer, (this.canvas.getWidth() >> 1) - 150, this.canvas.getHeight() - 60 - hintPanelLines * 19, 300, hintPanelLines * 20, this.panelImage);
        this.hintLines = HudRenderer.wrapText(this.hintTexts[hintIndex], 300);
        int lineY = this.canvas.getHeight() - 60 - (this.hintLines.getSize() + 3) * 13;
        
        for (int i = 0; i < this.hintLines.getSize(); i++) {
            HudRenderer.drawOutlinedText(renderer, this.hintLines.get(i) + "", -8947849, this.canvas.getWidth() >> 1, lineY, 17);
            lineY = lineY + renderer.getMetrics().getLineHeight() + 2;
        }
        // The Hint and Return boxes sit two 19 px steps above the panel top. The Return box, at
        // the centre plus 50, is the one update tests for taps.
        TiledPainter.drawTiled(renderer, (canvas.getWidth() >> 1) - 150, this.canvas.getHeight() - 60 - (this.hintPanelLines + 2) * 19, 100, 35, this.panelImage);
        TiledPainter.drawTiled(renderer, (canvas.getWidth() >> 1) + 50, this.canvas.getHeight() - 60 - (this.hintPanelLines + 2) * 19, 100, 35, this.panelImage);
        HudRenderer.drawOutlinedText(renderer, "Hint：", -8947849, (canvas.getWidth() >> 1) - 120, this.canvas.getHeight() - 50 - (this.hintPanelLines + 2) * 19, 0);
        HudRenderer.drawOutlinedText(renderer, "Return", -8947849, (canvas.getWidth() >> 1) + 80, this.canvas.getHeight() - 50 - (this.hintPanelLines + 2) * 19, 0);
    }

    private void drawTiledRow(Renderer renderer, BitmapHolder image, int drawY) {
        // Drawing starts at the tile boundary just left of the camera, so the first x is in
        // (-width, 0]. With cameraX 700, an image width of 256 and viewWidth 480, copies are drawn
        // at -188, 68 and 324. The image width must be above 0 or the division fails.
        this.tileOffsetX = this.cameraX / image.bitmap.getWidth();
        this.tileOffsetEnd = this.tileOffsetX * image.bitmap.getWidth() - this.cameraX;

        while (this.tileOffsetEnd < this.viewWidth) {
            renderer.drawImage(image, this.tileOffsetEnd, drawY, 0);
            this.tileOffsetEnd += image.bitmap.getWidth();
        }
    }

    /**
     * Moves in by 10 px per paint until half the width minus 76, holds for 20 paints, moves out
     * until past the width plus 152, then ends and re-enables controls. The panel is drawn 20 px
     * left of slideX.
     */
    private void drawCompletion(Renderer renderer) {
        if (this.slideX < (this.canvas.getWidth() >> 1) - 76) {
            TiledPainter.drawTiled(renderer, (this.slideX += 10) - 20, 90, 200, 80, this.panelImage);
        } else if (this.slideTimer++ < 20) {
            TiledPainter.drawTiled(renderer, this.slideX - 20, 90, 200, 80, this.panelImage);
        } else if (this.slideX < this.canvas.getWidth() + 152) {
            TiledPainter.drawTiled(renderer, (this.slideX += 10) - 20, 90, 200, 80, this.panelImage);
        } else {
            this.completionPending = false;
            this.controlsEnabled = true;
        }
        // The message is wrapped to 160 px on every paint and drawn centred at slideX plus 80,
        // from bannerY down, including the paint that ends the panel.
        this.completionLines = HudRenderer.wrapText("You have successfully completed the task of the checkpoints.", 160);
        int lineY = this.bannerY;
        for (int i = 0; i < this.completionLines.getSize(); i++) {
            HudRenderer.drawOutlinedText(renderer, this.completionLines.get(i) + "", -8947849, this.slideX + 80, lineY, 17);
            lineY = lineY + renderer.getMetrics().getLineHeight() + 2;
        }
    }

    private void drawTaskHint(Renderer renderer) {
        Vector tasks = this.map.getTaskTexts();
        String[] texts = null;
        // 只使用最后一组对话
        for (int i = 0; i < tasks.size(); i++) {
            texts = (String[]) tasks.elementAt(i);
        }
        renderer.setColor(-1);
        // lastDialogueIndex is only set here, at paint time, and only after dialogueDelay passes 5.
        // Until then it is still 0, so in update the check dialogueIndex < lastDialogueIndex fails
        // and the first accepted press ends the intro at once.
        this.lastDialogueIndex = texts.length - 1;
        // The line is split into rows of coloured runs, and each run is drawn centred on its own
        // row, stepping down by the line height plus 2.
        Vector paragraphs = HudRenderer.parseColoredLines(this.canvas.getTextFont(), texts[this.dialogueIndex]);
        // The block starts 13 px per row, plus three more rows, above a point 50 px from the
        // bottom. With 2 rows and a height of 320, it starts at 320 - 50 - 65 = 205.
        int lineY = this.canvas.getHeight() - 50 - (paragraphs.size() + 3) * 13;
        for (int i = 0; i < paragraphs.size(); i++) {
            Vector line = (Vector) paragraphs.elementAt(i);
            for (int j = 0; j < line.size(); j++) {
                HudRenderer.drawOutlinedText(renderer, ((Caption) line.elementAt(j)).getText(), -8947849, this.canvas.getWidth() >> 1, lineY, 17);
                lineY = lineY + renderer.getMetrics().getLineHeight() + 2;
            }
        }
        renderer.setRed();
        // 奇数句在左侧显示玩家名字，偶数句在右侧显示第一项文字
        if (this.dialogueIndex % 2 == 1) {
            // Both name boxes sit 170 px above the bottom: the player's at the centre minus 150,
            // and the other at the centre plus 50.
            TiledPainter.drawTiled(renderer, (this.canvas.getWidth() >> 1) - 150, this.canvas.getHeight() - 75 - 95, 100, 35, this.panelImage);
            renderer.drawText(this.player.getRoleName(), (this.canvas.getWidth() >> 1) - 120, this.canvas.getHeight() - 65 - 95, 0);
        } else {
            TiledPainter.drawTiled(renderer, (this.canvas.getWidth() >> 1) + 50, this.canvas.getHeight() - 75 - 95, 100, 35, this.panelImage);
            renderer.drawText(texts[0], (this.canvas.getWidth() >> 1) + 70, this.canvas.getHeight() - 65 - 95, 0);
        }
    }

    /**
     * Slots 1 to 3 of loadingSprites receive the skip marker and the two glow animations that
     * update selects between.
     */
    private void loadSprites() {
        this.loadingSprites[1] = AnimatedSprite.load("skip_1");
        this.loadingSprites[2] = AnimatedSprite.load("guang_1");
        this.loadingSprites[3] = AnimatedSprite.load("guang_2");
        // Ground sprites load in pairs: the odd slot is loaded with loadMirrored and given the
        // even sprite, and if only the odd one exists the even slot gets a copy of it. A
        // levelConfig[8] of 0 loads the s01 set.
        if (this.levelConfig[8] == 0) {
            for (int i = 0; i < this.stageFlags.length; i += 2) {
                this.groundSprites[i] = AnimatedSprite.load("s01_" + i);
                this.groundSprites[i + 1] = AnimatedSprite.loadMirrored("s01_" + (i + 1), this.groundSprites[i]);
                if (this.groundSprites[i] == null && this.groundSprites[i + 1] != null) {
                    this.groundSprites[i] = AnimatedSprite.copyOf(this.groundSprites[i + 1]);
                }
            }
        }
        // Starts at index 1. Each nonzero entry loads its own set over the same slots, so the
        // highest such stage decides what remains.
        for (int stage = 1; stage < this.stageFlags.length; stage++) {
            if (this.stageFlags[stage] != 0) {
                for (int i = 0; i < this.groundSprites.length; i += 2) {
                    this.groundSprites[i] = AnimatedSprite.load("s0" + stage + "_" + i);
                    this.groundSprites[i + 1] = AnimatedSprite.loadMirrored("s0" + stage + "_" + (i + 1), this.groundSprites[i]);
                    if (this.groundSprites[i] == null && this.groundSprites[i + 1] != null) {
                        this.groundSprites[i] = AnimatedSprite.copyOf(this.groundSprites[i + 1]);
                    }
                }
            }
        }
        // Only the first two of the six gold slots are filled.
        this.goldSprites[0] = AnimatedSprite.load("gold1_0");
        this.goldSprites[1] = AnimatedSprite.load("gold1_1");
        // Box sprites follow the same pairing and copy rule, using the b2 names.
        for (int i = 0; i < this.boxSprites.length; i += 2) {
            this.boxSprites[i] = AnimatedSprite.load("b2_" + i);
            this.boxSprites[i + 1] = AnimatedSprite.loadMirrored("b2_" + (i + 1), this.boxSprites[i]);
            if (this.boxSprites[i] == null && this.boxSprites[i + 1] != null) {
                this.boxSprites[i] = AnimatedSprite.copyOf(this.boxSprites[i + 1]);
            }
        }
    }

    public final void setComboVisible(boolean comboVisible) {
        this.comboVisible = comboVisible;
    }

    public final void setSlotSkillIds(int[] slotSkillIds) {
        this.slotSkillIds = slotSkillIds;
    }

    // 错开金币位置，数量少时间距加倍
    public final void spreadCoins() {
        // Shifts coin i by 2i when there are fewer than 4 coins, otherwise by i. With 3 coins the
        // shifts are 0, 2 and 4; with 5 they are 0 to 4. The shifts add up over repeated calls.
        for (int i = 0; i < this.coins.size(); i++) {
            Coin coin = (Coin) this.coins.elementAt(i);
            if (this.coins.size() < 4) {
                coin.setX(coin.getX() + (i + i));
            } else {
                coin.setX(coin.getX() + i);
            }
        }
    }

    public final void setGold(int gold) {
        this.gold = gold;
    }

    public final void setMapVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
    }

    public final void setSkillSlots(int[] skillSlots) {
        this.skillSlots = skillSlots;
    }

    public final void setMarkerX(int markerX) {
        this.markerX = markerX;
    }

    public final void setSkillReady(boolean skillReady) {
        this.skillReady = skillReady;
    }

    public final void setMarkerY(int markerY) {
        this.markerY = markerY;
    }

    public final void setJumpReady(boolean jumpReady) {
        this.jumpReady = jumpReady;
    }

    public final void setComboX(int comboX) {
        this.comboX = comboX;
    }

    public final void setAttackReady(boolean attackReady) {
        this.attackReady = attackReady;
    }

    public final int getGold() {
        return this.gold;
    }

    public final void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    public final int getMarkerX() {
        return this.markerX;
    }

    public final void setSpawnX(int spawnX) {
        this.spawnX = spawnX;
    }

    public final int getMarkerY() {
        return this.markerY;
    }

    public final void setSpawnY(int spawnY) {
        this.spawnY = spawnY;
    }

    /**
     * Returns the list itself, so changes made by a caller change what paint draws.
     */
    public final Vector getCoins() {
        return this.coins;
    }

    public final void setKillCount(int killCount) {
        this.killCount = killCount;
    }

    public final void setBossBarWidth(int bossBarWidth) {
        this.bossBarWidth = bossBarWidth;
    }

    public final int[] getSlotSkillIds() {
        return this.slotSkillIds;
    }

    /**
     * Takes effect on the next paint of the world layers.
     */
    public final void triggerShake() {
        this.shakeFlag = true;
    }

    public final void setSkillIndex(int skillIndex) {
        this.skillIndex = skillIndex;
    }

    public final int getKillCount() {
        return this.killCount;
    }

    /**
     * Reverses the hiding done when the shop opens.
     */
    public final void showHud() {
        this.hudVisible = true;
    }

    public final int[] getSkillSlots() {
        return this.skillSlots;
    }

    public final AnimatedSprite getGlowSprite() {
        return this.glowSprite;
    }

    /**
     * Restarts the flash cycle used while the map is hidden.
     */
    public final void resetFrameCounter() {
        this.frameCounter = 0;
    }

    public final BitmapHolder[] getPropIcons() {
        return this.propIcons;
    }

    /**
     * Takes effect only on non-boss maps with tutorialDone 0, where update keeps controls off and
     * waits for Return.
     */
    public final void requestMenu() {
        this.menuRequested = true;
    }

    /**
     * update pushes the story screen once exitTimer has passed 50.
     */
    public final void requestExit() {
        this.exitRequested = true;
    }

    public final boolean isSkillReady() {
        return this.skillReady;
    }

    public final boolean isJumpReady() {
        return this.jumpReady;
    }

    public final boolean isAttackReady() {
        return this.attackReady;
    }

    public final BitmapHolder getFreezeIcon() {
        return this.freezeIcon;
    }
}
