package fr.fenvavio.common;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MathUtils {

	private static final String[] PREFIXES = { "", "k", "M", "G", "T" };

	/**
	 * The value scaled by 1000 to its SI prefix, at most decimals decimals, a space, then the
	 * prefix: 12 345 678 gives "12.35 M", 512 gives "512 ".
	 */
	public static String format(double value, int decimals) {
		int prefix = 0;
		while (Math.abs(value) >= 1000 && prefix < PREFIXES.length - 1) {
			value /= 1000;
			prefix++;
		}
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.setMaximumFractionDigits(decimals);
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value) + " " + PREFIXES[prefix];
	}
}
