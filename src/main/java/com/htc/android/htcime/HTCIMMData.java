/*
 * Acts as a shared data holder for the input method: integer ID constants grouped by prefix
 * (model, content type, SIP, input method, language), static flags read by other classes, and
 * per-instance fields holding the current connection, engine and SIP state. The arrays mLandSIP
 * and mPortSIP are treated as indexed by the SIP constants, and the helper methods turn a SIP
 * object into its index and label by scanning the array for the given orientation. A static
 * initializer sizes the language table held by PrefsLang when the class loads. A static one-entry
 * cache lets callers share one keyboard background drawable per resource ID.
 */
package com.htc.android.htcime;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.ui.TutorialBubbles;

import java.util.Calendar;

import melbelio.ime.PrefsLang;

/**
 * Instance fields belong to each object, while the static fields are shared by all instances and
 * by any class that reads them directly.
 */
public class HTCIMMData {

	public final static int IMM_MODEL_ID_UNKNOW 	= 0;
	public final static int IMM_MODEL_ID_SAPPHIRE 	= 2;
	public final static int IMM_MODEL_ID_MEMPHIS 	= 3;
	public final static int IMM_MODEL_ID_HERO 		= 4;
	public final static int IMM_MODEL_ID_BAHAMAS 	= 5;
	public final static int IMM_MODEL_ID_HEROC 		= 6;
	public final static int IMM_MODEL_ID_ESPRESSO 	= 7;
	public final static int IMM_MODEL_ID_LEGEND 	= 8;
	public final static int IMM_MODEL_ID_HALO 		= 9;
	public final static int IMM_MODEL_ID_DESIREC 	= 10;
	public final static int IMM_MODEL_ID_INCREDIBLEC 	= 11;
	public final static int IMM_MODEL_ID_SUPERSONIC 	= 12;

	/**
	 * Static and mutable, so one assignment changes the model ID seen by every user of this class;
	 * it starts at IMM_MODEL_ID_HERO (4) rather than IMM_MODEL_ID_UNKNOW (0).
	 */
	public static int sModelID 						= IMM_MODEL_ID_HERO;

    public final static int IMM_ORIENTATION_PORTRAIT = 0;
    public final static int IMM_ORIENTATION_LANDSCAPE = 1;

    public final static int IMM_AUTOCAP_MODE_NONE = 0;
    public final static int IMM_AUTOCAP_MODE_SENTENCES = 1;
    public final static int IMM_AUTOCAP_MODE_WORDS = 2;
    public final static int IMM_AUTOCAP_MODE_CHARACTERS = 3;

