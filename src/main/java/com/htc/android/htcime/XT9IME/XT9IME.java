package com.htc.android.htcime.XT9IME;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.R;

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

	protected String mPasteCandString;
	protected String mDummyString = new String();


	////////////////////////////////////////////////
	/** The class name. */
	protected final String CLASS_NAME = "XT9IME";
 
	/** The execution mode, see MODE_XT9 and MODE_ABC. */
	protected int mMode = MODE_XT9;
	protected static final int MODE_XT9 = 1;
	protected static final int MODE_ABC = 2;
	/**
	 * This has the same value as MODE_ABC, so a check on mMode cannot tell the two modes apart.
	 */
	protected static final int MODE_DISCRETE = 2;
	
	protected boolean mWordComplete;

	protected boolean mAutoAppend;

	protected boolean mMultitapWordComplete;

	protected boolean bMultiCharOn=false;

	protected int candidate_count = 0;
	
	protected boolean mNextWordPredict;

	protected boolean mAddWord;

	////////////////////////////////////////////////
	protected boolean mQW_DsblPd_Word = false;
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
	protected NativeInfo 	mNativeInfo = null;
	protected HTCIMEInfo 	mHTCIMEInfo = null;
	private static final int INVALID_POS = -1;

	protected class Position
	{
		public int x;
		public int y;
		public Position(int pos_x, int pos_y){
			x = pos_x;
			y = pos_y;
		}
	}
	/**
	 * Both coordinates are INVALID_POS (-1), which marks no position.
	 */
	protected final Position DummyPos = new Position(INVALID_POS, INVALID_POS);

	/* Word Completion List States*/
	protected static final int DEFAULT_WCL = 		0;
	protected static final int FLOATING_WCL = 		2;
	
	
	
	private static final String IM_LABEL = "";

	private static final long DOUBLE_SPACE_INTERVAL = 2000;	

	/**
	 * This is the capacity of mMultiTapInputSequ, in chars.
	 */
	private static final int mMultiTapInputSequSize = 128;
	private char[] mMultiTapInputSequ;	
	

	
	protected static final String SA_TAG ="ScanArticle";
	/** Maximum word length. */
	public static final int MAX_WORD_LEN = 64;
	protected static long mLastSpaceTime = 0;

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

	class EnlargeKeyInfo{
		int SIP_key_corec;
		int SIP_key_orign;
	    class EnlargeKeyCache {
	    	int cand_cnt;
	    	int engSug_Idx;
	    }
		EnlargeKeyCache cache = new EnlargeKeyCache();
		/**
		 * Here -1 marks no key and no suggestion, and a zero count marks an empty cache.
		 */
		void reset(){
			SIP_key_orign = -1;
			SIP_key_corec = -1;
			cache.cand_cnt = 0;
			cache.engSug_Idx = -1;
		}
	}
	private static int sFeature_CompactQWERTYStyle = 0;
	
