/*
 * Moves a unit whose position, speed and hit box are kept in fixed point, seven bits above pixels,
 * so drawing uses posX >> 7. The constructor sets the hit box half-sizes and velocity for each
 * kind; kinds 13 and 14 also get aiState. Each update moves the unit and resolves contact. Default
 * kinds either hit GameUtils.UNITS through seekTarget or the base through chasePlayer, kind 13
 * runs a mode machine, and kind 14 steers toward a target. findTarget spreads hunters over targets
 * through each target's hunters count, and state 0 marks a unit as finished.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A moving unit that hits either the base or other units.
 *
 */
public class Unit extends Sprite
{
    /** Type: flyer. */
    public static final byte KIND_FLYER = 4;

	/** Type: walker. */
    public static final byte KIND_WALKER = 1;

    /** Type: fixed turret. */
    public static final byte KIND_TURRET = 2;

    /** Type: runner. */
    public static final byte KIND_RUNNER = 3;

    public static final byte MODE_DEFAULT = 5;
    
    public static final byte MODE_APPROACH = 1;
    
    public static final byte MODE_NONE = 0;
    
    public static final byte MODE_RETREAT = 2;
    /** Whether this unit hits other units instead of the base. */
    public boolean hunting;

    /*
        Extra state, used by kinds 13 and 14 only.

        Kind 13:
        aiState[0] - target unit index
        aiState[1] - mode
        aiState[2] - counter
        aiState[3] - speed

        Kind 14:
        aiState[0] - target unit index
        aiState[1], aiState[2] - position before the last step
        aiState[3] - speed
        aiState[4] - heading angle
        aiState[5] - steering timer
    */    
    public int[] aiState;

     /**
      * spare is the damage later passed to damageUnit or damageBase, state 1 marks the unit as
      * active, and an angle of -1 aims at the base.
      */
     public Unit(int x, int y, byte kind, byte spare, int speed, int angle, boolean hunting)
    {
        posX = x;
        posY = y;
        this.hunting = hunting;
        aiState = null;
        state = 1;
        this.spare = spare;
        this.kind = kind;
        // Half-sizes are in fixed point; for example, kind 1 has halfWidth 1024, which is 8
        // pixels, so its box is 16 pixels wide.
        switch(kind)
        {
        case 0:
            halfWidth = 640;
            halfHeight = 640;
            setVelocity(angle, speed);
            break;

        case KIND_WALKER:
            halfWidth = 1024;
            halfHeight = 1152;
            setVelocity(angle, speed);
            break;

        case KIND_TURRET:
            halfWidth = 896;
            halfHeight = 1536;
            setVelocity(angle, speed);
            break;

        case KIND_RUNNER:
        case KIND_FLYER:
            halfWidth = 1280;
            halfHeight = 256;
            // Runners and flyers get a random speed offset from randomRange(-200, 200); a speed of
            // 1000 becomes roughly 800 to 1200.
            setVelocity(angle, speed + GameUtils.randomRange(-200, 200));
            break;

        case 5:
            halfWidth = 512;
            halfHeight = 256;
            setVelocity(angle, speed + GameUtils.randomRange(-200, 200));
            break;

        case 6:
        case 7:
        case 8:
        case 10:
            halfWidth = 512;
            halfHeight = 512;
            setVelocity(angle, speed);
            break;

        case 9:
            halfWidth = 384;
            halfHeight = 384;
            setVelocity(angle, speed);
            break;

        case 11:
            halfWidth = 1280;
            halfHeight = 256;
            setVelocity(angle, speed);
            break;

        case 12:
            halfWidth = 640;
            halfHeight = 256;
            setVelocity(angle, speed);
            break;

            case 13:
            // Kind 13 starts in mode 0 with no target (-1) and a counter of 4, moving in a random
            // direction that leaves room for 4 steps.
            aiState = new int[4];
            aiState[0] = -1;
            aiState[2] = 4;
            aiState[1] = 0;
            aiState[3] = speed;
            chooseDirection(speed, 4);
            break;

        case 14:
            // Kind 14 keeps its speed and heading so chooseHeading can rebuild the velocity at 10
            // degrees either side. It stores its start position as the previous position and
            // steers for 30 updates.
            aiState = new int[6];
            aiState[0] = -1;
            aiState[4] = angle;
            aiState[3] = speed;
            setVelocity(angle, speed);
            aiState[1] = posX;
            aiState[2] = posY;
            aiState[5] = 3*10;
            break;
        }
    }

    
    
