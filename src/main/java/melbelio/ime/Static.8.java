/*
 * Provides process-wide helpers for an input method: a shared SharedPreferences handle, an
 * importer that copies typed key/value lines from a text file on external storage into those
 * preferences, and a family of log overloads that all funnel into log(Object) and on to logcat
 * under one tag. The EditorInfo dumper turns the input type, IME options and caps-mode bit fields
 * into readable constant names before logging them. A fake-hardware switch, when on, rebuilds a
 * fixed list of key down/up events, resets the shared index and schedules a message on
 * fakeHWHandler. All state lives in static fields, so every caller sees the same values.
 */
package melbelio.ime;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/** static context for logging and other globally necessary stuff */
public class Static {

	/**
	 * Shared preferences for the keyboard. importSettings fills it from the context's default
	 * preferences when it is still null, so the importer also works if nothing else has assigned
	 * it yet.
	 */
	public static SharedPreferences prefs;

	/**
	 * Reads htcimesettings.txt from the external storage root and writes each entry into the
	 * preferences. Each entry is a key, a space, a type name, a space and the value. Lines that
	 * start with # after trimming, or that have fewer than two spaces, are skipped silently. A bad
	 * entry only sets hasErrors and the loop moves on. A failure outside the per-line handling,
	 * such as a missing file, shows an "Import failed" toast instead of the success message.
	 */
	public static void importSettings(Context context) {
		SharedPreferences.Editor editor = null;
		Scanner s = null;
		// hasErrors is set by any unsupported type or parse failure. doneE is set only after the
		// whole loop finishes, and it decides whether the success toast appears.
		boolean hasErrors = false; //had running errors?
		boolean doneE = false; // done everything then true
    	try{
    		if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
			editor = prefs.edit();
    		File importFile = new File(Environment.getExternalStorageDirectory(),"htcimesettings.txt");
    		s = new Scanner(importFile,"UTF-8");
    		// Tokens are split on newline characters, so each next() returns the text of one line.
    		s.useDelimiter("\\n");
    		while (s.hasNextLine()) {
    			String next = s.next();
    			if (next.trim().startsWith("#")) // comment
    				continue;
    			// The key ends at the first space and the type at the second. The value is
    			// everything after that, so a String value may itself contain spaces. Example:
    			// "name String hello world" gives key "name", type "String" and value "hello
    			// world".
    			int pos = next.indexOf(" ");
    			if (pos < 0) continue; //skip lines without space
    			String key = next.substring(0, pos);
    			next = next.substring(pos+1);
    			String type;
    			String valstring;
    			pos = next.indexOf(" ");
    			if (pos < 0) continue;
    			type = next.substring(0, pos);
    			valstring = next.substring(pos+1);
    			try {
    				// Types are compared with simple class names, so the accepted tokens are
    				// exactly Float, Integer, Long, Boolean and String, and case matters. "count
    				// Integer 42" stores int 42 under "count", while "count int 42" is logged as
    				// an unsupported type.
    				if (type.equals(Float.class.getSimpleName())) {
    					float val = Float.parseFloat(valstring);
    					// Each entry is committed as soon as it is parsed, so entries read before
    					// a later failure stay stored.
    					editor.putFloat(key, val).commit();
    					log("imported float key:'" + key + "' val:" + val);
    				} else if (type.equals(Integer.class.getSimpleName())) {
    					int val = Integer.parseInt(valstring);
    					editor.putInt(key, val).commit();
    					log("imported int key:'" + key + "' val:" + val);
    				} else if (type.equals(Long.class.getSimpleName())) {
    					long val = Long.parseLong(valstring);
    					editor.putLong(key, val).commit();
    					log("imported long key:'" + key + "' val:" + val);
    				} else if (type.equals(Boolean.class.getSimpleName())) {
    					// Boolean.parseBoolean gives true only for "true", ignoring case. Any
    					// other text, including a typo, becomes false without an exception, so
    					// such lines never set hasErrors.
    					boolean val = Boolean.parseBoolean(valstring);
    					editor.putBoolean(key, val).commit();
    					log("imported bool key:'" + key + "' val:" + val);
    				} else if (type.equals(String.class.getSimpleName())) {
    					editor.putString(key, valstring).commit();
    					log("imported string key:'" + key + "' val:" + valstring);
    				} else {
    					hasErrors = true;
    					log("import error key:'" + key + "' type:'" + type + "'  val:'" + valstring + "' error: unsupported type");
    					continue;
    				}
    			} catch (Exception e) {
    				hasErrors = true;
    				log("import error key:'" + key + "' type:'" + type + "'  val:'" + valstring + "' error: " +
    						e.toString());
    				continue;
    			}
    		}
    		doneE = true;
    	} catch (Exception e) {
    		Toast.makeText(context, "Import failed: " + e.toString(), Toast.LENGTH_LONG).show();
    	} finally {
    		// Errors from closing are swallowed so they cannot stop the result toast. The final
    		// commit runs even after a failure and writes out anything still pending in the
    		// editor.
    		if (s != null) try { s.close(); } catch (Exception e) {};
    		if (editor != null) editor.commit();
    		// The message is shown only when the loop completed. Values are only written to
    		// preferences here; nothing in this method reloads them into the running keyboard.
    		if (doneE) {
    			String msg = "Settings imported, kill keyboard to load them.";
    			if (hasErrors) {
    				msg += "\nErrors occurred, see logcat.";
    			}
    			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    		}
    	}
    }
    

