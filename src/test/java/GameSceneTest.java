/*
 * Each test enters the game through the real canvas by setting the main menu's selectedIndex and
 * pressing -6, then checks the hero's column and row fields and pixels of the emulator's frame.
 * Tile centres sit at column × 16 + 8, so column 1 row 1 is read at (24, 24). The tests share one
 * running game, record store S1 and settings store ST, and their order is not fixed. For that
 * reason each test restores what it changes and returns through backToMainMenu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the scene: new game, save and load game, and the game menu. Each starts on the main
 * menu and ends there.
 */
public class GameSceneTest {
	/**
	 * Colours the tests expect at tile centres on the map from commonPak.
	 */
	static final int FLOOR = 0x808060, WALL = 0x404040, HERO = 0x00c0ff;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Waits for state 1 because a scene left by the previous test may still be switching back.
	 */
	@Before
	public void onTheMainMenu() throws Exception {
		Phone.waitFor(() -> GameCanvas.state == 1);
	}

	/**
	 * Item 0 starts a new game and item 1 loads the save; either way state 2 means the scene is
	 * running.
	 */
	private static GameScene enter(int item) {
		iApp.canvas.selectedIndex = item;
		Phone.press(-6);
		assertEquals(2, GameCanvas.state);
		return GameCanvas.scene;
	}

	/**
	 * 返回主菜单 is the last item of the game menu: up wraps to it.
	 */
	private static void backToMainMenu() {
		// -7 opens the game menu and resets its selection to 0.
		Phone.press(-7);
		Phone.press(-1);
		Phone.press(-6);
		assertEquals(1, GameCanvas.state);
	}

	@Test
	public void newGameWalksOnFloorAndStopsAtWalls() throws Exception {
		final GameScene scene = enter(0);
		assertEquals(1, scene.heroX);
		assertEquals(1, scene.heroY);
		Phone.waitForPixel(24, 24, HERO);
		Phone.waitForPixel(8, 8, WALL);
		Phone.waitForPixel(40, 40, FLOOR);

		// Row 0 above the start is wall, so the step vibrates and heroY stays 1.
		Phone.press(-1);// the wall above
		assertEquals(1, scene.heroY);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(2, scene.heroY);
		Phone.waitForPixel(24, 40, HERO);

		// Held, the key steps each frame until the wall.
		iApp.canvas.keyPressed(-4);
		// With no release, stepX stays 1 and updateScene steps once a frame.
		Phone.waitFor(() -> scene.heroX == 6);
		// Gives further frames the chance to step, so the check below proves the step past column
		// 6 is blocked.
		Thread.sleep(300);
		iApp.canvas.keyReleased(-4);
		assertEquals(6, scene.heroX);
		Phone.waitForPixel(104, 40, HERO);

		backToMainMenu();
	}

	@Test
	public void savedPlaceComesBackWithLoadGame() throws Exception {
		GameScene scene = enter(0);
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(-7);
		// One down from 继续游戏 selects item 1.
		Phone.press(-2);// 保存进度
		Phone.press(-6);
		assertFalse(scene.menuOpen);
		// writeEntry strips the store name, leaving column 3 (1 plus two steps right) and row 1.
		assertArrayEquals(new byte[] { 3, 1 }, Phone.record("S1"));
		backToMainMenu();

		scene = enter(1);
		assertEquals(3, scene.heroX);
		assertEquals(1, scene.heroY);
		Phone.waitForPixel(56, 24, HERO);
		backToMainMenu();
	}

	@Test
	public void loadGameWithNoSaveStartsANewGame() throws Exception {
		try {
			// Throws when S1 is absent, which is ignored; either way no save exists.
			RecordStore.deleteRecordStore("S1");
		} catch (Exception e) {
		}
		GameScene scene = enter(1);
		assertEquals(1, scene.heroX);
		assertEquals(1, scene.heroY);
		backToMainMenu();
	}

	@Test
	public void gameMenuFlipsTheSettingsAndGoesBackToTheMainMenu()
			throws Exception {
		GameScene scene = enter(0);
		Phone.press(-7);
		assertTrue(scene.menuOpen);
		assertEquals(0, scene.gameMenu.selected);
		Phone.waitForPixel(30, 50, 0xfaaafa);// the menu's box

		// The game menu has a single column, so right does not move its selection, and the hero
		// stays put.
		Phone.press(-4);// goes to the menu, not the hero
		assertEquals(1, scene.heroX);
		Phone.press(-2);
		Phone.press(-2);// 声音
		Phone.press(-6);
		assertEquals(0, GameCanvas.soundEnabled);
		assertArrayEquals(new byte[] { 1, 0 }, Phone.record("ST"));
		Phone.press(-2);// 震动
		Phone.press(-6);
		assertEquals(0, GameCanvas.vibrateEnabled);
		assertArrayEquals(new byte[] { 0, 0 }, Phone.record("ST"));
		// Turns vibrate back on, then up to 声音 turns sound on, so ST ends at {1, 1} for later
		// tests.
		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-6);
		assertArrayEquals(new byte[] { 1, 1 }, Phone.record("ST"));

		Phone.press(-7);
		assertFalse(scene.menuOpen);
		Phone.waitForPixel(30, 50, FLOOR);

		backToMainMenu();
		Phone.waitForPixel(0, 0, MainMenuTest.TITLE);
		scene = enter(0);
		// A new game builds a new scene, so the hero is back at the map's start.
		assertEquals(1, scene.heroX);
	}
}
