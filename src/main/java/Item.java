/**
 * A thing in the play area: a shot, a bonus or an enemy, placed by its top left corner.
 */
public class Item extends ListNode{

    int x;
    int y;
    int type;

    public Item(int x, int y, int type){
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
