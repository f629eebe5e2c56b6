/*
 * Runs one game from the ship's appearance to the end screen: each unpaused update() scrolls the
 * stars and then acts on phase, and in phase 1 play() moves the level bar or the boss, fires, then
 * moves bullets, enemies and bonuses and checks their collisions. The phase goes 0 to 1, 1 to 2 on
 * a crash, 2 back to 0 while lives remain or else to 4, and 1 to 3 once the boss's explosion ends,
 * then 3 to 4. onKey and other callers set pointerHeld, pendingTap and playerX between frames, and
 * play() reads them on the next frame. Bullets, enemies and bonuses live in ItemLists that are
 * unlinked in place as they are walked.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * One game of one level and its boss. MainCanvas calls update() every frame in state 2, hands
 * it the keys and presses, and draws the fields it leaves.
 */
public final class GameScreen{

    // progress at which the bar is full and the boss comes
    static final long LEVEL_LENGTH = 73100;
    /**
     * Hits the boss takes: each bullet overlapping it removes one, so 30 shots destroy it.
     */
    static final int BOSS_HEALTH = 30;
    // frames between two shots
    static final int RELOAD = 5;

    private Shooting midlet;
    private Random random = new Random();

    int screenWidth;
    int screenHeight;
    /**
     * All game coordinates use this fixed 240 by 320 area; offsetX and offsetY centre it on the
     * real screen.
     */
    int areaWidth = 240;
    int areaHeight = 320;
    int offsetX;
    int offsetY;
    // x, y and depth (0..16) of each star
    int[][] stars = new int[16][3];
    /**
     * Counts unpaused frames; spawns fall on every 30th tick and animations step on every 2nd or
     * 3rd.
     */
    int tick = 0;
    // 0 the ship appears, 1 play, 2 the ship explodes, 3 the ship flies off, 4 the end
    int phase = 0;
    /**
     * The ship's centre, not its top left corner; play() subtracts half the image size to get the
     * corner.
     */
    int playerX;
    int playerY;
    int lastX;
    int lastY;
    boolean pointerHeld = false;
    boolean pendingTap = false;
    // frames until the next shot may leave
    int stepCounter = 0;
    boolean paused = false;
    int score = 0;
    int lives = 3;
    /**
     * Grows by 50 each play frame, so the bar fills after 73100 / 50 = 1462 frames.
     */
    long progress = 0;
    ItemList bullets = new ItemList();
    ItemList bonuses = new ItemList();
    ItemList enemies = new ItemList();
    int enemyFullHealth = 3;
    /**
     * Animation frame for bonus types 2 and 3: (tick / 3) % 4, so each picture shows for 3 frames.
     */
    int bonusFrame = 0;
    /**
     * Frame of the ship's appearing animation; one step every second tick, then phase 1.
     */
    int spawnFrame = 0;
    // frames since the ship exploded, and since the end screen opened
    int deathTick = 0;
    int deathFrame = 0;
    boolean bannerVisible = false;
    int bannerY;
    boolean bossActive = false;
    // 2 the boss's own look, above 2 its hit look for that many frames less 2
    int bossState = 0;
    int bossX;
    int bossY;
    private int bossHealth;
    private int bossSpeed = 2;
    boolean bossExploding = false;
    int bossExplosionFrame;
    MenuButton backButton;

    Image playerImage;
    Image[] spawnFrames;
    Image hudImage;
    Image bulletImage;
    Image bonusImage;
    Image[] bonusFramesType2;
    Image[] bonusFramesType3;
    Image[] enemyImages;
    Image[] damagedEnemyImages;
    Image[] explosionFrames;
    Image bossImage;
    Image bossHitImage;
    Image[] deathFrames;
    Image bannerImage;
    Image gameOverImage;
    Image restartImage;
    Image winImage;
    Image lifeImage;

