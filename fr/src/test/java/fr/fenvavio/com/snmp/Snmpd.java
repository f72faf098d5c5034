/*
 * Runs a real snmpd as a child process for one test class. The constructor reserves a free
 * loopback UDP port and builds the command line from fixed options, the caller's extra
 * configuration lines and the listening address. It starts the agent in ../stubs/snmp with its
 * persistent state in a temporary directory, then waits for the startup banner in the log. close
 * stops the agent and waits for it to exit.
 */
package fr.fenvavio.com.snmp;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

/** Debian's snmpd with the stubs/snmp configuration, on a free port of 127.0.0.1, for one test class. */
public class Snmpd implements AutoCloseable {
    public final int port;
    private final Process process;

    /** extra: more snmpd.conf lines given as --token=value. */
    public Snmpd(String... extra) throws Exception {
        // Binding to port 0 lets the system choose a free port; the socket is closed at once so
        // snmpd can bind that port itself.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        File dir = Files.createTempDirectory("snmpd").toFile();
        File log = new File(dir, "snmpd.log");
        String[] base = { "/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", "snmpd.conf", "-p", dir + "/snmpd.pid", "-m", "",
                "-I", "-smux", "--proxy=-Cn vlan-2 -v 2c -c public 127.0.0.1:" + port + " .1.3.6.1.2.1" };
        String[] cmd = new String[base.length + extra.length + 1];
        System.arraycopy(base, 0, cmd, 0, base.length);
        System.arraycopy(extra, 0, cmd, base.length, extra.length);
        // The listening address must stay last, after the extras: with two extras, cmd is
        // base.length + 3 long.
        cmd[cmd.length - 1] = "udp:127.0.0.1:" + port;
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File("../stubs/snmp")).redirectErrorStream(true).redirectOutput(log);
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.getPath());
        process = pb.start();
        // Polls the log up to 100 times, 100 ms apart, for the banner; an agent that has already
        // exited fails at once with its log as the message.
        for (int i = 0; i < 100 && !Files.readString(log.toPath()).contains("NET-SNMP version"); i++) {
            if (!process.isAlive()) throw new IllegalStateException("snmpd: " + Files.readString(log.toPath()));
            Thread.sleep(100);
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
