public final class French
{
  // best values: [0] level, [1] combo, [2] shortest level time in seconds
  public static int[] values = { 0, 0, 99999 };
  private static final String[] NAMES = { "初出茅庐", "小有所成", "身经百战", "连击新手", "连击好手", "连击高手", "连击大师", "速战速决", "疾如闪电", "神速" };
  private static final int[] GOALS = { 5, 10, 20, 10, 30, 50, 100, 300, 180, 90 };
  private static final String[] TEXTS = { "主角等级达到", "单关最高连击达到", "通关用时不超过(秒)" };

  private static int type(final int index) {
    return index < 3 ? 0 : index < 7 ? 1 : 2;
  }

  private static boolean done(final int index) {
    final int type = type(index);
    return type == 2 ? values[2] <= GOALS[index] : values[type] >= GOALS[index];
  }

  public static final String getTitle(final byte index) {
    return NAMES[index] + (done(index) ? "  已达成" : "  未达成");
  }

  public static final String getCondition(final byte index) {
    return "条件:" + TEXTS[type(index)] + GOALS[index];
  }

  public static final String getCurrentRecord(final byte index) {
    final int value = values[type(index)];
    return "当前记录:" + (value == 99999 ? "无" : String.valueOf(value));
  }

  public static final void record(final byte type, final int value) {
    if (type == 2 ? value > 0 && value < values[2] : value > values[type]) {
      values[type] = value;
    }
  }
}
