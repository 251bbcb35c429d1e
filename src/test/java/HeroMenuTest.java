import static org.junit.Assert.*;

import org.junit.Test;

/** The hero's frames: status, bag, skills, companion, options, and the merchant, warehouse and exchange keepers. */
public class HeroMenuTest {
  /**
   * KEY3 = 51 is MIDP KEY_NUM3.
   */
  private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7, KEY3 = 51;

  private static void keys(int... codes) {
    for (int code : codes) {
      Harness.key(code);
    }
  }

  /** A new game, the menus opened with the left soft key at the status frame. */
  private static Hero menu() throws Exception {
    Harness.newGame();
    FrameManager.bagSubState = 0;  // a test may have left the bag inside a popup
    // -6 is the left soft key.
    Harness.key(-6);
    assertEquals(17, Game.state);
    assertEquals(1, FrameManager.currentFrame);
    return Game.players[0];
  }

  /** As the world does on talking to the merchant (0) or the warehouse keeper (1). */
  private static void talk(int type) {
    Game.returnState = 21;
    FrameManager.tradeMenuType = (byte) type;
    FrameManager.shopId = 0;
    // Story flag 45 is set as World.hit sets it when the last monster falls.
    Game.storyFlags[45] = 1;
    Game.setState((byte) 17);
    FrameManager.switchFrame(22);
  }

  private static void notice(String text) {
    assertTrue(FrameManager.showNotice);
    assertEquals(text, FrameManager.notice);
    Harness.key(BACK);
    assertFalse(FrameManager.showNotice);
  }

  private static Item sword(Hero h) {
    Item sword = Item.create((short) 0, (short) 0);
    h.addEquipment(sword, false);
    return sword;
  }

  @Test
  public void statusShowsWornEquipment() throws Exception {
    Hero h = menu();
    h.equip(sword(h));
    h.stats[2] = 30;
    Harness.frames(2);
    // Wearing the sword makes attack 18 at level 1.
    assertEquals(18, h.stats[6]);
    assertEquals(1, h.stats[0]);
    Harness.key(BACK);
    assertEquals(4, Game.state);
  }

  @Test
  public void bagUsesDropsEquipsAndShowsDetails() throws Exception {
    Hero h = menu();
    h.items.remove("1");
    h.stats[2] = 10;
    Item sword = sword(h);
    keys(RIGHT, DOWN, DOWN);
    assertEquals(2, FrameManager.currentFrame);
    keys(FIRE, DOWN, FIRE);
    notice(ItemEffects.useMessages[0]);
    // The potion heals 60: 10 -> 70, and data[2] counts what is left.
    assertEquals(70, h.stats[2]);
    Item potions = (Item) h.items.get("0");
    assertEquals(2, potions.data[2]);
    keys(FIRE, UP, FIRE, FIRE);
    assertEquals(1, potions.data[2]);
    keys(UP, RIGHT, DOWN, FIRE, DOWN, FIRE);
    notice("装备成功!");
    assertEquals(sword.id(), h.stats[22]);
    // data[6] = 1 marks the sword as worn.
    assertEquals(1, sword.data[6]);
    assertEquals(18, h.stats[6]);
    keys(FIRE, FIRE);
    assertEquals(2, FrameManager.bagActionState);
  }

  @Test
  public void bagRefusesToDropWornGear() throws Exception {
    Hero h = menu();
    Item sword = sword(h);
    h.equip(sword);
    keys(RIGHT, DOWN, RIGHT, DOWN, FIRE, UP, FIRE, FIRE);
    notice("不能丢弃已装备的物品!");
    assertSame(sword, h.equipment.get(String.valueOf(sword.id())));
  }

  @Test
  public void skillsLearnHintAndReset() throws Exception {
    Hero h = menu();
    keys(RIGHT, RIGHT, DOWN, DOWN);
    assertEquals(4, FrameManager.currentFrame);
    keys(FIRE, FIRE);
    notice(" 学习成功,该技能已开启");
    assertTrue(h.skills[1].learned);
    // Learning skill 1 spends all of a new hero's points.
    assertEquals(0, h.stats[11]);
    keys(FIRE, DOWN, FIRE);
    notice(SkillTexts.hints[1]);
    // One level-up raises the learned skill to level 2 and gives one point.
    h.addExp(h.expMax);
    assertEquals(2, h.skills[1].level);
    keys(FIRE, DOWN, DOWN, FIRE, FIRE);
    assertEquals(1, h.skills[1].level);
    // Reset returns (2 - 1) * cost, added to the 1 point from the level-up.
    assertEquals(1 + h.skills[1].cost(), h.stats[11]);
  }

