// Stand-in for the NDS server (a server that commands the display clients, so not rebuilt): a TLS
// server whose key and trust come from the client's PKCS12 file. It sends the IDENT PDU, reads the
// reply line, switches to the compressed object stream, sends a HEARTBEAT and, once it is echoed,
// the client and collector statuses of stubs/nds/status.properties; it prints each object received.
package stubs.nds;

import fr.fenvavio.com.nds.messages.ClientStatusEvent;
import fr.fenvavio.com.nds.messages.CollectorStatusEvent;
import fr.fenvavio.com.nds.messages.NDSMessage;
import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.socket.SSLClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class NdsServer extends Thread {

	private final SSLServerSocket server;
	private SSLSocket client;
	/** Every object the client sent. */
	public final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

	public NdsServer(String host, int port, String p12, String storePass, String keyPass) throws Exception {
		SSLContext ctx = SSLClient.sslContext(p12, storePass, keyPass);
		server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 5, InetAddress.getByName(host));
		server.setNeedClientAuth(true);
		System.out.println("NDS server stand-in on " + host + ":" + server.getLocalPort());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (SSLSocket s = (SSLSocket) server.accept()) {
				client = s;
				serve(s);
			} catch (Exception e) {
				if (!server.isClosed()) System.out.println("Connection ended: " + e);
			}
		}
	}

	private void serve(SSLSocket s) throws Exception {
		s.getOutputStream().write(NDSv3Protocol.makePduIndentification().getBytes("UTF-8"));
		s.getOutputStream().flush();
		// The reply line, read byte by byte: the compressed stream follows it
		InputStream raw = s.getInputStream();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = raw.read()) != -1 && b != '\n') line.write(b);
		System.out.println("Reply: " + line.toString("UTF-8"));
		ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(s.getOutputStream(), true));
		out.flush();
		ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(raw));
		send(out, new NDSMessage(NDSMessage.NDSMessageType.HEARTBEAT));
		receive(in);
		Properties status = new Properties();
		try (InputStream data = NdsServer.class.getResourceAsStream("/stubs/nds/status.properties")) {
			status.load(data);
		}
		HashMap<String, String> clients = new HashMap<>(), collectors = new HashMap<>();
		for (String key : status.stringPropertyNames()) {
			if (key.startsWith("client.")) clients.put(key.substring(7), status.getProperty(key));
			if (key.startsWith("collector.")) collectors.put(key.substring(10), status.getProperty(key));
		}
		send(out, new ClientStatusEvent(clients));
		send(out, new CollectorStatusEvent(collectors));
		while (true) receive(in);
	}

	private void send(ObjectOutputStream out, Object o) throws Exception {
		System.out.println("Sent: " + o);
		out.writeObject(o);
		out.flush();
	}

	private void receive(ObjectInputStream in) throws Exception {
		Object o = in.readObject();
		System.out.println("Received: " + o);
		received.add(o);
	}

	public void close() throws Exception {
		server.close();
		if (client != null) client.close();
	}

	/** Arguments: [host [port [cert.p12]]], default 127.0.0.1 443 cert.p12, the passwords NVServerAPI.main names. */
	public static void main(String[] args) throws Exception {
		new NdsServer(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 443,
				args.length > 2 ? args[2] : "cert.p12", "KEYSTORE_PASSWORD", "KEY_PASSWORD").run();
	}
}