    public final static int IMM_CONTENT_TYPE_NONE = -1;
    public final static int IMM_CONTENT_TYPE_NORMAL_TEXT = 0;
    public final static int IMM_CONTENT_TYPE_SHORT_MESSAGE = 1;
    public final static int IMM_CONTENT_TYPE_WEB_URL = 2;
    public final static int IMM_CONTENT_TYPE_WEB_SEARCH_QUERY = 3;
    public final static int IMM_CONTENT_TYPE_WEB_EDIT_TEXT = 4;
    public final static int IMM_CONTENT_TYPE_EMAIL_ADDRESS = 5;		// Contains e-mail address, or a list of addresses
    public final static int IMM_CONTENT_TYPE_EMAIL_SUBJECT = 6;		// Contains the subject line of an e-mail
    public final static int IMM_CONTENT_TYPE_EMAIL_CONTENT = 7;		// Contains the message body of an e-mail
    public final static int IMM_CONTENT_TYPE_PEOPLE_NAME = 8;
    public final static int IMM_CONTENT_TYPE_POSTAL_ADDRESS = 9;
    public final static int IMM_CONTENT_TYPE_PHONE_NUMBER = 10;
    public final static int IMM_CONTENT_TYPE_PASSWORD = 11; 		//Content will be password
    public final static int IMM_CONTENT_TYPE_UNKNOWN = 12;
    public final static int IMM_CONTENT_TYPE_HTC_USERID = 13;
    public final static int IMM_CONTENT_TYPE_HTC_FILENAME = 14;
    public final static int IMM_CONTENT_TYPE_HTC_SHORT_MESSAGE_TITLE = 15;
    public final static int IMM_CONTENT_TYPE_HTC_CALIBRATION = 16;
    public final static int IMM_CONTENT_TYPE_HTC_DOMAIN_NAME = 17;
    public final static int IMM_CONTENT_TYPE_HTC_ADDWORD = 18;
    public final static int IMM_CONTENT_TYPE_HTC_NON_TEXTFIELD = 19;
    public final static int IMM_CONTENT_TYPE_HTC_TUTORIAL = 20;
    public final static int IMM_CONTENT_TYPE_HTC_WEB_URL_RETURN = 21;
    public final static int IMM_CONTENT_TYPE_HTC_TUTORIAL_LP = 22;
    public final static int IMM_CONTENT_TYPE_HTC_STOCK = 23;
    public final static int IMM_CONTENT_TYPE_HTC_TEST_SIP_RECORDER = 24;
    public final static int IMM_CONTENT_TYPE_HTC_TUTORIAL_MRC = 25;
    public final static int IMM_CONTENT_TYPE_HTC_SHORT_MESSAGE_CONTENT = 26;
    /**
     * One past the highest content type, IMM_CONTENT_TYPE_HTC_SHORT_MESSAGE_CONTENT (26), so 0 to
     * 26 form 27 slots; IMM_CONTENT_TYPE_NONE (-1) lies outside them.
     */
    public final static int MAX_IMM_CONTENT_TYPE = 27;


    /**
     * Each variation is the base 0x900 plus a multiple of 0x10: USERID is 0x900 + 0x10 = 0x910,
     * ADDWORD below is the bare base 0x900, and SHORT_MESSAGE_RECEPTION reaches 0x990.
     */
    public final static int CONTENT_TEXT_VARIATION_HTC_USERID = 0x00000900 + 0x00000010;
    public final static int CONTENT_TEXT_VARIATION_HTC_ADDWORD = 0x00000900;
    public final static int CONTENT_TEXT_VARIATION_HTC_STOCK = 0x00000900 + 0x00000020;
    public final static int CONTENT_TEXT_VARIATION_HTC_TUTORIAL = 0x00000900 + 0x00000030;
    public final static int CONTENT_TEXT_VARIATION_HTC_URI_RETURN = 0x00000900 + 0x00000040;
    public final static int CONTENT_TEXT_VARIATION_HTC_TUTORIAL_LP = 0x00000900 + 0x00000050;
    public final static int CONTENT_TEXT_VARIATION_HTC_TEST_SIP_RECORDER = 0x00000900 + 0x00000060;
    public final static int CONTENT_TEXT_VARIATION_HTC_TUTORIAL_MRC = 0x00000900 + 0x00000070;
    public final static int CONTENT_TEXT_VARIATION_HTC_SHORT_MESSAGE_CONTENT = 0x00000900 + 0x00000080;
    public final static int CONTENT_TEXT_VARIATION_HTC_SHORT_MESSAGE_RECEPTION = 0x00000900 + 0X00000090;
    public final static boolean ISFULLWCL = true;

