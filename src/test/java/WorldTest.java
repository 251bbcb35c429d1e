import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The world, through CMIDlet started headless and the game's own frames. */
public class WorldTest {
  private Hero h;

  @Before
  public void world() throws Exception {
    SmsPayment.paids[0] = true;
    IconDraw.petEnabled = true;
    Game.showMessage = false; // a pickup notice left by an earlier test would eat the first menu key
    Harness.newGame();
    h = Game.players[0];
  }

  private void at(int x, int y) {
    h.props[8] = (short) x;
    h.props[9] = (short) y;
  }

  private static Actor monster(int i) {
    return (Actor) World.monsters.elementAt(i);
  }

  /** Puts the hero left of monster m, facing it, and presses FIRE. */
  private void hit(Actor m) {
    // RIGHT turns the hero toward the monster but also moves him, so he is placed again 16 px to
    // its left before FIRE.
    at(m.props[8] - 16, m.props[9]);
    Harness.key(-4);
    at(m.props[8] - 16, m.props[9]);
    Harness.key(-5);
  }

  /** Kills monster i with one hit after setting its drop. */
  private Actor kill(int i, int dropKind, int template) {
    Actor m = monster(i);
    // One hit point, so one hit kills. params[5] and params[6] set the kind and template of the
    // drop.
    m.params[0] = 1;
    m.params[5] = (short) dropKind;
    m.params[6] = (short) template;
    hit(m);
    return m;
  }

  @Test
  public void storyThenMap0() throws Exception {
    Harness.start();
    RecordStore2.delete(1);
    Harness.key(-5);
    Harness.frames(40);
    Harness.key(-5);
    assertEquals("story intro", 3, Game.state);
    Harness.frames(100);
    assertEquals("the intro stays while its text scrolls", 3, Game.state);
    Image image = Image.createImage(320, 240);
    MainMenu.renderStory(image.getGraphics());
    int[] box = new int[280 * 80];
    // Reads the 280x80 text box at (20,140).
    image.getRGB(box, 0, 280, 20, 140, 280, 80);
    boolean text = false;
    for (int i = 0; i < box.length; i++) {
      // The alpha byte is masked off, so only the RGB of the text colour is compared.
      text |= (box[i] & 0xFFFFFF) == 0xFFCE78;
    }
    assertTrue("its text is seen in the box", text);
    // 48 ('0') skips the rest of the intro.
    Harness.key(48);
    assertEquals(4, Game.state);
    assertEquals(0, Game.mapIndex);
    // Positions are cell centres, cell * 16 + 8: x 584, y 248.
    assertEquals("start cell (36,15)", 36 * 16 + 8, Game.players[0].props[8]);
    assertEquals(15 * 16 + 8, Game.players[0].props[9]);
    assertEquals(8, World.monsters.size());
  }

  @Test
  public void walkStopsAtBlockedCellsAndViewFollows() {
    int x = h.props[8];
    Harness.hold(-3, 40);
    // 40 frames of LEFT move the hero 160 px, 4 px a frame. The view keeps him 160 px from its
    // left edge.
    assertEquals(x - 160, h.props[8]);
    assertEquals("view follows", h.props[8] - 160, Game.cameraX);
    Harness.hold(-1, 60);
    // The hero stops below row 5, so y ends just past 6 * 16 = 96.
    assertTrue("forest rows 1..5 block", h.props[9] > 6 * 16 && h.props[9] < 6 * 16 + 10);
    assertEquals(0, Game.cameraY);
    Harness.hold(-2, 150);
    assertTrue("bottom wall", h.props[9] > 29 * 16 - 10 && h.props[9] < 29 * 16);
    // The bottom wall is row 29 of a 480 px map, so the view clamps at 480 - 240 = 240.
    assertEquals(480 - 240, Game.cameraY);
    assertTrue(Game.tileMap.isBlocked(20 * 16, 13 * 16));
    // Starting at the centre of cell (19,13), RIGHT must not enter the rock at (20,13).
    at(19 * 16 + 8, 13 * 16 + 8);
    Harness.hold(-4, 5);
    assertEquals("rock at (20,13)", 19 * 16 + 8, h.props[8]);
  }

