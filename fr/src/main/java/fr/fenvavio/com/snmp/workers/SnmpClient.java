/*
 * Wraps an SNMP4J session aimed at one agent address. The constructors store credentials and call
 * start(), which opens a UDP transport and builds the single target (community-based for v1/v2c,
 * USM user for v3) that every later get, set and walk sends to. walk drives TreeUtils through a
 * listener and blocks the caller on that listener's monitor until finished() notifies it. get
 * throws when no response arrives, while set logs problems and returns false; close() releases the
 * session.
 */
package fr.fenvavio.com.snmp.workers;

import fr.fenvavio.com.snmp.SnmpHost;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.TSM;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeListener;
import org.snmp4j.util.TreeUtils;

public class SnmpClient {
    private static final Logger _log = LoggerFactory.getLogger(SnmpClient.class);

    private Snmp snmp = null;
    private String address = null;
    private String community = null;
    /**
     * Any value other than 1 or 2 is treated as SNMPv3 by getTarget and the PDU builders.
     */
    private int version = 1;
    /**
     * Built once in start() and shared by get, set and walk; changing credentials later has no
     * effect on it.
     */
    private Target target;

    //SNMP3 part
    private OID _authProtocol = AuthMD5.ID;
    /**
     * On the v3 path both passphrases are tested with isEmpty(), so they must be non-null there.
     * An empty string selects a lower security level.
     */
    private String _authPassphrase;
    private OID _privProtocol = PrivAES128.ID;
    private String _privPassphrase;
    /**
     * Set only by the v3 constructor. It becomes the ScopedPDU context name and the walk factory's
     * context name.
     */
    private OctetString _context;
    /**
     * A fresh engine ID is generated for each v3 client in getTarget.
     */
    private OctetString localEngineId;



    /**
     * The user name is stored in the community field and later used as the USM security name. The
     * version is not checked here. Unrecognised protocol names keep the defaults, MD5 and AES128;
     * both "AuthSHA" and "AuthSHA1" select SHA.
     */
    public SnmpClient(String address, String user, int version, String context,String authProtocol, String authPassphrase, String privProtocol, String privPassphrase) throws IOException {
        this.address = address;
        this.community = user;
        this.version = version;
        this._authPassphrase = authPassphrase;
        this._privPassphrase = privPassphrase;

        if(context != null) {
            this._context = new OctetString(context);
        }
        if(authProtocol != null) {
            switch(authProtocol) {
                case "AuthSHA":
                    this._authProtocol = AuthSHA.ID;
                    break;
                case "AuthSHA1":
                    this._authProtocol = AuthSHA.ID;
                    break;
                case "AuthMD5":
                    this._authProtocol = AuthMD5.ID;
                    break;
            }
        }
        if(privProtocol != null) {
            switch(privProtocol) {
                case "PrivDES":
                    this._privProtocol = PrivDES.ID;
                    break;
                case "Priv3DES":
                    this._privProtocol = Priv3DES.ID;
                    break;
                case "PrivAES128":
                    this._privProtocol = PrivAES128.ID;
                    break;
                case "PrivAES192":
                    this._privProtocol = PrivAES192.ID;
                    break;
                case "PrivAES256":
                    this._privProtocol = PrivAES256.ID;
                    break;
            }
        }
        start();
    }

    /**
     * v1/v2c constructor. It checks the version before opening any socket.
     */
    public SnmpClient(String address,String community,int version,String context) throws Exception {
        this.address = address;

        this.community = community;
        // The context is appended to the community string, so community "public" with context "2"
        // becomes "public@2". _context stays null, so walks set no context name.
        if(context != null) this.community += "@"+context;

        // Only versions 1 and 2 are accepted here. Anything else throws before start() runs.
        if(version > 0 && version < 3) {
            this.version = version;
        }
        else {
            throw new Exception("SNMP version resendRequest");
        }
        start();
    }

    /**
     * Fallback so the UDP transport is closed if the client is garbage-collected without close().
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public void close() throws IOException {
        if (snmp != null) {
            snmp.close();
        }
    }

    /**
     * getTarget must run after the Snmp session exists, because its v3 branch configures that
     * session's MPv3 model and USM user. The transport starts listening only after the target and
     * any v3 user are in place.
     */
    private void start() throws IOException {

        TransportMapping transport = new DefaultUdpTransportMapping();

        snmp = new Snmp(transport);

        // Do not forget this line!
        target = getTarget();

        transport.listen();
    }

