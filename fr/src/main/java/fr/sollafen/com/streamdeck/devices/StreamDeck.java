/*
 * Abstract base for one deck: it wraps a Transport.Device and turns its callbacks into listener
 * calls. Connection callbacks become connected, reconnected or disconnected for
 * StreamDeckListeners. Input reports become per-key press and release edges for key listeners,
 * using buttonPressed as the last known state. Subclasses set geometry and image settings after
 * super() and implement the protocol writes, and createResizedCopy uses those settings to turn any
 * image into key-ready bytes.
 */
package fr.sollafen.com.streamdeck.devices;

import fr.sollafen.com.streamdeck.Transport.Transport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import io.github.jna4usb.purejavahidapi.HidDevice;

public abstract class StreamDeck {

	public interface StreamDeckListener {
		void connected(StreamDeck device);
		void reconnected(StreamDeck source);
		void disconnected(StreamDeck device);
	}

	public interface StreamDeckKeyListener {
		void pressed(StreamDeck source, int key);

		void released(StreamDeck source, int key);
	}

	/**
	 * Read by createResizedCopy and imgToByte; the base constructor sets only KEY_COUNT, the rest
	 * are assigned by subclass constructors after super returns, so the base constructor must not
	 * rely on them.
	 */
	protected int KEY_COUNT = 0;
	protected int KEY_COLS = 0;
	protected int KEY_ROWS = 0;
	protected int KEY_PIXEL_WIDTH = 0;
	protected int KEY_PIXEL_HEIGHT = 0;
	protected String KEY_IMAGE_CODEC = "";
	protected Format KEY_IMAGE_FORMAT = Format.BMP;
	protected boolean KEY_FLIP = false;
	protected int KEY_ROTATION = 0;

	protected enum Type {
		STREAMDECK_ORIGINAL,
		STREAMDECK_ORIGINAL_V2,
		USB_PID_STREAMDECK_MINI,
		USB_PID_STREAMDECK_XL
	}

	protected Type DECK_TYPE = Type.STREAMDECK_ORIGINAL;

	protected enum Format {
		BMP,
		JPEG
	}

	protected Transport.Device device = null;

	/**
	 * Set by reopenwith; afterwards every transport connected callback is reported as reconnected
	 * instead of connected.
	 */
	protected boolean reconnect = false;

	// SD_Button
	protected HashMap<Integer, Boolean> buttonPressed = new HashMap<Integer, Boolean>();

	// SD_Button Listener
	private HashMap<Integer, List<StreamDeck.StreamDeckKeyListener>> onKeyEventListener = new HashMap<Integer, List<StreamDeck.StreamDeckKeyListener>>();

	/**
	 * Per-key lists are created on first use; a listener added twice is called twice. Key numbers
	 * above KEY_COUNT are rejected with a message.
	 */
	public void addStreamDeckKeyListener(int key, StreamDeck.StreamDeckKeyListener listener) {
		if (key > KEY_COUNT) {
			System.err.println(key + " > " + KEY_COUNT);

			return;
		}
		if ( !onKeyEventListener.containsKey(key)) {
			onKeyEventListener.put(key, new ArrayList<StreamDeck.StreamDeckKeyListener>());

		}
		onKeyEventListener.get(key).add(listener);
	}

	/**
	 * Drops every listener registered for the key, not a single one.
	 */
	public void remStreamDeckKeyListener(int key) {
		if (onKeyEventListener.containsKey(key)) {
			onKeyEventListener.remove(key);
		}
	}

	/**
	 * Called from the input handler below; listeners run synchronously in registration order.
	 */
	public void notifyKeyEvent(int key, boolean pressed) {

		if (onKeyEventListener.containsKey(key)) {
			for (StreamDeck.StreamDeckKeyListener dl : onKeyEventListener.get(key)) {

				if(pressed) {
					dl.pressed(StreamDeck.this, key);
				}else {
					dl.released(StreamDeck.this, key);
				}
			}
		}
	}

