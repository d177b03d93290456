import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs the game in MicroEmulator's headless mode, once a test JVM (surefire forks one a test
 * class), and plays it as a user would: keys go to the MIDlet's canvas, and frames are read off the
 * emulator's screen, where the game paints its 128x128 view at the top left.
 */
public class Phone {
	// A frame from half a second after the start, well before the splash gives way (2.2 s).
	static int[] firstFrame;

	static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--appclassloader",
				"system", "iApp" });
		Thread.sleep(500);
		firstFrame = frame();
		waitFor(() -> GameCanvas.state == 1);
	}

	static void press(int keyCode) {
		iApp.canvas.keyPressed(keyCode);
		iApp.canvas.keyReleased(keyCode);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * The game's 128x128 view as it stands on the screen now, as RGB pixels row by row.
	 */
	static int[] frame() {
		int[] pixels = new int[128 * 128];
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
				.getDisplayImage().getRGB(pixels, 0, 128, 0, 0, 128, 128);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] &= 0xffffff;
		}
		return pixels;
	}

	static void waitForPixel(int x, int y, int colour) throws InterruptedException {
		waitFor(() -> pixel(frame(), x, y) == colour);
	}

	static int pixel(int[] frame, int x, int y) {
		return frame[y * 128 + x];
	}

	static boolean shows(int[] frame, int colour) {
		for (int i = 0; i < frame.length; i++) {
			if (frame[i] == colour) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Record 1 of a store, or null when the store doesn't exist.
	 */
	static byte[] record(String store) throws Exception {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (javax.microedition.rms.RecordStoreNotFoundException e) {
			return null;
		}
	}
}
