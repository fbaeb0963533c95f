/*
 * Keeps the first platform Display obtained through getDisplay so Canvas can switch between its
 * form and the app screen.
 */
package telnetra.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public class Display {
	public static javax.microedition.lcdui.Display display;
	
public static javax.microedition.lcdui.Display getDisplay(MIDlet midlet) {
	javax.microedition.lcdui.Display display = 
		javax.microedition.lcdui.Display.getDisplay(midlet);
	if(Display.display == null)
		Display.display = display;
	return display;
	}
}
