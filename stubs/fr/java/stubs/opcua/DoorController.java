// Stand-in for the door controller (an OPC UA device, opc.tcp://172.16.127.21:4840/ in OpcuaClient), which
// can't be had here: a plain OPC UA server on milo's sdk-server, opc.tcp://127.0.0.1:<port>/ (4840 by
// default), security None, only the user and password OpcuaClient.getIdentityProvider gives. In namespace 1
// (the server's own URI) the folder Objects/Doors holds one writable UByte variable per door of doors.txt,
// string id "<door>.I1", 0 = closed; writing 1 opens it.
package stubs.opcua;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.AddressSpaceFilter;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.SimpleAddressSpaceFilter;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.identity.UsernameIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.nodes.UaFolderNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.transport.TransportProfile;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.core.types.enumerated.UserTokenType;
import org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;
import org.eclipse.milo.opcua.stack.server.security.DefaultServerCertificateValidator;

public class DoorController {
	static final String URI = "urn:stubs:opcua:doors";
	static final String USER = "OPCUA";
	static final String PASSWORD = "<password>";

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 4840);
		System.out.println("Door controller on opc.tcp://127.0.0.1:" + (args.length > 0 ? args[0] : "4840") + "/");
		Thread.currentThread().join();
	}

	/** Starts the controller on 127.0.0.1:port; stop it with shutdown(). */
	public static OpcUaServer start(int port) throws Exception {
		// no certificates: the trust list is an empty temp folder
		DefaultTrustListManager trust = new DefaultTrustListManager(Files.createTempDirectory("doors-pki").toFile());
		OpcUaServerConfig config = OpcUaServerConfig.builder()
				.setApplicationUri(URI)
				.setProductUri(URI)
				.setApplicationName(LocalizedText.english("Door controller"))
				.setEndpoints(Set.of(new EndpointConfiguration.Builder()
						.setTransportProfile(TransportProfile.TCP_UASC_UABINARY)
						.setBindAddress("127.0.0.1").setHostname("127.0.0.1").setBindPort(port).setPath("/")
						.setSecurityPolicy(SecurityPolicy.None).setSecurityMode(MessageSecurityMode.None)
						// the password travels in plain text, as over the device's None endpoint
						.addTokenPolicy(new UserTokenPolicy("username", UserTokenType.UserName, null, null, SecurityPolicy.None.getUri()))
						.build()))
				.setCertificateManager(new DefaultCertificateManager())
				.setTrustListManager(trust)
				.setCertificateValidator(new DefaultServerCertificateValidator(trust))
				.setIdentityValidator(new UsernameIdentityValidator(false,
						c -> USER.equals(c.getUsername()) && PASSWORD.equals(c.getPassword())))
				.build();
		OpcUaServer server = new OpcUaServer(config);
		new Doors(server).startup();
		return server.startup().get();
	}

	/** The doors, in the server's own namespace (index 1). */
	static class Doors extends ManagedNamespaceWithLifecycle {
		private final AddressSpaceFilter filter = SimpleAddressSpaceFilter.create(id -> getNodeManager().containsNode(id));

		Doors(OpcUaServer server) throws Exception {
			super(server, URI);
			getLifecycleManager().addStartupTask(this::addNodes);
		}

		// the server's own nodes share namespace 1: this one answers only for its nodes
		@Override
		public AddressSpaceFilter getFilter() {
			return filter;
		}

		private void addNodes() {
			UaFolderNode folder = new UaFolderNode(getNodeContext(), newNodeId("Doors"), newQualifiedName("Doors"), LocalizedText.english("Doors"));
			getNodeManager().addNode(folder);
			folder.addReference(new Reference(folder.getNodeId(), Identifiers.Organizes, Identifiers.ObjectsFolder.expanded(), false));
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					DoorController.class.getResourceAsStream("/stubs/opcua/doors.txt"), StandardCharsets.UTF_8))) {
				for (String name; (name = in.readLine()) != null;) {
					if (name.isBlank()) continue;
					UaVariableNode door = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
							.setNodeId(newNodeId(name.trim() + ".I1"))
							.setBrowseName(newQualifiedName(name.trim()))
							.setDisplayName(LocalizedText.english(name.trim()))
							.setDataType(Identifiers.Byte)
							.setTypeDefinition(Identifiers.BaseDataVariableType)
							.setAccessLevel(AccessLevel.READ_WRITE)
							.setUserAccessLevel(AccessLevel.READ_WRITE)
							.setValue(new DataValue(new Variant(UByte.valueOf(0))))
							.build();
					getNodeManager().addNode(door);
					folder.addOrganizes(door);
				}
			} catch (Exception e) {
				throw new IllegalStateException("doors.txt", e);
			}
		}

		/**
		 * With these empty bodies no monitored item on the doors is ever sampled, so a
		 * subscription gets no data change notifications and only reads show a door's value,
		 * whereas the OPC UA standard has a server report changes of monitored items.
		 */
		@Override public void onDataItemsCreated(List<DataItem> items) {}
		@Override public void onDataItemsModified(List<DataItem> items) {}
		@Override public void onDataItemsDeleted(List<DataItem> items) {}
		@Override public void onMonitoringModeChanged(List<MonitoredItem> items) {}
	}
}
