import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One image cut left to right into frames of frameW x frameH; animation n shows frame n % frames.
public final class Sprite {
    public Image image;
    public int frameW, frameH;

    public Sprite(String image, int frameW, int frameH) {
        this.image = ImageLoader.createImage(image, false);
        this.frameW = frameW;
        this.frameH = frameH;
    }

    // map file record: UTF image name, byte frameW, byte frameH
    public static final Sprite load(DataInputStream in) throws IOException {
        return new Sprite(in.readUTF(), in.readByte(), in.readByte());
    }

    public final void release() {
        // drawFrame reads image, so a released sprite must not be drawn.
        image = null;
    }

    // the frames are always one image in memory: nothing to keep
    public final void setCached(boolean cached) {
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        // The frame wraps at the number of frames across the image. A 96 px image with frameW 32
        // holds 3 frames, so frame 4 is cut from x 32.
        g.drawRegion(image, frame % (image.getWidth() / frameW) * frameW, 0, frameW, frameH, transform, x, y, anchor);
    }

    // state[0] counts the frames the animation has been shown; x,y = bottom centre
    public final void drawFrame(Graphics g, int anim, short[] state, int x, int y, boolean flip) {
        state[0]++;
        // 33 is Graphics.BOTTOM | HCENTER, and 2 is Sprite.TRANS_MIRROR.
        drawFrame(g, anim, x, y, 33, flip ? 2 : 0);
    }
}
