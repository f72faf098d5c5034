/*
 * Each test starts a fresh stub switcher, connects one or more BMDClients and waits on listener
 * latches for the connection. It then sends commands and polls client state, or the switcher's
 * received and lastData records, until the expected answer arrives. After each test every client
 * and its executors are stopped before the switcher is closed. The tests cover the state dump,
 * program and preview tallies, commands the client must not send, session timeout, concurrent
 * sends, camera data, keyer settings, unsigned parsing, file transfers and reconnection.
 */
package fr.sollafen.blackmagic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.atem.AtemSwitcher;

class BMDClientTest {
	private AtemSwitcher switcher;
	/**
	 * Every connected client, kept so teardown can stop it.
	 */
	private final List<BMDClient> clients = new ArrayList<>();

	@BeforeEach
	void startSwitcher() throws Exception {
		switcher = new AtemSwitcher(0);
	}

	@AfterEach
	void stopAll() {
		for (BMDClient c : clients) {
			c.stop();
			c.stopAllExecutorService();
		}
		switcher.close();
	}

	/**
	 * The caller supplies the disconnect latch so a test can watch the session end; connect must
	 * return true and the connected event must follow within 5 s.
	 */
	private BMDClient connect(CountDownLatch disconnected) throws Exception {
		BMDClient c = new BMDClient("127.0.0.1", switcher.getPort(), null);
		CountDownLatch connected = new CountDownLatch(1);
		c.addEventListener(new BMDClient.BMDListener() {
			public void connected(BMDClient client) { connected.countDown(); }
			public void disconnected(BMDClient client) { disconnected.countDown(); }
			public void transfertFinished(int transferId, BMDClient client) { }
			public void transfertError(int transferId, BMDClient client) { }
		});
		clients.add(c);
		assertTrue(c.connect());
		assertTrue(connected.await(5, TimeUnit.SECONDS), "connected");
		return c;
	}

