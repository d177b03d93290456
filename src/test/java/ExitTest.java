import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.start();
		MIDlet game = iApp.instance;

		Phone.press(-1);
		assertEquals("退出游戏", Assets.menuItems[iApp.canvas.selectedIndex]);
		// After the exit the key handler's serviceRepaints waits for a screen that is gone, so the
		// key is pressed from a thread of its own.
		Thread key = new Thread(() -> Phone.press(-6));
		key.setDaemon(true);
		key.start();

		Phone.waitFor(() -> iApp.instance == null);
		assertNull(MIDletBridge.getMIDletContext(game));
	}
}
