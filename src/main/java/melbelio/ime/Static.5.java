/*
 * Holds static state and helpers that an input method service uses to edit the focused field
 * through its current InputConnection. The word and sentence helpers read text around the cursor
 * and count characters with a letter-or-digit scan. They then either move the selection or delete
 * that many characters, and ask the host keyboard by reflection to recheck auto-capitalization.
 * Key-sending methods reset the commit-tracking fields (lastCommit, space and comma times,
 * commaCount) so later commit logic starts fresh. Volume keys can be remapped to cursor moves,
 * arrow keys or language switching; hwKeyDown records in downHandled whether hwKeyUp must consume
 * the matching release.
 */
package melbelio.ime;

import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Static {

	/**
	 * Every editor helper reads the current InputConnection from this service; while it is null
	 * they log and return false, 0, an empty string or nothing.
	 */
	public static HTCIMEService service;
	public static int inputType;
	public static boolean altSymb, hasVolumeAction, insertSpace, composing,
			forceAction, shiftEnter;
	/**
	 * Cleared by the delete helpers and set to true by the no-argument finishComposingText.
	 */
	static boolean voiceInserted;
	public static String volumeKeys;
	public static int lastO;
	/**
	 * Receiver of the reflective calls in forceAutoCapCheck and setIMECapMode.
	 */
	public static Object sipObj = null;
	/**
	 * Characters that end a sentence for deleteLastSentence.
	 */
	public static String separators = ".,;:!?";
	
	public static CharSequence lastCommit;
    public static boolean lastCommitAppendedSpace;
    public static long lastSpaceTime = 0, lastCommaTime = 0;
    public static int commaCount = 0;
    /**
     * Locally tracked cursor, used as the base for word moves and volume-key moves; the simulated
     * delete key lowers it by one, clamped at 0.
     */
    public static int lastSelStart = 0, lastSelEnd = 0;

	/**
	 * Moves the cursor to just past the first space that follows a letter or digit, within the
	 * next 1000 characters. For "  ab cd" the loop counts two spaces, a, b and the space, so
	 * delete = 5 and the cursor goes to lastSelStart + 5. With no such space it goes to the end of
	 * the fetched text.
	 */
	public static void moveAfterWord() {
		if (service == null) {
			log("moveAfterWord: service is null");
			return;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("moveAfterWord: connection is null");
			return;
		}

		// Commits any composition and tells the current input method object to finish input, so
		// the move does not leave a stale composition behind; failures are only logged.
		if (composing) {
			try {
				finishComposingText(false);
				Object data = service.getClass().getField("mData").get(service);
				Object im = data.getClass().getField("mCurrIM").get(data);
				im.getClass().getMethod("finishInput", (Class[]) null)
						.invoke(im, (Object[]) null);
			} catch (Exception ex) {
				log("clear xt9 fail: " + ex.toString());
			}
		}

		CharSequence next = connection.getTextAfterCursor(1000, 0);

		if (next == null) {
			return;
		}

		char[] seq = next.toString().toCharArray();
		if (seq == null || seq.length < 1) {
			return;
		}

		boolean f = false;
		int delete = 0;
		// The count includes the stopping space, so the cursor lands after it rather than before
		// it.
		for (int i = 0; i < seq.length; i++) {
			delete++;
			f |= Character.isLetterOrDigit(seq[i]);
			if (seq[i] == ' ' && f)
				break;
		}

		if (delete > 0) {
			// Both selection setters run inside one batch edit, so the editor applies them as a
			// single change.
			connection.beginBatchEdit();
			final int sel = Math.max(lastSelStart + delete, 0);
			setSelection(sel, sel);
			setEditSelection(sel, sel);
			connection.endBatchEdit();
			forceAutoCapCheck();
		}
	}

	/**
	 * Moves the cursor back to the start of the previous word. Reading backward, non-letters are
	 * skipped until a letter or digit is seen, and the first non-letter after that stops the scan.
	 * For "foo bar" the scan counts r, a, b and stops at the space, so delete = 3. A space also
	 * stops the scan when the character counted just before it was not a space: for "x; ;" it
	 * counts only the last ';'.
	 */
	public static void moveBeforeWord() {
		if (service == null) {
			log("moveBeforeWord: service is null");
			return;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("moveBeforeWord: connection is null");
			return;
		}

		if (composing) {
			try {
				finishComposingText(false);
				Object data = service.getClass().getField("mData").get(service);
				Object im = data.getClass().getField("mCurrIM").get(data);
				im.getClass().getMethod("finishInput", (Class[]) null)
						.invoke(im, (Object[]) null);
			} catch (Exception ex) {
				log("clear xt9 fail: " + ex.toString());
			}
		}

		CharSequence next = connection.getTextBeforeCursor(1000, 0);

		if (next == null) {
			return;
		}

		char[] seq = next.toString().toCharArray();

		boolean s = false, f = false;
		int delete = 0;
		for (int i = seq.length - 1; i >= 0; i--) {
			if (!Character.isLetterOrDigit(seq[i])) {
				if (f || (seq[i] == ' ' && s))
					break;
			} else {
				f = true;
			}
			s = seq[i] != ' ';
			delete++;
		}

		if (delete > 0) {
			connection.beginBatchEdit();
			// Clamped at 0 in case lastSelStart is behind the real text.
			final int sel = Math.max(lastSelStart - delete, 0);
			setSelection(sel, sel);
			setEditSelection(sel, sel);
			connection.endBatchEdit();
			forceAutoCapCheck();
		}
	}

	/**
	 * While composing, only the composition is cleared (input method finished, composing text set
	 * to empty) and the method returns without touching committed text. Otherwise it runs the same
	 * backward scan as moveBeforeWord over at most 100 characters and deletes the counted
	 * characters.
	 */
	public static void deleteLastWord() {
		if (service == null) {
			log("deleteLastWord: service is null");
			return;
		}

		voiceInserted = false;
		
		if (composing) {
			try {
				Object data = service.getClass().getField("mData").get(service);
				Object im = data.getClass().getField("mCurrIM").get(data);
				im.getClass().getMethod("finishInput", (Class[]) null)
						.invoke(im, (Object[]) null);
				setComposingText("", 1);
			} catch (Exception ex) {
				log("clear xt9 fail: " + ex.toString());
			}
			forceAutoCapCheck();
			return;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("deleteLastWord: connection is null");
			return;
		}

		CharSequence cs = connection.getTextBeforeCursor(100, 0);

		if (cs == null)
			return;

		char[] seq = cs.toString().toCharArray();
		if (seq == null || seq.length < 1) {
			return;
		}

		boolean s = false, f = false;
		int delete = 0;
		for (int i = seq.length - 1; i >= 0; i--) {
			if (!Character.isLetterOrDigit(seq[i])) {
				if (f || (seq[i] == ' ' && s))
					break;
			} else {
				f = true;
			}
			s = seq[i] != ' ';
			delete++;
		}

		if (delete > 0) {
			connection.deleteSurroundingText(delete, 0);
		}
		forceAutoCapCheck();
	}
	
	/**
	 * Deletes back to the previous sentence end within 1000 characters. Unlike deleteLastWord, it
	 * goes on to delete committed text after clearing a composition.
	 */
	public static void deleteLastSentence() {
		if (service == null) {
			log("deleteLastSentence: service is null");
			return;
		}

		voiceInserted = false;
		
		if (composing) {
			try {
				Object data = service.getClass().getField("mData").get(service);
				Object im = data.getClass().getField("mCurrIM").get(data);
				im.getClass().getMethod("finishInput", (Class[]) null)
						.invoke(im, (Object[]) null);
				setComposingText("", 1);
			} catch (Exception ex) {
				log("clear xt9 fail: " + ex.toString());
			}
		}
		
		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("deleteLastSentence: connection is null");
			return;
		}

		CharSequence cs = connection.getTextBeforeCursor(1000, 0);

		if (cs == null)
			return;

		char[] seq = cs.toString().toCharArray();
		if (seq == null || seq.length < 1) {
			return;
		}
		
		boolean f = false;
		int delete = 0;
		String breakers = separators;
		for (int i = seq.length - 1; i >= 0; i--) {
			// A newline or separator ends the scan only after a letter or digit was counted, so
			// trailing punctuation is deleted along with the sentence. For "Hi. Go now" the scan
			// counts "Go now" and the space (7), hits '.', and because the next character is a
			// space it drops to 6, leaving "Hi. ".
			if ((seq[i] == '\n' || breakers.indexOf(seq[i]) > -1) && f) {
				if (i < seq.length - 1 && seq[i+1] == ' ')
					delete--;
				break;
			}
			f |= Character.isLetterOrDigit(seq[i]);
			delete++;			
		}

		if (delete > 0) {
			connection.deleteSurroundingText(delete, 0);
		}
		forceAutoCapCheck();
	}

	/**
	 * Removes the trailing run of spaces and commas in the last 6 characters, stopping once
	 * commaCount commas are gone. The parameter shadows the static field of the same name.
	 */
	public static void deleteCommas(int commaCount) {
		if (service == null) {
			log("deleteCommas: service is null");
			return;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("deleteCommas: connection is null");
			return;
		}

		CharSequence cs = connection.getTextBeforeCursor(6, 0);

		if (cs == null)
			return;

		char[] seq = cs.toString().toCharArray();
		if (seq == null || seq.length < 1) {
			return;
		}

		// strip trailing spaces and commas until the requested number of commas is removed
		int delete = 0;
		int found = 0;
		// For "a, ," with commaCount 2, the loop counts ',', ' ', ',' and deletes 3. With
		// commaCount 0 it stops after the first space or comma, because found >= 0 already holds.
		for (int i = seq.length - 1; i >= 0 && (seq[i] == ' ' || seq[i] == ','); i--) {
			delete++;
			if (seq[i] == ',')
				found++;
			if (found >= commaCount)
				break;
		}

		if (delete > 0) {
			connection.deleteSurroundingText(delete, 0);
		}
	}

	/**
	 * True only for the text class with the web-edit-text variation; forceAutoCapCheck uses it to
	 * decide whether to notify sipObj.
	 */
	public static boolean isWebEdit() {
		return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
				&& (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
	}

	/**
	 * Sets a static flag on the host keyboard's data class so auto-capitalization is re-evaluated.
	 * In web edit fields it also calls onCursorChanged on sipObj. Any reflection failure,
	 * including a missing class, is logged and ignored.
	 */
	static public void forceAutoCapCheck() {
		try {
			Class<?> cls = Class.forName("com.htc.android.htcime.HTCIMMData");
			cls.getField("mForceAutoCapCheck").setBoolean(null, true);
			if (isWebEdit()) {
				Method check = sipObj.getClass().getMethod("onCursorChanged", (Class[]) null);
				check.invoke(sipObj, (Object[]) null);
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Applies the caps mode on sipObj, then raises the same recheck flag as forceAutoCapCheck; the
	 * flag is not set if the first call throws.
	 */
	static public void setIMECapMode(int mode, boolean auto) {
		try {
			Method setMode = sipObj.getClass().getMethod("setIMECapMode",
					new Class[] { Integer.TYPE, Boolean.TYPE });
			setMode.invoke(sipObj, new Object[] { new Integer(mode),
					new Boolean(auto) });
			Class<?> cls = Class.forName("com.htc.android.htcime.HTCIMMData");
			cls.getField("mForceAutoCapCheck").setBoolean(null, true);
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Returns 0 (no caps modes) when there is no service or connection.
	 */
	static public int getCursorCapsMode(int reqModes) {
		if (service == null) {
			log("getCursorCapsMode: service is null");
			return 0;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("getCursorCapsMode: connection is null");
			return 0;
		}

		return connection.getCursorCapsMode(reqModes);
	}

	static public boolean deleteSurroundingText(int left, int right) {
		if (service == null) {
			log("deleteSurroundingText: service is null");
			return false;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("deleteSurroundingText: connection is null");
			return false;
		}

		return connection.deleteSurroundingText(left, right);
	}

	/**
	 * Marks voiceInserted before finishing the composition.
	 */
	static public boolean finishComposingText() {
		voiceInserted = true;
		return finishComposingText(false);
	}
	
	static public boolean finishComposingText(boolean voice) {
		// Cleared before the null checks, so the local composing state resets even when nothing
		// reaches the editor.
		composing = false;

		if (service == null) {
			log("finishComposingText: service is null");
			return false;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("finishComposingText: connection is null");
			return false;
		}

		return connection.finishComposingText();
	}

	/**
	 * The flags argument is dropped; the delegate always requests plain text with flags 0.
	 */
	static public CharSequence getTextBeforeCursor(int i, int flags) {
		return getTextBeforeCursor(i);
	}

	/**
	 * Returns an empty string when there is no service or connection, or when the call throws;
	 * otherwise it returns whatever the connection returns.
	 */
	static public CharSequence getTextBeforeCursor(int i) {
		if (service == null) {
			log("getTextBeforeCursor: service is null");
			return "";
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("getTextBeforeCursor: connection is null");
			return "";
		}

		CharSequence cs = "";
		try {
			cs = connection.getTextBeforeCursor(i, 0);
		} catch (Exception ex) {
			log("getTextBeforeCursor exception:" + ex.toString());
		}

		return cs;
	}

	static public CharSequence getTextAfterCursor(int i) {
		if (service == null) {
			log("getTextAfterCursor: service is null");
			return "";
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("getTextAfterCursor: connection is null");
			return "";
		}

		CharSequence cs = "";
		try {
			cs = connection.getTextAfterCursor(i, 0);
		} catch (Exception ex) {
			log("getTextAfterCursor exception:" + ex.toString());
		}

		return cs;
	}

	static public boolean isPeriod(char c) {
		return c == '.';
	}

	/**
	 * Clears the commit-tracking state before the null checks, so it is reset even if the event
	 * cannot be delivered.
	 */
	static public boolean sendKeyEvent(KeyEvent event) {
		composing = false;
		lastCommitAppendedSpace = false;
		lastCommit = "";
		lastSpaceTime = 0;
		lastCommaTime = 0;
		commaCount = 0;

		if (service == null) {
			log("sendKeyEvent: service is null");
			return false;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("sendKeyEvent: connection is null");
			return false;
		}

		return connection.sendKeyEvent(event);
	}

	/**
	 * Sends only a down event, marked as coming from a soft keyboard. For delete, the tracked
	 * cursor moves back one (clamped at 0) to stay in step with the editor.
	 */
	public static void sendSimKeyEventDown(int keyCode) {
		composing = false;
		lastCommitAppendedSpace = false;
		lastCommit = "";
		lastSpaceTime = 0;
		lastCommaTime = 0;
		commaCount = 0;
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD|KeyEvent.FLAG_KEEP_TOUCH_MODE);
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			lastSelStart = Math.max(lastSelStart - 1, 0);
			lastSelEnd = lastSelStart;
		}
		sendKeyEvent(down);
	}

	/**
	 * Sends a full key press. The finally block resets commit tracking on every path, including
	 * the early returns.
	 */
	public static void sendSimKeyEvent(int keyCode) {
		if (service == null) {
			log("sendSimKeyEvent: service is null");
			composing = false;
			lastCommitAppendedSpace = false;
			lastCommit = "";
			lastSpaceTime = 0;
			lastCommaTime = 0;
			commaCount = 0;
			return;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("sendSimKeyEvent: connection is null");
			composing = false;
			lastCommitAppendedSpace = false;
			lastCommit = "";
			lastSpaceTime = 0;
			lastCommaTime = 0;
			commaCount = 0;
			return;
		}

		try {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// Before Enter, calls deleteLastIfSpace when auto-spacing is on and the last
				// commit appended a space.
				if (insertSpace && lastCommitAppendedSpace)
					deleteLastIfSpace();
				// Enter handling order: shiftEnter sends a shifted Enter down event; forceAction
				// always sends the editor action; otherwise a plain Enter is sent only when
				// sendDefaultEditorAction(true) returns false.
				if (shiftEnter) {
					long now = SystemClock.uptimeMillis();
					KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_SHIFT_ON, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD|KeyEvent.FLAG_KEEP_TOUCH_MODE);
					sendKeyEvent(down);
					return;
				}
				if (forceAction) {
					service.sendDefaultEditorAction(false);
					return;
				}
				if (service.sendDefaultEditorAction(true))
					return;
			}
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				lastSelStart = Math.max(lastSelStart - 1, 0);
				lastSelEnd = lastSelStart;
			}
			service.sendDownUpKeyEvents(keyCode);
		} finally {
			composing = false;
			lastCommitAppendedSpace = false;
			lastCommit = "";
			lastSpaceTime = 0;
			lastCommaTime = 0;
			commaCount = 0;
		}
	}

	/**
	 * Resets commit tracking before committing the completion, whether or not a connection exists.
	 */
	static public boolean commitCompletion(CompletionInfo completion) {
		composing = false;
		lastCommitAppendedSpace = false;
		lastCommit = "";
		lastSpaceTime = 0;
		lastCommaTime = 0;
		commaCount = 0;

		if (service == null) {
			log("commitCompletion: service is null");
			return false;
		}

		InputConnection connection = service.getCurrentInputConnection();
		if (connection == null) {
			log("commitCompletion: connection is null");
			return false;
		}

		return connection.commitCompletion(completion);
	}

	public static boolean isInputViewShown() {
		if (service == null)
			return false;
		return service.isInputViewShown();
	}
	
	/**
	 * Moves one position left of the tracked cursor, clamped at 0, without reading the editor
	 * text.
	 */
	private static void cursorLeft() {
		int sel = Math.max(0, lastSelStart - 1);
		setEditSelection(sel, sel);
		forceAutoCapCheck();
	}

	/**
	 * Moves one position right of the tracked cursor.
	 */
	private static void cursorRight() {
		int sel = lastSelStart + 1;
		setEditSelection(sel, sel);
		forceAutoCapCheck();
	}
	
	/**
	 * Same composition-clearing sequence as the word-move helpers; it does nothing when not
	 * composing.
	 */
	private static void clearXT9() {
		if (composing) {
			try {
				finishComposingText(false);
				Object data = service.getClass().getField("mData").get(service);
				Object im = data.getClass().getField("mCurrIM").get(data);
				im.getClass().getMethod("finishInput", (Class[]) null)
						.invoke(im, (Object[]) null);
			} catch (Exception ex) {
				log("clear xt9 fail: " + ex.toString());
			}
		}
	}
	
	/**
	 * downHandled links hwKeyDown to hwKeyUp; both flags are cleared at the start of every
	 * hwKeyDown.
	 */
	public static boolean backHandled = false, downHandled = false;
	
	public static void setBackHandled() {
		backHandled = true;
	}

	/**
	 * Acts only when volume actions are enabled, the input view is shown and a service exists; it
	 * returns true to consume the key.
	 */
	public static boolean hwKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		backHandled = false;
		downHandled = false;
		if (hasVolumeAction && isInputViewShown() && service != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (volumeKeys.equals("move")) {
					// In portrait, volume up moves right and volume down moves left; other
					// orientations swap them.
					if (lastO == Configuration.ORIENTATION_PORTRAIT) {
						cursorRight();
					} else {
						cursorLeft();
					}
					ret = downHandled = true;
				} else if (volumeKeys.equals("arrow")) {
					// Rewrites the event as a DPAD arrow, keeping its times, action, repeat count,
					// meta state and flags. The composition is finished only on the first press,
					// not on auto-repeats.
					KeyEvent arrow = new KeyEvent(event.getDownTime(),
							event.getEventTime(), event.getAction(),
							KeyEvent.KEYCODE_DPAD_UP, event.getRepeatCount(),
							event.getMetaState());
					arrow = KeyEvent.changeFlags(arrow, event.getFlags());
					if (event.getRepeatCount() == 0) {
						clearXT9();
					}
					sendKeyEvent(arrow);
					ret = downHandled = true;
				} else if (volumeKeys.equals("lang")) {
					// Repeats are consumed too, but only the first press switches language.
					ret = downHandled = true;
					if (event.getRepeatCount() == 0) {
						changeLanguage(PrefsLang.getNextLanguage(service));
					}
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (volumeKeys.equals("move")) {
					if (lastO == Configuration.ORIENTATION_PORTRAIT) {
						cursorLeft();
					} else {
						cursorRight();
					}
					ret = downHandled = true;
				} else if (volumeKeys.equals("arrow")) {
					KeyEvent arrow = new KeyEvent(event.getDownTime(),
							event.getEventTime(), event.getAction(),
							KeyEvent.KEYCODE_DPAD_DOWN, event.getRepeatCount(),
							event.getMetaState());
					arrow = KeyEvent.changeFlags(arrow, event.getFlags());
					if (event.getRepeatCount() == 0) {
						clearXT9();
					}
					sendKeyEvent(arrow);
					ret = downHandled = true;
				} else if (volumeKeys.equals("lang")) {
					ret = downHandled = true;
					if (event.getRepeatCount() == 0) {
						changeLanguage(PrefsLang.getPreviousLanguage(service));
					}
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Consumes the release of any key whose press was handled, so a handled volume key's release
	 * is not passed on. In arrow mode it also sends the arrow's up event.
	 */
	public static boolean hwKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (downHandled) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (volumeKeys.equals("arrow")) {
					KeyEvent arrow = new KeyEvent(event.getDownTime(),
							event.getEventTime(), event.getAction(),
							KeyEvent.KEYCODE_DPAD_UP, event.getRepeatCount(),
							event.getMetaState());
					sendKeyEvent(KeyEvent.changeFlags(arrow, event.getFlags()));
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (volumeKeys.equals("arrow")) {
					KeyEvent arrow = new KeyEvent(event.getDownTime(),
							event.getEventTime(), event.getAction(),
							KeyEvent.KEYCODE_DPAD_DOWN, event.getRepeatCount(),
							event.getMetaState());
					sendKeyEvent(KeyEvent.changeFlags(arrow, event.getFlags()));
				}
				break;
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Keyboard object whose key codes fill hwKeys; hwKeys index i matches key i of that keyboard.
	 */
	public static Object hwKBObj;
	public static ArrayList<Integer> hwKeys;

	public static void setHWKBObj(Object obj) {
		hwKBObj = obj;
	}

	/**
	 * Finds getKeyboard, then getKeys on the result, by name via reflection and passes the key
	 * list to setHWKeys. It stops after the first getKeyboard match even if getKeys is not found.
	 */
	public static void hwKBStartInput() {
		try {
			for (Method m : hwKBObj.getClass().getMethods()) {
				if (m.getName().equals("getKeyboard")) {
					Object keyboard = m.invoke(hwKBObj, (Object[])null);
					for (Method m1 : keyboard.getClass().getMethods()) {
						if (m1.getName().equals("getKeys")) {
							List l = (List) m1.invoke(keyboard, (Object[])null);
							setHWKeys(l);
							return;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			log("hwKBStartInput fail: " + e.toString());
		}
	}

	/**
	 * Stores the first code of each key, or 0 for a key without codes, keeping list order so the
	 * indexes match the keyboard's keys.
	 */
	public static void setHWKeys(List l) {
		hwKeys = new ArrayList<Integer>();
		for (int i = 0; i < l.size(); i++) {
			Object o = l.get(i);
			int[] c = getCodes(o);
			if (c != null && c.length > 0) {
				hwKeys.add(new Integer(c[0]));
			} else {
				hwKeys.add(new Integer(0));
			}
		}
	}

	/**
	 * Linear search for the first key whose stored code equals code; -1 if none matches.
	 */
	public static int getHWCharKeyIndex(int code) {
		int result = -1;
		for (int i = 0; i < hwKeys.size(); i++)
			if (hwKeys.get(i) == code) {
				result = i;
				break;
			}
		return result;
	}

	public static int getHWSpecialKeyIndex(int code) {
		int result = -1;
		// maps a hardware key code to the soft keyboard's key code
		int kle = -1000;
		// Codes not listed keep -1000, which normally matches no key, giving -1.
		switch (code) {
		case KeyEvent.KEYCODE_ENTER:
			kle = '\n';
			break;
		case KeyEvent.KEYCODE_COMMA:
			kle = ',';
			break;
		case KeyEvent.KEYCODE_PERIOD:
			kle = '.';
			break;
		case KeyEvent.KEYCODE_DEL:
			kle = Keyboard.KEYCODE_DELETE;
			break;
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			kle = Keyboard.KEYCODE_SHIFT;
			break;
		}
		for (int i = 0; i < hwKeys.size(); i++)
			if (hwKeys.get(i) == kle) {
				result = i;
				break;
			}
		return result;
	}

	/**
	 * With altSymb set, index 5 replaces whatever default is given.
	 */
	public static int getPortQwertySym(int defaultIndex) {
		if (altSymb)
			return 5;
		return defaultIndex;
	}

	/**
	 * With altSymb set, only index 3 is redirected to 5; all other indexes pass through.
	 */
	public static int checkAltSymb(int index) {
		if (altSymb && index == 3)
			return 5;
		return index;
	}

	/**
	 * Returns one of two fixed codes, depending on whether a particular widget class can be
	 * loaded; a load failure falls through to the second code.
	 */
	public static int getPhonePauseCode() {
		try {
			Class<?> cls = Class.forName("com.htc.widget.HtcListView");
			if (cls != null)
				return 0x0f000070;
		} catch (Exception ex) {
		}
		return 0x0f00002c;
	}

}
