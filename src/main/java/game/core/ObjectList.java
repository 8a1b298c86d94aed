/*
 * Append-only list backed by an array that grows when full; entries keep insertion order and are
 * read by index.
 */
package game.core;

public final class ObjectList {
    private int size;
    private Object[] items = new Object[16];

    public final int getSize(){
        return this.size;
    }
    public final Object get(int index){
        return this.items[index];
    }
    public final void add(Object value){
        // Capacity grows by half plus one, so 16 becomes 25, then 38.
        if(this.size>=this.items.length) {
            Object[] backup=this.items;
            this.items=new Object[backup.length+(backup.length>>1)+1];
            System.arraycopy(backup,0,this.items,0,backup.length);
        }
        this.items[this.size++]=value;
    }
}
