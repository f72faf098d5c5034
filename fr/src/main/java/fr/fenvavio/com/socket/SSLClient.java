package fr.fenvavio.com.socket;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Client TLS : le fichier PKCS12 donne le certificat client et sert de magasin de confiance.
 * Lignes de texte, puis flux d'objets compresse apres enableCompression(true).
 */
public class SSLClient {

	private SSLSocket _socket;
	private ObjectOutputStream _out;
	private ObjectInputStream _in;

	public boolean connect(String p12, String storePass, String keyPass, String host, int port, int timeout)
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
			UnrecoverableKeyException, KeyManagementException {
		_socket = (SSLSocket) sslContext(p12, storePass, keyPass).getSocketFactory().createSocket();
		_socket.connect(new InetSocketAddress(host, port), timeout);
		_socket.startHandshake();
		return _socket.isConnected();
	}

	/**
	 * TLS context whose key and trust both come from the PKCS12 file.
	 */
	public static SSLContext sslContext(String p12, String storePass, String keyPass)
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
			UnrecoverableKeyException, KeyManagementException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(p12)) {
			ks.load(in, storePass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, keyPass.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx;
	}

	/**
	 * One line of text without its end of line, null at the end of the stream. Read byte by byte so
	 * that nothing of the stream that follows is taken.
	 */
	public String read() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = _socket.getInputStream().read()) != -1 && b != '\n') line.write(b);
		if (b == -1 && line.size() == 0) return null;
		return line.toString("UTF-8");
	}

	public void write(String msg) throws IOException {
		_socket.getOutputStream().write(msg.getBytes("UTF-8"));
		_socket.getOutputStream().flush();
	}

	/**
	 * Switches both directions to a compressed object stream.
	 */
	public void enableCompression(boolean enable) throws IOException {
		if (!enable) return;
		_out = new ObjectOutputStream(new DeflaterOutputStream(_socket.getOutputStream(), true));
		_out.flush();
		_in = new ObjectInputStream(new InflaterInputStream(_socket.getInputStream()));
	}

	public Object readObject() throws IOException, ClassNotFoundException {
		return _in.readObject();
	}

	public void write(Object o) throws IOException {
		_out.writeObject(o);
		_out.reset();
		_out.flush();
	}

	public void close() {
		try {
			if (_socket != null) _socket.close();
		} catch (IOException e) {}
	}
}
