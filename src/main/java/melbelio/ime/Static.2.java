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
package melbelio.ime;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Every member is static, so values outlive a single field until the next onStartInputView resets
 * them; flags that depend on the field are only valid after that call.
 */
public class Static
{
    public static float soundLevel;
    public static boolean soundLevelToggle, customDelayToggle, leftAlign, noAutoAdd;
    /**
     * Passed to swipeTracker at every field start; it stays 1 unless other code assigns it.
     */
    public static float lastDensity = 1f;
    public static long customDelay;
    public static int currentLang, inputType;
    public static CharSequence lastCommit;
    /**
     * Swipe values are action codes from PrefsGestures.getActionCode, and any code above 0 turns
     * on enableSwipe; swipeThreshold is in pixels.
     */
    public static int swipeRight, swipeDown, swipeLeft, swipeUp, swipeThreshold, tripleComma;
    /**
     * Seeded at field start with the length of all text before the cursor, so start and end both
     * point at the cursor.
     */
    public static int lastSelStart = 0, lastSelEnd = 0;
    public static boolean lastCommitAppendedSpace;
    static boolean noAutoCap;
    static Paint paint = new Paint();

    public static boolean altSymb, composing, customDomainsToggle, disablePrediction, disablePreview, enableSwipe;
    public static boolean forceAction, hasVolumeAction, ignoreSilentMode, insertAddedWord, insertPeriod, insertSpace;
    public static boolean insertSpaceAfterSeparator, insertSpaceAfterSmiley, insertSpaceAfterWord, isOwnPackage;
    public static boolean noFullscreen, predictAfterWords, predictInURL, predictInWords;
    public static boolean separatorAccept, shiftEnter, showBar, spaceAccept, swipeWhenComposing, symbolAccept;
    public static boolean vibrationLengthToggle;
    static boolean voiceInserted;
    public static EditorInfo editorInfo;
    /**
     * Its height shifts the offsets returned by fixTutoOffset; while it is null the offsets pass
     * through unchanged.
     */
    public static Container lastContainer;
    /**
     * Created lazily from service, and reused across calls once it is set.
     */
    public static SharedPreferences prefs;
    public static HTCIMEService service;
    public static long vibrationLength;
    public static long[] vibrationPattern;
    public static String volumeKeys;
    public static boolean replaceChars = false;
    /**
     * Read pairwise by index; after onStartInputView, whenever replaceChars is true both strings
     * are non-empty and of equal length.
     */
    public static String forbiddenChars = "", replacementChars = "";
    /**
     * changeLanguage sets lastUpdatedLang to -1 and cycleKeyboard sets lastUpdatedKB to empty, so
     * that the next comparison against them sees a change.
     */
    public static int lastUpdatedLang = -1;
    public static String lastUpdatedKB = "";
    /**
     * At each field start every player gets the volume derived from soundLevel.
     */
    public static ArrayList<MediaPlayer> mediaPlayers = new ArrayList<>();
    private static SwipeTracker swipeTracker = new SwipeTracker();
    public static long lastSpaceTime = 0, lastCommaTime = 0;
    public static int commaCount = 0;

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
            AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            // Traced: soundLevel 0.5 with a stream maximum of 15 gives 0.5 * 15 / 100 = 0.075 for
            // both channels.
            float volume = soundLevel * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100.0f;

            for (int i = 0; i < mediaPlayers.size(); i++)
            {
                try
                {
                    mediaPlayers.get(i).setVolume(volume, volume);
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
        // are all switched off.
        if (isOwnPackage)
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
     * smileyHack starts true and drives the key index mapping in fixTutoKeyIdx.
     */
    public static boolean ignoreAutoComplete = false, ignoreFilter = false, smileyHack = true, showLang = false, langShowed = false;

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

    /**
     * The window and its text view are created once and reused, so later calls only change the
     * text and the size.
     */
    private static PopupWindow textPopup = null;
    private static TextView textPopupView = null;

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
}