    public void draw(Graphics g,FrameSprite fs){
       
    }
    
    /**
     * Draws the unit onto the graphics object.
     *
     * @param g Graphics to paint onto.
     */
    public void paintSprites(Graphics g,FrameSprite fs[])
    {
        switch(kind)
        {
        case 13:
            // Kind 13 chooses a frame by mode. In mode 4 the counter runs 4 down to 1 between
            // updates, giving frames 3 down to 0.
            switch(aiState[1])
            {
            default:
                break;

            case 2:
                // The self-destruct counter reaches 4 before the unit is removed, so it is clamped
                // to 3 to stay within the frames.
                fs[aiState[2]>3?3:aiState[2]].drawStatic(g, posX >> 7, posY >> 7);
                break;

            case 3:
                fs[0].drawStatic(g, posX >> 7, posY >> 7);
                break;

            case 4: // build
                fs[aiState[2]-1].drawStatic(g, posX >> 7, posY >> 7);
                break;

            case 0: // stationary
                fs[3].drawStatic(g, posX >> 7, posY >> 7);
                break;

            case 1: // firing
                int posX1 = posX >> 7;
                int posY1 = posY >> 7;
            	fs[0].drawStatic(g, posX1, posY1);
                // The beam is drawn only while the target slot is filled. POWER / 10 picks the
                // style: 0 gives a thin blue line, 1 adds green lightning, and 2 gives a 3-wide
                // line with green and orange lightning. Values of 30 and above draw no beam.
                if(aiState[0] >= 0 && GameUtils.UNITS[aiState[0]] != null)
                {
                    int otherX = GameUtils.UNITS[aiState[0]].posX >> 7;
                    int otherY = GameUtils.UNITS[aiState[0]].posY >> 7;
                    switch(GameUtils.POWER / 10)
                    {
                    default:
                        break;

                    case 0:
                        GameUtils.drawThickLine(g, posX1, posY1, otherX, otherY, 0xff, 1);
                        break;

                    case 1:
                        GameUtils.drawLightning(g, posX1, posY1, otherX, otherY, 0xff00);
                        GameUtils.drawThickLine(g, posX1, posY1, otherX, otherY, 0xff, 1);
                        break;

                    case 2:
                        GameUtils.drawLightning(g, posX1, posY1,otherX, otherY, 0xff00);
                        GameUtils.drawThickLine(g, posX1, posY1, otherX, otherY, 0xff, 3);
                        GameUtils.drawLightning(g, posX1, posY1,otherX, otherY, 0xff5a00);
                        break;
                    }
                }
                break;
            }
            break;
        case 14:
            // POWER % 10 picks the outline colour; values above 2 leave the current colour
            // unchanged.
            switch(GameUtils.POWER % 10)
            {
            case 0:
                g.setColor(0xff00);
                break;

            case 1:
                g.setColor(0xffff00);
                break;

            case 2:
                g.setColor(0xff0000);
                break;
            }
            int firstX = posX >> 7;
            int firstY = posY >> 7;
            int destX = aiState[1] >> 7;
            int destY = aiState[2] >> 7;
            // Four lines offset by one pixel draw a coloured band from the current position back
            // to the position before the last step, and a white centre line is drawn over it.
            g.drawLine(firstX + 1, firstY, destX, destY);
            g.drawLine(firstX - 1, firstY, destX, destY);
            g.drawLine(firstX, firstY + 1, destX, destY);
            g.drawLine(firstX, firstY - 1, destX, destY);
            g.setColor(0xffffff);
            g.drawLine(firstX, firstY, destX, destY);
            break;

        default:
            // Other kinds animate by cycling through their frames with the global ROUND counter.
            fs[GameUtils.ROUND % fs.length].drawStatic(g, posX >> 7, posY >> 7);
            break;
        }
    }

