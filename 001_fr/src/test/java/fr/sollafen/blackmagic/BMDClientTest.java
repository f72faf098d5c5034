package fr.sollafen.blackmagic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.atem.AtemSwitcher;

class BMDClientTest {
	private AtemSwitcher switcher;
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

	private BMDClient connect(CountDownLatch disconnected) throws Exception {
		BMDClient c = new BMDClient("127.0.0.1", switcher.getPort(), null);
		CountDownLatch connected = new CountDownLatch(1);
		c.addEventListener(new BMDClient.BMDListener() {
			public void connected(BMDClient a) { connected.countDown(); }
			public void disconnected(BMDClient a) { disconnected.countDown(); }
			public void transfertFinished(int transferId, BMDClient a) { }
			public void transfertError(int transferId, BMDClient a) { }
		});
		clients.add(c);
		assertTrue(c.connect());
		assertTrue(connected.await(5, TimeUnit.SECONDS), "connected");
		return c;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "switcher answer");
			Thread.sleep(20);
		}
	}

	// job 10 : connect, state dump, then the settings BMDClient.main sends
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
		waitFor(() -> c.getDownstreamKeyerStatus(1));
		assertEquals(1, c.getAudioChannelMode(10));
		assertEquals(0, c.getAudioChannelMode(3));
	}

	@Test
	void programPreviewCutAutoAndAuxFollowTheSwitcher() throws Exception {
		BMDClient a = connect(new CountDownLatch(1));
		BMDClient b = connect(new CountDownLatch(1));
		a.changeProgramInput(3);
		a.changePreviewInput(4);
		a.changeAuxInput(1, 5);
		waitFor(() -> b.getProgramInput(0) == 3 && b.getPreviewInput(0) == 4 && b.getAuxState(1) == 5);
		waitFor(() -> a.getProgramInput(0) == 3 && a.getPreviewTally(4));
		assertTrue(a.getProgramTally(3));
		assertFalse(a.getProgramTally(1));

		a.doCut();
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
		connect(disconnected);
		switcher.close();
		assertFalse(disconnected.await(1500, TimeUnit.MILLISECONDS));
		assertTrue(disconnected.await(5, TimeUnit.SECONDS));
	}

	// the switcher answers camera control with CCdP; shutter is its second value
	@Test
	void cameraPacketFillsCamera() throws Exception {
		BMDClient c = connect(new CountDownLatch(1));
		c.initCamera(1, null);
		waitFor(() -> c.getCameras().containsKey(1) && c.getCameras().get(1).getWhiteBalance() == WhiteBalance.getDefault());
		Camera camera = c.getCameras().get(1);
		assertEquals(Iris.getDefault(), camera.getIris());
		assertEquals(Gain.getDefault(), camera.getGain());
		assertEquals(Shutter.getDefault(), camera.getShutter());
	}
}
