/*
 * Passes every command from the bot forms to Canvas.myCommandAction, which dispatches it by
 * comparing against its own Command fields.
 */
package telnetra.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MyCommandListener implements CommandListener {
	private Canvas canvas;

	public MyCommandListener(Canvas canvas) {
		this.canvas = canvas;
	}
	
	public void commandAction(Command c, Displayable d) {
		canvas.myCommandAction(c,d);
	}
}
