/*
 * Shows a centered logo over a full-screen fill. After a fixed number of update calls it replaces
 * itself on the canvas with a SoundPromptScreen, and phase selects both the fill color and the
 * image.
 */
package app.screens;

import app.game.GameCanvas;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import game.core.HudRenderer;
import game.core.Widget;

/**
 * Initial boot/logo screen.
 */
public final class LogoScreen extends Widget {
    private GameCanvas canvas;
    private BitmapHolder logoImage;
    private BitmapHolder blankImage;
    private int idleTicks=0;
    private byte phase=0;

    public LogoScreen(GameCanvas canvas) {
        this.canvas=canvas;
        this.logoImage=HudRenderer.ensureImage(logoImage,"/image/logo.png");
    }

    @Override
    public final void update(int key,int pointerX,int pointerY){
        // The old count is the one compared, so calls 1 to 21 see 0 to 20 and the 22nd call
        // switches screens.
        if(this.idleTicks++>20){
            this.canvas.setState(new SoundPromptScreen(this.canvas));
        }
    }

    @Override
    public final void paint(Renderer renderer){
        renderer.setColor(this.phase==0?-1:0);
        renderer.fillRect(0,0,this.canvas.getWidth(),this.canvas.getHeight());
        renderer.drawImage(this.phase==0?this.logoImage:this.blankImage,this.canvas.getWidth()>>1,this.canvas.getHeight()>>1,3);
    }
}
