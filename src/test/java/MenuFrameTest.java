import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The in-game menu frames: the tab ring, the slide transitions, every layout drawn. */
public class MenuFrameTest {
  /**
   * Key codes: 49 and 51 are the KEY_NUM1 and KEY_NUM3 values of MIDP, the ASCII codes of '1' and
   * '3'.
   */
  private static final int RIGHT = -4, LEFT = -3, KEY1 = 49, KEY3 = 51;

  /**
   * Every tab step must land on the given frame without leaving menu state 17.
   */
  private static void press(int key, int frame) {
    Harness.key(key);
    assertEquals(frame, FrameManager.currentFrame);
    assertEquals(17, Game.state);
  }

  @Test
  public void tabRingWalksEveryFrameBothWays() throws Exception {
    Harness.newGame();
    assertEquals(4, Game.state);
    Harness.key(-6);
    assertEquals(17, Game.state);
    assertEquals(1, FrameManager.currentFrame);
    // The ring after frame 1. It ends on 1 again, so six steps make one full lap.
    int[] ring = {2, 4, 5, 24, 7, 1};
    for (int i = 0; i < ring.length; i++) {
      press(RIGHT, ring[i]);
    }
    // KEY3 must walk the same ring as RIGHT, starting again from frame 1.
    for (int i = 0; i < ring.length; i++) {
      press(KEY3, ring[i]);
    }
    int[] back = {7, 24, 5, 4, 2, 1};
    for (int i = 0; i < back.length; i++) {
      // LEFT and KEY1 take turns, so both keys are shown to step the ring backwards, from 1 round
      // to 1.
      press(i % 2 == 0 ? LEFT : KEY1, back[i]);
    }
    Harness.key(-7);
    assertEquals(4, Game.state);
  }

  @Test
  public void saveMenuSlidesIn() throws Exception {
    Harness.start();
    Harness.key(-5);
    int n = 0;
    // The loop stops at 30 frames, so a slide that never ends fails instead of hanging.
    while (FrameManager.saveMenuState == 0) {
      assertTrue("save menu slide ends", ++n < 30);
      Harness.frames(1);
    }
  }

  @Test
  public void resultAndRewardSlideIn() throws Exception {
    Harness.newGame();
    Game.returnState = 4;
    FrameManager.rewardGold = 100;
    Game.setState((byte) 17);
    FrameManager.switchFrame(17);
    int gold = Game.players[0].gold;
    Harness.frames(30 + 41);  // the slide, then the four result rows appear one by one
    Harness.key(-5);
    Harness.frames(30);
    Harness.key(-5);  // the reward choice answers only once its slide has ended: gold is chosen
    assertEquals(gold + 100, Game.players[0].gold);
    Harness.key(-5);
    assertEquals(4, Game.state);
  }

  @Test
  public void everyLayoutDraws() throws Exception {
    Harness.newGame();
    Image image = Image.createImage(320, 240);
    for (int layout = 0; layout < Camera.layouts.length; layout++) {
      // Null layouts are skipped. Every other one must draw on a 320x240 image without throwing.
      if (Camera.layouts[layout] != null) {
        FrameManager.drawLayout(image.getGraphics(), layout);
      }
    }
  }
}
