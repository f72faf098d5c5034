/*
 * Drives the six-key, 2x3 Mini with 80x80 keys: the constructor sets up BMP images rotated by 90
 * and flipped, reset and setBrightness send 17-byte feature reports, and setKeyImage splits an
 * encoded image into 1024-byte output reports.
 */
package fr.sollafen.com.streamdeck.devices;

import fr.sollafen.com.streamdeck.Transport.Transport;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class StreamDeckMini extends StreamDeck {

	byte[] BLANK_KEY_IMAGE = null;

	/**
	 * Each image report is a 16-byte header followed by 1008 payload bytes.
	 */
	int IMAGE_REPORT_LENGTH = 1024;
	int IMAGE_REPORT_HEADER_LENGTH = 16;
	int IMAGE_REPORT_PAYLOAD_LENGTH = IMAGE_REPORT_LENGTH - IMAGE_REPORT_HEADER_LENGTH;

	public StreamDeckMini(Transport.Device device) {
		super(device, 6);

		KEY_ROWS = 2;
		KEY_COLS = 3;
		KEY_PIXEL_WIDTH = 80;
		KEY_PIXEL_HEIGHT = 80;
		KEY_IMAGE_FORMAT = Format.BMP;
		KEY_FLIP = true;
		KEY_ROTATION = 90;
		DECK_TYPE = Type.USB_PID_STREAMDECK_MINI;


		StringBuilder sb = new StringBuilder("424df63c000000000000360000002800000048000000480000000100180000000000c03c0000c40e0000c40e00000000000000000000");
		// Appends 1 + 80*80*3 = 19201 zero bytes after the fixed prefix.
		for (int i = 0; i < 1 + KEY_PIXEL_WIDTH * KEY_PIXEL_HEIGHT * 3; i++) {
			sb.append("00");
		}

		BLANK_KEY_IMAGE = hexStringToByteArray(sb.toString());
	}

	@Override
	public void resetKeyStream() {
		byte[] payload = new byte[IMAGE_REPORT_LENGTH];
		payload[0] = 0x02;

		device.write(payload);

	}

	@Override
	public void reset() {
		byte[] payload = new byte[17];
		payload[0] = 11;
		payload[1] = 99;

		device.write_feature(payload);

	}

	@Override
	public void setBrightness(int percent) {

		// Clamps to 0..99, e.g. 150 becomes 99 and -5 becomes 0.
		percent = percent > 99 ? 99 : percent < 0 ? 0 : percent;

		byte[] payload = new byte[17];
		payload[0] = 0x05;
		payload[1] = 0x55;
		payload[2] = (byte) 0xaa;
		payload[3] = (byte) 0xd1;
		payload[4] = 0x01;
		payload[5] = (byte) percent;

		device.write_feature(payload);

	}

	@Override
	public void setKeyImage(int key, byte[] image) {

		// Clamping changes the value only when key is outside 0..5, so both negative and too-large
		// keys are rejected.
		if (Math.min(Math.max(key, 0), KEY_COUNT - 1) != key) {
			System.err.println("StreamDeckMini Key " + key + " doesn't exist");
			return;
		}

		if (image == null || image.length == 0) {
			System.err.println("Image is null for Key " + key);
			return;
		}

		// Send the image in pages, each padded to the payload length
		int page_number = 0;
		int bytes_remaining = image.length;

		// A 2000-byte image goes out as page 0 with 1008 bytes and last-page flag 0, then page 1
		// with 992 bytes, flag 1 and 16 padding zeros, so every report is 1024 bytes.
		while (bytes_remaining > 0) {
			int this_length = Math.min(bytes_remaining, IMAGE_REPORT_PAYLOAD_LENGTH);
			int bytes_sent = page_number * IMAGE_REPORT_PAYLOAD_LENGTH;

			// Byte 2 holds the page number and byte 4 marks the last page; the byte cast wraps
			// page numbers above 255.
			byte[] header = new byte[] {
				(byte) 0x02,
				(byte) 0x01,
				(byte) page_number,
				(byte) 0,
				(byte) (this_length == bytes_remaining ? 1 : 0),
				(byte) key,
				(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0
			};

			byte[] payload = Arrays.copyOfRange(image, bytes_sent, bytes_sent + this_length);
			byte[] padding = new byte[IMAGE_REPORT_PAYLOAD_LENGTH - payload.length];

			ByteBuffer bb = ByteBuffer.allocate(header.length + payload.length + padding.length);


			bb.put(header);
			bb.put(payload);
			bb.put(padding);

			device.write(bb.array());

			bytes_remaining = bytes_remaining - this_length;
			page_number = page_number + 1;
		}
	}

	@Override
	public String serial() {
		return device.serial();
	}

}
