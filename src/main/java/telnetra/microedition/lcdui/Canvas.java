/*
 * Lets an app canvas record the user's key presses as timed actions and replay them on a
 * background thread, with an editable settings form shown on the trigger key. Subclasses draw and
 * handle keys through the capitalized Paint and Key methods, while the platform callbacks here
 * record, dispatch the trigger, screenshot and countdown keys, and draw the countdown overlay.
 * Pressing the trigger after Create ends recording, turns the recorded vector into the action
 * array and builds the form. Settings and actions persist in a record store that loadRms and
 * saveRms read and write in one fixed record order.
 */
package telnetra.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {
	/**
	 * The trigger key, which the constructor may replace.
	 */
	public int key = KEY_STAR;
	/**
	 * Saves a screenshot, but only once the bot form exists.
	 */
	public int shotKey = KEY_POUND;
	/**
	 * Starts or stops the on-screen countdown, but only once the bot form exists.
	 */
	public int timerKey = KEY_NUM0;
	/**
	 * Null until the trigger key is first pressed; createBot and createClearBot replace it.
	 */
	private Form bot;
	private Command create,clear,run;
	Command stop;
	private Command back,save,load,clearGameRms;
	private TextField shotPath,timerField,toneDuration;
	private String shotPathString="E:/";
	private int timerInt = 60;
	TextField initPause;
	ChoiceGroup cycle;
	private int initPauseInt;
	private boolean cycleBoolean;
	private TextField[] actionField;
	private StringItem text;
	/**
	 * Filled while capturing; set to null once copied into action, so it holds data only between
	 * capture and form creation.
	 */
	private Vector actionVector;
	/**
	 * Replayed by the run thread; each entry is edited through the actionField at the same index.
	 */
	Action[] action;
	private boolean capture = false;
	/**
	 * Volatile because the replay thread polls it while the Stop command clears it on the UI
	 * thread.
	 */
	volatile boolean start = false;
	/**
	 * Time of the last recorded event, from which pause and hold durations are measured.
	 */
	private long timer = 0l;
	/**
	 * Only a release of this key records a hold.
	 */
	private int lastKey = 0;
	private boolean timerStarted = false;
	private static final String RMS_NAME = "BOT_RMS";
	
	/**
	 * Reads code.txt as the trigger key code, skipping CR and LF, so "57\r\n" gives 57. A read
	 * error or unparsable text keeps KEY_STAR.
	 */
	public Canvas() {
		InputStream is = getClass().getResourceAsStream("/telnetra/microedition/lcdui/code.txt");
		int codePoint = 0;
		StringBuffer stringBuffer = new StringBuffer();
		if(is != null) {
			try {
				while((codePoint = is.read()) != -1) {
					codePoint &= 0xFF;
					if(codePoint != 13 && codePoint != 10) {
						stringBuffer.append((char)codePoint);
					}
				}
				is.close();
			} catch (IOException ex) {
				return;
			}
			try {
				if(stringBuffer.length() != 0) {
					key = Integer.parseInt(stringBuffer.toString());
				}
			} catch(Exception e) {
			}
		}
	}	
	
	/**
	 * Shown when there is nothing to replay; offers only Create, Back, Load and game store
	 * clearing.
	 */
	private void createClearBot() {
		bot = new Form("botpage.example");
		bot.append("Ботов)) еще не создан!\nНажмите \"Создать\". После нажатия этой кнопки приложение начнет запоминать ваши действия. Завершив все необходимые действия, нажмите клавишу вызова Ботов)) для остановки записи и возвращения в данное меню.\nПишите мне вконтакт:author.example");
		create = new Command("Создать",Command.OK,0);
		back = new Command("Назад",Command.BACK,0);
		load = new Command("Загрузить из RMS",Command.ITEM,1);
		clearGameRms = new Command("Очистить Графику игры",Command.ITEM,2);
		bot.addCommand(create);
		bot.addCommand(back);
		bot.addCommand(load);
		bot.addCommand(clearGameRms);
		bot.setCommandListener(new MyCommandListener(this));
	}
	
	/**
	 * A non-empty actionVector gives the full form; otherwise, including after a failed or empty
	 * load, the empty form is built.
	 */
	private void createBot(boolean fromRms) {
		
		if(fromRms)
			loadRms();
		if(actionVector != null && actionVector.size() != 0) {
			bot = new Form("botpage.example");
			text = new StringItem("","Ботов)) остановлен");
			shotPath = new TextField("Путь сохранения скриншота",shotPathString,1024,TextField.ANY);
			timerField = new TextField("Таймер в секундах(отображается в игре, по истечению времени издается звуковой сигнал)",
			Integer.toString(timerInt),20,TextField.NUMERIC);
			toneDuration = new TextField("Длительность звукового сигнала(мс)",
			Integer.toString(MyTimer.toneDuration),8,TextField.NUMERIC);
			initPause = new TextField("Пауза перед стартом Ботова(мс)",
			Integer.toString(initPauseInt), 20,TextField.ANY);
			cycle = new ChoiceGroup("",Choice.MULTIPLE,
				new String[] {"Повторять действия циклически"},null);
			cycle.setSelectedFlags(new boolean[] {cycleBoolean});
			
			clear = new Command("Очистить",Command.ITEM,2);
			run = new Command("Запустить",Command.OK,0);
			stop = new Command("Остановить",Command.OK,1);
			back = new Command("Назад",Command.BACK,0);
			save = new Command("Сохранить в RMS",Command.ITEM,0);
			load = new Command("Загрузить из RMS",Command.ITEM,1);
			clearGameRms = new Command("Очистить Графику игры",Command.ITEM,2);
			
			bot.append(text);
			bot.append("\n"+
			"\n"+
			"Сделать скриншот - клавиша \"#\"\n"+
			"Запуск/остановка таймера - клавиша \"0\"\n");
			bot.append("\n");
			bot.append(shotPath);
			bot.append(timerField);
			bot.append(toneDuration);
			bot.append(" \n\n");
			bot.append(initPause);
			bot.append(cycle);
					
			
			action = new Action[actionVector.size()];
			actionVector.copyInto(action);
			// Dropping the vector means a later createBot(false) without a new capture builds the
			// empty form.
			actionVector.removeAllElements();
			actionVector = null;
		 	
			actionField = new TextField[action.length];
			for(int i = 0; i < actionField.length; i++) {
				switch(action[i].getType()) {
					case 0: // пауза
						actionField[i] = new TextField("Пауза(мс) ".concat(Integer.toString(i)),
						Integer.toString(action[i].getValue()),20,TextField.NUMERIC);
						break;
					case 1: // нажатие
						actionField[i] = new TextField("Код клавиши ".concat(Integer.toString(i)),
						Integer.toString(action[i].getValue()),8,TextField.ANY);
						break;
					case 2: // удерживание
						actionField[i] = new TextField("Удерживание клавиши(мс) ".concat(Integer.toString(i)),
						Integer.toString(action[i].getValue()),20,TextField.NUMERIC);
						break;
				}
				bot.append(actionField[i]);
			}
			
			bot.addCommand(run);
			bot.addCommand(clear);
			bot.addCommand(back);
			bot.addCommand(save);
			bot.addCommand(load);
			bot.addCommand(clearGameRms);
			bot.setCommandListener(new MyCommandListener(this));
		} else {
			createClearBot();
		}
	}
	
	/**
	 * Subclass hooks that do nothing by default; Paint also renders screenshots.
	 */
	protected void Paint(Graphics g) {
	}
	
	protected void KeyPressed(int keyCode) {
	}
	
	protected void KeyReleased(int keyCode) {
	}
	
	protected void KeyRepeated(int keyCode) {
	}
	
	/**
	 * Called by the timer key and by MyTimer when the countdown reaches zero.
	 */
	public void stopTimer() {
		timerStarted = false;
		if(MyTimer.timer != null) {
			MyTimer.timer.cancel();
			MyTimer.timer = null;
		}
	}
	
	public void keyPressed(int keyCode) {
		
		// Trigger and, once the form exists, screenshot and timer keys are not passed to
		// KeyPressed or recorded; every other key is. Replayed presses come through here too.
		if(keyCode == key) { // клавиша вызова бота
			if(capture) { /*капчер*/ capture = false; timer = 0l;
			lastKey = 0; createBot(false); } else if(bot == null) {/*меню*/ createBot(true);} goToBot();
		} else if(keyCode == shotKey && bot != null) {
		// скриншот экрана приложения
			int shotCounter = 0;
			// Only the subclass's Paint output is captured, so the countdown overlay from paint is
			// not in the shot.
			Image img = Image.createImage(getWidth(),getHeight());
			Paint(img.getGraphics());
			String path = "file:///".concat(shotPath == null ? shotPathString : shotPath.getString()).concat(
			"shot_");
			try {
				FileConnection fc;
				// Probes shot_0.bmp, shot_1.bmp and so on; if 0 and 1 exist, shot_2.bmp is created
				// through the still-open connection that reported it missing.
				for(;;) {
					fc = (FileConnection) Connector.open(path.concat(Integer.toString(shotCounter)).
					concat(".bmp"));
					if(!fc.exists()) {
						break;
					}
					shotCounter++;
					try {
						fc.close();
					} catch (Exception e) {
					}
				}
				// shotCounter - номер файла скриншота
				fc.create();
				OutputStream os = fc.openOutputStream();
				bmp.saveImage(img, os);
				try {
					os.close();
				} catch (Exception e) {
				}
				fc.close();
			} catch(IOException ioe) {
			}
		} else if(keyCode == timerKey && bot != null) {
			if(timerStarted)
				stopTimer();
			else {
				// MyTimer overwrites the static timer field, so any previous timer is cancelled
				// first.
				if(MyTimer.timer != null) {
				MyTimer.timer.cancel();
				MyTimer.timer = null; }
				String timer = timerField == null ? Integer.toString(timerInt) :
				timerField.getString();
				if(toneDuration != null)
					MyTimer.toneDuration = parse(toneDuration.getString(),MyTimer.toneDuration);
				new MyTimer(parse(timer,timerInt),this);
				timerStarted = true;
			}
		} else {
			if(capture) {
				lastKey = keyCode;
				// Records a pause of the time since the last event, then the press; the first
				// pause counts from the Create command.
				actionVector.addElement(new Action(0,
				(int)(System.currentTimeMillis() - timer)));
				actionVector.addElement(new Action(1,keyCode));
				timer = System.currentTimeMillis();
			}
			KeyPressed(keyCode);
		}
	}
	
	public void keyReleased(int keyCode) {
		// Any release resets the reference time, so the next pause counts from the release, not
		// the press.
		if(capture) {
			if(keyCode == lastKey)
				actionVector.addElement(new Action(2,
				(int)(System.currentTimeMillis() - timer)));
			timer = System.currentTimeMillis();
		}
		KeyReleased(keyCode);
	}
	
	public void keyRepeated(int keyCode) {
		KeyRepeated(keyCode);
	}
	
	/**
	 * Formats MyTimer.currentTime seconds: 3725 gives hours 1, minutes 62 - 60 = 2, seconds 3725 -
	 * 3600 - 120 = 5, so "01:02:05"; 59 gives "00:59" with no hour part.
	 */
	private String getTime() {
		StringBuffer time = new StringBuffer();
		int hours = MyTimer.currentTime / 60 / 60;
		int minuts = (MyTimer.currentTime / 60) - hours * 60;
		int seconds = MyTimer.currentTime - hours * 60 * 60 - minuts * 60;
			if(hours != 0) {
				if(hours < 10)
					time.append("0");
				time.append(Integer.toString(hours));
				time.append(":");
			}
			if(minuts < 10)
				time.append("0");
			time.append(Integer.toString(minuts));
			time.append(":");
			if(seconds < 10)
				time.append("0");
			time.append(Integer.toString(seconds));
		return time.toString();
	}
		
	/**
	 * Colour and font are restored so the subclass's next Paint sees its own settings.
	 */
	protected void paint(Graphics g) {
		Paint(g);
		if(timerStarted) {
		int color = g.getColor();
		g.setColor(255,0,0);
		Font font = g.getFont();
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
		g.drawString(getTime(),this.getWidth() - 10,0,Graphics.TOP | Graphics.RIGHT);
		g.setFont(font);
		g.setColor(color);
		font = null;
		}
	}	
	
	/**
	 * Does nothing unless Display.getDisplay has stored a display.
	 */
	private void goToBot() {
		if(Display.display != null)
			Display.display.setCurrent(bot);
	}
	
	private void goToApp() {
		if(Display.display != null) {
			Display.display.setCurrent(this);
			this.repaint();
			// Forces the app's frame to paint at once instead of waiting for the queue.
			this.serviceRepaints();
		}
	}
	
	private void checkState() {
		text.setText(start ? "Ботов запущен" : "Ботов)) остановлен");
	}
	
	/**
	 * Record 1 is the shot path, 2 the timer seconds, 3 the start pause, 4 one byte for the cycle
	 * flag, and 5 onward one action each as a type byte followed by decimal value text.
	 */
	private void loadRms() {
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(RMS_NAME,false);
				byte[] array = rs.getRecord(1);
				// An empty record reads as null and gives an empty path.
				shotPathString = array == null ? "" : new String(array);
				array = rs.getRecord(2);
				timerInt = Integer.parseInt(new String(array));
				array = rs.getRecord(3);
				initPauseInt = Integer.parseInt(new String(array));
				array = rs.getRecord(4);
				cycleBoolean = array[0] == 1;
				actionVector = new Vector();
				for(int i = 5; i <= rs.getNumRecords(); i++) {
					array = rs.getRecord(i);
					actionVector.addElement(
					new Action(array[0],Integer.parseInt(new String(array,1,array.length-1))));
				}
			} catch (RecordStoreNotFoundException e) {
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// открытое хранилище удалить нельзя
			if(rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
			}
			// Any read failure, such as unparsable text, discards the store and resets pause,
			// cycle and actions; values already read stay.
			try {
				RecordStore.deleteRecordStore(RMS_NAME);
			} catch (RecordStoreException ex) {
			}
			initPauseInt = 0;
			cycleBoolean = false;
			actionVector = null;
		}
	}
	
	private void saveRms() {
		try {
			// Recreating the store makes the new record IDs start at 1, matching the layout
			// loadRms expects.
			RecordStore.deleteRecordStore(RMS_NAME);
		} catch (RecordStoreException e) {
		}
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(RMS_NAME,true);
				byte[] array = shotPath.getString().getBytes();
				rs.addRecord(array,0,array.length);
				// Text that does not parse is stored as the previous value.
				array = Integer.toString(parse(timerField.getString(),timerInt)).getBytes();
				rs.addRecord(array,0,array.length);
				array = Integer.toString(parse(initPause.getString(),initPauseInt)).getBytes();
				rs.addRecord(array,0,array.length);
				array = new byte[1];
				array[0] = cycle.isSelected(0) ? (byte)1 : (byte)0;
				rs.addRecord(array,0,1);
				// A press of key 52 is stored as the byte 1 followed by the characters '5' and
				// '2'.
				for(int i = 0; i < action.length; i++) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					baos.write(action[i].getType());
					array = Integer.toString(action[i].getValue()).getBytes();
					baos.write(array,0,array.length);
					// array = action.getType() + action.getValue()						
					rs.addRecord(baos.toByteArray(),0,baos.toByteArray().length);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
				if(rs != null) {
					try {
						rs.closeRecordStore();
					} catch (Exception ex) {
					}
				}
			}
	}
	
	/**
	 * Text that does not parse, such as an emptied field, gives the fallback.
	 */
	private static int parse(String text,int fallback) {
		try {
			return Integer.parseInt(text);
		} catch(NumberFormatException nfe) {
			return fallback;
		}
	}
	
	/**
	 * Copies edited field text into the actions, keeping the old value where text does not parse;
	 * run and save need this first.
	 */
	private void updateBotActions() {
		for(int i = 0; i < action.length; i++)
			action[i].setValue(parse(actionField[i].getString(),action[i].getValue()));
	}
	
	
	/**
	 * Handles both forms' commands; createBot recreates the Command objects, so each comparison is
	 * against the current form's commands.
	 */
	public void myCommandAction(Command c, Displayable d) {
		if(c.equals(back)) {
			goToApp();
		} else if(c.equals(clear)) {
			bot.deleteAll();
			createClearBot();
			goToBot();
		} else if(c.equals(create)) {
			// Starting the timer here makes the first recorded pause the time from returning to
			// the app until the first key.
			actionVector = new Vector();
			capture = true;
			lastKey = 0;
			timer = System.currentTimeMillis();
			goToApp();
		} else if(c.equals(clearGameRms)) {
			// Deletes every record store visible to this suite except the bot's own, ignoring
			// failures.
			String[] gameRms = RecordStore.listRecordStores();
			if(gameRms != null)
				for(int i = 0; i < gameRms.length; i++)
					if(!gameRms[i].equals(RMS_NAME)) {
				try {
					RecordStore.deleteRecordStore(gameRms[i]);
				} catch (RecordStoreException rse) {
				}
			}
		} else if(c.equals(run)) {
			updateBotActions();
			bot.removeCommand(run);
			bot.addCommand(stop);
			start = true;
			checkState();
			goToApp();
			new Thread() {
				public void run() {
					// Read once per run, so form edits made during replay take effect on the next
					// run.
					boolean cycle = Canvas.this.cycle.isSelected(0);
					int initPause = parse(Canvas.this.initPause.getString(),initPauseInt);
					try {
						Thread.sleep(initPause);
					} catch (InterruptedException e) {
					}
					do {
					// start is checked before each action, so Stop takes effect after the current
					// sleep or press.
					for(int i = 0; i < action.length && start; i++) {
						switch(action[i].getType()) {
							case 0: // пауза
								try {
									Thread.sleep(action[i].getValue());
								} catch (InterruptedException e) {
								}
								break;
							case 1: // нажатие
								keyPressed(action[i].getValue());
								break;
							case 2: // удерживание
								// A hold is replayed as a sleep then a release of the preceding
								// press's key; a hold not directly after a press is skipped.
								if(i != 0 && action[i-1].getType() == 1) {
									try {
										Thread.sleep(action[i].getValue());
									} catch(InterruptedException ie) {
									}
									keyReleased(action[i-1].getValue());
								}
						}
					}
					} while(cycle && start);
					// Restores the Run command when the replay ends by itself or after Stop.
					myCommandAction(stop,null);
				}
			}.start();
		} else if(c.equals(stop)) {
			start = false;
			bot.addCommand(run);
			bot.removeCommand(stop);
			checkState();
		} else if(c.equals(save)) {
			// Saves the edited values, not only the ones last run.
			updateBotActions();
			saveRms();
		} else if(c.equals(load)) {
			// Rebuilds the form from the store, replacing unsaved edits.
			createBot(true);
			goToBot();
		}
	}	

}
