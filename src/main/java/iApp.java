/*
 * MIDlet entry point holding the shared globals: the canvas, a 128 by 128 screen size, a Random,
 * and the two pak loaders that GameCanvas.loadGame opens. Building the canvas starts its frame
 * thread. quit stops the sound before telling the platform the MIDlet is destroyed.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class iApp extends MIDlet {
	public static GameCanvas canvas;
	private Display display;
	public static iApp instance;
	
	public static int initialWidth;
	public static int initialHeight;
	
	public static int width;
	public static int height;
	

	public static Random random = new Random();
	
	public static PakLoader commonPak;
	public static PakLoader mainPak;

	public iApp() {
		instance = this;
		canvas = new GameCanvas();
		initialWidth = 128;
		initialHeight = 128;

		width = initialWidth;
		height = initialHeight;
		display = Display.getDisplay(this);
	}

	public void startApp() throws MIDletStateChangeException {
		display.setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		canvas.stopSound();
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
