/*
 * Keeps one shared sound controller that records the requested music id and loop mode. When
 * enabled, play stops and releases any previous player before creating a new one. Resume restarts
 * the current player and loops it when the loop mode is -1, and stop halts it but keeps the
 * reference.
 */
package game.core;

import app.sound.BackgroundMusic;
import app.sound.PlayerException;
import assets.AssetLoader;
import java.io.IOException;
import java.util.Hashtable;

public final class SoundManager {
    /**
     * Created lazily by getInstance; the public constructor can still make separate instances.
     */
    private static SoundManager instance;

    private Hashtable soundCache;
    private Hashtable midiCache;
    private boolean enabled;
    private BackgroundMusic player;
    private byte musicId;
    private byte loopMode;
    private String midPath;

    public SoundManager() {
        this.soundCache=new Hashtable();
        this.midiCache=new Hashtable();
        // Sound starts disabled, so play only records the id and mode until setEnabled(true).
        this.enabled=false;
        this.midPath="/mid/";
    }
    public static SoundManager getInstance() {
        if(instance==null) {
            instance=new SoundManager();
        }
        return instance;
    }
    public final byte getLoopMode(){
        return loopMode;
    }
    /**
     * Id and mode are stored before the enabled check, so getMusicId and getLoopMode report the
     * last request even while sound is off.
     */
    public final void play(byte musicId,byte loopMode){
        this.musicId=musicId;
        this.loopMode=loopMode;
        if(!this.enabled) {
            return;
        }
        if(this.player!=null) {
            stop();
            this.player.release();
        }
        try {
            // Id 3 gives the path "/mid/3.mid".
            String path=this.midPath+musicId+".mid";//mid格式路径;
            AssetLoader.openAsset(path);
            this.player=new BackgroundMusic("audio/midi");
        } catch(PlayerException e) {
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }
    public final void setEnabled(boolean state){
        this.enabled=state;
    }
    public final boolean isEnabled(){
        return enabled;
    }
    public final void resume(){
        if(this.enabled && this.player!=null) {
            if(this.loopMode==-1) {
                this.player.loop();
            }
            try {
                this.player.play();
            } catch(PlayerException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The player reference is kept, and exceptions from pause or stop are ignored. play releases
     * it when a new one replaces it.
     */
    public final void stop(){
        if(this.player!=null) {
            try {
                this.player.pause();
                this.player.stop();
            } catch(IllegalStateException ex) {
            } catch(PlayerException ex) {
            }
        }
    }
    public final byte getMusicId(){
        return musicId;
    }
}
