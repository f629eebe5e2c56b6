/**
 * The help screen's scrolling text: MainCanvas draws text from textX, textY, clipped to the view,
 * and moves textY by keys and by drags that begin on the view.
 */
public final class TextView{

    int x;
    int y;
    int width;
    int height;
    String text;
    int textX;
    int textY;
    // the wrapped text is taller than the view
    boolean scrollable = false;
    // 1 while a drag that began on the view goes on
    int dragState = 0;
    int dragY;

    public TextView(int x, int y, int width, int height, String text){
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
        textX = x;
        textY = y;
    }

    public final boolean pressed(int px, int py){
        if (px < x || px >= x + width || py < y || py >= y + height) return false;
        dragState = 1;
        dragY = py;
        return true;
    }

    public final boolean released(int px, int py){
        if (dragState != 1) return false;
        dragState = 0;
        return true;
    }
}
