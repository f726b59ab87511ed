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
package melbelio.ime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Static {
    /**
     * Set by getContainer to the container it built most recently, and read by
     * lastContainerVisible.
     */
    public static Container lastContainer = null;
    public static HTCIMEService service = null;
    public static boolean showBar,leftAlign;
    /**
     * Lower bound used by getViewWidth and getBackgroundRect when widening views and rectangles.
     */
    public static int lastScreenWidth;
    /**
     * getPopupDelay returns this instead of the caller's default only while customDelayToggle is
     * true and this value is positive.
     */
    public static long customDelay;
    public static boolean customDelayToggle = false;
    /**
     * swipePossible is recomputed on every ACTION_DOWN from composing and swipeWhenComposing, and
     * disableSwipe clears it.
     */
    public static boolean composing = false,enableSwipe,swipePossible,swipeWhenComposing;
    /**
     * restartEditor compares against lastO, lastKB and lastHKBH, and getCustomPosition builds
     * lastHKBH into its preference key.
     */
    public static int lastKB,lastHKBH,lastO,lastCustomPosition,lastCustomPositionOrientation;
    public static SharedPreferences prefs = null;
    public static boolean fakeHW = false;

    /**
     * Parameter signature shared by the reflective lookups of onKeyDown, onKeyMove and onKeyUp,
     * which each take three ints.
     */
    public static Class onKeyDownParams[] = {Integer.TYPE,Integer.TYPE,Integer.TYPE};
    public static View swipeView = null;
    /**
     * Non-null while a key-down or key-move is held back for a possible swipe; the matching P1 to
     * P3 fields keep its arguments until it is replayed or discarded.
     */
    public static Object onKeyDownView = null,onKeyMoveView = null;
    public static int onKeyDownP1,onKeyDownP2,onKeyDownP3,onKeyMoveP1,onKeyMoveP2,onKeyMoveP3;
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

    static Class<?>[] playKeyClickArgType = {Integer.TYPE};
    /**
     * Reused for every reflective playKeyClick call instead of creating a new array each time.
     */
    static Object[] playKeyClickArgs = new Object[1];
    /**
     * The keyboard object that playKeyClick, keyVibrationEffect and updateFullScreenMode reach by
     * reflection; until it is set, those calls fail and only log.
     */
    public static Object sipObj = null;
    public static void setSipObj(Object o) {
    	sipObj = o;
    }
    private static PopupWindow textPopup = null;
    private static TextView textPopupView = null;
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
     * One tracker is shared by every view, and it is cleared on each ACTION_DOWN.
     */
    private static SwipeTracker swipeTracker = new SwipeTracker();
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

    /**
     * Filled by setKeyDownHandlerMessage; htcKeyDown marks that a captured message is waiting to
     * be re-posted.
     */
    static Handler htcKeyDownHandler = null;
    static Message htcKeyDownMessage = null;
    static long htcKeyDownDelay = -1;
    static boolean htcKeyDown = false;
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
	/**
	 * Every player passed to addMediaPlayer is kept here, and nothing in this class removes one.
	 */
	public static ArrayList<MediaPlayer> mediaPlayers = new ArrayList<MediaPlayer>();

    public static void addMediaPlayer(MediaPlayer mp) {
    mediaPlayers.add(mp);
    // The stream type is applied when the player is registered, so players added later pick up the
    // value getStreamType returns at that time.
    mp.setAudioStreamType(getStreamType());
    }
}
