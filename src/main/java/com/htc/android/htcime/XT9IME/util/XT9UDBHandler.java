/*
 * Wraps a native user-dictionary library. The static block loads it once when the class loads, and
 * the constructor passes the application's AssetManager to nativeInitial. Each public method
 * forwards to a static native call and returns its int result.
 */
package com.htc.android.htcime.XT9IME.util;

import android.content.Context;
import android.content.res.AssetManager;

import melbelio.ime.Static;

public class XT9UDBHandler {
	
	final String TAG = this.getClass().getSimpleName();
	
	private static final int DEBUG_DEBUG = 2;	
	private static final int DEBUG_DUMP = 0;	
	private static final int DEBUG_INFO = 3;	
	private static final int DEBUG_LEVEL = 9;	
	private static final int DEBUG_OFF = 9;	
	private static final int DEBUG_VERBOSE = 1;
	
	/**
	 * False, because DEBUG_LEVEL and DEBUG_OFF are both 9.
	 */
	final boolean DEBUG = (DEBUG_LEVEL<DEBUG_OFF);
	
	static {
		// A load failure is only printed; the class still loads, and any native call then throws
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("t99");
		}
		catch (UnsatisfiedLinkError nse) {
			System.err.println("WARNING: UDBHandler could not load libt9.so");
		}
	}
	
	protected Context mAPPContext = null;

	public XT9UDBHandler(Context appContext){
		mAPPContext = appContext;
		AssetManager am = mAPPContext.getAssets();
		
		nativeInitial(am);
	}
	private static native int nativeInitial(AssetManager am);
	
	public int addWord(char[] s, int length) {
		return nativeUDBAddWord(s, length);
	}
	private static native int nativeUDBAddWord(char[] s, int length);
	private static native void nativeUDBAddWordByIdx(int index);
	
	/**
	 * The caller supplies the buffer that the native side fills.
	 */
	public int getWordAll(char[] allUDBSpells) {
		return nativeUDBGetWordAll(allUDBSpells);
	}
	private static native int nativeUDBGetWordAll(char[] allUDBSpells);
	
	public int delWord(char[] s) {
		return nativeUDBDelWord(s);
	}
	private static native int nativeUDBDelWord(char[] s);
	
	public int getWordCount() {
		// The raw native count goes through Static.fixWordCount before it is returned.
		return Static.fixWordCount(nativeUDBGetWordCount());
	}

	private static native int nativeUDBGetWordCount();
}
