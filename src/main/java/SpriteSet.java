import javax.microedition.lcdui.Graphics;

// Screen effects: an animation of a sprite at a screen position.
public final class SpriteSet {
  // [4] an effect a pending action waits for, [7] the world map's position marker
  public static SpriteSet[] effects = new SpriteSet[8];
  private Sprite sprite;
  private short anim;
  private int x;
  private int y;
  // frames the effect lasts, -1 = until removed
  private int life;
  private short[] state = new short[2];

  // owner: the callers pass null
  public static final void spawn(byte slot, Sprite sprite, short anim, int x, int y, Actor owner, byte life) {
    SpriteSet effect = new SpriteSet();
    effect.sprite = sprite;
    effect.anim = anim;
    effect.x = x;
    effect.y = y;
    effect.life = life;
    // A new effect replaces whatever the slot held; slot must be 0..7.
    effects[slot] = effect;
  }

  public final void draw(Graphics g) {
    sprite.drawFrame(g, anim, state, x, y, false);
  }

  public final boolean isFinished() {
    // With life -1 it never finishes; otherwise it finishes after life draws, because each draw
    // advances state[0].
    return life >= 0 && state[0] >= life;
  }
}
