/*
 * Counts down the static currentTime by one each second on a shared static Timer, repainting the
 * canvas each tick; at zero or below it plays a tone and stops the timer through the canvas.
 * Canvas reads currentTime to draw the remaining time.
 */
package telnetra.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.ToneControl;

public class MyTimer extends TimerTask {
	public static Timer timer;
	public static int currentTime;
	public static int toneDuration = 2000;
	private Canvas canvas;
	
	public MyTimer(int time,Canvas canvas) {
		timer = new Timer();
		currentTime = time;
		this.canvas = canvas;
		// The zero delay runs the first tick at once, so a 60-second timer shows 59 immediately.
		timer.scheduleAtFixedRate(this,0,1000);
	}
	
	public void run() {
		currentTime--;
		if(currentTime <= 0) {
			try {
				// Plays middle C at volume 100 for toneDuration milliseconds.
				Manager.playTone(ToneControl.C4, toneDuration, 100);
			} catch (MediaException me) {
			}
			canvas.stopTimer();
		}
		canvas.repaint();
	}
}
