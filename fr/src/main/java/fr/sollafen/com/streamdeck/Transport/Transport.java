package fr.sollafen.com.streamdeck.Transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.github.jna4usb.purejavahidapi.HidDevice;

/**
 * Gives access to the decks plugged in: DeviceManager asks it for the decks of one USB vendor and
 * product id, and each StreamDeck talks to its deck through the Device it was built with.
 */
public interface Transport {

	List<Transport.Device> enumerate(int vendorId, int productId) throws IOException;

	/**
	 * One deck. Reports given to write and write_feature, and those handed to inputEvent, start with
	 * their report id.
	 */
	abstract class Device {

		public interface DeviceListener {
			void connected(Transport.Device device);

			void disconnected(Transport.Device device);

			void inputEvent(HidDevice source, byte reportID, byte[] reportData, int reportLength);
		}

		private List<Transport.Device.DeviceListener> onEventListener = new ArrayList<Transport.Device.DeviceListener>();

		public abstract String serial();

		public abstract boolean connected();

		public abstract void open() throws IOException;

		public abstract void close() throws IOException;

		public abstract void write(byte[] payload);

		public abstract void write_feature(byte[] payload);

		public void addDeviceListener(Transport.Device.DeviceListener listener) {
			onEventListener.add(listener);
		}

		public void remDeviceListener(Transport.Device.DeviceListener listener) {
			onEventListener.remove(listener);
		}

		protected void notifyConnected() {
			for (Transport.Device.DeviceListener dl : new ArrayList<Transport.Device.DeviceListener>(onEventListener)) {
				dl.connected(this);
			}
		}

		protected void notifyDisconnected() {
			for (Transport.Device.DeviceListener dl : new ArrayList<Transport.Device.DeviceListener>(onEventListener)) {
				dl.disconnected(this);
			}
		}

		protected void notifyInputEvent(HidDevice source, byte reportID, byte[] reportData, int reportLength) {
			for (Transport.Device.DeviceListener dl : new ArrayList<Transport.Device.DeviceListener>(onEventListener)) {
				dl.inputEvent(source, reportID, reportData, reportLength);
			}
		}
	}
}
