/*
 * Walks the storage table of an SNMP agent and folds the flat list of returned bindings into one
 * SnmpStorageModel per row index. Each binding's OID holds both the column number and the row
 * index. The loop dispatches on the column and fills the matching field of that row's model, which
 * it creates the first time the row appears.
 */
package fr.fenvavio.com.snmp.workers;

import fr.fenvavio.com.snmp.models.SnmpStorageModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.snmp4j.smi.VariableBinding;

@SuppressWarnings("all")
public class SnmpStorage {

	public static HashMap<Integer, SnmpStorageModel> getStorages(SnmpClient snmp) throws IOException
	{
		HashMap<Integer, SnmpStorageModel> entry = new HashMap<Integer, SnmpStorageModel>();
		//WALK .1.3.6.1.2.1.25.2.3.1 --> HOST-RESOURCES-MIB storage entries
 		String oid = ".1.3.6.1.2.1.25.2.3.1";
		List<VariableBinding> snapshot = snmp.walk(oid);
		
		//1.3.6.1.2.1.25.2.3.1 --> Storage table
		//0000 00 00 00 00 00 2b 06 01 02 01 19 02 03 01 <02>  1.3.6.1.2.1.25.2.3.[1].2 --> Type
		//0  00 00          00 2b 06 01 02 01 19 02 03 01 <03>  1.3.6.1.2.1.25.2.3.[1].3 --> Desc
		//0  00 00          00 2b 06 01 02 01 19 02 03 01 <04>  1.3.6.1.2.1.25.2.3.[1].4 --> Allocation Unit
		//0  00 00          00 2b 06 01 02 01 19 02 03 01 <05>  1.3.6.1.2.1.25.2.3.[1].5 --> Size
		//0  00 00          00 2b 06 01 02 01 19 02 03 01 <06>  1.3.6.1.2.1.25.2.3.[1].6 --> Used
		for (VariableBinding vb : snapshot)
		{        
	        // The walked prefix has ten components, at positions 0 to 9. Position 10 is therefore
	        // the column and position 11 the row index, so ...2.3.1.5.3 is column 5 (size) of row
	        // 3.
	        int index = vb.getOid().get(11);
	        if (!entry.containsKey(index))entry.put(index, new SnmpStorageModel());
	        entry.get(index).hrStorageIndex = index;
	        switch (vb.getOid().get(10))
	        {
	        case 2:
	        	// The type value is itself an OID. Removing the prefix and the dots turns
	        	// 1.3.6.1.2.1.25.2.1.4 into "4", which is used as the hrType ordinal. A parse
	        	// failure or an out-of-range ordinal falls back to other.
	        	String val = vb.getVariable().toString().replace("1.3.6.1.2.1.25.2.1", "").replace(".", "");
	        	try {entry.get(index).type = SnmpStorageModel.hrType.values()[Integer.parseInt(val)];}
	        	catch (Exception e) {entry.get(index).type = SnmpStorageModel.hrType.other;}
	        	break;
	        case 3: entry.get(index).desc = vb.getVariable().toString(); break;
	        case 4: entry.get(index).allocationUnits = vb.getVariable().toLong(); break;
	        case 5: entry.get(index).size = vb.getVariable().toLong(); break;
	        case 6: entry.get(index).used = vb.getVariable().toLong(); break;
	        default: break;
	        }
		}
		
		return entry;
	}

}