	// SD_Device Listener
	private List<StreamDeck.StreamDeckListener> onEventListener = new ArrayList<StreamDeck.StreamDeckListener>();

	public void addDeviceListener(StreamDeck.StreamDeckListener listener) {
		onEventListener.add(listener);
	}

	public void remDeviceListener(StreamDeck.StreamDeckListener listener) {
		onEventListener.remove(listener);
	}

	public void remAllDeviceListener() {
		if (onEventListener != null) {
			onEventListener.clear();
		}
	}

	public void notifyConnected() {
		for (StreamDeck.StreamDeckListener dl : onEventListener) {
			dl.connected(StreamDeck.this);
		}
	}

	public void notifyReConnected() {
		for (StreamDeck.StreamDeckListener dl : onEventListener) {
			dl.reconnected(StreamDeck.this);
		}
	}

	public void notifyDisconnected() {
		for (StreamDeck.StreamDeckListener dl : onEventListener) {
			dl.disconnected(StreamDeck.this);
		}
	}

	/**
	 * KEY_COUNT sizes the initial all-released state in buttonPressed, so the first report fires
	 * events only for keys already held down.
	 */
	public StreamDeck(Transport.Device device, int keys) {
		KEY_COUNT = keys;
		this.device = device;
		addListenerToDevice(device);

		for (int i = 0; i < KEY_COUNT; i++) {
			buttonPressed.put(i, false);
		}

	}

	public boolean connected() {
		return device.connected();
	}

	public void open() throws IOException {

		device.open();
	}

	/**
	 * Device listeners are cleared first, so they must be added again after a later open.
	 */
	public void close() throws IOException {

		this.remAllDeviceListener();

		device.close();
	}

	public abstract String serial();

	abstract public void resetKeyStream();

	private Transport.Device.DeviceListener dl = null;
	/**
	 * The listener is kept in dl so reopenwith can unregister it from the old transport device
	 * before attaching a new one.
	 */
	private void addListenerToDevice(Transport.Device device) {
		dl = new Transport.Device.DeviceListener() {
			@Override
			public void connected(Transport.Device device2) {
				if (reconnect) {
					notifyReConnected();
				} else {
					notifyConnected();
				}
			}

			@Override
			public void disconnected(Transport.Device device) {

				notifyDisconnected();
			}

			@Override
			public void inputEvent(HidDevice source, byte reportID, byte[] reportData, int reportLength) {

				// Key states start at byte 4 of the report, one byte per key
				int start = 4;
				int key = 0;
				// A byte equal to 1 means pressed, any other value released; an event fires only
				// on change, e.g. bytes 4..9 = 0,1,0,0,0,0 after all released fires pressed for
				// key 1 only.
				for (int i = start; i < KEY_COUNT + start; i++) {
					boolean pressed = reportData[i] == 1;

					if(buttonPressed.containsKey(key) && !buttonPressed.get(key).equals(pressed)) {
						notifyKeyEvent(key, pressed);
					}

					buttonPressed.put(key, pressed);
					key++;
				}
			}
		};
		device.addDeviceListener(dl);
	}

	/**
	 * Character.forDigit gives lowercase, so (byte) 0xAB yields "ab"; the mask after the shift
	 * drops sign-extension bits of negative bytes.
	 */
	public String byteToHex(byte num) {
		char[] hexDigits = new char[2];
		hexDigits[0] = Character.forDigit((num >> 4) & 0xF, 16);
		hexDigits[1] = Character.forDigit((num & 0xF), 16);
		return new String(hexDigits);
	}

	/**
	 * Failures while detaching or closing the old device are ignored so the swap proceeds. After
	 * opening the new device it fires reconnected directly, and the reconnect flag makes later
	 * transport connected callbacks report reconnected too.
	 */
	public void reopenwith(Transport.Device device) throws IOException {
		try {
			this.device.remDeviceListener(dl);
			this.device.close();
			this.device = null;
		} catch (Exception e) {
		}
		reconnect = true;
		this.device = device;
		addListenerToDevice(device);
		open();
		notifyReConnected();
	}

	abstract public void reset();

