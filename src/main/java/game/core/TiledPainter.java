package game.core;

import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import java.util.Random;

public final class TiledPainter {
    private static Random random=new Random();
    /**
     * This is a nine-slice draw over a 3x3 split of the image, and the last column and row absorb
     * the remainder. Example: a 30-wide image gives tw=10; width 95 gives partW=5 and lastColW=15,
     * with middle tiles at x+10..x+70 and the right column at x+80. An image under 3 pixels in either
     * dimension makes tw or th 0, and the modulo throws.
     */
    public static void drawTiled(Renderer renderer,int x,int y,int width,int height,BitmapHolder image) {
        int tw=image.bitmap.getWidth()/3;
        int lastSliceW=image.bitmap.getWidth()-tw-tw;
        int partW=(width-(tw*2))%tw;
        int lastColW=lastSliceW+partW;
        int th=image.bitmap.getHeight()/3;
        int lastSliceH=image.bitmap.getHeight()-th-th;
        int partH=(height-(th*2))%th;
        int lastRowH=lastSliceH+partH;
        int yb=height+y-lastRowH;
        int xb=width+x-lastColW;
        renderer.drawImageRegion(image,0,0,tw,th,0,x,y,0);//左上
        for(int xDraw=x+tw;xDraw<xb;xDraw+=tw) {
            renderer.drawImageRegion(image,tw,0,tw,th,0,xDraw,y,0);//中上
        }
        // When lastColW exceeds the slice width, the right column's source starts inside the middle
        // slice.
        renderer.drawImageRegion(image,image.bitmap.getWidth()-lastColW,0,lastColW,th,0,xb,y,0);//右上
        for(int yDraw=y+th;yDraw<yb;yDraw+=th) {
            renderer.drawImageRegion(image,0,th,tw,th,0,x,yDraw,0);//左中
        }
        for(int yDraw=y+th;yDraw<yb;yDraw+=th) {
            for(int xDraw=x+tw;xDraw<xb;xDraw+=tw) {
                renderer.drawImageRegion(image,tw,th,tw,th,0,xDraw,yDraw,0);//中中
            }
        }
        for(int yDraw=y+th;yDraw<yb;yDraw+=th) {
            renderer.drawImageRegion(image,image.bitmap.getWidth()-lastColW,th,lastColW,th,0,xb,yDraw,0);//右中
        }
        renderer.drawImageRegion(image,0,image.bitmap.getHeight()-lastRowH,tw,lastRowH,0,x,yb,0);//左下
        int srcY=image.bitmap.getHeight()-lastRowH;
        for(int xDraw=x+tw;xDraw<xb;xDraw+=tw) {
            renderer.drawImageRegion(image,tw,srcY,tw,lastRowH,0,xDraw,yb,0);//中下
        }
        renderer.drawImageRegion(image,image.bitmap.getWidth()-lastColW,image.bitmap.getHeight()-lastRowH,lastColW,lastRowH,0,xb,yb,0);//右下
    }
}
