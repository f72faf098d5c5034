/*
 * Supplies executors with threads named after the given prefix, using one counter per factory
 * instance.
 */
package fr.sollafen.blackmagic;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Threads named "<name>-<n>"
public class NameableThreadFactory implements ThreadFactory {
	private final String name;
	private final AtomicInteger count = new AtomicInteger();

	public NameableThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		// incrementAndGet runs before the name is built, so numbering starts at 1 and stays unique
		// even when threads are created concurrently.
		return new Thread(r, name + "-" + count.incrementAndGet());
	}
}
