package uclient.Main;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Game;
import unnamed.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UMidletTest {

  @After
  public void stop() throws Exception {
    System.clearProperty("com.samsung.imei");
    Host.stop();
  }

  @Test
  public void startReadsLanguageSettingsAndImeiThenConnects() throws Exception {
    System.setProperty("com.samsung.imei", "35123");
    Host.start("memory", true);
    assertEquals(26, UMidlet.langStrings.length);
    assertEquals("Нет связи с сервером", UMidlet.langStrings[1]);
    assertEquals("", UMidlet.langStrings[2]);
    assertTrue(UMidlet.userId.matches("0\\.\\d{4}(_\\d+){6}"));
    assertEquals(UMidlet.userId, Settings.getInstance().get(-1));
    assertEquals(UMidlet.userId + " 0 MicroEmulator-2.0 35123 0.0.18-5 4", Host.received());
  }

  @Test
  public void gameCanvasSendsKeysAndShowsServerLines() throws Exception {
    Host.start("memory", true);
    Host.received();
    Host.send("Привет");
    Host.waitFor(() -> Host.screen().equals("Привет\n"));
    Host.key(GameCanvas.KEY_NUM5);
    assertEquals("53", Host.received());
    Host.client.close();
    Host.waitFor(() -> Host.screen().equals(UMidlet.langStrings[1] + "\n"));
  }

  @Test
  public void gameCanvasShowsNoConnectionWithoutServer() throws Exception {
    Host.start("memory", false);
    Host.waitFor(() -> Host.screen().equals("Нет связи с сервером\n"));
  }

  @Test
  public void userIdComesBackOnNextStart() throws Exception {
    Host.start("file", true);
    String first = UMidlet.userId;
    Host.stop();
    Host.start("file", true);
    assertEquals(first, UMidlet.userId);
  }

  @Test
  public void exitEndsConnectionAndNotifiesHost() throws Exception {
    Host.start("memory", true);
    Host.received();
    MIDletBridge.getMIDletAccess().destroyApp(true);
    assertTrue(Game.canvas.quit);
    assertNull(Host.received());
    assertNull(MIDletBridge.getMIDletContext(UMidlet.instance));
  }

  @Test
  public void softKeysComeFromVendorClassFirstAndRightOneExits() throws Exception {
    Host.start("memory", true);
    assertEquals(-21, UMidlet.keySoftLeft);
    assertEquals(-22, UMidlet.keySoftRight);
    Host.key(-22);
    Host.waitFor(() -> Game.canvas.quit);
  }

  @Test
  public void callsForTheGame() throws Exception {
    Host.start("memory", true);
    assertEquals("0.0.18-5", UMidlet.versionString());
    assertEquals("", UMidlet.instance.readResource("/text/missing.txt"));
    assertSame(UMidlet.boxBoolean(true), UMidlet.boxBoolean(true));
    assertTrue(UMidlet.hasFileApi());
    assertFalse(UMidlet.hasWireless() || UMidlet.hasDirectGraphics());
    long before = System.currentTimeMillis();
    UMidlet.sleep(50);
    assertTrue(System.currentTimeMillis() - before >= 50);
  }

  @Test
  public void splitLinesDropsCarriageReturnsKeepsEmptyLinesAndNoFinalEmptyOne() {
    Vector lines = UMidlet.splitLines("a\r\n\nb\n");
    assertEquals(3, lines.size());
    assertEquals("a", lines.elementAt(0));
    assertEquals("", lines.elementAt(1));
    assertEquals("b", lines.elementAt(2));
    assertEquals(1, UMidlet.splitLines("c").size());
  }

  @Test
  public void boxIntCachesFromMinus128To1000() {
    assertSame(UMidlet.boxInt(-128), UMidlet.boxInt(-128));
    assertSame(UMidlet.boxInt(1000), UMidlet.boxInt(1000));
    assertEquals(1000, UMidlet.boxInt(1000).intValue());
    assertNotSame(UMidlet.boxInt(-129), UMidlet.boxInt(-129));
    assertNotSame(UMidlet.boxInt(1001), UMidlet.boxInt(1001));
    assertEquals(-129, UMidlet.boxInt(-129).intValue());
  }
}
