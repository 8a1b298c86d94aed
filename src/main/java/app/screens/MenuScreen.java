/*
 * Runs a scrolling story page that gives way to a five-option main menu, with pageIndex choosing
 * the branch in both update and paint. Story scrolling advances inside paint, which moves
 * storyTextY up and steps firstStoryLine. Update only sets the speed or forces a skip, and it
 * switches to the menu once firstStoryLine passes the wrapped line count. On the menu, keys and
 * pointer hover move the highlight and a tap arms a short confirm delay. Fire, secondary or the
 * elapsed delay then opens the chosen screen and resets the selection state.
 */
package app.screens;

import app.game.GameCanvas;
import app.game.KeyState;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import app.graphics.TextMetrics;
import game.core.HudRenderer;
import game.core.ObjectList;
import game.core.Widget;

/**
 * Main menu and story pages.
 */
public final class MenuScreen extends Widget {
    private GameCanvas canvas;
    /**
     * Gates drawing of the highlight image. It is set by the up and down keys or by pointer hover
     * and cleared after an option opens, so the menu first appears with no row highlighted.
     */
    private boolean menuSelectionVisible;
    /**
     * Always 0 to 4, the row index in draw order; up and down wrap around at the ends.
     */
    private int selectedMenuIndex;
    /**
     * A pointer tap latches this, and only opening an option clears it, so the confirm countdown
     * keeps running after the pointer leaves.
     */
    private boolean confirmPressed;
    private boolean confirmReady;
    /**
     * Counts menu updates since the tap; it goes back to 0 with the other confirm fields when an
     * option opens.
     */
    private int confirmTicks;
    /**
     * Both page ids are final ints set to constants, which makes them compile-time constants
     * usable as switch case labels; dropping final breaks both switches.
     */
    private final int storyPage=1;
    private final int menuPage=2;
    /**
     * Starts on the story page.
     */
    private int pageIndex=storyPage;

    private BitmapHolder welcomeImage;
    private BitmapHolder marqueeImage;
    private BitmapHolder arrowImage;
    private BitmapHolder gameNameImage;
    /**
     * Holds the five row images drawn for every option, while menuItemImages holds the five images
     * drawn over only the selected row.
     */
    private BitmapHolder[] menuSelectImages;
    private BitmapHolder[] menuItemImages;
    private TextMetrics wordsMetrics;
    /**
     * Index into lines of the top story line drawn. Paint increments it as lines scroll off, and
     * the skip path sets it to 600.
     */
    private int firstStoryLine;
    /**
     * Y of the first drawn story line. Starting at 280 puts it at the bottom edge of the clip that
     * spans y 80 to 280, so the text rises into view.
     */
    private int storyTextY=280;
    /**
     * Grows by one per story paint with no limit. The draw loop also stops at the list end, so
     * large values just draw every remaining line.
     */
    private int visibleLineCount=1; //当前显示的行数
    private int textScrollSpeed=1; //文字滚动速度
    /**
     * Top of the first menu row inside the centered 480x320 layout; rows sit 40 pixels apart.
     */
    private int firstOptionY=100;
    /**
     * Every update sets this back to true, and opening an option clears it, so the sparks are
     * skipped only for the paints before the next update.
     */
    private boolean showSpark=true;
    private String storyText;
    private ObjectList lines;

