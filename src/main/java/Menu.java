/*
 * Draws and navigates a scrolling grid of text items and optional icons. Items fill rows left to
 * right, columns to a row, and only visibleRows rows from topRow are painted. onKey moves selected
 * and topRow with wrap-around and reports the select keys to a MenuListener through notifyClick.
 * scroll gives the animated text views an automatic pixel scroll. The border, bar and cursor
 * images are static, loaded once from iApp.commonPak and shared by every instance; only the menu
 * in focusedMenu draws its cursor and hints.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
	public String[] items; // 菜单选项名字
	public String[] hints;
	public Image[] icons;

	public int x, y;// 坐标
	public int visibleRows;// 可见行
	public int columns;// 列数
	public MenuListener listener;// 点击监听器
	public int cellWidth;// 单元宽度
	public int cellHeight;// 单元高度
	/**
	 * Item index, counted as row * columns + col; -1 until reset or a key changes it, so nothing
	 * is highlighted at first.
	 */
	public int selected = -1;// 选中选项
	/**
	 * paint shows rows topRow to topRow + visibleRows - 1.
	 */
	public int topRow;// 顶行
	/**
	 * Rows needed for itemCount items, rounded up.
	 */
	public int rowCount;// 总行
	public boolean selectable = true;// 可否选中
	public boolean drawBorder = true;// 是否绘制背景
	public boolean drawFrame = true;
	public boolean showCursor;// 显示指示游标
	public String title = null;// 标题
	private int blinkTick;// 闪烁控制
	public int iconOffset;// 图标向右偏移

	// 菜单边框
	public static Image cursorImage;
	public static Image cornerTopRight;
	public static Image cornerTopLeft;
	public static Image cornerBottomLeft;
	public static Image cornerBottomRight;
	public static Image barLeft;
	public static Image barTop;
	public static Image barRight;
	public static Image barBottom;

	public boolean animated;// 是否有动画
	/**
	 * Pixels the text is lifted within the current row; scroll returns it to 0 and advances topRow
	 * when it reaches cellHeight.
	 */
	public int scrollTick;// 滚动控制
	public int scrollStep;// 滚动步数

	/**
	 * Items in use; removeItem lowers it while the items array keeps its length.
	 */
	public int itemCount;

	/**
	 * Grows by 70 per paint and wraps to 0 once it passes 10000.
	 */
	public int ticker;

	/**
	 * Static, so at most one Menu at a time draws a cursor and hints.
	 */
	public static Menu focusedMenu;

	/**
	 * 1 centres each item across the full menu width.
	 */
	public byte textAlign;
	
	public int textColor = 0;

	public Menu(String[] list, int px, int py, int visRows, int cols) {
		items = list;
		int count = 0;
		if (items == null) {
			count = 0;
		} else {
			count = items.length;
		}
		init(count, px, py, visRows, cols);
	}

	/**
	 * Cells default to 35 by 16; callers may change cellWidth after construction, as
	 * GameCanvas.createMenu does.
	 */
	private void init(int count, int px, int py, int visRows, int cols) {
		x = px;
		y = py;
		this.visibleRows = visRows;
		columns = cols;
		cellWidth = 35;
		cellHeight = 16;

		showCursor = true;
		// Each shared image loads only while still null, so commonPak must be open before the
		// first Menu is built.
		if (cursorImage == null) {
			cursorImage = iApp.commonPak.loadImage("/h.i");
		}
		if (cornerTopLeft == null) {
			cornerTopLeft = iApp.commonPak.loadImage("/r0.i");
		}

		if (cornerTopRight == null) {
			cornerTopRight = iApp.commonPak.loadImage("/r1.i");
		}
		if (cornerBottomLeft == null) {
			cornerBottomLeft = iApp.commonPak.loadImage("/r2.i");
		}
		if (cornerBottomRight == null) {
			cornerBottomRight = iApp.commonPak.loadImage("/r3.i");
		}

		if (cursorImage == null) {
			cursorImage = iApp.commonPak.loadImage("/h.i");
		}

		if (barLeft == null) {
			barLeft = iApp.commonPak.loadImage("/bar0.png");
		}

		if (barTop == null) {
			barTop = iApp.commonPak.loadImage("/bar1.png");
		}
		if (barRight == null) {
			barRight = iApp.commonPak.loadImage("/bar2.png");
		}
		if (barBottom == null) {
			barBottom = iApp.commonPak.loadImage("/bar3.png");
		}

		// Ceiling division: 7 items in 2 columns give 3 rows.
		itemCount = count;
		rowCount = itemCount / columns;
		if (rowCount * columns < itemCount) {
			rowCount++;
		}
	}

	public void reset() {
		topRow = 0;
		selected = 0;
	}

	public final void notifyClick(int irow, int icolumn) {
		if (listener != null) {
			listener.onClick(this, irow, icolumn);
		}
	}

	public void setListener(MenuListener l) {
		listener = l;
	}

	public void focus() {
		focusedMenu = this;
	}

	/**
	 * Draws the optional border, then the title, then each visible cell's icon and text, and for
	 * the focused menu the selected cell's blinking cursor and hint.
	 */
	public void paint(Graphics g) {
		ticker += 70;
		if (ticker > 10000) {
			ticker = 0;
		}

		g.setFont(GameCanvas.smallFont);
		int tHeight = 0;

		if (title == null) {
			tHeight = 0;
		} else {
			tHeight = 15;
		}

		if (drawBorder) {
			DirectUtils.getDirectGraphics(g);

			g.setColor(250, 170, 250);

			// Bottom padding is 8, or 6 for a menu with no rows, columns or items.
			int bh = 8;
			if (visibleRows == 0 || columns == 0 || items == null) {
				bh = 6;
			}
			// E.g. one 35-pixel column, 3 rows of 16 and no title give a 43 by 55 fill.
			g.fillRect(x, y - 1, cellWidth * columns + 8, cellHeight
					* visibleRows + bh + tHeight - 1);

			// The clip keeps the tiled bars inside the frame; it is reset to the full screen
			// afterwards.
			g.setClip(x - 1, y - 2, cellWidth * columns + 11, cellHeight
					* visibleRows + bh + tHeight + 1);

			int cornerRight = x + cellWidth * columns - 1;
			int cornerBottom = y + cellHeight * visibleRows + bh - 3 + tHeight
					- 5;

			// Draws cornerRight / tile width + 1 tiles along the top and bottom; any that run past
			// the frame are cut off by the clip.
			for (int i = 0; i < (cornerRight / barTop.getWidth()) + 1; i++) {
				GameCanvas.drawImage(g, barTop, x - 1 + i
						* barTop.getWidth(), y - 2);
				GameCanvas.drawImage(g, barBottom, x - 1 + i
						* barTop.getWidth(), cornerBottom + 2);
			}

			for (int i = 0; i < (cornerBottom / barLeft.getHeight()) + 1; i++) {
				GameCanvas.drawImage(g, barLeft, x - 1, y + i
						* barLeft.getHeight() + 1);
				GameCanvas.drawImage(g, barRight, cornerRight + 5, y + i
						* barLeft.getHeight() + 1);
			}

			// 绘制圆角

			GameCanvas.drawImage(g, cornerTopLeft, x - 1, y - 2);
			GameCanvas.drawImage(g, cornerTopRight, cornerRight + 5, y - 2);
			GameCanvas
					.drawImage(g, cornerBottomLeft, x - 1, cornerBottom + 1);
			GameCanvas.drawImage(g, cornerBottomRight, cornerRight + 5,
					cornerBottom + 1);

			g.setClip(0, 0, iApp.width, iApp.height);
		}

		if (title != null) {
			g.setColor(0);
			g
					.drawString(title, x + 6, y + 3, Graphics.LEFT
							| Graphics.TOP);
		}

		int offsetX = 0;
		int row, col;
		int maxRow = topRow + visibleRows;

		// Draws rows topRow up to topRow + visibleRows - 1. The checks on c skip cells past the
		// icons and past itemCount.
		for (row = topRow; row < maxRow; row++) {
			for (col = 0; col < columns; col++) {
				int lx = x + cellWidth * col + offsetX;
				int ly = y + cellHeight * (row - topRow) + offsetX;
				// E.g. row 2, column 1 in a 3-column menu is item 7.
				int c = row * columns + col;
				if (selected == c && selectable) {
					g.setColor(0xffff64);
				} else {
					g.setColor(GameScene.itemColor);
				}

				if (icons != null && c < icons.length) {
					// Icons and text move up by scrollTick pixels, which gives the smooth scroll
					// between row steps.
					g.drawImage(icons[c], lx + offsetX + iconOffset, ly
							+ tHeight - scrollTick, Graphics.LEFT | Graphics.TOP);
				}

				if (items != null) {
					int aoff = 0;
					g.setColor(textColor);
					// Centring offset: e.g. a 70-pixel menu and a 30-pixel item give (70 - 30) / 2
					// - 3 = 17.
					if (textAlign == 1 && c < itemCount) {
						aoff = (cellWidth * columns - GameCanvas
								.textWidth(items[c])) / 2 - 3;
					}
					if (c < itemCount) {
						g.drawString(items[c], lx + offsetX + iconOffset + 13
								+ aoff, ly + tHeight - scrollTick + 5,
								Graphics.LEFT | Graphics.TOP);
					}
				}

				if (focusedMenu == this) {
					if (selected == c && selectable) {
						if (showCursor) {
							// The cursor and hint shift right by 1, 2, 3, then 0 pixels, one step
							// per paint.
							if (blinkTick++ > 2) {
								blinkTick = 0;
							}
							GameCanvas
									.drawImage(g, cursorImage, lx + offsetX
											+ iconOffset + blinkTick, ly
											+ tHeight - scrollTick + 4);
						}
						if (hints != null) {
							GameCanvas
									.drawOutlinedText(g,
											hints[c],
											lx + offsetX + iconOffset
													+ blinkTick, ly + tHeight
													- 16, 0, 0, 0, 255, 255,
											255);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns -1 when the menu holds nothing or selected is past the last item in use, as can
	 * happen after removeItem.
	 */
	public int getSelected() {
		if (items == null && icons == null) {
			return -1;
		} else if (itemCount <= 0) {
			return -1;
		} else if (selected >= itemCount) {
			return -1;
		} else {
			return selected;
		}
	}

	/**
	 * Does nothing unless selectable, so the help and about views ignore these keys.
	 */
	public void onKey(int keyCode) {
		if (selectable) {
			switch (keyCode) {
			case -2:// 下方向键
			case Canvas.KEY_NUM8: {
				if (rowCount <= 1) {
					return;
				}
				// Down scrolls one row when rows remain below the view and the selection is at or
				// below the middle visible row; e.g. 6 rows, 4 visible, topRow 0 and a selection
				// in row 2 move topRow to 1.
				if (rowCount - topRow > visibleRows
						&& selected / columns - topRow >= visibleRows / 2) {
					topRow++;
				}
				if (selected < (rowCount - 1) * columns) {
					selected += columns;
				} else {
					// From the last row, down wraps to the first item and the top of the list.
					selected = 0;
					topRow = 0;
				}
				break;
			}
			case -1:// 上方向键
			case Canvas.KEY_NUM2: {
				if (rowCount <= 1) {
					return;
				}
				if (topRow > 0 && selected / columns - topRow <= visibleRows / 2) {
					topRow--;
				}
				if (selected >= columns) {
					selected -= columns;
				} else {
					// From the first row, up wraps to the last item and scrolls so the final rows
					// show; e.g. 10 rows with 4 visible give topRow 6.
					selected = itemCount - 1;
					if (visibleRows > rowCount) {
						topRow = 0;
					} else {
						topRow = rowCount - visibleRows;
					}
				}
				break;
			}
			case -4:// 右方向键
			case Canvas.KEY_NUM6: {
				if (columns > 1) {
					// Right wraps to 0 after index visibleRows * columns - 1; e.g. 3 visible rows
					// of 2 columns wrap after index 5.
					if (selected < visibleRows * columns - 1) {
						selected += 1;
					} else {
						selected = 0;
						topRow = 0;
					}
				}
				break;
			}
			case -3:// 左方向键
			case Canvas.KEY_NUM4: {
				if (columns > 1) {
					if (selected >= 1) {
						selected -= 1;
					} else {
						selected = itemCount - 1;
						topRow = Math.max(0, rowCount - visibleRows);
					}
				}
				break;
			}
			case -6:// 左功能键
			case -5:// 中间键
			case Canvas.KEY_NUM5: {
				if (getSelected() < 0 && getSelected() >= itemCount) {
					break;
				}
				// Reports row 0, with the item index passed as the column.
				notifyClick(0, getSelected());
				break;
			}
			}
		}
	}

	/**
	 * Shifts later items down over index and recomputes rowCount; the last slot of items keeps a
	 * copy of its old entry. visibleRows shrinks to the remaining row count, and the view steps up
	 * a row when it would run past the end.
	 */
	public void removeItem(int index) {
		for (int i = index; i < itemCount - 1; i++) {
			items[i] = items[i + 1];
		}
		itemCount--;
		rowCount = itemCount / columns;
		if (rowCount * columns < itemCount) {
			rowCount++;
		}
		if (visibleRows > rowCount) {
			visibleRows = rowCount;
			if (selected >= rowCount) {
				selected--;
			}
		}
		if ((rowCount - topRow < visibleRows) && topRow > 0) {
			topRow--;
			selected--;
		}
	}

	/**
	 * Lifts the text one pixel per call and advances topRow every cellHeight calls, stopping once
	 * the last row reaches the view; e.g. 16-pixel cells at 80 ms frames advance about once every
	 * 1.3 s.
	 */
	public void scroll() {
		if (animated && topRow < rowCount - visibleRows) {
			scrollTick++;
			if (scrollTick >= cellHeight) {
				scrollTick = 0;
				topRow++;
				scrollStep = 0;
			}
		}
	}

}
