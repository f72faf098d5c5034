/*
 * Tests DeviceManager against a Transport lambda that reports one RecordingDevice for the Mini
 * product id and nothing for any other. The first test checks that a deck is announced once, keeps
 * its StreamDeck instance across update calls and is reopened by update after being closed. The
 * second checks that a deck found before a listener was added still reaches that listener. Both
 * read the static DeviceManager.devices map by serial, so each test uses its own serial.
 */
package fr.sollafen.com.streamdeck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.sollafen.com.streamdeck.Transport.Transport;
import fr.sollafen.com.streamdeck.devices.RecordingDevice;
import fr.sollafen.com.streamdeck.devices.StreamDeck;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DeviceManagerTest {

	@Test
	void announcesOnceAndReopensADeckThatIsNotConnected() throws Exception {
		// Each scan hands out a fresh handle, as a USB enumeration does
		Transport transport = (vendorId, productId) ->
				productId == DeviceManager.USB_PID_STREAMDECK_MINI ? List.of(new RecordingDevice("DM-1")) : List.of();
		DeviceManager manager = new DeviceManager(transport);
		AtomicInteger added = new AtomicInteger();
		CountDownLatch found = new CountDownLatch(1);
		manager.addDeviceListener(new DeviceManager.StreamDeckDeviceManagerListener() {
			@Override
			public void deviceAdded(DeviceManager source, StreamDeck device) {
				if (device.serial().equals("DM-1")) {
					added.incrementAndGet();
					found.countDown();
				}
			}

			@Override
			public void deviceRemoved(DeviceManager source, StreamDeck device) {
			}
		});
		// No update call comes before this wait, so the manager itself must announce DM-1 within 5
		// s, or await returns false.
		assertTrue(found.await(5, TimeUnit.SECONDS));

		StreamDeck deck = DeviceManager.devices.get("DM-1");
		deck.open();
		// An open deck that is seen again by update must keep its map entry rather than be
		// replaced by the fresh handle.
		manager.update();
		assertSame(deck, DeviceManager.devices.get("DM-1"));

		deck.close();
		manager.update();
		// After close, update is expected to reopen the same StreamDeck instance, so connected()
		// reads true.
		assertTrue(deck.connected());
		assertSame(deck, DeviceManager.devices.get("DM-1"));
		// Neither update call announces the deck again, so the count stays at the one add from
		// discovery.
		assertEquals(1, added.get());
	}

	@Test
	void announcesADeckFoundBeforeTheListenerWasAdded() throws Exception {
		DeviceManager manager = new DeviceManager((vendorId, productId) ->
				productId == DeviceManager.USB_PID_STREAMDECK_MINI ? List.of(new RecordingDevice("DM-2")) : List.of());
		// Polls up to 50 times at 100 ms, about 5 s, for the constructor's scan to register DM-2
		// before any listener exists.
		for (int i = 0; i < 50 && !DeviceManager.devices.containsKey("DM-2"); i++) {
			Thread.sleep(100);
		}
		AtomicInteger added = new AtomicInteger();
		manager.addDeviceListener(new DeviceManager.StreamDeckDeviceManagerListener() {
			@Override
			public void deviceAdded(DeviceManager source, StreamDeck device) {
				if (device.serial().equals("DM-2")) {
					added.incrementAndGet();
				}
			}

			@Override
			public void deviceRemoved(DeviceManager source, StreamDeck device) {
			}
		});
		manager.update();
		// The deck found earlier must reach the late listener exactly once by the time update
		// returns.
		assertEquals(1, added.get());
	}
}
