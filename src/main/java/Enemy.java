/*
 * Models a dropped pickup kept in World.pickups. moveTo places it at a free, on-screen spot and
 * launches it into a hop. update then runs a small state machine on props[3]: 0 resting, 1
 * hopping, 2 blinking out, 4 flying to the first player, and 5 removed at once. render draws it
 * according to the same state. pickUp and collect turn params[14] and params[15], which reset
 * copies from props, into an item for the first player; props[8] and props[9] serve as the
 * horizontal and vertical position.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor {
    public static int frameIdle;
    public static int frameAttack;
    public Hero currentPath;
    /**
     * velocityY, gravity and groundY drive the hop of state 1: updateState sets them and update
     * consumes them each tick.
     */
    public int velocityY;
    public int gravity;
    public int groundY;
    /**
     * Last item built by pickUp or collect; being static, it is shared by every instance and
     * overwritten on each pickup.
     */
    public static Item pickedItem;
    /**
     * Ticks since the last hop started; update forces the blink-out state once it reaches 400.
     */
    public short ageTicks = 0;
    /**
     * Per-tick step toward the player in chase, in pixels on each axis; it grows by one per tick
     * after the tenth chase tick.
     */
    public short speedX = 8;
    public short speedY = 8;
    /**
     * Counts chase calls and limits the chase to 20 moving ticks.
     */
    public short chaseTicks = 0;

    static {
        frameIdle = 26;
        frameAttack = 27;
    }

    public final boolean hasCollisionBoxes() {
        return false;
    }

    public final byte[][] getCollisionBoxes() {
        return null;
    }

    /**
     * Copies the reward kind and item id from props[15] and props[16] into params[14] and
     * params[15], which pickUp and collect read, and writes state 0 into props[3] directly rather
     * than through setState.
     */
    public void reset() {
        params = new short[16];
        params[14] = props[15];
        params[15] = props[16];
        setAnimation((short) 0);
        props[3] = 0;
    }

    /**
     * Clamps the requested point into the map, half a tile in from any edge it crossed. It then
     * pulls points lying within two tiles outside the left or right edge of the 320-pixel view
     * back half a tile inside it. Example with tileW 16 and cameraX 100: x 80 lies in (68, 100]
     * and becomes 108.
     */
    public final void moveTo(short x, short y) {
        short clampedX = x;
        short clampedY = y;
        if (clampedX < 0) {
            clampedX = (short) (Game.tileMap.tileW >> 1);
        }
        if (clampedX > Game.tileMap.pixelWidth) {
            clampedX = (short) (Game.tileMap.pixelWidth - (Game.tileMap.tileW >> 1));
        }
        if (clampedY < 0) {
            clampedY = (short) (Game.tileMap.tileH >> 1);
        }
        if (clampedY > Game.tileMap.pixelHeight) {
            clampedY = (short) (Game.tileMap.pixelHeight - (Game.tileMap.tileH >> 1));
        }
        byte tileW = Game.tileMap.tileW;
        byte tileH = Game.tileMap.tileH;
        if (clampedX <= Game.cameraX && clampedX > Game.cameraX - (tileW << 1)) {
            clampedX = (short) (Game.cameraX + (tileW >> 1));
        } else if (clampedX >= Game.cameraX + 320 && clampedX < Game.cameraX + 320 + (tileW << 1)) {
            clampedX = (short) (Game.cameraX + 320 - (tileW >> 1));
        }
        // Search the surrounding cells for a free position
        if (Game.tileMap.isBlocked(clampedX, clampedY)) {
            clampedX += tileW;
            clampedY += tileH;
            int found = 0;
            int r = 0;
            while (r < 3) {
                int col = 0;
                while (col < 3) {
                    if (r == 1 && col == 1) {
                        col++;
                        clampedX -= tileW;
                        continue;
                    }
                    if (!Game.tileMap.isBlocked(clampedX, clampedY)) {
                        found = 1;
                        break;
                    }
                    col++;
                    clampedX -= tileW;
                }
                if (found != 0) {
                    break;
                }
                r++;
                clampedX += tileW * 3;
                clampedY -= tileH;
            }
        }
        // clearPath then drops any path and enters state 1, so every moveTo starts a hop from the
        // new spot.
        super.moveTo(clampedX, clampedY);
        setFlag(8);
        setFlag(16);
        clearPath(2, 2, 10);
    }

    /**
     * Per-state setup keyed on props[3]. For state 1 it restarts the age counter, picks an upward
     * velocity of -18 plus a random offset, and records the current height as the landing line, so
     * the hop ends at the height where it began.
     */
    public void updateState() {
        switch (props[3]) {
            case 0:
                props[4] = 0;
                break;
            case 1:
                ageTicks = 0;
                velocityY = -18 + Util.random(9);
                gravity = 2;
                groundY = props[9];
                props[4] = 100;
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    public final void setState(short state) {
        super.setState(state);
    }

    /**
     * params[14] minus one selects the reward: 0 becomes equipment that is counted as stored, and
     * 1 or 2 becomes an item whose acceptance addItem reports. Item id 42 also counts a bonus and
     * marks success. Only on success does the pickup switch to state 2 and blink out; a refused
     * item leaves it where it is.
     */
    public void pickUp(Hero hero) {
        boolean stored = false;
        short kind = (short) (params[14] - 1);
        if (params[15] == 42) {
            Game.bonusCount++;
            stored = true;
        }
        if (kind == 0) {
            Enemy.pickedItem = Item.create((short) 0, params[15]);
            Item.refresh();
            Game.players[0].addEquipment(Enemy.pickedItem, true);
            stored = true;
        } else if (kind == 1 || kind == 2) {
            Enemy.pickedItem = Item.create(kind, params[15]);
            stored = Game.players[0].addItem(Enemy.pickedItem, true);
        }
        if (stored) {
            clearFlag(16);
            setState((short) 2);
        }
    }

    /**
     * Same reward logic as pickUp, but success goes to state 5, which removes the pickup on the
     * next update without blinking. chase calls it once the pickup reaches the player or runs out
     * of chase ticks.
     */
    public void collect() {
        boolean stored = false;
        short kind = (short) (params[14] - 1);
        if (params[15] == 42) {
            Game.bonusCount++;
            stored = true;
        }
        if (kind == 0) {
            Enemy.pickedItem = Item.create((short) 0, params[15]);
            Item.refresh();
            Game.players[0].addEquipment(Enemy.pickedItem, true);
            stored = true;
        } else if (kind == 1 || kind == 2) {
            Enemy.pickedItem = Item.create(kind, params[15]);
            stored = Game.players[0].addItem(Enemy.pickedItem, true);
        }
        if (stored) {
            setState((short) 5);
        }
    }

    public final void clearPath(int a, int b, int c) {
        if (currentPath != null) {
            currentPath = null;
        }
        setFlag(16);
        setState((short) 1);
    }

    /**
     * True only while resting in state 0 and only when the other actor's position point lies
     * inside this pickup's bounds; a hopping, chasing or blinking pickup never counts as near.
     */
    public final boolean isNear(Actor other) {
        if (props[3] == 0 && Util.isInside(other.props[8], other.props[9], getBounds())) {
            return true;
        }
        return false;
    }

    /**
     * Advances one tick and returns false on every path. The 400-tick age limit applies in any
     * state other than 2, so a pickup left lying or still moving eventually blinks out.
     */
    public boolean update() {
        ageTicks++;
        if (ageTicks >= 400 && props[3] != 2) {
            setState((short) 2);
        }
        switch (props[3]) {
            case 0:
                if (Game.attractItems) {
                    chase();
                }
                return false;
            case 1:
                // Position moves by velocityY, then gravity adds 2 per tick; the guard skips any
                // move that would take y below zero. From -18 the steps run -18, -16, ..., 0, ...,
                // 18, so y is back at groundY on the 19th tick.
                if (props[9] + velocityY >= 0) {
                    props[9] += velocityY;
                }
                velocityY += gravity;
                if (props[9] >= groundY) {
                    props[9] = (short) groundY;
                    // On landing, attraction mode sends the pickup straight into the chase state 4
                    // instead of resting.
                    if (Game.attractItems) {
                        setState((short) 4);
                        return false;
                    }
                    setState((short) 0);
                    return false;
                }
                return false;
            case 2:
                // After more than 10 timer ticks and the end of the animation, the pickup hides
                // and removes itself from World.pickups. The match is by hashCode, and only the
                // first match is removed.
                if (timer++ > 10 && isAnimationDone()) {
                    clearFlag(16);
                    clearFlag(8);
                    setFlag(8192);
                    int i = 0;
                    while (i < World.pickups.size()) {
                        Enemy enemy = (Enemy) World.pickups.elementAt(i);
                        if (enemy != null && enemy.hashCode() == hashCode()) {
                            World.pickups.removeElementAt(i);
                            break;
                        }
                        i++;
                    }
                }
                return false;
            case 3:
            default:
                return false;
            case 4:
                chase();
                return false;
            case 5:
                // State 5 removes the pickup on its first update after collect.
                clearFlag(16);
                clearFlag(8);
                setFlag(8192);
                int i = 0;
                while (true) {
                    if (i >= World.pickups.size()) {
                        break;
                    }
                    Enemy enemy = (Enemy) World.pickups.elementAt(i);
                    if (enemy == null || enemy.hashCode() != hashCode()) {
                        i++;
                    } else {
                        World.pickups.removeElementAt(i);
                        return false;
                    }
                }
                return false;
        }
    }

    /**
     * Steps toward the first player by speedX and speedY on each axis until the squared distance
     * is at most 64, that is within 8 pixels, or until 20 chase ticks have passed; then it
     * collects. From tick 11 the speed rises by one per tick, so by tick 20 it is 18.
     */
    public final void chase() {
        chaseTicks++;
        if (chaseTicks > 10) {
            speedX++;
            speedY++;
        }
        int dySq = (props[9] - Game.players[0].props[9]) * (props[9] - Game.players[0].props[9]);
        int dxSq = (props[8] - Game.players[0].props[8]) * (props[8] - Game.players[0].props[8]);
        if ((dySq + dxSq > 64) && chaseTicks <= 20) {
            if (props[8] < Game.players[0].props[8]) {
                props[8] += speedX;
            }
            if (props[8] > Game.players[0].props[8]) {
                props[8] -= speedX;
            }
            if (props[9] < Game.players[0].props[9]) {
                props[9] += speedY;
            }
            if (props[9] > Game.players[0].props[9]) {
                props[9] -= speedY;
                return;
            }
            return;
        }
        collect();
    }

    /**
     * Drawn normally while resting, hopping or chasing. While blinking out it is drawn only when
     * timer is a multiple of 3, and it is not drawn in states 3, 5 or any other state.
     */
    public void render(Graphics g, int cameraX, int cameraY) {
        switch (props[3]) {
            case 0:
            case 4:
                super.render(g, cameraX, cameraY);
                break;
            case 1:
                super.render(g, cameraX, cameraY);
                break;
            case 2:
                if (timer % 3 == 0) {
                    super.render(g, cameraX, cameraY);
                }
                break;
            case 3:
                break;
        }
    }

    public final boolean isSolid() {
        return false;
    }

    public final void onTick() {
    }
}
