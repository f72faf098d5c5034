package fr.sollafen.blackmagic;

// Gain, one of 512, 1024, 2048, 4096 (the values LumixShutter accepts)
public class Gain {
	public static int getDefault() {
		return 512;
	}
}
