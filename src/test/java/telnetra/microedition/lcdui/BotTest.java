package telnetra.microedition.lcdui;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uclient.Main.GameCanvas;
import uclient.Main.Host;
import uclient.Main.UMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BotTest {
	@Before
	public void start() throws Exception {
		Host.start("memory",true);
		Host.received();
	}
	
	@After
	public void stop() throws Exception {
		Host.stop();
	}
	
	private static void key(int keyCode,final Class screen) {
		Host.key(keyCode);
		Host.waitFor(() -> screen.isInstance(Host.current()));
	}
	
	private static void command(String label,final Class screen) {
		Host.command(label);
		Host.waitFor(() -> screen.isInstance(Host.current()));
	}
	
	/** Records key 5 and opens the editor. */
	private static void record() throws Exception {
		key(Host.TRIGGER,Form.class);
		command("Создать",GameCanvas.class);
		Host.key(Canvas.KEY_NUM5);
		assertEquals("53",Host.received());
		key(Host.TRIGGER,Form.class);
	}
	
	private static void set(String label,String value) {
		((TextField) Host.item(label)).setString(value);
	}
	
	private static String get(String label) {
		return ((TextField) Host.item(label)).getString();
	}
	
	private static Object find(Class type) {
		Form form = (Form) Host.current();
		for(int i = 0; i < form.size(); i++)
			if(type.isInstance(form.get(i)))
				return form.get(i);
		return null;
	}
	
	private static boolean stopped() {
		return Host.findCommand("Запустить") != null &&
			((StringItem) find(StringItem.class)).getText().equals("Ботов)) остановлен");
	}

	@Test
	public void triggerFromCodeTxtOpensEmptyFormAndBackReturns() throws Exception {
		Host.key(Canvas.KEY_STAR);
		assertEquals("42",Host.received());
		key(Host.TRIGGER,Form.class);
		for(String label : new String[] {"Создать","Назад","Загрузить из RMS","Очистить Графику игры"})
			assertNotNull(label,Host.findCommand(label));
		command("Назад",GameCanvas.class);
	}
	
	@Test
	public void recordingGivesPausePressAndHold() throws Exception {
		record();
		assertEquals("53",get("Код клавиши 1"));
		Integer.parseInt(get("Пауза(мс) 0"));
		Integer.parseInt(get("Удерживание клавиши(мс) 2"));
	}
	
	@Test
	public void runWaitsStartPauseOnceRepeatsAndStops() throws Exception {
		record();
		set("Пауза(мс) 0","0");
		set("Удерживание клавиши(мс) 2","0");
		set("Пауза перед стартом","300");
		long before = System.currentTimeMillis();
		command("Запустить",GameCanvas.class);
		assertEquals("53",Host.received());
		assertTrue(System.currentTimeMillis() - before >= 300);
		UMidlet.sleep(100);
		key(Host.TRIGGER,Form.class);
		Host.waitFor(BotTest::stopped);
		// Stop is given while the replay sleeps: the emulator's command bar takes no two updates at once.
		set("Пауза(мс) 0","100");
		// an emptied start pause keeps the previous one, here 0
		set("Пауза перед стартом","");
		((ChoiceGroup) find(ChoiceGroup.class)).setSelectedIndex(0,true);
		command("Запустить",GameCanvas.class);
		assertEquals("53",Host.received());
		before = System.currentTimeMillis();
		assertEquals("53",Host.received());
		assertTrue(System.currentTimeMillis() - before < 300);
		key(Host.TRIGGER,Form.class);
		Host.command("Остановить");
		Host.waitFor(BotTest::stopped);
	}
	
	@Test
	public void saveLoadAndUnreadableStore() throws Exception {
		record();
		set("Путь","F:/");
		set("Таймер","30");
		set("Пауза перед стартом","5");
		set("Код клавиши 1","abc");
		((ChoiceGroup) find(ChoiceGroup.class)).setSelectedIndex(0,true);
		Host.command("Сохранить в RMS");
		final Object saved = Host.current();
		Host.command("Загрузить из RMS");
		Host.waitFor(() -> Host.current() != saved);
		assertEquals("F:/",get("Путь"));
		assertEquals("30",get("Таймер"));
		assertEquals("5",get("Пауза перед стартом"));
		assertEquals("53",get("Код клавиши 1"));
		assertTrue(((ChoiceGroup) find(ChoiceGroup.class)).isSelected(0));
		// emptied fields are saved as they read, or as the previous start pause, and load back
		set("Путь","");
		set("Пауза перед стартом","");
		final Object loaded = Host.current();
		Host.command("Сохранить в RMS");
		Host.command("Загрузить из RMS");
		Host.waitFor(() -> Host.current() != loaded);
		assertEquals("",get("Путь"));
		assertEquals("5",get("Пауза перед стартом"));
		
		RecordStore.deleteRecordStore("BOT_RMS");
		RecordStore rs = RecordStore.openRecordStore("BOT_RMS",true);
		rs.addRecord("E:/".getBytes(),0,3);
		rs.closeRecordStore();
		Host.command("Загрузить из RMS");
		Host.waitFor(() -> Host.findCommand("Создать") != null);
		assertEquals(Arrays.asList("bc"),Arrays.asList(RecordStore.listRecordStores()));
	}
	
	@Test
	public void clearGivesEmptyForm() throws Exception {
		record();
		Host.command("Очистить");
		Host.waitFor(() -> Host.findCommand("Создать") != null);
	}
	
	@Test
	public void clearGameRmsKeepsBotRms() throws Exception {
		key(Host.TRIGGER,Form.class);
		RecordStore.openRecordStore("BOT_RMS",true).closeRecordStore();
		RecordStore.openRecordStore("game",true).closeRecordStore();
		Host.command("Очистить Графику игры");
		assertEquals(Arrays.asList("BOT_RMS"),Arrays.asList(RecordStore.listRecordStores()));
	}
	
	@Test
	public void screenshotWritesNextFreeBottomUpBmp() throws Exception {
		File folder = new File(System.getProperty("user.home"),".microemulator/filesystem/E:");
		folder.mkdirs();
		for(File old : folder.listFiles())
			old.delete();
		Host.send("shot");
		Host.waitFor(() -> Host.screen().equals("shot\n"));
		Host.key(Canvas.KEY_POUND);
		assertEquals("35",Host.received());
		key(Host.TRIGGER,Form.class);
		command("Назад",GameCanvas.class);
		Host.key(Canvas.KEY_POUND);
		Host.key(Canvas.KEY_POUND);
		final File second = new File(folder,"shot_1.bmp");
		Host.waitFor(() -> second.length() > 0);
		byte[] bmp = Files.readAllBytes(new File(folder,"shot_0.bmp").toPath());
		int width = Host.current().getWidth(), height = Host.current().getHeight();
		assertEquals("BM",new String(bmp,0,2));
		assertEquals(bmp.length,(bmp[2] & 255) | (bmp[3] & 255) << 8 | (bmp[4] & 255) << 16);
		assertEquals(54 + width * height * 4,bmp.length);
		// the bottom row comes first and is blank; the last rows hold the text drawn at the top
		for(int i = 54; i < 54 + width * 4; i++)
			assertEquals(-1,bmp[i]);
		int dark = 0;
		for(int i = bmp.length - width * 4 * 20; i < bmp.length; i += 4)
			if(bmp[i] == 0)
				dark++;
		assertTrue(dark > 0);
	}
	
	@Test
	public void timerCountsDownWithHoursStopsAtZeroAndOnKey() throws Exception {
		key(Host.TRIGGER,Form.class);
		command("Назад",GameCanvas.class);
		Host.key(Canvas.KEY_NUM0);
		Host.waitFor(() -> Host.screen().equals("00:59\n"));
		Host.key(Canvas.KEY_NUM0);
		Host.waitFor(() -> Host.screen().equals(""));
		record();
		set("Таймер","3601");
		command("Назад",GameCanvas.class);
		Host.key(Canvas.KEY_NUM0);
		Host.waitFor(() -> Host.screen().equals("01:00:00\n"));
		key(Host.TRIGGER,Form.class);
		set("Таймер","1");
		set("Длительность","10");
		command("Назад",GameCanvas.class);
		// the first press stops the running countdown, the second starts one from 1
		Host.key(Canvas.KEY_NUM0);
		Host.key(Canvas.KEY_NUM0);
		Host.waitFor(() -> MyTimer.timer == null && Host.screen().equals(""));
	}
}
