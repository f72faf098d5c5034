package fr.sollafen.com.streamdeck.devices;

import fr.sollafen.com.streamdeck.Transport.Transport;


public class StreamDeckOriginalV2 extends StreamDeck {

	/**
	 * Each report is 1024 bytes: an 8-byte header plus 1016 bytes of image data.
	 */
	int IMAGE_REPORT_LENGTH = 1024;
	int IMAGE_REPORT_HEADER_LENGTH = 8;
	int IMAGE_REPORT_PAYLOAD_LENGTH = IMAGE_REPORT_LENGTH - IMAGE_REPORT_HEADER_LENGTH;

	public StreamDeckOriginalV2(Transport.Device device) {
		super(device, 15);

		KEY_ROWS = 3;
		KEY_COLS = 5;
		KEY_PIXEL_WIDTH = 72;
		KEY_PIXEL_HEIGHT = 72;
		KEY_IMAGE_FORMAT = Format.JPEG;
		// The key shows the image mirrored on both axes, which is a half turn.
		KEY_ROTATION = 180;
		DECK_TYPE = Type.STREAMDECK_ORIGINAL_V2;
	}

	@Override
	public void resetKeyStream() {
		byte[] payload = new byte[IMAGE_REPORT_LENGTH];
		payload[0] = 0x02;

		device.write(payload);
	}

	@Override
	public void reset() {
		byte[] payload = new byte[32];
		payload[0] = 0x03;
		payload[1] = 0x02;

		device.write_feature(payload);
	}

	@Override
	public void setBrightness(int percent) {

		percent = percent > 100 ? 100 : percent < 0 ? 0 : percent;

		byte[] payload = new byte[32];
		payload[0] = 0x03;
		payload[1] = 0x08;
		payload[2] = (byte) percent;

		device.write_feature(payload);
	}

	@Override
	public void setKeyImage(int key, byte[] image) {

		if (key < 0 || key >= KEY_COUNT) {
			System.err.println("StreamDeckOriginalV2 Key " + key + " doesn't exist");
			return;
		}

		if (image == null || image.length == 0) {
			System.err.println("Image is null for Key " + key);
			return;
		}

		// Byte 2 is the key, byte 3 marks the last page, bytes 4-5 the length of this page's data
		// and bytes 6-7 the page number, both little endian. The rest of the report is zeros.
		int page_number = 0;
		int bytes_remaining = image.length;

		while (bytes_remaining > 0) {
			int this_length = Math.min(bytes_remaining, IMAGE_REPORT_PAYLOAD_LENGTH);
			int bytes_sent = page_number * IMAGE_REPORT_PAYLOAD_LENGTH;

			byte[] report = new byte[IMAGE_REPORT_LENGTH];
			report[0] = 0x02;
			report[1] = 0x07;
			report[2] = (byte) key;
			report[3] = (byte) (this_length == bytes_remaining ? 1 : 0);
			report[4] = (byte) (this_length & 0xff);
			report[5] = (byte) (this_length >> 8);
			report[6] = (byte) (page_number & 0xff);
			report[7] = (byte) (page_number >> 8);
			System.arraycopy(image, bytes_sent, report, IMAGE_REPORT_HEADER_LENGTH, this_length);

			device.write(report);

			bytes_remaining = bytes_remaining - this_length;
			page_number = page_number + 1;
		}
	}

	@Override
	public String serial() {
		return device.serial();
	}

}
