/*
 * Holds the game's shared static state and the helpers that act on it: the score, lives, bombs and
 * gauge, fixed-size pools of units, bullets and effects, a degree-based sine table, a line-based
 * text resource loader, text wrapping and a few drawing routines. Class initialization allocates
 * the pools and fills STRINGS through loadStrings, which pulls lines with readLine and grows the
 * result with appendString; getString and getStrings later index that array. addUnit and addEffect
 * place objects in the first free slot of their pool. damageUnit hands a killed unit to
 * updateUnitAttack, which spawns its drops through addEffect. The image loaders and addGauge
 * together move GAUGE forward as resources load.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils {

    public static final byte ENEMY_KIND_5 = 5;
    public static final byte KIND_10 = 10;
    public static final byte KIND_1 = 1;
    public static final byte KIND_0 = 0;
    public static final byte KIND_12 = 12;
    public static final byte STATE_0 = 0;
    public static final byte STATE_1 = 1;
    public static final byte STATE_2 = 2;
    public static final byte KIND_14 = 14;
    public static final byte KIND_13 = 13;
    public static final byte KIND_6 = 6;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10_ALT = 10;
    public static final byte KIND_11 = 11;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final boolean FLAG_OFF = false;
    public static final boolean FLAG_ON = true;
    public static final short MAX_SCALE = 300;
    public static final byte MODE_1 = 1;
    public static final byte MODE_0 = 0;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte DIR_1 = 1;
    public static final byte DIR_0 = 0;
    public static final byte DIR_2 = 2;
    public static final byte DIR_4 = 4;
    public static final byte DIR_6 = 6;

    static final int GRID_COLS = 10;
    static final int GRID_ROWS = 12;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_0 = 0;
    public static final int BORDER_WIDTH = 5;
    public static byte START_BOMBS;

    public static final byte LEVEL_5 = 5;
    public static final byte LEVEL_3 = 3;
    public static byte START_LIVES;
    public static final byte LEVEL_10 = 10;
    public static final byte LEVEL_4 = 4;
    public static final int POINTS_PER_HIT = 100;
    public static final byte LEVEL_15 = 15;
    public static final byte LEVEL_16 = 16;
    public static final byte LEVEL_5_ALT = 5;
    public static byte STAGE_COUNT;
    public static byte LIVES;
    public static final byte SLOT_0 = 0;
    public static final byte SLOT_1 = 1;
    public static final byte SLOT_2 = 2;
    public static final byte SLOT_3 = 3;

    public static final boolean DEBUG_OFF = false;
    public static final boolean SOUND_OFF = false;

    // === Screen dimensions ===
    public static int SCREEN_HEIGHT;
    public static int SCREEN_HEIGHT_FIXED;
    public static int SCREEN_WIDTH;
    public static int SCREEN_WIDTH_FIXED;
    /**
     * Quarter-wave table: entry d is the sine of d degrees scaled by 16384, for d from 0 to 90, so
     * entry 30 is 8192 (one half) and entry 90 is 16384. sin and cos fold every angle into this
     * range before they read it.
     */
    public static final short[] COS_TABLE;
    public static final byte ACTION_1 = 1;
    public static final byte ACTION_6 = 6;
    public static final byte ACTION_3 = 3;
    public static final byte ACTION_10 = 10;
    public static final byte ACTION_15 = 15;
    public static final byte ACTION_0 = 0;
    public static final byte ACTION_12 = 12;
    public static final byte ACTION_4 = 4;
    public static final byte ACTION_8 = 8;
    public static final byte ACTION_2 = 2;
    public static final byte ACTION_13 = 13;
    public static final byte ACTION_11 = 11;
    public static final byte ACTION_5 = 5;
    public static final byte ACTION_9 = 9;
    public static final byte ACTION_7 = 7;
    public static final byte ACTION_14 = 14;
    public static final byte ITEM_5 = 5;
    public static final byte ITEM_6 = 6;
    public static final byte ITEM_4 = 4;
    public static final byte ITEM_1 = 1;
    public static final byte ITEM_0 = 0;
    public static final byte EVENT_1 = 1;
    public static final byte EVENT_2 = 2;
    public static final byte EVENT_3 = 3;
    public static final byte EVENT_4 = 4;
    public static final byte EVENT_5 = 5;
    public static final byte EVENT_6 = 6;
    public static final byte EVENT_7 = 7;
    public static final byte EVENT_8 = 8;
    public static final byte EVENT_9 = 9;
    public static final byte EVENT_10 = 10;
    public static final byte EVENT_11 = 11;
    public static final byte EVENT_12 = 12;
    public static final byte EVENT_13 = 13;
    public static final byte EVENT_14 = 14;
    public static final byte EVENT_15 = 15;
    public static final byte EVENT_0 = 0;
    public static final byte LEVEL_100 = 100;
    public static boolean SOUND_ON;
    public static byte DEATH_TIMER;
    public static byte BOMB_TIMER;

    public static byte ROUND = 0;
    public static byte TRANSFORM_FRAME;
    public static Unit[] ENEMY_BULLETS;
    /**
     * A null slot counts as free; addUnit takes the lowest null index and raises UNIT_COUNT.
     */
    public static Enemy[] UNITS;
    public static byte BOMBS;
    public static byte ENEMY_BULLET_COUNT;
    public static byte UNIT_COUNT;

    public static byte EFFECT_COUNT;
    public static byte BULLET_COUNT;
    public static int SCORE = 0;
    public static byte MAP_INDEX = 0;
    public static Pickup[] EFFECTS;
    public static int LOGO_INDEX = 0;
    public static int LOGO_TIMER = 0;
    public static int OFFSET_Z = 0;
    public static short MOVE_STEP = 640;
    public static byte POWER;
    /**
     * addGauge keeps this between 0 and 99, and each image load moves it forward.
     */
    public static byte GAUGE;
    public static byte TILT = 0;
    public static FrameSprite[] FLAMES;
    public static byte LOAD_STEP;
    public static byte SHOT_TIMER;
    public static byte SECOND_SHOT_TIMER;
    public static byte SHOT_INTERVAL;
    public static byte SECOND_SHOT_INTERVAL;
    public static Unit[] BULLETS;
    /**
     * damageBase clears this when the base's hit points reach zero.
     */
    public static boolean BOSS_ALIVE = false;
    public static byte LAYOUT = 1;
    public static byte BASE_LEVEL;
    public static byte INDEX;
    public static byte SUB_STATE;
    /**
     * damageBase dereferences this without a null check, so it has to be assigned before the first
     * call.
     */
    public static Enemy BASE;
    /**
     * Shared generator behind nextRandom, and through it randomRange, addUnit and
     * updateUnitAttack.
     */
    private static Random RANDOM = new Random();
    public static byte ALT_MODE;
    /**
     * One entry per line of the /res.txt resource, in file order, so a line's position in the file
     * is its getString index.
     */
    private static final String[] STRINGS;
    public static byte CURRENT_MODE;

    public static byte SHOWN_PROGRESS;
    public static byte[][][] LEVEL_DATA;
    public static byte SHOWN_HP;

    static {
        START_LIVES = 3;
        START_BOMBS = 6;
        SOUND_ON = true;
        // These sizes cap the pools: 20 units, 30 player bullets, 40 enemy bullets and 10 effects.
        // The add methods drop a request when no slot is free.
        UNITS = new Enemy[20];
        BULLETS = new Unit[30];
        ENEMY_BULLETS = new Unit[40];

        EFFECTS = new Pickup[10];
        EFFECT_COUNT = 0;
        UNIT_COUNT = 0;

        ENEMY_BULLET_COUNT = 0;

        BULLET_COUNT = 0;
        // loadStrings works only through readLine, appendString and log, and none of them read the
        // statics assigned after this point, so running it mid-block is fine.
        STRINGS = loadStrings("/res.txt");
        LOAD_STEP = 0;
        STAGE_COUNT = 5;
        INDEX = 0;
        FLAMES = new FrameSprite[2];
        ALT_MODE = 0;
        BOMB_TIMER = 0;
        GAUGE = 0;
        SHOWN_PROGRESS = 0;
        COS_TABLE = new short[]{0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963, 4240, 4515, 4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437, 8681, 8922, 9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174, 12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188, 14329, 14465, 14598, 14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964, 16025, 16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380, 16384};
    }

    /**
     * Clamps at 99: starting from 98, adding 5 gives 103, which becomes 99. Any result below zero
     * also becomes 99.
     */
    public static void addGauge(int glay) {
        // The compound assignment narrows to byte, so a sum past 127 wraps to a negative value and
        // is then caught by the check below.
        GAUGE += glay;
        if (GAUGE > 99 || GAUGE < 0) {
            GAUGE = 99;
        }
    }

    /**
     * Adds a new unit to the list of active units.
     *
     * @param level the unit level
     * @param debug the unit type; replaced by a random type when level is less than 1
     */
    public static void addUnit(int level, byte debug) {
        // A level below 1 ignores the caller's type and draws one from 0 to 5 instead.
        if (level < 1) {
            debug = (byte) (nextRandom() % 6);
        }
        // Once every slot is filled the unit is dropped without notice and UNIT_COUNT is left
        // unchanged.
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i] == null) {
                UNITS[i] = new Enemy(level, debug);
                UNIT_COUNT++;
                return;
            }
        }
    }

    /**
     * Places a new Pickup in the first null slot of EFFECTS and raises EFFECT_COUNT. Once all ten
     * slots are taken, the call does nothing.
     */
    public static void addEffect(int gridX, int gridY, int parent, int icon) {
        int i = 0;

        while (i < EFFECTS.length) {
            if (EFFECTS[i] == null) {
                EFFECTS[i] = new Pickup(gridX, gridY, parent, icon);
                EFFECT_COUNT++;
                return;
            }
            i++;
        }
    }

    public static void addScore(int pts) {
        SCORE += pts;
    }

    /**
     * Returns a new array one element longer that ends with token; a null input gives a
     * one-element array. Because every call copies the whole array, building n entries this way
     * costs on the order of n squared copies.
     */
    public static String[] appendString(String[] tokens, String token) {
        int i;
        if (tokens == null) {
            tokens = new String[]{token};
        } else {
            String[] resized = new String[tokens.length + 1];
            for (i = 0; i < resized.length - 1; i++) {
                resized[i] = tokens[i];
            }
            tokens = resized;
            tokens[tokens.length - 1] = token;
        }
        return tokens;
    }

    /**
     * Returns the cosine of a whole-degree angle in the same 16384-scaled units as COS_TABLE. For
     * example, cos(0) is 16384 and cos(120) is -8192.
     */
    public static final short cos(int angleDeg) {
        short result;
        if (angleDeg > 360) {
            angleDeg %= 360;
        } else if (angleDeg < 0) {
            // The unary minus binds before the modulo, so -90 becomes 360 - 90 = 270. Exactly 360
            // is left as is and lands in the last branch.
            angleDeg = 360 - -angleDeg % 360;
        }
        // Each quadrant uses cos(a) = sin(90 - a) and reflects into the table. For 120 the second
        // branch reads entry 30 and negates it.
        if (angleDeg < 180) {
            if (angleDeg < 90) {
                result = COS_TABLE[90 - angleDeg];
            } else {
                result = (short) -COS_TABLE[angleDeg - 90];
            }
        } else if (angleDeg < 270) {
            result = (short) -COS_TABLE[270 - angleDeg];
        } else {
            result = COS_TABLE[angleDeg - 270];
        }
        return result;
    }

    /**
     * Wraps text into lines that fit a given width.
     *
     * @param text       the text to wrap
     * @param width      the maximum width
     * @param font       the font used for measurement
     * @param keepSpaces true to wrap by words and skip a space at the start of a line,
     *                   false to wrap character by character
     * @return array of wrapped lines
     */
    public static String[] wrapText(String text, int width, Font font, boolean keepSpaces) {
        // Returns the wrapped lines, or null for null text. An empty string gives a single empty
        // line, because the first check finds the index at the end and finishes after one pass.
        if (text == null) {
            return null;
        }
        String[] lines = null;
        String current = "";
        String word = null;
        int index = 0;
        boolean done = false;

        char[] chars = text.toCharArray();
        // Each pass of the outer loop builds one line in current. The inner loop keeps adding
        // pieces until a newline, the end of the text, or a piece that would push the line past
        // width.
        while (!done) {
            while (!done) {

                // Character 10 is a newline. It ends the current line and is stepped over so that
                // the next line starts after it.
                if (index >= chars.length || chars[index] == 10) {
                    if (++index >= chars.length) {
                        done = true;
                    }
                    break;
                } else {
                    String temp = current;
                    if (keepSpaces) {
                        // In word mode a space that would open a line is dropped. A space that
                        // follows a word stays in the line: with "Hi there" too wide, the first
                        // line becomes "Hi " and "there" starts the next.
                        if (chars[index] == ' ' && temp.length() == 0) {
                            if (++index >= chars.length) {
                                done = true;
                                break;
                            }
                            word = readWord(chars, index, width, font);
                        } else {
                            word = readWord(chars, index, width, font);
                        }
                    } else {
                        // In character mode each piece is a single character, so a line can break
                        // inside a word.
                        word = new StringBuffer().append(chars[index]).append("").toString();
                    }

                    current = new StringBuffer().append(current).append(word).toString();
                    // When the piece does not fit, the line reverts to its last fitting text and
                    // index is left on that piece, so the piece starts the next line.
                    if (font.stringWidth(current) > width) {
                        current = temp;
                        break;
                    }

                    // The index moves forward only after a piece has been accepted, by the piece's
                    // length.
                    index += word.length();
                    if (index >= chars.length) {
                        done = true;
                    }
                }
            }

            // Appends the finished line and resets the buffers for the next outer pass.
            lines = appendString(lines, current);
            current = "";
            word = null;
        }

        return lines;
    }

    /**
     * Draws text with a one-pixel outline: four copies in outlineColor shifted left, right, up and
     * down, then the fill on top.
     */
    public static void drawOutlinedString(String text, int x, int y, Graphics g, int fillColor, int outlineColor, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        // The fill is drawn last so that it covers the overlapping middle of the outline copies.
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws a jagged bolt between two points as a chain of short segments whose inner joints are
     * shifted at random, each segment drawn with drawThickLine at thickness 1.
     */
    public static void drawLightning(Graphics g, int x1, int y1, int x2, int y2, int color) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int distance = integerSqrt(dx * dx + dy * dy);
        // One joint for roughly every 12 pixels, plus both ends. From (0,0) to (30,40) the
        // distance is 50, which gives 6 points. A zero distance gives 2 points, and the loop below
        // then never divides by it.
        int numPoints = (distance / 12) + 2;

        int[][] points = new int[numPoints][2];

        // Interior point i sits 12*i pixels along the straight line, then moves by up to 10 pixels
        // on each axis. The last interior index is distance/12, so no joint passes the end.
        for (int i = 1; i < numPoints - 1; ++i) {
            points[i][0] = x1 + (dx * 12 * i) / distance + randomRange(-10, 10);
            points[i][1] = y1 + (dy * 12 * i) / distance + randomRange(-10, 10);
        }

        // The endpoints are set without jitter so that the bolt always meets both given points.
        points[0][0] = x1;
        points[0][1] = y1;
        points[numPoints - 1][0] = x2;
        points[numPoints - 1][1] = y2;

        for (int i = 0; i < points.length; ++i) {
            if (i < points.length - 1) {
                drawThickLine(g, points[i][0], points[i][1], points[i + 1][0], points[i + 1][1], color, 1);
            }
        }
    }

    /**
     * Draws a line in color with thickness parallel copies on each side, then a white one-pixel
     * core. The Graphics color is left at white afterwards.
     */
    public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int color, int thickness) {
        g.setColor(color);

        for (byte offset = 1; offset <= thickness; ++offset) {
            // For a mostly horizontal line the copies move up and down; otherwise they move left
            // and right. Each copy then keeps a full pixel of separation.
            if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                g.drawLine(x2, y2 + offset, x1, y1 + offset);
                g.drawLine(x2, y2 - offset, x1, y1 - offset);
            } else {
                g.drawLine(x2 + offset, y2, x1 + offset, y1);
                g.drawLine(x2 - offset, y2, x1 - offset, y1);
            }
        }

        // The white core goes last so that it stays on top of the colored edges. With thickness 0
        // only this core is drawn.
        g.setColor(0xFFFFFF);
        g.drawLine(x2, y2, x1, y1);
    }

    /**
     * Subtracts damage from the unit's hit points. At zero or below the unit scores, switches to
     * state 6 and spawns drops.
     */
    public static void damageUnit(Enemy unit, byte damage) {
        unit.hp -= damage;
        // A kill scores the unit's points and then hands off to updateUnitAttack, which adds its
        // pickups and effects.
        if (unit.hp <= 0) {
            addScore(unit.points);
            unit.state = 6;
            updateUnitAttack(unit);
        } else if (unit.cooldown == 0) {
            unit.cooldown = 3;
        }
    }

    /**
     * Reads one line of two-byte chars up to a carriage return. It handles backslash escapes and
     * "//" comments, and sets isEof[0] when the text ends or an "\e" escape appears.
     */
    private static String readLine(DataInputStream dis, boolean[] isEof, boolean skipComment) {
        String result = null;
        try {
            result = "";
            char c = ' ';
            // false when the character held in c has to be handled again instead of reading a new one
            boolean nextIteration = true;
            char next;
            do {
                if (nextIteration) {
                    next = dis.readChar();
                } else {
                    next = c;
                    nextIteration = true;
                }
                // A backslash followed by "n" adds a newline, and a backslash followed by "e"
                // marks the end of the whole resource and returns the text so far.
                if (next == '\\') {
                    c = dis.readChar();
                    switch (c) {
                        case 'n':
                            result = new StringBuffer().append(result).append('\n').toString();
                            nextIteration = true;
                            break;
                        case 'e':
                            isEof[0] = true;
                            return result;
                        default:
                            // For any other escape the backslash is kept, and the character just
                            // read is fed back through the loop rather than added here, so "\\/"
                            // goes on to be checked as a comment start.
                            result = new StringBuffer().append(result).append(next).toString();
                            nextIteration = false;
                            break;
                    }
                } else if (next == '/' && !skipComment) {
                    c = dis.readChar();
                    switch (c) {
                        case '/':
                            log(new StringBuffer().append("Geted String is :< ").append(result).append(" >.  Comment is < ").append(readLine(dis, isEof, true)).append(" >.").toString());
                            return result;
                        default:
                            result = new StringBuffer().append(result).append(next).toString();
                            nextIteration = false;
                            break;
                    }
                } else if (next != '\r') {
                    result = new StringBuffer().append(result).append(next).toString();
                }
            } while (next != '\r');
            // Discards the character after the carriage return, so the next call starts on the
            // following line.
            dis.readChar();
            return result;
        } catch (Exception e) {
            isEof[0] = true;
            return result;
        }
    }

    /**
     * Returns the delay for the given mode. The first parameter is not used.
     *
     * @param unused not used
     * @param mode   the mode
     * @return 20 for modes -1 and 0, 12 for mode 1, 9 otherwise
     */
    public static byte attackDelay(int unused, int mode) {
        byte delay = 9;
        switch (mode) {
            case -1:
            case 0:
                delay = 20;
                break;
            case 1:
                delay = 12;
                break;
        }
        return delay;
    }

    /**
     * Spawns drops for a destroyed unit according to its kind. Kinds 0 to 5 roll a random table,
     * kinds 6 to 10 always get two fixed effects, and any other kind gets nothing.
     */
    public static void updateUnitAttack(Enemy unit) {
        switch (unit.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // r lies in 0 to 99, because nextRandom is never negative.
                int r = nextRandom() % 100;

                // Four values in each of these groups give a 4% chance for each special drop. The
                // values 60, 70, 80 and 90 give the type-3 effect, whose icon grows by 200 per
                // kind, so kind 2 gives 900.
                switch (r) {
                    case 60:
                    case 70:
                    case 80:
                    case 90:
                        addEffect(unit.posX, unit.posY, 3, 500 + unit.kind * 200);
                        break;
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                        addEffect(unit.posX, unit.posY, 2, 0);
                        break;
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                        addEffect(unit.posX, unit.posY, 1, 1);
                        break;
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                        addEffect(unit.posX, unit.posY, 0, 10);
                        break;
                    default:
                        // The cases deliberately fall through. r / 10 = 4 adds four corner effects
                        // plus the centre one (five in all), 3 adds four, and so on down to 0,
                        // which adds one. Rolls from 50 to 99 that match no special value spawn
                        // nothing.
                        switch (r / 10) {
                            case 4:
                                addEffect(unit.posX - 1152, unit.posY - 1152, 4, 50 + unit.kind * 10);
                            case 3:
                                addEffect(unit.posX + 1152, unit.posY - 1152, 4, 50 + unit.kind * 10);
                            case 2:
                                addEffect(unit.posX - 1152, unit.posY + 1152, 4, 50 + unit.kind * 10);
                            case 1:
                                addEffect(unit.posX + 1152, unit.posY + 1152, 4, 50 + unit.kind * 10);
                            case 0:
                                addEffect(unit.posX, unit.posY, 4, 50 + unit.kind * 10);
                                break;
                        }
                }

                break;
            // These kinds skip the roll: each always gets the matching special drop and also the
            // type-3 effect.
            case 6:
                addEffect(unit.posX, unit.posY, 0, 10);
                addEffect(unit.posX, unit.posY, 3, 500 + unit.kind * 200);
                break;
            case 7:
                addEffect(unit.posX, unit.posY, 1, 1);
                addEffect(unit.posX, unit.posY, 3, 500 + unit.kind * 200);
                break;

            case 8:
            case 9:
            case 10:
                addEffect(unit.posX, unit.posY, 2, 0);
                addEffect(unit.posX, unit.posY, 3, 500 + unit.kind * 200);
                break;
        }
    }

    /**
     * Shifting left and then unsigned-right clears the sign bit, so the result is always in 0 to
     * 2^31-1 and is safe to use with %.
     */
    public static int nextRandom() {
        return RANDOM.nextInt() << 1 >>> 1;
    }

    /**
     * Returns a value in min to max inclusive. For -10 to 10 the modulus is 21, giving 0 to 20,
     * which is then shifted down by 10.
     */
    public static int randomRange(int min, int max) {
        return nextRandom() % (max - min + 1) + min;
    }

    /**
     * Indexes the lines loaded from /res.txt; an index outside that range throws.
     */
    public static final String getString(int index) {
        return STRINGS[index];
    }

    /**
     * Maps each byte index to its loaded string, keeping order; a null array gives null.
     */
    public static final String[] getStrings(byte[] indices) {
        if (indices == null) {
            return null;
        }
        String[] result = new String[indices.length];

        for (int i = 0; i < indices.length; i++) {
            result[i] = STRINGS[indices[i]];
        }
        return result;
    }

    /**
     * Builds the wave table for one map as nine entries. Each entry opens with a one-element
     * array, followed by groups of three or four bytes. The five maps differ only in a few values.
     */
    public static byte[][][] getLevelData(int mapIndex) {
        byte[][][] levelData = null;
        // New arrays are built on every call, so changes a caller makes do not carry over. An
        // index outside 0 to 4 returns null.
        switch (mapIndex) {
            case 0:
                levelData = new byte[][][]{
                        {{10}, {0, 5, 0}, {-1, 5, 0, 1}},
                        {{10}, {10, 1, 8}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2},
                                {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 8}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {21, 1, 11}}
                };
                break;
            case 1:
                levelData = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 9}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2},
                                {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 9}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {22, 1, 12}}
                };
                break;
            case 2:
                levelData = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 10}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2},
                                {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 10}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {23, 1, 13}}
                };
                break;
            case 3:
                levelData = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 10}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2},
                                {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 10}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {23, 1, 14}}
                };
                break;
            case 4:
                levelData = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 10}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2},
                                {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 10}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {23, 1, 15}}
                };
                break;
        }
        return levelData;
    }

    /**
     * Reads a run of letters from the provided character array starting at the
     * specified index. The run ends before the first non-letter or before it
     * would no longer fit in the given wrap width. A character that is not a
     * letter is returned on its own.
     *
     * @param chars    The character array containing the text.
     * @param startIdx The index to start reading from.
     * @param wrapW    The maximum width for the line.
     * @param font     The font used to measure string widths.
     * @return The built word (substring) from the char array.
     */
    private static String readWord(char[] chars, int startIdx, int wrapW, Font font) {
        String word = "";
        int idx = startIdx;
        // Only the ASCII letters A to Z and a to z count as word characters; digits, punctuation,
        // spaces and accented letters each come back alone.
        if ((chars[idx] < 'A' || chars[idx] > 'Z') && (chars[idx] < 'a' || chars[idx] > 'z')) {
            word = new StringBuffer().append(word).append(chars[idx]).toString();
            return word;
        }
        do {
            String temp = word;
            word = new StringBuffer().append(word).append(chars[idx]).toString();
            // A letter run wider than the line is cut at the last letter that fits, and wrapText
            // places the rest on a later line.
            if (font.stringWidth(word) > wrapW) {
                return temp;
            }
            idx++;
            if (idx >= chars.length) {
                return word;
            }
        } while ((chars[idx] >= 'A' && chars[idx] <= 'Z') || (chars[idx] >= 'a' && chars[idx] <= 'z'));
        return word;
    }

    /**
     * Attempts to load an Image from the specified path. If operation fails the
     * method returns null. After loading or attempting to load, it calls
     * addGauge(1).
     *
     * @param imagePath The path to the image resource.
     * @return The loaded Image or null if an exception occurs.
     */
    public static final Image loadImage(String imagePath) {
        Image img = null;
        try {
            img = Image.createImage(imagePath);
        } catch (Exception ignored) {
        }
        // The gauge moves forward even when loading fails, so progress counts attempts rather than
        // successes.
        addGauge(1);
        return img;
    }

    /**
     * Loads an image from the specified path if it is currently null. Increases
     * the gauge by the specified gValue.
     *
     * @param imagePath The path to the image resource
     * @param image     The image to load if it is currently null
     * @param gValue    The value to add to the gauge
     * @return The loaded or existing image
     */
    public static final Image loadImageOnce(String imagePath, Image image, int gValue) {
        if (image == null) {
            try {
                image = Image.createImage(imagePath);
            } catch (Exception ignored) {
            }
        }
        // The gauge moves forward by gValue even when the image was already loaded and no load
        // happens.
        addGauge(gValue);
        return image;
    }

    /**
     * Reads a resource of two-byte chars with readLine, one entry per line, until the end marker
     * or the end of the stream. The last line read is stored as well.
     */
    public static String[] loadStrings(String path) {
        String[] stringsArr = null;
        Object obj = new Object();

        InputStream is = GameUtils.class.getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        try {
            // Discards the first two-byte character before the first line.
            dis.readChar();
            boolean[] eofFlag = new boolean[]{false};
            // readLine sets the flag both for the "\e" marker and for any read error, so the loop
            // stops in either case.
            while (!eofFlag[0]) {
                String line = readLine(dis, eofFlag, false);
                stringsArr = appendString(stringsArr, line);
            }
            return stringsArr;
        } catch (IOException ignored) {
        } finally {
            try {
                dis.close();
            } catch (IOException ignored) {
            }
        }

        // Reached only after the first read throws an IOException; stringsArr is still null at
        // that point.
        return stringsArr;
    }

    /**
     * Damage base
     * @param amount the hit points to remove
     */
    public static void damageBase(byte amount) {
        // While BOMB_TIMER runs, the base takes no damage at all.
        if (BOMB_TIMER > 0) {
            return;
        }
        BASE.hp -= amount;
        // A hit that does not kill always restarts cooldown at 9, unlike damageUnit, which leaves
        // a running cooldown alone.
        if (BASE.hp > 0) {
            BASE.cooldown = 9;
        } else {
            // Hit points are clamped at zero, and the boss flag is cleared together with the
            // switch to state 6.
            BASE.hp = 0;
            BASE.state = 6;
            BOSS_ALIVE = false;
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * Returns the sine of a whole-degree angle scaled by 16384, with the angle normalized the same
     * way as in cos.
     */
    public static final short sin(int angleDeg) {
        if (angleDeg > 360) {
            angleDeg %= 360;
        } else if (angleDeg < 0) {
            angleDeg = 360 - -angleDeg % 360;
        }
        // Mirrors the first-quadrant table into the other three quadrants. For 210 it reads entry
        // 30 and negates it, giving -8192; for 360 it gives -entry 0, which is 0.
        short result = angleDeg < 180 ? (angleDeg < 90 ? COS_TABLE[angleDeg] : COS_TABLE[180 - angleDeg]) : (angleDeg < 270 ? (short) -COS_TABLE[angleDeg - 180] : (short) (-COS_TABLE[360 - angleDeg]));

        return result;
    }


    /**
     * Computes the integer square root of the input value using a common
     * bit-wise approach.
     *
     * @param value the number to compute the square root of
     * @return the rounded-down integer square root of value
     */
    public static int integerSqrt(int value) {
        int result = 0;
        int bitMask = 0x8000;
        int remainder = 0;

        // We check bits from 15 down to 0
        for (int i = 15; i >= 0; --i) {
            // bitMask is 2^i, so this sum is (result + 2^i)^2 while remainder holds result^2. A
            // bit is kept only if its square still fits within value.
            int candidate = remainder + (result << (i + 1)) + (bitMask << i);
            // For value 50 the bits 4, 2 and 1 give candidates 16, 36 and 49, all of which fit, so
            // the result is 7. For a negative value no candidate fits and the result is 0.
            if (candidate <= value) {
                result |= bitMask;
                remainder = candidate;
            }
            bitMask >>= 1;
        }
        return result;
    }
}
