/*
 * Lists the HID devices that match a vendor and product id through purejavahidapi, and wraps each
 * one in a Device that opens, reads and writes it. open registers listeners that pass input
 * reports (with the report id put back in front) and device removal on to the listeners kept by
 * the Transport.Device base class. write and write_feature split off byte 0 as the report id
 * before sending. open must run before either write, because hid stays null until then.
 */
package fr.sollafen.com.streamdeck.Transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.github.jna4usb.purejavahidapi.HidDevice;
import io.github.jna4usb.purejavahidapi.HidDeviceInfo;
import io.github.jna4usb.purejavahidapi.PureJavaHidApi;

/**
 * The decks on this computer's USB ports, through purejavahidapi.
 */
public class HIDAPI implements Transport {

	@Override
	public List<Transport.Device> enumerate(int vendorId, int productId) throws IOException {
		List<Transport.Device> retour = new ArrayList<Transport.Device>();
		for (HidDeviceInfo info : PureJavaHidApi.enumerateDevices()) {
			// The ids are cast to short before comparing. This way an int id above 0x7FFF still
			// matches the sign-extended short value it is compared with.
			if (info.getVendorId() == (short) vendorId && info.getProductId() == (short) productId) {
				retour.add(new HIDAPI.Device(info));
			}
		}
		return retour;
	}

	static class Device extends Transport.Device {

		private final HidDeviceInfo info;
		private HidDevice hid = null;

		Device(HidDeviceInfo info) {
			this.info = info;
		}

		@Override
		public String serial() {
			return info.getSerialNumberString();
		}

		@Override
		public boolean connected() {
			return hid != null;
		}

		@Override
		public void open() throws IOException {
			hid = PureJavaHidApi.openDevice(info);
			if (hid == null) {
				throw new IOException("Cannot open " + info.getPath());
			}
			// purejavahidapi hands the data without the report id: put it back in front, as in the reports written
			hid.setInputReportListener((source, reportID, reportData, reportLength) -> {
				// Example: a 4-byte report with id 1 becomes a 5-byte array that starts with 1,
				// and the length passed on is 5, not 4.
				byte[] report = new byte[reportLength + 1];
				report[0] = reportID;
				System.arraycopy(reportData, 0, report, 1, reportLength);
				notifyInputEvent(source, reportID, report, report.length);
			});
			hid.setDeviceRemovalListener(source -> {
				// hid is cleared first, so connected() already returns false by the time the
				// listeners hear of the removal.
				hid = null;
				notifyDisconnected();
			});
			notifyConnected();
		}

		@Override
		public void close() throws IOException {
			if (hid != null) {
				hid.close();
				hid = null;
			}
		}

		@Override
		public void write(byte[] payload) {
			// payload[0] is the report id and the rest is the data, so the length sent is one less
			// than the array. A 1024-byte image report sends 1023 bytes of data.
			hid.setOutputReport(payload[0], Arrays.copyOfRange(payload, 1, payload.length), payload.length - 1);
		}

		@Override
		public void write_feature(byte[] payload) {
			hid.setFeatureReport(payload[0], Arrays.copyOfRange(payload, 1, payload.length), payload.length - 1);
		}
	}
}
