/*
 * Tests parsing and building of supervision element ids. These join the collector name and
 * instance with Hostgroup, Host, Svc and Metric markers, each followed by its name. The type
 * reported is that of the deepest marker present: a Host id carrying Svc is a SERVICE, and one
 * carrying Metric is a METRIC.
 */
package fr.fenvavio.com.protocols;

import static org.junit.jupiter.api.Assertions.*;

import fr.fenvavio.com.protocols.SupElementUUID.SupType;

import org.junit.jupiter.api.Test;

class SupElementUUIDTest {

	@Test
	void parsesEachKind() {
		SupElementUUID group = new SupElementUUID("nag-2-Hostgroup-Web");
		assertEquals(SupType.HOSTGROUP, group.getType());
		assertEquals("Web", group.getName());

		SupElementUUID host = new SupElementUUID("nag-2-Host-srv1");
		assertEquals(SupType.HOST, host.getType());
		assertEquals("nag", host.getCollectorName());
		assertEquals("2", host.getCollectorInstance());
		assertTrue(host.isHost());

		SupElementUUID service = new SupElementUUID("nag-2-Host-srv1-Svc-HTTP");
		assertEquals(SupType.SERVICE, service.getType());
		assertEquals("srv1", service.getName());
		assertEquals("HTTP", service.getServiceName());
		// A service id's host uuid is the id cut just after the host name.
		assertEquals("nag-2-Host-srv1", service.getHostUuid());

		SupElementUUID metric = new SupElementUUID("nag-2-Host-srv1-Svc-HTTP-Metric-time");
		assertEquals(SupType.METRIC, metric.getType());
		assertEquals("HTTP", metric.getServiceName());
		assertEquals("time", metric.getMetricName());
	}

	@Test
	void roundTripAndInvalid() {
		// The collector name contains a dash, yet parsing the built string gives it back whole,
		// and compareTo reports 0 against the original.
		SupElementUUID built = new SupElementUUID("my-nag", "12", "srv1", "HTTP");
		SupElementUUID parsed = new SupElementUUID(built.toString());
		assertTrue(parsed.isValid());
		assertEquals(0, built.compareTo(parsed));
		assertEquals("my-nag", parsed.getCollectorName());
		assertEquals("nag-2-Host-srv1-Svc-HTTP", new SupElementUUID("nag", "2", "srv1", "HTTP", null).toString());
		// The test expects host srv1 with a service to sort before host srv2 with none.
		assertTrue(built.compareTo(new SupElementUUID("my-nag", "12", "srv2")) < 0);

		// Text with no markers is invalid and of UNKNOWN type; parsing it does not throw.
		SupElementUUID invalid = new SupElementUUID("not a uuid");
		assertFalse(invalid.isValid());
		assertEquals(SupType.UNKNOWN, invalid.getType());
	}
}
