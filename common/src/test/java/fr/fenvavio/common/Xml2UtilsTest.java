/*
 * JUnit checks of Xml2Utils: parsing from a file and from a string, one-line and indented output,
 * saving, XSD validation, and the XML form of WirelessLANModel.
 */
package fr.fenvavio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Xml2UtilsTest {

	/**
	 * The schema requires a cfg root holding a single int port, so a non-numeric port fails
	 * validation.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
			+ "<xs:element name='cfg'><xs:complexType><xs:sequence>"
			+ "<xs:element name='port' type='xs:int'/></xs:sequence></xs:complexType></xs:element></xs:schema>";

	@TempDir
	Path dir;

	@Test
	void parseFileAndStringThenSaveAndPrintOnOneLine() throws Exception {
		String xml = "<cfg>\n  <port>80</port>\n</cfg>";
		File file = dir.resolve("cfg.xml").toFile();
		Files.writeString(file.toPath(), xml);
		assertEquals("80", Xml2Utils.getRootElement(file).getChildText("port"));
		Element root = Xml2Utils.getRootElement(xml);
		// A root parsed from a string comes back detached from its document.
		assertNull(root.getDocument());
		// Element output keeps the source whitespace exactly.
		assertEquals("<cfg>\n  <port>80</port>\n</cfg>", Xml2Utils.toString(root));

		Document doc = Xml2Utils.getDocument("<cfg><port>81</port></cfg>");
		// Document output adds the UTF-8 declaration and inserts no line breaks.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><cfg><port>81</port></cfg>", Xml2Utils.toString(doc));
		File saved = dir.resolve("saved.xml").toFile();
		Xml2Utils.save(doc, saved.getPath());
		// save() writes indented output, unlike toString.
		assertTrue(Files.readString(saved.toPath()).contains("\n  <port>81</port>"));
		assertEquals("81", Xml2Utils.getDocument(saved).getRootElement().getChildText("port"));
	}

	@Test
	void xsdValidationRefusesInvalidDocument() throws Exception {
		Path xsd = dir.resolve("cfg.xsd");
		Files.writeString(xsd, XSD);
		File valid = dir.resolve("valid.xml").toFile();
		Files.writeString(valid.toPath(), "<cfg><port>80</port></cfg>");
		File invalid = dir.resolve("invalid.xml").toFile();
		Files.writeString(invalid.toPath(), "<cfg><port>eighty</port></cfg>");
		assertEquals("cfg", Xml2Utils.getDocument(valid, xsd.toUri().toURL()).getRootElement().getName());
		// Validation errors surface as JDOMException.
		assertThrows(JDOMException.class, () -> Xml2Utils.getDocument(invalid, xsd.toUri().toURL()));
	}

	@Test
	void wirelessLanToXml() {
		WirelessLANModel wlan = new WirelessLANModel();
		wlan.setSSID("demo");
		wlan.setBSSID("aa:bb:cc:dd:ee:ff");
		wlan.setRSSI(-55);
		wlan.setChannel(11);
		wlan.setNoise("-90");
		TimeZone tz = TimeZone.getDefault();
		try {
			// LastSeen is printed in the default time zone, so the test pins UTC; an unset
			// LastSeen prints as the epoch.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			assertEquals("<wlan SSID=\"demo\" BSSID=\"aa:bb:cc:dd:ee:ff\" RSSI=\"-55\" Channel=\"11\" Noise=\"-90\""
					+ " LastSeen=\"1970-01-01 00:00:00 UTC\" />", Xml2Utils.toString(wlan.toXML("wlan")));
		} finally {
			// Restores the zone so that other tests see the JVM default.
			TimeZone.setDefault(tz);
		}
	}
}
