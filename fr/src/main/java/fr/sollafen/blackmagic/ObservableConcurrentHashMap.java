package fr.sollafen.blackmagic;

import java.util.concurrent.ConcurrentHashMap;

// Etat du switcher partagé entre le thread de lecture et les appelants
public class ObservableConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public ObservableConcurrentHashMap() {
		super();
	}

	public ObservableConcurrentHashMap(int initialCapacity) {
		super(initialCapacity);
	}
}