    public GameScreen(final Shooting midlet){
        this.midlet = midlet;
        screenWidth = midlet.canvas.getWidth();
        screenHeight = midlet.canvas.getHeight();
        // Shift binds looser than minus, so this is (screenWidth - areaWidth) / 2: a
        // 360-pixel-wide screen gives 60. A screen smaller than the area gives a negative offset.
        offsetX = screenWidth - areaWidth >> 1;
        offsetY = screenHeight - areaHeight >> 1;
        // An IOException stops loading at the failing image; the images after it keep null.
        try{
            playerImage = Image.createImage("/Game/player.png");
            spawnFrames = frames("/Game/spawn", 6);
            hudImage = Image.createImage("/Game/hud.png");
            bulletImage = Image.createImage("/Game/bullet.png");
            bonusImage = Image.createImage("/Game/bonus.png");
            bonusFramesType2 = frames("/Game/bonusb", 4);
            bonusFramesType3 = frames("/Game/bonusc", 4);
            enemyImages = frames("/Game/enemy", 3);
            damagedEnemyImages = frames("/Game/damaged", 3);
            explosionFrames = frames("/Game/explosion", 8);
            bossImage = Image.createImage("/Game/boss.png");
            bossHitImage = Image.createImage("/Game/bosshit.png");
            deathFrames = frames("/Game/death", 6);
            bannerImage = Image.createImage("/Game/banner.png");
            gameOverImage = Image.createImage("/Game/gameover.png");
            restartImage = Image.createImage("/Game/restart.png");
            winImage = Image.createImage("/Game/win.png");
            lifeImage = Image.createImage("/Game/life.png");
            backButton = new MenuButton(4, 3, "/Game/back0.png", "/Game/back1.png");
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        for (int i = 0; i < stars.length; i++){
            stars[i][0] = random.nextInt(areaWidth);
            stars[i][1] = random.nextInt(areaHeight);
            // nextInt(17) gives depths 0 to 16 inclusive.
            stars[i][2] = random.nextInt(17);
        }
        placePlayer();
    }

    /**
     * Loads prefix0.png up to prefix(count-1).png: "/Game/spawn" with 6 gives spawn0 to spawn5.
     */
    private static Image[] frames(String prefix, int count) throws IOException{
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++){
            frames[i] = Image.createImage(prefix + i + ".png");
        }
        return frames;
    }

    /**
     * Centred, 40 pixels above the bottom: (120, 280) in the 240 by 320 area.
     */
    private void placePlayer(){
        playerX = areaWidth >> 1;
        playerY = areaHeight - 40;
    }

    public final void update(){
        if (paused) return;
        tick++;
        for (int i = 0; i < stars.length; i++){
            // deeper stars fall faster
            stars[i][1] += 1 + stars[i][2] / 4;
            // A star that passed the bottom returns to the top at a new random x and keeps its
            // depth; depth 16 moves 1 + 16 / 4 = 5 pixels a frame, depth 0 only 1.
            if (stars[i][1] > areaHeight){
                stars[i][0] = random.nextInt(areaWidth);
                stars[i][1] = 0;
            }
        }
        switch(phase){
            case 0 :
                // With 6 frames stepped on even ticks, five steps reach the last frame and the
                // sixth even tick switches to play, about 12 frames in all.
                if (tick % 2 == 0){
                    if (spawnFrame + 1 < spawnFrames.length) spawnFrame++;
                    else phase = 1;
                }
                break;
            case 1 :
                play();
                break;
            case 2 :
                deathTick++;
                // Three frames per picture, held on the last: deathTick 10 gives frame 3, and from
                // 15 on it stays at 5.
                deathFrame = Math.min(deathTick / 3, deathFrames.length - 1);
                if (deathTick == 30){
                    if (lives > 0){
                        // Cutting each head's link drops every bullet, bonus and enemy at once, so
                        // the ship reappears in an empty field.
                        bullets.head.next = null;
                        bonuses.head.next = null;
                        enemies.head.next = null;
                        placePlayer();
                        spawnFrame = 0;
                        phase = 0;
                    }else{
                        end();
                    }
                }
                break;
            case 3 :
                // Flies up 6 pixels a frame until the ship is wholly above the top edge, then the
                // end screen opens.
                playerY -= 6;
                if (playerY < -playerImage.getHeight()) end();
                break;
            case 4 :
                // deathTick is reused here as the time on the end screen, which leave() needs to
                // reach 30.
                deathTick++;
                // end() cleared pointerHeld, so only a press made after the end screen opened can
                // leave it.
                if (pointerHeld) leave();
                break;
        }
    }

