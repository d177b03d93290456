/*
 * These tests build menus of "item0", "item1" and so on, apply key codes to them directly, and
 * read their selected, topRow, scrollTick, visibleRows and itemCount fields. Key codes 50, 53 and
 * 54 are the characters '2', '5' and '6', which MIDP uses for KEY_NUM2, KEY_NUM5 and KEY_NUM6.
 * Here those keys act as up, click and right, alongside the negative direction codes. The
 * selection and window numbers in each assertion come from stepping the menu one key at a time
 * from reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menu's moves, wrap, click, scroll and removeItem. A Menu loads its border from commonPak, so the
 * game runs first.
 */
public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static Menu menu(int count, int visibleRows, int columns) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = "item" + i;
		}
		Menu menu = new Menu(items, 0, 0, visibleRows, columns);
		// Starts with item 0 selected and row 0 at the top.
		menu.reset();
		return menu;
	}

	@Test
	public void downScrollsFromTheMiddleRowAndBothEndsWrap() {
		Menu menu = menu(6, 3, 1);
		int[] selected = new int[6], top = new int[6];
		for (int i = 0; i < 6; i++) {
			menu.onKey(-2);
			selected[i] = menu.selected;
			top[i] = menu.topRow;
		}
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 0 }, selected);
		// With six items and three visible rows, topRow is selected − 1, so the selected row is in
		// the middle. topRow stops at 3 (6 − 3) and goes back to 0 on the wrap.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 3, 0 }, top);

		menu.onKey(50);// 2: up from the top goes to the last row
		assertEquals(5, menu.selected);
		assertEquals(3, menu.topRow);
		menu.onKey(-1);
		menu.onKey(-1);
		assertEquals(3, menu.selected);
		// From 5 with topRow 3, going up to 4 keeps the window; going up to 3 lowers topRow to 2,
		// which keeps 3 in the middle.
		assertEquals(2, menu.topRow);
	}

	@Test
	public void leftAndRightMoveOnlyWithSeveralColumns() {
		// Four items in two columns make a 2 × 2 grid, where right moves 0, 1, 2, 3 in reading
		// order.
		Menu grid = menu(4, 2, 2);
		grid.onKey(-4);
		grid.onKey(54);// 6
		grid.onKey(-4);
		assertEquals(3, grid.selected);
		grid.onKey(-4);
		assertEquals(0, grid.selected);
		grid.onKey(-3);
		assertEquals(3, grid.selected);
		grid.onKey(-2);// down from the last row wraps to the top
		assertEquals(0, grid.selected);

		Menu column = menu(4, 2, 1);
		column.onKey(-4);
		column.onKey(-3);
		assertEquals(0, column.selected);
	}

	@Test
	public void aGridWrapsToItsLastItemAndKeepsTheSelectedRowInView() {
		// Fewer rows than the window: up and left from the first item go to the last item.
		Menu grid = menu(4, 3, 3);
		grid.onKey(-1);
		assertEquals(3, grid.selected);
		assertEquals(0, grid.topRow);
		grid.reset();
		grid.onKey(-3);
		assertEquals(0, grid.topRow);

		// Twelve items in three columns make four rows in a two-row window; four downs and four
		// ups must keep the selected row in view.
		Menu tall = menu(12, 2, 3);
		for (int i = 0; i < 8; i++) {
			tall.onKey(i < 4 ? -2 : -1);
			int row = tall.selected / 3;
			assertTrue(row >= tall.topRow && row < tall.topRow + 2);
		}
	}

	@Test
	public void clickTellsTheListenerTheSelectedIndexUnlessNotSelectable() {
		// -9 marks that the listener has not been called.
		final int[] clicked = { -9, -9 };
		Menu menu = menu(3, 3, 1);
		menu.setListener(new MenuListener() {
			public void onClick(Menu m, int row, int column) {
				clicked[0] = row;
				clicked[1] = column;
			}
		});
		menu.onKey(-2);
		menu.onKey(53);// 5
		// Down selects index 1, and '5' clicks it with row 0.
		assertArrayEquals(new int[] { 0, 1 }, clicked);

		menu.selected = 7;// past itemCount
		menu.onKey(-5);
		// The listener is still called, but it is given -1 instead of the out-of-range index.
		assertEquals(-1, clicked[1]);

		menu.selectable = false;
		menu.selected = 2;
		menu.onKey(-6);
		assertEquals(-1, clicked[1]);
		assertEquals(-1, new Menu(null, 0, 0, 3, 1).getSelected());
	}

	@Test
	public void scrollLiftsARowEachCellHeightAndStopsAtTheLastRow() {
		// Five items in three rows can scroll until row 2 (5 − 3) is at the top.
		Menu menu = menu(5, 3, 1);
		menu.scroll();
		assertEquals(0, menu.scrollTick);// not animated

		menu.animated = true;
		for (int i = 0; i < 15; i++) {
			menu.scroll();
		}
		assertEquals(15, menu.scrollTick);
		menu.scroll();
		// The sixteenth call lifts the text one row and restarts the tick count.
		assertEquals(0, menu.scrollTick);
		assertEquals(1, menu.topRow);
		for (int i = 0; i < 100; i++) {
			menu.scroll();
		}
		assertEquals(2, menu.topRow);
		assertEquals(0, menu.scrollTick);
	}

	@Test
	public void removeItemShiftsTheRestAndPullsTheWindowBack() {
		Menu menu = menu(4, 3, 1);
		menu.topRow = 1;
		menu.selected = 3;
		// Items after index 1 move up one place; with three items and three rows, topRow can only
		// be 0, and selection 3 follows its item to index 2.
		menu.removeItem(1);
		assertEquals(3, menu.itemCount);
		assertEquals("item2", menu.items[1]);
		assertEquals("item3", menu.items[2]);
		assertEquals(0, menu.topRow);
		assertEquals(2, menu.selected);

		// Fewer rows than the window: the window shrinks and the selection stays in it.
		menu.removeItem(0);
		// Two items are left, so the window shrinks to two rows and the selection moves from 2 to
		// 1 to stay in it.
		assertEquals(2, menu.visibleRows);
		assertEquals(1, menu.selected);
		assertEquals("item3", menu.items[1]);
	}

	@Test
	public void aGridPaintsNoItemPastItsCountAfterARemoval() {
		Menu removed = menu(5, 2, 3);
		removed.removeItem(4);
		assertArrayEquals(pixels(menu(4, 2, 3)), pixels(removed));
	}

	/**
	 * Paints the menu on a blank 128 × 128 image and returns its pixels, so two menus can be
	 * compared pixel for pixel.
	 */
	private static int[] pixels(Menu menu) {
		Image image = Image.createImage(128, 128);
		menu.paint(image.getGraphics());
		int[] rgb = new int[128 * 128];
		image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
		return rgb;
	}
}