    public VariableBinding get(String oid) throws IOException {
        return this.get(new OID(oid));
    }

    private VariableBinding get(OID oid) throws IOException {
        ResponseEvent event = get(new OID[] { oid });

        // get(OID[]) guarantees a non-null response PDU, and this returns its first binding.
        return event.getResponse().get(0);
    }


    /**
     * Returns true only when the agent answers with noError. The type name is matched
     * case-insensitively against four SMI types. An unknown type, or a value that fails to parse
     * (e.g. "Integer32" with "abc"), is logged and returns false without sending anything. The
     * request ID is always 1.
     */
    public boolean set(String oid, String type, String value) throws IOException {
        boolean retour = false;
        PDU pdu;

        if(version == 3) {
            pdu =  new ScopedPDU();
            if (_context != null) {
                ((ScopedPDU)pdu).setContextName(_context);
            }
        }
        else {
            pdu = new PDU();
        }

        Variable variable = null;
        try {
            if (type.equalsIgnoreCase("Integer32")) {
                variable = new Integer32(Integer.valueOf(value));
            } else if (type.equalsIgnoreCase("Unsigned32")) {
                variable = new UnsignedInteger32(Long.valueOf(value));
            } else if (type.equalsIgnoreCase("OCTET STRING")) {
                variable = new OctetString(value);
            } else if (type.equalsIgnoreCase("IpAddress")) {
                variable = new IpAddress(value);
            }
        } catch (Exception e) {
            _log.error("SnmpSet", e);
        }

        if(variable == null) {
            _log.error("Unable to generate value type : {}, with value : {}",type,value);
            return false;
        }

        VariableBinding varBind = new VariableBinding(new OID(oid), variable);
        pdu.add(varBind);
        pdu.setType(PDU.SET);
        pdu.setRequestID(new Integer32(1));

        ResponseEvent response = snmp.set(pdu, target);

        // A null response PDU is logged separately from a null event and treated as a failure in
        // the same way.
        if(response != null) {
            PDU responsePDU = response.getResponse();

            if(responsePDU != null) {
                int errorStatus = responsePDU.getErrorStatus();
                String errorStatusText = responsePDU.getErrorStatusText();

                if(errorStatus == PDU.noError) {
                    System.out.println("Snmp Set Response = " + responsePDU.getVariableBindings());
                    retour = true;
                } else {
                    _log.error("Error: Request Failed, Status : {}, Text : {}", errorStatus, errorStatusText);
                }
            } else {
                _log.error("Error: Response PDU is null");
            }
        } else {
            _log.error("Error: Agent Timeout... ");
        }
        return retour;
    }

    /**
     * Starts as GETNEXT; walk switches it to GETBULK when asked. v3 gets a ScopedPDU carrying the
     * context name.
     */
    private PDU createPDU() {
        PDU pdu;
        if(version == 3) {
            pdu =  new ScopedPDU();
            if (_context != null) {
                ((ScopedPDU)pdu).setContextName(_context);
            }
        }
        else {
            pdu = new PDU();
        }
        pdu.setType(PDU.GETNEXT);
        return pdu;
    }

    public List<VariableBinding> walk(String targetOID) throws IOException {
        return walk(new OID(targetOID));
    }

    public List<VariableBinding> walk(String targetOID, boolean bulk) throws IOException {
        return walk(new OID(targetOID),bulk);
    }


    public List<VariableBinding> walk(OID targetOID) throws IOException {
        return walk(targetOID,false);
    }

