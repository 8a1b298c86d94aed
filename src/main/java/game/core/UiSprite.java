/*
 * Loads a UI sprite description from "/sprite/<id>.ui": a size code that centers the sprite on
 * screen, a list of frame paths, and a raw data block. Each frame file supplies descriptor bytes
 * and an encoded image. Both are cached by path in static tables shared by every instance, so a
 * frame is read from its file only once.
 */
package game.core;

import app.graphics.BitmapHolder;
import assets.AssetLoader;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class UiSprite {
    private static Hashtable imageCache=new Hashtable();
    private static Hashtable dataCache=new Hashtable();
    private byte[] data;
    private BitmapHolder[] frames;
    private byte[][] frameData;
    private short posX;
    private short posY;
    private UiChild child;

    public UiSprite(int id) {
        this.child=null;
        this.loadSprite(id);
    }
    private void loadSprite(int id) {
        DataInputStream dis=null;
        try {
            dis=new DataInputStream(AssetLoader.openAsset("/sprite/"+id+".ui"));
            // Holds pairs of width and height, and the first byte times two selects a pair. Byte 2
            // gives index 4 and size 176x208, so posX is (screenWidth-176)>>1.
            int[] sizes=new int[] {128,128,128,160,176,208,176,220,208,208,240,320,320,240};
            int sizeIndex=dis.read()<<1;
            this.posX=(short)((HudRenderer.screenWidth-sizes[sizeIndex])>>1);
            this.posY=(short)((HudRenderer.screenHeight-sizes[sizeIndex+1])>>1);
            String[] paths=new String[dis.read()];
            for(int i=0;i<paths.length;i++) {
                paths[i]=dis.readUTF();
            }
            this.frames=new BitmapHolder[paths.length];
            this.frameData=new byte[paths.length][];
            UiSprite.loadFrames(paths,this.frames,this.frameData);
            // A 16-bit length comes before the data block, which is then read in full.
            this.data=new byte[dis.readShort()];
            dis.readFully(this.data);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(dis!=null) {
                    dis.close();
                }
            } catch(IOException e) {
            }
        }
    }

    private static void loadFrames(String[] paths,BitmapHolder[] outImages,byte[][] outDescData) {
        try {
            for(int i=0;i<paths.length;i++) {
                String path=paths[i];
                if(UiSprite.dataCache.containsKey(path)) {
                    outDescData[i]=(byte[])UiSprite.dataCache.get(path);
                    outImages[i]=(BitmapHolder)UiSprite.imageCache.get(path);
                } else {
                    DataInputStream dis=new DataInputStream(AssetLoader.openAsset("/sprite/"+path+".frg"));
                    // A count byte gives the number of five-byte descriptor entries; all bytes
                    // left after them are treated as the encoded image.
                    outDescData[i]=new byte[dis.readByte()*5];
                    dis.read(outDescData[i]);
                    byte[] imageBytes=new byte[dis.available()];
                    dis.read(imageBytes);
                    dis.close();
                    outImages[i]=BitmapHolder.decode(imageBytes,imageBytes.length);
                    UiSprite.dataCache.put(path,outDescData[i]);
                    UiSprite.imageCache.put(path,outImages[i]);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