    /**
     * Landscape and portrait SIP IDs overlap numerically, so an ID means nothing without its
     * orientation; for example 0 is QWERTY_US in landscape but 20KEY in portrait.
     */
    public final static int IMM_SIP_INVALID = -1;
    public final static int IMM_SIP_LAND_QWERTY_US = 0;
    public final static int IMM_SIP_LAND_SYMBOL = 1;
    public final static int IMM_SIP_LAND_PHONE = 2;
    public final static int IMM_SIP_LAND_ZY_QWERTY = 3;
    public final static int IMM_SIP_LAND_CJ_QWERTY = 4;
    public final static int IMM_SIP_LAND_PY_QWERTY = 5;
    public final static int IMM_SIP_LAND_QWERTY_ZI = 6;
    /**
     * Bounds the landscape scan in getSIPIdByIHTCSIP to indices 0, 1 and 2.
     */
    public final static int MAX_IMM_SIP_LAND = 3;
    public final static int IMM_SIP_PORT_20KEY = 0;
    public final static int IMM_SIP_PORT_12KEY = 1;
    public final static int IMM_SIP_PORT_QWERTY_US = 2;
    public final static int IMM_SIP_PORT_SYMBOL = 3;
    public final static int IMM_SIP_PORT_PHONE = 4;
    public final static int IMM_SIP_PORT_12KEY_SYMBOL = 5;
    public final static int IMM_SIP_PORT_QWERTY_TUTORIAL = 6;
    public final static int IMM_SIP_PORT_PP = 7;
    public final static int IMM_SIP_PORT_CJ_12KEY = 8;
    public final static int IMM_SIP_PORT_CJ_QWERTY = 9;
    public final static int IMM_SIP_PORT_ZY_12KEY = 10;
    public final static int IMM_SIP_PORT_ZY_QWERTY = 11;
    public final static int IMM_SIP_PORT_PY_12KEY = 12;
    public final static int IMM_SIP_PORT_PY_QWERTY = 13;
    public final static int IMM_SIP_PORT_20KEY_ZI = 14;
    public final static int IMM_SIP_PORT_12KEY_ZI = 15;
    public final static int IMM_SIP_PORT_QWERTY_ZI = 16;
    /**
     * Bounds the portrait scan in getSIPIdByIHTCSIP to indices 0 through 6.
     */
    public final static int MAX_IMM_SIP_PORT = 7;
    /**
     * Preference keys paired by position with KEYBOARD_P_BIAS_DEF: index 0 is x alpha, 1 x beta, 2
     * y alpha, 3 y beta, the same length as mPortBias.
     */
    public final static String KEYBOARD_P_BIAS[] = {"port_bias_x_alpha", "port_bias_x_beta",
    		"port_bias_y_alpha", "port_bias_y_beta"};
    /**
     * Portrait defaults by that index are x alpha 0.0, x beta 1.0, y alpha -3.0 and y beta 0.96;
     * only the y pair differs from the landscape defaults.
     */
    public final static float KEYBOARD_P_BIAS_DEF[] = {0.0f, 1.0f, -3.0f, 0.96f};
    public final static String KEYBOARD_L_BIAS[] = {"land_bias_x_alpha", "land_bias_x_beta",
    		"land_bias_y_alpha", "land_bias_y_beta"};
    /**
     * Landscape defaults are 0.0 and 1.0 for both axes, in the same key order as KEYBOARD_L_BIAS.
     */
    public final static float KEYBOARD_L_BIAS_DEF[] = {0.0f, 1.0f, 0.0f, 1.0f};

    /**
     * Input method IDs are declared out of numeric order; together they cover 0 to 7 with no gaps,
     * so MAX_IMM_INPUTMETHOD (8) is one past the highest.
     */
    public final static int IMM_INPUTMETHOD_ZI = 3;
    public final static int IMM_INPUTMETHOD_PP = 2;
    public final static int IMM_INPUTMETHOD_TTRL_XT9 = 1;
    public final static int IMM_INPUTMETHOD_XT9 = 0;
    public final static int IMM_INPUTMETHOD_ZI_ZY = 5;
    public final static int IMM_INPUTMETHOD_ZI_PY = 6;
    public final static int IMM_INPUTMETHOD_XT9_AC = 7;
    public final static int IMM_INPUTMETHOD_ZI_CJ = 4;
    public final static int MAX_IMM_INPUTMETHOD = 8;
    

    /**
     * In Android's ARGB int layout the top byte 0xe6 (230) is alpha, about 90 percent opaque (230
     * / 255 ≈ 0.90).
     */
    public final static int IMM_COLOR_SELECTION = 0xe680d040; // (R: 0x80; G: 0xd0; B: 0x40)
    public final static boolean P_Log = false;
    public final static String P_TAG = "Performance Test";
    public boolean touchDown_doLagAlert=false;
    public final static long MAX_TIME_TOUCH_DOWN_COST = 50; // 50 ms
    public long touchDown_start;
	public static long click_start=0;
	public static long fstart =0;
	public static long fstop = 0;
	
