/*
 * Walks ENTITY-MIB's entPhysicalEntry with GETBULK and groups the returned columns into one model
 * per physical entity, keyed by entPhysicalIndex. The base OID has 11 components, so position 11
 * of each returned OID is the column and position 12 the entity index. Only the eight columns in
 * the switch are copied; others are ignored.
 */
package fr.fenvavio.com.snmp.workers;

import fr.fenvavio.com.snmp.models.SnmpEntityPhysicalModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.snmp4j.smi.VariableBinding;

public class SnmpEntityPhysical {

    public static HashMap<Integer, SnmpEntityPhysicalModel> getEntityPhysical(final SnmpClient snmp) throws IOException {
        HashMap<Integer, SnmpEntityPhysicalModel> entry = new HashMap<>();

        final String oid = ".1.3.6.1.2.1.47.1.1.1.1";           // ENTITY-MIB::entPhysicalEntry
        List<VariableBinding> snapshot = snmp.walk(oid,true);

        for (VariableBinding vb : snapshot) {
            // For example, a suffix .7.1001 sets the name of entity 1001.
            int index = vb.getOid().get(12); // entPhysicalIndex

            if (!entry.containsKey(index)) {
                entry.put(index,new SnmpEntityPhysicalModel());
            }
            // The index is reassigned on every binding, which is harmless because it is the same
            // map key.
            entry.get(index).setEntPhysicalIndex(index);

            switch (vb.getOid().get(11)) {
                case 2:
                    entry.get(index).setEntPhysicalDescr(vb.getVariable().toString());
                    break;
                case 7:
                    entry.get(index).setEntPhysicalName(vb.getVariable().toString());
                    break;
                case 8:
                    entry.get(index).setEntPhysicalHardwareRev(vb.getVariable().toString());
                    break;
                case 9:
                    entry.get(index).setEntPhysicalFirmwareRev(vb.getVariable().toString());
                    break;
                case 10:
                    entry.get(index).setEntPhysicalSoftwareRev(vb.getVariable().toString());
                    break;
                case 11:
                    entry.get(index).setEntPhysicalSerialNum(vb.getVariable().toString());
                    break;
                case 13:
                    entry.get(index).setEntPhysicalModelName(vb.getVariable().toString());
                    break;
                case 14:
                    entry.get(index).setEntPhysicalAlias(vb.getVariable().toString());
                    break;
            }
        }

        return entry;
    }

}
