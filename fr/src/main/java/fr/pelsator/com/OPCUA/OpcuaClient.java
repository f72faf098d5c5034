/*
 * Connects to an OPC UA server through the Milo example runner and performs one action chosen
 * before the run. The action is either a recursive browse from the root folder that collects
 * identifiers ending in ".I1", a read of one variable, or a write of the byte 1 to one variable.
 * For read and write, the target node is the endpoint string, used as a string identifier in
 * namespace 1. Callers set action and endpoint and hand the instance to the runner. Afterwards
 * they read retour for the browse or read result, or success for the write result.
 */
package fr.pelsator.com.OPCUA;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

import org.eclipse.milo.examples.client.ClientExample;
import org.eclipse.milo.examples.client.ClientExampleRunner;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.identity.IdentityProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.UsernameProvider;
import org.eclipse.milo.opcua.sdk.client.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned;
import org.eclipse.milo.opcua.stack.core.types.enumerated.BrowseDirection;
import org.eclipse.milo.opcua.stack.core.types.enumerated.BrowseResultMask;
import org.eclipse.milo.opcua.stack.core.types.enumerated.NodeClass;
import org.eclipse.milo.opcua.stack.core.types.structured.BrowseDescription;
import org.eclipse.milo.opcua.stack.core.types.structured.BrowseResult;
import org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription;
import org.eclipse.milo.opcua.stack.core.types.structured.ReferenceDescription;
import org.eclipse.milo.opcua.stack.core.util.ConversionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpcuaClient implements ClientExample {
	
    /**
     * String identifier of the namespace-1 node used by READDOOR and OPENDOOR; BROWSE ignores it.
     */
    private String endpoint = "";
    private ACTION action = ACTION.BROWSE;

    /**
     * Set only by write: reset to false before each write, then true only when the server answers
     * with a good status code.
     */
    public boolean success = false; 
 
    /**
     * Holds the newline-separated browse list for BROWSE or the value's string form for READDOOR;
     * OPENDOOR leaves it as it was.
     */
    private String retour = ""; 

    public enum ACTION {BROWSE, OPENDOOR, READDOOR};
	
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public static void main(String[] args) throws Exception { OpcuaClient example = new OpcuaClient(); example.setAction(ACTION.BROWSE); new ClientExampleRunner(example, false).run(); }


    /**
     * Accepts only endpoints whose security policy URI equals that of getSecurityPolicy, which is
     * None here.
     */
    @Override public Predicate<EndpointDescription> endpointFilter() { return e -> getSecurityPolicy().getUri().equals(e.getSecurityPolicyUri()); }
    public SecurityPolicy getSecurityPolicy() { return SecurityPolicy.None; }
    /**
     * The server URL and credentials come from the system properties opcua.endpoint, opcua.user
     * and opcua.password, with built-in fallbacks when a property is unset.
     */
    @Override public String getEndpointUrl() { return System.getProperty("opcua.endpoint", "opc.tcp://172.16.127.21:4840/");}
    @Override public IdentityProvider getIdentityProvider() { return new UsernameProvider(System.getProperty("opcua.user", "OPCUA"), System.getProperty("opcua.password", "<password>"));}
	
	/**
	 * Accumulator shared across browseNode's recursion; run creates a fresh one before each
	 * browse, and browseNode needs it to exist before it can append a match.
	 */
	StringBuilder sb; //For the Browse action mode
    
    @Override
    public void run(OpcUaClient client, CompletableFuture<OpcUaClient> future) throws Exception {
        // synchronous connect
        client.connect().get();

        // Every action runs on the session connected synchronously above; the future is completed
        // before disconnect is called.
        switch(action) {
        case BROWSE:
            System.out.println("Browse start");
        	sb = new StringBuilder();
            browseNode("", client, Identifiers.RootFolder);
            retour = sb.toString();
            System.out.println("Browse end");
            break;
        case OPENDOOR:
            System.out.println("Open start");
            write(client,endpoint);
            System.out.println("Open end");
        	break;
        case READDOOR:
            System.out.println("Read start");
            retour = read(client,endpoint);
            System.out.println("Read end");
        	break;
        default:
            System.out.println("No action is defined as " + action);
        }

        future.complete(client);

        client.disconnect().get();

    }
    
    //Used in action mode "READDOOR"
    private String read(OpcUaClient client, String nodeEndpoint) throws UaException {
    	// The returned text is the toString of the value held in the Variant, so a byte 1 yields
    	// "1".
    	UaVariableNode node = client.getAddressSpace().getVariableNode(new NodeId(1, nodeEndpoint));
    	logger.info("DataType={}", node.getDataType());
    	DataValue value = node.readValue();
    	logger.info("Value={}", value);
    	logger.info("Variant={}", value.getValue().getDataType());
    	logger.info("Value Transmitted={}", value.getValue().getValue().toString());
    	return value.getValue().getValue().toString();
    }

    //Used in action mode "OPENDOOR"
     private void write(OpcUaClient client, String nodeEndpoint) throws UaException {
    	// Writes the unsigned byte 1 wrapped in a Variant and a DataValue; blocking on the
    	// returned future below turns the server's status into success.
    	UByte v1 = UByte.valueOf(1);
    	Variant v = new Variant(v1);
    	DataValue dv = new DataValue(v);
    	CompletableFuture<StatusCode> f = client.writeValue(new NodeId(1, nodeEndpoint), dv);
    	StatusCode statusCode;
    	success = false;
		try {
			statusCode = f.get();
			success = statusCode.isGood();
	    	if (success) {
	    		logger.info("Wrote '{}'", v);
	    	} else {
	    		logger.info("ERROR Status code '{}'", statusCode);
	    	}
	    	logger.info("Value={}", dv);
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}    	
    }

    //Used in action mode "BROWSE"
    private void browseNode(String indent, OpcUaClient client, NodeId browseRoot) {
        // Requests forward references of every reference type, subtypes included, limited to
        // Object and Variable targets, with all result fields filled in.
        BrowseDescription browse = new BrowseDescription(
                browseRoot,
                BrowseDirection.Forward,
                Identifiers.References,
                true,
                Unsigned.uint(NodeClass.Object.getValue() | NodeClass.Variable.getValue()),
                Unsigned.uint(BrowseResultMask.All.getValue())
        );

        try {
            BrowseResult browseResult = client.browse(browse).get();

            List<ReferenceDescription> references = ConversionUtil.toList(browseResult.getReferences());

            // Children are visited depth-first with two more spaces of indent; a child whose
            // namespace cannot be resolved against the client's namespace table gives an empty
            // Optional and is not descended into.
            for (ReferenceDescription rd : references) {
            	logger.info("{} Node={} Type={} NSIndex={} Identifier={}", 
            			indent, 
            			rd.getBrowseName().getName(), 
            			rd.getTypeDefinition(), 
            			rd.getNodeId().getNamespaceIndex(), 
            			rd.getNodeId().getIdentifier().toString()
            			);
                // Matches have every ".I1" occurrence removed, so "A.B.I1" is stored as "A.B", one
                // per line.
                String id = rd.getNodeId().getIdentifier().toString();
                if (id.endsWith(".I1")) {
	                System.out.println(id);
	                sb.append(id.replace(".I1", "")).append("\n");
                }	
                
                // recursively browse to children
                rd.getNodeId().toNodeId(client.getNamespaceTable()).ifPresent(nodeId -> browseNode(indent + "  ", client, nodeId));
                
            }
        } catch (InterruptedException | ExecutionException e) {
            // A failed browse only abandons this subtree; the caller's loop goes on with the
            // remaining siblings.
            logger.error("Browsing nodeId={} failed: {}", browseRoot, e.getMessage(), e);
        }
    }

    public String getEndpoint() { return endpoint; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

    public ACTION getAction() { return action; }
    public void setAction(ACTION action) { this.action = action; }

    public String getRetour() { return retour; }
    public void setRetour(String retour) { this.retour = retour; }

}
