/*
 * Static helpers that query and act on the host machine: OS detection from os.name, DNS resolution
 * and SRV port lookup, font registration and listing, file listings, system properties, pointer
 * control, external commands, and Wi-Fi and BLE scans. Several helpers return their results as
 * JDOM Elements, and getAllSystemInfo nests two of them under one node. execWithTimeout starts a
 * ProcessBuilder, polls it against a deadline and stores the process in the static currentProcess
 * field. isReachableByPing reads that field after the call, and terminateCurrentProcess kills it,
 * so every caller shares that one handle. Many methods catch their errors, print the stack trace
 * and return a default such as false, null, -1 or an empty result.
 */
package fr.fenvavio.common;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public final class OperatingSystem {

	private static final String OS_NAME = System.getProperty("os.name");
	/**
	 * Each flag is a case-insensitive substring test on os.name; when none of them matches,
	 * isReachableByPing falls through to its Linux arguments.
	 */
	public static final boolean is_OS_LINUX = OS_NAME.toLowerCase().contains("linux");
	public static final boolean is_OS_MAC = OS_NAME.toLowerCase().contains("mac");
	public static final boolean is_OS_WINDOWS = OS_NAME.toLowerCase().contains("windows");
	
	// Hack ...
	public static void resetJavaLibraryPath() {
		// clear the library paths cached by ClassLoader so java.library.path is read again
	 synchronized (Runtime.getRuntime()) {
		try {
			Field field = ClassLoader.class.getDeclaredField("usr_paths"); 
			field.setAccessible(true); 
			field.set(null, null);
			field = ClassLoader.class.getDeclaredField("sys_paths"); 
			field.setAccessible(true); 
			field.set(null, null);
		} catch (NoSuchFieldException e) {
		  // A missing field or denied access is rethrown unchecked, so the caller gets a
		  // RuntimeException rather than a silent no-op.
		  throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		  throw new RuntimeException(e);
		 }
		}
	}

	

	/**
	 * Returns the milliseconds spent resolving ip and fetching its canonical host name; when
	 * resolution fails, the time spent up to the failure is still returned.
	 */
	public static long checkDnsReverseLatency(String ip) {
		long debut = System.currentTimeMillis();
		try {
			InetAddress address = InetAddress.getByName(ip);
			address.getCanonicalHostName();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		return (System.currentTimeMillis() - debut);
	}
	
	/**
	 * Returns the port of the first record, in the order Lookup returns them, whose target is
	 * non-null; for example, records with ports 5060 then 5061 give 5060. It returns -1 when run
	 * yields null or no record qualifies.
	 */
	public static int getPortfromSRVRecords(String name) throws TextParseException  {
	int port = -1;
	Lookup lookup = new Lookup(name, Type.SRV);			
	org.xbill.DNS.Record[] recs = lookup.run();			
	if(recs==null)
		return -1;
	for (org.xbill.DNS.Record record : recs) {
		// The cast relies on the lookup having been made for Type.SRV.
		SRVRecord srvRecord = (SRVRecord)record;
		if(srvRecord == null || srvRecord.getTarget()==null)
			continue;
		String hostname = srvRecord.getTarget().toString();
		port= srvRecord.getPort();
		return port;
	}		
			
		return port;
	}
	
	/**
	 * Returns false only when getByName throws UnknownHostException; getAddress just returns the
	 * resolved bytes and makes no reverse DNS query.
	 */
	public static boolean checkDnsReverse(String ip) {
		boolean reversed = true;
		try {
			InetAddress address = InetAddress.getByName(ip);
			address.getAddress();
		} catch (UnknownHostException e1) {
			reversed = false;
		}
		return reversed;
	}
	/**
	 * For a literal address, getHostName tries a reverse lookup and falls back to the textual
	 * address when none is found; null comes back only when an exception is caught.
	 */
	public static String getDnsReverse(String ip) {
		String reversed = null;
		try {
			InetAddress address = InetAddress.getByName(ip);
			reversed = address.getHostName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return reversed;
	}

	/**
	 * True only when the path exists and File.length equals size exactly; for example, a 1024-byte
	 * file checked against 1024 gives true and checked against 1000 gives false.
	 */
	public static boolean checkFileExistAndSize(String file,long size) {
		File f = new File(file);
		if(!f.exists() || f.length()!= size)
			return false; 
		return true;
	}

	/**
	 * filename is resolved relative to this class's package unless it starts with '/';
	 * registerFont returns false when a font of the same name is already registered.
	 */
	public static boolean loadFontResource(String filename) {
		boolean retour=false;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try (InputStream in = OperatingSystem.class.getResourceAsStream(filename)) {
			retour = ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, in));
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retour;
	}

	/**
	 * Same as the String overload, but the stream is not closed here, so the caller keeps
	 * ownership of it.
	 */
	public static boolean loadFontResource(InputStream file) {
		boolean retour=false;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try {
			retour = ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, file));
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retour;
	}

	public static Font[] getAvailableFonts(){
		Font[] retour=new Font[0];
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try {
			retour = ge.getAllFonts();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retour;
	}
	
	public static void setAlwaysOnTop(javax.swing.JFrame view) throws Exception  {
		view.setAlwaysOnTop(true);	
		
	}

	/**
	 * Adds one child font element per family name that the local graphics environment reports.
	 */
	public static Element getFontResource(String nodeName) {
		Element retour = new Element(nodeName);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontFamilies = ge.getAvailableFontFamilyNames();
		for (int i = 0; i < fontFamilies.length; i++) {
			retour.addContent(new Element("font").setText(fontFamilies[i]));
		}
		return retour;
	}
	
	/**
	 * Emits one file element per regular, non-hidden, non-empty file returned by
	 * FileUtils.getFileListing. Its text is the path relative to path and it carries size and
	 * extension attributes; for example, path /data with /data/a.png of 200 bytes gives text
	 * a.png, size 200 and extension png.
	 */
	public static Element getDirectoryFilesList(String nodeName,String path,List<String> fileToIgnore) throws FileNotFoundException {
		Element retour = new Element(nodeName);

		File startingPath = new File(path);
		List<File> files = FileUtils.getFileListing(startingPath);
		for (File file : files) {
				
				// fileToIgnore is compared with the bare file name, so an ignored name is skipped
				// wherever it appears in the listing.
				if (file.isFile()
						&& !fileToIgnore.contains(file.getName())
						&& !file.isHidden()
						&& file.length() > 0) {
					try {
						Element xmlFile =new Element("file").setText(file
								.getAbsolutePath().replace(startingPath.getAbsolutePath()+File.separator, ""));
						xmlFile.setAttribute("size",
								Long.toString(Files.size(file.toPath())));
						int index = -1;
						// A name without a dot gets no extension attribute; archive.tar.gz gets
						// gz, the text after the last dot.
						if ((index = file.getName().lastIndexOf(".")) >= 0) {
							xmlFile.setAttribute("extension", file.getName()
									.substring(index + 1));
						}
						retour.addContent(xmlFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return retour;
	}	

	/**
	 * Each system property becomes a child element named by its key, so a key that is not a legal
	 * XML name makes the JDOM Element constructor throw; the casts assume String keys and values.
	 */
	public static Element getOsDetails(String nodeName) {
		Element retour = new Element(nodeName);
		Properties p = System.getProperties();
		Enumeration<?> keys = p.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) p.get(key);
			Element er = (new Element(key)).setText(value);
			retour.addContent(er);
		}
		return retour;
	}
	
	public static Element getAllSystemInfo(String nodeName) {
		Element retour = new Element(nodeName);
		retour.addContent(getOsDetails("OSDetails"));
		retour.addContent(getFontResource("Fonts"));
		return retour;
	}
	
	

	/**
	 * A freshly created ARGB_PRE image is fully transparent, so the 32x32 custom cursor shows
	 * nothing; the pointer is then moved to the point (width, height) of the default screen.
	 */
	public static void hideMouse(Window w) {
		w.setCursor(java.awt.Toolkit.getDefaultToolkit()
				.createCustomCursor(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB_PRE)
								, new java.awt.Point(0,0), "curseurInvisble"));
		try {
			setMousePosition(Toolkit.getDefaultToolkit().getScreenSize().width,Toolkit.getDefaultToolkit().getScreenSize().height);
		} catch (HeadlessException e) {
			e.printStackTrace();
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the pointer to the (width, height) of the bounds Device.getGraphicsDeviceBounds
	 * returns; any failure is printed and swallowed.
	 */
	public static void setMouseLeftBottom() {
		try {
			setMousePosition(Device.getGraphicsDeviceBounds().width, Device.getGraphicsDeviceBounds().height);
		} catch (HeadlessException e) {
			e.printStackTrace();
		} catch (AWTException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public static void setMousePosition(int x, int y) throws AWTException {
		// A new Robot is built per call; its constructor throws AWTException where the platform
		// disallows low-level input control and HeadlessException in a headless environment.
		Robot robot = new Robot();
		robot.mouseMove(x, y);
	}
	
	/**
	 * RuntimeMXBean names commonly take the form pid@hostname, so the text before '@' is parsed;
	 * for example, 12345@host gives 12345.
	 */
	public static long getMyPID() {
		String processName =
				java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
		return Long.parseLong(processName.split("@")[0]);
	}
	
	public static boolean  getProgramStatus(int pid) throws Exception {
		// kill -0 sends no signal but exits 0 when the process exists and may be signalled; sudo
		// -n fails instead of prompting, so missing sudo rights also read as false.
		Process p = Runtime.getRuntime().exec("sudo -n kill -0 "+pid);
		p.waitFor();
		if(p.exitValue() == 0)
			return true;
		return false;
	}
		

	/**
	 * Lines are appended without separators, so output a then b comes back as ab; on an error,
	 * whatever was read so far is returned.
	 */
	public static String execCommand(String command) {
		StringBuilder retour = new StringBuilder();
		try {
			Process p =Runtime.getRuntime().exec(command);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				retour.append(line);
			}
			input.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return retour.toString();
	}
	
	public static int execCommandReturnCode(String command) {
		int retour=-1;
		try {
			Process p =Runtime.getRuntime().exec(command);
			// Draining stdout before waitFor keeps the child from blocking on a full pipe buffer;
			// -1 remains when starting or waiting fails.
			p.getInputStream().transferTo(OutputStream.nullOutputStream());
			p.waitFor();
			retour = p.exitValue();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return retour;
	}
	
	/**
	 * The result is true when ping exits 0 (a reply came) within execWithTimeout's 3 second limit.
	 */
	public static boolean isReachableByPing(String host) {
		boolean reachable = false;
		try {
			ProcessBuilder pb = null;
			// Each branch sends two echo requests; -w on Windows is a per-reply wait in
			// milliseconds, while -t on macOS and -w on Linux bound the run in seconds.
			if(OperatingSystem.is_OS_WINDOWS) {
				 pb = new ProcessBuilder("ping","-n","2","-w","1000",host);
			} else if (OperatingSystem.is_OS_MAC) {
				 pb = new ProcessBuilder("ping","-c","2","-t","1",host);
			} else { // For Linux
				 pb = new ProcessBuilder("ping","-c","2","-w","2",host);
			}
			
			String results = execWithTimeout(pb,3);
			// currentProcess is the ping that execWithTimeout just ran; when that call throws on a
			// timeout or a nonzero exit, this line is skipped and reachable stays false.
			reachable =  currentProcess.waitFor() == 0;
		} catch (Exception err) {
			err.printStackTrace();
		}
		return reachable;
	}
	
	
	/**
	 * Holds the last process started by execWithTimeout; all callers share it, so overlapping
	 * calls replace one another's handle.
	 */
	static Process currentProcess =null;
	/**
	 * Polls every 100 ms while the process lives and the deadline has not passed, appending each
	 * output line plus a newline; for example, timeout 3 started at time t gives finish = t + 3000
	 * ms.
	 */
	private static String execWithTimeout(ProcessBuilder pb,int timeout) throws Exception {
		StringBuilder retour = new StringBuilder();
		currentProcess = pb.start();
		long now = System.currentTimeMillis();
		long timeoutInMillis = 1000L * timeout;
		long finish = now + timeoutInMillis;
		BufferedReader input = new BufferedReader(new InputStreamReader(currentProcess.getInputStream()));
		// set when an empty line ends the output before the process exits
		boolean otherExit = false;
		String line = "";
		while ( isAlive( currentProcess ) 
			&& (System.currentTimeMillis() < finish) ) {
			Thread.sleep(100);
			while ((line = input.readLine()) != null) {
				retour.append(line);
				retour.append("\n");
				// An empty output line ends this round of reading and marks otherExit, which later
				// suppresses both the timeout error and the exit-code error.
				if(line.endsWith("\n\n") || line.isEmpty()) {
					otherExit = true;
					break;
				}
			}
		}
		input.close();
		// A process still alive here is forcibly killed, and it raises a timeout error only when
		// no empty line was seen.
		if ( isAlive( currentProcess ) ) {
			terminateCurrentProcess();
			if (!otherExit) {
				String message = MessageFormat.format("Process timeout out after {0}.", timeout, retour);
				throw new Exception( message );
			}
		}
		
		if ( !otherExit && currentProcess.exitValue() != 0 ) {
			String message = MessageFormat.format("Command fail with code {0}.", currentProcess.exitValue(), retour);
			throw new Exception( message );
		}
		
		return retour.toString();
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process is still running, so a normal
	 * return means it has exited.
	 */
	private static boolean isAlive( Process p ) {
		try {
			p.exitValue();
			return false;
		} catch( IllegalThreadStateException e ) {
			return true;
		}
	}
	
	

	public static void terminateCurrentProcess() {
		if(currentProcess!=null)
			currentProcess.destroyForcibly();
		
	}


/**
 * Returns 1 when processName appears anywhere in the ps -e output within 2 seconds and 0
 * otherwise; as a substring test, java also matches a javaw entry, and any number of matches still
 * gives 1.
 */
public static int getNumberProcess(String processName) throws Exception {
		int retour =0;
		try {
			String[] exec = {"ps","-e"};
			ProcessBuilder builder = new ProcessBuilder(exec);
			
			String output = execWithTimeout(builder,2);
			if(output.contains(processName))
				retour=1;
		} catch (Exception err) {
			throw new Exception(err);
		}
		return retour;
	}

	//Warning : MacOSX only
	public static List<WirelessLANModel> getAvailableWirelessLAN() throws IOException, JDOMException {
		List<WirelessLANModel> retour = new ArrayList<WirelessLANModel>();
		
		StringBuffer sb = new StringBuffer();
		try {
		Process p =Runtime.getRuntime().exec("/System/Library/PrivateFrameworks/Apple80211.framework/Versions/A/Resources/airport -s -x");
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while ((line = input.readLine()) != null) {
			sb.append(line);
		}
		input.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
		
		
		
		// Empty output, including output lost to a failed exec, gives an empty list without any
		// parsing.
		if(sb.length()==0)
			return retour;
		Document doc = Xml2Utils.getDocument(sb.toString());
		
	    // Expects a root whose array child holds one element per network, each an alternating run
	    // of key elements and value elements.
	    for (Element dicts : doc.getRootElement().getChild("array").getChildren()) {
	    	boolean key = false;
	    	String keyname = "";
	    	String ssid ="";
	    	String rssi ="";
	    	String noise="";
	    	String bssid="";
	    	String channel="";
	    	// Each non-key element takes the most recent key name, so <key>CHANNEL</key> followed
	    	// by <integer>6</integer> sets channel to 6; keys other than the five listed are
	    	// ignored.
	    	for (Element keyval : dicts.getChildren()) {        
	    		if(keyval.getName().equals("key")) {
	    			keyname = keyval.getValue();
	    			key=true;
	    		} else {
		    		switch(keyname) {
		    			case "SSID_STR":
		    				ssid = keyval.getValue();
		    				break;
		    			case "RSSI":
		    				rssi = keyval.getValue();
		    				break;
		    			case "BSSID":
		    				bssid = keyval.getValue();
		    				break;	
		    			case "CHANNEL":
		    				channel = keyval.getValue();
		    				break;
		    			case "NOISE":
		    				noise = keyval.getValue();
		    				break;
		    		}
		    		key =false;
	    		}
	    	}
	    	WirelessLANModel wlanm = new WirelessLANModel();
	    	wlanm.setSSID(ssid);
	    	wlanm.setBSSID(bssid);
	    	// RSSI and CHANNEL must be present and numeric; if either is absent it stays an empty
	    	// string, and parseInt throws NumberFormatException out of the method.
	    	wlanm.setRSSI(Integer.parseInt(rssi));
	    	wlanm.setChannel(Integer.parseInt(channel));
	    	wlanm.setNoise(noise);
	    	retour.add(wlanm);
	    }
	    
	    
		return retour;
	}
	
	/**
	 * Runs bleExec with timeout as its argument and reads lines whose fields split on ';' as uuid,
	 * state, name, rssi. A uuid's first line sets firstSeen, and every line, including that first
	 * one, adds one to advertisements and refreshes lastSeen, rssi, name and state.
	 */
	public static List<BleDeviceModel> getAvailableBLEDevices(String bleExec,int timeout ) throws IOException, JDOMException {
		HashMap<String,BleDeviceModel> retour = new HashMap<String,BleDeviceModel>();
		
		StringBuffer sb = new StringBuffer();
		try {
		Process p =Runtime.getRuntime().exec(bleExec+" "+timeout);
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while ((line = input.readLine()) != null) {
			sb.append(line);
			String[] data = line.split(";");
			// Each field drops its prefix and quotes; for example,
			// uuid="A1";state="2";name="Tag";rssi="-60" gives A1, 2, Tag and -60.
			String uuid = data[0].replace("uuid=\"", "").replace("\"", "");
			String state = data[1].replace("state=\"", "").replace("\"", "");
			String name = data[2].replace("name=\"", "").replace("\"", "");
			String rssi = data[3].replace("rssi=\"", "").replace("\"", "");
			BleDeviceModel bdm = retour.get(uuid);
			if(bdm==null) {
				bdm = new BleDeviceModel();
				retour.put(uuid, bdm);
				bdm.setUuid(uuid);
				bdm.setFirstSeen(new Date());
				bdm.setAdvertisments(0);
			}
			bdm.setAdvertisments(bdm.getAdvertisments()+1);
			bdm.setLastSeen(new Date());
			bdm.setRssi(Integer.parseInt(rssi));
			bdm.setName(name);
			bdm.setState(Integer.parseInt(state));
			
		}
		input.close();
		} catch (Exception err) {
		}
		
		// The list follows HashMap iteration order, which does not match the order in which
		// devices were seen.
		return new ArrayList<>(retour.values());
	}


	/**
	 * Prints the port found for a sample SRV name, or -1 when there is none.
	 */
	public static void main(String[] args) throws IOException, JDOMException {
		System.out.println(getPortfromSRVRecords("srv-demo.example"));
	}

}
