/*
 * Implements a predictive text input method that turns encoded key events from the host service
 * into calls on a native word engine and into composing or committed text on the current
 * InputConnection. onKeyDown and onKeyUp split each key code into a high category byte and a
 * 24-bit payload. They route it to QWERTY, region-tap, long-press, phone-pad, function, system or
 * Unicode handlers. Those handlers feed symbols to the engine, and buildWCL or buildWCL_QW then
 * read the candidate list back, show it through the service and keep the chosen candidate in
 * mPasteCandString as the composing word. mPasteCandString, the index fields of mHTCIMEInfo and
 * the engine's symbol buffer are shared state that each commit, delete or clear path resets
 * together. init must run before any key handling, because it loads the keyboard style, the
 * service, the shared data and the engine.
 */
package com.htc.android.htcime.XT9IME;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.util.PDSwitch;
import com.htc.android.htcime.XT9IME.util.XT9GCHandler;
import com.htc.android.htcime.util.SIPUtils;

import java.util.Arrays;
import java.util.Comparator;

import melbelio.ime.Static;

public class XT9IME implements IHTCIM
{
	protected static final String DEBUG_TAG = "OVT9LOG";
	protected static final String DBG_TAG = "OVT9LOG";
	//for internal debugging//////////////////////////
	protected static final String TAG = 			"DevTag";
	protected static final String DEBUG_TAG2 = 	"Dev_debug";
	protected static final boolean DUMP_LOG = 		false;
	protected static final boolean INFO_LOG = 		false;
	protected static final boolean DEBUG_DUMP = 	false;
	//////////////////////////////////////////////////

	// This member is the string for commit candidate
	protected String mPasteCandString;
	// This member is the string for insert the candidate string
	// for multitap WCL
	protected String mDummyString = new String();


	////////////////////////////////////////////////
	/** The class name. */
	protected final String CLASS_NAME = "XT9IME";
 
	// This member store the virtual key mode
	// 0 : Discrete Mode
	// 1 : Regional Mode
	// XT9 or MT
	/** The execution mode, see MODE_XT9 and MODE_ABC. */
	protected int mMode = MODE_XT9;
	/**
	 * MODE_ABC and MODE_DISCRETE share the value 2, so the handlers only tell 1 (predictive,
	 * tested as 1 == mMode) apart from any other value, which takes the discrete or multitap
	 * paths.
	 */
	protected static final int MODE_XT9 = 1;
	protected static final int MODE_ABC = 2;
	protected static final int MODE_DISCRETE = 2;
	
	/**
	 * Mirrors the word-completion setting from FN ids 9 and 23; FN ids 13 and 21 read it to
	 * restore the engine's completion state after add-word mode or a mode change.
	 */
	protected boolean mWordComplete;

	/**
	 * Mirrors the auto-append setting sent by FN ids 7 and 23; the engine gets the same value in
	 * the same step.
	 */
	protected boolean mAutoAppend;

	/**
	 * When true, multitap keys rebuild the full candidate list, and SPACE or ENTER confirm the
	 * word with nativeSelWordDone instead of buffering it for the user dictionary.
	 */
	protected boolean mMultitapWordComplete;

	protected boolean bMultiCharOn=false;

	// This member store the current candidate length
	protected int candidate_count = 0;
	
	protected boolean mNextWordPredict;

	/**
	 * True while add-word mode (FN id 13 with value 0) is on; it forces full candidate builds in
	 * the multitap and compact-QWERTY paths and keeps word completion off in the engine.
	 */
	protected boolean mAddWord;

	////////////////////////////////////////////////
	protected boolean mQW_DsblPd_Word = false;
	/**
	 * mSpellCorrect and mAutoSubstitute mirror the settings from FN ids 5, 8 and 23, which also
	 * send them to the engine.
	 */
	protected boolean mSpellCorrect;
	protected boolean mAutoSubstitute;
	/** Word Complete Length Limit for QW mode */
	protected static final int QW_WORD_COMPLETE_LEN_LMT = 0;
	protected static final int QW_WORD_COMPLETE_POINT = 2;
	protected static final int QW_SC_AUTO_SWITCH_POINT = 5;
	protected static final int CMPQW_WORD_COMPLETE_POINT = 2;
	public static final int QW_WORD_PREDICT_POINT	= 1;
	public static final int QW_VALID_SEL_LST_RANGE = 2;
	

	///////////////////////////////////////////////
	/* XT9 native interface */
	// This var store the Native handler
	protected NativeInfo 	mNativeInfo = null;
	/**
	 * Holds the candidate-list indices, the current list string, the highlight spans and the
	 * helper rules; it is created once in the constructor and reset by clearWCL.
	 */
	protected HTCIMEInfo 	mHTCIMEInfo = null;
	/**
	 * DummyPos uses -1 for both coordinates and is passed for key events that carry no touch
	 * point.
	 */
	private static final int INVALID_POS = -1;

	// This var stroe the position of keyboard coordinate
	protected final Position DummyPos = new Position(INVALID_POS, INVALID_POS);

	/* Word Completion List States*/
	protected static final int DEFAULT_WCL = 		0;
	protected static final int FLOATING_WCL = 		2;
	
	
	
	private static final String IM_LABEL = "";

	private static final long DOUBLE_SPACE_INTERVAL = 2000;	

	/**
	 * Fixed 128-char buffer that collects typed words for the user dictionary; addWordToUDBBuffer
	 * appends without separators and updateUDB hands the filled prefix to the engine.
	 */
	private static final int mMultiTapInputSequSize = 128;
	private char[] mMultiTapInputSequ;	
	

	
	protected static final String SA_TAG ="ScanArticle";
	/** Maximum word length. */
	public static final int MAX_WORD_LEN = 64;
	/**
	 * Static, so it is shared by all instances. It holds the uptime in ms of the last space, which
	 * doubleSpaceForPreiod compares against; long-press space sets it to 0 so the next space never
	 * turns into a period.
	 */
	protected static long mLastSpaceTime = 0;

	/**
	 * handleTerm indexes this table with the value of FN id 17, and drops the leading '.' when the
	 * text before the cursor already ends with '.'.
	 */
	public static final String[] mSpecTerms = Static.setmSpecTerms(new String[] {
	".net",
	".com",
	".org",
	".gov",
	".edu",
	".tw",
	".cn",
	".jp",
	".fr",
	".es",
	".de",
	".it",
	".se",
	".ru",
	".pl",
	".no",
	".nl",
	".dk",
	".cz" });

	/**
	 * Index into COMPACTQWERTSTYLEMAP read from resources in loadConstant; only 0 and 1 have a
	 * map.
	 */
	private static int sFeature_CompactQWERTYStyle = 0;
	
//**************************************************//
	// 100..105 are key actions, the rest index the key database
	public static final int QW_KEYMAP_WWE[] =
	{
		101, 101, 101, 101, 101, 101, 101, 101, 101, 101,
		101, 101, 101, 101, 101, 101, 101, 101, 101, 100,
		101, 101, 101, 101, 101, 101, 101, 103, 100, 100,
		102, 104, 102, 100, 105, 102, 102, 102, 102
	};

	/**
	 * Key-type table chosen in onLanguageChange when HTCIMMData.sModelID is 9; its 61 entries use
	 * the same 100..105 KeyType codes as QW_KEYMAP_WWE.
	 */
	public static final int QW_KEYMAP_WWE_61KEYS[] =
	{
		102, 101, 101, 101, 101, 101, 101, 101, 101, 101,
		101, 102, 102, 102, 102, 102, 102, 100, 101, 101,
		101, 101, 101, 101, 101, 101, 101, 102, 103, 102,
		102, 102, 102, 100, 101, 101, 101, 101, 101, 101,
		101, 102, 100, 105, 102, 102, 102, 102, 100, 100,
		102, 104, 102, 100, 100, 100, 100, 102, 102, 102,
		102
	};

	/**
	 * Maps a QWERTY key index to the engine's key index, or to a KeyType code or -1 for keys the
	 * engine does not take; mapQWERTYKdbIndex reads it. On the default labels the letter keys map
	 * to 0..25, for example index 20 ('z') gives 19, and index 31 ('SPACE') gives 104.
	 */
	public static final int QW_KDBMAP_WWE[] =
	{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		10, 11, 12, 13, 14, 15, 16, 17, 18, -1,
		19, 20, 21, 22, 23, 24, 25, 103, -1, -1,
		102, 104, 102, -1, 105, -1, -1, -1, -1
	};

	/**
	 * Label tables read by the QWERTY handlers by key index; they stay null until onLanguageChange
	 * runs from FN id 15, so QWERTY keys depend on a language having been set first.
	 */
	public static CharSequence[] QWERTY_Text_Lower = null;
	public static CharSequence[] QWERTY_Text_Upper = null;
	public static CharSequence[] QWERTY_LP_Text = null;
	public static CharSequence[] L_QWERTY_Text_Lower = null;
	public static CharSequence[] L_QWERTY_Text_Upper = null;
	public static CharSequence[] L_QWERTY_LP_Text = null;

	/* Load the native XT9 engine */
	static
	{
		try {
			// If loading fails, the class still initialises and only a warning is printed; any
			// later native call then throws UnsatisfiedLinkError.
			System.loadLibrary("t99");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("WARNING: Could not load libt9.so");
		}
	}
	
	/**
	 * Long-press labels for QWERTY keys, indexed by the same key index as the main labels.
	 * handleQWERTYKeyLongPress_Regn feeds the first char to the engine, while
	 * handleQWERTYKeyLongPress_Dscr commits the whole string.
	 */
	public static final CharSequence[] Xt9QWL1Text =
	{
		// row 1
		"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
		// row 2
		"!", "@", "#", "$", "%", "^", "&", "*", "-", "/",
		// row 3
		";", ":", "'", ",", ".", "?",   "",   "",
		// row 4
			"", "", ".com",   "/",  ".",   "@", ".",   "_", "123",  "",
	};
	/**
	 * Long-press labels used in place of Xt9QWL1Text when onLanguageChange receives 1031.
	 */
	public static final CharSequence[] GER_Xt9QWL1Text =
	{
		// row 1
		"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
		// row 2
		"\u00E4", "\u00DF", "+", "*", "#", "%", "\u00FC", "\u2018", "\u00F6", ".",
		// row 3
		"\"", "!", "?", "/", "_", "-", ":",   "",   "",
		// row 4
			"", ".com",   "/",  ".",   "@", ".",   "_", "123",  "",
	};
	/**
	 * Default lower-case labels, read by key index. Entries such as "SPACE" and empty strings sit
	 * on keys whose type is not CHAR; findQwertySIPRegKey skips the empty ones by their length.
	 */
	public static final CharSequence[] Xt9QWL2TextLower =
	{
		// row 1
		"q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
		// row 2
		"a", "s", "d", "f", "g", "h", "j", "k", "l",   "",
		// row 3
		"z", "x", "c", "v", "b", "n", "m",   "",   "",
		// row 4
			"", ",",   "SPACE",  ".",  "",   "", ".com",   "/", "@", "_",
	};

	public static final CharSequence[] Xt9QWL2TextUpper =
	{
		// row 1
		"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
		// row 2
		"A", "S", "D", "F", "G", "H", "J", "K", "L",   "",
		// row 3
		"Z", "X", "C", "V", "B", "N", "M",   "",   "",
		// row 4
			"", ",",  "SPACE", ".",  "",   "", ".com",   "/", "@", "_",
	};	
	
	/**
	 * Five-row labels used together with QW_KEYMAP_RUS and QW_KDBMAP_RUS when onLanguageChange
	 * receives 1049; the engine map there gives 33 char keys the indices 0..32.
	 */
	public static final CharSequence[] RUS_Xt9QWL2TextLower =
	{
		// row 1
		"\u0439", "\u0446", "\u0443", "\u043A", "\u0435", "\u043D", "\u0433", "\u0448", "\u0449", "\u0437",
		// row 2
		"\u0444", "\u044B", "\u0432", "\u0430", "\u043F", "\u0440", "\u043E", "\u043B", "\u0434",   "\u0436",
		// row 3
		"\u044F", "\u0447", "\u0441", "\u043C", "\u0438", "\u0442", "\u044C",   "\u0431",   "\u044E",
		// row 4
		"", "\u0451", "!",   "?",  "-", "\u044D",  "\u0445",  "\u044A", "",
		// row 5
			"", "", ",", "SPACE", ".", "", "",   ".com",   "/", "@", "_",
	};
	public static final CharSequence[] RUS_Xt9QWL2TextUpper =
	{
		// row 1
		"\u0419", "\u0426", "\u0423", "\u041A", "\u0415", "\u041D", "\u0413", "\u0428", "\u0429", "\u0417",
		// row 2
		"\u0424", "\u042B", "\u0412", "\u0410", "\u041F", "\u0420", "\u041E", "\u041B", "\u0414",   "\u0416",
		// row 3
		"\u042F", "\u0427", "\u0421", "\u041C", "\u0418", "\u0422", "\u042C", "\u0411", "\u042E",
		// row 4
		  "",  "\u00CB", "!",   "?",  "-", "\u042D", "\u0425",  "\u042A", "",
		// row 5
		"", "", ",", "SPACE", ".", "", "",   ".com",    "/", "@", "_",
	};
	public static final CharSequence[] FRA_Xt9QWL2TextLower =
	{
		// row 1
		"a", "z", "e", "r", "t", "y", "u", "i", "o", "p",
		// row 2
		"q", "s", "d", "f", "g", "h", "j", "k", "l",   "",
		// row 3
		"w", "x", "c", "v", "b", "n", "m",   "",   "",
		// row 4
			"", ",",   "SPACE",  ".",  "",   "", ".com",   "/", "@", "_",
	};

	public static final CharSequence[] FRA_Xt9QWL2TextUpper =
	{
		// row 1
		"A", "Z", "E", "R", "T", "Y", "U", "I", "O", "P",
		// row 2
		"Q", "S", "D", "F", "G", "H", "J", "K", "L",   "",
		// row 3
		"W", "X", "C", "V", "B", "N", "M",   "",   "",
		// row 4
			"", ",",  "SPACE", ".",  "",   "", ".com",   "/", "@", "_",
	};
	/**
	 * Lower-case labels selected for 1031, and for 1036 and 1033 in portrait when the build check
	 * in SIPUtils returns true; 'z' and 'y' trade places compared with the default table.
	 */
	public static final CharSequence[] GER_Xt9QWL2TextLower =
	{
		// row 1
		"q", "w", "e", "r", "t", "z", "u", "i", "o", "p",
		// row 2
		"a", "s", "d", "f", "g", "h", "j", "k", "l",  "",
		// row 3
		"y", "x", "c", "v", "b", "n", "m",  "",   "",
		// row 4
			"", ",",  "", ".",  "",   "", ".com",   "/", "@", "_",
	};	
	public static final CharSequence[] GER_Xt9QWL2TextUpper =
	{
		// row 1
		"Q", "W", "E", "R", "T", "Z", "U", "I", "O", "P",
		// row 2
		"A", "S", "D", "F", "G", "H", "J", "K", "L",  "",
		// row 3
		"Y", "X", "C", "V", "B", "N", "M",  "",   "",
		// row 4
			"", ",",  "", ".",  "",   "", ".com",   "/", "@", "_",
	};		

	public static final CharSequence[] GRE_Xt9QWL2TextLower =
	{
		// row 1
		"\u003B", "\u03C2", "\u03B5", "\u03C1", "\u03C4", "\u03C5", "\u03B8", "\u03B9",  "\u03BF", "\u03C0",
		// row 2
		"\u03B1", "\u03C3", "\u03B4", "\u03C6", "\u03B3", "\u03B7", "\u03BE", "\u03BA",  "\u03BB",   "",
		// row 3
		"\u03B6", "\u03C7", "\u03C8", "\u03C9", "\u03B2", "\u03BD", "\u03BC",  "",   "",
		// row 4
			 "",  ",", "",   ".",    "",   "", ".com",   "/",  "@",  "_",
	};
	public static final CharSequence[] GRE_Xt9QWL2TextUpper =
	{
		// row 1
		"\u003B", "\u0385", "\u0395", "\u03A1", "\u03A4", "\u03A5", "\u0398", "\u0399",   "\u039F", "\u03A0",
		// row 2
		"\u0391", "\u03A3", "\u0394", "\u03A6", "\u0393", "\u0397", "\u039E", "\u039A",   "\u039B",   "",
		// row 3
		"\u0396", "\u03A7", "\u03A8", "\u03A9", "\u0392", "\u039D", "\u039C",  "",   "",
		// row 4
			"", ",", "", ".", "",   "", ".com",   "/",  "@",  "_",
	};
	/**
	 * Landscape labels used for 1033 when HTCIMMData.sModelID is 9, matching the 61-key type
	 * table.
	 */
	public static final CharSequence[] ENG_61KEYS_Xt9QWL2TextLower =
	{
		// row 1
		"@", "q",  "w",  "e",  "r", "t", "y",  "u",   "i",   "o",   "p",    "-", "=", "7", "8", "9", "/",
		// row 2
		"", "a", "s", "d", "f", "g", "h", "j",    "k",   "l",    "'",       "", "4", "5", "6", "*",
		// row 3
		"", "z",  "x",  "c", "v", "b", "n", "m",    "?",   "",    "",      "1", "2", "3", "-",
		// row 4
			"", "",  ",",  "SPACE",   ".",   "", "", "", "", ",", "0",   ".",  "+",
	};

	public static final CharSequence[] ENG_61KEYS_Xt9QWL2TextUpper =
	{
		// row 1
		"@", "Q",  "W",  "E",  "R", "T", "Y",  "U",   "I",   "O",   "P",    "-", "=", "7", "8", "9", "/",
		// row 2
		"", "A", "S", "D", "F", "G", "H", "J",    "K",   "L",    "'",       "", "4", "5", "6", "*",
		// row 3
		"", "Z",  "X",  "C", "V", "B", "N", "M",    "?",   "",    "",      "1", "2", "3", "-",
		// row 4
			"", "",  ",",  "SPACE",   ".",   "", "", "", "", ",", "0",   ".",  "+",
	};
	/**
	 * Long-press labels for the phone keypad (sip_state 1), indexed by the raw key index as
	 * handleSIPKeyLongPress uses it; an empty entry adds no symbol but the list is still rebuilt.
	 */
	public static final CharSequence[] P12L1Text =
	{
		// row 1
		"\"", "1", "2", "3", "+", "",
		// row 2
		"4", "5", "6", "-", "",
		// row 3
		"7", "8", "9", "", "", "",
		// row 4
			";", "0", ":", "", "", "", "", "", "",
	};
	/**
	 * Long-press labels for sip_state 0 in handleSIPKeyLongPress, indexed the same way as
	 * P12L1Text.
	 */
	public static final CharSequence[] Xt9P20L1Text =
	{
		// row 1
		"\"", "!", "1", "2", "3", "+", "",
		// row 2
		"?", "4", "5", "6", "-", "",
		// row 3
		"@", "7", "8", "9", "", "", "",
		// row 4
			";", "0", ":", "", "", "", "", "", "",
	};
	/**
	 * Set on delete paths so that the next nonWordNoSuggestionVibrate call re-checks the non-word
	 * state instead of vibrating again; cleared at the end of that call and by clearWCL.
	 */
	protected boolean mNonwordDelFlag = false;
	
	/**
	 * Articles from the scan broadcast are cut to this many chars before the engine scans them.
	 */
	protected static int LIMIT_SCAN_SIZE = 1024;

	BroadcastReceiver mAddWordIntentReceiver;
    public static final boolean DEBUG_SCAN_FOR_CUSTOM_WORD = false;
    public static final boolean DUMP_SCAN_FOR_CUSTOM_WORD = true;
    public static final boolean TIMER_OF_SCAN_FOR_CUSTOM_WORD = true;
    /**
     * The same action string that scanArticleForCustomWord_ReceiverReg filters on, and the extra
     * name it reads.
     */
    public static final String INTENT_SCAN_FOR_CUSTOM_WORD = "htc.android.intent.action.SCAN_FOR_CUSTOM_WORD";
    public static final String INTENT_SCAN_FOR_CUSTOM_WORD_CONTENT = "article";
	
	/**
	 * Records the original and corrected key index of the last region-correction check, so the
	 * long-press check that follows can return the key the user actually touched.
	 */
	EnlargeKeyInfo enlargeKeyCache = new EnlargeKeyInfo();
	// This flag switch off the key correct function
	boolean disableKeyEnlarge = false;
	// This flag detect the key region correcttion.
    boolean isKeyEnlarge = false;
	protected static final int NONWORD_HILITE_COLOR = -419928064;
	protected static final int TYPED_HILITE_COLOR =   -424628048;
	protected static final int SELECTED_HILITE_COLOR  = -427765696;

	/** Compact QWERTY key map, style 1 */
	protected static final int[] CMQW_KDBMAP_VER1 =
	{
	   -1, 0, 1, 2, 3, 4,
	   -1, 5, 6, 7, 8, 9,
	   -1, 10, 11, 12, 13, 67,
	   -1, -1, -1,62, -1, -1, 66
	};

	/** Compact QWERTY key map, style 2 */
	protected static final int[] CMQW_KDBMAP_VER2 =
	{
	   0, 1, 2, 3, 4, -1,
	   5, 6, 7, 8, 9, -1,
	   10, 11, 12, 13, 67, -1,
	   -1, -1, 62, -1, -1, 66
	};
	/** Compact QWERTY key maps, indexed by the compact QWERTY style feature. */
	private final int[][] COMPACTQWERTSTYLEMAP = { CMQW_KDBMAP_VER1, CMQW_KDBMAP_VER2 };

	// phone keypad key index -> XT9 key index, or DEL / SPACE / ENTER key code
	protected static final int[] PHKD_KDBMAP =
	{
	   -1, 0, 1, 2,
	   -1, -1, 3, 4, 5,
	   -1, -1, 6, 7, 8, 67,
	   -1, -1, -1, 62, -1, -1, 66
	};

	/** current CMQW key map */
	protected int[] CMQW_KDBMAP = CMQW_KDBMAP_VER1;
	/**
	 * QW_KEYMAP gives each QWERTY key its KeyType and QW_KDBMAP its engine index; onLanguageChange
	 * replaces both together so they describe the same layout.
	 */
	protected int QW_KEYMAP[] = QW_KEYMAP_WWE;
	protected int QW_KDBMAP[] = QW_KDBMAP_WWE;