	/**
	 * Holds the IDs XT9 (0), TTRL_XT9 (1) and XT9_AC (7); the trailing numbers mark array
	 * positions, so position 2 holds ID 7.
	 */
	public static final int sRecyclableIME[] = new int[] {
		IMM_INPUTMETHOD_XT9,			// 0
		IMM_INPUTMETHOD_TTRL_XT9,	// 1
		IMM_INPUTMETHOD_XT9_AC		// 2
	};

    public final static int IMM_LANGUAGE_ENGLISH_US = 0;
	public final static int IMM_LANGUAGE_FRENCH = 1;
	public final static int IMM_LANGUAGE_GERMAN = 2;
	public final static int IMM_LANGUAGE_ITALIAN = 3;
	public final static int IMM_LANGUAGE_SPANISH = 4;
	public final static int IMM_LANGUAGE_PORTUGAL = 5;
	public final static int IMM_LANGUAGE_RUSSIAN = 6;
	public final static int IMM_LANGUAGE_CZECH = 7;
	public final static int IMM_LANGUAGE_DANISH = 8;
	public final static int IMM_LANGUAGE_SWEDISH = 9;
	public final static int IMM_LANGUAGE_NORWEGIAN = 10;
	public final static int IMM_LANGUAGE_DUTCH = 11;
	public final static int IMM_LANGUAGE_FINNISH = 12;
	public final static int IMM_LANGUAGE_POLISH = 13;
	public final static int IMM_LANGUAGE_ARABIC = 14;
	public final static int IMM_LANGUAGE_TURKISH = 15;
    public final static int IMM_LANGUAGE_ROMANIAN = 16;
    public final static int IMM_LANGUAGE_GREEK = 17;
    public final static int IMM_LANGUAGE_HUNGARIAN = 18;
    /**
     * One past the highest language ID (18); the static initializer uses it as the row count of
     * the PrefsLang locale table.
     */
    public final static int MAX_IMM_LANGUAGE = 19;

	public static boolean mVibrateSkip;
	public static int mVibrateSkipThreshold;
	public static boolean mVibrateKeyUp;
	public static byte mVibrateTimes;
	public static byte mVibratePeriod;

	public static byte nonwordVibrateTimes;
	public static byte nonwordVibratePeriod;
	public static boolean nonwordVibrateEnable;

