import javax.microedition.lcdui.Graphics;

// A thing on the map. props: [3] state, [8] x, [9] y (pixels, feet = bottom centre), [15]/[16] spawn data.
// flags: 8 visible, 16 active, 8192 removed.
public class Actor {
    public static boolean blackout, redFlash, whiteFlash, frozen;
    public short[] props = new short[20];
    public short[] params;
    public int timer;
    public int flags;
    public Sprite sprite;
    public short anim;
    public short[] animState = new short[2];

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    public void setState(short state) {
        props[3] = state;
        timer = 0;
        updateState();
    }

    public void updateState() {
    }

    public void moveTo(short x, short y) {
        props[8] = x;
        props[9] = y;
    }

    public void render(Graphics g, int cameraX, int cameraY) {
        if (sprite != null && (flags & 8) != 0) {
            sprite.drawFrame(g, anim, animState, props[8] - cameraX, props[9] - cameraY, false);
        }
    }

    // {x, y, w, h} of the sprite frame standing on props[8], props[9]
    public short[] getBounds() {
        int w = sprite == null ? 16 : sprite.frameW;
        int h = sprite == null ? 16 : sprite.frameH;
        return new short[] {(short) (props[8] - w / 2), (short) (props[9] - h), (short) w, (short) h};
    }

    public final void setAnimation(short anim) {
        this.anim = anim;
        animState[0] = 0;
    }

    // every animation is one frame: done once it has been shown
    public boolean isAnimationDone() {
        return animState[0] > 0;
    }
}
