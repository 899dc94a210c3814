/*
 * Tests the game's rules by calling GameUtils and the unit classes directly, mostly without
 * frames: rank sorting, text wrapping, the string table, damage to units and to the base, pickup
 * movement, and fire levels. Tests that damage or move units first put a fresh Enemy in
 * GameUtils.BASE, and droppedKinds reads and clears the effect pool between checks, so each
 * assertion sees only the drops it caused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class RulesTest extends GameHarness {

    /**
     * The pickup kinds in the order of their EFFECTS slots; the array is sized by EFFECT_COUNT,
     * and the slots and the count are cleared so the next check starts empty.
     */
    static int[] droppedKinds() {
        int[] kinds = new int[GameUtils.EFFECT_COUNT];
        for (int i = 0, n = 0; i < GameUtils.EFFECTS.length; i++) {
            if (GameUtils.EFFECTS[i] != null) {
                kinds[n++] = GameUtils.EFFECTS[i].kind;
                GameUtils.EFFECTS[i] = null;
            }
        }
        GameUtils.EFFECT_COUNT = 0;
        return kinds;
    }

    @Test
    public void sortRanksOrdersScoresDescendingAndNamesFollowTheirScores() {
        GameScreen ranks = new GameScreen(midlet);
        // The newcomer scores fall above every rank, between two ranks, on an equal score, and
        // below every rank; names must move with their scores, so B stays at 20000.
        int[] newcomers = {40000, 15000, 10000, 100};
        for (int score : newcomers) {
            ranks.rankNames = new String[] {"A", "B", "C", "D", "E", "NEW"};
            ranks.rankScores = new int[] {30000, 20000, 10000, 5000, 2000, score};
            ranks.sortRanks(0, 5);
            for (int i = 1; i < 6; i++) {
                assertTrue(ranks.rankScores[i - 1] >= ranks.rankScores[i]);
            }
            int at = java.util.Arrays.asList(ranks.rankNames).indexOf("NEW");
            assertEquals(score, ranks.rankScores[at]);
            assertEquals(20000, ranks.rankScores[java.util.Arrays.asList(ranks.rankNames).indexOf("B")]);
        }
    }

    @Test
    public void wrapTextBreaksAtWordsWithinTheWidthAndKeepsBlankLines() {
        Font font = game.smallFont;
        // One pixel short of "alpha beta gamma" forces the break before "gamma"; the first line
        // keeps its trailing space, and "\n\n" gives an empty line.
        int width = font.stringWidth("alpha beta gamma") - 1;
        assertArrayEquals(new String[] {"alpha beta ", "gamma delta", "", "omega"},
                GameUtils.wrapText("alpha beta gamma delta\n\nomega", width, font, true));
        // With the flag false, a word with no spaces is cut into lines of three letters to fit.
        assertArrayEquals(new String[] {"aaa", "aaa"}, GameUtils.wrapText("aaaaaa", font.stringWidth("aaa"), font, false));
        assertNull(GameUtils.wrapText(null, width, font, true));
        assertArrayEquals(new String[] {""}, GameUtils.wrapText("", width, font, true));
    }

    @Test
    public void theStringTableReadsCommentsLineBreaksEscapesAndItsEnd() {
        assertArrayEquals(new String[] {"plain", "half", "two\nlines", "a/b and \\x", "last"},
                GameUtils.loadStrings("/strings.txt"));
    }

    @Test
    public void damageHurtsThenDestroysForScoreAndMidBossesAlwaysDrop() {
        GameUtils.BASE = new Enemy(-20, 80);
        Enemy small = new Enemy(0, (byte) 0);
        short hp = small.hp;
        GameUtils.damageUnit(small, (byte) 1);
        assertEquals(hp - 1, small.hp);
        // One point of damage takes 1 HP and starts 3 hurt frames; a hit while the cooldown is 1
        // must not restart it.
        assertEquals("hurt frames", 3, small.cooldown);
        small.cooldown = 1;
        GameUtils.damageUnit(small, (byte) 1);
        assertEquals("already hurt", 1, small.cooldown);
        int score = GameUtils.SCORE;
        // A hit of 100 destroys it, moving it to state 6 and adding exactly its points.
        GameUtils.damageUnit(small, (byte) 100);
        assertEquals("explodes", 6, small.state);
        assertEquals(score + small.points, GameUtils.SCORE);
        droppedKinds();

        // With 1 HP, kinds 6, 7 and 8 each die from one hit; they drop pickup kinds 0, 1 and 2
        // respectively, each together with a kind-3 pickup.
        int[][] drops = {{0, 3}, {1, 3}, {2, 3}};
        for (int kind = 6; kind <= 8; kind++) {
            Enemy midBoss = new Enemy(10, (byte) kind);
            midBoss.hp = 1;
            GameUtils.damageUnit(midBoss, (byte) 1);
            assertArrayEquals(drops[kind - 6], droppedKinds());
        }
    }

    @Test
    public void theBaseIsSparedDuringABombHurtOtherwiseAndDestroyedAtZero() {
        Enemy base = GameUtils.BASE = new Enemy(-20, 80);
        short hp = base.hp;
        // While BOMB_TIMER is above zero the base takes no damage; at zero, 5 damage takes 5 HP
        // and starts 9 blinking frames.
        GameUtils.BOMB_TIMER = 3;
        GameUtils.damageBase((byte) 5);
        assertEquals(hp, base.hp);
        GameUtils.BOMB_TIMER = 0;
        GameUtils.damageBase((byte) 5);
        assertEquals(hp - 5, base.hp);
        assertEquals("blinks", 9, base.cooldown);
        // Damage larger than the HP left stops HP at 0 and puts the base in state 6.
        GameUtils.damageBase((byte) 100);
        assertEquals(0, base.hp);
        assertEquals(6, base.state);
    }

    @Test
    public void itemsBounceOffTheEdgesThenLeaveWhileScoreItemsDriftOut() {
        GameUtils.BASE = new Enemy(-20, 80);
        GameUtils.BASE.state = 0;
        // The item starts 1000 in from the right edge and moves right at 300, so its first update
        // bounces it and sets bounces to 5; further updates run the bounces down to 0 and let it
        // leave the screen.
        Pickup item = new Pickup(GameUtils.SCREEN_WIDTH_FIXED - 1000, 160 << 7, 0, 10);
        item.velocityX = 300;
        item.update();
        assertTrue("bounced off the right edge", item.velocityX < 0);
        assertEquals(5, item.bounces);
        for (int i = 0; i < 5000 && item.state != 0; i++) {
            item.update();
        }
        assertEquals(0, item.bounces);
        assertEquals("left the screen", 0, item.state);
        assertTrue(item.isOffScreen());

        // A score pickup has no bounce to wait for: it must end with velocityX at -256 and drift
        // out past the left edge.
        Pickup points = new Pickup(GameUtils.SCREEN_WIDTH_FIXED - 1000, 300 << 7, 3, 500);
        for (int i = 0; i < 5000 && points.state != 0; i++) {
            points.update();
        }
        assertEquals(-256, points.velocityX);
        assertTrue(points.posX + points.halfWidth < 0);
    }

    @Test
    public void fireItemsRaiseEachFormsWeaponUpToTheThirdLevel() {
        Enemy base = GameUtils.BASE = new Enemy(-20, 80);
        // As the plane, three fire pickups stop POWER at 2; as the robot, three more add 20, which
        // gives 22, so the units digit keeps the plane's level and the tens digit the robot's.
        for (int i = 0; i < 3; i++) {
            base.powerUp();
        }
        assertEquals(2, GameUtils.POWER);
        GameUtils.BASE_LEVEL = 1;
        for (int i = 0; i < 3; i++) {
            base.powerUp();
        }
        assertEquals(22, GameUtils.POWER);
    }
}
