import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void theMidletStartsInMicroEmulatorAndReachesTheTitleMenu() {
        // the harness started GameMIDlet headless and let its own loop run through the logos and the cover
        assertTrue(atTitle());
        assertTrue("the menu's art and help text loaded", game.titleScreen.loaded);
    }
}
