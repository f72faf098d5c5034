/*
 * Runs the RRT command-line program against a stub HTTP API on a free port and checks the summary
 * it prints. runMain points the program at the stub through the rrt.url system property and
 * captures standard output and error into byte buffers. In finally it restores both streams,
 * clears the property and stops the stub, even if main throws. The last test builds the model
 * classes straight from JSON.
 */
package fr.fenvavio.com.rrt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import stubs.rrt.RrtApiServer;

class RrtResquestsTest {

	/**
	 * The buffers are fields, so a test can read standard error after runMain returns. JUnit
	 * creates a new instance for each test, so output does not carry over between tests.
	 */
	private final ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();

	private String runMain(JSONObject data) throws Exception {
		HttpServer server = new RrtApiServer(data).start(0);
		PrintStream out = System.out, err = System.err;
		try {
			// The trailing slash is part of the base URL handed to the program.
			System.setProperty("rrt.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
			System.setOut(new PrintStream(o, true, StandardCharsets.UTF_8));
			System.setErr(new PrintStream(e, true, StandardCharsets.UTF_8));
			RrtResquests.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.clearProperty("rrt.url");
			server.stop(0);
		}
		return o.toString(StandardCharsets.UTF_8);
	}

	@Test
	void mainLogsInAndPrintsTheSummary() throws Exception {
		String printed = runMain(RrtApiServer.loadData(null));
		// the unmonitored device and port are filtered out by the server; the port has two addresses
		assertTrue(printed.contains("- 1 / 1 HOSTS"), printed);
		assertTrue(printed.contains("- 3 / 1 SERVICES"), printed);
		assertTrue(printed.contains(" - - - FTTH 1G - 300 (active) => Provider : Fibre Ouest"), printed);
		assertTrue(printed.contains(" - - - 10.10.0.1\n") && printed.contains(" - - - 2001:db8::1\n"), printed);
		assertTrue(e.toString(StandardCharsets.UTF_8).contains("Site ID 999 not found"));
	}

	@Test
	void mainGoesOnPastAnAddressWithoutPrefixAndAnUnknownCategory() throws Exception {
		JSONObject data = RrtApiServer.loadData(null);
		// With category 7, the device is expected to print as Inconnu. The two added entries for
		// port 2000 are expected to print as an address and as null, raising the service count
		// from 3 to 5.
		data.getJSONArray("devices").getJSONObject(0).put("category", 7);
		data.getJSONArray("port_addresses").put(new JSONObject("{\"id\":403,\"port\":2000,\"address\":\"10.10.0.5\"}"));
		data.getJSONArray("port_addresses").put(new JSONObject("{\"id\":404,\"port\":2000}"));
		String printed = runMain(data);
		assertTrue(printed.contains("/ Categorie : Inconnu\n"), printed);
		assertTrue(printed.contains(" - - - 10.10.0.5\n") && printed.contains(" - - - null\n"), printed);
		assertTrue(printed.contains("- 5 / 1 SERVICES"), printed);
	}

	@Test
	void modelsFromJson() {
		// a mistyped value keeps its default and the other fields are still filled
		RrtResquests.Device d = new RrtResquests.Device(new JSONObject("{\"site\":\"abc\",\"mgmt_ip\":7,\"name\":\"rtr\",\"id\":12,\"noc_monitoring\":true}"));
		// site is given as a string and mgmt_ip as a number, so they stay at 0 and null while
		// name, id and noc_monitoring are still read.
		assertEquals(0, d.site);
		assertNull(d.mgmt_ip);
		assertEquals("rtr", d.name);
		assertEquals(12, d.id);
		assertTrue(d.noc_monitoring);
		// The square brackets around the short name are expected to be stripped.
		assertEquals("Gi0/1", new RrtResquests.Port(new JSONObject("{\"short_name\":\"[Gi0/1]\"}")).short_name);
	}
}
