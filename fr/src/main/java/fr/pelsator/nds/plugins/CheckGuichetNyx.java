/*
 * Checks an FTP export by logging in, looking in the GUICHET.SYS directory for CSV files and
 * downloading a new one to the working directory. It then counts the file's data lines, prints a
 * one-line status followed by "|" and performance values, and exits with 0, 1 or 2. The name,
 * timestamp and line count of the last download, plus the tunable thresholds, must outlive a run.
 * They live in annotated fields that main loads from a properties cache file by reflection and
 * saves back after run. Command-line arguments only override the connection settings.
 */
package fr.pelsator.nds.plugins;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class CheckGuichetNyx {
	/**
	 * Connection settings used by run; main may replace host, user and password from arguments,
	 * but the port stays fixed.
	 */
	static String _ip="ftp.example";
	static int _port=21;
	static String _user="ftpuser";
	static String _pass="<password>";
	
	static String _localDestination="exportGuichet.csv";
	
	static String configPath="CheckGuichetNyx.cache";
	
	/**
	 * Only fields carrying HSProperty are saved to and loaded from the cache, keyed by the
	 * annotation's name; _hours is the maximum accepted file age.
	 */
	@HSProperty(name = "_hours")
	int _hours = 25;
	
	@HSProperty(name = "_minLinesAttended")
	int _minLinesAttended = 50;
	
	/**
	 * Last-download state, compared with the server listing on the next run and updated by run.
	 */
	@HSProperty(name = "LASTDOWNLOADEDFILENAME")
	String LASTDOWNLOADEDFILENAME = "";
	
	@HSProperty(name = "LASTDOWNLOADEDFILEDATE")
	long LASTDOWNLOADEDFILEDATE = 0;
	
	@HSProperty(name = "LASTDOWNLOADEDFILELINES")
	int LASTDOWNLOADEDFILELINES = 0;
	
	public static void save(final String configPath, final CheckGuichetNyx checker) {
		try (final OutputStream outputfile = new FileOutputStream(configPath);) {
			final Properties prop = new Properties();
			for (final Field f : CheckGuichetNyx.class.getDeclaredFields()) {
				if (f.getAnnotationsByType(HSProperty.class).length > 0) {
					final HSProperty att = f.getAnnotationsByType(HSProperty.class)[0];
					prop.setProperty(att.name(), f.get(checker).toString());
				}
			}
			prop.store(outputfile, null);
		} catch (final IOException io) {
			io.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		_localDestination = System.getProperty("user.dir") + File.separator + _localDestination;
		configPath = System.getProperty("user.dir") + File.separator + configPath;
		final List<String> _args = new ArrayList<>();
		// Options are matched with contains, so "--ip=" anywhere in an argument counts; quotes are
		// stripped, so --ip="host" gives host. Other arguments are only checked for --help, and
		// the check still runs after the help text.
		for (final String arg : args) {
			if (arg.contains("--ip=")) {
				_ip = arg.replace("--ip=", "").replace("\"", "").trim();
			} else if (arg.contains("--user=")) {
				_user = arg.replace("--user=", "").replace("\"", "").trim();
			} else if (arg.contains("--pass=")) {
				_pass = arg.replace("--pass=", "").replace("\"", "").trim();
			} else {
				_args.add(arg);
			}
		}
		
		if (_args.contains("--help")) {
			System.out.println("CheckGuichetNyx HELP");
			System.out.println(" --ip\t\tIp");
			System.out.println(" --user\t\tUser");
			System.out.println(" --pass\t\tPass");
		}
		
		final CheckGuichetNyx checker = new CheckGuichetNyx();
		
		if (!new File(configPath).exists()) {
			save(configPath, checker);
		}
 
		final Properties prop = new Properties();
		try (final InputStream input = new FileInputStream(configPath)) {
			prop.load(input);
			for (final Field f : CheckGuichetNyx.class.getDeclaredFields()) {
				if (f.getAnnotationsByType(HSProperty.class).length > 0) {
					final HSProperty att = f.getAnnotationsByType(HSProperty.class)[0];
					try {
						if (prop.containsKey(att.name())) {
							// Stored text is converted by the field's declared type name: int and
							// long are parsed and any other type gets the raw string; keys absent
							// from the file keep the default.
							switch (f.getGenericType().getTypeName()) {
							case "int":
								f.set(checker, Integer.parseInt(prop.getProperty(att.name())));
								break;
							case "long":
								f.set(checker, Long.parseLong(prop.getProperty(att.name())));
								break;
							default:
								f.set(checker, prop.getProperty(att.name()));
							}
						}
					} catch (final IllegalArgumentException e) {
						e.printStackTrace();
					} catch (final IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
		
		// The cache is saved after run so the last-download fields it changed carry over to the
		// next invocation.
		int errorCode = checker.run();
		
		save(configPath, checker);
		
		System.exit(errorCode);
	}

	public int run() {
		int errorCode = 0;
		String output = "";
		String extraoutput = "";

		FTPClient ftpClient = new FTPClient();
		try {

			ftpClient.setConnectTimeout(4000);
			ftpClient.connect(_ip, _port);
			ftpClient.login(_user, _pass);
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			
			boolean dirsuccess = ftpClient.changeWorkingDirectory("GUICHET.SYS");
			
			boolean filefound = false;
			boolean filedownloaded = false;
			
			if (dirsuccess)
			{

				// lists files and directories in the current working directory
				String lookingForFile = ".*csv";
				
				// The pattern must match the whole name, so it selects names ending in "csv",
				// case-sensitively and with or without a dot.
				Pattern p = Pattern.compile(lookingForFile);
				
				FTPFile[] files = ftpClient.listFiles();
				// Each matching file is judged in listing order and may overwrite output and
				// errorCode, so with several CSV files the last one decides.
				for (FTPFile f : files) {
					
					Matcher m = p.matcher(f.getName());
					
					if (m.matches()) {
						
						// The cutoff is now minus _hours in milliseconds, computed in int
						// arithmetic: 25 hours gives 90,000,000 ms, and above 596 hours the
						// product exceeds the int range.
						if (f.getTimestamp().getTimeInMillis() <= System.currentTimeMillis() - _hours * 60 * 60 * 1000 ) {
							
							output = "Too old file " + f.getName();
							errorCode = 2;
							
						} else if (f.getTimestamp().getTimeInMillis() >= System.currentTimeMillis() - _hours * 60 * 60 * 1000 
							&& f.getName().equalsIgnoreCase(LASTDOWNLOADEDFILENAME)) {
						
							// A recent file with last run's name counts as found with status 0,
							// and the earlier local download is counted again below.
							extraoutput = "Wait for next update.";
							
							filefound = true;
							
							errorCode = 0;
													
						} else if (f.getName().equalsIgnoreCase(LASTDOWNLOADEDFILENAME)) {
							
							output = "File name didn't change " + f.getName();
							errorCode = 2;
							
						} else if (f.getTimestamp().getTimeInMillis() != LASTDOWNLOADEDFILEDATE) {
							
							// A new name with a timestamp unlike the stored one is downloaded;
							// name and timestamp are recorded before the transfer, so they stay
							// recorded even if it fails.
							LASTDOWNLOADEDFILENAME = f.getName();
							LASTDOWNLOADEDFILEDATE = f.getTimestamp().getTimeInMillis();
							
							filefound = true;
							
							// this is the file to download locally
							File downloadFile = new File(_localDestination);
							
							byte[] bytesArray = new byte[4096];
							
							long fileSize = f.getSize();
							
							int bytesRead = -1;
							int totalread = 0;
							try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
									InputStream inputStream = ftpClient.retrieveFileStream(f.getName())) {
								if (inputStream == null) {
									throw new IOException(ftpClient.getReplyString().trim());
								}
								while ((bytesRead = inputStream.read(bytesArray)) != -1) {
									outputStream.write(bytesArray, 0, bytesRead);
									totalread += bytesRead;
								}
							}
							
							// The data stream has been closed by the try-with-resources block,
							// which has to happen before completePendingCommand reads the server's
							// final transfer reply.
							filedownloaded = ftpClient.completePendingCommand();
							if (filedownloaded) {		
								output = "Successfully downloaded " + f.getName() + " to " + _localDestination;		
								errorCode = 0;						
							} else {						
								output = "Fail to download " + f.getName() + " to " + _localDestination;						
								errorCode = 2;					
							}
							
							if (totalread != fileSize) {
								output = "Downloaded size (" + totalread + ") different as file size (" + fileSize + ")";
								errorCode = 2;
							}
						} else {
							output = "File time didn't change" + f.getName();
							errorCode = 2;
						}
					}
				}
				
				// A missing file is reported only when no earlier file already set an error.
				if (errorCode == 0 && !filefound){
					output = "File not found " + lookingForFile;
					errorCode = 2;
				}
			}
			else {
				throw new Exception("Directory doesn't exist");
			}

		} catch (Exception ex) {
			System.out.println("Error: " + ex.getMessage());
			errorCode = 2;
		} finally {
			// logs out and disconnects from server
			try {
				if (ftpClient.isConnected()) {
					ftpClient.logout();
					ftpClient.disconnect();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// Counting runs only when the FTP phase ended with 0 and reads whatever the local file
		// holds; if it cannot be opened, the count stays 0 and fails the minimum.
		if (errorCode == 0) {
			
			String line = "";
			String cvsSplitBy = ";";
			int nbLine = 0;
			int nbLineValid = 0;
			int nbLineNonValid = 0;
			boolean first = true;

			try (BufferedReader br = new BufferedReader(new FileReader(_localDestination))) {

				while ((line = br.readLine()) != null) {
					// skip the header line
					if (first) {
						first = false;
						continue;
					}
					// A line is valid with exactly 16 fields; String.split drops trailing empty
					// fields, so a line whose last columns are empty counts as invalid.
					String[] data = line.split(cvsSplitBy);
					if (data.length == 16)
						nbLineValid ++;
					else
						nbLineNonValid ++;
					nbLine ++;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// With the default minimum of 50: 60 clean lines give 0, 52 clean lines give 1 through
			// the under-55 rule, 60 lines with one invalid give 1, and 40 lines give 2.
			if (nbLine < _minLinesAttended) {
				output = "Line number is too low min = " + _minLinesAttended;
				errorCode = 2;
			} else {
				if (nbLineNonValid > 0)
				{
					output = nbLineNonValid + " lignes non valide(s) sur " + nbLine;
					errorCode = 1;
				} else {
					output = nbLineValid + " lignes";
					errorCode = 0;
				}
				if (nbLine < 55 || nbLineNonValid > 1)
					errorCode = 1;
				if (nbLine < 50 || nbLineNonValid > 2)
					errorCode = 1;
			}
			
			// Applies only while the result is still 0 and a previous count exists: with 100
			// before, 84 lines fail and 85 to 115 pass.
			if (errorCode == 0 && LASTDOWNLOADEDFILELINES > 0 && (nbLine < (LASTDOWNLOADEDFILELINES * 0.85) || nbLine > (LASTDOWNLOADEDFILELINES * 1.15)) ) {
				output = "Number of lines change more than 15%. Previous was " + LASTDOWNLOADEDFILELINES + " lines";
				errorCode = 2;
			}
			
			output += "|lignes=" + nbLine + ";0;1000;55;50 invalides=" + nbLineNonValid + ";0;1000;1;2 valides=" + nbLineValid + ";0;1000;1;2";
 
			
			LASTDOWNLOADEDFILELINES = nbLine;

		}
		
		// The "Wait for next update." note goes in front of the final message.
		if (!extraoutput.isEmpty()) {
			output = extraoutput + " " + output;
		}
		
		System.out.println(output);
		

		return errorCode;

	}

	
}
