/*
 * Provides the shared loading and key-handling machinery for the game's screens. Entering a screen
 * puts it in state -1, where paint shows a progress screen and starts a background thread that
 * runs loadAssets and loadExtras. When that thread sets GameUtils.LOAD_STEP to 2, the next paint
 * calls goTo with the requested phase, and later paints go to paintState. Progress is shared
 * through GameUtils statics: the loader raises GAUGE, the paint side moves SHOWN_PROGRESS toward
 * it, and the loader waits until the displayed value reaches 100. Key input lives in two masks on
 * the GameScreen, a per-press snapshot and a held mask, which the consume methods clear as they
 * match.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements Runnable {
    protected final byte initialState;
    protected final byte nextState;
    /**
     * -1 means loading; any other value is handed to paintState by paint.
     */
    protected byte state;
    GameScreen game;
    /**
     * The state that goTo receives once loading finishes; set by enter.
     */
    public byte phase;
    /**
     * Holds loadAssets' result, so it stays false, and the assets are loaded again on the next
     * pass, whenever loadAssets returns false.
     */
    public boolean loaded;
    public boolean ready;
    /**
     * Tracks loadExtras separately; another screen's paintLoading resets it after freeing this
     * screen's extras.
     */
    private boolean extrasLoaded;
    Thread loaderThread;
    
    public BaseScreen(final GameScreen game) {
        this.initialState = 0;
        this.nextState = -1;
        this.game = null;
        this.phase = 0;
        this.loaded = false;
        this.ready = false;
        this.extrasLoaded = false;
        this.loaderThread = null;
        this.game = game;
        this.loaded = false;
    }
    
    /**
     * Resets the shared load counters before the next paint, since paintLoading starts the loader
     * only while LOAD_STEP is 0.
     */
    public void enter(final byte b) {
        this.state = -1;
        GameUtils.LOAD_STEP = 0;
        this.phase = b;
        GameUtils.GAUGE = 0;
        GameUtils.SHOWN_PROGRESS = 0;
    }

    /**
     * Runs once per frame while state is -1 and steps through GameUtils.LOAD_STEP: 0 starts the
     * loader, 1 draws progress, 2 ends loading.
     */
    public void paintLoading(final Graphics graphics) {
        switch (GameUtils.LOAD_STEP) {
            case 0: {
                // Frees the previous screen's extras before this load and clears its flags, so
                // that screen reloads them when it is next entered.
                if (this.game.previousScreen.ready) {
                    this.game.previousScreen.freeExtras();
                    this.game.previousScreen.ready = false;
                    this.game.previousScreen.extrasLoaded = false;
                }
                this.loaderThread = new Thread(this);
                this.game.frameDelay = 50;
                this.loaderThread.start();
                GameUtils.LOAD_STEP = 1;
            }
            // after starting the loader, falls through to draw the progress
            case 1: {
                // Moves the shown percentage up by 5 per frame but never past GAUGE; e.g. once
                // GAUGE is 100, a display at 40 needs 12 more frames to reach 100, which is what
                // releases run's wait.
                if ((GameUtils.SHOWN_PROGRESS += 5) > GameUtils.GAUGE) {
                    GameUtils.SHOWN_PROGRESS = GameUtils.GAUGE;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
                graphics.setColor(14068480);
                // Anchor 17 is TOP|HCENTER, centring both strings on the screen's midline.
                graphics.drawString(new StringBuffer().append(GameUtils.SHOWN_PROGRESS).append("%").toString(), GameUtils.SCREEN_WIDTH >> 1, 80, 17);
                graphics.drawString(GameUtils.getString(4), GameUtils.SCREEN_WIDTH >> 1, 60, 17);
                break;
            }
            case 2: {
                // Reached on the drawing thread after the loader has finished, so goTo runs there
                // rather than on the loader thread.
                this.game.frameDelay = 100;
                this.goTo(this.phase);
                break;
            }
        }
    }
    
    /**
     * Returns true for a fresh press, clearing only its snapshot bit, and also for a key still set
     * in keyMask, which is left alone; so holding a key makes this return true on every frame, as
     * the help list's scrolling relies on.
     */
    public boolean consumeKey(final byte b) {
        if ((this.game.keySnapshot >>> b & 0x1) == 0x1) {
            this.game.keySnapshot &= ~(1 << b);
            return true;
        }
        return (this.game.keyMask >>> b & 0x1) == 0x1;
    }
    
    /**
     * Checks the keys in array order and consumes only the first one pressed, clearing it from
     * both masks; held keys without a snapshot bit do not count.
     */
    public boolean consumeAnyKey(final byte[] array) {
        if (this.game.keySnapshot == 0) {
            return false;
        }
        for (int i = 0; i < array.length; ++i) {
            if ((this.game.keySnapshot >>> array[i] & 0x1) == 0x1) {
                this.game.keySnapshot &= ~(1 << array[i]);
                this.game.keyMask &= ~(1 << array[i]);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Like consumeKey but ignores held keys and clears the bit from both masks, so it reports only
     * fresh presses.
     */
    public boolean consumePressed(final byte b) {
        if ((this.game.keySnapshot >>> b & 0x1) == 0x1) {
            this.game.keySnapshot &= ~(1 << b);
            this.game.keyMask &= ~(1 << b);
            return true;
        }
        return false;
    }

    /**
     * Fills the GameScreen's shared sprite tables and images; TitleScreen calls it from
     * loadAssets, so it runs on the loader thread.
     */
    public void loadSprites() {
        this.game.animationSprites[0] = new FrameSprite("/plane.png", 3, 17, 11, true, -16, 0);
        this.game.animationSprites[1] = new FrameSprite("/robot.png", 3, 16, 18);
        this.game.animationSprites[2] = new FrameSprite("/transform.png", 4, 19, 17);
        this.game.popupSprites[0] = new FrameSprite("/superplane.png", 3, 17, 11, true, -16, 0);
        this.game.popupSprites[1] = new FrameSprite("/superrobot.png", 3, 16, 18);
        this.game.popupSprites[2] = new FrameSprite("/supertransform.png", 4, 19, 17);
        GameUtils.FLAMES[0] = new FrameSprite("/fire0.png", 3, 16, 2);
        GameUtils.FLAMES[1] = new FrameSprite("/fire1.png", 3, -1, 2);
        this.game.enemySprites[0] = new FrameSprite("/enemy0.png", 1, 9, 7, true, 10, 2);
        this.game.enemySprites[1] = new FrameSprite("/enemy1.png", 1, 18, 8, true, 11, 1);
        this.game.enemySprites[2] = new FrameSprite("/enemy2.png", 1, 16, 7, true, 13, 2);
        this.game.enemySprites[3] = new FrameSprite("/enemy3.png", 1, 11, 9, true, 9, 4);
        this.game.enemySprites[4] = new FrameSprite("/enemy4.png", 1, 14, 8, true, 14, 1);
        this.game.enemySprites[5] = new FrameSprite("/enemy5.png", 1, 14, 8, true, 10, 4);
        this.game.enemySprites[6] = new FrameSprite("/enemy6.png", 1, 20, 13, true, 20, 3);
        this.game.enemySprites[7] = new FrameSprite("/enemy7.png", 1, 19, 12, true, 15, 3);
        this.game.enemySprites[8] = new FrameSprite("/enemy8.png", 1, 23, 16, true, 14, 0);
        this.game.enemySprites[9] = new FrameSprite("/enemy9.png", 1, 28, 19, true, 23, 2);
        this.game.enemySprites[10] = new FrameSprite("/enemy10.png", 1, 22, 16, true, 10, 0);
        (this.game.tileSprites[0] = new FrameSprite[2])[0] = new FrameSprite("/fire00.png", 1, 33, 7);
        this.game.tileSprites[0][1] = new FrameSprite("/fire01.png", 1, 33, 7);
        (this.game.tileSprites[1] = new FrameSprite[2])[0] = new FrameSprite("/fire10.png", 1, 26, 11);
        this.game.tileSprites[1][1] = new FrameSprite("/fire11.png", 1, 26, 11);
        (this.game.tileSprites[2] = new FrameSprite[2])[0] = new FrameSprite("/fire20.png", 1, 29, 16);
        this.game.tileSprites[2][1] = new FrameSprite("/fire21.png", 1, 29, 16);
        (this.game.tileSprites[3] = new FrameSprite[2])[0] = new FrameSprite("/missile00.png", 1, 31, 3);
        this.game.tileSprites[3][1] = new FrameSprite("/missile01.png", 1, 31, 3);
        (this.game.tileSprites[4] = new FrameSprite[2])[0] = new FrameSprite("/missile10.png", 1, 21, 5);
        this.game.tileSprites[4][1] = new FrameSprite("/missile11.png", 1, 21, 5);
        (this.game.tileSprites[5] = new FrameSprite[2])[0] = new FrameSprite("/missile20.png", 1, 9, 4);
        this.game.tileSprites[5][1] = new FrameSprite("/missile21.png", 1, 9, 4);
        (this.game.tileSprites[6] = new FrameSprite[2])[0] = new FrameSprite("/gun10.png", 1, 4, 4);
        this.game.tileSprites[6][1] = new FrameSprite("/gun11.png", 1, 4, 4);
        (this.game.tileSprites[7] = new FrameSprite[2])[0] = new FrameSprite("/gun20.png", 1, 5, 5);
        this.game.tileSprites[7][1] = new FrameSprite("/gun21.png", 1, 5, 5);
        (this.game.tileSprites[8] = new FrameSprite[1])[0] = new FrameSprite("/gun30.png", 1, 4, 4);
        (this.game.tileSprites[9] = new FrameSprite[2])[0] = new FrameSprite("/gun40.png", 1, 3, 3);
        this.game.tileSprites[9][1] = new FrameSprite("/gun41.png", 1, 3, 3);
        (this.game.tileSprites[10] = new FrameSprite[2])[0] = new FrameSprite("/gun50.png", 1, 5, 5);
        this.game.tileSprites[10][1] = new FrameSprite("/gun51.png", 1, 5, 5);
        (this.game.tileSprites[11] = new FrameSprite[2])[0] = new FrameSprite("/laser0.png", 1, 11, 2);
        this.game.tileSprites[11][1] = new FrameSprite("/laser1.png", 1, 11, 2);
        (this.game.tileSprites[12] = new FrameSprite[3])[0] = new FrameSprite("/enemymissile0.png", 1, 6, 2);
        this.game.tileSprites[12][1] = new FrameSprite("/enemymissile1.png", 1, 6, 2);
        this.game.tileSprites[12][2] = new FrameSprite("/enemymissile2.png", 1, 6, 2);
        (this.game.tileSprites[13] = new FrameSprite[4])[0] = new FrameSprite("/light0.png", 1, 6, 6);
        this.game.tileSprites[13][1] = new FrameSprite("/light1.png", 1, 6, 6);
        this.game.tileSprites[13][2] = new FrameSprite("/light2.png", 1, 6, 6);
        this.game.tileSprites[13][3] = new FrameSprite("/light3.png", 1, 6, 6);
        this.game.tileSprites[14] = null;
        this.game.effectSprites[0] = new FrameSprite("/addhp.png", 2, 8, 8);
        this.game.effectSprites[1] = new FrameSprite("/addbomb.png", 3, 4, 8);
        this.game.effectSprites[2] = new FrameSprite("/addfire.png", 2, 7, 7);
        this.game.effectSprites[3] = new FrameSprite("/addbigscore.png", 4, 7, 8);
        this.game.effectSprites[4] = new FrameSprite("/addsmallscore.png", 4, 4, 4);
        this.game.burstSprite = new FrameSprite("/burst.png", 5, 20, 20);
        this.game.hurtSprite = new FrameSprite("/hurt.png", 4, 12, 12);
        this.game.bombSprite = new FrameSprite("/bomb.png", 5, 32, 32);
        this.game.hpFrame = GameUtils.loadImage("/hpframe.png");
        this.game.bombIcon = GameUtils.loadImage("/havebomb.png");
    }

    /**
     * Loads this screen's resources for the current phase on the loader thread; returning true
     * marks them loaded so later passes skip the call.
     */
    public abstract boolean loadAssets();
    
    /**
     * The default has no extras and returns false, so it is called again on every load.
     */
    public boolean loadExtras() {
        return false;
    }

    public abstract void onHide();

    public abstract void onExit();

    /**
     * Called on the previous screen by paintLoading when that screen is ready; the default frees
     * nothing.
     */
    public void freeExtras() {
    }

    public void paint(final Graphics graphics) {
        // Resets clip and font every frame, so a narrower clip set while drawing, such as the help
        // list's, cannot carry over.
        graphics.setClip(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        graphics.setFont(this.game.smallFont);
        if (this.state == -1) {
            this.paintLoading(graphics);
            return;
        }
        this.paintState(graphics);
    }

    public final void clearKeys() {
        this.game.keySnapshot = 0;
        this.game.keyMask = 0;
    }

    /**
     * Loader thread body, started by paintLoading's step 0.
     */
    public void run() {
        if (!this.loaded) {
            this.loaded = this.loadAssets();
        }
        if (!this.extrasLoaded) {
            this.extrasLoaded = this.loadExtras();
        }
        // Setting GAUGE to 100 lets the paint side finish its count; the loop then polls every 50
        // ms without relying on a notify, so the display reaches 100% before LOAD_STEP becomes 2
        // unless the thread is interrupted.
        GameUtils.GAUGE = 100;
        synchronized (this) {
            try {
                while (GameUtils.SHOWN_PROGRESS < 100) {
                    this.wait(50L);
                }
            }
            catch (InterruptedException ex) {}
        }
        this.loaderThread = null;
        // Tells paintLoading's case 2 to leave loading on its next frame.
        GameUtils.LOAD_STEP = 2;
    }

    public abstract void goTo(final byte p0);

    public abstract void paintState(final Graphics p0);
}
