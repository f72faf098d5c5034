/*
 * Stand-in for milo's client example runner (org.eclipse.milo.examples.client), which is not
 * served for milo 0.6: written from its caller OpcuaClient.
 */
package org.eclipse.milo.examples.client;

import java.util.concurrent.CompletableFuture;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.stack.core.Stack;

/**
 * Creates the client a ClientExample asks for, runs it and waits until it is done, then releases milo's
 * shared threads so that the program can end.
 */
public class ClientExampleRunner {

	private final ClientExample example;

	/** serverRequired: this replacement starts no server of its own, the example's server must run. */
	public ClientExampleRunner(ClientExample example, boolean serverRequired) {
		this.example = example;
	}

	public void run() throws Exception {
		OpcUaClient client = OpcUaClient.create(
				example.getEndpointUrl(),
				endpoints -> endpoints.stream().filter(example.endpointFilter()).findFirst(),
				builder -> builder.setIdentityProvider(example.getIdentityProvider()).build());
		CompletableFuture<OpcUaClient> future = new CompletableFuture<>();
		example.run(client, future);
		future.get();
		Stack.releaseSharedResources();
	}
}