  @Test
  public void skillsRefuseTooFewPointsAndResetAtLevelOne() throws Exception {
    Hero h = menu();
    keys(RIGHT, RIGHT, DOWN, DOWN, DOWN, FIRE, FIRE);
    notice("你的技能点不够!");
    assertFalse(h.skills[2].learned);
    keys(UP, UP, FIRE, DOWN, DOWN, FIRE);
    notice("当前等级为1,不能洗点!");
  }

  @Test
  public void companionSkillsEnableRefuseAndDisable() throws Exception {
    Hero h = menu();
    keys(RIGHT, RIGHT, DOWN, KEY3, DOWN);
    assertEquals(5, FrameManager.currentFrame);
    int potential = h.stats[33];
    keys(FIRE, DOWN, FIRE);
    Harness.frames(1);
    notice("技能开启成功!");
    assertTrue(h.pet.skillEnabled[0]);
    // Enabling spends skillTable[40][6] potential from stats[33], and disabling refunds it.
    assertEquals(potential - GameData.skillTable[40][6], h.stats[33]);
    keys(FIRE, DOWN, FIRE);
    Harness.frames(1);
    notice("该技能已经开启,不用重复开启!");
    keys(RIGHT, FIRE, DOWN, FIRE);
    Harness.frames(1);
    notice("潜力值不足,不能开启该技能!");
    assertFalse(h.pet.skillEnabled[1]);
    keys(LEFT, FIRE, UP, FIRE);
    Harness.frames(1);
    assertFalse(h.pet.skillEnabled[0]);
    assertEquals(potential, h.stats[33]);
  }

  @Test
  public void optionsSwitchesStatisticsHelpAndMainMenu() throws Exception {
    menu();
    keys(LEFT, DOWN);
    assertEquals(7, FrameManager.currentFrame);
    keys(FIRE);
    assertEquals(6, FrameManager.optionsSubState);
    keys(FIRE, DOWN, RIGHT, FIRE, FIRE);
    assertFalse(Game.comboOn);
    keys(LEFT, FIRE, FIRE);
    assertTrue(Game.comboOn);
    keys(DOWN, DOWN, FIRE, FIRE);
    assertTrue(Game.soundEnabled);
    keys(RIGHT, FIRE, FIRE);
    assertFalse(Game.soundEnabled);
    keys(DOWN, FIRE);
    Harness.frames(2);
    assertNotNull(Game.textLines);
    keys(BACK);
    assertEquals(0, FrameManager.optionsSubState);
    keys(DOWN, FIRE, FIRE);
    assertEquals(2, Game.state);
    assertNull(Game.players[0]);
    java.lang.reflect.Field player = Music.class.getDeclaredField("player");
    player.setAccessible(true);
    assertNull("no menu music while sound is off", player.get(null));
  }

  @Test
  public void shopBuysOneAndSeveralAndSells() throws Exception {
    Hero h = menu();
    ((Item) h.items.get("0")).data[2] = 98;
    talk(0);
    keys(FIRE, DOWN, FIRE, RIGHT, FIRE);
    assertEquals(14, FrameManager.currentFrame);
    notice("买入成功!");
    assertEquals(500 - 2 * 50, h.gold);
    assertEquals("every potion paid for arrives", 100, ((Item) h.items.get("0")).data[2]);
    keys(KEY3, DOWN, FIRE, FIRE);
    notice("买入成功!");
    // The equipment bought costs 200: 400 -> 200.
    assertEquals(200, h.gold);
    assertEquals(1, h.equipment.size());
    // The material must not appear among the goods for sale.
    h.add(Item.create((short) 1, (short) 2), 1, false);
    Item amulet = Item.create((short) 0, (short) 5);
    h.addEquipment(amulet, false);
    keys(BACK, BACK, DOWN, FIRE, KEY3, KEY3, KEY3, KEY3, DOWN);
    assertSame("accessories under 其他", amulet, FrameManager.shopItem);
    keys(KEY3, DOWN, RIGHT, RIGHT, FIRE);
    assertEquals("the two potions only, no ghost for the material", 1, FrameManager.shopState);
    keys(LEFT, LEFT);
    Item sold = FrameManager.shopItem;
    int count = sold.data[2];
    keys(FIRE, FIRE);
    notice("卖出成功!");
    // Goods sell for half their price.
    assertEquals(200 + sold.price() / 2, h.gold);
    assertEquals(count - 1, sold.data[2]);
  }

