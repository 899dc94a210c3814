/*
 * Draws one frame at a time from an image whose equal-height frames are stacked vertically, offset
 * by a stored anchor. Constructors call init to load the image and anchor, then size frames from
 * the image height split by count or from given values. Each draw method clips to one frame and
 * shifts the image up to that frame, and cycling follows the shared GameUtils.ROUND counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSprite {
    public byte spacingX;
    public byte spacingY;

    private byte anchorX;
    private byte anchorY;
    public byte frameCount;
    public short frameHeight;
    public short frameWidth;

    public boolean flipped;

    private Image image;
    
    public FrameSprite(String name, int i, int x, int y) {
        init(name, i, x, y);
        frameWidth = (short) image.getWidth();
        // Integer division: a 100-pixel image with 3 frames gives 33-pixel frames.
        frameHeight = (short) ((image.getHeight()) / i);
    }

    public FrameSprite(String name, int i, int x, int y, int width, int height) {
        init(name, i, x, y);
        frameWidth = (short) width;
        frameHeight = (short) height;

    }
    
    public FrameSprite(String path, int count, int x, int y, boolean flipX, int spacingX, int spacingY) {
        init(path, count, x, y);
        flipped = flipX;
        this.spacingX = (byte) spacingX;
        this.spacingY = (byte) spacingY;
        frameWidth = (short) image.getWidth();
        frameHeight = (short) (image.getHeight() / count);
    }
    
    // Frames are stacked vertically; clip to one frame and shift the strip up to show it
    public void drawFrame(int frame, Graphics graphics, int x, int y) {
        graphics.setClip(x - anchorX, y - anchorY, frameWidth, frameHeight);
        // 20 is Graphics.TOP | Graphics.LEFT, so the coordinates place the image's top-left
        // corner.
        graphics.drawImage(image, x - anchorX, (y - anchorY) - frameHeight * frame, 20);
    }
    
    
    public void drawCycling(Graphics graphics, int x, int y) {
        graphics.setClip(x - anchorX, y - anchorY, frameWidth, frameHeight);
        // A single frame skips the modulo, and frameCount must not be zero on the default path.
        switch (frameCount) {
        case 1:
            graphics.drawImage(image, x - anchorX, (y - anchorY), 20);
            return;

        default:
        }
        // With ROUND 7 and 3 frames, frame 1 shows, shifted up by one frameHeight.
        graphics.drawImage(image, x - anchorX, (y - anchorY) - frameHeight * (GameUtils.ROUND % frameCount), 20);
    }
    
    /**
     * No clip is set, so any clip from an earlier draw stays in effect.
     */
    public void drawStatic(Graphics graphics, int x, int y) {
        graphics.drawImage(image, x - anchorX, y - anchorY, 20);
    }

    public void drawAnimated(Graphics graphics, int x, int y, int i) {
        graphics.setClip(x - anchorX, y - anchorY, frameWidth, frameHeight);
        switch (frameCount) {
        case 1:
            graphics.drawImage(image, x - anchorX, y - anchorY, 20);
            return;

        default:
        }
        // i sets how many rounds each frame lasts and must not be zero: ROUND 9, i 4, 3 frames
        // gives frame 2.
        graphics.drawImage(image, x - anchorX, (y - anchorY) - frameHeight * ((GameUtils.ROUND / i) % frameCount), 20);
    }

    private void init(String path, int count, int x, int y) {
        image = GameUtils.loadImage(path);
        // Stored as bytes, so anchors outside -128 to 127 wrap.
        anchorX = (byte) x;
        anchorY = (byte) y;
        frameCount = (byte) count;
        flipped = false;
    }
}