    public InputConnection mInputConnection = null;
    public InputConnection oldInputConnection = null;
    /**
     * The engine and SIP arrays start null and nothing in this class allocates them;
     * getSIPIdByIHTCSIP dereferences mLandSIP or mPortSIP, so they must be set before it runs.
     */
    public IHTCIM[] mIM = null;
    public int[] mXT9ModuleByType = null;
    public IHTCSIP[] mLandSIP = null;
    public int[] mLandSIPPreferredIME = null;
    public int[] mLandSIPByType = null;
    public boolean[] mLandWCLVisibleByType = null;
    public IHTCSIP[] mPortSIP = null;
    public int[] mPortSIPPreferredIME = null;
    public int[] mPortSIPByType = null;
    public boolean[] mPortWCLVisibleByType = null;
    public int[] mAutoCapitalizeByType = null;
    /**
     * isQwertyAlphabet calls mCurrSIP.getSIPData() without a null check, so mCurrSIP must be
     * assigned first.
     */
    public IHTCIM mCurrIM = null;
    public IHTCSIP mCurrSIP = null;
    public Boolean mForceUpdateSIP = Boolean.valueOf(false);
    public String mLocaleLanguageNow = "en";
    //The status value for ABC_C_ABC_T9 keyboard.
    public final static int STATUS_T9 = 0;
    public final static int STATUS_ABC= 1;
    public final static int STATUS_C_ABC = 2;
    public final static int STATUS_12 = 3;
    public final static int STATUS_SYM = 4;
    //Backup for &mCurrIM
    public int mInputMethodType=IMM_INPUTMETHOD_XT9;
    /**
     * Starts in landscape (1); isQwertyAlphabet treats any value other than 0 as landscape,
     * whereas the SIP lookup methods return no match for values other than 0 and 1.
     */
    public int mOrientation = IMM_ORIENTATION_LANDSCAPE;
    public int mAutoCapMode = IMM_AUTOCAP_MODE_NONE; //HTC_CUST needed?
    /**
     * Static, so the height is one value shared by every instance.
     */
    public static int mHTCIMMViewHeight = 0; //HTC_CUST view size.
    public EditorInfo mInputFieldAttribute = null;
    public int mShowFlag;
    /**
     * Portrait starts with no primary SIP (-1), while landscape starts at QWERTY_US (0).
     */
    public int mPortPrimarySIP = IMM_SIP_INVALID;
    public int mLandPrimarySIP = IMM_SIP_LAND_QWERTY_US;
    public int mCurrPriIMID = IMM_INPUTMETHOD_ZI_ZY;
    public int mCurrChIMID = IMM_INPUTMETHOD_ZI_ZY;
    public int mWantedSIP = IMM_SIP_INVALID;
    /**
     * Four values each, indexed like KEYBOARD_P_BIAS and KEYBOARD_L_BIAS; they start at 0.0f, not
     * at the *_BIAS_DEF values.
     */
    public float[] mPortBias = new float[4];
    public float[] mLandBias = new float[4];
    //HTC_CUST for WVGA keyboard bias.
    public static int mLanguage = 0;
    /**
     * These static defaults of 320 by 480 stay in effect until some code overwrites them.
     */
    public static int mDisplayWidth = 320;
    public static int mDisplayHeight = 480;
    public String mWCLText = "";
    /**
     * Both start at -1, a value no array index can take, while mWCLText starts empty.
     */
    public int mWCLIdx = -1;
    public int mWCLId = -1;
    public boolean mPredictionMode_Usr = true;
    public boolean mIsIMFAutoCompletion = false;
    public boolean mIsIMFAutoCompletionPortrait = false;

    public static boolean sFeature_XT9ACmodule = false;
    public static boolean sFeature_LessWordAccuracyImprove = false;
    public static boolean sFeature_AutoSwitchSpellingCheck = false;
    public static boolean sFeature_BackupAgent_Enable = false;
    public static boolean sFeature_CorrectBias_Enable = false;
    public static boolean sFeature_VoiceInput_Enable = false;

	public static boolean mSpellingCheck = false;
	public static boolean mWordComplete = true;
	public static boolean mMultitapWordComplete = true;
	public static boolean mAutoSubstitute = true;
	public static boolean mNextWordPredict = false;
	public static boolean mAutoAppend = false;

	public static boolean mQWERTYPrediction = false;
	public static boolean mQWERTYSpellingCheck = false;
	public static boolean mQWERTYWordComplete = true;

	public static long WCL_Show_Time = 0;
	public static long previewPopup_Show_Time = 0;

	public static boolean InternalTest_BiasCorrection = false;
    public static boolean InternalTest_AnimHint = false;
    public static boolean InternalTest_ShowHint = true;
    public static boolean InternalTest_EnlargeKey = false;
    public static boolean InternalTest_TouchMovement = true;
    public static boolean InternalTest_PostPrediction = false;
    public static boolean InternalTest_FakePrediction = false;

	public static boolean mSoundFlag = false;
	public static boolean mVibrationFlag = false;
	
	 public Rect mCursorPos = null;
	 public Rect mComposingPos = null;
	 public Rect mExtractCursorPos = null;
	 public Rect mExtractComposingPos = null;
	 
	public int word_count = 0;

    /**
     * Nothing in this class allocates this field; the static block below allocates
     * PrefsLang.mSettingsLocaleData instead, so this one stays null unless set elsewhere.
     */
    public static String[][] mSettingsLocaleData;
	public	static int mSettingsLocaleNumber = 0;
	public	static String mDefaultLocale = "";

	// The locale table is allocated on PrefsLang
	static {
		// Runs once when this class is initialized, giving PrefsLang a table of 19 rows
		// (MAX_IMM_LANGUAGE) by 2 strings, one row for each language ID 0 to 18; any array
		// PrefsLang held before is replaced.
		PrefsLang.mSettingsLocaleData = new String[MAX_IMM_LANGUAGE][2];
	}
	
