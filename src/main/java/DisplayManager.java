import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class DisplayManager
{
    /**主canvas实例*/
    public static GameCanvas            canvas         = null;
    /**管理器实例*/
    public static DisplayManager        instance       = null;

    public static boolean               ready          = false;
    public static int                   itemWidth      = 29;
    public static int                   itemHeight     = 140;

    public static String                status         = null;

    private DisplayManager(){
    }

    public static final void init(MIDlet midlet,Displayable nextScreen)
    {
        instance = new DisplayManager();
        canvas = new GameCanvas(midlet,Display.getDisplay(midlet),
            nextScreen,instance,320,240,-Math.abs( 6),-Math.abs( 7),itemWidth,itemHeight," ");
    }

    public static final void handlePointer(int x, int y)
    {
        Game.touched = true;
        canvas.onPointer(x,y);
    }
    
    //------------------------------------------------------------------------
    /**
     * 事件回调
     * 
     */
    public final void onEvent(int type, Message msg)
    {
        String tip = null;

        switch (type)
        {
            case 3:               //上传/发送消息的结果
            {
                int code;
                if ((code = msg.code) == 0)
                {
                    tip = msg.text;
                    break;
                }
                if (code == -1) tip = "上传失败";
                break;
            }

            case 6:
                tip = DisplayManager.canvas.getText();
                break;

            case 9:
            {
                DisplayManager.canvas.close();
                break;
            }

            case 12:
                tip = msg.text;
                break;

            default:
                break;
        }

        ready = true;
        status = tip;
    }
}