    private void play(){
        // The frame that fills the bar starts the banner instead of spawning, so the last spawn
        // comes on an earlier 30th tick.
        if (progress < LEVEL_LENGTH){
            progress += 50;
            if (progress >= LEVEL_LENGTH){
                progress = LEVEL_LENGTH;
                bannerVisible = true;
                bannerY = -bannerImage.getHeight();
            }else if (tick % 30 == 0){
                // The random x keeps the whole enemy inside the area, and it starts just above the
                // top edge.
                int type = random.nextInt(enemyImages.length);
                enemies.add(new Enemy(random.nextInt(areaWidth - enemyImages[type].getWidth()),
                    -enemyImages[type].getHeight(), type, enemyFullHealth));
            }
        }else if (bannerVisible){
            // The banner slides down 4 pixels a frame; once it is wholly below the bottom the boss
            // appears centred above the top.
            bannerY += 4;
            if (bannerY > areaHeight){
                bannerVisible = false;
                bossActive = true;
                bossState = 2;
                bossHealth = BOSS_HEALTH;
                bossX = areaWidth - bossImage.getWidth() >> 1;
                bossY = -bossImage.getHeight();
            }
        }else if (bossActive){
            // A hit sets bossState to 5, so the hit look shows for the frames at 5, 4 and 3 before
            // it is back at 2.
            if (bossState > 2) bossState--;
            // The boss descends 2 pixels a frame to y 30, then moves sideways and reverses speed
            // after crossing either edge.
            if (bossY < 30){
                bossY += 2;
            }else{
                bossX += bossSpeed;
                if (bossX < 0 || bossX + bossImage.getWidth() > areaWidth) bossSpeed = -bossSpeed;
            }
        }else if (bossExploding){
            // The explosion steps on even ticks from frame 1 to the last of the 8, then the ship
            // flies off in phase 3.
            if (tick % 2 == 0){
                if (bossExplosionFrame + 1 < explosionFrames.length){
                    bossExplosionFrame++;
                }else{
                    bossExploding = false;
                    phase = 3;
                }
            }
        }

        // After a shot the counter runs 5 frames, so held fire shoots every 6th frame; clearing
        // pendingTap makes one tap fire exactly once.
        if (stepCounter > 0){
            stepCounter--;
        }else if (pointerHeld || pendingTap){
            pendingTap = false;
            stepCounter = RELOAD;
            // The bullet is centred on the ship, its bottom edge at the ship's top edge.
            bullets.add(new Item(playerX - (bulletImage.getWidth() >> 1),
                playerY - (playerImage.getHeight() >> 1) - bulletImage.getHeight(), 0));
        }

        // node always trails the bullet being checked, so a removal only relinks node.next and
        // does not advance.
        ListNode node = bullets.head;
        while (node.next != null){
            Item bullet = (Item) node.next;
            bullet.y -= 10;
            // hit() runs only for bullets still on screen, and a bullet that hit something is
            // removed that frame.
            if (bullet.y + bulletImage.getHeight() < 0 || hit(bullet)) node.next = bullet.next;
            else node = bullet;
        }

        int shipX = playerX - (playerImage.getWidth() >> 1);
        int shipY = playerY - (playerImage.getHeight() >> 1);
        node = enemies.head;
        while (node.next != null){
            Enemy enemy = (Enemy) node.next;
            if (enemy.state > 0){
                // exploding: one frame of the explosion every second tick
                if (tick % 2 == 0) enemy.state++;
            }else{
                // Types 0 to 2 fall 2 to 4 pixels a frame.
                enemy.y += 2 + enemy.type;
                // destroyShip() sets phase 2 during this walk, so a second enemy touching the ship
                // in the same frame costs no further life.
                if (phase == 1 && overlaps(enemy.x, enemy.y, enemyImages[enemy.type], shipX, shipY, playerImage)){
                    enemy.health = 0;
                    enemy.state = 1;
                    explosion();
                    destroyShip();
                }
            }
            // state 8 is past the last of the 8 explosion frames; stepping every second tick, an
            // explosion lasts about 14 frames.
            if (enemy.state == 8 || enemy.y > areaHeight) node.next = enemy.next;
            else node = enemy;
        }

        bonusFrame = (tick / 3) % bonusFramesType2.length;
        node = bonuses.head;
        while (node.next != null){
            Item bonus = (Item) node.next;
            bonus.y += 2;
            boolean caught = overlaps(bonus.x, bonus.y, bonusImage, shipX, shipY, playerImage);
            if (caught){
                // 1 and 2 are points, 3 a life
                if (bonus.type == 3){
                    if (lives < 5) lives++;
                }else{
                    score += 50 * bonus.type;
                }
            }
            if (caught || bonus.y > areaHeight) node.next = bonus.next;
            else node = bonus;
        }
    }

