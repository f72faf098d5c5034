package fr.sollafen.blackmagic;

// White balance in kelvin (daylight)
public class WhiteBalance {
	public static int getDefault() {
		return 5600;
	}
}
