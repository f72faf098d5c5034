/*
 * Sends a serialised map and then raw bytes through a multicast group and reads each back on the
 * same socket. That test is skipped unless the group is routed through the loopback interface.
 * Another test checks that deserialize accepts a project message but rejects a class outside its
 * accepted set.
 */
package fr.fenvavio.com.socket;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Point;
import java.io.InvalidClassException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import fr.fenvavio.com.nds.messages.NDSMessage;

class MyMulticastSocketTest {

	private static final String GROUP = "239.255.77.77";

	/** True when /proc/net/route sends the group through lo (ip route add 224.0.0.0/4 dev lo), so nothing leaves the machine. */
	private static boolean groupRoutedOnLoopback() throws Exception {
		Path routes = Path.of("/proc/net/route");
		if (!Files.exists(routes)) return false;
		byte[] g = InetAddress.getByName(GROUP).getAddress();
		long group = (g[0] & 0xFF) | (g[1] & 0xFF) << 8 | (g[2] & 0xFF) << 16 | (long) (g[3] & 0xFF) << 24;
		for (String line : Files.readAllLines(routes)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("lo") && f[7].matches("[0-9A-F]{8}") && Long.parseLong(f[7], 16) != 0
					&& (group & Long.parseLong(f[7], 16)) == Long.parseLong(f[1], 16)) return true;
		}
		return false;
	}

	@Test
	void objectAndBytesRoundTripInALoopbackGroup() throws Exception {
		assumeTrue(groupRoutedOnLoopback(), "needs the multicast route on lo: ip route add 224.0.0.0/4 dev lo");
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		MyMulticastSocket socket = new MyMulticastSocket(GROUP, port, 5000);
		HashMap<String, String> sent = new HashMap<>(Map.of("collector", "nagios-1", "status", "UP"));
		socket.send(sent);
		assertEquals(sent, socket.receiveObject());
		byte[] bytes = { 1, 2, 3, 4, 5, 6 };
		socket.send(bytes);
		assertArrayEquals(bytes, socket.receiveBytes());
		socket.leave();
	}

	@Test
	void deserializeReadsOnlyJavaBaseAndProjectClasses() throws Exception {
		NDSMessage heartbeat = new NDSMessage(NDSMessage.NDSMessageType.HEARTBEAT);
		assertEquals("HEARTBEAT", MyMulticastSocket.deserialize(MyMulticastSocket.serialize(heartbeat)).toString());
		// Point serialises normally, but deserialize must refuse it with InvalidClassException.
		assertThrows(InvalidClassException.class, () -> MyMulticastSocket.deserialize(MyMulticastSocket.serialize(new Point(1, 2))));
	}
}