    /**
     * firstStoryLine is the first story line drawn. A value above the wrapped line count sends
     * the first update straight to the menu.
     */
    public MenuScreen(GameCanvas canvas,int firstStoryLine) {
        this.canvas=canvas;
        this.firstStoryLine=firstStoryLine;
        this.welcomeImage=HudRenderer.ensureImage(welcomeImage,"/image/welcome2.png");
        this.marqueeImage=HudRenderer.ensureImage(marqueeImage,"/image/Marquee.png");
        this.arrowImage=HudRenderer.ensureImage(arrowImage,"/image/jiantou.png");
        this.gameNameImage=HudRenderer.ensureImage(gameNameImage,"/image/gameName.png");
        this.menuSelectImages=new BitmapHolder[5];
        for(int i=0;i<this.menuSelectImages.length;i++) {
            this.menuSelectImages[i]=HudRenderer.ensureImage(menuSelectImages[i],"/image/menu_select_"+i+".png");
        }
        this.menuItemImages=new BitmapHolder[5];
        for(int i=0;i<this.menuItemImages.length;i++) {
            this.menuItemImages[i]=HudRenderer.ensureImage(menuItemImages[i],"/image/m_s_"+i+".png");
        }
        this.wordsMetrics=TextMetrics.get(32,3,0);
        this.storyText="       "+"Xin Ji Si is the frontier country that is located in the mainland of Tai Lun,"+
                      "In the last war,the final evil skeleton has been buried at here."+
                      "In order to bring life to the ancint god, the master has launch Xuezhoujinhu."+
                      "The evil thing affects a disturbance in succession because of forbidden Shu."+
                      "A difference approaches with no voice.Get rid of magic private Di boon consequently step on to butcher evil itinerary.";
        this.lines=HudRenderer.wrapText(this.storyText,250);
    }

