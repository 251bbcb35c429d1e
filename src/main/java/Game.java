import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {
  public static Game instance;
  public static byte state;
  public static byte lastState;
  public static byte returnState;
  public static boolean running;
  public static int frameCounter;
  public static long frameDelay = 50L;
  public static Hero[] players = new Hero[1];
  public static TileMap tileMap;
  public static int mapIndex;
  public static Music music = new Music();
  public static boolean soundEnabled = true;
  public static boolean comboOn = true;
  public static boolean attractItems;
  public static boolean moneyBonus;
  public static boolean unlocked;
  public static boolean emulatorMode = false;
  public static boolean exitRequested;
  public static boolean showMessage;
  public static boolean touched;
  public static boolean cacheSprites;
  public static byte displayFlags;
  public static byte[] storyFlags = new byte[64];
  public static byte[] switches = new byte[64];
  public static int playFrames;
  public static int bonusCount;
  public static int cameraX;
  public static int cameraY;
  public static int spriteCount;
  public static int paletteIndex;
  public static Palette[] palettes;
  public static Sprite mapMarker;
  public static String message;
  public static String[] textLines;
  public static String[] bannerLines;
  public static String[] helpTexts = {
      "方向键移动,确定键攻击或与人对话,左软键打开菜单.&在菜单中左右键或1、3键切换页面,右软键返回.&打败怪物获得经验、金币和掉落的物品,升级后可获得技能点和潜力值.&技能点用于学习技能,潜力值用于开启援护技能.&在酒馆可以向商人购买物品,在仓库存取物品,用素材兑换金币.&设置中可以开关音乐和连击显示,查看统计、成就和帮助.&游戏会在切换地图时自动存档,在主菜单选择继续游戏即可读取存档."};
  public static String[] aboutTexts = {
      "类型:动作角色扮演&适用机型:320x240&本游戏仅供娱乐,请合理安排游戏时间."};
  // the main menu's unused button layouts (MainMenu.renderLayout/renderExpandingBox) read these
  public static int layoutMode;
  public static int textColor;
  public static String textCaption;
  public static Image arrowImage, barBottom, barSide, barTop, cornerBottom, cornerTop;
  public static Image dialogCover, barFrame, expBar, hpBar, mpBar, digitFont, equippedIcon, lockIcon;
  private static Image buffer;

  public Game() {
    instance = this;
    setFullScreenMode(true);
    buffer = Image.createImage(320, 240);
    barFrame = ImageLoader.createImage("barFrame", false);
    expBar = ImageLoader.createImage("expBar", false);
    hpBar = ImageLoader.createImage("hpBar", false);
    mpBar = ImageLoader.createImage("mpBar", false);
    digitFont = ImageLoader.createImage("UI_shuzi", false);
    equippedIcon = ImageLoader.createImage("equipped", false);
    lockIcon = ImageLoader.createImage("lock", false);
    palettes = new Palette[] {new Palette()};
    mapMarker = new Sprite("marker", 8, 8);
    spriteCount = World.SPRITE_COUNT;
    TileMap.sprites = new Sprite[spriteCount];
    running = true;
    setState((byte) 2);
  }

  public void run() {
    while (running) {
      long start = System.currentTimeMillis();
      tick();
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(Math.max(1L, frameDelay - (System.currentTimeMillis() - start)));
      } catch (InterruptedException e) {
      }
    }
  }

  // one frame: the keys of this frame, the update and the drawing of the current state
  public static final void tick() {
    KeyInput.step();
    frameCounter++;
    if (exitRequested) {
      exitGame();
    }
    if (showMessage && KeyInput.anyPressed()) {
      showMessage = false;
      KeyInput.clear();
    }
    switch (state) {
      case 2:
        MainMenu.update();
        break;
      case 3:
        MainMenu.updateStory();
        break;
      case 4:
        World.update();
        playFrames++;
        players[0].playTime += frameDelay;
        players[0].records[0] += frameDelay;
        break;
      case 5:
      case 17:
        FrameManager.update();
        break;
      case 21:
        SmsPayment.update();
        break;
    }
    Graphics g = buffer.getGraphics();
    switch (state) {
      case 2:
        MainMenu.render(g);
        break;
      case 3:
        MainMenu.renderStory(g);
        break;
      case 4:
      case 5:
      case 17:
        World.paint(g);
        drawHud(g);
        if (state != 4) {
          FrameManager.paint(g);
        }
        break;
      case 21:
        SmsPayment.paint(g, (short) 320, (short) 240);
        break;
    }
    if (showMessage) {
      TitleOverlay.drawNotice(g, message, true);
    }
  }

  protected void paint(Graphics g) {
    g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
  }

  public void keyPressed(int keyCode) {
    if (state == 21) {
      if (!KeyInput.locked) {
        SmsPayment.setCommand(keyCode);
      }
      return;
    }
    KeyInput.press(keyCode);
  }

  public void keyReleased(int keyCode) {
    KeyInput.release(keyCode);
  }

  public static final void setState(byte newState) {
    lastState = state;
    state = newState;
    switch (newState) {
      case 2:
        MainMenu.initMenu();
        break;
      case 3:
        MainMenu.loadStory();
        break;
      case 5:
        FrameManager.switchFrame(29);
        break;
    }
  }

  public static final void startNewGame(int map) {
    players[0] = new Hero();
    players[0].props[8] = -1;
    players[0].props[9] = -1;
    mapIndex = map;
    storyFlags = new byte[64];
    switches = new byte[64];
    playFrames = 0;
    RecordStore2.saveSlot();
    setState((byte) 3);
  }

  public static final void openScreen(int screen) {
    MainMenu.releaseStory();
    changeMap(mapIndex, players[0].props[8], players[0].props[9], 1, false);
  }

  public static final void continueGame(int map) {
    changeMap(map, players[0].props[8], players[0].props[9], 1, false);
  }

  public static final void changeMap(int map, short x, short y, int direction, boolean save) {
    mapIndex = map;
    World.enter(map, x, y);
    if (save) {
      RecordStore2.saveSlot();
    }
    setState((byte) 4);
  }

  public static final void resetGame() {
    players[0] = null;
    tileMap = null;
    World.pickups.removeAllElements();
  }

  public static final void drawBackground(Graphics g, int kind) {
    g.setClip(0, 0, 320, 240);
    g.setColor(0x101828);
    g.fillRect(0, 0, 320, 240);
  }

  public static final void drawHud(Graphics g) {
    Hero hero = players[0];
    if (hero == null) {
      return;
    }
    ImageLoader.fillRect(g, 0, 0, 320, 18, 0x80000000);
    g.setColor(0xff0000);
    g.fillRect(30, 4, 80 * hero.stats[2] / hero.stats[3], 4);
    g.setColor(0x0060ff);
    g.fillRect(30, 10, 80 * hero.stats[4] / hero.stats[5], 4);
    FontUtil.drawString(g, "Lv" + hero.stats[0], 2, 1, Graphics.LEFT | Graphics.TOP, 0xffffff);
    FontUtil.drawString(g, hero.stats[2] + "/" + hero.stats[3], 116, 1, Graphics.LEFT | Graphics.TOP, 0xffffff);
    FontUtil.drawString(g, "金币" + hero.gold, 318, 1, Graphics.RIGHT | Graphics.TOP, 0xffcc00);
    if (comboOn && World.combo > 1) {
      ImageLoader.drawText(g, World.combo + "连击", 316, 40, Graphics.RIGHT | Graphics.TOP, 0xffff00, 0x800000);
    }
  }

  public static final void drawSoftKeys(Graphics g, String left, String right, int color, int outline) {
    ImageLoader.drawText(g, left, 2, 238, Graphics.LEFT | Graphics.BOTTOM, color, outline);
    ImageLoader.drawText(g, right, 318, 238, Graphics.RIGHT | Graphics.BOTTOM, color, outline);
  }

  public static final void exitGame() {
    running = false;
    CMIDlet.instance.notifyDestroyed();
  }

  public static final boolean isEmulator() {
    String platform = System.getProperty("microedition.platform");
    return platform == null || platform.toLowerCase().indexOf("emu") >= 0;
  }

  public static final void triggerFeedback(int kind, int duration) {
    Display.getDisplay(CMIDlet.instance).vibrate(duration);
  }
}