	abstract public void setBrightness(int percent);

	abstract public void setKeyImage(int key, byte[] image);

	/**
	 * Expects an even-length hex string; each pair becomes one byte, e.g. "0aff" gives {0x0a,
	 * (byte) 0xff}.
	 */
	protected static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Scales so the longer side fits the key, e.g. 160x100 becomes 80x50 on an 80x80 key, and
	 * draws it on a black RGB canvas. It then rotates about the centre by -KEY_ROTATION degrees,
	 * flips when KEY_FLIP is set, and encodes in KEY_IMAGE_FORMAT.
	 */
	public byte[] createResizedCopy(BufferedImage originalImage, boolean preserveType) throws IOException {

		Image scaled;
		if (originalImage.getWidth() < originalImage.getHeight()) {
			scaled = originalImage.getScaledInstance(-1, KEY_PIXEL_HEIGHT, Image.SCALE_SMOOTH);
		} else {
			scaled = originalImage.getScaledInstance(KEY_PIXEL_WIDTH, -1, Image.SCALE_SMOOTH);
		}
		BufferedImage dimg = new BufferedImage(KEY_PIXEL_WIDTH, KEY_PIXEL_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = dimg.createGraphics();
		g2d.setClip(0, 0, KEY_PIXEL_WIDTH, KEY_PIXEL_HEIGHT);
		g2d.drawImage(scaled, (KEY_PIXEL_WIDTH - scaled.getWidth(null)) / 2, (KEY_PIXEL_WIDTH - scaled.getHeight(null)) / 2, null);

		g2d.dispose();

		if (KEY_ROTATION != 0) {
			double rads = Math.toRadians(KEY_ROTATION * -1);
			dimg = createRotated(dimg, rads);
		}

		if (KEY_FLIP) {
			dimg = createFlipped(dimg);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		switch (KEY_IMAGE_FORMAT) {
			case BMP:
				ImageIO.write(dimg, "bmp", baos);
				break;
			case JPEG:
				ImageIO.write(dimg, "jpg", baos);
				break;
			default:
				break;

		}

		baos.flush();
		byte[] imgData = baos.toByteArray();
		baos.close();

		return imgData;
	}

	/**
	 * The output keeps the source size; anything the transform moves outside it is dropped.
	 */
	private static BufferedImage createTransformed(BufferedImage image, AffineTransform at) {
		BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = newImage.createGraphics();
		g.transform(at);
		g.drawImage(image, 0, 0, null);
		g.dispose();

		return newImage;
	}

	/**
	 * Scale then translate maps row y to height - y, mirroring top to bottom.
	 */
	private static BufferedImage createFlipped(BufferedImage image) {
		AffineTransform at = new AffineTransform();
		at.concatenate(AffineTransform.getScaleInstance(1, -1));
		at.concatenate(AffineTransform.getTranslateInstance(0, -image.getHeight()));
		return createTransformed(image, at);
	}

	private static BufferedImage createRotated(BufferedImage image, double rads) {
		AffineTransform at = AffineTransform.getRotateInstance(rads, image.getWidth() / 2.0, image.getHeight() / 2.0);
		return createTransformed(image, at);
	}

	/**
	 * Emits three bytes per pixel, 19200 for 80x80, row by row with each row read from its last
	 * column to its first.
	 */
	public byte[] imgToByte(BufferedImage imgSrc) {

		byte[] imgData = new byte[KEY_PIXEL_WIDTH * KEY_PIXEL_HEIGHT * 3];
		int imgDataCount = 0;

		for (int y = 0; y < KEY_PIXEL_WIDTH; y++) {
			for (int x = KEY_PIXEL_HEIGHT - 1; x >= 0; x--) {

				Color c = new Color(imgSrc.getRGB(x, y));

				imgData[imgDataCount++] = (byte) c.getRed(); // R
				imgData[imgDataCount++] = (byte) c.getBlue(); // B
				imgData[imgDataCount++] = (byte) c.getGreen(); // G

			}
		}
		return imgData;
	}

}
