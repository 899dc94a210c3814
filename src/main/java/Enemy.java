/*
 * Models an on-screen unit in two roles: hostile units built by the (type, kind) constructor,
 * whose update runs a per-type movement and firing script each tick, and the kind-100 unit built
 * by the (col, row) constructor, whose weapon pattern and hitbox follow GameUtils.BASE_LEVEL and
 * GameUtils.POWER. Both constructors call loadUnitData, which reads size, speed, spare, hp and
 * muzzle offsets from the Sprite tables and then builds parts via loadWeapons; every firing helper
 * indexes offsetsX, offsetsY and parts, so that loading must come first. Shots are placed in the
 * shared GameUtils.BULLETS or ENEMY_BULLETS arrays at the first free slot, and each spawn helper
 * returns that slot so chained calls resume the search there. update ends every active tick with
 * checkCollision against GameUtils.BASE.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy extends Sprite {

    /**
     * Reset to 0 by loadUnitData.
     */
    public byte deathFrame;
    public byte hunters = 0;
    /**
     * Set to 1 by loadUnitData and copied into shotsLeft by the (type, kind) constructor.
     */
    public byte loaded;
    public byte kind2;
    /**
     * Script clock for update; a negative start value from the constructor gives an entry phase
     * before the script proper begins at 0.
     */
    public short frame = 0;
    /**
     * Budget for the random single shots of types -1 to 9; with loaded at 1, each such unit fires
     * at most once.
     */
    public byte shotsLeft;
    public byte cooldown;
    /**
     * Read from the unit table; the (type, kind) constructor derives points from it.
     */
    public short hp;
    public int points;
    /**
     * One ActorState per weapon row from getWeaponData; the part argument of the spawn helpers
     * indexes this array.
     */
    ActorState[] parts;
    /**
     * Muzzle offsets in fixed point, filled in pairs with offsetsY; the offset argument of the
     * spawn helpers indexes both.
     */
    public short[] offsetsX;
    public short[] offsetsY;


    /**
     * The type argument picks the spawn position and the update script and is kept in kind2; kind
     * picks the rows of the unit and weapon tables.
     */
    public Enemy(int type, byte kind) {
        kind2 = (byte) type;
        this.kind = kind;
        state = 1;
        // Must run before points is computed, because hp comes from the table; for example hp 5
        // gives 500 points.
        loadUnitData();
        points = hp * 10;
        shotsLeft = loaded;
        // Positions and velocities are fixed-point values with 7 fractional bits.
        switch (type) {
            // 2560 is 20 << 7, so types -1, 0, 1 and 21 to 23 start 20 pixels past the right edge.
            case -1:
                // Type -1 starts in the upper half and drifts down by up to 3 pixels a tick, since
                // update adds velocityY to posY.
                posX = (GameUtils.SCREEN_WIDTH_FIXED + 2560);
                posY = (GameUtils.randomRange(40, (GameUtils.SCREEN_HEIGHT >> 1) - 10) << 7);
                velocityY = (short) GameUtils.randomRange(0, 3 << 7);
                return;
            case 0:
                // Type 0 is the mirror of -1: lower half, drifting up.
                posX = (GameUtils.SCREEN_WIDTH_FIXED + 2560);
                posY = (GameUtils.randomRange((GameUtils.SCREEN_HEIGHT >> 1) - 10, GameUtils.SCREEN_HEIGHT - 30) << 7);
                velocityY = (short) GameUtils.randomRange(-3 << 7, 0);
                return;
            case 1:
                // Type 1 starts anywhere and drifts toward the vertical middle: upward if spawned
                // below it, downward otherwise.
                posX = (GameUtils.SCREEN_WIDTH_FIXED + 2560);
                posY = (GameUtils.randomRange(40, GameUtils.SCREEN_HEIGHT - 30) << 7);
                if (posY > GameUtils.SCREEN_HEIGHT_FIXED >> 1) {
                    velocityY = (short) GameUtils.randomRange(-3 << 7, 0);
                    return;
                } else {
                    velocityY = (short) GameUtils.randomRange(0, 3 << 7);
                    return;
                }
            case 2:
                // Types 2 to 9 enter on fixed rows; halfWidth is already set by loadUnitData, so
                // the unit starts just beyond the right edge.
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 30 << 7;
                return;
            case 3:
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 60 << 7;
                return;
            case 4:
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 90 << 7;
                return;
            case 5:
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 120 << 7;
                return;
            case 6:
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 150 << 7;
                return;
            case 7:
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 180 << 7;
                return;
            case 8:
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 200 << 7;
                return;
            case 9:
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = 100 << 7;
                return;
            case 10:
                // A start of -20 means update slides the unit left 3 pixels a tick for 20 ticks,
                // 60 pixels, before its script begins.
                frame = -20;
                posX = (GameUtils.SCREEN_WIDTH_FIXED + halfWidth);
                posY = (GameUtils.randomRange(40, GameUtils.SCREEN_HEIGHT - 30) << 7);
                return;
            case 21:
                frame = -20;
                posX = (GameUtils.SCREEN_WIDTH_FIXED + 2560);
                posY = (GameUtils.SCREEN_HEIGHT_FIXED >> 1);
                return;
            case 22:
                frame = -20;
                posX = (GameUtils.SCREEN_WIDTH_FIXED + 2560);
                posY = (GameUtils.SCREEN_HEIGHT_FIXED >> 1);
                return;
            case 23:
                // 16 entry ticks at 3 pixels give 48 pixels of travel.
                frame = -16;
                posX = (GameUtils.SCREEN_WIDTH_FIXED + 2560);
                posY = (GameUtils.SCREEN_HEIGHT_FIXED >> 1);
                return;
            // Any other type keeps the position Sprite starts with.
            default:
                return;
        }
    }

    /**
     * Builds the kind-100 unit at a pixel position and resets the shared GameUtils values that its
     * firing, drawing and hitbox code read.
     */
    public Enemy(int col, int row) {
        posX = (col << 7);
        posY = (row << 7);
        kind = 100;
        // BASE_LEVEL and POWER are zeroed before loadUnitData so later calls to loadPattern,
        // getStage and attack start from level 0 with no upgrades.
        GameUtils.BASE_LEVEL = 0;
        GameUtils.TRANSFORM_FRAME = 3;
        GameUtils.POWER = 0;
        loadUnitData();
        // State 5 is not 1, so checkCollision returns at once for this unit.
        state = 5;
        GameUtils.TILT = 0;
        // The shown health is three times the table hp.
        GameUtils.SHOWN_HP = (byte) (hp * 3);
        GameUtils.BOMBS = GameUtils.START_BOMBS;
        GameUtils.DEATH_TIMER = 20;
        cooldown = 40;
        GameUtils.SHOT_TIMER = 0;
        GameUtils.SHOT_INTERVAL = 4;
        GameUtils.SECOND_SHOT_TIMER = 0;
        GameUtils.SECOND_SHOT_INTERVAL = 10;
    }

    /**
     * Scans BULLETS from index from for the first null slot and puts a shot there, placed at
     * muzzle offset plus shotOffset ahead, with kind, damage and speed from parts[part]. It
     * returns the filled slot, or BULLETS.length when none is free, so an outer chained call
     * starts from that slot, skips it because it is now filled, and finds nothing once the array
     * is full.
     */
    private int spawnShot(int offset, int unitSpeed, int from, int part) {
        int slot = from;
        for (slot = from; slot < GameUtils.BULLETS.length; slot++) {
            if (GameUtils.BULLETS[slot] == null) {
                GameUtils.BULLETS[slot] = new Unit(((posX + offsetsX[offset]) + shotOffset(parts[part].shotKind)), (posY + offsetsY[offset]), parts[part].shotKind, parts[part].shotDamage, parts[part].shotSpeed, unitSpeed, true);
                GameUtils.BULLET_COUNT++;
                return slot;
            }
        }
        return slot;
    }


    // how far ahead of the muzzle a shot of this kind starts: the halfWidth Unit gives it
    private int shotOffset(int kind) {
        switch (kind) {
            case 0:
            case 12:
                return 640;
            case 1:
                return 1024;
            case 2:
                return 896;
            case 3:
            case 4:
            case 11:
                return 1280;
            case 9:
                return 384;
            case 13:
            case 14:
                return 0;
            default:
                return 512;
        }
    }


    /**
     * With a null array it fires eight bullets at 0 to 315 degrees in steps of 45, each call
     * nested so the innermost, angle 0, runs first and hands its slot to the next.
     */
    private void fireAtAngles(int[] angles, int offset, int part) {
        int index = 0;
        if (angles != null) {
            for (int idx = 0; idx < angles.length; idx++) {
                index = spawnEnemyBullet(offset, part, angles[idx], index);
            }
            return;
        }
        spawnEnemyBullet(offset, part, 315, spawnEnemyBullet(offset, part, 270, spawnEnemyBullet(offset, part, 225, spawnEnemyBullet(offset, part, 180, spawnEnemyBullet(offset, part, 135, spawnEnemyBullet(offset, part, 90, spawnEnemyBullet(offset, part, 45, spawnEnemyBullet(offset, part, 0, index))))))));
    }


    /**
     * Same pattern as fireAtAngles but always from muzzle 0 with weapon part 0, through
     * spawnAngle.
     */
    private void fireSpread(int[] angles) {
        int index = 0;
        if (angles != null) {
            for (int idx = 0; idx < angles.length; idx++) {
                index = spawnAngle(angles[idx], index);
            }
            return;
        }
        spawnAngle(315, spawnAngle(270, spawnAngle(225, spawnAngle(180, spawnAngle(135, spawnAngle(90, spawnAngle(45, spawnAngle(0, index))))))));
    }


    /**
     * Mirror of spawnShot for ENEMY_BULLETS: shotOffset is subtracted, so the shot starts to the
     * left of the muzzle, and the angle goes to Unit with false in the last argument.
     */
    public int spawnEnemyBullet(int offset, int part, int angle, int from) {
        int slot = from;
        for (slot = from; slot < GameUtils.ENEMY_BULLETS.length; slot++) {
            if (GameUtils.ENEMY_BULLETS[slot] == null) {
                GameUtils.ENEMY_BULLETS[slot] = new Unit(((posX + offsetsX[offset]) - shotOffset(parts[part].shotKind)), (posY + offsetsY[offset]), parts[part].shotKind, parts[part].shotDamage, parts[part].shotSpeed, angle, false);
                GameUtils.ENEMY_BULLET_COUNT++;
                return slot;
            }
        }
        return slot;
    }


    /**
     * Searches from slot 0 each time, unlike the chained helpers.
     */
    public int spawnEnemyBulletAt(int offset, int part, int angle) {
        return spawnEnemyBullet(offset, part, angle, 0);
    }

    public int spawnAngle(int angle, int from) {
        return spawnEnemyBullet(0, 0, angle, from);
    }

    public int fireAt(int angle) {
        return spawnEnemyBullet(0, 0, angle, 0);
    }

    /**
     * Turns the angle by step degrees for each tick since frame from; for example fireSpiral(360,
     * false, 15, 200) at frame 204 fires at 360 - 4 * 15 = 300, and with mirror true the angle
     * grows instead.
     */
    public void fireSpiral(int angle, boolean mirror, int step, int from) {
        fireAt(mirror ? ((frame - from) * step) + angle : angle - ((frame - from) * step));
    }

    /**
     * Fires the kind-100 unit's weapons: which 0 uses muzzle 0 and part 0, any other value muzzle
     * 3 and part 1, so the table needs at least four offset pairs. At level 0 the shot count grows
     * with the ones digit of POWER (2, 3 or 6 for the first weapon, 1, 2 or 3 for the second);
     * level 1 fires one shot; levels 2 and 3 fire nothing.
     */
    public void attack(int which) {
        // Cycles INDEX through 0 to 11.
        if (++GameUtils.INDEX == 12) {
            GameUtils.INDEX = 0;
        }
        switch (GameUtils.BASE_LEVEL) {
            case 0:
                if (which == 0) {
                    switch (GameUtils.POWER % 10) {
                        case 0:
                            // Nested calls run innermost first, so here the shot with 4 is placed
                            // before the one with 356, each search starting at the previous slot.
                            spawnShot(0, 356, spawnShot(0, 4, 0, 0), 0);
                            return;
                        case 1:
                            spawnShot(0, 352, spawnShot(0, 8, spawnShot(0, 0, 0, 0), 0), 0);
                            return;
                        case 2:
                            spawnShot(0, 340, spawnShot(0, 20, spawnShot(0, 348, spawnShot(0, 12, spawnShot(0, 356, spawnShot(0, 4, 0, 0), 0), 0), 0), 0), 0);
                            return;
                        default:
                            return;
                    }
                }
                switch (GameUtils.POWER % 10) {
                    case 0:
                        spawnShot(3, 0, 0, 1);
                        return;
                    case 1:
                        spawnShot(3, 353, spawnShot(3, 7, 0, 1), 1);
                        return;
                    case 2:
                        spawnShot(3, 346, spawnShot(3, 14, spawnShot(3, 0, 0, 1), 1), 1);
                        return;
                    default:
                        return;
                }
            case 1:
                if (which == 0) {
                    spawnShot(1, 0, 0, 0);
                    return;
                } else {
                    spawnShot(2, 0, 0, 1);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * POWER holds two counters: the ones digit upgrades levels 0 and 2, the tens digit levels 1
     * and 3, each capped at 2. With POWER 12, level 0 leaves it at 12 while level 1 makes it 22;
     * loadPattern then applies the new weapon values.
     */
    public void powerUp() {
        switch (GameUtils.BASE_LEVEL) {
            case 0:
            case 2:
                if (GameUtils.POWER % 10 < 2) {
                    GameUtils.POWER++;
                    break;
                }
                break;
            case 1:
            case 3:
                if (GameUtils.POWER / 10 < 2) {
                    GameUtils.POWER += 10;
                    break;
                }
                break;
        }
        loadPattern();
    }

    /**
     * Draws the unit and, for kind 100 at levels 2 and 3, also advances the transformation, so it
     * moves one frame per draw call.
     */
    public void draw(Graphics g, FrameSprite s) {
        switch (kind) {
            case 100:
                switch (GameUtils.BASE_LEVEL) {
                    case 0:
                        // At level 0 a FLAMES cycle is drawn at the sprite's spacing offset, then
                        // the body frame chosen by TILT.
                        GameUtils.FLAMES[0].drawCycling(g, (posX >> 7) + s.spacingX, (posY >> 7) + s.spacingY);
                        s.drawFrame(GameUtils.TILT, g, posX >> 7, posY >> 7);
                        return;
                    case 2:
                        s.drawFrame(GameUtils.TRANSFORM_FRAME, g, posX >> 7, posY >> 7);
                        // Counts up: starting at 0 it draws frames 0 to 3 over four calls, and
                        // once it passes 3 the level becomes 0; updateHitbox then sets the level-0
                        // box and reloads the weapons.
                        GameUtils.TRANSFORM_FRAME++;
                        if (GameUtils.TRANSFORM_FRAME > 3) {
                            GameUtils.BASE_LEVEL = 0;
                        }
                        updateHitbox();
                        return;
                    case 3:
                        s.drawFrame(GameUtils.TRANSFORM_FRAME, g, posX >> 7, posY >> 7);
                        // Counts down to level 1 in the same way once the frame drops below 0.
                        GameUtils.TRANSFORM_FRAME--;
                        if (GameUtils.TRANSFORM_FRAME < 0) {
                            GameUtils.BASE_LEVEL = 1;
                        }
                        updateHitbox();
                        return;
                    default:
                        s.drawCycling(g, posX >> 7, posY >> 7);
                        return;
                }
            default:
                // Other units show the FLAMES[1] cycle only when the sprite is flipped.
                if (s.flipped) {
                    GameUtils.FLAMES[1].drawCycling(g, (posX >> 7) + s.spacingX, (posY >> 7) + s.spacingY);
                }
                s.drawAnimated(g, posX >> 7, posY >> 7, 2);
                return;
        }
    }

    /**
     * Overwrites the table values in parts[0] and parts[1] with the weapon values for the current
     * level and its POWER digit, and resets both fire intervals. Speeds are written against 1 <<
     * 8; for example 1664 is 6.5 << 8 and 1920 is 7.5 << 8. Levels 2 and 3 leave parts unchanged.
     */
    private void loadPattern() {
        switch (GameUtils.BASE_LEVEL) {
            case 0:
                switch (GameUtils.POWER % 10) {
                    case 0:
                        parts[0].shotKind = 3;
                        parts[0].shotDamage = 10;
                        parts[0].shotSpeed = 6 << 8;
                        parts[1].shotKind = 14;
                        parts[1].shotDamage = 8;
                        parts[1].shotSpeed = 5 << 8;
                        GameUtils.SHOT_INTERVAL = 4;
                        GameUtils.SECOND_SHOT_INTERVAL = 10;
                        return;
                    case 1:
                        parts[0].shotKind = 4;
                        parts[0].shotDamage = 8;
                        parts[0].shotSpeed = 1664;
                        parts[1].shotKind = 14;
                        parts[1].shotDamage = 8;
                        parts[1].shotSpeed = 5 << 8;
                        GameUtils.SHOT_INTERVAL = 4;
                        GameUtils.SECOND_SHOT_INTERVAL = 10;
                        return;
                    case 2:
                        parts[0].shotKind = 5;
                        parts[0].shotDamage = 6;
                        parts[0].shotSpeed = 1920;
                        parts[1].shotKind = 14;
                        parts[1].shotDamage = 12;
                        parts[1].shotSpeed = 6 << 8;
                        GameUtils.SHOT_INTERVAL = 4;
                        GameUtils.SECOND_SHOT_INTERVAL = 10;
                        return;
                    default:
                        return;
                }
            case 1:
                switch (GameUtils.POWER / 10) {
                    case 0:
                        parts[0].shotKind = 0;
                        parts[0].shotDamage = 15;
                        parts[0].shotSpeed = 6 << 8;
                        parts[1].shotKind = 13;
                        parts[1].shotDamage = 5;
                        parts[1].shotSpeed = 5 << 8;
                        GameUtils.SHOT_INTERVAL = 4;
                        GameUtils.SECOND_SHOT_INTERVAL = 10;
                        return;
                    case 1:
                        parts[0].shotKind = 1;
                        parts[0].shotDamage = 18;
                        parts[0].shotSpeed = 6 << 8;
                        parts[1].shotKind = 13;
                        parts[1].shotDamage = 7;
                        parts[1].shotSpeed = 5 << 8;
                        GameUtils.SHOT_INTERVAL = 4;
                        GameUtils.SECOND_SHOT_INTERVAL = 10;
                        return;
                    case 2:
                        parts[0].shotKind = 2;
                        parts[0].shotDamage = 20;
                        parts[0].shotSpeed = 1664;
                        parts[1].shotKind = 13;
                        parts[1].shotDamage = 10;
                        parts[1].shotSpeed = 5 << 8;
                        GameUtils.SHOT_INTERVAL = 4;
                        GameUtils.SECOND_SHOT_INTERVAL = 10;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Returns the POWER digit that belongs to the current level, using the same split as powerUp.
     */
    public int getStage() {
        int stage = 0;
        switch (GameUtils.BASE_LEVEL) {
            case 0:
            case 2:
                stage = GameUtils.POWER % 10;
                break;
            case 1:
            case 3:
                stage = GameUtils.POWER / 10;
                break;
        }
        return stage;
    }

    /**
     * Sets the velocity toward BASE with length speed pixels in fixed point: dx 300 and dy 400
     * give dist 500, so speed 2 yields velocityX 256 * 300 / 500 = 153 and velocityY 204.
     */
    private void aimAt(int speed) {
        int dx = GameUtils.BASE.posX - posX;
        int dy = GameUtils.BASE.posY - posY;
        int dist = GameUtils.integerSqrt((dx * dx) + (dy * dy));
        velocityX = (short) (((speed << 7) * dx) / dist);
        velocityY = (short) (((speed << 7) * dy) / dist);
    }

    /**
     * Levels 0 and 1 get a fixed box and reload their weapons; the transition levels take a box
     * from TRANSFORM_FRAME and keep their current weapons.
     */
    public void updateHitbox() {
        switch (GameUtils.BASE_LEVEL) {
            case 0:
                halfWidth = 13 << 7;
                halfHeight = 6 << 7;
                loadPattern();
                // Level 0 also resets TILT to 0, the frame draw uses at that level.
                GameUtils.TILT = 0;
                return;
            case 1:
                halfWidth = 7 << 7;
                halfHeight = 15 << 7;
                loadPattern();
                return;
            default:
                switch (GameUtils.TRANSFORM_FRAME) {
                    case 0:
                        halfWidth = 12 << 7;
                        halfHeight = 14 << 7;
                        return;
                    case 1:
                        halfWidth = 14 << 7;
                        halfHeight = 14 << 7;
                        return;
                    case 2:
                        halfWidth = 13 << 7;
                        halfHeight = 12 << 7;
                        return;
                    case 3:
                        halfWidth = 12 << 7;
                        halfHeight = 8 << 7;
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Runs only while this unit's state is 1 and BASE is in neither state 0 nor state 6, the
     * states update also treats as inactive. On overlap, BASE takes this unit's spare as damage
     * unless its cooldown is running, and this unit takes BASE.spare unless BOMB_TIMER is running.
     */
    public void checkCollision() {
        if (state != 1) {
            return;
        }
        if (GameUtils.BASE.state != 0 && GameUtils.BASE.state != 6) {
            if (super.collidesWith(GameUtils.BASE)) {
                if (GameUtils.BASE.cooldown == 0) {
                    GameUtils.damageBase(spare);
                }
                if (GameUtils.BOMB_TIMER == 0) {
                    GameUtils.damageUnit(this, GameUtils.BASE.spare);
                }
            }
            return;
        }
    }

    /**
     * The unit table row is laid out as half width, half height, x and y speed, spare, hp, then
     * x/y muzzle pairs, each size, speed and offset scaled by << 7. If anything throws, a message
     * is printed and the fields already set stay as they are.
     */
    public void loadUnitData() {
        try {
            // Set before the table read, so these two values hold even if it fails.
            loaded = 1;
            deathFrame = 0;
            int[] moveParams = super.getUnitParams(kind);
            halfWidth = (short) (moveParams[0] << 7);
            halfHeight = (short) (moveParams[1] << 7);
            velocityX = (short) (moveParams[2] << 7);
            velocityY = (short) (moveParams[3] << 7);
            spare = (byte) moveParams[4];
            hp = (short) moveParams[5];
            // The remaining entries are x/y pairs of shot offsets.
            int count = (moveParams.length - 6) / 2;
            offsetsX = new short[count];
            offsetsY = new short[count];
            for (int idx = 0; idx < count; idx++) {
                offsetsX[idx] = (short) (moveParams[(idx * 2) + 6] << 7);
                offsetsY[idx] = (short) (moveParams[(idx * 2) + 7] << 7);
            }
            loadWeapons();
        } catch (Exception e) {
            System.out.println("Load unit data error.");
        }
    }

    /**
     * Builds one ActorState per weapon row from that row's first three bytes; the row index
     * becomes the part index.
     */
    public void loadWeapons() {
        byte[][] frameData = super.getWeaponData(kind);
        parts = new ActorState[frameData.length];
        for (int idx = 0; idx < frameData.length; idx++) {
            parts[idx] = new ActorState(frameData[idx][0], frameData[idx][1], frameData[idx][2]);
        }
    }

    /**
     * Units in state 6 or 0 are skipped entirely, collision included; the others run the script
     * chosen by kind2 and then checkCollision.
     */
    public void update() {
        if (state != 6 && state != 0) {
            switch (kind2) {
                case -1:
                case 0:
                case 1:
                    // posX decreases by velocityX, so a positive table speed moves the unit left.
                    posX -= velocityX;
                    posY += velocityY;
                    // The single random shot fires on a tick where nextRandom() % 10 is 0, while
                    // shotsLeft lasts; type 1 aims at -1, the others at 180.
                    if ((GameUtils.nextRandom() % 10) == 0 && shotsLeft > 0) {
                        fireAt(kind2 == 1 ? -1 : 180);
                        shotsLeft--;
                    }
                    if (super.isOutsideEdges(7)) {
                        // State 0 makes later updates and collision checks skip this unit.
                        state = 0;
                    }
                    frame++;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Types 2 to 7 ignore the table speed and move left a fixed 3 pixels a tick
                    // along their row.
                    posX -= 3 << 7;
                    if ((GameUtils.nextRandom() % 10) == 0 && shotsLeft > 0) {
                        fireAt(180);
                        shotsLeft--;
                    }
                    if (super.isOutsideEdges(1)) {
                        state = 0;
                    }
                    frame++;
                    break;
                case 8:
                    // Type 8 climbs 3 pixels a tick while moving left for 50 ticks, then descends
                    // 2 a tick while moving left 3; type 9 is its vertical mirror.
                    if (frame < 50) {
                        posX -= 2 << 7;
                        posY -= 3 << 7;
                    } else {
                        posX -= 3 << 7;
                        posY += 2 << 7;
                    }
                    if ((GameUtils.nextRandom() % 10) == 0 && shotsLeft > 0) {
                        fireAt(-1);
                        shotsLeft--;
                    }
                    if (super.isOutsideEdges(1)) {
                        state = 0;
                    }
                    frame++;
                    break;
                case 9:
                    if (frame < 50) {
                        posX -= 2 << 7;
                        posY += 3 << 7;
                    } else {
                        posX -= 3 << 7;
                        posY -= 2 << 7;
                    }
                    if ((GameUtils.nextRandom() % 10) == 0 && shotsLeft > 0) {
                        fireAt(-1);
                        shotsLeft--;
                    }
                    if (super.isOutsideEdges(1)) {
                        state = 0;
                    }
                    frame++;
                    break;
                case 10:
                    if (frame < 0) {
                        posX -= 3 << 7;
                    } else {
                        // Every 10th tick the vertical speed is chosen again, 2 pixels a tick
                        // toward BASE's height, and applied on every tick in between.
                        if (frame % 10 == 0) {
                            if (posY < GameUtils.BASE.posY) {
                                velocityY = 2 << 7;
                            } else {
                                velocityY = -2 << 7;
                            }
                        }
                        posY += velocityY;
                        // The shot pattern depends on kind; kinds outside 6 to 10 move but never
                        // fire here.
                        if (frame % 12 == 0) {
                            switch (kind) {
                                case 6:
                                    fireAt(-1);
                                    break;
                                case 7:
                                    fireAt(180);
                                    break;
                                case 8:
                                    fireSpread(new int[]{180, 225, 135});
                                    break;
                                case 9:
                                    fireSpread(new int[]{180, 120, 240, 210, 150});
                                    break;
                                case 10:
                                    if (GameUtils.nextRandom() % 2 == 0) {
                                        fireSpread(new int[]{180, 120, 240, 210, 150});
                                        break;
                                    }
                                    // Kind 10's other choice fires from muzzle 1 with part 1, then
                                    // from muzzle 0 with part 0, starting at the slot the first
                                    // shot took.
                                    spawnEnemyBullet(0, 0, -1, spawnEnemyBulletAt(1, 1, 180));
                                    break;
                            }
                        }
                    }
                    frame++;
                    // 120 divides by both 10 and 12, so the steering and firing cadence carries on
                    // unchanged across the wrap.
                    if (frame == 120) {
                        frame = 0;
                    }
                    break;
                case 21:
                    if (frame < 0) {
                        posX -= 3 << 7;
                    } else if ((frame >= 35 && frame < 55) || ((frame >= 90 && frame < 110) || ((frame >= 145 && frame < 165) || (frame >= 200 && frame < 220)))) {
                        if (frame % 3 == 0) {
                            spawnEnemyBulletAt(1, 1, 185);
                            spawnEnemyBulletAt(2, 2, 175);
                        }
                    } else {
                        // Outside bursts it fires three shots every 15th tick, each search from
                        // slot 0.
                        if (frame % 15 == 0) {
                            spawnEnemyBulletAt(1, 3, -1);
                            spawnEnemyBulletAt(2, 3, -1);
                            spawnEnemyBulletAt(0, 0, 180);
                        }
                        // 25 ticks up twice and 25 ticks down twice at 300 per tick balance out,
                        // so the cycle ends at its starting height.
                        if ((frame >= 10 && frame < 35) || (frame >= 175 && frame < 200)) {
                            posY -= 300;
                        } else if ((frame >= 65 && frame < 90) || (frame >= 120 && frame < 145)) {
                            posY += 300;
                        } else if (frame >= 220) {
                            // Frame 220 is the first tick past the last burst; setting 0 and then
                            // adding 1 restarts the cycle at 1, skipping its entry phase.
                            frame = 0;
                        }
                    }
                    frame++;
                    break;
                case 22:
                    if (frame < 0) {
                        posX -= 3 << 7;
                    } else if (frame >= 5 && frame < 25) {
                        posY -= 3 << 7;
                        if (frame == 10 || frame == 20) {
                            spawnEnemyBulletAt(0, 2, 180);
                        }
                    } else if (frame >= 25 && frame < 80) {
                        if (frame % 10 == 0) {
                            fireSpread(new int[]{90, 108, 126, 144, 162, 180});
                        }
                    } else if (frame >= 90 && frame < 110) {
                        posY += 3 << 7;
                        if (frame == 95 || frame == 105) {
                            spawnEnemyBulletAt(0, 2, 180);
                        }
                    } else if (frame >= 110 && frame < 130) {
                        posY += 3 << 7;
                        if (frame % 2 == 0) {
                            spawnEnemyBulletAt(0, 1, 180);
                        }
                    } else if (frame >= 130 && frame < 180) {
                        if (frame % 10 == 0) {
                            fireSpread(new int[]{180, 198, 216, 234, 252, 270});
                        }
                    } else if (frame >= 180 && frame < 200) {
                        posY -= 3 << 7;
                        if (frame == 185 || frame == 195) {
                            spawnEnemyBulletAt(0, 2, 180);
                        }
                    } else if (frame == 200) {
                        frame = 0;
                    }
                    frame++;
                    break;
                case 23:
                    if (frame < 0) {
                        posX -= 3 << 7;
                    } else if (frame >= 10 && frame < 60) {
                        if (frame % 10 == 0) {
                            fireAtAngles(new int[]{90, 120, 150, 180, 210, 240, 270}, 1, 1);
                        }
                    } else if (frame >= 70 && frame < 90) {
                        posY -= 3 << 7;
                        if (frame == 75 || frame == 85) {
                            spawnEnemyBulletAt(2, 2, 180);
                        }
                    } else if (frame >= 95 && frame < 150) {
                        if (frame % 12 == 0) {
                            fireAt(-1);
                        }
                    } else if (frame >= 155 && frame < 195) {
                        posY += 3 << 7;
                        if (frame % 10 == 0) {
                            spawnEnemyBulletAt(2, 2, 180);
                        }
                    } else if (frame >= 200 && frame < 260) {
                        // Moving left 30 ticks and right 30 ticks at 3 pixels returns the unit to
                        // its starting x.
                        if (frame >= 200 && frame < 230) {
                            posX -= 3 << 7;
                        } else if (frame >= 230 && frame < 260) {
                            posX += 3 << 7;
                        }
                        // The five sweeps alternate direction: the first fires on even frames 200
                        // to 212 at 360, 330 down to 180, the second on frames 214 to 224 at 210
                        // up to 360, the third on 226 to 236 at 330 down to 180, and so on.
                        if (frame >= 200 && frame < 213) {
                            if (frame % 2 == 0) {
                                fireSpiral(360, false, 15, 200);
                            }
                        } else if (frame >= 213 && frame < 225) {
                            if (frame % 2 == 0) {
                                fireSpiral(195, true, 15, 213);
                            }
                        } else if (frame >= 225 && frame < 237) {
                            if (frame % 2 == 0) {
                                fireSpiral(345, false, 15, 225);
                            }
                        } else if (frame >= 237 && frame < 249) {
                            if (frame % 2 == 0) {
                                fireSpiral(195, true, 15, 237);
                            }
                        } else if (frame >= 249 && frame < 260 && frame % 2 == 0) {
                            fireSpiral(345, false, 15, 249);
                        }
                    } else if (frame >= 270 && frame < 290) {
                        posY -= 3 << 7;
                        if (frame == 275 || frame == 285) {
                            spawnEnemyBulletAt(2, 2, 180);
                        }
                    } else if (frame == 295) {
                        frame = 0;
                    }
                    frame++;
                    break;
                default:
                    break;
            }
            // Collision is tested after this tick's movement, for every unit not skipped above.
            checkCollision();
            return;
        }
    }
}
