/*
 * Drives a game through the canvas's key and pointer methods while the test steps update() by
 * hand, then checks phases, lives, score and lists. play() waits out the appearing animation and
 * empties the enemies, so each test places its own enemies with enemyAt. The sound test swaps the
 * emulator's static tone player and device for ones that count their calls, then puts the device
 * back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.midp.media.audio.PCTone;

import sun.misc.Unsafe;

public class GameTest{

    private Shooting midlet;
    private MainCanvas canvas;
    private GameScreen game;
    private int tones;
    private int vibrations;

    /**
     * A new game from the menu, stepped by the test instead of the canvas's loop.
     */
    @Before
    public void newGame() throws Exception{
        midlet = Phone.start();
        canvas = midlet.canvas;
        Phone.stopLoop(canvas);
        // The menu's default entry is New game, and the assertion checks that the fire key reached
        // the game state.
        canvas.keyPressed(-5);
        assertEquals(2, canvas.state);
        game = canvas.game;
    }

    private void step(int frames){
        // Steps canvas.game, not game, so the frames reach a game that replaced the first one.
        for (int i = 0; i < frames; i++) canvas.game.update();
    }

    private void play(){
        while (game.phase == 0) step(1);
        // Leaves only enemies the test adds able to reach the ship or take bullets.
        game.enemies.head.next = null;
    }

    private static int count(ItemList list){
        int n = 0;
        for (ListNode node = list.head.next; node != null; node = node.next) n++;
        return n;
    }

    private static boolean contains(ItemList list, ListNode item){
        for (ListNode node = list.head.next; node != null; node = node.next){
            if (node == item) return true;
        }
        return false;
    }

    private Enemy enemyAt(int x, int y, int health){
        Enemy enemy = new Enemy(x, y, 0, health);
        game.enemies.add(enemy);
        return enemy;
    }

    private void crash(){
        // A type 0 enemy whose corner lies inside the ship's rectangle; one step moves it 2 pixels
        // and the overlap destroys the ship.
        enemyAt(game.playerX - 12, game.playerY - 14, 3);
        step(1);
    }

    @Test
    public void aNewGameShowsTheShipAppearingThenPlays(){
        assertEquals(0, game.phase);
        assertEquals(3, game.lives);
        int[] star = game.stars[0];
        int y = star[1];
        step(1);
        // The star either fell 1 + depth / 4 pixels or passed the bottom and restarted at 0.
        assertTrue(star[1] == y + 1 + star[2] / 4 || star[1] == 0);
        // 13 frames cover the appearing animation of about 12.
        step(12);
        assertEquals(1, game.phase);
    }

    @Test
    public void keysAndDragsSteerTheShipWithinTheArea(){
        play();
        int x = game.playerX;
        canvas.keyPressed(-3);
        canvas.keyRepeated(Canvas.KEY_NUM4);
        // -3 and 4 each move 8 pixels left; 30 more steps of -8 stop at the clamp of 20.
        assertEquals(x - 16, game.playerX);
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(x - 8, game.playerX);
        for (int i = 0; i < 30; i++) canvas.keyRepeated(-3);
        assertEquals(20, game.playerX);

        game.tick = 0;
        canvas.pointerPressed(100, 300);
        canvas.pointerDragged(130, 300);
        // The assertion expects the ship to follow the pointer's horizontal change: 20 + 30 = 50,
        // and a far drag clamps at areaWidth - 20.
        assertEquals(50, game.playerX);
        canvas.pointerDragged(1000, 300);
        assertEquals(game.areaWidth - 20, game.playerX);
    }

    @Test
    public void fireHeldShootsAtTheReloadPaceAndATapShootsOnce(){
        play();
        canvas.keyPressed(-5);
        step(1);
        assertEquals(1, count(game.bullets));
        step(GameScreen.RELOAD);
        assertEquals(1, count(game.bullets));
        step(1);
        // A shot on the first frame, 5 frames of reload, then the second shot on the seventh.
        assertEquals(2, count(game.bullets));
        canvas.keyReleased(-5);
        // At 10 pixels a frame, 40 frames carry every bullet off the top.
        step(40);
        assertEquals(0, count(game.bullets));

        game.enemies.head.next = null;
        canvas.pointerPressed(120, 200);
        canvas.pointerReleased(120, 200);
        step(1);
        assertEquals(1, count(game.bullets));
        step(GameScreen.RELOAD + 5);
        // A press and release is a tap: one shot, and none after the reload ends.
        assertEquals(1, count(game.bullets));
    }

    @Test
    public void shotsDamageThenExplodeAnEnemyForItsScore(){
        play();
        // 160 pixels above the ship, in the bullets' path; type 0 scores 10 when it explodes.
        Enemy enemy = enemyAt(game.playerX - 12, game.playerY - 160, 3);
        canvas.keyPressed(-5);
        while (enemy.health == 3) step(1);
        assertEquals(0, enemy.state);
        while (enemy.health > 0) step(1);
        canvas.keyReleased(-5);
        assertTrue(enemy.state > 0);
        assertEquals(10, game.score);
        // The explosion runs state 1 to 8 on every second tick, 14 frames, before the enemy is
        // unlinked.
        step(14);
        assertFalse(contains(game.enemies, enemy));
    }

    @Test
    public void anEnemyReachingTheShipCostsALifeAndTheShipAppearsAgain(){
        play();
        crash();
        assertEquals(2, game.phase);
        assertEquals(2, game.lives);
        // After 30 frames the ship appears again and the crash's enemy has been cleared.
        step(30);
        assertEquals(0, game.phase);
        assertEquals(0, count(game.enemies));
    }

    @Test
    public void theLastLifeEndsTheGameAndAKeyStartsANewOne(){
        play();
        game.lives = 1;
        crash();
        step(30);
        assertEquals(4, game.phase);
        assertEquals(0, game.lives);
        // the end screen shows a moment before a key leaves it
        canvas.keyPressed(-5);
        assertSame(game, canvas.game);
        // 30 frames lift deathTick to the threshold that leave() waits for.
        step(30);
        canvas.keyPressed(-5);
        assertNotSame(game, canvas.game);
        assertEquals(3, canvas.game.lives);
        assertEquals(2, canvas.state);
    }

    @Test
    public void theBossComesWhenTheBarIsFullAndItsDefeatWins(){
        play();
        // One more play frame fills the bar and starts the banner.
        game.progress = GameScreen.LEVEL_LENGTH - 50;
        step(1);
        assertTrue(game.bannerVisible);
        while (!game.bossActive) step(1);
        while (game.bossY < 30) step(1);
        for (int i = 0; i < GameScreen.BOSS_HEALTH; i++){
            // Each frame a fresh bullet is placed on the boss, so every step lands one hit.
            game.bullets.add(new Item(game.bossX + 40, game.bossY + 30, 0));
            step(1);
            assertTrue(game.bossState > 2 || game.bossExploding);
        }
        assertFalse(game.bossActive);
        assertTrue(game.bossExploding);
        while (game.phase == 1) step(1);
        assertEquals(3, game.phase);
        while (game.phase == 3) step(1);
        assertEquals(4, game.phase);
        assertEquals(3, game.lives);
        canvas.pointerPressed(120, 200);
        // The pointer press sets pointerHeld; after 31 frames on the end screen the win leaves for
        // the menu, which keeps no save.
        step(31);
        assertEquals(1, canvas.state);
        assertFalse(canvas.menu.hasSave);
    }

    @Test
    public void pauseStopsTheGameAKeyResumesAndTheSoftKeyKeepsItForContinue(){
        play();
        // -7 pauses; ticks stop until any other key resumes.
        canvas.keyPressed(-7);
        int tick = game.tick;
        step(3);
        assertEquals(tick, game.tick);
        canvas.keyPressed(Canvas.KEY_NUM1);
        step(1);
        assertEquals(tick + 1, game.tick);

        MenuButton back = game.backButton;
        // A press and release on the back button pauses the game as the soft key does.
        canvas.pointerPressed(back.x + 1, back.y + 1);
        canvas.pointerReleased(back.x + 1, back.y + 1);
        assertTrue(game.paused);
        canvas.keyPressed(-7);
        assertEquals(1, canvas.state);
        assertTrue(canvas.menu.hasSave);
        // -1 moves the selection up from New game to Continue, and -5 opens it with the same game.
        canvas.keyPressed(-1);
        canvas.keyPressed(-5);
        assertEquals(2, canvas.state);
        assertSame(game, canvas.game);
        assertFalse(game.paused);

        // hideNotify on the canvas pauses a running game.
        canvas.hideNotify();
        assertTrue(game.paused);
    }

    @Test
    public void soundAndVibrationFollowTheSettings() throws Exception{
        // the phone's tone player and device, replaced by ones that count their calls
        Field tone = Class.forName("javax.microedition.media.Manager").getDeclaredField("pcTone");
        // The static pcTone field is written directly through sun.misc.Unsafe.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(tone), unsafe.staticFieldOffset(tone), new PCTone(){
            public void play(double frequency, double duration, double volume){
                tones++;
            }
        });
        Field device = DeviceFactory.class.getDeclaredField("device");
        device.setAccessible(true);
        Device phone = (Device) device.get(null);
        // The proxy counts vibrate calls and forwards every call to the real device.
        device.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
            (proxy, method, args) -> {
                if (method.getName().equals("vibrate")) vibrations++;
                return method.invoke(phone, args);
            }));
        try{
            play();
            // First pass with both settings on, then off; the counts must stay at 2 and 1 after
            // the off pass.
            for (byte on = 1; on >= 0; on--){
                midlet.settings[0] = midlet.settings[1] = on;
                // The previous pass's crash left phase 2, so play must be restored before the next
                // collisions.
                game.phase = 1;
                enemyAt(100, 100, 1);
                // The bullet moves 10 up onto the enemy placed at (100, 100), whose one hit point
                // makes it explode and sound a tone.
                game.bullets.add(new Item(105, 115, 0));
                step(1);
                crash();
                // on: a tone for each explosion, the enemy's and the ship's, and one vibration
                assertEquals(2, tones);
                assertEquals(1, vibrations);
            }
        }finally{
            device.set(null, phone);
        }
    }
}
