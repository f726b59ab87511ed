/*
 * Holds the keyboard's process-wide state in static fields, along with helpers that choose the
 * audio stream, volume and custom key sounds, drive the vibrator, start voice input through
 * reflection, decide whether prediction starts, and compose or commit text through the service's
 * current InputConnection. commitText is the hub: it reads and updates the shared spacing state
 * (lastCommit, lastCommitAppendedSpace, lastSpaceTime, commaCount, lastSelStart/End), so each
 * commit's spacing depends on the ones before it. Most helpers load prefs lazily and log and
 * return when service or its connection is null, so service must be set before text helpers have
 * any effect.
 */
package melbelio.ime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Static input-method state and the helpers that work with sound, vibration,
 * voice input, prediction and committing text.
 */
public class Static {
	/**
	 * Every helper works through this service; while it is null, text helpers log and return, and
	 * preference lookups use the passed Context or are skipped.
	 */
	public static HTCIMEService service;

	/**
	 * Editor input-type bits. startPrediction masks them for class and variation, and fixVoiceText
	 * passes them to getCursorCapsMode.
	 */
	public static int inputType = 0;
	/**
	 * Language index. Under the default voiceButton setting only 0 shows the voice button, and in
	 * commitText 1 keeps the space before the frenchSeparators characters.
	 */
	public static int currentLang = 0;
	/**
	 * While true, setSelection does not record newWordStart.
	 */
	public static boolean isOwnPackage = false;
	public static SharedPreferences prefs;

	public static Vibrator ownVibrator = null;
	/**
	 * Played once (repeat -1) by the one-argument vibrate.
	 */
	public static long[] vibrationPattern;
	/**
	 * When true, setComposingText and commitText pass text through removeForbiddenChars.
	 */
	public static boolean replaceChars = false;
	/**
	 * Looked up with lower-cased characters; the character at index i is replaced by the character
	 * at index i of replacementChars, so replacementChars must be at least as long.
	 */
	public static String forbiddenChars = "";
	public static String replacementChars = "";
	static boolean noAutoCap = false;
	// misc prefs
	public static boolean insertSpace, insertSpaceAfterSeparator;
	public static boolean insertSpaceAfterWord;
	public static boolean insertSpaceAfterSmiley, insertPeriod;
	public static boolean soundLevelToggle;
	/**
	 * Used only when soundLevelToggle is on and the value lies within 0..1.
	 */
	public static float soundLevel;
	public static boolean ignoreSilentMode;
	public static boolean disablePrediction;
	static boolean voiceInserted; // have we inserted a word via voice input?
	/**
	 * String form of the last object given to setWCL; getWCL splits it on '|'.
	 */
	public static String lastWCL = null;
	/**
	 * Set by insertNewWord and insertWordCancel; while true, setSelection leaves newWordStart
	 * unchanged.
	 */
	static boolean insertWordPending = false;
	public static boolean t9possible;

	/**
	 * A commit ending in one of these characters triggers an auto-cap check; single-character
	 * commits from this set also follow the separator spacing rules.
	 */
	public static String separators = ".,;:!?";
	/**
	 * A single-character commit from this set never gets a trailing space, so it stays attached to
	 * the next word.
	 */
	public static String noSpaceAfter = "\"'(";
	public static String frenchSeparators = ":!?";

	public static boolean predictAfterWords, predictInWords;

	/** Time of the last committed space and comma, and the number of commas typed in a row */
	public static long lastSpaceTime = 0, lastCommaTime = 0;
	/**
	 * Number of commas counted in the current run; the third comma within 1 s of the previous one
	 * runs the tripleComma gesture.
	 */
	public static int commaCount = 0;

	/** Last selection indices */
	public static int lastSelStart = 0, lastSelEnd = 0;
	/**
	 * Start index of a new word, or -1 if unknown
	 */
	public static int newWordStart = -1;

	/**
	 * The last committed text, or " " / ". " when a space or period was appended;
	 * lastCommitWasSeparator reads its final character.
	 */
	public static CharSequence lastCommit;
	/**
	 * True while non-empty composing text is pending; commitText uses it for spacing and always
	 * clears it.
	 */
	public static boolean composing;
	/**
	 * Whether the last commit was empty.
	 */
	public static boolean lastCommitWasEmpty = false;
	/**
	 * True when the last commit ended in a space that the keyboard added or remembered; a
	 * following separator or onFinishInput removes that space.
	 */
	public static boolean lastCommitAppendedSpace;
	/**
	 * Gesture code passed to performGesture on three quick commas; 0 or less turns the feature
	 * off.
	 */
	public static int tripleComma;

