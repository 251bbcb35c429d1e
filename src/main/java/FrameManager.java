/*
 * Runs the in-game menu screens as one static state machine: `currentFrame` picks which update and
 * paint method `update` and `paint` call each tick. `switchFrame` is the one path between frames.
 * It calls `exitFrame` on the frame being left and `enterFrame` on the new one, and those reset or
 * build the per-frame state. Status, bag, skills, pet, map and options form a ring that two key
 * pairs step through in either direction. Several paint methods also store the highlighted entry
 * (`shopItem`, `bagItem`, `exchangeItemId`), and the update methods act on that entry, so a paint
 * has to run between moving the cursor and confirming. `showNotice`/`notice`, `page`/`pageCount`
 * and `listCursor`/`listTop` are shared by several frames.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameManager
{
  /**
   * Holds the frame that was current before the last `switchFrame`; `exitFrame` is called on it
   * only when it differs from the new frame.
   */
  private static int previousFrame;
  /**
   * Save menu phase: 0 while `paintSaveMenu` plays the opening transition, 1 once it has finished
   * and slots can be chosen.
   */
  public static byte saveMenuState;
  private static byte saveSlot;
  /**
   * With 0, confirming an empty slot starts a new game and an occupied slot can be deleted; any
   * other value loads the chosen slot instead.
   */
  public static byte saveMenuMode;
  /**
   * Question shown in the delete confirmation box; it is cleared again when the delete is
   * confirmed or cancelled.
   */
  public static String message = null;
  public static boolean confirmDelete;
  public static byte mapMenuState;
  private static int mapX;
  private static int mapY;
  public static Image mapImage;
  /**
   * Map marker positions as (x, y) pairs, with the pair for map n at indexes 2n and 2n+1, so the
   * 68 values cover map indexes 0 to 33. A pair of zeros means no marker is spawned for that map,
   * as with index 1.
   */
  public static final int[] mapMarkers = { 80, 96, 0, 0, 80, 96, 80, 96, 80, 96, 58, 44, 58, 44, 76, 68, 58, 44, 76, 68, 76, 68, 76, 68, 58, 44, 100, 20, 100, 20, 100, 20, 109, 55, 100, 20, 91, 50, 80, 96, 35, 86, 35, 86, 35, 86, 91, 50, 91, 50, 91, 50, 91, 50, 109, 55, 109, 55, 100, 20, 100, 20, 100, 20, 100, 20, 100, 20 };
  /**
   * Pet screen phase: 0 means the cursor sits on the shared tab bar, 1 means it is inside the
   * 22-cell pet skill grid.
   */
  public static byte petMenuState;
  public static byte petSubState;
  public static byte petOptionState;
  /**
   * Highlighted pet skill, 0 to 21, or -1 when none is shown; it also selects row 40 + index of
   * `GameData.skillTable` and `GameData.skillTexts`.
   */
  private static byte petSkillIndex = -1;
  private static byte petOption = -1;
  /**
   * Animation state passed to `IconDraw.drawAnimation`; replacing it with a fresh zeroed pair
   * restarts the preview when the highlight moves.
   */
  private static short[] petAnim = new short[2];
  public static byte shopState;
  public static byte shopMode;
  /**
   * Indexed by `shopMode`: `updateShop` buys in mode 0, sells in mode 1, moves goods into storage
   * in mode 2 and takes them out in mode 3.
   */
  private static final String[] shopActionNames = { "买入", "卖出", "存入", "取出" };
  /**
   * Selected shop tab: 0 is the consumable list and 1 to 4 are equipment lists. The tab keys wrap
   * it around 0..4.
   */
  public static int shopTab;
  public static int shopIndex = -1;
  /**
   * Assigned by `paintShop` from the highlighted cell, then read by `updateShop` on confirm; it
   * stays null when the cell is past the end of the list.
   */
  public static Item shopItem = null;
  /**
   * Quantity chosen in the confirm step. It starts at 1 and only the consumable tab lets it
   * change.
   */
  private static short shopCount;
  /**
   * Id lists per tab: slot 0 holds consumable ids and slots 1 to 4 hold equipment ids. Slot 5 is
   * filled only in modes 1 to 3, and there it is always empty.
   */
  private static short[][] shopLists = new short[6][];
  public static byte shopId;
  /**
   * Buy price percentage. `loadShopLists` stores the shop's table value times ten, so a table
   * value of 12 makes an item priced 50 cost 50 * 120 / 100 = 60.
   */
  public static short shopPriceRate;
  /**
   * Set when a purchase fails for lack of gold, so that confirming the notice opens the gold
   * payment option instead of just closing it.
   */
  public static boolean offerGoldPurchase;
  private static byte tradeMenuIndex;
  /**
   * Trade menu variant: 1 draws layout 23 and shifts the chosen entry up by two shop modes, so its
   * entries 0 and 1 become storage modes 2 and 3.
   */
  public static byte tradeMenuType;
  /**
   * Selected row of the paid shop, 0 to 3, wrapping at both ends.
   */
  private static int paidShopIndex;
  /**
   * Result screen phase: 0 opening transition, 1 statistics reveal, 3 second transition, 4 reward
   * choice, 5 reward shown. `updateResult` does nothing in phases 0 and 3; only `paintResult`
   * advances them.
   */
  private static byte resultState;
  /**
   * Set by `paintResult` once every statistic line is on screen; until then confirm cannot leave
   * phase 1.
   */
  private static boolean resultShown = false;
  public static short resultTimer;
  /**
   * Reward choice, 0 for gold or 1 for the item or equipment reward; it flips with either arrow
   * key.
   */
  private static byte rewardChoice;
  private static Item rewardItem = null;
  public static short resultLevel;
  /**
   * -1 means there is no item reward, and then the equipment reward is tried instead.
   */
  public static short rewardItemId;
  public static short rewardEquipmentId;
  public static short rewardGold;
  private static String[] paidShopNames = { "双倍经验", "复苏之风", "购买金钱", "财源滚滚" };
  /**
   * Animation state for the hero sprite on the status screen; it is reset when the save menu is
   * left and when the pet grid is entered.
   */
  public static short[] heroAnim = new short[2];
  /**
   * Bag phase: 0 means the cursor is on the shared tab bar, 1 means it is inside the bag.
   * `bagSubState` then picks tab row, item grid or action popup.
   */
  public static byte bagState;
  public static byte bagSubState;
  /**
   * Action popup phase: 0 option list, 2 item details, 4 discard confirmation.
   */
  public static byte bagActionState;
  /**
   * Selected bag tab, or -1 when the bag is not open; the tab keys clamp it to 0..3.
   */
  public static int bagTab = -1;
  public static int bagIndex = -1;
  public static int bagOption = -1;
  /**
   * Assigned by `paintBag` to the highlighted item, and used by `updateBag` for use, equip and
   * discard; it is cleared while the tab bar is active.
   */
  public static Item bagItem;
  /**
   * Key lists rebuilt by `loadBag`. Slot 0 holds category 0 items, 1 sorted equipment, 2 category
   * 4 items, 3 category 1 items and 4 category 2 items. Tab 1 shows slot 4 after the equipment.
   */
  private static int[][] bagLists = new int[5][];
  /**
   * Shared by the bag (16 cells a page) and the shop (23 cells a page); both `exitBag` and
   * `exitShop` reset it together with `page`.
   */
  private static int pageCount;
  private static int page;
  public static byte skillState;
  public static byte skillSubState;
  public static byte skillActionState;
  private static byte skillIndex = -1;
  private static byte skillOption = -1;
  /**
   * While true, most update methods only wait for the close keys and ignore everything else, so a
   * notice blocks its screen until it is dismissed.
   */
  public static boolean showNotice;
  public static String notice = "";
  private static short[] skillAnim = new short[2];
  public static byte optionsState;
  public static byte optionsSubState;
  private static byte optionIndex = -1;
  /**
   * Maps each `optionIndex` 0..7 to the element in layout 7 that is highlighted and gets the
   * cursor.
   */
  private static byte[] optionLayout = { 11, 12, 18, 19, 7, 8, 20, 9 };
  /**
   * Rows for the exchange screen, built by `initExchange`; `paintExchange` reads rows `listTop` to
   * `listTop + 7`.
   */
  public static Item[] displayItems;
  private static String exchangeSuccess = "兑换成功";
  private static String exchangeFailure = "兑换失败，素材不够";
  /**
   * Gold paid for ten units of the material in the same row. There are nine rows and eight are
   * visible, so `listTop` can only be 0 or 1.
   */
  private static final short[] exchangePrices = { 300, 300, 600, 400, 400, 800, 800, 500, 500 };
  /**
   * Cursor row within the visible window; the absolute row is `listTop + listCursor`. Exchange and
   * achievements both use this pair.
   */
  private static int listCursor = 0;
  private static int listTop = 0;
  private static int exchangeVisible = 8;
  /**
   * Id of the highlighted material. `paintExchange` refreshes it every paint, and `updateExchange`
   * looks it up in the player's items on confirm.
   */
  private static int exchangeItemId;
  private static int achievementVisible = 3;
  /**
   * Five queue slots, where -1 marks a free one; `queueItem` fills the lowest free slot.
   */
  public static byte[] itemQueue = { -1, -1, -1, -1, -1 };
  /**
   * A negative value means nothing is pending, so `checkPending` returns false straight away.
   */
  public static byte pendingAction = -1;
  public static boolean pendingFlag = false;
  private static String infoText;
  public static byte itemType;
  /**
   * Frame numbers `switchFrame` accepts silently. Any other number is still switched to, after a
   * console warning.
   */
  private static int[] frameIds = { 0, 1, 2, 4, 5, 24, 7, 22, 14, 17, 27, 16, 14, 25, 29, 28, 50, 60, 30 };
  /**
   * Starts at 1, so the status screen is the first one shown.
   */
  public static int currentFrame = 1;

  static {
    String[] classNames = { "剑士", "枪手", "刺客" };
    String[] classDescriptions = { "剑士,手持大剑,近战攻击,攻击力强,防御力强,移动速度弱,招式攻击慢,体力高.", "枪手,手持双枪,远程攻击,攻击力弱,防御力弱,移动速度强,招式攻击快,体力弱.", "刺客,手带拳套,近战攻击,攻击力一般,防御力弱,移动速度强,攻击招式快,体力一般." };
  }

  /**
   * Only runs the status setup; `currentFrame` already holds 1 from its initializer, so no switch
   * or exit step is needed.
   */
  public FrameManager() {
    enterFrame(1);
  }

  /**
   * Clears `Game.textLines` before any setup, so paged text such as the help screen is loaded
   * again on the next paint. Frames without a case here, such as 5 and 29, need no setup.
   */
  private static void enterFrame(final int frame) {
    Game.textLines = null;
    switch (frame) {
      case 0:
        initRoot();
        return;
      case 1:
        initStatus();
        return;
      case 2:
        loadBag();
        return;
      case 4:
        initSkills();
        return;
      case 5:
        return;
      case 7:
        initOptions();
        return;
      case 14:
        loadShopLists();
        return;
      case 16:
        initExchange();
        return;
      case 17:
        initResult();
        return;
      case 22:
        initTradeMenu();
        return;
      case 24:
        initMap();
        return;
      case 27:
        initSaveMenu();
        return;
      case 30:
        initPaidShop();
        break;
      case 60:
        prepareItems();
        return;
      default:
        break;
    }
  }

  private static void initPaidShop() {
    paidShopIndex = 0;
  }

  public static final void initSaveMenu() {
    saveSlot = 0;
    saveMenuState = 0;
  }

  /**
   * Restarts the hero animation so that the status screen plays it from the start after the save
   * menu.
   */
  public static final void exitSaveMenu() {
    heroAnim = new short[2];
  }

  /**
   * Each branch returns or breaks after one handled key, so one key acts per tick. The notice
   * check comes first so that no slot action can fire while a message is up.
   */
  public static final void updateSaveMenu() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        KeyInput.clear();
        showNotice = false;
        notice = "";
      }
      return;
    }
    // Record slots are 1-based while `saveSlot` is 0 to 2. Updating this every tick makes each
    // `RecordStore2` call below act on the highlighted slot.
    RecordStore2.currentSlot = (byte)(saveSlot + 1);
    switch (saveMenuState) {
      case 1:
        // Adding 2 mod 3 steps back one slot with wraparound, for example 0 becomes 2. The cursor
        // is locked while the delete question is showing.
        if (!confirmDelete && KeyInput.isPressed(1)) {
          saveSlot += 2;
          saveSlot %= 3;
          return;
        }
        if (!confirmDelete && KeyInput.isPressed(2)) {
          saveSlot++;
          saveSlot %= 3;
          return;
        }
        // The delete question only appears in mode 0 on a slot that holds data; on an empty slot,
        // or in load mode, the key does nothing.
        if (KeyInput.isPressed(16)) {
          if (saveMenuMode == 0 && RecordStore2.slots[RecordStore2.currentSlot - 1] != null) {
            message = "确认删除该存档?";
            confirmDelete = true;
            return;
          }
          break;
        }
        // In mode 0, confirm deletes when the question is up, starts a new game on an empty slot,
        // and otherwise reports that the slot is taken. In load mode it loads the slot or reports
        // that it is empty.
        if (KeyInput.isPressed(327680)) {
          KeyInput.clear();
          if (saveMenuMode == 0) {
            if (confirmDelete) {
              RecordStore2.delete(RecordStore2.currentSlot);
              message = null;
              confirmDelete = false;
              return;
            }
            if (RecordStore2.slots[RecordStore2.currentSlot - 1] == null) {
              MainMenu.backToMenu();
              Game.mapIndex = 0;
              // A new game reads only this record, always from slot 1, while a load below also
              // reads two records from the chosen slot first.
              RecordStore2.loadRecord("RMS_YWGD_500_PUB", 1);
              Game.frameDelay = 50L;
              Game.startNewGame(0);
              return;
            }
            notice = "此存档已经使用！";
            showNotice = true;
            return;
          }
          if (RecordStore2.slots[RecordStore2.currentSlot - 1] == null) {
            notice = "当前存档为空！";
            showNotice = true;
            return;
          }
          MainMenu.backToMenu();
          // `Game.mapIndex` is passed to `continueGame` after these loads, so it resumes on the
          // map stored in the loaded records.
          RecordStore2.loadRecord("RMS_YWGD_500_SEN", RecordStore2.currentSlot);
          RecordStore2.loadRecord("RMS_YWGD_500_ROL", RecordStore2.currentSlot);
          RecordStore2.loadRecord("RMS_YWGD_500_PUB", 1);
          Game.continueGame(Game.mapIndex);
          return;
        }
        // In mode 0, back first dismisses an open delete question and only returns to the main
        // menu when none is showing.
        if (KeyInput.isPressed(131072)) {
          KeyInput.clear();
          if (saveMenuMode == 0) {
            if (confirmDelete) {
              message = null;
              confirmDelete = false;
              return;
            }
            MainMenu.backToMenu();
            return;
          }
          MainMenu.backToMenu();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Phase 0 keeps drawing the transition until `playTransition` reports it is done, then switches
   * to phase 1 from inside the paint.
   */
  public static final void paintSaveMenu(final Graphics graphics) {
    switch (saveMenuState) {
      case 0:
        if (TitleOverlay.playTransition(graphics, 27, 0, 0, 0, 14)) {
          saveMenuState = 1;
          return;
        }
        break;
      case 1:
        drawLayout(graphics, 27);
        Camera.drawSelected(graphics, 27, 2 + saveSlot);
        for (int slot = 0; slot < 3; slot++) {
          final short[] rect = Camera.getRect(27, 2 + slot);
          // Each slot name is centred in its own element rectangle. The highlighted slot gets one
          // colour and the others another.
          ImageDraw.drawTextBox(graphics, RecordStore2.slotNames[slot], 10, rect[0] - Camera.offsetX,
              rect[1] - Camera.offsetY, rect[2], rect[3], 17, saveSlot == slot ? 60159 : 32896, -1);
        }
        if (saveMenuMode == 0) {
          // The delete hint and the delete question are drawn only in mode 0, the only mode where
          // deleting is possible.
          Camera.drawText(graphics, "0键删除存档", 27, 8, 17, 16711680, -1);
          if (confirmDelete) {
            drawLayout(graphics, 29);
            Camera.drawTextArea(graphics, message, 29, 4, 17, 62203, -1, 0);
          }
        }
        if (showNotice) {
          TitleOverlay.drawNotice(graphics, notice, true);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Centres the map image on element 6 of layout 24 and spawns the position marker into effect
   * slot 7. The marker sits at the table position plus (52, 78), less the camera offset, so map 0
   * at (80, 96) puts it at (132, 174) before the offset.
   */
  private static void initMap() {
    mapImage = ImageLoader.loadImage("map", mapImage);
    final short[] rect = Camera.getRect(24, 6);
    mapX = rect[0] + rect[2] / 2 - Camera.offsetX;
    mapY = rect[1] + rect[3] / 2 - Camera.offsetY;
    if (mapMarkers[Game.mapIndex * 2] != 0 || mapMarkers[Game.mapIndex * 2 + 1] != 0) {
      SpriteSet.spawn((byte)7, Game.mapMarker, (short)95, mapMarkers[Game.mapIndex * 2] + 52 - Camera.offsetX,
          mapMarkers[Game.mapIndex * 2 + 1] + 78 - Camera.offsetY, null, (byte)-1);
    }
  }

  /**
   * Drops the map image and the marker effect that `initMap` put in slot 7, so `paintMap` skips
   * the marker after leaving.
   */
  private static void exitMap() {
    mapImage = null;
    SpriteSet.effects[7] = null;
  }

  /**
   * The tab keys walk a ring of six screens: status, bag, skills, pet, map and options, then back
   * to status. Here keys 4 and 32 go back to pet and keys 8 and 128 go on to options.
   */
  public static final void updateMap() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
        notice = "";
      }
      return;
    }
    switch (mapMenuState) {
      case 0:
        // Key 2 and confirm are consumed without action, because the map screen has nothing to
        // enter.
        if (!KeyInput.isPressed(2)) {
          if (KeyInput.isPressed(327680)) {
            return;
          }
          if (KeyInput.isPressed(131072)) {
            Game.setState(Game.returnState);
            return;
          }
          if (!KeyInput.isPressed(4) && !KeyInput.isPressed(32)) {
            if (KeyInput.isPressed(8) || KeyInput.isPressed(128)) {
              switchFrame(7);
            }
            break;
          }
          switchFrame(5);
          return;
        }
        break;
      default:
        break;
    }
  }

  /**
   * The map image is drawn centred on `mapX`/`mapY` (anchor 3 is horizontal plus vertical centre),
   * before the gold and the marker are drawn over it.
   */
  public static final void paintMap(final Graphics graphics) {
    drawLayout(graphics, 24);
    drawLayout(graphics, 0);
    Camera.drawSelected(graphics, 0, 6);
    graphics.drawImage(mapImage, mapX, mapY, 3);
    TitleOverlay.drawNumber(graphics, Game.players[0].gold, 24, 7, true);
    if (SpriteSet.effects[7] != null) {
      SpriteSet.effects[7].draw(graphics);
    }
    switch (mapMenuState) {
      case 0:
        TitleOverlay.drawCursor(graphics, 0, 6);
        break;
      default:
        break;
    }
  }

  /**
   * Leaves the skill index at 0 rather than -1, so a later paint shows skill 0's preview until the
   * pet screen sets it again.
   */
  private static void exitPetMenu() {
    petSkillIndex = 0;
    petMenuState = 0;
    petAnim = new short[2];
  }

  /**
   * Phase 0 handles the shared tab bar; confirm or key 2 enters the grid at skill 0. Phase 1 moves
   * through a 22-cell grid with rows of 8 and opens a three-entry popup (details, enable, disable)
   * on the chosen skill.
   */
  public static final void updatePetMenu() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
        notice = "";
      }
      return;
    }
    switch (petMenuState) {
      case 0:
        if (!KeyInput.isPressed(2) && !KeyInput.isPressed(327680)) {
          if (KeyInput.isPressed(131072)) {
            Game.setState(Game.returnState);
            return;
          }
          if (!KeyInput.isPressed(4) && !KeyInput.isPressed(32)) {
            if (!KeyInput.isPressed(8) && !KeyInput.isPressed(128)) {
              break;
            }
            switchFrame(24);
            return;
          }
          switchFrame(4);
          return;
        }
        petMenuState = 1;
        petSubState = 0;
        heroAnim = new short[2];
        petSkillIndex = 0;
        return;
      case 1:
        switch (petSubState) {
          case 0:
            if (KeyInput.isPressed(32)) {
              switchFrame(4);
              return;
            }
            if (KeyInput.isPressed(128)) {
              switchFrame(24);
              return;
            }
            if (KeyInput.isPressed(4)) {
              // Steps back one cell but never below 0, and restarts the preview animation.
              petSkillIndex = petSkillIndex > 0 ? --petSkillIndex : petSkillIndex;
              petAnim = new short[2];
              return;
            }
            if (KeyInput.isPressed(8)) {
              petSkillIndex = petSkillIndex < 21 ? ++petSkillIndex : petSkillIndex;
              petAnim = new short[2];
              return;
            }
            if (KeyInput.isPressed(2)) {
              // Moves down a row only if the target cell exists, so 13 goes to 21 but 14 stays put
              // because 22 is past the last skill.
              if (petSkillIndex + 8 < 22) {
                petSkillIndex += 8;
                return;
              }
              break;
            }
            if (KeyInput.isPressed(327680)) {
              petSubState = 1;
              petOptionState = 0;
              petOption = 0;
              return;
            }
            if (KeyInput.isPressed(131072)) {
              petMenuState = 0;
              petSkillIndex = -1;
              return;
            }
            // From the first row (index below 6 here) key 1 returns to the tab bar. Otherwise it
            // moves up a row, and 6 or 7 clamp to 0 because 6 - 8 and 7 - 8 are negative.
            if (KeyInput.isPressed(1)) {
              if (petSkillIndex < 6) {
                petMenuState = 0;
                petSkillIndex = -1;
                return;
              }
              petSkillIndex -= 8;
              if (petSkillIndex < 0) {
                petSkillIndex = 0;
                return;
              }
            }
            break;
          case 1:
            switch (petOptionState) {
              case 0:
                // Steps through the three popup entries with wraparound, so moving up from entry 0
                // gives entry 2.
                if (KeyInput.isPressed(1)) {
                  petOption--;
                  if (petOption == -1) {
                    petOption = 2;
                    return;
                  }
                  break;
                }
                if (KeyInput.isPressed(2)) {
                  petOption++;
                  if (petOption == 3) {
                    petOption = 0;
                    return;
                  }
                  break;
                }
                if (KeyInput.isPressed(131072)) {
                  petSubState = 0;
                  return;
                }
                // Entry 0, 1 or 2 becomes popup state 1 (details), 2 (enable) or 3 (disable).
                if (KeyInput.isPressed(327680)) {
                  petOptionState = (byte)(1 + petOption);
                  return;
                }
                break;
              case 1:
                // The details view can step through all 22 skills with wraparound: 0 goes back to
                // 21 and 21 goes on to 0.
                if (KeyInput.isPressed(4)) {
                  petSkillIndex--;
                  if (petSkillIndex == -1) {
                    petSkillIndex = 21;
                    return;
                  }
                  break;
                }
                if (KeyInput.isPressed(8)) {
                  petSkillIndex++;
                  if (petSkillIndex == 22) {
                    petSkillIndex = 0;
                    return;
                  }
                  break;
                }
                if (KeyInput.isPressed(131072)) {
                  petSubState = 0;
                  return;
                }
                break;
              case 2:
                // Enabling runs once and returns to the grid at once, showing one of four
                // messages. The cost comes from column 6 of the skill's row and is taken from the
                // player's `stats[33]`, which must cover it.
                if (Game.players[0].pet == null) {
                  notice = "你尚无援护!";
                } else if (Game.players[0].pet.skillEnabled[petSkillIndex]) {
                  notice = "该技能已经开启,不用重复开启!";
                } else if (Game.players[0].stats[33] >= GameData.skillTable[40 + petSkillIndex][6]) {
                  Game.players[0].pet.enableSkill(petSkillIndex);
                  Game.players[0].stats[33] -= GameData.skillTable[40 + petSkillIndex][6];
                  notice = "技能开启成功!";
                } else {
                  notice = "潜力值不足,不能开启该技能!";
                }
                showNotice = true;
                petSubState = 0;
                return;
              case 3:
                if (Game.players[0].pet == null) {
                  notice = "当前场所无法使用!";
                  showNotice = true;
                } else if (!Game.players[0].pet.skillEnabled[petSkillIndex]) {
                  notice = "该技能尚未开启,不用关闭!";
                  showNotice = true;
                } else {
                  Game.players[0].pet.disableSkill(petSkillIndex);
                  // Disabling refunds exactly the cost that enabling took, so points are not lost
                  // by toggling a skill.
                  Game.players[0].stats[33] += GameData.skillTable[40 + petSkillIndex][6];
                }
                petSubState = 0;
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  /**
   * The pet statistics and health bar are drawn only while a pet exists. Skill icons are always
   * drawn, with a lock over any skill that is not enabled or when there is no pet.
   */
  public static final void paintPetMenu(final Graphics graphics) {
    drawLayout(graphics, 5);
    drawLayout(graphics, 0);
    Camera.drawSelected(graphics, 0, 5);
    TitleOverlay.drawNumber(graphics, Game.players[0].gold, 5, 71, true);
    if (petMenuState == 0) {
      TitleOverlay.drawCursor(graphics, 0, 5);
    }
    Camera.drawSelected(graphics, 5, 17 + petSkillIndex);
    for (int skill = 0; skill < 22; skill++) {
      TitleOverlay.drawIcon(graphics, 5, 17 + skill, GameData.skillTable[40 + skill][0]);
      if (Game.players[0].pet == null || !Game.players[0].pet.skillEnabled[skill]) {
        final short[] rect = Camera.getRect(5, 17 + skill);
        graphics.drawImage(Game.lockIcon, rect[0] + rect[2] / 2 - Camera.offsetX, rect[1] + rect[3] / 2 - Camera.offsetY, 3);
      }
    }
    if (Game.players[0].pet != null) {
      TitleOverlay.drawNumber(graphics, Game.players[0].pet.stats[0], 5, 64, true);
      TitleOverlay.drawNumber(graphics, Game.players[0].stats[33], 5, 65, true);
      TitleOverlay.drawNumber(graphics, Game.players[0].pet.stats[6], 5, 66, true);
      TitleOverlay.drawNumber(graphics, Game.players[0].pet.stats[7], 5, 68, true);
      // The bar is 125 pixels at full health and scales linearly, so 30 of 120 gives 30 * 125 /
      // 120 = 31 pixels.
      TitleOverlay.drawBar(graphics, 5, 70, 125, Game.players[0].pet.stats[15] * 125 / Game.players[0].pet.stats[16], 1572608, 937480, 5, true);
      TitleOverlay.drawLabel(graphics, Game.players[0].pet.stats[15] + "/" + Game.players[0].pet.stats[16], 5, 69);
    }
    if (petSkillIndex != -1) {
      // Picks the preview animation: indexes 6, 7, 14 and 15 use 11 + index % 6 (11, 12, 13, 14),
      // indexes 0 and 1 use 6 + index, and every other skill uses animation 0.
      if (petSkillIndex != 6 && petSkillIndex != 7 && petSkillIndex != 14 && petSkillIndex != 15) {
        if (petSkillIndex != 0 && petSkillIndex != 1) {
          IconDraw.drawAnimation(graphics, 0, petAnim, 5, 62);
        } else {
          IconDraw.drawAnimation(graphics, 6 + petSkillIndex, petAnim, 5, 62);
        }
      } else {
        IconDraw.drawAnimation(graphics, 11 + petSkillIndex % 6, petAnim, 5, 62);
      }
      // Builds the text as segments joined by '&': the name, then the enabling cost when the skill
      // is not active, then the description.
      final StringBuffer buffer = new StringBuffer();
      buffer.append(GameData.skillTexts[40 + petSkillIndex][0]);
      buffer.append("&");
      if (Game.players[0].pet == null || !Game.players[0].pet.skillEnabled[petSkillIndex]) {
        buffer.append("开启消耗");
        buffer.append(GameData.skillTable[40 + petSkillIndex][6]);
        buffer.append("点潜力值&");
      }
      buffer.append(GameData.skillTexts[40 + petSkillIndex][1]);
      Camera.drawTextArea(graphics, buffer.toString(), 5, 63, 20, 62203, -1, 0);
    }
    switch (petMenuState) {
      case 1:
        switch (petSubState) {
          case 0:
            // The grid cursor uses elements 40 onward of layout 5, while the highlight above uses
            // elements 17 onward.
            TitleOverlay.drawCursor(graphics, 5, 40 + petSkillIndex);
            break;
          case 1:
            switch (petOptionState) {
              case 0:
                // Anchors the option popup on the cell element 18 + index. For indexes 5, 13 and
                // 21 it uses element 41 + index - 2 (44, 52 or 60), and the same anchor is used
                // for the highlight on the next line.
                drawLayoutAtRect(graphics, 13, 5, petSkillIndex != 5 && petSkillIndex != 13 && petSkillIndex != 21 ? 18 + petSkillIndex : 41 + petSkillIndex - 2);
                Camera.drawSelectedAt(graphics, 13, 2 + petOption, 5, petSkillIndex != 5 && petSkillIndex != 13 && petSkillIndex != 21 ? 18 + petSkillIndex : 41 + petSkillIndex - 2);
                break;
              case 1:
                drawLayout(graphics, 21);
                TitleOverlay.drawIcon(graphics, 21, 3, GameData.skillTable[40 + petSkillIndex][0]);
                Camera.drawTextArea(graphics, GameData.skillTexts[40 + petSkillIndex][0], 21, 4, 17, 62203, -1, 0);
                Camera.drawTextArea(graphics, GameData.skillTexts[40 + petSkillIndex][1], 21, 5, 20, 62203, -1, 0);
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    if (showNotice) {
      TitleOverlay.drawNotice(graphics, notice, true);
    }
  }

  /**
   * Rebuilds every tab list for the current `shopMode`. Mode 0 takes a fixed catalogue from
   * `GameData` for `shopId`. Modes 1 and 2 take what the player carries, and mode 3 takes what is
   * in storage. The lists hold ids only; the items are looked up again when painted.
   */
  private static void loadShopLists() {
    shopLists = new short[6][];
    switch (shopMode) {
      case 0:
        {
          shopLists[0] = GameData.shopItems[shopId];
          shopPriceRate = GameData.shopInfo[shopId][0];
          shopPriceRate *= 10;
          // Each category bucket is as long as the whole catalogue, so the bucket counters cannot
          // outgrow it even if every item shares one category.
          final short[][] byCategory = new short[5][GameData.shopEquipment[shopId].length];
          final short[] counts = new short[5];
          for (int index = 0; index < byCategory[0].length; index++) {
            final short equipmentId = GameData.shopEquipment[shopId][index];
            final short category = GameData.equipmentTable[equipmentId][3];
            byCategory[category][counts[category]++] = equipmentId;
          }
          // Categories 0 to 2 go to tabs 1 to 3, and categories 3 and 4 are merged into tab 4. For
          // example, counts of 2 and 3 give a five-entry tab 4 with category 3 first.
          for (int tab = 0; tab < 4; tab++) {
            if (tab == 3) {
              shopLists[tab + 1] = new short[counts[tab] + counts[4]];
              System.arraycopy(byCategory[3], 0, shopLists[tab + 1], 0, counts[3]);
              System.arraycopy(byCategory[4], 0, shopLists[tab + 1], counts[3], counts[4]);
            } else {
              shopLists[tab + 1] = new short[counts[tab]];
              System.arraycopy(byCategory[tab], 0, shopLists[tab + 1], 0, counts[tab]);
            }
          }
          return;
        }
      case 1:
      case 2:
        {
          int count = 0;
          // Sized to every carried item, then trimmed below to the category 0 items actually
          // found.
          shopLists[0] = new short[Game.players[0].items.size()];
          final Enumeration items = Game.players[0].items.elements();
          while (items.hasMoreElements()) {
            final Item item = (Item)items.nextElement();
            if (item.category() == 0) {
              shopLists[0][count++] = item.id();
            }
          }
          final short[] held = new short[count];
          System.arraycopy(shopLists[0], 0, held, 0, count);
          shopLists[0] = held;
          final short[][] byCategory = new short[5][Game.players[0].equipment.size()];
          final short[] counts = new short[5];
          final Enumeration equipment = Game.players[0].equipment.elements();
          while (equipment.hasMoreElements()) {
            final Item item = (Item)equipment.nextElement();
            // Categories above 3 are capped at 3, so those items join tab 4 here and bucket 4
            // stays empty.
            final short category = (short)Math.min(GameData.equipmentTable[item.templateId()][3], 3);
            byCategory[category][counts[category]++] = item.id();
          }
          for (int tab = 0; tab < 5; tab++) {
            shopLists[tab + 1] = new short[counts[tab]];
            System.arraycopy(byCategory[tab], 0, shopLists[tab + 1], 0, counts[tab]);
          }
          return;
        }
      case 3:
        {
          int count = 0;
          shopLists[0] = new short[MainMenu.storedItems.size()];
          final Enumeration items = MainMenu.storedItems.elements();
          while (items.hasMoreElements()) {
            final Item item = (Item)items.nextElement();
            if (item.category() == 0) {
              shopLists[0][count++] = item.id();
            }
          }
          final short[] held = new short[count];
          System.arraycopy(shopLists[0], 0, held, 0, count);
          shopLists[0] = held;
          final short[][] byCategory = new short[5][MainMenu.storedEquipment.size()];
          final short[] counts = new short[5];
          final Enumeration equipment = MainMenu.storedEquipment.elements();
          while (equipment.hasMoreElements()) {
            final Item item = (Item)equipment.nextElement();
            final short category = (short)Math.min(GameData.equipmentTable[item.templateId()][3], 3);
            byCategory[category][counts[category]++] = item.id();
          }
          for (int tab = 0; tab < 5; tab++) {
            shopLists[tab + 1] = new short[counts[tab]];
            System.arraycopy(byCategory[tab], 0, shopLists[tab + 1], 0, counts[tab]);
          }
          break;
        }
      default:
        break;
    }
  }

  /**
   * Resets mode, tab, cursor, selection and paging, so the next shop opens in buy mode on the
   * first tab.
   */
  private static void exitShop() {
    pageCount = 0;
    page = 0;
    shopMode = 0;
    shopItem = null;
    shopTab = 0;
    shopState = 0;
    shopTab = 0;
    shopIndex = -1;
  }

  /**
   * State 0 is the tab row, state 1 the item grid with 23 cells per page and rows of 8, and state
   * 2 the quantity or confirmation step. The notice check comes first; while gold is short,
   * confirming it opens the gold payment option.
   */
  public static final void updateShop() {
    if (showNotice) {
      if (KeyInput.isPressed(327680) && offerGoldPurchase) {
        showNotice = false;
        notice = "";
        offerGoldPurchase = false;
        SmsPayment.select((byte)2, SmsPayment.defaults[2] != 0);
        return;
      }
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
        notice = "";
        offerGoldPurchase = false;
      }
      return;
    }
    // The tab keys work in states 0 and 1 and wrap across the five tabs. They always drop back to
    // the tab row with no highlighted cell.
    if (shopState != 2) {
      if (KeyInput.isPressed(32)) {
        shopTab--;
        if (shopTab == -1) {
          shopTab = 4;
        }
        shopState = 0;
        shopIndex = -1;
        return;
      }
      if (KeyInput.isPressed(128)) {
        shopTab++;
        if (shopTab == 5) {
          shopTab = 0;
        }
        shopState = 0;
        shopIndex = -1;
        return;
      }
    }
    switch (shopState) {
      case 0:
        if (!KeyInput.isPressed(2) && !KeyInput.isPressed(327680)) {
          if (KeyInput.isPressed(131072)) {
            if (Game.returnState == 21) {
              switchFrame(22);
              return;
            }
            Game.setState(Game.returnState);
            return;
          }
          if (KeyInput.isPressed(4)) {
            // Adding 4 mod 5 steps one tab back with wraparound, for example 0 becomes 4.
            shopTab += 4;
            shopTab %= 5;
            return;
          }
          if (KeyInput.isPressed(8)) {
            shopTab++;
            shopTab %= 5;
            return;
          }
          break;
        }
        shopState = 1;
        shopIndex = 0;
        return;
      case 1:
        if (KeyInput.isPressed(4)) {
          // Moves one cell back, never below 0. Stepping before the first cell of the current page
          // turns back one page, for example from 23 to 22 on page 1.
          shopIndex = shopIndex > 0 ? --shopIndex : shopIndex;
          if (shopIndex < page * 23 && page > 0) {
            page--;
            return;
          }
          break;
        }
        if (KeyInput.isPressed(8)) {
          // Moves forward even past the last item, into blank cells, and only stops on the last
          // cell of a page (index % 23 == 22) once beyond the list. Reaching the next page's first
          // index turns the page.
          shopIndex = shopIndex >= shopLists[shopTab].length && shopIndex % 23 == 22 ? shopIndex : ++shopIndex;
          if (shopIndex >= (page + 1) * 23) {
            page++;
            return;
          }
          break;
        }
        if (KeyInput.isPressed(1)) {
          // From the first row, key 1 returns to the tab row; otherwise it moves up 8 cells and
          // turns back a page if that leaves the current page.
          if (shopIndex < 8) {
            shopState = 0;
            shopIndex = -1;
            return;
          }
          shopIndex -= 8;
          if (shopIndex < page * 23 && page > 0) {
            page--;
            return;
          }
          break;
        }
        if (KeyInput.isPressed(2)) {
          // Moves down 8 cells if the cell is in the first 16 of its page, or if the list goes on
          // past this page. With 10 items, 5 goes to 13, but 17 stays because 17 >= 16 and 24 >
          // 10.
          if ((shopIndex / 23 + 1) * 23 + 1 <= shopLists[shopTab].length || shopIndex % 23 < 16) {
            shopIndex += 8;
          }
          if (shopIndex >= (page + 1) * 23 && page < pageCount) {
            page++;
          }
          return;
        }
        if (KeyInput.isPressed(327680)) {
          // Needs a real item under the cursor; `shopItem` comes from the last paint, so a blank
          // cell keeps the grid active.
          if (shopIndex < shopLists[shopTab].length && shopItem != null) {
            shopState = 2;
            shopCount = 1;
            return;
          }
          break;
        }
        if (KeyInput.isPressed(131072)) {
          shopState = 0;
          shopIndex = -1;
          return;
        }
        break;
      case 2:
        if (KeyInput.isPressed(327680)) {
          switch (shopMode) {
            case 0:
              {
                // The unit price uses the shop rate, and the total is checked before anything is
                // added. Price 50 at rate 120 gives 60 each, so three cost 180.
                final int unitPrice = shopItem.price() * shopPriceRate / 100;
                if (Game.players[0].gold >= unitPrice * shopCount) {
                  for (int n = 0; n < shopCount; n++) {
                    if (shopTab == 0) {
                      // Consumables get a new item made from the catalogue id in `data[1]` for
                      // each unit. Equipment passes `shopItem` to `addEquipment` once per unit.
                      final Item item = Item.create((short)1, shopItem.data[1]);
                      Game.players[0].addItem(item, false);
                    } else {
                      Game.players[0].addEquipment(shopItem, false);
                    }
                  }
                  Game.players[0].addGold(-unitPrice * shopCount);
                  notice = shopActionNames[shopMode] + "成功!";
                  showNotice = true;
                  shopState = 1;
                  break;
                }
                offerGoldPurchase = true;
                notice = "对不起,你的金币不足!是否购买金币";
                showNotice = true;
                shopState = 1;
                break;
              }
            case 1:
              // `data[2]` is the held count. Selling pays half price, shifted right by one, so
              // three at 50 give 150 >> 1 = 75. If equipment cannot be removed, the method returns
              // at once without rebuilding the lists.
              if (shopItem.data[2] >= shopCount) {
                if (shopTab == 0) {
                  Game.players[0].removeItems(shopItem, shopCount);
                } else if (!Game.players[0].removeEquipment(shopItem, shopCount)) {
                  showNotice = true;
                  notice = "不能出售正在使用的装备！";
                  return;
                }
                Game.players[0].addGold(shopItem.price() * shopCount >> 1);
                notice = shopActionNames[shopMode] + "成功!";
                showNotice = true;
                shopState = 1;
                break;
              }
              notice = "对不起,数量不足!";
              showNotice = true;
              break;
            case 2:
              if (shopItem.data[2] >= shopCount) {
                // Storing removes the units from the player and stores one new item of the same
                // catalogue id with the count; equipment is stored as the same object after it is
                // removed.
                if (shopTab == 0) {
                  Game.players[0].removeItems(shopItem, shopCount);
                  final Item item = Item.create((short)1, shopItem.data[1]);
                  MainMenu.storeItem(item, shopCount);
                } else {
                  if (!Game.players[0].removeEquipment(shopItem, shopCount)) {
                    showNotice = true;
                    notice = "不能存入正在使用的装备！！";
                    return;
                  }
                  MainMenu.storeEquipment(shopItem);
                }
                notice = shopActionNames[shopMode] + "成功!";
                showNotice = true;
                shopState = 1;
                break;
              }
              notice = "对不起,你的装备数量不足!";
              showNotice = true;
              break;
            case 3:
              if (shopItem.data[2] >= shopCount) {
                if (shopTab == 0) {
                  // Taking out consumables lowers the stored count and drops the stored entry when
                  // it reaches zero, then adds one new item per unit to the player.
                  shopItem.data[2] -= shopCount;
                  if (shopItem.data[2] <= 0) {
                    MainMenu.storedItems.remove(String.valueOf(shopItem.id()));
                  }
                  final Item item = Item.create((short)1, shopItem.data[1]);
                  for (int n = 0; n < shopCount; n++) {
                    Game.players[0].addItem(item, false);
                  }
                } else {
                  MainMenu.storedEquipment.remove(String.valueOf(shopItem.id()));
                  Game.players[0].addEquipment(shopItem, false);
                }
                notice = shopActionNames[shopMode] + "成功!";
                showNotice = true;
                shopState = 1;
              }
              break;
            default:
              break;
          }
          // Rebuilds the lists after any confirm that reaches this line, so counts and ownership
          // on screen match the change.
          loadShopLists();
          return;
        }
        if (KeyInput.isPressed(131072)) {
          shopState = 1;
          return;
        }
        // Only the consumable tab lets the quantity change. It never drops below 1, and outside
        // buy mode it never exceeds the held count. In buy mode it has no cap here, because gold
        // is checked on confirm.
        if (shopTab == 0 && KeyInput.isPressed(4)) {
          shopCount = shopCount > 1 ? --shopCount : shopCount;
          return;
        }
        if (shopTab == 0 && KeyInput.isPressed(8)) {
          if (shopMode != 0) {
            final short available = shopItem.data[2];
            shopCount = shopCount < available ? ++shopCount : shopCount;
            return;
          }
          shopCount++;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Apart from drawing, this assigns `shopItem` for the highlighted cell and recomputes
   * `pageCount`, and `updateShop` relies on both.
   */
  public static final void paintShop(final Graphics graphics) {
    drawLayout(graphics, 14);
    Camera.drawTextArea(graphics, shopActionNames[shopMode], 14, 40, 20, 62203, -1, 0);
    TitleOverlay.drawNumber(graphics, Game.players[0].gold, 14, 39, true);
    if (shopTab != -1) {
      if (shopIndex != -1) {
        // Grid cells are elements 14 onward of layout 14, one for each position on the page, so
        // index 25 uses element 16.
        Camera.drawSelected(graphics, 14, 13 + shopIndex % 23 + 1);
        if (shopIndex < shopLists[shopTab].length) {
          if (shopMode == 0) {
            // Buy mode makes a new catalogue item on each paint, with type 1 for consumables and 0
            // for equipment. The other modes fetch the player's or storage's own object by its id
            // key.
            shopItem = Item.create(shopTab == 0 ? (short)1 : (short)0, shopLists[shopTab][shopIndex]);
          } else if (shopMode != 1 && shopMode != 2) {
            if (shopMode == 3) {
              shopItem = (Item)(shopTab == 0 ? MainMenu.storedItems.get(String.valueOf(shopLists[shopTab][shopIndex]))
                  : MainMenu.storedEquipment.get(String.valueOf(shopLists[shopTab][shopIndex])));
            }
          } else {
            shopItem = (Item)(shopTab == 0 ? Game.players[0].items.get(String.valueOf(shopLists[shopTab][shopIndex]))
                : Game.players[0].equipment.get(String.valueOf(shopLists[shopTab][shopIndex])));
          }
          if (shopItem != null) {
            int price;
            // Shows the buy price with the shop rate, half price when selling, and the plain price
            // when storing or taking out.
            switch (shopMode) {
              case 0:
                price = shopItem.price() * shopPriceRate / 100;
                break;
              case 1:
                price = shopItem.price() >> 1;
                break;
              default:
                price = shopItem.price();
                break;
            }
            TitleOverlay.drawNumber(graphics, price, 14, 37, true);
            if (shopMode == 0 && shopId == 8) {
              Camera.drawTextArea(graphics, shopItem.name(), 14, 38, 20, 62203, -1, 0);
            } else {
              Camera.drawTextArea(graphics, (shopTab != 0 ? "  " + shopItem.name() + "&" : "") + shopItem.description(true), 14, 38, 20, 62203, -1, 0);
            }
          }
        }
      }
      // Page count rounds up: 23 items make 1 page and 24 make 2.
      pageCount = shopLists[shopTab].length % 23 == 0 ? shopLists[shopTab].length / 23 : shopLists[shopTab].length / 23 + 1;
      if (pageCount > 1) {
        TitleOverlay.drawPager(graphics, 14, 41, page, pageCount);
      }
      for (int index = page * 23; index < shopLists[shopTab].length && index < (page + 1) * 23; index++) {
        short icon = -1;
        Item item = null;
        if (shopMode == 0) {
          icon = shopTab == 0 ? GameData.itemTable[shopLists[shopTab][index]][0] : GameData.equipmentTable[shopLists[shopTab][index]][0];
        } else if (shopMode == 3) {
          item = (Item)(shopTab == 0 ? MainMenu.storedItems.get(String.valueOf(shopLists[shopTab][index]))
              : MainMenu.storedEquipment.get(String.valueOf(shopLists[shopTab][index])));
        } else if (shopMode == 1 || shopMode == 2) {
          item = (Item)(shopTab == 0 ? Game.players[0].items.get(String.valueOf(shopLists[shopTab][index]))
              : Game.players[0].equipment.get(String.valueOf(shopLists[shopTab][index])));
        }
        if (item != null) {
          final short itemIcon = item.icon();
          final int cell = 13 + index % 23;
          // Items with a nonzero `data[7]` get a filled background, and worn items (`data[6]` of
          // 1) get a badge anchored at the cell's bottom-right corner (anchor 40 is bottom plus
          // right).
          if (item.data[7] != 0) {
            final short[] rect = Camera.getRect(14, cell + 1);
            graphics.setColor(16764536);
            graphics.fillRect(rect[0] + 1 - Camera.offsetX, rect[1] + 1 - Camera.offsetY, rect[2] - 2, rect[3] - 2);
          }
          TitleOverlay.drawIcon(graphics, 14, cell + 1, itemIcon);
          if (shopTab == 0) {
            TitleOverlay.drawLabel(graphics, String.valueOf(item.data[2]), 14, cell + 1);
          }
          if (item.data[6] == 1) {
            final short[] rect = Camera.getRect(14, cell + 1);
            graphics.drawImage(Game.equippedIcon, rect[0] + rect[2] - Camera.offsetX, rect[1] + rect[3] - Camera.offsetY, 40);
          }
        } else {
          TitleOverlay.drawIcon(graphics, 14, 13 + index % 23 + 1, icon);
        }
      }
      if (shopState == 0) {
        TitleOverlay.drawCursor(graphics, 14, 9 + shopTab);
      } else if (shopState == 1) {
        TitleOverlay.drawCursor(graphics, 14, 13 + shopIndex % 23 + 1);
      }
    }
    switch (shopState) {
      case 2:
        // Consumables get a dialog with action, name, quantity and total price; equipment only
        // gets a yes/no question, because its count is fixed at 1.
        if (shopTab == 0) {
          int price;
          switch (shopMode) {
            case 0:
              price = shopItem.price() * shopPriceRate / 100;
              break;
            case 1:
              price = shopItem.price() >> 1;
              break;
            default:
              price = shopItem.price();
              break;
          }
          drawLayout(graphics, 15);
          Camera.drawTextArea(graphics, shopActionNames[shopMode], 15, 4, 17, 62203, -1, 0);
          Camera.drawTextArea(graphics, shopItem.name(), 15, 5, 17, 62203, -1, 0);
          Camera.drawTextArea(graphics, String.valueOf(shopCount), 15, 6, 17, 62203, -1, 0);
          Camera.drawTextArea(graphics, String.valueOf(price * shopCount), 15, 7, 17, 62203, -1, 0);
          break;
        }
        drawLayout(graphics, 29);
        Camera.drawTextArea(graphics, "是否确认" + shopActionNames[shopMode] + "该物品?", 29, 4, 17, 62203, -1, 0);
        break;
      default:
        break;
    }
    if (showNotice) {
      TitleOverlay.drawNotice(graphics, notice, true);
    }
  }

  private static void initTradeMenu() {
    tradeMenuIndex = 0;
  }

  private static void exitTradeMenu() {
    tradeMenuIndex = 0;
  }

  /**
   * Three entries wrap at both ends. On confirm, the entry index becomes `shopMode`, plus 2 when
   * `tradeMenuType` is 1. Entry 2 opens the paid shop only after payment item 0 has been bought,
   * and the other entries need story flag 45 to be set.
   */
  public static final void updateTradeMenu() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
        notice = "";
      }
      return;
    }
    if (KeyInput.isPressed(1)) {
      tradeMenuIndex--;
      if (tradeMenuIndex == -1) {
        tradeMenuIndex = 2;
        return;
      }
    } else if (KeyInput.isPressed(2)) {
      tradeMenuIndex++;
      if (tradeMenuIndex == 3) {
        tradeMenuIndex = 0;
        return;
      }
    } else {
      if (KeyInput.isPressed(327680)) {
        shopMode = tradeMenuIndex;
        if (tradeMenuType == 1) {
          shopMode += 2;
        }
        if (tradeMenuIndex == 2) {
          if (SmsPayment.paids[0]) {
            switchFrame(30);
            return;
          }
          notice = "暂时无法开启该功能!";
          showNotice = true;
          return;
        }
        if (Game.storyFlags[45] > 0) {
          switchFrame(14);
          return;
        }
        notice = "暂时无法开启该功能!";
        showNotice = true;
        return;
      }
      // When the menu was opened from state 21, back goes to state 4; otherwise it returns to
      // `Game.returnState`.
      if (KeyInput.isPressed(131072)) {
        if (Game.returnState == 21) {
          Game.setState((byte)4);
          return;
        }
        Game.setState(Game.returnState);
      }
    }
  }

  public static final void paintTradeMenu(final Graphics graphics) {
    drawLayout(graphics, tradeMenuType == 1 ? 23 : 22);
    Camera.drawSelected(graphics, tradeMenuType == 1 ? 23 : 22, 2 + tradeMenuIndex);
    if (showNotice) {
      TitleOverlay.drawNotice(graphics, notice, true);
    }
  }

  /**
   * Frames without a case, such as 60, have no input handling, so nothing changes until something
   * outside calls `switchFrame`.
   */
  public static final void update() {
    switch (currentFrame) {
      case 0:
        updateRoot();
        return;
      case 1:
        updateStatus();
        return;
      case 2:
        updateBag();
        return;
      case 4:
        updateSkills();
        return;
      case 5:
        updatePetMenu();
        return;
      case 7:
        updateOptions();
        return;
      case 14:
        updateShop();
        return;
      case 16:
        updateExchange();
        return;
      case 17:
        updateResult();
        return;
      case 22:
        updateTradeMenu();
        return;
      case 24:
        updateMap();
        return;
      case 27:
        updateSaveMenu();
        return;
      case 29:
        updateDeath();
        return;
      case 30:
        updatePaidShop();
        break;
      case 60:
        return;
      default:
        break;
    }
  }

  /**
   * The key checks are independent `if`s, so key 2 and key 1 in the same tick cancel each other
   * out. Back hands control to state 4 without resetting the index, but `initPaidShop` resets it
   * on the next entry.
   */
  private static void updatePaidShop() {
    if (KeyInput.isPressed(2)) {
      paidShopIndex++;
      if (paidShopIndex == paidShopNames.length) {
        paidShopIndex = 0;
      }
    }
    if (KeyInput.isPressed(1)) {
      paidShopIndex--;
      if (paidShopIndex == -1) {
        paidShopIndex = paidShopNames.length - 1;
      }
    }
    if (KeyInput.isPressed(131072)) {
      Game.setState((byte)4);
    }
    if (KeyInput.isPressed(327680)) {
      switch (paidShopIndex) {
        case 0:
          // Entries 0, 1 and 3 open payment only if the feature is not active yet; otherwise a
          // message is shown. Gold purchase, entry 2, can be bought again and again.
          if (!SmsPayment.paids[4] && !Hero.autoRegen) {
            SmsPayment.select((byte)4, SmsPayment.defaults[4] != 0);
            return;
          }
          Game.message = "你已经开启过该功能了";
          Game.showMessage = true;
          return;
        case 1:
          if (!SmsPayment.paids[5] && !Hero.autoHeal) {
            SmsPayment.select((byte)5, SmsPayment.defaults[5] != 0);
            return;
          }
          Game.message = "你已经开启过该功能了";
          Game.showMessage = true;
          return;
        case 2:
          SmsPayment.select((byte)2, SmsPayment.defaults[2] != 0);
          return;
        case 3:
          if (!Game.moneyBonus) {
            SmsPayment.select((byte)3, SmsPayment.defaults[3] != 0);
            return;
          }
          Game.message = "你已经开启过该功能了";
          Game.showMessage = true;
          break;
        default:
          break;
      }
    }
  }

  public static final void paint(final Graphics graphics) {
    switch (currentFrame) {
      case 0:
        paintRoot(graphics);
        return;
      case 1:
        paintStatus(graphics);
        return;
      case 2:
        paintBag(graphics);
        return;
      case 4:
        paintSkills(graphics);
        return;
      case 5:
        paintPetMenu(graphics);
        return;
      case 7:
        paintOptions(graphics);
        return;
      case 14:
        paintShop(graphics);
        return;
      case 16:
        paintExchange(graphics);
        return;
      case 17:
        paintResult(graphics);
        return;
      case 22:
        paintTradeMenu(graphics);
        return;
      case 24:
        paintMap(graphics);
        return;
      case 27:
        paintSaveMenu(graphics);
        return;
      case 29:
        paintDeath(graphics);
        return;
      case 30:
        paintPaidShop(graphics);
        break;
      case 60:
        return;
      default:
        break;
    }
  }

  /**
   * Draws every element of the layout in order, so later elements are drawn over earlier ones.
   */
  public static final void drawLayout(final Graphics graphics, final int layout) {
    final int length = Camera.layouts[layout].length;
    for (int element = 0; element < length; element++) {
      Camera.drawElement(graphics, layout, element);
    }
  }

  /**
   * Draws one layout using the top-left corner of an element of another layout as its origin,
   * which is how popups follow the highlighted cell.
   */
  public static final void drawLayoutAtRect(final Graphics graphics, final int layout, final int rectLayout, final int rectIndex) {
    final short[] rect = Camera.getRect(rectLayout, rectIndex);
    drawLayoutAt(graphics, layout, rect[0], rect[1]);
  }

  public static final void drawLayoutAt(final Graphics graphics, final int layout, final int x, final int y) {
    for (int element = 0; element < Camera.layouts[layout].length; element++) {
      Camera.drawElementAt(graphics, layout, element, x, y);
    }
  }

  /**
   * Frame numbers not in `frameIds` still switch after a console warning. Exit runs only on a real
   * change, but enter always runs, so switching to the current frame runs its setup again.
   */
  public static final void switchFrame(final int frame) {
    boolean known = false;
    for (int index = 0; index < frameIds.length; index++) {
      if (frameIds[index] == frame) {
        known = true;
        previousFrame = currentFrame;
        currentFrame = frame;
        break;
      }
    }
    if (!known) {
      System.out.println("frameManager中不含值为" + frame + "的Frame,请检查!");
      previousFrame = currentFrame;
      currentFrame = frame;
    }
    if (previousFrame != currentFrame) {
      exitFrame(previousFrame);
    }
    enterFrame(currentFrame);
  }

  /**
   * Frames 0, 1 and 7, and any frame without a case, have nothing to clean up.
   */
  private static void exitFrame(final int frame) {
    switch (frame) {
      case 0:
        return;
      case 1:
        return;
      case 2:
        exitBag();
        return;
      case 4:
        exitSkills();
        return;
      case 5:
        exitPetMenu();
        return;
      case 7:
        return;
      case 14:
        exitShop();
        return;
      case 16:
        exitExchange();
        break;
      case 17:
        exitResult();
        return;
      case 22:
        exitTradeMenu();
        return;
      case 24:
        exitMap();
        return;
      case 27:
        exitSaveMenu();
        return;
      default:
        break;
    }
  }

  private static void initResult() {
    resultState = 0;
    resultTimer = 0;
  }

  /**
   * Clears every reward input and unfreezes actors, so the next result screen starts clean and
   * play resumes.
   */
  private static void exitResult() {
    Actor.frozen = false;
    resultLevel = 0;
    rewardItemId = 0;
    rewardEquipmentId = 0;
    rewardGold = 0;
    rewardChoice = 0;
    resultShown = false;
    rewardItem = null;
  }

  /**
   * Phases 0 and 3 are transitions that `paintResult` advances. Phase 1 waits for all lines to be
   * revealed, and phase 4 toggles between gold and the item reward.
   */
  private static void updateResult() {
    switch (resultState) {
      case 1:
        if (resultShown && KeyInput.isPressed(327680)) {
          resultState = 3;
          return;
        }
        break;
      case 4:
        if (!KeyInput.isPressed(4) && !KeyInput.isPressed(8)) {
          if (KeyInput.isPressed(327680)) {
            // Gold gives a notice. Otherwise the item reward is used unless its id is -1, then the
            // equipment reward unless that is -1; if both are -1 nothing is granted.
            if (rewardChoice == 0) {
              notice = "你已获得" + rewardGold + "金币";
              Game.players[0].addGold(rewardGold);
              showNotice = true;
            } else if (rewardItemId != -1) {
              rewardItem = Item.create((short)1, rewardItemId);
              Game.players[0].addItem(rewardItem, true);
            } else if (rewardEquipmentId != -1) {
              rewardItem = Item.create((short)0, rewardEquipmentId);
              Game.players[0].addEquipment(rewardItem, true);
            }
            resultState = 5;
            return;
          }
          break;
        }
        rewardChoice++;
        rewardChoice %= 2;
        return;
      case 5:
        // After the gold notice any key leaves; after an item reward, confirm leaves.
        if (showNotice) {
          if (KeyInput.anyPressed()) {
            showNotice = false;
            notice = "";
            Game.setState(Game.returnState);
            return;
          }
          break;
        }
        if (KeyInput.isPressed(327680)) {
          Game.setState(Game.returnState);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Phase 1 reveals one more line every 10 paints (after 10, 20, 30 and 40). The combo count and
   * play time are passed to `French.record` on every paint once their line is visible.
   */
  private static void paintResult(final Graphics graphics) {
    switch (resultState) {
      case 0:
        if (TitleOverlay.playTransition(graphics, 17, 0, 0, 0, 17)) {
          resultState = 1;
          return;
        }
        break;
      case 1:
        drawLayout(graphics, 17);
        resultTimer++;
        if (resultTimer > 10) {
          Camera.drawTextArea(graphics, Game.players[0].maxCombo + "连击", 17, 2, 20, 62203, -1, 0);
          French.record((byte)1, Game.players[0].maxCombo);
        }
        if (resultTimer > 20) {
          // Play time in seconds is frames times frame delay in milliseconds, divided by 1000:
          // 1500 frames at 50 ms give 75 seconds, shown as 1 minute 15 seconds.
          final int seconds = (int)(Game.playFrames * Game.frameDelay / 1000L);
          Camera.drawTextArea(graphics, seconds / 60 + "分" + seconds % 60 + "秒", 17, 3, 20, 62203, -1, 0);
          French.record((byte)2, seconds);
        }
        if (resultTimer > 30) {
          if (Game.players[0].damageTaken == 0) {
            Camera.drawTextArea(graphics, "无伤", 17, 4, 20, 62203, -1, 0);
          } else {
            Camera.drawTextArea(graphics, String.valueOf(Game.players[0].damageTaken), 17, 4, 20, 62203, -1, 0);
          }
        }
        if (resultTimer > 40) {
          Camera.drawTextArea(graphics, "等级" + resultLevel, 17, 5, 20, 62203, -1, 0);
          resultShown = true;
          return;
        }
        break;
      case 3:
        if (TitleOverlay.playTransition(graphics, 18, 0, 0, 13, 0)) {
          resultState = 4;
          return;
        }
        break;
      case 4:
        drawLayout(graphics, 18);
        Camera.drawSelected(graphics, 18, 2 + rewardChoice);
        return;
      case 5:
        // An item reward shows its description panel; a gold reward shows only the notice that
        // `updateResult` set.
        if (rewardItem != null) {
          drawLayout(graphics, 25);
          Camera.drawTextArea(graphics, "获得奖励", 25, 3, 17, 62203, -1, 0);
          Camera.drawTextArea(graphics, rewardItem.description(true), 25, 4, 20, 62203, -1, 0);
          return;
        }
        if (showNotice) {
          TitleOverlay.drawNotice(graphics, notice, true);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Sets every cursor position to (69, 78), with no camera offset applied.
   */
  public static final void initRoot() {
    for (int index = 0; index < TitleOverlay.cursors.length; index++) {
      TitleOverlay.cursorX[index] = 69;
      TitleOverlay.cursorY[index] = 78;
    }
  }

  /**
   * Frame 0 has no input of its own and moves to the status screen on its first update.
   */
  public static final void updateRoot() {
    switchFrame(1);
  }

  public static final void paintRoot(final Graphics graphics) {
    drawLayout(graphics, 0);
  }

  /**
   * Draws every entry in one colour, then draws the selected entry again in a second colour over
   * it.
   */
  private static void paintPaidShop(final Graphics graphics) {
    drawLayout(graphics, 30);
    for (int index = 0; index < paidShopNames.length; index++) {
      Camera.drawTextArea(graphics, paidShopNames[index], 30, 2 + index, 17, 16777215, -1, -1);
      if (paidShopIndex == index) {
        Camera.drawTextArea(graphics, paidShopNames[index], 30, 2 + index, 17, 16711680, -1, -1);
      }
    }
  }

  /**
   * Unlike `initRoot`, this subtracts the camera offset from the first cursor's position.
   */
  public static final void initStatus() {
    TitleOverlay.cursorX[0] = 69 - Camera.offsetX;
    TitleOverlay.cursorY[0] = 78 - Camera.offsetY;
  }

  /**
   * Keys 4 and 32 go back around the ring to options, and keys 8 and 128 go on to the bag.
   */
  public static final void updateStatus() {
    if (!KeyInput.isPressed(4) && !KeyInput.isPressed(32)) {
      if (!KeyInput.isPressed(8) && !KeyInput.isPressed(128)) {
        if (KeyInput.isPressed(131072)) {
          Game.setState(Game.returnState);
        }
        return;
      }
      switchFrame(2);
      return;
    }
    switchFrame(7);
  }

  /**
   * Each bar clips the bar image to the current/maximum fraction of its width and then restores
   * the 320 by 240 clip. A 100-pixel bar at 30 of 120 health shows 100 * 30 / 120 = 25 pixels.
   */
  public static final void paintStatus(final Graphics graphics) {
    drawLayout(graphics, 1);
    // Stats are refreshed on each paint so that equipment changes show at once.
    Game.players[0].refreshStats();
    graphics.drawImage(Game.barFrame, 114, 51, 0);
    graphics.setClip(114, 51, Game.expBar.getWidth() * Game.players[0].exp / Game.players[0].expMax, Game.expBar.getHeight() + 2);
    graphics.drawImage(Game.expBar, 115, 52, 0);
    graphics.setClip(0, 0, 320, 240);
    TitleOverlay.drawLabel(graphics, "      " + Game.players[0].exp + "/" + Game.players[0].expMax, 1, 22);
    graphics.drawImage(Game.barFrame, 114, 72, 0);
    graphics.setClip(114, 72, Game.hpBar.getWidth() * Game.players[0].stats[2] / Game.players[0].stats[3], Game.hpBar.getHeight() + 2);
    graphics.drawImage(Game.hpBar, 115, 73, 0);
    graphics.setClip(0, 0, 320, 240);
    TitleOverlay.drawLabel(graphics, "      " + Game.players[0].stats[2] + "/" + Game.players[0].stats[3], 1, 23);
    graphics.drawImage(Game.barFrame, 114, 93, 0);
    graphics.setClip(114, 94, Game.mpBar.getWidth() * Game.players[0].stats[4] / Game.players[0].stats[5], Game.mpBar.getHeight() + 4);
    graphics.drawImage(Game.mpBar, 115, 93, 0);
    graphics.setClip(0, 0, 320, 240);
    TitleOverlay.drawLabel(graphics, "      " + Game.players[0].stats[4] + "/" + Game.players[0].stats[5], 1, 24);
    TitleOverlay.drawNumber(graphics, Game.players[0].stats[6], 1, 25, true);
    TitleOverlay.drawNumber(graphics, Game.players[0].stats[7], 1, 26, true);
    TitleOverlay.drawNumber(graphics, Game.players[0].bonusStats[7], 1, 27, true);
    // Critical value with the conditional pet bonus; for example, 60 of 120 health gives 60 * 100
    // / 120 = 50, which qualifies.
    short critical = Game.players[0].stats[8];
    // the pet adds its bonus while the hero is at half health or below
    if (Game.players[0].stats[2] * 100 / Game.players[0].stats[3] <= 50 && Game.players[0].pet != null) {
      critical += Game.players[0].pet.stats[27];
    }
    TitleOverlay.drawNumber(graphics, critical, 1, 28, true);
    TitleOverlay.drawNumber(graphics, Game.players[0].stats[0], 1, 29, true);
    TitleOverlay.drawNumber(graphics, Game.players[0].gold, 1, 30, true);
    drawLayout(graphics, 0);
    Camera.drawSelected(graphics, 0, 2);
    TitleOverlay.drawCursor(graphics, 0, 2);
    final short[] rect = Camera.getRect(1, 32);
    // The hero sprite stands on the bottom edge of element 32, 20 pixels left of its right edge.
    Game.players[0].getSprite().drawFrame(graphics, 0, heroAnim, rect[0] + rect[2] - 20 - Camera.offsetX, rect[1] + rect[3] - Camera.offsetY, true);
  }

  /**
   * Fills all five `bagLists` from the Hashtable keys, parsed to ints. Items are scanned once per
   * category; their order follows Hashtable enumeration, and only the equipment list is sorted
   * afterwards. Each scratch array is sized to the whole collection and then trimmed by copying.
   */
  public static final void loadBag() {
    int consumableCount = 0;
    bagState = 0;
    bagLists = new int[5][];
    final Enumeration itemKeys = Game.players[0].items.keys();
    final int[] consumables = new int[Game.players[0].items.size()];
    while (itemKeys.hasMoreElements()) {
      final String key = (String)itemKeys.nextElement();
      final Item item = (Item)Game.players[0].items.get(key);
      if (item.category() == 0) {
        consumables[consumableCount++] = Integer.parseInt(key);
      }
    }
    bagLists[0] = new int[consumableCount];
    System.arraycopy(consumables, 0, bagLists[0], 0, consumableCount);
    int equipmentCount = 0;
    final Enumeration equipmentKeys = Game.players[0].equipment.keys();
    final int[] equipment = new int[Game.players[0].equipment.size()];
    while (equipmentKeys.hasMoreElements()) {
      final String key = (String)equipmentKeys.nextElement();
      equipment[equipmentCount++] = Integer.parseInt(key);
    }
    bagLists[1] = new int[equipmentCount];
    System.arraycopy(equipment, 0, bagLists[1], 0, equipmentCount);
    sortEquipment(bagLists[1]);
    int category4Count = 0;
    final Enumeration category4Keys = Game.players[0].items.keys();
    final int[] category4 = new int[Game.players[0].items.size()];
    while (category4Keys.hasMoreElements()) {
      final String key = (String)category4Keys.nextElement();
      final Item item = (Item)Game.players[0].items.get(key);
      if (item.category() == 4) {
        category4[category4Count++] = Integer.parseInt(key);
      }
    }
    bagLists[2] = new int[category4Count];
    System.arraycopy(category4, 0, bagLists[2], 0, category4Count);
    int category1Count = 0;
    final Enumeration category1Keys = Game.players[0].items.keys();
    // One scratch buffer serves both category 1 and category 2, which is possible because category
    // 1 is copied out before category 2 overwrites it.
    final int[] buffer = new int[Game.players[0].items.size()];
    while (category1Keys.hasMoreElements()) {
      final String key = (String)category1Keys.nextElement();
      final Item item = (Item)Game.players[0].items.get(key);
      if (item.category() == 1) {
        buffer[category1Count++] = Integer.parseInt(key);
      }
    }
    bagLists[3] = new int[category1Count];
    System.arraycopy(buffer, 0, bagLists[3], 0, category1Count);
    int category2Count = 0;
    final Enumeration category2Keys = Game.players[0].items.keys();
    while (category2Keys.hasMoreElements()) {
      final String key = (String)category2Keys.nextElement();
      final Item item = (Item)Game.players[0].items.get(key);
      if (item.category() == 2) {
        buffer[category2Count++] = Integer.parseInt(key);
      }
    }
    bagLists[4] = new int[category2Count];
    System.arraycopy(buffer, 0, bagLists[4], 0, category2Count);
  }

  /**
   * Clears the selection and shared paging so the next opening starts on the tab bar at page 0.
   */
  public static final void exitBag() {
    bagTab = -1;
    bagIndex = -1;
    bagOption = -1;
    bagItem = null;
    pageCount = 0;
    page = 0;
  }

  /**
   * The notice check comes first. Outside the action popup, keys 32 and 128 reset the bag phases
   * and move around the ring to status or skills.
   */
  public static final void updateBag() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
        notice = "";
      }
      return;
    }
    if (bagSubState != 2 && KeyInput.isPressed(32)) {
      resetBagState();
      switchFrame(1);
      return;
    }
    if (bagSubState != 2 && KeyInput.isPressed(128)) {
      resetBagState();
      switchFrame(4);
      return;
    }
    switch (bagState) {
      case 0:
        if (!KeyInput.isPressed(2) && !KeyInput.isPressed(327680)) {
          if (KeyInput.isPressed(131072)) {
            Game.setState(Game.returnState);
            return;
          }
          if (!KeyInput.isPressed(4) && !KeyInput.isPressed(32)) {
            if (!KeyInput.isPressed(8) && !KeyInput.isPressed(128)) {
              break;
            }
            switchFrame(4);
            return;
          }
          switchFrame(1);
          return;
        }
        // Entering the bag selects tab 0 without choosing a cell.
        bagState = 1;
        bagTab = 0;
        return;
      case 1:
        // Keys 2048 and 8192 change tab anywhere except the popup, clamped to 0..3, and always
        // drop back to the tab row with no highlighted cell.
        if (bagSubState != 2 && KeyInput.isPressed(2048)) {
          bagSubState = 0;
          bagIndex = -1;
          bagTab = bagTab > 0 ? --bagTab : bagTab;
          return;
        }
        if (bagSubState != 2 && KeyInput.isPressed(8192)) {
          bagSubState = 0;
          bagIndex = -1;
          bagTab = bagTab < 3 ? ++bagTab : bagTab;
          return;
        }
        switch (bagSubState) {
          case 0:
            if (!KeyInput.isPressed(4) && !KeyInput.isPressed(2048)) {
              if (!KeyInput.isPressed(8) && !KeyInput.isPressed(8192)) {
                if (!KeyInput.isPressed(327680) && !KeyInput.isPressed(2)) {
                  if (!KeyInput.isPressed(1) && !KeyInput.isPressed(131072)) {
                    break;
                  }
                  bagState = 0;
                  bagTab = -1;
                  return;
                }
                // Confirm or key 2 enters the grid at page 0, cell 0.
                bagSubState = 1;
                page = 0;
                bagIndex = 0;
                return;
              }
              // On the tab row, keys 8 and 8192 reach this line only to step from tab 0 to tab 1;
              // from tab 1 upward they change nothing here.
              bagTab = bagTab < 1 ? ++bagTab : bagTab;
              return;
            }
            bagTab = bagTab > 0 ? --bagTab : bagTab;
            return;
          case 1:
            bagActionState = 0;
            if (KeyInput.isPressed(4)) {
              // One cell back, never below 0; stepping before the page's first cell turns back a
              // page.
              bagIndex = bagIndex > 0 ? --bagIndex : bagIndex;
              if (bagIndex < page * 16 && page > 0) {
                page--;
                return;
              }
              break;
            }
            if (KeyInput.isPressed(8)) {
              // The equipment tab counts equipment plus the category 2 items shown after it, so
              // cursor limits span both lists.
              final int count = bagTab == 1 ? bagLists[1].length + bagLists[4].length : bagLists[bagTab].length;
              // Same rule as the shop grid, with 16 cells a page: the cursor may run onto blank
              // cells and only stops on a page's last cell once past the list.
              bagIndex = bagIndex >= count && bagIndex % 16 == 15 ? bagIndex : ++bagIndex;
              if (bagIndex >= (page + 1) * 16) {
                page++;
              }
              return;
            }
            if (KeyInput.isPressed(1)) {
              if (bagIndex < 8) {
                bagSubState = 0;
                bagIndex = -1;
                return;
              }
              bagIndex -= 8;
              if (bagIndex < page * 16 && page > 0) {
                page--;
                return;
              }
              break;
            }
            if (KeyInput.isPressed(2)) {
              final int count = bagTab == 1 ? bagLists[1].length + bagLists[4].length : bagLists[bagTab].length;
              // Moves down 8 cells when in a page's top row or when more items follow this page.
              // With 20 items, 9 goes to 17 and the page turns to 1.
              if (bagIndex % 16 < 8 || (page + 1) * 16 < count) {
                bagIndex += 8;
              }
              if (bagIndex >= (page + 1) * 16) {
                page++;
              }
              return;
            }
            if (KeyInput.isPressed(327680)) {
              final int count = bagTab == 1 ? bagLists[1].length + bagLists[4].length : bagLists[bagTab].length;
              // The action popup opens only on tabs 0 and 1 and only on a real item; tabs 2 and 3
              // just show descriptions.
              if (bagTab != 2 && bagTab != 3 && bagIndex < count) {
                bagSubState = 2;
                bagActionState = 0;
                bagOption = 0;
              }
              return;
            }
            if (KeyInput.isPressed(131072)) {
              bagSubState = 0;
              bagIndex = -1;
              page = 0;
              return;
            }
            break;
          case 2:
            switch (bagActionState) {
              case 0:
                if (KeyInput.isPressed(1)) {
                  bagOption--;
                  if (bagOption == -1) {
                    bagOption = 2;
                    return;
                  }
                  break;
                }
                if (KeyInput.isPressed(2)) {
                  bagOption++;
                  if (bagOption == 3) {
                    bagOption = 0;
                    return;
                  }
                  break;
                }
                if (KeyInput.isPressed(131072)) {
                  bagSubState = 1;
                  bagOption = -1;
                  return;
                }
                if (KeyInput.isPressed(327680)) {
                  // Entry 0 opens details and entry 2 the discard question on both tabs. Entry 1
                  // uses a consumable, then rebuilds the lists, or equips a piece; the result code
                  // picks the message.
                  if (bagTab == 0) {
                    switch (bagOption) {
                      case 0:
                        bagActionState = 2;
                        break;
                      case 1:
                        notice = ItemEffects.useMessages[Game.players[0].useItem(bagItem)];
                        showNotice = true;
                        loadBag();
                        bagState = 1;
                        bagSubState = 1;
                        break;
                      case 2:
                        bagActionState = 4;
                        break;
                      default:
                        break;
                    }
                    return;
                  }
                  if (bagTab == 1) {
                    switch (bagOption) {
                      case 0:
                        bagActionState = 2;
                        break;
                      case 1:
                        notice = ItemEffects.equipMessages[Game.players[0].equip(bagItem)];
                        showNotice = true;
                        bagSubState = 1;
                        break;
                      case 2:
                        bagActionState = 4;
                        break;
                      default:
                        break;
                    }
                    return;
                  }
                }
                break;
              case 2:
                {
                  // Details view bounds: wrap with this count, 0 going back to count - 1.
                  final int count = bagTab == 0 ? Game.players[0].items.size() - bagLists[4].length
                      : Game.players[0].equipment.size() + bagLists[4].length;
                  if (KeyInput.isPressed(4)) {
                    bagIndex--;
                    if (bagIndex == -1) {
                      bagIndex = count - 1;
                      return;
                    }
                    break;
                  }
                  if (KeyInput.isPressed(8)) {
                    bagIndex++;
                    if (bagIndex == count) {
                      bagIndex = 0;
                      return;
                    }
                    break;
                  }
                  if (KeyInput.isPressed(131072)) {
                    bagSubState = 1;
                    return;
                  }
                  break;
                }
              case 3:
                return;
              case 4:
                if (KeyInput.isPressed(327680)) {
                  // Kind 1 items are removed one unit at a time; anything else goes through
                  // equipment removal. A false result means the piece is worn and cannot be
                  // dropped, and the lists are rebuilt either way.
                  if (bagItem.kind() == 1) {
                    if (Game.players[0].removeItems(bagItem, 1)) {
                      bagItem = null;
                      bagSubState = 1;
                    } else {
                      notice = "不能丢弃已装备的物品!";
                      showNotice = true;
                      bagSubState = 1;
                    }
                  } else if (Game.players[0].removeEquipment(bagItem, 1)) {
                    bagItem = null;
                    bagSubState = 1;
                  } else {
                    notice = "不能丢弃已装备的物品!";
                    showNotice = true;
                    bagSubState = 1;
                  }
                  loadBag();
                  bagState = 1;
                  return;
                }
                if (KeyInput.isPressed(131072)) {
                  bagSubState = 1;
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  private static void resetBagState() {
    bagState = 0;
    bagSubState = 0;
    bagActionState = 0;
  }

  /**
   * Apart from drawing, this sets `bagItem` to whatever is highlighted and recomputes `pageCount`
   * for the current tab.
   */
  public static final void paintBag(final Graphics graphics) {
    drawLayout(graphics, 2);
    drawLayout(graphics, 0);
    Camera.drawSelected(graphics, 0, 3);
    // True unless an equipment tab cell inside the equipment list holds an item whose `data[0]` is
    // 0; the preview flag is this OR whether the item is worn.
    final boolean notEquipped = bagTab != 1 || bagIndex == -1 || bagIndex >= Game.players[0].equipment.size() || bagItem == null || bagItem.data[0] != 0;
    final boolean worn = bagItem != null && bagItem.data[6] == 1;
    TitleOverlay.drawItemPreview(graphics, bagItem, 2, 39, notEquipped | worn);
    TitleOverlay.drawNumber(graphics, Game.players[0].gold, 2, 73, true);
    TitleOverlay.drawEquipSlot(graphics, 2, 51, Game.players[0].stats[22]);
    TitleOverlay.drawEquipSlot(graphics, 2, 52, Game.players[0].stats[23]);
    TitleOverlay.drawEquipSlot(graphics, 2, 53, Game.players[0].stats[24]);
    TitleOverlay.drawEquipSlot(graphics, 2, 54, Game.players[0].stats[25]);
    TitleOverlay.drawEquipSlot(graphics, 2, 55, Game.players[0].stats[26]);
    // On the tab bar nothing is selected, so later actions cannot act on a stale item.
    if (bagState == 0) {
      Camera.getRect(2, 8);
      bagItem = null;
    } else {
      Camera.drawSelected(graphics, 2, 16 + bagTab);
      if (bagIndex != -1) {
        Camera.drawSelected(graphics, 2, 20 + bagIndex % 16);
      }
      if (bagTab != 1) {
        pageCount = bagLists[bagTab].length % 16 == 0 ? bagLists[bagTab].length / 16 : bagLists[bagTab].length / 16 + 1;
        if (pageCount > 1) {
          TitleOverlay.drawPager(graphics, 2, 75, page, pageCount);
        }
        // Draws the current page, reading each object by its id key, and records the highlighted
        // one as `bagItem`.
        for (int index = page * 16; index < bagLists[bagTab].length && index < (page + 1) * 16; index++) {
          final Item item = (Item)Game.players[0].items.get(String.valueOf(bagLists[bagTab][index]));
          final int cell = 56 + index % 16;
          TitleOverlay.drawIcon(graphics, 2, cell, item.icon());
          TitleOverlay.drawLabel(graphics, String.valueOf(item.data[2]), 2, cell);
          if (bagIndex == index) {
            bagItem = item;
            if (bagActionState != 2) {
              Camera.drawTextArea(graphics, item.description(false), 2, 72, 20, 62203, -1, 0);
            }
          }
        }
      } else {
        pageCount = (bagLists[1].length + bagLists[4].length) % 16 == 0 ? (bagLists[1].length + bagLists[4].length) / 16
            : (bagLists[1].length + bagLists[4].length) / 16 + 1;
        if (pageCount > 1) {
          TitleOverlay.drawPager(graphics, 2, 75, page, pageCount);
        }
        // Equipment cells come first. Category 2 items follow below, numbered from the end of the
        // equipment list; with 10 pieces of equipment, item 8 takes index 18, page 1, cell 2.
        for (int index = page * 16; index < bagLists[1].length && index < (page + 1) * 16; index++) {
          final Item item = (Item)Game.players[0].equipment.get(String.valueOf(bagLists[1][index]));
          if (item.data[7] != 0) {
            final short[] rect = Camera.getRect(2, 56 + index % 16);
            graphics.setColor(16764536);
            graphics.fillRect(rect[0] - Camera.offsetX, rect[1] - Camera.offsetY, rect[2], rect[3]);
          }
          TitleOverlay.drawIcon(graphics, 2, 56 + index % 16, item.icon());
          if (item.data[6] == 1) {
            final short[] rect = Camera.getRect(2, 56 + index % 16);
            graphics.drawImage(Game.equippedIcon, rect[0] + rect[2] - Camera.offsetX, rect[1] + rect[3] - Camera.offsetY, 40);
          }
          if (bagIndex == index) {
            bagItem = item;
            int color = 62203;
            if (bagItem.kind() == 0 && bagItem.data[7] != 0) {
              color = 16764536;
            }
            if (bagSubState != 2 || bagActionState != 2) {
              Camera.drawTextArea(graphics, item.description(false), 2, 72, 20, color, -1, 0);
            }
          }
        }
        for (int index = 0; index < bagLists[4].length; index++) {
          if (bagLists[1].length + index >= page * 16 && bagLists[1].length + index < (page + 1) * 16) {
            final Item item = (Item)Game.players[0].items.get(String.valueOf(bagLists[4][index]));
            TitleOverlay.drawIcon(graphics, 2, 56 + (bagLists[1].length + index) % 16, item.icon());
            if (bagIndex == bagLists[1].length + index) {
              bagItem = item;
              Camera.drawTextArea(graphics, item.description(false), 2, 72, 20, 62203, -1, 0);
            }
          }
        }
      }
      if (bagSubState == 2) {
        switch (bagActionState) {
          case 0:
            // Category 2 items in the equipment tab get layout 20, everything else layout 9 on tab
            // 0 or 8 on tab 1. The popup is anchored one cell after the highlighted one.
            if (bagItem.kind() == 1 && bagItem.category() == 2) {
              drawLayoutAtRect(graphics, 20, 2, 56 + bagIndex % 16 + 1);
              Camera.drawSelectedAt(graphics, 20, 2 + bagOption, 2, 56 + bagIndex % 16 + 1);
              break;
            }
            drawLayoutAtRect(graphics, bagTab == 0 ? 9 : 8, 2, 56 + bagIndex % 16 + 1);
            Camera.drawSelectedAt(graphics, bagTab == 0 ? 9 : 8, 2 + bagOption, 2, 56 + bagIndex % 16 + 1);
            break;
          case 2:
            {
              drawLayout(graphics, 21);
              TitleOverlay.drawIcon(graphics, 21, 3, bagItem.icon());
              int color = 62203;
              if (bagItem.kind() == 0 && bagItem.data[7] != 0) {
                color = 16764536;
              }
              TitleOverlay.drawColoredLabel(graphics, bagItem.name(), 21, 4, color, -1);
              Camera.drawTextArea(graphics, bagItem.description(true), 21, 5, 20, color, -1, 0);
              break;
            }
          case 4:
            drawLayout(graphics, 29);
            Camera.drawTextArea(graphics, "是否确认丢弃该物品?", 29, 4, 17, 62203, -1, 0);
            break;
          default:
            break;
        }
      }
    }
    if (bagState == 0) {
      TitleOverlay.drawCursor(graphics, 0, 3);
    } else if (bagSubState == 0 && bagTab != -1) {
      TitleOverlay.drawCursor(graphics, 2, 16 + bagTab);
    } else if (bagSubState == 1) {
      TitleOverlay.drawCursor(graphics, 2, 20 + bagIndex % 16);
    }
    if (showNotice) {
      TitleOverlay.drawNotice(graphics, notice, true);
    }
  }

  /**
   * Sorts equipment keys in place by template id, ascending, using a bubble pass that swaps ids
   * alongside the templates; for example templates 5, 2, 9 become 2, 5, 9. Then it pulls each worn
   * piece forward in slot order.
   */
  private static void sortEquipment(final int[] ids) {
    final int[] templates = new int[ids.length];
    for (int index = 0; index < templates.length; index++) {
      templates[index] = ((Item)Game.players[0].equipment.get(String.valueOf(ids[index]))).templateId();
    }
    for (int pass = 1; pass < ids.length; pass++) {
      for (int index = ids.length - 1; index >= pass; index--) {
        if (templates[index] < templates[index - 1]) {
          final int template = templates[index - 1];
          templates[index - 1] = templates[index];
          templates[index] = template;
          final int id = ids[index - 1];
          ids[index - 1] = ids[index];
          ids[index] = id;
        }
      }
    }
    // worn equipment moves to the front
    int front = 0;
    for (int slot = 0; slot < 5; slot++) {
      // Each of slots 22 to 26 holds a worn equipment id or -1. The matching id is swapped into
      // the next front position, and the search starts from the end but never goes below that
      // position.
      if (Game.players[0].stats[22 + slot] != -1) {
        for (int index = ids.length - 1; index >= front; index--) {
          if (ids[index] == Game.players[0].stats[22 + slot]) {
            final int id = ids[front];
            ids[front++] = ids[index];
            ids[index] = id;
            break;
          }
        }
      }
    }
  }

  /**
   * Puts the skill screen back on the tab bar with no skill or option selected.
   */
  public static final void initSkills() {
    skillState = 0;
    skillSubState = 0;
    skillActionState = 0;
    skillIndex = -1;
    skillOption = -1;
  }

  public static final void exitSkills() {
    skillAnim = new short[2];
  }

  /**
   * Four skills, 0 to 3. Confirm on a skill with level 0 that is not learned opens the learn
   * question; any other skill opens a popup with details, hint and reset.
   */
  public static final void updateSkills() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
      }
      return;
    }
    switch (skillState) {
      case 0:
        if (!KeyInput.isPressed(327680) && !KeyInput.isPressed(2)) {
          if (KeyInput.isPressed(131072)) {
            Game.setState(Game.returnState);
            return;
          }
          if (!KeyInput.isPressed(4) && !KeyInput.isPressed(32)) {
            if (!KeyInput.isPressed(8) && !KeyInput.isPressed(128)) {
              break;
            }
            switchFrame(5);
            return;
          }
          switchFrame(2);
          return;
        }
        skillState = 1;
        skillIndex = 0;
        return;
      case 1:
        switch (skillSubState) {
          case 0:
            if (KeyInput.isPressed(32)) {
              switchFrame(2);
              return;
            }
            if (KeyInput.isPressed(128)) {
              switchFrame(5);
              return;
            }
            if (KeyInput.isPressed(327680)) {
              if (Game.players[0].skills[skillIndex].level == 0 && !Game.players[0].skills[skillIndex].learned) {
                skillState = 2;
                break;
              }
              skillSubState = 1;
              skillActionState = 0;
              skillOption = 0;
              break;
            }
            if (KeyInput.isPressed(1)) {
              // Moving up from skill 0 leaves the index at -1 and returns to the tab bar.
              if (--skillIndex == -1) {
                skillState = 0;
              }
              break;
            }
            if (KeyInput.isPressed(2)) {
              skillIndex = skillIndex < 3 ? ++skillIndex : skillIndex;
              break;
            }
            if (KeyInput.isPressed(131072)) {
              skillState = 0;
              skillIndex = -1;
            }
            break;
          case 1:
            switch (skillActionState) {
              case 0:
                if (KeyInput.isPressed(1)) {
                  skillOption = skillOption > 0 ? --skillOption : skillOption;
                  skillAnim = new short[2];
                  break;
                }
                if (KeyInput.isPressed(2)) {
                  skillOption = skillOption < 2 ? ++skillOption : skillOption;
                  skillAnim = new short[2];
                  break;
                }
                if (KeyInput.isPressed(327680)) {
                  switch (skillOption) {
                    case 0:
                      skillActionState = 1;
                      break;
                    case 1:
                      notice = SkillTexts.hints[Game.players[0].skills[skillIndex].hintIndex()];
                      showNotice = true;
                      skillSubState = 0;
                      break;
                    case 2:
                      // Reset is refused at level 1; at any other level it asks for confirmation
                      // first.
                      if (Game.players[0].skills[skillIndex].level == 1) {
                        notice = "当前等级为1,不能洗点!";
                        showNotice = true;
                        skillSubState = 0;
                        break;
                      }
                      skillActionState = 3;
                      break;
                    default:
                      break;
                  }
                  break;
                }
                if (KeyInput.isPressed(131072)) {
                  skillSubState = 0;
                }
                break;
              case 1:
                if (KeyInput.isPressed(4)) {
                  // The details view only steps to neighbouring skills that are already learned.
                  if (skillIndex > 0 && Game.players[0].skills[skillIndex - 1].learned) {
                    skillIndex--;
                  }
                  break;
                }
                if (KeyInput.isPressed(8)) {
                  if (skillIndex < 3 && Game.players[0].skills[skillIndex + 1].learned) {
                    skillIndex++;
                  }
                  break;
                }
                if (KeyInput.isPressed(131072)) {
                  skillActionState = 0;
                }
                break;
              case 3:
                if (KeyInput.isPressed(327680)) {
                  Game.players[0].skills[skillIndex].reset();
                  skillSubState = 0;
                  break;
                }
                if (KeyInput.isPressed(131072)) {
                  skillSubState = 0;
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        return;
      case 2:
        if (KeyInput.isPressed(327680)) {
          // `learn()` reports whether there were enough skill points; either way the grid comes
          // back with a notice.
          if (Game.players[0].skills[skillIndex].learn()) {
            notice = " 学习成功,该技能已开启";
          } else {
            notice = "你的技能点不够!";
          }
          skillState = 1;
          showNotice = true;
          return;
        }
        if (KeyInput.isPressed(131072)) {
          skillState = 1;
        }
        break;
      default:
        break;
    }
  }

  public static final void paintSkills(final Graphics graphics) {
    drawLayout(graphics, 4);
    drawLayout(graphics, 0);
    Camera.drawSelected(graphics, 0, 4);
    // The description and the animation preview are hidden while the details panel is open.
    if (skillIndex != -1 && skillActionState != 1) {
      Camera.drawSelected(graphics, 4, 7 + skillIndex);
      Camera.drawTextArea(graphics, Game.players[0].skills[skillIndex].description(), 4, 11, 20, 62203, -1, 0);
      final short[] rect = Camera.getRect(4, 17);
      Game.players[0].getSprite().drawFrame(graphics, 11 + skillIndex, skillAnim, rect[0] + rect[2] / 2 - Camera.offsetX, rect[1] + rect[3] - Camera.offsetY, false);
    }
    for (int skill = 0; skill < 4; skill++) {
      TitleOverlay.drawIcon(graphics, 4, 13 + skill, Game.players[0].skills[skill].icon());
      if (!Game.players[0].skills[skill].learned) {
        final short[] rect = Camera.getRect(4, 13 + skill);
        graphics.drawImage(Game.lockIcon, rect[0] - Camera.offsetX, rect[1] - Camera.offsetY, 0);
      } else {
        final short[] rect = Camera.getRect(4, 13 + skill);
        // The level number is shifted 7 pixels left for each tens step, so level 12 starts 7
        // pixels further left than level 5.
        TitleOverlay.drawLevel(graphics, Game.players[0].skills[skill].level, rect[0] + rect[2] / 2 + 2 - Game.players[0].skills[skill].level / 10 * 7 - Camera.offsetX,
            rect[1] + rect[3] / 2 - Camera.offsetY);
      }
    }
    TitleOverlay.drawNumber(graphics, Game.players[0].stats[11], 4, 12, true);
    switch (skillState) {
      case 0:
        TitleOverlay.drawCursor(graphics, 0, 4);
        break;
      case 1:
        switch (skillSubState) {
          case 0:
            if (skillIndex != -1) {
              TitleOverlay.drawCursor(graphics, 4, 13 + skillIndex);
            }
            break;
          case 1:
            switch (skillActionState) {
              case 0:
                {
                  final short[] rect = Camera.getRect(4, 13 + skillIndex);
                  drawLayoutAt(graphics, 10, rect[0] + 16, rect[1]);
                  Camera.drawSelectedAtOffset(graphics, 10, 2 + skillOption, rect[0] + 16, rect[1]);
                  break;
                }
              case 1:
                drawLayout(graphics, 21);
                TitleOverlay.drawIcon(graphics, 21, 3, Game.players[0].skills[skillIndex].icon());
                Camera.drawTextArea(graphics, Game.players[0].skills[skillIndex].name(), 21, 4, 17, 62203, -1, 0);
                Camera.drawTextArea(graphics, Game.players[0].skills[skillIndex].description(), 21, 5, 20, 62203, -1, 0);
                break;
              case 3:
                drawLayout(graphics, 29);
                Camera.drawTextArea(graphics, "是否重置该技能等级 ", 29, 4, 17, 62203, -1, 0);
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;
      case 2:
        drawLayout(graphics, 29);
        Camera.drawTextArea(graphics, "是否学习此技能?&学习将消耗" + Game.players[0].skills[skillIndex].cost() + "点技能点", 29, 4, 17, 62203, -1, 0);
        break;
      default:
        break;
    }
    if (showNotice) {
      TitleOverlay.drawNotice(graphics, notice, true);
    }
  }

  /**
   * Also clears `Game.textLines`, so the help text is loaded again the next time it is opened.
   */
  public static final void initOptions() {
    Game.textLines = null;
    optionsState = 0;
    optionsSubState = 0;
    optionIndex = -1;
  }

  /**
   * `optionIndex` runs 0 to 7 and always skips 1 in both directions. Moving down from 7 wraps to
   * 0, and moving up from 0 returns to the tab bar. Keys 8 and 4 switch between the two halves of
   * the pairs 2/3 and 4/5.
   */
  public static final void updateOptions() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
      }
      return;
    }
    switch (optionsState) {
      case 0:
        if (!KeyInput.isPressed(327680) && !KeyInput.isPressed(2)) {
          if (KeyInput.isPressed(131072)) {
            Game.setState(Game.returnState);
            return;
          }
          if (!KeyInput.isPressed(4) && !KeyInput.isPressed(32)) {
            if (!KeyInput.isPressed(8) && !KeyInput.isPressed(128)) {
              break;
            }
            switchFrame(1);
            return;
          }
          switchFrame(24);
          return;
        }
        optionsState = 1;
        optionsSubState = 0;
        optionIndex = 0;
        return;
      case 1:
        switch (optionsSubState) {
          case 0:
            if (KeyInput.isPressed(1)) {
              optionIndex--;
              if (optionIndex == -1) {
                optionsState = 0;
              }
              // entry 1 is skipped
              if (optionIndex == 1) {
                optionIndex--;
                return;
              }
              break;
            }
            if (KeyInput.isPressed(2)) {
              optionIndex++;
              if (optionIndex == 8) {
                optionIndex = 0;
              }
              if (optionIndex == 1) {
                optionIndex++;
              }
              System.out.println(optionIndex);
              return;
            }
            if (KeyInput.isPressed(8)) {
              // The -99/-98 checks are kept next to 2 and 4, but the stepping above only produces
              // values 0 to 7.
              if (optionIndex != 2 && optionIndex != -99 && optionIndex != 4) {
                break;
              }
              optionIndex++;
              return;
            }
            if (KeyInput.isPressed(4)) {
              if (optionIndex != 3 && optionIndex != -98 && optionIndex != 5) {
                break;
              }
              optionIndex--;
              return;
            }
            if (KeyInput.isPressed(327680)) {
              // Each entry opens its own sub-state: 0 the statistics text, 2 or 3 the combo
              // question, 4 or 5 the sound question, 6 paged help, 7 the return-to-menu question.
              switch (optionIndex) {
                case -99:
                case -98:
                  optionsSubState = 2;
                  break;
                case 0:
                  optionsSubState = 6;
                  buildStatsText();
                  break;
                case 1:
                  optionsSubState = 5;
                  initAchievements();
                  break;
                case 2:
                case 3:
                  optionsSubState = 3;
                  break;
                case 4:
                case 5:
                  optionsSubState = 1;
                  break;
                case 6:
                  optionsSubState = 7;
                  break;
                case 7:
                  optionsSubState = 4;
                  break;
                default:
                  break;
              }
              return;
            }
            if (KeyInput.isPressed(131072)) {
              optionsState = 0;
              optionIndex = -1;
              return;
            }
            break;
          case 1:
            if (KeyInput.isPressed(327680)) {
              if (optionIndex == 4) {
                Game.soundEnabled = true;
                optionsSubState = 0;
                return;
              }
              if (optionIndex == 5) {
                // Turning sound off also stops the music that is playing.
                Game.soundEnabled = false;
                Music.stop();
                optionsSubState = 0;
                return;
              }
              break;
            }
            if (KeyInput.isPressed(131072)) {
              optionsSubState = 0;
              return;
            }
            break;
          case 2:
            if (KeyInput.isPressed(327680)) {
              if (optionIndex == -99) {
                IconDraw.petEnabled = true;
                optionsSubState = 0;
                return;
              }
              if (optionIndex == -98) {
                IconDraw.petEnabled = false;
                if (Game.players[0].pet != null) {
                  // Turning the pet off also sets its action to 1.
                  Game.players[0].pet.setAction((short)1);
                }
                optionsSubState = 0;
                return;
              }
              break;
            }
            if (KeyInput.isPressed(131072)) {
              optionsSubState = 0;
              return;
            }
            break;
          case 3:
            if (KeyInput.isPressed(327680)) {
              if (optionIndex == 2) {
                Game.comboOn = true;
                optionsSubState = 0;
                return;
              }
              if (optionIndex == 3) {
                Game.comboOn = false;
                optionsSubState = 0;
                return;
              }
              break;
            }
            if (KeyInput.isPressed(131072)) {
              optionsSubState = 0;
              return;
            }
            break;
          case 4:
            if (KeyInput.isPressed(327680)) {
              // Resets the game, restarts music track 8 if sound is on, then switches to state 2.
              Game.resetGame();
              if (Game.soundEnabled) {
                Game.music.play(8, -1);
              }
              Game.setState((byte)2);
              return;
            }
            if (KeyInput.isPressed(131072)) {
              optionsSubState = 0;
              return;
            }
            break;
          case 5:
            updateAchievements();
            return;
          case 6:
            updateStatsText();
            return;
          case 7:
            MainMenu.updatePaging();
            if (KeyInput.isPressed(131072)) {
              optionsSubState = 0;
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  public static final void paintOptions(final Graphics graphics) {
    drawLayout(graphics, 7);
    drawLayout(graphics, 0);
    Camera.drawSelected(graphics, 0, 7);
    TitleOverlay.drawNumber(graphics, Game.players[0].gold, 7, 10, true);
    switch (optionsState) {
      case 0:
        TitleOverlay.drawCursor(graphics, 0, 7);
        return;
      case 1:
        // `optionIndex` is 0 to 7 in this state, so it can index `optionLayout` directly.
        Camera.drawSelected(graphics, 7, optionLayout[optionIndex]);
        switch (optionsSubState) {
          case 0:
            TitleOverlay.drawCursor(graphics, 7, optionLayout[optionIndex]);
            return;
          case 1:
            drawLayout(graphics, 29);
            Camera.drawTextArea(graphics, optionIndex == 4 ? "确认打开音乐?" : "确认关闭音乐?", 29, 4, 17, 62203, -1, 0);
            return;
          case 2:
            drawLayout(graphics, 29);
            Camera.drawTextArea(graphics, optionIndex == -99 ? "确认打开援护?" : "确认关闭援护?", 29, 4, 17, 62203, -1, 0);
            return;
          case 3:
            drawLayout(graphics, 29);
            Camera.drawTextArea(graphics, optionIndex == 2 ? "确认打开连击开关?" : "确认关闭连击开关?", 29, 4, 17, 62203, -1, 0);
            return;
          case 4:
            drawLayout(graphics, 29);
            Camera.drawTextArea(graphics, "返回主菜单?", 29, 4, 17, 62203, -1, 0);
            return;
          case 5:
            paintAchievements(graphics);
            return;
          case 6:
            paintStatsText(graphics);
            return;
          case 7:
            // Help text is loaded on the first paint after `textLines` was cleared, then paged
            // with `MainMenu`.
            if (Game.textLines == null) {
              MainMenu.loadPagedText(Game.helpTexts[0]);
            }
            MainMenu.renderPaging(graphics);
            return;
          default:
            return;
        }
      default:
        break;
    }
  }

  /**
   * Cleans up the current frame without switching and clears the shared list window.
   */
  public static final void exitCurrentFrame() {
    exitFrame(currentFrame);
    listCursor = 0;
    listTop = 0;
  }

  public static final void initExchange() {
    displayItems = null;
    displayItems = Item.createList((byte)7);
    listCursor = 0;
    listTop = 0;
  }

  public static final void exitExchange() {
    displayItems = null;
    listCursor = 0;
    listTop = 0;
  }

  /**
   * Up and down move the cursor within eight visible rows, then scroll the window, clamped to 0..1
   * for nine rows. Confirm trades ten units of the highlighted material for that row's gold.
   */
  public static final void updateExchange() {
    if (showNotice) {
      if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
        showNotice = false;
        notice = "";
      }
      return;
    }
    if (KeyInput.isPressed(131072)) {
      // Back leaves and clears `displayItems`, but the method goes on to check the other keys in
      // the same tick.
      exitExchange();
      Game.setState(Game.returnState);
    }
    if (KeyInput.isPressed(1)) {
      if (listCursor > 0) {
        listCursor--;
        return;
      }
      listTop--;
      if (listTop < 0) {
        listTop = 0;
        return;
      }
    } else if (KeyInput.isPressed(2)) {
      if (listCursor < exchangeVisible - 1) {
        listCursor++;
        return;
      }
      listTop++;
      if (listTop + exchangeVisible > exchangePrices.length) {
        listTop = exchangePrices.length - exchangeVisible;
        return;
      }
    } else if (KeyInput.isPressed(327680)) {
      final Item material = (Item)Game.players[0].items.get(String.valueOf(exchangeItemId));
      if (material == null) {
        showNotice = true;
        notice = exchangeFailure;
        return;
      }
      // ten materials are traded for the listed amount of gold
      if (material.data[2] >= 10) {
        material.data[2] -= 10;
        // Pays the price of the absolute row, so with 23 units on row 0 the stack falls to 13 and
        // 300 gold are added; an emptied stack is removed from the items.
        Game.players[0].addGold(exchangePrices[listTop + listCursor]);
        if (material.data[2] <= 0) {
          Game.players[0].items.remove(String.valueOf(exchangeItemId));
        }
        showNotice = true;
        notice = exchangeSuccess;
        return;
      }
      showNotice = true;
      notice = exchangeFailure;
    }
  }

  public static final void paintExchange(final Graphics graphics) {
    drawLayout(graphics, 16);
    // Nine rows with eight visible give two window positions, so the pager shows two pages.
    TitleOverlay.drawPager(graphics, 16, 49, listTop, exchangePrices.length - exchangeVisible + 1);
    Camera.drawSelected(graphics, 16, 7 + listCursor);
    Camera.drawElement(graphics, 16, 41 + listCursor);
    final StringBuffer buffer = new StringBuffer();
    for (int row = 0; row <= 7; row++) {
      buffer.delete(0, buffer.length());
      buffer.append(displayItems[row + listTop].name());
      buffer.append("x10");
      TitleOverlay.drawIcon(graphics, 16, 15 + row, displayItems[row + listTop].icon());
      final short[] nameRect = Camera.getRect(16, row + 23);
      FontUtil.drawString(graphics, buffer.toString(), nameRect[0] + (nameRect[2] >> 1) - Camera.offsetX, nameRect[1] + nameRect[3] - Camera.offsetY, 33, 16777215);
      buffer.delete(0, buffer.length());
      buffer.append(exchangePrices[row + listTop]);
      final short[] priceRect = Camera.getRect(16, row + 31);
      FontUtil.drawString(graphics, buffer.toString(), priceRect[0] + (priceRect[2] >> 1) - Camera.offsetX, priceRect[1] + priceRect[3] - Camera.offsetY, 33, 16777215);
    }
    // The owned count is looked up with the id from before this line's update, so after a cursor
    // move it shows the new row's count from the next paint on.
    buffer.delete(0, buffer.length());
    buffer.append(exchangeItemId);
    exchangeItemId = displayItems[listCursor + listTop].id();
    final Item owned = (Item)Game.players[0].items.get(buffer.toString());
    short ownedCount = 0;
    if (owned != null) {
      ownedCount = owned.data[2];
    }
    final short[] countRect = Camera.getRect(16, 39);
    buffer.delete(0, buffer.length());
    buffer.append(ownedCount);
    FontUtil.drawString(graphics, buffer.toString(), countRect[0] + (countRect[2] >> 1) - Camera.offsetX, countRect[1] + countRect[3] - Camera.offsetY, 33, 16777215);
    final short[] goldRect = Camera.getRect(16, 40);
    buffer.delete(0, buffer.length());
    buffer.append(Game.players[0].gold);
    FontUtil.drawString(graphics, buffer.toString(), goldRect[0] + (goldRect[2] >> 1) - Camera.offsetX, goldRect[1] + goldRect[3] - Camera.offsetY, 33, 16777215);
    if (showNotice) {
      TitleOverlay.drawNotice(graphics, notice, true);
    }
  }

  private static void initAchievements() {
    infoText = null;
    listCursor = 0;
    listTop = 0;
  }

  private static void exitAchievements() {
    infoText = null;
    listCursor = 0;
    listTop = 0;
  }

  /**
   * Ten entries, three visible: the cursor moves within the window, then `listTop` scrolls,
   * clamped to 0..7.
   */
  private static void updateAchievements() {
    if (KeyInput.isPressed(131072)) {
      optionsSubState = 0;
      exitAchievements();
    }
    if (KeyInput.isPressed(1)) {
      if (listCursor > 0) {
        listCursor--;
        return;
      }
      listTop--;
      if (listTop < 0) {
        listTop = 0;
        return;
      }
    } else if (KeyInput.isPressed(2)) {
      if (listCursor >= achievementVisible - 1) {
        listTop++;
        if (listTop + achievementVisible > 10) {
          listTop = 10 - achievementVisible;
          return;
        }
      } else {
        listCursor++;
      }
    }
  }

  /**
   * Draws three titles from `listTop`, and the condition and current record for the entry under
   * the cursor.
   */
  private static void paintAchievements(final Graphics graphics) {
    drawLayout(graphics, 6);
    TitleOverlay.drawPager(graphics, 6, 21, listTop, 7);
    TitleOverlay.drawNumber(graphics, Game.players[0].gold, 2, 73, true);
    Camera.drawSelected(graphics, 6, 12 + listCursor);
    for (int row = 0; row < 3; row++) {
      infoText = French.getTitle((byte)(row + listTop));
      final short[] rect = Camera.getRect(6, 15 + row);
      ImageDraw.drawTextBox(graphics, infoText, 2, rect[0] - Camera.offsetX, rect[1] - Camera.offsetY, rect[2], rect[3], 20, 62203, -1);
    }
    infoText = null;
    infoText = French.getCondition((byte)(listCursor + listTop));
    Camera.drawTextArea(graphics, infoText, 6, 18, 20, 62203, -1, 0);
    infoText = null;
    infoText = French.getCurrentRecord((byte)(listCursor + listTop));
    Camera.drawTextArea(graphics, infoText, 6, 19, 20, 62203, -1, 0);
  }

  /**
   * Stores the value in the lowest free slot; when all five are taken it is dropped.
   */
  public static final void queueItem(final byte item) {
    for (int index = 0; index < itemQueue.length; index++) {
      if (itemQueue[index] == -1) {
        itemQueue[index] = item;
        return;
      }
    }
  }

  public static final void clearPending() {
    pendingAction = -1;
    pendingFlag = false;
  }

  /**
   * Returns false when nothing is pending or while effect 4 is still playing. Otherwise it returns
   * true, and confirm clears the pending action unless `pendingFlag` is set.
   */
  public static final boolean checkPending() {
    if (pendingAction < 0) {
      return false;
    }
    if (SpriteSet.effects[4] != null && !SpriteSet.effects[4].isFinished()) {
      return false;
    }
    if (KeyInput.isPressed(327680) && !pendingFlag) {
      clearPending();
    }
    return true;
  }

  /**
   * Builds one '&'-segmented text with best combo, best damage, this game's play time and total
   * play time. `timePart` is called with 2, 1 and 0 before the hour, minute and second labels.
   */
  private static void buildStatsText() {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("最高连击：").append(Game.players[0].records[1])
        .append("&最高伤害:").append(Game.players[0].records[4]).append("&游戏时间：")
        .append(ImageLoader.timePart((byte)2, Game.players[0].playTime)).append("时").append(ImageLoader.timePart((byte)1, Game.players[0].playTime))
        .append("分").append(ImageLoader.timePart((byte)0, Game.players[0].playTime)).append("秒");
    buffer.append("&总游戏时间：").append(ImageLoader.timePart((byte)2, Game.players[0].records[0])).append("时")
        .append(ImageLoader.timePart((byte)1, Game.players[0].records[0])).append("分").append(ImageLoader.timePart((byte)0, Game.players[0].records[0]))
        .append("秒");
    infoText = buffer.toString();
  }

  private static void clearStatsText() {
    infoText = null;
  }

  /**
   * Either close key leaves the statistics text and drops the built string.
   */
  private static void updateStatsText() {
    if (KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
      optionsSubState = 0;
      clearStatsText();
    }
  }

  private static void paintStatsText(final Graphics graphics) {
    drawLayout(graphics, 29);
    Camera.drawTextArea(graphics, infoText, 29, 4, 20, 62203, -1, 0);
  }

  public static final void paintDeath(final Graphics graphics) {
    drawLayout(graphics, 25);
    Camera.drawTextArea(graphics, "死亡回城", 25, 3, 17, 62203, -1, 0);
    Camera.drawTextArea(graphics, "您已经负伤,现返回住宿酒馆。 &经验-10% &金钱-10%", 25, 4, 20, 62203, -1, 0);
  }

  /**
   * Confirm costs 10% of gold and experience (1234 gold loses 123), restores health to its
   * maximum, then moves to map 4 at the centre of tile (11, 16).
   */
  public static final void updateDeath() {
    if (KeyInput.isPressed(327680)) {
      Game.players[0].addGold(-Game.players[0].gold * 10 / 100);
      Game.players[0].addExp(-Game.players[0].exp * 10 / 100);
      Game.players[0].stats[2] = Game.players[0].stats[3];
      Game.changeMap(4, (short)(11 * Game.tileMap.tileW + (Game.tileMap.tileW >> 1)), (short)(16 * Game.tileMap.tileH + (Game.tileMap.tileH >> 1)), 1, true);
    }
  }

  private static void prepareItems() {
    Item.createList(itemType);
  }

  public static final void paintMainMenu(final Graphics graphics) {
    MainMenu.render(graphics);
  }
}
