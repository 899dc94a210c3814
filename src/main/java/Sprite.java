/*
 * Shared base for moving game objects, holding position, velocity and half-size in fixed-point
 * units of 128 per pixel, plus per-kind lookup tables and geometry helpers for overlap, leaving
 * the screen and steering. Subclasses implement update and draw and interpret state and kind
 * themselves, while the helpers only read or write the position, size and velocity fields.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
	/**
	 * Bit flags combined into the mask for isOutsideEdges; 15 enables all four edges.
	 */
	public static final byte EDGE_LEFT = 1;
	public static final byte EDGE_TOP = 2;
	public static final byte EDGE_BOTTOM = 4;
	public static final byte EDGE_RIGHT = 8;
	
	short velocityX;
	short velocityY;
	short halfHeight;
	short halfWidth;
	int posX;
	int posY;
	byte state;
	byte kind;
	byte spare;

	public abstract void update();

	public abstract void draw(Graphics g, FrameSprite spr);

	/**
	 * Returns a fresh array of parameters for a unit kind, or null for kinds not listed; array
	 * lengths differ between kinds, so callers must not assume eight entries.
	 */
	protected int[] getUnitParams(byte kind)
	{
		switch (kind)
		{
		case 0:
			return new int[] { 8, 6, 4, 0, 2, 20, -8, 4 };
		case 1:
			return new int[] { 14, 6, 4, 0, 5, 30, -11, 2 };
		case 2:
			return new int[] { 12, 5, 4, 0, 5, 30, -10, 3 };
		case 3:
			return new int[] { 8, 7, 4, 0, 5, 30, -10, 5 };
		case 4:
			return new int[] { 12, 6, 4, 0, 5, 60, -10, 3 };
		case 5:
			return new int[] { 10, 6, 4, 0, 5, 40, -6, 5 };
		case 6:
			return new int[] { 15, 9, 3, 0, 5, 300, -16, 2 };
		case 7:
			return new int[] { 14, 9, 3, 0, 5, 300, -15, 1 };
		case 8:
			return new int[] { 17, 15, 3, 0, 5, 400, 0, -2 };
		case 9:
			return new int[] { 21, 13, 3, 0, 5, 450, -20, 11 };
		case 10:
			return new int[] { 10, 13, 3, 0, 5, 500, -16, 12, -10, -9 };
		case 11:
			return new int[] { 16, 28, 3, 0, 5, 1600, -2, -24, -8, -13, -20, -13 };
		case 12:
			return new int[] { 16, 24, 3, 0, 5, 2000, -29, -7 };
		case 13:
			return new int[] { 14, 20, 3, 0, 5, 3000, -8, -18, -21, -7, -13, -5 };
		case 14:
			return new int[] { 18, 25, 3, 0, 5, 4000, -10, -13, -10, -13, -37, -18 };
		case 15:
			return new int[] { 15, 28, 3, 0, 5, 5000, -9, -24, -9, -24, -30, -10 };
		case 100:
			return new int[] { 13, 6, 2, 0, 5, 20, 12, 4, 16, -6, -16, -10, -3, -8 };
		}
		return null;
	}

	/**
	 * Returns one three-byte row per entry for the kind, from one row up to four for kind 11, or
	 * null for unlisted kinds; kinds 13 to 15 share the same rows.
	 */
	protected byte[][] getWeaponData(byte kind)
	{
		switch (kind)
		{
		case 0:
			return new byte[][] { new byte[] { 11, 3, 6 } };
		case 1:
			return new byte[][] { new byte[] { 9, 2, 6 } };
		case 2:
			return new byte[][] { new byte[] { 12, 5, 5 } };
		case 3:
			return new byte[][] { new byte[] { 8, 2, 6 } };
		case 4:
			return new byte[][] { new byte[] { 11, 3, 6 } };
		case 5:
			return new byte[][] { new byte[] { 12, 3, 5 } };
		case 6:
			return new byte[][] { new byte[] { 10, 3, 6 } };
		case 7:
			return new byte[][] { new byte[] { 11, 3, 6 } };
		case 8:
			return new byte[][] { new byte[] { 9, 3, 6 } };
		case 9:
			return new byte[][] { new byte[] { 8, 3, 6 } };
		case 10:
			return new byte[][] { new byte[] { 10, 3, 6 }, new byte[] { 11, 3, 7 } };
		case 11:
			return new byte[][] { new byte[] { 11, 5, 12 }, new byte[] { 6, 2, 11 }, new byte[] { 7, 2, 11 }, new byte[] { 10, 3, 6 } };
		case 12:
			return new byte[][] { new byte[] { 10, 3, 8 }, new byte[] { 12, 4, 8 }, new byte[] { 11, 4, 12 } };
		case 13:
		case 14:
		case 15:
			return new byte[][] { new byte[] { 10, 3, 8 }, new byte[] { 8, 5, 8 }, new byte[] { 11, 6, 12 } };
		case 100:
			return new byte[][] { new byte[] { 3, 10, 12 }, new byte[] { 14, 10, 10 } };
		}
		return null;
	}

	/**
	 * Kinds not listed, such as 13 or 100, keep 0 and score nothing, while kind 9 gives 3 times
	 * 100, so 300.
	 */
	protected int scoreFor(int kind)
	{
		int score = 0;
		switch (kind)
		{
		case 0:
		case 1:
		case 2:
			score = 12;
			break;
		case 3:
		case 4:
			score = 10;
			break;
		case 5:
			score = 4;
			break;
		case 6:
		case 7:
		case 8:
		case 10:
			score = 4;
			break;
		case 9:
			score = 3;
			break;
		case 11:
			score = 10;
			break;
		case 12:
			score = 5;
			break;
		}
		return score * 100;
	}

	public boolean collidesWith(Sprite target)
	{
		int distX = Math.abs(posX - target.posX);
		int distY = Math.abs(posY - target.posY);
		int minDistX = halfWidth + target.halfWidth;
		int minDistY = halfHeight + target.halfHeight;
		// Strict comparisons mean boxes that only touch, with a distance exactly equal to the
		// summed half sizes, do not collide.
		return distX < minDistX && distY < minDistY;
	}

	public boolean isOutsideEdges(int edgeMask)
	{
		// Check each edge that's enabled in the mask
		if ((edgeMask & EDGE_LEFT) == EDGE_LEFT && posX + halfWidth < 0)
			return true;
		if ((edgeMask >>> 1 & 1) == 1 && posY + halfHeight < 0)
			return true;
		if ((edgeMask >>> 2 & 1) == 1 && posY - halfHeight > GameUtils.SCREEN_HEIGHT_FIXED)
			return true;
		// Unlike the left test, only posX is compared, so a sprite counts as out at the right once
		// its centre, not its whole box, is past the width.
		if ((edgeMask >>> 3 & 1) == 1 && posX > GameUtils.SCREEN_WIDTH_FIXED)
			return true;
		return false;
	}

	/**
	 * Applies the same bounds as isOutsideEdges with all four edges enabled.
	 */
	public boolean isOffScreen()
	{
		if (posX + halfWidth < 0)
			return true;
		if (posX > GameUtils.SCREEN_WIDTH_FIXED)
			return true;
		if (posY + halfHeight < 0)
			return true;
		if (posY - halfHeight > GameUtils.SCREEN_HEIGHT_FIXED)
			return true;
		return false;
	}

	public void aimAtPoint(int speed, int screenX, int screenY)
	{
		// Convert screen coordinates to fixed-point
		int targetX = screenX << 7;
		int targetY = screenY << 7;

		// Calculate direction vector
		int dx = targetX - posX;
		int dy = targetY - posY;
		// The sum of squares must fit in an int, so this holds for distances below about 46340
		// fixed units, roughly 362 pixels.
		int distance = GameUtils.integerSqrt(dx * dx + dy * dy);

		if (distance == 0)
		{
			// If we're already at the target, move left
			velocityX = (short) -speed;
			velocityY = 0;
		}
		else
		{
			// Normalize and scale to speed
			velocityX = (short) (speed * dx / distance);
			// Each component is speed scaled by its share of the distance and truncated toward
			// zero: speed 300 with dx 384, dy 512 and a distance of 640 gives velocities 180 and
			// 240.
			velocityY = (short) (speed * dy / distance);
		}
	}

	public void aimAtSprite(int speed, Sprite target)
	{
		// Calculate direction vector to target sprite
		int dx = target.posX - posX;
		int dy = target.posY - posY;
		// This is the same steering as aimAtPoint, but the target is already in fixed units, so no
		// shift is applied.
		int distance = GameUtils.integerSqrt(dx * dx + dy * dy);

		if (distance == 0)
		{
			// If we're at the same position, move left
			velocityX = (short) -speed;
			velocityY = 0;
		}
		else
		{
			// Normalize and scale to speed
			velocityX = (short) (speed * dx / distance);
			velocityY = (short) (speed * dy / distance);
		}
	}

	public int distanceTo(int screenX, int screenY, Sprite sprite)
	{
		// Coordinates are used as given, without conversion
		int targetX = screenX;
		int targetY = screenY;

		// The distance is taken from the passed sprite rather than this one, and screenX and
		// screenY are compared directly with its fixed-point position.
		int dx = targetX - sprite.posX;
		int dy = targetY - sprite.posY;
		return GameUtils.integerSqrt(dx * dx + dy * dy);
	}
}
