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
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.ArrayList;

public class Static {
	public static final String tag = "HTC_IME_melbelio";
	public static HTCIMEService service = null;
	public static SharedPreferences prefs = null;
	
	public static int inputType = 0;
	
	/**
	 * Filled by setService from the current Configuration: keyboard, keyboardHidden, orientation
	 * and hardKeyboardHidden. lastHKBH and lastCustomPositionOrientation also form part of the
	 * preference key built in message 4.
	 */
	public static int lastKB = 0, lastKBH = 0, lastO = 0, lastHKBH = 0;
	public static String lastWCL = null;
	public static boolean noFullscreen = false;
	public static int lastCustomPosition = 0, lastCustomPositionOrientation = 0;
	public static int accentWidth = 0;
	public static boolean showBar = false;
	public static boolean altSymb = false;
	
	public static final String versionString = "v27";
	public static int lastScreenWidth = 0, lastScreenHeight = 0;
	
	public static boolean fakeHW = false;
	public static boolean enableSwipe = false, swipeWhenComposing = false;
	/**
	 * Each swipe direction holds a gesture code passed to performGesture, and 0 means no gesture
	 * is assigned. swipeThreshold is the minimum fling velocity on the main axis.
	 */
	public static int swipeLeft = 0, swipeRight = 0, swipeUp = 0, swipeDown = 0, swipeThreshold = 0;
	public static ArrayList<KeyEvent> fakeHWKeys = new ArrayList<KeyEvent>();
	/**
	 * Index of the next event in fakeHWKeys that fakeHWHandler will replay.
	 */
	public static int fakeHWIndex = 0;
	public static boolean ignoreSilentMode = false;
	public static long customDelay = 0;
	public static boolean ignoreAutoComplete = false, ignoreFilter = false;
	public static boolean hasVolumeAction = false;
	public static String volumeKeys = null;
	public static boolean soundLevelToggle = false;
	public static float soundLevel = 0f;
	public static boolean vibrationLengthToggle = false;
	public static long vibrationLength = 0l;
	public static boolean spaceHack = true;
	public static boolean smileyHack = true;
	public static boolean androidSmileys = true;
	public static boolean showLang = false, langShowed = false;
	public static Vibrator ownVibrator = null;
	public static float lastDensity = 1f;
	public static boolean replaceChars = false;
	public static String forbiddenChars = "", replacementChars = "";
	public static int currentLang = 0;
	public static long[] vibrationPattern = null;
	public static boolean swipePossible = false;
	/**
	 * Three int parameter types, matching the three saved onKeyDownP values kept next to
	 * onKeyDownView.
	 */
	public static Class[] onKeyDownParams = { int.class, int.class, int.class };
	public static View swipeView = null;
	public static Object onKeyDownView = null, onKeyMoveView = null;
	public static int onKeyDownP1 = 0, onKeyDownP2 = 0, onKeyDownP3 = 0,
			onKeyMoveP1  = 0, onKeyMoveP2  = 0, onKeyMoveP3 = 0;
	public static boolean customDomainsToggle = false;
	static boolean noAutoCap = false, voiceInserted = false;
	public static boolean noAutoAdd = false;
	public static boolean leftAlign = false;
	public static boolean shiftEnter = false;
	public static int tripleComma = 0;
	public static boolean customDelayToggle = false;
	public static boolean disablePreview = false;
	public static boolean disablePrediction = false;
	public static boolean isOwnPackage = false;
	
	public static boolean t9possible = false;
	
	public static Object sipObj = null;
	
	/**
	 * Its distX, distY and startLimit values set the fling thresholds in onFling.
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
			
			// Restarts the input view for the stored editorInfo, passing true as the restarting
			// flag.
			case 7:
				service.onStartInputView(editorInfo, true);
				break;

			case 8:
				updateKeys();
				break;
			}
		}
	};

	static Handler htcKeyDownHandler = null;
	static Message htcKeyDownMessage = null;
	static long htcKeyDownDelay = -1l;
	static boolean htcKeyDown = false;
	public static boolean backHandled = false, downHandled = false;
	public static boolean forceAction = false;
	/**
	 * Argument type and a reused one-element argument array for a single-int key click call.
	 */
	static Class<?>[] playKeyClickArgType =  { int.class };
	static Object[] playKeyClickArgs = new Object[1];
	
	/**
	 * Characters treated as sentence separators. noSpaceAfter lists characters after which a space
	 * is not wanted.
	 */
	public static String separators = ".,;:!?";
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
	public static boolean lastCommitAppendedSpace = false;
	public static boolean insertPeriod = false;
	public static boolean predictInURL = false;
	public static boolean predictInWords = false;
	public static boolean predictAfterWords = false;
   public static boolean insertAddedWord = false;		// include the word we want to commit.
	/**
	 * Timestamps and the comma count used to detect repeated space and comma presses. setService
	 * resets all three to 0.
	 */
	public static long lastSpaceTime = 0, lastCommaTime = 0;
	public static int commaCount = 0;
	public static CharSequence lastCommit;
	public static int lastSelStart = 0, lastSelEnd = 0;
	public static boolean composing = false;
	/**
	 * -1 means no word start is pending. Message 1 consumes this value and always resets it.
	 */
	public static int newWordStart = -1;
	public static boolean lastCommitWasEmpty = false;
	public static EditorInfo editorInfo = null;
	
	public static boolean loadKBIsLandscape = false;
	public static float landscapeDownScale = 1f;
	public static boolean landscapeScaled = false;
	public static int keyWidthAdjust = -1, keyHeightAdjust = -1;
	public static Container lastContainer = null;
	
	static Paint paint = new Paint();

	public static Object hwKBObj = null;
	public static ArrayList<Integer> hwKeys = null;
	
	/**
	 * Built-in smiley strings. ":'(" appears twice.
	 */
	public static String[] smileys = {
		":)", ":-)", ";-)", ":-D", ":-P", "B-)", ":-(", ":-[", ":'(", ":-/",
            ":-\\", ":O", ";)", ":(", ":'(", ":o", ":P", ":$", ":/", ":S", ":-$"
        };

	public static String[] customSmileys = null;
	
	public static int firstSmileyIdx = -1;
	
	public static int keyDomainIdx = -1;
	
	public static ArrayList<MediaPlayer> mediaPlayers = new ArrayList<MediaPlayer>();
	static final long swipeDelay = 80;

	private static PopupWindow textPopup = null;
	private static TextView textPopupView = null;
	
	static boolean insertWordPending = false;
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
}
