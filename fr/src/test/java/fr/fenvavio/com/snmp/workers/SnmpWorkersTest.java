/*
 * Starts snmpd with a sysDescr and one hrSWInstalledType value overridden, opens one v2c client
 * through isSNMP and runs each worker against the stub's data. The tests check how the workers map
 * SNMP rows into models: CDP neighbours, OS version, storage and software types, and physical
 * entity columns. The client is closed before the agent.
 */
package fr.fenvavio.com.snmp.workers;

import static org.junit.jupiter.api.Assertions.*;

import fr.fenvavio.com.snmp.Snmpd;
import fr.fenvavio.com.snmp.models.SnmpCDPModel;
import fr.fenvavio.com.snmp.models.SnmpEntityPhysicalModel;
import fr.fenvavio.com.snmp.models.SnmpInstalledSoftWareModel;
import fr.fenvavio.com.snmp.models.SnmpInstalledSoftWareModel.hrSWType;
import fr.fenvavio.com.snmp.models.SnmpInterfaceModel;
import fr.fenvavio.com.snmp.models.SnmpStorageModel;
import fr.fenvavio.com.snmp.models.SnmpStorageModel.hrType;

import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SnmpWorkersTest {
    private static Snmpd snmpd;
    private static SnmpClient snmp;

    @BeforeAll
    static void start() throws Exception {
        // a CentOS 6 sysDescr, and the first installed software typed 5, out of hrSWInstalledType's range
        snmpd = new Snmpd("--sysDescr=Linux db1 2.6.32-754.el6.x86_64 #1 SMP Tue Jun 19 21:26:04 UTC 2018 x86_64",
                "--override=.1.3.6.1.2.1.25.6.3.1.4.1 integer 5");
        snmp = SnmpSystem.isSNMP("127.0.0.1", snmpd.port, "public", 2, null);
    }

    @AfterAll
    static void stop() throws Exception {
        snmp.close();
        snmpd.close();
    }

    @Test
    void cdpNeighboursGoToTheirInterfaceAndUnknownIfIndexesAreSkipped() throws Exception {
        // Only ifIndex 1 is known beforehand: updateWithCDP fills existing interface entries and
        // does not create one for the neighbour on ifIndex 2.
        HashMap<Integer, SnmpInterfaceModel> ifEntries = new HashMap<>();
        ifEntries.put(1, new SnmpInterfaceModel());
        SnmpCDP.updateWithCDP(snmp, ifEntries);

        assertEquals(Set.of(1), ifEntries.keySet()); // the neighbour on ifIndex 2 is skipped
        // The neighbour map of interface 1 holds the single key 1.
        assertEquals(Set.of(1), ifEntries.get(1).getCdp().keySet());
        SnmpCDPModel cdp = ifEntries.get(1).getCdp().get(1);
        assertEquals("core-sw-stub.example", cdp.getCdpCacheDeviceId());
        assertEquals("GigabitEthernet1/0/1", cdp.getCdpCacheDevicePort());
        assertEquals("cisco STUB-CORE-24", cdp.getCdpCachePlatform());
        assertEquals(10, cdp.getCdpCacheNativeVLAN());
        assertEquals("127.0.0.11", cdp.getCdpCacheAddressFormated());
    }

    @Test
    void osVersionOfALinuxSysDescr() throws Exception {
        // The first three values follow the kernel release in the sysDescr: 2 and 6 are its first
        // two numbers, the third is the release itself.
        assertArrayEquals(new String[] { "2", "6", "2.6.32-754.el6.x86_64", "Entreprise Linux 6 64 bits" },
                SnmpSystem.getOSVersion(snmp));
    }

    @Test
    void storageTypesComeFromHrStorageType() throws Exception {
        HashMap<String, hrType> types = new HashMap<>();
        // Keyed by description, so the types can be checked by name whatever the storage indexes
        // are.
        for (SnmpStorageModel storage : SnmpStorage.getStorages(snmp).values()) {
            types.put(storage.getDesc(), storage.getType());
        }
        assertEquals(hrType.ram, types.get("Physical memory"));
        assertEquals(hrType.virtualMemory, types.get("Virtual memory"));
        assertEquals(hrType.other, types.get("Memory buffers"));
    }

    @Test
    void installedSoftwareTypesFallBackToUnknownOutOfRange() throws Exception {
        HashMap<Integer, SnmpInstalledSoftWareModel> software = SnmpInstalledSoftWare.getProcess(snmp);
        // Index 1 carries the overridden type 5, out of range, and falls back to unknown instead
        // of failing.
        assertEquals(hrSWType.unknown, software.get(1).getType());
        assertEquals(hrSWType.application, software.get(2).getType()); // a Debian package
        assertFalse(software.get(2).getName().isEmpty());
    }

    @Test
    void entityFieldsComeFromTheirColumns() throws Exception {
        HashMap<Integer, SnmpEntityPhysicalModel> entities = SnmpEntityPhysical.getEntityPhysical(snmp);
        // Exactly two entities, the chassis at index 1 and a module at 1001.
        assertEquals(Set.of(1, 1001), entities.keySet());
        SnmpEntityPhysicalModel chassis = entities.get(1);
        assertEquals("Stub 24-port switch chassis", chassis.getEntPhysicalDescr());
        assertEquals("Switch 1", chassis.getEntPhysicalName());
        assertEquals("V01", chassis.getEntPhysicalHardwareRev());
        assertEquals("12.2(55r)SE", chassis.getEntPhysicalFirmwareRev());
        assertEquals("15.2(7)E", chassis.getEntPhysicalSoftwareRev());
        assertEquals("STB0001A", chassis.getEntPhysicalSerialNum());
        assertEquals("STUB-SW-24", chassis.getEntPhysicalModelName());
        assertEquals("rack-1", chassis.getEntPhysicalAlias());
        assertEquals("Uplink Module 1", entities.get(1001).getEntPhysicalName());
    }
}
