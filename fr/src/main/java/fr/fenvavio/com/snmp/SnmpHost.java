/*
 * Reads one SNMP agent whole and prints it as XML. scanHost opens a client through
 * SnmpSystem.isSNMP, then fills a host element in sections: the system group, OS version,
 * interfaces built by getInterfaces from two table walks and completed by SnmpCDP, storages,
 * installed software and physical entities. The client is closed in finally whichever step fails,
 * and IOExceptions from the walks propagate to the caller. Address, port, community and version
 * are set once, at construction.
 */
package fr.fenvavio.com.snmp;

import fr.fenvavio.com.snmp.models.SnmpEntityPhysicalModel;
import fr.fenvavio.com.snmp.models.SnmpInstalledSoftWareModel;
import fr.fenvavio.com.snmp.models.SnmpInterfaceModel;
import fr.fenvavio.com.snmp.models.SnmpStorageModel;
import fr.fenvavio.com.snmp.workers.SnmpCDP;
import fr.fenvavio.com.snmp.workers.SnmpClient;
import fr.fenvavio.com.snmp.workers.SnmpEntityPhysical;
import fr.fenvavio.com.snmp.workers.SnmpInstalledSoftWare;
import fr.fenvavio.com.snmp.workers.SnmpStorage;
import fr.fenvavio.com.snmp.workers.SnmpSystem;

import java.io.IOException;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * One agent, read whole by scanHost() through the workers and printed as one XML document.
 */
public class SnmpHost {
    private static final Logger _log = LoggerFactory.getLogger(SnmpHost.class);

    private String ip;
    private int port;
    private String community;
    private int version;

    public SnmpHost(String ip, int port, String community, int version) {
        this.ip = ip;
        this.port = port;
        this.community = community;
        this.version = version;
    }

    /**
     * Prints the host (system, OS version, interfaces with their CDP neighbours, storages, installed
     * software, physical entities) and returns it; null when the agent does not answer.
     */
    public Document scanHost() throws IOException {
        // A null client means no answer and gives null rather than an exception; the last argument
        // is passed as null.
        SnmpClient snmp = SnmpSystem.isSNMP(ip, port, community, version, null);
        if (snmp == null) {
            _log.error("No SNMP answer from {}:{}", ip, port);
            return null;
        }
        try {
            Element host = new Element("host");
            host.setAttribute("ip", ip);
            host.addContent(SnmpSystem.getSystem(snmp).toXml());

            // Entries 0 to 3 are read as major, minor, build and name, in that order.
            String[] os = SnmpSystem.getOSVersion(snmp);
            host.addContent(new Element("osVersion").setAttribute("major", os[0]).setAttribute("minor", os[1])
                    .setAttribute("build", os[2]).setAttribute("name", os[3]));

            Element interfaces = new Element("interfaces");
            // CDP data is merged into the interface map before output; the map is a HashMap keyed
            // by ifIndex, so the order of interfaces in the XML is not sorted by index.
            for (SnmpInterfaceModel ifEntry : SnmpCDP.updateWithCDP(snmp, getInterfaces(snmp)).values()) {
                interfaces.addContent(ifEntry.toXml());
            }
            host.addContent(interfaces);

            Element storages = new Element("storages");
            for (SnmpStorageModel storage : SnmpStorage.getStorages(snmp).values()) {
                storages.addContent(storage.toXml());
            }
            host.addContent(storages);

            Element softwares = new Element("installedSoftwares");
            for (SnmpInstalledSoftWareModel software : SnmpInstalledSoftWare.getProcess(snmp).values()) {
                softwares.addContent(software.toXml());
            }
            host.addContent(softwares);

            Element entities = new Element("entities");
            for (SnmpEntityPhysicalModel entity : SnmpEntityPhysical.getEntityPhysical(snmp).values()) {
                entities.addContent(entity.toXml());
            }
            host.addContent(entities);

            Document retour = new Document(host);
            // The document is printed indented to standard output before it is returned.
            new XMLOutputter(Format.getPrettyFormat()).output(retour, System.out);
            return retour;
        } finally {
            // Runs on every exit after the client opened, including exceptions raised while
            // building.
            snmp.close();
        }
    }

