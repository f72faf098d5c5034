/*
 * Discovers Elgato decks over a pluggable Transport and keeps one StreamDeck wrapper per serial
 * number. A Timer re-runs update every five seconds. Unknown serials get a new wrapper, which is
 * announced to manager listeners. Known decks that report disconnected are reopened on the freshly
 * enumerated transport device. A shutdown hook resets and closes every deck in the shared map, and
 * main shows the wiring: add a manager listener, attach device and key listeners to each announced
 * deck, then open it.
 */
package fr.sollafen.com.streamdeck;

import fr.sollafen.com.streamdeck.Transport.HIDAPI;
import fr.sollafen.com.streamdeck.Transport.Transport;
import fr.sollafen.com.streamdeck.devices.StreamDeck;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class DeviceManager {

	/**
	 * USB vendor and product IDs passed to Transport.enumerate; update and enumerate scan the Mini
	 * and Original V2 product IDs.
	 */
	protected static final int USB_VID_ELGATO = 0x0fd9;
	protected static final int USB_PID_STREAMDECK_ORIGINAL = 0x0060;
	protected static final int USB_PID_STREAMDECK_ORIGINAL_V2 = 0x006d;
	protected static final int USB_PID_STREAMDECK_MINI = 0x0063;
	protected static final int USB_PID_STREAMDECK_XL = 0x006c;
	protected static final int USB_PID_STREAMDECK_MINI_MK2 = 0x0090;

	/**
	 * Static, so every DeviceManager instance shares one serial-to-deck map; no code in this class
	 * removes an entry.
	 */
	protected static final HashMap<String, StreamDeck> devices = new HashMap<String, StreamDeck>(0);
	private Transport transport = null;
	/**
	 * new Timer() runs on a non-daemon thread, so once the scan is scheduled the JVM keeps running
	 * after main returns.
	 */
	private Timer scan = new Timer();

	public DeviceManager(Transport transport) {
		this.transport = transport;
		// Runs at JVM exit so each known deck is reset and closed; an IOException from one deck is
		// printed and the loop goes on to the next.
		Thread hook = new Thread() {
			@Override
			public void run() {
				for (StreamDeck device : devices.values()) {
					// Ensure device is in closed state
					try {
						device.reset();
						device.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Runtime.getRuntime().addShutdownHook(hook);
		double interval = 5000;
		// Delay 0 runs the first scan at once on the timer thread, then every 5000 ms; catching
		// IOException keeps one failed scan from ending the timer.
		scan.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					update();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 0, (long) (interval));

	}

	public interface StreamDeckDeviceManagerListener {
		void deviceAdded(DeviceManager source, StreamDeck device);

		void deviceRemoved(DeviceManager source, StreamDeck device);
	}

	/**
	 * Copy-on-write so the notify loops can iterate while listeners are added or removed from
	 * another thread.
	 */
	private List<DeviceManager.StreamDeckDeviceManagerListener> onEventListener = new CopyOnWriteArrayList<DeviceManager.StreamDeckDeviceManagerListener>();

	/** Decks found before the listener was added are announced to it at once. */
	public synchronized void addDeviceListener(DeviceManager.StreamDeckDeviceManagerListener listener) {
		// Synchronized with update, so a scan cannot add a deck between this add and the replay
		// below; the new listener hears of each deck exactly once.
		onEventListener.add(listener);
		for (StreamDeck sd : devices.values()) {
			listener.deviceAdded(this, sd);
		}
	}

	public void remDeviceListener(DeviceManager.StreamDeckDeviceManagerListener listener) {
		onEventListener.remove(listener);
	}

	public void notifyAdded(StreamDeck sd) {
		for (DeviceManager.StreamDeckDeviceManagerListener dl : onEventListener) {
			dl.deviceAdded(this, sd);
		}
	}

	public void notifyDisconnected(StreamDeck sd) {
		for (DeviceManager.StreamDeckDeviceManagerListener dl : onEventListener) {
			dl.deviceRemoved(this, sd);
		}
	}

	/**
	 * Returns whichever deck the HashMap iterator yields first, which is not discovery order; with
	 * no deck found yet, next() throws NoSuchElementException.
	 */
	public StreamDeck getFirstStreamDeck() throws IOException {

		return devices.values().iterator().next();
	}

	protected void test() {
		for (StreamDeck sd : devices.values()) {
			sd.connected();
		}
	}

	/**
	 * A known serial whose wrapper reports disconnected is handed the new transport device through
	 * reopenwith; a new serial gets a model-specific wrapper, stored before listeners are told.
	 * Listener callbacks run inside this synchronized method on the timer thread.
	 */
	protected synchronized void update() throws IOException {

		for (Transport.Device info : transport.enumerate(USB_VID_ELGATO, USB_PID_STREAMDECK_MINI)) {
			if (devices.containsKey(info.serial())) {
				StreamDeck sd = devices.get(info.serial());
				if ( !sd.connected()) {
					System.out.println("DeviceManager Ask for reconnect");
					sd.reopenwith(info);
				}
			} else {
				devices.put(info.serial(), new fr.sollafen.com.streamdeck.devices.StreamDeckMini(info));
				// Listener
				notifyAdded(devices.get(info.serial()));
			}
		}
		for (Transport.Device info : transport.enumerate(USB_VID_ELGATO, USB_PID_STREAMDECK_ORIGINAL_V2)) {
			if (devices.containsKey(info.serial())) {
				StreamDeck sd = devices.get(info.serial());
				if ( !sd.connected()) {
					System.out.println("DeviceManager Ask for reconnect");
					sd.reopenwith(info);
				}
			} else {
				devices.put(info.serial(), new fr.sollafen.com.streamdeck.devices.StreamDeckOriginalV2(info));
				// Listener
				notifyAdded(devices.get(info.serial()));
			}
		}
	}

	/**
	 * Builds new wrappers without storing them or notifying listeners, so repeated calls give
	 * distinct objects for the same serial.
	 */
	protected List<StreamDeck> enumerate() throws IOException {

		List<StreamDeck> retour = new ArrayList<StreamDeck>();
		for (Transport.Device info : transport.enumerate(USB_VID_ELGATO, USB_PID_STREAMDECK_MINI)) {
			retour.add(new fr.sollafen.com.streamdeck.devices.StreamDeckMini(info));
		}
		for (Transport.Device info : transport.enumerate(USB_VID_ELGATO, USB_PID_STREAMDECK_ORIGINAL_V2)) {
			retour.add(new fr.sollafen.com.streamdeck.devices.StreamDeckOriginalV2(info));
		}
		return retour;
	}

	/**
	 * Converts the released and pressed PNGs once into the deck's key format, then registers a
	 * key-6 listener that swaps between the two encoded images; a read or conversion IOException
	 * is printed and no listener is added.
	 */
	public static void initDevice(final StreamDeck device) {
		try {
			File releasedFile = new File("/Users/deckuser/Developments/python-elgato-streamdeck/src/Assets/Released.png");
			BufferedImage releasedImg = ImageIO.read(releasedFile);
			final byte[] releasedBytes = device.createResizedCopy(releasedImg, true);

			File pressedFile = new File("/Users/deckuser/Developments/python-elgato-streamdeck/src/Assets/Pressed.png");
			BufferedImage pressedImg = ImageIO.read(pressedFile);
			final byte[] pressedBytes = device.createResizedCopy(pressedImg, true);

			StreamDeck.StreamDeckKeyListener butt = new StreamDeck.StreamDeckKeyListener() {

				@Override
				public void pressed(StreamDeck source, int key) {
					try {
						device.setKeyImage(key, pressedBytes);
						System.out.println("key pressed");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void released(StreamDeck source, int key) {
					try {
						device.setKeyImage(key, releasedBytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			device.addStreamDeckKeyListener(6, butt);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Called on connect and again on reconnect to redraw key 6 and brightness; StreamDeckMini
	 * clamps 100 to 99.
	 */
	public static void initDeviceUI(final StreamDeck device) {
		try {
			File releasedFile = new File("/Users/deckuser/Developments/python-elgato-streamdeck/src/Assets/Released.png");
			BufferedImage releasedImg = ImageIO.read(releasedFile);
			final byte[] releasedBytes = device.createResizedCopy(releasedImg, true);
			device.setKeyImage(6, releasedBytes);
			device.setBrightness(100);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {

		// The transport class name comes from the streamdeck.transport system property, defaulting
		// to HIDAPI, and is built through its no-argument constructor.
		DeviceManager dm = new DeviceManager((Transport) Class.forName(System.getProperty("streamdeck.transport", HIDAPI.class.getName())).getDeclaredConstructor().newInstance());
		dm.addDeviceListener(new DeviceManager.StreamDeckDeviceManagerListener() {

			@Override
			public void deviceAdded(DeviceManager source, StreamDeck device) {
				System.out.println("DeviceManager New device added " + device.serial());
				// Attached before open() so it is in place for any connection event the open
				// produces.
				device.addDeviceListener(new StreamDeck.StreamDeckListener() {

					@Override
					public void connected(StreamDeck device) {
						System.out.println("DeviceManager Listener - Connected");
						initDevice(device);
						initDeviceUI(device);

						StreamDeck.StreamDeckKeyListener sdkl = new StreamDeck.StreamDeckKeyListener() {

							@Override
							public void pressed(StreamDeck source, int key) {
								System.out.println("Key " + key + " is pressed");
							}

							@Override
							public void released(StreamDeck source, int key) {
								System.out.println("Key " + key + " is released");
							}

						};
						// One listener instance serves keys 0 to 6; StreamDeck keeps a separate
						// list per key, so each key holds its own registration.
						device.addStreamDeckKeyListener(0, sdkl);
						device.addStreamDeckKeyListener(1, sdkl);
						device.addStreamDeckKeyListener(2, sdkl);
						device.addStreamDeckKeyListener(3, sdkl);
						device.addStreamDeckKeyListener(4, sdkl);
						device.addStreamDeckKeyListener(5, sdkl);
						device.addStreamDeckKeyListener(6, sdkl);
					}

					@Override
					public void disconnected(StreamDeck device) {
						System.out.println("DeviceManager Listener - Disconnected");
					}

					@Override
					public void reconnected(StreamDeck source) {
						// Key listeners live in the wrapper and survive reopenwith, so only the
						// key image and brightness are redrawn here.
						System.out.println("DeviceManager Listener - Reconnected");
						initDeviceUI(device);
					}

				});
				try {
					device.open();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void deviceRemoved(DeviceManager source, StreamDeck device) {
				System.out.println("DeviceManager Del device" + device.serial());
			}

		});

	}
}
