/*
 * Formatting helpers: a millisecond duration as zero-padded hours:minutes:seconds, and a
 * null-to-default string fallback.
 */
package fr.fenvavio.common;

public final class Tools {

	/**
	 * Duration in hours:minutes:seconds, 3 723 000 ms gives 01:02:03.
	 */
	public static String formatDurationHMS(long millis) {
		// The sub-second remainder is dropped and hours don't wrap, so 90 000 000 ms gives
		// 25:00:00.
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	public static String getStringValueOrDefaultIfNull(String value, String def) {
		return value == null ? def : value;
	}
}