  @Test
  public void fightComboAndDamage() {
    Game.comboOn = true;
    Actor m = monster(0);
    int hp = m.params[0] = 100;
    hit(m);
    assertTrue(m.params[0] < hp);
    // A second FIRE straight away raises the combo to 2.
    Harness.key(-5);
    assertEquals("quick hits count", 2, World.combo);
    assertEquals(2, h.maxCombo);
    assertEquals(2, h.records[1]);
    assertTrue(h.records[4] >= h.stats[6] - m.params[2]);
    // After 25 idle frames the combo ends. The hero still touches the monster, so he has been
    // hurt.
    Harness.frames(25);
    assertEquals("combo ends", 0, World.combo);
    assertEquals("touching hurts", h.stats[3] - h.damageTaken, h.stats[2]);
    assertTrue(h.damageTaken > 0);
    int taken = h.damageTaken;
    // reviveTime 10 keeps the hero unhurt for the next 9 frames. Within 30 more, contact damage
    // resumes.
    Hero.reviveTime = 10;
    Harness.frames(9);
    assertEquals("no damage after a revive", taken, h.damageTaken);
    Harness.frames(30);
    assertTrue(h.damageTaken > taken);
  }

  @Test
  public void lootBouncesAndIsCollected() {
    int gold = h.gold, eq = h.equipment.size();
    // One EXP short of expMax, so the kill raises the hero to level 2.
    h.exp = h.expMax - 1;
    Actor m = kill(0, 0, 0);
    assertEquals(7, World.monsters.size());
    assertEquals("level up", 2, h.stats[0]);
    assertEquals(gold + m.params[4], h.gold);
    Enemy e = (Enemy) World.pickups.elementAt(0);
    // props[3] is 1 while the drop bounces and 0 once it lies on the ground.
    assertEquals("bouncing", 1, e.props[3]);
    Harness.frames(2);
    assertTrue(e.props[9] < m.props[9]);
    Harness.frames(30);
    assertEquals("on the ground", 0, e.props[3]);
    // Standing 2 px above the drop picks it up within 2 frames.
    at(e.props[8], e.props[9] - 2);
    Harness.frames(2);
    assertEquals(0, World.pickups.size());
    assertEquals("equipment in the bag", eq + 1, h.equipment.size());
    kill(0, 1, 2);
    e = (Enemy) World.pickups.elementAt(0);
    Harness.frames(30);
    Item stack = (Item) h.items.get("2");
    // The bag may not yet hold a stack of template 2.
    int n = stack == null ? 0 : stack.data[2];
    at(e.props[8], e.props[9] - 2);
    Harness.frames(2);
    assertEquals("item in the bag", n + 1, ((Item) h.items.get("2")).data[2]);
    // Moves the monster onto the bottom wall cell (10,29).
    monster(0).moveTo((short) (10 * 16 + 8), (short) (29 * 16 + 8));
    kill(0, 1, 2);
    e = (Enemy) World.pickups.elementAt(0);
    assertEquals("dropped on the bottom wall: lands on the free cell (11,28)", 11 * 16 + 8, e.props[8]);
    assertEquals(28 * 16 + 8, e.groundY);
  }

  @Test
  public void lastMonsterOpensResult() {
    Game.moneyBonus = false;
    // Only monster 0 is left, so its kill clears the map and opens result frame 17.
    while (World.monsters.size() > 1) {
      World.monsters.removeElementAt(1);
    }
    kill(0, 1, 2);
    assertEquals(17, Game.state);
    assertEquals(17, FrameManager.currentFrame);
    assertEquals(1, Game.storyFlags[45]);
    assertEquals(h.stats[0], FrameManager.resultLevel);
    // 60 frames for the slide and the result rows, FIRE, then 40 frames for the reward slide. FIRE
    // then picks the gold, 500 here with moneyBonus off.
    Harness.frames(60);
    Harness.key(-5);
    Harness.frames(40);
    int gold = h.gold;
    Harness.key(-5);
    assertEquals("gold chosen", gold + 500, h.gold);
    Harness.key(-5);
    Harness.frames(2);
    assertEquals(4, Game.state);
  }

