package com.htc.android.htcime.XT9IME.util;

/**
 * Collects garbage after every GC_WORD_COUNT committed words rather than after each one; reset
 * starts the count again (after a collection done elsewhere).
 */
public class XT9GCHandler {
	private static final int GC_WORD_COUNT = 10;
	private static int sRequests = 0;

	public static void requestGC() {
		if (++sRequests >= GC_WORD_COUNT) {
			sRequests = 0;
			System.gc();
		}
	}

	public static void reset() {
		sRequests = 0;
	}
}
