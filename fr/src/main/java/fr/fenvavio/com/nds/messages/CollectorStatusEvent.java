/*
 * A message carrying one status string per collector, sent on the NDS object stream; toString
 * appends the map to the type name.
 */
package fr.fenvavio.com.nds.messages;

import java.util.HashMap;

/**
 * Statut de chaque collecteur, par nom de collecteur.
 */
public class CollectorStatusEvent extends NDSMessage {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> collectorsStatus;

	public CollectorStatusEvent(HashMap<String, String> collectorsStatus) {
		super(NDSMessageType.CollectorStatusEvent);
		// The map is kept by reference, not copied; final only fixes which map is held.
		this.collectorsStatus = collectorsStatus;
	}

	public HashMap<String, String> getCollectorsStatus() {
		return collectorsStatus;
	}

	@Override
	public String toString() {
		return super.toString() + " " + collectorsStatus;
	}
}
