import javax.microedition.lcdui.Graphics;

public final class FontUtil {
  public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
    ImageLoader.drawText(g, text, x, y, anchor, color, -1);
  }
}
