import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The save slots through the save menu (main menu 开始游戏 / 继续游戏), and a save/load round trip. */
public class SaveTest {
  @Before
  public void menu() throws Exception {
    Harness.start();
    // Slots 1..3 are wiped so every test starts from empty slots.
    for (int slot = 1; slot <= 3; slot++) {
      RecordStore2.delete(slot);
    }
  }

  /** From the main menu: opens the save menu of entry 0 (开始游戏) or 1 (继续游戏) on slot 1, after its slide-in. */
  private static void open(int entry) throws Exception {
    Harness.start();
    // Moves down one entry per frame until the wanted entry is selected.
    while (MainMenu.selectedIndex != entry) {
      Harness.key(-2);
      Harness.frames(1);
    }
    Harness.key(-5);
    // Gives the save menu 40 frames to slide in before any key is sent.
    Harness.frames(40);
  }

  private static void notice(String text) {
    assertTrue(FrameManager.showNotice);
    assertEquals(text, FrameManager.notice);
    Harness.key(-7);
    assertFalse(FrameManager.showNotice);
  }

  @Test
  public void newGameInEmptySlotStartsStoryThenWorld() throws Exception {
    open(0);
    assertEquals("存档1 空", RecordStore2.slotNames[0]);
    Harness.key(-5);
    // FIRE on an empty slot writes it at once (level 1, map 0) and enters state 3, the story
    // intro.
    assertEquals(3, Game.state);
    assertNotNull(RecordStore2.slots[0]);
    assertEquals("存档1 等级1 地图0", RecordStore2.slotNames[0]);
    // The intro lasts more than 100 frames but no more than 200.
    Harness.frames(100);
    assertEquals("the intro scrolls for a few seconds", 3, Game.state);
    Harness.frames(100);
    assertEquals(4, Game.state);
    assertEquals(0, Game.mapIndex);
  }

  @Test
  public void newGameOnUsedSlotIsRefused() throws Exception {
    // newGame leaves slot 1 used, so a new game there is refused and the state stays 2.
    Harness.newGame();
    open(0);
    Harness.key(-5);
    notice("此存档已经使用！");
    assertEquals(2, Game.state);
  }

  @Test
  public void deleteAsksFirstBackKeepsConfirmEmpties() throws Exception {
    Harness.newGame();
    open(0);
    // 48 is the code of '0'. It asks before deleting the selected slot.
    Harness.key(48);
    assertTrue(FrameManager.confirmDelete);
    assertEquals("确认删除该存档?", FrameManager.message);
    Harness.key(-7);
    assertFalse(FrameManager.confirmDelete);
    assertNotNull(RecordStore2.slots[0]);
    assertEquals(1, MainMenu.screenState);
    Harness.key(48);
    // After moving down, FIRE confirms the delete. Right soft, just above, kept the slot.
    Harness.key(-2);
    Harness.key(-5);
    assertFalse(FrameManager.confirmDelete);
    assertNull(RecordStore2.slots[0]);
    assertEquals("存档1 空", RecordStore2.slotNames[0]);
  }

  @Test
  public void continueUsedSlotRestoresItsOwnGame() throws Exception {
    Harness.newGame();
    Hero h = Game.players[0];
    h.addExp(300);
    h.gold = 4321;
    h.add(Item.create((short) 1, (short) 5), 7, false);
    // Changing map writes map 4 and the hero into slot 1.
    Game.changeMap(4, (short) -1, (short) -1, 1, true);
    int level = h.stats[0];
    // a second game in slot 2
    open(0);
    // Down to slot 2, FIRE starts a game there, and 48 skips its intro. Level 1 shows a fresh
    // hero.
    Harness.key(-2);
    Harness.key(-5);
    Harness.key(48);
    assertEquals(1, Game.players[0].stats[0]);
    assertNotNull(RecordStore2.slots[0]);
    assertNotNull(RecordStore2.slots[1]);
    open(1);
    Harness.key(-5);
    assertEquals(4, Game.state);
    h = Game.players[0];
    assertEquals(4, Game.mapIndex);
    assertEquals(level, h.stats[0]);
    assertEquals(4321, h.gold);
    // Item.create(1, 5) is stored under the key "5", and data[2] holds its count of 7.
    assertEquals(7, ((Item) h.items.get("5")).data[2]);
  }

  @Test
  public void continueEmptySlotIsRefused() throws Exception {
    open(1);
    Harness.key(-5);
    notice("当前存档为空！");
    // The 继续游戏 save menu (screenState 2) stays open after the refusal.
    assertEquals(2, MainMenu.screenState);
  }

  @Test
  public void backReturnsToMainMenu() throws Exception {
    for (int entry = 0; entry < 2; entry++) {
      open(entry);
      // screenState is entry + 1 while a save menu is open. Back restores 0 and keeps the entry
      // selected.
      assertEquals(entry + 1, MainMenu.screenState);
      Harness.key(-7);
      assertEquals(0, MainMenu.screenState);
      assertEquals(entry, MainMenu.selectedIndex);
      assertEquals(2, Game.state);
    }
  }

  @Test
  public void roundTripRestoresHeroWarehouseAndScene() throws Exception {
    Harness.newGame();
    Hero h = Game.players[0];
    h.addExp(500);
    h.gold = 999;
    h.add(Item.create((short) 1, (short) 3), 4, false);
    Item sword = Item.create((short) 0, (short) 1);
    h.addEquipment(sword, false);
    h.equip(sword);
    h.skills[1].learned = true;
    h.skills[1].level = 3;
    h.pet.enableSkill(3);
    MainMenu.storeItem(Item.create((short) 1, (short) 8), 6);
    Game.storyFlags[45] = 1;
    h.props[8] = 40;
    h.props[9] = 56;
    RecordStore2.saveSlot();
    // A copy, so the comparison is against the values as saved.
    short[] stats = (short[]) h.stats.clone();

    // Resetting and clearing here means the asserts below can only pass on loaded data.
    Game.resetGame();
    Game.storyFlags[45] = 0;
    MainMenu.storedItems.clear();
    // The three record stores for slot 1. Hero, warehouse and story flag must all come back from
    // them.
    RecordStore2.loadRecord("RMS_YWGD_500_SEN", 1);
    RecordStore2.loadRecord("RMS_YWGD_500_ROL", 1);
    RecordStore2.loadRecord("RMS_YWGD_500_PUB", 1);
    Hero r = Game.players[0];
    assertNotSame(h, r);
    assertArrayEquals(stats, r.stats);
    assertEquals(999, r.gold);
    assertEquals(h.exp, r.exp);
    assertEquals(h.expMax, r.expMax);
    assertEquals(4, ((Item) r.items.get("3")).data[2]);
    Item worn = (Item) r.equipment.get(String.valueOf(sword.id()));
    assertArrayEquals(sword.data, worn.data);
    // stats[22] holds the id of the worn item.
    assertEquals(sword.id(), r.stats[22]);
    assertTrue(r.skills[1].learned);
    assertEquals(3, r.skills[1].level);
    assertTrue(r.pet.skillEnabled[3]);
    assertEquals(6, ((Item) MainMenu.storedItems.get("8")).data[2]);
    assertEquals(1, Game.storyFlags[45]);
    assertEquals(40, r.props[8]);
    assertEquals(56, r.props[9]);
  }
}
