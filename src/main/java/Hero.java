import java.util.Hashtable;

public final class Hero extends Actor
{
  public static boolean autoRegen;
  public static boolean autoHeal;
  public static int reviveTime;
  // base values at level 1 and growth per level of max HP [3], max MP [5], attack [6], defence [7], critical [8]
  private static final short[] BASE = { 0, 0, 0, 100, 0, 50, 10, 5, 5 };
  private static final short[] GROWTH = { 0, 0, 0, 20, 0, 10, 3, 2, 0 };
  public int gold = 500;
  public short[] stats = new short[34];
  public short[] bonusStats = new short[34];
  public int exp;
  public int expMax = 100;
  public Hashtable items = new Hashtable();
  public Hashtable equipment = new Hashtable();
  public int[] records = new int[5];
  public int playTime;
  public int maxCombo;
  public int damageTaken;
  public Skill[] skills = new Skill[4];
  public Pet pet = new Pet();

  public Hero() {
    stats[0] = 1;
    stats[11] = 2;
    stats[33] = 3;
    for (int i = 0; i < 5; i++) {
      stats[22 + i] = -1;
    }
    for (int i = 0; i < 4; i++) {
      skills[i] = new Skill(i);
    }
    skills[0].learned = true;
    skills[0].level = 1;
    sprite = new Sprite("hero", 16, 24);
    refreshStats();
    stats[2] = stats[3];
    stats[4] = stats[5];
    add(Item.create((short)1, (short)0), 3, false);
    add(Item.create((short)1, (short)1), 2, false);
  }

  public final Sprite getSprite() {
    return sprite;
  }

  public final boolean addItem(final Item item, final boolean notify) {
    final String key = String.valueOf(item.id());
    Item stack = (Item)items.get(key);
    final int count = (stack == null ? 0 : stack.data[2]) + item.data[2];
    if (stack == null) {
      items.put(key, stack = Item.create((short)1, item.data[1]));
    }
    stack.data[2] = (short)count;
    notice(item, notify);
    return true;
  }

  public final void add(final Item item, final int count, final boolean notify) {
    item.data[2] = (short)count;
    addItem(item, notify);
  }

  public final void addEquipment(final Item item, final boolean notify) {
    newId(item);
    item.data[6] = 0;
    equipment.put(String.valueOf(item.id()), item);
    notice(item, notify);
  }

  private void notice(final Item item, final boolean notify) {
    if (notify) {
      Game.message = "获得" + item.name();
      Game.showMessage = true;
    }
  }

  // an id no piece of the hero or of the warehouse uses
  private void newId(final Item item) {
    do {
      Item.refresh();
    } while (equipment.get(String.valueOf(Item.nextId)) != null || MainMenu.storedEquipment.get(String.valueOf(Item.nextId)) != null);
    item.data[3] = Item.nextId;
  }

  public final boolean removeItems(final Item item, final int count) {
    final String key = String.valueOf(item.id());
    final Item stack = (Item)items.get(key);
    if ((stack.data[2] -= count) <= 0) {
      items.remove(key);
    }
    return true;
  }

  public final boolean removeEquipment(final Item item, final int count) {
    if (item.data[6] == 1) {
      return false;
    }
    equipment.remove(String.valueOf(item.id()));
    newId(item);
    return true;
  }

  // index into ItemEffects.useMessages
  public final int useItem(final Item item) {
    final short[] row = GameData.itemTable[item.data[1]];
    final int stat = row[3];
    stats[stat] = (short)Math.min(stats[stat] + row[4], stats[stat + 1]);
    removeItems(item, 1);
    return stat >> 2;
  }

  // index into ItemEffects.equipMessages
  public final int equip(final Item item) {
    if (item.data[6] == 1) {
      return 1;
    }
    final int slot = 22 + GameData.equipmentTable[item.data[1]][3];
    if (stats[slot] != -1) {
      ((Item)equipment.get(String.valueOf(stats[slot]))).data[6] = 0;
    }
    stats[slot] = item.id();
    item.data[6] = 1;
    refreshStats();
    return 0;
  }

  public final void refreshStats() {
    compute(null, stats, bonusStats);
  }

  public final short[] previewStats(final Item item) {
    final short[] result = new short[34];
    compute(item, result, new short[34]);
    return result;
  }

  // the stats with the base values of the level plus the worn equipment (item replacing the piece of its slot)
  private void compute(final Item item, final short[] result, final short[] bonus) {
    System.arraycopy(stats, 0, result, 0, 34);
    for (int i = 3; i < 9; i++) {
      bonus[i] = 0;
    }
    for (int slot = 0; slot < 5; slot++) {
      Item worn = (Item)equipment.get(String.valueOf(stats[22 + slot]));
      if (item != null && GameData.equipmentTable[item.data[1]][3] == slot) {
        worn = item;
      }
      if (worn != null) {
        final short[] effects = worn.effects();
        for (int i = 3; i < 9; i++) {
          bonus[i] += effects[i];
        }
      }
    }
    for (int i = 3; i < 9; i++) {
      if (BASE[i] != 0) {
        result[i] = (short)(BASE[i] + GROWTH[i] * (stats[0] - 1) + bonus[i]);
      }
    }
    result[2] = (short)Math.min(result[2], result[3]);
    result[4] = (short)Math.min(result[4], result[5]);
  }

  public final void addExp(int amount) {
    if (autoRegen && amount > 0) {
      amount *= 2;
    }
    exp += amount;
    while (exp >= expMax) {
      exp -= expMax;
      stats[0]++;
      expMax = stats[0] * 100;
      stats[11]++;
      stats[33] += 2;
      for (int i = 0; i < 4; i++) {
        if (skills[i].learned) {
          skills[i].level++;
        }
      }
      refreshStats();
      stats[2] = stats[3];
      stats[4] = stats[5];
      French.record((byte)0, stats[0]);
    }
  }

  public final void addGold(final int amount) {
    gold = Math.max(0, gold + amount);
  }
}
