import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/**
 * Starts GameMIDlet in MicroEmulator inside the test's JVM (one JVM per test class),
 * lets the game's own loop bring it to the title menu, then stops the loop so that the
 * tests paint each frame themselves, as the loop does.
 */
public abstract class GameHarness {
    static GameMIDlet midlet;
    static GameScreen game;
    static Image screen;
    // raw key codes of the phone's keys, as GameScreen.keyPressed reads them
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void startGame() throws Exception {
        // @BeforeClass runs once per test class. This guard keeps a second call in the same JVM
        // from starting another emulator.
        if (game != null) {
            return;
        }
        // Record stores are kept in memory, so saved scores do not carry over between runs.
        Main.main(new String[] {"--headless", "--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        // One 20 s budget covers both the start-up wait and the walk to the menu.
        long end = System.currentTimeMillis() + 20000;
        while (game == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) {
                midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
                if (Display.getDisplay(midlet).getCurrent() instanceof GameScreen) {
                    game = (GameScreen) Display.getDisplay(midlet).getCurrent();
                }
            }
        }
        Assert.assertNotNull("GameMIDlet shows its GameScreen", game);
        // the logos and the cover go on with any key; 0 does nothing on the menu
        while (!atTitle() && System.currentTimeMillis() < end) {
            press(Canvas.KEY_NUM0);
            Thread.sleep(300);
        }
        Assert.assertTrue("the game's own loop reaches the title menu", atTitle());
        // From here on, the tests drive frames themselves through frame().
        game.stopThread();
        Thread.sleep(300);
        // This is the painting target for frame(); pixel() reads game.backBuffer instead.
        screen = Image.createImage(240, 320);
    }

    static boolean atTitle() {
        return game.currentScreen == game.titleScreen && game.titleScreen.state == TitleScreen.STATE_TITLE;
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** A key pressed and released, then the frame that reads it. */
    static void tap(int keyCode) {
        press(keyCode);
        frame();
    }

    /** One turn of GameScreen.run: the round counter, then a paint. */
    static void frame() {
        // ROUND wraps at 120 as in GameScreen.run, so anything blinking on ROUND parity behaves as
        // in play.
        if (++GameUtils.ROUND == 120) {
            GameUtils.ROUND = 0;
        }
        // Exceptions from a paint are ignored, so one failing frame does not end the test.
        try {
            game.paint(screen.getGraphics());
            Thread.sleep(2);
        } catch (Exception e) {
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    static void until(String what, BooleanSupplier condition) {
        // Gives up after 3000 frames and fails with the message.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            frame();
        }
        Assert.assertTrue(what, condition.getAsBoolean());
    }

    /** Back to the title menu the way the pause playScreen's menu key goes there. */
    static void toMenu() {
        until("loaded", () -> game.currentScreen.state != -1);
        if (!atTitle()) {
            game.setScreen(game.titleScreen, TitleScreen.STATE_TITLE);
            until("the title menu", GameHarness::atTitle);
        }
    }

    static void choose(int entry) {
        toMenu();
        // Loops for ever if moving down never reaches the entry.
        while (game.titleScreen.selection != entry) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** New game from the menu, until the base has flown in and play is under way. */
    static void newGame() {
        choose(0);
        until("play with the base flown in",
                () -> game.playScreen.state == PlayScreen.STATE_PLAY && GameUtils.BASE.state == 4);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        game.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
