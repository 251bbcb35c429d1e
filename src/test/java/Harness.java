/**
 * Starts CMIDlet headless once per JVM in MicroEmulator, stops its loop thread and lets the tests run the
 * game's own frames (Game.tick) with key presses, as the loop would.
 */
public final class Harness {
  private static boolean started;

  public static void start() throws Exception {
    if (!started) {
      started = true;
      org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "CMIDlet"});
      // Waits up to 200 * 50 ms = 10 s for the loop to start.
      for (int i = 0; i < 200 && !Game.running; i++) {
        Thread.sleep(50);
      }
      // Stops the loop so that only the tests' ticks advance the game; the 300 ms wait lets the
      // loop thread finish.
      Game.running = false;
      Thread.sleep(300);
    }
    // The MIDlet starts only once, so every test resets the game here.
    Game.resetGame();
    Game.showMessage = false;
    MainMenu.screenState = 0;
    Game.setState((byte) 2);
    frames(2);
  }

  public static void key(int keyCode) {
    // Press, one tick, release: a key counts as pressed for exactly one frame.
    Game.instance.keyPressed(keyCode);
    Game.tick();
    Game.instance.keyReleased(keyCode);
  }

  public static void hold(int keyCode, int n) {
    Game.instance.keyPressed(keyCode);
    frames(n);
    Game.instance.keyReleased(keyCode);
  }

  public static void frames(int n) {
    for (int i = 0; i < n; i++) {
      Game.tick();
    }
  }

  /** From the main menu: empties the save slots, starts a new game in slot 1 and skips the story: the world, map 0. */
  public static void newGame() throws Exception {
    start();
    for (int slot = 1; slot <= 3; slot++) {
      RecordStore2.delete(slot);
    }
    key(-5);
    frames(40);
    key(-5);
    // 48 is MIDP KEY_NUM0.
    key(48);
  }
}
