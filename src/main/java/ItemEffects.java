public final class ItemEffects
{
  public static String[] useMessages = { "使用成功,生命值恢复了!", "使用成功,魔法值恢复了!" };
  public static String[] equipMessages = { "装备成功!", "该装备已经在使用中!" };
}
