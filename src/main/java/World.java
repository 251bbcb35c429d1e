import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The map being played (state 4): the hero, the monsters, the keepers, the companion and the loot.
// Cell flags of map.bin: 1 blocked, 2 exit, 3 start, 4 monster, 5 merchant, 6 warehouse keeper, 7 exchange keeper.
// Sprite sets of map.bin: 0 tiles, 1 monster, 2 keepers (frame = kind), 3 pickup (frame = drop kind), 4 companion.
public final class World {
    public static final int SPRITE_COUNT = 5;
    public static Vector pickups = new Vector();
    public static int combo;
    private static int comboTimer;
    public static Vector monsters = new Vector();
    public static Vector keepers = new Vector();
    private static Actor pet;
    /**
     * Only faceY has an initializer, so facing starts down (0, 1).
     */
    private static int faceX, faceY = 1;

    public static final void enter(int map, int x, int y) {
        TileMap.scaled = false; // the parallax mode needs viewMaxW/H, which no map uses
        TileMap t = Game.tileMap = new TileMap();
        t.loadMap(map, "map.bin");
        Hero h = Game.players[0];
        h.flags = 24; // visible, active
        h.setState((short) 0);
        monsters.removeAllElements();
        keepers.removeAllElements();
        pickups.removeAllElements();
        int cols = t.pixelWidth / t.tileW;
        // Passing x < 0 asks for the start cell. The scan runs backwards and stops taking start
        // cells once x is set, so the last start cell in the map wins.
        for (int i = cols * (t.pixelHeight / t.tileH) - 1; i >= 0; i--) {
            int f = t.getLayerValue((byte) 3, i);
            // Cell centre. With tileW 16, cols 20 and i 45: cx = 5 * 16 + 8 = 88.
            int cx = i % cols * t.tileW + (t.tileW >> 1);
            int cy = i / cols * t.tileH + (t.tileH >> 1);
            if (f == 3 && x < 0) {
                x = cx;
                y = cy;
            } else if (f == 4) {
                Actor m = spawn(monsters, 1, 0, cx, cy);
                // size() already counts m, so the first monster takes row 1 modulo the table
                // length, and later monsters cycle through the rows.
                short[] row = GameData.monsters[monsters.size() % GameData.monsters.length];
                m.params = new short[row.length]; // {hp, attack, defence, exp, gold, drop kind, drop template}
                // A copy, so the hp lost in hit() does not change the shared table row.
                System.arraycopy(row, 0, m.params, 0, row.length);
            } else if (f > 4) {
                // Keeper kind = flag - 5: 0 merchant, 1 warehouse, 2 exchange.
                spawn(keepers, 2, f - 5, cx, cy).params = new short[] {(short) (f - 5)};
            }
        }
        h.moveTo((short) x, (short) y);
        // The companion starts 16 px left of the hero.
        pet = spawn(null, 4, 0, x - 16, y);
        view(true);
    }

    private static Actor spawn(Vector v, int sprite, int anim, int x, int y) {
        Actor a = new Actor();
        a.sprite = TileMap.sprites[sprite];
        a.anim = (short) anim;
        a.flags = 24;
        a.moveTo((short) x, (short) y);
        if (v != null) {
            v.addElement(a);
        }
        return a;
    }

