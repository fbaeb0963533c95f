package unnamed;

import uclient.Main.c;

/**
 * Holds the running game canvas, so that UMidlet.destroyApp can set its quit flag.
 */
public class bf
{
  public static c a;
}
