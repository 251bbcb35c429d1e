public final class KeyInput {
  public static int keyCode;
  public static boolean locked;
  private static int pending, pressed, held;

  // key code -> mask: 1 up, 2 down, 4 left, 8 right, 16 << n digit n, 65536 left soft, 131072 right soft, 262144 fire
  private static int mask(int code) {
    switch (code) {
      case -1: return 1;
      case -2: return 2;
      case -3: return 4;
      case -4: return 8;
      case -5: return 262144;
      case -6: return 65536;
      case -7: return 131072;
    }
    return code >= 48 && code <= 57 ? 16 << (code - 48) : 0;
  }

  public static final void press(int code) {
    keyCode = code;
    pending |= mask(code);
    held |= mask(code);
  }

  public static final void release(int code) {
    held &= ~mask(code);
  }

  // called once at the start of every frame
  public static final void step() {
    pressed = pending;
    pending = 0;
  }

  public static final boolean isPressed(int mask) {
    return (pressed & mask) != 0;
  }

  public static final boolean isHeld(int mask) {
    return (held & mask) != 0;
  }

  public static final boolean anyPressed() {
    return pressed != 0;
  }

  public static final void clear() {
    pressed = 0;
    pending = 0;
  }
}
