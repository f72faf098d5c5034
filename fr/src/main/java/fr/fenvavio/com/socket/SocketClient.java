package fr.fenvavio.com.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Client TCP texte : envoie une commande et lit ce qui arrive avant le timeout.
 */
public class SocketClient {

	/** The socket. */
	protected Socket _socket;

	public void connect(String host, int port, int timeout) throws IOException {
		_socket = new Socket();
		_socket.connect(new InetSocketAddress(host, port), timeout);
	}

	public void write(String msg) throws IOException {
		_socket.getOutputStream().write(msg.getBytes());
		_socket.getOutputStream().flush();
	}

	/**
	 * Returns what arrives before the timeout, "" when nothing does.
	 */
	public String read(int timeout) throws IOException {
		String retour = "";
		byte[] buf = new byte[4096];
		_socket.setSoTimeout(timeout);
		InputStream in = _socket.getInputStream();
		try {
			int n = in.read(buf);
			if (n > 0) retour = new String(buf, 0, n);
		} catch (SocketTimeoutException e) {}
		return retour;
	}

	public void close() {
		try {
			if (_socket != null) _socket.close();
		} catch (IOException e) {}
	}
}