    /**
     * Picks the active unit that is targeted least often and stores its
     * index in aiState[0].
     *
      */
    public boolean findTarget()
    {
        if(aiState == null)
        {
            return false;
        }
        boolean found = false;
        byte counted = 0;
        int lowest = 0x186a0;
        byte index = 0;
        // The scan stops at the array end or after UNIT_COUNT non-null slots have been seen, so
        // empty slots are skipped but not counted.
        do
        {
            if(index >= GameUtils.UNITS.length)
            {
                break;
            }
            if(GameUtils.UNITS[index]!= null)
            {
                if(GameUtils.UNITS[index].state == 1)
                {
                    // The first active unit with no hunters wins at once. Otherwise the lowest
                    // count wins, and a tie keeps the earlier index because of the strict
                    // less-than: hunters 2, 1, 1 picks index 1.
                    if(GameUtils.UNITS[index].hunters == 0)
                    {
                        aiState[0] = index;
                        GameUtils.UNITS[index].hunters++;
                        return true;
                    }
                    if(GameUtils.UNITS[index].hunters < lowest)
                    {
                    	lowest = GameUtils.UNITS[index].hunters;
                        aiState[0] = index;
                        found = true;
                    }
                }
                counted++;
            }
            if(counted >= GameUtils.UNIT_COUNT)
            {
                break;
            }
            index++;
        } while(true);
        if(found)
        {
            // Only the chosen unit's hunters count rises, by one for each successful call.
            GameUtils.UNITS[aiState[0]].hunters++;
            return found;
        } else
        {
            return false;
        }
    }

    /**
     * Sets the velocity from an angle and a speed; angle -1 aims at the base.
     *
     * @param angle Angle in degrees, or -1.
     * @param speed Speed.
     */
    private void setVelocity(int angle, int speed)
    {
        if(angle == -1)
        {
            // Aiming at the base is done by the inherited aimAtSprite.
            super.aimAtSprite(speed,  GameUtils.BASE);
        } else
        {
        	// The shift by 14 undoes the 16384 scale of the GameUtils.cos and sin results, so if
        	// cos(0) is 16384, speed 1280 at angle 0 gives velocityX 1280.
        	velocityX=(short)(speed * GameUtils.cos(angle) >> 14);
        	velocityY=(short)(speed * GameUtils.sin(angle) >> 14);
        }
    }