  @Test
  public void shopRefusesPoorBuyersAndWornGear() throws Exception {
    Hero h = menu();
    h.equip(sword(h));
    talk(0);
    keys(DOWN, FIRE, KEY3, DOWN, FIRE, FIRE);
    notice("不能出售正在使用的装备！");
    assertEquals(1, h.equipment.size());
    talk(0);
    h.gold = 10;
    keys(FIRE, DOWN, FIRE, FIRE);
    // Too little gold leads to an offer to buy gold.
    assertTrue(FrameManager.offerGoldPurchase);
    assertEquals("对不起,你的金币不足!是否购买金币", FrameManager.notice);
    keys(BACK);
    h.gold = 60;
    keys(FIRE, FIRE, FIRE);
    assertEquals("after a decline a later notice opens no payment", 17, Game.state);
    h.gold = 10;
    keys(FIRE, FIRE, FIRE);
    assertEquals(21, Game.state);
    // Nothing is bought without enough gold.
    assertEquals(10, h.gold);
  }

  @Test
  public void warehouseDepositsAndWithdraws() throws Exception {
    Hero h = menu();
    Item sword = sword(h);
    h.items.remove("1");
    MainMenu.storedItems.clear();  // the warehouse is shared by the save slots
    MainMenu.storedEquipment.clear();
    talk(1);
    keys(FIRE, DOWN, FIRE, FIRE);
    notice("存入成功!");
    // One of the three potions is stored.
    assertEquals(2, ((Item) h.items.get("0")).data[2]);
    assertEquals(1, ((Item) MainMenu.storedItems.get("0")).data[2]);
    keys(KEY3, DOWN, FIRE, FIRE);
    notice("存入成功!");
    assertTrue(h.equipment.isEmpty());
    assertSame(sword, MainMenu.storedEquipment.get(String.valueOf(sword.id())));
    ((Item) h.items.get("0")).data[2] = 99;
    talk(1);
    keys(DOWN, FIRE, DOWN, FIRE, FIRE);
    notice("取出成功!");
    assertEquals("every potion withdrawn arrives", 100, ((Item) h.items.get("0")).data[2]);
    assertTrue(MainMenu.storedItems.isEmpty());
    keys(KEY3, DOWN, FIRE, FIRE);
    notice("取出成功!");
    assertTrue(MainMenu.storedEquipment.isEmpty());
    assertSame(sword, h.equipment.get(String.valueOf(sword.id())));
    MainMenu.storedItems.put("0", Item.create((short) 1, (short) 0));
    MainMenu.storedItems.put("2", Item.create((short) 1, (short) 2));
    Item amulet = Item.create((short) 0, (short) 5);
    MainMenu.storedEquipment.put(String.valueOf(amulet.id()), amulet);
    talk(1);
    keys(DOWN, FIRE, KEY3, KEY3, KEY3, KEY3, DOWN);
    assertSame("accessories under 其他", amulet, FrameManager.shopItem);
    keys(KEY3, DOWN, RIGHT, FIRE);
    assertEquals("the stored potion only, no ghost for the material", 1, FrameManager.shopState);
  }

  @Test
  public void warehouseRefusesWornGear() throws Exception {
    Hero h = menu();
    h.equip(sword(h));
    MainMenu.storedEquipment.clear();
    talk(1);
    keys(FIRE, KEY3, DOWN, FIRE, FIRE);
    notice("不能存入正在使用的装备！！");
    assertEquals(1, h.equipment.size());
    assertTrue(MainMenu.storedEquipment.isEmpty());
  }

  @Test
  public void exchangeTradesTenMaterialsOrRefuses() throws Exception {
    Hero h = menu();
    // An exchange takes 10 materials for 300 gold (500 -> 800). The 2 left are too few for
    // another.
    h.add(Item.create((short) 1, (short) 2), 12, false);
    Game.returnState = 4;
    FrameManager.switchFrame(16);
    Harness.frames(1);
    keys(FIRE);
    notice("兑换成功");
    assertEquals(800, h.gold);
    assertEquals(2, ((Item) h.items.get("2")).data[2]);
    keys(FIRE);
    notice("兑换失败，素材不够");
    keys(DOWN, FIRE);
    notice("兑换失败，素材不够");
    assertEquals(800, h.gold);
    keys(BACK);
    // Back returns to returnState 4.
    assertEquals(4, Game.state);
  }
}
