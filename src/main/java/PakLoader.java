import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A pak from the jar's resources, held in memory: a short count, then for each entry its name
 * (UTF), an int length and that many bytes.
 */
public class PakLoader {
	private Hashtable entries = new Hashtable();

	/**
	 * A pak that can't be read, or is cut short, keeps the entries read before the fault.
	 */
	public PakLoader(String path) {
		try {
			DataInputStream in = new DataInputStream(getClass()
					.getResourceAsStream(path));
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				String name = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				entries.put(name, data);
			}
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Null for a name the pak lacks.
	 */
	public byte[] readBytes(String name) {
		return (byte[]) entries.get(name);
	}

	/**
	 * Null for a name the pak lacks or bytes that are no image.
	 */
	public Image loadImage(String name) {
		byte[] data = readBytes(name);
		try {
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