    @Override
    public final void update(int key,int pointerX,int pointerY){
        this.showSpark=true;
        switch(this.pageIndex) {
            case storyPage: //剧情
                // The 45x30 box in the bottom-right corner, where SKIP is drawn, or the tertiary
                // key jumps firstStoryLine to 600. The check below then switches pages in this
                // same update, provided the story has fewer than 600 lines.
                if(HudRenderer.containsPoint(pointerX,pointerY,canvas.getWidth()-45,canvas.getHeight()-30,45,30)||KeyState.isTertiary()) {
                    this.firstStoryLine=600;
                } else if(KeyState.isUpHeld()) {
                    // Holding up makes paint move the text 8 pixels per frame instead of 1;
                    // releasing it restores the normal speed on the next update.
                    this.textScrollSpeed=8;
                } else {
                    this.textScrollSpeed=1;
                }
                // The test is strictly greater, so with 12 lines the menu appears once
                // firstStoryLine reaches 13, one step after the last line has scrolled past.
                if(this.firstStoryLine>this.lines.getSize()) {
                    this.pageIndex=menuPage;
                }
                break;
            case menuPage: //菜单
                boolean optionTapped=false;
                if(KeyState.isDown()) {
                    this.menuSelectionVisible=true;
                    this.selectedMenuIndex++;
                    if(this.selectedMenuIndex>4) {
                        this.selectedMenuIndex=0;
                    }
                } else if(KeyState.isUp()) {
                    this.menuSelectionVisible=true;
                    this.selectedMenuIndex--;
                    if(this.selectedMenuIndex<0) {
                        this.selectedMenuIndex=4;
                    }
                }
                // Hover only moves the highlight. Rows are 40 apart from firstOptionY, shifted
                // like the drawn options.
                int optionY=((this.canvas.getHeight()-320)>>1)+this.firstOptionY;
                for(int i=0;i<5;i++) {
                    if(HudRenderer.containsPoint(pointerX,pointerY,(this.canvas.getWidth()>>1)+30,optionY,165,40)) {
                        this.menuSelectionVisible=true;
                        this.selectedMenuIndex=i;
                    }
                    optionY+=40;
                }
                // These tap rows repeat the hover rectangles, with 100 written in place of
                // firstOptionY. The first matching row sets the index and arms confirmation.
                if(HudRenderer.containsPoint(pointerX,pointerY,(this.canvas.getWidth()>>1)+30,((this.canvas.getHeight()-320)>>1)+100,165,40)) {
                    this.selectedMenuIndex=0;
                    optionTapped=true;
                } else if(HudRenderer.containsPoint(pointerX,pointerY,(this.canvas.getWidth()>>1)+30,((this.canvas.getHeight()-320)>>1)+100+40,165,40)) {
                    this.selectedMenuIndex=1;
                    optionTapped=true;
                } else if(HudRenderer.containsPoint(pointerX,pointerY,(this.canvas.getWidth()>>1)+30,((this.canvas.getHeight()-320)>>1)+100+80,165,40)) {
                    this.selectedMenuIndex=2;
                    optionTapped=true;
                } else if(HudRenderer.containsPoint(pointerX,pointerY,(this.canvas.getWidth()>>1)+30,((this.canvas.getHeight()-320)>>1)+100+120,165,40)) {
                    this.selectedMenuIndex=3;
                    optionTapped=true;
                } else if(HudRenderer.containsPoint(pointerX,pointerY,(this.canvas.getWidth()>>1)+30,((this.canvas.getHeight()-320)>>1)+100+160,165,40)) {
                    this.selectedMenuIndex=4;
                    optionTapped=true;
                }
                if(optionTapped) {
                    this.confirmPressed=true;
                }
                // A tap does not act at once, because confirmTicks is compared before it
                // increments. With a tap on update 1, the values 0 to 5 fail, and the seventh
                // update (value 6) sets confirmReady and opens the option.
                if(this.confirmPressed) {
                    if(this.confirmTicks++>5) {
                        this.confirmReady=true;
                    } else {
                        this.confirmReady=false;
                    }
                }
                // Fire or secondary opens the current selection immediately, with no delay and
                // whether or not the highlight is visible.
                if(KeyState.isFire()||KeyState.isSecondary()||this.confirmReady) {
                    switch(this.selectedMenuIndex) {
                        case 0:
                            // Only the play option uses pushState. The others append their screen
                            // after this one in the widget chain, so paintAll draws it over the
                            // menu and updateTail sends updates to it instead.
                            this.canvas.pushState(new StageSelectScene(this.canvas));
                            this.menuSelectionVisible=false;
                            // Each case clears the confirm state, so the next tap restarts the
                            // countdown instead of firing again at once.
                            this.confirmPressed=false;
                            this.confirmReady=false;
                            this.confirmTicks=0;
                            break;
                        case 1:
                            this.append(new SettingsScreen(this.canvas));
                            this.menuSelectionVisible=false;
                            this.confirmPressed=false;
                            this.confirmReady=false;
                            this.confirmTicks=0;
                            break;
                        case 2:
                            this.append(new CreditsScreen(this.canvas,"【Game Explaination】","Pressing left shift or right shift key continuously is acceleration.Pressing jumping button continuously is jumping in a row.Pressing left shift key or right and attackstone button at the same time is continuous attack.In the game, Each pass will have different reward when you kill the certain monster.If the technical ability in the game releases, it needs to be installed the fast key.Clicking the menu diagram mark at the right top and  opening the system menu can establish.If you want to acquire more technical abilities, you need to cost gold coins to study.The player can acquire gold coins through beating strange and opening treasure box.The players can use gold coins to raise oneself'sability.The player can acquire gold coins through beating strange and opening treasure box.",0,0));
                            this.menuSelectionVisible=false;
                            this.confirmPressed=false;
                            this.confirmReady=false;
                            this.confirmTicks=0;
                            break;
                        case 3:
                            this.append(new CreditsScreen(this.canvas,"【About】","开发商：示例工作室\n客服：0000-00000000\n邮箱：support@mail.example\n",200,1));
                            this.menuSelectionVisible=false;
                            this.confirmPressed=false;
                            this.confirmReady=false;
                            this.confirmTicks=0;
                            break;
                        case 4:
                            this.append(new ExitConfirmScreen(this.canvas,0));
                            this.menuSelectionVisible=false;
                            this.confirmPressed=false;
                            this.confirmReady=false;
                            this.confirmTicks=0;
                            break;
                    }
                    this.showSpark=false;
                }
                break;
        }
    }

