/*
 * Probes SNMP agents and reads identity data from them. Both isSNMP overloads build an SnmpClient
 * for a UDP address and issue one get as a reachability test; on any exception they return null,
 * so callers must check for null before calling the readers. getSystem fills a SnmpSystemModel
 * from the system group, and getCdpDeviceId returns one scalar. getOSVersion returns a four-slot
 * array holding major version, minor version, build or kernel string, and a readable label, taken
 * from the WIN-MIB OIDs when they answer and from sysDescr otherwise.
 */
package fr.fenvavio.com.snmp.workers;

import fr.fenvavio.com.snmp.models.SnmpSystemModel;

import java.io.IOException;
import java.util.List;

import org.snmp4j.smi.VariableBinding;

@SuppressWarnings("all")
public class SnmpSystem {
	

	public static SnmpClient isSNMP(String ip, int port, String community, int version, String context)
	{
		SnmpClient retour = null;
		try
		{
			// creating SNMP target
			retour = new SnmpClient("udp:"+ip+"/"+Integer.toString(port), community, version, context);
			// The method returns null only when constructing the client or this get throws.
			retour.get(".1");
		}

		catch (Exception e) 
		{
			return null;
		}

		return retour;

	}

	public static SnmpClient isSNMP(String ip, int port, String community, int version, String context, String authProtocol, String authPassphrase, String privProtocol, String privPassphrase)
	{
		SnmpClient retour = null;
		try
		{
			// creating SNMP target
			retour = new SnmpClient("udp:"+ip+"/"+Integer.toString(port), community, version, context, authProtocol, authPassphrase, privProtocol, privPassphrase);
			// This variant probes sysDescr.0 instead and prints the stack trace of a failure
			// before returning null.
			retour.get(".1.3.6.1.2.1.1.1.0");
			System.out.println("IS SNMP 1.3.6.1.2.1.1.1.0");
		}

		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}

