/*
 * JUnit checks of OperatingSystem on a Linux host: directory listing with exclusions, shell
 * command output, ping reachability, BLE scan lines merged per device, and a port read from a DNS
 * SRV record served by a local dnsmasq. write() puts files into the JUnit temporary directory and
 * creates parent folders as needed.
 */
package fr.fenvavio.common;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

class OperatingSystemTest {

	@TempDir
	Path dir;

	private void write(String name, String content) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, content);
	}

	@Test
	void directoryListingGivesRelativeNamesSizesAndExtensions() throws Exception {
		write("a.txt", "hello");
		write("sub/deep/b.tar.gz", "abc");
		write("sub/noext", "xy");
		write("sub/ignore.me", "1234");
		write(".hidden", "h");
		write("empty.txt", "");
		// The expected string shows the rules: names are relative to dir, '/'-separated and
		// sorted; folders, the hidden file, the empty file and the excluded name are absent; the
		// extension is the part after the last dot, and a missing extension attribute prints as
		// null.
		Element list = OperatingSystem.getDirectoryFilesList("Files", dir.toString(), List.of("ignore.me"));
		assertEquals("a.txt 5 txt|sub/deep/b.tar.gz 3 gz|sub/noext 2 null",
				list.getChildren("file").stream()
						.map(f -> f.getText() + " " + f.getAttributeValue("size") + " " + f.getAttributeValue("extension"))
						.collect(Collectors.joining("|")));
		assertThrows(FileNotFoundException.class,
				() -> OperatingSystem.getDirectoryFilesList("Files", dir.resolve("missing").toString(), List.of()));
	}

	@Test
	void execCommandJoinsLines() {
		// printf outputs a, a newline, then b; execCommand joins the lines with no separator.
		assertEquals("ab", OperatingSystem.execCommand("printf a\\nb"));
	}

	@Test
	void pingAnswersByWhetherAReplyCame() {
		assertTrue(OperatingSystem.isReachableByPing("127.0.0.1"));
		// a group on lo: the kernel answers no echo to it, and ping prints an empty line before its statistics
		assumeTrue(OperatingSystem.execCommand("ip route get 224.0.0.1").contains(" dev lo "), "needs ip route add 224.0.0.0/4 dev lo");
		assertFalse(OperatingSystem.isReachableByPing("224.0.0.1"));
	}

	@Test
	void bleDevicesMergedByUuid() throws Exception {
		// The script prints a1 twice and b2 once; the second a1 line builds its name from the
		// script's first argument, which the test expects to be the 5 passed below.
		write("ble.sh", "#!/bin/sh\n"
				+ "echo 'uuid=\"a1\";state=\"1\";name=\"x\";rssi=\"-70\"'\n"
				+ "echo 'uuid=\"b2\";state=\"0\";name=\"y\";rssi=\"-80\"'\n"
				+ "echo \"uuid=\\\"a1\\\";state=\\\"2\\\";name=\\\"t$1\\\";rssi=\\\"-60\\\"\"\n");
		File exec = dir.resolve("ble.sh").toFile();
		exec.setExecutable(true);
		List<BleDeviceModel> devices = OperatingSystem.getAvailableBLEDevices(exec.getPath(), 5);
		devices.sort(Comparator.comparing(BleDeviceModel::getUuid));
		assertEquals(2, devices.size());
		BleDeviceModel a1 = devices.get(0);
		// The later a1 report wins for name, state and rssi, while advertisments counts both
		// reports.
		assertEquals("a1 2 t5 2 -60", a1.getUuid() + " " + a1.getAdvertisments() + " " + a1.getName() + " "
				+ a1.getState() + " " + a1.getRssi());
		// lastSeen is updated by the second report and must not be earlier than firstSeen.
		assertFalse(a1.getLastSeen().before(a1.getFirstSeen()));
		assertEquals(1, devices.get(1).getAdvertisments());
	}

	@Test
	void srvPortFromDnsmasq() throws Exception {
		int port;
		// Binding UDP port 0 and then closing the socket yields a free port number for dnsmasq.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		// dnsmasq runs in the foreground with no config, pid file or upstream, and serves only the
		// example domain: an A record for plain.example and an SRV record for srv-demo.example
		// pointing to port 5060.
		Process dnsmasq = new ProcessBuilder("/usr/sbin/dnsmasq", "-k", "-C", "/dev/null", "--pid-file=",
				"-p", String.valueOf(port), "--listen-address=127.0.0.1", "--bind-interfaces", "--no-resolv",
				"--no-hosts", "--local=/example/", "--host-record=plain.example,127.0.0.1",
				"--srv-host=srv-demo.example,localhost,5060")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// Waits up to about 5 s (50 tries of 100 ms) until dnsmasq accepts TCP on the port.
			for (int i = 0; i < 50; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			// dnsjava reads dns.server when its resolver config is refreshed, and the default
			// Lookup must be rebuilt to use it.
			System.setProperty("dns.server", "127.0.0.1:" + port);
			ResolverConfig.refresh();
			Lookup.refreshDefault();
			assertEquals(5060, OperatingSystem.getPortfromSRVRecords("srv-demo.example"));
			// A name without an SRV record gives -1.
			assertEquals(-1, OperatingSystem.getPortfromSRVRecords("plain.example"));
		} finally {
			// Restores the system resolver so that later tests don't query the stopped server.
			dnsmasq.destroy();
			System.clearProperty("dns.server");
			ResolverConfig.refresh();
			Lookup.refreshDefault();
		}
	}
}