    public static final void update() {
        Hero h = Game.players[0];
        short[] st = h.stats;
        short[] p = h.props;
        if (Hero.reviveTime > 0) {
            Hero.reviveTime--;
        }
        // The combo ends after 20 frames without a hit.
        if (comboTimer > 0 && --comboTimer == 0) {
            combo = 0;
        }
        if (Hero.autoHeal && Game.frameCounter % 20 == 0 && st[2] < st[3]) {
            st[2]++;
        }
        if (KeyInput.isPressed(65536)) {
            Game.returnState = 4;
            Game.setState((byte) 17);
            FrameManager.switchFrame(1);
            return;
        }
        // Horizontal input wins, so there is no diagonal movement.
        int dx = KeyInput.isHeld(4) ? -1 : KeyInput.isHeld(8) ? 1 : 0;
        int dy = dx != 0 ? 0 : KeyInput.isHeld(1) ? -1 : KeyInput.isHeld(2) ? 1 : 0;
        if (dx != 0 || dy != 0) {
            faceX = dx;
            faceY = dy;
            // Kept so a step into an exit that needs payment can be undone.
            short ox = p[8], oy = p[9];
            step(h, dx * 4, dy * 4);
            if (Game.tileMap.getLayerAt((byte) 3, p[8], p[9]) == 2) {
                if (Game.mapIndex == 0 && !SmsPayment.paids[0]) {
                    h.moveTo(ox, oy);
                    SmsPayment.select((byte) 0, true);
                } else {
                    Game.changeMap(4 - Game.mapIndex, (short) -1, (short) -1, 1, true); // 0 <-> 4, at the start cell
                }
                return;
            }
        }
        if (KeyInput.isPressed(262144)) {
            // Probe point 16 px ahead in the facing direction.
            int fx = p[8] + faceX * 16, fy = p[9] + faceY * 16;
            Actor a = find(keepers, fx, fy);
            if (a != null) {
                Game.setState((byte) 17);
                if (a.params[0] == 2) {
                    Game.returnState = 4;
                    FrameManager.switchFrame(16);
                } else {
                    FrameManager.tradeMenuType = (byte) a.params[0];
                    FrameManager.shopId = 0;
                    Game.returnState = 21;
                    FrameManager.switchFrame(22);
                }
                return;
            }
            // A monster is struck only when no keeper stands at the probe point.
            if ((a = find(monsters, fx, fy)) != null) {
                hit(h, a);
            }
        }
        for (int i = monsters.size() - 1; i >= 0; i--) {
            Actor m = (Actor) monsters.elementAt(i);
            int mx = p[8] - m.props[8], my = p[9] - m.props[9];
            if (Math.abs(mx) < 14 && Math.abs(my) < 14) {
                // touching: hurts once, then every 20 frames
                if (m.timer-- <= 0) {
                    m.timer = 20;
                    // While the revive timer runs, the hero takes no damage, but the 20-frame wait
                    // still restarts.
                    if (Hero.reviveTime <= 0) {
                        // At least 1. Attack 12 against defence 15 still deals 1.
                        int d = Math.max(1, m.params[1] - st[7]);
                        st[2] = (short) Math.max(0, st[2] - d);
                        h.damageTaken += d;
                    }
                }
            } else if (Math.abs(mx) < 128 && Math.abs(my) < 128) {
                // Chases within 128 px at 2 px per axis. The 12 px dead zone stops it beside the
                // hero.
                step(m, mx < -12 ? -2 : mx > 12 ? 2 : 0, my < -12 ? -2 : my > 12 ? 2 : 0);
            }
        }
        for (int i = pickups.size() - 1; i >= 0; i--) {
            Enemy e = (Enemy) pickups.elementAt(i);
            e.update();
            if (e.isNear(h)) {
                e.collect();
            }
        }
        // Moves a quarter of the gap toward a point 16 px behind the hero: a 40 px gap moves it
        // 10. Integer division leaves it up to 3 px short.
        pet.moveTo((short) (pet.props[8] + (p[8] - faceX * 16 - pet.props[8]) / 4), (short) (pet.props[9] + (p[9] - faceY * 16 - pet.props[9]) / 4));
        view(false);
        if (st[2] <= 0 && p[3] == 0) {
            h.setState((short) 1); // dead: the revive offer is made once
            SmsPayment.select((byte) 1, true);
        }
    }