    /**
     * A shot against the enemies and the boss: true when it hit one.
     */
    private boolean hit(Item bullet){
        // A bullet hits at most one target: the first live enemy it overlaps in list order, and
        // the boss only when no enemy took it.
        ListNode node = enemies.head;
        while ((node = node.next) != null){
            Enemy enemy = (Enemy) node;
            if (enemy.state == 0 && overlaps(bullet.x, bullet.y, bulletImage, enemy.x, enemy.y, enemyImages[enemy.type])){
                if (--enemy.health == 0){
                    enemy.state = 1;
                    // Types 0, 1 and 2 score 10, 20 and 30; one enemy in three drops a bonus of
                    // type 1 to 3 where it was.
                    score += 10 * (enemy.type + 1);
                    explosion();
                    if (random.nextInt(3) == 0) bonuses.add(new Item(enemy.x, enemy.y, 1 + random.nextInt(3)));
                }
                return true;
            }
        }
        if (bossActive && overlaps(bullet.x, bullet.y, bulletImage, bossX, bossY, bossImage)){
            bossState = 5;
            if (--bossHealth == 0){
                bossActive = false;
                bossExploding = true;
                bossExplosionFrame = 1;
                score += 1000;
                explosion();
            }
            return true;
        }
        return false;
    }

    /**
     * Compares the rectangles given by each top left corner and image size; the comparisons are
     * strict, so touching edges do not overlap.
     */
    private static boolean overlaps(int x1, int y1, Image a, int x2, int y2, Image b){
        return x1 < x2 + b.getWidth() && x2 < x1 + a.getWidth()
            && y1 < y2 + b.getHeight() && y2 < y1 + a.getHeight();
    }

    private void explosion(){
        // settings[0] is the sound switch; the tone lasts 150 ms at volume 80.
        if (midlet.settings[0] == 1){
            try{
                // note 60 is middle C
                Manager.playTone(60, 150, 80);
            }catch(MediaException me){
                me.printStackTrace();
            }
        }
    }

    /**
     * lives may reach 0 here; phase 2 decides after 30 frames whether the ship returns or the game
     * ends.
     */
    private void destroyShip(){
        phase = 2;
        deathTick = 0;
        deathFrame = 0;
        lives--;
        // settings[1] is the vibration switch; the phone vibrates for 300 ms.
        if (midlet.settings[1] == 1) Display.getDisplay(midlet).vibrate(300);
    }

    private void end(){
        phase = 4;
        deathTick = 0;
        pointerHeld = false;
    }

    /**
     * Leaves the end screen once it has shown for a second: a new game after game over,
     * the menu after a win.
     */
    private void leave(){
        // lives 0 means game over and replaces the canvas's game; a win leaves lives above 0 and
        // opens the menu.
        if (deathTick < 30) return;
        if (lives == 0) midlet.canvas.game = new GameScreen(midlet);
        else midlet.canvas.startMenu(false);
    }

    public final void onKey(int keyCode){
        if (paused){
            // the right soft key leaves for the menu, keeping the game; any other key resumes
            if (keyCode == -7) midlet.canvas.startMenu(true);
            else paused = false;
            return;
        }
        // Any key on the end screen tries to leave, which waits until it has shown 30 frames.
        if (phase == 4){
            leave();
            return;
        }
        // -3 and 4 move left, -4 and 6 move right, and -5 and 5 start firing.
        switch(keyCode){
            case -7 :
                pause();
                break;
            case -3 :
            case Canvas.KEY_NUM4 :
                move(-8);
                break;
            case -4 :
            case Canvas.KEY_NUM6 :
                move(8);
                break;
            case -5 :
            case Canvas.KEY_NUM5 :
                pointerHeld = true;
                break;
        }
    }

    private void move(int dx){
        if (phase != 1) return;
        // Keeps the ship's centre between 20 and areaWidth - 20: from 24, a step of -8 stops at
        // 20.
        playerX = Math.max(20, Math.min(areaWidth - 20, playerX + dx));
    }

    public final void pause(){
        paused = true;
        // Clearing pointerHeld keeps a fire key held at pause time from firing on after resuming.
        pointerHeld = false;
    }

    public final void drawNumber(int number, Graphics g, int x, int y){
        g.setColor(0xFFFFFF);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the text's top left corner.
        g.drawString(Integer.toString(number), x, y, 20);
    }
}