    /**
     * IF-MIB::ifTable (columns 1 to 21) then ifXTable (ifName, ifAlias), one model per ifIndex.
     */
    private static HashMap<Integer, SnmpInterfaceModel> getInterfaces(SnmpClient snmp) throws IOException {
        HashMap<Integer, SnmpInterfaceModel> retour = new HashMap<>();

        // .1.3.6.1.2.1.2.2.1 has 9 arcs: arc 9 is the column, arc 10 the ifIndex
        for (VariableBinding vb : snmp.walk(".1.3.6.1.2.1.2.2.1")) {
            // For example, ifSpeed of interface 3 is .1.3.6.1.2.1.2.2.1.5.3: get(9) is 5 and
            // get(10) is 3.
            int index = vb.getOid().get(10);
            // A walk returns each column for every index, so the first column seen creates the
            // model and later columns fill it in.
            SnmpInterfaceModel ifEntry = retour.computeIfAbsent(index, k -> new SnmpInterfaceModel());
            ifEntry.ifIndex = index;
            Variable v = vb.getVariable();
            switch (vb.getOid().get(9)) {
                case 2: ifEntry.desc = v.toString(); break;
                case 4: ifEntry.mtu = v.toLong(); break;
                case 5: ifEntry.speed = v.toLong(); break;
                case 6: ifEntry.physAddress = v.toString(); break;
                // The status code is used as an ordinal of ifStatus, so the enum order must match
                // the MIB codes; a code past its last constant throws
                // ArrayIndexOutOfBoundsException.
                case 7: ifEntry.adminStatus = SnmpInterfaceModel.ifStatus.values()[v.toInt()]; break;
                case 8: ifEntry.operStatus = SnmpInterfaceModel.ifStatus.values()[v.toInt()]; break;
                case 10: ifEntry.inOctets = v.toLong(); break;
                case 11: ifEntry.inUcastPkts = v.toLong(); break;
                case 12: ifEntry.inNUcastPkts = v.toLong(); break;
                case 13: ifEntry.inDiscards = v.toLong(); break;
                case 14: ifEntry.inErrors = v.toLong(); break;
                case 15: ifEntry.inUnknownProtos = v.toLong(); break;
                case 16: ifEntry.outOctets = v.toLong(); break;
                case 17: ifEntry.outUcastPkts = v.toLong(); break;
                case 18: ifEntry.outNUcastPkts = v.toLong(); break;
                case 19: ifEntry.outDiscards = v.toLong(); break;
                case 20: ifEntry.outErrors = v.toLong(); break;
                case 21: ifEntry.outQLen = v.toLong(); break;
                // Columns 1 (ifIndex), 3 (ifType) and 9 (ifLastChange) are not stored.
                default: break;
            }
        }

        // .1.3.6.1.2.1.31.1.1.1 has 10 arcs: arc 10 is the column, arc 11 the ifIndex
        for (VariableBinding vb : snmp.walk(".1.3.6.1.2.1.31.1.1.1")) {
            // For example, ifName of interface 3 is .1.3.6.1.2.1.31.1.1.1.1.3: get(10) is 1 and
            // get(11) is 3.
            SnmpInterfaceModel ifEntry = retour.get(vb.getOid().get(11));
            // ifXTable rows without a matching ifTable row are dropped, so this walk must follow
            // the first one.
            if (ifEntry == null) continue;
            switch (vb.getOid().get(10)) {
                case 1: ifEntry.ifName = vb.getVariable().toString(); break;
                case 18: ifEntry.alias = vb.getVariable().toString(); break;
                default: break;
            }
        }

        return retour;
    }
}
