/*
 * Holds process-wide state for an input method service: the active service and preferences, user
 * settings for swipes, sound, vibration, spacing and prediction, and bookkeeping about the last
 * commit and selection. setService must run before the handlers do real work, because they call
 * methods on service. setService also resets the commit state and records the configuration and
 * screen metrics. The gesture detector sorts flings into four directions and runs the gesture
 * assigned to that direction. When no gesture runs, it re-sends the held-back key press, and
 * eventHandler then delivers it. eventHandler runs UI work by message code, and fakeHWHandler
 * replays recorded key events.
 */
package melbelio.ime;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.htc.android.htcime.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class Static {
	public static final String tag = "HTC_IME_melbelio";
	/**
	 * Every helper works through this service; while it is null, text helpers log and return, and
	 * preference lookups use the passed Context or are skipped.
	 *
	 * Every editor helper reads the current InputConnection from this service; while it is null
	 * they log and return false, 0, an empty string or nothing.
	 *
	 * When this is null, modifyKeyLists keeps the current static flag values, and the clone step
	 * at the end fails on its drawable lookups.
	 */
	public static HTCIMEService service = null;
	/**
	 * Created lazily from service, and reused across calls once it is set.
	 *
	 * Cached preferences, filled by modifyKeyLists when service is set, or by exportSettings from
	 * its context when still null.
	 *
	 * Shared preferences for the keyboard. importSettings fills it from the context's default
	 * preferences when it is still null, so the importer also works if nothing else has assigned
	 * it yet.
	 */
	public static SharedPreferences prefs = null;
	
	/**
	 * Editor input-type bits. startPrediction masks them for class and variation, and fixVoiceText
	 * passes them to getCursorCapsMode.
	 */
	public static int inputType = 0;
	
	/**
	 * Filled by setService from the current Configuration: keyboard, keyboardHidden, orientation
	 * and hardKeyboardHidden. lastHKBH and lastCustomPositionOrientation also form part of the
	 * preference key built in message 4.
	 *
	 * restartEditor compares against lastO, lastKB and lastHKBH, and getCustomPosition builds
	 * lastHKBH into its preference key.
	 *
	 * Orientation value compared with o; getPaddingLeft and getPaddingRight cut padding to a third
	 * only when both equal 1.
	 */
	public static int lastKB = 0, lastKBH = 0, lastO = 0, lastHKBH = 0;
	/**
	 * String form of the last object given to setWCL; getWCL splits it on '|'.
	 */
	public static String lastWCL = null;
	public static boolean noFullscreen = false;
	public static int lastCustomPosition = 0, lastCustomPositionOrientation = 0;
	/**
	 * Running total of padding and text-view widths added by the padding helpers and fixTextView;
	 * resetAccentWidth zeroes it before a new pass.
	 */
	public static int accentWidth = 0;
	public static boolean showBar = false;
	public static boolean altSymb = false;
	
	public static final String versionString = "v27";
	/**
	 * Lower bound used by getViewWidth and getBackgroundRect when widening views and rectangles.
	 *
	 * Screen size read by scaleKeyWidth; landscape scaling applies only when either dimension
	 * exceeds 800.
	 */
	public static int lastScreenWidth = 0, lastScreenHeight = 0;
	
	/**
	 * Turns on the simulated key sequence. While it is false, initFakeHW changes nothing.
	 */
	public static boolean fakeHW = false;
	public static boolean enableSwipe = false, swipeWhenComposing = false;
	/**
	 * Each swipe direction holds a gesture code passed to performGesture, and 0 means no gesture
	 * is assigned. swipeThreshold is the minimum fling velocity on the main axis.
	 *
	 * Swipe values are action codes from PrefsGestures.getActionCode, and any code above 0 turns
	 * on enableSwipe; swipeThreshold is in pixels.
	 */
	public static int swipeLeft = 0, swipeRight = 0, swipeUp = 0, swipeDown = 0, swipeThreshold = 0;
	/**
	 * Holds the events to replay, filled by initFakeHW as alternating down/up pairs.
	 */
	public static ArrayList<KeyEvent> fakeHWKeys = new ArrayList<KeyEvent>();
	/**
	 * Index of the next event in fakeHWKeys that fakeHWHandler will replay.
	 *
	 * Position into fakeHWKeys. It is reset to 0 every time the list is rebuilt.
	 */
	public static int fakeHWIndex = 0;
	public static boolean ignoreSilentMode = false;
	/**
	 * getPopupDelay returns this instead of the caller's default only while customDelayToggle is
	 * true and this value is positive.
	 */
	public static long customDelay = 0;
	public static boolean ignoreAutoComplete = false, ignoreFilter = false;
	public static boolean hasVolumeAction = false;
	public static String volumeKeys = null;
	public static boolean soundLevelToggle = false;
	/**
	 * Used only when soundLevelToggle is on and the value lies within 0..1.
	 */
	public static float soundLevel = 0f;
	public static boolean vibrationLengthToggle = false;
	public static long vibrationLength = 0l;
	/**
	 * Each flag's current value is also its default in getBoolean, so a preference that was never
	 * stored keeps the previous setting.
	 */
	public static boolean spaceHack = true;
	/**
	 * smileyHack starts true and drives the key index mapping in fixTutoKeyIdx.
	 */
	public static boolean smileyHack = true;
	/**
	 * Default for the smiley-set choice; getSmileys overwrites it from preferences whenever
	 * service is set.
	 */
	public static boolean androidSmileys = true;
	public static boolean showLang = false, langShowed = false;
	public static Vibrator ownVibrator = null;
	/**
	 * Passed to swipeTracker at every field start; it stays 1 unless other code assigns it.
	 */
	public static float lastDensity = 1f;
	/**
	 * When true, setComposingText and commitText pass text through removeForbiddenChars.
	 */
	public static boolean replaceChars = false;
	/**
	 * Read pairwise by index; after onStartInputView, whenever replaceChars is true both strings
	 * are non-empty and of equal length.
	 *
	 * Looked up with lower-cased characters; the character at index i is replaced by the character
	 * at index i of replacementChars, so replacementChars must be at least as long.
	 */
	public static String forbiddenChars = "", replacementChars = "";
	/**
	 * Language index. Under the default voiceButton setting only 0 shows the voice button, and in
	 * commitText 1 keeps the space before the frenchSeparators characters.
	 *
	 * Language number read by updateKeys to pick popup strings; it compares it with
	 * lastUpdatedLang to skip repeat work.
	 */
	public static int currentLang = 0;
	/**
	 * Played once (repeat -1) by the one-argument vibrate.
	 */
	public static long[] vibrationPattern = null;
	/**
	 * swipePossible is recomputed on every ACTION_DOWN from composing and swipeWhenComposing, and
	 * disableSwipe clears it.
	 */
	public static boolean swipePossible = false;
	/**
	 * Three int parameter types, matching the three saved onKeyDownP values kept next to
	 * onKeyDownView.
	 *
	 * Parameter signature shared by the reflective lookups of onKeyDown, onKeyMove and onKeyUp,
	 * which each take three ints.
	 */
	public static Class[] onKeyDownParams = { int.class, int.class, int.class };
	public static View swipeView = null;
	/**
	 * Non-null while a key-down or key-move is held back for a possible swipe; the matching P1 to
	 * P3 fields keep its arguments until it is replayed or discarded.
	 */
	public static Object onKeyDownView = null, onKeyMoveView = null;
	public static int onKeyDownP1 = 0, onKeyDownP2 = 0, onKeyDownP3 = 0,
			onKeyMoveP1  = 0, onKeyMoveP2  = 0, onKeyMoveP3 = 0;
	/**
	 * Gate for updateDotComKey; while false, the domain key's popup is left untouched.
	 */
	public static boolean customDomainsToggle = false;
	// have we inserted a word via voice input?
	/**
	 * Cleared by the delete helpers and set to true by the no-argument finishComposingText.
	 */
	static boolean noAutoCap = false, voiceInserted = false;
	public static boolean noAutoAdd = false;
	public static boolean leftAlign = false;
	public static boolean shiftEnter = false;
	/**
	 * Gesture code passed to performGesture on three quick commas; 0 or less turns the feature
	 * off.
	 */
	public static int tripleComma = 0;
	public static boolean customDelayToggle = false;
	public static boolean disablePreview = false;
	public static boolean disablePrediction = false;
	/**
	 * While true, setSelection does not record newWordStart.
	 */
	public static boolean isOwnPackage = false;
	
	public static boolean t9possible = false;
	
	/**
	 * The keyboard object that playKeyClick, keyVibrationEffect and updateFullScreenMode reach by
	 * reflection; until it is set, those calls fail and only log.
	 *
	 * Receiver of the reflective calls in forceAutoCapCheck and setIMECapMode.
	 *
	 * Current keyboard view object; updateKeys does nothing while it is null.
	 */
	public static Object sipObj = null;
	
	/**
	 * Its distX, distY and startLimit values set the fling thresholds in onFling.
	 *
	 * One tracker is shared by every view, and it is cleared on each ACTION_DOWN.
	 */
	private static SwipeTracker swipeTracker = new SwipeTracker();
	
	/**
	 * A fling counts as a swipe only if it is fast enough, mostly along one axis, and long enough.
	 * For example, with startLimit 10 a rightward swipe needs an xOffset above 20 and an
	 * accumulated distX above 10. With velocityX 800 and velocityY 300, the rule 300 < 400 passes.
	 */
	public static GestureDetector gestureDetector = new GestureDetector(service,
			new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			
			// Cancel the pending delayed onKeyDown
			eventHandler.removeMessages(0);
			
			boolean ret = false;
			// With swiping off, the held key press is always passed on, so taps still register.
			if (!swipePossible) {
				sendDelayedOnKeyDown();
				return false;
			}
			float absVX = Math.abs(velocityX);
			float absVY = Math.abs(velocityY);
			
			// The horizontal minimum is twice startLimit and the vertical one is 1.5 times, so
			// vertical swipes need less travel.
			float minXOffset = swipeTracker.startLimit * 2;
			float minYOffset = swipeTracker.startLimit * 1.5f;
			float xOffset = event2.getX() - event1.getX();
			float yOffset = event2.getY() - event1.getY();
			float absAbsX = Math.abs(swipeTracker.distX);
			float absAbsY = Math.abs(swipeTracker.distY);
			
			// Left to right
			if (velocityX > swipeThreshold && absVY < absVX / 2 && absAbsX > absAbsY * 1.4 &&
					xOffset > minXOffset && absAbsX > swipeTracker.startLimit) {
				// A swipe that runs its gesture clears both saved views. A later message 0 then
				// finds no view and sends no key, so the swipe does not also type a character.
				if (swipeRight > 0 && performGesture(swipeRight)) {
					onKeyDownView = null;
					onKeyMoveView = null;
					ret = true;
				} else
					sendDelayedOnKeyDown();
			// Right to left
			} else if (velocityX < -swipeThreshold && absVY < absVX / 2 && xOffset < -minXOffset &&
					absAbsX > swipeTracker.startLimit) {
				if (swipeLeft > 0 && performGesture(swipeLeft)) {
					onKeyDownView = null;
					onKeyMoveView = null;
					ret = true;
				} else
					sendDelayedOnKeyDown();
			// Up
			} else if (velocityY < -swipeThreshold && absVX < absVY / 2 && yOffset < -minYOffset &&
					absAbsY > swipeTracker.startLimit) {
				if (swipeUp > 0 && performGesture(swipeUp)) {
					onKeyDownView = null;
					onKeyMoveView = null;
					ret = true;
				} else
					sendDelayedOnKeyDown();
			// Down
			} else if (velocityY > swipeThreshold && absVX < absVY / 2 && yOffset > minYOffset &&
					absAbsY > swipeTracker.startLimit) {
				if (swipeDown > 0 && performGesture(swipeDown)) {
					onKeyDownView = null;
					onKeyMoveView = null;
					ret = true;
				} else
					sendDelayedOnKeyDown();
			} else {
				// No fling
				sendDelayedOnKeyDown();
			}

			return ret;
		}
	});

	/**
	 * Every case runs on the thread whose looper this handler was created with. msg.what selects
	 * the action, and msg.obj carries the word, view or text where one is needed.
	 */
	public static Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (onKeyDownView == null)
					log("onKeyDownHandler view is null");
				else
					try {
						// Swipe is disabled before the held key press is forwarded. Clearing the
						// view in finally means each saved press is delivered at most once, even
						// if forwarding throws.
						disableSwipe();
						sendKeyDownHandlerMessage(80l);
					} catch(Exception e) {
						log("onKeyDownHandler fail: " + e.getMessage());
					} finally {
						onKeyDownView = null;
					}
				break;
			// Commits the word in msg.obj. A newWordStart other than -1 first moves the cursor
			// there, and it is then reset so the next word starts fresh.
			case 1:
				if (msg.obj != null) {
					composing = true;
					String commitWord = msg.obj.toString();
					if (newWordStart > -1) {
						// Set cursor before text
						setEditSelection(newWordStart, newWordStart);
					}
					newWordStart = -1;
					// With insertAddedWord off, an empty string is committed instead of the word.
					if (insertAddedWord)
						commitText(commitWord);
					else
						commitText("");
					insertWordPending = false;
				}
				break;
				
			case 2:
				updateFullScreenMode();
				break;

			case 3:
				try {
					InputMethodManager imm = (InputMethodManager) service.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput((View) msg.obj, InputMethodManager.SHOW_IMPLICIT);
				} catch (Exception e) {
					log("showKb: " + e.toString());
				}
				break;
				
			// Saves lastCustomPosition under a key built from the orientation, bar visibility and
			// hard keyboard state. For example, orientation 1, showBar false and lastHKBH 2 give
			// "custom_position_2_1_false_2". Preferences are loaded here if setService reset them.
			case 4:
				if (service != null) {
					if (prefs == null)
						prefs = PreferenceManager.getDefaultSharedPreferences(service);
					String prefName = "custom_position_2_" + lastCustomPositionOrientation +
							"_" + showBar + "_" + lastHKBH;
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt(prefName, lastCustomPosition);
					edit.commit();
				}
				break;	
				
			// Errors from dismiss are ignored, and both popup fields are cleared either way, so a
			// later popup starts from scratch.
			case 5:
				try {
					if (textPopup != null)
						textPopup.dismiss();
				} catch (Exception e) { }
				textPopup = null;
				textPopupView = null;
				break;	
				
			case 6:
				if (msg.obj != null) {
					showPopupText(msg.obj.toString());
				}
				break;
			
			// Finishes the composing word, which stays in the field, and restarts the input view
			// for the stored editorInfo, passing true as the restarting flag.
			case 7:
				finishComposingText(false);
				service.onStartInputView(editorInfo, true);
				break;

			case 8:
				updateKeys();
				break;
			}
		}
	};

	/**
	 * Filled by setKeyDownHandlerMessage; htcKeyDown marks that a captured message is waiting to
	 * be re-posted.
	 */
	static Handler htcKeyDownHandler = null;
	static Message htcKeyDownMessage = null;
	static long htcKeyDownDelay = -1l;
	static boolean htcKeyDown = false;
	/**
	 * downHandled links hwKeyDown to hwKeyUp; both flags are cleared at the start of every
	 * hwKeyDown.
	 */
	public static boolean backHandled = false, downHandled = false;
	public static boolean forceAction = false;
	/**
	 * Argument type and a reused one-element argument array for a single-int key click call.
	 */
	static Class<?>[] playKeyClickArgType =  { int.class };
	/**
	 * Reused for every reflective playKeyClick call instead of creating a new array each time.
	 */
	static Object[] playKeyClickArgs = new Object[1];
	
	/**
	 * Characters treated as sentence separators. noSpaceAfter lists characters after which a space
	 * is not wanted.
	 *
	 * A commit ending in one of these characters triggers an auto-cap check; single-character
	 * commits from this set also follow the separator spacing rules.
	 *
	 * Characters that end a sentence for deleteLastSentence.
	 */
	public static String separators = ".,;:!?";
	/**
	 * A single-character commit from this set never gets a trailing space, so it stays attached to
	 * the next word.
	 */
	public static String noSpaceAfter = "\"'(";
	public static String frenchSeparators = ":!?";
	public static boolean separatorAccept = false;
	public static boolean spaceAccept = false;
	public static boolean symbolAccept = false;
	public static boolean insertSpaceAfterSeparator = false;
	public static boolean insertSpaceAfterSmiley = false;
	public static boolean insertSpaceAfterWord = false;
	public static boolean insertSpace = false;
	public static boolean lastCommitWasSpace = false;
	/**
	 * True when the last commit ended in a space that the keyboard added or remembered; a
	 * following separator or onFinishInput removes that space.
	 */
	public static boolean lastCommitAppendedSpace = false;
	public static boolean insertPeriod = false;
	public static boolean predictInURL = false;
	public static boolean predictInWords = false;
	public static boolean predictAfterWords = false;
   public static boolean insertAddedWord = false;		// include the word we want to commit.
	/**
	 * Timestamps and the comma count used to detect repeated space and comma presses. setService
	 * resets all three to 0.
	 *
	 * Time of the last committed space and comma, and the number of commas typed in a row
	 */
	public static long lastSpaceTime = 0, lastCommaTime = 0;
	/**
	 * Number of commas counted in the current run; the third comma within 1 s of the previous one
	 * runs the tripleComma gesture.
	 */
	public static int commaCount = 0;
	/**
	 * The last committed text, or " " / ". " when a space or period was appended;
	 * lastCommitWasSeparator reads its final character.
	 */
	public static CharSequence lastCommit;
	/**
	 * Seeded at field start with the length of all text before the cursor, so start and end both
	 * point at the cursor.
	 *
	 * Last selection indices
	 *
	 * Locally tracked cursor, used as the base for word moves and volume-key moves; the simulated
	 * delete key lowers it by one, clamped at 0.
	 */
	public static int lastSelStart = 0, lastSelEnd = 0;
	/**
	 * True while non-empty composing text is pending; commitText uses it for spacing and always
	 * clears it.
	 */
	public static boolean composing = false;
	/**
	 * -1 means no word start is pending. Message 1 consumes this value and always resets it.
	 *
	 * Start index of a new word, or -1 if unknown
	 */
	public static int newWordStart = -1;
	/**
	 * Whether the last commit was empty.
	 */
	public static boolean lastCommitWasEmpty = false;
	public static EditorInfo editorInfo = null;
	
	/**
	 * Set by startLoadKeyboard and read by scaleKeyWidth, so startLoadKeyboard must run before key
	 * widths are computed for a layout.
	 */
	public static boolean loadKBIsLandscape = false;
	/**
	 * Inverse of the last width factor; downScaleTouchPoint uses it only once landscapeScaled has
	 * been set.
	 */
	public static float landscapeDownScale = 1f;
	public static boolean landscapeScaled = false;
	/**
	 * -1 means the value has not been read yet; once read it stays cached for the life of the
	 * process.
	 */
	public static int keyWidthAdjust = -1, keyHeightAdjust = -1;
	/**
	 * Its height shifts the offsets returned by fixTutoOffset; while it is null the offsets pass
	 * through unchanged.
	 *
	 * Set by getContainer to the container it built most recently, and read by
	 * lastContainerVisible.
	 */
	public static Container lastContainer = null;
	
	/**
	 * Reused for text measurement; it is not synchronized, so fixTextView assumes single-threaded
	 * use.
	 */
	static Paint paint = new Paint();

	/**
	 * Keyboard object whose key codes fill hwKeys; hwKeys index i matches key i of that keyboard.
	 */
	public static Object hwKBObj = null;
	public static ArrayList<Integer> hwKeys = null;
	
	/**
	 * Built-in smiley strings. ":'(" appears twice.
	 *
	 * Fixed list checked by isSmiley; it is separate from the sets getSmileys returns.
	 */
	public static String[] smileys = {
		":)", ":-)", ";-)", ":-D", ":-P", "B-)", ":-(", ":-[", ":'(", ":-/",
            ":-\\", ":O", ";)", ":(", ":'(", ":o", ":P", ":$", ":/", ":S", ":-$"
        };

	public static String[] customSmileys = null;
	
	public static int firstSmileyIdx = -1;
	
	public static int keyDomainIdx = -1;
	
	/**
	 * At each field start every player gets the volume derived from soundLevel.
	 *
	 * Every player passed to addMediaPlayer is kept here, and nothing in this class removes one.
	 */
	public static ArrayList<MediaPlayer> mediaPlayers = new ArrayList<MediaPlayer>();
	static final long swipeDelay = 80;

	/**
	 * The window and its text view are created once and reused, so later calls only change the
	 * text and the size.
	 */
	private static PopupWindow textPopup = null;
	private static TextView textPopupView = null;
	
	/**
	 * Set by insertNewWord and insertWordCancel; while true, setSelection leaves newWordStart
	 * unchanged.
	 */
	static boolean insertWordPending = false;
	/**
	 * changeLanguage sets lastUpdatedLang to -1 and cycleKeyboard sets lastUpdatedKB to empty, so
	 * that the next comparison against them sees a change.
	 *
	 * Starts at -1 and "" so the first updateKeys call never matches and always runs.
	 *
	 * Both values are reset to -1 and "" at the start of every modifyKeyLists call.
	 */
	public static int lastUpdatedLang = -1;
	public static String lastUpdatedKB = "";
	
	// Replays the recorded fake hardware key events, one every 500 ms
	public static Handler fakeHWHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each handled message schedules the next one 500 ms later, so one chain walks the
			// list to its end. It stops when the index reaches the size, and an empty list replays
			// nothing.
			if (fakeHWIndex <= fakeHWKeys.size() - 1) {
				KeyEvent e = fakeHWKeys.get(fakeHWIndex);
				if (e.getAction() == KeyEvent.ACTION_DOWN)
					service.onKeyDown(e.getKeyCode(), e);
				else
					service.onKeyUp(e.getKeyCode(), e);
				fakeHWIndex++;
				fakeHWHandler.sendMessageDelayed(Message.obtain(fakeHWHandler, 0), 500l);
			}
		}
	};
	
	/**
	 * Setting prefs to null makes message 4 reload preferences from the new service. Commit and
	 * comma state is reset so that nothing carries over from a previous session.
	 */
	public static void setService(InputMethodService s) {
		service = (HTCIMEService) s;
		prefs = null;
		lastCommit = "";
		lastCommitAppendedSpace = false;
		lastCommit = "";
		composing = false;
		lastSpaceTime = 0;
		lastCommaTime = 0;
		commaCount = 0;
		if (service != null) {
			// Remember the current configuration and screen metrics
			Configuration c = service.getResources().getConfiguration();
			lastKB = c.keyboard;
			lastKBH = c.keyboardHidden;
			lastHKBH = c.hardKeyboardHidden;
			lastO = c.orientation;
			WindowManager winMgr = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			winMgr.getDefaultDisplay().getMetrics(metrics);
			lastScreenWidth = metrics.widthPixels;
			lastScreenHeight = metrics.heightPixels;
			lastDensity = metrics.density;
			initFakeHW();
		}
	}
	
	/**
	 * Forwards to onStartInputView with false, the same call message 7 makes with true.
	 */
	public static void setEditorInfo(EditorInfo i) {
		onStartInputView(i, false);
	}

	/*
	 * Holds the keyboard's per-field state and user settings as static fields that the service and the
	 * package's other classes share. onStartInputView rebuilds those settings for each new field: it
	 * resets them to defaults, overlays the values stored in the default SharedPreferences, then
	 * narrows them by the target package and the field's input type, and finally posts message 8 to
	 * eventHandler. viewShown and viewHidden use langShowed to allow one language popup per shown
	 * view. changeLanguage, cycleKeyboard and toggleQwertyPrediction write preferences with a MODIFIED
	 * marker and then post delayed messages. showPopupText draws a short centred text popup that
	 * message 5 later hides, and the accept methods decide whether a word boundary keeps the composing
	 * word or commits text directly.
	 */
	/**
	 * Every member is static, so values outlive a single field until the next onStartInputView resets
	 * them; flags that depend on the field are only valid after that call.
	 */

	/**
	 * Each stage overwrites flags set by earlier ones, so the order (reset, preferences,
	 * validation, package rules, input-type rules) decides the final values; moving a step changes
	 * which rule wins.
	 */
	public static void onStartInputView(EditorInfo info, boolean restarting)
	{
		gestureDetector.setIsLongpressEnabled(false);
		swipeTracker.setDensity(lastDensity);
		boolean enterSend = false;
		// This is an int copy taken before noAutoCap and ignoreFilter edit info.inputType below,
		// so the static keeps the field's original flags while the editor sees the edited ones.
		inputType = info.inputType; // keep all input flags for current field
		editorInfo = info; // keep current field info
		lastCommit = "";
		lastCommitAppendedSpace = false;
		lastSpaceTime = lastCommaTime = 0;
		commaCount = 0;
		lastCommit = "";
		composing = false;
		lastSelStart = lastSelEnd = 0;
		currentLang = 0;
		String currentKB = "";
		// Integer.MAX_VALUE requests all text before the cursor, and its length gives the cursor
		// position; on null both selection values stay 0.
		CharSequence before = getTextBeforeCursor(Integer.MAX_VALUE);
		if (before != null) lastSelStart = before.length();
		lastSelEnd = lastSelStart;
		voiceInserted = false;
		boolean alwaysPredictInBrowser = true;
		boolean replaceCharsSMS = false;

		// reset all settings back to defaults
		customDomainsToggle = false;
		// These defaults matter because every preference read below passes the current value as
		// its fallback, so a missing key keeps what is set here.
		ignoreAutoComplete = ignoreFilter = noAutoCap = ignoreSilentMode = noFullscreen = false;
		showBar = insertPeriod = swipeWhenComposing = true;
		// -1 marks "no custom volume"; the player update below only runs for values from 0 to 1.
		soundLevel = -1f;
		soundLevelToggle = false;
		insertSpace = insertSpaceAfterWord = insertSpaceAfterSeparator = insertSpaceAfterSmiley = true;
		predictInWords = predictInURL = disablePreview = altSymb = replaceChars = noAutoAdd = customDelayToggle = leftAlign = vibrationLengthToggle = false;
		disablePrediction = false;
		predictAfterWords = true;
		insertAddedWord = true;
		volumeKeys = "none";
		hasVolumeAction = false;
		separatorAccept = spaceAccept = symbolAccept = true;
		customDelay = 750;
		swipeLeft = swipeRight = swipeDown = swipeUp = 0;
		vibrationLength = 35;
		forbiddenChars = replacementChars = "";
		String vibrationLengthString;

		isOwnPackage = info.packageName != null && info.packageName.equals("melbelio.ime");

		if (service != null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
			// The threshold is 300 density-independent units, so at density 1.5 it becomes 450
			// pixels; without a service the raw 300 is used.
			swipeThreshold = (int) (300 * service.getResources().getDisplayMetrics().density);
		}
		else
			swipeThreshold = 300;

		// When service is null, a prefs object from an earlier call may still be read here; if
		// there is none, the defaults above stand.
		if (prefs != null)
		{
			customDomainsToggle = prefs.getBoolean("customDomainsToggle", customDomainsToggle);
			ignoreFilter = prefs.getBoolean("ignoreFilter", ignoreFilter);
			ignoreAutoComplete = prefs.getBoolean("ignoreAutoComplete", ignoreAutoComplete);
			enterSend = prefs.getBoolean("enterSend", enterSend);

			showBar = prefs.getBoolean("showBar", showBar);
			noAutoCap = prefs.getBoolean("noAutoCap", noAutoCap);
			ignoreSilentMode = prefs.getBoolean("ignoreSilentMode", ignoreSilentMode);
			// The stored value is a percentage string that is parsed and scaled after all reads
			// are done.
			String soundLevelString = prefs.getString("soundLevel", String.valueOf(soundLevel));
			insertSpace = prefs.getBoolean("insertSpace", insertSpace);
			predictInWords = prefs.getBoolean("predictInWords", predictInWords);
			predictAfterWords = prefs.getBoolean("predictAfterWords", predictAfterWords);
			leftAlign = prefs.getBoolean("leftAlign", leftAlign);
			noAutoAdd = prefs.getBoolean("noAutoAdd", noAutoAdd);
			customDelayToggle = prefs.getBoolean("customDelayToggle", customDelayToggle);
			soundLevelToggle = prefs.getBoolean("soundLevelToggle", soundLevelToggle);
			insertSpaceAfterSeparator = prefs.getBoolean("insertSpaceAfterSeparator", insertSpaceAfterSeparator);
			insertSpaceAfterSmiley = prefs.getBoolean("insertSpaceAfterSmiley", insertSpaceAfterSmiley);
			insertSpaceAfterWord = prefs.getBoolean("insertSpaceAfterWord", insertSpaceAfterWord);
			// A missing key falls back to "none", which is mapped to an action code like any other
			// name.
			swipeRight = PrefsGestures.getActionCode(prefs.getString("swipeRight", "none"));
			swipeLeft = PrefsGestures.getActionCode(prefs.getString("swipeLeft", "none"));
			swipeUp = PrefsGestures.getActionCode(prefs.getString("swipeUp", "none"));
			swipeDown = PrefsGestures.getActionCode(prefs.getString("swipeDown", "none"));
			tripleComma = PrefsGestures.getActionCode(prefs.getString("tripleComma", "none"));
			swipeWhenComposing = prefs.getBoolean("swipeWhenComposing", swipeWhenComposing);
			disablePreview = prefs.getBoolean("disablePreview", disablePreview);
			predictInURL = prefs.getBoolean("predictInURL", predictInURL);
			vibrationLengthToggle = prefs.getBoolean("vibrationLengthToggle", vibrationLengthToggle);
			alwaysPredictInBrowser = prefs.getBoolean("alwaysPredictInBrowser", alwaysPredictInBrowser);
			replaceChars = prefs.getBoolean("replaceChars", replaceChars);
			replaceCharsSMS = prefs.getBoolean("replaceCharsSMS", replaceCharsSMS);
			insertAddedWord = prefs.getBoolean("insertAddedWord", insertAddedWord);
			volumeKeys = prefs.getString("volumeKeys", volumeKeys);
			// showLang is not part of the reset block, so this read either supplies it or keeps
			// the value left by the previous field.
			showLang = prefs.getBoolean("showLang", showLang);
			// The language is stored as a numeric string and parsed into the index, with 0 when
			// the key is absent.
			currentLang = Integer.valueOf(prefs.getString("keyboard_language", "0"));
			insertPeriod = prefs.getBoolean("insertPeriod", insertPeriod);
			noFullscreen = prefs.getBoolean("noFullscreen", noFullscreen);
			separatorAccept = prefs.getBoolean("separatorAccept", separatorAccept);
			spaceAccept = prefs.getBoolean("spaceAccept", spaceAccept);
			symbolAccept = prefs.getBoolean("symbolAccept", symbolAccept);
			altSymb = prefs.getBoolean("altSymb", altSymb);
			String customDelayString = prefs.getString("customDelay", String.valueOf(customDelay));
			vibrationLengthString = prefs.getString("vibrationLength", String.valueOf(vibrationLength));
			forbiddenChars = prefs.getString("forbiddenChars", "");
			replacementChars = prefs.getString("replacementChars","");

			hasVolumeAction = !volumeKeys.equals("none");
			// "error" is the fallback when no keyboard type is stored; it never equals "2", so the
			// auto-complete rule below then clears insertSpace.
			currentKB = prefs.getString("keyboard_types", "error");

			try
			{
				// A stored "50" becomes 0.5; any text that does not parse sets -1, which skips the
				// volume update.
				soundLevel = Float.valueOf(soundLevelString);
				soundLevel /= 100f;
			}
			catch (Exception e)
			{
				soundLevel = -1;
			}

			try
			{
				// The delay has a floor of 100, so "40" becomes 100, while text that does not
				// parse sets 0.
				customDelay = Long.valueOf(customDelayString);
				if (customDelay < 100) customDelay = 100;
			}
			catch (Exception e)
			{
				customDelay = 0;
			}

			// The stored length is only used when its toggle is on; otherwise the default of 35
			// stays.
			if (vibrationLengthToggle)
			{
				try
				{
					vibrationLength = Long.valueOf(vibrationLengthString);
				}
				catch (Exception e)
				{
					vibrationLength = 35;
				}
			}
		}

		// Don't replaceChars for our own package.
		if (isOwnPackage) {
			replaceChars = false;
		}

		if (replaceChars)
		{
			// Mismatched lengths are cut to the shorter one: forbidden "abc" with replacement "xy"
			// becomes "ab" and "xy", and if either string is empty both are cleared.
			if (forbiddenChars.length() != replacementChars.length()) {
				log("warning: replace parameters have different lengths");
				int min = Math.min(forbiddenChars.length(),replacementChars.length());
				if (min > 0) {
					forbiddenChars = forbiddenChars.substring(0,min);
					replacementChars = replacementChars.substring(0,min);
					log("warning: using first " + min + " chars of replace parameters");
				}
				else
				{
					forbiddenChars = replacementChars = "";
					log("warning: ignoring replace parameters");
				}
			}
			// After the trimming above, this only triggers when there are no characters left to
			// replace.
			if (forbiddenChars.length() <= 0 || 
				forbiddenChars.length() != replacementChars.length())
			{
				replaceChars = false;
				log("Char replacement disabled due to bad parameters");
			}
		}
		// A two-element pattern with a 2 ms first entry followed by the chosen vibration length.
		vibrationPattern = new long[]{2, vibrationLength};
		// Swipe handling is on only when at least one direction has an action code above 0.
		enableSwipe = swipeRight > 0 || swipeLeft > 0 || swipeDown > 0 || swipeUp > 0;

		// An exception from any single player is swallowed, so one failing player does not stop
		// the others from being updated.
		if (service != null && soundLevel >= 0 && soundLevel <= 1)
		{
			for (int i = 0; i < mediaPlayers.size(); i++)
			{
				try
				{
					mediaPlayers.get(i).setVolume(soundLevel, soundLevel);
				}
				catch (Exception e)
				{
				}
			}
		}

		// Runs before the input-type rules below, so URL, e-mail, password and browser rules can
		// still set disablePrediction afterwards.
		if (alwaysPredictInBrowser) disablePrediction = false;

		// When typing into this package's own screens, the bar, prediction and automatic spaces
		// are all switched off, except in the tutorial's fields (variations 0x930, 0x950 and
		// 0x970), whose screens show what prediction makes of the taps.
		int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
		if (isOwnPackage && variation != 0x930 && variation != 0x950 && variation != 0x970)
		{
			showBar = false;
			disablePrediction = true;
			insertSpace = false;
		}

		// Setting the flag on info itself lets the framework skip the fullscreen extract view for
		// this field.
		if (noFullscreen)
			info.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		// Special code for touch-enabled android MMS app
		shiftEnter = forceAction = false;

		// startsWith also matches packages whose names extend this prefix; enterSend decides
		// whether Enter forces the action or behaves as shift-Enter.
		if (info.packageName != null && info.packageName.startsWith("com.android.mms"))
		{
			if ((info.inputType & InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) != 0)
			{
				if (enterSend)
					forceAction = true;
				else
					shiftEnter = true;
			}
		}

		// Every rule in this block applies only to text-class fields; all other classes go to the
		// else branch.
		if ((info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) // plain text field?
		{
			// When ignoreAutoComplete is set, the language hint stays on and spaces are dropped
			// unless the keyboard type is "2"; otherwise both the language hint and automatic
			// spaces are turned off.
			if ((info.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0)
			{
				if (ignoreAutoComplete)
				{
					if (!currentKB.equals("2"))
						insertSpace = false;
				}
				else
				{
					showLang = false;
					insertSpace = false;
				}
			}

			// This case-insensitive package match overrides the ignoreAutoComplete preference and
			// hides the hint and automatic spaces.
			if (info.packageName != null && info.packageName.toLowerCase().contains("copilot"))
			{
				ignoreAutoComplete = false;
				insertSpace = false;
				showLang = false;
			}

			// with replaceCharsSMS set, replace chars only in the known SMS apps
			if ((info.packageName == null || !info.packageName.equals("com.p1.chompsms"))
					&& (info.packageName == null || !info.packageName.equals("com.handcent.nextsms"))
					&& (info.packageName == null || !info.packageName.equals("com.android.mms")) && replaceCharsSMS)
			{
				replaceChars = false;
			}

			// filter fields: treat as normal text if the setting says so (except in Copilot),
			// otherwise disable language hint and space insertion
			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_FILTER)
			{
				// Clearing the filter bits makes the later variation checks see the field as plain
				// text; a null package name always takes the else branch.
				if (ignoreFilter && info.packageName != null && !info.packageName.toLowerCase().contains("copilot")
					) info.inputType &= ~InputType.TYPE_TEXT_VARIATION_FILTER; // treat as normal text field
				else
				{
					showLang = false;
					insertSpace = false;
				}
			}

			boolean browserField = false;

			// Build.VERSION.SDK is compared as a string, so only API level 8 uses the field-id
			// heuristic.
			if (Build.VERSION.SDK.equals("8")) { // Android 2.2: no variation and no field id
				if ((info.inputType & InputType.TYPE_MASK_VARIATION) == 0 && info.fieldId == View.NO_ID)
					browserField = true;
			}
			else { // later versions report the web edit text variation
				if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) browserField = true;
			}

			if (browserField) {
				// single-line browser fields lose prediction unless alwaysPredictInBrowser is set
				boolean multiLine = (info.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;

				// Setting alwaysPredictInBrowser here only changes the local variable;
				// disablePrediction is what later code reads.
				if (!alwaysPredictInBrowser && !multiLine)
				{
					disablePrediction = alwaysPredictInBrowser = true;
					showLang = false;
					insertSpace = false;
				}
			}

			// URL fields never get automatic spaces; they keep prediction only when predictInURL
			// is set.
			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI)
			{
				insertSpace = false;
				if (!predictInURL)
				{
					disablePrediction = true;
					showLang = false;
				}
			}

			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
			{
				insertSpace = false;
				disablePrediction = true;
				showLang = false;
			}

			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
			{
				insertSpace = false;
				disablePrediction = true;
				showLang = false;
			}

			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PHONETIC)
			{
				insertSpace = false;
				disablePrediction = true;
				showLang = false;
			}
			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD)
			{
				insertSpace = false;
				disablePrediction = true;
				showLang = false;
			}

			// This edits the editor's copy of the flags only, so the static inputType still holds
			// the capitalisation bits.
			if (noAutoCap)
			{
				// Remove AutoCapitalize
				info.inputType &= ~InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				info.inputType &= ~InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			}

			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD)
				insertSpace = false;

			if ((info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
				insertSpace = false;
		}
		else
		{
			// Non-text fields such as numbers or phone numbers get no spaces, no language hint and
			// no character replacement, and auto-complete is not ignored.
			insertSpace = ignoreAutoComplete = showLang = replaceChars = false;
		}

		// The message is posted only after every flag is final, so its handler sees the settings
		// for this field.
		eventHandler.sendEmptyMessage(8);
	}

	/**
	 * Posts message 6 with the language name after 20 ms, at most once per shown view, because
	 * langShowed stays true until viewHidden clears it.
	 */
	public static void viewShown()
	{
		if (showLang)
		{
			boolean isInputField = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;

			isInputField = isInputField && !langShowed;

			isInputField = isInputField && !isOwnPackage;

			if (isInputField)
			{
				// Reads the stored string directly rather than currentLang, so an empty stored
				// value skips the popup.
				String lang = prefs.getString("keyboard_language", "0");
				if (lang.length() > 0)
				{
					eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 6, PrefsLang.getLanguageName(service, lang)), 20);
					langShowed = true;
				}
			}
		}
	}

	public static void viewHidden()
	{
		langShowed = false;
	}

	/**
	 * commit writes the preference synchronously; message 6 shows the language name after 20 ms,
	 * then message 7 follows after 200 ms.
	 */
	public static void changeLanguage(String lang)
	{
		if (service != null)
		{
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);

			prefs.edit().putString("keyboard_language", lang).putInt("MODIFIED", 1).commit();
			lastUpdatedLang = -1;
			eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 6, PrefsLang.getLanguageName(service, lang)), 20);
			eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 7), 200);
		}
	}

	/**
	 * Cycles keyboard type 2 to 0 to 1 to 2, skipping types whose option is off; for example,
	 * current "0" with kbCycleP false and kbCycleQ true moves to "2". Any other stored value
	 * leaves the target unchanged.
	 */
	public static void cycleKeyboard()
	{
		if (service != null)
		{
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);

			String cycleTarget, currentKB;
			cycleTarget = currentKB = prefs.getString("keyboard_types", "error");

			if (currentKB.equals("2"))
			{
				if (prefs.getBoolean("kbCycleCQ", true))
					cycleTarget = "0";
				else if (prefs.getBoolean("kbCycleP", true))
					cycleTarget = "1";
			}
			else if (currentKB.equals("0"))
			{
				if (prefs.getBoolean("kbCycleP", true))
					cycleTarget = "1";
				else if (prefs.getBoolean("kbCycleQ", true))
					cycleTarget = "2";
			}

			if (currentKB.equals("1"))
			{
				if (prefs.getBoolean("kbCycleQ", true))
					cycleTarget = "2";
				else if (prefs.getBoolean("kbCycleCQ", true))
					cycleTarget = "0";
			}

			// When no option allows a move, the target equals the current type, so nothing is
			// written and no message is posted.
			if (!currentKB.equals(cycleTarget))
			{
				lastUpdatedKB = "";
				prefs.edit().putString("keyboard_types", cycleTarget).putInt("MODIFIED", 1).commit();
				eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 7), 200);
			}
		}
	}

	/**
	 * Inverts the stored prediction flag, writes MODIFIED as 2 rather than 1, and shows
	 * "Prediction on" or "Prediction off" before posting message 7.
	 */
	public static void toggleQwertyPrediction()
	{
		if (service != null)
		{
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);

			boolean predictOn = prefs.getBoolean("keyboard_ime_settings_fqwerty_prediction", true) ? false : true;

			prefs.edit().putBoolean("keyboard_ime_settings_fqwerty_prediction", predictOn).putInt("MODIFIED", 2).commit();
			eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 6, "Prediction " + (predictOn ? "on" : "off")), 20);
			eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 7), 200);
		}
	}

	public static void showPopupText(String text)
	{
		if (service != null)
		{
			try
			{
				// Cancel pending hide message; a new one is sent below
				eventHandler.removeMessages(5);

				// The parent view is read by reflection from the named field of the service; if
				// the field or the resource class is missing, the catch below logs the error and
				// no popup is shown.
				Class clazz = service.getClass();
				View parent = (View) clazz.getField("mHTCIMMView").get(service);

				// Get popup text's background from the HTC IME resources
				Class drawableClass = Class.forName("com.htc.android.htcime.R$drawable");
				// getInt(null) reads a static field; a value of 0 or less leaves the current
				// background in place.
				int bgResId = drawableClass.getField("accent_bg").getInt(null);

				// Create popup window on first use
				if (textPopup == null)
					textPopup = new PopupWindow(service);

				// Apply background, if found
				if (bgResId > 0)
					textPopup.setBackgroundDrawable(service.getResources().getDrawable(bgResId));

				// Set up the popup's TextView on first use
				if (textPopupView == null)
				{
					textPopupView = new TextView(service);
					textPopup.setContentView(textPopupView);

					textPopupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
					textPopupView.setGravity(Gravity.CENTER);
					textPopupView.setTextColor(Res.POPUPTEXT_COLOR);
				}

				textPopupView.setText(text);

				// Width is the measured text plus 20 dp of padding and height is a fixed 40 dp; at
				// density 2 that means text width plus 40 pixels by 80 pixels.
				Paint paint = new Paint();
				float textWidth, textHeight;
				paint.setTextSize(textPopupView.getTextSize());
				textWidth = paint.measureText(textPopupView.getText().toString());

				WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				textWidth += 20 * metrics.density;
				textHeight = (int) (40 * metrics.density);

				// A popup that is already showing is resized in place; otherwise it is shown at
				// the top centre of the parent view.
				if (textPopup.isShowing())
					textPopup.update(0, 0, (int) textWidth, (int) textHeight);
				else
				{
					textPopup.setWidth((int) textWidth);
					textPopup.setHeight((int) textHeight);
					textPopup.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

				// Message handler hides popup when needed
				eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 5), 1000);
			}
			catch (Exception e)
			{
				log("showPopupText: " + e.toString());
			}
		}
	}

	/**
	 * With a container height of 100, an offset of -10 becomes 190 and an offset of 10 becomes
	 * 110; with no container the offset is returned as is.
	 */
	public static float fixTutoOffset(float offset)
	{
		// Adjust offset by the last container's height (twice for negative offsets)
		if (lastContainer != null)
		{
			if (offset < 0)
				offset += lastContainer.getHeight() * 2;
			else
				offset += lastContainer.getHeight();
		}

		return offset;
	}

	public static int fixTutoOffset(int offset)
	{
		// The cast back to int truncates toward zero.
		return (int) fixTutoOffset((float)offset);
	}

	public static int fixTutoKeyIdx(int keyIdx)
	{
		// Map key index -4 to -16 while the smiley hack is on
		if (keyIdx == -4 && smileyHack)
			return -16;
		else
			return keyIdx;
	}

	/**
	 * Uses the static inputType, which holds the field's original flags. ignoreAutoComplete always
	 * forces false, a URL field with predictInURL set also gives false, and every other case
	 * returns the caller's value.
	 */
	public static boolean getIsAutoComplete(boolean isAutoComplete)
	{
		if (ignoreAutoComplete)
			isAutoComplete = false;
		else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
		{
			if ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI && predictInURL)
				isAutoComplete = false;
		}

		return isAutoComplete;
	}

	// Word boundary handling: return true if the boundary accepts the word,
	// otherwise finish composing, commit the typed text and return false

	public static boolean spaceAccept()
	{
		// When true, the caller keeps composing; otherwise the word is finished and a plain space
		// is committed here.
		if (spaceAccept)
		{
			return true;
		}
		else
		{
			finishComposingText(false);
			commitText(" ");

			return false;
		}
	}

	/**
	 * Same as spaceAccept, except that the separator character itself is committed after the word
	 * is finished.
	 */
	public static boolean separatorAccept(char character)
	{
		if (separatorAccept)
		{
			return true;
		}
		else
		{
			finishComposingText(false);
			commitText(String.valueOf(character));

			return false;
		}
	}

	public static boolean symbolAccept()
	{
		if (symbolAccept)
		{
			return true;
		}
		else
		{
			finishComposingText(false);
			// Committing an empty string means this path only ends composing and inserts no
			// character.
			commitText("");

			return false;
		}
	}

	/*
	 * Holds process-wide static state and helpers that the input method service and its keyboard views
	 * call into. It builds a background container scaled to its measured size, picks hardware-keyboard
	 * or fullscreen mode from the current Configuration, and adds extra entries to a settings
	 * activity. It also routes key and touch events. When swiping is enabled, delegateOnKeyDown and
	 * delegateOnKeyMove store their parameters in static fields instead of forwarding them, and
	 * disableSwipe, sendDelayedOnKeyDown or delegateOnKeyUp replay them by reflection later. Most
	 * calls into keyboard objects go by method or field name through reflection, and failures are
	 * logged rather than thrown.
	 */
	/**
	 * Returns null when service is unset or when either background id lookup fails, because a zero
	 * id means the field was not read. Otherwise it measures a new Container with unspecified
	 * specs to get its natural size and stretches the chosen background bitmap to exactly that
	 * size.
	 */
	public static View getContainer() {
 		if (service == null) return null;
		Container c = new Container(service);
		c.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				   View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int h = c.getMeasuredHeight();
		int w = c.getMeasuredWidth();
		int portbg=0,landbg=0;
		try {
			// The ids are read by field name from the host package's generated drawable resource
			// class, so this works only while that class can be loaded.
			Class drawableClass = Class
					.forName("com.htc.android.htcime.R$drawable");
			portbg = drawableClass.getField("sapphire_port_background")
					.getInt(null);
			landbg = drawableClass.getField("sapphire_land_background")
					.getInt(null);
		} catch (Exception e4){
			log("getContainer: " + e4.toString());
		}
		if (portbg == 0 || landbg == 0) return null;
		Bitmap bitmapOrg;
		// Any orientation other than portrait decodes the landscape image.
		if (service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			bitmapOrg = BitmapFactory.decodeResource(service.getResources(),
				   portbg);
		else
			bitmapOrg = BitmapFactory.decodeResource(service.getResources(),
					landbg);
		   // create a matrix for the manipulation
		   Matrix matrix = new Matrix();

		int org_w = bitmapOrg.getWidth();
		int org_h = bitmapOrg.getHeight();

		   // resize the bit map
		   float scale_w = (float) w/(float) org_w;
		   // The width and height factors are independent, so the result matches the measured size
		   // and the aspect ratio is not kept; a 480x300 container over a 320x200 image gives 1.5
		   // and 1.5.
		   float scale_h = (float) h/(float) org_h;
		   matrix.postScale(scale_w, scale_h);

		   // recreate the new Bitmap
		   Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, org_w, org_h,
							 matrix, true);

		   // make a Drawable from the Bitmap to use as background
		   BitmapDrawable bmd = null;
		   boolean exception = false;
		   try {
			Class bmdClass = BitmapDrawable.class;
			// The constructor that takes Resources and a Bitmap is looked up reflectively so the
			// drawable follows the resources' density. If that lookup throws, the flag makes the
			// code fall back to the Bitmap-only constructor.
			Constructor bmdC = bmdClass.getDeclaredConstructor(new Class[] { Resources.class,Bitmap.class });
			bmd = (BitmapDrawable)bmdC.newInstance(new Object[]{service.getResources(),bitmap});
		   } catch (Exception exc) {
			   exception = true;
		   }
		   if (exception)
			bmd = new BitmapDrawable(bitmap);
			if (bmd != null)
				c.setBackgroundDrawable(bmd);

		// Recorded so that lastContainerVisible checks the container built most recently.
		lastContainer = c;
		return c;
	}
	/**
	 * Gives true only after a container has been built and while its parent, cast to FrameLayout,
	 * is VISIBLE.
	 */
	public static boolean lastContainerVisible() {
		if (lastContainer == null) return false;
		FrameLayout parent = (FrameLayout)lastContainer.getParent();
		if (parent.getVisibility() == View.VISIBLE) return true;

		return false;
	}
	public static int getXPos(int x) {
		// With leftAlign set, every x position becomes 0.
		if (leftAlign) return 0;
		return x;
	}
	public static Bitmap getBitmap(Drawable d) {
		// The argument must be a BitmapDrawable for the cast to succeed.
		BitmapDrawable bd = (BitmapDrawable) d ;
		return bd.getBitmap();
	}

	/**
	 * True whenever fakeHW is set. Otherwise it is true only in a non-portrait orientation with a
	 * QWERTY keyboard whose hardKeyboardHidden is NO, so portrait gives false even with the
	 * keyboard open.
	 */
	public static boolean useHWKeyboard() {
		if (fakeHW) return true;
		if (service == null) return false;
		Configuration c = service.getResources().getConfiguration();
		if (c.orientation == Configuration.ORIENTATION_PORTRAIT)
			  return false;
		if (c.keyboard != Configuration.KEYBOARD_QWERTY) return false;
		if (c.hardKeyboardHidden ==
			Configuration.HARDKEYBOARDHIDDEN_NO) return true;
		return false;
	}
	/**
	 * Mirrors useHWKeyboard in landscape: a non-portrait orientation goes fullscreen unless an
	 * open QWERTY keyboard is present. Portrait, fakeHW and a null service all give false.
	 */
	public static boolean evaluateFullscreenMode() {
	  	if (fakeHW) return false;
		if (service == null) return false;
		Configuration c = service.getResources().getConfiguration();
		if(c.orientation == Configuration.ORIENTATION_PORTRAIT)
			  return false;
		if (c.keyboard != Configuration.KEYBOARD_QWERTY) return true;
		if (c.hardKeyboardHidden ==
					 Configuration.HARDKEYBOARDHIDDEN_NO) return false;
		return true;
	}
	/**
	 * Compares only and stores nothing. Any orientation change against lastO gives true, and so
	 * does a change of hardKeyboardHidden against lastHKBH when lastKB was QWERTY. With lastO
	 * landscape and c in portrait, the result is true whatever the keyboard state.
	 */
	public static boolean restartEditor(Configuration c) {
		boolean result = false;
		if (lastO != c.orientation) result = true;
		if (lastKB == Configuration.KEYBOARD_QWERTY)
		 if (lastHKBH != c.hardKeyboardHidden) result = true;
		return result;
	}
	// Widens the view to at least the last known screen width.
	public static int getViewWidth(int m) {
		if (service != null) {
			if (lastScreenWidth >= m) m = lastScreenWidth;
		}
		return m;
	}
	/**
	 * Works on a copy, so r is left unchanged. When lastScreenWidth is at least the current width,
	 * the right edge moves out by the difference: r spanning 0 to 320 with lastScreenWidth 480
	 * gets right 480.
	 */
	public static Rect getBackgroundRect(Rect r) {
		Rect r1 = new Rect(r);
		int m = r1.width();
		if (lastScreenWidth >= m) {
			int diff = lastScreenWidth - m;
			r1.right+=diff;
		}
		return r1;
	}
	public static long getPopupDelay(long def) {
		if ((customDelayToggle) && (customDelay > 0)) return customDelay;
		return def;
	}
	/**
	 * Drops the language list preference reference that injectPreference captures.
	 */
	public static void settingsDestroy() {
		PrefsLang.htcLangPref = null;
	}
	/**
	 * Retargets the activity's existing sub-screen intents to this package, captures the language
	 * list preference, and then appends linked sub-screens plus a Tools category. Every call
	 * appends these entries, so calling it twice on one activity duplicates them.
	 */
	public static void injectPreference(PreferenceActivity a) {
		Intent it,tmpIntent;
		PreferenceScreen screen = a.getPreferenceScreen();
		for (int i = 0 ; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			if (p instanceof PreferenceScreen) {
				PreferenceScreen s = (PreferenceScreen)p;
				// Only nested screens that carry an intent are changed. The host package prefix is
				// replaced in both the package name and the class name, so names without that
				// prefix stay as they are.
				if ( p.getIntent() != null ) {
					it = s.getIntent();
					String className = it.getComponent().getClassName();
					it.setClassName(it.getComponent().getPackageName().replace("com.htc.android.htcime","melbelio.ime"), className.replace("com.htc.android.htcime","melbelio.ime"));
					s.setIntent(it);
				}
			}
		}
		PrefsLang.htcLangPref = null;
		try {
			// getField finds only public fields. On failure the reference stays null and the error
			// is logged.
			PrefsLang.htcLangPref = (ListPreference)a.getClass().getField("mLPLanguage").get(a);
		} catch (Exception e) {
			log("htcLangPref " + e.toString());
		}
		PreferenceCategory cat = new PreferenceCategory(a);
		cat.setTitle("Mods by ime_modder@xda (v27)");
		screen.addPreference(cat);

		// Each new sub-screen only acts as a link: clicking it starts the MAIN intent set on it,
		// which names one of this package's activities.
		PreferenceScreen tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("User interface");
		tmpScreen.setSummary("Options for candidates, smileys...");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsUI");
		tmpScreen.setIntent(tmpIntent);
		screen.addPreference(tmpScreen);
		tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("Text input");
		tmpScreen.setSummary("Space insertion, popup delay...");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsTextInput");
		tmpScreen.setIntent(tmpIntent);
		screen.addPreference(tmpScreen);
		tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("Voice input");
		tmpScreen.setSummary("Voice button, voice server");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsVoice");
		tmpScreen.setIntent(tmpIntent);
		screen.addPreference(tmpScreen);
		tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("Gestures");
		tmpScreen.setSummary("Set swipe and other gesture actions");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsGestures");
		tmpScreen.setIntent(tmpIntent);
		screen.addPreference(tmpScreen);
		tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("Prediction & dictionary");
		tmpScreen.setSummary("When and where to enable prediction and more");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsPreDict");
		tmpScreen.setIntent(tmpIntent);
		screen.addPreference(tmpScreen);
		tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("User dictionary");
		tmpScreen.setSummary("Import, export and clear");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsUserDict");
		tmpScreen.setIntent(tmpIntent);
		screen.addPreference(tmpScreen);
		tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("Sound & vibration");
		tmpScreen.setSummary("Set volume and length");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsSoundVibration");
		tmpScreen.setIntent(tmpIntent);
		screen.addPreference(tmpScreen);

		tmpScreen = a.getPreferenceManager().createPreferenceScreen(a);
		tmpScreen.setTitle("Language selection");
		tmpScreen.setSummary("Configure selectable languages for settings and gestures");
		tmpIntent = new Intent();
		tmpIntent.setAction("android.intent.action.MAIN");
		tmpIntent.setClassName("melbelio.ime","melbelio.ime.PrefsLang");
		tmpScreen.setIntent(tmpIntent);

		screen.addPreference(tmpScreen);

		PreferenceCategory cat1 = new PreferenceCategory(a);
		cat1.setTitle("Tools");
		screen.addPreference(cat1);

		Preference exportPref = new Preference(a);
		exportPref.setTitle("Export settings");
		exportPref.setSummary("Export settings to /sdcard/htcimesettings.txt");
		// Passes the preference's own context on, and returns true so the click counts as handled.
		exportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p) {
				Static.exportSettings(p.getContext());
				return true;
			}
		});
		cat1.addPreference(exportPref);

		Preference importPref = new Preference(a);
		importPref.setTitle("Import settings");
		importPref.setSummary("Import settings from /sdcard/htcimesettings.txt");
		importPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p) {
				Static.importSettings(p.getContext());
				return true;
			}
		});
		cat1.addPreference(importPref);

		Preference killPref = new Preference(a);
		killPref.setTitle("Kill keyboard");
		killPref.setSummary("Commit suicide to apply certain changes");
		killPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p) {
				// Kills the current process, so every static field here is lost and set up again
				// on the next start.
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			}
		});
		// Added to the top-level screen, not to the Tools category where export and import go.
		screen.addPreference(killPref);


	}

	public static int fixWordCount(int cnt) {
		// Clamps negative counts to zero: -2 becomes 0 and 5 stays 5.
		return Math.max(cnt, 0);
	}
	public static void setSipObj(Object o) {
		sipObj = o;
	}
	/**
	 * Maps a gesture action code to a command and reports whether the code was handled. Codes 1 to
	 * 10 are handled, except that code 7 returns false while composing. Any other code also
	 * returns false.
	 */
	private static boolean performGesture(int action) {
		boolean processed = true;
		switch (action) {
	   		case 1 : deleteLastWord();break;
	   		case 2 : deleteLastSentence();break;
	   		case 3 : moveBeforeWord();break;
	   		case 4 : moveAfterWord();break;
	   		case 5 : // hide
					// The popup is dismissed and its references cleared before hideKB is invoked
					// by name. A failing dismiss is ignored, so hiding still goes ahead.
					try {
						if (textPopup != null) textPopup.dismiss();
					} catch (Exception e3) {}
					try {
						textPopup = null;
						textPopupView = null;
						Method hideMethod = service.getClass().getMethod("hideKB", null);
						hideMethod.invoke(service, null);

					} catch (Exception e4) {
						log("hide failed: " + e4.toString());
					}
			   break;
	   		case 6 : // up
					try {
						// Simulates a tap on shift: the shift key index is read from the keyboard
						// of the last swiped view, then sent as a down followed at once by an up.
						Object kbO = swipeView.getClass().getField("mKeyboard").get(swipeView);
						int shiftIdx = (Integer)kbO.getClass().getMethod("getShiftKeyIndex", null).invoke(kbO,null);
						sendOnKeyDown(swipeView,shiftIdx,0,0);
						sendOnKeyUp(swipeView,shiftIdx,0,0);
					} catch (Exception e) {
						log("up: " + e.toString());
						e.printStackTrace();
					};
	   		 break;
	   		case 7 : // voice
	   			if (composing) return false;
	   			startVoiceInput();
	   		 break;
	   		case 8 : // next language
				changeLanguage(PrefsLang.getNextLanguage(service));
	   		 break;
	   		case 9 : // next keyboard
	   			cycleKeyboard();
	   		 break;
	   		case 10: // toggle prediction
	   			toggleQwertyPrediction();
	   			break;
	   		default :
	   			processed = false;
	   		 break;
	   		}
		return processed;
	}

	/**
	 * Called from onTouchEvent once the tracker's addMovement returns true. It ends the swipe and
	 * releases any key-down that delegateOnKeyDown held back.
	 */
	public static void disableSwipe() {
		swipePossible = false;
		// Need to send a delayed keydown here
		sendDelayedOnKeyDown();
	}
	/**
	 * Does nothing unless enableSwipe is set. ACTION_DOWN resets the tracker at the touch point,
	 * sets swipePossible and forgets any held key events. swipePossible is always true with
	 * swipeWhenComposing, and otherwise true only when not composing. ACTION_UP changes nothing.
	 */
	public static void onTouchEvent(View v,MotionEvent e) {
		if (Static.enableSwipe) {
			swipeView = v;
			int action = e.getAction();
			if (action == MotionEvent.ACTION_DOWN) swipeTracker.clear(e.getX(), e.getY());
			switch (action) {
 			   case MotionEvent.ACTION_DOWN:
 				   if (swipeWhenComposing)
 					   Static.swipePossible = true;
 				   else
 					   Static.swipePossible = !Static.composing; // partially controlled by swiping option
 				   onKeyDownView = null;
 				   onKeyMoveView = null;
 				   break;
 			   case MotionEvent.ACTION_MOVE:
 					if (swipeTracker.addMovement(e)) {
  						disableSwipe();
 					}

 			   		break;
 			   case MotionEvent.ACTION_UP:
 				   break;
			}
		}

	}
	public static void keyChanged() {
		// Cancels message 0, which delegateOnKeyDown posts 80 ms after it holds a key-down.
		eventHandler.removeMessages(0);
	}
	public static void sendOnKeyDown(Object o,int p1,int p2,int p3) throws Exception,NoSuchMethodException {
		// Lookup and invocation errors are passed up to the caller rather than caught.
		Method m = o.getClass().getMethod("onKeyDown", Static.onKeyDownParams);
		m.invoke(o, new Object[]{p1,p2,p3});
	}
	public static void sendOnKeyMove(Object o,int p1,int p2,int p3) throws Exception,NoSuchMethodException {
		Method m = o.getClass().getMethod("onKeyMove", Static.onKeyDownParams);
		m.invoke(o, new Object[]{p1,p2,p3});
	}
	public static void sendOnKeyUp(Object o,int p1,int p2,int p3) throws Exception,NoSuchMethodException {
		// Removing the pending message that has the captured key-down message's what code keeps a
		// delayed key-down from arriving after the release.
		if ((htcKeyDownHandler != null) && (htcKeyDownMessage != null)) // Kill the potential delayed Key Down event
			htcKeyDownHandler.removeMessages(htcKeyDownMessage.what);
		Method m = o.getClass().getMethod("onKeyUp", Static.onKeyDownParams);
		m.invoke(o, new Object[]{p1,p2,p3});
	}

	/**
	 * Plays the click and vibration first. When swiping is enabled and possible, it stores the
	 * arguments and posts message 0 on eventHandler with an 80 ms delay. Otherwise it sends the
	 * key-down at once and re-posts the captured handler message with nothing subtracted from its
	 * delay. Exceptions are logged and swallowed.
	 */
	public static void delegateOnKeyDown(Object o,int p1,int p2,int p3) {
		try {
			playKeyClick(p1);
			keyVibrationEffect();
			if (Static.enableSwipe && Static.swipePossible) {
				Static.onKeyDownView = o;
				Static.onKeyDownP1 = p1;
				Static.onKeyDownP2 = p2;
				Static.onKeyDownP3 = p3;
				Static.eventHandler.sendMessageDelayed(Message.obtain(Static.eventHandler,0), 80L);
			} else {
		   		Static.onKeyDownView = null;
		   		Static.sendOnKeyDown(o,p1,p2,p3);
		   		Static.sendKeyDownHandlerMessage(0);
			}
		} catch (Exception e) {
			log("delegateOnKeyDown fail (" + p1 + "," + p2 + "," + p3 + ") " + e.getMessage());
		}
	}
	/**
	 * With swiping enabled, a move cancels pending message 0 and is only stored, for
	 * delegateOnKeyUp to replay. Without swiping it is forwarded at once. Click and vibration run
	 * on every move.
	 */
	public static void delegateOnKeyMove(Object o,int p1,int p2,int p3) {
		try {
			playKeyClick(p1);
			keyVibrationEffect();
			if (Static.enableSwipe) {
				Static.eventHandler.removeMessages(0);
			 	Static.onKeyMoveView = o;
				Static.onKeyMoveP1 = p1;
				Static.onKeyMoveP2 = p2;
				Static.onKeyMoveP3 = p3;
			} else {
		   		Static.sendOnKeyMove(o,p1,p2,p3);
			}
		} catch (Exception e) {
			log("delegateOnKeyMove fail (" + p1 + "," + p2 + "," + p3 + ") " + e.toString());
		}
	}
	/**
	 * Looks only at the key's first code. Letters, the listed punctuation, space (32) and asterisk
	 * (42) give true. A key with no codes, or with any other first code, gives false.
	 */
	public static boolean isAlphabetForKeyMove(Object key) {
		boolean result = false;
   		int[] codes = Static.getCodes(key);
		if ((codes != null) && (codes.length != 0)) {
			int c = codes[0];
			if (Character.isLetter(c)) return true;
			switch (c) {
			case '\'': result = true;break;
			case '-': result = true;break;
			case '+': result = true;break;
			case '=': result = true;break;
			case '.': result = true;break;
			case ',': result = true;break;
			case '/': result = true;break;
			case '?': result = true;break;
			case '!': result = true;break;
			case ']': result = true;break;
			case '@': result = true;break;
			case 32: result = true;break; // space
			case 42: result = true;break; // *
			}
		}
		return result;

	}

	/**
	 * With swiping enabled, it cancels message 0 and replays any held down and move on o before
	 * the up, so the receiver sees down, move and up in that order. The held references are
	 * cleared in finally, whether or not sending succeeds.
	 */
	public static void delegateOnKeyUp(Object o,int p1,int p2,int p3) {
		try {
  	   		if (Static.enableSwipe) {
   	   			Static.eventHandler.removeMessages(0);
   	   			if (Static.onKeyDownView != null)
   	   				Static.sendOnKeyDown(o,Static.onKeyDownP1,Static.onKeyDownP2,Static.onKeyDownP3);
   	   			if (Static.onKeyMoveView != null)
   	   				Static.sendOnKeyMove(o,Static.onKeyMoveP1,Static.onKeyMoveP2,Static.onKeyMoveP3);
		   	}
 	   		Static.sendOnKeyUp(o,p1,p2,p3);
	 	} catch (Exception e) {
			log("delegateOnKeyUp fail (" + p1 + "," + p2 + "," + p3 + ") " + e.toString());
			e.printStackTrace();
		} finally {
			Static.onKeyDownView = null;
			Static.onKeyMoveView = null;
		}
	}
	/**
	 * Sends the held key-down, if any, to the view it was captured from. It clears the hold even
	 * on failure, so the same key-down is never sent twice.
	 */
	public static void sendDelayedOnKeyDown() {
	 	try {
	 		if (Static.onKeyDownView != null) {
	 			Static.sendOnKeyDown(Static.onKeyDownView,Static.onKeyDownP1,Static.onKeyDownP2,Static.onKeyDownP3);
	 		}
		} catch (Exception e) {
			log("sendDelayedOnKeyDown fail " + e.getMessage());
		} finally {
			Static.onKeyDownView = null;
		}

	}
	public static boolean hasDelayedOnKeyDown() {
		log("hasDelayedOnKeyDown " + (Static.onKeyDownView != null));
		return (Static.onKeyDownView != null);
	}
	public static void setKeyDownHandlerMessage(Handler h,Message m,long delay) {
		htcKeyDownHandler = h;
		htcKeyDownMessage = m;
		htcKeyDownDelay = delay;
		htcKeyDown = true;
	}
	/**
	 * Re-posts at most once per capture, because the flag is cleared even when nothing is posted.
	 * The captured delay minus ownDelay is used, but never less than 10 ms: 400 with ownDelay 80
	 * posts after 320 ms, and with ownDelay 395 after 10 ms. A captured delay of zero or less
	 * posts nothing.
	 */
	public static void sendKeyDownHandlerMessage(long ownDelay) {
		if (htcKeyDown)
		  if ((htcKeyDownHandler != null) && (htcKeyDownMessage != null) && (htcKeyDownDelay > 0)) {
			long delay = Math.max(10, htcKeyDownDelay - ownDelay);
			htcKeyDownHandler.sendMessageDelayed(htcKeyDownMessage,delay);
		  }
		htcKeyDown = false;
	}

	/**
	 * Looks up the first code of the key at index in sipObj's mKeys and passes it to sipObj's
	 * playKeyClick(int). Any failure, such as an unset sipObj or an index out of range, is logged
	 * and plays no click.
	 */
	public static void playKeyClick(int index) {
		try {
			int code;
			Object o = sipObj.getClass().getField("mKeys").get(sipObj);
			// mKeys is either an array or a List depending on the keyboard implementation
			try {
			 // Any exception here, not only a failed array cast, sends control to the List form.
			 code= getCodes(((Object[])o)[index])[0];
			} catch (Exception e) {
			 code= getCodes(((List<Object>)o).get(index))[0];
			}
			playKeyClickArgs[0] = code;
			sipObj.getClass().getMethod("playKeyClick", playKeyClickArgType).invoke(sipObj, playKeyClickArgs);
		} catch (Exception e) {
			log("playKeyClick: " + e.toString());

		}

	}
	public static void keyVibrationEffect() {
		try {
			// Invokes the no-argument method by name on sipObj; as in updateFullScreenMode,
			// failures are only logged.
			sipObj.getClass().getMethod("VibrationEffect", null).invoke(sipObj, null);
		} catch (Exception e) {
			log("keyVibrationEffect: " + e.toString());

		}

	}
	public static void updateFullScreenMode() {
		try {
			sipObj.getClass().getMethod("updateFullscreenMode", null).invoke(sipObj, null);
		} catch (Exception e) {
			log("updateFullScreenMode: " + e.toString());

		}

	}


	/**
	 * Removing the pending message 4 before posting a new one 200 ms out means that rapid calls
	 * produce a single message after the last call.
	 */
	public static void setCustomPosition(int orientation,int position) {
		lastCustomPosition = position;
		lastCustomPositionOrientation = orientation;
	   	eventHandler.removeMessages(4);
	   	eventHandler.sendMessageDelayed(Message.obtain(eventHandler, 4),200);

	}
	/**
	 * The key combines orientation, showBar and lastHKBH, so each combination keeps its own value:
	 * orientation 2, showBar true and lastHKBH 1 read custom_position_2_2_true_1. The fallback is
	 * htcval, except orientation 0 falls back to -3. Without a service the fallback is returned
	 * unread, and prefs is created on first use.
	 */
	public static int getCustomPosition(int orientation,int htcval) {
		lastCustomPositionOrientation = orientation;
		int def = htcval;
		if (orientation == 0) def = -3;
		if (service != null) {
			if (prefs == null) {
				prefs = PreferenceManager.getDefaultSharedPreferences(service);
			}
			String key = "custom_position_2_" + lastCustomPositionOrientation + "_" + showBar + "_" + lastHKBH;

			int res = prefs.getInt(key, def);
			def = res;
		}
		return def;

	}

	public static void addMediaPlayer(MediaPlayer mp) {
	mediaPlayers.add(mp);
	// The stream type is applied when the player is registered, so players added later pick up the
	// value getStreamType returns at that time.
	mp.setAudioStreamType(getStreamType());
	}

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
	/**
	 * Static input-method state and the helpers that work with sound, vibration,
	 * voice input, prediction and committing text.
	 */

	/**
	 * Reads the ignoreSilentMode preference on every call rather than the cached field, so a
	 * changed setting takes effect at once; with no service the system stream is used.
	 */
	public static int getStreamType() {
		int res = AudioManager.STREAM_SYSTEM;
		if (service != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
			if (prefs.getBoolean("ignoreSilentMode", false))
				res = AudioManager.STREAM_MUSIC;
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
				ownVibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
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

	/*
	 * Keeps shared static state and helpers that reach into the host input method's keyboard objects
	 * through reflection, reading and writing public fields such as popupCharacters, label and
	 * mKeyboard by name. Key geometry goes through modifyKeyWidth, modifyHGap, modifyVGap and
	 * modifyKeyHeight, which apply width and height adjustments from shared preferences and scale
	 * widths up for landscape layouts on screens wider or taller than 800 pixels; downScaleTouchPoint
	 * maps touches back by the inverse factor. setmSpecTerms appends smileys and domains to a term
	 * list and records their start indexes, which getSmileyCode and getDomainKeyCode fold into key
	 * codes. updateKeys rewrites popup characters per language, once per language or view change. The
	 * prefs field is filled lazily from service and shared by every method.
	 */



	/**
	 * Replaces the key's popupCharacters with the domain list from preferences, keeping a "0"
	 * entry at the same position it held. Example: a pool of "0 .net .com" gives zeroIdx 0, so the
	 * new popup starts with "0". Any reflection or field failure is logged and the key keeps its
	 * old popup.
	 */
	public static void updateDotComKey(Object key){
		//if CUSTOMDOMAINS is on ...
		if (customDomainsToggle)
			try {
				Field popupField = key.getClass().getField("popupCharacters");
				String pool = popupField.get(key).toString();
				int zeroIdx = -1;

				//remember where a "0" entry sits so it is kept in the new list
				if(pool.contains("0")){
					String[] poolArray = pool.split("\\s+");
					// If "0" appears more than once, the last match wins, because the loop does
					// not stop early.
					for(int i=0;i<poolArray.length;i++)
						if(poolArray[i].trim().equals("0"))
								zeroIdx = i;

				}
				popupField.set(key,getPopupDomains(zeroIdx));

			} catch (Exception e) {
				log(e.toString());
			}//end catch
	}//end set dotCom


	/**
	 * Returns one of two fixed codes, depending on whether a particular list-view class can be
	 * loaded at runtime. A failed lookup is swallowed and leads to the second code.
	 */
	public static int getPhoneWaitCode(){
		Class<?> decodeObj = null;

		try {
			decodeObj = Class.forName("com.htc.widget.HtcListView");
		} catch (Exception e) {}

		if(decodeObj != null)
			return 0xf000077;


		return 0xf00003b;
	}
	/**
	 * Compares the resource id being loaded with the landscape layout ids, which are read by
	 * reflection from the host's xml resource class. The flag is cleared first, so a non-matching
	 * id or any reflection failure leaves it false.
	 */
	public static void startLoadKeyboard(int kb){
		loadKBIsLandscape=false;

		try{
			Class<?> kbXML = Class.forName("com.htc.android.htcime.R$xml");
			if(		kb == kbXML.getField("land_phone_sip").getInt(null) ||
					kb == kbXML.getField("land_qwe_symbol_sip").getInt(null) ||
					kb == kbXML.getField("land_qwerty").getInt(null) ||
					kb == kbXML.getField("land_qwerty_de").getInt(null) ||
					kb == kbXML.getField("land_qwerty_engre").getInt(null) ||
					kb == kbXML.getField("land_qwerty_enrus").getInt(null) ||
					kb == kbXML.getField("land_qwerty_fr").getInt(null) ||
					kb == kbXML.getField("land_qwerty_gre").getInt(null) ||
					kb == kbXML.getField("land_qwerty_rus").getInt(null) 

				){//end if
				loadKBIsLandscape = true;
			}//end if landscape keys
		}catch(Exception e){
			log("startLoadKeyboard: "+e.toString());
		}
	}


	/**
	 * Reads keyWidthAdjust lazily from preferences and clamps negatives to 0. If no preferences
	 * are available yet, -1 clamps to 0 and is cached, so later calls will not retry the read.
	 */
	public static int getWidthAdjust(){
		if(keyWidthAdjust<0){
			if(prefs == null && service != null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);

			if(prefs != null)
				keyWidthAdjust = Integer.valueOf( prefs.getString("keyWidthAdjust", "0"));  

			keyWidthAdjust = Math.max(keyWidthAdjust,0);
		}
		return keyWidthAdjust;
	}
	//height
	public static int getHeightAdjust(){
		if(keyHeightAdjust<0){
			if(prefs == null && service != null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);

			if(prefs != null)
				keyHeightAdjust =  Integer.valueOf( prefs.getString("keyHeightAdjust", "0"));

			keyHeightAdjust = Math.max(keyHeightAdjust,0);
		}
		return keyHeightAdjust;
	}

	/**
	 * Shifts a row's start left by half the width adjustment; for example, an adjust of 6 moves a
	 * row starting at 10 to 7.
	 */
	public static int getRowStart(int original){
		int adjust = getWidthAdjust();
		if(adjust > 0)
			return original - adjust/2;

		return original;

	}
	/**
	 * Scales a width by the larger screen side over 800 for landscape layouts. Example: on a
	 * 1280x720 screen the factor is 1.6, so a width of 50 becomes 80 and landscapeDownScale
	 * becomes 0.625.
	 */
	public static int scaleKeyWidth(int newWidth){
		if(loadKBIsLandscape && (lastScreenWidth > 800 || lastScreenHeight > 800)){

			float factor = (float)Math.max(lastScreenWidth,lastScreenHeight)/800f;
			newWidth =  Math.round( (float)newWidth*factor);
			landscapeScaled = true;
			landscapeDownScale = 1f/factor;
		}
		return newWidth;
	}
	/**
	 * Takes the adjustment away from each key's width, and modifyHGap adds it to the gap, so the
	 * row's total width stays the same before scaling; for example, with adjust 6 a 60-wide key
	 * becomes 54 and its gap grows by 6.
	 */
	public static int modifyKeyWidth(int original){
		int adjust = getWidthAdjust();
		if(adjust > 0 )
			return scaleKeyWidth(original - adjust);
		return scaleKeyWidth(original);
	}

	public static int modifyHGap(int original){
		int adjust = getWidthAdjust();
		if(adjust > 0)
			return scaleKeyWidth(original + adjust);
		return scaleKeyWidth(original);
	}

	/**
	 * Height works the same way as width: modifyVGap adds the adjustment to the vertical gap and
	 * modifyKeyHeight takes it off each key, but no landscape scaling is applied.
	 */
	public static int modifyVGap(int original){
		int adjust = getHeightAdjust();
		if(adjust > 0)
			return original + adjust;
		return original;
	}

	public static int modifyKeyHeight(int original){
		int adjust = getHeightAdjust();
		if(adjust > 0)
			return original - adjust;
		return original;
	}


	//down scale touch locations for bigger resolutions
	public static int downScaleTouchPoint(int original){
		if(!landscapeScaled)
			return original;

		return (int) (landscapeDownScale * (float) original);
	}
	public static int getPaddingLeft(int o, LinearLayout mHanisView){
		int paddingSize = mHanisView.getPaddingLeft();


		if(o==1 && lastO== 1)
			paddingSize = paddingSize / 3;

		accentWidth += paddingSize;

		return paddingSize;
	}
	/**
	 * Both padding helpers read the view's left padding, and each adds its result to accentWidth.
	 */
	public static int getPaddingRight(int o, LinearLayout mHanisView){
		int paddingSize = mHanisView.getPaddingLeft();
		if(o==1 && lastO== 1)
			paddingSize  =  (paddingSize/3);



		accentWidth += paddingSize;

		return paddingSize;
	}


	public static void resetAccentWidth(){
		accentWidth = 0;
	}

	/**
	 * Widens a text view to fit its text and adds the final width to accentWidth. Texts shorter
	 * than two characters keep their width but are still counted. Example: measured text 30.2 on a
	 * high-resolution screen gives ceil(30.2*245/160) = 47, then at least 39 is kept.
	 */
	public static void fixTextView(TextView textView){
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

		CharSequence text = textView.getText();
		if(text == null ||  text.length()<2)
		{
			accentWidth += layoutParams.width;
			return;
		}

			int minWidth = 39;

			// A leading '.' raises the minimum to the current width, so such views can grow but
			// never shrink.
			if(text.charAt(0) == '.')
				minWidth = layoutParams.width;


			paint.setTextSize(textView.getTextSize());
			paint.setTextScaleX(textView.getTextScaleX());
			paint.setTypeface (textView.getTypeface());
			float textWidth = paint.measureText(text.toString() );



			boolean hires = false;
			// service must be set here; the display size chooses between the 245 and 160
			// multipliers on the measured width.
			WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);

			if(dm.widthPixels>=800 || dm.heightPixels>=800)
					 hires = true;

			int x=(hires?245:160);

			int newWidth = (int) Math.ceil(textWidth*x/160f);

			newWidth = Math.max(newWidth, minWidth);
			layoutParams.width = newWidth;
			textView.setLayoutParams(layoutParams);

			accentWidth += layoutParams.width;
	}
	/**
	 * ORs the smiley start index into the low bits of a fixed base; for example, index 5 gives
	 * 0x7110005. An index of 0 or less leaves the bare base.
	 */
	public static int getSmileyCode(){
		int key = 0x7110000;
		if(firstSmileyIdx > 0)
			key |= firstSmileyIdx;
		return key;
	}

	public static int getDomainKeyCode(){
		int key = 0x7110000;
		if(keyDomainIdx > 0)
			key |= keyDomainIdx;
		return key;
	}


	/**
	 * Appends the smileys, then the single key domain, then the popup domains, after the original
	 * terms, recording where the smileys and key domain start. Example: 10 original terms and 9
	 * smileys give firstSmileyIdx 10 and keyDomainIdx 19.
	 */
	public static String[] setmSpecTerms(String[] original) {

		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);

		ArrayList<String> terms = new ArrayList<String>();
		for(String term: original)
			terms.add(term);




		//mSpecTerms
		firstSmileyIdx = terms.size();
		for(String smiley : getSmileys()){
			terms.add(smiley);
		}

		keyDomainIdx = terms.size();
		terms.add(getKeyDomain());

		for(String domain : getPopupDomains())
			terms.add(domain);



		// The list always holds more entries than original, so toArray returns a new, larger array
		// and the caller must use the return value.
		original = terms.toArray(original);
		return original;
	}

	/**
	 * Chooses custom smileys when the toggle is on and at least two entries are given, else one of
	 * two built-in sets. An empty custom string splits to one empty entry and so falls back. It
	 * also refreshes prefs, androidSmileys and customSmileys as a side effect.
	 */
	public static String[] getSmileys(){
		String[] aSmileys = new String[] {":-)" ,";-)" , ":-D" , ":-P" , "B-)" , ":-(" , ":-["  , ":'(" ,  ":-\\" ,":O"   };
		String[] nSmileys = new String[] {":)" , ";)" , ":(" , ":'(" , ":o" , ":P" , ":$" , ":/" , ":S"  };
		String[] smileys = aSmileys;

		if (service != null  ) {
			prefs  = PreferenceManager.getDefaultSharedPreferences(service);
			androidSmileys = prefs.getBoolean("androidSmileys", androidSmileys);

			boolean customSmileysToggle = prefs.getBoolean("customSmileysToggle", false);

			String cSmileys = prefs.getString("customSmileys", "");
			customSmileys = cSmileys.split("\\s+");


				if (customSmileysToggle && customSmileys !=null && customSmileys.length >=2){
					smileys = customSmileys;
				}else if (androidSmileys)
					smileys = aSmileys;
				else
					smileys =  nSmileys;

		}//end if have service


		return smileys;

	}//end getsmileys









	/**
	 * Returns the trimmed keyDomain preference, or ".com" when no preferences can be obtained.
	 */
	public static String getKeyDomain(){
		String domain = ".com";//default

		if(prefs == null && service != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);


		if(prefs != null)
				domain = prefs.getString("keyDomain", domain);

		return domain.trim();
	}

	/**
	 * Rebuilds the space-separated domain list, inserting "0" before the entry at zeroIndex.
	 * Example: ".net .com .org" with zeroIndex 1 gives ".net 0 .com .org". An index of -1 or one
	 * past the end inserts nothing.
	 */
	public static String getPopupDomains(int zeroIndex){
		String domChoices = ".net .com .org .edu";//default...
		if(prefs == null && service != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);




		if(prefs != null){
			String[] terms = prefs.getString("popupDomains", domChoices).split("\\s+");
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<terms.length;i++){
				if(zeroIndex == i){
					builder.append("0");
					builder.append(" ");
				}
				builder.append(terms[i]);
				builder.append(" ");
			}//end for each term

			domChoices = builder.toString().trim();
		}


		return domChoices;
	}



	/**
	 * Array form of the popup domains, split on runs of whitespace; used by setmSpecTerms.
	 */
	public static String[]  getPopupDomains(){
		String[] domChoices = new String []{
			".net"
			,".com"
			,".org"
			,".edu"
		};//default...
		if(prefs == null && service != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);

		if(prefs != null){
			domChoices  = prefs.getString("popupDomains", ".net .com .org .edu").split("\\s+");
		}


		return domChoices;
	}//end get domains 	

	/**
	 * Matches the whole text against the last-read custom smileys and then the fixed smileys list;
	 * text shorter than two characters is never a smiley.
	 */
	public static boolean isSmiley(CharSequence smileyChar){
		if (smileyChar.length() >=2){		
			String sm = smileyChar.toString();
			if ( customSmileys !=null)
				for(String s : customSmileys)
					if (s.equals(sm))
						return true;


			for(String s : smileys )
				if (s.equals(sm))
					return true;
		}//end length check
		return false;
	}//end isSmiley

	//debug helpers -------------------------


	public static void logKey(int n, Object key){

		try {
			int[] c = getCodes(key);


			//field name is label
			Object oLabel = key.getClass().getField("label").get(key);
			String label = null;
			if(oLabel == null)
				label = "null";
			else
				label = oLabel.toString();

			//pop up Characters
			Object oPopup =  key.getClass().getField("popupCharacters").get(key);
			CharSequence chS = null;
			if(oPopup == null)
				chS = "null";
			else
				chS = (CharSequence) oPopup;

			char[] popChars =  chS.toString().toCharArray();  

			int[] popCodes = new int[popChars.length];
			int idx=0;
			for(char ch : popChars){
				popCodes[idx] = ch;
				idx++;
			}

			Field oText = key.getClass().getField("text");
			String text = null;

			Object txtO = oText.get(key);
			if(txtO == null)
				text = "null";
			else
				text = txtO.toString();

			float xScale = key.getClass().getField("textScale").getFloat(key);


			log("key "+n+" label:"+label   +" text:"+text+" popup:"+chS+"  s:"+xScale+" c:"+Arrays.toString(c) );
		} catch (Exception e) {
			log("key "+n+": "+e.toString());
		}

	}

	/**
	 * Swaps the values of one public field between two objects, looking the field up on a's class;
	 * any failure is ignored and both objects may be left as they were.
	 */
	static void swapFields(Object a, Object b, String fieldName){
		try {
			Class<?> cls = a.getClass();
			Field field = cls.getField(fieldName);

			Object aObj =field.get(a);
			Object bObj =field.get(b);

			field.set(a, bObj);
			field.set(b, aObj);
		} catch (Exception e) {}
	}

	//localize the popup characters of the current keyboard once per language / keyboard change
	public static void updateKeys(){
		if(sipObj == null || service == null)
			return;

		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);

		boolean enabled = prefs.getBoolean("localizePopups", true);
		if(!enabled)
			return;

		String name = sipObj.getClass().getName();
		try {
			// The language and view class are recorded before the keys are changed, so a failure
			// partway is not retried until either one changes.
			if(currentLang == lastUpdatedLang && lastUpdatedKB.equals(name))
				return;

			lastUpdatedLang = currentLang;
			lastUpdatedKB = name;

			// The two QWERTY view classes share one keyboard field and one getKey(int) lookup, so
			// one block fills in each key's popupCharacters by language.
			if(name.equals("com.htc.android.htcime.ezsip.PortQwertySIPView")
					|| name.equals("com.htc.android.htcime.ezsip.LandQwertySIPView")){
				Object kbO = sipObj.getClass().getField("mKeyboard").get(sipObj);
				Method getKey = kbO.getClass().getMethod("getKey", int.class);

				Object key = getKey.invoke(kbO, 97);
				String popupChars;
				switch(currentLang){
					case 1:
						popupChars = "1 \u00e0 \u00e1 \u00e2 \u00e3 \u00e4 \u00e5 \u00e6 \u0105";
						break;
					case 2:
						popupChars = "! \u00e4 \u00e0 \u00e1 \u00e2 \u00e3 \u00e5 \u00e6 \u0105";
						break;
					case 8:
						popupChars = "! \u00e6 \u00e5 \u00e1 \u00e4 \u00e0 \u00e2 \u00e3 \u0105";
						break;
					case 9:
						popupChars = "! \u00e4 \u00e5 \u00e6 \u00e0 \u00e1 \u00e2 \u00e3 \u0105";
						break;
					case 10:
						popupChars = "! \u00e5 \u00e6 \u00e1 \u00e4 \u00e0 \u00e2 \u00e3 \u0105";
						break;
					case 13:
						popupChars = "! \u0105 \u00e0 \u00e1 \u00e2 \u00e3 \u00e4 \u00e5 \u00e6";
						break;
					default:
						popupChars = "! \u00e0 \u00e1 \u00e2 \u00e3 \u00e4 \u00e5 \u00e6 \u0105";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 99);
				switch(currentLang){
					case 13:
						popupChars = "' \u0107 \u00e7 \u010d";
						break;
					default:
						popupChars = "' \u00e7 \u0107 \u010d";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 117);
				switch(currentLang){
					case 2:
						popupChars = "\u0171 \u016f \u00fb \u00fa \u00f9 \u00fc 7";
						break;
					default:
						popupChars = "\u0171 \u016f \u00fc \u00fb \u00fa \u00f9 7";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 102);
				popupChars = "$ \u20ac \u00a3";
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 101);
				switch(currentLang){
					case 13:
						popupChars = "3 \u0119 \u00e8 \u00e9 \u00ea \u00eb \u011b";
						break;
					default:
						popupChars = "3 \u00e8 \u00e9 \u00ea \u00eb \u0119 \u011b";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 108);
				switch(currentLang){
					case 13:
						popupChars = "\u013e \u013a \u0142 /";
						break;
					default:
						popupChars = "\u013e \u013a \u0142 /";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 110);
				switch(currentLang){
					case 13:
						popupChars = "\u0148 \u00f1 \u0144 -";
						break;
					default:
						popupChars = "\u0148 \u0144 \u00f1 -";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 111);
				switch(currentLang){
					case 2:
						popupChars = "\u0151 \u00f8 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f6 9";
						break;
					case 8:
						popupChars = "\u0151 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f6 \u00f8 9";
						break;
					case 9:
						popupChars = "\u0151 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f8 \u00f6 9";
						break;
					case 10:
						popupChars = "\u0151 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f6 \u00f8 9";
						break;
					case 13:
						popupChars = "\u0151 \u00f8 \u0153 \u00f6 \u00f5 \u00f4 \u00f2 \u00f3 9";
						break;
					default:
						popupChars = "\u0151 \u00f8 \u0153 \u00f6 \u00f5 \u00f4 \u00f3 \u00f2 9";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 115);
				switch(currentLang){
					case 13:
						popupChars = "@ \u015b \u00df \u015f \u0161";
						break;
					default:
						popupChars = "@ \u00df \u015b \u015f \u0161";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 113);
				switch(currentLang){
					case 1:
						popupChars = "!";
						break;
					default:
						popupChars = "1";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 119);
				switch(currentLang){
					case 1:
						popupChars = "_";
						break;
					default:
						popupChars = "2";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 121);
				switch(currentLang){
					case 2:
						popupChars = "_ \u00fd \u00ff";
						break;
					default:
						popupChars = "6 \u00fd \u00ff";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);

				key = getKey.invoke(kbO, 122);
				switch(currentLang){
					case 1:
						popupChars = "2 \u017a \u017c \u017e";
						break;
					case 2:
						popupChars = "6 \u017a \u017c \u017e";
						break;
					case 13:
						popupChars = "_ \u017c \u017a \u017e";
						break;
					default:
						popupChars = "_ \u017a \u017c \u017e";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
			}else if(name.equals("com.htc.android.htcime.ezsip.Port12KeySIPView")){
				Object kbO = sipObj.getClass().getField("mKeyboard").get(sipObj);
				Method getKey = kbO.getClass().getMethod("getKey", int.class);

				Object key = getKey.invoke(kbO, 97);
				String popupChars;
				int alignIndex;
				switch(currentLang){
					case 8:
						popupChars = "\u00e6 c b a 2 A B C \u00c6";
						alignIndex = 4;
						break;
					case 9:
						popupChars = "\u00e4 \u00e5 c b a 2 A B C";
						alignIndex = 5;
						break;
					case 10:
						popupChars = "\u00e6 c b a 2 A B C \u00c6";
						alignIndex = 4;
						break;
					default:
						popupChars = "c b a 2 A B C";
						alignIndex = 3;
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				key.getClass().getField("alignIndex").setInt(key, alignIndex);

				// Same rule for this key: "o n m O N M 6" puts "6" at 6, and the nine-entry lists
				// put it at 8.
				key = getKey.invoke(kbO, 109);
				switch(currentLang){
					case 8:
						popupChars = "\u00f8 o n m \u00d8 O N M 6";
						alignIndex = 8;
						break;
					case 9:
						popupChars = "\u00f6 o n m \u00d6 O N M 6";
						alignIndex = 8;
						break;
					case 10:
						popupChars = "\u00f8 o n m \u00d8 O N M 6";
						alignIndex = 8;
						break;
					default:
						popupChars = "o n m O N M 6";
						alignIndex = 6;
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				key.getClass().getField("alignIndex").setInt(key, alignIndex);
			}
		} catch (Exception e) {
			// Any reflection or invocation error ends the update, and the keys set so far keep
			// their new popups.
			log("updateKeys: "+e.toString());
		}
	}

	/*
	 * Adjusts a keyboard's key objects at runtime by reflecting on their public fields, guided by
	 * flags read from the default shared preferences, and exports those preferences to a text file.
	 * modifyKeyLists is the entry point, and it works in three passes. First it rewrites the split
	 * keys, then it walks the main key list to rewrite smileys, codes and the smiley key, and last it
	 * may append a grouped key that pairs the settings key with a cloned -23 key. hasCode and getCodes
	 * are the common readers of a key's codes array. The static fields hold the service, the cached
	 * preferences and the flags, and every caller shares them.
	 */

	/**
	 * Mutates keyList, splits and groups in place: splits are handled first, then keyList, then
	 * groups. The method returns early when keyList has no key carrying -3.
	 */
	public static void modifyKeyLists(List keyList, List groups, List splits, Object preview)
	{
		lastUpdatedLang = -1;
		lastUpdatedKB = "";

		boolean swapSmileys = false;
		customDomainsToggle = false;
		// Read once before the split loop; the result is only used when customDomainsToggle is on
		// and it is non-empty.
		String domainString = Static.getKeyDomain();

		if (service != null) {
			// Preferences are reloaded on every call, so a changed setting takes effect the next
			// time the keys are modified.
			prefs = PreferenceManager.getDefaultSharedPreferences(service);

			spaceHack = prefs.getBoolean("spaceHack", spaceHack);
			smileyHack = prefs.getBoolean("smileyHack", smileyHack);
			androidSmileys = prefs.getBoolean("androidSmileys", androidSmileys);
			swapSmileys = prefs.getBoolean("swapSmileys", swapSmileys);
			customDomainsToggle = prefs.getBoolean("customDomainsToggle", customDomainsToggle);
		}

		spaceKeyHack: {
			// The whole split pass sits in one try, so a missing field stops the remaining splits,
			// but the key-list pass below still runs.
			if (spaceHack || customDomainsToggle) {
				try {
					List newSplits = new ArrayList();
					Object spaceIcon = null;
					Object spaceIconPreview = null;
					for (int i = 0; i < splits.size(); i++) {
						Object key = splits.get(i);
						// A split carrying code 32 with splitSet 1 supplies the icon and
						// iconPreview later given to the new space split; if several match the
						// last wins, and if none match both stay null.
						boolean hasCode32 = hasCode(key, 32);
						if (hasCode32 && key.getClass().getField("splitSet").getInt(key) == 1) {
							spaceIcon = key.getClass().getField("icon").get(key);
							spaceIconPreview = key.getClass().getField("iconPreview").get(key);
							for (Field f : key.getClass().getFields()) {
								try {
									String name = f.getName();
									Object val = f.get(key);
									if (val != null) {
										if (name.equals("codes")) {
											int[] codes = getCodes(key);
											val = Arrays.toString(codes);
										} else
											val = val.toString();
									}
								} catch (Exception ex) {
									// A field that cannot be read is logged and the scan moves on
									// to the next field.
									log("space key skipping field '" + f.getName() + "':" + ex.getMessage());
								}
							}
						}
						// With the domain toggle on, every split carrying -7 gets domainString as
						// its label, unless the string is empty.
						if (customDomainsToggle) {
							if (hasCode(key, -7)) {
								if (domainString.length() > 0) {
									key.getClass().getField("label").set(key, domainString);
								}
							}
						}
						// Only splitSet 2 keys are collected, in list order; for example, sets
						// [1,2,2,2,1] give the entries at indexes 1, 2 and 3.
						int splitIndex = key.getClass().getField("splitSet").getInt(key);
						if (splitIndex == 2) {
							newSplits.add(key);
						}
					}

					// Move the third split's content onto the first one and turn the third into a space key
					if (spaceHack && newSplits.size() == 3) {
						// All fields are looked up on the first key's class and applied to both
						// objects, so the first and third keys must expose the same public fields.
						Class clsR = newSplits.get(0).getClass();
						Class clsL = newSplits.get(2).getClass();
						String name = "label";
						Field fL = clsR.getField(name);
						Field fR = clsR.getField(name);
						fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
						fL.set(newSplits.get(2), null);
						name = "top_label";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
						fL.set(newSplits.get(2), null);
						name = "codes";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
						// The third split becomes a key whose only code is -32, while the first
						// takes over its former codes array.
						fL.set(newSplits.get(2), new int[]{-32});
						name = "popupCharacters";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
						fL.set(newSplits.get(2), null);
						name = "accentType";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.setInt(newSplits.get(0), fL.getInt(newSplits.get(2)));
						// The int 0 is autoboxed and unboxed by Field.set, so this clears
						// accentType just as setInt would.
						fL.set(newSplits.get(2), 0);
						name = "multiLine";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.setBoolean(newSplits.get(0), fL.getBoolean(newSplits.get(2)));
						fL.setBoolean(newSplits.get(2), false);
						name = "showPreview";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.setBoolean(newSplits.get(0), fL.getBoolean(newSplits.get(2)));
						// The new space split always shows a preview; the first split inherits
						// whatever the third had.
						fL.setBoolean(newSplits.get(2), true);
						name = "repeatable";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.setBoolean(newSplits.get(0), fL.getBoolean(newSplits.get(2)));
						fL.setBoolean(newSplits.get(2), false);
						name = "labelShiftY";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						// labelShiftY is copied to the first split, but the third keeps its own
						// value.
						fR.setInt(newSplits.get(0), fL.getInt(newSplits.get(2)));
						name = "icon";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
						// Gets the icon captured from the splitSet 1 key with code 32, or null
						// when no such key was found.
						fL.set(newSplits.get(2), spaceIcon);
						name = "iconPreview";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
						fL.set(newSplits.get(2), spaceIconPreview);
						name = "mFeedBackBG";
						fL = clsR.getField(name);
						fR = clsR.getField(name);
						fR.setInt(newSplits.get(0), fL.getInt(newSplits.get(2)));
						fL.setInt(newSplits.get(2), 0);
						for (Field f : clsL.getFields()) {
							try {
								String fname = f.getName();
								Object val = f.get(newSplits.get(2));
								if (val != null) {
									if (fname.equals("codes")) {
										int[] codes = getCodes(newSplits.get(2));
										val = Arrays.toString(codes);
									} else
										val = val.toString();
								}
							} catch (Exception ex) {
							}
						}
					}


				} catch (Exception ex) {
					// Splits changed before the failure stay changed, because nothing is rolled
					// back.
					log("split ex: " + ex.toString());
				}
			}
		}
		Object settingsKey = null;
		Class clsSettings = null;
		Object voiceKey = null;
		// An index of -1 means no such key was found; the swap below needs both indexes to be set.
		int smileyKeyIndex = -1;
		int symbKeyIndex = -1;

		try {
			for (int i = 0; i < keyList.size(); i++) {
				Object key = keyList.get(i);
				// Every key must expose text and label, or the outer catch skips all remaining
				// keys as well as the swap and grouping steps.
				Field textField = key.getClass().getField("text");
				Object textObj = textField.get(key);
				String textText;
				// A null text becomes the string "null", so the smiley comparisons below never
				// call equals on null.
				if (textObj == null) {
					textText = "null";
				} else {
					textText = textObj.toString();
				}
				Field labelField = key.getClass().getField("label");
				Object labelObj = labelField.get(key);
				String labelText;
				if (labelObj == null) {
					labelText = "null";
				} else {
					labelText = labelObj.toString();
				}

				int codes[] = getCodes(key);
				// Rewrites short smiley text to the longer form, e.g. ":)" becomes ":-)". The Java
				// literal ":-\\" is the three characters colon, dash, backslash.
				if (androidSmileys) {
					if (textText.equals(":)")) {
						textField.set(key, ":-)");
					} else if (textText.equals(";)")) {
						textField.set(key, ";-)");
					} else if (textText.equals(":(")) {
						textField.set(key, ":-(");
					} else if (textText.equals(":P")) {
						textField.set(key, ":-P");
					} else if (textText.equals(":$")) {
						textField.set(key, ":-$");
					} else if (textText.equals(":S")) {
						textField.set(key, ":-\\");
					} else if (textText.equals(":o")) {
						textField.set(key, ":O");
					}
				}
				// settingsKey ends up as the last key carrying -3, and symbKeyIndex as the last
				// carrying -2 or -11; a key carrying -3 is never taken as the symbol key.
				boolean hasCode17 = hasCode(key, -3);
				if (hasCode17) {
					settingsKey = key;
					clsSettings = settingsKey.getClass();
				} else if (hasCode(key, -2) || hasCode(key, -11)) {
					symbKeyIndex = i;
				}
				// codes was read before this iteration changed anything, and it is null when the
				// field holds null. A lone 41 gains 124, so {41} becomes {41, 124}.
				if (codes != null) {
					if (codes.length == 1 && codes[0] == 41) {
						Field codesField = key.getClass().getField("codes");
						codesField.set(key, new int[]{41, 124});
					}
				}
				if (codes != null) {
					// Likewise, {48, 126, -13} becomes {48, 126, -13, 124}; any other length or
					// order is left as it is.
					if (codes.length == 3 && codes[0] == 48 && codes[1] == 126 && codes[2] == -13) {
						Field codesField = key.getClass().getField("codes");
						codesField.set(key, new int[]{48, 126, -13, 124});
					}
				}

				// Rebuilds the smiley key: its label becomes the first smiley, and its popup
				// becomes all smileys joined by spaces, e.g. [":-)", ";-)"] gives ":-) ;-)". An
				// empty smiley array throws at index 0 and lands in the outer catch.
				if (smileyHack && hasCode(key, -4)) {
					smileyKeyIndex = i;
					Class<?> cls = key.getClass();
					String[] smileys = Static.getSmileys();
					Field f = cls.getField("label");
					f.set(key, smileys[0]);
					StringBuilder sb = new StringBuilder();
					for (String smiley : smileys) {
						sb.append(smiley.trim()).append(" ");
					}
					f = cls.getField("popupCharacters");
					f.set(key, sb.toString().trim());
					f = cls.getField("codes");
					// After its codes are replaced by {-16}, the key no longer matches -4, so a
					// later call on the same list does not rebuild it again.
					f.set(key, new int[]{-16});
					f = cls.getField("mFeedBackBG");
					f.setInt(key, 1);
					f = cls.getField("accentType");
					f.setInt(key, 1);
					f = cls.getField("alignIndex");
					f.setInt(key, 0);
					f = cls.getField("textScale");
					f.setFloat(key, 0.8f);
					f = cls.getField("icon");
					f.set(key, null);
					f = cls.getField("iconPreview");
					f.set(key, null);
				}
			}
			// Exchanges the two keys' slots in keyList, then passes both keys to swapFields for
			// edgeFlags, pos, x, y and alignIndex.
			if (swapSmileys && smileyKeyIndex >= 0 && symbKeyIndex >= 0) {
				Object smileyKey = keyList.get(smileyKeyIndex);
				Object symbKey = keyList.get(symbKeyIndex);
				keyList.set(smileyKeyIndex, symbKey);
				keyList.set(symbKeyIndex, smileyKey);
				swapFields(smileyKey, symbKey, "edgeFlags");
				swapFields(smileyKey, symbKey, "pos");
				swapFields(smileyKey, symbKey, "x");
				swapFields(smileyKey, symbKey, "y");
				swapFields(smileyKey, symbKey, "alignIndex");
			}
			// Without a settings key the grouping step has nothing to clone, so the method ends
			// here.
			if (settingsKey == null) return;
			int settingsKeyGroup = -1;
			// If mGrouped cannot be read, settingsKeyGroup stays -1 and is treated as ungrouped.
			try {
				settingsKeyGroup = clsSettings.getField("mGrouped").getInt(settingsKey);
			} catch (Exception ex) {
			}
			int voiceKeyGroup = -1;
			// voiceKeyGroup becomes the index of the last group holding a -23 key; groups whose
			// mKeys cannot be read are skipped.
			for (int i = 0; i < groups.size(); i++) {
				Class<?> cls = groups.get(i).getClass();
				try {
					Field f = cls.getField("mKeys");
					List listField = (List) f.get(groups.get(i));
					for (int j = 0; j < listField.size(); j++) {
						if (hasCode(listField.get(j), -23)) {
							voiceKeyGroup = i;
						}
					}
				} catch (Exception ex) {
				}
			}
			// When a -23 key already sits in a group, or the settings key is already grouped,
			// nothing is added, so repeated calls do not stack groups.
			if (voiceKeyGroup > -1) return;
			if (settingsKeyGroup > 0) {
				log("settingsKeyGroup > 0");
				return;
			}
			// Clone the settings key into a language key (-23) and group both keys together
			try {
				// Clones the settings key through its no-arg constructor and copies every public
				// field it can. Reference fields point to the same objects as in the original, and
				// fields that cannot be set are skipped silently.
				voiceKey = clsSettings.newInstance();
				for (Field f : clsSettings.getFields()) {
					try {
						f.set(voiceKey, f.get(settingsKey));
					} catch (Exception ex) {
					}
				}
				// mGrouped is set before the steps that can fail, so a later exception leaves the
				// settings key marked as grouped, and the next call then returns at the
				// settingsKeyGroup check.
				clsSettings.getField("mGrouped").setInt(settingsKey, 1);
				clsSettings.getField("mGrouped").setInt(voiceKey, 1);
				int[] code = new int[]{-23};
				clsSettings.getField("codes").set(voiceKey, code);
				// Needs service to be non-null; otherwise the exception is caught below and only
				// logged.
				clsSettings.getField("icon").set(voiceKey, service.getResources().getDrawable(R.drawable.key_icon_language));
				clsSettings.getField("iconPreview").set(voiceKey, service.getResources().getDrawable(R.drawable.sapphire_icon_gr_en_land));
				clsSettings.getField("longpressPreview").set(voiceKey, service.getResources().getDrawable(R.drawable.sapphire_icon_ru2en_land_toggle));
				// The new group has group 1 and holds the settings key followed by the clone; the
				// clone is added only to groups, never to keyList.
				Class clsGroupedKey = Class.forName("com.htc.android.htcime.ezsip.Keyboard$GroupedKey");
				Object groupedKey = clsGroupedKey.newInstance();
				Field f = clsGroupedKey.getField("group");
				f.setInt(groupedKey, 1);
				List groupedKeyList = new ArrayList();
				groupedKeyList.add(settingsKey);
				groupedKeyList.add(voiceKey);
				f = clsGroupedKey.getField("mKeys");
				f.set(groupedKey, groupedKeyList);
				groups.add(groupedKey);
			} catch (Exception ex) {
				log("failed to create voice key:" + ex.getMessage());
			}
		} catch (Exception ex) {
			log("Voice hack error:" + ex.toString());
		}
	}

	/**
	 * Returns true as soon as any entry equals code. It returns false for a null key, a missing
	 * codes field, a null array, or any reflection failure.
	 */
	static public boolean hasCode(Object key, int code) {
		boolean hasCode = false;
		if (key != null) {
			Class cls = key.getClass();
			try {
				Field codesField = cls.getField("codes");
				if (codesField != null) {
					Object codes = codesField.get(key);
					if (codes != null) {
						int[] codesInt = (int[]) codes;
						for (int j = 0; j < codesInt.length; j++) {
							if (codesInt[j] == code) {
								hasCode = true;
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		}
		return hasCode;
	}

	/**
	 * Returns an empty array when the field is missing or not an int array, but returns null when
	 * the field holds null, so callers must check for null.
	 */
	static public int[] getCodes(Object key) {
		int codes[];
		try {
			codes = (int[]) key.getClass().getField("codes").get(key);
		} catch (Exception ex) {
			codes = new int[]{};
		}
		return codes;
	}

	/**
	 * Writes two header lines, then one line per preference in the map's iteration order, as "key
	 * Type value"; for example, a stored spaceHack true becomes "spaceHack Boolean true". The file
	 * sits at the root of external storage and is overwritten each time.
	 */
	static public void exportSettings(Context context) {
		FileOutputStream out = null;
		OutputStreamWriter w = null;
		try {
			if (prefs == null) {
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
			}
			StringBuilder sb = new StringBuilder();
			Map<String, ?> map = prefs.getAll();
			String sNL = "\n";
			sb.append("# HTC_IME mod v27 by imedev@xda").append(sNL).append("# Do not modify!");
			for (String key : map.keySet()) {
				// A null value would throw here, so the export stops, shows the failure toast and
				// writes no file.
				Object val = map.get(key);
				sb.append(sNL).append(key).append(" ").append(val.getClass().getSimpleName()).append(" ").append(val.toString());
			}
			out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "htcimesettings.txt"));
			w = new OutputStreamWriter(out, "UTF-8");
			w.append(sb.toString());
			w.flush();
			// The success toast appears only after the whole text has been flushed without an
			// exception.
			Toast.makeText(context, "Settings exported", Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Toast.makeText(context, "Export failed: " + ex.toString(), Toast.LENGTH_LONG).show();
		} finally {
			// The writer is closed before the stream it wraps, and errors on either close are
			// ignored, so they cannot replace the toast already shown.
			if (w != null) {
				try {
					w.close();
				} catch (Exception ex) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/*
	 * Provides process-wide helpers for an input method: a shared SharedPreferences handle, an
	 * importer that copies typed key/value lines from a text file on external storage into those
	 * preferences, and a family of log overloads that all funnel into log(Object) and on to logcat
	 * under one tag. The EditorInfo dumper turns the input type, IME options and caps-mode bit fields
	 * into readable constant names before logging them. A fake-hardware switch, when on, rebuilds a
	 * fixed list of key down/up events, resets the shared index and schedules a message on
	 * fakeHWHandler. All state lives in static fields, so every caller sees the same values.
	 */
	/** static context for logging and other globally necessary stuff */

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
			while (s.hasNext()) {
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
