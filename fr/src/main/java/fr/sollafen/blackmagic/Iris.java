package fr.sollafen.blackmagic;

// Lens iris (CCmd Lens/Iris, fixed16: 2048 = 1.0)
public class Iris {
	public static int getDefault() {
		return 1024;
	}
}