	public static boolean mForceAutoCapCheck = false;

	// indicate hw qwerty keyboard
	public boolean mbUseHWkeyboard = false;
	public static boolean mbUseHWkbWCL = false;
	public	static boolean mHWQWERTYPrediction = false;
	public	static boolean mHWQWERTYSpellingCheck = false;
	
	public final static String KEYBOARD_MODIFIED="keyboard_modified";
	public final static String KEYBOARD_LANGUAGE="keyboard_language";
	
	public static boolean sTutored = false;
	public static boolean mTutorialing = false;

	public Calendar mCalendar;

	public static boolean sSkipXT9Tutorial = false;
	public static boolean mbExecOnceAtBoot = false;
	
	// Ignore any events not generated by HTC Keyboard
	public static boolean sNonHTCIgnore = false;
	
	public static String mGoogleLoginName = null;
	public TutorialBubbles mTutorialBubbles;

	// use for qwerty full-width WCL
	private static Drawable mSharedKeyboardBackdround = null;
	private static int mSharedKeyboardBackdroundId = 0;
	public static int mTouchDriverDev = -99;
	public static boolean mIsFullWidthForHandWriting = false;
    
	
	//for mutli-tap invalid word, non-word string
	public StringBuffer mTSRLog = new StringBuffer();

	// for smiley
	public ContextMenu mExactViewMenu = null;

	// for WVGA smiley 
	public boolean mWCLException = false;	// if WCL updateExcInfo() in getExactWord2ByKey() appear exception 
	public boolean mFullWCLException = false;