	/**
	 * Reads the ignoreSilentMode preference on every call rather than the cached field, so a
	 * changed setting takes effect at once; with no service the system stream is used.
	 */
	public static int getStreamType() {
		int res = 1; // AudioManager.STREAM_SYSTEM
		if (service != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
			if (prefs.getBoolean("ignoreSilentMode", false))
				res = 3; // AudioManager.STREAM_MUSIC
		}
		return res;
	}

	/**
	 * Returns the caller's volume unless the custom level is on and valid; for example, with the
	 * toggle on, soundLevel 0.4 returns 0.4, while 1.5 returns vol unchanged.
	 */
	public static float getVolume(float vol) {
		if (soundLevelToggle && soundLevel >= 0 && soundLevel <= 1)
			vol = soundLevel;
		return vol;
	}

	/**
	 * Returns a SoundPool sound id. With customSounds off it loads the bundled resource. Otherwise
	 * it looks up four resource ids by reflection, maps id to its file preference, and loads that
	 * file if it is readable; any miss or failure falls back to the bundled resource.
	 */
	public static int loadSound(SoundPool pool, Context context, int id, int priority) {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean customSounds = prefs.getBoolean("customSounds", false);
		int res;
		if (!customSounds) {
			res = pool.load(context,id,priority);
		} else {
			// These -1 defaults stay in place if the reflection lookup fails, so normal resource
			// ids match none of them and get the default sound.
			int effect_tick = -1;
			int keypressdelete = -1;
			int keypressreturn = -1;
			int keypressspacebar = -1;
			try {
				Class c = Class.forName("com.htc.android.htcime.R$raw");
				effect_tick = c.getField("effect_tick").getInt(null);
				keypressdelete = c.getField("keypressdelete").getInt(null);
				keypressreturn = c.getField("keypressreturn").getInt(null);
				keypressspacebar = c.getField("keypressspacebar").getInt(null);
			} catch (Exception e) {
				log("loadSound: " + e.toString());
			}
			String fileName = null;
			String type = "";
			if (id == effect_tick) {
				fileName = prefs.getString("keySoundNormal", "").trim();
				type = "effect_tick";
			} else if (id == keypressdelete) {
				fileName = prefs.getString("keySoundBackspace", "").trim();
				type = "keypressdelete";
			} else if (id == keypressreturn) {
				fileName = prefs.getString("keySoundEnter", "").trim();
				type = "keypressreturn";
			} else if (id == keypressspacebar) {
				fileName = prefs.getString("keySoundSpace", "").trim();
				type = "keypressspacebar";
			}
			// An empty preference, or an id that matches none of the four, goes straight to the
			// default sound.
			if (fileName != null && fileName.length() > 0) {
				log("Trying to load '" + fileName + "' for " + type);
				File f = new File(fileName);
				if (!f.exists() || !f.canRead()) {
					log("Unable to read file " + fileName);
				} else {
					try {
						res = pool.load(fileName, priority);
						log("SoundPool.load returned " + res);
						// Returns early so the default load below is skipped once the custom file
						// loads.
						return res;
					} catch (Exception e) {
						log("loadSound: " + e.toString());
					}
				}
			}
			log("Using default sound for " + type);
			res = pool.load(context, id, priority);
		}
		return res;
	}

	/**
	 * Caches the system vibrator from service on first success and uses it in preference to the
	 * caller's vibrator; the passed one is used only until a service vibrator is obtained.
	 */
	private static Vibrator getVibrator(Vibrator viber) {
		if (ownVibrator != null)
			viber = ownVibrator;
		else {
			if (service != null)
				ownVibrator = (Vibrator) service.getSystemService("vibrator"); //Context.VIBRATOR_SERVICE
			if (ownVibrator != null)
				viber = ownVibrator;
		}
		return viber;
	}

	public static void vibrate(Vibrator viber) {
		if ((viber = getVibrator(viber)) != null) {
			// Cancelling first makes every key press start its pattern from the beginning.
			viber.cancel();
			viber.vibrate(vibrationPattern, -1);
		}
	}

