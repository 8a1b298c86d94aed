/*
 * Links widgets into a singly linked chain. Append adds a node at the far end, paintAll draws from
 * this node to the end in order, and updateTail forwards input only to the last node.
 */
package game.core;

import app.graphics.Renderer;

/**
 * Base UI node; nodes form a chain and only the last one receives updates.
 */
public abstract class Widget {
    public static int screenWidth;
    public static int screenHeight;
    private Widget next;

    public abstract void update(int key,int pointerX,int pointerY);
    public final void append(Widget node){
        Widget tail=this;
        while(tail.next!=null) tail=tail.next;
        tail.next=node;
    }
    public abstract void paint(Renderer renderer);
    public final void updateTail(int key,int pointerX,int pointerY){
        Widget tail=this;
        while(tail.next!=null) tail=tail.next;
        tail.update(key,pointerX,pointerY);
    }
    public final void paintAll(Renderer renderer){
        Widget node=this;
        do {
            node.paint(renderer);
            if(node.next==null) break;
            node=node.next;
        } while(true);
    }
    public final Widget getNext(){
        return this.next;
    }
    /**
     * Cuts off every node after this one in a single step.
     */
    public final void detach(){
        this.next=null;
    }
}