    public static void logOnConfigurationChanged(Configuration newConfig) {
    }

/** log anything to logcat. */
    public static void log(Object what) {
    	String whatTxt = what == null ? "null" : what.toString();
    	if (whatTxt.length() == 0)
    		whatTxt = "[EMPTY]";
    	Log.i("HTC_IME_melbelio", whatTxt);
    }


    /** logs the current stack trace without throwing an exception */
    public static void logStackTrace() {
    	// Creating an Exception captures the current stack without throwing it. Printing it into a
    	// StringWriter gives a single string, which goes out as one log entry.
    	StringWriter sw = new StringWriter();
    	(new Exception()).printStackTrace(new PrintWriter(sw));
        log(sw.toString());
    }

    /**
     * Logs only the callers. Index 0 is this method's own frame and is skipped, and the loop stops
     * after index 5, so at most five frames appear, each as class.method(file:line). For a
     * three-element trace, only frames 1 and 2 are printed.
     */
    public static void logStackTraceShort() {
    	StackTraceElement[] trace = (new Exception()).getStackTrace();
    	StringBuilder sb = new StringBuilder();
    	sb.append("StackTrace:\n");
    	for (int i = 1; i < trace.length; i++) {
    		if (i > 5) break;
    		sb.append(trace[i].getClassName());
    		sb.append(".");
    		sb.append(trace[i].getMethodName());
    		sb.append("(");
    		sb.append(trace[i].getFileName());
    		sb.append(":");
    		sb.append(trace[i].getLineNumber());
    		sb.append(")\n");
    	}
    	log(sb.toString());
    }

    public static void logServiceKeyUp(int kC, KeyEvent event) {
    }

    public static void logBackground(Object str) {
    }
    public static void logDrawBuffer(int dirty, int needToDraw) {
    }

    /**
     * The short "clr" and "pos" prefixes tell the two counters apart in the log.
     */
    public static void logClear(int ttl) {
    	log("clr " + ttl);
    }

    public static void logPost(int ttl) {
    	log("pos " + ttl);
    }

    /**
     * Arrays.toString prints the elements as "[a, b]" and prints a null array as "null".
     */
    public static void log(String[] strings) {
    	log(Arrays.toString(strings));
    }

    public static void logPid() {
    	int pid = android.os.Process.myPid();
    	log("pid: " + pid);
    }
    /**
     * Converting to String routes the call to log(Object); a plain log(l) here would pick this
     * overload again and recurse forever.
     */
    public static void log(long l) {
        log(String.valueOf(l));
    }
    public static void log(boolean b) {
    	// Boxing routes the value to log(Object); calling log(b) directly would resolve to this
    	// same method and recurse.
    	log(Boolean.valueOf(b));
    }
    public static void log(float what) {
        // Boxing routes the value to log(Object) for the same reason as log(boolean): a direct
        // call would recurse into this overload.
        log(Float.valueOf(what));
    }