	/**
	 * repeat is the index to loop from in pattern, or -1 to play the pattern once.
	 */
	public static void vibrate(Vibrator viber, long[] pattern, int repeat) {
		if ((viber = getVibrator(viber)) != null) {
			viber.cancel();
			viber.vibrate(pattern, repeat);
		}
	}

	/**
	 * True only when a sound was requested and silent mode is not being ignored.
	 */
	public static boolean soundOff(boolean playSoundCalled) {
		if (!playSoundCalled)
			return false;
		return (playSoundCalled && !ignoreSilentMode);
	}

	// Starts the HTC voice input through reflection
	public static void startVoiceInput() {
		try {
			Class com_htc_android_htcime_voice_FieldContext = Class
					.forName("com.htc.android.htcime.voice.FieldContext");
			Class[] partypes = new Class[2];
			partypes[0] = InputConnection.class;
			partypes[1] = EditorInfo.class;

			// Builds the field context from the current connection and editor info, using the
			// constructor that takes those two types.
			Constructor ctor = com_htc_android_htcime_voice_FieldContext
					.getConstructor(partypes);
			Object fieldContext = ctor.newInstance(service
					.getCurrentInputConnection(), service
					.getCurrentInputEditorInfo());

			Class com_htc_android_htcime_HTCIMEService = service.getClass();
			Method getVoiceInputMethod = null;
			// Takes the first public method with this name, whatever its parameters.
			for (Method meth : com_htc_android_htcime_HTCIMEService.getMethods())
			{
				if (meth.getName().equals("getVoiceInput")) {
					getVoiceInputMethod = meth;
					break;
				}
			}
			if (getVoiceInputMethod == null)
				log("startVoiceInput: getVoiceInputMethod is null, gonna crash");
			Object voiceInput = getVoiceInputMethod.invoke(service, null);

			Exception lastE = null;
			// Tries each startListening overload with the field context; an overload that throws
			// is remembered and the next one is tried, and success clears the saved error and
			// stops.
			for (Method meth : voiceInput.getClass().getMethods()) {
				if (meth.getName().equals("startListening")) {
					try {
						meth.invoke(voiceInput, fieldContext);
						lastE = null;
						break;
					} catch (Exception e) {
						lastE = e;
					}
				}
			}
			if (lastE != null)
				log("startVoiceInput: " + lastE.toString());

		} catch (Throwable e) {
			log("startVoiceInput: " + e.getMessage());
		}
	}

	/**
	 * The 'english' setting (the default) shows the button only for language 0, 'most' shows it
	 * for every language, and any other value hides it.
	 */
	public static boolean showVoiceButton(int lang) {
		if (service == null)
			return false;
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
		String setting = prefs.getString("voiceButton", "english");
		if (setting.equals("english"))
			return lang == 0;
		return setting.equals("most");
	}

