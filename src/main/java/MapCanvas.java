import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapCanvas extends Canvas {

    public static final boolean FLAG_TRUE = true;
    public static final byte OFFSET_NEG_2 = -2;
    public static final byte OFFSET_NEG_5 = -5;
    public static final byte OFFSET_NEG_3 = -3;
    public static final byte OFFSET_NEG_11 = -11;
    public static final byte OFFSET_NEG_4 = -4;
    public static final byte OFFSET_NEG_6 = -6;
    public static final byte OFFSET_NEG_7 = -7;
    public static final byte OFFSET_NEG_1 = -1;
    public static final byte[] PAUSE_KEYS = new byte[]{18};
    public static final byte[] MENU_KEYS = new byte[]{17};
    public static final byte[] cancelKeys = new byte[]{18};

    public static final byte[] confirmKeys = new byte[]{5, 17, 14};
    public static final byte CODE_13 = 13;
    public static final byte CODE_14 = 14;
    public static final byte CODE_10 = 10;

    public static final byte CODE_0 = 0;
    public static final byte CODE_1 = 1;
    public static final byte CODE_2 = 2;
    public static final byte CODE_3 = 3;
    public static final byte CODE_4 = 4;
    public static final byte CODE_5 = 5;
    public static final byte CODE_6 = 6;
    public static final byte CODE_7 = 7;
    public static final byte CODE_8 = 8;
    public static final byte CODE_9 = 9;
    public static final byte CODE_16 = 16;
    public static final byte CODE_19 = 19;
    public static final byte CODE_12 = 12;
    public static final byte CODE_17 = 17;
    public static final byte CODE_18 = 18;
    public static final byte CODE_15 = 15;
    public static final byte CODE_11 = 11;

    public final int TILE_HEIGHT;
    public final int TILE_WIDTH;
    int[] scrollOffsets;

    /**
     * Fixes the logical screen at 240 by 320 regardless of the device, and writes these sizes into
     * the static GameUtils fields. The _FIXED values are scaled by 128: 240 << 7 is 30720.
     */
    public MapCanvas() {
        this.scrollOffsets = null;
        this.TILE_HEIGHT = 32;
        this.TILE_WIDTH = 40;
        this.setFullScreenMode(true);
        GameUtils.SCREEN_WIDTH = 240;
        GameUtils.SCREEN_HEIGHT = 320;
        GameUtils.SCREEN_WIDTH_FIXED = GameUtils.SCREEN_WIDTH << 7;
        GameUtils.SCREEN_HEIGHT_FIXED = GameUtils.SCREEN_HEIGHT << 7;
    }

    /**
     * Draws scrolling map layers onto the given Graphics object. Each layer is
     * horizontally offset based on its scroll speed.
     *
     * @param g         the Graphics object used to render each layer
     * @param mapLayers an array of images representing each parallax layer
     */
    public void drawBackgrounds(Graphics g, Image[] mapLayers) {
        // scrollOffsets holds three groups of three: x offsets, per-call speeds and y positions
        // for layers 0..2, so loadBackgrounds must run first. Each layer is drawn twice, one
        // screen width apart. The wrap adds one width, which holds for speeds up to SCREEN_WIDTH;
        // speed 6 takes offset 0 to 234. Anchor 20 is TOP | LEFT.
        for (int i = 0; i < 3; ++i) {
            this.scrollOffsets[i] -= this.scrollOffsets[i + 3];
            if (this.scrollOffsets[i] < 0) {
                this.scrollOffsets[i] += GameUtils.SCREEN_WIDTH;
            }
            g.drawImage(mapLayers[i], this.scrollOffsets[i], this.scrollOffsets[i + 6], 20);
            g.drawImage(mapLayers[i], this.scrollOffsets[i] - GameUtils.SCREEN_WIDTH, this.scrollOffsets[i + 6], 20);
        }
    }

    /**
     * Loads the map layers for the current map, based on GameUtils.MAP_INDEX.
     * The layers are images that are drawn in a parallax fashion to create a
     * scrolling background.
     *
     * @return an array of Image objects representing each map layer
     */
    public Image[] loadBackgrounds() {
        // An index outside 0..4 leaves scrollOffsets as it was, which is null before the first
        // load. Map 0's first layer has speed 0 and stays still.
        switch (GameUtils.MAP_INDEX) {
            case 0:
                this.scrollOffsets = new int[]{0, 0, 0, 0, 4, 6, 0, 88, 0};
                break;
            case 1:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 0, 0};
                break;
            case 2:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 0, 0};
                break;
            case 3:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 106, 0};
                break;
            case 4:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 152, 0};
        }
        Image[] images = new Image[3];

        for (int i = 0; i < images.length; ++i) {
            // The name joins the map and layer digits, so map 3 layer 1 is /map31.png. Each load
            // adds 1 to the gauge, and a missing file gives a null entry.
            images[i] = GameUtils.loadImage("/map" + GameUtils.MAP_INDEX + i + ".png");
        }
        return images;
    }
}
