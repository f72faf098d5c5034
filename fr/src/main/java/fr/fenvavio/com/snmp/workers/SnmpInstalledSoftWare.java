/*
 * Walks HOST-RESOURCES-MIB's hrSWInstalledEntry with GETBULK and builds one model per installed
 * package, keyed by its index. The base OID has 10 components, so position 10 is the column and
 * position 11 the row index. Columns 2 to 5 fill name, ID, type and date, and other columns are
 * ignored.
 */
package fr.fenvavio.com.snmp.workers;

import fr.fenvavio.com.snmp.models.SnmpInstalledSoftWareModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.snmp4j.smi.VariableBinding;

public class SnmpInstalledSoftWare {


    public static HashMap<Integer, SnmpInstalledSoftWareModel> getProcess(final SnmpClient snmp) throws IOException {
        HashMap<Integer,SnmpInstalledSoftWareModel> entry = new HashMap<>();

        final String oid = ".1.3.6.1.2.1.25.6.3.1";          // HOST-RESOURCES-MIB::hrSWInstalledEntry
        List<VariableBinding> snapshot = snmp.walk(oid,true);

        for (VariableBinding vb : snapshot) {
            int index = vb.getOid().get(11);
            if (!entry.containsKey(index)) {
                entry.put(index,new SnmpInstalledSoftWareModel());
            }

            entry.get(index).setHrSWInstalledIndex(index);
            switch (vb.getOid().get(10)) {
                case 2:
                    entry.get(index).setName(vb.getVariable().toString());
                    break;
                case 3:
                    entry.get(index).setId(vb.getVariable().toString());
                    break;
                case 4:
                    try{
                        // The integer value is used directly as a position in the enum's values()
                        // array. A non-numeric value or one beyond the last constant throws, is
                        // printed, and falls back to unknown.
                        entry.get(index).setType(SnmpInstalledSoftWareModel.hrSWType.values()[Integer.parseInt(vb.getVariable().toString())]);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        entry.get(index).setType(SnmpInstalledSoftWareModel.hrSWType.unknown);
                    }
                    break;
                case 5:
                    entry.get(index).setDate(vb.getVariable().toString());
                    break;
            }
        }

        return entry;
    }


}
