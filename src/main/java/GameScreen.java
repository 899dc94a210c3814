/*
 * Drives the game's main loop, keyboard state, double-buffered drawing and the persisted
 * high-score table. A thread started by startThread runs run(), which asks for a repaint each
 * frame and then sleeps so each frame takes at least frameDelay milliseconds; stopThread ends that
 * loop. paint hands the back buffer to whichever screen is current, and setScreen switches screens
 * while remembering the previous one. Key presses and releases set and clear bits in keyMask. High
 * scores live in the record store "rank" as name/score pairs written by saveRanks and read by
 * loadRanks, both through accessRecord.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends MapCanvas implements Runnable {

    byte charIndex;
    byte stateIndex;
    public static final byte MAX_LEVEL = 20;
    public static final byte MIN_LEVEL = 2;

    public Image bombIcon;
    public Image hpFrame;
    public FrameSprite bombSprite;
    public FrameSprite[][] tileSprites;
    public FrameSprite burstSprite;
    public FrameSprite[] enemySprites;
    public FrameSprite hurtSprite;
    public FrameSprite[] effectSprites;
    public FrameSprite[] animationSprites;
    public FrameSprite[] popupSprites;

    PlayScreen playScreen;
    TitleScreen titleScreen;

    Font smallFont;
    Font bigFont;
    char[] charBuffer;

    Image backBuffer;
    BaseScreen currentScreen;
    private volatile Thread thread;
    /**
     * Holds one bit per key that is down; keyPressed sets bits and keyReleased clears them.
     */
    int keyMask;
    /**
     * Copied from keyMask only on a press and never cleared on release, so it still holds a bit
     * after the key has been let go.
     */
    int keySnapshot;
    /**
     * Target frame length in milliseconds for run().
     */
    public int frameDelay;

    GameMIDlet midlet;

    /**
     * Parallel to rankScores: index i of both arrays is one table entry, so any reorder must move
     * both together.
     */
    protected String[] rankNames;
    protected int[] rankScores;

    MidiSound music;

    /**
     * Holds the frame's start time first, then the time the frame took.
     */
    long frameTime;

    /**
     * Set by setScreen to the screen that was current before the last switch.
     */
    BaseScreen previousScreen;
    public boolean paused;

    public GameScreen(GameMIDlet p_midlet) {

        midlet = null;
        keyMask = 0;
        keySnapshot = 0;
        frameDelay = 100;
        titleScreen = null;
        playScreen = null;
        currentScreen = null;
        previousScreen = null;
        paused = false;

        rankNames = null;
        rankScores = null;

        animationSprites = new FrameSprite[3];
        popupSprites = new FrameSprite[3];
        enemySprites = new FrameSprite[16];
        tileSprites = new FrameSprite[15][];
        effectSprites = new FrameSprite[5];
        music = null;

        backBuffer = Image.createImage(GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        midlet = p_midlet;
        titleScreen = new TitleScreen(this);
        playScreen = new PlayScreen(this);
        currentScreen = titleScreen;
        bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Falls back to six descending default entries when no record could be read.
        if (!loadRanks()) {
            rankNames = new String[]{"AAA", "AAA", "AAA", "AAA", "AAA", "AAA"};
            rankScores = new int[]{30000, 20000, 10000, 5000, 2000, 1000};
        }

        music = new MidiSound("/sound.mid");
    }

    public synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Passes the canvas being hidden on to the active screen.
     */
    protected void hideNotify() {
        currentScreen.onHide();
    }

    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                keyMask |= 0x2;
                break;

            case Canvas.KEY_NUM3:
                keyMask |= 0x8;
                break;

            case Canvas.KEY_NUM7:
                keyMask |= 0x80;
                break;

            case Canvas.KEY_NUM9:
                keyMask |= 0x200;
                break;

            case -1:
                keyMask |= 0x800;
                break;

            case -3:
                keyMask |= 0x400;
                break;

            case -4:
                keyMask |= 0x1000;
                break;

            case -5:
                keyMask |= 0x4000;
                break;

            // Number keys 2, 4, 6 and 8 set their own bit and also the bit of key codes -1, -3, -4
            // and -2, so either key raises the same flag.
            case Canvas.KEY_NUM2:
                keyMask |= 0x4;
                keyMask |= 0x800;
                break;

            case Canvas.KEY_NUM4:
                keyMask |= 0x10;
                keyMask |= 0x400;
                break;

            case Canvas.KEY_NUM6:
                keyMask |= 0x40;
                keyMask |= 0x1000;
                break;

            case Canvas.KEY_NUM8:
                keyMask |= 0x100;
                keyMask |= 0x2000;
                break;

            case Canvas.KEY_NUM5:
                keyMask |= 0x20;
                break;

            case -2:
                keyMask |= 0x2000;
                break;

            case -6:
                keyMask |= 0x20000;
                break;

            case -7:
                keyMask |= 0x40000;
                break;

            case Canvas.KEY_NUM0:
                keyMask |= 0x1;
                break;

            case 42:
                keyMask |= 0x8000;
                break;

            case 35:
                keyMask |= 0x10000;
                break;

            case -11:
                keyMask |= 0x80000;
                break;
        }
        // Keeps the mask as it stands right after this press.
        keySnapshot = keyMask;
    }

    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                keyMask &= ~0x2;
                break;

            case Canvas.KEY_NUM3:
                keyMask &= ~0x8;
                break;

            case Canvas.KEY_NUM7:
                keyMask &= ~0x80;
                break;

            case Canvas.KEY_NUM9:
                keyMask &= ~0x200;
                break;

            case -1:
                keyMask &= ~0x800;
                break;

            case -3:
                keyMask &= ~0x400;
                break;

            case -4:
                keyMask &= ~0x1000;
                break;

            case -5:
                keyMask &= ~0x4000;
                break;

            // Releasing NUM2 clears 0x800 even if key -1, which shares that bit, is still held.
            case Canvas.KEY_NUM2:
                keyMask &= ~0x4;
                keyMask &= ~0x800;
                break;

            case Canvas.KEY_NUM4:
                keyMask &= ~0x10;
                keyMask &= ~0x400;
                break;

            case Canvas.KEY_NUM6:
                keyMask &= ~0x40;
                keyMask &= ~0x1000;
                break;

            case Canvas.KEY_NUM8:
                keyMask &= ~0x100;
                keyMask &= ~0x2000;
                break;

            case Canvas.KEY_NUM5:
                keyMask &= ~0x20;
                break;

            case -2:
                keyMask &= ~0x2000;
                break;

            case -6:
                keyMask &= ~0x20000;
                break;

            case -7:
                keyMask &= ~0x40000;
                break;

            case Canvas.KEY_NUM0:
                keyMask &= ~0x1;
                break;

            case 42:
                keyMask &= ~0x8000;
                break;

            case 35:
                keyMask &= ~0x10000;
                break;

            case -11:
                keyMask &= ~0x80000;
                break;
        }
    }

    protected boolean loadRanks() {
        // Passing true asks accessRecord to read; a null result means nothing was stored or the
        // read failed.
        byte[] rms = accessRecord(true, null, "rank");

        if (rms == null) {
            return false;
        }

        rankNames = new String[6];
        rankScores = new int[6];

        try {
            ByteArrayInputStream bain = new ByteArrayInputStream(rms);
            DataInputStream in = new DataInputStream(bain);

            // Reads name/score pairs in the order saveRanks writes them.
            for (int i = 0; i < (rankNames.length - 1); i++) {
                rankNames[i] = in.readUTF();
                rankScores[i] = in.readInt();
            }

            bain.close();
            in.close();
        } catch (Exception e) {
        }
        return true;
    }

    public void resetGame() {

        GameUtils.SCORE = 0;
        // MAP_INDEX is set one below LAYOUT.
        GameUtils.MAP_INDEX = (byte) (GameUtils.LAYOUT - 1);
        paused = true;

        GameUtils.BASE = new Enemy(-20, 80);
        GameUtils.LIVES = GameUtils.START_LIVES;
    }

    protected void paint(Graphics g) {
        Graphics bbg;
        // Drawing the whole frame off-screen first and copying it in one drawImage means the
        // display never shows a frame half drawn.
        bbg = backBuffer.getGraphics();
        currentScreen.paint(bbg);
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void run() {
        Thread t = Thread.currentThread();

        // The loop runs only while this thread is the one held in the field; stopThread or a new
        // startThread makes the check fail after the current frame.
        while (t == this.thread) {
            try {
                GameUtils.ROUND++;

                // ROUND counts 1 to 119 and wraps back to 0.
                if (GameUtils.ROUND == 120) {
                    GameUtils.ROUND = 0;
                }
                // Get start a frame

                frameTime = System.currentTimeMillis();

                // Update & repaint the display

                if (isShown()) {
                    repaint();
                    // Waits until the paint has finished, so the timing below includes drawing.
                    serviceRepaints();

                }
                // Calc frame & required sleep time

                frameTime = (System.currentTimeMillis() - frameTime);

                // With frameDelay 100 and a frame that took 30 ms, the thread waits 70 ms; a frame
                // of 100 ms or more only yields.
                if (frameTime < (long) frameDelay) {
                    synchronized (this) {
                        this.wait((long) (frameDelay - frameTime));
                    }
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads record 1 of the named store when f is true; when f is false, replaces the store's
     * contents with in. Any record-store error is swallowed, and the call then returns null.
     */
    public static final byte[] accessRecord(boolean f, byte[] in, String name) {
        RecordStore rs = null;

        byte[] out = null;
        // A write with no data does nothing.
        if ((in == null) && !f) {
            return null;
        }

        // Deleting the store before a write means the reopened store is empty, so the data is
        // added as its first record.
        if (!f) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }

        try {
            // Opening with create set to true also creates an empty store on a read, which then
            // gives null.
            rs = RecordStore.openRecordStore(name, true);

            if (rs.getNumRecords() == 0) {
                if (!f) {
                    rs.addRecord(in, 0, in.length);
                }
            } else {
                if (f) {
                    out = rs.getRecord(1);
                } else {
                    rs.setRecord(1, in, 0, in.length);
                }
            }

        } catch (Exception e) {
        } finally {
            // Closing in finally releases the store whether or not the read or write threw.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        // Only a read of a non-empty store returns data; every write returns null.
        return out;
    }

    protected void saveRanks() {

        // Sorts all six entries into descending score order, then writes only the first five, so
        // the lowest score is dropped.
        sortRanks(0, (rankNames.length - 1));

        try {
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baout);

            for (int i = 0; i < (rankNames.length - 1); i++) {
                out.writeUTF(rankNames[i]);
                out.writeInt(rankScores[i]);
            }
            accessRecord(false, baout.toByteArray(), "rank");
            out.close();
            baout.close();

        } catch (Exception e) {
        }
    }

    /**
     * previousScreen is stored before the switch, and enter(n) runs after currentScreen is
     * updated, so the new screen is already current during its enter.
     */
    public void setScreen(BaseScreen screen, byte n) {
        previousScreen = currentScreen;
        currentScreen = screen;
        currentScreen.enter(n);
    }

    /**
     * Quicksort in descending score order that moves names along with scores. With scores {1000,
     * 30000, 5000}, the pivot is 1000: indexes 0 and 2 swap to give {5000, 30000, 1000}, then the
     * range 0..1 swaps to {30000, 5000, 1000}.
     */
    protected void sortRanks(int left, int right) {
        int l_hold = left;
        int r_hold = right;
        int pivot = rankScores[left];

        while (left < right) {
            // Stops at the first score not above the pivot; the pivot itself stops the scan, so it
            // cannot run past the range.
            while ((rankScores[left] > pivot)) {
                left++;
            }

            while ((rankScores[right] < pivot)) {
                right--;
            }

            // After a swap both ends move inward, so equal scores cannot make the loop spin.
            if (left <= right) {
                int tmp;
                tmp = rankScores[left];
                rankScores[left] = rankScores[right];
                rankScores[right] = tmp;

                String strTmp;
                strTmp = rankNames[left];
                rankNames[left] = rankNames[right];
                rankNames[right] = strTmp;
                left++;
                right--;
            }
        }

        // Recurses only into sides with more than one entry.
        if (right > l_hold) {
            sortRanks(l_hold, right);
        }

        if (left < r_hold) {
            sortRanks(left, r_hold);
        }
    }

    /**
     * Ends the loop in run() without interrupting it; any wait or frame already under way finishes
     * first.
     */
    public synchronized void stopThread() {
        thread = null;
    }
}
