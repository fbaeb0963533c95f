package telnetra.microedition.lcdui;

/**
 * One step of the bot: type 0 is a pause in ms, 1 a key press with its key code, 2 a hold in ms.
 */
public class Action {
	private int type;
	private int value;
	
	public Action(int type,int value) {
		this.type = type;
		this.value = value;
	}
	
	public int getType() {
		return type;
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
}
