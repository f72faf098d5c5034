/*
 * A message carrying one status string per display client, sent on the NDS object stream; toString
 * appends the map to the type name.
 */
package fr.fenvavio.com.nds.messages;

import java.util.HashMap;

/**
 * Statut de chaque client d'affichage, par nom de client.
 */
public class ClientStatusEvent extends NDSMessage {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> clientsStatus;

	public ClientStatusEvent(HashMap<String, String> clientsStatus) {
		super(NDSMessageType.ClientStatusEvent);
		// The map is kept by reference, not copied; final only fixes which map is held.
		this.clientsStatus = clientsStatus;
	}

	public HashMap<String, String> getClientsStatus() {
		return clientsStatus;
	}

	@Override
	public String toString() {
		return super.toString() + " " + clientsStatus;
	}
}
