package uclient.Main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet as the host does, plays the user on the host's side of the screen, and the game
 * server (game-server.example, which stubs/hosts points at this machine) on port 4404.
 */
public class Host {
  /** The bot's trigger key: the test resource code.txt holds "57\r\n". */
  public static final int TRIGGER = 57;
  private static ServerSocket server;
  public static Socket client;
  private static BufferedReader in;

  /**
   * Starts UMidlet with record stores "memory" or "file". Without a server, the caller waits for the
   * failed connection, so that it cannot reach the next test's server.
   */
  public static void start(String rms, boolean withServer) throws Exception {
    // A phone starts each MIDlet in a new VM; here the first MIDlet's display would stay kept.
    telnetra.microedition.lcdui.Display.display = null;
    if (withServer && server == null) server = new ServerSocket(4404, 50, InetAddress.getByName("127.0.0.1"));
    if (!withServer && server != null) {
      server.close();
      server = null;
    }
    Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--impl",
        "org.microemu.cldc.file.FileSystem", "uclient.Main.UMidlet"});
    if (withServer) {
      server.setSoTimeout(5000);
      client = server.accept();
      client.setSoTimeout(5000);
      in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
    }
    waitFor(() -> current() instanceof GameCanvas);
  }

  public static void stop() throws Exception {
    if (display() != null && current() != null) UMidlet.instance.destroyApp(true);
    if (client != null) client.close();
    client = null;
  }

  /** The next line that the game sent to the server. */
  public static String received() throws Exception {
    return in.readLine();
  }

  public static void send(String line) throws Exception {
    client.getOutputStream().write((line + "\n").getBytes("UTF-8"));
  }

  public static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  public static Displayable current() {
    return display().getCurrent();
  }

  public static void key(int keyCode) {
    DisplayAccess display = display();
    display.keyPressed(keyCode);
    display.keyReleased(keyCode);
  }

  /** Gives the current screen's command with this label, as the user's choice would. */
  public static void command(String label) {
    Command command = findCommand(label);
    if (command == null) fail("no command " + label + " on " + current());
    display().commandAction(command, current());
  }

  public static Command findCommand(String label) {
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command command = ((CommandUI) commands.elementAt(i)).getCommand();
      if (command.getLabel().equals(label)) return command;
    }
    return null;
  }

  /** The item of the current form whose label starts with this text. */
  public static Item item(String label) {
    Form form = (Form) current();
    for (int i = 0; i < form.size(); i++) {
      String itemLabel = form.get(i).getLabel();
      if (itemLabel != null && itemLabel.startsWith(label)) return form.get(i);
    }
    fail("no item " + label);
    return null;
  }

  /** The strings that the current screen draws, painted as the host paints it. */
  public static String screen() {
    final StringBuffer drawn = new StringBuffer();
    display().paint(new Graphics() {
      public Font getFont() {
        return Font.getDefaultFont();
      }

      public int getColor() {
        return 0;
      }

      public void setColor(int rgb) {
      }

      public void setColor(int red, int green, int blue) {
      }

      public void setFont(Font font) {
      }

      public void fillRect(int x, int y, int width, int height) {
      }

      public void drawString(String s, int x, int y, int anchor) {
        drawn.append(s).append('\n');
      }
    });
    return drawn.toString();
  }

  public static void waitFor(BooleanSupplier condition) {
    for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); UMidlet.sleep(20))
      if (System.currentTimeMillis() > end) fail("timed out");
  }
}
