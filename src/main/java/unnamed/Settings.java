package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The game's settings, kept in the record store "bc", one record a key: the key as an int, then
 * the value in readUTF form. The store is opened for each call and closed again.
 */
public class Settings
{
  private static final String RMS_NAME = "bc";
  private static Settings instance;

  public static Settings getInstance()
  {
    if (instance == null) instance = new Settings();
    return instance;
  }

  /**
   * The value kept under key, or null when there is none.
   */
  public String get(int key)
  {
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore(RMS_NAME, false);
      int id = find(rs, key);
      if (id == 0) return null;
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
      dis.readInt();
      return dis.readUTF();
    } catch (Exception e)
    {
      return null;
    } finally
    {
      close(rs);
    }
  }

  public void set(int key, String value)
  {
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore(RMS_NAME, true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(key);
      dos.writeUTF(value);
      byte[] array = baos.toByteArray();
      int id = find(rs, key);
      if (id == 0) rs.addRecord(array, 0, array.length);
      else rs.setRecord(id, array, 0, array.length);
    } catch (Exception e)
    {
    } finally
    {
      close(rs);
    }
  }

  /**
   * The id of the record kept under key, or 0 when there is none (record ids start at 1).
   */
  private static int find(RecordStore rs, int key) throws Exception
  {
    RecordEnumeration re = rs.enumerateRecords(null, null, false);
    try
    {
      while (re.hasNextElement())
      {
        int id = re.nextRecordId();
        if (new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readInt() == key) return id;
      }
    } finally
    {
      re.destroy();
    }
    return 0;
  }

  private static void close(RecordStore rs)
  {
    try
    {
      if (rs != null) rs.closeRecordStore();
    } catch (Exception e)
    {
    }
  }
}
