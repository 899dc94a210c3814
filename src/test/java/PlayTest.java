/*
 * Tests play, driving each frame by hand through the harness. The helpers set up situations
 * directly in GameUtils' static state: firstEnemy waits for a unit, shootBase moves an enemy shot
 * onto the base, loseLife drops the base to 1 HP before that shot, and clearStage empties the
 * stage's remaining groups and units. Tests assert on raw state codes: the base is 5 while flying
 * in, 4 in play, and 6 while exploding. Each test begins with newGame or choose, which goes
 * through the menu first, so it does not depend on the state an earlier test left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends GameHarness {

    /**
     * This waits until the unit count is positive, then returns the first unit in state 1; if no
     * unit is in that state, the search runs again.
     */
    static Enemy firstEnemy() {
        until("an enemy on screen", () -> GameUtils.UNIT_COUNT > 0);
        for (int i = 0; i < GameUtils.UNITS.length; i++) {
            if (GameUtils.UNITS[i] != null && GameUtils.UNITS[i].state == 1) {
                return GameUtils.UNITS[i];
            }
        }
        return firstEnemy();
    }

    /**
     * True when some bullet of the given kind has hunting set; the tests pass parts[0]'s and
     * parts[1]'s shot kinds to tell the gun's shots from the missiles.
     */
    static boolean shotOfKind(int kind) {
        for (int i = 0; i < GameUtils.BULLETS.length; i++) {
            if (GameUtils.BULLETS[i] != null && GameUtils.BULLETS[i].kind == kind && GameUtils.BULLETS[i].hunting) {
                return true;
            }
        }
        return false;
    }

    /** A shot of the enemy's, moved onto the base. */
    static void shootBase(Enemy enemy) {
        // fireAt gives an index into ENEMY_BULLETS, and the shot is moved onto the base so that it
        // meets the base during the very next frame, without travelling there.
        Unit shot = GameUtils.ENEMY_BULLETS[enemy.fireAt(-1)];
        shot.posX = GameUtils.BASE.posX;
        shot.posY = GameUtils.BASE.posY;
        frame();
    }

    /**
     * State 4 with zero cooldown is the base in play and no longer blinking, so the next hit
     * counts.
     */
    static void untilVulnerable() {
        until("the base stops blinking", () -> GameUtils.BASE.state == 4 && GameUtils.BASE.cooldown == 0);
    }

    static void loseLife() {
        Enemy enemy = firstEnemy();
        untilVulnerable();
        // With 1 HP left, a single shot ends this life.
        GameUtils.BASE.hp = 1;
        shootBase(enemy);
    }

    /** Ends the stage as if its last group had gone. */
    static void clearStage() {
        // firstEnemy makes sure the stage has begun spawning; pointing currentGroup at the last
        // LEVEL_DATA group, turning spawning off and setting every unit to state 0 leaves nothing
        // on screen and nothing to come.
        firstEnemy();
        game.playScreen.currentGroup = (byte) (GameUtils.LEVEL_DATA.length - 1);
        game.playScreen.spawning = false;
        for (int i = 0; i < GameUtils.UNITS.length; i++) {
            if (GameUtils.UNITS[i] != null) {
                GameUtils.UNITS[i].state = 0;
            }
        }
    }

    @Test
    public void newGameCountsDownStageOneThenTheBaseFliesInWithItsHud() {
        // A leftover score shows that a new game resets it to 0.
        GameUtils.SCORE = 1234;
        choose(0);
        until("the stage countdown", () -> game.playScreen.state == PlayScreen.STATE_STAGE_INTRO);
        assertEquals(0, GameUtils.SCORE);
        assertEquals(0, GameUtils.MAP_INDEX);
        until("play", () -> game.playScreen.state == PlayScreen.STATE_PLAY);
        assertEquals("flying in", 5, GameUtils.BASE.state);
        int startX = GameUtils.BASE.posX;
        until("the base flown in", () -> GameUtils.BASE.state == 4);
        assertTrue(GameUtils.BASE.posX > startX);
        assertEquals(GameUtils.START_LIVES, GameUtils.LIVES);
        // The frame painted last left the back buffer with the HP bar, and pixel (27, 4) is
        // expected to be pure green.
        assertEquals("the HP bar", 0x00FF00, pixel(27, 4));
    }

    @Test
    public void keysMoveTheBaseWithinItsLimitsWhileItFiresByItself() {
        newGame();
        int x = GameUtils.BASE.posX;
        // keyPressed without a release holds LEFT across frames; after 3 frames the base must have
        // moved more than two steps.
        game.keyPressed(LEFT);
        frames(3);
        assertTrue("a held key keeps moving", GameUtils.BASE.posX < x - 2 * GameUtils.MOVE_STEP);
        // Ten more frames reach the left limit, so the one frame after that must leave posX
        // unchanged.
        frames(10);
        int left = GameUtils.BASE.posX;
        frame();
        game.keyReleased(LEFT);
        assertEquals("stopped at the left limit", left, GameUtils.BASE.posX);
        assertTrue(left > 0 && left <= 1280);
        // Holding key 2 for 40 frames must bring posY to rest within one MOVE_STEP of 4480, at or
        // below it.
        game.keyPressed(Canvas.KEY_NUM2);
        frames(40);
        game.keyReleased(Canvas.KEY_NUM2);
        assertTrue(GameUtils.BASE.posY <= 4480 && GameUtils.BASE.posY > 4480 - GameUtils.MOVE_STEP);
        // No fire key was pressed, yet shots of both parts' kinds are on screen.
        assertTrue("the gun's shots", shotOfKind(GameUtils.BASE.parts[0].shotKind));
        assertTrue("the missiles", shotOfKind(GameUtils.BASE.parts[1].shotKind));
    }

    @Test
    public void wavesSpawnInOrderAndAShotThatKillsAddsTheScore() {
        newGame();
        Enemy enemy = firstEnemy();
        // The first enemy spawned is expected to have the kind in LEVEL_DATA[0][1][0].
        assertEquals("the first group's first row", GameUtils.LEVEL_DATA[0][1][0], enemy.kind2);
        int x = enemy.posX;
        frame();
        assertTrue("moves by its pattern", enemy.posX < x);
        // The enemy is placed level with the base and ahead of it, with no vertical speed, so the
        // base's automatic fire reaches it without the loop waiting on its pattern.
        enemy.posX = GameUtils.BASE.posX + (110 << 7);
        enemy.posY = GameUtils.BASE.posY;
        enemy.velocityY = 0;
        short hp = enemy.hp;
        int score = GameUtils.SCORE;
        until("hit by a shot", () -> enemy.hp < hp);
        // Either the hurt cooldown is running, or the shot already took the last HP and the enemy
        // is in state 6.
        assertTrue("the hurt frames", enemy.cooldown > 0 || enemy.state == 6);
        until("destroyed", () -> enemy.state == 6);
        // At least the enemy's points are added; other kills in the same frames can add more.
        assertTrue(GameUtils.SCORE >= score + enemy.points);
        until("gone after its blast", () -> enemy.state == 0);
    }

    @Test
    public void keyFiveTurnsThePlaneIntoTheRobotAndBack() {
        newGame();
        short planeHeight = GameUtils.BASE.halfHeight;
        tap(Canvas.KEY_NUM5);
        // BASE_LEVEL is 3 while turning into the robot and 1 once it is the robot; it is 2 while
        // turning back, and 0 as the plane.
        assertEquals("transforming", 3, GameUtils.BASE_LEVEL);
        until("the robot", () -> GameUtils.BASE_LEVEL == 1);
        assertTrue(GameUtils.BASE.halfHeight > planeHeight);
        until("the robot's shots", () -> shotOfKind(GameUtils.BASE.parts[0].shotKind));
        tap(Canvas.KEY_NUM5);
        assertEquals(2, GameUtils.BASE_LEVEL);
        until("the plane", () -> GameUtils.BASE_LEVEL == 0);
        assertEquals(planeHeight, GameUtils.BASE.halfHeight);
    }

    @Test
    public void keyNineSpendsABombThatClearsShotsAndHurtsEveryEnemy() {
        newGame();
        // The test waits for an enemy shot while the base is in play, so that the bomb has shots
        // to clear.
        until("an enemy shot", () -> GameUtils.ENEMY_BULLET_COUNT > 0 && GameUtils.BASE.state == 4);
        Enemy enemy = firstEnemy();
        short hp = enemy.hp;
        byte bombs = GameUtils.BOMBS;
        tap(Canvas.KEY_NUM9);
        assertEquals(bombs - 1, GameUtils.BOMBS);
        assertTrue("the blasts show", GameUtils.BOMB_TIMER > 0);
        assertEquals(0, GameUtils.ENEMY_BULLET_COUNT);
        for (int i = 0; i < GameUtils.ENEMY_BULLETS.length; i++) {
            assertNull(GameUtils.ENEMY_BULLETS[i]);
        }
        // The bomb must take at least 5 HP from an enemy that is on screen.
        assertTrue(enemy.hp <= hp - 5);
    }

    @Test
    public void pickupsHealBombFireAndScore() {
        newGame();
        // With HP lowered first, a heal pickup of value 10 dropped right on the base is taken in
        // the next frame and must bring HP to 20.
        GameUtils.damageBase((byte) 8);
        int x = GameUtils.BASE.posX;
        int y = GameUtils.BASE.posY;
        GameUtils.addEffect(x, y, 0, 10);
        frame();
        assertEquals("HP up to 20", 20, GameUtils.BASE.hp);
        // A pixel 59 to the right of the bar's start turns green again once HP is back up.
        assertEquals("the HP bar follows", 0x00FF00, pixel(26 + 59, 4));
        byte bombs = GameUtils.BOMBS;
        GameUtils.addEffect(x, y, 1, 1);
        frame();
        assertEquals(bombs + 1, GameUtils.BOMBS);
        // Three fire pickups take the plane's level, the units digit of POWER, up to 2.
        for (int i = 0; i < 3; i++) {
            GameUtils.addEffect(x, y, 2, 0);
            frame();
        }
        assertEquals("fire, up to the third level", 2, GameUtils.POWER % 10);
        int score = GameUtils.SCORE;
        GameUtils.addEffect(x, y, 3, 700);
        frame();
        assertTrue(GameUtils.SCORE >= score + 700);
        // The score pickup is expected to stay in state 2 to show its points, and to be gone, in
        // state 0, ten frames later.
        Pickup shown = null;
        for (int i = 0; i < GameUtils.EFFECTS.length; i++) {
            if (GameUtils.EFFECTS[i] != null && GameUtils.EFFECTS[i].state == 2) {
                shown = GameUtils.EFFECTS[i];
            }
        }
        assertNotNull("its points show where it was taken", shown);
        frames(10);
        assertEquals(0, shown.state);
    }

    @Test
    public void hitsTakeHpLivesRespawnAndTheLastLifeEndsTheGame() {
        newGame();
        Enemy enemy = firstEnemy();
        untilVulnerable();
        short hp = GameUtils.BASE.hp;
        shootBase(enemy);
        assertTrue(GameUtils.BASE.hp < hp);
        assertTrue("blinks", GameUtils.BASE.cooldown > 0);
        short hurt = GameUtils.BASE.hp;
        // A second shot during the blinking must leave HP unchanged.
        shootBase(enemy);
        assertEquals("no harm while blinking", hurt, GameUtils.BASE.hp);

        // The old base is kept so the test can see it explode and then be replaced by a new base
        // that flies in, at the cost of one life.
        Enemy base = GameUtils.BASE;
        byte lives = GameUtils.LIVES;
        loseLife();
        assertEquals("explodes", 6, base.state);
        until("a new base", () -> GameUtils.BASE != base);
        assertEquals(lives - 1, GameUtils.LIVES);
        assertEquals("flies in", 5, GameUtils.BASE.state);

        // In the first pass a score of 0 ends the game on the title menu; in the second a new game
        // with one point above the fifth rank must lead to name entry.
        for (int made = 0; made < 2; made++) {
            if (made == 1) {
                newGame();
            }
            GameUtils.LIVES = 1;
            GameUtils.SCORE = made == 1 ? game.rankScores[4] + 1 : 0;
            loseLife();
            until("game over", () -> game.playScreen.state == PlayScreen.STATE_GAME_OVER);
            // Eleven frames pass on the game-over screen before key 0 moves on from it.
            frames(11);
            press(Canvas.KEY_NUM0);
            until("on from game over", () -> game.currentScreen == game.titleScreen && game.titleScreen.state > 0);
            assertEquals(made == 1 ? TitleScreen.STATE_NAME_ENTRY : TitleScreen.STATE_TITLE, game.titleScreen.state);
        }
    }

    @Test
    public void aClearedStageLeadsToTheNextStageAndTheLastToTheWin() {
        newGame();
        clearStage();
        until("the base flies off", () -> GameUtils.BASE.state == 5);
        until("the next countdown", () -> game.playScreen.state == PlayScreen.STATE_STAGE_INTRO);
        assertEquals(1, GameUtils.MAP_INDEX);
        // Moving to stage 2 loads sprite slot 12 and frees slot 11.
        assertNotNull("stage 2's boss", game.enemySprites[12]);
        assertNull(game.enemySprites[11]);
        until("stage 2 play", () -> game.playScreen.state == PlayScreen.STATE_PLAY);
        // LEVEL_DATA now holds stage 2's groups, and the last group's first entry is 22.
        assertEquals(22, GameUtils.LEVEL_DATA[GameUtils.LEVEL_DATA.length - 1][1][0]);
        // With MAP_INDEX set to 4, clearing this stage has to lead to the win screen rather than
        // another countdown.
        GameUtils.MAP_INDEX = 4;
        clearStage();
        until("the win screen", () -> game.playScreen.state == PlayScreen.STATE_WIN);
    }

    @Test
    public void pauseResumesOrGoesToTheMenuWhoseContinueGoesBackIntoTheGame() {
        newGame();
        tap(RIGHT_SOFT);
        assertEquals(PlayScreen.STATE_PAUSE, game.playScreen.state);
        Enemy base = GameUtils.BASE;
        int x = base.posX;
        // While paused, holding RIGHT for five frames must not move the base.
        game.keyPressed(RIGHT);
        frames(5);
        game.keyReleased(RIGHT);
        assertEquals("nothing moves", x, base.posX);
        tap(RIGHT_SOFT);
        assertEquals(PlayScreen.STATE_PLAY, game.playScreen.state);

        // Pause, then the left soft key goes to the menu with continue already selected and the
        // music stopped; FIRE must resume with the very same base object.
        tap(RIGHT_SOFT);
        press(LEFT_SOFT);
        until("the title menu", GameHarness::atTitle);
        assertEquals("continue", 1, game.titleScreen.selection);
        assertFalse(game.music.playing);
        press(FIRE);
        until("back in play", () -> game.currentScreen == game.playScreen && game.playScreen.state == PlayScreen.STATE_PLAY);
        assertSame(base, GameUtils.BASE);

        // Losing focus through hideNotify must pause play as well.
        game.hideNotify();
        assertEquals(PlayScreen.STATE_PAUSE, game.playScreen.state);
    }
}
