import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Plain stand-in for the QQ community SDK canvas (a sign-in/social service that can't be had here):
 * onPointer shows a page naming the entry asked for, its back soft key reports event 9 to the
 * DisplayManager, whose close() hands the display back to the game.
 */
public final class GameCanvas extends Canvas {
    private final Display display;
    private final Displayable next;
    private final DisplayManager listener;
    private final int backKey;
    private String text = "";

    public GameCanvas(MIDlet midlet, Display display, Displayable next, DisplayManager listener, int w, int h,
            int leftSoftKey, int rightSoftKey, int itemWidth, int itemHeight, String title) {
        this.display = display;
        this.next = next;
        this.listener = listener;
        this.backKey = rightSoftKey;
        setFullScreenMode(true);
    }

    public void onPointer(int x, int y) {
        text = y == 10 ? "社区" : "页面" + y;
        display.setCurrent(this);
    }

    public String getText() {
        return text;
    }

    public void close() {
        display.setCurrent(next);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == backKey) {
            listener.onEvent(9, null);
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0x202840);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString(text, getWidth() / 2, 100, Graphics.HCENTER | Graphics.TOP);
        g.drawString("返回", getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
