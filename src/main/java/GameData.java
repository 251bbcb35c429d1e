public final class GameData
{
  // items {icon, price, category (0 consumable, 1 material), stat restored (2 HP, 4 MP), amount}; 0..1 potions, 2..10 the exchange materials
  public static short[][] itemTable = { { 0, 50, 0, 2, 60 }, { 1, 60, 0, 4, 40 }, { 2, 20, 1, 0 }, { 3, 20, 1, 0 }, { 4, 40, 1, 0 }, { 5, 30, 1, 0 },
      { 6, 30, 1, 0 }, { 7, 60, 1, 0 }, { 8, 60, 1, 0 }, { 9, 40, 1, 0 }, { 10, 40, 1, 0 } };
  public static String[] itemNames = { "生命药水", "魔法药水", "狼牙", "兽皮", "铁矿石", "蛛丝", "蝠翼", "水晶", "龙鳞", "魔石", "灵草" };
  // equipment {icon, price, special, slot 0..4, max HP, max MP, attack, defence, critical}
  public static short[][] equipmentTable = { { 11, 200, 0, 0, 0, 0, 8, 0, 0 }, { 12, 600, 1, 0, 0, 0, 18, 0, 3 }, { 13, 150, 0, 1, 20, 0, 0, 2, 0 },
      { 14, 250, 0, 2, 30, 0, 0, 5, 0 }, { 15, 120, 0, 3, 0, 0, 0, 2, 2 }, { 16, 300, 0, 4, 0, 20, 0, 0, 3 } };
  public static String[] equipmentNames = { "铁剑", "烈焰剑", "皮帽", "皮甲", "布靴", "护身符" };
  public static short[][] shopItems = { { 0, 1 } };
  public static short[][] shopEquipment = { { 0, 1, 2, 3, 4, 5 } };
  public static short[][] shopInfo = { { 10 } };
  // monsters {hp, attack, defence, exp, gold, drop kind (0 equipment, 1 item), drop template}
  public static short[][] monsters = { { 30, 8, 2, 20, 15, 1, 2 }, { 50, 12, 4, 35, 25, 1, 4 }, { 80, 16, 6, 60, 40, 0, 0 } };
  // rows 0..3 hero skills, 40..61 companion skills: [0] icon, [6] cost (skill points / potential)
  public static short[][] skillTable = new short[62][];
  public static String[][] skillTexts = new String[62][];

  static {
    final String[] names = { "旋风斩", "冲击波", "雷霆击", "剑刃风暴", "援护攻击", "援护防御", "治疗术", "狂暴", "疾风", "铁壁", "火球", "冰箭", "雷击", "毒雾", "吸血",
        "反击", "闪避", "会心", "生命强化", "魔力强化", "守护", "鼓舞", "复苏", "迅捷", "坚韧", "神佑" };
    for (int i = 0; i < 26; i++) {
      final int row = i < 4 ? i : 36 + i;
      skillTable[row] = new short[] { (short)(17 + i), 0, 0, 0, 0, 0, (short)(i < 4 ? i + 1 : 1 + i % 3) };
      skillTexts[row] = new String[] { names[i], i < 4 ? names[i] + ":主角技能,等级随主角升级提高" : "援护技能,开启后援护在战斗中施放" };
    }
  }
}
