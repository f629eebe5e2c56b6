import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The loading screen's data: MainCanvas counts its frames and draws it in state 0.
 */
public final class LoadingScreen{

    Shooting midlet;
    // the loading area: the canvas does not exist yet, so this is the phone's full screen
    int width = 240;
    int height = 320;
    Image splashImage;
    Image readyImage;
    int frameCount = 0;

    public LoadingScreen(final Shooting midlet){
        this.midlet = midlet;
        try{
            splashImage = Image.createImage("/splash.png");
            readyImage = Image.createImage("/ready.png");
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

    /**
     * Builds the menu that startMenu opens next.
     */
    public final void finishLoading(){
        midlet.canvas.menu = new MenuScreen(midlet);
    }
}
