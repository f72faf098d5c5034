/*
 * Tests the NDS v3 text protocol helpers: building a PDU, checking it and reading its fields,
 * turning an XML configuration into one PDU line per element, listing the image files in a
 * directory, and rewriting date placeholders and GMT timestamps into a target time zone. The
 * expected PDUs are SOT…EOT frames whose fields are separated by a quote-semicolon-quote sequence.
 */
package fr.fenvavio.com.protocols;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NDSv3ProtocolTest {

	@Test
	void checkPduAndGetValueOf() {
		String pdu = NDSv3Protocol.makeSwitchConfig(2, 7);
		assertTrue(NDSv3Protocol.checkPdu(pdu));
		// A frame with no EOT at the end is rejected.
		assertFalse(NDSv3Protocol.checkPdu("SOT\";\"TYPE=NEXT"));
		assertEquals("SWITCHCONFIG", NDSv3Protocol.getValueOf(pdu, "TYPE"));
		assertEquals("2", NDSv3Protocol.getValueOf(pdu, "DISPLAY"));
		// Asking for a key that is absent gives an empty string, not null.
		assertEquals("", NDSv3Protocol.getValueOf(pdu, "MISSING"));
	}

	@Test
	void fromXML() throws Exception {
		String xml = "<nds><configuration id=\"3\">"
				+ "<rectangle ID=\"r1\"><detail DETAILSNAME=\"Router\" DETAILSSTATE=\"2\"/></rectangle>"
				+ "<graph GRAPHTYPE=\"xy\"><metric metric_name=\"in\" unit_name=\"bps\" warn=\"1\" crit=\"2\" min=\"0\" max=\"9\">"
				+ "<value timestamp=\"100\">5</value><value timestamp=\"200\">6</value></metric></graph>"
				+ "<link ID=\"l1\"/></configuration></nds>";
		// The XML holds a rectangle with a nested detail, a graph and a link, yet only three lines
		// come out. The detail gets a line of its own carrying its rectangle id, and the link
		// produces none.
		String[] pdus = NDSv3Protocol.fromXML(new SAXBuilder().build(new StringReader(xml))).split("\n");
		assertEquals(3, pdus.length);
		assertEquals("SOT\";\"CONFID=3\";\"TYPE=RECT\";\"ID=r1\";\"EOT", pdus[0]);
		assertTrue(pdus[1].startsWith("SOT\";\"CONFID=3\";\"TYPE=DETAILS\";\"DETAILSNAME=Router\";\""));
		assertTrue(pdus[1].endsWith("DETAILSSTATE=2\";\"RECTID=r1\";\"EOT"));
		// Each metric value is written as timestamp=value followed by a quote-comma-quote. So
		// timestamps 100 and 200 with values 5 and 6 give 100=5','200=6',' inside the DATASET
		// field.
		assertEquals("SOT\";\"CONFID=3\";\"TYPE=GRAPH\";\"GRAPHDATA=DATASETNAME=in (bps)\",\"WARN=1\",\"CRIT=2\",\"DATASETID=0\","
				+ "\"UNITS=bps\",\"MIN=0\",\"MAX=9\",\"DATASET=100=5','200=6','\\\";\"GRAPHTYPE=xy\";\"EOT", pdus[2]);
	}

	@Test
	void imagesListLeavesOutThumbsHiddenAndEmpty(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.png"), "png");
		Files.createDirectory(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/b.jpg"), "j");
		Files.writeString(dir.resolve("Thumbs"), "t");
		Files.writeString(dir.resolve(".hidden"), "h");
		// A file named Thumbs, a dot-file and a zero-length file are expected to be left out. A
		// file in a subdirectory is listed with its relative path, and a.png is listed with size 3
		// from its three bytes.
		Files.createFile(dir.resolve("empty.png"));
		String list = NDSv3Protocol.makePduImagesList(dir.toString());
		assertTrue(list.startsWith("SOT\";\"TYPE=IMAGELIST\";\"LIST=<images><file"), list);
		assertTrue(list.contains("<file size=\"3\" extension=\"png\">a.png</file>"), list);
		assertTrue(list.contains(">sub/b.jpg</file>"), list);
		assertFalse(list.contains("Thumbs") || list.contains("hidden") || list.contains("empty"), list);
	}

	@Test
	void replaceDates() {
		TimeZone before = TimeZone.getDefault();
		TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
		// The default zone is changed for this test and put back in finally, so later tests run
		// with the zone they started with.
		TimeZone.setDefault(paris);
		try {
			SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'");
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date now = new Date();
			// [YEAR] is expected to become the current year in the target zone, and a GMT
			// timestamp to be shifted and lose its GMT suffix. The current moment is expected as
			// time only, formatted in the default zone, which equals the target zone here.
			String text = "[YEAR] at 2020-01-02 10:20:30 GMT, now " + gmt.format(now);
			assertEquals(Calendar.getInstance(paris).get(Calendar.YEAR) + " at 2020-01-02 11:20:30, now "
					+ new SimpleDateFormat("HH:mm:ss").format(now), NDSv3Protocol.replaceDates(text, paris));
			// With the +5:30 offset, 10:20:30 GMT becomes 15:50:30.
			assertEquals("2020-01-02 15:50:30", NDSv3Protocol.replaceDates("2020-01-02 10:20:30 GMT",
					TimeZone.getTimeZone("Asia/Kolkata")));
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
