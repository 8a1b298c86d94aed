package game.core;

/**
 * Caption holding an index and its text.
 */
public final class Caption {
    /**
     * index can be written but never read here; only text is exposed.
     */
    private int index;
    private String text;

    public final String getText(){
        return text;
    }
    public final void setIndex(int value){
        this.index=value;
    }
    public final void setText(String text){
        this.text=text;
    }
}