//**************************************************//
	public static final int QW_KEYMAP_WWE[] =
	{
		101, 101, 101, 101, 101, 101, 101, 101, 101, 101,
		101, 101, 101, 101, 101, 101, 101, 101, 101, 100,
		101, 101, 101, 101, 101, 101, 101, 103, 100, 100,
		102, 104, 102, 100, 105, 102, 102, 102, 102
	};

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
	 * Here -1 marks a key with no engine index; values 102 to 105 repeat codes from the key map.
	 */
	public static final int QW_KDBMAP_WWE[] =
	{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		10, 11, 12, 13, 14, 15, 16, 17, 18, -1,
		19, 20, 21, 22, 23, 24, 25, 103, -1, -1,
		102, 104, 102, -1, 105, -1, -1, -1, -1
	};

	public static CharSequence[] QWERTY_Text_Lower = null;
	public static CharSequence[] QWERTY_Text_Upper = null;
	public static CharSequence[] QWERTY_LP_Text = null;
	public static CharSequence[] L_QWERTY_Text_Lower = null;
	public static CharSequence[] L_QWERTY_Text_Upper = null;
	public static CharSequence[] L_QWERTY_LP_Text = null;

	/* Load the native XT9 engine */
	static
	{
		// A missing library is only reported, and the class still loads; the failure then surfaces
		// as UnsatisfiedLinkError on the first native call instead of here.
		try {
			System.loadLibrary("t99");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("WARNING: Could not load libt9.so");
		}
	}
	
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
	protected boolean mNonwordDelFlag = false;
	
	protected static int LIMIT_SCAN_SIZE = 1024;

	BroadcastReceiver mAddWordIntentReceiver;
    public static final boolean DEBUG_SCAN_FOR_CUSTOM_WORD = false;
    public static final boolean DUMP_SCAN_FOR_CUSTOM_WORD = true;
    public static final boolean TIMER_OF_SCAN_FOR_CUSTOM_WORD = true;
    public static final String INTENT_SCAN_FOR_CUSTOM_WORD = "htc.android.intent.action.SCAN_FOR_CUSTOM_WORD";
    public static final String INTENT_SCAN_FOR_CUSTOM_WORD_CONTENT = "article";
	
	EnlargeKeyInfo enlargeKeyCache = new EnlargeKeyInfo();
	boolean disableKeyEnlarge = false;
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

	/**
	 * Here -1 marks a position with no key; 62, 66 and 67 are used as-is, as in the compact maps.
	 */
	protected static final int[] PHKD_KDBMAP =
	{
	   -1, 0, 1, 2,
	   -1, -1, 3, 4, 5,
	   -1, -1, 6, 7, 8, 67,
	   -1, -1, -1, 62, -1, -1, 66
	};

	/** current CMQW key map */
	protected int[] CMQW_KDBMAP = CMQW_KDBMAP_VER1;
	protected int QW_KEYMAP[] = QW_KEYMAP_WWE;
	protected int QW_KDBMAP[] = QW_KDBMAP_WWE;

	protected boolean mWCLDisplay = false;

	protected boolean mWCLSelChange = false;
	
	public enum WCLSELECTION 
	{
		WORDS,
		DROP_DOWN_BUTTON,
		ADD_WORD_BUTTON,
		CLOSE_BUTTON,
		WCL_ADDWORD_BTN
	};
	/**
	 * WORDS is the default focus in the list.
	 */
	protected WCLSELECTION mWCLSELECTION = WCLSELECTION.WORDS;
	
	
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

	protected int mShiftState = 1;

	private Vibrator mVibrator;
	/**
	 * Each row is an off/on pair in milliseconds with no initial delay, so row 0 buzzes 50 ms and
	 * row 5 buzzes 1000 ms.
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
	private byte mVibrateCount = 0;

	protected SpannableStringBuilder mSpanSB;
	
	
	///////////////////////////////////////////////////////////////////////////
	HTCIMData mIMData = new HTCIMData();	
	HTCIMEService mHTCIMM = null;
	HTCIMMData mHTCIMMData = null;
	InputConnection mInputConnection = null;
	String mAppName = null;
	IBinder mAppToken = null;
	
	public XT9IME()
	{		
		mNativeInfo = new NativeInfo();	
		mHTCIMEInfo = new HTCIMEInfo();
						
		// Init compares this exact string, so renaming or subclassing changes whether
		// FamousWordRule is created.
		mIMData.imName = getClass().getSimpleName();
		mIMData.imID = 0;
	}
	@Override
	public HTCIMData getInputMethodData()
	{
		return mIMData;
	}	
	@Override
	public void init(HTCIMEService htcIMM)
	{

		loadConstant(htcIMM.getBaseContext());					
		// The feature value read just above is the array index, so it must be 0 (style 1) or 1
		// (style 2); any other value throws ArrayIndexOutOfBoundsException. loadConstant has to
		// run first or the stale static value is used.
		CMQW_KDBMAP = COMPACTQWERTSTYLEMAP[sFeature_CompactQWERTYStyle];
		
		
		mHTCIMM =  htcIMM;
		// mHTCIMM must be assigned before this and before the asset lookup below, since both go
		// through it.
		mHTCIMMData = mHTCIMM.getShareData();			
		
		final AssetManager am = mHTCIMM.getBaseContext().getResources().getAssets();
		// The native engine gets the service's AssetManager; this runs after the library load in
		// the static block.
		nativeInitial(am);
						
		mPasteCandString = null;		
		mAddWord = false;

		// The buffer exists only when on-the-fly add word is on; finishInput and startInput reset
		// the index under the same check, so with the flag off the buffer stays null.
		if(enableOnFlyAddWord){
			mMultiTapInputSequ = new char[mMultiTapInputSequSize];
			mMultiTapInputSequIndex = 0;
		}
	
		mSpanSB = new SpannableStringBuilder ();
		scanArticleForCustomWord_ReceiverReg();

		// The name comes from getSimpleName(), so a subclass with any other simple name gets no
		// FamousWordRule. The inner-class creation needs mHTCIMEInfo, which the constructor sets.
		if(mIMData.imName.compareTo(("XT9IME")) == 0 || mIMData.imName.compareTo(("XT9IMETutorial")) == 0){
				mHTCIMEInfo.famousWordRule = mHTCIMEInfo.new FamousWordRule();
		}            	
	}
	void loadConstant(Context context){
	 // This is static, so the last instance to run init sets the compact style seen by every
	 // instance.
	 sFeature_CompactQWERTYStyle = context.getResources()
	.getInteger(R.integer.Feature_CompactQWERTYStyle);
	}
	public void setInputConnection(InputConnection inputContext)
	{
		mInputConnection = inputContext;		
	}
	/**
	 * Setting null here means later uses of mInputConnection need a null check until startInput
	 * sets it again.
	 */
	public void unsetInputConnection()
	{
		mInputConnection = null;		
	}	
	
	@Override
	public void preProcess()
	{
		
	}
	@Override
	public void finishInput()
	{
			
		// This has the same effect as assigning false unconditionally.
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
	@Override
	public void startInput()
	{
		// This is the same value as the imID set in the constructor.
		mHTCIMMData.mCurrPriIMID = 0;
		if ( mQW_DsblPd_Word ){
			mQW_DsblPd_Word = false;
		}
		if(enableOnFlyAddWord)
			mMultiTapInputSequIndex = 0;

		// The connection is fetched fresh at every start, so one left from an earlier session is
		// never reused. init must have run, or mHTCIMM and mHTCIMMData are null here.
		setInputConnection(mHTCIMM.getCurrentInputConnection());
		// The reselect state is cleared only when it is active.
		if(mHTCIMEInfo.reselectAD.isActive())
			mHTCIMEInfo.reselectAD.clear();
			
		
		// A candidate still pending from the last session means the native buffer may hold its
		// symbols, so the buffer and the Java edit length are cleared together.
		if (mPasteCandString != null)
		{
			nativeClearAllSymb();
			mIMData.imEditWordLen = 0;
			mPasteCandString = null;
		}
		clearWCL();
	}	
	
}
