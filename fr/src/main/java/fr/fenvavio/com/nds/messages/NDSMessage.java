package fr.fenvavio.com.nds.messages;

import java.io.Serializable;

/**
 * Message echange avec le serveur NDS sur le flux d'objets compresse.
 */
public class NDSMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum NDSMessageType {
		HEARTBEAT,
		ClientStatusEvent,
		CollectorStatusEvent
	}

	private final NDSMessageType type;

	public NDSMessage(NDSMessageType type) {
		this.type = type;
	}

	public NDSMessageType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type.name();
	}
}
