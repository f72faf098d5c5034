/*
 * Runs the OPC UA door-controller stub in a child JVM on a free port, waits until the port accepts
 * TCP connections, and sets opcua.endpoint to its URL. Each test builds a new OpcuaClient, sets an
 * action and a door node, and runs it through milo's ClientExampleRunner, reading the result from
 * getRetour. Server state lasts for the whole class.
 */
package fr.pelsator.com.OPCUA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import org.eclipse.milo.examples.client.ClientExampleRunner;
import org.eclipse.milo.opcua.sdk.client.api.identity.IdentityProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.UsernameProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.opcua.DoorController;

class OpcuaClientTest {
	// its own JVM: the runner releases milo's shared threads, which an in-process server would run on
	static Process server;

	@BeforeAll
	static void start() throws Exception {
		int port;
		// The port is freed right away for the child server to take.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		// The same java binary and classpath as the tests, with output discarded.
		server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), DoorController.class.getName(), String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Up to 100 tries, 100 ms apart; the first successful connection ends the wait.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		System.setProperty("opcua.endpoint", "opc.tcp://127.0.0.1:" + port + "/");
	}

	@AfterAll
	static void stop() throws Exception {
		// Cleared so the endpoint does not outlive this class.
		System.clearProperty("opcua.endpoint");
		server.destroy();
		server.waitFor();
	}

	static String run(OpcuaClient client, OpcuaClient.ACTION action, String door) throws Exception {
		client.setAction(action);
		client.setEndpoint(door);
		new ClientExampleRunner(client, false).run();
		return client.getRetour();
	}

	@Test
	void browseListsTheDoors() throws Exception {
		// Each door name ends with a newline, the last one included.
		assertEquals("Porte_Entree\nPorte_Parking\nPorte_Quai\n", run(new OpcuaClient(), OpcuaClient.ACTION.BROWSE, ""));
	}

	@Test
	void openedDoorReadsOneOthersZero() throws Exception {
		// Opening the parking door changes state in the shared server; only that door then reads
		// 1.
		run(new OpcuaClient(), OpcuaClient.ACTION.OPENDOOR, "Porte_Parking.I1");
		assertEquals("1", run(new OpcuaClient(), OpcuaClient.ACTION.READDOOR, "Porte_Parking.I1"));
		assertEquals("0", run(new OpcuaClient(), OpcuaClient.ACTION.READDOOR, "Porte_Quai.I1"));
	}

	@Test
	void wrongPasswordGetsNoSession() {
		OpcuaClient client = new OpcuaClient() {
			// Same client, but with a wrong password.
			@Override public IdentityProvider getIdentityProvider() { return new UsernameProvider("OPCUA", "wrong"); }
		};
		// The refused session surfaces from the runner as an ExecutionException carrying the
		// server's status name.
		ExecutionException e = assertThrows(ExecutionException.class, () -> run(client, OpcuaClient.ACTION.BROWSE, ""));
		assertEquals(true, e.getMessage().contains("Bad_UserAccessDenied"), e.getMessage());
	}
}
