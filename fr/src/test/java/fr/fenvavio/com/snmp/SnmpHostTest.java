/*
 * Scans a local SNMP stub agent and checks both the XML printed to standard output and the
 * returned document. The document must hold a system name, the loopback interface with its CDP
 * neighbour, storage and installed-software entries, and exactly two physical entities.
 */
package fr.fenvavio.com.snmp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class SnmpHostTest {

    @Test
    void scanHostPrintsInterfacesWithCdpNeighboursStoragesAndEntities() throws Exception {
        Document host;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is redirected only while the scan runs and is restored in finally, even
        // if the scan throws. try-with-resources closes the agent before the assertions run.
        try (Snmpd snmpd = new Snmpd()) {
            System.setOut(new PrintStream(printed, true, UTF_8));
            host = new SnmpHost("127.0.0.1", snmpd.port, "public", 2).scanHost();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(UTF_8).contains("<host ip=\"127.0.0.1\">"));

        Element root = host.getRootElement();
        assertFalse(root.getChild("system").getAttributeValue("sysName").isEmpty());
        // The interface is picked by ifIndex 1, and orElseThrow fails the test if no entry has
        // that index.
        Element lo = root.getChild("interfaces").getChildren("ifEntry").stream()
                .filter(e -> "1".equals(e.getAttributeValue("ifIndex"))).findFirst().orElseThrow();
        assertEquals("lo", lo.getAttributeValue("ifName"));
        assertEquals("core-sw-stub.example", lo.getChild("cdpCacheEntry").getAttributeValue("cdpCacheDeviceId"));
        assertFalse(root.getChild("storages").getChildren("hrStorage").isEmpty());
        assertFalse(root.getChild("installedSoftwares").getChildren("hrSWInstalled").isEmpty());
        assertEquals(2, root.getChild("entities").getChildren("entPhysicalEntry").size());
    }
}
