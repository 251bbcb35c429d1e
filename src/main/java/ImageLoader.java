import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {
  public static final Image loadImage(String name, Image old) {
    return old != null ? old : createImage(name, false);
  }

  public static final Image createImage(String name, boolean flag) {
    InputStream in = null;
    try {
      return Image.createImage(in = Game.class.getResourceAsStream("/img/" + name + ".png"));
    } catch (Exception e) {
      System.out.println("no image " + name);
      return null;
    } finally {
      try {
        in.close();
      } catch (Exception e) {
      }
    }
  }

  // ARGB fill, one row at a time
  public static final void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
    if (w <= 0) {
      return;
    }
    int[] row = new int[w];
    for (int i = 0; i < w; i++) {
      row[i] = argb;
    }
    for (int j = 0; j < h; j++) {
      g.drawRGB(row, 0, w, x, y + j, w, 1, true);
    }
  }

  // text in colour, with an outline colour unless outline is -1
  public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
    g.setFont(Fonts.main);
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= Fonts.main.getHeight() / 2;
      anchor = anchor - Graphics.VCENTER + Graphics.TOP;
    }
    if (outline != -1) {
      g.setColor(outline);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
    }
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  // lines no wider than width; '&' breaks a line
  public static final String[] wrapText(String text, Font font, int width) {
    Vector lines = new Vector();
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == '&') {
        lines.addElement(text.substring(start, i));
        start = i + 1;
      } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
        lines.addElement(text.substring(start, i));
        start = i;
      }
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  // text wrapped into rect {-1, x, y, w, h} and scrolled up through it (the story intro): at y = 120 its first line
  // stands on the box's bottom edge and it rises a pixel for each unit y falls. Returns the text's height plus twice
  // the box's, so that the caller's end test, 120 - y >= returned - h, holds once the last line has left the box's top.
  public static final int drawWrapped(Graphics g, String text, int y, short[] rect, int anchor, int color) {
    return ImageDraw.drawScrollText(g, text, y - 120 + rect[4], rect[1], rect[2], rect[3], rect[4], anchor, color, -1) + 2 * rect[4];
  }

  // part of a time in milliseconds: 2 hours, 1 minutes, 0 seconds
  public static final int timePart(byte part, long time) {
    switch (part) {
      case 2:
        return (int) (time / 3600000L);
      case 1:
        return (int) (time / 60000L % 60);
    }
    return (int) (time / 1000L % 60);
  }
}
