/*
 * Connects to a server over an SSL socket and, on its own thread, reads and handles the messages
 * the server sends. The constructor opens the connection before starting the thread, because run
 * reads from the socket with no null check. run answers an optional identification request, then
 * reads message objects until the stream ends. Heartbeats are echoed back, and status events are
 * passed to registered listeners as property changes. Any read error ends the loop and closes the
 * socket.
 */
package fr.fenvavio.com.nds.api;

import fr.fenvavio.com.nds.api.exceptions.AuthenticationException;
import fr.fenvavio.com.nds.messages.ClientStatusEvent;
import fr.fenvavio.com.nds.messages.CollectorStatusEvent;
import fr.fenvavio.com.nds.messages.NDSMessage;
import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.socket.SSLClient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class NVServerAPI extends Thread
{
    private static final Logger _log = LoggerFactory.getLogger(NVServerAPI.class);
    private SSLClient _socket;
    private String _login = "";
    private String _password = "";
    private PropertyChangeSupport _statusChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Null login or password is kept as an empty string. Connection failures are thrown from here,
	 * so no thread is started for a socket that failed to open.
	 */
	public NVServerAPI(String cert, String keystorePass, String keyPass, String hostname, int port, String login, String password) throws CertificateException, IOException, AuthenticationException {
    	setName("NVServerAPI");
    	if(login != null ) _login = login;
        if(password != null) _password = password;
        connect(cert, keystorePass, keyPass, hostname, port);
        start();
    }

    /**
     * Closes the socket and clears the field, so later calls do nothing. It always returns false.
     */
    private boolean endSession() {
        if (_socket != null) _socket.close();
        _socket = null;
        return false;
    }

    /**
     * Closes the socket if the object is collected while the connection is still open.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            endSession();
        } finally {
            super.finalize();
        }
    }

	/**
	 * Takes the host from the system property nds.host, or the built-in default if it is unset,
	 * and connects on port 443. join blocks until the reading thread ends.
	 */
	public static void main(String[] args) {
        try {
			NVServerAPI server = new NVServerAPI("cert.p12", "KEYSTORE_PASSWORD", "KEY_PASSWORD", System.getProperty("nds.host", "10.49.0.80"), 443, "jdoe", "");
			server.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the first PDU as text. Only if its TYPE is IDENT does it send the response and turn on
	 * compression; otherwise objects are read from the uncompressed stream.
	 */
	@Override
	public void run() {
        try {
        	String pdu = _socket.read();
        	String type = NDSv3Protocol.getValueOf(pdu, "TYPE");
        	// Answer the identification request, then switch to the compressed object stream
        	if (type.equals("IDENT")) {
	            _socket.write(NDSv3Protocol.makePduIndentificationResponse(40));
	            _socket.enableCompression(true);
        	}
        	// A null object ends the loop. The socket is then closed in finally, as it is after
        	// any exception.
        	NDSMessage trame = (NDSMessage) _socket.readObject();
	        while (trame != null) {
	        	_log.debug("Data - {}", trame);
	        	if (trame != null && trame instanceof NDSMessage) manageRequest(trame);
	            trame = (NDSMessage) _socket.readObject();
	        }
        } catch (IOException e) {
			_log.error("Network", e);
		} catch (AuthenticationException e) {
			_log.error("Authentication", e);
		} catch (ClassNotFoundException e) {
			_log.error("ClassNotFoundException", e);
		} finally {
        	endSession();
        }
    }

    private void connect(String certificate, String keystorepass, String keypass, String hostname, int port) throws IOException, CertificateException {
        _socket = new SSLClient();
        try {
	        // The last argument, 30000, is passed as the connect timeout. A false return from
	        // connect is reported as an IOException.
	        if (!_socket.connect(certificate, keystorepass, keypass, hostname, port, 30000)) {
	            throw new IOException("Socket return false");
	        }
		} catch (UnrecoverableKeyException e) {
			throw new CertificateException(e);
		} catch (KeyManagementException e) {
			throw new CertificateException(e);
		} catch (KeyStoreException e) {
			throw new CertificateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		} catch (CertificateException e) {
			throw new CertificateException(e);
		} catch (FileNotFoundException e) {
			throw new CertificateException(e);
		}
    }

    private void manageRequest(NDSMessage trame) throws IOException, AuthenticationException {
        NDSMessage.NDSMessageType type = trame.getType();
        switch (type) {
        case HEARTBEAT:
            // The heartbeat is sent back unchanged.
            _socket.write(trame);
            break;
        case ClientStatusEvent:
            ClientStatusEvent response = (ClientStatusEvent) trame;
            // With null as the old value, PropertyChangeSupport always notifies listeners, even if
            // the status is unchanged.
            _statusChangeSupport.firePropertyChange("clientsStatusUpdate", null, response.getClientsStatus());
            break;
        case CollectorStatusEvent:
            CollectorStatusEvent collectorStatus = (CollectorStatusEvent) trame;
            _statusChangeSupport.firePropertyChange("collectorsStatusUpdate", null, collectorStatus.getCollectorsStatus());
            break;
        default:
            break;
        }
    }

    /**
     * Listeners are called on the reading thread.
     */
    public void addStatusChangeListener(PropertyChangeListener listener) {
        _statusChangeSupport.addPropertyChangeListener(listener);
    }

    public void removeStatusChangeListener(PropertyChangeListener listener) {
        _statusChangeSupport.removePropertyChangeListener(listener);
    }

}
