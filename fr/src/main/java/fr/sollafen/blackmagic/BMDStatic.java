/*
 * Holds the integer numbers used to address the switcher's video and audio sources: fixed
 * constants in VideoSrc and AudioSrc, and a helper that builds the list of audio input numbers.
 */
package fr.sollafen.blackmagic;

import java.util.stream.IntStream;

// Source numbers as the switcher numbers them
public class BMDStatic {

	/**
	 * Inputs 1 to 20 use their own number as the value. The media player, super source and second
	 * M/E program entries use larger values that lie outside that input range.
	 */
	public static class VideoSrc {
		public static final int Input_1 = 1;
		public static final int Input_2 = 2;
		public static final int Input_3 = 3;
		public static final int Input_4 = 4;
		public static final int Input_5 = 5;
		public static final int Input_6 = 6;
		public static final int Input_7 = 7;
		public static final int Input_8 = 8;
		public static final int Input_9 = 9;
		public static final int Input_10 = 10;
		public static final int Input_11 = 11;
		public static final int Input_12 = 12;
		public static final int Input_13 = 13;
		public static final int Input_14 = 14;
		public static final int Input_15 = 15;
		public static final int Input_16 = 16;
		public static final int Input_17 = 17;
		public static final int Input_18 = 18;
		public static final int Input_19 = 19;
		public static final int Input_20 = 20;
		public static final int Media_Player_1 = 3010;
		public static final int Super_Source = 6000;
		public static final int ME_2_Prog = 10020;
	}

	public static class AudioSrc {
		public static final int Input_10 = 10;

		// Audio channels of the inputs 1 to 20
		public static int[] getAudioSrc() {
			// rangeClosed includes both ends, so the result is the twenty values 1, 2, …, 20 in
			// order. toArray builds a new array on each call, so a caller may change its copy.
			return IntStream.rangeClosed(1, 20).toArray();
		}
	}
}
