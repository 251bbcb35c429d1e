import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class RecordStore2
{
  public static byte currentSlot = 1;
  public static byte[][] slots = new byte[3][];
  public static String[] slotNames = new String[3];
  public static byte[] data;
  private static DataOutputStream out;
  private static DataInputStream in;
  private static short x;
  private static short y;

  static {
    list();
  }

  private static void list() {
    for (int i = 0; i < 3; i++) {
      final byte[] b = slots[i] = read("RMS_YWGD_500_SEN", i + 1);
      slotNames[i] = "存档" + (i + 1) + (b == null ? " 空" : " 等级" + (b[6] << 8 | b[7] & 255) + " 地图" + b[3]);
    }
  }

  private static byte[] read(final String name, final int n) {
    try {
      final RecordStore rs = RecordStore.openRecordStore(name, false);
      final byte[] b = rs.getNumRecords() >= n ? rs.getRecord(n) : null;
      rs.closeRecordStore();
      return b == null || b.length == 0 ? null : b;
    } catch (Exception e) {
      return null;
    }
  }

  private static void write(final String name, final int n, final byte[] b) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, true);
      while (rs.getNumRecords() < n) {
        rs.addRecord(b, 0, 0);
      }
      rs.setRecord(n, b, 0, b.length);
    } catch (Exception e) {
    }
    try {
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public static final void save(final String name, final byte[] data) {
    write(name, 1, data);
  }

  public static final void saveSlot() {
    write("RMS_YWGD_500_SEN", currentSlot, build(0));
    write("RMS_YWGD_500_ROL", currentSlot, build(1));
    save("RMS_YWGD_500_PUB", data = build(2));
    list();
  }

  public static final void delete(final int slot) {
    write("RMS_YWGD_500_SEN", slot, new byte[0]);
    write("RMS_YWGD_500_ROL", slot, new byte[0]);
    list();
  }

  public static final void loadRecord(final String name, final int slot) {
    final byte[] b = read(name, slot);
    if (b != null) {
      final int kind = "SRP".indexOf(name.charAt(13));
      if (kind == 2) {
        data = b;
      }
      in = new DataInputStream(new ByteArrayInputStream(b));
      try {
        io(kind);
      } catch (IOException e) {
      }
    }
  }

  private static byte[] build(final int kind) {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    out = new DataOutputStream(bytes);
    try {
      io(kind);
    } catch (IOException e) {
    }
    out = null;
    return bytes.toByteArray();
  }

  // one routine writes (out != null) or reads (out == null) a record: SEN 0, ROL 1, PUB 2
  private static void io(final int kind) throws IOException {
    Hero h = Game.players[0];
    if (kind == 0) {
      if (out != null) {
        x = h.props[8];
        y = h.props[9];
      }
      Game.mapIndex = v(Game.mapIndex);
      v(out != null ? h.stats[0] : 0);
      x = (short)v(x);
      y = (short)v(y);
      bytes(Game.storyFlags);
      bytes(Game.switches);
      Game.playFrames = v(Game.playFrames);
    } else if (kind == 1) {
      if (out == null) {
        Game.players[0] = h = new Hero();
        h.props[8] = x;
        h.props[9] = y;
      }
      shorts(h.stats);
      shorts(h.bonusStats);
      h.gold = v(h.gold);
      h.exp = v(h.exp);
      h.expMax = v(h.expMax);
      h.items = items(h.items);
      h.equipment = items(h.equipment);
      for (int i = 0; i < h.skills.length; i++) {
        final Skill s = h.skills[i];
        s.level = v(s.level);
        s.learned = v(s.learned ? 1 : 0) != 0;
      }
      shorts(h.pet.stats);
      for (int i = 0; i < h.pet.skillEnabled.length; i++) {
        h.pet.skillEnabled[i] = v(h.pet.skillEnabled[i] ? 1 : 0) != 0;
      }
      for (int i = 0; i < h.records.length; i++) {
        h.records[i] = v(h.records[i]);
      }
      h.playTime = v(h.playTime);
    } else {
      MainMenu.storedItems = items(MainMenu.storedItems);
      MainMenu.storedEquipment = items(MainMenu.storedEquipment);
      for (int i = 0; i < French.values.length; i++) {
        French.values[i] = v(French.values[i]);
      }
    }
  }

  private static int v(final int value) throws IOException {
    if (out == null) {
      return in.readInt();
    }
    out.writeInt(value);
    return value;
  }

  private static void shorts(final short[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      a[i] = (short)v(a[i]);
    }
  }

  private static void bytes(final byte[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      a[i] = (byte)v(a[i]);
    }
  }

  // Items: count, then per item kind, template, data[] (an Item.create(kind, template) on reading)
  private static Hashtable items(final Hashtable t) throws IOException {
    final Hashtable r = new Hashtable();
    final Enumeration e = t.elements();
    for (int n = v(t.size()); n > 0; n--) {
      Item item = out != null ? (Item)e.nextElement() : null;
      final short kind = (short)v(item != null ? item.data[0] : 0);
      final short template = (short)v(item != null ? item.data[1] : 0);
      if (item == null) {
        item = Item.create(kind, template);
      }
      shorts(item.data);
      r.put(String.valueOf(item.id()), item);
    }
    return out != null ? t : r;
  }
}