	/**
	 * Adds recognizer timing extras: no minimum input length and 1000 ms of complete silence to
	 * end input. The server extra is added only when useAltServer is on.
	 */
	public static void setStockExtras(Intent i) {
		if (service != null) {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);
			if (prefs.getBoolean("useAltServer", false))
				i.putExtra("android.speech.extras.SERVER_URL",
						"http://gjm.google.com/speechservice-dev?sky=rad");

			i.putExtra(
					"android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS",
					0L);
			i
					.putExtra(
							"android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS",
							1000L);
			i
					.putExtra(
							"android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS",
							0L);
		}
	}

	public static void setT9Impossible() {
		t9possible = false;
		log("setT9Impossible");
	}

	public static void setT9Possible() {
		t9possible = true;
	}

	/**
	 * The stored t9mode is -1 when unset, 0, or any other value, which counts as on. Unset returns
	 * def, and the result is always false while t9possible is false. For example, t9possible true,
	 * nothing stored and def true gives true.
	 */
	public static boolean getT9Mode(boolean def) {
		boolean res;
		int t9mode = -1;
		if (t9possible) {
			if (prefs == null && service != null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);
			if (prefs != null)
				t9mode = prefs.getInt("t9mode", t9mode);
			if (t9mode == -1)
				res = def;
			else if (t9mode == 0)
				res = false;
			else
				res = true;
		} else
			res = false;
		log("get res:" + res + " possible:" + t9possible + " mode:" + t9mode);
		return res;
	}

	/**
	 * Stores 1 or 0, the values getT9Mode distinguishes; commit() applies the edit before
	 * returning.
	 */
	public static void setT9Mode(boolean val) {
		if (prefs == null && service != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
		if (prefs != null) {
			prefs.edit().putInt("t9mode", val ? 1 : 0).commit();
		}
		log("setT9Mode " + (val ? 1 : 0));
	}

	public static void setWCL(Object o) {
		if (o != null)
			lastWCL = o.toString();
		else
			lastWCL = null;
	}

	public static void clearWCL() {
		lastWCL = null;
	}

	/*
	 * Returns the given default if set, otherwise the pos-th "|"-separated
	 * field of the last WCL, or null.
	 */
	public static String getWCL(int pos, String mark) {
		if (mark != null)
			return mark;
		if (lastWCL == null)
			return null;
		try {
			// split takes a regex, so the pipe is escaped; an out-of-range pos throws, is logged,
			// and yields null. For example, "a|b|c" with pos 1 gives "b".
			String[] arr = lastWCL.split("\\|");
			return arr[pos];
		} catch (Exception e) {
			log("getWCL failed: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Upper-cases only the first character, and only when the caps mode for inputType is positive;
	 * "hello" becomes "Hello" and the rest is left alone.
	 */
	public static String fixVoiceText(String text) {
		if (text == null || text.length() == 0)
			return text;
		int cap = getCursorCapsMode(inputType);
		if (cap > 0) {
			Character c = Character.toUpperCase(text.charAt(0));
			if (text.length() == 1)
				return c.toString();
			else
				return c.toString() + text.substring(1);
		}
		return text;
	}

	/**
	 * Decides from the characters around the cursor. With both predict flags off, prediction
	 * starts only when the character before is missing or not a letter or digit. Otherwise, a
	 * cursor right after a word ("ab|") needs predictAfterWords, one inside a word ("a|b") needs
	 * predictInWords, and any other position, such as "|ab", always starts prediction.
	 */
	public static boolean startPrediction(KeyEvent ke) {
		boolean res;
		if (disablePrediction)
			res = false;
		else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
				&& (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
			// no prediction in password fields
			res = false;
		} else {
			if (!predictInWords && !predictAfterWords) {
				CharSequence before = getTextBeforeCursor(1);
				if (before == null || before.length() == 0)
					res = true;
				else {
					char c = before.charAt(0);
					if (Character.isLetterOrDigit(c))
						res = false;
					else
						res = true;
				}
			} else {
				CharSequence before = getTextBeforeCursor(1);
				CharSequence after = getTextAfterCursor(1);
				if (before == null)
					before = "";
				if (after == null)
					after = "";

				boolean hasBefore = before.length() > 0
						&& Character.isLetterOrDigit(before.charAt(0));
				boolean hasAfter = after.length() > 0
						&& Character.isLetterOrDigit(after.charAt(0));

				boolean isAfterWord = hasBefore && !hasAfter;
				boolean isInsideWord = hasBefore && hasAfter;
				if (!isAfterWord && !isInsideWord)
					res = true;
				else if (predictInWords && isInsideWord)
					res = true;
				else if (isAfterWord && predictAfterWords)
					res = true;
				else
					res = false;
			}
		}
		return res;
	}

	/**
	 * Filters text if replaceChars is true
	 */
	public static void setComposingText(CharSequence text, int newCursorPosition) {
		if (replaceChars) {
			text = removeForbiddenChars(text);
		}
		if (service == null) {
			log("setComposingText: service is null");
			return;
		}
		final InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("setComposingText: connection is null");
			return;
		}
		// The composing flag is set only for non-empty text; commitText's spacing rules read it.
		composing = text.length() > 0;
		connection.setComposingText(text, 1);
	}

	/**
	 * Checks only the final character, so "!" gives true but ", " ends in a space and gives false.
	 */
	public static boolean lastCommitWasSeparator() {
		if (lastCommit == null || lastCommit.length() == 0)
			return false;
		return separators.indexOf(lastCommit.charAt(lastCommit.length() - 1)) > -1;
	}

	public static void insertSpace() {
		if (service == null) {
			log("insertSpace: service is null");
			return;
		}
		final InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("insertSpace: connection is null");
			return;
		}
		// Finishing first keeps any composing text in place; otherwise the committed space would
		// replace it.
		connection.finishComposingText();
		connection.commitText(" ", 1);
	}

	public static void commitText(CharSequence text) {
		commitText(text, 1);
	}

	/**
	 * Only a String or SpannableStringBuilder is rewritten; any other CharSequence comes back
	 * unchanged. Each character is lower-cased for lookup and upper-cased again after replacement
	 * if it was upper case, so with forbidden "a" and replacement "b", "Aa" becomes "Bb".
	 */
	public static CharSequence removeForbiddenChars(CharSequence text) {
		char[] chars = null;
		SpannableStringBuilder ssb = null;
		if (text instanceof String)
			chars = ((String) text).toCharArray();
		else if (text instanceof SpannableStringBuilder) {
			char[] c = new char[text.length()];
			ssb = (SpannableStringBuilder) text;
			chars = ssb.toString().toCharArray();
		}
		if (chars == null)
			return text;
		boolean replaced = false;
		for (int i = 0; i < chars.length; i++) {
			boolean upper = Character.isUpperCase(chars[i]);
			char lower = Character.toLowerCase(chars[i]);
			int oi = forbiddenChars.indexOf(lower);
			if (oi >= 0) {
				// keep the case of the replaced char
				chars[i] = upper ? Character
						.toUpperCase(replacementChars.charAt(oi)) : replacementChars
						.charAt(oi);
				replaced = true;
			}
		}
		// When nothing matched, the original object is returned as it was.
		if (replaced) {
			if (ssb != null) {
				Object[] c = ssb.getSpans(0, ssb.length(), Object.class);
				ssb.replace(ssb.getSpanStart(c[0]), ssb.getSpanEnd(c[0]), new String(chars));
				text = ssb;
			} else
				text = new String(chars);
		}
		return text;
	}

	/**
	 * Posts message 3 with the view to eventHandler after 200 ms.
	 */
	public static void showKb(View view) {
		Message mess = Message.obtain(eventHandler, 3, view);
		eventHandler.sendMessageDelayed(mess, 200);
	}
	
	/**
	 * Stores the last selection indices and, when the last commit was empty,
	 * remembers the selection start as the start of a new word.
	 */
	public static void setSelection(int selStart, int selEnd) {
		lastSelStart = selStart;
		lastSelEnd = selEnd;
		// Also skips recording while a word insertion is pending, in the keyboard's own package,
		// or when isWebEdit reports true.
		if (insertWordPending || isOwnPackage || !lastCommitWasEmpty || isWebEdit())
			return;
		newWordStart = selStart;
		
	}

	/**
	 * insertWordPending is set before posting, so selection updates that arrive during the 200 ms
	 * delay cannot overwrite newWordStart.
	 */
	public static void insertNewWord(String word) {
		insertWordPending = true;
		Message mess = Message.obtain(eventHandler, 1, word);
		eventHandler.sendMessageDelayed(mess, 200);
	}

	/**
	 * Posts the same message code as insertNewWord, with an empty word.
	 */
	public static void insertWordCancel() {
		insertWordPending = true;
		Message mess = Message.obtain(eventHandler, 1, "");
		eventHandler.sendMessageDelayed(mess, 200);
	}

	/**
	 * Without a service or connection, the spacing, timing and comma state is reset the same way
	 * commitText resets it.
	 */
	public static void setEditSelection(int start, int end) {
		if (service == null) {
			log("setSelection: service is null");
			composing = false;
			lastCommitAppendedSpace = false;
			lastSpaceTime = 0;
			lastCommaTime = 0;
			commaCount = 0;
			return;
		}
		final InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("setEditSelection: connection is null");
			composing = false;
			lastCommitAppendedSpace = false;
			lastSpaceTime = 0;
			lastCommaTime = 0;
			commaCount = 0;
			return;
		}
		try {
			connection.setSelection(start, end);
		} catch (Exception e) {
			log("setEditSelection fail: "+e.toString());
		}
	}

	/**
	 * Commits text and handles spacing in one batch edit: it may turn a quick second space into ".
	 * ", run the triple-comma gesture, add a space after words, separators or smileys, or remove
	 * an earlier added space before punctuation. It then updates the timing, comma and selection
	 * state that the next call reads.
	 */
	public static void commitText(CharSequence text, int newCursorPosition) {
		if (service == null) {
			log("commitText: service is null");
			composing = false;
			lastCommitAppendedSpace = false;
			lastSpaceTime = 0;
			lastCommaTime = 0;
			commaCount = 0;
			return;
		}
		final InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("commitText: connection is null");
			composing = false;
			lastCommitAppendedSpace = false;
			lastSpaceTime = 0;
			lastCommaTime = 0;
			commaCount = 0;
			return;
		}

		if (replaceChars) {
			text = removeForbiddenChars(text);
		}

		// t keeps the typed text for the rules below, even after text is emptied in the period
		// case.
		String t = text.toString();
		boolean appendSpace = false;
		boolean deleteSpace = false;
		boolean appendPeriod = false;
		// a second space soon after a word turns into ". "
		if (insertPeriod && t.equals(" ")) {
			// Within 2 s of a commit that ended in a space, with a letter or digit and a space
			// before the cursor, the new space becomes a period: "word " followed by " " deletes
			// the space and commits ". ", giving "word. ".
			if (SystemClock.uptimeMillis() - lastSpaceTime < 2000) {
				CharSequence ss = getTextBeforeCursor(2);
				String s = (ss == null ? "" : ss.toString());
				if (s.length() >= 2 && s.charAt(s.length() - 1) == ' '
						&& Character.isLetterOrDigit(s.charAt(s.length() - 2))) {
					appendPeriod = true;
					deleteSpace = true;
					text = "";
					log("setting appendPeriod lastCommitAppendedSpace=" + lastCommitAppendedSpace);
				}
			}
		}

		// a third comma in quick succession triggers the configured gesture
		if (tripleComma > 0 && commaCount >= 2 && t.trim().endsWith(",")) {
			if (SystemClock.uptimeMillis() - lastCommaTime < 1000) {
				lastCommaTime = 0;
				commaCount = appendPeriod ? 1 : 0;
				appendPeriod = false;
				connection.beginBatchEdit();
				deleteCommas(2);
				performGesture(tripleComma);
				connection.endBatchEdit();
				return;
			}
		}

		// The spacing rules apply only when insertSpace is on and no period replacement is
		// pending.
		if (insertSpace && !appendPeriod) {
			// A single separator character, ignoring surrounding spaces, so ", " also counts.
			boolean isSeparator = t.trim().length() == 1 && separators.contains(t.trim());
			if (composing && !isSeparator) {
				// Text that already ends in a space needs no extra space, only the flag; empty
				// text clears the flag.
				if (t.length() == 0 || t.endsWith(" ")) {
					if (t.endsWith(" "))
						lastCommitAppendedSpace = true;
					else
						lastCommitAppendedSpace = false;
				} else {
					// Text ending in a letter depends on insertSpaceAfterWord, and text ending in
					// a separator depends on insertSpaceAfterSeparator.
					int ii = separators.indexOf(t.charAt(t.length() - 1));
					if ((ii < 0 && insertSpaceAfterWord)
							|| (ii >= 0 && insertSpaceAfterSeparator)) {
						appendSpace = true;
						lastCommitAppendedSpace = true;
					}
				}
			} else if (isSeparator && lastCommitAppendedSpace) {
				// A separator after an added space pulls that space back, so "word " followed by
				// "." gives "word. "; with currentLang 1, the frenchSeparators characters keep the
				// space before them.
				if (currentLang != 1)
					deleteSpace = true;
				else {
					String f = t.trim();
					if (f.length() == 1 && frenchSeparators.contains(f)) {
						deleteSpace = false;
					} else
						deleteSpace = true;
				}
				// The space moves to after the separator unless the text already carries one.
				if (!t.endsWith(" "))
					appendSpace = true;
			} else if (isSeparator && insertSpaceAfterSeparator) {
				// ". " already ends in a space, so nothing is added.
				if (insertPeriod && t.equals(". "))
					; //ok..
				else
					appendSpace = true;
				lastCommitAppendedSpace = true;
			} else if (insertSpaceAfterSmiley && isSmiley(t)) {
				appendSpace = true;
				lastCommitAppendedSpace = true;
			} else {
				lastCommitAppendedSpace = false;
			}
			// The first commit after voice input clears the flag; if that commit is a lone space,
			// nothing is committed.
			if (voiceInserted) {
				voiceInserted = false;
				if (t.equals(" "))
					return;
			}
		}

		if (appendSpace && (t.length() == 1 && noSpaceAfter.contains(t))) {
			appendSpace = false;
			lastCommitAppendedSpace = false;
		}

		// A closing bracket always removes a space before it, even when insertSpace is off.
		if (t.equals(")") || t.equals(") "))
			deleteSpace = true;

		// Batching delivers the deletions, the commit and the cap check to the editor as one
		// change.
		connection.beginBatchEdit();
		// Emptying the composing region first leaves the committed text, not composing text, just
		// before the cursor for deleteLastIfSpace.
		if (composing && deleteSpace)
			connection.setComposingText("", 1);
		composing = false;
		if (deleteSpace)
			deleteLastIfSpace();
		lastCommit = text;
		// Only a commit ending in a space opens the 2 s double-space window.
		if (insertPeriod && t.endsWith(" "))
			lastSpaceTime = SystemClock.uptimeMillis();
		else
			lastSpaceTime = 0;

		// A comma more than 1 s after the previous one resets the count and is not itself counted.
		// For example, commas at 0 ms and 400 ms give a count of 2, and a third before 1400 ms
		// runs the gesture.
		if (tripleComma > 0 && t.trim().endsWith(",")) {
			if (commaCount != 0
					&& SystemClock.uptimeMillis() - lastCommaTime >= 1000) {
				lastCommaTime = 0;
				commaCount = 0;
			} else {
				commaCount += 1;
				lastCommaTime = SystemClock.uptimeMillis();
			}
		} else {
			lastCommaTime = 0;
			commaCount = 0;
		}

		boolean forceCap = false;
		String t2 = text.toString();
		// Only a separator in the text itself, not an added space or period, asks for the auto-cap
		// check.
		if (t2.length() > 0 && separators.indexOf(t2.charAt(t2.length() - 1)) >= 0)
			forceCap = true;
		// Passed as newCursorPosition: 1 puts the cursor right after the text, and 2 puts it one
		// character further.
		int pos = 1;

		if (appendSpace && !appendPeriod) {
			CharSequence ss = getTextAfterCursor(appendSpace ? 1 : 0);
			// An existing following space is reused by moving the cursor past it; "word| next"
			// commits "word" with pos 2, so the cursor lands after the space.
			if (ss != null && ss.length() == 1 && ss.charAt(0) == ' ') {
				// a space already follows, just move the cursor past it
				pos = pos + 1;
			} else {
				t2 += " ";
				lastCommit = " ";
				lastCommitAppendedSpace = true;
				lastSpaceTime = SystemClock.uptimeMillis();
			}
		}
		if (appendPeriod) {
			String s = ". ";
			t2 += s;
			lastCommit = s;
			lastCommitAppendedSpace = false;
		}

		// The selection fields advance by the committed length without waiting for setSelection;
		// "hi" plus an added space moves both by 3.
		int len = (t2 == null ? 0 : t2.length());
		// A non-empty commit stops setSelection from recording the next selection start as
		// newWordStart.
		lastCommitWasEmpty = (len == 0);
		lastSelStart = lastSelStart + len;
		lastSelEnd = lastSelEnd + len;

		connection.commitText(t2, pos);

		// Runs inside the batch after the commit, so the check sees the separator already in the
		// text.
		if (forceCap && !noAutoCap)
			forceAutoCapCheck();

		connection.endBatchEdit();
	}

	public static void onFinishInput() {
		// An added space still before the cursor is removed when input finishes.
		if (lastCommitAppendedSpace) {
			deleteLastIfSpace();
		}
	}

	/**
	 * Deletes the character before the cursor only if it is exactly one space, and returns whether
	 * it did; a missing service, connection or text returns false.
	 */
	public static boolean deleteLastIfSpace() {
		if (service == null) {
			log("deleteLastIfSpace: service is null");
			return false;
		}
		final InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("deleteLastIfSpace: connection is null");
			return false;
		}
		CharSequence s2 = connection.getTextBeforeCursor(1, 0);
		if (s2 == null)
			return false;
		String s = s2.toString();
		if (s == null)
			return false;
		if (s.equals(" ")) {
			connection.deleteSurroundingText(1, 0);
			return true;
		}
		return false;
	}
	
}
