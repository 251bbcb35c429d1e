import javax.microedition.lcdui.Graphics;

public final class ImageDraw {
  // text wrapped into the box (x, y, w, h), drawn from y + scroll and clipped to the box; returns the text height
  public static final int drawScrollText(Graphics g, String text, int scroll, int x, int y, int w, int h, int anchor, int color, int outline) {
    String[] lines = ImageLoader.wrapText(text, Fonts.main, w);
    int lineHeight = Fonts.main.getHeight();
    int lineX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
    g.setClip(x, y, w, h);
    for (int i = 0; i < lines.length; i++) {
      ImageLoader.drawText(g, lines[i], lineX, y + scroll + i * lineHeight, anchor, color, outline);
    }
    g.setClip(0, 0, 320, 240);
    return lines.length * lineHeight;
  }

  public static final void drawTextBox(Graphics g, String text, int spacing, int x, int y, int w, int h, int anchor, int color, int outline) {
    drawScrollText(g, text, spacing, x, y, w, h, anchor, color, outline);
  }
}
