/*
 * Tests the title menu and the screens it opens: wrapping selection, rankings kept in the "rank"
 * record store, name entry, sound options, help scrolling, and the host's pause and start. The
 * game and its GameScreen are static and shared by every test, so most tests first return to the
 * menu through toMenu or choose. Each tap is a press and release followed by one painted frame, so
 * a key's effect can be asserted straight after it. The last test runs the real thread and stops
 * it again, so later tests can go back to driving frames by hand.
 */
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
        // Selection is forced to 0 so that the UP tap has to wrap to the last index, 5, whatever
        // an earlier test left selected.
        game.titleScreen.selection = 0;
        tap(UP);
        assertEquals(5, game.titleScreen.selection);
        tap(DOWN);
        assertEquals(0, game.titleScreen.selection);
        tap(DOWN);
        tap(DOWN);
        // Two DOWN taps from 0 land on entry 2, and key 5 confirms it the way FIRE does in choose.
        tap(Canvas.KEY_NUM5);
        assertEquals("rankings", TitleScreen.STATE_RANKING, game.titleScreen.state);
    }

    @Test
    public void rankingsShowTheDefaultsOrWhatTheRecordStoreHolds() throws Exception {
        // Deleting the store first makes the next GameScreen fall back to its default ranks; if
        // the store does not exist yet, the exception is ignored.
        try {
            RecordStore.deleteRecordStore("rank");
        } catch (Exception e) {
        }
        GameScreen first = new GameScreen(midlet);
        assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"}, java.util.Arrays.copyOf(first.rankNames, 5));
        assertArrayEquals(new int[] {30000, 20000, 10000, 5000, 2000}, java.util.Arrays.copyOf(first.rankScores, 5));
        // Slot 5 is the one past the five shown ranks; after saving and reloading, 15000 is
        // expected to sit third, between 20000 and 10000, with its name beside it.
        first.rankNames[5] = "BOB";
        first.rankScores[5] = 15000;
        first.saveRanks();
        // A second GameScreen reads back what saveRanks wrote, which stands in for the next start
        // of the game.
        GameScreen again = new GameScreen(midlet);
        assertArrayEquals(new String[] {"AAA", "AAA", "BOB", "AAA", "AAA"}, java.util.Arrays.copyOf(again.rankNames, 5));
        assertEquals(15000, again.rankScores[2]);

        choose(2);
        assertEquals(TitleScreen.STATE_RANKING, game.titleScreen.state);
        tap(RIGHT_SOFT);
        assertTrue("back to the menu", atTitle());
    }

    @Test
    public void nameEntryWritesTheLettersAndFilesTheScoreInOrder() {
        // One point below the top score still beats the fifth rank, so name entry accepts it, and
        // it is expected to be filed second.
        GameUtils.SCORE = game.rankScores[0] - 1;
        game.setScreen(game.titleScreen, TitleScreen.STATE_NAME_ENTRY);
        until("name entry", () -> game.titleScreen.state == TitleScreen.STATE_NAME_ENTRY);
        // LEFT from cell 0 wraps to cell 27, the delete cell, and DOWN from there wraps round to
        // cell 6.
        tap(LEFT);
        assertEquals("wraps to the delete cell", 27, game.stateIndex);
        tap(DOWN);
        assertEquals("wraps down the grid", 6, game.stateIndex);
        tap(UP);
        tap(RIGHT);
        assertEquals(0, game.stateIndex);
        // FIRE on cell 0 writes 'A', and key 5 on cell 2 writes 'C'.
        tap(FIRE);
        tap(RIGHT);
        tap(RIGHT);
        tap(Canvas.KEY_NUM5);
        assertArrayEquals(new char[] {'A', 'C', '_'}, game.charBuffer);
        tap(LEFT);
        tap(LEFT);
        tap(LEFT);
        // Three LEFTs from cell 2 pass 1 and 0 and wrap to 27, where the left soft key deletes the
        // 'C', bringing charIndex back to 1.
        tap(LEFT_SOFT);
        assertEquals("the delete cell steps back", 1, game.charIndex);
        // The later assertion fits cells 0 to 25 holding A to Z: the soft key on cell 26 writes
        // '_', and UP from there reaches cell 19, 'T'.
        tap(LEFT);
        tap(LEFT_SOFT);
        tap(UP);
        tap(FIRE);
        assertArrayEquals(new char[] {'A', '_', 'T'}, game.charBuffer);
        tap(RIGHT_SOFT);
        assertEquals("the rankings", TitleScreen.STATE_RANKING, game.titleScreen.state);
        assertEquals("A_T", game.rankNames[1]);
        assertEquals(GameUtils.SCORE, game.rankScores[1]);
        for (int i = 1; i < 5; i++) {
            assertTrue(game.rankScores[i - 1] >= game.rankScores[i]);
        }
        // A fresh GameScreen shows that the filed name was written to the record store, not only
        // to this screen's arrays.
        assertEquals("kept for the next start", "A_T", new GameScreen(midlet).rankNames[1]);
    }

    @Test
    public void optionsTurnTheMusicOnAndOff() {
        // RIGHT turns the sound off and FIRE leaves the options; newGame then checks that play
        // starts without music.
        choose(3);
        assertEquals(TitleScreen.STATE_OPTIONS, game.titleScreen.state);
        tap(RIGHT);
        assertFalse(GameUtils.SOUND_ON);
        tap(FIRE);
        newGame();
        assertFalse("no music with sound off", game.music.playing);
        // The right soft key pauses play, and the left soft key goes from the pause to the menu,
        // where the options are opened again to turn the sound back on.
        tap(RIGHT_SOFT);
        tap(LEFT_SOFT);
        choose(3);
        tap(LEFT);
        assertTrue(GameUtils.SOUND_ON);
        tap(LEFT_SOFT);
        // Entry 1 continues the paused game, and the music should now start because sound is on
        // again.
        choose(1);
        until("back in play", () -> game.currentScreen == game.playScreen && game.playScreen.state == PlayScreen.STATE_PLAY);
        assertTrue("the music plays", game.music.playing);
        tap(RIGHT_SOFT);
        assertFalse(game.music.playing);
        // A MIDI resource that is not on the classpath must leave playing false once play is
        // called.
        MidiSound missing = new MidiSound("/missing.mid");
        missing.play(true);
        assertFalse("a tune that is not there plays nothing", missing.playing);
    }

    @Test
    public void helpScrollsBetweenItsEndsAndLeadsBack() {
        choose(4);
        assertEquals(TitleScreen.STATE_HELP, game.titleScreen.state);
        tap(UP);
        assertEquals(0, game.titleScreen.scrollY);
        int last = -1;
        // DOWN is tapped until scrollY stops changing, which marks the bottom; last then holds
        // that final offset.
        while (last != game.titleScreen.scrollY) {
            last = game.titleScreen.scrollY;
            tap(DOWN);
        }
        assertTrue("scrolled to the end", last > 0);
        tap(RIGHT_SOFT);
        assertTrue(atTitle());
        choose(4);
        // Besides the right soft key, FIRE also leads from help back to the menu.
        tap(FIRE);
        assertTrue(atTitle());
    }

    @Test
    public void theHostsPauseStopsTheLoopAndStartGoesOnWhereItWas() throws Exception {
        toMenu();
        BaseScreen where = game.currentScreen;
        // Here the real thread runs, so ROUND is sampled twice across a sleep to see whether the
        // loop is turning.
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
        // startApp must bring back the same canvas and screen rather than start over, and the
        // thread is stopped again afterwards so later tests keep driving frames themselves.
        assertSame(where, game.currentScreen);
        game.stopThread();
        Thread.sleep(300);
    }
}
