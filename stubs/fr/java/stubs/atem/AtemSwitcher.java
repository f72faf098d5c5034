/*
 * Stand-in for an ATEM video switcher (a device, not rebuilt): a plain UDP peer on 127.0.0.1 (port 9910 by
 * default, or the first argument) speaking the switcher protocol as BMPacket writes it. It answers the hello,
 * sends a state dump under a new session id once the client acks, acks every reliable packet, sends a
 * keep-alive every 500 ms, applies the commands it receives to a small state (program, preview, tally,
 * aux, downstream keys, input names, audio mixer, camera control, multiview), sends back the state
 * commands to every client and prints each command it receives. A packet id seen before in a session is
 * acked but not applied again, as the switcher does. Uploads are asked for in chunks; a download gets
 * "still <index>" as its data.
 */
package stubs.atem;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import fr.sollafen.blackmagic.BMDClient;
import fr.sollafen.blackmagic.BMPacket;

public class AtemSwitcher implements Closeable {
	static final String PRODUCT = "ATEM 2 M/E Constellation HD";
	static final int INPUTS = 20;

	private static class Session {
		int id;
		int localId;
		boolean active;
		final Set<Integer> seen = new HashSet<>();
		long lastContact = System.currentTimeMillis();
	}

	private final DatagramSocket socket;
	private final Map<SocketAddress, Session> sessions = new ConcurrentHashMap<>();
	private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "atem-keepalive");
		t.setDaemon(true);
		return t;
	});
	/** names of the commands received, in order */
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	/** data of the last command received, by name */
	public final Map<String, byte[]> lastData = new ConcurrentHashMap<>();
	private int nextSession = 0x8001;

	private final int[] program = {1, 1};
	private final int[] preview = {2, 2};
	private final Map<Integer, String[]> names = new TreeMap<>();
	private final Map<Integer, Integer> aux = new TreeMap<>(Map.of(0, 1, 1, 1));
	private final boolean[] dskOn = new boolean[2];
	private final int[][] dskSources = new int[2][2];
	private final Map<Integer, Integer> audioMode = new TreeMap<>();

	public AtemSwitcher(int port) throws SocketException {
		for (int i = 1; i <= INPUTS; i++) {
			names.put(i, new String[] {"Camera " + i, "C" + i});
			audioMode.put(i, 1);
		}
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::run, "atem-switcher");
		t.setDaemon(true);
		t.start();
		keepAlive.scheduleAtFixedRate(this::keepAlive, 500, 500, TimeUnit.MILLISECONDS);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	@Override
	public void close() {
		keepAlive.shutdownNow();
		socket.close();
	}

	public static void main(String[] args) throws Exception {
		AtemSwitcher s = new AtemSwitcher(args.length > 0 ? Integer.parseInt(args[0]) : 9910);
		System.out.println("ATEM switcher stand-in (" + PRODUCT + ") on 127.0.0.1:" + s.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	private void run() {
		byte[] buffer = new byte[1500];
		while (!socket.isClosed()) {
			DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(dp);
				BMPacket bp = new BMPacket(Arrays.copyOf(dp.getData(), dp.getLength()));
				if (bp.isValid) {
					handle(bp, dp.getSocketAddress());
				}
			} catch (IOException | RuntimeException e) {
				if (!socket.isClosed()) {
					System.err.println("ATEM stand-in: " + e);
				}
			}
		}
	}

	private synchronized void handle(BMPacket bp, SocketAddress from) throws IOException {
		Session s = sessions.get(from);
		if (bp.connect) {
			if (bp.packet.length > 12 && bp.packet[12] == 1) { // hello
				s = new Session();
				s.id = bp.session;
				sessions.put(from, s);
				System.out.println("ATEM stand-in: hello from " + from + " session " + bp.session);
				byte[] answer = new byte[8];
				answer[0] = 2;
				send(from, BMPacket.createPacket(0, BMPacket.HEADER_CMD_Connect, answer, s.id, 0, 0));
			} else if (s != null) {
				System.out.println("ATEM stand-in: session " + s.id + " disconnected");
				sessions.remove(from);
			}
			return;
		}
		if (s == null) {
			return;
		}
		s.lastContact = System.currentTimeMillis();
		if (!s.active) {
			if (bp.ack) { // the client acked our hello answer: state dump under a new session id
				s.id = nextSession++;
				s.active = true;
				System.out.println("ATEM stand-in: state dump sent, session " + s.id);
				reliable(from, s, dumpHead());
				reliable(from, s, dumpInputs());
				reliable(from, s, dumpState());
			}
			return;
		}
		if (bp.ackRequest) {
			send(from, BMPacket.createPacket(0, BMPacket.HEADER_CMD_Ack, new byte[0], s.id, bp.packetId, 0));
			if (!s.seen.add(bp.packetId)) {
				return;
			}
		}
		for (BMPacket.Command c : bp.commands) {
			System.out.println("ATEM stand-in: " + c.cmd + " " + hex(c.data));
			received.add(c.cmd);
			lastData.put(c.cmd, c.data);
			byte[] answer = apply(c.cmd, c.data);
			if (answer.length > 0) {
				for (Map.Entry<SocketAddress, Session> e : sessions.entrySet()) {
					if (e.getValue().active) {
						reliable(e.getKey(), e.getValue(), answer);
					}
				}
			}
		}
	}

	private byte[] apply(String cmd, byte[] d) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int me = d.length > 0 ? d[0] : 0;
		switch (cmd) {
			case "CPgI":
				program[me] = BMDClient.word(d[2], d[3]);
				command(out, "PrgI", prgI(me));
				command(out, "TlIn", tlIn());
				break;
			case "CPvI":
				preview[me] = BMDClient.word(d[2], d[3]);
				command(out, "PrvI", prvI(me));
				command(out, "TlIn", tlIn());
				break;
			case "DCut":
			case "DAut": // an auto transition ends as a cut does: program and preview swapped
				int p = program[me];
				program[me] = preview[me];
				preview[me] = p;
				command(out, "PrgI", prgI(me));
				command(out, "PrvI", prvI(me));
				command(out, "TlIn", tlIn());
				break;
			case "CAuS":
				aux.put((int) d[1], BMDClient.word(d[2], d[3]));
				command(out, "AuxS", auxS(d[1]));
				break;
			case "CDsL":
				dskOn[d[0]] = d[1] != 0;
				command(out, "DskS", dskS(d[0]));
				break;
			case "CDsF":
			case "CDsC":
				dskSources[d[1]][cmd.equals("CDsF") ? 0 : 1] = BMDClient.word(d[2], d[3]);
				command(out, "DskB", dskB(d[1]));
				break;
			case "CInL":
				int id = BMDClient.word(d[2], d[3]);
				String[] name = names.get(id);
				if (name != null) {
					if ((d[0] & 1) != 0) {
						name[0] = new String(d, 4, 20).replace("\0", "");
					}
					if ((d[0] & 2) != 0) {
						name[1] = new String(d, 24, 4).replace("\0", "");
					}
					command(out, "InPr", inPr(id));
				}
				break;
			case "CMvI":
				command(out, "MvIn", new byte[] {d[0], d[1], d[2], d[3]});
				break;
			case "CMvP":
				command(out, "MvPr", new byte[] {d[1], d[2], 0, 0});
				break;
			case "VuMS":
				command(out, "VuMC", new byte[] {d[0], d[1], d[2], 0});
				break;
			case "CAMI":
			case "CFSP":
				int channel = BMDClient.word(d[2], d[3]);
				if (cmd.equals("CFSP")) {
					audioMode.put(channel, d[44] - 1);
				} else if ((d[0] & 1) != 0) {
					audioMode.put(channel, (int) d[4]);
				}
				command(out, "AMIP", amip(channel));
				break;
			case "CCmd": // camera control is relayed back as the camera's parameters
				command(out, "CCdP", d);
				break;
			case "FTSD": // an upload: the data is asked for in chunks of 1024 bytes
				command(out, "FTCD", new byte[] {d[0], d[1], 0, 0, 0, 0, 4, 0, 0, 16, 0, 0});
				break;
			case "FTSU": // a download: the slot's data in one chunk, then the end of the transfer
				byte[] still = ("still " + d[7]).getBytes();
				ByteArrayOutputStream chunk = new ByteArrayOutputStream();
				chunk.writeBytes(new byte[] {d[0], d[1], 0, (byte) still.length});
				chunk.writeBytes(still);
				command(out, "FTDa", chunk.toByteArray());
				command(out, "FTDC", new byte[] {d[0], d[1], 0, 0});
				break;
			default:
				break;
		}
		return out.toByteArray();
	}

	private byte[] dumpHead() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		command(out, "_ver", new byte[] {0, 2, 0, 30});
		byte[] pin = new byte[44];
		System.arraycopy(PRODUCT.getBytes(), 0, pin, 0, PRODUCT.length());
		command(out, "_pin", pin);
		return out.toByteArray();
	}

	private byte[] dumpInputs() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int id : names.keySet()) {
			command(out, "InPr", inPr(id));
		}
		return out.toByteArray();
	}

	private byte[] dumpState() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int me = 0; me < program.length; me++) {
			command(out, "PrgI", prgI(me));
			command(out, "PrvI", prvI(me));
		}
		command(out, "TlIn", tlIn());
		for (int a : aux.keySet()) {
			command(out, "AuxS", auxS(a));
		}
		for (int k = 0; k < dskOn.length; k++) {
			command(out, "DskS", dskS(k));
			command(out, "DskB", dskB(k));
		}
		for (int channel : audioMode.keySet()) {
			command(out, "AMIP", amip(channel));
		}
		return out.toByteArray();
	}

	private byte[] prgI(int me) {
		return new byte[] {(byte) me, 0, (byte) (program[me] >> 8), (byte) program[me]};
	}

	private byte[] prvI(int me) {
		return new byte[] {(byte) me, 0, (byte) (preview[me] >> 8), (byte) preview[me]};
	}

	// [count on 2 bytes] then one byte per input: 1 program, 2 preview (M/E 1)
	private byte[] tlIn() {
		byte[] d = new byte[2 + INPUTS];
		d[1] = INPUTS;
		for (int i = 1; i <= INPUTS; i++) {
			d[1 + i] = (byte) ((program[0] == i ? 1 : 0) | (preview[0] == i ? 2 : 0));
		}
		return d;
	}

	private byte[] auxS(int a) {
		int input = aux.get(a);
		return new byte[] {(byte) a, 0, (byte) (input >> 8), (byte) input};
	}

	private byte[] dskS(int k) {
		return new byte[] {(byte) k, (byte) (dskOn[k] ? 1 : 0), 0, 0};
	}

	private byte[] dskB(int k) {
		int[] s = dskSources[k];
		return new byte[] {(byte) k, 0, (byte) (s[0] >> 8), (byte) s[0], (byte) (s[1] >> 8), (byte) s[1], 0, 0};
	}

	// [id][long name, 20 bytes][short name, 4 bytes]
	private byte[] inPr(int id) {
		byte[] d = new byte[36];
		d[0] = (byte) (id >> 8);
		d[1] = (byte) id;
		String[] name = names.get(id);
		byte[] n = name[0].getBytes();
		System.arraycopy(n, 0, d, 2, Math.min(20, n.length));
		n = name[1].getBytes();
		System.arraycopy(n, 0, d, 22, Math.min(4, n.length));
		return d;
	}

	private byte[] amip(int channel) {
		byte[] d = new byte[12];
		d[0] = (byte) (channel >> 8);
		d[1] = (byte) channel;
		d[8] = (byte) (int) audioMode.getOrDefault(channel, 0);
		return d;
	}

	private static void command(ByteArrayOutputStream out, String name, byte[] data) {
		int length = 8 + data.length;
		out.write(length >> 8);
		out.write(length);
		out.write(0);
		out.write(0);
		out.writeBytes(name.getBytes());
		out.writeBytes(data);
	}

	private void reliable(SocketAddress to, Session s, byte[] payload) throws IOException {
		BMPacket bp = BMPacket.createPacket(s.localId, BMPacket.HEADER_CMD_AckRequested, payload, s.id, 0, 0);
		s.localId = bp.packetId;
		send(to, bp);
	}

	private void send(SocketAddress to, BMPacket bp) throws IOException {
		socket.send(new DatagramPacket(bp.packet, bp.packet.length, to));
	}

	// keep-alive every 500 ms; a client silent for over 3 s is forgotten
	private synchronized void keepAlive() {
		long now = System.currentTimeMillis();
		sessions.values().removeIf(s -> s.lastContact + 3000 < now);
		for (Map.Entry<SocketAddress, Session> e : sessions.entrySet()) {
			try {
				if (e.getValue().active) {
					reliable(e.getKey(), e.getValue(), new byte[0]);
				}
			} catch (IOException ex) {
				System.err.println("ATEM stand-in: " + ex);
			}
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length && i < 48; i++) {
			sb.append(String.format("%02x ", data[i]));
		}
		return sb.toString().trim();
	}
}
