/*
 * JUnit checks of Device, run against the real host: identifier cleaning, the XML description with
 * its loopback address and filesystems, the serial-port listing, and usage logging.
 */
package fr.fenvavio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class DeviceTest {

	@Test
	void cleanIdentifierDropsControlAndNonAsciiCharacters() {
		// The tab is dropped rather than turned into a space, the double space shrinks to one, and
		// the ends are trimmed.
		assertEquals("ABCD EF", Device.cleanIdentifier("  AB\tCD  EF \n"));
		// Accented letters and the zero-width space are removed outright, not transliterated.
		assertEquals("Socit X", Device.cleanIdentifier("Soci\u00e9t\u00e9\u200b  X"));
		assertEquals("", Device.cleanIdentifier(null));
	}

	@Test
	void allDeviceInfoHoldsHostnameInterfacesAndFilesystems() {
		Element info = Device.getAllDeviceInfo("Device");
		assertFalse(info.getChildText("Hostname").isEmpty());
		Element loopback = info.getChild("Interfaces").getChildren("Interface").stream()
				.flatMap(i -> i.getChildren("IpAddress").stream())
				.filter(ip -> ip.getText().equals("127.0.0.1")).findFirst().orElseThrow();
		assertEquals("true", loopback.getAttributeValue("loopback"));
		assertEquals("255.0.0.0", loopback.getAttributeValue("mask"));
		assertTrue(info.getChild("Filesystems").getChildren("Filesystem").stream()
				.anyMatch(f -> Long.parseLong(f.getChildText("TotalSpace")) > 0));
	}

	@Test
	void commPortsLoadJsscNativeLibrary() throws Exception {
		Device.getCommPorts("Ports");
		// portNames is private and static, which is why it is read through reflection with
		// get(null).
		Field portNames = Device.class.getDeclaredField("portNames");
		portNames.setAccessible(true);
		// stays null when jssc's native library fails to load
		assertNotNull(portNames.get(null));
	}

	@Test
	void logUsageGoesOnWhereTheManagementPackagesAreNotOpened() {
		// Only checks that no exception escapes; the logged output isn't checked.
		assertDoesNotThrow(Device::logUsage);
	}
}
