// Stand-in for the Elgato Stream Deck decks on USB (a device), as DeviceManager's Transport
// (-Dstreamdeck.transport=stubs.streamdeck.VirtualDeckTransport). It shows one Stream Deck Mini, serial
// -Dstreamdeck.virtual.serial (default VIRTUAL-MINI), and one Original V2 when -Dstreamdeck.virtual.v2=<serial>
// is given. Image reports are put back together per key and each finished image is written to
// -Dstreamdeck.virtual.images (default streamdeck-keys in the temp folder) as <serial>-key<N>.bmp (Mini) or .jpg (V2); feature
// reports (reset, brightness) are printed and appended to <serial>-features.txt there. Lines typed on
// standard input, "press N" / "release N", become input reports of every open deck.
package stubs.streamdeck;

import fr.sollafen.com.streamdeck.Transport.Transport;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VirtualDeckTransport implements Transport {

	private final Map<Integer, Deck> decks = new LinkedHashMap<Integer, Deck>();
	private final File folder = new File(System.getProperty("streamdeck.virtual.images", new File(System.getProperty("java.io.tmpdir"), "streamdeck-keys").getPath())).getAbsoluteFile();

	public VirtualDeckTransport() {
		decks.put(0x0063, new Deck(System.getProperty("streamdeck.virtual.serial", "VIRTUAL-MINI"), 6, false));
		if (System.getProperty("streamdeck.virtual.v2") != null) {
			decks.put(0x006d, new Deck(System.getProperty("streamdeck.virtual.v2"), 15, true));
		}
		folder.mkdirs();
		List<String> serials = new ArrayList<String>();
		decks.values().forEach(deck -> serials.add(deck.serial));
		System.out.println("Virtual decks " + serials + ", key images in " + folder + "; type press N / release N");
		Thread keys = new Thread(this::readKeys, "virtual deck keys");
		keys.setDaemon(true);
		keys.start();
	}

	@Override
	public List<Transport.Device> enumerate(int vendorId, int productId) {
		List<Transport.Device> retour = new ArrayList<Transport.Device>();
		if (vendorId == 0x0fd9 && decks.containsKey(productId)) {
			retour.add(new Handle(decks.get(productId)));
		}
		return retour;
	}

	private void readKeys() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] words = line.trim().split("\\s+");
				if (words.length == 2 && words[1].matches("\\d+") && (words[0].equals("press") || words[0].equals("release"))) {
					for (Deck deck : decks.values()) {
						deck.key(Integer.parseInt(words[1]), words[0].equals("press"));
					}
				} else if ( !line.isBlank()) {
					System.out.println("Virtual deck: type press N or release N");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The state of one virtual deck, whichever handle opens it. */
	private class Deck {
		final String serial;
		final boolean v2;
		final byte[] keys;
		final Map<Integer, ByteArrayOutputStream> images = new HashMap<Integer, ByteArrayOutputStream>();
		Handle open = null;

		Deck(String serial, int keyCount, boolean v2) {
			this.serial = serial;
			this.keys = new byte[keyCount];
			this.v2 = v2;
		}

		synchronized void key(int key, boolean pressed) {
			if (open == null || key >= keys.length) {
				System.out.println("Virtual deck " + serial + (open == null ? " is not open" : " has no key " + key));
				return;
			}
			keys[key] = (byte) (pressed ? 1 : 0);
			// Report id, 0, key count, 0, then one byte per key
			byte[] report = new byte[4 + keys.length];
			report[0] = 0x01;
			report[2] = (byte) keys.length;
			System.arraycopy(keys, 0, report, 4, keys.length);
			open.input(report);
		}

		synchronized void image(byte[] report) throws IOException {
			// Mini: 02 01 page 0 last key, 16 bytes of header. V2: 02 07 key last length(2) page(2), 8 bytes.
			if (report[0] != 0x02 || report[1] != (v2 ? 0x07 : 0x01)) {
				return;
			}
			int key = report[v2 ? 2 : 5] & 0xff;
			boolean last = report[v2 ? 3 : 4] == 1;
			int page = v2 ? (report[6] & 0xff) | (report[7] & 0xff) << 8 : report[2] & 0xff;
			int start = v2 ? 8 : 16;
			int length = v2 ? (report[4] & 0xff) | (report[5] & 0xff) << 8 : report.length - start;
			if (page == 0) {
				images.put(key, new ByteArrayOutputStream());
			}
			ByteArrayOutputStream image = images.get(key);
			if (image == null) {
				return;
			}
			image.write(report, start, length);
			if (last) {
				byte[] bytes = images.remove(key).toByteArray();
				if ( !v2 && bytes.length > 6 && bytes[0] == 'B' && bytes[1] == 'M') {
					// The Mini's pages are padded with zeros: the BMP header holds the file size.
					int size = (bytes[2] & 0xff) | (bytes[3] & 0xff) << 8 | (bytes[4] & 0xff) << 16 | (bytes[5] & 0xff) << 24;
					bytes = Arrays.copyOf(bytes, Math.min(size, bytes.length));
				}
				File file = new File(folder, serial + "-key" + key + (v2 ? ".jpg" : ".bmp"));
				Files.write(file.toPath(), bytes);
				System.out.println("Virtual deck " + serial + " key " + key + " image: " + file + " (" + bytes.length + " bytes)");
			}
		}

		synchronized void feature(byte[] report) throws IOException {
			String text;
			if (v2 ? report[0] == 0x03 && report[1] == 0x02 : report[0] == 0x0b && report[1] == 0x63) {
				text = "reset";
			} else if (v2 && report[0] == 0x03 && report[1] == 0x08) {
				text = "brightness " + report[2] + "%";
			} else if ( !v2 && report[0] == 0x05 && report[1] == 0x55 && report[2] == (byte) 0xaa && report[3] == (byte) 0xd1 && report[4] == 0x01) {
				text = "brightness " + report[5] + "%";
			} else {
				StringBuilder hex = new StringBuilder("unknown");
				for (byte b : report) {
					hex.append(String.format(" %02x", b));
				}
				text = hex.toString();
			}
			System.out.println("Virtual deck " + serial + " feature report: " + text);
			Files.write(new File(folder, serial + "-features.txt").toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}

	/** One enumerated handle on a virtual deck. */
	private static class Handle extends Transport.Device {
		private final Deck deck;

		Handle(Deck deck) {
			this.deck = deck;
		}

		@Override
		public String serial() {
			return deck.serial;
		}

		@Override
		public boolean connected() {
			return deck.open == this;
		}

		@Override
		public void open() {
			synchronized (deck) {
				deck.open = this;
			}
			System.out.println("Virtual deck " + deck.serial + " opened");
			notifyConnected();
		}

		@Override
		public void close() {
			synchronized (deck) {
				if (deck.open == this) {
					deck.open = null;
				}
			}
		}

		@Override
		public void write(byte[] payload) {
			try {
				deck.image(payload);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void write_feature(byte[] payload) {
			try {
				deck.feature(payload);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		void input(byte[] report) {
			notifyInputEvent(null, report[0], report, report.length);
		}
	}
}
