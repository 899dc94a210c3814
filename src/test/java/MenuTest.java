import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends GameHarness {

    @Test
    public void upAndDownWrapOverTheSixEntriesAndConfirmOpensOne() {
        toMenu();
        game.playScreen.selection = 0;
        press(UP);
        frame();
        assertEquals(5, game.playScreen.selection);
        press(DOWN);
        frame();
        assertEquals(0, game.playScreen.selection);
        press(DOWN);
        frame();
        press(DOWN);
        frame();
        press(Canvas.KEY_NUM5);
        frame();
        assertEquals("rankings", TitleScreen.STATE_RANKING, game.playScreen.state);
    }

    @Test
    public void rankingsShowTheDefaultsOrWhatTheRecordStoreHolds() throws Exception {
        try {
            RecordStore.deleteRecordStore("rank");
        } catch (Exception e) {
        }
        GameScreen first = new GameScreen(midlet);
        assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"}, java.util.Arrays.copyOf(first.rankNames, 5));
        assertArrayEquals(new int[] {30000, 20000, 10000, 5000, 2000}, java.util.Arrays.copyOf(first.rankScores, 5));
        first.rankNames[5] = "BOB";
        first.rankScores[5] = 15000;
        first.saveRanks();
        GameScreen again = new GameScreen(midlet);
        assertArrayEquals(new String[] {"AAA", "AAA", "BOB", "AAA", "AAA"}, java.util.Arrays.copyOf(again.rankNames, 5));
        assertEquals(15000, again.rankScores[2]);

        choose(2);
        assertEquals(TitleScreen.STATE_RANKING, game.playScreen.state);
        press(RIGHT_SOFT);
        frame();
        assertTrue("back to the menu", atTitle());
    }

    @Test
    public void nameEntryWritesTheLettersAndFilesTheScoreInOrder() {
        GameUtils.SCORE = game.rankScores[0] - 1;
        game.setScreen(game.playScreen, TitleScreen.STATE_NAME_ENTRY);
        until("name entry", () -> game.playScreen.state == TitleScreen.STATE_NAME_ENTRY);
        press(LEFT);
        frame();
        assertEquals("wraps to the delete cell", 27, game.stateIndex);
        press(DOWN);
        frame();
        assertEquals("wraps down the grid", 6, game.stateIndex);
        press(UP);
        frame();
        press(RIGHT);
        frame();
        assertEquals(0, game.stateIndex);
        press(FIRE);
        frame();
        press(RIGHT);
        frame();
        press(RIGHT);
        frame();
        press(Canvas.KEY_NUM5);
        frame();
        assertArrayEquals(new char[] {'A', 'C', '_'}, game.charBuffer);
        press(LEFT);
        frame();
        press(LEFT);
        frame();
        press(LEFT);
        frame();
        press(LEFT_SOFT);
        frame();
        assertEquals("the delete cell steps back", 1, game.charIndex);
        press(LEFT);
        frame();
        press(LEFT_SOFT);
        frame();
        press(UP);
        frame();
        press(FIRE);
        frame();
        assertArrayEquals(new char[] {'A', '_', 'T'}, game.charBuffer);
        press(RIGHT_SOFT);
        frame();
        assertEquals("the rankings", TitleScreen.STATE_RANKING, game.playScreen.state);
        assertEquals("A_T", game.rankNames[1]);
        assertEquals(GameUtils.SCORE, game.rankScores[1]);
        for (int i = 1; i < 5; i++) {
            assertTrue(game.rankScores[i - 1] >= game.rankScores[i]);
        }
        assertEquals("kept for the next start", "A_T", new GameScreen(midlet).rankNames[1]);
    }

    @Test
    public void optionsTurnTheMusicOnAndOff() {
        choose(3);
        assertEquals(TitleScreen.STATE_OPTIONS, game.playScreen.state);
        press(RIGHT);
        frame();
        assertFalse(GameUtils.ENABLED);
        press(FIRE);
        frame();
        newGame();
        assertFalse("no music with sound off", game.music.playing);
        press(RIGHT_SOFT);
        frame();
        press(LEFT_SOFT);
        frame();
        choose(3);
        press(LEFT);
        frame();
        assertTrue(GameUtils.ENABLED);
        press(LEFT_SOFT);
        frame();
        choose(1);
        until("back in play", () -> game.currentScreen == game.overlay && game.overlay.state == GameScreen2.STATE_PLAY);
        assertTrue("the music plays", game.music.playing);
        press(RIGHT_SOFT);
        frame();
        assertFalse(game.music.playing);
    }

    @Test
    public void helpScrollsBetweenItsEndsAndLeadsBack() {
        choose(4);
        assertEquals(TitleScreen.STATE_HELP, game.playScreen.state);
        press(UP);
        frame();
        assertEquals(0, game.playScreen.scrollY);
        int last = -1;
        while (last != game.playScreen.scrollY) {
            last = game.playScreen.scrollY;
            press(DOWN);
            frame();
        }
        assertTrue("scrolled to the end", last > 0);
        press(RIGHT_SOFT);
        frame();
        assertTrue(atTitle());
        choose(4);
        press(FIRE);
        frame();
        assertTrue(atTitle());
    }

    @Test
    public void theHostsPauseStopsTheLoopAndStartGoesOnWhereItWas() throws Exception {
        toMenu();
        BaseScreen where = game.currentScreen;
        game.startThread();
        Thread.sleep(400);
        midlet.pauseApp();
        Thread.sleep(300);
        byte round = GameUtils.ROUND;
        Thread.sleep(400);
        assertEquals("stopped", round, GameUtils.ROUND);
        midlet.startApp();
        Thread.sleep(400);
        assertNotEquals("running again", round, GameUtils.ROUND);
        assertSame(game, midlet.display.getCurrent());
        assertSame(where, game.currentScreen);
        game.stopThread();
        Thread.sleep(300);
    }
}
