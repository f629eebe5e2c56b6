/*
 * Keeps the menu's mode and selection and lays out the buttons for each mode: setMode places the
 * main column, the options pairs or the help view, and activate acts on the selected entry. The
 * entries 2 to 4 map to modes 1 to 3 by subtracting one. The constructor wraps the help text once
 * to decide whether the help view scrolls.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The menu's data and layout: MainCanvas draws it in state 1 and hands it the keys and presses.
 */
public final class MenuScreen{

    /**
     * Each '\n' ends a paragraph, and "\n\n" makes wrap produce an empty line between paragraphs.
     */
    private static final String HELP_TEXT =
        "Enemy ships come down from the top of the screen. Shoot them before they reach you.\n"
        + "\n"
        + "Move: left and right keys, 4 and 6, or drag on the screen.\n"
        + "Fire: hold the fire key or 5, or hold a finger on the screen. A tap fires one shot.\n"
        + "\n"
        + "An enemy takes a few hits and scores when it explodes. Some leave a bonus: catch it for "
        + "points or an extra life.\n"
        + "An enemy that reaches your ship destroys it and costs a life. With no lives left the "
        + "game is over.\n"
        + "\n"
        + "When the bar at the top is full the boss comes. Destroy it to win.\n"
        + "\n"
        + "Pause: the right soft key or the back button. Any key goes on; the right soft key "
        + "again returns to the menu, where Continue resumes the game.";

    Shooting midlet;
    int screenWidth;
    int screenHeight;
    /**
     * True while a paused game can be continued; it adds Continue to the main column.
     */
    boolean hasSave = false;
    // 0 main, 1 options, 2 help, 3 about
    int mode = 0;
    // 0 continue, 1 new game, 2 options, 3 help, 4 about, 5 exit
    int selected = 1;
    // 0 sound, 1 vibration
    int subSelected = 0;
    // the help text's wrapped lines
    int lineCount;

    Image bgImage;
    Image logoImage;
    Image aboutImage;
    Image bottomImage;
    Image middleImage;
    Image topImage;
    Image optionsImage;
    Image aboutSelImage;
    Image helpSelImage;
    Image helpBgImage;
    Image upArrowImage;
    Image downArrowImage;

    MenuButton continueButton;
    MenuButton newButton;
    MenuButton optionsButton;
    MenuButton aboutButton;
    MenuButton helpButton;
    MenuButton exitButton;
    MenuButton soundOffButton;
    MenuButton soundOnButton;
    MenuButton vibeOffButton;
    MenuButton vibeOnButton;
    MenuButton homeButton;

    TextView helpView;

    public MenuScreen(final Shooting midlet){
        this.midlet = midlet;
        screenWidth = midlet.canvas.getWidth();
        screenHeight = midlet.canvas.getHeight();
        try{
            upArrowImage = Image.createImage("/Menu/up.png");
            downArrowImage = Image.createImage("/Menu/down.png");
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        // between the title and the scroll arrows
        helpView = new TextView(10, 45, screenWidth - 20, screenHeight - 80, HELP_TEXT);
        // Wrapping at the view's width decides scrolling: for example 20 lines of 15 pixels are
        // 300, more than a 240-pixel view, so it scrolls.
        lineCount = TextUtil.wrap(HELP_TEXT, helpView.width).size();
        helpView.scrollable = lineCount * TextUtil.lineHeight > helpView.height;
    }

    /**
     * Opens a screen of the menu and lays its buttons out.
     */
    public final void setMode(int mode){
        this.mode = mode;
        switch(mode){
            case 0 :
                // Without a saved game Continue is hidden, so a selection left on it moves to New
                // game.
                if (!hasSave && selected == 0) selected = 1;
                // a column beside the logo in the selection order, continue only with a save
                MenuButton[] column = {continueButton, newButton, optionsButton, helpButton,
                    aboutButton, exitButton};
                // Starting at index 1 leaves Continue out of the layout when there is no save.
                int first = hasSave ? 0 : 1;
                int step = newButton.height + 12;
                // Centres the buttons in the space right of the logo: a 240-wide screen, a
                // 100-wide logo and 100-wide buttons give 100 + (40 >> 1) = 120.
                int left = logoImage.getWidth() + (screenWidth - logoImage.getWidth() - newButton.width >> 1);
                // Centres the column vertically; the +12 takes off the gap counted after the last
                // button. Five 30-pixel buttons give step 42 and (320 - 210 + 12) >> 1 = 61.
                int top = screenHeight - (column.length - first) * step + 12 >> 1;
                for (int i = first; i < column.length; i++){
                    column[i].x = left;
                    column[i].y = top + (i - first) * step;
                }
                break;
            case 1 :
                // each on/off pair shares one place
                soundOnButton.x = soundOffButton.x = screenWidth - soundOnButton.width >> 1;
                soundOnButton.y = soundOffButton.y = 90;
                vibeOnButton.x = vibeOffButton.x = screenWidth - vibeOnButton.width >> 1;
                vibeOnButton.y = vibeOffButton.y = 150;
                break;
            case 2 :
                // The help opens scrolled back to its first line.
                helpView.textY = helpView.y;
                break;
        }
        // Every mode puts the home button in the bottom right corner with a 4-pixel margin.
        homeButton.x = screenWidth - homeButton.width - 4;
        homeButton.y = screenHeight - homeButton.height - 4;
    }

    /**
     * Opens the selected entry.
     */
    public final void activate(){
        // 0 resumes the kept game, 1 replaces it with a new one, 2 to 4 open options, help or
        // about, and 5 ends the MIDlet.
        switch(selected){
            case 0 :
                midlet.canvas.game.paused = false;
                midlet.canvas.state = 2;
                break;
            case 1 :
                midlet.canvas.game = new GameScreen(midlet);
                midlet.canvas.state = 2;
                break;
            case 2 :
            case 3 :
            case 4 :
                setMode(selected - 1);
                break;
            case 5 :
                midlet.notifyDestroyed();
                break;
        }
    }
}