	/**
	 * Picks the QWERTY_US ID for the current orientation (2 in portrait, 0 in landscape) and
	 * compares it with the current SIP's sipID; a sipID of 0 returns false in portrait, where 0 is
	 * 20KEY, but true in landscape.
	 */
	public boolean isQwertyAlphabet(){
		if(mOrientation == IMM_ORIENTATION_PORTRAIT?
				mCurrSIP.getSIPData().sipID == IMM_SIP_PORT_QWERTY_US
				:
				mCurrSIP.getSIPData().sipID == IMM_SIP_LAND_QWERTY_US
		)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the first index whose slot is the same object as sip, compared with == rather than
	 * equals. Landscape scans mLandSIP[0..2] and portrait mPortSIP[0..6], so the arrays need at
	 * least 3 and 7 slots; a null sip matches the first null slot. No match, or an orientation
	 * other than 0 or 1, yields IMM_SIP_INVALID (-1).
	 */
	public int getSIPIdByIHTCSIP( int orientation, IHTCSIP sip ) {
		if( orientation == IMM_ORIENTATION_LANDSCAPE ) {
			for( int i=0; i<MAX_IMM_SIP_LAND; i++ )
				if( sip == mLandSIP[ i ] ) return i;
		} else if( orientation == IMM_ORIENTATION_PORTRAIT ) {
			for( int i=0; i<MAX_IMM_SIP_PORT; i++ )
				if( sip == mPortSIP[ i ] ) return i;
		}
		return IMM_SIP_INVALID;
	}
	
	/**
	 * Maps the index found by getSIPIdByIHTCSIP to a fixed label, returning an empty string when
	 * the object is not found or no case matches; for example a portrait SIP stored at mPortSIP[2]
	 * yields SIP_PORT_QWERTY_US.
	 */
	public String getSIPNameByIHTCSIP( int orientation, IHTCSIP sip ) {
		int sipID = getSIPIdByIHTCSIP( orientation, sip );
                String ret = "";
		// A lookup result of -1 returns the empty string before either switch runs.
		if( sipID < 0 ) return ret;
		if( orientation == IMM_ORIENTATION_LANDSCAPE ) {
			switch( sipID ) {
			case IMM_SIP_LAND_QWERTY_US:
				ret = "SIP_LAND_QWERTY_US";
				break;
			case IMM_SIP_LAND_SYMBOL:
				ret = "SIP_LAND_SYMBOL";
				break;
			case IMM_SIP_LAND_PHONE:
				ret = "SIP_LAND_PHONE";
				break;
			case IMM_SIP_LAND_ZY_QWERTY:
				ret = "SIP_LAND_ZY_QWERTY";
				break;
			case IMM_SIP_LAND_CJ_QWERTY:
				ret = "SIP_LAND_CJ_QWERTY";
				break;
			case IMM_SIP_LAND_PY_QWERTY:
				ret = "SIP_LAND_PY_QWERTY";
				break;
			case IMM_SIP_LAND_QWERTY_ZI:
				ret = "SIP_LAND_QWERTY_ZI";
				break;
			default:
				break;
			}
		} else if( orientation == IMM_ORIENTATION_PORTRAIT ) {
			// Portrait IDs 5 (12KEY_SYMBOL) and 6 (QWERTY_TUTORIAL) have no case, so they reach
			// default and the result stays empty.
			switch( sipID ) {
			case IMM_SIP_PORT_20KEY:
				ret = "SIP_PORT_20KEY";
				break;
			case IMM_SIP_PORT_12KEY:
				ret = "SIP_PORT_12KEY";
				break;
			case IMM_SIP_PORT_QWERTY_US:
				ret = "SIP_PORT_QWERTY_US";
				break;
			case IMM_SIP_PORT_SYMBOL:
				ret = "SIP_PORT_SYMBOL";
				break;
			case IMM_SIP_PORT_PHONE:
				ret = "SIP_PORT_PHONE";
				break;
			case IMM_SIP_PORT_PP:
				ret = "SIP_PORT_PP";
				break;
			case IMM_SIP_PORT_CJ_12KEY:
				ret = "SIP_PORT_CJ_12KEY";
				break;
			case IMM_SIP_PORT_CJ_QWERTY:
				ret = "SIP_PORT_CJ_QWERTY";
				break;
			case IMM_SIP_PORT_ZY_12KEY:
				ret = "SIP_PORT_ZY_12KEY";
				break;
			case IMM_SIP_PORT_ZY_QWERTY:
				ret = "SIP_PORT_ZY_QWERTY";
				break;
			case IMM_SIP_PORT_PY_12KEY:
				ret = "SIP_PORT_PY_12KEY";
				break;
			case IMM_SIP_PORT_PY_QWERTY:
				ret = "SIP_PORT_PY_QWERTY";
				break;
			case IMM_SIP_PORT_20KEY_ZI:
				ret = "SIP_PORT_20KEY_ZI";
				break;
			case IMM_SIP_PORT_12KEY_ZI:
				ret = "SIP_PORT_12KEY_ZI";	
				break;
			case IMM_SIP_PORT_QWERTY_ZI:
				ret = "SIP_PORT_QWERTY_ZI";	
				break;
			default:
				break;
			} 
		}
		
		return ret;
	}
	
  	/**
  	 * Returns one Drawable shared by all callers for the same resource ID, loading it only when
  	 * the ID differs from the cached one. Passing 5 loads and caches it, passing 5 again returns
  	 * that same object, and passing 6 then loads a new one and drops the cached 5, so a later 5
  	 * loads again. An imeId of 0 or a null context returns null and leaves the cache unchanged.
  	 */
  	public static Drawable getSharedKeyboardBackdround(int imeId, Context appContext) {
  		
  		Drawable sharedKeyboardBackdround = null;
  		
		if(imeId != 0 && appContext != null) {
			// TODO: Need to reset &mSharedKeyboardBackdroundId for each screen orientationchange
			
			if(imeId == mSharedKeyboardBackdroundId) {
				sharedKeyboardBackdround = mSharedKeyboardBackdround;
			} else {
				// A new ID replaces both cache fields together, so the cached drawable and its ID
				// stay in step.
				mSharedKeyboardBackdround = appContext.getResources().getDrawable(imeId);
				mSharedKeyboardBackdroundId = imeId;
				sharedKeyboardBackdround = mSharedKeyboardBackdround;
			}
		}
		
		return sharedKeyboardBackdround;
	}
  	
}
