/*
 * Starts one snmpd for the class and drives SnmpClient against it. One test runs set, get and walk
 * through v1, v2c and four v3 security setups, then two v3 users at once and the proxied context.
 * Other tests check that bad set types or values never reach the agent, that the community
 * constructor rejects version 3, and that isSNMP returns null for a wrong community.
 */
package fr.fenvavio.com.snmp.workers;

import static org.junit.jupiter.api.Assertions.*;

import fr.fenvavio.com.snmp.Snmpd;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.smi.VariableBinding;

class SnmpClientTest {
    /**
     * The OIDs keep a leading dot, while walk results print without one, hence the substring(1)
     * when they are looked up in a walk.
     */
    private static final String SYS_CONTACT = ".1.3.6.1.2.1.1.4.0";
    private static final String SYS_NAME = ".1.3.6.1.2.1.1.5.0";
    private static final String CDP_DEVICE_ID = ".1.3.6.1.4.1.9.9.23.1.3.4.0";
    private static Snmpd snmpd;
    private static String address;

    @BeforeAll
    static void start() throws Exception {
        snmpd = new Snmpd();
        address = "udp:127.0.0.1/" + snmpd.port;
    }

    @AfterAll
    static void stop() throws Exception {
        snmpd.close();
    }

    /**
     * Reduces a walk to its OID list, so two walks compare by rows and order, not by values.
     */
    private static List<String> oids(List<VariableBinding> vbs) {
        return vbs.stream().map(vb -> vb.getOid().toDottedString()).collect(Collectors.toList());
    }

    /** Set, get, walk and (but in v1) bulk walk, one client at a time as the workers use them. */
    private static void checkClient(SnmpClient client, boolean bulk) throws Exception {
        // A value unique to this run, so the get that follows proves this set and not one from an
        // earlier client.
        String contact = "admin-" + System.nanoTime();
        assertTrue(client.set(SYS_CONTACT, "OCTET STRING", contact));
        assertEquals(contact, client.get(SYS_CONTACT).getVariable().toString());
        List<VariableBinding> system = client.walk(".1.3.6.1.2.1.1");
        assertEquals("1.3.6.1.2.1.1.1.0", system.get(0).getOid().toDottedString());
        assertTrue(oids(system).contains(SYS_CONTACT.substring(1)));
        // Only when bulk is true, since SNMPv1 has no GetBulk; the bulk walk must return the same
        // OIDs as the plain walk.
        if (bulk) assertEquals(oids(client.walk(".1.3.6.1.2.1.2.2.1")), oids(client.walk(".1.3.6.1.2.1.2.2.1", true)));
        assertEquals("sw-stub-01.example", client.get(CDP_DEVICE_ID).getVariable().toString());
        client.close();
    }

    @Test
    void getWalkBulkWalkAndSetInEveryVersionAndSecurityLevel() throws Exception {
        checkClient(new SnmpClient(address, "private", 1, null), false);
        checkClient(new SnmpClient(address, "private", 2, null), true);
        // For v3, the arguments after the context are auth protocol, auth passphrase, privacy
        // protocol and privacy passphrase; noauthuser gives neither protocol, md5user only auth,
        // the last two both.
        checkClient(new SnmpClient(address, "noauthuser", 3, null, null, "", null, ""), true);
        checkClient(new SnmpClient(address, "md5user", 3, null, "AuthMD5", "md5passphrase", null, ""), true);
        checkClient(new SnmpClient(address, "aesuser", 3, null, "AuthSHA", "shapassphrase", "PrivAES128", "aespassphrase"), true);
        checkClient(new SnmpClient(address, "desuser", 3, null, "AuthSHA1", "shapassphrase", "PrivDES", "despassphrase"), true);

        // two v3 users at once in one JVM: the first client keeps its user
        SnmpClient md5 = new SnmpClient(address, "md5user", 3, null, "AuthMD5", "md5passphrase", null, "");
        SnmpClient aes = new SnmpClient(address, "aesuser", 3, null, "AuthSHA", "shapassphrase", "PrivAES128", "aespassphrase");
        // Both users are live in one JVM; each get must still succeed and return the same sysName.
        assertEquals(aes.get(SYS_NAME).getVariable(), md5.get(SYS_NAME).getVariable());
        md5.close();
        aes.close();

        // community@context: the context vlan-2 holds MIB-2 only, not the switch's CDP
        SnmpClient vlan = new SnmpClient(address, "public", 2, "2");
        SnmpClient plain = new SnmpClient(address, "public", 2, null);
        assertEquals(plain.get(SYS_NAME).getVariable(), vlan.get(SYS_NAME).getVariable());
        // The proxied context has no CDP row, so the get answers with an exception value instead
        // of failing.
        assertTrue(vlan.get(CDP_DEVICE_ID).getVariable().isException());
        assertEquals(oids(plain.walk(".1.3.6.1.2.1.2.2.1")), oids(vlan.walk(".1.3.6.1.2.1.2.2.1", true)));
        assertFalse(vlan.set(SYS_CONTACT, "OCTET STRING", "read-only"));
        vlan.close();
        plain.close();
    }

    @Test
    void setRefusesUnknownTypesAndBadValuesWithoutSending() throws Exception {
        SnmpClient client = new SnmpClient(address, "private", 2, null);
        // The agent counts every packet it receives. Between the two gets, the two sets are
        // refused before sending, so only the second get is counted: before + 1. A sent set would
        // raise it further.
        String inPkts = ".1.3.6.1.2.1.11.1.0"; // SNMPv2-MIB::snmpInPkts, counted by the agent
        long before = client.get(inPkts).getVariable().toLong();
        assertFalse(client.set(SYS_CONTACT, "Counter64", "1"));
        assertFalse(client.set(".1.3.6.1.2.1.1.7.0", "Integer32", "seventy-two"));
        assertEquals(before + 1, client.get(inPkts).getVariable().toLong());
        client.close();
    }

    @Test
    void communityConstructorRefusesVersion3() {
        assertThrows(Exception.class, () -> new SnmpClient(address, "public", 3, null));
    }

    @Test
    void isSnmpAnswersNullForAWrongCommunity() throws Exception {
        // isSNMP returns an open client on success, which must be closed, and null when the agent
        // does not answer.
        SnmpClient client = SnmpSystem.isSNMP("127.0.0.1", snmpd.port, "public", 2, null);
        assertNotNull(client);
        client.close();
        assertNull(SnmpSystem.isSNMP("127.0.0.1", snmpd.port, "wrong", 2, null));
    }
}
