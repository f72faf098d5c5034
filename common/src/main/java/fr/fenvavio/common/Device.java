/*
 * Collects host identity and hardware details by combining JDK, AWT and management APIs with
 * external commands, choosing each branch through three OS flags computed once from os.name.
 * getUUID tries an OS-specific identifier source, walks a chain of Linux tools when needed, falls
 * back to the MAC address list, and passes the result through cleanIdentifier. On Windows, the
 * Win32_ComputerSystemProduct values are fetched once (PowerShell first, wmic as fallback) and
 * cached, and both getUUID and getModel read that cache. getAllDeviceInfo assembles hostname,
 * model, runtime, filesystem, network, display, serial-port and load data into a single JDOM
 * element tree. Many helpers catch their own failures and return an empty string, null or a
 * partial element instead of throwing.
 */
package fr.fenvavio.common;

import com.sun.management.OperatingSystemMXBean;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import jssc.SerialPortList;

import org.apache.commons.net.util.SubnetUtils;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Device {
	private static final Logger _log =LoggerFactory.getLogger(Device.class);

	private static final String OS_NAME = System.getProperty("os.name");
	private static final String OS_VERSION = System.getProperty("os.version");

	/**
	 * Each flag is a case-insensitive substring test on os.name. An OS name that matches none of
	 * them leaves all three false, and every OS-specific branch below is then skipped.
	 */
	public static final boolean is_OS_LINUX = OS_NAME.toLowerCase().contains("linux");
	public static final boolean is_OS_MAC = OS_NAME.toLowerCase().contains("mac");
	public static final boolean is_OS_WINDOWS = OS_NAME.toLowerCase().contains("windows");
	
	public static String getOsVersion() {
		return OS_VERSION;
	}
	
	/**
	 * Resolves the local host name first. If that lookup fails, it asks for the name of the
	 * loopback address instead, and it returns "Unknown" only when both lookups fail.
	 */
	public static String getHostname() {
		String retour="Unknown";
		try {
			InetAddress address = InetAddress.getLocalHost();
			retour=address.getHostName();
		} catch (UnknownHostException e) {
			byte[] ipAddr = new byte[] { 127, 0, 0, 1 };
			try {
				InetAddress address = InetAddress.getByAddress(ipAddr);
				retour=address.getHostName();
			} catch (UnknownHostException e1) {
			}
		}
		return retour;
	}

	public static String getDefaultRoute()
	{
		String retour=null;
		try
		{
			Process result = Runtime.getRuntime().exec("traceroute -d -m 1 8.8.8.8");
			BufferedReader output = new BufferedReader(new InputStreamReader(result.getInputStream()));
			String thisLine = output.readLine();
			StringTokenizer st=new StringTokenizer(thisLine);
			st.nextToken();
			st.nextToken();
			retour=st.nextToken().replace("(","").replace(")","");
			output.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(retour);
	}


	/**
	 * The returned value is never null, because cleanIdentifier turns null into "". If no OS flag
	 * is set, retour stays "" rather than null, so the MAC fallback is skipped and "" is returned.
	 */
	public static String getUUID() {
		String retour="";
		if (is_OS_MAC) {
			try
			{
				Process p = Runtime.getRuntime().exec("ioreg -rd1 -c IOPlatformExpertDevice");
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;

				while ((line = input.readLine()) != null)
				{
					if (line.contains("IOPlatformUUID"))
					{
						retour += line;
					}
				}
				input.close();
				// Takes the text after the first '=' in the matched IOPlatformUUID line and drops
				// its quotes and spaces. When no line matched, retour is "" and values[1] throws,
				// so the catch sets null and the MAC list is used instead.
				String values[]=retour.split("=");
				retour=values[1];
				retour = retour.replaceAll("\"", "");
				retour = retour.replaceAll(" ", "");
			}
			catch(Exception e)
			{
				retour=null;
				e.printStackTrace();			
			}
		}
		if (is_OS_LINUX) {
			// Each Linux source returns "" on failure, so an empty string moves on to the next
			// tool: dmidecode, then lshw, then hal-get-property. Only when all three are empty
			// does the result become null.
			String retCmd=dmidecode();
			if (retCmd.length()==0)
			{
				_log.warn("UUID Generation method 1 fail - Retour '{}'", retCmd);
				retCmd=lshw();
				if (retCmd.length()==0)
				{
					_log.warn("UUID Generation method 2 fail - Retour '{}'", retCmd);
					retCmd=halgetproperty();
					if (retCmd.length()==0)
					{
						_log.warn("UUID Generation method 3 fail - Retour '{}'", retCmd);
						retour=null;
					}
					else
					{
						retour=retCmd;
					}
				}
				else
				{
					retour=retCmd;
				}
			}
			else
			{
				retour=retCmd;
			}
		}
		if (is_OS_WINDOWS) {
			retour=windowsSystemUUID();
			_log.debug("UUID = {}", retour);
		}
		// A null from any OS branch falls back to the space-separated list of MAC addresses.
		if (retour==null)
			retour=getMac();

		retour = cleanIdentifier(retour);
		_log.info("UUID = '{}' ({} chars)", retour, retour.length());

		return retour;
	}
	
	/**
	 * Removes control and format characters, then anything outside printable ASCII 0x20 to 0x7E,
	 * collapses runs of spaces and trims. For example, "A  B\t\n" becomes "A  B" after stripping
	 * and then "A B". A null input gives "".
	 */
	public static String cleanIdentifier(String value) {
		if (value == null)
			return "";
		return stripInvisible(value).replaceAll("[^\\x20-\\x7E]", "").replaceAll(" {2,}", " ").trim();
	}
	
	private static String stripInvisible(String value) {
		// Cc covers control characters such as CR, LF and tab, and Cf covers invisible format
		// characters such as zero-width spaces and byte-order marks. A null input passes through
		// unchanged.
		return value == null ? null : value.replaceAll("[\\p{Cc}\\p{Cf}]", "");
	}
	
	public static String halgetproperty()
	{
		StringBuilder fullRetour = new StringBuilder();
		try
		{
			// The output is expected to be XML. A non-zero exit returns "". If the process is
			// still running after the one-minute wait, exitValue throws
			// IllegalThreadStateException, and the catch also returns "".
			Process p = new ProcessBuilder("hal-get-property","--udi", "/org/freedesktop/Hal/devices/computer", "--key system.hardware.uuid").redirectErrorStream(true).start();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			p.waitFor(1, TimeUnit.MINUTES);

			while ((line = input.readLine()) != null)
				fullRetour.append(line).append("\n");

			input.close();

			if (p.exitValue() != 0)
			{
				_log.error("hal-get-property fail, {}", fullRetour);
				return "";
			}

			Element root = Xml2Utils.getRootElement(fullRetour.toString());
			// Walks root, then node, then configuration, and returns the value attribute of the
			// first child whose id is "uuid". A missing element or id attribute throws
			// NullPointerException, which is caught and returns "".
			Iterator it = root.getChild("node").getChild("configuration").getChildren().iterator();
			while (it.hasNext())
			{
				Element setting = (Element) it.next();
				if (setting.getAttributeValue("id").equals("uuid"))
				{
					return setting.getAttributeValue("value");
				}
			}
			
			return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	public static String lshw()
	{
		StringBuilder fullRetour = new StringBuilder();
		try
		{
			// Prefers /bin/lshw when it exists and otherwise uses /sbin/lshw, run through sudo.
			// Stderr is not merged, so diagnostics cannot corrupt the XML read from stdout. The
			// output is read to the end before waiting, so the process never blocks on a full
			// pipe.
			String cmd="/bin/lshw";
			if (!FileUtils.fileExist(cmd))
				cmd="/sbin/lshw";
			
			Process p = new ProcessBuilder("sudo", cmd, "-xml").redirectErrorStream(false).start();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;

			while ((line = input.readLine()) != null)
				fullRetour.append(line).append("\n");

			input.close();
			p.waitFor(1, TimeUnit.MINUTES);

			if (p.exitValue() != 0)
			{
				_log.error("lshw fail, {}", fullRetour);
				return "";
			}

			Element root = Xml2Utils.getRootElement(fullRetour.toString());
			Iterator it = root.getChild("node").getChild("configuration").getChildren().iterator();
			while (it.hasNext())
			{
				Element setting = (Element) it.next();
				if (setting.getAttributeValue("id").equals("uuid"))
				{
					return setting.getAttributeValue("value");
				}
			}
			
			return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Runs the report tool under /opt with the given subcommand and XML output through sudo. It
	 * returns the raw XML text only when the exit code is 0 and the text begins with "<?xml", and
	 * returns "" for any other outcome, including exceptions.
	 */
	public static String dellXmlOmreport(String subcommand)
	{
		StringBuilder fullRetour = new StringBuilder();
		try
		{
			Process p = new ProcessBuilder("sudo","/opt/dell/srvadmin/bin/omreport", subcommand, "-fmt", "xml").redirectErrorStream(false).start();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;

			while ((line = input.readLine()) != null)
				fullRetour.append(line).append("\n");

			input.close();
			p.waitFor(1, TimeUnit.MINUTES);

			if ((p.exitValue() != 0) || !fullRetour.toString().startsWith("<?xml"))
			{
				_log.error("dellOmreport fail, {}", fullRetour);
				return "";
			}
			return fullRetour.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Takes the first cached product value, the UUID, and accepts it only in 8-4-4-4-12 hex form.
	 * It then uppercases the value and rejects placeholders made only of F or only of 0 (with
	 * dashes). For example, "ffffffff-ffff-ffff-ffff-ffffffffffff" becomes all F after uppercasing
	 * and returns null.
	 */
	public static String windowsSystemUUID()
	{
		String retour=null;
		try
		{
			String[] values=windowsSystemProduct();
			if (values!=null)
				retour=values[0].trim();

			if ((retour==null) || !retour.matches("[0-9A-Fa-f]{8}(-[0-9A-Fa-f]{4}){3}-[0-9A-Fa-f]{12}"))
			{
				_log.error("WMI UUID fail, {}", retour);
				return null;
			}
			else
			{
				retour=retour.toUpperCase();
				if (retour.matches("[F-]+"))
				{
					_log.error("UUID {} : Not Present", retour);
					retour=null;
				}
				else if (retour.matches("[0-]+"))
				{
					_log.error("UUID {} : Not Settable", retour);
					retour=null;	  
				}
			}
		}
		catch(Exception e)
		{
			retour=null;
			e.printStackTrace();
		}
		return retour;

	}

	/**
	 * Returns one value per requested property, in the same order as requested, or null when both
	 * the PowerShell query and the wmic query fail.
	 */
	public static String[] windowsComputerSystemProduct(String... properties)
	{
		String[] values=powershellComputerSystemProduct(properties);
		if (values==null)
		{
			_log.warn("PowerShell WMI fail, fallback to wmic");
			values=wmicComputerSystemProduct(properties);
		}
		return values;
	}

	/**
	 * Cache guarded by the synchronized accessor below. The read flag is set even when the query
	 * returned null, so a failed query is never retried during the life of the class.
	 */
	private static String[] windowsSystemProduct=null;
	private static boolean windowsSystemProductRead=false;
	/**
	 * Prefix that picks out the single result line from any other text PowerShell prints.
	 */
	private static final String WMI_RESULT_MARKER="NDSWMI:";

	private static synchronized String[] windowsSystemProduct()
	{
		if (!windowsSystemProductRead)
		{
			windowsSystemProduct=windowsComputerSystemProduct("UUID","Vendor","Name");
			windowsSystemProductRead=true;
		}
		// Returns a copy so a caller that changes an element cannot alter the shared cache.
		return windowsSystemProduct==null?null:windowsSystemProduct.clone();
	}

	private static String[] powershellComputerSystemProduct(String... properties)
	{
		// Builds a script that reads the first Win32_ComputerSystemProduct instance with
		// Get-CimInstance, falling back to Get-WmiObject. For properties UUID, Vendor and Name it
		// produces "$v = @([string]$p.UUID, [string]$p.Vendor, [string]$p.Name)". Each value is
		// then Base64-encoded from UTF-8 bytes, so commas or non-ASCII text in a value cannot
		// break the comma split, and stdout can be read as ASCII.
		StringBuilder script=new StringBuilder("$ProgressPreference = 'SilentlyContinue'; $ErrorActionPreference = 'Stop'; try { $p = Get-CimInstance -ClassName Win32_ComputerSystemProduct | Select-Object -First 1 } catch { $p = Get-WmiObject -Class Win32_ComputerSystemProduct | Select-Object -First 1 }; $v = @(");
		for (int i = 0; i < properties.length; i++)
		{
			if (i > 0)
			{
				script.append(", ");
			}
			script.append("[string]$p.").append(properties[i]);
		}
		script.append(") | ForEach-Object { [Convert]::ToBase64String([Text.Encoding]::UTF8.GetBytes($_)) };")
				.append(" '").append(WMI_RESULT_MARKER).append("' + ($v -join ',')");

		ArrayList<String> lines = new ArrayList<>();
		String result = null;
		try
		{
			// -EncodedCommand expects Base64 of the UTF-16LE script text, which avoids quoting the
			// script on the command line.
			String encodedScript = Base64.getEncoder().encodeToString(script.toString().getBytes(StandardCharsets.UTF_16LE));
			Process p = new ProcessBuilder(powershellPath(), "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass",
					"-EncodedCommand", encodedScript).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// Closing stdin right away keeps PowerShell from waiting for input.
			p.getOutputStream().close();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.US_ASCII));
			String line;
			while ((line = input.readLine()) != null)
			{
				line = stripInvisible(line).trim();
				lines.add(line);
				if (line.startsWith(WMI_RESULT_MARKER))
				{
					// If several lines carry the marker, the last one wins.
					result = line.substring(WMI_RESULT_MARKER.length());
				}
			}
			input.close();
			p.waitFor(1, TimeUnit.MINUTES);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		if (result == null)
		{
			_log.error("WMI Win32_ComputerSystemProduct fail, {}", lines);
			return null;
		}
		// The -1 limit keeps trailing empty fields, so an empty last value still counts. For
		// example, "QQ==,," splits into three parts, and the empty parts decode to "".
		String[] encoded = result.split(",", -1);
		if (encoded.length != properties.length)
		{
			_log.error("WMI Win32_ComputerSystemProduct fail, {} values for {} properties : {}", encoded.length, properties.length, lines);
			return null;
		}
		String[] values = new String[properties.length];
		try
		{
			for (int i = 0; i < encoded.length; i++)
			{
				// Decodes each field back to UTF-8 text, strips invisible characters and trims.
				// Malformed Base64 throws IllegalArgumentException, which makes the whole result
				// null.
				values[i] = stripInvisible(new String(Base64.getDecoder().decode(encoded[i]), StandardCharsets.UTF_8)).trim();
			}
		}
		catch(IllegalArgumentException e)
		{
			_log.error("WMI Win32_ComputerSystemProduct fail, invalid value : {}", lines);
			return null;
		}
		return values;
	}

	/**
	 * Prefers the full path under SystemRoot, defaulting to C:\Windows when that variable is
	 * unset. If that file does not exist, it returns the bare name so the system PATH resolves it.
	 */
	private static String powershellPath()
	{
		String systemRoot = System.getenv("SystemRoot");
		File powershell = new File(systemRoot == null ? "C:\\Windows" : systemRoot, "System32\\WindowsPowerShell\\v1.0\\powershell.exe");
		return powershell.isFile() ? powershell.getAbsolutePath() : "powershell.exe";
	}

	/**
	 * Asks wmic for "Key=Value" lines, for example "get UUID,Vendor,Name /value". Keys are
	 * lowercased so matching ignores case, and a value is everything after the first '='. Lines
	 * with no '=' or a leading '=' are ignored, later duplicate keys overwrite earlier ones, and
	 * any property missing from the output makes the result null.
	 */
	private static String[] wmicComputerSystemProduct(String... properties)
	{
		String systemRoot = System.getenv("SystemRoot");
		File wmic = new File(systemRoot == null ? "C:\\Windows" : systemRoot, "System32\\wbem\\WMIC.exe");
		if (!wmic.isFile())
		{
			_log.error("wmic not installed ({})", wmic);
			return null;
		}
		StringBuilder props = new StringBuilder();
		for (String property : properties)
		{
			if (props.length() > 0)
			{
				props.append(",");
			}
			props.append(property);
		}
		HashMap<String, String> found = new HashMap<>();
		ArrayList<String> lines = new ArrayList<>();
		try
		{
			Process p = new ProcessBuilder(wmic.getAbsolutePath(), "csproduct", "get", props.toString(), "/value").redirectErrorStream(true).start();
			p.getOutputStream().close();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = input.readLine()) != null)
			{
				line = stripInvisible(line);
				lines.add(line);
				int idx = line.indexOf('=');
				if (idx > 0)
				{
					found.put(line.substring(0, idx).trim().toLowerCase(), line.substring(idx + 1));
				}
			}
			input.close();
			p.waitFor(1, TimeUnit.MINUTES);

			if (p.exitValue() != 0)
			{
				_log.error("wmic csproduct fail, {}", lines);
				return null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		String[] values = new String[properties.length];
		for (int i = 0; i < properties.length; i++)
		{
			values[i] = found.get(properties[i].toLowerCase());
			if (values[i] == null)
			{
				_log.error("wmic csproduct fail, {} not found in {}", properties[i], lines);
				return null;
			}
		}
		return values;
	}

	public static String dmidecode()
	{
		StringBuilder fullRetour = new StringBuilder();
		try
		{
			// Returns the raw stdout of sudo dmidecode, one newline per line. getUUID relies on
			// cleanIdentifier to remove those newlines. On a non-zero exit, the command is run a
			// second time with stderr merged, only so the log shows its diagnostic text, and "" is
			// returned.
			Process p = new ProcessBuilder("sudo", "/sbin/dmidecode", "-s", "system-uuid").redirectErrorStream(false).start();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			p.waitFor(1, TimeUnit.MINUTES);

			while ((line = input.readLine()) != null)
				fullRetour.append(line).append("\n");

			input.close();
			if (p.exitValue() != 0)
			{
				try
				{
					Process p2 = new ProcessBuilder("sudo", "/sbin/dmidecode", "-s", "system-uuid").redirectErrorStream(true).start();
					BufferedReader input2 = new BufferedReader(new InputStreamReader(p2.getInputStream()));
					p2.waitFor(1, TimeUnit.MINUTES);
					
					while ((line = input2.readLine()) != null)
						fullRetour.append(line).append("\n");
					input2.close();					
				}
				catch (Exception e)
				{
					e.printStackTrace();					
				}
				_log.error("dmidecode fail, {}", fullRetour);
				return "";
			}
			return fullRetour.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Returns the output with a trailing newline, or "" on a non-zero exit. When an exception
	 * occurs, it returns whatever text was collected before the failure, which may be "".
	 */
	public static String whoami()
	{
		StringBuilder fullRetour = new StringBuilder();
		try
		{
			Process p = new ProcessBuilder("/bin/whoami").redirectErrorStream(true).start();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			p.waitFor(1, TimeUnit.MINUTES);

			while ((line = input.readLine()) != null)
				fullRetour.append(line).append("\n");

			input.close();

			if (p.exitValue() != 0)
			{
				_log.error("whoami fail, {}", fullRetour);
				return "";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return fullRetour.toString();
	}
	
	/**
	 * Keeps the text between the first and second '=' and removes quotes and angle brackets, then
	 * drops one leading space. For example, `"model" = <"X1">` gives ` <"X1">`, then ` X1`, and
	 * finally `X1`.
	 */
	private static String getIoRegValue(String ioregResult) {
		String values[]=ioregResult.split("=");
		ioregResult=values[1];
		ioregResult=ioregResult.replaceAll("\"", "");
		ioregResult=ioregResult.replaceAll("<", "");
		ioregResult=ioregResult.replaceAll(">", "");
		if (ioregResult.startsWith(" "))
			ioregResult=ioregResult.replaceFirst(" ", "");
		return ioregResult;
	}
	
	/**
	 * Builds a "vendor - product" string. On Mac it uses the last lines containing "manufacturer"
	 * and "model", so a missing manufacturer leaves a result starting with " - ". On Linux it uses
	 * the last vendor line plus " - " and each product line. On Windows it uses the cached Vendor
	 * and Name, with empty values replaced by "Not Specified".
	 */
	public static String getModel() {
		String retour="";
		if (is_OS_MAC) {
			try
			{
				Process p = Runtime.getRuntime().exec("ioreg -rd1 -c IOPlatformExpertDevice");
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line=null;
				String manufacturer=null;
				String model=null;

				while ((line = input.readLine()) != null)
				{
					if (line.contains("manufacturer"))
						manufacturer=line;
					if (line.contains("model"))
						model=line;
				}
				input.close();
				if (manufacturer!=null)
				{					
					retour += getIoRegValue(manufacturer);
				}
				if (model!=null)
				{
					retour += " - " +  getIoRegValue(model);
				}
			}
			catch(Exception e)
			{
				retour=null;
				e.printStackTrace();			
			}
		}
		if (is_OS_LINUX) {
			try
			{
				Process p = Runtime.getRuntime().exec("hal-get-property --udi /org/freedesktop/Hal/devices/computer --key system.hardware.vendor");
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = input.readLine()) != null)
				{
					retour = line;
				}
				input.close();
				p = Runtime.getRuntime().exec("hal-get-property --udi /org/freedesktop/Hal/devices/computer --key system.hardware.product");
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				while ((line = input.readLine()) != null)
				{
					retour += " - " + line;
				}
				input.close();
			}
			catch(Exception e)
			{
				retour=null;
				e.printStackTrace();			
			}
		}
		if (is_OS_WINDOWS) {
			String[] product=windowsSystemProduct();
			String[] values=product==null?null:new String[]{product[1],product[2]};
			if (values!=null)
			{
				for(int i=0;i<values.length;i++)
				{
					if (values[i].length()==0)
						values[i]="Not Specified";
				}
				retour=values[0]+" - "+values[1];
			}
			else
				retour=null;
		}
		// A null result, or the bare text "Not Specified", is reported as "other". If no OS flag
		// is set, "" is returned unchanged.
		if ((retour==null) || (retour.equals("Not Specified")))
		{
			retour="other";
		}
		return retour;
	}
	
	/**
	 * Only Mac hosts use the hardware UUID; every other OS gets the MAC address list.
	 */
	public static String getAllUUID() {
		String retour=null;
		if (is_OS_MAC)
			retour=getUUID();
		if ((!is_OS_MAC) || (retour==null))
			retour=getAllMac();
		return retour;
	}
	
	private static String getMac() {
		return(getAllMac());
	}

	/**
	 * Keeps only interfaces that are up, not virtual, not loopback and not point-to-point, and
	 * that have a hardware address. A MAC already in the buffer is skipped by substring search. A
	 * space is added only while the enumeration still has more interfaces. An enumeration failure
	 * returns null, and no qualifying interface gives "".
	 */
	private static String getAllMac() {
		StringBuffer retour=new StringBuffer();
		try {
			NetworkInterface ni;
			for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); )
			{
				ni = nis.nextElement();
				if (ni.isUp() && !ni.isVirtual() && !ni.isLoopback() && !ni.isPointToPoint())
				{
					String mac=convertMacByteAddr(ni.getHardwareAddress());
					if ((mac!=null) && (retour.indexOf(mac)==-1))
					{
						retour.append(mac);
						if (nis.hasMoreElements())
						{
							retour.append(" ");
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return retour.toString();
	}

	/**
	 * Formats each byte as two uppercase hex digits, with colons between them. A negative byte is
	 * printed as unsigned, so {0x00, -1, 0x2B} becomes "00:FF:2B". A null array gives null.
	 */
	private static String convertMacByteAddr(byte[] mac) {
		StringBuffer sMac=new StringBuffer();
		if (mac!=null)
		{
			for (int i = 0; i < mac.length; i++)
			{
				sMac.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
			}
			return(sMac.toString());
		}
		else
		{
			return(null);
		}
	}

	/**
	 * Counts only raster-screen devices. In a headless environment getScreenDevices throws
	 * HeadlessException, and it is not caught here.
	 */
	public static int getNumberOfScreenDevice() {
		int retour=0;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int i=0; i<gs.length; i++)
		{
			GraphicsDevice gd = gs[i];
			switch (gd.getType())
			{
			 case GraphicsDevice.TYPE_RASTER_SCREEN:
				 retour++;
				 break;
			 default:
			}
		}
		return retour;

	}
	
	/**
	 * Returns the positions, in the getScreenDevices array, of the devices that are raster
	 * screens.
	 */
	@Deprecated
	public static ArrayList<Integer> getScreenDeviceIds() {
		ArrayList<Integer> retour = new ArrayList<Integer>();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int i=0; i<gs.length; i++)
		{
			GraphicsDevice gd = gs[i];
			switch (gd.getType())
			{
			 case GraphicsDevice.TYPE_RASTER_SCREEN:
				 {
					retour.add(i);
				 }
				 break;
			 default:
			}
		}
		return retour;
	}
	
	/**
	 * Maps each raster screen's array index to "DisplayN", where N counts only raster screens. For
	 * example, devices [raster, other, raster] give {0: Display0, 2: Display1}.
	 */
	public static HashMap<Integer, String> getDisplayDeviceList() {

		HashMap<Integer, String> retour=new HashMap<Integer,String>();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		int sequence=0;
		for (int i=0; i<gs.length; i++)
		{
			GraphicsDevice gd = gs[i];
			switch (gd.getType())
			{
			 case GraphicsDevice.TYPE_RASTER_SCREEN:
				 {
					retour.put(i,"Display"+(sequence++));
				 }
				 break;
			 default:
			}
		}
		return retour;
	}

	/**
	 * The id indexes the getScreenDevices array. An id at or beyond its length throws the checked
	 * Exception, while a negative id passes the check and fails on the array access.
	 */
	public static Rectangle getGraphicsDeviceBounds(int deviceId) throws Exception {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		if (gs.length>deviceId)
		{
			GraphicsDevice gd = gs[deviceId];
			Rectangle retour=gd.getDefaultConfiguration().getBounds();
			return(retour);
		}
		else
			throw new Exception("Device id not exist");
	}
	
	/**
	 * Looks up a public no-argument getScaleFactor on the device's runtime class. The returned
	 * object must unbox to int for the cast to succeed; a missing method, a failed call or any
	 * other return type falls through to 1.
	 */
	public static double getGraphicsScaleFactor(int deviceId) throws Exception {
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		if (gs.length>deviceId)
		{
			GraphicsDevice gd = gs[deviceId];
			try {
				// getScaleFactor is not available on every platform, fall back to 1
				Method getScaleFactorMethod=gd.getClass().getMethod("getScaleFactor");
				Object scale=getScaleFactorMethod.invoke(gd);
				return((int)scale);
			}
			catch(Exception e)
			{
			}
		}
		else
			throw new Exception("Device id not exist");
		
		return(1);
	}
	
	/**
	 * Starts from a 1x1 rectangle at the origin, so the result always contains (0,0). width and
	 * height hold the greatest right and bottom edges, not the extent from x. For screens
	 * (0,0,1920,1080) and (-1280,0,1280,1024), the result is x=-1280, y=0, width=1920,
	 * height=1080.
	 */
	public static Rectangle getGraphicsDeviceBounds() throws Exception {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		Rectangle retour=new Rectangle(1,1);
		for (GraphicsDevice g: gs)
		{
			Rectangle deviceBounds=g.getDefaultConfiguration().getBounds();
			retour.x=Math.min(retour.x, deviceBounds.x);
			retour.y=Math.min(retour.y, deviceBounds.y);
			retour.width=Math.max(retour.width, deviceBounds.x+deviceBounds.width);
			retour.height=Math.max(retour.height, deviceBounds.y+deviceBounds.height);
		}
		return(retour);
	}
	
	/**
	 * Filled on the first successful getCommPorts call and not refreshed afterwards.
	 */
	private static String [] portNames=null;

	public static Element getCommPorts(String nodeName) {
		Element retour= new Element(nodeName);

		try {
			if (portNames==null)
			{
				if ((is_OS_LINUX) || (is_OS_MAC)) {
					// On Linux and Mac, the names come from /dev/ entries matching the three
					// USB-serial prefixes; on Windows, they are names starting with COM. If the
					// native library cannot load, the error is logged, the cache stays null and
					// the lookup is tried again on the next call.
					portNames = SerialPortList.getPortNames("/dev/", Pattern.compile("(^cu.UC-232)|(^cu.PL2303)|(^cu.usbserial)"));
				}
				if (is_OS_WINDOWS)
					portNames = jssc.SerialPortList.getPortNames(Pattern.compile("^COM"));
			}
		}
		catch(java.lang.UnsatisfiedLinkError e) {
			_log.error("Serial",e);
		}
		if (portNames != null) {
			for (String portName : portNames) {
				_log.debug("Find port {}", portName);
				// Every listed port is reported with ready="true", without being opened.
				Element port = new Element("Port").setAttribute("type","serial").setAttribute("name",portName);
				port.setAttribute("ready", "true");
				retour.addContent(port);
			}
		}
		return(retour);
	}
	
	/**
	 * Every value is written through Double.toString, so an integer such as 8 processors appears
	 * as "8.0". Load averages and CPU loads are negative when the platform cannot supply them.
	 */
	public static Element getSystemPerfInfo(String nodeName) {
		Element retour= new Element(nodeName);

		OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		retour.setAttribute("systemLoadAverage", Double.toString(osmxb.getSystemLoadAverage()));
		retour.setAttribute("systemCpuLoad", Double.toString(osmxb.getSystemCpuLoad()));
		retour.setAttribute("processCpuLoad", Double.toString(osmxb.getProcessCpuLoad()));
		retour.setAttribute("availableProcessors", Double.toString(osmxb.getAvailableProcessors()));
		retour.setAttribute("freePhysicalMemorySize", Double.toString(osmxb.getFreePhysicalMemorySize()));
		retour.setAttribute("freeSwapSpaceSize", Double.toString(osmxb.getFreeSwapSpaceSize()));
		retour.setAttribute("totalPhysicalMemorySize", Double.toString(osmxb.getTotalPhysicalMemorySize()));
		retour.setAttribute("totalSwapSpaceSize", Double.toString(osmxb.getTotalSwapSpaceSize()));
		return(retour);
	}
	
	private static Element getNetworkInterfaces(String nodeName){
		Element retour= new Element(nodeName);
		NetworkInterface ni;
		byte[] mac=null;
		try {
			for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); )
			{
				Element ne = new Element("Interface");
				String sMac="";
				ni = nis.nextElement();
				ne.setAttribute("label",ni.getDisplayName());
				mac = ni.getHardwareAddress();
				if (mac != null) {
					for (int i = 0; i < mac.length; i++) {
						sMac += String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : "");
					}
				}
				ne.setAttribute("hwAddress",sMac);
				for (InterfaceAddress ia: ni.getInterfaceAddresses())
				{
				    String cidrNotation = ia.getAddress().getHostAddress() + "/" + Short.toString(ia.getNetworkPrefixLength());
					try {
						SubnetUtils su = new SubnetUtils(cidrNotation);
				        ne.addContent(new Element("IpAddress").setText(su.getInfo().getAddress()).
				        		setAttribute("loopback", String.valueOf(ia.getAddress().isLoopbackAddress())).
				        		setAttribute("mask", su.getInfo().getNetmask()).
				        		setAttribute("cidrNotation",cidrNotation));
					} catch (java.lang.IllegalArgumentException e) {
					}
				}
				retour.addContent(ne);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return(retour);
	}
	
	/**
	 * Only raster screens produce an element; the printer and image-buffer cases set the type and
	 * then add nothing. A headless environment yields an empty element.
	 */
	private static Element getGraphicsDevice(String nodeName) {
		Element retour= new Element(nodeName);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		try {
			GraphicsDevice[] gs = ge.getScreenDevices();
			for (int i=0; i<gs.length; i++)
			{
				GraphicsDevice gd = gs[i];
				GraphicsConfiguration gc = gd.getDefaultConfiguration();
				String type = "";
				switch (gd.getType())
				{
				 case GraphicsDevice.TYPE_RASTER_SCREEN:
					 type = "screen";
					 Element device= new Element("GraphicsDevice").setAttribute("id", Integer.toString(i)).setAttribute("type", type).setAttribute("x", String.valueOf(gc.getBounds().x)).setAttribute("y", String.valueOf(gc.getBounds().y)).setAttribute("width", String.valueOf(gc.getBounds().width)).setAttribute("height", String.valueOf(gc.getBounds().height));
					 device.addContent(new Element("FullScreenSupported").setText(String.valueOf(gd.isFullScreenSupported())));
					 retour.addContent(device);
					 break;
				 case GraphicsDevice.TYPE_PRINTER:
					 type = "printer";
					 break;
				 case GraphicsDevice.TYPE_IMAGE_BUFFER:
					 type = "imageBuffer";
					 break;
				 default:
				}
			}
		} catch (java.awt.HeadlessException e) {
		}
		return(retour);
	}
	
	/**
	 * Skips cgroup stores and stores reporting zero total space. The label and path are the first
	 * space-separated token of the store's text, so "/home (/dev/sda2)" gives "/home".
	 */
	public static Element getFilesystemInfo(String nodeName) {
		Element retour= new Element(nodeName);
		for (FileStore store: FileSystems.getDefault().getFileStores())
		{
			try
			{
				if (!store.name().equals("cgroup"))
				{
					if (store.getTotalSpace()!=0)
					{
						String name=store.toString().split(" ")[0];
						Element er=new Element("Filesystem").setAttribute("label", name).setAttribute("path", name);
	
						er.addContent(new Element("TotalSpace").setAttribute("unit", "B").setText(String.valueOf(store.getTotalSpace())));
						er.addContent(new Element("FreeSpace").setAttribute("unit", "B").setText(String.valueOf(store.getUsableSpace())));
						if (store.getTotalSpace()==0)
							er.addContent(new Element("used").setAttribute("unit", "%").setText("0"));
						else
							er.addContent(new Element("used").setAttribute("unit", "%").setText(String.valueOf(100-(store.getUsableSpace()*100/store.getTotalSpace()))));
						retour.addContent(er);
					}
				}
			} catch (Exception e)
			{
				// A failure on one store is logged, and the loop goes on to the remaining stores.
				_log.error("FileSystemInfo",e);	
			}
		}
		return(retour);
	}
		

	/**
	 * Child elements are added in a fixed order. The number of Processor entries equals the JVM's
	 * available processor count, and each has a placeholder name. FreeMemory and TotalMemory
	 * describe the JVM heap, and a maxMemory of Long.MAX_VALUE is written as "no limit".
	 */
	public static Element getAllDeviceInfo(String nodeName) {
		Element retour= new Element(nodeName);
		retour.addContent(new Element("Hostname").setText(getHostname()));
		retour.addContent(new Element("Model").setText(getModel()));
		retour.addContent(new Element("OperatingSystem").setAttribute("label","OperatingSystem").setAttribute("arch", System.getProperty("os.arch")).setAttribute("version", OS_VERSION).setText(OS_NAME));
		retour.addContent(new Element("Java").setAttribute("home", System.getProperty("java.home")).setAttribute("vendor", System.getProperty("java.vendor")).setAttribute("vendor.url", System.getProperty("java.vendor.url")).setText(System.getProperty("java.version")));
		retour.addContent(new Element("User").setAttribute("dir", System.getProperty("user.dir")).setAttribute("home", System.getProperty("user.home")).setText(System.getProperty("user.name")));
		Element processors= new Element("Porcessors");
		for (int i=0;i<Runtime.getRuntime().availableProcessors();i++)
		{
			processors.addContent(new Element("Processor").setAttribute("name","unkonwn"));
		}
		retour.addContent(processors);
		retour.addContent(new Element("FreeMemory").setAttribute("unit","B").setText(String.valueOf(Runtime.getRuntime().freeMemory())));
		
		long maxMemory=Runtime.getRuntime().maxMemory();
		retour.addContent(new Element("TotalMemory").setAttribute("unit","B"). setText(String.valueOf((maxMemory == Long.MAX_VALUE ? "no limit" : maxMemory))));
		retour.addContent(new Element("TimeZone").setText(Calendar.getInstance().getTimeZone().getID()));

		retour.addContent(getFilesystemInfo("Filesystems"));
		retour.addContent(getNetworkInterfaces("Interfaces"));
		retour.addContent(getGraphicsDevice("GraphicsDevices"));
		retour.addContent(getCommPorts("Ports"));
		retour.addContent(getSystemPerfInfo("SystemPerformances"));

		return(retour);
	}
	
	/**
	 * The frame must already have exactly the screen's default width and height; otherwise an
	 * exception is thrown, as it is when the screen does not support full-screen mode. An id at or
	 * beyond the device count does nothing and raises no error.
	 */
	public static void setFullScreenJFrame(int deviceId, JFrame frame) throws Exception {
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		if (gs.length>deviceId)
		{
			GraphicsDevice gd = gs[deviceId];
			if (!gd.isFullScreenSupported())
				throw new Exception("Screen "+deviceId+ " not support fullScreen");
			if ((gd.getDefaultConfiguration().getBounds().width!=frame.getBounds().width)||(gd.getDefaultConfiguration().getBounds().height!=frame.getBounds().height))
				throw new Exception("Screen "+deviceId+ "size differ from JFrame size");
			gd.setFullScreenWindow(frame);
		}
	}
	
	/**
	 * Nulls the cached library search paths held in ClassLoader, so the next native library load
	 * reads java.library.path again. If either field does not exist or cannot be written, the
	 * failure is rethrown as a RuntimeException.
	 */
	public static void resetJavaLibraryPath() {
	    synchronized (Runtime.getRuntime()) {
			try {
				Field field = ClassLoader.class.getDeclaredField("usr_paths");
				field.setAccessible(true);
				field.set(null, null);
				field = ClassLoader.class.getDeclaredField("sys_paths");
				field.setAccessible(true);
				field.set(null, null);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
	    }
	}
		
	/**
	 * Iterates the methods declared by each MXBean's implementation class and invokes every public
	 * method whose name starts with "get", passing no arguments. trySetAccessible allows calls on
	 * implementation classes that would otherwise be inaccessible. A getter that needs arguments
	 * or fails is logged with the exception in place of its value.
	 */
	public static void logUsage() {
		_log.debug("############################ JVM Usages #");
		java.lang.management.OperatingSystemMXBean this_os_mxb = ManagementFactory.getOperatingSystemMXBean();
		
		for(Method method : this_os_mxb.getClass().getDeclaredMethods()) {
			method.trySetAccessible();
			if (method.getName().startsWith("get") 
				&& Modifier.isPublic(method.getModifiers())) {
				Object value;
				try {
					value = method.invoke(this_os_mxb);
				} catch (Exception e) {
					value = e;
				}
				_log.debug(method.getName()+" = "+value);
			}
		}
		
		RuntimeMXBean this_r_mxb = ManagementFactory.getRuntimeMXBean();

		for(Method method : this_r_mxb.getClass().getDeclaredMethods()) {
			method.trySetAccessible();
			if (method.getName().startsWith("get") 
				&& Modifier.isPublic(method.getModifiers())) {
				Object value;
				try {
					value = method.invoke(this_r_mxb);
				} catch (Exception e) {
					value = e;
				}
				_log.debug(method.getName()+" = "+value);
			}
		}
		ThreadMXBean this_t_mxb = ManagementFactory.getThreadMXBean();
		for(Method method : this_t_mxb.getClass().getDeclaredMethods()) {
			method.trySetAccessible();
			if (method.getName().startsWith("get") 
				&& Modifier.isPublic(method.getModifiers())) {
				Object value;
				try {
					value = method.invoke(this_t_mxb);
				} catch (Exception e) {
					value = e;
				}
				_log.debug(method.getName()+" = "+value);
			}
		}
		_log.debug("#########################################");
		
	}
	
	/**
	 * Same reflective dump of OS, runtime and thread MXBean getters, printed to stdout instead of
	 * the debug log.
	 */
	private static void printUsage() {
		java.lang.management.OperatingSystemMXBean this_os_mxb = ManagementFactory.getOperatingSystemMXBean();
		
		for(Method method : this_os_mxb.getClass().getDeclaredMethods()) {
			method.trySetAccessible();
			if (method.getName().startsWith("get") 
				&& Modifier.isPublic(method.getModifiers())) {
				Object value;
				try {
					value = method.invoke(this_os_mxb);
				} catch (Exception e) {
					value = e;
				}
				System.out.println(method.getName()+" = "+value);
			}
		}
		RuntimeMXBean this_r_mxb = ManagementFactory.getRuntimeMXBean();

		for(Method method : this_r_mxb.getClass().getDeclaredMethods()) {
			method.trySetAccessible();
			if (method.getName().startsWith("get") 
				&& Modifier.isPublic(method.getModifiers())) {
				Object value;
				try {
					value = method.invoke(this_r_mxb);
				} catch (Exception e) {
					value = e;
				}
				System.out.println(method.getName()+" = "+value);
			}
		}
		ThreadMXBean this_t_mxb = ManagementFactory.getThreadMXBean();
		for(Method method : this_t_mxb.getClass().getDeclaredMethods()) {
			method.trySetAccessible();
			if (method.getName().startsWith("get") 
				&& Modifier.isPublic(method.getModifiers())) {
				Object value;
				try {
					value = method.invoke(this_t_mxb);
				} catch (Exception e) {
					value = e;
				}
				System.out.println(method.getName()+" = "+value);
			}
		}
	}

	/**
	 * Prints the MAC address list built by getAllMac.
	 */
	public static void main(final String[] args) throws IOException {
		System.out.println(getAllMac());
	}
}
