/*
 * Runs the in-game screen as a small state machine of play, pause, stage intro, win and game over,
 * each drawn through paintState. During play, drawPlaying reads input, then advances bullets,
 * enemy units, the player and pickups, then draws back to front. Enemy waves come from the level
 * data returned by GameUtils.getLevelData and are released group by group through spawnSchedule.
 * The player and all actor arrays live as statics in GameUtils and are shared with the other
 * screens. resetLevel must run before play, because it loads the level data and sizes the
 * schedule.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayScreen extends BaseScreen {
    public static final byte STATE_PLAY = 1;
    public static final byte STATE_PAUSE = 2;
    public static final byte STATE_STAGE_INTRO = 3;
    public static final byte STATE_WIN = 4;
    public static final byte STATE_GAME_OVER = 5;

    final int panelHeight = 33;
    final int frameCount = 5;
    /**
     * Four pixel positions for the extra bomb blasts, filled by placeBlasts when a bomb is
     * triggered and read by drawPlayer while BOMB_TIMER is positive.
     */
    int[][] blastPositions = new int[4][2];
    /**
     * Index into LEVEL_DATA of the wave being spawned or fought. Once it equals LEVEL_DATA.length,
     * all waves are done and updateUnits starts the end-of-stage countdown.
     */
    byte currentGroup = 0;
    /**
     * True while the current group still has units to release; cleared once spawnedCount reaches
     * totalUnits.
     */
    boolean spawning = true;
    /**
     * One row per level-data entry of the current group, holding the three counters described in
     * updateUnits. Row 0 is never used because entry 0 of each group is its header.
     */
    byte[][] spawnSchedule = null;
    byte spawnedCount = 0;
    byte totalUnits = 0;
    byte groupSize = 0;
    /**
     * Ticks to wait after a group starts before any of its units spawn, taken from the group
     * header.
     */
    short delay = 0;
    /**
     * Ticks between the last wave being cleared and the player's exit flight. resetLevel sets it
     * to 15 each stage.
     */
    byte countdown = 30;

    Image resultImage = null;
    Image[] backgrounds = null;
    Image bombIcon;
    Image hpFrame;
    FrameSprite burstSprite;
    FrameSprite hurtSprite;
    FrameSprite bombSprite;
    /**
     * Frame counter shared by the intro, win and game-over states; goTo resets it to 10 when
     * entering each of them.
     */
    byte timer;

    public PlayScreen(GameScreen game) {
        super(game);
    }

    /**
     * Draws one burst sprite per offset around a pixel centre, each offset one frame further on
     * (mod 5), so the bursts are out of step with each other.
     */
    private void drawBursts(Graphics g, int[][] offsets, int start, int baseX, int baseY) {
        for (int i = 0; i < offsets.length; i++)
            this.burstSprite.drawFrame((start + i) % this.frameCount, g, baseX + offsets[i][0], baseY + offsets[i][1]);
    }

    /**
     * Resets the clip to the whole screen first, so a clip left by earlier drawing cannot cut off
     * bullets. Each loop walks the sparse array and stops once it has painted as many live entries
     * as the matching count says. When a count is 0 it stops after the first slot.
     */
    public void drawBullets(Graphics g) {
        g.setClip(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        byte count = 0;
        for (int i = 0; i < GameUtils.BULLETS.length; i++) {
            if (GameUtils.BULLETS[i] != null) {
                GameUtils.BULLETS[i].paintSprites(g, this.game.tileSprites[GameUtils.BULLETS[i].kind]);
                count++;
            }
            if (count >= GameUtils.BULLET_COUNT) {
                break;
            }
        }
        count = 0;
        for (int i = 0; i < GameUtils.ENEMY_BULLETS.length; i++) {
            if (GameUtils.ENEMY_BULLETS[i] != null) {
                GameUtils.ENEMY_BULLETS[i].paintSprites(g, this.game.tileSprites[GameUtils.ENEMY_BULLETS[i].kind]);
                count++;
            }
            if (count >= GameUtils.ENEMY_BULLET_COUNT) {
                break;
            }
        }
    }

    /**
     * Advances and draws a dying actor by one tick, and sets state 0 when its animation ends; the
     * update loops then remove a unit in state 0, or updatePlayer starts the player's death timer.
     */
    public void drawExplosion(Graphics g, Enemy actor) {
        // positions are fixed-point with 7 fractional bits
        switch (actor.kind) {
            // Kinds 11 to 15 are the per-stage large enemies loaded by loadEnemyImages. They keep
            // their body drawn and are ringed by four staggered bursts for 50 ticks.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                actor.draw(g, this.game.enemySprites[actor.kind]);
                int[][] slots = new int[][]{{-12, 12}, {-15, -9}, {13, 11}, {14, -10}};
                // The offsets are in pixels from the actor's centre, for example {-12, 12} puts a
                // burst 12 pixels left of and 12 below it.
                drawBursts(g, slots, actor.deathFrame, actor.posX >> 7, actor.posY >> 7);
                actor.deathFrame++;
                if (actor.deathFrame == 50) {
                    actor.state = 0;
                    break;
                }
                break;
            default:
                // Other kinds show a single burst running through its frames once, ending when
                // deathFrame reaches burstSprite.frameCount.
                this.burstSprite.drawFrame(actor.deathFrame, g, actor.posX >> 7, actor.posY >> 7);
                actor.deathFrame++;
                if (actor.deathFrame == this.burstSprite.frameCount) {
                    actor.state = 0;
                    return;
                }
                return;
        }
    }

    /**
     * State 6 marks a dying unit, which is drawn by drawExplosion. A living unit with a positive
     * cooldown also gets the hurt overlay. The early return relies on UNIT_COUNT matching the
     * number of non-null slots.
     */
    public void drawUnits(Graphics g) {
        byte count = 0;
        for (int i = 0; i < GameUtils.UNITS.length; i++) {
            if (GameUtils.UNITS[i] != null) {
                if (GameUtils.UNITS[i].state == 6) {
                    drawExplosion(g, GameUtils.UNITS[i]);
                } else {
                    GameUtils.UNITS[i].draw(g, this.game.enemySprites[GameUtils.UNITS[i].kind]);
                    if (GameUtils.UNITS[i].cooldown > 0) {
                        drawHurt(g, GameUtils.UNITS[i]);
                    }
                }
                count++;
            }
            if (count >= GameUtils.UNIT_COUNT) {
                return;
            }
        }
    }

    /**
     * Counts timer down from 10, one step per frame, before showing the prompt, so a key held from
     * play cannot skip the screen at once. After that, any key leaves to the title screen.
     */
    private void drawGameOver(Graphics g) {
        this.game.drawBackgrounds(g, this.backgrounds);
        g.drawImage(this.resultImage, GameUtils.SCREEN_WIDTH >> 1, 60, 17);
        // A score above the entry at index 4 of rankScores qualifies for the ranking, so the title
        // screen opens in name entry; otherwise it opens on the title state.
        if (GameUtils.SCORE > this.game.rankScores[4]) {
            // 65280 is pure green and 16776960 is yellow in 0xRRGGBB. Anchor 17 is HCENTER|TOP,
            // centring the text horizontally at the given y.
            g.setColor(65280);
            g.drawString(GameUtils.getString(12), GameUtils.SCREEN_WIDTH >> 1, 150, 17);
        } else {
            g.setColor(16776960);
            g.drawString(GameUtils.getString(13), GameUtils.SCREEN_WIDTH >> 1, 150, 17);
        }
        if (this.timer <= 0) {
            g.setColor(16711680);
            g.drawString(GameUtils.getString(5), GameUtils.SCREEN_WIDTH >> 1, 170, 17);
            if (this.game.keySnapshot != 0) {
                this.game.paused = false;
                // The stage index is reset so that a new game starts at the first map.
                GameUtils.MAP_INDEX = (byte) 0;
                if (GameUtils.SCORE > this.game.rankScores[4]) {
                    this.game.setScreen(this.game.titleScreen, TitleScreen.STATE_NAME_ENTRY);
                } else {
                    this.game.setScreen(this.game.titleScreen, TitleScreen.STATE_TITLE);
                }
                this.game.titleScreen.selection = (byte) 0;
                // Leaves the timer at 10, so that any later use of it starts from the same value
                // as goTo sets.
                this.timer = (byte) 10;
                return;
            }
            return;
        }
        this.timer--;
    }

    /**
     * Input comes first and ends the tick if it changed screen or paused. updatePlayer likewise
     * ends the tick when it starts a state change, so nothing is drawn with level state that is
     * about to be replaced. All updates run before any drawing, so each frame shows the new
     * positions.
     */
    private void drawPlaying(Graphics g) {
        if (handleInput()) {
            return;
        }

        updateBullets();
        updateUnits();
        if (updatePlayer()) {
            return;
        }
        updatePickups();
        // Drawing order is back to front: background, pickups, units, player, bullets, and the HUD
        // last on top.
        this.game.drawBackgrounds(g, this.backgrounds);
        drawPickups(g);
        drawUnits(g);
        drawPlayer(g);
        drawBullets(g);
        drawHud(g);
    }

    /**
     * Shows hurt frame 3 - cooldown and counts the cooldown down on each draw. A cooldown of 3,
     * for example, shows frames 0, 1 and 2, then the overlay stops at 0.
     */
    public void drawHurt(Graphics g, Enemy creature) {
        switch (creature.kind) {
            default:
                this.hurtSprite.drawFrame(3 - creature.cooldown, g, creature.posX >> 7, creature.posY >> 7);
                creature.cooldown--;
        }
    }

    public void drawPickups(Graphics g) {
        byte count = (byte) 0;
        for (int i = 0; i < GameUtils.EFFECTS.length; i++) {
            if (GameUtils.EFFECTS[i] != null) {
                GameUtils.EFFECTS[i].draw(g, this.game.effectSprites[GameUtils.EFFECTS[i].kind]);
                count++;
            }
            if (count >= GameUtils.EFFECT_COUNT) {
                return;
            }
        }
    }

    /**
     * Shows string 14 followed by the 1-based stage number for 10 frames, then resets the level
     * and starts play. MAP_INDEX 0 is shown as 1.
     */
    private void drawStageIntro(Graphics g) {
        this.game.drawBackgrounds(g, this.backgrounds);
        g.setFont(this.game.bigFont);
        GameUtils.drawOutlinedString("" + GameUtils.getString(14) + " " + (GameUtils.MAP_INDEX + 1), GameUtils.SCREEN_WIDTH >> 1, GameUtils.SCREEN_HEIGHT >> 1, g, 16777215, 0, 17);
        this.timer--;
        if (this.timer <= 0) {
            resetLevel();
            goTo(STATE_PLAY);
            this.timer = (byte) 10;
        }
    }

    /**
     * Key 17 quits to the title with the second menu item selected, and key 18 resumes. Keys are
     * cleared every frame, so a press is acted on only in the frame it is seen.
     */
    private void drawPause(Graphics g) {
        if (this.consumeKey((byte) 17)) {
            this.game.setScreen(this.game.titleScreen, TitleScreen.STATE_TITLE);
            this.game.titleScreen.selection = (byte) 1;
        } else if (this.consumeKey((byte) 18)) {
            goTo(STATE_PLAY);
        }
        clearKeys();
        // Draws a 22-pixel gray bar (0xBBBBBB) along the bottom with a 1-pixel white line above
        // it, and puts string 9 at the left and string 10 at the right. Anchors 36 and 40 are
        // BOTTOM|LEFT and BOTTOM|RIGHT.
        g.setColor(12303291);
        g.fillRect(0, GameUtils.SCREEN_HEIGHT - 22, GameUtils.SCREEN_WIDTH, 22);
        g.setColor(16777215);
        g.fillRect(0, GameUtils.SCREEN_HEIGHT - 23, GameUtils.SCREEN_WIDTH, 1);
        g.setColor(0);
        g.drawString(GameUtils.getString(9), 0, GameUtils.SCREEN_HEIGHT - 4, 36);
        g.drawString(GameUtils.getString(10), GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT - 4, 40);
        g.fillRect((GameUtils.SCREEN_WIDTH >> 1) - 40, 60, 80, 25);
        g.setColor(16777215);
        // Draws the paused label only on even ROUND values, so it blinks as ROUND changes.
        if (GameUtils.ROUND % 2 == 0) {
            g.drawString(GameUtils.getString(11), GameUtils.SCREEN_WIDTH >> 1, 66, 17);
        }
    }

    /**
     * While a bomb is active, all five blast sprites share the frame BOMB_TIMER % 5: four at
     * blastPositions and one at the screen centre. A player in state 0 is not drawn.
     */
    public void drawPlayer(Graphics g) {
        if (GameUtils.BOMB_TIMER > 0) {
            for (int i = 0; i < this.blastPositions.length; i++) {
                this.bombSprite.drawFrame(GameUtils.BOMB_TIMER % this.frameCount, g, this.blastPositions[i][0], this.blastPositions[i][1]);
            }
            this.bombSprite.drawFrame(GameUtils.BOMB_TIMER % this.frameCount, g, GameUtils.SCREEN_WIDTH >> 1, GameUtils.SCREEN_HEIGHT >> 1);
        }
        if (GameUtils.BASE.state == (byte) 0) {
            return;
        }
        if (GameUtils.BASE.cooldown == 0) {
            if (GameUtils.BASE.state == 6) {
                drawExplosion(g, GameUtils.BASE);
                return;
            } else {
                // Sprite index is BASE_LEVEL, capped at 2, so levels 2 and 3 share the same set.
                GameUtils.BASE.draw(g, this.game.animationSprites[GameUtils.BASE_LEVEL > 1 ? (byte) 2 : GameUtils.BASE_LEVEL]);
                return;
            }
        }
        // While cooldown is positive, the player alternates each tick between the animation set
        // and the popup set, which makes it flicker, for example during the 40 ticks resetLevel
        // gives at stage start.
        if (GameUtils.BASE.cooldown % 2 == 0) {
            GameUtils.BASE.draw(g, this.game.animationSprites[GameUtils.BASE_LEVEL > 1 ? (byte) 2 : GameUtils.BASE_LEVEL]);
        } else {
            GameUtils.BASE.draw(g, this.game.popupSprites[GameUtils.BASE_LEVEL > 1 ? (byte) 2 : GameUtils.BASE_LEVEL]);
        }
    }

    /**
     * The HP bar is 3 pixels per hit point, starting at x 26. The score is drawn twice, red then
     * yellow offset by one pixel, which gives it a shadow. Anchor 24 is TOP|RIGHT.
     */
    public void drawHud(Graphics g) {
        int hpWidth = GameUtils.BASE.hp * 3;
        g.setClip(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        g.setColor(65280);
        g.fillRect(26, 2, hpWidth, 6);
        g.setColor(16711680);
        g.drawString(GameUtils.SCORE + "", GameUtils.SCREEN_WIDTH - 10, 4, 24);
        g.setColor(16776960);
        g.drawString(GameUtils.SCORE + "", GameUtils.SCREEN_WIDTH - 11, 4, 24);
        // SHOWN_HP trails the real bar width. For example, hp falling from 10 to 8 gives a width
        // of 24 against SHOWN_HP 30, and a red strip of 6 pixels that shrinks by 1 pixel per
        // frame.
        if (GameUtils.SHOWN_HP > hpWidth) {
            g.setColor(16711680);
            g.fillRect(26 + hpWidth, 2, GameUtils.SHOWN_HP - hpWidth, 6);
            GameUtils.SHOWN_HP--;
        }
        // One icon per bomb, 23 pixels apart along the bottom-left. The break after index 6 caps
        // the row at seven icons.
        for (int i = 0; i < GameUtils.BOMBS; i++) {
            g.drawImage(this.bombIcon, 5 + (i * 23), GameUtils.SCREEN_HEIGHT - 3, 36);
            if (i >= 6) {
                break;
            }
        }
        g.drawImage(this.hpFrame, 0, 0, 20);
        g.setColor(65280);
        // Shows lives minus the one in use, never below 0; for example LIVES 3 displays 2.
        g.drawString(((GameUtils.LIVES > 0 ? GameUtils.LIVES - 1 : 0) + ""), 11, 5, 20);
    }

    /**
     * Paints the result image and ranking message only on the first tick, while timer is still 10.
     * The prompt is drawn on the tick that takes timer to 1. From 0, any key leaves, on the same
     * ranking rule as drawGameOver.
     */
    private void drawWin(Graphics g) {
        if (this.timer == 10) {
            g.setColor(0);
            g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
            g.drawImage(this.resultImage, GameUtils.SCREEN_WIDTH >> 1, 20, 17);
            if (GameUtils.SCORE > this.game.rankScores[4]) {
                g.setColor(65280);
                g.drawString(GameUtils.getString(12), GameUtils.SCREEN_WIDTH >> 1, 160, 17);
            } else {
                g.setColor(16776960);
                g.drawString(GameUtils.getString(13), GameUtils.SCREEN_WIDTH >> 1, 160, 17);
            }
        }
        if (this.timer > 0) {
            this.timer--;
        }
        if (this.timer == 0 && this.game.keySnapshot != 0) {
            this.game.paused = false;
            GameUtils.MAP_INDEX = (byte) 0;
            if (GameUtils.SCORE > this.game.rankScores[4]) {
                this.game.setScreen(this.game.titleScreen, TitleScreen.STATE_NAME_ENTRY);
            } else {
                this.game.setScreen(this.game.titleScreen, TitleScreen.STATE_TITLE);
            }
            this.game.titleScreen.selection = (byte) 0;
            this.timer = (byte) 10;
        } else if (this.timer == 1) {
            g.setColor(16711680);
            g.drawString(GameUtils.getString(5), GameUtils.SCREEN_WIDTH >> 1, 180, 17);
        }

    }

    /**
     * Puts one blast in each screen quadrant, at least 40 pixels from the centre, 30 from the side
     * edges, 50 from the top and 40 from the bottom. On a screen 240 wide, for example, the left
     * two get x between 30 and 80.
     */
    private void placeBlasts() {
        int midX = GameUtils.SCREEN_WIDTH >> 1;
        int midY = GameUtils.SCREEN_HEIGHT >> 1;

        this.blastPositions[0][0] = GameUtils.randomRange(30, midX - 40);
        this.blastPositions[0][1] = GameUtils.randomRange(50, midY - 40);
        this.blastPositions[1][0] = GameUtils.randomRange(midX + 40, GameUtils.SCREEN_WIDTH - 30);
        this.blastPositions[1][1] = GameUtils.randomRange(50, midY - 40);
        this.blastPositions[2][0] = GameUtils.randomRange(30, midX - 40);
        this.blastPositions[2][1] = GameUtils.randomRange(midY + 40, GameUtils.SCREEN_HEIGHT - 40);
        this.blastPositions[3][0] = GameUtils.randomRange(midX + 40, GameUtils.SCREEN_WIDTH - 30);
        this.blastPositions[3][1] = GameUtils.randomRange(midY + 40, GameUtils.SCREEN_HEIGHT - 40);

    }

    /**
     * Clears all five large-enemy slots, then loads only the one belonging to the current map, so
     * at most one of these images is held at a time. Maps 0 to 4 map to kinds 11 to 15.
     */
    private void loadEnemyImages() {
        this.game.enemySprites[11] = null;
        this.game.enemySprites[12] = null;
        this.game.enemySprites[13] = null;
        this.game.enemySprites[14] = null;
        this.game.enemySprites[15] = null;
        switch (GameUtils.MAP_INDEX) {
            case 0:
                this.game.enemySprites[11] = new FrameSprite("/enemy11.png", 2, 24, 31);
                return;
            case 1:
                this.game.enemySprites[12] = new FrameSprite("/enemy12.png", 2, 30, 28);
                return;
            case 2:
                this.game.enemySprites[13] = new FrameSprite("/enemy13.png", 2, 23, 27);
                return;
            case 3:
                this.game.enemySprites[14] = new FrameSprite("/enemy14.png", 2, 38, 30);
                return;
            case 4:
                this.game.enemySprites[15] = new FrameSprite("/enemy15.png", 2, 31, 38);
                return;
            default:
                return;
        }
    }

    // ========== 关卡流程 ==========

    private void resetLevel() {
        // Positions are 7-bit fixed point: -2560 is 20 pixels left of the screen and 10240 is 80
        // pixels down. State 5 makes the player fly in from there, and cooldown 40 makes it
        // flicker while it does.
        GameUtils.BASE.cooldown = 40;
        GameUtils.TILT = 0;
        GameUtils.BASE.posX = -2560;
        GameUtils.BASE.posY = 10240;
        GameUtils.BOSS_ALIVE = false;
        GameUtils.EFFECT_COUNT = 0;
        // All four counts must be zeroed together with their arrays below, because every update
        // and draw loop stops early by comparing against these counts.
        GameUtils.UNIT_COUNT = 0;
        GameUtils.ENEMY_BULLET_COUNT = 0;
        GameUtils.BULLET_COUNT = 0;
        this.currentGroup = (byte) 0;
        this.countdown = (byte) 15;
        GameUtils.BASE.state = 5;
        GameUtils.BOMB_TIMER = 0;
        for (int i = 0; i < GameUtils.UNITS.length; i++) {
            GameUtils.UNITS[i] = null;
        }
        for (int i = 0; i < GameUtils.ENEMY_BULLETS.length; i++) {
            GameUtils.ENEMY_BULLETS[i] = null;
        }
        for (int i = 0; i < GameUtils.BULLETS.length; i++) {
            GameUtils.BULLETS[i] = null;
        }
        for (int i = 0; i < GameUtils.EFFECTS.length; i++) {
            GameUtils.EFFECTS[i] = null;
        }
        GameUtils.LEVEL_DATA = GameUtils.getLevelData(GameUtils.MAP_INDEX);
        // The schedule is sized for the longest group in the level, so every group's entry indices
        // fit in it.
        byte maxSize = 0;
        for (int i = 0; i < GameUtils.LEVEL_DATA.length; i++) {
            if (GameUtils.LEVEL_DATA[i].length > maxSize) {
                maxSize = (byte) GameUtils.LEVEL_DATA[i].length;
            }
        }
        this.spawnSchedule = new byte[maxSize][3];
        GameUtils.log("关卡: " + GameUtils.MAP_INDEX + "  最大的队伍ID:" + maxSize);
        startGroup(this.currentGroup);
    }

    /**
     * Entry 0 of a group is a header whose first value is the start delay. Each later entry gives,
     * at index 1, how many units it spawns, and may carry a fourth value that is multiplied by 10
     * as an initial wait in ticks. totalUnits sums index 1 over the entries. The spawn interval
     * comes from GameUtils.attackDelay using indices 2 and 0.
     */
    private void startGroup(byte groupIndex) {
        this.spawning = true;
        this.spawnedCount = (byte) 0;
        this.groupSize = (byte) GameUtils.LEVEL_DATA[groupIndex].length;
        this.totalUnits = (byte) 0;
        for (int j = 1; j < this.groupSize; j++) {
            this.totalUnits = (byte) (this.totalUnits + GameUtils.LEVEL_DATA[groupIndex][j][1]);
        }
        this.delay = (short) GameUtils.LEVEL_DATA[groupIndex][0][0];
        int j;
        for (j = 1; j < this.groupSize; j++) {
            if (GameUtils.LEVEL_DATA[groupIndex][j].length == 4) {
                this.spawnSchedule[j][0] = (byte) (GameUtils.LEVEL_DATA[groupIndex][j][3] * 10);
            } else {
                this.spawnSchedule[j][0] = (byte) 0;
            }
            this.spawnSchedule[j][1] = GameUtils.attackDelay((int) GameUtils.LEVEL_DATA[groupIndex][j][2], (int) GameUtils.LEVEL_DATA[groupIndex][j][0]);
            this.spawnSchedule[j][2] = (byte) 0;
        }
    }

    /**
     * Loads the sprites used across all stages; onExit releases the same five.
     */
    public boolean loadAssets() {
        this.burstSprite = new FrameSprite("/burst.png", 5, 20, 20);
        this.hurtSprite = new FrameSprite("/hurt.png", 4, 12, 12);
        this.bombSprite = new FrameSprite("/bomb.png", 5, 32, 32);
        this.hpFrame = GameUtils.loadImage("/hpframe.png");
        this.bombIcon = GameUtils.loadImage("/havebomb.png");
        return true;
    }

    /**
     * Only the intro and play phases need stage-specific assets; any other phase returns false
     * without loading.
     */
    public boolean loadExtras() {
        if (this.phase != STATE_STAGE_INTRO) {
            if (this.phase != STATE_PLAY) {
                return false;
            }
        }
        loadEnemyImages();
        this.backgrounds = this.game.loadBackgrounds();

        return true;

    }

    /**
     * Returns true only when the key sent the game to the title or into pause, which tells
     * drawPlaying to skip the rest of the tick. Bomb and transform keys return false, so play
     * continues.
     */
    public boolean handleInput() {
        if (this.game.keySnapshot == 0) {
            return false;
        }
        boolean handled = false;
        if (this.consumeAnyKey(GameScreen.MENU_KEYS)) {
            this.game.setScreen(this.game.titleScreen, TitleScreen.STATE_TITLE);
            this.game.titleScreen.selection = (byte) 1;
            this.game.music.stop();
            handled = true;
        } else if (this.consumeAnyKey(GameScreen.PAUSE_KEYS)) {
            goTo(STATE_PAUSE);
            handled = true;
        } else if (GameUtils.BASE.state == 4) {
            // A bomb needs a press of key 9, no bomb already running and at least one left.
            // BOMB_TIMER 10 then drives 10 ticks of enemy clearing and blast drawing.
            if (this.consumePressed((byte) 9) && GameUtils.BOMB_TIMER == 0 && GameUtils.BOMBS > 0) {
                GameUtils.BOMB_TIMER = 10;
                placeBlasts();
                GameUtils.BOMBS--;
            }
            // Key 5 changes level 0 to 3 with transform frame 3, and level 1 to 2 with transform
            // frame 0. Other levels are unchanged, but the hitbox is recomputed either way.
            if (this.consumePressed((byte) 5)) {
                switch (GameUtils.BASE_LEVEL) {
                    case (byte) 0:
                        GameUtils.BASE_LEVEL = 3;
                        GameUtils.TRANSFORM_FRAME = (byte) 3;
                        break;
                    case (byte) 1:
                        GameUtils.BASE_LEVEL = 2;
                        GameUtils.TRANSFORM_FRAME = (byte) 0;
                        break;
                }
                GameUtils.BASE.updateHitbox();
            }
        }
        return handled;
    }

    /**
     * Hiding the screen during play switches to pause and stops the music; hiding it in any other
     * state changes nothing.
     */
    public void onHide() {
        if (this.state == STATE_PLAY) {
            goTo(STATE_PAUSE);
            this.game.music.stop();
        }
    }

    public void onExit() {
        this.burstSprite = null;
        this.hurtSprite = null;
        this.bombSprite = null;
        this.hpFrame = null;
        this.bombIcon = null;
    }

    /**
     * Drops the backgrounds and large-enemy images that loadExtras loaded.
     */
    public void freeExtras() {
        this.backgrounds = null;
        this.game.enemySprites[11] = null;
        this.game.enemySprites[12] = null;
        this.game.enemySprites[13] = null;
    }

    /**
     * Restarts this screen in the requested state through the game's screen switch, marking it
     * ready first.
     */
    public void requestState(byte requested) {
        super.ready = true;
        this.game.setScreen(this, requested);
    }

    /**
     * Music loops only in the play state, and only with sound on; every other state stops it. Keys
     * are cleared so that the key which caused the change is not read again in the new state.
     */
    public void goTo(byte targetState) {
        this.state = targetState;
        clearKeys();
        if (this.state == STATE_PLAY) {

            if (GameUtils.SOUND_ON) {
                this.game.music.play(true);
            }
        } else {
            this.game.music.stop();
        }

        switch (this.state) {
            case STATE_STAGE_INTRO:
                this.timer = (byte) 10;
                this.resultImage = GameUtils.loadImage("/gameover.png");
                return;
            case STATE_WIN:
                this.timer = (byte) 10;
                this.resultImage = GameUtils.loadImage("/win.png");
                return;
            case STATE_GAME_OVER:
                this.timer = (byte) 10;
                return;
            default:
                return;
        }
    }

    /**
     * Updates each live bullet and removes those that end in state 0, decrementing the matching
     * count. Only survivors are counted, so the early stop stays correct as the total shrinks.
     */
    public void updateBullets() {
        byte count = 0;
        for (int i = 0; i < GameUtils.BULLETS.length; i++) {
            if (GameUtils.BULLETS[i] != null) {
                GameUtils.BULLETS[i].update();
                if (GameUtils.BULLETS[i].state == 0) {
                    GameUtils.BULLETS[i] = null;
                    GameUtils.BULLET_COUNT--;
                } else {
                    count++;
                }
            }
            if (count >= GameUtils.BULLET_COUNT) {
                break;
            }
        }
        count = 0;
        for (int i = 0; i < GameUtils.ENEMY_BULLETS.length; i++) {
            if (GameUtils.ENEMY_BULLETS[i] != null) {
                GameUtils.ENEMY_BULLETS[i].update();
                if (GameUtils.ENEMY_BULLETS[i].state == 0) {
                    GameUtils.ENEMY_BULLETS[i] = null;
                    GameUtils.ENEMY_BULLET_COUNT--;
                } else {
                    count++;
                }
            }
            if (count >= GameUtils.ENEMY_BULLET_COUNT) {
                return;
            }
        }
    }


    /**
     * Removes finished units. When the last unit of a group dies after spawning has ended, it
     * starts the next group. After the final group, currentGroup equals LEVEL_DATA.length, and no
     * further group is started.
     */
    public void updateUnits() {
        byte count = 0;
        for (int i = 0; i < GameUtils.UNITS.length; i++) {
            if (GameUtils.UNITS[i] != null) {
                GameUtils.UNITS[i].update();
                if (GameUtils.UNITS[i].state == 0) {
                    GameUtils.UNITS[i] = null;
                    GameUtils.UNIT_COUNT--;
                    if (GameUtils.UNIT_COUNT == 0 && !this.spawning) {
                        this.currentGroup++;
                        if (this.currentGroup < GameUtils.LEVEL_DATA.length) {
                            startGroup(this.currentGroup);
                        }
                    }
                } else {
                    count++;
                }
            }
            if (count >= GameUtils.UNIT_COUNT) {
                break;
            }
        }
        // each schedule row: ticks until next spawn, spawn interval, units spawned so far
        if (this.spawning) {
            if (this.delay == 0) {
                for (int i = 1; i < this.groupSize; i++) {
                    if (this.spawnSchedule[i][0] == 0) {
                        if (this.spawnSchedule[i][2] < GameUtils.LEVEL_DATA[this.currentGroup][i][1]) {
                            this.spawnSchedule[i][0] = this.spawnSchedule[i][1];
                            this.spawnSchedule[i][2]++;
                            this.spawnedCount++;
                            GameUtils.addUnit(GameUtils.LEVEL_DATA[this.currentGroup][i][0], GameUtils.LEVEL_DATA[this.currentGroup][i][2]);
                        }
                    } else {
                        this.spawnSchedule[i][0]--;
                    }
                }
                if (this.spawnedCount >= this.totalUnits) {
                    this.spawning = false;
                }
            } else {
                this.delay--;
            }
        }
        // With every wave done, countdown runs to 0 and then moves a player under control (state
        // 4) into state 5, which starts the exit flight in updatePlayer.
        if (this.currentGroup == GameUtils.LEVEL_DATA.length) {
            if (this.countdown == 0) {
                if (GameUtils.BASE.state == 4) {
                    GameUtils.BASE.state = 5;
                }
            } else {
                this.countdown--;
            }
        }
    }

    /**
     * Same update-and-remove pass as updateBullets, applied to EFFECTS and EFFECT_COUNT.
     */
    public void updatePickups() {
        byte count = 0;
        for (int i = 0; i < GameUtils.EFFECTS.length; i++) {
            if (GameUtils.EFFECTS[i] != null) {
                GameUtils.EFFECTS[i].update();
                if (GameUtils.EFFECTS[i].state == (byte) 0) {
                    GameUtils.EFFECTS[i] = null;
                    GameUtils.EFFECT_COUNT--;
                } else {
                    count++;
                }
            }
            if (count >= GameUtils.EFFECT_COUNT) {
                return;
            }
        }
    }

    /**
     * Returns true when it has started a screen or state change, so drawPlaying draws nothing more
     * this tick. Shot timers and the player's cooldown drop by one per tick and stop at 0.
     */
    public boolean updatePlayer() {
        boolean transitioned = false;
        if (GameUtils.SHOT_TIMER > 0) {
            GameUtils.SHOT_TIMER--;
        }
        if (GameUtils.SECOND_SHOT_TIMER > 0) {
            GameUtils.SECOND_SHOT_TIMER--;
        }
        if (GameUtils.BASE.cooldown > 0) {
            GameUtils.BASE.cooldown--;
        }

        switch (GameUtils.BASE.state) {
            // State 0 is the dead player. When DEATH_TIMER reaches 0, a life is used. If lives
            // remain, a new player object is created; otherwise the game-over state starts.
            case 0:
                GameUtils.DEATH_TIMER--;
                if (GameUtils.DEATH_TIMER == 0) {
                    GameUtils.LIVES--;
                    if (GameUtils.LIVES != 0) {
                        GameUtils.BASE = null;
                        GameUtils.BASE = new Enemy(-20, 80);
                        break;
                    } else {
                        goTo(STATE_GAME_OVER);
                        transitioned = true;
                        break;
                    }
                }
                break;
            // State 4 is player control. Up and down are checked before left and right, so a
            // diagonal moves on both axes. Bounds are in fixed point: 4480 is 35 pixels and 1280
            // is 10 pixels. velocityX adds to vertical speed at level 1 and to horizontal speed at
            // level 0.
            case 4:
                GameUtils.TILT = 0;
                if (this.consumeKey((byte) 11)) {
                    if (GameUtils.BASE.posY > 4480) {
                        GameUtils.BASE.posY -= GameUtils.MOVE_STEP + (GameUtils.BASE_LEVEL == 1 ? GameUtils.BASE.velocityX : 0);
                    }
                    GameUtils.TILT = 1;
                } else {
                    if (this.consumeKey((byte) 13)) {
                        if (GameUtils.BASE.posY < GameUtils.SCREEN_HEIGHT_FIXED - 3200) {
                            GameUtils.BASE.posY += GameUtils.MOVE_STEP + (GameUtils.BASE_LEVEL == 1 ? GameUtils.BASE.velocityX : 0);
                        }
                        GameUtils.TILT = 2;
                    }
                }
                if (this.consumeKey((byte) 10)) {
                    if (GameUtils.BASE.posX > 1280) {
                        GameUtils.BASE.posX -= GameUtils.MOVE_STEP + (GameUtils.BASE_LEVEL == 0 ? GameUtils.BASE.velocityX : 0);
                    }
                } else {
                    if (this.consumeKey((byte) 12)) {
                        if (GameUtils.BASE.posX < GameUtils.SCREEN_WIDTH_FIXED - 1280) {
                            GameUtils.BASE.posX += GameUtils.MOVE_STEP + (GameUtils.BASE_LEVEL == 0 ? GameUtils.BASE.velocityX : 0);
                        }
                    }
                }
                // Levels 0 and 1 fire both weapons automatically whenever their timers run out,
                // with no key needed.
                if (GameUtils.BASE_LEVEL < 2) {
                    if (GameUtils.SHOT_TIMER <= 0) {
                        GameUtils.BASE.attack(0);
                        GameUtils.SHOT_TIMER = GameUtils.SHOT_INTERVAL;
                    }
                    if (GameUtils.SECOND_SHOT_TIMER <= 0) {
                        GameUtils.BASE.attack(1);
                        GameUtils.SECOND_SHOT_TIMER = GameUtils.SECOND_SHOT_INTERVAL;
                    }
                }
                // clearEnemies also decrements BOMB_TIMER, so an active bomb counts down here just
                // as it does in state 5.
                if (GameUtils.BOMB_TIMER > 0) {
                    clearEnemies();
                    break;
                }
                break;
            // State 5 is the scripted flight, moving 5 pixels (640) right each tick. At stage
            // start (countdown nonzero), control is handed over past 60 pixels (7680), which is 16
            // ticks from -20 pixels. At stage end (countdown 0), once 20 pixels past the right
            // edge, it moves to the next stage's intro, or to the win state after the last stage.
            case 5:
                if (GameUtils.BOMB_TIMER > 0) {
                    GameUtils.BOMB_TIMER--;
                }
                if (GameUtils.BOSS_ALIVE) {
                    GameUtils.BOSS_ALIVE = false;
                }
                GameUtils.BASE.posX += 640;
                if (this.countdown == 0) {
                    if (GameUtils.BASE.posX > GameUtils.SCREEN_WIDTH_FIXED + 2560) {
                        GameUtils.MAP_INDEX++;
                        if (GameUtils.MAP_INDEX < GameUtils.STAGE_COUNT) {
                            requestState(STATE_STAGE_INTRO);
                        } else {
                            requestState(STATE_WIN);
                        }
                        transitioned = true;
                        break;
                    }
                } else if (GameUtils.BASE.posX > 7680) {
                    GameUtils.BASE.state = 4;
                    break;
                }
                break;
            default:
                break;
        }

        return transitioned;
    }

    /**
     * Sends the frame to the drawing method for the current state; an unknown state draws nothing.
     */
    public void paintState(Graphics g) {
        switch (this.state) {
            case STATE_PLAY:
                drawPlaying(g);
                return;
            case STATE_PAUSE:
                drawPause(g);
                return;
            case STATE_STAGE_INTRO:
                drawStageIntro(g);
                return;
            case STATE_WIN:
                drawWin(g);
                return;
            case STATE_GAME_OVER:
                drawGameOver(g);
                return;
            default:
                return;
        }
    }

    /**
     * Deals 5 damage per tick to each unit in state 1 and removes every enemy bullet. Over a
     * 10-tick bomb this repeats, so a unit still in state 1 can take up to 50 damage.
     */
    public void clearEnemies() {
        GameUtils.BOMB_TIMER--;
        byte count = 0;
        for (int i = 0; i < GameUtils.UNITS.length; i++) {
            if (GameUtils.UNITS[i] != null) {
                if (GameUtils.UNITS[i].state == 1) {
                    GameUtils.damageUnit(GameUtils.UNITS[i], (byte) 5);
                }
                count++;
            }
            if (count >= GameUtils.UNIT_COUNT) {
                break;
            }
        }
        byte removed = 0;
        for (int i = 0; i < GameUtils.ENEMY_BULLETS.length; i++) {
            if (GameUtils.ENEMY_BULLETS[i] != null) {
                GameUtils.ENEMY_BULLETS[i] = null;
                removed++;
            }
            if (removed >= GameUtils.ENEMY_BULLET_COUNT) {
                break;
            }
        }
        // The count is set to 0 outright, because the loop above removes without decrementing it.
        GameUtils.ENEMY_BULLET_COUNT = 0;
    }
}