    /**
     * Collects every binding under targetOID into a list and returns it once the walk ends. On
     * error or interruption the list may be partial rather than an exception being thrown. The
     * request PDU only supplies rootOID; the PDUs actually sent come from the factory.
     */
    public List<VariableBinding> walk(OID targetOID, boolean bulk) throws IOException {

        final List<VariableBinding> snapshot = new LinkedList<>();

        PDU request = createPDU();
        if(bulk) request.setType(PDU.GETBULK);
        request.add(new VariableBinding(targetOID));
        // Non-repeaters of 0 means every varbind is treated as repeating in a GETBULK.
        request.setNonRepeaters(0);

        OID rootOID = request.get(0).getOid();

        DefaultPDUFactory dpf = new MyDefaultPDUFactory();
        // _context may be null; MyDefaultPDUFactory copies a context name onto scoped PDUs only
        // when it is non-null.
        dpf.setContextName(_context);

        if(bulk) dpf.setPduType(PDU.GETBULK);

        TreeUtils treeUtils = new TreeUtils(snmp, dpf);

        // next() appends each batch and always returns true, and isFinished() always returns
        // false. The walk therefore stops only when TreeUtils reports finished().
        TreeListener treeListener = new TreeListener() {
            @Override
            public boolean next(TreeEvent e) {
                if (e.getVariableBindings() != null) {
                    VariableBinding[] vbs = e.getVariableBindings();
                    for (VariableBinding vb : vbs) {
                        if ((snapshot != null)) {
                            snapshot.add(vb);
                        }
                    }
                    return true;
                }
                return true;
            }

            @Override
            public void finished(TreeEvent e) {
                // finished() can carry the final batch of bindings, which would otherwise be lost.
                if (e.getVariableBindings() != null && e.getVariableBindings().length > 0) {
                    // last package in this call
                    next(e);
                }
                if (e.isError()) {
                    _log.debug("Error during walk: " + e.getErrorMessage());
                    _log.debug(" -> " + address + " v" + version + " " + community + " - " + targetOID.format());
                }
                // Here "this" is the listener itself, the same object the caller waits on below,
                // so this notify wakes walk().
                synchronized (this) {
                    this.notify();
                }
            }

            @Override
            public boolean isFinished() {
                return false;
            }
        };

        // The listener's monitor is held from the request until wait() releases it. A finished()
        // call arriving on the response thread therefore blocks until the caller is actually
        // waiting.
        synchronized (treeListener) {
            treeUtils.getSubtree(target, rootOID, null, treeListener);
            try {
                treeListener.wait();
            } catch (InterruptedException ex) {
                // The interrupt flag is restored, and whatever was collected so far is returned.
                Thread.currentThread().interrupt();
            }
        }

        return snapshot;
    }

    /**
     * Sends all OIDs in one GET PDU. It throws a RuntimeException when the event or its response
     * PDU is null, which includes a timeout.
     */
    public ResponseEvent get(OID[] oids) throws IOException {
        PDU pdu;
        if(version == 3) {
            pdu =  new ScopedPDU();
            if (_context != null) {
                ((ScopedPDU)pdu).setContextName(_context);
            }
        }
        else {
            pdu = new PDU();
        }

        for (OID oid : oids) {
            pdu.add(new VariableBinding(oid));
        }

        pdu.setType(PDU.GET);

        ResponseEvent event = snmp.send(pdu, target);

        if(event != null) {
            if (event.getResponse() != null) {
                return event;
            }
        }

        throw new RuntimeException("No response from the server");
    }


