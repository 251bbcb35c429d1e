public final class SkillTexts
{
  /**
   * Read by a skill's index; the tests expect entry 1 for skill 1.
   */
  public static String[] hints = { "旋风斩:主角升级时技能等级提高,洗点可取回技能点", "冲击波:技能点在主角升级时获得", "雷霆击:需要3点技能点学习", "剑刃风暴:需要4点技能点学习" };
}
