import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * wrapText and splitImages, which the help, the about text and the scene's tiles rest on.
 */
public class GameCanvasTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void wrapTextBreaksAtTheWidthAndAtNewlines() {
		int w = GameCanvas.smallFont.charWidth('W');
		// The character that reaches the width starts the next line; a newline is dropped.
		assertArrayEquals(new String[] { "WW", "WW", "W" },
				GameCanvas.wrapText("WWWWW", 3 * w));
		assertArrayEquals(new String[] { "ab", "cd" },
				GameCanvas.wrapText("ab\ncd", 1000));
		assertEquals(0, GameCanvas.wrapText("", 10).length);
	}

	@Test
	public void splitImagesCutsTilesInRowOrder() {
		int[] colours = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 };
		Image sheet = Image.createImage(32, 32);
		Graphics g = sheet.getGraphics();
		for (int i = 0; i < 4; i++) {
			g.setColor(colours[i]);
			g.fillRect(i % 2 * 16, i / 2 * 16, 16, 16);
		}

		Image[] tiles = GameCanvas.splitImages(sheet, 0, 16, 16);
		assertEquals(4, tiles.length);
		for (int i = 0; i < 4; i++) {
			assertEquals(16, tiles[i].getWidth());
			int[] corners = new int[2];
			tiles[i].getRGB(corners, 0, 1, 0, 0, 1, 1);
			tiles[i].getRGB(corners, 1, 1, 15, 15, 1, 1);
			assertEquals(colours[i], corners[0] & 0xffffff);
			assertEquals(colours[i], corners[1] & 0xffffff);
		}
	}
}
