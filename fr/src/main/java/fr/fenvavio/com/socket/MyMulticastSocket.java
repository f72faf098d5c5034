package fr.fenvavio.com.socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The Class MyMulticastSocket.
 */
public class MyMulticastSocket {
	
	/** The socket. */
	private MulticastSocket _socket;
	
	
	/** The group. */
	private InetAddress _group;
	
	/** The port. */
	private int _port;
	
	/**
	 * Constructor.
	 *
	 * @param ip the ip
	 * @param port the port
	 * @param timeout the timeout
	 * @throws IOException 
	 */
	public MyMulticastSocket(String ip, int port, int timeout) throws IOException
	{
		_port = port;
		_group = InetAddress.getByName(ip);
		_socket = new MulticastSocket(_port);
		_socket.setSoTimeout(timeout);
		
		_socket.joinGroup(_group);
	}
	
	/**
	 * Send.
	 *
	 * @param msg the msg
	 * @throws IOException 
	 */
	public void send(String msg) throws IOException
	{
		byte[] data = msg.getBytes();
		DatagramPacket hi = new DatagramPacket(data, data.length, _group, _port);
		_socket.send(hi);
	}
	
	/**
	 * Send.
	 *
	 * @param msg the msg
	 * @throws IOException 
	 */
	public void send(byte[] msg) throws IOException
	{
		DatagramPacket hi = new DatagramPacket(msg, msg.length, _group, _port);
		_socket.send(hi);
	}
	
	/**
	 * Send.
	 *
	 * @param object the object
	 * @throws IOException 
	 */
	public void send(Object object) throws IOException
	{
		byte[] msg = serialize(object);
		send(msg);
	}
	
	/**
	 * Receive.
	 *
	 * @return the string
	 * @throws IOException 
	 * @throws SocketTimeoutException 
	 */
	public String receive() throws IOException, SocketTimeoutException
	{
		byte[] buf = new byte[4096]; //TODO intercepter la taille max
		DatagramPacket recv = new DatagramPacket(buf, buf.length);
		_socket.receive(recv);
		return new String( buf, 0, recv.getLength() );		
	}
	
	/**
	 * Receive bytes.
	 *
	 * @return the bytes
	 * @throws IOException 
	 * @throws SocketTimeoutException 
	 */
	public byte[] receiveBytes() throws IOException, SocketTimeoutException
	{
		byte[] buf = new byte[4096]; //TODO intercepter la taille max
		DatagramPacket recv = new DatagramPacket(buf, buf.length);
		_socket.receive(recv);
		return Arrays.copyOf(buf, recv.getLength());
	}
	
	/**
	 * Receive an object.
	 *
	 * @return the object
	 * @throws IOException 
	 * @throws SocketTimeoutException 
	 * @throws ClassNotFoundException 
	 */
	public Object receiveObject() throws IOException, SocketTimeoutException, ClassNotFoundException
	{
		return deserialize(receiveBytes());
	}
	
	/**
	 * Leave the group and close the socket.
	 *
	 * @throws IOException 
	 */
	public void leave() throws IOException
	{
		_socket.leaveGroup(_group);
		_socket.close();
	}
	
	/**
	 * Serialize.
	 *
	 * @param o the o
	 * @return the byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] serialize(Object o) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(baos);
		os.writeObject(o);
		os.flush();
		os.close();
		return baos.toByteArray();
	}
	
	/**
	 * Deserialize; only classes of java.base and of the fr packages are read.
	 *
	 * @param bytes the bytes
	 * @return the object
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException the class not found exception
	 */
	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;fr.**;!*"));
		Object o = ois.readObject();
		bais.close();
		return o;
	}
}
