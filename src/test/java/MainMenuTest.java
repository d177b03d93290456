/*
 * These tests check the main menu through key presses, the canvas's fields and record stores. They
 * share one running game with the JVM's other tests, and JUnit sets no order among them. Because
 * of that, each test sets selectedIndex itself rather than relying on where an earlier test left
 * it. Settings store ST is shared too: a test that clears a flag sets it again before it ends, so
 * later tests find both flags on. Store PAK and stores A1 and A2 are created here and are left
 * behind afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main menu: start, moving, help, about, unpack and the settings.
 */
public class MainMenuTest {
	/**
	 * The splash's background, the title's colour at the top-left corner, and the arrows' yellow.
	 */
	static final int SPLASH = 0x203060, TITLE = 0x305030, ARROW = 0xffff00;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void startShowsSplashThenTheMenuAndStoresSettingsOn() throws Exception {
		// firstFrame is taken half a second in, while the splash is still showing.
		assertEquals(SPLASH, Phone.pixel(Phone.firstFrame, 64, 64));

		Phone.waitForPixel(0, 0, TITLE);
		Phone.waitForPixel(64, 80, ARROW);
		Phone.waitForPixel(64, 107, ARROW);
		Phone.waitFor(() -> Phone.shows(Phone.frame(), 0xffffff));// the item name
		// A first start stores both flags as on; byte 0 is vibrate and byte 1 is sound, as the
		// settings test shows.
		assertArrayEquals(new byte[] { 1, 1 }, Phone.record("ST"));
	}

	@Test
	public void upAndDownWrapAroundTheFiveItems() {
		GameCanvas canvas = iApp.canvas;
		canvas.selectedIndex = 0;
		Phone.press(-1);
		assertEquals(4, canvas.selectedIndex);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(0, canvas.selectedIndex);
		Phone.press(-2);
		Phone.press(-2);
		assertEquals("帮助", Assets.menuItems[canvas.selectedIndex]);
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(1, canvas.selectedIndex);
	}

	@Test
	public void helpScrollsWhiteOnBlackUntilASoftKey() throws Exception {
		showText(2, "新月幻想", -7);
	}

	@Test
	public void aboutScrollsWhiteOnBlackUntilASoftKey() throws Exception {
		showText(3, "版本号", -6);
	}

	private void showText(int item, String text, int back) throws Exception {
		iApp.canvas.selectedIndex = item;
		Phone.press(-6);
		// Help (item 2) opens state 3 and about (item 3) opens state 4.
		assertEquals(item + 1, GameCanvas.state);
		final Menu menu = item == 2 ? iApp.canvas.helpMenu : iApp.canvas.aboutMenu;
		// The text starts 8 pixels in (the menu's x of -5, plus 13).
		String all = "";
		for (int i = 0; i < menu.items.length; i++) {
			// Each wrapped line must fit on screen from its start at x = 8.
			assertTrue(8 + GameCanvas.textWidth(menu.items[i]) <= iApp.width);
			all += menu.items[i];
		}
		assertTrue(all.indexOf(text) >= 0);

		Phone.waitForPixel(0, 127, 0);
		Phone.waitFor(() -> Phone.shows(Phone.frame(), 0xffffff));
		// topRow rising shows that the text scrolls by itself.
		Phone.waitFor(() -> menu.topRow > 0);

		// Help leaves on -7 and about on -6; both must bring back state 1.
		Phone.press(back);
		assertEquals(1, GameCanvas.state);
	}

	@Test
	public void starUnpacksEveryEntryOfStorePak() throws Exception {
		// A1 starts with record {9}, so the check below shows that the unpacked entry replaces
		// record 1 instead of adding to it.
		RecordStore old = RecordStore.openRecordStore("A1", true);
		old.addRecord(new byte[] { 9 }, 0, 1);
		old.closeRecordStore();
		RecordStore pak = RecordStore.openRecordStore("PAK", true);
		byte[] first = entry("A1", new byte[] { 5, 6 });
		byte[] second = entry("A2", new byte[] { 7 });
		pak.addRecord(first, 0, first.length);
		pak.addRecord(second, 0, second.length);
		pak.closeRecordStore();

		// KEY_STAR runs every PAK record through writeEntry, creating A2 as well.
		Phone.press(Canvas.KEY_STAR);

		assertArrayEquals(new byte[] { 5, 6 }, Phone.record("A1"));
		assertArrayEquals(new byte[] { 7 }, Phone.record("A2"));
	}

	/**
	 * The layout writeEntry reads back: the store name as UTF, followed by the data.
	 */
	private static byte[] entry(String store, byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(store);
		out.write(data);
		return bytes.toByteArray();
	}

	@Test
	public void settingsAreStoredAndReadByTheNextStart() throws Exception {
		iApp.canvas.setSound(false);
		assertArrayEquals(new byte[] { 1, 0 }, Phone.record("ST"));
		iApp.canvas.setVibrate(false);
		assertArrayEquals(new byte[] { 0, 0 }, Phone.record("ST"));

		// A later start reads the stored flags back.
		GameCanvas.vibrateEnabled = 1;
		GameCanvas.soundEnabled = 1;
		new GameCanvas().stopped = true;
		assertEquals(0, GameCanvas.vibrateEnabled);
		assertEquals(0, GameCanvas.soundEnabled);
		Phone.waitFor(() -> GameCanvas.state == 1);
		// Puts ST back to {1, 1} for the other tests.
		iApp.canvas.setVibrate(true);
		iApp.canvas.setSound(true);
	}
}