	/**
	 * Polls every 20 ms and fails after 5 s.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "switcher answer");
			Thread.sleep(20);
		}
	}

	// the same send from several threads at once; fails if one of them throws
	private static void sendFromThreads(int threads, Callable<Object> send) throws Exception {
		ExecutorService senders = Executors.newFixedThreadPool(threads);
		try {
			// Runs the same callable on every thread at once; f.get rethrows any thread's
			// exception, which fails the test.
			for (Future<Object> f : senders.invokeAll(Collections.nCopies(threads, send))) {
				f.get();
			}
		} finally {
			senders.shutdown();
		}
	}

	// connect, state dump, then the settings BMDClient.main sends
	@Test
	void connectsReadsTheDumpAndSendsSettings() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		assertEquals("ATEM 2 M/E Constellation HD", c.getProductId());
		assertEquals("2.30", c.getProductVersion());
		assertEquals("Camera 3", c.getInputName(3));
		assertEquals("C3", c.getInputsShortName().get(3));

		c.changeMultiViewInput(0, 0, BMDStatic.VideoSrc.Input_1);
		c.setOneAudioChannelMode(BMDStatic.AudioSrc.Input_10);
		c.changeDownstreamKeyOn(0, true);
		// The keyer sent with index 0 is read back through index 1.
		waitFor(() -> c.getDownstreamKeyerStatus(1));
		assertEquals(1, c.getAudioChannelMode(10));
		assertEquals(0, c.getAudioChannelMode(3));
		assertEquals(0, c.getAudioLevels(1));
	}

	@Test
	void programPreviewCutAutoAndAuxFollowTheSwitcher() throws Exception {
		BMDClient a = connect(new CountDownLatch(1));
		BMDClient b = connect(new CountDownLatch(1));
		a.changeProgramInput(3);
		a.changePreviewInput(4);
		a.changeAuxInput(1, 5);
		// The second client sees the first's changes, so state follows what the switcher sends to
		// every client.
		waitFor(() -> b.getProgramInput(0) == 3 && b.getPreviewInput(0) == 4 && b.getAuxState(1) == 5);
		waitFor(() -> a.getProgramInput(0) == 3 && a.getPreviewTally(4));
		assertTrue(a.getProgramTally(3));
		assertFalse(a.getProgramTally(1));
		// Input 21 is in neither tally.
		assertFalse(a.getProgramTally(21));
		assertFalse(a.getPreviewTally(21));

		a.doCut();
		// A cut swaps program and preview: 3 and 4 become 4 and 3.
		waitFor(() -> a.getProgramInput(0) == 4 && a.getPreviewInput(0) == 3);
		assertTrue(a.getProgramTally(4));
		assertTrue(a.getPreviewTally(3));
		// an auto transition ends as a cut does
		a.doAuto();
		waitFor(() -> a.getProgramInput(0) == 3 && a.getPreviewInput(0) == 4);
	}

	@Test
	void unknownInputOrMacroSendsNothing() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		// Input 99 and macro 0 are refused without sending, so only the CInL of the valid rename
		// reaches the switcher.
		c.changeInputName(99, "Nowhere", "NOW");
		c.execMacro(0);
		c.changeInputName(3, "Plateau", "PLT");
		waitFor(() -> "Plateau".equals(c.getInputName(3)));
		assertEquals("PLT", c.getInputsShortName().get(3));
		assertEquals(List.of("CInL"), switcher.received);
	}

	@Test
	void silentSwitcherEndsTheSessionAfter3s() throws Exception {
		CountDownLatch disconnected = new CountDownLatch(1);
		BMDClient c = connect(disconnected);
		switcher.close();
		// Not within 1.5 s, then within 5 s more: the session ends some time after 1.5 s.
		assertFalse(disconnected.await(1500, TimeUnit.MILLISECONDS));
		assertTrue(disconnected.await(5, TimeUnit.SECONDS));
		// commands sent from three threads after the end wait their turn (2 s each), none throws
		sendFromThreads(3, () -> { c.doCut(); return null; });
	}

	// commands from two threads, while the client acks the switcher's answers, each take their own packet id
	@Test
	void concurrentCommandsAllReachTheSwitcher() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		sendFromThreads(2, () -> {
			for (int i = 0; i < 100; i++) {
				c.changeMultiViewVuMeter(0, i % 16, true);
			}
			return null;
		});
		// 2 threads × 100 commands: all 200 must arrive.
		waitFor(() -> switcher.received.size() == 200);
	}

	// the switcher answers camera control with CCdP; shutter is its second value
	@Test
	void cameraPacketFillsCamera() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		c.initCamera(1, null);
		// Waits until camera 1 exists and holds its default white balance.
		waitFor(() -> c.getCameras().containsKey(1) && c.getCameras().get(1).getWhiteBalance() == WhiteBalance.getDefault());
		Camera camera = c.getCameras().get(1);
		assertEquals(Iris.getDefault(), camera.getIris());
		assertEquals(Gain.getDefault(), camera.getGain());
		assertEquals(Shutter.getDefault(), camera.getShutter());
		// Hue 300 and saturation 700 come back from the switcher into the same Camera object.
		c.changeCameraControl(1, "Chip", "Hue-Saturation", 300, 700, 0, 0);
		waitFor(() -> camera.getSaturation() == 700);
		assertEquals(300, camera.getHue());
	}

	@Test
	void keyerAndTransitionSettings() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		c.changeUpstreamKeyNextTransition(0, 1, true);
		assertTrue(c.getUpstreamKeyerOnNextTransitionStatus(1));
		assertFalse(c.getUpstreamKeyerOnNextTransitionStatus(2));
		// a key pattern change sends every parameter, not the size alone
		c.changeDVEKeyPattern(0, 0, 3, 500, 5000, 200, 100, 100, true);
		waitFor(() -> switcher.lastData.containsKey("CKPt"));
		assertEquals(0x7F, switcher.lastData.get("CKPt")[0]);
		// position (0-10000) and frame counts are unsigned
		c._parseCommand("TrPs", new byte[] {0, 1, (byte) 200, 0, 0x13, (byte) 0x88, 0, 0}, 8);
		assertEquals(5000, c.getTransitionPosition());
		// 150 would be −106 if read signed.
		c._parseCommand("TMxP", new byte[] {0, (byte) 150, 0, 0}, 4);
		assertEquals(150, c.getTransitionMixTime());
	}

	@Test
	void transfersCarryTheirOwnData() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		c.getDataFromSwitcher(0, 1);
		waitFor(() -> c.getTransferData() != null);
		// Each download returns its own data, not the previous transfer's.
		assertEquals("still 1", new String(c.getTransferData()));
		c.getDataFromSwitcher(0, 2);
		waitFor(() -> c.getTransferData() != null);
		assertEquals("still 2", new String(c.getTransferData()));
		// an upload started while the one before is still open sends its own bytes
		c.sendDataToSwitcher(0, 0, 11, "a", "first".getBytes(), new byte[16]);
		c.sendDataToSwitcher(0, 0, 12, "b", "second".getBytes(), new byte[16]);
		// Waits until byte 1 matches 12, the id given to the second upload; its payload then sits
		// at bytes 4 to 9.
		waitFor(() -> switcher.lastData.containsKey("FTDa") && switcher.lastData.get("FTDa")[1] == 12);
		assertEquals("second", new String(Arrays.copyOfRange(switcher.lastData.get("FTDa"), 4, 10)));
	}

	// a new session numbers its packets anew: the switcher's upload requests are still followed
	@Test
	void reconnectedClientUploads() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		for (int i = 0; i < 10; i++) {
			c.changeMultiViewVuMeter(0, i, true);
		}
		// The old session's packet counter is past 12 before the reconnect restarts numbering.
		waitFor(() -> c.getATEM_lastRemotePacketId() > 12);
		c.stop();
		assertTrue(c.connect());
		// The upload is sent only once the new session has finished initialising.
		waitFor(c::hasInitialized);
		c.sendDataToSwitcher(0, 0, 1, "a", "after".getBytes(), new byte[16]);
		waitFor(() -> switcher.lastData.containsKey("FTDa"));
	}
}