	// This flag controlls displaying of WCL
	// used by IME for multitap WCL
	protected boolean mWCLDisplay = false;

	/**
	 * Set when the user moves the list selection; the next typed key locks that word in the engine
	 * with nativeLockWord before adding its symbol, and clearWCL resets it.
	 */
	protected boolean mWCLSelChange = false;
	
	/**
	 * Which part of the candidate bar has keyboard focus; moveWCLWord and moveLineWCLWord walk
	 * between these states and tell the view through setWCLButtonFocus.
	 */
	public enum WCLSELECTION 
	{
		WORDS,
		DROP_DOWN_BUTTON,
		ADD_WORD_BUTTON,
		CLOSE_BUTTON,
		WCL_ADDWORD_BTN
	};
	// This member store the WCL selection type
	protected WCLSELECTION mWCLSELECTION = WCLSELECTION.WORDS;
	
	
	/**
	 * Guards each use of mMultiTapInputSequ; init allocates the buffer only when this is true.
	 */
	private boolean enableOnFlyAddWord=true;
	
	private int mMultiTapInputSequIndex=0;

	public static final int QW_KEYMAP_RUS[] =
	{
		101, 101, 101, 101, 101, 101, 101, 101, 101, 101,
		101, 101, 101, 101, 101, 101, 101, 101, 101, 101,
		101, 101, 101, 101, 101, 101, 101, 101, 101, 100,
		101, 102, 102, 102, 101, 101, 101, 103, 100, 100,
		102, 104, 102, 100, 105, 102, 102, 102, 102
	};



	public static final int QW_KDBMAP_RUS[] =
	{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
		20, 21, 22, 23, 24, 25, 26, 27, 28, -1,
		29, 102, 102, 102, 30, 31, 32, 103, -1, -1,
		102, 104, 102, -1, 105, -1, -1, -1, -1
	};

	/**
	 * Shift state from FN id 1. Value 1 selects the lower-case label tables; any other value makes
	 * the handlers read the upper-case tables.
	 */
	protected int mShiftState = 1;

	private Vibrator mVibrator;
	/**
	 * Rows of off/on durations in ms; HTCIMMData.nonwordVibratePeriod selects the row, so it must
	 * lie in 0..5.
	 */
	private long[][] mVibratorPattern = {
	// off on off on ...
	    {
	        0, 50
	    }
	    ,
	    {
	        0, 100
	    }
	    ,
	    {
	        0, 200
	    }
	    ,
	    {
	        0, 400
	    }
	    ,
	    {
	        0, 800
	    }
	    ,
	    {
	        0, 1000
	    }
	};
	/**
	 * Counts non-word vibrations for the current word; capped at HTCIMMData.nonwordVibrateTimes
	 * and reset by clearNonWordVibrateCount.
	 */
	private byte mVibrateCount = 0;

	/**
	 * Reused builder for the styled composing text; cleared and refilled on each highlighted
	 * update.
	 */
	protected SpannableStringBuilder mSpanSB;
	
	
	///////////////////////////////////////////////////////////////////////////
	// IMM and Edit field
	HTCIMData mIMData = new HTCIMData();	
	/**
	 * Host service set in init; each show, commit and list update goes through it, so it must be
	 * set before any key handler runs.
	 */
	HTCIMEService mHTCIMM = null;
	HTCIMMData mHTCIMMData = null;
	InputConnection mInputConnection = null;
	String mAppName = null;
	IBinder mAppToken = null;
	
	/**
	 * Creates the helper objects and names the method after the runtime class, so a subclass gets
	 * its own simple name, which init compares when deciding whether to create FamousWordRule.
	 */
	public XT9IME()
	{		
		mNativeInfo = new NativeInfo();	
		mHTCIMEInfo = new HTCIMEInfo();
						
		mIMData.imName = getClass().getSimpleName();
		mIMData.imID = 0;
	}
	@Override
	public HTCIMData getInputMethodData()
	{
		return mIMData;
	}	
	/**
	 * Order matters here: loadConstant sets the style before CMQW_KDBMAP is picked, and mHTCIMM is
	 * stored before its asset manager is handed to nativeInitial. FamousWordRule is created only
	 * when the class name is XT9IME or XT9IMETutorial; for any other name famousWordRule stays
	 * null.
	 */
	@Override
	public void init(HTCIMEService htcIMM)
	{

		loadConstant(htcIMM.getBaseContext());					
		CMQW_KDBMAP = COMPACTQWERTSTYLEMAP[sFeature_CompactQWERTYStyle];
		
		
		mHTCIMM =  htcIMM;
		mHTCIMMData = mHTCIMM.getShareData();			
		
		final AssetManager am = mHTCIMM.getBaseContext().getResources().getAssets();
		nativeInitial(am);
						
		mPasteCandString = null;		
		mAddWord = false;

		if(enableOnFlyAddWord){
			mMultiTapInputSequ = new char[mMultiTapInputSequSize];
			mMultiTapInputSequIndex = 0;
		}
	
		mSpanSB = new SpannableStringBuilder ();
		scanArticleForCustomWord_ReceiverReg();

		if(mIMData.imName.compareTo(("XT9IME")) == 0 || mIMData.imName.compareTo(("XT9IMETutorial")) == 0){
				mHTCIMEInfo.famousWordRule = mHTCIMEInfo.new FamousWordRule();
		}            	
	}
	/**
	 * Reads the compact QWERTY style from resources; the value is later used as an index into
	 * COMPACTQWERTSTYLEMAP.
	 */
	void loadConstant(Context context){
	 sFeature_CompactQWERTYStyle = context.getResources()
	.getInteger(R.integer.Feature_CompactQWERTYStyle);
	}
	public void setInputConnection(InputConnection inputContext)
	{
		mInputConnection = inputContext;		
	}
	public void unsetInputConnection()
	{
		mInputConnection = null;		
	}	
	
	@Override
	public void preProcess()
	{
		
	}
	/**
	 * Drops the composing word without committing it: the engine buffer is cleared, the edit
	 * length is zeroed, mPasteCandString is set to null and the list is hidden.
	 */
	@Override
	public void finishInput()
	{
			
		if ( mQW_DsblPd_Word ){
			mQW_DsblPd_Word = false;
		}
		if(enableOnFlyAddWord)
			mMultiTapInputSequIndex = 0;
		String mPasteCandString = this.mPasteCandString;
		//clear all wordbuffer
		nativeClearAllSymb();
		mIMData.imEditWordLen = 0;
		this.mPasteCandString = null;	
		clearWCL();
	}
	/**
	 * Prepares state for a new editor: the primary IM id becomes 0, the connection is refreshed
	 * from the service and a pending reselect record is dropped. The engine buffer is cleared only
	 * when a composing word survived from before.
	 */
	@Override
	public void startInput()
	{
		mHTCIMMData.mCurrPriIMID = 0;
		if ( mQW_DsblPd_Word ){
			mQW_DsblPd_Word = false;
		}
		if(enableOnFlyAddWord)
			mMultiTapInputSequIndex = 0;

		setInputConnection(mHTCIMM.getCurrentInputConnection());
		if(mHTCIMEInfo.reselectAD.isActive())
			mHTCIMEInfo.reselectAD.clear();
			
		
		if (mPasteCandString != null)
		{
			nativeClearAllSymb();
			mIMData.imEditWordLen = 0;
			mPasteCandString = null;
		}
		clearWCL();
	}	
	

    /**
     * Implementation of IHTCIM interfaces
     */ 
    
