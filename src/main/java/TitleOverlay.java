/*
 * Draws HUD pieces for a 320-pixel-wide screen: item icons, numbers from 7-pixel digit strips,
 * bars, a wrapped banner, a trailing cursor, a one-axis slide-in transition and translucent fills.
 * Most methods look up a layout element with Camera.getRect as x, y, width, height, subtract the
 * camera offset, and draw there. The static initializer loads the digit images and cuts the cursor
 * frames before any drawing. State shared across calls sits in static fields: the cursor trail
 * positions, the transition offsets and speeds, the label scroll position, and bounds, which every
 * rect lookup that uses it overwrites.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleOverlay {
   /**
    * Captured once when the class loads, so a later change of Game.paletteIndex has no effect here
    * unless this field is assigned again.
    */
   public static Palette skin = Game.palettes[Game.paletteIndex];
   /**
    * Scratch rectangle; the first getRect call that stores into it replaces this initial array.
    */
   public static short[] bounds = new short[4];
   public static Image digitGreen;
   public static Image digitRed;
   public static Image mouseStrip;
   public static Image[] cursors = new Image[4];
   public static short scrollX;
   /**
    * Holds the stat array returned by previewStats; 34 entries, matching the loop in
    * drawItemPreview.
    */
   private static short[] prevStats;
   /**
    * Added to bonusStats[7] in the preview; this class never assigns it.
    */
   public static short statDelta;
   /**
    * Screen positions of the cursor frames, one entry per frame, starting at 0,0.
    */
   public static int[] cursorX;
   public static int[] cursorY;
   private static int offsetX;
   private static int offsetY;
   private static int targetX;
   private static int targetY;
   private static int speedX;
   private static int speedY;
   private static int accelX;
   private static int accelY;
   /**
    * While true, the next playTransition call loads fresh start offsets, speeds and accelerations;
    * it is set back to true when a transition arrives.
    */
   private static boolean panInit;
   public static int textScroll;
   public static long lastScrollTime;

   static {
      digitRed = ImageLoader.createImage("UI_shuzired", false);
      digitGreen = ImageLoader.createImage("UI_shuzigreen", false);
      mouseStrip = ImageLoader.createImage("mouse", false);
      // Frames are equal slices of the strip, for example a 64-pixel strip gives four 16-pixel
      // frames; leftover columns from an uneven width are dropped.
      int fw = mouseStrip.getWidth() / cursors.length;
      int fh = mouseStrip.getHeight();

      // cut the strip into equally wide frames
      for(int i = 0; i < cursors.length; ++i) {
         cursors[i] = Image.createImage(mouseStrip, i * fw, 0, fw, fh, 0);
      }

      // The frames are separate images, so the strip itself is no longer needed.
      mouseStrip = null;
      scrollX = 0;
      prevStats = new short[34];
      cursorX = new int[4];
      cursorY = new int[4];
      offsetX = 0;
      offsetY = 0;
      targetX = 0;
      targetY = 0;
      speedX = 0;
      speedY = 0;
      accelX = 10;
      accelY = 10;
      panInit = true;
   }

   /**
    * An itemId of -1 draws nothing. Otherwise the item is found in player 0's equipment under its
    * decimal string, a highlight is filled behind the slot when data[7] is non-zero, and the icon
    * is drawn over it.
    */
   public static final void drawEquipSlot(Graphics g, int layout, int element, int itemId) {
      if (itemId != -1) {
         Item item = (Item)Game.players[0].equipment.get(String.valueOf(itemId));
         if (item.data[7] != 0) {
            short[] regions = Camera.getRect(layout, element);
            g.setColor(16764536);
            g.fillRect(regions[0] - Camera.offsetX, regions[1] - Camera.offsetY, regions[2], regions[3]);
         }

         drawIcon(g, layout, element, item.icon());
      }
   }

   /**
    * Passes the element's center to drawFrame, for example a rect at 40,60 sized 20x20 with zero
    * offset gives 50,70.
    */
   public static final void drawIcon(Graphics g, int layout, int element, int frame) {
      if (frame != -1) {
         bounds = Camera.getRect(layout, element);
         int imgX = bounds[0] + bounds[2] / 2 - Camera.offsetX;
         int imgY = bounds[1] + bounds[3] / 2 - Camera.offsetY;
         skin.drawFrame(g, frame, 0, imgX, imgY, false);
      }
   }

   public static final void drawNotice(Graphics g, String message, boolean scaled) {
      // Wrapped lines are kept in Game.bannerLines, where other code can read them.
      Game.bannerLines = wrapText(message, scaled ? 295 : 280, scaled);
      // The border markers move 10 pixels per call and wrap at the screen width.
      scrollX = (short)((scrollX + 10) % 320);
      int shiftY = 0;
      int lineHeight = 14;
      if (!scaled) {
         lineHeight = Fonts.main.getHeight();
      }

      // For 3 lines of 14 pixels this is 21, so the band runs from 79 to 161 instead of the
      // single-line band from 100 to 140.
      short halfHeight = (short)(lineHeight * Game.bannerLines.length >> 1);
      if (Game.bannerLines.length == 1) {
         halfHeight = 0;
      }

      if (Game.bannerLines.length == 1 && !scaled) {
         shiftY = -8;
      }

      ImageLoader.fillRect(g, 0, 100 - halfHeight, 320, 40 + (halfHeight << 1), -802610135);
      g.setColor(-802580071);
      g.fillRect(0, 100 - halfHeight, 320, 2);
      g.fillRect(0, 139 + halfHeight, 320, 2);
      g.setColor(65280);
      // The top marker moves right while the bottom one moves left, from 320 - scrollX.
      g.fillRect(scrollX, 100 - halfHeight, 3, 2);
      g.fillRect(320 - scrollX, 139 + halfHeight, 3, 2);
      g.setFont(Fonts.main);

      for(int line = 0; line < Game.bannerLines.length; ++line) {
         if (scaled) {
            // Lines are stacked around y 120, for example 3 lines of 14 start at 106, 120 and 134.
            FontUtil.drawString(g, Game.bannerLines[line], 160, 120 - (lineHeight >> 1) * (Game.bannerLines.length - 1) + line * lineHeight + shiftY, 3, 16764023);
         } else {
            g.setColor(16764023);
            // Anchor 17 is HCENTER|TOP, so each line is centered on x 160.
            g.drawString(Game.bannerLines[line], 160, 120 - (lineHeight >> 1) * (Game.bannerLines.length - 1) + line * lineHeight + shiftY, 17);
         }
      }

   }

   public static final String[] wrapText(String source, int maxWidth, boolean scaled) {
      // Splits by character count, not measured width: each line holds as many characters as wide
      // glyphs fit, for example 280 / 14 gives 20, so a 45-character string becomes lines of 20,
      // 20 and 5. An empty source gives no lines.
      int charsPerLine = maxWidth / (scaled ? 14 : Fonts.main.stringWidth("宽"));
      int lineCount = source.length() % charsPerLine == 0 ? source.length() / charsPerLine : source.length() / charsPerLine + 1;
      String[] lines = new String[lineCount];

      for(int i = 0; i < lineCount; ++i) {
         lines[i] = source.substring(i * charsPerLine, i + 1 < lineCount ? (i + 1) * charsPerLine : source.length());
      }

      return lines;
   }

   public static final void drawItemPreview(Graphics g, Item item, int layout, int row, boolean hideDiff) {
      // Rows row to row+5 always show the current values; the preview column starts at row+6.
      drawCounter(g, Game.players[0].stats[3], layout, row);
      drawCounter(g, Game.players[0].stats[5], layout, row + 1);
      drawNumber(g, Game.players[0].stats[6], layout, row + 2, true);
      drawNumber(g, Game.players[0].stats[7], layout, row + 3, true);
      drawNumber(g, Game.players[0].bonusStats[7], layout, row + 4, true);
      drawNumber(g, Game.players[0].stats[8], layout, row + 5, true);
      if (item != null && !hideDiff) {
         prevStats = null;
         prevStats = Game.players[0].previewStats(item);
         int shown = 0;

         // shown counts each of stats 3, 5, 6, 7 and 8 even when unchanged, so each keeps a fixed
         // row: row+6 to row+9, and the fifth jumps to row+11 because row+10 holds the bonus line.
         for(int stat = 0; stat < 34; ++stat) {
            if (stat == 3 || stat == 5 || stat == 6 || stat == 7 || stat == 8) {
               if (prevStats[stat] != Game.players[0].stats[stat]) {
                  // Shows the previewed value itself, not the difference, signed by direction: a
                  // stat of 50 previewing 45 draws "-45" in red.
                  drawSignedNumber(g, (prevStats[stat] < Game.players[0].stats[stat] ? "-" : "+") + prevStats[stat], layout, row + 6 + (shown == 4 ? 5 : shown));
               }

               ++shown;
            }
         }

         if (item.effects()[7] != 0 && statDelta != 0) {
            drawSignedNumber(g, (statDelta < 0 ? "-" : "+") + (Game.players[0].bonusStats[7] + statDelta), layout, row + 10);
         }
      }

   }

   public static final void drawPager(Graphics g, int layout, int element, int step, int steps) {
      short[] rect = Camera.getRect(layout, element);
      // The thumb is rect[3]/steps high and moves by (rect[3]-2)*step/steps, for example height
      // 100, 5 steps, step 2 gives an offset of 39 and a 20-pixel thumb.
      int barY = rect[1] - Camera.offsetY + (rect[3] - 2) * step / steps;
      g.setColor(16777215);
      g.fillRect(rect[0] - Camera.offsetX, barY, rect[2], rect[3] / steps);
   }

   public static final void drawBar(Graphics g, int layout, int element, int width, int fill, int fillColor, int emptyColor, int height, boolean lowered) {
      bounds = Camera.getRect(layout, element);
      int boxX = bounds[0] + 3 - Camera.offsetX;
      int boxY = bounds[1] + (lowered ? 6 : 0) - Camera.offsetY;
      // Values above 2 lose 2 for the border, for example width 50, fill 30 gives 28 filled and 20
      // empty pixels.
      int fillWidth = fill > 2 ? fill - 2 : fill;
      g.setColor(16777215);
      g.fillRect(boxX, boxY, width, height);
      g.setColor(fillColor);
      g.fillRect(boxX + 1, boxY + 1, fillWidth, height - 2);
      g.setColor(emptyColor);
      g.fillRect(boxX + 1 + fillWidth, boxY + 1, width - fillWidth - 2, height - 2);
   }

   public static final void drawCounter(Graphics g, int number, int layout, int element) {
      drawNumber(g, number, layout, element, false);
   }

   private static void drawSignedNumber(Graphics g, String text, int layout, int element) {
      Image digits = null;
      bounds = Camera.getRect(layout, element);
      int drawX = bounds[0] + 3 - Camera.offsetX;
      int drawY = bounds[1] + 4 - Camera.offsetY;
      // The first character only picks red or green; both draw the cell at x 70 of the strip as
      // the sign glyph, and the remaining characters are drawn as digits after it.
      if (text.charAt(0) == '-') {
         digits = digitRed;
         g.drawRegion(digits, 70, 0, 7, 7, 0, drawX, drawY, 20);
      } else {
         digits = digitGreen;
         g.drawRegion(digits, 70, 0, 7, 7, 0, drawX, drawY, 20);
      }

      for(int i = 1; i < text.length(); ++i) {
         g.drawRegion(digits, (text.charAt(i) - '0') * 7, 0, 7, 7, 0, drawX + i * 7, drawY, 20);
      }

   }

   public static final void drawLabel(Graphics g, String text, int layout, int element) {
      bounds = Camera.getRect(layout, element);
      int drawX = bounds[0] - Camera.offsetX;
      int drawY = bounds[1] - Camera.offsetY;
      drawDigitString(g, text, drawX, drawY);
   }

   /**
    * Each character takes a 7-pixel cell; spaces draw nothing but still advance, and '/' uses a
    * 5-pixel glyph at x 70.
    */
   public static final void drawDigitString(Graphics g, String text, int x, int y) {
      for(int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) != ' ') {
            g.drawRegion(Game.digitFont, text.charAt(i) == '/' ? 70 : (text.charAt(i) - '0') * 7, 0, text.charAt(i) == '/' ? 5 : 7, 7, 0, x + i * 7, y, 20);
         }
      }

   }

   public static final void drawNumber(Graphics g, int number, int layout, int element, boolean padded) {
      bounds = Camera.getRect(layout, element);
      // The padded form shifts 3 right and 4 down, the same inset drawSignedNumber uses.
      int drawX = padded ? bounds[0] + 3 : bounds[0];
      int drawY = padded ? bounds[1] + 4 : bounds[1];
      drawLevel(g, number, drawX - Camera.offsetX, drawY - Camera.offsetY);
   }

   public static final void drawLevel(Graphics g, int number, int x, int y) {
      // Negative values are shown as 0.
      if (number < 0) {
         number = 0;
      }

      String digits = String.valueOf(number);

      for(int i = 0; i < digits.length(); ++i) {
         // Each digit selects its 7-pixel cell, for example 305 reads from x 21, 0 and 35.
         g.drawRegion(Game.digitFont, (digits.charAt(i) - '0') * 7, 0, 7, 7, 0, x + i * 7, y, 20);
      }

   }

   public static final void drawImageDigits(Graphics g, Image strip, int glyphCount, int number, int x, int y, int overlap) {
      String digits = String.valueOf(number);
      // Glyph width is the strip width over glyphCount, and overlap tightens spacing: a 100-pixel
      // strip of 10 glyphs with overlap 2 places digits 8 pixels apart.
      int glyphWidth = strip.getWidth() / glyphCount;

      for(int i = 0; i < digits.length(); ++i) {
         g.drawRegion(strip, (digits.charAt(i) - '0') * glyphWidth, 0, glyphWidth, strip.getHeight(), 0, x + i * (glyphWidth - overlap), y, 20);
      }

   }

   public static final void drawCursor(Graphics g, int layout, int element) {
      short[] camBounds = Camera.getRect(layout, element);

      // each frame eases halfway toward the one ahead of it; the first follows the cell corner
      for(int i = cursors.length - 1; i > -1; --i) {
         g.drawImage(cursors[i], cursorX[i], cursorY[i], 0);
         int targetX = camBounds[0] + camBounds[2] - Camera.offsetX;
         int targetY = camBounds[1] + camBounds[3] - Camera.offsetY;
         if (i != 0) {
            targetX = cursorX[i - 1];
            targetY = cursorY[i - 1];
         }

         if (cursorX[i] != targetX) {
            // Halving then snapping when the remaining half rounds to zero: from 0 toward 10 the
            // steps are 5, 7, 8, 9, then 10.
            cursorX[i] += (targetX - cursorX[i]) / 2;
            if ((targetX - cursorX[i]) / 2 == 0) {
               cursorX[i] = targetX;
            }
         }

         if (cursorY[i] != targetY) {
            cursorY[i] += (targetY - cursorY[i]) / 2;
            if ((targetY - cursorY[i]) / 2 == 0) {
               cursorY[i] = targetY;
            }
         }
      }

   }

   /**
    * Call once per frame until it returns true. Only one axis moves: vertical when yAccel is
    * non-zero, else horizontal; with both zero nothing is drawn and false is returned.
    */
   public static final boolean playTransition(Graphics g, int layout, int xVel, int yVel, int xAccel, int yAccel) {
      short[] camBounds = Camera.getRect(layout, 1);
      if (panInit) {
         // Start offsets come from half the layout's element-1 size minus 240 or 320.
         offsetX = camBounds[2] / 2 - 240;
         offsetY = camBounds[3] / 2 - 320;
         targetX = 0;
         targetY = 0;
         panInit = false;
         speedX = xVel;
         accelX = xAccel;
         speedY = yVel;
         accelY = yAccel;
      }

      if (yAccel != 0) {
         FrameManager.drawLayoutAt(g, layout, 0, offsetY);
         if (offsetY == targetY) {
            panInit = true;
            return true;
         }

         offsetY += speedY;
         speedY += accelY;
         // Fires on every step whose next position would reach or pass the target.
         if (offsetY + speedY >= targetY) {
            Game.triggerFeedback(3, 400);
         }

         // overshoot bounces back
         if (offsetY > targetY) {
            // Landing within 4 pixels past the target snaps onto it, so the next call returns
            // true; a larger overshoot reverses speed to -12 and acceleration pulls it back.
            if (offsetY - targetY < 4) {
               offsetY = targetY;
            }

            speedY = -12;
         }
      } else if (xAccel != 0) {
         FrameManager.drawLayoutAt(g, layout, offsetX, 0);
         if (offsetX == targetX) {
            panInit = true;
            return true;
         }

         offsetX += speedX;
         speedX += accelX;
         if (offsetX + speedX >= targetX) {
            Game.triggerFeedback(3, 400);
         }

         // Same bounce as the vertical branch.
         if (offsetX >= targetX) {
            if (offsetX - targetX < 4) {
               offsetX = targetX;
            }

            speedX = -12;
         }
      }

      return false;
   }

   // opacity is given in percent
   public static final void fillTranslucentRect(Graphics g, int rgb, int x, int y, int width, int height, int opacity) {
      // For example 50 percent gives alpha 127, placed in the top byte above rgb, which should
      // leave that byte clear.
      int alpha = 255 * opacity / 100;
      int argb = alpha << 24 | rgb;
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      fillQuad(dg, x, y, width, height, 0, 0, argb);
   }

   private static void fillQuad(DirectGraphics dg, int x, int y, int width, int height, int xOffset, int yOffset, int argb) {
      // DirectGraphics fills the four corners with the ARGB color, so the alpha byte is used for
      // blending.
      dg.fillPolygon(new int[]{x, x + width, x + width, x}, xOffset, new int[]{y, y, y + height, y + height}, yOffset, 4, argb);
   }

   public static final void drawColoredLabel(Graphics g, String text, int layout, int element, int color, int outlineColor) {
      short[] cell = Camera.getRect(layout, element);
      Rect area = new Rect(cell[0] - Camera.offsetX, cell[1] - Camera.offsetY, cell[2], cell[3]);
      // The "" check compares references, so only null and that same literal are skipped.
      if (text != null && text != "") {
         boolean scrolling = false;
         int shift = 0;
         // Scrolling starts only once lastScrollTime is at least 1.5 seconds old and an estimate
         // of 12 pixels per character exceeds the area width; this method never sets
         // lastScrollTime.
         if (System.currentTimeMillis() - lastScrollTime >= 1500L && text.length() * 12 > area.width) {
            scrolling = true;
         }

         if (scrolling) {
            shift = textScroll;
         }

         // The clip trims 3 pixels on the right, and the next call after drawing resets it to the
         // full 320x240 screen.
         g.setClip(area.x, area.y, area.width - 3, area.height);
         ImageLoader.drawText(g, text, area.x - shift, area.y, 20, color, outlineColor);
         g.setClip(0, 0, 320, 240);
         if (scrolling) {
            // textScroll is shared by all labels; past the measured text width it restarts at
            // -area.width so the text enters again from the right edge.
            textScroll += 3;
            if (textScroll > TextMetrics.textWidth(text)) {
               textScroll = -area.width;
            }
         }

      }
   }
}
