/*
 * Tests the NDS client API against a stub TLS server, using a key store that keytool generates in
 * a fresh temporary directory for each test. The first test starts the stub on a system-chosen
 * port and connects. It then checks that a heartbeat reaches the server, that client and collector
 * status maps arrive as property change events in that order, and that the client thread ends once
 * the server closes. The second test expects a wrong key password to surface as a
 * CertificateException from the constructor.
 */
package fr.fenvavio.com.nds.api;

import static org.junit.jupiter.api.Assertions.*;

import fr.fenvavio.com.nds.messages.NDSMessage;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.nds.NdsServer;

class NVServerAPITest {

	@TempDir
	Path dir;

	/** cert.p12 as the README makes it: keytool, store KEYSTORE_PASSWORD, key KEY_PASSWORD. */
	private String makeCert() throws Exception {
		String p12 = dir.resolve("cert.p12").toString();
		// keytool is taken from the running JDK's bin directory, so the test does not depend on
		// what is on the PATH.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "nds", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "JKS", "-keystore", p12, "-storepass", "KEYSTORE_PASSWORD", "-keypass", "KEY_PASSWORD")
				.redirectErrorStream(true).start();
		// The merged output is read to the end before waitFor, so keytool cannot stall on a full
		// pipe. Any non-zero exit code fails the test.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		return p12;
	}

	@Test
	void statusesReachListenersAndHeartbeatIsEchoed() throws Exception {
		String p12 = makeCert();
		// Port 0 lets the system pick a free port, which getPort then reads back for the client.
		NdsServer server = new NdsServer("127.0.0.1", 0, p12, "KEYSTORE_PASSWORD", "KEY_PASSWORD");
		server.start();
		try {
			NVServerAPI api = new NVServerAPI(p12, "KEYSTORE_PASSWORD", "KEY_PASSWORD", "127.0.0.1", server.getPort(), "jdoe", "");
			BlockingQueue<PropertyChangeEvent> events = new LinkedBlockingQueue<>();
			api.addStatusChangeListener(events::add);

			// Each poll waits up to ten seconds and returns null on timeout. The next call then
			// fails with a NullPointerException instead of the test hanging.
			Object echo = server.received.poll(10, TimeUnit.SECONDS);
			assertEquals(NDSMessage.NDSMessageType.HEARTBEAT, ((NDSMessage) echo).getType());
			PropertyChangeEvent clients = events.poll(10, TimeUnit.SECONDS);
			assertEquals("clientsStatusUpdate", clients.getPropertyName());
			assertEquals("CONNECTED", ((Map<?, ?>) clients.getNewValue()).get("Display-Hall"));
			PropertyChangeEvent collectors = events.poll(10, TimeUnit.SECONDS);
			assertEquals("collectorsStatusUpdate", collectors.getPropertyName());
			assertEquals("DOWN", ((Map<?, ?>) collectors.getNewValue()).get("nagios-2"));

			// Closing the server is expected to end the client thread. join waits at most five
			// seconds, and isAlive checks that the thread stopped. The finally block closes the
			// server even when an earlier assertion fails.
			server.close();
			api.join(5000);
			assertFalse(api.isAlive());
		} finally {
			server.close();
		}
	}

	@Test
	void wrongKeyPasswordIsACertificateError() throws Exception {
		String p12 = makeCert();
		// The test expects the constructor to fail while reading the key with the wrong password,
		// so the port given is never used.
		assertThrows(CertificateException.class,
				() -> new NVServerAPI(p12, "KEYSTORE_PASSWORD", "wrong", "127.0.0.1", 1, "jdoe", ""));
	}
}
