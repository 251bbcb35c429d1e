/*
 * Runs the title menu of the game and its sub-screens as a state machine keyed by screenState.
 * update() and render() are called once per frame and dispatch on that state. The main-menu
 * handler moves to a sub-screen: game start, sound settings, paged help or about text, exit
 * confirm, or the two-page recommendation view. Each of these goes back to state 0 and restores
 * selectedIndex from savedIndex. selectedIndex is shared: it holds the menu row, the sound option
 * or the page number, depending on the state. The class also draws the story intro and the
 * expanding dialog panel, and it keeps picked-up items and equipment in two hashtables.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {

  public MainMenu() {
  }

  /**
   * Index 4 is null, and nextEnabledOption skips null or empty entries, so that row can never be
   * selected. Each index also picks a row of charImage in renderSelection.
   */
  public static String mainMenuItems[] = {
      "开始游戏", "继续游戏", "QQ游戏中心", "QQ社区", null, "游戏设置", "游戏帮助", "游戏关于", "退出游戏", "精彩推荐"};
  public static byte screenState = 0;
  /**
   * savedIndex is the menu row to restore when a sub-screen returns to state 0.
   */
  public static int selectedIndex = 0, savedIndex = 0;
  private static Image coverImage;
  /**
   * When true, the sound screen is on its second step, asking to confirm the chosen option.
   */
  private static boolean confirmingSetting;
  private static String confirmText;
  /**
   * While set, updateMainMenu ignores input and renderSelection skips the highlight. The flag is
   * cleared at the end of the next render, so input is only read after a frame has been drawn.
   */
  private static boolean firstFrame;
  public static Image charImage;
  /**
   * Height in pixels of one row strip in charImage. Row n starts at y = n * 22, so index 5 starts
   * at y 110.
   */
  private static int lineHeight = 22;
  private static final String soundOptions[] = {
      "声音开启", "声音关闭"};
  private static int pageCount = 0;
  public static boolean animDone = false;
  /**
   * Half the height of the box drawn by renderExpandingBox. It grows each frame until it reaches
   * half the region height, and nothing shown here resets it.
   */
  public static int panelExpand = 8;
  public static int whiteColor = 0xffffff;
  public static int borderColor = 0x252437;
  /**
   * Starts equal to buttonLimit, which renderLayout treats as the signal to begin a slide
   * animation.
   */
  public static byte buttonOffset = 0;
  public static byte buttonLimit = 100;
  /**
   * Each layout holds rows of {unused, x, y, width, height}. Row 0 is the panel region and row 1
   * is the button. getLayout picks a layout by screen type.
   */
  private static int buttonLayouts[][][] = {
      {
      {-1, 8, 178, 304, 60}
      , {
      -1, 2, 160, 103, 16}
      , }
      ,
      {
      {-1, 8, 178, 304, 60}
      , {
      -1, 215, 160, 103, 16}
      , }
      ,
      {
      {-1, 0, 182, 320, 58}
      , {
      -1, 0, 166, 16, 16}
      , }
      ,
      {
      {-1, 14, 80, 292, 80}
      , }
  };

  private static Image storyImage;
  private static byte storyStep;
  private static int storyTimer;
  /**
   * Alpha of the black overlay that fades out the story screen, starting fully opaque at 255.
   */
  private static short fadeAlpha = 255;
  private static byte fadeState;
  private static int storyTextHeight;
  /**
   * Keyed by String.valueOf(item.id()) and filled by storeItem.
   */
  public static Hashtable storedItems = new Hashtable();
  public static Hashtable storedEquipment = new Hashtable();

  private static int wonderIndex;
  public static int scrollY;
  /**
   * Height of the scrolling text as returned by the previous frame's drawScrollText. It tells
   * renderWonder when to restart the scroll.
   */
  public static int scrollLimit;
  private static Image wonderImages[] = new Image[ 2];

  /**
   * Setting firstFrame means the first frame shows the cover with no highlight and ignores keys.
   * System.gc() runs between the two image loads, presumably to free memory before the larger
   * cover is loaded.
   */
  public static final void initMenu() {
    selectedIndex = 0;
    firstFrame = true;
    charImage = ImageLoader.loadImage("MMchar", charImage);
    System.gc();
    coverImage = ImageLoader.loadImage("fengmian", coverImage);
    if (Game.soundEnabled) {
      Game.music.play(8, -1);
    }
  }

  public static final void releaseMenu() {
    charImage = null;
    coverImage = null;
  }

  /**
   * State 8 has no update step here; render only paints FrameManager for it.
   */
  public static final void update() {
    switch (screenState) {
      case 0:
        updateMainMenu();
        break;
      case 1:
      case 2:
        updateGame();
        break;
      case 3:
        updateQqCenterConfirm();
        break;
      case 4:
        updateSoundSettings();
        break;
      case 5:
      case 6:
        updatePaging();
        break;
      case 7:
        updateExitConfirm();
        break;
      case 8:
        break;
      case 9:
        updateWonder();
        break;
    }
  }

  private static void updateWonder() {
    // Keys 4 and 8 both switch to the other page, because with two pages the modulo wraps either
    // way (1 + 1 = 2, and 2 % 2 = 0). A page image is loaded on each switch, while images already
    // loaded stay in the array.
    if (KeyInput.isPressed(65536)) {
      try {
        SmsPayment.openUrl(10 + wonderIndex * 2);
        Thread.sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (KeyInput.isPressed(131072)) {
      releaseWonder();
    } else if (KeyInput.isPressed(4)) {
      scrollY = 0;
      wonderIndex += 1;
      wonderIndex %= 2;
      wonderImages[ wonderIndex] = ImageLoader.createImage("wonder" + (wonderIndex + 1), false);
    } else if (KeyInput.isPressed(8)) {
      scrollY = 0;
      wonderIndex += 1;
      wonderIndex %= 2;
      wonderImages[ wonderIndex] = ImageLoader.createImage("wonder" + (wonderIndex + 1), false);
    }
  }

  private static void releaseWonder() {
    for (int i = 0; i < 2; i++) {
      wonderImages[ i] = null;
    }
    // The array itself is dropped, so initWonder has to allocate a new one before this screen is
    // used again.
    wonderImages = null;
    screenState = 0;
    scrollY = 0;
  }

  public static final void render(Graphics g) {
    switch (screenState) {
      case 0:
        renderMenuBackground(g);
        break;
      case 1:
      case 2:
        renderGame(g);
        break;
      case 3:
        renderQqCenterConfirm(g);
        break;
      case 4:
        renderSoundSettings(g);
        break;
      case 5:
      case 6:
        renderPaging(g);
        break;
      case 7:
        renderExitConfirm(g);
        break;
      case 8:
        FrameManager.paint(g);
        break;
      case 9:
        renderWonder(g);
        break;
    }
  }

  private static void renderQqCenterConfirm(Graphics g) {
    Game.drawBackground(g, 0);
    ImageLoader.drawText(g, "是否进入QQ游戏中心并退出游戏", 160, 120, 33, 240895, -1);
    Game.drawSoftKeys(g, "确定", "返回", 240895, -1);
  }

  private static void updateQqCenterConfirm() {
    // The URL is opened but the state is left unchanged, so the prompt stays on screen until key
    // 131072 returns to the menu.
    if (KeyInput.isPressed(327680)) {
      try{
        SmsPayment.openUrl(4);
        Thread.sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (KeyInput.isPressed(131072)) {
      screenState = 0;
    }
  }

  private static void renderWonder(Graphics g) {
    Game.drawBackground(g, 0);
    g.drawImage(wonderImages[ wonderIndex], 160, 1, 17);
    Game.drawSoftKeys(g, "下载", "返回", 240895, -1);

    // The text scrolls up one pixel per frame. Once it has moved past its own height, scrollY
    // resets to the height of the text area, so the text re-enters from the bottom. Example: with
    // an image 100 pixels tall, the area height is 200 - 100 - 30 = 70, so scrollY resets to 70.
    scrollY -= 1;
    if (-scrollY > scrollLimit) {
      scrollY = 200 - (wonderImages[ wonderIndex].getHeight()) - 30;
    }
    // The text shown is the entry one index above the one opened by the download key in
    // updateWonder. Its box starts 16 pixels below the image.
    scrollLimit = ImageDraw.drawScrollText(g, SmsPayment.urls[ 11 + wonderIndex * 2], scrollY, 20, wonderImages[ wonderIndex].getHeight() + 1 + 15, 280, 200 - (wonderImages[ wonderIndex].getHeight()) - 30, 17, 0xffffff, -1);
    ImageLoader.drawText(g, "<<", 146, 200, 40, 0x808080, 0xffffff);
    ImageLoader.drawText(g, "" + (wonderIndex + 1), 160, 200, 33, 0x808080, 0xffffff);
    ImageLoader.drawText(g, ">>", 174, 200, 36, 0x808080, 0xffffff);
  }

  public static final void startGame() {
    Game.resetGame();
    FrameManager.switchFrame(27);
  }

  public static final void backToMenu() {
    selectedIndex = savedIndex;
    screenState = 0;
  }

  public static final void updateGame() {
    FrameManager.update();
  }

  public static final void renderGame(Graphics g) {
    Game.drawBackground(g, 0);
    Game.drawHud(g);
    FrameManager.paint(g);
  }

  public static final void updateMainMenu() {
    if (firstFrame) {
      return;
    }
    // This can change selectedIndex and set firstFrame, which blocks the confirm check below until
    // the next frame.
    selectedIndex = MainMenu.nextEnabledOption(mainMenuItems, selectedIndex);
    if (KeyInput.isPressed(327680)) {
      KeyInput.clear();
      switch (selectedIndex) {
        case 0:
          // In emulator mode, running on an emulator only prints a message and returns, leaving
          // the menu state unchanged.
          if (Game.emulatorMode && Game.isEmulator()) {
            System.out.println("请在真机上运行！");
            return;
          }
          // saveMenuMode 0 or 1 tells FrameManager whether this is a new game or a continued one.
          // States 1 and 2 are otherwise handled the same way by update and render.
          FrameManager.saveMenuMode=0;
          savedIndex = 0;
          screenState = 1;
          startGame();
          break;

        case 1:
          if (Game.emulatorMode && Game.isEmulator()) {
            System.out.println("请在真机上运行！");
            return;
          }
          FrameManager.saveMenuMode=1;
          savedIndex = 1;
          screenState = 2;
          startGame();
          break;

        case 2:
          screenState = 3;
          break;

        // Cases 3 and 4 pass different codes to DisplayManager.handlePointer and stay in state 0.
        case 3:
          DisplayManager.handlePointer(1, 10);
          break;

        case 4:
          DisplayManager.handlePointer(1, 12);
          break;

        case 5:
          savedIndex = 5;
          screenState = 4;
          initSoundSelection();
          break;

        case 6:
          savedIndex = 6;
          screenState = 5;
          loadPagedText(Game.helpTexts[ 0]);
          break;

        case 7:
          savedIndex = 7;
          screenState = 6;
          loadPagedText(Game.aboutTexts[ 0]);
          break;

        case 8:
          savedIndex = 8;
          screenState = 7;
          break;

        case 9:
          savedIndex = 9;
          screenState = 9;
          initWonder();
          break;
      }
    }
  }

  public static final void renderMenuBackground(Graphics g) {
    g.drawImage(coverImage, 0, 0, 0);
    renderSelection(g);
  }

  // The selection is skipped for one frame after it changed
  private static void renderSelection(Graphics g) {
    if (!firstFrame) {
      // Copies the row strip for the selected index and centres it on (160, 218), since anchor 3
      // is HCENTER | VCENTER.
      g.drawRegion(charImage, 0, selectedIndex * lineHeight, charImage.getWidth(), lineHeight, 0, 160, 218, 3);
    }
    firstFrame = false;
  }

  public static final void initSoundSelection() {
    // Option 0 means sound on and option 1 means sound off, so the highlight starts on the current
    // setting.
    selectedIndex = Game.soundEnabled ? 0 : 1;
  }

  public static final void exitSettings() {
    selectedIndex = savedIndex;
    screenState = 0;
  }

  public static final void updateSoundSettings() {
    // Sound is a two-step choice: pick an option, then confirm it. Going back from the confirm
    // step returns to picking rather than leaving the screen.
    if (!confirmingSetting) {
      selectedIndex = MainMenu.nextEnabledOption(soundOptions, selectedIndex);
      if (KeyInput.isPressed(327680)) {
        confirmingSetting = true;
      } else if (KeyInput.isPressed(131072)) {
        exitSettings();
      }
    } else if (KeyInput.isPressed(327680)) {
      Game.soundEnabled = selectedIndex == 0;
      if (Game.soundEnabled) {
        Game.music.play(8, -1);
      } else {
        Music.stop();
      }
      exitSettings();
      confirmingSetting = false;
    } else if (KeyInput.isPressed(131072)) {
      confirmingSetting = false;
    }
  }

  public static final void renderSoundSettings(Graphics g) {
    Game.drawBackground(g, 0);
    if (!confirmingSetting) {
      FontUtil.drawString(g, "设置", 160, 60, 17, 0xffffff);
      for (int i = 0; i < soundOptions.length; i++) {
        if (i == selectedIndex) {
          // The y position is 120 + (i - 1) * 30, which puts option 0 at y 90 and option 1 at y
          // 120.
          FontUtil.drawString(g, soundOptions[ i], 160, 120 + (i - 1) * 30, 17, 0xff0000);
        } else {
          FontUtil.drawString(g, soundOptions[ i], 160, 120 + (i - 1) * 30, 17, 0xffffff);
        }
      }

    } else {
      if (selectedIndex == 0) {
        confirmText = "确认开启音乐?";
      } else {
        confirmText = "确认关闭音乐?";
      }
      FontUtil.drawString(g, confirmText, 160, 60, 17, 0xffffff);
    }
    Game.drawSoftKeys(g, "确定", "返回", 240895, -1);
  }

  public static final void loadPagedText(String s) {
    Game.textLines = null;
    Game.textLines = ImageLoader.wrapText(s, Fonts.main, 300);
    // This is a ceiling division by 6 lines per page. 13 lines give 12 / 6 + 1 = 3 pages. An empty
    // result gives -1 / 6 + 1 = 1 page, because Java integer division truncates toward zero.
    pageCount = (Game.textLines.length - 1) / 6 + 1;
    selectedIndex = 0;
  }

  public static final void closePaging() {
    screenState = 0;
    Game.textLines = null;
    selectedIndex = savedIndex;
  }

  public static final void updatePaging() {
    if (KeyInput.isPressed(131072)) {
      closePaging();
    }
    if (KeyInput.isPressed(8)) {
      if (selectedIndex < pageCount - 1) {
        selectedIndex++;
      }
    } else if (KeyInput.isPressed(4)) {
      if (selectedIndex > 0) {
        selectedIndex--;
      }
    }
  }

  public static final void renderPaging(Graphics g) {
    Game.drawBackground(g, 0);
    // Wraps an out-of-range page back into range. For example, with 3 pages, -1 becomes (-1 + 3) %
    // 3 = 2.
    if (selectedIndex >= pageCount || selectedIndex < 0) {
      selectedIndex = (selectedIndex + pageCount) % pageCount;
    }
    // Index of the first line on the current page. Up to 6 lines are drawn, 23 pixels apart,
    // starting at y 50, and the last page stops at the end of the array.
    int i = selectedIndex * 6;
    for (int j = 0; j < 6 && i + j < Game.textLines.length; j++) {
      ImageLoader.drawText(g, Game.textLines[ i + j], 160, 50 + 23 * j, 33, 0xffffff, -1);
    }

    if (selectedIndex != 0) {
      ImageLoader.drawText(g, "<<", 146, 200, 40, 0x808080, 0xffffff);
    }
    if (selectedIndex != pageCount - 1) {
      ImageLoader.drawText(g, ">>", 174, 200, 36, 0x808080, 0xffffff);
    }
    FontUtil.drawString(g, "返回", 320, 240, 40, 0xffffff);
  }

  public static final void restoreMenuIndex() {
    screenState = 0;
    selectedIndex = savedIndex;
  }

  private static void updateExitConfirm() {
    if (KeyInput.isPressed(327680)) {
      // When SmsPayment.hint is set, the exit opens URL 8 and only raises Game.exitRequested.
      // Otherwise the game exits at once.
      if (SmsPayment.hint != null) {
        try {
          SmsPayment.openUrl(8);
          Thread.sleep(100);
        } catch (Exception e) {
          e.printStackTrace();
        }
        Game.exitRequested = true;
      } else {
        Game.exitGame();
      }
    }
    if (KeyInput.isPressed(131072)) {
      restoreMenuIndex();
    }
  }

  private static void renderExitConfirm(Graphics g) {
    Game.drawBackground(g, 0);
    ImageLoader.drawText(g, "是否退出游戏?", 160, 120, 33, 240895, -1);
    Game.drawSoftKeys(g, "确定", "返回", 240895, -1);
  }

  /**
   * Moves through options with wrap-around, skipping null or empty entries. In mainMenuItems,
   * moving forward from 3 lands on 5 and moving back from 5 lands on 3. The forward search only
   * ends if at least one entry is non-null and non-empty.
   */
  public static final int nextEnabledOption(String options[], int currentIndex) {
    if (KeyInput.isPressed(10)) {
      do {
        currentIndex++;
        currentIndex %= options.length;
      } while (options[ currentIndex] == null || options[ currentIndex].equals(""));
      // Setting firstFrame hides the highlight for the next render and keeps main-menu input
      // blocked until then.
      firstFrame = true;
    } else if (KeyInput.isPressed(5)) {
      currentIndex--;
      currentIndex = (currentIndex + options.length) % options.length;
      while (options[ currentIndex] == null || options[ currentIndex].equals("")) {
        currentIndex--;
        currentIndex %= options.length;
      }
      firstFrame = true;
    }
    return currentIndex;
  }

  public static final void renderSelector(Graphics g, int screenType) {
    renderExpandingBox(g, getLayout(screenType)[ 0]);
  }

  /**
   * For type 327680, the buttonLimit sentinel sets buttonOffset to -2, and each later frame adds 1
   * and clamps at 0, giving -2, -1, 0. Type 327681 starts at 2 and counts down to 0. The drawing
   * position shifts by buttonOffset times half the button width. With width 103 the half is 51, so
   * -2 shifts it 102 pixels left.
   */
  public static final void renderLayout(Graphics g, int screenType) {
    int button[] = getLayout(screenType)[ 1];
    switch (screenType) {
      case 327680:
        if (buttonOffset == buttonLimit) {
          buttonOffset = -2;
          break;
        }
        buttonOffset = (buttonOffset += 1) < 0 ? buttonOffset : 0;
        break;
      case 327681:
        if (buttonOffset == buttonLimit) {
          buttonOffset = 2;
          break;
        }
        buttonOffset = (buttonOffset -= 1) > 0 ? buttonOffset : 0;
        break;
      default:
        break;
    }
    int offset = button[ 3] >> 1;
    if (Game.layoutMode == 0) {
      g.drawImage(Game.arrowImage, button[ 1] + buttonOffset * (offset) + 29, button[ 2] + button[ 4] - 2, 36);
      g.drawImage(Game.arrowImage, button[ 1] + buttonOffset * (offset) + 29, button[ 2] + button[ 4] - 2, 36);
      FontUtil.drawString(g, Game.textCaption, button[ 1] + (offset) + buttonOffset * (offset) + 12, button[ 2] - 3, 17, Game.textColor);
    } else {
      g.drawImage(Game.arrowImage, button[ 1] + buttonOffset * (offset), button[ 2] + button[ 4] - 2, 36);
      FontUtil.drawString(g, Game.textCaption, button[ 1] + (offset) + buttonOffset * (offset) - 15, button[ 2] - 3, 17, Game.textColor);
    }
  }

  /**
   * Types other than 327680 to 327683 get null. Layout 3 has only the panel row, with no button
   * row.
   */
  public static final int[][] getLayout(int screenType) {
    switch (screenType) {
      case 327680:
        return buttonLayouts[ 0];
      case 327681:
        return buttonLayouts[ 1];
      case 327682:
        return buttonLayouts[ 2];
      case 327683:
        return buttonLayouts[ 3];
    }
    return null;
  }

  /**
   * Draws a panel whose height is panelExpand * 2, centred on the region's vertical midpoint. Each
   * call grows panelExpand by 16, clamped to half the region height. For example, a region 60
   * pixels tall grows from 8 to 24 to 30. The next call at 30 sets animDone, and nothing here
   * clears it.
   */
  public static final void renderExpandingBox(Graphics g, int region[]) {
    ImageLoader.fillRect(g, region[ 1] - 4, region[ 2] + region[ 4] / 2 - panelExpand - 2, region[ 3] + 8, panelExpand * 2, 0xff193242);
    g.setColor(whiteColor);
    g.drawRect(region[ 1] - 4 - 1, region[ 2] + region[ 4] / 2 - panelExpand - 2 - 1, region[ 3] + 8 + 1, panelExpand * 2 + 1);
    g.setColor(borderColor);
    g.drawRect(region[ 1] - 4, region[ 2] + region[ 4] / 2 - panelExpand - 2, region[ 3] + 8 - 1, panelExpand * 2 - 1);
    if (panelExpand < region[ 4] >> 1) {
      panelExpand += 16;
      panelExpand = panelExpand < region[ 4] >> 1 ? panelExpand : region[ 4] >> 1;
    } else {
      animDone = true;
    }
    // Tiles the top edge across the region. The tile count is (x - 4 + width + 8) / tile width,
    // truncated.
    for (int i = 0; i < (region[ 1] - 4 + region[ 3] + 8) / Game.barTop.getWidth(); i++) {
      g.drawImage(Game.barTop, region[ 1] - 6 + i * Game.barTop.getWidth(), region[ 2] + region[ 4] / 2 - panelExpand - 7, 20);
    }
    // Unlike the top edge, the bottom edge's tile count comes from the 320-pixel screen width,
    // minus one tile.
    for (int i = 0; i < 320 / Game.barBottom.getWidth() - 1; i++) {
      g.drawImage(Game.barBottom, region[ 1] - 6 + i * Game.barBottom.getWidth(), region[ 2] + region[ 4] / 2 - panelExpand - 7 + panelExpand * 2 + 3, 20);
    }

    // The side pieces are tiled down both edges to cover the current panel height, plus one extra
    // tile for any remainder.
    for (int i = 0; i < panelExpand * 2 / Game.barSide.getHeight() + 1; i++) {
      g.drawImage(Game.barSide, region[ 1] - 7, region[ 2] + region[ 4] / 2 - panelExpand - 7 + i * Game.barSide.getHeight(), 20);
      g.drawImage(Game.barSide, region[ 1] - 4 + region[ 3] + 8, region[ 2] + region[ 4] / 2 - panelExpand - 7 + i * Game.barSide.getHeight() + 2, 20);
    }
    g.drawImage(Game.cornerTop, region[ 1] - 7, region[ 2] + region[ 4] / 2 - panelExpand - 10, 20);
    g.drawImage(Game.cornerBottom, region[ 1] - 7, region[ 2] + region[ 4] / 2 - panelExpand - 7 + panelExpand * 2 - 5, 20);

    g.drawImage(Game.barTop, region[ 1] - 4 + region[ 3] - 17, region[ 2] + region[ 4] / 2 - panelExpand - 7, 0);
    // Transform 2 mirrors the bottom corner horizontally, which forms the right-hand corner.
    g.drawRegion(Game.cornerBottom, 0, 0, Game.cornerBottom.getWidth(), Game.cornerBottom.getHeight(), 2, region[ 1] - 4 + region[ 3], region[ 2] + region[ 4] / 2 - panelExpand - 7 + panelExpand * 2 - 5, 0);
  }

  public static final void releaseStory() {
    storyImage = null;
    storyStep = 0;
  }

  public static final void loadStory() {
    storyImage = ImageLoader.loadImage("story_1", storyImage);
    Game.dialogCover = ImageLoader.loadImage("dialogCover", Game.dialogCover);
  }

  /**
   * Key 16 skips the intro: it restarts the fade and advances the step, and any step of 1 or more
   * opens screen 0.
   */
  public static final void updateStory() {
    if (KeyInput.isPressed(16)) {
      fadeAlpha = 255;
      fadeState = 1;
      storyTimer = 0;
      storyStep++;
    }
    if (storyStep >= 1) {
      Game.openScreen(0);
    }
  }

  public static final void renderStory(Graphics g) {
    Game.drawBackground(g, 0);
    switch (storyStep) {
      case 0:
        // The text starts at y 120 and rises one pixel per frame as storyTimer increments.
        // drawWrapped returns the text height, and the intro ends when storyTimer reaches that
        // height minus the 80-pixel box. A 300-pixel text ends after 220 frames.
        storyTextHeight = ImageLoader.drawWrapped(g, "没落武学世家的少年曾小贤，超好心但本性懒散贪玩没有耐性！大武馆馆主的宝贝女儿菲菲，善良，有着一身的好武艺但是超级单细胞！同样的一天早晨，两人都因不同的原因离开家门，两条相互平行的命运就在此时产生了交集，不知不觉的改变了轨迹...", 120 - (++storyTimer), new short[] {
            -1, 20, 140, 280, 80}
                                            , 17, 0xFFCE78);
        g.drawImage(Game.dialogCover, 160, 140, 17);
        g.drawRegion(Game.dialogCover, 0, 0, Game.dialogCover.getWidth(), Game.dialogCover.getHeight(), 3, 160, 220, 33);
        if (storyTimer >= storyTextHeight - 80) {
          storyTimer = 0;
          storyStep = 1;
          fadeState = 1;
        }
        g.drawImage(storyImage, 160, 60, 3);
        break;
      case 1:
        Game.openScreen(0);
        break;
    }

    // The overlay alpha drops by 5 per frame. It still draws at 0 after 51 frames, and on the next
    // frame it reaches -5, which ends the fade.
    switch (fadeState) {
      case 1:
        fadeAlpha -= 5;
        if (fadeAlpha < 0) {
          fadeState = -1;
        } else {
          ImageLoader.fillRect(g, 0, 0, 320, 240, fadeAlpha << 24 | 0);
        }
        break;
    }
  }

  /**
   * Scans all stored items with Item.matches and adds count to data[2] of the first match.
   * Otherwise it stores the item under its id with count as the quantity. The method returns true
   * in every case.
   */
  public static final boolean storeItem(Item item, int count) {
    String key;
    for (Enumeration iter = storedItems.keys(); iter.hasMoreElements(); ) {
      key = (String) iter.nextElement();
      Item found;
      if (Item.matches(found = (Item) storedItems.get(key), item)) {
        found.data[ 2] += count;
        return true;
      }
    }
    // The count is narrowed to short, so values above 32767 wrap around.
    item.data[ 2] = (short) count;
    storedItems.put(String.valueOf(item.id()), item);
    return true;
  }

  public static final boolean storeEquipment(Item item) {
    // Any equipment already stored under the same id is replaced.
    storedEquipment.put(String.valueOf(item.id()), item);
    return true;
  }

  /**
   * Only the first page image is loaded here. The second is loaded the first time the user
   * switches pages.
   */
  private static void initWonder() {
    wonderImages = new Image[ 2];
    wonderIndex = 0;
    wonderImages[ wonderIndex] = ImageLoader.createImage("wonder" + (wonderIndex + 1), false);
  }
}