    @Override
    public final void paint(Renderer renderer){
        renderer.setSmallText();
        switch(this.pageIndex) {
            case storyPage: //剧情
                renderer.setColor(0);
                renderer.fillRect(0,0,this.canvas.getWidth(),this.canvas.getHeight());
                renderer.setSmallText();
                renderer.setColor(-1);
                renderer.drawText("Story Introduction",this.canvas.getWidth()>>1,50,65);
                renderer.setRed();
                renderer.setSmallText();
                //SKIP
                renderer.drawText("SKIP",this.canvas.getWidth(),this.canvas.getHeight()-renderer.getMetrics().getLineHeight(),24);
                //火花
                if(this.showSpark) {
                    HudRenderer.drawSparks(renderer,this.canvas);
                }
                //背景故事的显示
                renderer.setClip((this.canvas.getWidth()>>1)-150,80,300,200);
                renderer.setSmallText();
                renderer.setColor(-1);
                // This draws at most visibleLineCount lines starting at firstStoryLine, stopping at
                // the list end. Lines are lineHeight+10 apart inside the clip set above.
                for(int j=this.firstStoryLine,k=this.visibleLineCount+j,s=this.storyTextY;j<k && j<this.lines.getSize();j++) {
                    renderer.drawText(""+this.lines.get(j),(this.canvas.getWidth()>>1)-110,s,0);
                    s+=renderer.getMetrics().getLineHeight()+10;
                }
                // Scrolling runs in paint, so its speed follows the paint rate. With a line height
                // of 20 the threshold is 60, so at speed 1 storyTextY falls from 280 to 59 after
                // 221 paints. It then jumps back 30 to 89 and the next line becomes first, so the
                // text keeps its place on screen.
                this.storyTextY-=this.textScrollSpeed;
                if(this.storyTextY<80-renderer.getMetrics().getLineHeight()) {
                    this.storyTextY+=renderer.getMetrics().getLineHeight()+10;
                    this.firstStoryLine++;
                }
                this.visibleLineCount++;
                break;
            case menuPage: //菜单
                renderer.setColor(0);
                renderer.fillRect(0,0,this.canvas.getWidth(),this.canvas.getHeight());
                // The menu is laid out in a 480x320 box centered on the canvas; each position adds
                // (width-480)>>1 or (height-320)>>1 to box coordinates.
                renderer.drawImage(this.welcomeImage,(this.canvas.getWidth()-480)>>1,(this.canvas.getHeight()-320)>>1,20);
                renderer.drawImage(this.gameNameImage,((this.canvas.getWidth()-480)>>1)+240,((this.canvas.getHeight()-320)>>1)+70,3);
                //菜单
                int optionY=100;
                for(int z=0;z<this.menuSelectImages.length;z++,optionY+=40) {
                    // Options are right-aligned 40 pixels inside the box's right edge, each by its
                    // own image width, starting at y 100 and stepping 40.
                    renderer.drawImage(this.menuSelectImages[z],((this.canvas.getWidth()+480)>>1)-this.menuSelectImages[z].bitmap.getWidth()-40,((this.canvas.getHeight()-320)>>1)+optionY,0);
                }
                //箭头
                if(this.menuSelectionVisible) {
                    // The highlight uses the same right alignment and sits at firstOptionY plus 40
                    // per index, so it lands exactly on the selected drawn row.
                    renderer.drawImage(this.menuItemImages[this.selectedMenuIndex],((this.canvas.getWidth()+480)>>1)-this.menuItemImages[this.selectedMenuIndex].bitmap.getWidth()-40,((this.canvas.getHeight()-320)>>1)+this.firstOptionY+(this.selectedMenuIndex*40),0);
                }
                //火花
                if(this.showSpark) {
                    HudRenderer.drawSparks(renderer,this.canvas);
                }
                break;
        }
    }
}
