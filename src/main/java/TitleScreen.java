/*
 * Runs the game's front end as one screen with seven states: two logo splashes, a cover page, the
 * main menu, rankings, sound options, a scrolling help text and entry of a three-letter name for
 * the rankings. paintState dispatches on state each frame, and each paint method reads and
 * consumes keys before drawing, so input and rendering happen together. goTo switches state within
 * this screen and clears keys, while moves that need loading or another screen go through
 * GameScreen.setScreen with a target state. loadAssets covers the cover and title phases, and the
 * logo images are loaded in the constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends BaseScreen {
    public static final byte STATE_LOGO = 1;
    public static final byte STATE_TITLE = 2;
    public static final byte STATE_COVER = 3;
    public static final byte STATE_RANKING = 4;
    public static final byte STATE_OPTIONS = 5;
    public static final byte STATE_HELP = 6;
    public static final byte STATE_NAME_ENTRY = 7;

    Image background;
    Image[] logoImages;
    private Image titleImage;
    private Image selectImage;
    private Image optionImage;
    private Image rankImage;
    private Image coverImage;
    /**
     * Menu row 0 to 5, matching the cases in applyMenuChoice.
     */
    protected byte selection;
    /**
     * Help text wrapped to 140 pixels, drawn by paintScrollList.
     */
    private String[] lines;
    /**
     * Pixel offset of the help list from its first line; reset by goTo(STATE_HELP).
     */
    int scrollY;
    /**
     * Background offset in pixels, advanced by 2 and kept below SCREEN_WIDTH by paintBackground.
     */
    int scrollX;
    public final int limit;


    /**
     * Loads both logos here, since loadAssets has no branch for STATE_LOGO.
     */
    public TitleScreen(final GameScreen game) {
        super(game);
        this.logoImages = null;
        this.background = null;
        this.titleImage = null;
        this.selectImage = null;
        this.rankImage = null;
        this.optionImage = null;
        this.coverImage = null;
        this.selection = 0;
        this.lines = null;
        this.scrollY = 0;
        this.scrollX = 0;
        this.limit = 6;
        this.logoImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            this.logoImages[i] = GameUtils.loadImage(new StringBuffer().append("/logo_").append(i).append(".png").toString());
        }
        this.state = STATE_LOGO;
        GameUtils.LOGO_INDEX = 0;
        GameUtils.LOGO_TIMER = 0;
    }
    
    /**
     * Shows the cover, with prompt string 5 drawn only on frames where GameUtils.ROUND is even so
     * it blinks; any pending key press requests the title phase and drops the cover image.
     */
    public void paintCover(final Graphics graphics) {
        graphics.drawImage(this.coverImage, 0, 0, 20);
        if (GameUtils.ROUND % 2 == 0) {
            graphics.setColor(16777215);
            graphics.drawString(GameUtils.getString(5), GameUtils.SCREEN_WIDTH >> 1, GameUtils.SCREEN_HEIGHT - 30, 17);
        }
        if (this.game.keySnapshot != 0) {
            this.game.setScreen(this, STATE_TITLE);
            this.coverImage = null;
        }
    }
    
    /**
     * Draws the help text in a window starting at y 20, SCREEN_HEIGHT - 50 pixels high, with
     * 20-pixel lines; n4 is the largest scroll, e.g. 30 lines on a 220-pixel screen give a
     * 170-pixel view and a maximum of 600 - 170 = 430.
     */
    private void paintScrollList(final Graphics graphics) {
        final int n = 20;
        final int n2 = GameUtils.SCREEN_HEIGHT - 50;
        final int n3 = 20;
        final int n4 = this.lines.length * n3 - n2;
        // Keys 13 and 11 scroll by 5 pixels; consumeKey also reports held keys, so holding them
        // keeps scrolling every frame.
        if (this.consumeKey((byte) 13)) {
            this.scrollY += 5;
            if (this.scrollY > n4) {
                this.scrollY = n4;
            }
        }
        else if (this.consumeKey((byte) 11)) {
            this.scrollY -= 5;
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        }
        else if (!this.consumeAnyKey(GameScreen.confirmKeys)) {
            if (this.consumeAnyKey(GameScreen.cancelKeys)) {
                this.goTo(STATE_TITLE);
            }
        }
        else {
            this.goTo(STATE_TITLE);
        }
        this.paintBackground(graphics, true);
        graphics.setClip(0, n, GameUtils.SCREEN_WIDTH, n2);
        // Centres the 140-pixel column that loadAssets wrapped the text to.
        final int n5 = (GameUtils.SCREEN_WIDTH - 140 >> 1) + 0;
        int n6 = this.scrollY / n3 + n2 / n3 + 1;
        if (n6 >= this.lines.length) {
            n6 = this.lines.length - 1;
        }
        graphics.setColor(16711680);
        for (int i = this.scrollY / n3; i <= n6; ++i) {
            GameUtils.drawOutlinedString(this.lines[i], n5, n + i * n3 - this.scrollY, graphics, 16711680, 16776960, 20);
        }
    }

    /**
     * Draws the entered name and a picker of 28 cells in 7 columns and 4 rows: letters A to Z,
     * then an underscore cell at 26 and a string-6 cell at 27.
     */
    protected void paintNameEntry(final Graphics graphics) {
        this.paintBackground(graphics, true);
        // Input runs first, and drawing stops once a name is submitted, since that sets charBuffer
        // to null.
        if (this.updateNameEntry()) {
            return;
        }
        graphics.setColor(49139);
        graphics.drawString(GameUtils.getString(0), 32 + 15, 40 + 15, 20);
        for (int i = 0; i < 3; ++i) {
            // The character at the cursor is skipped on odd ROUND values so it blinks.
            if (i != this.game.charIndex || GameUtils.ROUND % 2 == 0) {
                graphics.drawChar(this.game.charBuffer[i], 32 + 110 + i * 15, 40 + 15, 20);
            }
        }
        // Cell j sits at column j%7 and row j/7, 22 pixels apart across and 30 down; e.g. j = 9
        // ('J') is column 2, row 1, at x 91, y 120.
        for (int j = 0; j < 28; ++j) {
            // The selected cell is drawn in white; the colour is switched after it for the cells
            // that follow.
            if (j == this.game.stateIndex) {
                graphics.setColor(16777215);
            }
            switch (j) {
                case 26: {
                    graphics.drawChar('_', 32 + 15 + j % 7 * 22, 40 + 50 + j / 7 * 30, 20);
                    break;
                }
                case 27: {
                    graphics.drawString(GameUtils.getString(6), 32 + 9 + j % 7 * 22, 40 + 50 + j / 7 * 30, 20);
                    break;
                }
                default: {
                    graphics.drawChar((char) (65 + j), 32 + 15 + j % 7 * 22, 40 + 50 + j / 7 * 30, 20);
                    break;
                }
            }
            if (j == this.game.stateIndex) {
                graphics.setColor(255, 157, 17);
            }
        }
        graphics.setColor(16776960);
        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, placing strings 7 and 8 in the two
        // lower corners.
        graphics.drawString(GameUtils.getString(7), 12, GameUtils.SCREEN_HEIGHT - 8, 36);
        graphics.drawString(GameUtils.getString(8), GameUtils.SCREEN_WIDTH - 12, GameUtils.SCREEN_HEIGHT - 8, 40);
    }
    
    /**
     * Shows each logo for 20 frames or until a key is pressed, then advances; after the second it
     * drops the images and requests the cover phase.
     */
    protected final void paintLogoFlash(final Graphics graphics) {
        if (this.game.keySnapshot != 0 || ++GameUtils.LOGO_TIMER >= 20) {
            this.clearKeys();
            GameUtils.LOGO_TIMER = 0;
            // Checked before drawing, so the method returns before indexing logoImages with 2 or
            // touching the nulled array.
            if (++GameUtils.LOGO_INDEX >= 2) {
                this.logoImages = null;
                System.gc();
                this.game.setScreen(this, STATE_COVER);
                GameUtils.LOGO_INDEX = 0;
                return;
            }
        }
        if (this.logoImages[GameUtils.LOGO_INDEX] != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
            graphics.drawImage(this.logoImages[GameUtils.LOGO_INDEX], GameUtils.SCREEN_WIDTH >> 1, GameUtils.SCREEN_HEIGHT >> 1, 3);
        }
    }

    /**
     * Runs menu input first and skips drawing when a choice has left this state.
     */
    protected final void paintTitle(final Graphics graphics) {
        this.paintBackground(graphics, true);
        if (this.updateMenu()) {
            return;
        }
        graphics.drawImage(this.titleImage, GameUtils.SCREEN_WIDTH >> 1, GameUtils.SCREEN_HEIGHT >> 1, 3);
        // The selector's top is 65 pixels above centre plus 21 per row; e.g. row 2 sits at centre
        // - 23.
        graphics.drawImage(this.selectImage, GameUtils.SCREEN_WIDTH >> 1, (GameUtils.SCREEN_HEIGHT >> 1) - 65 + this.selection * 21, 17);
    }
    
    /**
     * Draws the background twice, once with its left edge and once with its right edge at scrollX
     * (8|0x10 is RIGHT|TOP), so the copies meet at scrollX; when b is true they drift right by 2
     * per frame and wrap back at the screen width.
     */
    protected void paintBackground(final Graphics graphics, final boolean b) {
        graphics.drawImage(this.background, this.scrollX, 0, 20);
        graphics.drawImage(this.background, this.scrollX, 0, 8 | 0x10);
        if (!b) {
            return;
        }
        this.scrollX += 2;
        if (this.scrollX >= GameUtils.SCREEN_WIDTH) {
            this.scrollX = 0;
        }
    }
    
    protected final void paintOptions(final Graphics graphics) {
        this.paintBackground(graphics, true);
        // Keys 17, 18 and 14 return to the menu; 10 and 12 turn sound on and off, and the chosen
        // word is drawn white with the other in grey.
        if (this.consumeKey((byte) 17) || this.consumeKey((byte) 18) || this.consumeKey((byte) 14)) {
            this.goTo(STATE_TITLE);
            return;
        }
        else if (this.consumeKey((byte) 10)) {
            GameUtils.SOUND_ON = true;
        }
        else if (this.consumeKey((byte) 12)) {
            GameUtils.SOUND_ON = false;
        }
        // Drops all key state, held keys included, so nothing handled here is seen again next
        // frame.
        this.clearKeys();
        final int n = GameUtils.SCREEN_WIDTH >> 1;
        final int n2 = GameUtils.SCREEN_HEIGHT >> 1;
        graphics.drawImage(this.optionImage, n, n2, 3);
        graphics.setColor(16776960);
        graphics.drawString(GameUtils.getString(1), n, n2 - 30, 16 | 0x1);
        graphics.setColor(GameUtils.SOUND_ON ? 16777215 : 8947848);
        graphics.drawString(GameUtils.getString(2), n - 30, n2 + 10, 16 | 0x1);
        graphics.setColor(!GameUtils.SOUND_ON ? 16777215 : 8947848);
        graphics.drawString(GameUtils.getString(3), n + 30, n2 + 10, 16 | 0x1);
    }
    
    /**
     * Lists five entries from GameScreen's rank arrays, 25 pixels apart from y 105, with each
     * score right-aligned (anchor 24 is TOP|RIGHT).
     */
    protected void paintRankings(final Graphics graphics) {
        this.paintBackground(graphics, true);
        if (this.consumeKey((byte) 18) || this.consumeKey((byte) 17) || this.consumeKey((byte) 14)) {
            this.goTo(STATE_TITLE);
            return;
        }
        graphics.drawImage(this.rankImage, 32 + 20, 40 + 10, 20);
        graphics.setColor(16777215);
        for (int i = 0; i < 5; ++i) {
            graphics.drawString(new StringBuffer().append(i + 1).append("").toString(), 32 + 28, 40 + 65 + i * 25, 20);
            graphics.drawString(this.game.rankNames[i], 32 + 57, 40 + 65 + i * 25, 20);
            graphics.drawString(new StringBuffer().append(this.game.rankScores[i]).append("").toString(), GameUtils.SCREEN_WIDTH - 32 - 25, 40 + 65 + i * 25, 24);
        }
    }
    
    /**
     * Only the STATE_TITLE branch returns true; STATE_COVER returns false, so loaded stays false
     * and the title branch still runs when the title phase loads next. The help text is wrapped to
     * 140 pixels here to match paintScrollList's column.
     */
    public boolean loadAssets() {
        boolean b = false;
        switch (this.phase) {
            case STATE_TITLE: {
                this.background = GameUtils.loadImage("/map10.png");
                this.titleImage = GameUtils.loadImage("/word.png");
                this.selectImage = GameUtils.loadImage("/select.png");
                this.optionImage = GameUtils.loadImage("/option.png");
                this.rankImage = GameUtils.loadImage("/rank.png");
                this.lines = GameUtils.wrapText(GameUtils.getString(15), 140, this.game.smallFont, true);
                b = true;
                break;
            }
            case STATE_COVER: {
                this.loadSprites();
                this.coverImage = GameUtils.loadImage("/cover.png");
                break;
            }
        }
        return b;
    }

    /**
     * Row 0 starts a new game at the stage intro, row 1 resumes play only when the game is paused,
     * rows 2 to 4 switch to rankings, options and help, and row 5 stops the game thread before
     * exiting.
     */
    private void applyMenuChoice() {
        switch (this.selection) {
            case 0: {
                this.game.resetGame();
                this.game.playScreen.ready = true;
                this.game.setScreen(this.game.playScreen, PlayScreen.STATE_STAGE_INTRO);
                break;
            }
            case 1: {
                if (this.game.paused) {
                    this.game.setScreen(this.game.playScreen, PlayScreen.STATE_PLAY);
                    break;
                }
                break;
            }
            case 2: {
                this.goTo(STATE_RANKING);
                break;
            }
            case 3: {
                this.goTo(STATE_OPTIONS);
                break;
            }
            case 4: {
                this.goTo(STATE_HELP);
                break;
            }
            case 5: {
                this.game.stopThread();
                this.game.midlet.exitApp();
                break;
            }
        }
    }
    
    /**
     * Returns true when a chosen action has left the menu, so paintTitle skips drawing; row 1
     * returns false because it does nothing unless the game is paused. Up and down wrap around the
     * six rows, and all other keys are dropped at the end.
     */
    private boolean updateMenu() {
        if (this.game.keySnapshot == 0) {
            return false;
        }
        boolean b = false;
        if (this.consumeAnyKey(GameScreen.confirmKeys)) {
            this.applyMenuChoice();
            if (this.selection != 1) {
                b = true;
            }
        }
        else if (this.consumeKey((byte) 11)) {
            if (--this.selection < 0) {
                this.selection = 5;
            }
        }
        else if (this.consumeKey((byte) 13) && ++this.selection == 6) {
            this.selection = 0;
        }
        this.clearKeys();
        return b;
    }
    
    /**
     * Returns true only when key 18 submits the name, which stores it with GameUtils.SCORE in the
     * last ranking slot, saves the ranks and clears charBuffer.
     */
    protected boolean updateNameEntry() {
        if (this.game.keySnapshot == 0) {
            return false;
        }
        boolean b = false;
        // Keys 17, 14 and 5 act on the selected cell: a letter or the underscore cell writes into
        // the name and advances, and cell 27 steps back without erasing; the cursor stops at the
        // third character.
        if (this.consumeKey((byte) 17) || this.consumeKey((byte) 14) || this.consumeKey((byte) 5)) {
            switch (this.game.stateIndex) {
                case 26: {
                    this.game.charBuffer[this.game.charIndex] = '_';
                    if (this.game.charIndex < 2) {
                        ++this.game.charIndex;
                        break;
                    }
                    break;
                }
                case 27: {
                    if (this.game.charIndex > 0) {
                        --this.game.charIndex;
                        break;
                    }
                    break;
                }
                default: {
                    this.game.charBuffer[this.game.charIndex] = (char) (this.game.stateIndex + 65);
                    if (this.game.charIndex < 2) {
                        ++this.game.charIndex;
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.consumeKey((byte) 18)) {
            this.goTo(STATE_RANKING);
            this.game.rankNames[this.game.rankNames.length - 1] = String.valueOf(this.game.charBuffer);
            this.game.rankScores[this.game.rankScores.length - 1] = GameUtils.SCORE;
            this.game.saveRanks();
            this.game.charBuffer = null;
            b = true;
        }
        else if (this.consumeKey((byte) 10)) {
            if (--this.game.stateIndex < 0) {
                this.game.stateIndex = 27;
            }
        }
        else if (this.consumeKey((byte) 12)) {
            if (++this.game.stateIndex >= 28) {
                this.game.stateIndex = 0;
            }
        }
        else if (this.consumeKey((byte) 11)) {
            this.game.stateIndex -= 7;
            if (this.game.stateIndex < 0) {
                this.game.stateIndex += 28;
            }
        }
        else if (this.consumeKey((byte) 13)) {
            this.game.stateIndex += 7;
            if (this.game.stateIndex >= 28) {
                this.game.stateIndex -= 28;
            }
        }
        this.clearKeys();
        return b;
    }
    
    public void onHide() {
    }
    
    /**
     * Releases the images and text loaded for the title phase.
     */
    public void onExit() {
        this.background = null;
        this.titleImage = null;
        this.selectImage = null;
        this.optionImage = null;
        this.rankImage = null;
        this.lines = null;
    }
    
    /**
     * Switches state within this screen and clears keys so the press that caused the switch is not
     * handled again in the new state.
     */
    public void goTo(final byte b) {
        this.state = b;
        this.clearKeys();
        switch (b) {
            case STATE_HELP: {
                this.scrollY = 0;
                break;
            }
            case STATE_NAME_ENTRY: {
                // Starts a blank name with the cursor on the first character and the picker on
                // 'A'.
                this.game.charBuffer = new char[] { '_', '_', '_' };
                this.game.charIndex = 0;
                this.game.stateIndex = 0;
                break;
            }
        }
    }
    
    /**
     * Dispatches on state; a value with no case draws nothing.
     */
    public void paintState(final Graphics graphics) {
        switch (this.state) {
            case STATE_LOGO: {
                this.paintLogoFlash(graphics);
                break;
            }
            case STATE_TITLE: {
                this.paintTitle(graphics);
                break;
            }
            case STATE_COVER: {
                this.paintCover(graphics);
                break;
            }
            case STATE_RANKING: {
                this.paintRankings(graphics);
                break;
            }
            case STATE_OPTIONS: {
                this.paintOptions(graphics);
                break;
            }
            case STATE_HELP: {
                this.paintScrollList(graphics);
                break;
            }
            case STATE_NAME_ENTRY: {
                this.paintNameEntry(graphics);
                break;
            }
        }
    }
}
