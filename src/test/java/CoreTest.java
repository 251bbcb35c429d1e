import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** The main menu, through CMIDlet started headless and the game's own frames. */
public class CoreTest {
  @Before
  public void menu() throws Exception {
    Harness.start();
  }

  /**
   * Presses down until entry is selected; an entry the menu skips would loop forever.
   */
  private static void select(int entry) {
    while (MainMenu.selectedIndex != entry) {
      Harness.key(-2);
      Harness.frames(1);
    }
  }

  @Test
  public void menuSelectionSkipsHiddenEntries() {
    assertEquals(2, Game.state);
    // Entry 4 is skipped, and down wraps from 9 to 0.
    int[] expected = {1, 2, 3, 5, 6, 7, 8, 9, 0};
    for (int i = 0; i < expected.length; i++) {
      Harness.key(-2);
      Harness.frames(1);
      assertEquals(expected[i], MainMenu.selectedIndex);
    }
    // -1 is up: from 0 it wraps back to the last entry, 9.
    Harness.key(-1);
    assertEquals(9, MainMenu.selectedIndex);
  }

  @Test
  public void soundSettingAppliesOnlyWhenConfirmed() {
    Game.soundEnabled = true;
    select(5);
    Harness.key(-5);
    Harness.key(-2);
    // Back before confirming must leave the setting untouched.
    Harness.key(-7);
    assertTrue("back without confirming keeps the sound on", Game.soundEnabled);
    Harness.key(-5);
    assertEquals(4, MainMenu.screenState);
    Harness.key(-2);
    Harness.key(-5);
    Harness.key(-7);
    assertEquals("back leaves the confirmation, not the settings", 4, MainMenu.screenState);
    // The first press opens the confirmation and the second applies it.
    Harness.key(-5);
    Harness.key(-5);
    assertFalse(Game.soundEnabled);
    assertEquals(0, MainMenu.screenState);
    assertEquals(5, MainMenu.selectedIndex);
  }

  @Test
  public void helpAndAboutPages() {
    select(6);
    Harness.key(-5);
    assertEquals(5, MainMenu.screenState);
    assertTrue(Game.textLines.length > 6);
    Harness.key(-3);
    assertEquals(0, MainMenu.selectedIndex);
    Harness.key(-4);
    assertEquals(1, MainMenu.selectedIndex);
    Harness.key(-4);
    assertEquals("no page past the last", 1, MainMenu.selectedIndex);
    Harness.key(-7);
    assertEquals(0, MainMenu.screenState);
    assertEquals(6, MainMenu.selectedIndex);
    Harness.frames(1);
    Harness.key(-2);
    Harness.frames(1);
    Harness.key(-5);
    assertEquals(6, MainMenu.screenState);
    // textLines holds the text as laid out, so only the start is compared.
    assertEquals(Game.aboutTexts[0].substring(0, 4), Game.textLines[0].substring(0, 4));
  }

  @Test
  public void exitAsksThenEnds() {
    select(8);
    Harness.key(-5);
    assertEquals(7, MainMenu.screenState);
    Harness.key(-7);
    assertEquals(0, MainMenu.screenState);
    Harness.frames(1);
    Harness.key(-5);
    Harness.key(-5);
    assertTrue("the exit link is opened, then the game ends", Game.exitRequested);
    // The flag is static and the JVM is shared, so it is cleared for later tests.
    Game.exitRequested = false;
  }

  @Test
  public void qqGameCentreConfirmAndBack() {
    select(2);
    Harness.key(-5);
    assertEquals(3, MainMenu.screenState);
    Harness.key(-5);
    Harness.key(-7);
    assertEquals(0, MainMenu.screenState);
  }

  @Test
  public void recommendationPages() throws Exception {
    select(9);
    Harness.key(-5);
    assertEquals(9, MainMenu.screenState);
    Harness.frames(2);
    int scroll = MainMenu.scrollY;
    Harness.frames(5);
    // It scrolls 1 px per frame: 5 frames move it 5 up.
    assertEquals("the description scrolls up", scroll - 5, MainMenu.scrollY);
    Harness.key(-4);
    assertEquals(-1, MainMenu.scrollY);
    Harness.key(-6);
    Harness.key(-7);
    assertEquals(0, MainMenu.screenState);
  }

  @Test
  public void communityStandInReturnsToTheGame() throws Exception {
    select(3);
    Harness.key(-5);
    // The display switch happens on another thread, hence the waits.
    Thread.sleep(300);
    Display display = Display.getDisplay(CMIDlet.instance);
    assertSame(DisplayManager.canvas, display.getCurrent());
    DisplayManager.canvas.keyPressed(-7);
    Thread.sleep(300);
    assertSame(Game.instance, display.getCurrent());
  }
}