    private void chooseDirection(int speed, int steps)
    {
        // Reach is in pixels; for example, speed 512 over 4 steps gives 4 * 4 = 16.
        int reach = (speed >> 7) * steps;
        int x = posX >> 7;
        int y = posY >> 7;
        byte directions[] = new byte[4];
        byte count = 0;
        // With room to the right, the choice is 270-360 (up-right, if y > reach) or 0-90
        // (down-right, if there is room below). Without room to the right, the choice is 180-270
        // or 90-180 under the same vertical checks.
        if(x + reach < GameUtils.SCREEN_WIDTH)
        {
            if(y > reach)
            {
                directions[count++] = 3;
            }
            if(y + reach < GameUtils.SCREEN_HEIGHT)
            {
                directions[count++] = 0;
            }
        } else
        {
            if(y > reach)
            {
                directions[count++] = 2;
            }
            if(y + reach < GameUtils.SCREEN_HEIGHT)
            {
                directions[count++] = 1;
            }
        }
        switch(((byte)directions[GameUtils.nextRandom() % count]))
        {
        default:
            break;

        case 3:
            setVelocity(GameUtils.randomRange(270, 360), speed);
            break;

        case 2:
            setVelocity(GameUtils.randomRange(180, 270), speed);
            break;

        case 1:
            setVelocity(GameUtils.randomRange(90, 180), speed);
            break;

        case 0:
            setVelocity(GameUtils.randomRange(0, 90), speed);
            break;
        }
    }
    /**
     * Only the first active unit hit is damaged, by spare, and this unit is then marked finished.
     */
    public boolean seekTarget()
    {
        byte counted = 0;
        int i = 0;
        do
        {
            if(i >= GameUtils.UNITS.length)
            {
                break;
            }
            if(GameUtils.UNITS[i] != null)
            {
                if( GameUtils.UNITS[i].state == 1){
                    if( kind == 14){
                        // checks both the current and the previous position
                        if(Math.abs(posX -  GameUtils.UNITS[i].posX) < GameUtils.UNITS[i].halfWidth && Math.abs(posY -  GameUtils.UNITS[i].posY) < GameUtils.UNITS[i].halfHeight){
                            GameUtils.damageUnit( GameUtils.UNITS[i], spare);
                            state = 0;
                            return true;
                        }else if(Math.abs(aiState[1]-  GameUtils.UNITS[i].posX) < GameUtils.UNITS[i].halfWidth && Math.abs(aiState[2]-  GameUtils.UNITS[i].posY) < GameUtils.UNITS[i].halfHeight){
                            GameUtils.damageUnit( GameUtils.UNITS[i], spare);
                            state = 0;
                            return true;
                        }
                    }else if(super.collidesWith( GameUtils.UNITS[i])){                   
                        state = 0;
                        GameUtils.damageUnit( GameUtils.UNITS[i], spare);
                        return true;
                    }
                }
                counted++;
            }
            if(counted>= GameUtils.UNIT_COUNT)
            {
                break;
            }
            i++;
        } while(true);
        return false;
    }

