import javax.microedition.lcdui.Font;

public final class Fonts {
  public static Font main = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
