import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game in state 2: the hero on a tile map from commonPak, and the game menu that the right
 * soft key opens. GameCanvas does not repaint in this state, so the scene repaints the canvas
 * itself from idle when something changed.
 */
public class GameScene implements MenuListener {
	// Menu.paint's colour for a cell that is not selected.
	public static int itemColor = 0xffffff;

	private static final int TILE = 16;

	public Image[] tiles;
	public Image heroImage;

	// /m.map: width, height, start column, start row, then width x height tile numbers row by
	// row. Tile 0 is floor; any other tile blocks.
	public byte[] map;
	public int mapWidth, mapHeight;

	public int heroX, heroY;// 主角所在格

	// The step of the direction key that is held, 0 and 0 when none is.
	public int stepX, stepY;

	public Menu gameMenu;
	public boolean menuOpen;

	private boolean changed = true;

	/**
	 * With a save the hero stands where record 1 of store S1 says (column, row), else at the
	 * map's start.
	 */
	public GameScene(boolean hasSave) {
		tiles = GameCanvas.splitImages(iApp.commonPak.loadImage("/t.i"), 0,
				TILE, TILE);
		heroImage = iApp.commonPak.loadImage("/p.i");
		map = iApp.commonPak.readBytes("/m.map");
		mapWidth = map[0];
		mapHeight = map[1];
		heroX = map[2];
		heroY = map[3];

		if (hasSave) {
			PakReader r = new PakReader();
			r.open("S1");
			byte[] pos = r.entry(1);
			r.close();
			heroX = pos[0];
			heroY = pos[1];
		}

		gameMenu = new Menu(new String[] { "继续游戏", "保存进度", "声音", "震动",
				"返回主菜单" }, 20, 20, 5, 1);
		gameMenu.cellWidth = 80;
		gameMenu.setListener(this);

		iApp.canvas.playSound("/m.ott");
	}

	public void onKey(int keyCode) {
		changed = true;
		if (menuOpen) {
			// While the menu is open the keys go to it; the right soft key closes it.
			if (keyCode == -7) {
				menuOpen = false;
			} else {
				gameMenu.onKey(keyCode);
			}
			return;
		}

		switch (keyCode) {
		case -1:// 上方向键
		case Canvas.KEY_NUM2: {
			stepX = 0;
			stepY = -1;
			break;
		}
		case -2:// 下方向键
		case Canvas.KEY_NUM8: {
			stepX = 0;
			stepY = 1;
			break;
		}
		case -3:// 左方向键
		case Canvas.KEY_NUM4: {
			stepX = -1;
			stepY = 0;
			break;
		}
		case -4:// 右方向键
		case Canvas.KEY_NUM6: {
			stepX = 1;
			stepY = 0;
			break;
		}
		case -7: {// 右功能键: 游戏菜单
			gameMenu.reset();
			gameMenu.focus();
			menuOpen = true;
			return;
		}
		default:
			return;
		}
		step();
	}

	public void onKeyReleased(int keyCode) {
		stepX = 0;
		stepY = 0;
	}

	/**
	 * A held direction key steps once more each frame; the open menu is repainted so its cursor
	 * blinks.
	 */
	public void updateScene() {
		if (menuOpen) {
			changed = true;
		} else if (stepX != 0 || stepY != 0) {
			step();
		}
	}

	/**
	 * Steps onto floor only; against a wall or the map's edge the phone vibrates instead.
	 */
	private void step() {
		int x = heroX + stepX;
		int y = heroY + stepY;
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight
				|| map[4 + y * mapWidth + x] != 0) {
			GameCanvas.vibrate();
		} else {
			heroX = x;
			heroY = y;
			changed = true;
		}
	}

	public void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, iApp.width, iApp.height);
		for (int row = 0; row < mapHeight; row++) {
			for (int col = 0; col < mapWidth; col++) {
				GameCanvas.drawImage(g, tiles[map[4 + row * mapWidth + col]],
						col * TILE, row * TILE);
			}
		}
		GameCanvas.drawImage(g, heroImage, heroX * TILE, heroY * TILE);
		if (menuOpen) {
			gameMenu.paint(g);
		}
	}

	public void idle() {
		if (changed) {
			changed = false;
			iApp.canvas.repaint();
		}
	}

	public void onClick(Menu menu, int row, int column) {
		changed = true;
		switch (column) {
		case 0: {// 继续游戏
			menuOpen = false;
			break;
		}
		case 1: {// 保存进度: record 1 of store S1 holds the column, then the row
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			try {
				out.writeUTF("S1");
				out.writeByte(heroX);
				out.writeByte(heroY);
			} catch (Exception e) {
			}
			PakReader.writeEntry(bytes.toByteArray());
			menuOpen = false;
			break;
		}
		case 2: {// 声音
			iApp.canvas.setSound(GameCanvas.soundEnabled == 0);
			break;
		}
		case 3: {// 震动
			iApp.canvas.setVibrate(GameCanvas.vibrateEnabled == 0);
			break;
		}
		case 4: {// 返回主菜单
			GameCanvas.stopSound();
			iApp.canvas.loadGame();
			break;
		}
		}
	}
}