    /**
     * Hits the base on contact, damaging it unless it is on cooldown.
     *
     * @return True if this unit hit the base.
     */
    public boolean chasePlayer()
    {
        // A base in state 0 or 6 ignores contact.
        if( GameUtils.BASE.state == 0 ||  GameUtils.BASE.state == 6)
        {
            return false;
        }
        if(super.collidesWith(  GameUtils.BASE))
        {
            // A unit that touches the base is removed even while the base cooldown is non-zero, so
            // its damage is then lost.
            state = 0;
            if( GameUtils.BASE.cooldown == 0)
            {
                 GameUtils.damageBase( spare);
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Updates the unit.
     */
    public void update()
    {
    	switch(kind)
        {
        case 13:
            // In mode 0 the unit drifts for 4 updates and then enters mode 4. Mode 4 counts 4 down
            // and then goes to mode 1 (firing) or, with no target, to mode 3. Mode 3 retries
            // findTarget twice before mode 2. Mode 1 damages the target on 3 updates, or goes to
            // mode 2 once the target is gone. Mode 2 counts 0 to 4 and then removes the unit.
            switch(aiState[1])
            {
            case 0:
                posX += velocityX;
                posY += velocityY;
                aiState[2]--;
                if(aiState[2] <= 0)
                {
                    aiState[1] = 4;
                    aiState[2] = 4;
                }
                break;

            case 1:
                if( GameUtils.UNITS[aiState[0]] != null)
                {
                    if( GameUtils.UNITS[aiState[0]].state == 1)
                    {
                         GameUtils.damageUnit( GameUtils.UNITS[aiState[0]], spare);
                    } else
                    {
                        aiState[1] = 2;
                        aiState[2] = 0;
                    }
                } else
                {
                    aiState[1] = 2;
                    aiState[2] = 0;
                }
                aiState[2]--;
                if(aiState[2] <= 0)
                {
                    aiState[1] = 2;
                    aiState[2] = 0;
                }
                break;

            case 2: // self destruct
                aiState[2]++;
                if(aiState[2] > 3)
                {
                    state = 0;
                }
                break;

            case 3:
                aiState[2]--;
                if(aiState[2] > 0)
                {
                    if(findTarget())
                    {
                        aiState[1] = MODE_APPROACH;
                        aiState[2] = 3;
                    }
                } else
                {
                    aiState[1] = MODE_RETREAT;
                    aiState[2] = 0;
                }
                break;

            case 4:
                aiState[2]--;
                if(aiState[2] <= 0)
                {
                    if(findTarget())
                    {
                        aiState[1] = MODE_APPROACH;
                        aiState[2] = 3;
                    } else
                    {
                        aiState[1] = 3;
                        aiState[2] = 3;
                    }
                }
                break;
            }
            break;

        case 14:
            // The position before steering is saved first, so seekTarget and paintSprites see both
            // ends of this step.
            aiState[1] = posX;
            aiState[2] = posY;
            chooseHeading();
            seekTarget();
            break;

        default:
            posX += velocityX;
            posY += velocityY;
            if(hunting)
            {
                seekTarget();
                break;
            }
            chasePlayer();
            break;
        }
        // The off-screen check runs for every kind after its own movement.
        if(isOffScreen())
        {
            state = 0;
        }
    }

    public void chooseHeading()
    {
        // While the timer is positive, the unit steers. Starting from 30, it steers on 29 updates
        // and then only moves straight on.
        aiState[5]--;
        if(aiState[5] <= 0)
        {
            posX += velocityX;
            posY += velocityY;
            return;
        }
        Enemy target = null;
        // A missing target, an empty slot or an inactive target triggers a new findTarget; if that
        // fails, the unit moves straight this update.
        if(aiState[0] == -1)
        {
            if(findTarget() == false)
            {
                posX += velocityX;
                posY += velocityY;
                return;
            }
            target =  GameUtils.UNITS[aiState[0]];
        } else
        if( GameUtils.UNITS[aiState[0]] != null && GameUtils.UNITS[aiState[0]].state == 1)
        {
            target =  GameUtils.UNITS[aiState[0]];
        } else
        {
            if(findTarget() == false)
            {
                posX += velocityX;
                posY += velocityY;
                return;
            }
            target =  GameUtils.UNITS[aiState[0]];
        }
        // tries straight ahead, 10 degrees one way and 10 degrees the other, keeps the closest
        int i = 0;
        // Each row holds the next x, next y, velocity x, velocity y, the distance from the next
        // position to the target, and the heading change. Row 0 keeps the current velocity, while
        // rows 1 and 2 overwrite the velocity through setVelocity, which is why the chosen row's
        // values are copied back at the end.
        int candidates[][] = new int[3][6];
        candidates[0][0] = posX + velocityX;
        candidates[0][1] = posY + velocityY;
        candidates[0][2] = velocityX;
        candidates[0][3] = velocityY;
        candidates[0][4] = distanceTo(candidates[0][0], candidates[0][1], target);
        candidates[0][5] = 0;
        setVelocity(aiState[4] - 10, aiState[3]);
        candidates[1][0] = posX + velocityX;
        candidates[1][1] = posY + velocityY;
        candidates[1][2] = velocityX;
        candidates[1][3] = velocityY;
        candidates[1][4] = distanceTo(candidates[1][0], candidates[1][1], target);
        candidates[1][5] = -10;
        setVelocity(aiState[4] + 10, aiState[3]);
        candidates[2][0] = posX + velocityX;
        candidates[2][1] = posY + velocityY;
        candidates[2][2] = velocityX;
        candidates[2][3] = velocityY;
        candidates[2][4] = distanceTo(candidates[2][0], candidates[2][1], target);
        candidates[2][5] = 10;
        // For ties, row 1 beats row 0, and row 2 has to be strictly closer to win: distances 50,
        // 40, 40 pick row 1.
        if(candidates[0][4] < candidates[1][4])
        {
            i = 0;
        } else
        {
            i = 1;
        }
        if(candidates[i][4] > candidates[2][4])
        {
            i = 2;
        }
        posX = candidates[i][0];
        posY = candidates[i][1];
        velocityX = (short)candidates[i][2];
        velocityY = (short)candidates[i][3];
        // The heading moves at most 10 degrees per update, which limits how sharply the unit can
        // turn.
        aiState[4] += candidates[i][5];
    }

}
