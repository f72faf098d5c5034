// Stand-in for a GPI device of the NDS rack (a device, so not rebuilt): a TCP server on the address
// it is given (port 8888 by default). It keeps the state of each pin it is sent ("16,False"),
// answers each command with the pin's new state and prints it.
package stubs.gpi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class GpiDevice extends Thread {

	private final ServerSocket server;
	private final String host;
	/** State of each pin. */
	public final Map<Integer, Boolean> pins = new ConcurrentHashMap<>();
	/** Every command received, in order. */
	public final BlockingQueue<String> commands = new LinkedBlockingQueue<>();

	public GpiDevice(String host, int port) throws IOException {
		this.host = host;
		server = new ServerSocket(port, 5, InetAddress.getByName(host));
		System.out.println("GPI device stand-in on " + host + ":" + server.getLocalPort());
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					for (String command : new String(buf, 0, n).trim().split("\\s+")) {
						out.write(answer(command).getBytes());
					}
					out.flush();
				}
			} catch (IOException e) {
				if (!server.isClosed()) System.out.println("Connection ended: " + e);
			}
		}
	}

	private String answer(String command) {
		String[] parts = command.split(",");
		String retour;
		try {
			int pin = Integer.parseInt(parts[0]);
			boolean state = Boolean.parseBoolean(parts[1]);
			pins.put(pin, state);
			retour = pin + "," + (state ? "True" : "False");
		} catch (RuntimeException e) {
			retour = "ERROR " + command;
		}
		commands.add(command);
		System.out.println(System.currentTimeMillis() + " " + host + " <- " + command + " -> " + retour);
		return retour;
	}

	public void close() throws IOException {
		server.close();
	}

	/** Arguments: [host [port]], default 127.0.0.1 8888. */
	public static void main(String[] args) throws IOException {
		new GpiDevice(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 8888).run();
	}
}
