package uclient.Main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import telnetra.microedition.lcdui.Canvas;

import unnamed.Game;

/**
 * The game's canvas: a line-based connection to the game server, whose lines it shows. It draws and
 * reacts only through the hooks Paint and KeyPressed, under the bot's overlay.
 */
public class GameCanvas extends Canvas implements Runnable
{
  /**
   * Once set, the connection ends.
   */
  public boolean quit;
  private String address;
  private StreamConnection connection;
  private OutputStream out;
  private boolean connected, lost;
  private Vector lines = new Vector();

  public GameCanvas(String address)
  {
    this.address = address;
    Game.canvas = this;
    // Full screen, the soft keys come to the game as keys.
    setFullScreenMode(true);
  }

  /**
   * Connects on a thread of its own.
   */
  public void connect()
  {
    new Thread(this).start();
  }

  public void run()
  {
    try
    {
      connection = (StreamConnection) Connector.open("socket://" + address);
      out = connection.openOutputStream();
      InputStream is = connection.openInputStream();
      connected = true;
      send(UMidlet.userId + " " + UMidlet.partnerId + " " + UMidlet.platform + " " + UMidlet.imei + " " +
          UMidlet.versionString() + " " + UMidlet.appTag);
      repaint();
      // A blocked read does not see the quit flag, so this closes the connection once it is set.
      new Thread()
      {
        public void run()
        {
          while (!quit && !lost) UMidlet.sleep(100);
          close();
        }
      }.start();
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      int ch;
      while (!quit && (ch = is.read()) != -1)
      {
        if (ch == '\n')
        {
          lines.addElement(new String(line.toByteArray(), "UTF-8"));
          line.reset();
          repaint();
        } else if (ch != '\r')
        {
          line.write(ch);
        }
      }
    } catch (Exception e)
    {
    }
    lost = true;
    close();
    repaint();
  }

  private synchronized void close()
  {
    try
    {
      if (connection != null) connection.close();
    } catch (Exception e)
    {
    }
    connection = null;
  }

  /**
   * Does nothing while there is no open connection.
   */
  private void send(String line)
  {
    try
    {
      out.write((line + "\n").getBytes("UTF-8"));
      out.flush();
    } catch (Exception e)
    {
    }
  }

  protected void Paint(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0);
    Font font = g.getFont();
    if (lost || !connected)
    {
      g.drawString(UMidlet.langStrings[lost ? 1 : 0], 0, 0, Graphics.TOP | Graphics.LEFT);
      return;
    }
    int rows = getHeight() / font.getHeight();
    for (int i = Math.max(0, lines.size() - rows), y = 0; i < lines.size(); i++, y += font.getHeight())
      g.drawString((String) lines.elementAt(i), 0, y, Graphics.TOP | Graphics.LEFT);
  }

  protected void KeyPressed(int keyCode)
  {
    if (keyCode == UMidlet.keySoftRight)
    {
      UMidlet.instance.destroyApp(true);
    } else
    {
      send(Integer.toString(keyCode));
    }
  }
}
