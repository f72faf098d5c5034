package fr.sollafen.blackmagic;

// Shutter speed in microseconds (1/50 s)
public class Shutter {
	public static int getDefault() {
		return 20000;
	}
}
