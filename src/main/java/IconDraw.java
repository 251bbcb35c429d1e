import javax.microedition.lcdui.Graphics;

public final class IconDraw {
  // the companion (援护) follows the hero
  public static boolean petEnabled = true;

  // animation `anim` standing at the bottom centre of (layout, element)
  public static final void drawAnimation(Graphics g, int anim, short[] state, int layout, int element) {
    short[] r = Camera.getRect(layout, element);
    Game.players[0].getSprite().drawFrame(g, anim, state, r[0] + r[2] / 2 - Camera.offsetX, r[1] + r[3] - Camera.offsetY, false);
  }
}