    @Override
    public boolean onKeyDown(final KeyEvent event)
    {        
        boolean bHandle = false;
        // checkPoint runs before dispatch, so a saved reselect record survives only when this key
        // is a delete or a shift FN key, and an armed auto-add only when it is a space or a shift
        // FN key.
        mHTCIMEInfo.reselectAD.checkPoint(event);

        try
        {
            int keyCode = event.getKeyCode();
            
            // The top byte picks the handler and the low 24 bits are its payload; for example
            // 0x03000005 (50331648 + 5) goes to handleQWERTYKey with key index 5.
            int HiKeyCode = (keyCode & (~0x00ffffff)); 
            int LoKeyCode = keyCode & (0x00ffffff);
            
            switch(HiKeyCode)
            {
            // VK system key code
            case 0:
                bHandle = handleSystemKeyDown( mInputConnection, LoKeyCode, event );    
                break;
            case 50331648: // QWERTY key
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, DummyPos, event, false);
                break;
            case 134217728: // QWERTY key, landscape
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, DummyPos, event, true);
                break;
            case 100663296: // QWERTY key long press
                bHandle = handleQWERTYKeyLongPress( mInputConnection, LoKeyCode, event, false);
                break;                
            case 150994944: // QWERTY key long press, landscape
                bHandle = handleQWERTYKeyLongPress( mInputConnection, LoKeyCode, event, true);
                break;
                
            case 117440512: // FN key
                bHandle = handleFNKeyDown ( mInputConnection, LoKeyCode, event );
                break;
            case 33554432: // SIP key
                bHandle = handleSIPKeyDown( mInputConnection, LoKeyCode, event, 0);
                break;
            case 16777216: // SIP key
                bHandle = handleSIPKeyDown( mInputConnection, LoKeyCode, event, 1);
                break;
            case 83886080: // SIP key long press
                bHandle = handleSIPKeyLongPress( mInputConnection, LoKeyCode, event, 0);
                break;
            case 67108864: // SIP key long press
                bHandle = handleSIPKeyLongPress( mInputConnection, LoKeyCode, event, 1);
                break;
            case 251658240: // unicode character
                // The payload is cast to char, so only its low 16 bits reach handleUnicodeChar.
                handleUnicodeChar(mInputConnection, (char)LoKeyCode, event);
                bHandle = true;
                break;

            default:
                break;
            }   
        }
        catch(AndroidException e)
        {
            e.printStackTrace();
        }

        // imHasCandidate is refreshed after every key so the host sees whether a composing word
        // remains; if a handler threw, bHandle keeps its last value, false when it was never set.
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }

    /**
     * Only system keys (high byte 0) are handled on key up here; other categories return false.
     */
    @Override
    public boolean onKeyUp(KeyEvent event)
    {
        boolean bHandle = false;

        int keyCode = event.getKeyCode();
        
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
            
        switch(HiKeyCode)
        {
        // VK system key code
        case 0:
            bHandle = handleSystemKeyUp( mInputConnection, LoKeyCode, event );    
            break;   
        }   
        
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }
    
    /**
     * Variant for touch keys that carry coordinates; each case wraps them in a new Position.
     * 67108864 and 83886080 both go to handleCMPQWKeyPB here, while the position-less onKeyDown
     * sends the same codes to handleSIPKeyLongPress.
     */
    @Override
    public boolean onKeyDown(final KeyEvent event, int pos_x, int pos_y)
    {           
        boolean bHandle = false;

        mHTCIMEInfo.reselectAD.checkPoint(event);
        
        int keyCode = event.getKeyCode();
        
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
        
        try
        {            
            switch(HiKeyCode)
            {
            case 50331648: // QWERTY key
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);            
                break;
            case 134217728: // QWERTY key, landscape
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);  
                break;
            case 318767104: // QWERTY region key
                bHandle = handleQWERTYKey_RegnPD( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);
                break;
            case 402653184: // QWERTY region key, landscape
                bHandle = handleQWERTYKey_RegnPD( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);
                break;  
            case 587202560: // QWERTY auto-completion key
                bHandle = handleQWERTYKeyAC( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);
                break;                
            case 671088640: // QWERTY auto-completion key, landscape
                bHandle = handleQWERTYKeyAC( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);
                break;                
            case 67108864:
            case 83886080:
                bHandle = handleCMPQWKeyPB( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event);
                break;
                
            default:
                
                break;
            }        
        }
        catch(AndroidException e)
        {
            e.printStackTrace();
        }
        
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }

    /**
     * QWERTY key-up events replay the key at its release point through handleQWERTYKeyUP; this
     * method returns false in all cases because bHandle is never assigned.
     */
    @Override
    public boolean onKeyUp(KeyEvent event, int pos_x, int pos_y)
    {        
        boolean bHandle = false;
        
        int keyCode = event.getKeyCode();
        
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
        
        try
        {
            switch(HiKeyCode)
            {
            case 855638016: // QWERTY key up
                handleQWERTYKeyUP( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);
                break;               
            case 939524096: // QWERTY key up, landscape
                handleQWERTYKeyUP( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);
                break;                
            }
        }
        catch(AndroidException e)
        {
            e.printStackTrace();
        }
        
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }

    @Override
    public void onDestroy()
    {
      scanArticleForCustomWord_ReceiverUnReg();
    }
    
    
    // Method for reselect AD
    
    
    /**
     * Check active state RAD.
     * 
     * @return true, if is active
     */
    public boolean isActiveRAD()
    {
        return mHTCIMEInfo.reselectAD.isActive();
    }
    
    /**
     * Check need reset need reset_on_update selection.
     * 
     * @return true, if needed
     */
    public boolean needReset_onUpdateSelection()
    {
        // Returns false once right after a reselect record was saved, then true until the next
        // save.
        return mHTCIMEInfo.reselectAD.needReset_onUpdateSelection();
    }
    
    /**
     * Reset rad.clear() 
     */
    public void resetRAD()
    {
        mHTCIMEInfo.reselectAD.clear();
    }
    
    // Method for KeyCorrect
    
    @Override
    public int keyRegionCorrect(int keyCode, int pos_x, int pos_y)
    {       
        // High codes not listed in the switch below leave -1, so callers get no key for them in
        // predictive mode.
        int newKeyID = -1;
     
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
        
        // Outside predictive mode the key is returned unchanged.
        if (1 == mMode)
        {
            try
            {
                // With nothing composing and a letter or digit right before or after the cursor,
                // the touched key is kept, so editing inside an existing word is never corrected.
                if (mPasteCandString == null)
                {
                    CharSequence str = Static.getTextBeforeCursor(1);
                        if (str != null && str.length() != 0)
                        {
                            if ( Character.isLetter(str.charAt(0)) ||
                                 Character.isDigit(str.charAt(0)) )
                            {
                                return LoKeyCode;
                            }
                        } // end if (str != null)
                        
                        // Any exception from reading the text, including one from a missing
                        // connection, is logged and correction continues below.
                        str = mInputConnection.getTextAfterCursor(1, 0);
                        if(str != null && str.length() != 0)
                        {
                            if ( Character.isLetter(str.charAt(0)) ||
                                    Character.isDigit(str.charAt(0))  )
                            {
                                return LoKeyCode;
                            }
                        }
                } // end if (mPasteCandString == null)
            }
            catch(Exception ex)
            {
                Log.i("XT9IME", "[keyRegionCorrect]: IMF's mInputConnection.getTextBeforeCursor failed, ex="+ex);
            }
            
            // Fewer than two composed characters turns enlargement off; two or more turn it back
            // on.
            if(mPasteCandString == null || mPasteCandString.length() < 2 )
                disableKeyEnlarge = true;
            else
                disableKeyEnlarge = false;

            // disableKeyEnlarge is set just above from the composing length and is read by both
            // correction handlers.
            switch(HiKeyCode)
            {
                case 50331648: // QWERTY key
                    newKeyID = handleQWERTYKey_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), false);            
                    break;
                case 134217728: // QWERTY key, landscape
                    newKeyID = handleQWERTYKey_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), true);  
                    break;                
                case 100663296: // QWERTY key long press
                    newKeyID = handleQWERTYKeyLongPress_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), false);  
                    break;                
                case 150994944: // QWERTY key long press, landscape
                    newKeyID = handleQWERTYKeyLongPress_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), true);  
                    break;                    
            }
            return newKeyID;
        }
        else
        {
            return LoKeyCode;
        }
    }
    
    /**
     * Checks whether the word holds an auto-completion mark, a '<' before a '>'.
     * @param word the word
     * @return true, if successful
     */

    private boolean isAutoCompleted(String word )
    {
		  // Both markers must be present with '<' first: "ab<cd>" gives true, while ">a<" and
		  // "abc" give false.
		  int autoCmp_Start = word.indexOf('<');
		  int autoCmp_End   = word.indexOf('>');
		  if( (-1 != autoCmp_Start) && (-1 != autoCmp_End) )
		  {
			  if(autoCmp_Start < autoCmp_End)
				  return true;
		  }
		  return false;
    }
    

    /**
     * <BF> Find intelligent SIP key. </BF>
     * .
     *
     * @param ch the word is want to key register
     * @param org_key_id the original ID
     * @param landScape the landScape mode
     * 
     * @return the new key id
     */
    private int findQwertySIPRegKey(char ch, int org_key_id,  boolean landScape)
    {
        // Searches the portrait or landscape lower-case labels for the first key whose label
        // starts with ch in lower case; for 'E' on the default layout this is index 2. Empty
        // labels are skipped, and the original key is returned when none matches.
        CharSequence [] key_text;
        
        if(landScape)
            key_text = L_QWERTY_Text_Lower;
        else
            key_text = QWERTY_Text_Lower;
        
        char lower_ch = Character.toLowerCase(ch);
        
        for (int i=0; i < key_text.length; i++)
        {
            if( key_text[i].length()>0 && lower_ch == key_text[i].charAt(0) )
            {
                return i;
            }
        }
        
        return org_key_id;
    }
    
    /** 
     * <BF> QWERTY sip key Region taped correction. </BF>
     * .
     *
     * @param inputConnection the input connection
     * @param orgKeyIdx the original key index from keyMap
     * @param pos the touch point
     * @param landScape the landscape mode
     * 
     * @return int which mean the correcting key value of VirtualKEY
     */
    public int handleQWERTYKey_RegnCorec(InputConnection inputConnection, int orgKeyIdx, Position pos, boolean landScape)
    {
        // Runs a trial tap in the engine to see whether its suggestion implies a different key.
        // Candidate 0 (the exact word) is compared with the engine's active candidate: if the
        // suggestion is at least as long and shares all but the last char of the exact word, the
        // char at that last position names the corrected key. For exact "thw" and suggestion "the"
        // the shared prefix is "th", so 'e' is looked up. The return value is the corrected key
        // index, or orgKeyIdx when nothing changes.
        int real_handle_key = mapQWERTYKdbIndex(orgKeyIdx, landScape);
        int user_word_idx = 0;
        
        // reset sets both key fields to -1 and clears the cache before they are filled below.
        enlargeKeyCache.reset();
       
        enlargeKeyCache.SIP_key_orign = orgKeyIdx; // save original.
        enlargeKeyCache.SIP_key_corec = orgKeyIdx;

        switch(real_handle_key){
        // keys excluded from region correction
        case -1 :
        case 100:
        case 102:   
        case 103: 
        case 104:
        case 105: 
            break;
            
        default:
            // When called from keyRegionCorrect, disableKeyEnlarge is true while fewer than two
            // chars are composing, so no trial tap is made.
            if ( disableKeyEnlarge ==  false)
            {
                // Step.0 Get approximation answer as user taped point.
                nativeProcessTap(real_handle_key, pos.x, pos.y);
                
                int cand_cnt = nativeGetCandCount();
                int engine_suggested_idx = nativeGetActiveWordIndex();
                
                if (cand_cnt > 0)
                {
                    
                    // Step1. Check the point input word not be suggest by IME Engine.
                    String exacted_word = Static.getWCL(user_word_idx, nativeGetCandString(user_word_idx));
                    String engine_suggested_word = 
                        ( ( engine_suggested_idx == user_word_idx) ? exacted_word : Static.getWCL(engine_suggested_idx, nativeGetCandString(engine_suggested_idx)));
                        
                    // Both words are lower-cased so that the shift state does not hide a match.
                    exacted_word         = exacted_word.toLowerCase();
                    engine_suggested_word= engine_suggested_word.toLowerCase();
    
                    // When the engine already advises the exact word there is nothing to correct.
                    if(engine_suggested_idx == user_word_idx )
                    {
                         enlargeKeyCache.SIP_key_corec = orgKeyIdx;
                         isKeyEnlarge = false;
                    }
                    else if (engine_suggested_word.length() >= exacted_word.length()
                             && engine_suggested_word.startsWith(exacted_word.substring(0, exacted_word.length() - 1 )) )
                    {
                        // exacted_word.length()-1 is the position of the newest char; the length
                        // check above keeps it a valid index into the suggestion.
                        char  key_char = engine_suggested_word.charAt(exacted_word.length()-1);
                        enlargeKeyCache.SIP_key_corec = findQwertySIPRegKey(key_char, orgKeyIdx, landScape);
                        
                        isKeyEnlarge = (enlargeKeyCache.SIP_key_corec == orgKeyIdx)? false : true;
                    }
                    else 
                    {
                        enlargeKeyCache.SIP_key_corec = orgKeyIdx;
                        isKeyEnlarge = false;
                    }
                    
                    if(isKeyEnlarge == true)
                    {
                        // A corrected key means the trial symbol is taken out of the engine again.
                        nativeClearOneSymb();
                    }
                    else
                    {
                        // An uncorrected key leaves the trial symbol in the engine and records its
                        // candidate count and active index.
                        enlargeKeyCache.cache.cand_cnt = cand_cnt;
                        enlargeKeyCache.cache.engSug_Idx = engine_suggested_idx;
                    }
                }
                else
                { // No candidate for the tapped point.
                    enlargeKeyCache.SIP_key_corec = orgKeyIdx;
                }
            }
            else
            {
                enlargeKeyCache.SIP_key_corec = orgKeyIdx;
            break;
        }
        
        }
        
        return enlargeKeyCache.SIP_key_corec ;
    }
    /**
     * Long press undoes the trial made by the preceding tap check. After a corrected tap it
     * answers with the originally touched key; otherwise it removes the trial symbol still held by
     * the engine and resets the cache. Keys whose engine value is -1 or 100..105 pass through
     * unchanged.
     */
    public int handleQWERTYKeyLongPress_RegnCorec(InputConnection inputConnection, int orgKeyIdx, Position pos, boolean landScape) 
    {
        int ret_val = orgKeyIdx;
        
        int real_handle_key = mapQWERTYKdbIndex(orgKeyIdx, landScape);

        switch(real_handle_key)
        {
        // keys excluded from region correction
        case -1 :
        case 100:
        case 102:   
        case 103: 
        case 104:
        case 105: 
            break;
            
        default:

            if(disableKeyEnlarge == true)
            {
            }
            else
            {
                if( isKeyEnlarge )
                {
                    ret_val = enlargeKeyCache.SIP_key_orign;
                }
                else
                {
                    ret_val = orgKeyIdx;

                    nativeClearOneSymb();
                    
                    enlargeKeyCache.reset();
                    
                }
                
                // After any long press that reaches here, enlargement is off until the next tap's
                // check and the correction flag is cleared.
                disableKeyEnlarge = true;
                isKeyEnlarge      = false;
            }
            break;
        }
        
        return ret_val;
    }
        
    
    /**
     * 
     * include AuotCompeltion function.
     */
    public boolean handleQWERTYKeyAC( InputConnection inputConnection, int ucode, Position pos, KeyEvent event, boolean landScape)
    throws AndroidException
    {
        // Chooses between appending into the composing word (_Regn) and committing the char
        // directly (_Dscr). In predictive mode with nothing composing, prediction not disabled and
        // a letter or digit right before the cursor, the char is committed so it joins the
        // existing word; every other predictive case goes to the composing word, and
        // non-predictive modes always commit.
        boolean is_handled = true;

        if ( 1 == mMode )
        {
            if (  ( mPasteCandString == null ) && ( !mQW_DsblPd_Word ) )
            {
                CharSequence str = Static.getTextBeforeCursor(1);
                boolean inString = false;
                
                if (str != null && str.length() != 0)
                {
                    if ( Character.isLetter(str.charAt(0)) ||
                         Character.isDigit(str.charAt(0))    )
                        inString = true;
                }



                if (inString)
                    is_handled = handleQWERTYKeyAC_Dscr (inputConnection, ucode, pos, event, landScape);
                else
                    is_handled = handleQWERTYKeyAC_Regn  (inputConnection, ucode, pos, event, landScape);
            }
            else if(mQW_DsblPd_Word)
            {
                is_handled = handleQWERTYKeyAC_Regn  (inputConnection, ucode, pos, event, landScape);
            }
            else
            {
                is_handled = handleQWERTYKeyAC_Regn  (inputConnection, ucode, pos, event, landScape);
            }
            
        }
        else
            is_handled = handleQWERTYKeyAC_Dscr (inputConnection, ucode, pos, event, landScape);
        return  is_handled;
    }    
    /**
     * Appends the char to the composing word, shows it, gives the symbol to the engine and
     * rebuilds the list; returns true in all cases.
     */
    public boolean handleQWERTYKeyAC_Regn( InputConnection inputConnection, int ucode, Position pos, KeyEvent event, boolean landScape)
    throws AndroidException
    {
        // Bit 23 of the payload flags an auto-completed char that replaces the previous one, and
        // the low 23 bits are the char: for 0x800061 the flag is 1 and the char is 'a'.
        int is_autoComplete = (ucode >> 23);
        ucode = ( ucode & 0x7fffff);
                    
        // The replaced char is removed from both the composing string and the engine, and the list
        // and spell-check modes are recomputed for the shorter word.
        if(is_autoComplete == 1 && ( null != mPasteCandString ) && (mPasteCandString.length() > 0)  )
        {
            
            mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() -1);
            mNativeInfo.selLstModeByEWLen(true);
            mNativeInfo.spellCheckModeByEWLen(true);
            nativeClearOneSymb();
        }
        if (  null != mPasteCandString )
        {
            mPasteCandString = mPasteCandString.concat(String.valueOf((char)ucode));
        }
        else
        {
            mPasteCandString =  String.valueOf((char)ucode);
        }
        
        // The composing text is shown before the engine gets the symbol, then buildWCL_QW reads
        // the new list.
        replaceInlineString(mInputConnection, mDummyString, mPasteCandString, true);  
        
        nativeAddSymbol( ucode  );

        candidate_count= buildWCL_QW( inputConnection );

        return true;
    }
    /**
     * Commits the char directly, first removing the char it replaces; returns true in all cases.
     */
    public boolean handleQWERTYKeyAC_Dscr( InputConnection inputConnection, int ucode, Position pos, KeyEvent event, boolean landScape)
    throws AndroidException
    {
 
        int is_autoComplete = (ucode >> 23);
        ucode = ( ucode & 0x7fffff);
        
        // When the input method type is 19, a simulated DEL key is sent for every char, whether or
        // not bit 23 is set; otherwise one char before the cursor is deleted only for
        // auto-completed chars.
        boolean isLunaLightIM = (19 == mHTCIMMData.mInputMethodType);
        
        // The delete and the insert run in one batch edit so the editor applies them as a single
        // change.
        mInputConnection.beginBatchEdit();
        if(!isLunaLightIM)
        {
            if(is_autoComplete == 1)
            {
                Static.deleteSurroundingText(1, 0);
            }
        }
        else
        {
            doNormalKey(KeyEvent.KEYCODE_DEL);
        }
        
        replaceInlineString(inputConnection, "", String.valueOf((char)ucode), false);
        mInputConnection.endBatchEdit();

        return true;
    }

    /**
     * Key up replaces the char laid down at key down with one for the release point. In discrete
     * handling one char before the cursor is deleted and the key is entered again; in region
     * handling any auto-substitution is undone, the composing string and the engine each lose
     * their last symbol, and the key is replayed through handleQWERTYKey_Regn with the release
     * position.
     */
    public boolean handleQWERTYKeyUP( InputConnection inputConnection, int keyIndex, Position pos, KeyEvent event, boolean landScape) 
    throws AndroidException
    {       
        boolean bHandle = false;
        
        if ( 1 == mMode )
        {
            if (  ( mPasteCandString == null ) && ( !mQW_DsblPd_Word ) )
            {
                CharSequence str = Static.getTextBeforeCursor(1);
                boolean inString = false;
                
                if (str != null && str.length() != 0)
                {
                    if ( Character.isLetter(str.charAt(0)) ||
                         Character.isDigit(str.charAt(0))    )
                        inString = true;
                }


                if (inString)
                {
                    Static.deleteSurroundingText(1, 0);
                    bHandle = handleQWERTYKey_Dscr(inputConnection, keyIndex, event, landScape);
                }
                else
                {
                    // rollBack returns the word as typed when a substitution is active, so the
                    // last char is trimmed from the typed word rather than from the substitute.
                    mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack( mPasteCandString );

                    if ( null != mPasteCandString )
                    {
                        mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() - 1 );

                    }
                    nativeClearOneSymb();
                    
                    bHandle = handleQWERTYKey_Regn(inputConnection, keyIndex, pos, event, landScape);
                }
            }
            else if ( mQW_DsblPd_Word )
            {
                mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack( mPasteCandString );

                if ( null != mPasteCandString )
                {
                    mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() - 1 );
                }
                nativeClearOneSymb();
                
                bHandle = handleQWERTYKey_Regn(inputConnection, keyIndex, pos, event, landScape);
            }
            else
            {
                
                mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack( mPasteCandString );

                if ( null != mPasteCandString )
                {
                    mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() - 1 );
                }
                nativeClearOneSymb();
                bHandle = handleQWERTYKey_Regn(inputConnection, keyIndex, pos, event, landScape);
                
            }
            
        }
        else
        {
            Static.deleteSurroundingText(1, 0);
            bHandle = handleQWERTYKey_Dscr(inputConnection, keyIndex, event, landScape);
        }
        
        return bHandle;         
    }   
    



    // This method build the WCL with content of Cand String
    int buildWCL(InputConnection inputConnection)
    throws AndroidException
    {
        // Reads the engine's candidates after a key and shows them; returns the candidate count,
        // forced to 1 for input type 19, where only candidate 0 is used and the list string is
        // that one word. All four indices start at the engine's active word (0 for type 19). The
        // composing text comes from the substitute string when the engine has one, else from the
        // candidate. With no candidates the composing text is emptied and the list cleared. A
        // DeadObjectException is ignored; other AndroidExceptions reach the caller.
        int ret = nativeGetCandCount();
        try
        {
            if( ret > 0 )
            {
                if( 19 == mHTCIMMData.mInputMethodType )
                {
                    mHTCIMEInfo.idxEngAdvised = 0;
                }
                else
                {
                    mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
                }
                mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.idxEngAdvised;
                mHTCIMEInfo.idxWCLActived = mHTCIMEInfo.idxEngAdvised;
                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxEngAdvised;
                
                if( 19 == mHTCIMMData.mInputMethodType )
                {
                    ret = 1;
                    mHTCIMEInfo.selectionList = nativeGetCandString(0);
                }
                else
                {
                    mHTCIMEInfo.selectionList = nativeGetWCLString();
                    Static.setWCL(mHTCIMEInfo.selectionList);                
                }
                // The list is shown with the advised entry selected.
                mHTCIMM.setWCLTextByID( mHTCIMEInfo.selectionList, mHTCIMEInfo.idxWCLActived, 0);
                mWCLDisplay = true;

                if( null == mPasteCandString )
                {
                    mPasteCandString = nativeGetSubstituteString( mHTCIMEInfo.idxPastedCand );
                    if( null == mPasteCandString )
                    {
                        mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    }
                    
                    // The first candidate of a new word is inserted as it comes from the engine,
                    // while an update below passes it through Static.getWCL first.
                    insertInlineString( inputConnection, mPasteCandString, true );
                }
                else
                {
                    String newStr = nativeGetSubstituteString( mHTCIMEInfo.idxPastedCand );
                    if( null == newStr )
                    {
                        newStr = nativeGetCandString( mHTCIMEInfo.idxPastedCand );
                        
                        newStr = Static.getWCL(mHTCIMEInfo.idxPastedCand, newStr);
                    }
                    
                    replaceInlineString( inputConnection, mPasteCandString, newStr, true );
                    
                    mPasteCandString = newStr;
                }
            }
            else
            {
                if(null != mPasteCandString)
                {
                    replaceInlineString( inputConnection, mPasteCandString,"", true);
                    mPasteCandString = null;
                }
    
                mPasteCandString = null;
                
                clearWCL();
            }

            mWCLSELECTION = WCLSELECTION.WORDS;
         
        }
        catch (DeadObjectException ex) {
        }
        
        return ret;
    }
    
    

	/**
	 * QWERTY variant of buildWCL used by the region handlers; returns the candidate count. On the
	 * first symbol of a word every index points at the exact-word position and that candidate
	 * becomes the composing text; the list is not sent to the view then. On later symbols the
	 * caller has already written the typed text, so the composing text is rewritten here only when
	 * an auto-substitution replaced it. The list is then shown with no selection, and the index
	 * chosen by FamousWordRule is selected.
	 */
	int buildWCL_QW(InputConnection InputConnection) throws AndroidException
	{
		int ret=nativeGetCandCount();
		
		if(ret>0)
		{
			if(mPasteCandString==null)
			{
				mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
				mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos;
				mHTCIMEInfo.idxWCLActived = mNativeInfo.exactWordPos;
				mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
				
				mPasteCandString = nativeGetSubstituteString(mNativeInfo.exactWordPos);
				
				if(mPasteCandString==null)
				{
					mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
				}
				insertInlineString(InputConnection, mPasteCandString, true);
			}
			else
			{
				// A list containing '|' has at least two entries; only such a list is kept as
				// prev_selectionList, which isKnowWord searches.
				if(mHTCIMEInfo.selectionList != null && mHTCIMEInfo.selectionList.indexOf('|') != -1)
				{
					mHTCIMEInfo.prev_selectionList = mHTCIMEInfo.selectionList;
				}
				
				String orgPasteCandString = mPasteCandString;
				mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
				mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
				if(mPasteCandString==null)
				{
					mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
				}
				else
				{
					// When the engine substitutes, the typed word is saved so a following delete
					// or key-up replay can roll back to it.
					mHTCIMEInfo.autoSubstitute.save(orgPasteCandString);
				}
				// With exactly one candidate this may mark the word as a non-word, repaint it and
				// vibrate.
				nonWordNoSuggestionVibrate(ret,mPasteCandString);
				if (mHTCIMEInfo.autoSubstitute.isActive()) {
					replaceInlineString(InputConnection, mDummyString, mPasteCandString,true);
				}
				
				Static.setWCL(mHTCIMEInfo.selectionList = nativeGetWCLString());
				mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();

				// The list is first shown with no selection (-1), then the IME's choice is
				// selected.
				mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, -1, 0);
				mWCLDisplay = true;
				mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.famousWordRule.getQWSuggestion(mNativeInfo);
				mHTCIMEInfo.idxWCLActived = mHTCIMEInfo.idxIMEAdvised;
				mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);
			}
		}
		else
		{
			// With no candidates the composing text becomes empty and the list state is reset.
			if(mPasteCandString!=null)
			{
				replaceInlineString(InputConnection,mDummyString, "",true);
				mPasteCandString = null;
			}
			mPasteCandString = null;
			clearWCL();
		}
		mWCLSELECTION = WCLSELECTION.WORDS;
		
		return ret;
	}
	

	
	/**
	 * Shows completions offered by the editor instead of engine candidates, only when the shared
	 * data allows it. Entries with null text are skipped and the rest are joined with '|' and
	 * copied in order into IMFcompletions, so list index i maps to IMFcompletions[i]. For texts
	 * "go", null and "gone" the list is "go|gone" and candidate_count is 2; a null array or one
	 * with no text hides the list.
	 */
	@Override
	public void buildWCL_AutoCompleteText(CompletionInfo[] completions) {
		if (!mHTCIMMData.mIsIMFAutoCompletion) {
			Log.e("Eric_J","[buildWCL_AutoCompleteText] Received IMF AutoCompletion message, but not allowed in current scenario!");
			return;
		}
		if (completions == null) {
			clearWCL();
		} else {
	        int valid_completions_count = 0;
			String stringWCL = new String();

			for (int i = 0; i < completions.length; i++) {
	        	CompletionInfo ci = completions[i];
	            if (ci.getText() != null) {
	            	if(valid_completions_count!=0) stringWCL = stringWCL.concat("|");
	            	stringWCL = stringWCL.concat(ci.getText().toString());
	            	valid_completions_count++;
	            }
			}
			mHTCIMEInfo.selectionList = stringWCL;
			// The engine-side list held by Static is cleared, since these entries do not come from
			// the engine.
			Static.clearWCL();

			if (valid_completions_count==0)
				clearWCL();
			else {
				candidate_count = valid_completions_count;
				mHTCIMEInfo.IMFcompletions = new CompletionInfo[candidate_count];
		        int j=0;
				for (int i = 0; i < completions.length; i++)
		            if (completions[i].getText() != null)
		            	mHTCIMEInfo.IMFcompletions[j++] = completions[i];

		        // isIMFAutoCompletion makes getWCLCand, getWCLCount and the select and enter paths
		        // read IMFcompletions instead of the engine; HTCIMEInfo.reset turns it off again.
		        mHTCIMEInfo.isIMFAutoCompletion=true;
		        mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, 0, 0);
		        mHTCIMEInfo.idxWCLActived = 0;
		        mWCLDisplay = true;
		        mWCLSELECTION = WCLSELECTION.WORDS;
			}
		}
	}
	
	/**
	 * Hides the list and resets all candidate indices, spans, substitution and non-word state; it
	 * leaves mPasteCandString and the engine buffer alone, so callers clear those themselves.
	 */
	void clearWCL()
	{
		Static.clearWCL();
		
		mHTCIMM.setWCLText("", 0);
		mHTCIMEInfo.reset();
		candidate_count = 0;
		mWCLDisplay = false;
		mWCLSelChange = false;
		clearNonWordVibrateCount();
	}
	
	/**
	 * Same reset as clearWCL followed by System.gc(); used after committing an editor completion.
	 */
	void clearWCL_GC()
	{
		Static.clearWCL();
		
		mHTCIMM.setWCLText("", 0);
		mHTCIMEInfo.reset();
		candidate_count = 0;
		mWCLDisplay = false;
		mWCLSelChange = false;
		clearNonWordVibrateCount();
		System.gc();
		
	}
	
	/**
	 * Moves the list selection one step left (bMovePrevWord) or right for D-pad keys. The view's
	 * WCL mode first resets focus states that the mode cannot show; mode 4 resets to WORDS and
	 * returns at once. In WORDS the index stays within 0..imSelectIdxLimit-1, and stepping past
	 * the end keeps the last index and moves focus to a button. Any path past the switch re-reads
	 * the candidate at the index and repaints it with the selection color.
	 */
	void moveWCLWord(InputConnection InputConnection,boolean bMovePrevWord)
	{
		if(mWCLDisplay)
		{
			try {
				int index = mHTCIMEInfo.idxWCLActived;
				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION,2);

				int WCLMODE = mHTCIMM.mHTCIMMView.getWCLMode();
				switch(WCLMODE)
				{
					case 1:
						if(mWCLSELECTION==WCLSELECTION.CLOSE_BUTTON||mWCLSELECTION==WCLSELECTION.ADD_WORD_BUTTON)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
						}
						break;

					case 3:
						if(mWCLSELECTION==WCLSELECTION.DROP_DOWN_BUTTON)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
						}
						break;

					case 4:
						mWCLSELECTION=WCLSELECTION.WORDS;
						return;

					case 5:
						mWCLSELECTION=WCLSELECTION.WORDS;
						break;

					default:
						break;
				}

				switch (mWCLSELECTION) {
					case WORDS:
						if(bMovePrevWord)
						{
							if(index>0)
								index--;
						}
						else
						{
							index++;
							// In mode 1 focus goes to the add-word button for a non-word without
							// suggestions, else to the drop-down button; in mode 3 it goes to the
							// add-word button.
							if(index>=mIMData.imSelectIdxLimit)
							{
								// past the last selectable word: stay on it and move the focus to a button
								index--;
								if (mHTCIMM.mHTCIMMView.getWCLMode()==1) {
									if(isNonWordNoSuggestion())
									{
										mWCLSELECTION=WCLSELECTION.WCL_ADDWORD_BTN;
										mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,true);
									}
									else
									{
										mWCLSELECTION=WCLSELECTION.DROP_DOWN_BUTTON;
										mHTCIMM.mHTCIMMView.setWCLButtonFocus(true,false,false,false);
									}
								}
								else
								{
									if(mHTCIMM.mHTCIMMView.getWCLMode()==3)
									{
										mWCLSELECTION=WCLSELECTION.ADD_WORD_BUTTON;
										mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,true,false,false);
									}
								}
							}
						}
						break;

					case DROP_DOWN_BUTTON:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
						}
						break;

					case ADD_WORD_BUTTON:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
						}
						else
						{
							mWCLSELECTION=WCLSELECTION.CLOSE_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,true,false);
						}
						break;

					case CLOSE_BUTTON:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.ADD_WORD_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,true,false,false);
						}
						break;

					case WCL_ADDWORD_BTN:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
						}
						break;

					default:
						break;
				}

				mHTCIMEInfo.idxWCLActived = index;
				mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
				mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);

				// getCandString prefers the engine's substitute text for that index, so the
				// composing text shows what a commit would produce.
				mPasteCandString = getCandString(mHTCIMEInfo.idxPastedCand);
				mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.SELECTION_SPAN);
				replaceInlineString(InputConnection,mPasteCandString,mPasteCandString,true);
				mWCLSelChange = true;
			} catch (AndroidException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Selects a list entry directly, as FN id 18 does for touch selection. Nothing happens with
	 * fewer than two candidates or an index outside 0..candidate_count; otherwise focus returns to
	 * the words and the entry becomes the composing text.
	 */
	void moveWCLWord(InputConnection InputConnection,int idx)
	{
		if(mWCLDisplay)
		{
			if((candidate_count > 1) && (idx>=0) && (idx<=candidate_count))
			{
				mHTCIMEInfo.idxWCLActived = idx;
				mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;					
				mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);

				mWCLSELECTION=WCLSELECTION.WORDS;
				mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
				
				mPasteCandString = getCandString(mHTCIMEInfo.idxPastedCand);
				
				
				mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.SELECTION_SPAN);
				try {
					replaceInlineString(InputConnection,mPasteCandString,mPasteCandString,true);
				} catch (AndroidException e) {
					e.printStackTrace();
				}					
				mWCLSelChange = true;
			}
		}
	}
	
	
	/**
	 * Moves the selection one line up or down in the multi-line list, which needs at least two
	 * candidates and either WCL mode 3 or a hardware keyboard. The host returns the new index, -1
	 * on error or -2 to move focus to the add-word button; from that button up returns to the
	 * words and down goes to the close button.
	 */
	void moveLineWCLWord(InputConnection InputConnection ,boolean bMoveUp)
	{
		if(mWCLDisplay)
		{
			if((candidate_count > 1) && 
			(mHTCIMM.mHTCIMMView.getWCLMode() == 3 || mHTCIMMData.mbUseHWkeyboard))
			{
	
				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION,2);
	
				// The drop-down button has no line neighbours, so focus on it is treated as focus
				// on the words.
				if(mWCLSELECTION == WCLSELECTION.DROP_DOWN_BUTTON)
				{
					mWCLSELECTION=WCLSELECTION.WORDS;
				}
	
				try
				{

					if(mWCLSELECTION == WCLSELECTION.WORDS)
					{
						int tmp;
						if(bMoveUp)
						{
							tmp = mHTCIMM.getUpperLineIndex();
						}
						else
						{
							tmp = mHTCIMM.getLowerLineIndex();
						}
						if( tmp == -1 )
						{
							Log.e("XT9IME", "line index error!");
						} 
						else if(tmp == -2)
						{
							 mWCLSELECTION=WCLSELECTION.ADD_WORD_BUTTON;
							 mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,true,false,false);
						}
						else
						{
							mHTCIMEInfo.idxWCLActived = tmp;
							mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;					
							mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);
			
							mPasteCandString = getCandString(mHTCIMEInfo.idxPastedCand);
							mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.SELECTION_SPAN);	
							replaceInlineString(InputConnection,mPasteCandString,mPasteCandString,true);
							mWCLSelChange = true;
						}
						
					}
					else if(mWCLSELECTION == WCLSELECTION.ADD_WORD_BUTTON)
					{
					    if(bMoveUp)
					    {
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
					    }
					    else
					    {
							mWCLSELECTION=WCLSELECTION.CLOSE_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,true,false);
					    }
					}
					else if(mWCLSELECTION == WCLSELECTION.CLOSE_BUTTON)
					{
					    if(bMoveUp)
					    {
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
					    }
					}

				}
				catch(AndroidException e)
				{
					e.printStackTrace();
				}
			}
		}		
	}

	// Removes the '<' and '>' markers around the word completion part
	public String pureCandStr(String CandString) {
		// Keeps the text before '<' and the text between the markers, and the text after '>' is
		// not kept: "app<le>" becomes "apple" and "ab<c>d" becomes "abc". Without both markers the
		// string is returned unchanged.
		String retStr;
	    
		int iWordCompStart=CandString.indexOf('<');
		int iWordCompEnd=CandString.indexOf('>');
		
		if ( -1 != iWordCompStart && -1 != iWordCompEnd)
		{
			retStr = CandString.substring(0, iWordCompStart).toString() + CandString.substring(iWordCompStart+1, iWordCompEnd).toString();
		}
		else
		{
			retStr = CandString;
		}
	    
		return retStr;
	}
	
	/**
	 * Appends at the current fill index. A word that does not fit in the remaining buffer is not
	 * added.
	 */
	public void addWordToUDBBuffer(String word) {
		// For example with 120 chars already buffered, a 9-char word gives 129 > 128 and is
		// dropped whole rather than cut.
		if (enableOnFlyAddWord && mMultiTapInputSequIndex + word.length() <= mMultiTapInputSequSize) {
			word.getChars(0, word.length(), mMultiTapInputSequ, mMultiTapInputSequIndex);
			mMultiTapInputSequIndex+=word.length();
		}
	}
	
	/**
	 * Sends the whole filled prefix of the buffer to the engine as one word, then empties it; with
	 * nothing buffered no call is made.
	 */
	public void updateUDB() {
		if (enableOnFlyAddWord && (mMultiTapInputSequIndex!=0)) {
			nativeUDBAddWord(mMultiTapInputSequ,mMultiTapInputSequIndex);
			mMultiTapInputSequIndex=0;
		}
	}
	
	/**
	 * True for words of two or more chars whose completion markers are at most one position apart:
	 * with no markers both indexes are -1 and the difference is 0, "ab<>" gives 3 - 2 = 1, while
	 * "a<bc>" gives 4 - 1 = 3 and is rejected.
	 */
	boolean isWantedWord(String word) {
		boolean retVal=false;
		if (word!=null && word.length()>=2) {
			int autoCmp_Start = word.indexOf('<');
			int autoCmp_End = word.indexOf('>');
			if (autoCmp_End-autoCmp_Start<=1) {
				retVal=true;
			}
		}
		return retVal;
	}
	
	/**
	 * True when the highlighted entry differs from the index the IME advised, meaning the user
	 * picked another word; commit paths then keep the highlighted word.
	 */
	boolean isSuggestionRejected() {
		return (mHTCIMEInfo.idxIMEAdvised != mHTCIMEInfo.idxWCLActived) ? true : false;
	}
	
	/**
	 * Scans entries start..end-1 for the first whose length, without the two markers when both are
	 * present, reaches the length of the entry at the exact-word position, and returns its index.
	 * The split limit of end+1 keeps at most end+1 parts. If entries past start exist but none
	 * qualifies, start is returned; a null list, an end of 0 or a list with no entry at start
	 * returns def_value.
	 */
	int firstWantedWord(String word_lst, int start, int end, int def_value) {
		if ((word_lst!=null) && (end!=0)) {
			String[] words= word_lst.split("\\|",end+1);
			if (words.length > start) {
				for (int i=start;i<end;i++) {
					int autoCmp_Start	= words[i].indexOf('<');
					int autoCmp_End		= words[i].indexOf('>');
					int word_len;
					if(autoCmp_Start != -1 && autoCmp_End != -1){
					    word_len = words[i].length()-2;
					}else{
					    word_len = words[i].length(); 
					}
					
					if (word_len >= words[mNativeInfo.exactWordPos].length()) {
						def_value = i;
						return def_value;
					}
				}
				def_value = start;
			}
		}
		return def_value;
	}

	/**
	 * Sends a simulated key event through the service instead of editing text directly.
	 */
	void doNormalKey(int keyCode){
    		mHTCIMM.sendSimKeyEvent(keyCode);
    }
    
    /**
     * Feeds the key to a QwertyKeyListener that capitalizes every char, which edits content
     * directly.
     */
    void doNormalKeyCap(View view, Editable content, int keyCode, KeyEvent event){
    	KeyListener im = (KeyListener) QwertyKeyListener.getInstance(false, TextKeyListener.Capitalize.CHARACTERS);
    	im.onKeyDown(view, content, keyCode, event);
    }
	
	/**
	 * sip_state 0 reads the compact QWERTY map chosen in init and any other value the phone keypad
	 * map. On the keypad map key index 14 gives 67 (DEL), 18 gives 62 (SPACE) and 21 gives 66
	 * (ENTER); -1 marks keys with no meaning.
	 */
	int mapXT9KeyIndexToKeyCode(int sip_state, int key_index)
	{
        int ret;
	        
        if (sip_state==0){
	    ret = CMQW_KDBMAP[key_index];
        }
        else{
	    ret = PHKD_KDBMAP[key_index];
        }
	    
        return ret;
	}

	/**
	 * Predictive-mode handler for compact QWERTY and phone keypad keys. SPACE, ENTER and DEL act
	 * on the composing word when there is one and fall back to editor keys otherwise; any other
	 * mapped value is an engine key index that is processed and followed by a list rebuild.
	 * Returns true in all cases, including unmapped keys.
	 */
	public boolean HandleXT9Key(InputConnection InputConnection1, int keyIndex, KeyEvent event, int sip_state) throws AndroidException {
		boolean bRet = true;
		int real_handle_key;
		real_handle_key = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
		if(-1 == real_handle_key) return bRet;
		
		switch (real_handle_key) {
		case KeyEvent.KEYCODE_SPACE:
			if (mPasteCandString != null) {
				// Committing the word with a space ends it: the engine is told which candidate was
				// chosen and the list is cleared.
				replaceInlineString(InputConnection1,mPasteCandString,mPasteCandString+" ",false);

				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
				clearWCL();
			}
			else if(mInputConnection!=null) {
				mInputConnection.beginBatchEdit();
				// Within the double-space window after a letter and a space, the space is replaced
				// by ". ", so "hi " becomes "hi. ".
				if (doubleSpaceForPreiod(mInputConnection)) {
					Static.deleteSurroundingText(1,0);
					showInlineContent(mInputConnection, ". ",true);
				}
				else {
					showInlineContent(mInputConnection, " ",true);
				}
				mInputConnection.endBatchEdit();
			}
			// Stamped after every space, composing or not, so the next space can be checked
			// against it.
			mLastSpaceTime = SystemClock.uptimeMillis();
			break;
			
		case KeyEvent.KEYCODE_ENTER:

			if (mPasteCandString != null) {
				replaceInlineString(InputConnection1,mPasteCandString,mPasteCandString,false);
				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
				
				clearWCL();
			}
			else {
				doNormalKey(KeyEvent.KEYCODE_ENTER);
			}
			break;
				
		case KeyEvent.KEYCODE_DEL:
			if (mPasteCandString != null) {
				// DEL first reverts an auto-substituted word to the raw candidate; only when no
				// substitute is shown does it remove a symbol from the engine and rebuild the
				// list.
				String sTemp = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);

				if(sTemp != null)
				{
					nativeDisableSubstituteString(mHTCIMEInfo.idxPastedCand);
					mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					replaceInlineString(InputConnection1,mPasteCandString,mPasteCandString,true);
				}
				else
				{
					mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
					nativeClearOneSymb();
					candidate_count = buildWCL(InputConnection1);
				}
			} else {
				doNormalKey(KeyEvent.KEYCODE_DEL);
			}
			break;
				
		default:
			// A word picked from the list is locked in the engine before the next key, so the
			// engine keeps building on it.
			if(mWCLSelChange&&mWCLDisplay)
			{
				nativeLockWord(mHTCIMEInfo.idxWCLActived);
				mWCLSelChange = false;
			}
			
			nativeProcessKey(real_handle_key);
			candidate_count = buildWCL(InputConnection1);
			break;
		}
		return bRet;
	}
	
	/**
	 * Commits fixed characters for mapped key values instead of feeding the engine, so the result
	 * depends on sip_state: value 0 commits "1" on the keypad and "!" on the compact layout. On
	 * the keypad map key index 1 maps to 0 and commits "1", and index 7 maps to 4 and commits "4".
	 * Values not listed, including -1, do nothing; returns true in all cases.
	 */
	public boolean handleSendKeyMsgKeyDown(InputConnection inputContext, int keyIndex, KeyEvent event, int sip_state) throws AndroidException {
		int RealKey;
		RealKey = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
		
		if (sip_state == 1)
		{
			switch (RealKey)
      		{	
				case 0:
					mHTCIMM.commitText("1", 1);
					break;
				
	      		case 1: 
					mHTCIMM.commitText("2", 1);
					break;
	     
	      		case 2: 
					mHTCIMM.commitText("3", 1);
					break;

				case 4:
				    mHTCIMM.commitText("4", 1);
					break;
				
	      		case 5:
					mHTCIMM.commitText("5", 1);
					break;

				case 6:
			 	    mHTCIMM.commitText("6", 1);
					break;

				case 8:
				    mHTCIMM.commitText("7", 1);
					break;

				case 9:
				    mHTCIMM.commitText("8", 1);
					break;

				case 10:
				    mHTCIMM.commitText("9", 1);
					break;
					
				case KeyEvent.KEYCODE_ENTER:
					doNormalKey(KeyEvent.KEYCODE_ENTER);
				break;
					
				case KeyEvent.KEYCODE_DEL:
					doNormalKey(KeyEvent.KEYCODE_DEL);
				break;

				default:
				break;
			}
		}
		else if (sip_state == 0)
		{
			switch (RealKey)
      		{	
				case 0:
					mHTCIMM.commitText("!", 1);
					break;
				
	      		case 1: 
					mHTCIMM.commitText("1", 1);
					break;
	     
	      		case 2: 
					mHTCIMM.commitText("2", 1);
					break;

				case 3:
				    mHTCIMM.commitText("3", 1);
					break;
				
	      		case 4:
					mHTCIMM.commitText("+", 1);
					break;

				case 5:
			 	    mHTCIMM.commitText("?", 1);
					break;

				case 6:
				    mHTCIMM.commitText("4", 1);
					break;

				case 7:
				    mHTCIMM.commitText("5", 1);
					break;

				case 8:
				    mHTCIMM.commitText("6", 1);
					break;
					
				case 9:
				    mHTCIMM.commitText("-", 1);
					break;
					
				case 10:
				    mHTCIMM.commitText("@", 1);
					break;
					
				case 11:
				    mHTCIMM.commitText("7", 1);
					break;

				case 12:
				    mHTCIMM.commitText("8", 1);
					break;

				case 13:
				    mHTCIMM.commitText("9", 1);
					break;
					
				case KeyEvent.KEYCODE_ENTER:
					doNormalKey(KeyEvent.KEYCODE_ENTER);
				break;
					
				case KeyEvent.KEYCODE_DEL:
					doNormalKey(KeyEvent.KEYCODE_DEL);
				break;

				default:
				break;
			}
		}

		return true;
	}


    /**
     * Multitap handler used outside predictive mode. DEL with nothing composing deletes in the
     * editor and empties the dictionary buffer; with completion or the list active it ends the
     * tap, removes one symbol and rebuilds; otherwise it commits the word minus its last char and
     * ends it. SPACE and ENTER commit the composing word, either confirming it in the engine or,
     * without multitap completion, sending it to the user dictionary. Other keys are processed by
     * the engine and shown as a full list or as the single active candidate.
     */
    public boolean handleMultitapKeyDown(InputConnection InputConnection, int keyIndex, KeyEvent event,
            int sip_state) throws AndroidException {
        boolean bRet = true;

        int RealKey = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
        if (-1 == RealKey) {
            return bRet;
        } else {
            switch (RealKey) {
            case KeyEvent.KEYCODE_DEL:
                if (mPasteCandString == null) {
                    mMultiTapInputSequIndex = 0;
                    doNormalKey(KeyEvent.KEYCODE_DEL);
                } else if (mMultitapWordComplete || mWCLDisplay) {
                    // nativeSetMultiTapDone ends the current tap cycle before the symbol is
                    // removed, so the delete acts on a finished char.
                    nativeSetMultiTapDone();
                    nativeClearOneSymb();
                    mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
                    candidate_count = buildWCL(InputConnection);

                    if (mPasteCandString != null) {
                        mNonwordDelFlag = true;
                        nonWordNoSuggestionVibrate(candidate_count, mPasteCandString);
                        replaceInlineString(InputConnection, mDummyString, mPasteCandString, true);
                        mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, mHTCIMEInfo.idxWCLActived, 0);
                    }
                } else {
                    int len = mPasteCandString.length();
                    if (len > 0) {
                        // For a composing "cat" the text "ca" is committed and also buffered for
                        // the user dictionary.
                        String sTemp = mPasteCandString.subSequence(0, len - 1).toString();
                        replaceInlineString(InputConnection, "", sTemp, false);
                        addWordToUDBBuffer(sTemp);
                    }
                    nativeClearAllSymb();
                    clearWCL();
                    mPasteCandString = null;

                }
                break;
            case KeyEvent.KEYCODE_SPACE:
                if (mPasteCandString != null) {
                    if (mMultitapWordComplete) {
                        nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
                    } else {
                        // Without multitap completion the typed word is buffered and flushed to
                        // the user dictionary at once.
                        addWordToUDBBuffer(mPasteCandString);
                        updateUDB();
                    }
                    replaceInlineString(InputConnection, "", mPasteCandString + " ", false);
                    mIMData.passUpdateSelection = true;
                    nativeClearAllSymb();
                    clearWCL();
                    mPasteCandString = null;
                } else {
                    // With nothing composing, words buffered by earlier commits are flushed before
                    // the space is inserted.
                    updateUDB();
                    if (mInputConnection != null) {
                        mInputConnection.beginBatchEdit();
                        if (doubleSpaceForPreiod(mInputConnection)) {
                            Static.deleteSurroundingText(1, 0);

                            showInlineContent(mInputConnection, ". ", true);
                        } else {
                            showInlineContent(mInputConnection, " ", true);
                        }

                        mInputConnection.endBatchEdit();
                    }
                }
                mLastSpaceTime = SystemClock.uptimeMillis();
                break;
            case KeyEvent.KEYCODE_ENTER:
                if (mPasteCandString != null) {
                    if (mMultitapWordComplete) {
                        nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
                    } else {
                        addWordToUDBBuffer(mPasteCandString);
                        updateUDB();
                    }
                    replaceInlineString(InputConnection, "", mPasteCandString, false);
                    mIMData.passUpdateSelection = true;
                    nativeClearAllSymb();
                    clearWCL();
                    mPasteCandString = null;
                } else {
                    doNormalKey(KeyEvent.KEYCODE_ENTER);
                    updateUDB();
                }
                break;
            default: {
                nativeProcessKey(RealKey); // process this key
                // Without completion, add-word mode or a shown list, only the engine's active
                // candidate is shown, with highlight.
                if (mMultitapWordComplete || mAddWord || mWCLDisplay) {
                    candidate_count = buildWCL(InputConnection);
                } else {
                    mHTCIMEInfo.idxPastedCand = nativeGetActiveWordIndex();
                    mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    replaceInlineString(InputConnection, "", mPasteCandString, true);
                }
            }
            }
        }
        return bRet;
    }

    /**
     * Long press on a compact or keypad key. ENTER acts as a normal press. DEL reverts a
     * substitute first, then removes one engine symbol and shows the active candidate or drops the
     * word, and with nothing composing deletes one char before the cursor. Other keys add the
     * first char of their long-press label to the engine; returns true in all cases.
     */
    public boolean handleSIPKeyLongPress(InputConnection InputConnection, int keyIndex, KeyEvent event, int sip_state)
            throws AndroidException {
        boolean bHandle = true;
        int RealKey = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
        if (RealKey == KeyEvent.KEYCODE_ENTER) {
            HandleXT9Key(InputConnection, keyIndex, event, sip_state);
        } else if (RealKey == KeyEvent.KEYCODE_DEL) {
            if (mPasteCandString != null) {
                String sTemp = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                if (sTemp != null) {
                    sTemp = mPasteCandString;
                    nativeDisableSubstituteString(mHTCIMEInfo.idxPastedCand);
                    mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    replaceInlineString(InputConnection, sTemp, mPasteCandString, true);
                } else {
                    nativeClearOneSymb();
                    candidate_count = nativeGetCandCount();
                    if (candidate_count > 0) {
                        mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
                        mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.idxEngAdvised;
                        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxEngAdvised;
                        mHTCIMEInfo.idxWCLActived = -1; // the xt9 active candidate
                                                       // take off the status
                                                       // of substituted
                                                       // part
                        mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                        if (mPasteCandString == null) {
                            mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                        }
                        replaceInlineString(InputConnection, mPasteCandString, mPasteCandString, true);

                    } else {
                        replaceInlineString(InputConnection, mPasteCandString, "", true);
                        mPasteCandString = null;
                        mHTCIMEInfo.idxEngAdvised = -1;
                        mHTCIMEInfo.idxIMEAdvised = -1;
                        mHTCIMEInfo.idxPastedCand = -1;
                        mHTCIMEInfo.idxWCLActived = -1;
                    }
                    // The list is hidden without calling clearWCL, so the indices set above
                    // survive.
                    mHTCIMM.setWCLTextByID("", 0, 0);
                    mWCLDisplay = false;
                }
            } else {
                Static.deleteSurroundingText(1, 0);
            }

        } else {
            switch (sip_state) {
            case 0:
                // keyIndex indexes the long-press label table directly, not through the key map.
                CharSequence longPressChar = Xt9P20L1Text[keyIndex];
                if (longPressChar.length() > 0) {
                    nativeAddSymbol(longPressChar.charAt(0));
                }
                candidate_count = buildWCL(InputConnection);
                break;

            case 1:
                longPressChar = P12L1Text[keyIndex];
                if (longPressChar.length() > 0) {
                    nativeAddSymbol(longPressChar.charAt(0));
                }
                candidate_count = buildWCL(InputConnection);
                break;

            default:
                break;
            }
        }
        return bHandle;
    }

    /**
     * Handles a compact-QWERTY char sent with its touch position. While the engine is used, the
     * char's case is forced for this symbol only, then the list is rebuilt; outside that, the char
     * is committed at once, appended to any composing word, and buffered for the user dictionary.
     * Returns false in all paths.
     */
    public boolean handleCMPQWKeyPB(InputConnection InputConnection, int ucode, Position pos, KeyEvent event)
            throws AndroidException {

        boolean bHandle = false;
        boolean bNonTextField = (19 == mHTCIMMData.mInputMethodType ? true : false);
        if (((1 == mMode) || mMultitapWordComplete || mAddWord || mWCLDisplay) && (!bNonTextField)) {

            boolean needSetCap = false;
            // With mShiftState 1 an upper-case 'A' sets engine shift 2 for this symbol; with state
            // 2 or 3 a lower-case 'a' sets engine shift 1. The state is restored after the symbol
            // below.
            if (Character.isUpperCase(ucode)) {
                if (mShiftState == 1) {
                    needSetCap = true;
                    nativeSetShiftMode(2);
                }
            } else {
                if ((mShiftState == 3) || (mShiftState == 2)) {
                    needSetCap = true;
                    nativeSetShiftMode(1);
                }
            }
            if (mWCLSelChange && mWCLDisplay) {
                nativeLockWord(mHTCIMEInfo.idxWCLActived);
                mWCLSelChange = false;
            }
            nativeAddSymbol(ucode);
            candidate_count = buildWCL(InputConnection);
            // Outside predictive mode the non-word check runs and the list is shown again with its
            // current selection.
            if (1 != mMode) {
                nonWordNoSuggestionVibrate(candidate_count, mPasteCandString);

                mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, mHTCIMEInfo.idxWCLActived, 0);
            }
            if (needSetCap) {
                // The restore uses the same mapping as FN id 1, so state 2 goes back to the engine
                // as 3.
                nativeSetShiftMode((mShiftState == 2) ? 3 : mShiftState);
            }

        } else {
            if (mPasteCandString != null) {
                String newPastStr = mPasteCandString + String.valueOf((char) ucode);
                addWordToUDBBuffer(newPastStr);
                replaceInlineString(InputConnection, "", newPastStr, false);
                nativeClearAllSymb();
                clearWCL();
                mPasteCandString = null;
            } else {
                String newPastStr = String.valueOf((char) ucode);
                addWordToUDBBuffer(newPastStr);
                replaceInlineString(InputConnection, "", newPastStr, false);
            }
        }

        return bHandle;
    }

    /**
     * Predictive mode goes to HandleXT9Key and every other mode to the multitap handler.
     */
    public boolean handleSIPKeyDown(InputConnection InputConnection, int keyIndex, KeyEvent event, int sip_state)
            throws AndroidException {
        boolean bHandle = true;
        if (1 == mMode) {
            bHandle = HandleXT9Key(InputConnection, keyIndex, event, sip_state);
        } else {
            bHandle = handleMultitapKeyDown(InputConnection, keyIndex, event, sip_state);
        }
        return bHandle;
    }


	/**
	 * Applies setting changes and commands sent as FN keys. Each case updates the Java mirror of a
	 * setting and the engine together, so later paths that read only the mirror, such as
	 * mWordComplete or mMultitapWordComplete, match the engine. Returns true for every function
	 * id.
	 */
	public boolean handleFNKeyDown(InputConnection List, int FnInfo, KeyEvent event)
	throws AndroidException
	{
		// upper byte of the low 24 bits is the function id, low 16 bits its parameter
		int fn_id = (FnInfo & 0xff0000) >> 16;
		// For FnInfo 0x0A0001 fn_id is 10 and fn_val is 1, so case 10 sets mMode to 1.
		int fn_val = FnInfo & 0xffff;

		switch (fn_id) {
		case 1: // shift state
			mShiftState = fn_val & 0xFF;
			// shift state 2 is passed to the engine as 3
			nativeSetShiftMode((mShiftState == 2) ? 3 : mShiftState);
			break;
		case 3: // keyboard page
			nativeSetKbdPage(fn_val);
			break;
		case 4:
			// Commits the composing text and hides the list; the engine buffer and
			// mPasteCandString are left as they are.
			if (mPasteCandString != null) {
				showInlineContent(mInputConnection, mPasteCandString, true);
			}
			clearWCL();
			break;
		case 5: // spell check on/off
			mSpellCorrect = (1 == fn_val);
			nativeEnableSpellCheck(mSpellCorrect);
			mNativeInfo.mSpellCheckState = (1 == fn_val) ? 1 : 0;
			break;
		case 6: // next word prediction on/off
			mNextWordPredict = (1 == fn_val);
			nativeSetWordPredict(fn_val);
			break;
		case 7: // auto append on/off
			mAutoAppend = (1 == fn_val);
			nativeSetAutoAppend(fn_val);
			break;
		case 8: // auto substitute on/off
			mAutoSubstitute = (1 == fn_val);
			// Every call in this code passes 17 as the second argument.
			nativeSetAutoSubstitute(fn_val, 17);
			break;
		case 9: // word completion on/off
			mWordComplete = (1 == fn_val);
			nativeSetWordComplete(fn_val);
			break;
		case 10: // input mode
			// Changing the input mode also resets the list mode to 0 in both the mirror and the
			// engine.
			mNativeInfo.mSelLstMode = 0;
			nativeSetSelLstMode(0);

			mMode = fn_val;
			nativeSetInputMode(fn_val);
			break;
		case 11: // select a word from the candidate list
			// A selection is ignored unless fn_val is below candidate_count.
			if (fn_val < candidate_count) {
				if (mHTCIMEInfo.isIMFAutoCompletion) {
					mHTCIMM.getCurrentInputConnection();
					Static.commitCompletion(mHTCIMEInfo.IMFcompletions[fn_val]);
					clearWCL_GC();
					break;
				}
				if (mPasteCandString != null) {
					// A substitute string is committed as is; otherwise the list text with markers
					// removed is used, and that word may go to the user dictionary.
					mPasteCandString = nativeGetSubstituteString(fn_val);
					if (mPasteCandString == null) {
						mPasteCandString = pureCandStr(Static.getWCL(fn_val, nativeGetCandString(fn_val)));
						// strip a trailing symbol before adding the word to the user dictionary
						String customWord = mPasteCandString;
						// For "hello!" the word added is "hello"; only one trailing char is
						// removed.
						if (!Character.isLetter(customWord.charAt(customWord.length() - 1))
								&& !Character.isDigit(customWord.charAt(customWord.length() - 1))) {
							customWord = customWord.substring(0, customWord.length() - 1);
						}
						// In the QWERTY layouts a word is added only when the exact-word entry was
						// picked, and elsewhere only outside predictive mode; in both cases it
						// must be unknown to isKnowWord and Static.noAutoAdd must be false.
						if (((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
						   ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0))) {
							if (fn_val == mNativeInfo.exactWordPos && !isKnowWord(customWord) && !Static.noAutoAdd) {
								nativeUDBAddWord(customWord.toCharArray(), customWord.length());
								showToast(customWord + mHTCIMM.getBaseContext().getResources().getString(2131296477));
							}
						} else if (mMode != 1 && !isKnowWord(customWord) && !Static.noAutoAdd) {
							nativeUDBAddWord(customWord.toCharArray(), customWord.length());
							showToast(customWord + mHTCIMM.getBaseContext().getResources().getString(2131296477));
						}
					}
					try {
						replaceInlineString(List, "", mPasteCandString, false);
					} catch (AndroidException e) {
						e.printStackTrace();
					}
					nativeSelWordDonePure(fn_val);
					// Confirms the pick in the engine, then lets a lower-case pick of the engine's
					// word take its place.
					promoteLowerCaseFREQ(fn_val, mPasteCandString);
					clearWCL();
					mPasteCandString = null;
				}
			}
			break;
		case 12: // multi-tap word completion on/off
			mMultitapWordComplete = (1 == fn_val);
			break;
		case 13: // add-word mode
			// Value 0 enters add-word mode; 1 commits the word and adds the pasted candidate, 2
			// discards it.
			if (fn_val == 0) {
				mAddWord = true;
				nativeSetWordComplete(0);
				break;
			}
			mAddWord = false;
			if (mWordComplete) {
				nativeSetWordComplete(1);
			} else {
				nativeSetWordComplete(0);
			}
			if (fn_val == 1) {
				try {
					if (mPasteCandString != null) {
						replaceInlineString(List, "", mPasteCandString, false);
						mPasteCandString = null;
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
				// The word at idxPastedCand is added only if the list was showing candidates.
				if (mWCLDisplay && candidate_count > 0) {
					nativeUDBAddWordByIdx(mHTCIMEInfo.idxPastedCand);
				}
			} else if (fn_val == 2) {
				try {
					if (mPasteCandString != null) {
						replaceInlineString(List, "", "", false);
						mPasteCandString = null;
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
			} else {
				// Any other value ends in an AssertionError.
				throw new AssertionError("T9InputMethod_onKeyDown_set  add-word mode [Error case]");
			}
			// Values 1 and 2 both end by clearing the engine buffer.
			nativeClearAllSymb();
			break;
		case 15: // language
			nativeSetLanguage(fn_val);
			// onLanguageChange swaps the QWERTY key and label tables to match the new language.
			onLanguageChange(fn_val);
			break;
		case 16:
			// Commits the composing word, then clears the engine, the list and mPasteCandString.
			if (mPasteCandString != null) {
				showInlineContent(mInputConnection, mPasteCandString, true);
			}
			nativeClearAllSymb();
			clearWCL();
			mPasteCandString = null;
			break;
		case 17:
			handleTerm(List, fn_val);
			break;
		case 18: // move the active word in the candidate list
			// idxWCLActived is updated first for both paths; outside mode 3 and without a hardware
			// keyboard, moveWCLWord applies its range checks.
			mHTCIMEInfo.idxWCLActived = fn_val;
			if (3 != mHTCIMM.mHTCIMMView.getWCLMode() && !mHTCIMMData.mbUseHWkeyboard) {
				moveWCLWord(mInputConnection, fn_val);
				break;
			}
			// In mode 3 or with a hardware keyboard the selected word becomes the composing text
			// and its index is kept in shared data as mWCLIdx.
			if (mWCLDisplay && candidate_count > 1) {
				try {
					mPasteCandString = getCandString(mHTCIMEInfo.idxWCLActived);
					replaceInlineString(mInputConnection, mPasteCandString, mPasteCandString, true);
					mWCLSelChange = true;
					mHTCIMMData.mWCLIdx = mHTCIMEInfo.idxWCLActived;
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
				} catch (AndroidException e) {
					e.printStackTrace();
				}
			}
			break;
		case 20:
			updateUDB();
			break;
		case 21: // multi-tap or ambiguous mode
			mNativeInfo.mSelLstMode = 0;
			nativeSetSelLstMode(0);

			mMode = fn_val;
			// Value 2 switches the engine to multitap and re-enables completion if multitap
			// completion is on; any other value selects ambiguous mode with the normal completion
			// setting.
			if (2 == fn_val)
			{
				nativeSetMultiTapMode();
				if (mMultitapWordComplete) {
					nativeSetWordComplete(1);
				}

				mMultiTapInputSequIndex = 0;
			}
			else
			{
				nativeSetAmbigiousMode();
				nativeSetWordComplete((mWordComplete) ? 1 : 0);
			}
			break;
		case 22: // current keyboard id
			mNativeInfo.mCurrKbdID = fn_val;
			nativeSetKbdInfo(fn_val, 0);

			if (((fn_val & 0xff00) != 3072) && ((fn_val & 0xff00) != 3328))
				nativeSetWordCompletePoint(2);
			else nativeSetWordCompletePoint(2);
			break;
		case 23: // advanced settings as bit flags
			{
				// Bits 0..5 carry spell check, next-word prediction, auto-append, auto-substitute,
				// word completion and multitap completion. For fn_val 0x13 (19) spell check,
				// prediction and word completion are on and the other three off.
				int tmp = fn_val & 1;
				mSpellCorrect = (tmp != 0);
				nativeEnableSpellCheck(mSpellCorrect);
				mNativeInfo.mSpellCheckState = (1 == tmp) ? 1 : 0;

				mNextWordPredict = ((fn_val & 2) != 0);
				nativeSetWordPredict(mNextWordPredict ? 1 : 0);

				mAutoAppend = ((fn_val & 4) != 0);
				nativeSetAutoAppend(mAutoAppend ? 1 : 0);

				mAutoSubstitute = ((fn_val & 8) != 0);
				nativeSetAutoSubstitute(mAutoSubstitute ? 1 : 0, 17);

				mWordComplete = ((fn_val & 0x10) != 0);
				nativeSetWordComplete(mWordComplete ? 1 : 0);

				mMultitapWordComplete = ((fn_val & 0x20) != 0);

				// In the QWERTY layouts the engine puts the exact word at the head of the list, so
				// exactWordPos becomes 0; elsewhere it is -1.
				if(((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
				   ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0))){
					nativeSetExactInList(1);
					mNativeInfo.exactWordPos = 0;
				}else{
					nativeSetExactInList(0);
					mNativeInfo.exactWordPos = -1;
				}
				mNativeInfo.hanldeDBContentSensitive();
				break;
			}
		case 24: // multi-tap input done
			nativeSetMultiTapDone();
			// Without completion or a list, the finished multitap word is buffered, committed and
			// cleared from the engine; otherwise the non-word check runs and the list is
			// refreshed.
			if (!mMultitapWordComplete && !mWCLDisplay) {
				if (mPasteCandString != null) {
					addWordToUDBBuffer(mPasteCandString);
				}
				nativeClearAllSymb();
				try {
					if (mPasteCandString != null) {
						replaceInlineString(mInputConnection, "", mPasteCandString, false);
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
				mPasteCandString = null;
			} else if (mPasteCandString != null) {
				nonWordNoSuggestionVibrate(candidate_count, mPasteCandString);
				mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList,mHTCIMEInfo.idxWCLActived,0);
			}

			// Input method type 19 always commits the word and clears everything, whichever branch
			// ran above.
			if (19 == mHTCIMMData.mInputMethodType) {
				nativeClearAllSymb();
				try {
					if (mPasteCandString != null) {
						replaceInlineString(mInputConnection, "", mPasteCandString, false);
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
				clearWCL();
				mPasteCandString = null;
			}
			break;
		case 25:
			return true;
		case 26: // clear the inline text and the candidate list
			// Drops the composing word: an empty string is committed, then the engine and list are
			// cleared.
			showInlineContent(mInputConnection, "", true);
			nativeClearAllSymb();
			clearWCL();
			mPasteCandString = null;
			break;
		case 27: // commit the exact word
			mQW_DsblPd_Word = true;
			if (mPasteCandString != null) {
				// The exact word is added to the user dictionary and committed, and prediction is
				// turned off for the next key.
				nativeUDBAddWordByIdx(mNativeInfo.exactWordPos);
				mPasteCandString = nativeGetSubstituteString(mNativeInfo.exactWordPos);
				if (mPasteCandString == null)
					mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
				try {
					replaceInlineString(List, "", mPasteCandString, false);
				} catch (AndroidException e) {
					e.printStackTrace();
				}
			}
			nativeClearAllSymb();
			clearWCL();
			mPasteCandString = null;
			break;
		case 28: // commit the pending word on a symbol
			// In the QWERTY layouts, unless the user picked another entry, the advised candidate
			// or its substitute replaces the composing word before it is committed.
			if (Static.symbolAccept() && mPasteCandString != null)
			{
				if(mHTCIMEInfo.isQWERTY() && (!isSuggestionRejected())) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if(mPasteCandString == null)
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
				}
				replaceInlineString(List, mPasteCandString, mPasteCandString, false);
				mPasteCandString = null;
				nativeClearAllSymb();
				clearWCL();
			}
			break;
		case 29: // finish composing
			if (mPasteCandString != null) {
				// Keeps the composing text as typed and ends composition, then clears the engine
				// and list.
				finishComposingText();
				mPasteCandString = null;
				nativeClearAllSymb();
				clearWCL();
			}
			break;
		case 36:
			mHTCIMEInfo.delimiterRule.changeMode(fn_val);
			break;

		case 48: // import or export the user dictionary
			{
				SystemClock.uptimeMillis();
				// Nothing is imported or exported without a login name; fn_val 0 imports, any
				// other value exports, with that name as the argument.
				if (null == HTCIMMData.mGoogleLoginName || 0 == HTCIMMData.mGoogleLoginName.length())
					break;

				if (0 == fn_val)
					nativeImportUDB(HTCIMMData.mGoogleLoginName);
				else
					nativeExportUDB(HTCIMMData.mGoogleLoginName);
				break;
			}
		default:
			break;
		}

		return true;
	}

	/**
	 * Handles system keys while this input method is active; the return value tells the caller
	 * whether the key was consumed. ENTER is consumed only while a word is composing, so the
	 * commit happens on key up; BACK clears and passes the key on; DEL is always passed on; the
	 * D-pad keys are consumed only while candidates exist.
	 */
	public boolean handleSystemKeyDown(InputConnection List, int keyCode,
			KeyEvent event) {
		boolean bRet = true;

		try
		{
			switch (keyCode)
			{
            case KeyEvent.KEYCODE_SPACE:
            {
                // With nothing composing and no connection the space is reported unhandled.
                if (mPasteCandString == null) {
                    if (mInputConnection != null) {
                        mInputConnection.beginBatchEdit();
                        if (doubleSpaceForPreiod(mInputConnection)) {
                            Static.deleteSurroundingText(1, 0);
                            showInlineContent(mInputConnection, ". ", true);
                        } else {
                            insertInlineString(List, " ", false);
                        }

                        mInputConnection.endBatchEdit();
                    } else
                        bRet = false;
                } else {
                    // In the QWERTY layouts, unless the user picked another entry, the advised
                    // candidate or its substitute is committed with the space.
                    if((((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
                              ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)))
                              && (1 <= mPasteCandString.length()) && (!isSuggestionRejected())) {
                        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
                        mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                        if(mPasteCandString == null)
                           mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    }
                    replaceInlineString(List, mPasteCandString, mPasteCandString + " ", false);
                    mPasteCandString = null;
                    nativeClearAllSymb();
                    clearWCL();
                    mWCLSelChange = false;
                }

                mLastSpaceTime = SystemClock.uptimeMillis();
                return bRet;
            }
            case KeyEvent.KEYCODE_ENTER:
            {
                return (mPasteCandString != null) ? true : false;
            }
            case KeyEvent.KEYCODE_BACK:
            {
                nativeClearAllSymb();
                clearWCL();
                return false;
            }
            case KeyEvent.KEYCODE_DEL:
            {
                return false;
            }
		    case KeyEvent.KEYCODE_DPAD_UP:
		    {
                if(0 < candidate_count) {
            		moveLineWCLWord(List, true);
                } else {
                    return false;
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
            	if(0 < candidate_count) {
            		moveLineWCLWord(List, false);
                } else {
                    return false;
                }
                return true;
            }
		    case KeyEvent.KEYCODE_DPAD_LEFT:
		    {
            	if(0 < candidate_count && mWCLDisplay) {
            	    // The view gets the key first; the selection moves only when the view does not
            	    // handle it.
            	    if (! mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keyCode)) {
            	    	moveWCLWord(List, true);
            	    }

                } else {
                    return false;
                }
                return true;
		    }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
            	if(0 < candidate_count && mWCLDisplay) {
                    if (! mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keyCode)) {
                    	moveWCLWord(List, false);
                    }
                } else {
                    return false;
                }
                return true;
            }
		    case KeyEvent.KEYCODE_DPAD_CENTER:
            {
            	// Center is consumed while a word is composing, and with the list shown it is
            	// handed to the view for the focused element.
            	if (! mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keyCode)) {
            		if (mPasteCandString != null) {
            			if(0 < candidate_count && mWCLDisplay) {
            				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION, 0);
            			}
            		} else {
            			return false;
            		}
            	}
            	return true;
            }
			default :
				return false;
			}
		}
		catch(AndroidException e)
		{
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Key-up half of ENTER and D-pad center. Both commit the composing word, taking the advised
	 * candidate in the QWERTY layouts unless the user picked another, or commit the selected
	 * editor completion. Center with focus on a list button lets the view act on the button
	 * instead; unhandled keys return false.
	 */
	public boolean handleSystemKeyUp(InputConnection List, int keyCode,
			KeyEvent event) {
		boolean ret = true;

		try
		{
			switch (keyCode)
			{
		    case KeyEvent.KEYCODE_DPAD_CENTER:
		    {
		    	if (! mHTCIMM.mHTCIMMView.onDpadKeyEventUp(keyCode)) {
		    		if(mPasteCandString != null) {
		    			if(WCLSELECTION.WORDS == mWCLSELECTION) {
		    			    if((((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
	                                 ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)))
	                                 && !isSuggestionRejected()) {
		    			        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
	                            mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
	                            if(mPasteCandString == null)
	                               mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
	                        }
		    				replaceInlineString(List, mPasteCandString, mPasteCandString, false);
		    				// Center confirms the word in the engine and may promote a lower-case
		    				// form; ENTER below clears the engine without confirming a candidate.
		    				nativeSelWordDonePure(mHTCIMEInfo.idxPastedCand);
		    				promoteLowerCaseFREQ(mHTCIMEInfo.idxPastedCand, mPasteCandString);
		    				clearWCL();
		    				mPasteCandString = null;
		    				mWCLSelChange = false;
		    			} else {
		    				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION, 1);
		    			}
		    		} else if (mHTCIMEInfo.isIMFAutoCompletion){
			        	mHTCIMM.getCurrentInputConnection();
			        	Static.commitCompletion(mHTCIMEInfo.IMFcompletions[mHTCIMEInfo.idxWCLActived]);
                    	clearWCL_GC();
		    		}
		    		else {
		    			return false;
		    		}
		    	}
		    	break;
		    }
			case KeyEvent.KEYCODE_ENTER:
			{
				if(mPasteCandString != null) {
		            if((((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
		                    ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)))
		                    && !isSuggestionRejected()) {
                        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
                        mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                        if(mPasteCandString == null)
                           mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
		            }
					replaceInlineString(List, mPasteCandString, mPasteCandString, false);
                    mPasteCandString = null;
                    nativeClearAllSymb();
                    clearWCL();
                    mWCLSelChange = false;
				}
				else if (mHTCIMEInfo.isIMFAutoCompletion){
		        	mHTCIMM.getCurrentInputConnection();
		        	Static.commitCompletion(mHTCIMEInfo.IMFcompletions[mHTCIMEInfo.idxWCLActived]);
					clearWCL_GC();
				}
				else {
					return false;
				}
				break;
			}
			default:
				return false;
			}
		}
		catch(AndroidException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Touch point of a key event; DummyPos carries -1, -1 for events without one.
	 */
	protected class Position {
		public int x, y;
		
		public Position(int pos_x, int pos_y) {
			x = pos_x;
			y = pos_y;
		}
	}
	
    /**
     * Sets the key tables and label tables for a language value. The key tables start from the
     * default (or the 61-key type table when HTCIMMData.sModelID is 9), and only 1049 replaces
     * them with the RUS_ maps; each case then picks portrait and landscape labels, with the
     * default English labels for any value not listed.
     */
    private void onLanguageChange(int language) {
    	QW_KEYMAP = (HTCIMMData.sModelID!=9)?QW_KEYMAP_WWE:QW_KEYMAP_WWE_61KEYS;
		QW_KDBMAP = QW_KDBMAP_WWE;
		switch(language) {
			case 1040:
			case 3082:
				QWERTY_Text_Lower		= Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1049:
				QW_KEYMAP = QW_KEYMAP_RUS;
				QW_KDBMAP = QW_KDBMAP_RUS;
				QWERTY_Text_Lower	= RUS_Xt9QWL2TextLower;
				QWERTY_Text_Upper	= RUS_Xt9QWL2TextUpper;
				QWERTY_LP_Text		= Xt9QWL1Text;
				L_QWERTY_Text_Lower		= RUS_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= RUS_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1036:
				// Portrait switches to the GER_ labels when the build check in SIPUtils returns
				// true, while landscape keeps the FRA_ labels.
				QWERTY_Text_Lower		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextLower :FRA_Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextUpper :FRA_Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= FRA_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= FRA_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1032:
				QWERTY_Text_Lower		= GRE_Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= GRE_Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= GRE_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= GRE_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1031:
				QWERTY_Text_Lower		= GER_Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= GER_Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= GER_Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= GER_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= GER_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= GER_Xt9QWL1Text;
				break;
			case 1033:
				QWERTY_Text_Lower		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextLower :Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextUpper :Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	// Landscape uses the 61-key labels when HTCIMMData.sModelID is 9, matching
		    	// QW_KEYMAP_WWE_61KEYS.
		    	L_QWERTY_Text_Lower		= (HTCIMMData.sModelID != 9)?Xt9QWL2TextLower:ENG_61KEYS_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= (HTCIMMData.sModelID != 9)?Xt9QWL2TextUpper:ENG_61KEYS_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			default:
				QWERTY_Text_Lower		= Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
		}
    }
    
	/**
	 * For key code 30 the result is 'B' with CapOn and 'b' without; codes outside 29..54 give
	 * 0xFFFF.
	 */
	public char convertAlphaKeyCode2Unicode(int keycode, boolean CapOn) {
		// key codes 29..54 are A..Z
		if ((keycode >= 29) && (keycode <= 54)) {
			if (CapOn) return (char)((keycode-29) + 'A'); 
			else return (char)((keycode-29) + 'a');
		}
		else return (char)0xFFFF;			
	}
	
	/**
	 * landScape is not consulted: both orientations read the current QW_KDBMAP, so keyIndex must
	 * be within its length.
	 */
	protected int mapQWERTYKdbIndex(int keyIndex, boolean landScape) {
		int ret = QW_KDBMAP[keyIndex];
		return ret;
	}
	
	/**
	 * In predictive mode with a connection, keys go to the region handler while a word is
	 * composing, prediction is disabled for the word or Static.startPrediction accepts the event;
	 * otherwise, and in every other mode, they are committed directly. A null connection in
	 * predictive mode returns false.
	 */
	public boolean 
	handleQWERTYKey(InputConnection InputConnection, int keyIndex, Position pos, 
			final KeyEvent event, boolean landScape
		   ) throws AndroidException {
		
		boolean bHandle = false;
		if ( 1 == mMode ) {
			if (   (null == InputConnection)
			   ) 
			{ 
				// nothing to do without a connection
			} else if ( (null != mPasteCandString) 
				    || (mQW_DsblPd_Word)
					|| (Static.startPrediction(event))
				  )
			{		
				// if previous non-word, or currently non-word
				bHandle = handleQWERTYKey_Regn(InputConnection, keyIndex, pos, event, landScape);
				
			} else {
				bHandle = handleQWERTYKey_Dscr(InputConnection, keyIndex, event, landScape);
			}
		} else { 
			bHandle = handleQWERTYKey_Dscr(InputConnection, keyIndex, event, landScape);
		}
	
		return bHandle;
	}
	
	
	/**
	 * @return always true
	 */
	public boolean handleQWERTYKey_Dscr( InputConnection InputConnection, int keyIndex, final KeyEvent event, 
					final boolean landScape ) {    	
	
		// Discrete QWERTY handling: each key is committed at once, with no engine involvement. The
		// type from QW_KEYMAP decides: CHAR commits the shift-dependent label, SYM the lower-case
		// label, DEL and NEWLINE send simulated keys or commit the selected editor completion, and
		// SPACE inserts a space or the double-space period. NONE does nothing.
		char ch = 0; 
		int real_handle_key = QW_KEYMAP[keyIndex];
		
		switch (real_handle_key) {
		case 101: {
			try {   				
			mHTCIMMData.touchDown_doLagAlert = true;
				
			if (mShiftState == 1) // 1 selects lowercase
				if(landScape)
					ch = L_QWERTY_Text_Lower[keyIndex].charAt(0);
				else	
					ch = QWERTY_Text_Lower[keyIndex].charAt(0);
			else
				if(landScape)
					ch = L_QWERTY_Text_Upper[keyIndex].charAt(0);
				else
					ch = QWERTY_Text_Upper[keyIndex].charAt(0);
			this.replaceInlineString(InputConnection, "", String.valueOf(ch), false);
			
			if (mHTCIMMData.mInputMethodType == 3) {

			} else if (mHTCIMMData.mInputMethodType == 2) {
				
			}
			} catch (AndroidException e) {
	             e.printStackTrace();
			}
		} break;
		case 102: {
			try {
			
			if (landScape) ch = L_QWERTY_Text_Lower[keyIndex].charAt(0);
			else
			ch = QWERTY_Text_Lower[keyIndex].charAt(0);
			this.replaceInlineString(InputConnection, "", String.valueOf(ch), false);
			
			} catch (AndroidException e) {
	             e.printStackTrace();
			}
		} break;
		case 103: {
			mHTCIMMData.touchDown_doLagAlert = true;
			doNormalKey(67);  // KEYCODE_DEL
		} break;
		case 105: {
			if (mHTCIMEInfo.isIMFAutoCompletion) {
				mHTCIMM.getCurrentInputConnection();
				Static.commitCompletion(mHTCIMEInfo.IMFcompletions[mHTCIMEInfo.idxWCLActived]);
				clearWCL_GC();
			} else {
				doNormalKey(66);  // KEYCODE_ENTER
			} 
		} break;

		case 104: {
			mHTCIMMData.touchDown_doLagAlert = true;
			try {
                if (this.mInputConnection != null) {
                    this.mInputConnection.beginBatchEdit();
                    
                if (doubleSpaceForPreiod(this.mInputConnection)) {
                    Static.deleteSurroundingText(1, 0);
                    this.showInlineContent(this.mInputConnection, ". ", true);
                } else {
                	this.replaceInlineString(InputConnection, "", " ", false);
                }
                this.mInputConnection.endBatchEdit();
				}
				mLastSpaceTime = SystemClock.uptimeMillis();
            } catch (DeadObjectException e) {
            } catch (AndroidException e) {}
		} break;
		}

		return true;
	}
	

	/**
	 * @return always true
	 */
	public boolean handleQWERTYKey_Regn( InputConnection InputConnection, int keyIndex, Position pos, final KeyEvent event, 
					final boolean landScape ) {
		
		// Predictive QWERTY handling, selected by the engine index from QW_KDBMAP. DEL edits the
		// composing word or reselects the last accepted word, SYM and SPACE commit the word with
		// the symbol or space, NEWLINE commits it bare, and every other valid index extends the
		// composing word. AndroidExceptions are swallowed, and the method returns true in all
		// cases.
		try {
		int real_handle_key = this.mapQWERTYKdbIndex(keyIndex, landScape);
		switch (real_handle_key) {
		case 103: {
			// A delete turns off key enlargement and makes the next non-word check re-evaluate
			// instead of vibrating.
			disableKeyEnlarge = true;
			mNonwordDelFlag = true;               
			mHTCIMMData.touchDown_doLagAlert = true;

			if (null != mPasteCandString) {
				String sTemp = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
				if (sTemp != null) {
					mHTCIMEInfo.autoSubstitute.clear();
					sTemp = mPasteCandString;
					nativeDisableSubstituteString(mHTCIMEInfo.idxPastedCand);
					mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					replaceInlineString(InputConnection, sTemp, mPasteCandString, true);
				} else { // if-else = null != sTemp
					mNativeInfo.selLstModeByEWLen(true);
					mNativeInfo.spellCheckModeByEWLen(true);
					mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
					// With two or more chars composing, the exact word minus its last char becomes
					// the composing text before the engine drops the symbol, and the list is
					// rebuilt.
					if (mPasteCandString.length() - 1 >= 1) {
						mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
						mPasteCandString = mPasteCandString.substring(0, mPasteCandString.length() - 1);
						replaceInlineString(InputConnection, mDummyString, mPasteCandString, true);
						nativeClearOneSymb();
						candidate_count = buildWCL_QW(InputConnection);
					} else { // the last character was erased
						// With one char left it is removed: if the engine still has candidates the
						// shortened string stays composing, otherwise the composing text goes and
						// mPasteCandString becomes null; the list is cleared either way.
						nativeClearOneSymb();
						candidate_count = nativeGetCandCount();
						if (candidate_count > 0) {
							mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
							mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos;
							mHTCIMEInfo.idxWCLActived = -1;
							mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;

							mPasteCandString = mPasteCandString.substring(0, mPasteCandString.length() - 1);
							replaceInlineString(InputConnection, mPasteCandString, mPasteCandString, true);
						} else {
							replaceInlineString(InputConnection, mPasteCandString, "", true);
							mPasteCandString = null;
                        } // if-else candidate_count
						clearWCL();
					} // if-else = mPasteCandString.length() - 1 >= 1
				} // if-else = null != sTemp
			} else{
				// reselect the word accepted before the last space
				String[] saved_words = mHTCIMEInfo.reselectAD.rollBack();
				if (saved_words != null){
			    	String exactedWord = saved_words[0];
					String suggestWord = saved_words[1];
					InputConnection ic = mHTCIMM.getCurrentInputConnection();
					if (ic == null) {
						Log.e("XT9IME_Dbg", "[handleQWERTYKey_Regn] InputConnection is null!");
						break;
					}
				    ic.beginBatchEdit();
	                // suggestWord.length()+1 removes the accepted word and the space after it:
	                // after "the" was accepted for "teh" as "the ", four chars go and "teh"
	                // becomes the composing word again.
	                Static.deleteSurroundingText(suggestWord.length()+1, 0);
	        	    mPasteCandString = exactedWord;
	        	    replaceInlineString(InputConnection, mDummyString, mPasteCandString, true);
					ic.endBatchEdit();
					nativeReselectWord(exactedWord.toCharArray(), exactedWord.length());
					candidate_count = buildWCL_QW(InputConnection);
				} else {
					doNormalKey(67);
				}	
			} // end if-else = null != mPasteCandString
			break;
		}
		case 102: {
			if (mQW_DsblPd_Word) mQW_DsblPd_Word = false;
			CharSequence symb;
			if (landScape)
				symb = L_QWERTY_Text_Lower[keyIndex];
			else
				symb = QWERTY_Text_Lower[keyIndex];
			if (null != mPasteCandString) {
				// Unless the user chose another entry, the advised candidate or its substitute is
				// committed with the symbol appended.
				if (mPasteCandString.length() >= 1 && false == isSuggestionRejected()) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if (mPasteCandString == null) {
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					}
				}
				replaceInlineString(InputConnection, mPasteCandString, mPasteCandString + symb, false);
				mPasteCandString = null;
				nativeClearAllSymb();
				clearWCL();
			} else {
				replaceInlineString(InputConnection, "", symb.toString(), false);
			}
			break;
		}
		case 104: {
			mHTCIMMData.touchDown_doLagAlert = true;
			if (mQW_DsblPd_Word) mQW_DsblPd_Word = false;
			if (null != mPasteCandString) {
				// When the advised word is accepted and differs from the exact word, both are
				// saved so a delete right after can roll back; when the exact word itself is
				// accepted after such a rollback, AutoAddExactedWord may add it to the user
				// dictionary.
				if (mHTCIMEInfo.idxWCLActived == mHTCIMEInfo.idxIMEAdvised) {
					if (mHTCIMEInfo.idxWCLActived != mNativeInfo.exactWordPos) {
						mHTCIMEInfo.reselectAD.save(nativeGetCandString(mNativeInfo.exactWordPos),
												    nativeGetCandString(mHTCIMEInfo.idxIMEAdvised));
					} else {
						mHTCIMEInfo.reselectAD.AutoAddExactedWord();
					}
				}
				
				if (mPasteCandString.length() >= 1 && false == isSuggestionRejected()) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if (mPasteCandString == null) {
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					}
				}
				String sBeforeEx = mPasteCandString;
				String sEx = mPasteCandString + " ";
				// The commit happens only if Static.spaceAccept allows it, but the word state is
				// reset either way.
				if (Static.spaceAccept()) {
					replaceInlineString(InputConnection, sBeforeEx, sEx, false);
				}

				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeClearAllSymb(); // clear symbols for the next word
				clearWCL();
				XT9GCHandler.requestGC();
			} else if(mInputConnection != null){
	            this.mInputConnection.beginBatchEdit();
	            if (doubleSpaceForPreiod(this.mInputConnection)) {
	                Static.deleteSurroundingText(1, 0);
	                this.showInlineContent(this.mInputConnection, ". ", true);
	            }else{
	            	this.replaceInlineString(InputConnection, "", " ", false);
	            }
	            this.mInputConnection.endBatchEdit();
			}
			mLastSpaceTime = SystemClock.uptimeMillis();
			break;
		}
		case 105: {
			if (mQW_DsblPd_Word) mQW_DsblPd_Word = false;

			if (null != mPasteCandString) {
				if (mPasteCandString.length() >= 1 && false == isSuggestionRejected()) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if (mPasteCandString == null) {
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					}
				}
				replaceInlineString(InputConnection, mPasteCandString, mPasteCandString, false);
				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeClearAllSymb(); // clear symbols for the next word
				clearWCL();
				XT9GCHandler.requestGC();
			}else{
				doNormalKey(66);
			} // end if-else = null != mPasteCandString
			break;
		}
		default: 
			if (-1 != real_handle_key) {
				mHTCIMMData.touchDown_doLagAlert = true;
				mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
				// imEditWordLen + 1 >= 1 holds for any non-negative length, so while
				// InternalTest_PostPrediction is false this branch handles every char key.
				if (!HTCIMMData.InternalTest_PostPrediction && mIMData.imEditWordLen + 1 >= 1) {
					CharSequence keyText;
					if (mShiftState == 1) // 1 selects lowercase
					{
						if(landScape)
							keyText = L_QWERTY_Text_Lower[keyIndex];
						else
							keyText = QWERTY_Text_Lower[keyIndex];
					}
					else
					{
						if(landScape)
							keyText = L_QWERTY_Text_Upper[keyIndex];
						else
							keyText = QWERTY_Text_Upper[keyIndex];
					}
					// The new composing text is the engine's exact word, with any substitution
					// rolled back, plus the key label: exact "th" and key 'e' give "the". With no
					// exact word the label alone starts the word.
					mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
					if (mPasteCandString == null) { // Exact word do NOT exist
						mPasteCandString = keyText.toString();
					} else {
						mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack(mPasteCandString).concat(keyText.toString());
					}
					replaceInlineString(mHTCIMM.getCurrentInputConnection(), mDummyString, mPasteCandString, true);

					// List and spell-check modes are set for the longer word before the tap, which
					// passes the touch point so the engine can weigh nearby keys.
					mNativeInfo.selLstModeByEWLen(false);
					mNativeInfo.spellCheckModeByEWLen(false);
					nativeProcessTap(real_handle_key, pos.x, pos.y);
					candidate_count = buildWCL_QW(InputConnection);

				} else if (!mQW_DsblPd_Word) { // regular word state
					CharSequence keyText;
					if (mShiftState == 1) // 1 selects lowercase
						if(landScape)
							keyText = L_QWERTY_Text_Lower[keyIndex];
						else
							keyText = QWERTY_Text_Lower[keyIndex];
					else
						if(landScape)
							keyText = L_QWERTY_Text_Upper[keyIndex];
						else
							keyText = QWERTY_Text_Upper[keyIndex];
					if (mPasteCandString == null) {
						mPasteCandString = keyText.toString();
					} else {
						mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack(mPasteCandString).concat(keyText.toString());
					}
					replaceInlineString(mHTCIMM.getCurrentInputConnection(), mDummyString, mPasteCandString, true);

					nativeProcessTapOnly(real_handle_key, pos.x, pos.y); // just add a key edit, do NOT search
				} else {
					CharSequence keyText;
					if (mShiftState == 1) // 1 selects lowercase
						if(landScape)
							keyText = L_QWERTY_Text_Lower[keyIndex];
						else
							keyText = QWERTY_Text_Lower[keyIndex];
					else
						if(landScape)
							keyText = L_QWERTY_Text_Upper[keyIndex];
						else
							keyText = QWERTY_Text_Upper[keyIndex];
					// With prediction disabled for this word, the label is committed directly.
					replaceInlineString(InputConnection,"",keyText.toString(), false);
					
				}

			} // end if -1 != real_handle_key
			break;
		} // end switch
		
		} catch(AndroidException e) {

		}
		
		return true;
	}
	

	/**
	 * Runs the deferred search for char keys that were added by nativeProcessTapOnly, then
	 * rebuilds the list; it does nothing while prediction is disabled for the word or for other
	 * key types. The count from nativeBuildCandList is replaced by the one from buildWCL_QW;
	 * returns true in all cases.
	 */
	public boolean handleQWERTYKey_RegnPD(InputConnection InputConnection, int keyIndex, Position pos,
	                                        KeyEvent event, boolean landScape) throws AndroidException {
		if (!mQW_DsblPd_Word) {

			int key_type = QW_KEYMAP[keyIndex];

			switch(key_type)
			{
			    case 101: {
			    	    mNativeInfo.selLstModeByEWLen(false);
				    mNativeInfo.spellCheckModeByEWLen(false);			
				    candidate_count = nativeBuildCandList();
		    		    candidate_count = buildWCL_QW(InputConnection);				    	
			    } 
			    break;
			}
		}
		
		return true;
	}

	/**
	 * Predictive mode uses the engine-aware long-press handler, and any other mode the direct one;
	 * an AndroidException leaves the result false.
	 */
	public boolean handleQWERTYKeyLongPress(InputConnection InputConnection, int keyIndex, KeyEvent event, boolean landScape) {
		boolean bHandle = false;
		if (1 == mMode) {
			
			try {
				bHandle = handleQWERTYKeyLongPress_Regn(InputConnection, keyIndex, event, landScape);
			}
			catch(AndroidException e)
			{
				e.printStackTrace();
			}
		}
		else {
			bHandle = handleQWERTYKeyLongPress_Dscr(InputConnection, keyIndex, event, landScape);			
		}
		return bHandle;
	}

	/**
	 * Portrait reads QWERTY_LP_Text and sends DEL as a simulated key, while landscape reads
	 * L_QWERTY_LP_Text and deletes one char through Static. A long-press space commits " " and
	 * sets mLastSpaceTime to 0 so the next space cannot become a period.
	 */
	public boolean handleQWERTYKeyLongPress_Dscr(InputConnection InputConnection, int keyIndex, KeyEvent event, boolean landScape) {
		try {
		if (!landScape) { // Layout1
			switch (QW_KEYMAP[keyIndex])
			{
				case 101:
					replaceInlineString(InputConnection, "", String.valueOf(QWERTY_LP_Text[keyIndex]),false);
					break;
			   	case 103:
			   		doNormalKey(KeyEvent.KEYCODE_DEL);
			   		break;
			   	case 104: // Space
			   		replaceInlineString(InputConnection, "", " ",false);
			   		mLastSpaceTime = 0;
			   		break;
			   	default :
			}
		} else { // Layout2
			
			switch (QW_KEYMAP[keyIndex])
			{
				case 101:
					replaceInlineString(InputConnection, "", String.valueOf(L_QWERTY_LP_Text[keyIndex]),false);
					break;
			   	case 103:
			   		Static.deleteSurroundingText(1, 0);
			   		break;
			   	case 104: // Space
			   		replaceInlineString(InputConnection, "", " ",false);
			   		mLastSpaceTime = 0;
			   		break;
			   	default :
			}
		}
		} 
		catch(AndroidException e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Long press in predictive mode, keyed by the KeyType from QW_KEYMAP rather than the engine
	 * index. NONE returns false so the caller treats the key as unhandled. DEL removes one engine
	 * symbol: a longer word falls back to the exact candidate with the list hidden, and a one-char
	 * word is removed. SPACE with a composing word and NEWLINE act as a normal press.
	 */
	public boolean handleQWERTYKeyLongPress_Regn(InputConnection InputConnection, int keyIndex, KeyEvent event, boolean landScape) throws AndroidException  {
		boolean bRet = true;
		try {
			int real_handle_key = QW_KEYMAP[keyIndex];
			if (100 == real_handle_key) {
				bRet = false;
			} else {
				switch (real_handle_key) {
				case 103:    disableKeyEnlarge = true;
								 if (null != mPasteCandString) {
									    mNativeInfo.selLstModeByEWLen(true);				    	
										mNativeInfo.spellCheckModeByEWLen(true);	
										nativeClearOneSymb();				    	
										if (mPasteCandString.length() > 1)
										{
											mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
											mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos; 
											mHTCIMEInfo.idxWCLActived = -1;
											mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
											mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
											replaceInlineString(InputConnection, mPasteCandString, mPasteCandString,true);
											clearWCL();
										}
										else
										{
											replaceInlineString(InputConnection, mPasteCandString, "",true);
											mPasteCandString = null;
											clearWCL();
										}
								 }
								 else {
									 doNormalKey(KeyEvent.KEYCODE_DEL);
								 }
						         break;
				case 104:
							 	 if (null != mPasteCandString) {
									 bRet = handleQWERTYKey(InputConnection, keyIndex, DummyPos, event, landScape);
								}
								else {
									replaceInlineString(InputConnection, "", " ",false);
					   				mLastSpaceTime = 0;
				   				}
								break;
				case 105:
								bRet = handleQWERTYKey(InputConnection, keyIndex, DummyPos, event, landScape);
								    break;
				default:		 // for QWERTY Symbols
							// Other keys replace the symbol added by the press with the long-press
							// label: on the default layout long-pressing 'q' (index 0) swaps it
							// for "1".
							char c = landScape ? L_QWERTY_LP_Text[keyIndex].charAt(0) : QWERTY_LP_Text[keyIndex].charAt(0);
							nativeClearOneSymb();
							nativeAddSymbol(c);
							candidate_count = buildWCL_QW(InputConnection);
						    break;
				}
			}
		} 
		catch(DeadObjectException e)
		{
		}
		return bRet;
	}
	
	/**
	 * Indexes QwCharRegInfo by the char's offset from 'a' after lower-casing, so 'C' reads entry
	 * 2.
	 */
	public String GetQwRegInfo(char input_char) {
		char toLowerCase = Character.toLowerCase(input_char);
		return QwCharRegInfo[(toLowerCase - 'a')];
	}

	/**
	 * Handles a char sent as a Unicode code. With a composing word, QWERTY layouts first save a
	 * reselect record and take the advised candidate unless the user picked another; the word and
	 * char are then committed and the engine and list cleared. With nothing composing the char is
	 * committed alone.
	 */
	void handleUnicodeChar(InputConnection InputConnection, char uni_char, android.view.KeyEvent event) throws AndroidException {
		if (null != mPasteCandString)
		{
			if (mHTCIMEInfo.isQWERTY()) {
				if (mHTCIMEInfo.idxWCLActived == mHTCIMEInfo.idxIMEAdvised) {
					if (mHTCIMEInfo.idxWCLActived != mNativeInfo.exactWordPos) {
						// The saved suggestion includes the typed char.
						mHTCIMEInfo.reselectAD.save(nativeGetCandString(mNativeInfo.exactWordPos), nativeGetCandString(mHTCIMEInfo.idxIMEAdvised) + uni_char);
					} else {
						mHTCIMEInfo.reselectAD.AutoAddExactedWord();
					}	
				}
				if (mPasteCandString.length() >= 1 && !isSuggestionRejected()) {
		               mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
		               mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
	                 	if (null == mPasteCandString)
			                     mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
				}
			}

			// Static.separatorAccept decides whether anything is committed; the word state is
			// cleared either way.
			if (Static.separatorAccept(uni_char)) {
		    	// delimiterRule.apply appends the char and, for a delimiter in its current set, a
		    	// space.
		    	replaceInlineString(mInputConnection, mDummyString, mHTCIMEInfo.delimiterRule.apply(new StringBuilder(mPasteCandString), uni_char, false).toString(), false);
		    	
			}
			mIMData.passUpdateSelection = true;

			mPasteCandString = null;

			// Restart a new block 
			nativeClearAllSymb();
			clearWCL();
    	} else {

			// With nothing composing, a period typed after ". " first removes that space.
			mInputConnection.beginBatchEdit();
    		if(Static.isPeriod(uni_char))
    		{
				doublePeriodPreprocess();
    		}
			replaceInlineString(mInputConnection, mDummyString,String.valueOf(uni_char), false);
			mInputConnection.endBatchEdit();
    	}
	}

	/**
	 * Commits a term from mSpecTerms, after the composing word when there is one. Unless
	 * Static.isSmiley accepts the term, a '.' right before the cursor drops the term's first char,
	 * so ".com" after "." becomes "com".
	 */
	void handleTerm(InputConnection InputConnection, int idx) throws AndroidException {
		String term = mSpecTerms[idx];
		
		// skip double dot when composing ".org"
		if(!Static.isSmiley(term)){
			CharSequence textBeforCursor = Static.getTextBeforeCursor(1);
			if(textBeforCursor != null && textBeforCursor.length() != 0)
			{
				if(textBeforCursor.charAt(textBeforCursor.length()-1) == '.') term = term.substring(1);
			}
		}
		if (null != mPasteCandString)
		{
			if (((mHTCIMMData.mOrientation == 0 && mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) ||
				(mHTCIMMData.mOrientation == 1 && mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)) &&
				(mPasteCandString.length() >= 1) && !isSuggestionRejected())
			{
	       			mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
				mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
		            	if (null == mPasteCandString)
	                		mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
			}
			
	    	replaceInlineString(mInputConnection, mDummyString, mPasteCandString + term,false);	    	

	    	mPasteCandString = null;

			// Restart a new block
			nativeClearAllSymb();
			clearWCL();
    	} else 	{
    		replaceInlineString(mInputConnection, mDummyString, term,false);	    		
			}
	}

	/**
	 * Prefers the engine's substitute for index, else the candidate passed through Static.getWCL.
	 */
	public String getCandString(int index) {
		String newStr = nativeGetSubstituteString(index);
		if (null == newStr)
		{
			String srcString = nativeGetCandString(index);
			newStr = Static.getWCL(index, srcString);
		}
		return newStr;
	}
	/**
	 * With setHilite the string becomes composing text with the background span over all of it and
	 * an underline over the completion part; without it the string is committed and the edit
	 * length drops to 0. A null string does nothing.
	 */
	void insertInlineString(InputConnection InputConnection, String str, boolean setHilite) throws AndroidException {
		if (null != str) {
			int autoCmp_Start = str.indexOf('<');
			int autoCmp_End = str.indexOf('>');
			
			// remove the '<' and '>' around the auto-completed part
			if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End))
			{
				str = str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start + 1, autoCmp_End);	
			}
			if (setHilite) {
				mSpanSB.clear();
				mSpanSB.append(str);
		    	
				if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End)) {
					// After the '<' is removed, the completion starts at autoCmp_Start and ends
					// before autoCmp_End-1: for "app<le>" the text is "apple" and chars 3..4
					// ("le") are underlined.
					mSpanSB.setSpan(mHTCIMEInfo.UNDERLINE_SPAN, autoCmp_Start, (autoCmp_End - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				mSpanSB.setSpan(mHTCIMEInfo.getSapnBGColor(), 0,
						mSpanSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
				mIMData.imEditWordLen = mSpanSB.length();
			} else {
				mHTCIMM.commitText(str, str.length());	
				mIMData.imEditWordLen = 0;	
			}
		}
	}
	
	/**
	 * Same as insertInlineString except that text after '>' is kept and the commit path also
	 * clears mSpanSB; imEditWordLen tracks the length of the composing text.
	 */
	void replaceInlineString(InputConnection InputConnection, String old_str, String str, boolean setHilite) throws AndroidException {
		if (null != str) {
			int autoCmp_Start = str.indexOf('<');
			int autoCmp_End = str.indexOf('>');
			
			// remove the '<' and '>' around the auto-completed part
			if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End))
			{
				// For "ab<c>d" the tail "d" is kept and the result is "abcd".
				if (str.length() == autoCmp_End+1){
				str = str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start + 1, autoCmp_End);	
				} else	{
				str = str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start + 1, autoCmp_End) + str.substring(autoCmp_End + 1);				
				}
			}
			
			if (setHilite) {
				
				mSpanSB.clear();
				mSpanSB.append(str);
		    	
				if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End)) {
					mSpanSB.setSpan(mHTCIMEInfo.UNDERLINE_SPAN, autoCmp_Start, (autoCmp_End - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				mSpanSB.setSpan(mHTCIMEInfo.getSapnBGColor(), 0,
						mSpanSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
				
				mIMData.imEditWordLen = str.length();				
				
			} else {
				mHTCIMM.commitText(str, str.length());	
				mSpanSB.clear();
				mIMData.imEditWordLen = 0;	
			}		
		}
	}

	/**
	 * Ends composition through the service and resets the edit length; mPasteCandString is left to
	 * the caller.
	 */
	void finishComposingText() {
		mHTCIMM.finishComposingText();
		mIMData.imEditWordLen = 0;
	}
    
	/**
	 * Commits word as plain text; any AndroidException is printed and dropped.
	 */
	void showInlineContent(InputConnection InputConnection, String word, boolean moveCursor) {
    	try {
    		replaceInlineString(InputConnection, "", word, false);		    		
    	}
    	catch (AndroidException e) {
    		e.printStackTrace();		
    	}
	}
    
	/**
	 * True only when Static.insertPeriod is set, the input type is not 11, no editor
	 * auto-completion is active, a connection exists, the last space was under 2000 ms ago and the
	 * two chars before the cursor are a letter and a space. For "hi " typed quickly the chars are
	 * "i " and the result is true.
	 */
	protected boolean doubleSpaceForPreiod(InputConnection inputContext) {
		boolean insertPeriod = Static.insertPeriod;
		if (insertPeriod) {
			if( mHTCIMMData.mInputMethodType != 11
					&& mHTCIMMData.mIsIMFAutoCompletion == false
					&& mHTCIMMData.mIsIMFAutoCompletionPortrait == false
					&& inputContext !=null){
				if ( SystemClock.uptimeMillis() - mLastSpaceTime < 2000 )
				{
					CharSequence str = (CharSequence) mHTCIMM.getTextBeforeCursor(2);
					if (str != null)
					{
						if (str.length() == 2)
						{
							if (Character.isLetter(str.charAt(0)) && str.charAt(1) == ' ')
								insertPeriod = true;
							else
								insertPeriod = false;
						}
						else
							insertPeriod = false;
					}			
					else
						insertPeriod = false;
				} else
					insertPeriod = false;
			} else
				insertPeriod = false;
		}
		return insertPeriod;
	}
	
	/**
	 * If ". " precedes the cursor the space is deleted, so a period typed after "end. " gives
	 * "end..".
	 */
	void doublePeriodPreprocess() {
		CharSequence textBeforCursor = Static.getTextBeforeCursor(2);
		if (textBeforCursor != null && textBeforCursor.length() >= 2 && textBeforCursor.charAt(0) == '.' && textBeforCursor.charAt(1) == ' ')
		{
			Static.deleteSurroundingText(1, 0);
		}
	}
	
	/**
	 * Adds the whole string to the user dictionary through the engine.
	 */
	@Override
	public void addUserWord(String addUserWord)
	{
		nativeUDBAddWord(addUserWord.toCharArray(), addUserWord.length());
	}
	
	public int getPredictionMode() {
		return mMode;
	}
	
	protected void showToast(String word)
	{
		Toast toast = Toast.makeText(mHTCIMM.getBaseContext(),  word,  Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Runs only its first branch when exactly one candidate is left. A word not known to
	 * isKnowWord is marked as a non-word, repainted with the non-word color and vibrates up to
	 * nonwordVibrateTimes times. After a delete the state is re-checked: a still-unknown word sets
	 * the count to its limit so it does not vibrate again, a known one gets the typed color back.
	 * Any other count clears the mark and resets the counter.
	 */
	protected void nonWordNoSuggestionVibrate(int candidate_num, String newStr) throws AndroidException
	{
	    if (candidate_num == 1) {
	    	if (!isNonWordNoSuggestion()) {
	    		setNonWordNoSuggestionStatus(!isKnowWord(newStr));
    		    if (isNonWordNoSuggestion()) {
	    			mHTCIMEInfo.setSpanBGColorForce(mHTCIMEInfo.NONWORD_SELECTION_SPAN);
	    			replaceInlineString(mInputConnection, mDummyString, mPasteCandString, true);
    		    }
	    	} else if (mNonwordDelFlag) {
	    		if (isNonWordNoSuggestion()) {
	    			setNonWordNoSuggestionStatus(!isKnowWord(newStr));
    		        if (isNonWordNoSuggestion()) {
    		            mVibrateCount = HTCIMMData.nonwordVibrateTimes;
	    				} else {
		    				mHTCIMEInfo.setSpanBGColorForce(mHTCIMEInfo.TYPED_SPAN);
    		        }
	    		}
	    	}
	    	if (isNonWordNoSuggestion()) {
		        if (mVibrateCount < HTCIMMData.nonwordVibrateTimes){
	    			SIPUtils.playNonWordVibrationEffect(mVibrator,
	    					mVibratorPattern[HTCIMMData.nonwordVibratePeriod]);
		            mVibrateCount++;
		        }
		    }
	    	mNonwordDelFlag = false;
	    }
	    else {
	    	if (isNonWordNoSuggestion()) {
	    		mHTCIMEInfo.setSpanBGColorForce(mHTCIMEInfo.TYPED_SPAN);
    			replaceInlineString(mInputConnection, mDummyString, mPasteCandString, true);
	    	}
	    	clearNonWordVibrateCount();
	    }
	}
	
	/**
	 * Clears the delete flag, the non-word mark and the vibration count together.
	 */
	private void clearNonWordVibrateCount() {
		mNonwordDelFlag = false;
		setNonWordNoSuggestionStatus(false);
		mVibrateCount = 0;
	}
	private boolean isNonWordNoSuggestion() {
		return mHTCIMEInfo.isNonWordNoSuggestion;
	}
	/**
	 * Keeps the helper's flag and the host-visible imNonWord in step.
	 */
	private void setNonWordNoSuggestionStatus(boolean flag) {
		mHTCIMEInfo.isNonWordNoSuggestion = mIMData.imNonWord = flag;
	}
	/**
	 * A null word counts as known. Otherwise the word is looked up in the previous list and then
	 * asked of the engine.
	 */
	private boolean isKnowWord(String word) {
		// Ask XT9 if the word is exactly known word, including the Prediction List.
		if (null == word) {
			return true;
		}
		if (null != mHTCIMEInfo.prev_selectionList) {
			int idx;
			// The markers are stripped in place, so prev_selectionList keeps the cleaned form
			// afterwards.
			mHTCIMEInfo.prev_selectionList = mHTCIMEInfo.prev_selectionList.replaceAll("[<>]","");
			String [] words = mHTCIMEInfo.prev_selectionList.split("\\|");
			if ((mHTCIMMData.mOrientation == 0 &&
					mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) ||
					(mHTCIMMData.mOrientation == 1 &&
					mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)){
				// In the QWERTY layouts entry 0 is the exact word (exactWordPos 0 after FN id 23),
				// so the search starts at 1.
				idx = 1;
			} else {
				idx = 0;
			}
			for(; idx < words.length; idx++){
				if (0 == word.compareTo(words[idx])){
					return true;
				}
			}
		}
		return 1 == nativeIsKnownWord(word.toCharArray(),word.length());
	}

	/**
	 * When the user picks an all-lower-case word that is not the engine's advice but matches it
	 * ignoring case, such as "apple" over "Apple", the picked word is reselected and confirmed at
	 * the exact-word position; this only happens in the QWERTY layouts.
	 */
	private void promoteLowerCaseFREQ(int idxPromote, String wordPromote) {
		if (null != mHTCIMEInfo.selectionList) {
			if ((null != wordPromote) &&
				(idxPromote != mHTCIMEInfo.idxEngAdvised) &&
				(0 == wordPromote.compareTo(wordPromote.toLowerCase()))) {
				if  ((mHTCIMMData.mOrientation == 0 &&
						 mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) ||
						 (mHTCIMMData.mOrientation == 1 &&
						 mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)){
					// The limit of 21 keeps at most 21 parts, covering the 20 entries getWCLCount
					// allows.
					String [] words = mHTCIMEInfo.selectionList.split("\\|", 21);
					String word_EngAdvis = words[mHTCIMEInfo.idxEngAdvised];
					if ( 0 == wordPromote.compareToIgnoreCase(word_EngAdvis))
					{
						nativeReselectWord(wordPromote.toCharArray(),wordPromote.length());
						nativeSelWordDonePure(mNativeInfo.exactWordPos);
					}
				}
			}
		}
	}

    	/**
    	 * Looks at up to 32 chars before the cursor. Empty text, a lone newline, or text ending in
    	 * ". ", "! ", "? " or a newline start a sentence. Text ending in three spaces counts when
    	 * the last non-space char found before them is a newline or '.': for "end.   " the scan
    	 * starts at index 3, finds '.' and returns true.
    	 */
    	protected boolean isHeadOfSentance() {
		boolean ret_val = false;
		CharSequence CurStr = mHTCIMM.getTextBeforeCursor(32);
		if(null != CurStr)
		{
			switch (CurStr.length()) {
				case 0: 	ret_val = true;
							break;
				case 1: 	if ('\n' == CurStr.charAt(0))
							ret_val = true;
							break;
				default: 	String frontStr = CurStr.toString();
							if (frontStr.endsWith(". ")||frontStr.endsWith("! ")||frontStr.endsWith("? ") || frontStr.endsWith("\n"))
							{
								ret_val = true;		            	
							} else if (frontStr.endsWith("   ")) {
							    	ret_val = true;
								int i = (frontStr.length() - 4);
							        // The loop stops at i > 0, so the first char is never checked,
							        // and text of only spaces keeps true.
							        while (i>0){
								    if (' ' == frontStr.charAt(i)){
										i--;
									}	else {
											if (('\n' == frontStr.charAt(i)) || ('.' == frontStr.charAt(i)))
											{
												ret_val = true;
											} else {
												ret_val = false;
											}
											break;
									}
								}
							}
		    				break;
			}
		}
		return ret_val;
    	}
	    
	/**
	 * Builds a receiver that, for the scan action, reads the "article" extra, cuts it to
	 * LIMIT_SCAN_SIZE chars, passes it to the engine to scan for custom words and logs the time
	 * taken.
	 */
	private void scanArticleForCustomWord_ReceiverReg()
	{
	    IntentFilter mIntentFilter = new IntentFilter();
		final String SCAN_ARTICLE_ACTION = "htc.android.intent.action.SCAN_FOR_CUSTOM_WORD";
		mIntentFilter.addAction(SCAN_ARTICLE_ACTION);
			
			mAddWordIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
    			Log.i("ScanArticle", "SCAN_FOR_CUSTOM_WORD broadcast received.");
    			long timer_s = SystemClock.uptimeMillis();

				if (intent.getAction().equals(SCAN_ARTICLE_ACTION)) {
					
					String article = intent.getStringExtra("article"); // with extra
					
					if (article.length() > LIMIT_SCAN_SIZE)
						article = article.substring(0, LIMIT_SCAN_SIZE);
					
					Log.i("ScanArticle", "Article size    = " + article.length());
					Log.i("ScanArticle", "Scan Article [Start]");
					
                    nativeScanArticleForCustomWord(article.toCharArray());
                    
					Log.i("ScanArticle", "Scan Article [End]");
				}
				
    			long timer_e = SystemClock.uptimeMillis();
    			Log.i("ScanArticle", "[SCAN_FOR_CUSTOM_WORD!] scan article cost time : " 
    												+ (timer_e - timer_s) + "ms");
			}
		};
	}
 
	private void scanArticleForCustomWord_ReceiverUnReg()
	{
	}

	 String[] QwCharRegInfo;

	  /**
	   * For editor completions the offset is the array length minus candidate_count, which is 0
	   * when buildWCL_AutoCompleteText filled both; a negative offset gives null. Otherwise the
	   * engine candidate passes through Static.getWCL.
	   */
	  @Override
	  public String getWCLCand(int i) {
		  String s;
		  if (mHTCIMEInfo.isIMFAutoCompletion) {
			  int startAutocompletionindx = mHTCIMEInfo.IMFcompletions.length - candidate_count;
			  if(startAutocompletionindx < 0)
				  s = null;
			  else
				  s = mHTCIMEInfo.IMFcompletions[i + startAutocompletionindx].getText().toString();
		  } else {
		    s = Static.getWCL(i, nativeGetCandString(i));
		  }
		  return s;
	  }

	@Override
	public int getWCLCount() {
		return mHTCIMEInfo.isIMFAutoCompletion ?
		  	candidate_count : Math.min(20, nativeGetCandCount());		// if 0, no candidate and no IMF autoCompletion.
	}

	/**
	 * Source codes returned by nativeGetWordSrcType; FamousWordRule compares candidate 0's code
	 * with the shortcut value to see whether the list is headed by a substitution.
	 */
	public static class HTC_ET9AWORDSOURCE /*
											 * Defines the type of database to
											 * which words belong.
											 */
	{
		public static final int ET9AWORDSOURCE_CUSTOM = 0x00000001 /* Custom word */;
		public static final int ET9AWORDSOURCE_LDB = 0x00000002 /* LDB word */;
		public static final int ET9AWORDSOURCE_MDB = 0x00000003 /* MDB word */;
		public static final int ET9AWORDSOURCE_CDB = 0x00000004 /* CDB word */;
		public static final int ET9AWORDSOURCE_ASDB = 0x00000005 /* ASDB word */;
		public static final int ET9AWORDSOURCE_STEM = 0x00000006 /* Stem word */;
		public static final int ET9AWORDSOURCE_AUTOAPPEND = 0x00000007 /*
																		 * Auto-
																		 * append
																		 * word
																		 */;
		public static final int ET9AWORDSOURCE_TERMPUNCT = 0x00000008 /*
																		 * Terminal
																		 * punctuation
																		 */;
		public static final int ET9AWORDSOURCE_CONSTRUCTED = 0x00000009 /*
																		 * Constructed
																		 * word
																		 */;
		public static final int ET9AWORDSOURCE_NEWWORD = 0x0000000A /*
																	 * New
																	 * word
																	 */;

		public static final int HTC_ET9AWORDSOURCE_AE_SHORTCUT = 0x000000081 /*
																			 * Word
																			 * list
																			 * is
																			 * a
																			 * shortcut
																			 * of
																			 * Auto
																			 * Substitution
																			 */;
		public static final int HTC_ET9AWORDSOURCE_AE_SUBSTITUTE = 0x000000082 /*
																				 * Word
																				 * list
																				 * is
																				 * a
																				 * substituted
																				 * string
																				 * of
																				 * Auto
																				 * Substitution
																				 */;
	}

	/**
	 * ALL is the sum of two bits that do not overlap, so it equals their OR.
	 */
	public static class HTC_ASDBTYPE /* Defines bit values of the AS features */
	{
		public static final int HTC_ASDBTYPE_LDB = 0x00000001 /* Using LDB. */;
		public static final int HTC_ASDBTYPE_USR = 0x00000010 /*
																 * Using user-defined
																 * database.
																 */;
		public static final int HTC_ASDBTYPE_ALL = HTC_ASDBTYPE_LDB
				+ HTC_ASDBTYPE_USR;

	}

	public static class ET9ASLMODE {
		public static final int ET9ASLMODE_CLASSIC = 0;
		public static final int ET9ASLMODE_COMPLETIONSPROMOTED = 1;

		public static final int INVALID = -1;
	}

	public static class ET9ASPCMODE /*
									 * Defines the Assisted Spell Check Modes available.
									 */
	{
		public static final int ET9ASPCMODE_OFF = 0 /*
													 * Assisted Spell Check is turned off.
													 */;
		public static final int ET9ASPCMODE_EXACT = 1 /*
														 * Full exact Assisted Spell Check is used.
														 */;
		public static final int ET9ASPCMODE_REGIONAL = 2 /*
														 * Regional Assisted Spell Check is used.
														 */;
	}

	/**
	 * FN id 23 sends 1 or 0 through nativeSetExactInList, which decides where exactWordPos points.
	 */
	public static class ET9AEXACTINLIST /*
										 * Defines constants which control Exact Word in List feature included in
										 * Assisted Spell Check.
										 */
	{
		public static final int ET9AEXACTINLIST_OFF = 0 /*
														 * Exact Word in List feature will be turned off
														 */;
		public static final int ET9AEXACTINLIST_FIRST = 1 /*
														 * Exact Word, if existed, will be inserted before the candidate
														 * list
														 */;
		public static final int ET9AEXACTINLIST_LAST = 2 /*
														 * Exact Word, if existed, will be inserted behind the candidate
														 * list
														 */;
		public static final int ET9AEXACTINLIST_DEFAULT = 3 /* Default setting for Exact Word in List */;
	}

	/**
	 * hanldeBContentSensitive loads NORMAL, and DelimiterRule.changeMode compares its mode with
	 * these values.
	 */
	public static class HTC_MDBTYPE /*
									 * Defines the Prefix/Suffix databases available
									 */
	{
		public static final int HTC_MDBTYPE_EMPTY = 0 /* No MDB is loaded */;
		public static final int HTC_MDBTYPE_NORMAL = 1 /* MDB of normal words is loaded */;
		public static final int HTC_MDBTYPE_URL = 2 /* MDB of URLs is loaded */;
		public static final int HTC_MDBTYPE_EMAIL = 3 /* MDB of Emails is loaded */;
	}

	public static class HTC_PREDICTMODE_I /*
											 * Predict mode type for Region-specific Adaptive Predict
											 */
	{
		public static final int DSC_MLT = 0 /* Use DSC MDB with multitap mode */;
		public static final int DSC_AMB = (int) (DSC_MLT + 1) /*
																 * Use DSC MDB with ambiguous mode
																 */;
		public static final int RGN_MLT = (int) (16) /*
														 * Use region-specific MDB with multitap mode
														 */;
		public static final int RGN_AMB = (int) (RGN_MLT + 1) /*
																 * Use region-specific MDB with ambiguous mode
																 */;
	}

	public static class HTC_PREDICTMODE /*
										 * Word completion/Word prediction mode
										 */
	{
		public static final int OFF = 0 /* Turn off Word completion/Word prediction */;
		public static final int ON = 1 /* Turn on Word completion/Word prediction */;
	}

	public static class HTC_ET9INPUTSHIFTSTATE /*
												 * Shift states
												 */
	{
		public static final int SHIFTBYSYSTEM = -1 /* Follow system default setting */;
		public static final int ET9NOSHIFT = 0 /* NoShift, same as set shift to ET9NOSHIFT */;
		public static final int ET9SHIFT = 1 /* Shift state, same as set shift to ET9SHIFT */;
		public static final int ET9CAPSLOCK = 2 /* Capslock state */;
	}

	/**
	 * Mirrors engine settings so they are sent only when they change. The selection-list and
	 * spell-check modes switch at a word length of 5, and exactWordPos records where the exact
	 * word sits in the list: 0 in the QWERTY layouts and -1 elsewhere, as set by FN id 23.
	 */
	public class NativeInfo {
		public static final int ET9MAXUDBWORDSIZE = 64;
		protected int mCurrKbdID;
		protected int mCurrMdbType = HTC_MDBTYPE.HTC_MDBTYPE_EMPTY;
		protected int exactWordPos = HTCIMEInfo.INVALID_INDEX;
		protected static final int QW_SLMODE_CMPLT_PRMT_POINT = 5; // word length
																	// to change
																	// SL mode
		protected int mSelLstMode = -1;
		protected int mSpellCheckState = 0;

		/**
		 * Runs only when the auto-switch feature is on and the user's spell-check setting is off.
		 * The expected length is the exact word's length plus 1 for a new char or minus 1 for a
		 * delete: "abcd" plus a char gives 5 and turns spell check on, while "abcd" minus one
		 * gives 3 and turns it off.
		 */
		protected void spellCheckModeByEWLen(boolean isDelete) {
			if (HTCIMMData.sFeature_AutoSwitchSpellingCheck
					&& !HTCIMMData.mQWERTYSpellingCheck) {
				String ew = Static
						.getWCL(exactWordPos, nativeGetCandString(exactWordPos));
				int ewLen = (ew == null) ? 0 : ew.length();
				if ((ewLen + (isDelete ? -1 : 1)) < 5) {
					if (mNativeInfo.mSpellCheckState != 0) {
						nativeEnableSpellCheck(false);
						mNativeInfo.mSpellCheckState = 0;
					}
				} else {
					if (mNativeInfo.mSpellCheckState != 1) {
						nativeEnableSpellCheck(true);
						mNativeInfo.mSpellCheckState = 1;
					}
				}
			}
		}

		/**
		 * Uses the same expected length: below QW_SLMODE_CMPLT_PRMT_POINT the engine gets list
		 * mode 0, at or above it mode 1, and a call is made only when the mirrored mode differs.
		 */
		protected void selLstModeByEWLen(boolean isDelete) {
			String ew = Static.getWCL(exactWordPos,
					nativeGetCandString(exactWordPos));
			int ewLen = (ew == null) ? 0 : ew.length();
			if ((ewLen + (isDelete ? -1 : 1)) < QW_SLMODE_CMPLT_PRMT_POINT) {
				if (mNativeInfo.mSelLstMode != 0) {
					nativeSetSelLstMode(0);
					mNativeInfo.mSelLstMode = 0;
				}
			} else {
				if (mNativeInfo.mSelLstMode != 1) {
					nativeSetSelLstMode(1);
					mNativeInfo.mSelLstMode = 1;
				}
			}
		}

		/**
		 * Loads the normal MDB type into the engine and records it.
		 */
		protected void hanldeDBContentSensitive() {
			mCurrMdbType = HTC_MDBTYPE.HTC_MDBTYPE_NORMAL;
			nativeSetMDB(mCurrMdbType);
		}
	}

	/**
	 * Per-word candidate state. The four indices track the engine's advice, the IME's advice after
	 * FamousWordRule, the highlighted list entry and the entry whose text is composing; reset sets
	 * all to -1. It also holds the list string, the span colors and the substitution, reselect,
	 * delimiter and famous-word helpers.
	 */
	protected class HTCIMEInfo {
		public static final int INVALID_INDEX = -1;

		public int idxEngAdvised;
		public int idxIMEAdvised;
		public int idxWCLActived;
		public int idxPastedCand;
		public String selectionList;
		public AutoSubstitute autoSubstitute;
		public ReselectAD reselectAD;
		public DelimiterRule delimiterRule;
		public FamousWordRule famousWordRule;

		public boolean isStartOfSentence = false;
		public boolean isIMFAutoCompletion = false;
		public boolean isNonWordNoSuggestion;
		
		public PDSwitch mPDSwitch = new PDSwitch();
		
		public String prev_selectionList;

		public final UnderlineSpan UNDERLINE_SPAN = new UnderlineSpan();
		public final BackgroundColorSpan SELECTION_SPAN = new BackgroundColorSpan(
				0xE680D040);
		public final BackgroundColorSpan TYPED_SPAN = new BackgroundColorSpan(
				0xE6B0B0B0);
		public final BackgroundColorSpan NONWORD_SELECTION_SPAN = new BackgroundColorSpan(
				0xE6F86800);
		public final BackgroundColorSpan EXACTWORD_SPAN = new BackgroundColorSpan(
				0x00000000);
		/**
		 * Span applied to the whole composing text; reset returns it to TYPED_SPAN.
		 */
		protected BackgroundColorSpan currentBgSpan;
		public CompletionInfo[] IMFcompletions;
		

		public HTCIMEInfo() {
			autoSubstitute = new AutoSubstitute();
			reselectAD = new ReselectAD();
			delimiterRule = new DelimiterRule();

			// reset leaves the reselect record alone, so the constructor clears it separately, and
			// clearWCL keeps it too.
			reset();
			reselectAD.clear();
		}

		public void reset() {
			selectionList = null;
			prev_selectionList = null;
			idxEngAdvised = INVALID_INDEX;
			idxIMEAdvised = INVALID_INDEX;
			idxWCLActived = INVALID_INDEX;
			idxPastedCand = INVALID_INDEX;
			currentBgSpan = TYPED_SPAN;
			autoSubstitute.clear();
			IMFcompletions = null;
		
			isIMFAutoCompletion= false;
		}

		// The non-word selection color is kept until it is forced away
		protected void setSpanBGColor(BackgroundColorSpan newSpan) {
			if (!(currentBgSpan == NONWORD_SELECTION_SPAN))
				currentBgSpan = newSpan;
		}

		protected void setSpanBGColorForce(BackgroundColorSpan newSpan) {
			currentBgSpan = newSpan;
		}

		protected BackgroundColorSpan getSapnBGColor() {
			return currentBgSpan;
		}

		/**
		 * True for orientation 0 with SIP id 2 or orientation 1 with SIP id 0; && binds tighter
		 * than ||, so the two pairs are tested as written. Many handlers repeat this test inline.
		 */
		boolean isQWERTY() {
			return mHTCIMMData.mOrientation == 0
					&& mHTCIMMData.mCurrSIP.getSIPData().sipID == 2
					|| mHTCIMMData.mOrientation == 1
					&& mHTCIMMData.mCurrSIP.getSIPData().sipID == 0;

		}

		/**
		 * Only the orientation-0 half of isQWERTY.
		 */
		boolean isPQWERTY() {
			return mHTCIMMData.mOrientation == 0
					&& mHTCIMMData.mCurrSIP.getSIPData().sipID == 2;
		}

		/**
		 * Holds the word the user typed before the engine substituted it.
		 */
		public class AutoSubstitute {

			private String OriginalWord;
			private boolean active;

			public void save(String orgWord) {
				OriginalWord = orgWord;
				active = true;
			}

			public void clear() {
				active = false;
				OriginalWord = null;
			}

			/**
			 * Returns the saved word once and deactivates; when inactive it returns defString
			 * unchanged.
			 */
			public String rollBack(String defString) {
				String word = active? OriginalWord:defString;
				active = false;
				OriginalWord = null;
				return word;
			}

			public boolean isActive() {
				return active;
			}
		}

		/**
		 * Decides whether a space follows a separator typed after a word. It starts with the
		 * normal delimiter set, and changeMode selects the empty set for every mode.
		 */
		public class DelimiterRule {
			protected final int[] delimiters_nrml = { '.', ',', '!', '?', ';',
					':', ')', '\"' };
			protected final int[] delimiters_none = {};
			protected int[] delimiters = delimiters_nrml;

			void changeMode(int mode) {
				switch (mode) {
				case HTC_MDBTYPE.HTC_MDBTYPE_NORMAL:
					delimiters = delimiters_none;
					break;
				case HTC_MDBTYPE.HTC_MDBTYPE_URL:
				case HTC_MDBTYPE.HTC_MDBTYPE_EMAIL:
					delimiters = delimiters_none;
					break;
				default:
					Log.w("Dev_J",
							"[DelimiterRule.changeMode] unknown type("
									+ mode + ")! Apply none mode.");
					delimiters = delimiters_none;
					break;
				}
			}

			Boolean isDelimiter(char symbol) {
				for (int i = 0; i < delimiters.length; i++) {
					if (symbol == delimiters[i]) {
						return true;
					}
				}
				return false;
			}

			/**
			 * With the normal set, apply("word", ',') gives "word, " and apply("", ',') gives ",";
			 * a char outside the set is appended alone. forceApply adds the space for any char
			 * when the builder is not empty.
			 */
			StringBuilder apply(StringBuilder in_strbdr, char symbol,
					boolean forceApply) {
				if (forceApply == false) {
					for (int i = 0; i < delimiters.length; i++) {
						if (symbol == delimiters[i]) {
							return (in_strbdr.length() != 0 ? in_strbdr
									.append(symbol).append(' ') : in_strbdr
									.append(symbol));
						}
					}

					return in_strbdr.append(symbol);
				} else {
					return in_strbdr.length() != 0 ? in_strbdr.append(symbol)
							.append(' ') : in_strbdr.append(symbol);
				}
			}
		}

		/**
		 * Lets a delete right after an accepted suggestion restore the typed word. save records
		 * the exact and suggested words when a space or separator accepts a different word, and
		 * rollBack hands them back once and arms mAutoAddWord, so accepting the exact word next
		 * may add it to the user dictionary.
		 */
		public class ReselectAD {
			private boolean mActive;
			private boolean mAutoAddWord;
			private String mExactedWord;
			private String mSuggestWord;
			private boolean mJustAccepted;

			public void save(String exactedWord, String suggestWord) {
				mExactedWord = exactedWord;
				mSuggestWord = suggestWord;
				mActive = true;
				mJustAccepted = true;
			}

			public void clear() {
				mActive = false;
				mExactedWord = null;
				mSuggestWord = null;
				mAutoAddWord = false;
			}

			/**
			 * The suggestion is returned without markers so its length matches the committed text.
			 */
			public String[] rollBack() {
				String[] ret;
				if (mActive) {
					ret = new String[] { mExactedWord,
							pureCandStr(mSuggestWord) };
					mAutoAddWord = true;
					mActive = false;
					mExactedWord = null;
					mSuggestWord = null;
				} else {
					mAutoAddWord = false;
					ret = null;
				}
				return ret;
			}

			public boolean isActive() {
				return mActive;
			}

			public void clearActive() {
				mActive = false;
			}

			public boolean isAutoAdd() {
				return mAutoAddWord;
			}

			public void clearAutoAdd() {
				mAutoAddWord = false;
			}

			/**
			 * Adds the exact word only when armed by a rollBack and Static.noAutoAdd is false,
			 * then disarms and shows a toast.
			 */
			public void AutoAddExactedWord() {
				if (mAutoAddWord && !Static.noAutoAdd) {
					int exactWordPos = mNativeInfo.exactWordPos;
					String custom_word = Static.getWCL(exactWordPos,
							nativeGetCandString(exactWordPos));
					mAutoAddWord = false;
					nativeUDBAddWordByIdx(mNativeInfo.exactWordPos);
					showToast(custom_word
							+ mHTCIMM.getBaseContext().getResources()
									.getString(R.string.wordadded));
				}
			}

			public boolean needReset_onUpdateSelection() {
				boolean ret = !mJustAccepted;
				if (mJustAccepted)
					mJustAccepted = false;
				return ret;
			}

			// Keeps the reselect/auto-add state only while the next key is a
			// delete (when active) or a space (when auto-adding)
			void checkPoint(KeyEvent event) {
				int keyCode = event.getKeyCode();
				// 0x03000000 and 0x08000000 are the portrait and landscape QWERTY categories that
				// onKeyDown handles as 50331648 and 134217728; 0x07010000 is an FN key (117440512)
				// with function id 1, the shift state.
				int HiKeyCode = keyCode & 0xFF000000;
				int LoKeyCode = keyCode & 0x00FFFFFF;

				if (mHTCIMEInfo.reselectAD.isActive()) {
					if ((keyCode & 0xFFFF0000) == 0x07010000
							|| (HiKeyCode == 0x03000000 && mapQWERTYKdbIndex(
									LoKeyCode, false) == KeyType.DEL)
							|| (HiKeyCode == 0x08000000 && mapQWERTYKdbIndex(
									LoKeyCode, true) == KeyType.DEL)) {
					} else {
						mHTCIMEInfo.reselectAD
								.clearActive();
					}
				} else if (mHTCIMEInfo.reselectAD
						.isAutoAdd()) {
					if ((keyCode & 0xFFFF0000) == 0x07010000
							|| (HiKeyCode == 0x03000000 && mapQWERTYKdbIndex(
									LoKeyCode, false) == KeyType.SPACE)
							|| (HiKeyCode == 0x08000000 && mapQWERTYKdbIndex(
									LoKeyCode, true) == KeyType.SPACE)) {
					} else {
						mHTCIMEInfo.reselectAD
								.clearAutoAdd();
					}
				}

			}

		}

		/**
		 * Swaps in a common word when the engine advises an uncommon exact word whose listed
		 * common alternative is the next candidate.
		 */
		public class FamousWordRule {

			/**
			 * Arrays.binarySearch needs this array sorted by unCommonWord and each commonWords
			 * array sorted; new pairs must keep that order.
			 */
			WordPair[] wordPairs = { new WordPair("dint", new String[] { "don't" }),
					new WordPair("ee", new String[] { "we" }),
					new WordPair("foe", new String[] { "for" }),
					new WordPair("id", new String[] { "is", "of" }),
					new WordPair("mow", new String[] { "now" }),
					new WordPair("np", new String[] { "no" }),
					new WordPair("ti", new String[] { "to" }),
					new WordPair("vis", new String[] { "via" }),
					new WordPair("yo", new String[] { "to" }),

			};

			public FamousWordRule() {
				buildWordPairs();
			}

			void buildWordPairs() {
			}

			/**
			 * Logs each pair as one line with its index, the uncommon word and its common words.
			 */
			void dump_wordPairs() {
				StringBuffer line = new StringBuffer();
				for (int i = 0; i < wordPairs.length; i++) {
					line.replace(0, line.length(), "#" + i + " "
							+ wordPairs[i].unCommonWord + ": "
							+ wordPairs[i].commonWords[0]);

					for (int j = 1; j < wordPairs[i].commonWords.length; j++)
						line.append(", " + wordPairs[i].commonWords[j]);
					Log.i("Dev_debug", line.toString());
				}
			}

			/**
			 * Returns the index to select in the list, by default the engine's advice. The rule
			 * applies only when the feature flag is on, a list exists and the engine advises the
			 * exact word, with two or more candidates, or three when candidate 0 is a substitution
			 * shortcut. An all-upper-case exact word keeps the advice. Otherwise, if the exact
			 * word is listed as uncommon and the second candidate is among its common words, that
			 * second position is returned: exact "ti" with "to" next gives 1.
			 */
			int getQWSuggestion(NativeInfo mNativeInfo) {
				
				if (!HTCIMMData.sFeature_LessWordAccuracyImprove)
					return idxEngAdvised;
				
				if (mHTCIMEInfo.selectionList == null)
					return idxEngAdvised;

				boolean isAECase = (nativeGetWordSrcType(0) == HTC_ET9AWORDSOURCE.HTC_ET9AWORDSOURCE_AE_SHORTCUT);
				int secCand_Pos = 1;

				if (!isAECase) {
					if (nativeGetCandCount() < 2)
						return idxEngAdvised;

					if (idxEngAdvised != mNativeInfo.exactWordPos)
						return idxEngAdvised;
				} else {
					if (nativeGetCandCount() < 3)
						return idxEngAdvised;
					secCand_Pos = 2;
					if (idxEngAdvised != (mNativeInfo.exactWordPos + 1))
						return idxEngAdvised;
				}

				// The limit keeps at most secCand_Pos + 2 parts, enough to reach the second
				// candidate.
				String WCL[] = mHTCIMEInfo.selectionList
						.split("\\|", secCand_Pos + 2);
				if (WCL.length <= secCand_Pos)
					return idxEngAdvised;

				String exactWord = WCL[mNativeInfo.exactWordPos];
				String secondCandWord = WCL[secCand_Pos];

				// 1: if the exact word is upper case -> return exact word
				// 2: if the exact word is in lower case
				// is uncommon word -> return second cand word
				// is normal word -> return exact word

				if (exactWord.compareTo(exactWord.toUpperCase()) == 0) {
					return idxEngAdvised;
				}

				WordPair pairInFind = new WordPair(exactWord.toLowerCase(),
						new String[] {});

				// A negative result means the exact word is not in the table.
				int pos = Arrays.binarySearch(wordPairs, pairInFind,
						new UCWordComparator());

				if (pos < 0) {
					return idxEngAdvised;
				}

				if (Arrays.binarySearch(wordPairs[pos].commonWords,
						secondCandWord.toLowerCase(), new CWordComparator()) < 0)
					return idxEngAdvised;
				else
					return secCand_Pos;
			}

			private class WordPair {
				public String unCommonWord;
				public String commonWords[];

				public WordPair(String ucm, String[] cm) {
					unCommonWord = ucm;
					commonWords = cm;
				}
			}

			private class UCWordComparator implements Comparator<WordPair> {

				public int compare(WordPair a, WordPair b) {
					return a.unCommonWord.compareTo(b.unCommonWord);
				}
			}

			private class CWordComparator implements Comparator<String> {
				public int compare(String a, String b) {
					return a.compareTo(b);
				}
			}
		}
	}

	/**
	 * Key types in QW_KEYMAP and the non-index values of QW_KDBMAP; NONE makes a long press return
	 * false.
	 */
	public static class KeyType {
		public static final int NONE = 100;
		public static final int CHAR = 101;
		public static final int SYM = 102;
		public static final int DEL = 103;
		public static final int SPACE = 104;
		public static final int NEWLINE = 105;
	}

	/**
	 * Cache for region correction: the touched key, the corrected key and the engine state seen at
	 * the check.
	 */
	class EnlargeKeyInfo {
		int SIP_key_orign, SIP_key_corec;
		EnlargeKeyCache cache;

		EnlargeKeyInfo() {
			cache = new EnlargeKeyCache();
		}

		/**
		 * -1 marks both key fields as unset, and the cache says no candidates.
		 */
		void reset() {
			this.SIP_key_orign = -1;
			this.SIP_key_corec = -1;
			this.cache.cand_cnt = 0;
			this.cache.engSug_Idx = -1;
		}

		class EnlargeKeyCache {
			int cand_cnt;
			int engSug_Idx;
		}
	}

	// ******************** Caller functions <--(Native JNI)--> JNI Interface
	// **************************//
	protected static native int nativeInitial(AssetManager JAPK);

	/**
	 * Sets the engine language; FN id 15 follows it with onLanguageChange so the Java tables
	 * match.
	 */
	protected static native void nativeSetLanguage(int language);

	protected static native int nativeUDBAddWord(char[] strWord,
			int strLen);

	public static native int nativeExportUDB(String filename);

	public static native int nativeImportUDB(String filename);

	protected static native int nativeGetActiveWordIndex();

	protected static native String nativeGetWCLString();

	protected static native int nativeProcessKey(int keyCode);

	/**
	 * Callers pass the touch x and y as Filter0 and Filter1.
	 */
	protected static native int nativeProcessTap(int keyIndex, int Filter0,
			int Filter1);

	/**
	 * Adds the key without searching; handleQWERTYKey_RegnPD later runs nativeBuildCandList for
	 * the search.
	 */
	protected static native int nativeProcessTapOnly(int keyIndex, int Filter0,
			int Filter1);

	protected static native void nativeSetExactInList(int type);

	protected static native void nativeSetInputMode(int Mode);

	protected static native void nativeSetShiftMode(int Mode);

	protected static native void nativeSetMultiTapMode();

	protected static native void nativeSetMultiTapDone();

	protected static native void nativeSetAmbigiousMode();

	protected static native void nativeAddSymbolOnly(int keyIndex,
			int SIP_keyIndex);

	protected static native void nativeAddSymbol(int keyIndex);

	protected static native void nativeClearOneSymb();

	protected static native void nativeClearAllSymb();

	protected static native void nativePreRegCorrectDone();

	protected static native void nativeSelWordDone(int index);

	protected static native void nativeSelWordDonePure(int index);

	protected static native void nativeEnableSpellCheck(boolean enable);

	protected static native void nativeSetWordPredict(int enable);

	protected static native void nativeSetWordComplete(int enable);

	protected static native void nativeSetWordCompletePoint(int point);

	protected static native void nativeSetAutoAppend(int enable);

	protected static native void nativeSetKbdInfo(int kbdType, int kbdMap);

	protected static native int nativePreRegCorrect(int target, int adjacent);

	/**
	 * Searches with the keys already added and returns a candidate count.
	 */
	protected static native int nativeBuildCandList();

	/**
	 * Callers treat a null result as no word at that index.
	 */
	protected static native String nativeGetCandString(int Index);

	protected static native int nativeGetCandCount();

	protected static native int nativeGetWordSrcType(int Index);

	protected static native int nativeLockWord(int Index);

	protected static native void nativeSetKbdPage(int kbdMap);

	protected static native void nativeUDBAddWordByIdx(int Index);

	protected static native int nativeResetUDB();

	protected static native int nativeDumpUDB();

	protected static native void nativeSetMDB(int MDBType);

	protected static native int nativeIsKnownWord(char[] word, int length);

	protected static native int nativeReselectWord(char[] word, int length);

	protected static native int nativeASDBAddWord(
			char[] char_word, char[] cPkgName);

	/**
	 * Every caller here passes 17 as reason.
	 */
	protected static native int nativeSetAutoSubstitute(int db_type, int reason);

	protected static native void nativeDisableSubstituteString(int am_index);

	/**
	 * Returns null when the candidate at am_index has no substitution, which callers use to fall
	 * back to nativeGetCandString.
	 */
	protected static native String nativeGetSubstituteString(int am_index);

	protected static native int nativeScanArticleForCustomWord(char[] text);

	protected static native void nativeSetSelLstMode(int mode);
}
