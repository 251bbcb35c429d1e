/**
 * Stand-in for the QQ community SDK's event payload (a sign-in/social service that can't be had here).
 */
public final class Message {
    public int code;
    public String text;
}