    private static void hit(Hero h, Actor m) {
        short[] st = h.stats;
        // Damage is at least 1. st[8] is the percent chance of a double hit: 0 never, 100 always.
        int d = Math.max(1, st[6] - m.params[2]);
        if (Util.random(100) < st[8]) {
            d *= 2;
        }
        m.params[0] -= d;
        combo = comboTimer > 0 ? combo + 1 : 1;
        comboTimer = 20;
        h.maxCombo = Math.max(h.maxCombo, combo);
        h.records[1] = Math.max(h.records[1], combo);
        h.records[4] = Math.max(h.records[4], d);
        if (m.params[0] > 0) {
            return;
        }
        // Removed before the isEmpty check, so the last kill ends the map.
        monsters.removeElement(m);
        h.addExp(m.params[3]); // Hero.addExp doubles it while Hero.autoRegen
        h.addGold(Game.moneyBonus ? m.params[4] * 2 : m.params[4]);
        Enemy e = new Enemy();
        // Drop kind + 1 is stored here.
        e.props[15] = (short) (m.params[5] + 1);
        e.props[16] = m.params[6];
        e.reset();
        e.sprite = TileMap.sprites[3];
        e.setAnimation(m.params[5]);
        e.moveTo(m.props[8], m.props[9]);
        pickups.addElement(e);
        // Last monster killed: the result frame with fixed rewards.
        if (monsters.isEmpty()) {
            FrameManager.resultLevel = st[0];
            FrameManager.rewardGold = 500;
            FrameManager.rewardItemId = 1;
            FrameManager.rewardEquipmentId = -1;
            Game.storyFlags[45] = 1;
            Game.returnState = 4;
            Actor.frozen = true;
            Game.setState((byte) 17);
            FrameManager.switchFrame(17);
        }
    }

    // the first actor of v standing within 14 px of x,y
    private static Actor find(Vector v, int x, int y) {
        for (int i = 0; i < v.size(); i++) {
            Actor a = (Actor) v.elementAt(i);
            if (Math.abs(a.props[8] - x) < 14 && Math.abs(a.props[9] - y) < 14) {
                return a;
            }
        }
        return null;
    }

    // moves a by dx, dy unless the cell 6 px ahead is blocked (or, for the hero, a keeper stands there)
    private static void step(Actor a, int dx, int dy) {
        short[] p = a.props;
        // x moves first, and the y probe uses the new x. Stepping right 4 from x 100 probes x 110.
        if (dx != 0 && free(a, p[8] + dx + (dx > 0 ? 6 : -6), p[9])) {
            p[8] += dx;
        }
        if (dy != 0 && free(a, p[8], p[9] + dy + (dy > 0 ? 6 : -6))) {
            p[9] += dy;
        }
    }

    private static boolean free(Actor a, int x, int y) {
        // Only the hero is stopped by keepers; monsters walk through them.
        return !Game.tileMap.isBlocked(x, y) && (a != Game.players[0] || find(keepers, x, y) == null);
    }

    // the view follows the hero, inside the map
    private static void view(boolean redraw) {
        TileMap t = Game.tileMap;
        short[] p = Game.players[0].props;
        // A 320x240 view centred on the hero and clamped to the map. On a 480 px map with the hero
        // at x 450: min(290, 160) = 160. On maps narrower than 320 the view sits at 0.
        Game.cameraX = Math.max(0, Math.min(p[8] - 160, t.pixelWidth - 320));
        Game.cameraY = Math.max(0, Math.min(p[9] - 120, t.pixelHeight - 240));
        t.updateView(Game.cameraX, Game.cameraY, redraw);
    }

    public static final void paint(Graphics g) {
        int x = Game.cameraX, y = Game.cameraY;
        Game.tileMap.draw(g, x, y);
        // Drawn in order, so the hero is drawn last and appears on top.
        draw(g, keepers, x, y);
        draw(g, monsters, x, y);
        draw(g, pickups, x, y);
        if (IconDraw.petEnabled) {
            pet.render(g, x, y);
        }
        Game.players[0].render(g, x, y);
    }

    private static void draw(Graphics g, Vector v, int x, int y) {
        for (int i = 0; i < v.size(); i++) {
            ((Actor) v.elementAt(i)).render(g, x, y);
        }
    }
}
