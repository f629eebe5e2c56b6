import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image button of the menu and the game: a press on it focuses it, a release on it after
 * that press is a click.
 */
public final class MenuButton{

    int x;
    int y;
    int width;
    int height;
    // 1 draws the focused image
    int focused = 0;
    private Image normalImage;
    private Image focusedImage;

    public MenuButton(int x, int y, String normalImage, String focusedImage) throws IOException{
        this.x = x;
        this.y = y;
        this.normalImage = Image.createImage(normalImage);
        this.focusedImage = Image.createImage(focusedImage);
        width = this.normalImage.getWidth();
        height = this.normalImage.getHeight();
    }

    public final void draw(Graphics g){
        g.drawImage(focused == 1 ? focusedImage : normalImage, x, y, 20);
    }

    private boolean contains(int px, int py){
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public final boolean pressed(int px, int py){
        if (!contains(px, py)) return false;
        focused = 1;
        return true;
    }

    /**
     * True only when a press focused this button and the release is on it too. Any release
     * clears the focus.
     */
    public final boolean released(int px, int py){
        boolean clicked = focused == 1 && contains(px, py);
        focused = 0;
        return clicked;
    }
}