    /**
     * v1/v2c get a community target; any other version gets a USM user target. Both use 1 retry
     * and a 500 ms timeout, so a silent agent costs about one second per request. For v3 the
     * security level follows the passphrases: both empty gives noAuthNoPriv, only the privacy one
     * empty gives authNoPriv, and anything else gives authPriv.
     */
    private Target getTarget() {
        Address targetAddress = GenericAddress.parse(address);
        Target answeringTarget = null;

        if ((version == 1) || (version == 2)) {
            CommunityTarget target = new CommunityTarget();
            target.setCommunity(new OctetString(community));
            target.setAddress(targetAddress);
            target.setRetries(1);
            target.setTimeout(500);

            if (version == 1) {
                target.setVersion(SnmpConstants.version1);
            }

            if (version == 2) {
                target.setVersion(SnmpConstants.version2c);
            }
            answeringTarget = target;
        }
        else {
            //Init SnmpV3
            localEngineId = new OctetString(MPv3.createLocalEngineID());
            // SNMP4J 3 registers neither AuthMD5 nor AuthSHA by default, though the constructor offers both.
            SecurityProtocols.getInstance().addPredefinedProtocolSet(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
            // Each client gets a fresh local engine ID and its own USM, held by this session's MPv3,
            // so the users of other clients in the JVM stay. The TSM goes to the process-wide
            // SecurityModels singleton.
            USM usm = new USM(SecurityProtocols.getInstance(), localEngineId, 0);
            ((MPv3) snmp.getMessageProcessingModel(MPv3.ID)).setSecurityModels(SecurityModels.getCollection(new SecurityModel[] { usm }));

            //security
            OctetString securityName = new OctetString(community);
            SecurityModels.getInstance().addSecurityModel(new TSM(localEngineId, false));

            UserTarget target = new UserTarget();
            target.setAddress(GenericAddress.parse(address));


            // For example, empty auth and empty priv passphrases register a user with no
            // protocols, and the target is sent unauthenticated.
            if (_privPassphrase.isEmpty() && _authPassphrase.isEmpty()){
                target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
                snmp.getUSM().addUser(securityName,new UsmUser(securityName, null, null, null, null));
                _log.info("SNMP v3 NOAUTH_NOPRIV");
            }
            else if( _privPassphrase.isEmpty()) {
                OID authProtocol = _authProtocol;
                OctetString authPassphrase = new OctetString(_authPassphrase);
                snmp.getUSM().addUser(securityName,new UsmUser(securityName, authProtocol, authPassphrase, null, null));
                target.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
                _log.info("SNMP v3 AUTH_NOPRIV " + _authProtocol.toDottedString());
            }
            else {
                OID authProtocol = _authProtocol;
                OctetString authPassphrase = new OctetString(_authPassphrase);
                OID privProtocol = _privProtocol;
                OctetString privPassphrase = new OctetString(_privPassphrase);
                snmp.getUSM().addUser(securityName,
                        new UsmUser(securityName,
                                authProtocol,
                                authPassphrase,
                                privProtocol,
                                privPassphrase));
                target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
                _log.info("SNMP v3 AUTH_PRIV ");
            }
            // The same name is used for the registered USM user and the target, which is how
            // outgoing requests find their keys.
            target.setSecurityName(securityName);
            target.setVersion(SnmpConstants.version3);
            target.setRetries(1);
            target.setTimeout(500);
            answeringTarget = target;
        }

        return answeringTarget;
    }


    /**
     * Runs a scan through SnmpHost against the loopback address and then exits the JVM.
     */
    public static void main(String[] args) throws Exception {
        SnmpHost host = new SnmpHost("127.0.0.1",161,"public",2);
        host.scanHost();
        System.exit(0);

        System.out.println("V2 ====>");
        SnmpClient sc = new SnmpClient("udp:10.49.0.10/161","COMMUNITY_PLACEHOLDER",2,null);
        System.out.println(sc.get(".1.0.8802.1.1.2.1.3.3.0"));
        System.out.println(sc.walk(".1.3.6.1.2.1.2"));


        System.out.println("V3 ====>");
        sc = new SnmpClient("udp:10.49.0.10/161","snmpuser",3,null,"AuthMD5","AUTH_PASSPHRASE_PLACEHOLDER","PrivAES128","PRIV_PASSPHRASE_PLACEHOLDER");
        System.out.println(sc.get(".1.0.8802.1.1.2.1.3.3.0"));
        System.out.println(sc.walk(".1.3.6.1.2.1.2"));
        System.out.println(sc.walk(".1.3.6.1.2.1.17.1.4.1.2"));


        System.out.println("V2 ====> context");
        sc = new SnmpClient("udp:10.49.0.10/161","COMMUNITY_PLACEHOLDER",2,"2");
        System.out.println(sc.get(".1.0.8802.1.1.2.1.3.3.0"));
        System.out.println(sc.walk(".1.3.6.1.2.1.2"));
        System.out.println(sc.walk(".1.3.6.1.2.1.17.1.4.1.2"));

        System.out.println("V3 ====> context");
        sc = new SnmpClient("udp:10.49.0.10/161","snmpuser",3,"vlan-2","AuthMD5","AUTH_PASSPHRASE_PLACEHOLDER","PrivAES128","PRIV_PASSPHRASE_PLACEHOLDER");
        System.out.println(sc.get(".1.0.8802.1.1.2.1.3.3.0"));
        System.out.println(sc.walk(".1.3.6.1.2.1.2"));
        System.out.println(sc.walk(".1.3.6.1.2.1.17.1.4.1.2"));

    }
}
