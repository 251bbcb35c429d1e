import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CMIDlet extends MIDlet {
  public static CMIDlet instance;

  protected void startApp() {
    if (instance != null) {
      return;
    }
    instance = this;
    Game canvas = new Game();
    new SmsPayment();
    DisplayManager.init(this, canvas);
    Display.getDisplay(this).setCurrent(canvas);
    new Thread(canvas).start();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    Game.running = false;
  }
}
