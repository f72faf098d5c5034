/*
 * Drives StreamDeckMini and StreamDeckOriginalV2 through a RecordingDevice and checks the exact
 * reports they write. Input reports go in through RecordingDevice.keys and come out as key
 * listener events. Images and settings come out as recorded output and feature reports, checked
 * byte by byte. A last test decodes the resized image bytes to check their size.
 */
package fr.sollafen.com.streamdeck.devices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class StreamDeckTest {

	private static byte[] bytes(int length) {
		byte[] retour = new byte[length];
		for (int i = 0; i < length; i++) {
			// Values run 1 to 251 and never 0, so a payload byte can't be mistaken for zero
			// padding; for example, index 251 gives 1 again.
			retour[i] = (byte) (i % 251 + 1);
		}
		return retour;
	}

	@Test
	void inputReportsFireOnlyOnChanges() {
		RecordingDevice device = new RecordingDevice("in");
		StreamDeckMini deck = new StreamDeckMini(device);
		List<String> events = new ArrayList<String>();
		for (int key = 0; key < 6; key++) {
			deck.addStreamDeckKeyListener(key, new StreamDeck.StreamDeckKeyListener() {
				@Override
				public void pressed(StreamDeck source, int key) {
					events.add("pressed " + key);
				}

				@Override
				public void released(StreamDeck source, int key) {
					events.add("released " + key);
				}
			});
		}
		device.keys(0, 0, 0, 1, 0, 0);
		device.keys(0, 0, 0, 1, 0, 0);
		// Key 0 at state 2 produces neither a press nor, in the next report, a release, so only a
		// state of 1 counts as pressed.
		device.keys(2, 0, 0, 1, 0, 1);
		device.keys(0, 0, 0, 0, 0, 1);
		// The repeated report at 188 adds no event.
		assertEquals(List.of("pressed 3", "pressed 5", "released 3"), events);
	}

	@Test
	void miniKeyImagePagesAndRefusals() {
		RecordingDevice device = new RecordingDevice("mini");
		StreamDeckMini deck = new StreamDeckMini(device);
		byte[] image = bytes(2500);
		deck.setKeyImage(4, image);
		// The Mini carries 1008 image bytes after a 16-byte header in each 1024-byte report, so
		// 2500 bytes take 3 pages: 1008, 1008 and 484.
		assertEquals(3, device.reports.size());
		for (int page = 0; page < 3; page++) {
			byte[] report = device.reports.get(page);
			assertEquals(1024, report.length);
			// Header bytes: 2, 1, page index, 0, a last-page flag (1 only on page 2), then the
			// key.
			assertArrayEquals(new byte[] { 2, 1, (byte) page, 0, (byte) (page == 2 ? 1 : 0), 4 }, Arrays.copyOf(report, 6));
			int length = page == 2 ? 484 : 1008;
			assertArrayEquals(Arrays.copyOfRange(image, page * 1008, page * 1008 + length), Arrays.copyOfRange(report, 16, 16 + length));
		}
		// The last page's data ends at 16 + 484 = 500, and the remaining 524 bytes must be zero.
		assertArrayEquals(new byte[524], Arrays.copyOfRange(device.reports.get(2), 500, 1024));

		deck.setKeyImage(7, image);
		deck.setKeyImage(-1, image);
		deck.setKeyImage(2, new byte[0]);
		deck.setKeyImage(2, null);
		// Key 7, key -1, an empty image and null are all refused without writing, so the count
		// stays at 3.
		assertEquals(3, device.reports.size());

		deck.setBrightness(100);
		assertArrayEquals(new byte[] { 5, 0x55, (byte) 0xaa, (byte) 0xd1, 1, 99 }, Arrays.copyOf(device.features.get(0), 6));
	}

	@Test
	void originalV2Reports() {
		RecordingDevice device = new RecordingDevice("v2");
		StreamDeckOriginalV2 deck = new StreamDeckOriginalV2(device);
		byte[] image = bytes(1100);
		deck.setKeyImage(14, image);
		deck.setKeyImage(15, image);
		assertEquals(2, device.reports.size());
		// V2 header: 2, 7, key, last flag, then the payload length and page, both little-endian;
		// 0x03f8 is 1016, the most one report carries after its 8-byte header.
		assertArrayEquals(new byte[] { 2, 7, 14, 0, (byte) 0xf8, 3, 0, 0 }, Arrays.copyOf(device.reports.get(0), 8));
		// The second page holds the remaining 1100 - 1016 = 84 bytes, with the last flag set and
		// page 1.
		assertArrayEquals(new byte[] { 2, 7, 14, 1, 84, 0, 1, 0 }, Arrays.copyOf(device.reports.get(1), 8));
		assertArrayEquals(Arrays.copyOfRange(image, 1016, 1100), Arrays.copyOfRange(device.reports.get(1), 8, 92));

		deck.reset();
		deck.setBrightness(150);
		byte[] reset = new byte[32];
		reset[0] = 3;
		reset[1] = 2;
		byte[] brightness = new byte[32];
		brightness[0] = 3;
		brightness[1] = 8;
		// setBrightness(150) is expected to arrive as 100.
		brightness[2] = 100;
		assertArrayEquals(reset, device.features.get(0));
		assertArrayEquals(brightness, device.features.get(1));
	}

	@Test
	void resizedCopyIsKeySized() throws Exception {
		BufferedImage source = new BufferedImage(160, 80, BufferedImage.TYPE_INT_ARGB);
		// The 160x80 source has a 2:1 shape, yet each decoded copy must come out square at its
		// model's key size.
		BufferedImage mini = ImageIO.read(new ByteArrayInputStream(new StreamDeckMini(new RecordingDevice("a")).createResizedCopy(source, true)));
		BufferedImage v2 = ImageIO.read(new ByteArrayInputStream(new StreamDeckOriginalV2(new RecordingDevice("b")).createResizedCopy(source, true)));
		assertTrue(mini.getWidth() == 80 && mini.getHeight() == 80, "Mini " + mini.getWidth() + "x" + mini.getHeight());
		assertTrue(v2.getWidth() == 72 && v2.getHeight() == 72, "V2 " + v2.getWidth() + "x" + v2.getHeight());
	}
}