    public static void log(float[] what) {
        log(what == null ? "null" : Arrays.toString(what));
    }

    public static void log(long[] what) {
        log(what == null ? "null" : Arrays.toString(what));
    }
    public static void log(int[] what) {
        log(what == null ? "null" : Arrays.toString(what));
    }
    /**
     * The "1 " and "2 " prefixes make the two call sites distinguishable in otherwise identical
     * array dumps.
     */
    public static void log1(int[] what) {
        log("1 " + (what == null ? "null" : Arrays.toString(what)));
    }
    public static void log2(int[] what) {
        log("2 " + (what == null ? "null" : Arrays.toString(what)));
    }
 
    /**
     * These numbered markers each log their own name, so a sequence of checkpoints can be read
     * from the log without arguments.
     */
    public static void log1() {
        log("log1");
    }
    public static void log2() {
        log("log2");
    }
    public static void log3() {
        log("log3");
    }
    public static void log4() {
        log("log4");
    }
    public static void log5() {
        log("log5");
    }
    public static void log6() {
        log("log6");
    }
    public static void log7() {
        log("log7");
    }
    public static void log8() {
        log("log8");
    }
    public static void log9() {
        log("log9");
    }
    public static void log10() {
        log("log10");
    }
    public static void log11() {
        log("log11");
    }
    public static void log12() {
        log("log12");
    }

    public static void log(int i) {
        log(String.valueOf(i));
    }

    /**
     * Joins the values with single spaces, so log(3, 7) prints "3 7".
     */
    public static void log(int i, int j) {
        log(String.valueOf(i)+" "+String.valueOf(j));
    }
    public static void log(int i, int j, int k) {
        log(String.valueOf(i)+" "+String.valueOf(j) + " " + String.valueOf(k));
    }
    public static void log(int i, int j, int k, int r) {
        log(String.valueOf(i)+" "+String.valueOf(j) + " " + String.valueOf(k) + " " + String.valueOf(r));
    }
    /**
     * Integer.toHexString prints the unsigned form without leading zeros, so 255 logs as "0xff"
     * and -1 logs as "0xffffffff".
     */
    public static void logh(int i) {
        log("0x" + Integer.toHexString(i));
    }
    public static void logh(int i, int k) {
        log("0x" + Integer.toHexString(i)+" 0x"+Integer.toHexString(k));
    }

    public static void log(float i, float j) {
        log(String.valueOf(i)+" "+String.valueOf(j));
    }

    public static void logPredictionMode(boolean a, boolean b) {
        log("setPredictionMode: " + a + " " + b);
    }
    public static void logLayoutCheckException() {
    	log("logLayoutCheckException");
    }