		return retour;

	}
	
	public static boolean isSnmpCapable(SnmpClient snmp, String oid) throws IOException
	{
		List<VariableBinding> snapshot = snmp.walk(oid);
		// Returns true as soon as the walk returns at least one binding; an empty subtree means
		// not capable.
		if (snapshot.size() > 0)return true;
		else return false;
	}
	
	public static  SnmpSystemModel getSystem(SnmpClient snmp) throws IOException
	{
		SnmpSystemModel entry = new SnmpSystemModel();
		String oid = ".1.3.6.1.2.1.1";
		
		List<VariableBinding> snapshot = snmp.walk(oid);
		for (VariableBinding vb : snapshot)
		{        
	        // The walked prefix has seven components, so position 7 is the object number within
	        // the system group. For example, 1.3.6.1.2.1.1.5.0 gives 5 and fills sysName.
	        switch (vb.getOid().get(7))
	        {
	        case 1: entry.sysDescr = vb.getVariable().toString(); break;
	        case 2: entry.sysObjectID = vb.getVariable().toString(); break;
	        case 3: entry.sysUpTime = vb.getVariable().toString(); break;
	        case 4: entry.sysContact = vb.getVariable().toString(); break;
	        case 5: entry.sysName = vb.getVariable().toString(); break;
	        case 6: entry.sysLocation = vb.getVariable().toString(); break;
	        case 7: entry.sysServices = vb.getVariable().toString(); break;
	        default: break;
	        }
		}
		
		return entry;
	}

	public static String getCdpDeviceId(SnmpClient snmp) throws IOException
	{

		String oid = ".1.3.6.1.4.1.9.9.23.1.3.4.0";
		VariableBinding vb = snmp.get(oid);
		return vb.getVariable().toString();
	}

	
	public static String[] getOSVersion(SnmpClient snmp) throws IOException
	{
		// Slot 0 stays null until it is set. Slots 1 to 3 start empty so that the Linux branch can
		// append to slot 3 and callers get strings where nothing matched.
		String[] retour = new String[4];
		retour[1] = "";
		retour[2] = "";
		retour[3] = "";

		VariableBinding vb;
		String oid = ".1.3.6.1.4.1.77.1.1.1.0";//	WIN-MIB::lmMajorVersionNumber.0
		vb = snmp.get(oid);
        if (vb != null)retour[0] = vb.getVariable().toString();
        
        // A null binding, or the string forms noSuchObject or Null, means the major-version OID is
        // absent. Slot 0 is reset to empty and the version is derived from sysDescr instead.
        if (retour[0] == null || retour[0].equals("noSuchObject") || retour[0].equals("Null")){
        	//Linux, Cisco ou Isilon
        	retour[0] = "";
        	oid = ".1.3.6.1.2.1.1.1.0";
        	vb = snmp.get(oid);
        	String desc = vb.getVariable().toString();
        	if (desc.startsWith("Linux"))
        	{
        		// Example: "Linux h 3.10.0-1160.el7.x86_64 #1" puts "3.10.0-1160.el7.x86_64" in
        		// slot 2 and gives the label "Entreprise Linux 7". Splitting that string on dots
        		// yields five parts, so slots 0 and 1 become 3 and 10, and " 64 bits" is appended
        		// because the last part is x86_64.
        		String[] spli = desc.split(" ");
        		if (spli.length > 3)
        		{
        			retour[2] = spli[2];
        			if (spli[2].contains("centos")) retour[3] = "Centos ";
        			if (spli[2].contains("el5")) retour[3] += "Entreprise Linux 5";
        			if (spli[2].contains("el6")) retour[3] += "Entreprise Linux 6";
        			if (spli[2].contains("el7")) retour[3] += "Entreprise Linux 7";
        			
        			spli = spli[2].split("\\.");
        			if (spli.length > 4)
        			{
        				retour[0] = spli[0];
        				retour[1] = spli[1];
        				
        				retour[3] = retour[3] + (spli[spli.length-1].equalsIgnoreCase("x86_64") ? " 64 bits" : " 32 bits");
        			}
        		}
        	}
        	if (desc.startsWith("Cisco"))
        	{
        		// Each comma-space field that contains Version becomes the label. Its second word,
        		// split on dots, gives major and minor, so "Version 12.2(55)SE" yields 12 and
        		// 2(55)SE; a version without a dot sets only the major.
        		String[] spli = desc.split(", ");
        		if (spli.length > 1)
        		{
        			for (String s : spli)
        			{
        				if (s.contains("Version"))
        				{
        					retour[3] = s;
        					try
        					{
        						spli = s.split(" ")[1].split("\\.");
        						retour[0] = spli[0];
        						retour[1] = spli[1];
        					}catch(Exception ex){}
        				}
        			}
        		}
        		else
        		{
        			retour[3] = "Cisco" +desc.substring(desc.indexOf("Version "));
        		}
        	}
        	if (desc.startsWith("Isilon"))
        	{
        		String[] spli = desc.split(" ");
        		for (String s : spli)
        		{
        			if (s.startsWith("v"))
        			{
        				try
        				{
        					// only accept tokens like "v<digit>..."
        					Integer.decode(s.substring(1, 2));
        					retour[3] = "Isilon"+s;
        					try
        					{
        						// Example: the token v8.2.1 gives the label Isilonv8.2.1 and slots
        						// 8 and 2. A bare "v" fails the decode above and is skipped.
        						spli = s.substring(1).split("\\.");
        						retour[0] = spli[0];
        						retour[1] = spli[1];
        					}catch(Exception ex){}
        				}catch(Exception ex){}
        				
        			}
        		}
        		return retour;
        	}
        }
        else
        {
        	// The minor version and the value at .3.0 fill slots 1 and 2, and slot 2 is then
        	// compared as a string against fixed literals.
        	oid = ".1.3.6.1.4.1.77.1.1.2.0";
        	vb = snmp.get(oid);
        	retour[1] = vb.getVariable().toString();
        	oid = ".1.3.6.1.4.1.77.1.1.3.0";
        	vb = snmp.get(oid);
        	retour[2] = vb.getVariable().toString();

        	// Only the listed major/minor pairs set a label. For example, 6.1 gives "Windows
        	// Server 2008 R2" when slot 2 matches one of its two literals and "Windows 7"
        	// otherwise, while 10.x, 6.2 and 5.2 leave slot 3 empty.
        	switch (retour[0])
        	{
        	case "10":
        		switch (retour[1])
        		{
        		case "0"://TODO Windows 10
        			break;
        		default:
        			break;
        		}
        		break;
        	case "6":
        		switch (retour[1])
        		{
        		case "0":
        			switch (retour[2])
        			{
        			case "2b:00:00:00":
        			case "03:00:00:00":
        				retour[3] = "Windows Server 2008";
        				break;
        			default: retour[3] = "Windows Vista";
        				break;
        			}
        			break;
        		case "1":
        			switch (retour[2])
        			{
        			case "07:00:00:00":
        			case "03:00:00:00":
        				retour[3] = "Windows Server 2008 R2";
        				break;
        			default: retour[3] = "Windows 7";
        				break;
        			}
        			break;
        		case "2":
        			//TODO build the OS-version more precisely
        			break;
        		case "3":
        			switch (retour[2])
        			{
        			case "07:00:00:00":
        			case "03:00:00:00":
        				retour[3] = "Windows Server 2012 R2";
        				break;
        			default: retour[3] = "Windows 8.1";
        			break;
        			}
        			break;
        		}
        		break;
        	case "5":
        		switch (retour[1])
        		{
        		case "0": retour[3] = "Windows 2000";
        			break;
        		case "1": retour[3] = "Windows XP";
        			break;
        		case "2":
        			break;
        		}
        		break;
        	default: break;
        	}
        }
		return retour;
	}
}
