/*
 * These tests load co.pak from the jar and check that names it lacks, /m.map's non-image bytes and
 * a missing pak all give null.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a pak gives for what it lacks.
 */
public class PakTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void pakLoaderGivesNullForWhatItLacks() {
		PakLoader pak = new PakLoader("/co.pak");
		assertNotNull(pak.loadImage("/h.i"));
		assertNull(pak.readBytes("/none.i"));
		assertNull(pak.loadImage("/none.i"));
		// The entry exists, but createImage rejects its bytes.
		assertNull(pak.loadImage("/m.map"));// no image
		assertNull(new PakLoader("/none.pak").readBytes("/h.i"));
	}
}
