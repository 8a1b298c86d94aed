package game.core;

import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import java.util.Random;

public final class TiledPainter {
    private static Random random=new Random();
    /**
     * This is a nine-slice draw over a 3x3 split of the image, and the last column and row absorb
     * the remainder. Example: a 30-wide image gives tw=10; width 95 gives partW=5 and tw3=15, with
     * middle tiles at x+10..x+70 and the right column at x+80. An image under 3 pixels in either
     * dimension makes tw or th 0, and the modulo throws.
     */
    public static void drawTiled(Renderer renderer,int x,int y,int width,int height,BitmapHolder image) {
        int tw=image.bitmap.getWidth()/3;
        int tw2=image.bitmap.getWidth()-tw-tw;
        int partW=(width-(tw*2))%tw;
        int tw3=tw2+partW;
        int th=image.bitmap.getHeight()/3;
        int th2=image.bitmap.getHeight()-th-th;
        int partH=(height-(th*2))%th;
        int th3=th2+partH;
        int yb=height+y-th3;
        int xb=width+x-tw3;
        renderer.drawImageRegion(image,0,0,tw,th,0,x,y,0);//左上
        for(int xDraw=x+tw;xDraw<xb;xDraw+=tw) {
            renderer.drawImageRegion(image,tw,0,tw,th,0,xDraw,y,0);//中上
        }
        // When tw3 exceeds the slice width, the right column's source starts inside the middle
        // slice.
        renderer.drawImageRegion(image,image.bitmap.getWidth()-tw3,0,tw3,th,0,xb,y,0);//右上
        for(int yDraw=y+th;yDraw<yb;yDraw+=th) {
            renderer.drawImageRegion(image,0,th,tw,th,0,x,yDraw,0);//左中
        }
        for(int yDraw=y+th;yDraw<yb;yDraw+=th) {
            for(int xDraw=x+tw;xDraw<xb;xDraw+=tw) {
                renderer.drawImageRegion(image,tw,th,tw,th,0,xDraw,yDraw,0);//中中
            }
        }
        for(int yDraw=y+th;yDraw<yb;yDraw+=th) {
            renderer.drawImageRegion(image,image.bitmap.getWidth()-tw3,th,tw3,th,0,xb,yDraw,0);//右中
        }
        renderer.drawImageRegion(image,0,image.bitmap.getHeight()-th3,tw,th3,0,x,yb,0);//左下
        int srcY=image.bitmap.getHeight()-th3;
        for(int xDraw=x+tw;xDraw<xb;xDraw+=tw) {
            renderer.drawImageRegion(image,tw,srcY,tw,th3,0,xDraw,yb,0);//中下
        }
        renderer.drawImageRegion(image,image.bitmap.getWidth()-tw3,image.bitmap.getHeight()-th3,tw3,th3,0,xb,yb,0);//右下
    }
}
