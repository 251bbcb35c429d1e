public final class Item
{
  // [0] kind (0 equipment, 1 item), [1] template, [2] count, [3] id of a piece of equipment, [6] worn, [7] special
  public short[] data = new short[8];
  public static short nextId;
  private static final String[] SLOTS = { "武器", "头盔", "铠甲", "鞋子", "饰品" };
  private static final String[] LABELS = { "生命上限", "", "魔法上限", "攻击", "防御", "暴击" };

  public static final Item create(final short kind, final short template) {
    final Item item = new Item();
    item.data[0] = (short)(kind == 0 ? 0 : 1);
    item.data[1] = template;
    item.data[2] = 1;
    item.data[7] = kind == 0 ? item.row()[2] : 0;
    return item;
  }

  // the nine exchange materials in exchange order
  public static final Item[] createList(final byte type) {
    final Item[] list = new Item[9];
    for (int i = 0; i < 9; i++) {
      list[i] = create((short)1, (short)(2 + i));
    }
    return list;
  }

  // next equipment id (Hero picks one that no piece uses)
  public static final void refresh() {
    nextId++;
  }

  public static final boolean matches(final Item a, final Item b) {
    return a.data[0] == b.data[0] && a.data[1] == b.data[1];
  }

  private short[] row() {
    return data[0] == 0 ? GameData.equipmentTable[data[1]] : GameData.itemTable[data[1]];
  }

  public final short id() {
    return data[0] == 0 ? data[3] : data[1];
  }

  public final int kind() {
    return data[0];
  }

  public final short templateId() {
    return data[1];
  }

  public final short icon() {
    return row()[0];
  }

  public final int price() {
    return row()[1];
  }

  public final int category() {
    return row()[2];
  }

  public final String name() {
    return data[0] == 0 ? GameData.equipmentNames[data[1]] : GameData.itemNames[data[1]];
  }

  // stat bonuses at the hero's stat indices: [3] max HP, [5] max MP, [6] attack, [7] defence, [8] critical
  public final short[] effects() {
    final short[] effects = new short[9];
    if (data[0] == 0) {
      System.arraycopy(row(), 5, effects, 5, 4);
      effects[3] = row()[4];
    }
    return effects;
  }

  public final String description(final boolean full) {
    final short[] row = row();
    // the name unless full equipment texts, whose callers show the name themselves
    final StringBuffer text = new StringBuffer();
    if (!full || data[0] != 0) {
      text.append(name()).append('&');
    }
    if (data[0] != 0) {
      return text.append(row[3] == 0 ? "素材,10个可在兑换处换取金币" : "恢复" + row[4] + (row[3] == 2 ? "点生命值" : "点魔法值")).toString();
    }
    text.append(SLOTS[row[3]]);
    if (full) {
      final short[] effects = effects();
      for (int i = 3; i < 9; i++) {
        if (effects[i] != 0) {
          text.append('&').append(LABELS[i - 3]).append('+').append(effects[i]);
        }
      }
    }
    return text.toString();
  }
}
