/*
 * Drives the menu screen of a freshly started game through keys and pointer events, then checks
 * the selected entry, the open mode, saved settings and help scrolling. Each test begins from a
 * new MIDlet that Phone.start has waited into canvas state 1, with menu taken from that canvas.
 * keys and tap feed events straight into the canvas, so every assertion reads state right after
 * the handlers return.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest{

    private Shooting midlet;
    private MainCanvas canvas;
    private MenuScreen menu;

    @Before
    public void start() throws Exception{
        midlet = Phone.start();
        canvas = midlet.canvas;
        menu = canvas.menu;
    }

    /**
     * Sends each code as a press only; the tests expect each press alone to change the menu.
     */
    private void keys(int... keyCodes){
        for (int keyCode : keyCodes) canvas.keyPressed(keyCode);
    }

    /**
     * Presses and releases one pixel inside the button's top-left corner, so both events land on
     * the same button and count as a tap.
     */
    private void tap(MenuButton button){
        canvas.pointerPressed(button.x + 1, button.y + 1);
        canvas.pointerReleased(button.x + 1, button.y + 1);
    }

    @Test
    public void keysStepThroughTheEntriesAndReachContinueOnlyWithAKeptGame(){
        // A new menu starts on entry 1, and the first press of -2 moves it on to 2.
        assertEquals(1, menu.selected);
        int[] seen = new int[6];
        for (int i = 0; i < 6; i++){
            keys(-2);
            seen[i] = menu.selected;
        }
        // Entry 5 wraps to 1, not to 0, so continue is skipped while no game is kept.
        assertArrayEquals(new int[]{2, 3, 4, 5, 1, 2}, seen);
        keys('t', 't');
        assertEquals(5, menu.selected);
        keys('b');
        assertEquals(1, menu.selected);

        // Passing true keeps a game, so -1 from entry 1 can reach entry 0.
        canvas.startMenu(true);
        keys(-1);
        assertEquals(0, menu.selected);
        // Neither code moves the selection off entry 0.
        keys(-1, Canvas.KEY_NUM8);
        assertEquals(0, menu.selected);
        // the kept game is gone: the menu never stays on continue
        canvas.startMenu(false);
        assertEquals(1, menu.selected);
    }

    @Test
    public void selectKeysOpenTheEntriesAndTheRightSoftKeyReturns(){
        // Entries 2, 3 and 4 open modes 1, 2 and 3, and -7 brings each back to mode 0.
        menu.selected = 2;
        keys(-5);
        assertEquals(1, menu.mode);
        keys(-7);
        assertEquals(0, menu.mode);
        menu.selected = 3;
        keys('g');
        assertEquals(2, menu.mode);
        keys(-7);
        menu.selected = 4;
        keys(-6);
        assertEquals(3, menu.mode);
        keys(-7);
        assertEquals(0, menu.mode);
    }

    @Test
    public void aTapOpensTheButtonThatItBeganOn(){
        // The press alone already selects the options entry.
        canvas.pointerPressed(menu.optionsButton.x + 1, menu.optionsButton.y + 1);
        assertEquals(2, menu.selected);
        // Releasing over a different button opens nothing, and a second release with no press
        // before it opens nothing either.
        canvas.pointerReleased(menu.helpButton.x + 1, menu.helpButton.y + 1);
        assertEquals(0, menu.mode);
        canvas.pointerReleased(menu.helpButton.x + 1, menu.helpButton.y + 1);
        assertEquals(0, menu.mode);

        tap(menu.aboutButton);
        assertEquals(3, menu.mode);
        tap(menu.homeButton);
        assertEquals(0, menu.mode);
    }

    /**
     * Opening with false does not create the store, so this reads only what the midlet itself has
     * written to record 1.
     */
    private static byte[] saved() throws Exception{
        RecordStore store = RecordStore.openRecordStore("settings", false);
        byte[] settings = store.getRecord(1);
        store.closeRecordStore();
        return settings;
    }

    @Test
    public void optionsToggleAndLeavingThemSavesThem() throws Exception{
        tap(menu.optionsButton);
        // The settings change in memory at once but reach the store only when options are left.
        keys(-5, -2, Canvas.KEY_NUM5);
        assertArrayEquals(new byte[]{0, 0}, midlet.settings);
        keys(-7);
        assertArrayEquals(new byte[]{0, 0}, saved());

        tap(menu.optionsButton);
        tap(menu.soundOffButton);
        assertArrayEquals(new byte[]{1, 0}, midlet.settings);
        tap(menu.homeButton);
        assertEquals(0, menu.mode);
        assertArrayEquals(new byte[]{1, 0}, saved());
    }

    @Test
    public void helpScrollsByKeysAndDragsNeverPastItsText(){
        TextView view = menu.helpView;
        // Topmost textY the help text can scroll to, e.g. view.y 40, 30 lines of 16 and height 200
        // give 40 - (480 - 200) = -240.
        int lowest = view.y - (menu.lineCount * TextUtil.lineHeight - view.height);
        menu.selected = 3;
        keys(-5);
        assertTrue(view.scrollable);
        keys(-1);
        assertEquals(view.y, view.textY);
        keys(-2);
        assertEquals(view.y - TextUtil.lineHeight, view.textY);
        // Pressing -2 more times than there are lines stops at lowest instead of going further.
        for (int i = 0; i < menu.lineCount; i++) keys(-2);
        assertEquals(lowest, view.textY);

        canvas.pointerPressed(view.x + 5, view.y + 5);
        canvas.pointerDragged(view.x + 5, view.y + 25);
        assertEquals(lowest + 20, view.textY);
        canvas.pointerDragged(view.x + 5, view.y + 2000);
        assertEquals(view.y, view.textY);
        canvas.pointerReleased(view.x + 5, view.y + 5);
        // a drag that began off the view does not scroll
        canvas.pointerPressed(0, 0);
        canvas.pointerDragged(0, -100);
        assertEquals(view.y, view.textY);
        canvas.pointerReleased(0, -100);
        // Help stays open, so the release at 0, -100 opened no button.
        assertEquals(2, menu.mode);
    }

    @Test
    public void exitEndsTheMidlet(){
        menu.selected = 5;
        keys(-5);
        // After exit the emulator no longer holds a Shooting MIDlet.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Shooting);
    }
}
