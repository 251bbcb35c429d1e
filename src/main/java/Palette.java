import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The item and skill icon sheet "icons": 16x16 icons, left to right then top to bottom.
public final class Palette {
  private final Image image = ImageLoader.createImage("icons", false);

  // icon `frame` centred at x,y (arg: the callers pass 0)
  public final void drawFrame(Graphics g, int frame, int arg, int x, int y, boolean flip) {
    int columns = image.getWidth() / 16;
    g.drawRegion(image, frame % columns * 16, frame / columns * 16, 16, 16, flip ? 2 : 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
}
