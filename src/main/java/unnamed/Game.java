package unnamed;

import uclient.Main.GameCanvas;

/**
 * Holds the running game canvas, so that UMidlet.destroyApp can set its quit flag.
 */
public class Game
{
  public static GameCanvas canvas;
}
