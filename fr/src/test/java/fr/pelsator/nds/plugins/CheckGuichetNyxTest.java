/*
 * Runs an embedded Apache FtpServer on loopback with two users: nyx, whose home holds a
 * GUICHET.SYS folder, and nodir, whose home is empty. Before each test the folder is emptied and
 * CheckGuichetNyx's static connection fields are pointed at this server. Tests write CSV files
 * with chosen line counts, invalid rows and ages, run the check with stdout captured, and assert
 * its exit code (0, 1 or 2) and output. The last test runs main in a child JVM to check that the
 * cache file survives a failed run.
 */
package fr.pelsator.nds.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckGuichetNyxTest {
	/**
	 * A valid row has sixteen ;-separated fields; invalid rows are "a;b".
	 */
	static final String LINE = "a;b;c;d;e;f;g;h;i;j;k;l;m;n;o;p\n";
	static FtpServer server;
	static int port;
	/**
	 * The FTP homes live for the whole class, while local is a new temporary directory for each
	 * test.
	 */
	static Path home, empty;
	@TempDir Path local;

	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("ftp-home");
		empty = Files.createTempDirectory("ftp-empty");
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user("nyx", home));
		users.save(user("nodir", empty));
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	static BaseUser user(String name, Path dir) {
		BaseUser u = new BaseUser();
		u.setName(name);
		u.setPassword("secret");
		u.setHomeDirectory(dir.toString());
		return u;
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@BeforeEach
	void setUp() throws Exception {
		Path dir = home.resolve("GUICHET.SYS");
		Files.createDirectories(dir);
		// The home folder is shared by all tests, so files from earlier tests are removed; static
		// fields are reset because tests change _user.
		for (File f : dir.toFile().listFiles()) f.delete();
		CheckGuichetNyx._ip = "127.0.0.1";
		CheckGuichetNyx._port = port;
		CheckGuichetNyx._user = "nyx";
		CheckGuichetNyx._pass = "secret";
		CheckGuichetNyx._localDestination = local.resolve("exportGuichet.csv").toString();
	}

	/** A CSV of a header and `lines` lines, `invalid` of them with too few fields, `hoursOld` hours old. */
	static void csv(String name, int lines, int invalid, int hoursOld) throws Exception {
		StringBuilder sb = new StringBuilder("header\n");
		// The first `invalid` rows are short: csv(name, 60, 2, 1) writes 61 lines, 2 of them
		// invalid and 58 valid.
		for (int i = 0; i < lines; i++) sb.append(i < invalid ? "a;b\n" : LINE);
		File f = home.resolve("GUICHET.SYS").resolve(name).toFile();
		Files.writeString(f.toPath(), sb);
		// Backdates the file so the checker sees its age; the long literal keeps the product in
		// long arithmetic.
		f.setLastModified(System.currentTimeMillis() - hoursOld * 3600_000L);
	}

	/** Runs the check, returns its exit code and what it printed. */
	static Object[] check(CheckGuichetNyx checker) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			return new Object[] { checker.run(), buf.toString() };
		} finally {
			System.setOut(out);
		}
	}

	static CheckGuichetNyx checker(int previousLines) {
		CheckGuichetNyx c = new CheckGuichetNyx();
		// Stands for the line count of the previous run's download.
		c.LASTDOWNLOADEDFILELINES = previousLines;
		return c;
	}

	@Test
	void newFileIsDownloadedThenWaitsForTheNext() throws Exception {
		csv("export_1.csv", 60, 0, 1);
		CheckGuichetNyx c = checker(60);
		Object[] r = check(c);
		assertEquals(0, r[0]);
		assertTrue(r[1].toString().contains("60 lignes|lignes=60;0;1000;55;50 invalides=0;0;1000;1;2 valides=60;0;1000;1;2"), r[1].toString());
		// The downloaded copy keeps its header: 60 rows plus 1.
		assertEquals(61, Files.readAllLines(local.resolve("exportGuichet.csv")).size());
		// The same checker, with no newer file on the server, only waits.
		r = check(c);
		assertEquals(0, r[0]);
		assertTrue(r[1].toString().startsWith("Wait for next update. 60 lignes"), r[1].toString());
	}

	@Test
	void faultsGiveWarningOrCritical() throws Exception {
		// A file 72 hours old is critical.
		csv("old.csv", 60, 0, 72);
		Object[] r = check(checker(60));
		assertEquals(2, r[0]);
		assertTrue(r[1].toString().contains("Too old file old.csv"), r[1].toString());

		// Removed so that only the next file is on the server.
		new File(home.resolve("GUICHET.SYS").resolve("old.csv").toString()).delete();
		csv("invalid.csv", 60, 2, 1);
		r = check(checker(60));
		// 2 short rows out of 60 give a warning.
		assertEquals(1, r[0]);
		assertTrue(r[1].toString().contains("2 lignes non valide(s) sur 60"), r[1].toString());

		// Overwrites invalid.csv with 70 valid rows: 70 against the previous 60 is a 16.7% change,
		// over 15%, so critical.
		csv("invalid.csv", 70, 0, 1);
		r = check(checker(60));
		assertEquals(2, r[0]);
		assertTrue(r[1].toString().contains("Number of lines change more than 15%. Previous was 60 lines"), r[1].toString());
	}

	@Test
	void missingFolderPrintsTheError() throws Exception {
		// the download of an earlier run is not checked again
		Files.writeString(local.resolve("exportGuichet.csv"), "header\n" + LINE.repeat(60));
		CheckGuichetNyx._user = "nodir";
		Object[] r = check(checker(60));
		assertTrue(r[1].toString().startsWith("Error: Directory doesn't exist"), r[1].toString());
		assertEquals(2, r[0]);
	}

	@Test
	void mainKeepsTheStateInItsCache() throws Exception {
		// the cache of a previous run, and its download: main loads one, saves it again
		// (main keeps port 21, where this FTP server and this user are not: an error, the last download is not checked)
		Files.writeString(local.resolve("exportGuichet.csv"), "header\n" + LINE.repeat(60));
		CheckGuichetNyx previous = checker(60);
		previous._hours = 30;
		previous.LASTDOWNLOADEDFILENAME = "export_9.csv";
		previous.LASTDOWNLOADEDFILEDATE = 1234L;
		// Saved in the directory the child JVM uses as user.dir, where main loads and saves its
		// cache.
		CheckGuichetNyx.save(local.resolve("CheckGuichetNyx.cache").toString(), previous);
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Duser.dir=" + local,
				CheckGuichetNyx.class.getName(), "--ip=127.0.0.1", "--user=nobody", "--pass=none")
				.redirectErrorStream(true).start();
		// Reads all output before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(2, p.waitFor(), out);
		assertTrue(out.startsWith("Error: ") && !out.contains("60 lignes"), out);
		Properties cache = new Properties();
		try (FileInputStream in = new FileInputStream(local.resolve("CheckGuichetNyx.cache").toFile())) { cache.load(in); }
		// After the failed run, the saved values are unchanged, and _minLinesAttended is stored as
		// 50.
		assertEquals(List.of("30", "export_9.csv", "1234", "60", "50"), List.of(cache.getProperty("_hours"),
				cache.getProperty("LASTDOWNLOADEDFILENAME"), cache.getProperty("LASTDOWNLOADEDFILEDATE"),
				cache.getProperty("LASTDOWNLOADEDFILELINES"), cache.getProperty("_minLinesAttended")));
	}
}