  @Test
  public void deathDeclinedWakesInTheInn() {
    // exp 50 becomes 45 after waking in the inn, a loss of 5.
    h.exp = 50;
    h.stats[2] = 1;
    Actor m = monster(0);
    // 10 px from the monster at 1 HP, the touch kills the hero within 3 frames.
    at(m.props[8] - 10, m.props[9]);
    Harness.frames(3);
    assertEquals("revive offer", 21, Game.state);
    assertEquals(1, SmsPayment.itemIndex);
    // Right soft is pressed up to five times, until the state leaves 21.
    for (int i = 0; i < 5 && Game.state == 21; i++) {
      Harness.key(-7);
    }
    assertEquals(5, Game.state);
    assertEquals("死亡回城", 29, FrameManager.currentFrame);
    Harness.key(-5);
    assertEquals(4, Game.state);
    assertEquals(4, Game.mapIndex);
    assertEquals(h.stats[3], h.stats[2]);
    assertEquals(45, h.exp);
    // The centre of inn cell (11,16).
    assertEquals(11 * 16 + 8, h.props[8]);
    assertEquals(16 * 16 + 8, h.props[9]);
    Harness.hold(-1, 3);
    assertTrue("alive again", h.props[9] < 16 * 16 + 8);
  }

  @Test
  public void paidReviveKeepsThePlace() throws Exception {
    h.stats[2] = 1;
    Actor m = monster(0);
    at(m.props[8] - 10, m.props[9]);
    Harness.frames(3);
    short x = h.props[8];
    Harness.key(-6);
    // Left soft pays. Waits up to 100 x 20 ms for state 2, running frames meanwhile.
    for (int i = 0; i < 100 && SmsPayment.state != 2; i++) {
      Thread.sleep(20);
      Harness.frames(1);
    }
    for (int i = 0; i < 5 && Game.state == 21; i++) {
      Harness.key(-7);
    }
    assertEquals(4, Game.state);
    assertEquals(0, Game.mapIndex);
    assertEquals(x, h.props[8]);
    Harness.frames(40);
    assertEquals("unhurt while reviveTime", h.stats[3], h.stats[2]);
  }

  private void talk(int keeper) {
    Actor k = (Actor) World.keepers.elementAt(keeper);
    // 20 px below the keeper, UP must not move the hero, because keepers block. FIRE then talks.
    at(k.props[8], k.props[9] + 20);
    Harness.key(-1);
    assertEquals("keepers block", k.props[9] + 20, h.props[9]);
    Harness.key(-5);
    assertEquals(17, Game.state);
  }

  @Test
  public void keepersOpenTradeAndExchange() {
    Game.changeMap(4, (short) -1, (short) -1, 1, false);
    for (int i = 0; i < 3; i++) {
      talk(i);
      int kind = ((Actor) World.keepers.elementAt(i)).params[0];
      // Kind 2 opens frame 16 and returns to the world (4). Other kinds open trade frame 22 of
      // that kind and return through 21.
      if (kind == 2) {
        assertEquals(16, FrameManager.currentFrame);
        assertEquals(4, Game.returnState);
      } else {
        assertEquals(22, FrameManager.currentFrame);
        assertEquals(kind, FrameManager.tradeMenuType);
        assertEquals(21, Game.returnState);
      }
      Harness.key(-7);
      assertEquals("back to the world", 4, Game.state);
    }
  }

  @Test
  public void exitsChangeMapAndWriteTheSlot() {
    // Walking right off map 0 enters the inn, map 4, and rewrites the name of slot 1.
    Harness.hold(-4, 15);
    assertEquals(4, Game.mapIndex);
    assertTrue(RecordStore2.slotNames[0].endsWith("地图4"));
    assertEquals("inn start cell (10,15)", 15 * 16 + 8, h.props[9]);
    at(10 * 16 + 8, 15 * 16 + 8);
    // Down from inn cell (10,15) leads back to map 0 at x 584.
    Harness.hold(-2, 10);
    assertEquals(0, Game.mapIndex);
    assertEquals(36 * 16 + 8, h.props[8]);
    assertTrue(RecordStore2.slotNames[0].endsWith("地图0"));
  }

  @Test
  public void worldMapShowsTheMarker() {
    Harness.key(-6);
    assertEquals(17, Game.state);
    assertEquals(1, FrameManager.currentFrame);
    // bag, skills, into the skill list, pet, into the pet list, map
    int[] keys = {51, 51, -2, 51, -2, 51};
    for (int i = 0; i < keys.length; i++) {
      Harness.key(keys[i]);
    }
    assertEquals(24, FrameManager.currentFrame);
    assertNotNull(SpriteSet.effects[7]);
  }
}
