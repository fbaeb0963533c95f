/*
 * Entry point of the MIDlet. The constructor loads a 26-entry language table, then fills the
 * shared static fields: partner id, platform, a persisted user id and an IMEI read from vendor
 * system properties. It then shows a GameCanvas, detects the soft key codes and calls connect, in
 * that order. The static helpers (resource reading, line splitting, boxing caches, optional API
 * probes, sleep) are used by code elsewhere through these public statics.
 */
package uclient.Main;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import telnetra.microedition.lcdui.Canvas;

import unnamed.Game;
import unnamed.Settings;

public class UMidlet extends MIDlet
{

  public static UMidlet instance;
  public static Display display;
  public static String[] langStrings=null;

  public static String userId = null;
  public static String partnerId = "0";
  public static String platform = null;
  public static String imei;

  public static byte[] versionParts = {0, 0, 18};
  private static int buildNumber = 5;
  public static String appTag="4";

  public static final Boolean trueBoolean = new Boolean(true);
  public static final Boolean falseBoolean = new Boolean(false);
  /**
   * Size 1129 covers every value from -128 to 1000 inclusive, which is exactly the range boxInt
   * serves from the cache.
   */
  private static final Integer[] integerCache = new Integer[1129];

  static {
    // Index i holds i-128, so index 0 holds -128, index 128 holds 0 and index 1128 holds 1000.
    int value = -128;
    for (int i = 0; i < integerCache.length; ++i)
      integerCache[i] = new Integer(value++);
  }


  /**
   * These defaults stay in effect for any side that detectSoftKeys does not find.
   */
  public static int keySoftLeft=-6,keySoftRight=-7;

  public UMidlet()
  {
    instance=this;
    display = telnetra.microedition.lcdui.Display.getDisplay(this);

    // Lines past the end of lang.txt become empty strings, so no entry is null. A missing or
    // unreadable file gives "" from readResource, and then all 26 entries are empty.
    langStrings=new String[26];
    Vector lang=splitLines(readResource("/text/lang.txt"));
    for (int i=0;i<langStrings.length;i++)
    {
      if (i<lang.size())
      {
        langStrings[i]=(String) lang.elementAt(i);
      } else
      {
        langStrings[i]="";
      }
    }

    if (getAppProperty("partnerID")!=null)
    partnerId = getAppProperty("partnerID");

    platform = System.getProperty("microedition.platform");
    if (platform == null) platform = "";
    userId= Settings.getInstance().get(-1);
    // A null or empty stored value means no id exists yet, so one is generated and saved under the
    // same key -1.
    if (userId == null || userId.length() == 0)
    {
      // The id is "0." followed by year, month (zero-based, from Calendar), day, hour, minute and
      // second joined by underscores, and then Math.abs of a random int.
      StringBuffer sb = new StringBuffer();
      Random rand = new Random();
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date());
      sb.append(0).append('.');
      sb.append(cal.get(Calendar.YEAR)).append('_');
      sb.append(cal.get(Calendar.MONTH)).append('_');
      sb.append(cal.get(Calendar.DAY_OF_MONTH)).append('_');
      sb.append(cal.get(Calendar.HOUR_OF_DAY)).append('_');
      sb.append(cal.get(Calendar.MINUTE)).append('_');
      sb.append(cal.get(Calendar.SECOND)).append('_');
      sb.append(Math.abs(rand.nextInt()));
      userId = sb.toString();
      Settings.getInstance().set(-1,userId);
    }
    String[] allImeis = new String[]
        {
        "com.imei",
        "com.siemens.IMEI",
        "com.samsung.imei",
        "com.sonyericsson.imei",
        "IMEI",
        "com.motorola.IMEI",
        "com.nokia.mid.imei",
        "phone.imei",
        "com.nokia.IMEI",
        "com.nokia.mid.imei"
    };

