/*
 * Runs a MIDP game canvas as a three-way state machine held in state: 0 shows a timed splash, 1
 * runs the menu, 2 runs the game. The constructor starts one thread that runs run. Each pass of
 * run advances the current state, repaints, and is padded to about 35 ms. paint and every key and
 * pointer handler switch on the same state and read or write fields of the loading, menu and game
 * objects directly. Leaving the splash goes through startMenu, which loads the menu images once
 * and sets state to 1. The midlet's settings bytes hold sound and vibration as 0 or 1; they are
 * toggled here and saved when the options page is left.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas
implements Runnable{

    /**
     * Screen selector read by run, paint and every input handler: 0 splash, 1 menu, 2 game. Within
     * this class only startMenu assigns it, always to 1.
     */
    byte state = 0;
    private Shooting midlet;

    private LoadingScreen loading;
    MenuScreen menu;
    GameScreen game;

    /**
     * Frame pacing for run: frameStart is taken at the top of each pass, and frameDelta is how
     * long that pass took.
     */
    private long frameStart =0;
    private long frameDelta=0;
    /**
     * Created at field initialisation with this as its Runnable. run keeps looping only while this
     * field still refers to the thread running it.
     */
    private Thread thread = new Thread(this);

    
    /**
     * super(false) lets ordinary key events reach keyPressed, keyReleased and keyRepeated instead
     * of suppressing them. The loading screen is built before thread.start, so the first run pass
     * finds it set.
     */
    public MainCanvas(final Shooting midlet){
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;

        loading = new LoadingScreen(midlet);

        thread.start();

    }

    /**
     * Called with false from the splash step of run. isSaved decides whether the continue entry is
     * drawn and whether the selection may reach index 0.
     */
    public final void startMenu(final boolean isSaved){
        if(loading.readyImage != null) loading.readyImage = null;
        menu.hasSave = isSaved;
        try{
            // Images and buttons load only on the first call, while bgImage is null, so later
            // returns to the menu reuse them. If a resource fails, the IOException is printed and
            // the menu still opens with whatever loaded before the failure.
            if(menu.bgImage == null){
                menu.bgImage = Image.createImage("/menubg.png");
                menu.logoImage = Image.createImage("/Menu/logo.png");
                menu.aboutImage = Image.createImage("/Menu/about1.png");
                menu.bottomImage = Image.createImage("/Menu/bottom.png");
                menu.middleImage = Image.createImage("/Menu/middle.png");
                menu.topImage = Image.createImage("/Menu/top.png");
                menu.optionsImage = Image.createImage("/Menu/options22.png");
                menu.aboutSelImage = Image.createImage("/Menu/about22.png");
                menu.helpSelImage = Image.createImage("/Menu/help22.png");
                menu.helpBgImage = Image.createImage("/Menu/helpbg.png");


                // Each button takes an idle image and a focused image, and all are built at (0,
                // 0).
                menu.newButton = new MenuButton(0, 0, "/Menu/new0.png",
                    "/Menu/new1.png");
                menu.continueButton = new MenuButton(0, 0,
                    "/Menu/con0.png", "/Menu/con1.png");

                menu.optionsButton = new MenuButton(0, 0,
                    "/Menu/opt0.png", "/Menu/opt1.png");

                menu.aboutButton = new MenuButton(0, 0,
                    "/Menu/abo0.png", "/Menu/abo1.png");

                menu.helpButton = new MenuButton(0, 0,
                    "/Menu/hel0.png", "/Menu/hel1.png");

                menu.exitButton = new MenuButton(0, 0,
                    "/Menu/exi0.png", "/Menu/exi1.png");

                menu.soundOffButton = new MenuButton(0, 0,
                    "/Menu/sof0.png", "/Menu/sof1.png");

                menu.soundOnButton = new MenuButton(0, 0,
                    "/Menu/sou0.png", "/Menu/sou1.png");

                menu.vibeOffButton = new MenuButton(0, 0,
                    "/Menu/vibof0.png", "/Menu/vibof1.png");

                menu.vibeOnButton = new MenuButton(0, 0,
                    "/Menu/vibon0.png", "/Menu/vibon1.png");

                menu.homeButton = new MenuButton(0, 0,
                    "/Menu/home0.png", "/Menu/home1.png");

            }
        }catch(IOException ioe){
            ioe.printStackTrace();
        }

        // setMode(0) picks the main list before state flips to 1, so the next paint already draws
        // the menu.
        menu.setMode(0);
        state = 1;
    }

    /**
     * The platform calls this when the canvas leaves the screen. During play the game is paused
     * through the midlet's canvas reference; the menu and splash need nothing here.
     */
    public final void hideNotify() {
        if (state==2)
            midlet.canvas.game.pause();
        System.out.println("hidenotified!");
    }
    public final void run(){
        // Loop guard: the loop ends as soon as the thread field no longer points at this thread
        // object.
        Thread current = Thread.currentThread();
        while (thread==current) {
            frameStart = System.currentTimeMillis();
            // Only the splash and the game have per-frame logic. The menu changes only on input,
            // so state 1 just repaints.
            switch(state){
                case 0 :
                    // At the 35 ms pace, frame 25 makes paint switch from the splash to readyImage
                    // after about 0.9 s, and frame 51 triggers the step below after about 1.8 s.
                    // Slower frames stretch both times.
                    loading.frameCount++;
                    // after the splash has been shown long enough, free it and open the menu
                    if (loading.frameCount > 50){
                        loading.splashImage = null;
                        loading.readyImage = null;
                        System.gc();
                        loading.finishLoading();
                        // startMenu sets state to 1 before the next pass, so this branch normally
                        // runs only once.
                        loading.midlet.canvas.startMenu(false);
                    }
                    break;
                case 2 :
                    game.update();
            }
            this.repaint();
            // Pads each pass to at least 35 ms. A 12 ms pass sleeps 23 ms; a 40 ms pass does not
            // sleep at all. An interrupted sleep is ignored.
            frameDelta = System.currentTimeMillis() - frameStart;
            if(frameDelta < 35){
                try{
                    Thread.sleep(35 - frameDelta);
                }catch(Exception e ){}
            }
        }
    }
    /**
     * Draws whatever state selects. The anchors are MIDP Graphics constants: 20 is TOP|LEFT, 3 is
     * HCENTER|VCENTER and 65 is HCENTER|BASELINE.
     */
    public final void paint(Graphics g){
        switch(state){
            case 0 :
                // Any exception while drawing, such as drawImage rejecting a null image, is
                // printed and that splash frame is left as drawn so far.
                try{
                    if (loading.frameCount >= 25){
                        g.drawImage(loading.readyImage, loading.width >> 1, loading.height >> 1, 3);
                    }else{
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, loading.width, loading.height);
                        g.drawImage(loading.splashImage, loading.width >> 1, loading.height >> 1, 3);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 1 :
                switch(menu.mode){
                    case 0 :
                        // The background starts at the logo's width, so the logo fills the strip
                        // to its left.
                        g.drawImage(menu.bgImage, menu.logoImage.getWidth(), 0, 20);
                        g.drawImage(menu.logoImage, 0, 0, 20);
                        if (menu.hasSave){
                            // With a save, the frame's top piece hangs off the continue button;
                            // without one it hangs off the new button. The middle and bottom
                            // pieces sit 10 px left of the buttons they follow.
                            g.drawImage(menu.topImage, menu.continueButton.x - 10,
                                menu.continueButton.y + (menu.continueButton.height >> 1) - 2, 20);
                            menu.continueButton.draw(g);
                            menu.newButton.draw(g);
                            g.drawImage(menu.middleImage, menu.newButton.x - 10, menu.newButton.y + 5, 20);
                            menu.optionsButton.draw(g);
                            g.drawImage(menu.middleImage, menu.optionsButton.x - 10, menu.optionsButton.y - 2, 20);
                            menu.helpButton.draw(g);
                            g.drawImage(menu.middleImage, menu.helpButton.x - 10, menu.helpButton.y - 2, 20);
                            menu.aboutButton.draw(g);
                            g.drawImage(menu.middleImage, menu.aboutButton.x - 10, menu.aboutButton.y - 2, 20);
                            menu.exitButton.draw(g);
                            g.drawImage(menu.bottomImage, menu.exitButton.x - 10, menu.exitButton.y, 20);
                        }else{
                            g.drawImage(menu.topImage, menu.newButton.x - 10,
                                menu.newButton.y + (menu.newButton.height >> 1) - 2, 20);
                            menu.newButton.draw(g);
                            menu.optionsButton.draw(g);
                            g.drawImage(menu.middleImage, menu.optionsButton.x - 10, menu.optionsButton.y - 2, 20);
                            menu.aboutButton.draw(g);
                            g.drawImage(menu.middleImage, menu.aboutButton.x - 10, menu.aboutButton.y - 2, 20);
                            menu.helpButton.draw(g);
                            g.drawImage(menu.middleImage, menu.helpButton.x - 10, menu.helpButton.y - 2, 20);
                            menu.exitButton.draw(g);
                            g.drawImage(menu.bottomImage, menu.exitButton.x - 10, menu.exitButton.y, 20);
                        }
                        // redraw the selected entry in its focused look
                        switch(menu.selected){
                            case 0 :
                                // Focus is forced on for one draw and then set back to 0, so the
                                // stored focused flag stays owned by the pointer handlers. If a
                                // pointer already holds focus, the plain draw above shows it.
                                // Index 0 is highlighted only when a save exists.
                                if (menu.hasSave && menu.continueButton.focused == 0){
                                    menu.continueButton.focused = 1;
                                    menu.continueButton.draw(g);
                                    menu.continueButton.focused = 0;
                                }
                                break;
                            case 1 :
                                if (menu.newButton.focused == 0){
                                    menu.newButton.focused = 1;
                                    menu.newButton.draw(g);
                                    menu.newButton.focused = 0;
                                }
                                break;
                            case 2 :
                                if (menu.optionsButton.focused == 0){
                                    menu.optionsButton.focused = 1;
                                    menu.optionsButton.draw(g);
                                    menu.optionsButton.focused = 0;
                                }
                                break;
                            case 3 :
                                if (menu.helpButton.focused == 0){
                                    menu.helpButton.focused = 1;
                                    menu.helpButton.draw(g);
                                    menu.helpButton.focused = 0;
                                }
                                break;
                            case 4 :
                                if (menu.aboutButton.focused == 0){
                                    menu.aboutButton.focused = 1;
                                    menu.aboutButton.draw(g);
                                    menu.aboutButton.focused = 0;
                                }
                                break;
                            case 5 :
                                if (menu.exitButton.focused == 0){
                                    menu.exitButton.focused = 1;
                                    menu.exitButton.draw(g);
                                    menu.exitButton.focused = 0;
                                }
                                break;
                        }
                        break;
                    case 1 :
                        g.drawImage(menu.helpBgImage, 0, 0, 20);
                        g.drawImage(menu.optionsImage, menu.screenWidth >> 1, 23, 3);
                        // On the options page, the row under subSelected is drawn with focus
                        // forced, as in the main list, and the other row with its own flag. Which
                        // image of each pair shows depends on settings[0] for sound and
                        // settings[1] for vibration, where 1 means on.
                        if (menu.subSelected == 0){
                            if (menu.midlet.settings[0] == 1){
                                if (menu.soundOnButton.focused == 0){
                                    menu.soundOnButton.focused = 1;
                                    menu.soundOnButton.draw(g);
                                    menu.soundOnButton.focused = 0;
                                }else{
                                    menu.soundOnButton.draw(g);
                                }
                            }else if (menu.soundOffButton.focused == 0){
                                menu.soundOffButton.focused = 1;
                                menu.soundOffButton.draw(g);
                                menu.soundOffButton.focused = 0;
                            }else{
                                menu.soundOffButton.draw(g);
                            }
                            if (menu.midlet.settings[1] == 1){
                                menu.vibeOnButton.draw(g);
                            }else{
                                menu.vibeOffButton.draw(g);
                            }
                        }else if (menu.subSelected == 1){
                            if (menu.midlet.settings[1] == 1){
                                if (menu.vibeOnButton.focused == 0){
                                    menu.vibeOnButton.focused = 1;
                                    menu.vibeOnButton.draw(g);
                                    menu.vibeOnButton.focused = 0;
                                }else{
                                    menu.vibeOnButton.draw(g);
                                }
                            }else if (menu.vibeOffButton.focused == 0){
                                menu.vibeOffButton.focused = 1;
                                menu.vibeOffButton.draw(g);
                                menu.vibeOffButton.focused = 0;
                            }else{
                                menu.vibeOffButton.draw(g);
                            }
                            if (menu.midlet.settings[0] == 1){
                                menu.soundOnButton.draw(g);
                            }else{
                                menu.soundOffButton.draw(g);
                            }
                        }
                        menu.homeButton.draw(g);
                        break;
                    case 2 :
                        g.drawImage(menu.helpBgImage, 0, 0, 20);
                        g.drawImage(menu.helpSelImage, menu.screenWidth >> 1, 23, 3);
                        // Help text is clipped to the helpView rectangle and drawn from textY,
                        // which scrolling moves upward. The clip returns to the full screen before
                        // the arrows and the home button are drawn.
                        g.setClip(menu.helpView.x, menu.helpView.y, menu.helpView.width, menu.helpView.height);
                        g.setColor(0xFFFFFF);
                        g.setFont(TextUtil.font);
                        TextUtil.drawText(menu.helpView.text, g, menu.helpView.textX, menu.helpView.textY,
                            menu.helpView.width, 0);
                        g.setClip(0, 0, menu.screenWidth, menu.screenHeight);
                        // scroll hints
                        if (menu.helpView.textY < menu.helpView.y){
                            g.drawImage(menu.upArrowImage, menu.screenWidth >> 1, menu.screenHeight - 26, 3);
                        }
                        // Overflow is lineCount*lineHeight - height. With 20 lines of 15 px in a
                        // 200 px view it is 100, so textY ranges from y - 100 to y. At y - 40 both
                        // arrows show; at y - 100 only the up arrow shows.
                        if (menu.helpView.textY + (menu.lineCount*TextUtil.lineHeight - menu.helpView.height) > menu.helpView.y){
                            g.drawImage(menu.downArrowImage, menu.screenWidth >> 1, menu.screenHeight - 15, 3);
                        }
                        menu.homeButton.draw(g);
                        break;
                    case 3 :
                        g.drawImage(menu.helpBgImage, 0, 0, 20);
                        g.drawImage(menu.aboutSelImage, menu.screenWidth >> 1, 23, 3);
                        g.drawImage(menu.aboutImage, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 2, 3);
                        menu.homeButton.draw(g);
                        break;
                }
                break;
            case 2 :
                // In a game frame the whole screen is filled dark, then the origin moves to
                // offsetX, offsetY and drawing is clipped to areaWidth by areaHeight.
                g.setColor(0x000C28);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.translate(game.offsetX, game.offsetY);
                g.setClip(0, 0, game.areaWidth, game.areaHeight);
                // star field, brightness depends on the star's depth
                for (int i = 15; i >= 0; i--){
                    // Depth is the distance of stars[i][2] from 8, and each step brightens the
                    // colour. A value of 8 gives (55, 130, 170); a value of 0 or 16 gives (215,
                    // 250, 250).
                    int depth = Math.abs(game.stars[i][2] - 8);
                    g.setColor(55 + depth * 20, 130 + depth * 15, 170 + depth * 10);
                    g.fillArc(game.stars[i][0], game.stars[i][1], 2, 2, 0, 360);
                }
                if (game.bannerVisible){
                    // Subtraction binds tighter than the shift, so x is (areaWidth - width) / 2: a
                    // 100 px banner in a 240 px area lands at 70. The end-screen images below are
                    // centred the same way.
                    g.drawImage(game.bannerImage, game.areaWidth - game.bannerImage.getWidth() >> 1, game.bannerY, 20);
                }
                // phase selects what the play area shows: 0 the player with a spawn overlay, 1
                // active play, 2 the death animation, 3 the player, HUD and progress bar only, 4
                // the end screen.
                switch(game.phase){
                    case 0 :
                        g.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        g.drawImage(game.spawnFrames[game.spawnFrame], game.playerX, game.playerY, 3);
                        g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        g.drawImage(game.hudImage, 0, 0, 20);
                        g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        game.drawNumber(game.score, g, game.areaWidth - 54, 9);
                        break;
                    case 1 :
                        // Each list starts at a head node that is itself never drawn; the loop
                        // steps to next before drawing. Every node after the head is cast to Item
                        // or Enemy, so these lists may hold only those types.
                        ListNode bulletNode = game.bullets.head;
                        while (bulletNode.next != null){
                            Item bullet = (Item) (bulletNode = bulletNode.next);
                            g.drawImage(game.bulletImage, bullet.x, bullet.y, 20);
                        }
                        ListNode bonusNode = game.bonuses.head;
                        while (bonusNode.next != null){
                            Item bonus = (Item) (bonusNode = bonusNode.next);
                            // Only types 1 to 3 have images. Type 1 is static, and types 2 and 3
                            // animate on the shared bonusFrame index.
                            if (bonus.type == 1){
                                g.drawImage(game.bonusImage, bonus.x, bonus.y, 20);
                            }else if (bonus.type == 2){
                                g.drawImage(game.bonusFramesType2[game.bonusFrame], bonus.x, bonus.y, 20);
                            }else if (bonus.type == 3){
                                g.drawImage(game.bonusFramesType3[game.bonusFrame], bonus.x, bonus.y, 20);
                            }
                        }
                        ListNode enemyNode = game.enemies.head;
                        while (enemyNode.next != null){
                            Enemy enemy = (Enemy) (enemyNode = enemyNode.next);
                            // enemy.state drives two layers. States below 3 with health left show
                            // the ship, using the normal image at full health and the damaged
                            // image otherwise. States 1 to 7 also overlay that explosion frame, 10
                            // px left and 15 px up, so states 1 and 2 show both.
                            if (enemy.state < 3 && enemy.health > 0){
                                if (enemy.health == game.enemyFullHealth){
                                    g.drawImage(game.enemyImages[enemy.type], enemy.x, enemy.y, 20);
                                }else{
                                    g.drawImage(game.damagedEnemyImages[enemy.type], enemy.x, enemy.y, 20);
                                }
                            }
                            if (enemy.state > 0 && enemy.state < 8){
                                g.drawImage(game.explosionFrames[enemy.state], enemy.x - 10, enemy.y - 15, 20);
                            }
                            g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        }
                        // While the boss is active, bossState 2 shows the normal image, any other
                        // positive value shows the hit image, and 0 draws nothing. Once it is
                        // inactive, bossExploding shows its explosion frame instead.
                        if (game.bossActive){
                            if (game.bossState > 0){
                                if (game.bossState == 2){
                                    g.drawImage(game.bossImage, game.bossX, game.bossY, 20);
                                }else{
                                    g.drawImage(game.bossHitImage, game.bossX, game.bossY, 20);
                                }
                            }
                        }else if (game.bossExploding){
                            g.drawImage(game.explosionFrames[game.bossExplosionFrame], game.bossX + 5, game.bossY - 10, 20);
                        }
                        g.drawImage(game.hudImage, 0, 0, 20);
                        g.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        g.setColor(0x7BC226);
                        g.setColor(0xFF0000);
                        // The progress bar starts at x 127 and grows one pixel per 731 progress
                        // units, so a progress of 36550 draws 50 px.
                        g.fillRoundRect(127, 8, (int) (game.progress / 731L), 8, 10, 8);
                        g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        game.drawNumber(game.score, g, game.areaWidth - 54, 9);
                        break;
                    case 2 :
                        // The player image stays only for the first six death ticks; after that
                        // only the death frames remain at its position.
                        if (game.deathTick < 6){
                            g.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        }
                        g.drawImage(game.deathFrames[game.deathFrame], game.playerX, game.playerY, 3);
                        g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        g.drawImage(game.hudImage, 0, 0, 20);
                        g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        game.drawNumber(game.score, g, game.areaWidth - 54, 9);
                        break;
                    case 3 :
                        g.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        g.setColor(0x7BC226);
                        g.drawImage(game.hudImage, 0, 0, 20);
                        g.setColor(0xFF0000);
                        g.fillRoundRect(127, 8, (int) (game.progress / 731L), 8, 10, 8);
                        g.setColor(0x0000FF);
                        g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        game.drawNumber(game.score, g, game.areaWidth - 54, 9);
                        break;
                    case 4 :
                        g.drawImage(game.hudImage, 0, 0, 20);
                        g.setColor(0xFFFFFF);
                        // Zero lives means a loss and shows game over with a restart prompt. Any
                        // other count at phase 4 shows the win image.
                        if (game.lives == 0){
                            g.drawImage(game.gameOverImage, game.areaWidth - game.gameOverImage.getWidth() >> 1,
                                (game.areaHeight >> 1) - 30, 20);
                            g.drawImage(game.restartImage, game.areaWidth - game.restartImage.getWidth() >> 1,
                                (game.areaHeight >> 1) + 30, 20);
                        }else{
                            g.drawImage(game.winImage, game.areaWidth - game.winImage.getWidth() >> 1,
                                (game.areaHeight >> 1) - 15, 20);
                        }
                        g.setClip(0, 0, game.screenWidth, game.screenHeight);
                        game.drawNumber(game.score, g, game.areaWidth - 54, 9);
                        break;
                }
                // The pause message and life icons come after the phase switch, so they appear in
                // every phase. Icons step 13 px from x 34, so three lives sit at 34, 47 and 60.
                if (game.paused){
                    g.setColor(0xFFFFFF);
                    g.drawString("Press any key to continue", game.areaWidth >> 1, game.areaHeight >> 1, 65);
                }
                for (int i = 0; i < game.lives; i++){
                    g.drawImage(game.lifeImage, 34 + i * 13, 7, 20);
                }
                // Drawn last, so it sits above everything else in the play area.
                game.backButton.draw(g);
                break;
        }
    }

    /**
     * The splash ignores keys, menu keys are handled here, and during play the raw key code goes
     * to game.onKey.
     */
    protected final void keyPressed(int keyCode){
        switch(state){
            case 0 : return;
            case 1 :
                // letter keys of QWERTY keyboards act as the numeric keypad
                switch (keyCode){
                    case 'B':
                    case 'b': keyCode = KEY_NUM8; break;
                    case 'F':
                    case 'f': keyCode = KEY_NUM4; break;
                    case 'G':
                    case 'g': keyCode = KEY_NUM5; break;
                    case 'H':
                    case 'h': keyCode = KEY_NUM6; break;
                    case 'R':
                    case 'r': keyCode = KEY_NUM1; break;
                    case 'T':
                    case 't': keyCode = KEY_NUM2; break;
                    case 'Y':
                    case 'y': keyCode = KEY_NUM3; break;
                }
                // keyCode is compared directly with the game action constants FIRE, UP, DOWN, LEFT
                // and RIGHT, with KEY_NUM codes and with negative device codes, without going
                // through getGameAction.
                switch( keyCode ) {
                    // Backs out of any sub-page to the main list, saving the settings first when
                    // leaving options. On the main list it does nothing.
                    case -7 :
                        if (menu.mode == 1){
                            menu.midlet.saveSettings();
                            menu.setMode(0);
                        } else if (menu.mode != 0)
                            menu.setMode(0);
                        break;
                    // This key and the select group below behave the same. On the main list the
                    // selected entry is activated; on options the highlighted setting flips
                    // between 0 and 1 through 1 - value.
                    case -6 :
                        if (menu.mode == 0){
                            menu.activate();
                        }else if (menu.mode == 1){
                            menu.midlet.settings[menu.subSelected] = (byte) (1 - menu.midlet.settings[menu.subSelected]);
                        }
                        break;
                    case FIRE :
                    case KEY_NUM5 :
                    case -5 :
                        if (menu.mode == 0){
                            menu.activate();
                        }else if (menu.mode == 1){
                            menu.midlet.settings[menu.subSelected] = (byte) (1 - menu.midlet.settings[menu.subSelected]);
                        }
                        break;
                    // Sideways keys are consumed with no effect in the menu.
                    case -4 :
                    case -3 :
                    case LEFT :
                    case RIGHT :
                    case KEY_NUM4 :
                    case KEY_NUM6 :
                        break;
                    case DOWN :
                    case KEY_NUM8 :
                    case -2 :
                        // With a save, the six entries 0 to 5 wrap by modulo, so down from 5 goes
                        // to 0. Without a save index 0 is skipped: down from 5 reaches 6 and wraps
                        // to 1.
                        if (menu.mode == 0){
                            if (menu.hasSave){
                                menu.selected = (menu.selected+1)%6;
                            }else{
                                menu.selected++;
                                if (menu.selected==6) menu.selected = 1;
                            }

                        } else if (menu.mode == 1){
                            if (menu.subSelected==0) menu.subSelected = 1;
                            else menu.subSelected = 0;
                        }else if (menu.mode ==2){
                            // Moving down scrolls the text up by one line, stopping at y -
                            // overflow, the lowest position that keeps the last line inside the
                            // view.
                            if (menu.helpView.scrollable){
                                menu.helpView.textY -= TextUtil.lineHeight;
                                if (menu.helpView.textY-menu.helpView.y <
                                        -(menu.lineCount*TextUtil.lineHeight -menu.helpView.height)){
                                    menu.helpView.textY = menu.helpView.y-(menu.lineCount*TextUtil.lineHeight -menu.helpView.height);
                                }
                            }
                        }
                        break;
                    case KEY_NUM2 :
                    case UP :
                    case -1 :
                        if (menu.mode == 0){
                            if (menu.hasSave){
                                // Adding 5 modulo 6 steps back one without going negative, so up
                                // from 0 gives 5. Without a save, up from 1 reaches 0 and wraps to
                                // 5.
                                menu.selected = (menu.selected+5)%6;
                            }else{
                                menu.selected--;
                                if (menu.selected==0) menu.selected = 5;
                            }

                        } else if (menu.mode == 1){
                            if (menu.subSelected==0) menu.subSelected = 1;
                            else menu.subSelected = 0;
                        } else if (menu.mode ==2){
                            if (menu.helpView.scrollable){
                                // Scrolling back caps textY at helpView.y, where the first line
                                // sits at the top of the view.
                                menu.helpView.textY += TextUtil.lineHeight;
                                if (menu.helpView.textY > menu.helpView.y){
                                    menu.helpView.textY = menu.helpView.y;
                                }
                            }
                        }
                        break;
                }
                break;
            case 2 :
                game.onKey(keyCode);
                break;
        }
    }

    /**
     * Any key release during play clears pointerHeld, the same flag that a pointer release clears.
     */
    protected final void keyReleased(int keyCode){
        switch(state){
            case 0 : return;
            case 1 : return;
            case 2 :
                game.pointerHeld = false;
        }
    }

    /**
     * During play, held keys keep calling onKey, so a held key repeats its action at the
     * platform's repeat rate.
     */
    protected final void keyRepeated(int keyCode){
        switch(state){
            case 0 : return;
            case 1 : return;
            case 2 :
                game.onKey(keyCode);
        }
    }

    protected final void pointerDragged(int x, int y){
        switch(state){
            case 0 : return;
            case 1 :
                // Help drags move the text by the vertical distance since the last event, then
                // clamp to the same range as key scrolling. They apply only while
                // helpView.dragState is 1.
                if (menu.mode == 2 && menu.helpView.scrollable && menu.helpView.dragState == 1){
                    menu.helpView.textY += y - menu.helpView.dragY;
                    menu.helpView.dragY = y;
                    if (menu.helpView.textY > menu.helpView.y){
                        menu.helpView.textY = menu.helpView.y;
                    }else if(menu.helpView.textY <
                            menu.helpView.y-(menu.lineCount*TextUtil.lineHeight -menu.helpView.height)){
                        menu.helpView.textY = menu.helpView.y-(menu.lineCount*TextUtil.lineHeight -menu.helpView.height);
                    }
                }
                break;
            case 2 :
                // During play, drags move the player only on even ticks and only in phase 1. lastX
                // updates only when a move is applied, so movement from skipped events adds into
                // the next dx instead of being lost.
                if(game.tick % 2 == 0  && game.phase == 1){

                    int dx = x - game.lastX;

                    // dx is added first, then the bounds test keeps playerX between 20 and
                    // areaWidth - 20, however far one step goes.
                    game.playerX += dx;
                    // With areaWidth 240, playerX 200 and dx 40 give 240, which is pulled back to
                    // 220. A dx of -190 gives 10, which is raised to 20.
                    if(game.playerX < 20) game.playerX = 20;
                    else if(game.playerX + 20 > game.areaWidth)
                        game.playerX = game.areaWidth - 20;

                    game.lastX = x;
                    game.lastY = y;
                }
                break;
        }
    }
    /**
     * Presses only choose or arm items; the menu actions run in pointerReleased.
     */
    protected final void pointerPressed(int x, int y){
        switch(state){
            case 0 : return;

            case 1 :
                switch(menu.mode){
                    case 0:
                        // Continue is tested in its own if, so the chain below still runs. If no
                        // other button matches, a press on continue leaves selected at 0.
                        if(menu.hasSave && menu.continueButton.pressed(x, y)) menu.selected = 0;
                        if(menu.newButton.pressed(x, y)) menu.selected = 1;
                        else if(menu.optionsButton.pressed(x, y)) menu.selected = 2;
                        else if(menu.helpButton.pressed(x, y)) menu.selected = 3;
                        else if(menu.aboutButton.pressed(x, y)) menu.selected = 4;
                        else if(menu.exitButton.pressed(x, y)) menu.selected = 5;
                        break;
                    case 1:
                        // Only the visible image of each pair is tested: the sound row by
                        // settings[0] and the vibration row by settings[1].
                        if (menu.midlet.settings[0] == 1){
                            if (menu.soundOnButton.pressed(x, y)) menu.subSelected = 0;
                        }else{
                            if (menu.soundOffButton.pressed(x, y)) menu.subSelected = 0;
                        }
                        if (menu.midlet.settings[1] == 1){
                            if (menu.vibeOnButton.pressed(x, y)) menu.subSelected = 1;
                        }else{
                            if (menu.vibeOffButton.pressed(x, y)) menu.subSelected = 1;
                        }
                        menu.homeButton.pressed(x, y);
                        break;
                    case 2 :
                        // A press that helpView takes, by returning true, is not passed on to the
                        // home button.
                        if (!menu.helpView.pressed(x, y))
                            menu.homeButton.pressed(x, y);
                        break;
                    case 3 :
                        menu.homeButton.pressed(x, y);
                break;

                }
                break;
            case 2 :
                // The press point becomes lastX, lastY, the origin from which the first drag
                // measures dx.
                game.backButton.pressed(x, y);
                game.pointerHeld = true;
                game.lastY = y;
                game.lastX = x;
        }

    }
    /**
     * Completes the actions whose targets pointerPressed picked.
     */
    protected final void pointerReleased(int x, int y){
        switch(state){
            case 0 : return;
            case 1 :


                switch(menu.mode){
                    case 0 :
                        // activate takes no argument, so it acts on menu.selected as set during
                        // the matching press. Only the first released button in the chain counts.
                        if(menu.continueButton.released(x, y)) menu.activate();
                        else if(menu.newButton.released(x, y)) menu.activate();
                        else if(menu.optionsButton.released(x, y)) menu.activate();
                        else if(menu.helpButton.released(x, y)) menu.activate();
                        else if(menu.aboutButton.released(x, y)) menu.activate();
                        else if(menu.exitButton.released(x, y)) menu.activate();
                        break;
                    case 1 :
                        // Releasing on either image of a row flips that setting between 0 and 1.
                        if (menu.soundOffButton.released(x, y) || menu.soundOnButton.released(x, y)){
                            if (menu.midlet.settings[0] == 0){
                                menu.midlet.settings[0] = 1;
                            }else{
                                menu.midlet.settings[0] = 0;
                            }
                                
                        }
                        if (menu.vibeOffButton.released(x, y) || menu.vibeOnButton.released(x, y)){
                            if (menu.midlet.settings[1] == 0){
                                menu.midlet.settings[1] = 1;
                            }else{
                                menu.midlet.settings[1] = 0;
                            }
                        }

                        // Focus flags on all four toggle images are cleared after a release, so
                        // the press highlight does not linger and paint falls back to the
                        // subSelected highlight.
                        menu.soundOffButton.focused = 0;
                        menu.soundOnButton.focused = 0;
                        menu.vibeOffButton.focused = 0;
                        menu.vibeOnButton.focused = 0;

                        if(menu.homeButton.released(x, y))
                        {
                            // Settings are written out before returning to the main list.
                            if (menu.mode == 1)
                                menu.midlet.saveSettings();
                            menu.setMode(0);
                        }
                        break;
                    case 2 :
                        // As in pointerPressed, a release that helpView takes is not offered to
                        // the home button.
                        if (!menu.helpView.released(x, y))
                            if(menu.homeButton.released(x, y)) menu.setMode(0);
                        break;
                    case 3 :
                        if(menu.homeButton.released(x, y)) menu.setMode(0);
                        break;
                }

                break;
            case 2 :
                // A release during play clears pointerHeld and pauses when it lands on the back
                // button. In phase 1 it records a pending tap only while stepCounter is 0.
                game.pointerHeld = false;
                if(game.backButton.released(x, y)) game.pause();
                switch(game.phase){
                    case 1 :
                        if (game.stepCounter==0)
                            game.pendingTap = true;
                    default:
                        break;
                }
        }

    }
}
