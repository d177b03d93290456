/*
 * Runs a full-screen game as a small state machine: the constructor starts a thread that calls
 * tick once per frameDelay milliseconds, and key events and paint branch on the static state byte.
 * The title state shows a splash image until introTicks passes 25. loadGame then opens the two pak
 * loaders and switches to the menu. Picking a menu entry either builds a GameScene and moves to
 * the game state, or shows the help or about text in a scrolling Menu. The vibration and sound
 * flags are bytes kept in record 1 of the "ST" record store and rewritten whenever a setter
 * changes them.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Holds STATE_TITLE, STATE_MENU, STATE_GAME, STATE_MENU + 2 (help text) or STATE_MENU + 3
	 * (about text); enterScene briefly sets -1, which no switch case handles.
	 */
	public static byte state;// 游戏状态

	private Thread gameThread;
	
	/**
	 * Frame period in milliseconds used by run; start overwrites it, and the constructor passes
	 * 80.
	 */
	public int frameDelay = 1000;

	public boolean stopped = true;

	private static final int STATE_TITLE = 0;
	private static final int STATE_MENU = 1;
	private static final int STATE_GAME = 2;

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	private static Sound sound;

	/**
	 * Counts title-state ticks; the test compares the value before the increment, so loadGame runs
	 * on the 27th tick, about 2.2 s at 80 ms frames.
	 */
	public static int introTicks;

	/**
	 * Passed to GameScene; set true only when the load entry finds a non-empty "S1" pak.
	 */
	public boolean hasSave;

	public Image titleImage;
	public Image downArrowImage;
	public Image upArrowImage;

	public Image splashImage;

	public int selectedIndex;

	/**
	 * Offset used to bob the menu arrows, advanced once per menu paint.
	 */
	public int animFrame;

	/**
	 * 1 enables and 0 disables; stored as byte 0 of the settings record.
	 */
	public static byte vibrateEnabled;

	/**
	 * 1 enables and 0 disables; stored as byte 1 of the settings record.
	 */
	public static byte soundEnabled;

	/**
	 * Name last passed to playSound; a later call with the same name replays the existing Sound
	 * instead of reading and rebuilding it.
	 */
	public String currentSoundName = " ";

	public Menu helpMenu, aboutMenu;

	public static GameScene scene;

	public GameCanvas() {
		// The frame thread starts before the settings and splash load, so early ticks run in state
		// 0 (the title) while splashImage is still null, which paint skips.
		setLights(100);

		start(80);

		try {
			// Opens the store, creating it if needed; when records exist, record 1 is read as the
			// two flag bytes, vibration first and sound second.
			RecordStore rs = RecordStore.openRecordStore("ST", true);
			if (rs.getNumRecords() > 0) {
				byte[] vals = new byte[2];
				vals = rs.getRecord(1);
				vibrateEnabled = vals[0];
				soundEnabled = vals[1];

			} else {
				// First run: both options default to on and the two-byte record is added, becoming
				// record 1 of the new store.
				soundEnabled = 1;
				vibrateEnabled = 1;
				byte[] vals = new byte[2];
				vals[0] = vibrateEnabled;
				vals[1] = soundEnabled;
				rs.addRecord(vals, 0, 2);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		// Runs even when the store failed; loadSplash also sets the title state.
		loadSplash();

	}

	public void setVibrate(boolean v) {
		if (v) {
			vibrateEnabled = 1;
		} else {
			vibrateEnabled = 0;
		}
		saveSettings();
	}

	/**
	 * Sets light 0 to level b; exceptions from the device call are dropped.
	 */
	public void setLights(int b) {
		try {
			DeviceControl.setLights(0, b);
		} catch (Exception e) {
		}
	}

	public void setSound(boolean s) {
		if (s) {
			soundEnabled = 1;
			// Turning sound on replays the last requested sound by name.
			playSound(currentSoundName);
		} else {
			soundEnabled = 0;
			stopSound();
		}
		saveSettings();
	}

	/**
	 * Overwrites record 1 with both flag bytes; any error is dropped and the stored values stay as
	 * they were.
	 */
	private void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ST", true);
			byte[] vals = new byte[2];
			vals[0] = vibrateEnabled;
			vals[1] = soundEnabled;

			rs.setRecord(1, vals, 0, 2);

			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Reached through the star key on the menu; entries are fetched with 1-based indices 1 to size
	 * and each is handed to PakReader.writeEntry.
	 */
	public void unpackResources() {
		PakReader pak = new PakReader();
		pak.open("PAK");
		int count = pak.size();

		for (int i = 0; i < count; i++) {
			PakReader.writeEntry(pak.entry(i + 1));
		}
	}

	/**
	 * Title ignores keys; the menu moves or acts on the selection; the game forwards to the scene;
	 * help and about forward to their Menu and return to the menu on soft key -6 or -7.
	 */
	public void keyPressed(int keyCode) {
		switch (state) {
		case STATE_TITLE: {
			break;
		}

		case STATE_MENU: {
			switch (keyCode) {
			case -1:// 上方向键
			case KEY_NUM2: {
				// Up wraps from the first entry to the last; e.g. with 5 entries index 0 becomes
				// 4.
				if (selectedIndex > 0) {
					selectedIndex--;
				} else {
					selectedIndex = Assets.menuItems.length - 1;
				}
				break;
			}

			case -2:// 下方向键
			case KEY_NUM8: {
				// Down wraps from the last entry back to index 0.
				if (selectedIndex < Assets.menuItems.length - 1) {
					selectedIndex++;
				} else {
					selectedIndex = 0;
				}
				break;
			}

			case -6:// 左功能键
			case KEY_NUM5: {
				switch (selectedIndex) {
				case 0: {// 新游戏

					hasSave = false;
					enterScene();
					break;
				}

				case 1: {// 读取存档
					// A save counts as present only if the "S1" pak reports at least one entry;
					// the scene is entered either way, and hasSave tells GameScene whether to
					// load.
					PakReader r = new PakReader();
					r.open("S1");
					if (r.size() <= 0) {
						hasSave = false;
					} else {
						hasSave = true;
					}
					r.close();
					enterScene();
					break;
				}

				case 2: {// 帮助

					// The text is wrapped to the screen width minus 20 (108 on the 128-pixel
					// screen) and shown in a non-selectable, auto-scrolling Menu.
					helpMenu = createMenu(wrapText(
									"        - 新月幻想 -\n\n" +
									"       美丽的小村庄，失忆的女主角妮丽莎带着自己的勇敢和善良，踏上了寻找身世的路，揭开新月女神石化之谜...\n\n" +
									"   - 场景下载说明 -\n" +
									"     游戏过程中将下载部分游戏场景，请开通GPRS服务，并设置好网络连接。\n\n"
									+ "        - 按键说明 -\n" +
									" \n移动：\n    方向键 或 2,4,6,8\n"
									+ "\n确定：\n    左功能键 或 5\n\n" +
									"取消及游戏菜单：\n    右功能键\n", iApp.width - 20));

					state = STATE_MENU + 2;
					break;
				}

				case 3: {// 关于游戏

					aboutMenu = createMenu(wrapText(""
									+ "        - 新月幻想 -\n\n"
									+ "版本号：1.0.0\n"
									+ "远航-中国地区发行\n"
									+ "客服email：\nsupport@yuanhang.example\n"
									+ "http://games.yuanhang.example\n"
									+ "客服电话：\n010－12345678;\n"
									+ "13000000000\n"
									+ "\n北京晨星工作室\nDAWNSTAR版权所有\n"
									+ "公司网址：\nwww.dawnstar.example\n", iApp.width - 20));

					state = STATE_MENU + 3;

					break;
				}

				case 4: {// 退出游戏

					iApp.quit();
					break;
				}
				}

				// Repaints at once so the new state or selection shows before the handler returns.
				repaint();
				serviceRepaints();
				break;
			}

			case KEY_STAR: {
				unpackResources();
				break;
			}

			}
			break;
		}

		case STATE_GAME: {
			scene.onKey(keyCode);
			break;
		}

		case STATE_MENU + 2: {
			helpMenu.onKey(keyCode);
			// The Menu object is kept, but choosing help again builds a new one that starts from
			// the top.
			if (keyCode == -7 || keyCode == -6) {
				state = STATE_MENU;
			}
			repaint();
			break;
		}

		case STATE_MENU + 3: {
			aboutMenu.onKey(keyCode);
			if (keyCode == -7 || keyCode == -6) {
				state = STATE_MENU;
			}
			repaint();
			break;
		}

		}
	}

	/**
	 * A 7-row, one-column text view at (-5, 5), wider than the screen, with white text, no border
	 * or selection, and automatic scrolling.
	 */
	public Menu createMenu(String[] lines) {
		Menu mm = new Menu(lines, -5, 5, 7, 1);
		mm.selectable = false;
		mm.drawBorder = false;
		mm.cellWidth = iApp.width + 12;
		mm.animated = true;
		mm.textColor = 0xffffff;
		return mm;
	}

	public void keyReleased(int keyCode) {
		switch (state) {
		case STATE_GAME: {
			scene.onKeyReleased(keyCode);
			break;
		}
		}
	}

	/**
	 * Title counts ticks toward loadGame; the menu repaints and waits for the paint; the game
	 * advances the scene; help and about move their text one scroll step and repaint.
	 */
	public void tick() {
		switch (state) {
		case STATE_TITLE:
			if (introTicks++ > 25) {
				loadGame();
			}
			repaint();
			break;
		case STATE_MENU:
			repaint();
			serviceRepaints();
			break;
		case STATE_GAME:
			scene.updateScene();
			break;
		case STATE_MENU + 2:
			helpMenu.scroll();
			repaint();
			break;
		case STATE_MENU + 3:
			aboutMenu.scroll();
			repaint();
			break;
		}
	}

	public void paint(Graphics g) {

		g.setFont(smallFont);

		switch (state) {
		case STATE_TITLE: {

			if (splashImage != null) {
				drawImage(g, splashImage, 0, 0);
			}
			break;
		}

		case STATE_MENU: {
			g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			String name = Assets.menuItems[selectedIndex];
			int nameWidth = textWidth(name);

			g.setColor(255, 255, 255);
			// Centres the selected name at y 85 with a black outline and white fill; e.g. a
			// 40-pixel name on the 128-pixel screen starts at x 45.
			drawOutlinedText(g, name, (iApp.width - nameWidth) / 2 + 1, 85, 0, 0, 0,
					255, 255, 255);
			// animFrame takes the values 1, 2, 3, 0 in turn, moving the up arrow down and the down
			// arrow up by the same amount, so both pulse toward the name.
			if (animFrame++ >= 3) {
				animFrame = 0;
			}
			if (upArrowImage != null) {
				g.drawImage(upArrowImage, (iApp.width - 9) / 2 + 1, 74 + animFrame,
						Graphics.LEFT | Graphics.TOP);
			}
			if (downArrowImage != null) {
				g.drawImage(downArrowImage, (iApp.width - 9) / 2 + 1, 103 - animFrame,
						Graphics.LEFT | Graphics.TOP);
			}

			break;
		}

		case STATE_GAME: {
			scene.draw(g);
			break;
		}

		case STATE_MENU + 2: {
			// The screen is cleared to black first because these Menus draw no border or
			// background.
			g.setColor(0);
			g.fillRect(0, 0, iApp.width, iApp.height);
			helpMenu.paint(g);
			break;
		}

		case STATE_MENU + 3: {
			g.setColor(0);
			g.fillRect(0, 0, iApp.width, iApp.height);
			aboutMenu.paint(g);
			break;
		}

		}
	}

	/**
	 * Static so any class can call it; when enabled, vibrates at level 100 for 100 ms and drops
	 * device errors.
	 */
	public static void vibrate() {
		if (vibrateEnabled == 0)
			return;

		try {
			DeviceControl.startVibra(100, 100);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the named resource from commonPak only when the name differs from the previous one;
	 * otherwise the current Sound is replayed.
	 */
	public void playSound(String filename) {
		if (soundEnabled == 0)
			return;

		if (filename.compareTo(currentSoundName) != 0) {
			byte[] data = iApp.commonPak.readBytes(filename);
			// The flag stays 0 while the old Sound is stopped and the new one built, so a
			// playSound or playSoundData call in that window returns early.
			soundEnabled = 0;

			if (sound != null) {
				sound.stop();
			}
			sound = null;
			// The old Sound is released and the heap collected before the new one is allocated, so
			// both need not be in memory at once.
			System.gc();
			sound = new Sound(data, 1);
			soundEnabled = 1;
		}
		currentSoundName = filename;

		try {
			sound.play(1);
		} catch (Exception e) {
		}
	}

	/**
	 * Always rebuilds the Sound from the given bytes and passes count to play; currentSoundName is
	 * left unchanged.
	 */
	public void playSoundData(byte[] data, int count) {
		if (soundEnabled == 0)
			return;
		soundEnabled = 0;
		if (sound != null) {
			sound.stop();
		}
		sound = null;
		System.gc();
		sound = new Sound(data, 1);
		soundEnabled = 1;
		try {
			sound.play(count);
		} catch (Exception e) {
		}
	}

	public static void stopSound() {
		if (sound != null) {
			sound.stop();
		}
	}

	/**
	 * The splash is read through Assets because the pak loaders are opened only later, in
	 * loadGame.
	 */
	public void loadSplash() {
		splashImage = Assets.loadImage("/s.i");
		repaint();
		state = STATE_TITLE;
	}

	/**
	 * Drops the splash and collects before opening both paks; the title and up-arrow images come
	 * from the main pak and the down arrow from the common pak.
	 */
	public void loadGame() {
		splashImage = null;
		System.gc();
		iApp.mainPak = new PakLoader("/ma.pak");
		iApp.commonPak = new PakLoader("/co.pak");

		titleImage = iApp.mainPak.loadImage("/main.i");
		downArrowImage = iApp.commonPak.loadImage("/ad.i");
		upArrowImage = iApp.mainPak.loadImage("/au.i");
		selectedIndex = 0;
		state = STATE_MENU;
	}

	/**
	 * Frees the menu images and the main pak before building the scene; commonPak stays open
	 * because playSound and Menu read from it.
	 */
	public void enterScene() {
		titleImage = null;
		downArrowImage = null;
		upArrowImage = null;
		iApp.mainPak = null;
		System.gc();

		// State -1 matches no case, so ticks, keys and paints do nothing while GameScene is built;
		// scene is assigned before state becomes STATE_GAME, so updateScene is never called on a
		// null scene.
		state = -1;
		scene = new GameScene(hasSave);
		System.gc();
		state = STATE_GAME;
	}

	/**
	 * Loops until stopped is set (start clears it); setting it ends the loop after the
	 * current frame. Each frame calls tick once, then spends the rest of frameDelay in scene.idle
	 * when in game.
	 */
	public void run() {
		while (stopped == false) {
			long t = System.currentTimeMillis();
			tick();
			while (System.currentTimeMillis() - t < frameDelay) {
				if (state == STATE_GAME) {
					scene.idle();
				}
				// Yielding during the busy wait gives other threads time while the frame's
				// remaining delay runs out.
				Thread.yield();
			}
			if (stopped) {
				break;
			}
		}
	}

	/**
	 * Sets the frame period, clears stopped and starts a new thread running run.
	 */
	public void start(int time) {
		frameDelay = time;
		stopped = false;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Sums per-character widths in smallFont; e.g. characters of widths 5, 6 and 5 give 16.
	 */
	public static int textWidth(String str) {
		int w = 0;
		for (int i = 0; i < str.length(); i++) {
			w += smallFont.charWidth(str.charAt(i));
		}
		return w;
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * The first colour is the outline, drawn four times at one-pixel offsets; the second is the
	 * fill drawn on top.
	 */
	public static void drawOutlinedText(Graphics g, String text, int px, int py,
			int outlineR, int outlineG, int outlineB, int fillR, int fillG, int fillB) {
		g.setColor(outlineR, outlineG, outlineB);
		g.drawString(text, px - 1, py, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, px + 1, py, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, px, py - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, px, py + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(fillR, fillG, fillB);
		g.drawString(text, px, py, Graphics.LEFT | Graphics.TOP);
	}

	// 按偏移量从整图中依次切出等大小的图块
	public static Image[] splitImages(Image src, int offset, int tileWidth,
			int tileHeight) {
		// Counts whole tiles per axis; e.g. a 64x32 source with 16x16 tiles gives 4 x 2 = 8 tiles.
		int numX = src.getWidth() / tileWidth;
		int numY = src.getHeight() / tileHeight;

		Image[] tiles = new Image[numX * numY];

		for (int i = 0; i < tiles.length; i++) {
			// Each tile starts as an image filled with ARGB 0, which is fully transparent.
			tiles[i] = DirectUtils.createImage(tileWidth, tileHeight, 0x0);
			int y = (offset / src.getWidth() * tileHeight);
			int x = offset % src.getWidth();

			// Drawing the whole source into the tile's graphics at (x, y) keeps only the part
			// inside the tile's bounds.
			tiles[i].getGraphics().drawImage(src, x, y, Graphics.LEFT | Graphics.TOP);
			offset -= tileWidth;
		}
		src = null;
		System.gc();
		return tiles;
	}

	/**
	 * Breaks a line when the summed width reaches w or at a newline. A newline is dropped;
	 * the character that reaches w starts the next line. Empty input gives an empty array.
	 */
	public static String[] wrapText(String s, int w) {
		int startIndex = 0;
		int lastIndex = 0;
		int wrapWidth = 0;

		Vector v = new Vector();

		// Same face, style and size as smallFont, so the widths agree with textWidth.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);

		for (int j = 0; j < s.length(); j++) {
			wrapWidth += font.charWidth(s.charAt(j));

			// E.g. with w 10 and every character 4 wide, "abcd" breaks when 'c' brings the sum to
			// 12, giving "ab"; 'c' then starts the next line with a width of 4, and the tail gives
			// "cd".
			if (wrapWidth >= w || s.charAt(j) == '\n') {
				lastIndex = j;
				v.addElement(new String(s.substring(startIndex, lastIndex)));
				startIndex = j;
				if (s.charAt(j) == '\n') {
					startIndex = j + 1;
				}
				// After a width break the breaking character's width seeds the new line; after a
				// newline the count restarts at 0.
				wrapWidth = startIndex == j ? font.charWidth(s.charAt(j)) : 0;
			}
		}
		// Adds the text after the last break, skipping the newline that caused it; with no break,
		// lastIndex stays 0 and the whole string becomes one line.
		if (lastIndex < s.length()) {
			if (s.charAt(lastIndex) == '\n') {
				lastIndex++;
			}
			v.addElement(new String(s.substring(lastIndex, s.length())));
		}

		String[] ss = new String[v.size()];
		for (int j = 0; j < v.size(); j++) {
			ss[j] = (String) (v.elementAt(j));
		}
		return ss;
	}
}
