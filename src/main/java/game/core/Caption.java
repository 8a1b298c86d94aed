package game.core;

/**
 * Caption holding a color and its text.
 */
public final class Caption {
    /**
     * color can be written but never read here; only text is exposed.
     */
    private int color;
    private String text;

    public final String getText(){
        return text;
    }
    public final void setColor(int value){
        this.color=value;
    }
    public final void setText(String text){
        this.text=text;
    }
}
