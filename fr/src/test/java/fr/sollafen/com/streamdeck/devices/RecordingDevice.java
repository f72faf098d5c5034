package fr.sollafen.com.streamdeck.devices;

import fr.sollafen.com.streamdeck.Transport.Transport;

import java.util.ArrayList;
import java.util.List;

/** A deck handle that keeps the reports it is given and sends the key states it is told to. */
public class RecordingDevice extends Transport.Device {

	final List<byte[]> reports = new ArrayList<byte[]>();
	final List<byte[]> features = new ArrayList<byte[]>();
	private final String serial;
	private boolean open = false;

	public RecordingDevice(String serial) {
		this.serial = serial;
	}

	@Override
	public String serial() {
		return serial;
	}

	@Override
	public boolean connected() {
		return open;
	}

	@Override
	public void open() {
		open = true;
		notifyConnected();
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public void write(byte[] payload) {
		reports.add(payload);
	}

	@Override
	public void write_feature(byte[] payload) {
		features.add(payload);
	}

	/** An input report: report id, 0, key count, 0, then one byte per key. */
	void keys(int... states) {
		byte[] report = new byte[4 + states.length];
		report[0] = 1;
		report[2] = (byte) states.length;
		for (int i = 0; i < states.length; i++) {
			report[4 + i] = (byte) states[i];
		}
		notifyInputEvent(null, (byte) 1, report, report.length);
	}
}
