import javax.microedition.lcdui.Image;

/**
 * What the main menu shows, and images that stand alone in the jar rather than in a pak.
 */
public class Assets {
	public static final String[] menuItems = { "新游戏", "读取存档", "帮助", "关于游戏",
			"退出游戏" };

	/**
	 * Gives null when the resource is missing or not an image.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}
}