    /**
     * Decodes inputType, imeOptions and initialCapsMode into separate lists of constant names, one
     * per line, then logs each list under its own heading. Flag bits are tested one by one, so a
     * field can contribute several lines.
     */
    public static void logEditorInfo(EditorInfo ei) {
    	StringBuilder inputType = new StringBuilder();
    	// The class is taken from TYPE_MASK_CLASS, and the variation is examined only for the text
    	// and datetime classes. An email field, for example, yields "TYPE_CLASS_TEXT" then
    	// "TYPE_TEXT_VARIATION_EMAIL_ADDRESS". A class not listed here adds nothing, and the empty
    	// builder is logged as "[EMPTY]".
    	switch (ei.inputType & InputType.TYPE_MASK_CLASS) {
    	case InputType.TYPE_CLASS_TEXT:
    		inputType.append("TYPE_CLASS_TEXT\n");
    		switch (ei.inputType & InputType.TYPE_MASK_VARIATION) {
    		case InputType.TYPE_TEXT_VARIATION_NORMAL:
    			inputType.append("TYPE_TEXT_VARIATION_NORMAL\n");
    			break;
    		case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS: 
    			inputType.append("TYPE_TEXT_VARIATION_EMAIL_ADDRESS\n");
    			break;
    		case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT: 
    			inputType.append("TYPE_TEXT_VARIATION_EMAIL_SUBJECT\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_FILTER: 
    			inputType.append("TYPE_TEXT_VARIATION_FILTER\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE: 
    			inputType.append("TYPE_TEXT_VARIATION_LONG_MESSAGE\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_PASSWORD: 
    			inputType.append("TYPE_TEXT_VARIATION_PASSWORD\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_PERSON_NAME: 
    			inputType.append("TYPE_TEXT_VARIATION_PERSON_NAME\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_PHONETIC: 
    			inputType.append("TYPE_TEXT_VARIATION_PHONETIC\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS: 
    			inputType.append("TYPE_TEXT_VARIATION_POSTAL_ADDRESS\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE: 
    			inputType.append("TYPE_TEXT_VARIATION_SHORT_MESSAGE\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_URI: 
    			inputType.append("TYPE_TEXT_VARIATION_URI\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD: 
    			inputType.append("TYPE_TEXT_VARIATION_VISIBLE_PASSWORD\n"); 
    			break; 
    		case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT: 
    			inputType.append("TYPE_TEXT_VARIATION_WEB_EDIT_TEXT\n"); 
    			break; 
    		}

    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_AUTO_COMPLETE\n");
    		}
    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_AUTO_CORRECT\n");
    		}
    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_CAP_CHARACTERS\n");
    		}
    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_CAP_SENTENCES\n");
    		}
    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_CAP_WORDS\n");
    		}
    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_IME_MULTI_LINE\n");
    		}
    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_MULTI_LINE\n");
    		}
    		if ((ei.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
    			inputType.append("TYPE_TEXT_FLAG_NO_SUGGESTIONS\n");
    		}
    		break;
    		case InputType.TYPE_CLASS_DATETIME:
    			inputType.append("TYPE_CLASS_DATETIME\n"); 
	    		switch (ei.inputType & InputType.TYPE_MASK_VARIATION) {
	    		case InputType.TYPE_DATETIME_VARIATION_NORMAL: 
	    			inputType.append("TYPE_DATETIME_VARIATION_NORMAL\n"); 
	    			break; 
	    		case InputType.TYPE_DATETIME_VARIATION_DATE: 
	    			inputType.append("TYPE_DATETIME_VARIATION_DATE\n"); 
	    			break; 
	    		case InputType.TYPE_DATETIME_VARIATION_TIME: 
	    			inputType.append("TYPE_DATETIME_VARIATION_TIME\n");
	    			break; 
	    		}
	    		
    		break;
    		case InputType.TYPE_CLASS_NUMBER: 
        		inputType.append("TYPE_CLASS_NUMBER\n"); 
        		// The whole flag group is compared with one flag at a time, so a line is written
        		// only when exactly the signed flag or exactly the decimal flag is set. With both
        		// set, the combined value matches neither case and no flag line appears.
        		switch (ei.inputType & InputType.TYPE_MASK_FLAGS) {
        		case InputType.TYPE_NUMBER_FLAG_SIGNED: 
        			inputType.append("TYPE_NUMBER_FLAG_SIGNED\n"); 
        			break; 
        		case InputType.TYPE_NUMBER_FLAG_DECIMAL: 
        			inputType.append("TYPE_NUMBER_FLAG_DECIMAL\n"); 
        			break; 
        		}
        		
        		break;
    		case InputType.TYPE_CLASS_PHONE: 
        		inputType.append("TYPE_CLASS_PHONE\n"); 
        		break; 
    	}
    	StringBuilder imeOptions = new StringBuilder();
    	// The action is a single value under IME_MASK_ACTION, not a set of bits, so at most one
    	// name is added. Action values not listed here add no line.
    	switch (ei.imeOptions & EditorInfo.IME_MASK_ACTION) {
    	case EditorInfo.IME_ACTION_DONE: 
    		imeOptions.append("IME_ACTION_DONE\n"); 
    		break; 
    	case EditorInfo.IME_ACTION_GO: 
    		imeOptions.append("IME_ACTION_GO\n"); 
    		break; 
    	case EditorInfo.IME_ACTION_NEXT: 
    		imeOptions.append("IME_ACTION_NEXT\n"); 
    		break; 
    	case EditorInfo.IME_ACTION_SEARCH: 
    		imeOptions.append("IME_ACTION_SEARCH\n"); 
    		break; 
    	case EditorInfo.IME_ACTION_SEND: 
    		imeOptions.append("IME_ACTION_SEND\n"); 
    		break; 
    	case EditorInfo.IME_ACTION_UNSPECIFIED: 
    		imeOptions.append("IME_ACTION_UNSPECIFIED\n"); 
    		break; 
    	}
    	if ((ei.imeOptions & EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION) != 0) {
    		imeOptions.append("IME_FLAG_NO_ACCESSORY_ACTION\n"); 
    	}
    	if ((ei.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
    		imeOptions.append("IME_FLAG_NO_ENTER_ACTION\n"); 
    	}
    	if ((ei.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
    		imeOptions.append("IME_FLAG_NO_EXTRACT_UI\n"); 
    	}
    	// initialCapsMode uses the same bit values as the text capitalisation flags, which is why
    	// it is tested against the InputType constants.
    	StringBuilder initialCapsMode = new StringBuilder();
    	if ((ei.initialCapsMode & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
    		initialCapsMode.append("CAP_MODE_CHARACTERS\n"); 
    	}
    	if ((ei.initialCapsMode & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0) {
    		initialCapsMode.append("CAP_MODE_WORDS\n"); 
    	}
    	if ((ei.initialCapsMode & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) {
    		initialCapsMode.append("CAP_MODE_SENTENCES\n"); 
    	}
    	log("--EditorInfo--");
    	log("inputType:");
    	log(inputType.toString());
    	log("imeOptions:");
    	log(imeOptions.toString());
    	log("initialCapsMode:");
    	log(initialCapsMode.toString());
    	// Nullable fields are printed as "null" explicitly, and the numeric ids are printed in
    	// hexadecimal.
    	log(
    			"packageName:" + (ei.packageName == null ? "null" : ei.packageName) + 
    			" actionId:0x" + Integer.toHexString(ei.actionId) + 
    			" actionLabel:" + (ei.actionLabel == null ? "null" : ei.actionLabel) + 
    			" fieldId:0x" + Integer.toHexString(ei.fieldId) + 
    			" hintText:" + (ei.hintText == null ? "null" : ei.hintText) + 
    			" label:" + (ei.label == null ? "null" : ei.label));
    }


    
    /**
     * Turns on the simulated key sequence. While it is false, initFakeHW changes nothing.
     */
    public static boolean fakeHW = false;
	/**
	 * Holds the events to replay, filled by initFakeHW as alternating down/up pairs.
	 */
	public static ArrayList<KeyEvent> fakeHWKeys = new ArrayList<KeyEvent>();
	/**
	 * Position into fakeHWKeys. It is reset to 0 every time the list is rebuilt.
	 */
	public static int fakeHWIndex = 0;
	
	public static void initFakeHW() {
		if (fakeHW) {
			// Removing pending what-0 messages first means repeated calls leave one message from
			// this method, due 2000 ms after the most recent call.
			fakeHWHandler.removeMessages(0);
			fakeHWIndex = 0;
			fakeHWHandler.sendMessageDelayed(Message.obtain(fakeHWHandler, 0), 2000);
			// The list is cleared before refilling, so repeated calls do not append a second copy
			// of the sequence.
			fakeHWKeys.clear();
			KeyEvent event;
			//simulate hw keys
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_U);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLASH);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLASH);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
			
			// Enter closes the sequence, so its down/up pair sits at indices 28 and 29, the last
			// entries in the list.
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
			fakeHWKeys.add(event);
			event = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
			fakeHWKeys.add(event);
		}
	}

}
