/*
 * Stand-in for milo's client example interface (org.eclipse.milo.examples.client), which is not
 * served for milo 0.6: written from its caller OpcuaClient.
 */
package org.eclipse.milo.examples.client;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.identity.IdentityProvider;
import org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription;

/** A client job: where to connect, which endpoint, which identity, and the work to do. */
public interface ClientExample {

	String getEndpointUrl();

	Predicate<EndpointDescription> endpointFilter();

	IdentityProvider getIdentityProvider();

	/** Does the work with the client, then completes the future. */
	void run(OpcUaClient client, CompletableFuture<OpcUaClient> future) throws Exception;
}
