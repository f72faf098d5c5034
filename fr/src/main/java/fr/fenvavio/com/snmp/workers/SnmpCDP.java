/*
 * Reads the CDP neighbour cache by walking cdpCacheEntry. Each returned OID's trailing components
 * are decoded as the column number, the ifIndex and the cache index. One method merges neighbours
 * into interface models the caller already has, using a GETNEXT walk; the other builds standalone
 * neighbour models keyed by ifIndex, using a bulk walk. Only columns 4, 6, 7, 8 and 11 are copied,
 * and any other column is read but ignored.
 */
package fr.fenvavio.com.snmp.workers;

import fr.fenvavio.com.snmp.models.SnmpCDPModel;
import fr.fenvavio.com.snmp.models.SnmpInterfaceModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.snmp4j.smi.VariableBinding;

public class SnmpCDP {


    /**
     * Mutates the given interface models in place and returns the same map. Only interfaces
     * already present in the map receive CDP data.
     */
    public static HashMap<Integer, SnmpInterfaceModel> updateWithCDP(final SnmpClient snmp, final HashMap<Integer, SnmpInterfaceModel> ifEntries) throws IOException {
        final String oid = ".1.3.6.1.4.1.9.9.23.1.2.1.1";         // CISCO-CDP-MIB::cdpCacheEntry
        List<VariableBinding> snapshot = snmp.walk(oid);


        for (VariableBinding vb : snapshot) {
            // The base OID has 13 components, so position 13 is the column, 14 the ifIndex and 15
            // the cache index. For example, a suffix .6.10.3 sets the device ID of neighbour 3 on
            // interface 10.
            int index = vb.getOid().get(14);                       // ifIndex

            if (!ifEntries.containsKey(index)) {
                // skip entries not tied to a known interface
                continue;
            }

            int cdpIndex = vb.getOid().get(15);                    // cdpCacheIndex number

            // Neighbour models are created lazily per (ifIndex, cache index) pair, so several
            // neighbours on one interface stay separate. Whichever column arrives first creates
            // the model.
            if (!ifEntries.get(index).cdp.containsKey(cdpIndex)) {
                ifEntries.get(index).cdp.put(cdpIndex, new SnmpCDPModel());
                ifEntries.get(index).cdp.get(cdpIndex).setCdpCacheDeviceIndex(cdpIndex);
            }

            switch (vb.getOid().get(13)) {
                case 4:
                    ifEntries.get(index).cdp.get(cdpIndex).setCdpCacheAddress(vb.getVariable().toString());
                    break;
                case 6:
                    ifEntries.get(index).cdp.get(cdpIndex).setCdpCacheDeviceId(vb.getVariable().toString());
                    break;
                case 7:
                    ifEntries.get(index).cdp.get(cdpIndex).setCdpCacheDevicePort(vb.getVariable().toString());
                    break;
                case 8:
                    ifEntries.get(index).cdp.get(cdpIndex).setCdpCachePlatform(vb.getVariable().toString());
                    break;
                case 11:
                    // Column 11 is stored as an int rather than text, unlike the other columns.
                    ifEntries.get(index).cdp.get(cdpIndex).setCdpCacheNativeVLAN(vb.getVariable().toInt());
                    break;
            }
        }

        return ifEntries;
    }

    /**
     * Returns a new map built from a bulk walk, keyed by ifIndex only.
     */
    public static HashMap<Integer, SnmpCDPModel> getCDP(final SnmpClient snmp) throws IOException {
        HashMap<Integer,SnmpCDPModel> entry = new HashMap<>();

        final String oid = ".1.3.6.1.4.1.9.9.23.1.2.1.1";         // CISCO-CDP-MIB::cdpCacheEntry
        List<VariableBinding> snapshot = snmp.walk(oid,true);

        for (VariableBinding vb : snapshot) {
            int index = vb.getOid().get(14);                       // ifIndex
            int cdpIndex = vb.getOid().get(15);                    // cdpCacheIndex number

            // The model is created on the first binding seen for an ifIndex, and its device index
            // comes from that binding. Later bindings for the same ifIndex, whatever their cache
            // index, write their columns into that same model.
            if (!entry.containsKey(index)) {
                entry.put(index,new SnmpCDPModel());
                entry.get(index).setCdpCacheIfIndex(index);
                entry.get(index).setCdpCacheDeviceIndex(cdpIndex);
            }

            switch (vb.getOid().get(13)) {
                case 4:
                    entry.get(index).setCdpCacheAddress(vb.getVariable().toString());
                    break;
                case 6:
                    entry.get(index).setCdpCacheDeviceId(vb.getVariable().toString());
                    break;
                case 7:
                    entry.get(index).setCdpCacheDevicePort(vb.getVariable().toString());
                    break;
                case 8:
                    entry.get(index).setCdpCachePlatform(vb.getVariable().toString());
                    break;
                case 11:
                    entry.get(index).setCdpCacheNativeVLAN(vb.getVariable().toInt());
                    break;
            }
        }

        return entry;
    }

}
