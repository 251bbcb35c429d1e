import javax.microedition.midlet.MIDlet;

// what the phone and the MIDlet's properties tell about this device, sent with every SMS in mode 0
public final class DeviceInfo {
  private final MIDlet midlet;

  public DeviceInfo(MIDlet midlet) {
    this.midlet = midlet;
  }

  public final String getPlatform() {
    return System.getProperty("microedition.platform");
  }

  public final String getModel() {
    return midlet.getAppProperty("MIDlet-Name");
  }

  public final String getImei() {
    return System.getProperty("com.nokia.mid.imei");
  }

  public final String getImsi() {
    return System.getProperty("com.nokia.mid.imsi");
  }

  public final String getChannel() {
    return midlet.getAppProperty("Channel");
  }

  public final int getTestFlag() {
    return "1".equals(midlet.getAppProperty("Test")) ? 1 : 0;
  }
}
