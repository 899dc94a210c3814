/*
 * Runs the game's own loop on the title menu, wraps the selection from the first entry up to the
 * sixth, confirms it, and checks that the MIDlet is no longer MicroEmulator's current one and that
 * the round counter has stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

    @Test
    public void theLastMenuEntryStopsTheLoopAndEndsTheMidlet() throws Exception {
        toMenu();
        game.startThread();
        game.titleScreen.selection = 0;
        press(UP);
        Thread.sleep(400);
        assertEquals(5, game.titleScreen.selection);
        press(FIRE);
        Thread.sleep(600);
        assertNotSame("MicroEmulator is back at its launcher", midlet, MIDletBridge.getCurrentMIDlet());
        byte round = GameUtils.ROUND;
        Thread.sleep(400);
        assertEquals("the loop has stopped", round, GameUtils.ROUND);
    }
}
