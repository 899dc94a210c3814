/*
 * Models a collectible that bounces around the screen and applies its effect when it overlaps
 * GameUtils.BASE; kinds 3 and 4 then show their point value for a few frames. update moves it and
 * sets state 0 once it should be dropped, while state 2 switches draw to text and bounces doubles
 * as that display's frame countdown.
 */
import javax.microedition.lcdui.Graphics;

public class Pickup extends Sprite
{
    int edgeMask, points;
    byte bounces;
	public Pickup(int x, int y, int kind, int param)
	{
		posX = x;
		posY = y;
		edgeMask = 15;
		state = 1;
		// Starts heading toward the horizontal centre at 300 fixed units per update; positions use
		// 128 units per pixel, as the shifts by 7 in draw show.
		velocityX = (short) (posX > (GameUtils.SCREEN_WIDTH_FIXED >> 1) ? -300 : 300);
		velocityY = (short) (GameUtils.nextRandom() % 2 == 0 ? -300 : 300);
		bounces = 6;
		points = param;
		this.kind = (byte) kind;
		switch (kind)
		{
		case 0:
			halfWidth = 896;
			halfHeight = 896;
			break;
		case 1:
			halfWidth = 512;
			halfHeight = 896;
			break;
		case 2:
			halfWidth = 768;
			halfHeight = 768;
			break;
		case 3:
			halfWidth = 768;
			halfHeight = 768;
			velocityX = -256;
			velocityY = 0;
			bounces = 0;
			// Kinds 3 and 4 drift straight left without bouncing, and of the four edges only the
			// left one removes them.
			edgeMask = 1;
			break;
		case 4:
			halfWidth = 512;
			halfHeight = 384;
			velocityX = -256;
			velocityY = 0;
			bounces = 0;
			edgeMask = 1;
			break;
		}
	}

	public void draw(Graphics g, FrameSprite spr)
	{
		if (state == 2)
		{
			// Anchor 20 is TOP|LEFT, and the clip gives the text a 50 by 20 pixel box at the
			// pickup's top.
			g.setClip(posX >> 7, (posY - halfHeight) >> 7, 50, 20);
			// Cycle between red and yellow
			g.setColor(GameUtils.ROUND % 2 == 0 ? 0xff0000 : 0xffff00);
			g.drawString(points + "", posX >> 7, (posY - halfHeight) >> 7, 20);
		}
		else
			spr.drawCycling(g, posX >> 7, posY >> 7);
	}

	private boolean applyEffect()
	{
		if (GameUtils.BASE.state == 0 || GameUtils.BASE.state == 6 || !super.collidesWith(GameUtils.BASE))
			return false;
		switch (kind)
		{
		case 0:
			GameUtils.BASE.hp += points;
			if (GameUtils.BASE.hp > 20)
				GameUtils.BASE.hp = 20;
			GameUtils.SHOWN_HP = (byte) GameUtils.BASE.hp;
			break;
		case 1:
			if (GameUtils.BOMBS < 100)
				GameUtils.BOMBS += points;
			break;
		case 2:
			GameUtils.BASE.powerUp();
			break;
		case 3:
		case 4:
			GameUtils.SCORE += points;
			break;
		}
		return true;
	}

	public void update()
	{
		if (state == 2)
		{
			// visible for 10 frames
			bounces--;
			if (bounces == 0)
				state = 0;
			return;
		}

		posX += velocityX;
		posY += velocityY;
		// Each edge hit spends one bounce, so a corner spends two; once the budget is gone the
		// pickup flies on past the edge and the edge mask check removes it.
		if (bounces > 0)
		{
			if (posX - halfWidth <= 0)
			{
				// bounce left
				velocityX = (short) Math.abs(velocityX);
				bounces--;
			}
			if (posX + halfWidth >= GameUtils.SCREEN_WIDTH_FIXED)
			{
				// bounce right
				velocityX = (short) -Math.abs(velocityX);
				bounces--;
			}
			if (posY - 2560 <= 0)
			{
				// bounce top
				velocityY = (short) Math.abs(velocityY);
				bounces--;
			}
			if (posY + 1280 >= GameUtils.SCREEN_HEIGHT_FIXED)
			{
				// bounce bottom
				velocityY = (short) -Math.abs(velocityY);
				bounces--;
			}
		}
		if (applyEffect())
		{
			if (kind == 3 || kind == 4)
			{
				state = 2;
				bounces = 10;
			}
			else
				state = 0;
		}
		if (isOutsideEdges(edgeMask)) // Check which edges are configured
			state = 0;
	}
}
