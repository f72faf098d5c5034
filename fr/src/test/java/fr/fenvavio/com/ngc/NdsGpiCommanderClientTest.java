/*
 * Tests the GPI pulse client against two stub devices that listen on the same port at two loopback
 * addresses. Each test sends one pulse and reads back the commands a stub recorded. It expects
 * inputs 16 and 18 to be set False and then True.
 */
package fr.fenvavio.com.ngc;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.gpi.GpiDevice;

class NdsGpiCommanderClientTest {

	private static final List<String> PULSE = List.of("16,False", "18,False", "16,True", "18,True");
	private int port;
	private GpiDevice main, backup;

	@BeforeEach
	void devices() throws Exception {
		// A socket bound to port 0 borrows a free port and releases it on close. Both stubs can
		// then bind that same port, each on its own address.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		main = new GpiDevice("127.0.0.1", port);
		backup = new GpiDevice("127.0.0.2", port);
		main.start();
		backup.start();
	}

	@AfterEach
	void close() throws Exception {
		main.close();
		backup.close();
	}

	private static List<String> pulse(GpiDevice device) throws InterruptedException {
		List<String> retour = new ArrayList<>();
		String command;
		while (retour.size() < 4 && (command = device.commands.poll(5, TimeUnit.SECONDS)) != null) retour.add(command);
		return retour;
	}

	@Test
	void mainAndBackupPulseReachesBothHosts() throws Exception {
		NdsGpiCommanderClient.next(port, "127.0.0.1", "127.0.0.2");
		assertEquals(PULSE, pulse(main));
		assertEquals(PULSE, pulse(backup));
	}

	@Test
	void refusedHostDoesNotHoldTheOtherBack() throws Exception {
		// The first host accepts no connection. The call must still finish within five seconds and
		// the pulse must reach the second host.
		long start = System.currentTimeMillis();
		NdsGpiCommanderClient.next(port, "127.0.0.3", "127.0.0.1");
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals(PULSE, pulse(main));
	}
}
