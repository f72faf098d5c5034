package fr.sollafen.blackmagic;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Paquet UDP du switcher : en-tête de 12 octets big-endian
 *  0-1   5 bits de flags au-dessus de 11 bits de longueur du paquet
 *  2-3   session id
 *  4-5   id du paquet acquitté
 *  6-7   id à partir duquel une demande de renvoi demande les paquets
 *  8-9   inutilisés
 *  10-11 id du paquet
 * puis les commandes : [longueur sur 2 octets, en-tête de 8 compris][2 octets][nom sur 4 caractères][données]
 */
public class BMPacket {
	public static final int HEADER_CMD_AckRequested = 0x01;
	public static final int HEADER_CMD_Connect = 0x02;
	public static final int HEADER_CMD_Resend = 0x04;
	public static final int HEADER_CMD_Ack = 0x10;

	public static class Command {
		public String cmd;
		public byte[] data;
	}

	public byte[] packet = new byte[0];
	public boolean isValid = false;
	public int packetLength;
	public boolean ackRequest;
	public boolean connect;
	public boolean resended;
	public boolean resendRequest;
	public boolean ack;
	public int session;
	public int ackId;
	public int resendPacketId;
	public int resendingMode;
	public int nbOfPacketToResend;
	public int packetId;
	public final List<Command> commands = new ArrayList<Command>();

	// data : le tampon de réception, le paquet fait la longueur donnée par l'en-tête
	public BMPacket(byte[] data) {
		if (data.length < 12) {
			return;
		}
		packetLength = BMDClient.word(data[0] & 0x07, data[1]);
		if (packetLength < 12 || packetLength > data.length) {
			return;
		}
		packet = Arrays.copyOf(data, packetLength);
		readHeader();
		if (connect) {
			isValid = true; // hello : pas de commandes
			return;
		}
		int offset = 12;
		while (offset + 8 <= packetLength) {
			int length = BMDClient.word(packet[offset], packet[offset + 1]);
			if (length < 8 || offset + length > packetLength) {
				return;
			}
			Command c = new Command();
			c.cmd = new String(packet, offset + 4, 4);
			c.data = Arrays.copyOfRange(packet, offset + 8, offset + length);
			commands.add(c);
			offset += length;
		}
		isValid = offset == packetLength;
	}

	private void readHeader() {
		int flags = (packet[0] & 0xFF) >> 3;
		ackRequest = (flags & HEADER_CMD_AckRequested) != 0;
		connect = (flags & HEADER_CMD_Connect) != 0;
		resended = (flags & HEADER_CMD_Resend) != 0;
		resendRequest = (flags & 0x08) != 0;
		ack = (flags & HEADER_CMD_Ack) != 0;
		session = BMDClient.word(packet[2], packet[3]);
		ackId = BMDClient.word(packet[4], packet[5]);
		resendPacketId = BMDClient.word(packet[6], packet[7]);
		resendingMode = packet[8] & 0xFF;
		nbOfPacketToResend = packet[9] & 0xFF;
		packetId = BMDClient.word(packet[10], packet[11]);
	}

	// Un paquet qui demande un acquittement prend l'id suivant, les autres gardent celui donné
	public static BMPacket createPacket(int packetId, int flags, byte[] payload, int session, int ackId, int resendPacketId) {
		if ((flags & HEADER_CMD_AckRequested) != 0) {
			packetId++;
		}
		int length = 12 + payload.length;
		ByteBuffer bb = ByteBuffer.allocate(length);
		bb.putShort((short) ((flags << 11) | length));
		bb.putShort((short) session);
		bb.putShort((short) ackId);
		bb.putShort((short) resendPacketId);
		bb.putShort((short) 0);
		bb.putShort((short) packetId);
		bb.put(payload);
		return new BMPacket(bb.array());
	}

	// Réécrit les flags et l'id du paquet (renvoi)
	public void changePacketId(byte flags, int packetId) {
		packet[0] = (byte) ((flags << 3) | (packet[0] & 0x07));
		packet[10] = (byte) (packetId >> 8);
		packet[11] = (byte) packetId;
		readHeader();
	}

	public void print() {
		System.out.println("BMPacket session=" + session + " id=" + packetId + " length=" + packetLength
				+ " ackRequest=" + ackRequest + " connect=" + connect + " resended=" + resended
				+ " resendRequest=" + resendRequest + " (" + resendPacketId + ") ack=" + ack + " (" + ackId + ")");
		for (Command c : commands) {
			System.out.println("  " + c.cmd + " " + c.data.length + " bytes");
		}
	}
}