  // Each name is tried as written and then lowercased, stopping at the first non-empty value. If
  // none matches, imei keeps the last lookup result, which is null or empty.
  for (int i = 0; i < allImeis.length; i++)
  {
    imei = System.getProperty(allImeis[i]);
    if (imei == null || imei.length() == 0)
      imei = System.getProperty(allImeis[i].toLowerCase());
    if (imei != null && imei.length() > 0)
        break;
  }
    // Soft key detection runs after the canvas is made current and before connect, so the key
    // codes are settled before the connection starts.
    GameCanvas m=new GameCanvas("game-server.example:4404");
    display.setCurrent(m);
    detectSoftKeys(m);
    m.connect();
  }

  private static void detectSoftKeys(Canvas m) {
    try {
      String[] classInFullScreen = new String[] {
          "com.nokia.mid.ui.FullCanvas",
          "com.siemens.mp.game.Light",
          "com.motorola.phonebook.PhoneBookRecord"
      };
      // left/right soft key codes, one pair per vendor class above
      int[] softKeys = {
          -6,
          -7,
          -1,
          -4,
          -21,
          -22
      };
      // Finding vendor class number outer selects the pair softKeys[2*outer] and
      // softKeys[2*outer+1]. For example, the Siemens class (outer=1) gives left -1 and right -4.
      for (int outer = 0; outer < classInFullScreen.length; outer++) {
        try {
          // изучаем ОСНОВНЫЕ КЛАССЫ
          Class.forName(classInFullScreen[outer]);
          keySoftLeft = softKeys[outer * 2];
          keySoftRight = softKeys[outer * 2 + 1];
          return;
        } catch (Throwable e) {
        }
      }

      // These may be SOFT KEYS
      try {
        // If key 21 is named as a soft key, 21 and 22 are taken as the left and right keys.
        String s = m.getKeyName(21).toUpperCase();
        if (s.indexOf("SOFT") >= 0) {
          keySoftLeft = 21;
          keySoftRight = 22;
          return;
        }
      } catch (Exception e) {
      }
      boolean // заполненны ли значения
          leftSet = false,
          rightSet = false;
      // Scans codes -127 to 126. A name containing SOFT and "1" sets left; otherwise one
      // containing "2" sets right. It returns once both are set, and an unmatched side keeps its
      // default.
      for (int i = -127; i < 127; i++) {
        // изучаем каждый из символов
        String textValue = null;
        try {
          textValue = m.getKeyName(i);
        } catch (Exception e) {
        }
        if (textValue != null) {
          textValue = textValue.toUpperCase();
        } else {
          continue;
        }
        if (textValue.indexOf("SOFT") >= 0) {
          if (textValue.indexOf("1") >= 0) {
            keySoftLeft = i;
            leftSet = true;
          } else if (textValue.indexOf("2") >= 0) {
            keySoftRight = i;
            rightSet = true;
          }
          if (leftSet && rightSet) {
            return;
          }
        }
      }
    } finally {
    }
  }

  public void startApp()
  {

  }
  public void pauseApp()
  {

  }


  public void destroyApp(boolean unconditional)
  {
    // Setting the canvas quit flag comes before the display is cleared and the MIDlet is reported
    // destroyed.
    Game.canvas.quit = true;
    display.setCurrent(null);
    notifyDestroyed();
  }

  /**
   * The leading "" makes the bytes print as numbers. With parts {0,0,18} and build 5 the result is
   * "0.0.18-5".
   */
  public static String versionString() {
    return "" + versionParts[0] + "." + versionParts[1] + "." + versionParts[2] +
        "-" + buildNumber;
  }

  /**
   * The resource must hold a single readUTF string, which has a two-byte length prefix. A missing
   * resource or any read error yields "".
   */
  public final String readResource(String fn)
  {
    try
    {
      InputStream is=getClass().getResourceAsStream(fn);
      if (is==null) return "";
      DataInputStream dis=new DataInputStream(is);
      String r=dis.readUTF();
      is.close();
      return r;
    } catch (Exception e)
    {

    }
    return "";
  }


  /**
   * Every '\r' is removed first, so "a\r\nb\n" becomes ["a","b"]. Blank lines between others yield
   * "" entries, a final newline adds no empty element, and an empty input gives an empty Vector.
   */
  public static Vector splitLines(String string)
  {
    Vector out=new Vector();
    StringBuffer sb=new StringBuffer(string.length());
    for (int i=0,len=string.length();i<len; i++)
    {
      char ch=string.charAt(i);
      if (ch!='\r')
      {
        sb.append(ch);
      }
    }
    string=sb.toString();
    int len=string.length();
    int index=0;
    for (int i=0; i<len; i++)
    {
      char ch=string.charAt(i);
      if (ch=='\n')
      {
        String s=string.substring(index,i);
        out.addElement(s);
        index=i+1;
      }
    }

    if (index<string.length())
    {
      String s=string.substring(index);
      out.addElement(s);
    }
    return out;
  }

  
  public static Boolean boxBoolean(boolean value) {
    return (value ? trueBoolean : falseBoolean);
  }

  /**
   * For example, 5 maps to integerCache[133], and the same instance is reused for it. 1001 or -129
   * allocates a new Integer.
   */
  public static Integer boxInt(int value) {
    return ( (value >= -128) && (value <= 1000)) ?
        integerCache[value + 128] : new Integer(value);
  }
  /**
   * Catching Throwable also turns class-loading errors into false, not only
   * ClassNotFoundException.
   */
  public static boolean hasFileApi() {
      try {
        Class.forName("javax.microedition.io.file.FileSystemRegistry");
        return true;
      } catch (Throwable e) {
        return false;
      }
    }

    public static boolean hasWireless() {
      try {
        Class.forName("javax.wireless.messaging.MessageConnection");
        return true;
      } catch (Throwable e) {
        return false;
      }
    }

  public static boolean hasDirectGraphics() {
      try {
        Class.forName("com.nokia.mid.ui.DirectGraphics");
        return true;
      } catch (Throwable e) {
        return false;
      }
    }

  /**
   * An interruption or other exception just ends the sleep early, and nothing is reported.
   */
  public static void sleep(long time){
    try {
      Thread.sleep(time);
    }catch (Exception e){}
  }


}
