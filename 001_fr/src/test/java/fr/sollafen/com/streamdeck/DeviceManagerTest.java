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
		CountDownLatch listening = new CountDownLatch(1);
		// Each scan hands out a fresh handle, as a USB enumeration does
		Transport transport = (vendorId, productId) -> {
			try {
				listening.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return productId == DeviceManager.USB_PID_STREAMDECK_MINI ? List.of(new RecordingDevice("DM-1")) : List.of();
		};
		DeviceManager manager = new DeviceManager(transport);
		AtomicInteger added = new AtomicInteger();
		CountDownLatch found = new CountDownLatch(1);
		manager.addDeviceListener(new DeviceManager.StreamDeckDeviceManagerListener() {
			@Override
			public void deviceAdded(DeviceManager source, StreamDeck device) {
				added.incrementAndGet();
				found.countDown();
			}

			@Override
			public void deviceRemoved(DeviceManager source, StreamDeck device) {
			}
		});
		listening.countDown();
		assertTrue(found.await(5, TimeUnit.SECONDS));

		StreamDeck deck = DeviceManager.devices.get("DM-1");
		deck.open();
		manager.update();
		assertSame(deck, DeviceManager.devices.get("DM-1"));

		deck.close();
		manager.update();
		assertTrue(deck.connected());
		assertSame(deck, DeviceManager.devices.get("DM-1"));
		assertEquals(1, added.get());
	}
}
