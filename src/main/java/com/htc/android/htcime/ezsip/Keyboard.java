/*
 * Builds an on-screen keyboard model from an XML layout resource and keeps its keys up to date as
 * the board changes. loadKeyboard walks the keyboard, row and key tags in order, moving an x
 * cursor along each row and a y cursor down the rows, and turns each key tag into a Key whose
 * attributes are applied by Key.setAttribute. Keys are collected in mKeys; shift, caps and alt
 * keys are also put in mModifierKeys, keys with a split set in mSplitKeys, and keys with a group
 * number in mGroupKeys. setSplitKeyLayout, showGroupedKey and setPage later swap or relabel
 * entries of mKeys in place. Each Key keeps a reference back to its Keyboard, so its labels,
 * validation flags and chosen background depend on the shared shift state and the keyboard-wide
 * drawables.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.WindowManager;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import melbelio.ime.Static;

public class Keyboard {

    protected static final boolean DUMPLOG = false;

    static final String TAG = "Keyboard";

    static final String packageName = "com.htc.android.htcime";

    public static final int SPACE_NORMAL = 1;
    public static final int SPACE_URL = 2;
    public static final int SPACE_EMAIL = 3;

    // Keyboard XML Tags
    private static final String TAG_KEYBOARD = "keyboard";
    private static final String TAG_ROW = "row";
    private static final String TAG_KEY = "key";

    /**
     * Bit flags combined into Key.edgeFlags. A flagged side lets Key.inside accept touches that
     * fall beyond the key's bounds on that side.
     */
    public static final int EDGE_LEFT = 0x01;
    public static final int EDGE_RIGHT = 0x02;
    public static final int EDGE_TOP = 0x04;
    public static final int EDGE_BOTTOM = 0x08;

    // kb attributes
    private static final String ATTR_HEIGHT = "height";
    private static final String ATTR_WIDTH = "width";
    private static final String ATTR_VGAP = "vgap";
    private static final String ATTR_HGAP = "hgap";
    private static final String ATTR_CODES = "codes";
    private static final String ATTR_ICON = "icon";
    private static final String ATTR_LABEL = "label";
    private static final String ATTR_ACCENT_PAGE = "accentPage";
    private static final String ATTR_TOP_LABEL = "topLabel";
    private static final String ATTR_KEY_TEXT_SIZE = "keyTextSize";
    private static final String ATTR_KEY_TEXT_YOFFSET = "keyTextYOffset";
    private static final String ATTR_KEYBG = "KeyBG";
    private static final String ATTR_SPLITLABEL = "SplitLabel";
    private static final String ATTR_TOP_LABEL_TEXT_SIZE = "topLabelTextSize";
    private static final String ATTR_TOP_LABEL_TEXT_YOFFSET = "topLabelTextYOffset";
    private static final String ATTR_KEY_LABLE_OFFSETY = "labelOffsetY";
    private static final String ATTR_TEXT = "text";
    private static final String ATTR_POPUP_CHARS = "popupCharacters";
    private static final String ATTR_ICON_PREVIEW = "iconPreview";
    private static final String ATTR_LONGPRESS_PREVIEW = "longpressPreview";
    private static final String ATTR_POPUP_TEXT_SIZE = "popupTextSize";
    private static final String ATTR_POPUP_DELAY = "popupDelay";
    private static final String ATTR_POPUP = "popup";
    private static final String ATTR_STICKY = "sticky";
    private static final String ATTR_MODIFIER = "modifier";
    private static final String ATTR_SHOW_PREVIEW = "showPreview";
    private static final String ATTR_REPEATABLE = "repeatable";
    private static final String ATTR_KEYBOARD_PADDING = "keyboardPadding";
    private static final String ATTR_KEYBOARD_BACKGROUND = "keyboardBackground";
    private static final String ATTR_COMMON_KEY_BACKGROUND = "commonKeyBackground";
    private static final String ATTR_FUNCTION_KEY_BACKGROUND = "functionKeyBackground";
    private static final String ATTR_CLOSE_KEY_BACKGROUND = "closeKeyBackground";
    private static final String ATTR_SPLIT_KEY_BACKGROUND = "splitKeyBackground";
    private static final String ATTR_T9_KEY_BACKGROUND = "t9KeyBackground";
    private static final String ATTR_LANG_SWITCH_KEY_BACKGROUND = "langKeyBackground";
    private static final String ATTR_PAGE_KEY_BACKGROUND = "pageKeyBackground";
    private static final String ATTR_TOTAL_ROWS = "totalRows";
    private static final String ATTR_FUNCTION = "function";
    private static final String ATTR_TEXT_SCALE = "textScale";// font size
    private static final String ATTR_GROUP_SET = "grouped";
    private static final String ATTR_POPUP_ACCENTTYPE = "accentType";
    private static final String ATTR_SIPFEEDBACKBG = "sipFeedbackBG";
    private static final String ATTR_SIPFUNCFEEDBACKBG = "sipFuncFeedbackBG";
    private static final String ATTR_FEEDBACK_BG = "feedbackBG";
    private static final String ATTR_PREVIEW_TOP_LEVEL = "previewTopLevel";
    private static final String ATTR_POPUP_ALIGNINDEX = "alignIndex";

    private static final String PREF_TALL_KEYBOARD = "tall_keyboard";

    private static final String ATTR_SPLIT_SET = "splitSet";
    private static final String ATTR_SPLIT_LEFT = "splitLeft";
    private static final String ATTR_SPLIT_RIGHT = "splitRight";
    private static final String ATTR_LEFT_EDGE = "leftEdge";
    private static final String ATTR_RIGHT_EDGE = "rightEdge";
    private static final String ATTR_TOP_EDGE = "topEdge";
    private static final String ATTR_BOTTOM_EDGE = "bottomEdge";

    /**
     * Negative codes mark function keys rather than characters. loadKeyboard, getKey, setPage and
     * Key.getCurrentDrawable compare a key's first code against these values.
     */
    public static final int KEYCODE_SHIFT = -1;
    public static final int KEYCODE_SYM_SIP = -2;
    public static final int KEYCODE_CLOSE_SIP = -4;
    public static final int KEYCODE_DELETE = -5;
    public static final int KEYCODE_ALT = -6;
    public static final int KEYCODE_DOTCOM = -7;
    public static final int KEYCODE_T9 = -8;
    public static final int KEYCODE_PHONE_PAUSE = -9;
    public static final int KEYCODE_PHONE_WAIT = -10;
    public static final int KEYCODE_ABC_SIP = -11;

    /**
     * getCurrentDrawable tests the literal 10 rather than this constant when it picks the enter
     * key's checked and pressed states.
     */
    public static final int KEYCODE_ENTER = 10;
    public static final int KEYCODE_SPACE = ' ';

    public static final int KEYCODE_EXCLAMATION = 33;
    public static final int KEYCODE_QUOTE = 39;
    public static final int KEYCODE_ASTERISK = 42;
    public static final int KEYCODE_PLUS = 43;
    public static final int KEYCODE_COMMA = 44;
    public static final int KEYCODE_MINUS = 45;
    public static final int KEYCODE_PERIOD = 46;
    public static final int KEYCODE_SLASH = 47;
    public static final int KEYCODE_EQUALS = 61;
    public static final int KEYCODE_QUESTION = 63;
    public static final int KEYCODE_AT = 64;
    public static final int KEYCODE_UNDERLINE = 95;

    public static final int KEYCODE_SETTINGS = -3;

    public static final int KEYCODE_ARROW_UP = -18;
    public static final int KEYCODE_ARROW_DOWN = -19;
    public static final int KEYCODE_ARROW_LEFT = -20;
    public static final int KEYCODE_ARROW_RIGHT = -21;

    public static final int KEYCODE_CAPS = -22;
    public static final int KEYCODE_VOICEINPUT = -23;

    /**
     * Table of feedback drawable resource ids. Entry 0 holds 0, which is not a resource id.
     */
    public static final int[] FEEDBACKBG = {
            0,
            R.drawable.button_feedback_lspace,
            R.drawable.button_feedback_rspace,
            R.drawable.button_feedback_land_lspace,
            R.drawable.button_feedback_land_rspace,
            R.drawable.button_feedback_land_rus_lspace,
            R.drawable.button_feedback_land_rus_rspace,
            R.drawable.button_feedback_close,
            R.drawable.button_feedback_mid,
            R.drawable.button_feedback_right
    };

    /**
     * setPage finds the page indicator key by KEYCODE_PAGE. A key whose code for the current page
     * is KEYCODE_EMOTION or KEYCODE_ACCENT takes its label from its text or from its popup
     * characters instead.
     */
    public static final int KEYCODE_PAGE = -12;
    public static final int KEYCODE_EMOTION = -13;
    public static final int KEYCODE_ACCENT = -14;
    public static final int KEYCODE_LANG_SWITCH = -15;

    /**
     * Keyboard label
     */
    protected CharSequence mLabel;
    /**
     * Horizontal gap default for all rows
     */
    protected int mDefaultHorizontalGap;
    /**
     * Current horizontal gap, while loading the keyboard
     */
    protected int mHorizontalGap;
    /**
     * Default key width
     */
    protected int mDefaultWidth;
    /**
     * Default key height
     */
    protected int mDefaultHeight;
    /**
     * Default gap between rows
     */
    protected int mDefaultVerticalGap;

    /**
     * These fields are static and are overwritten by loadConstant each time any Keyboard is built,
     * so every instance sees the values loaded most recently.
     */
    public static int sKDB_GridSize = 1;
    public static int sKDB_PortRgnRadius = 1;
    public static int sKDB_LandRgnRadius = 1;

    /**
     * Current key width, while loading the keyboard
     */
    protected int mKeyWidth;
    /**
     * Current key height, while loading the keyboard
     */
    protected int mKeyHeight;
    /**
     * Total height of the keyboard, including the padding and keys
     */
    protected int mTotalHeight;

    /**
     * Total width of the keyboard, including the padding and keys
     */
    protected int mTotalWidth;

    /**
     * List of keys in this keyboard
     */
    private List<Key> mKeys;
    /**
     * List of modifier keys such as Shift & Alt, if any
     */
    protected List<Key> mModifierKeys;

    /**
     * List of split keys, if any
     */
    protected List<Key> mSplitKeys;

    /**
     * Width of the screen available to fit the keyboard
     */
    protected int mDisplayWidth;

    // Keyboard padding
    /**
     * Padding for the keyboard
     */
    protected int mKeyboardPaddingLeft, mKeyboardPaddingRight;

    /**
     * Set from the keyboard tag's keyboardBackground drawable padding or from its keyboardPadding
     * attribute, whichever comes later. Both the row start and the total size are measured from
     * these paddings.
     */
    protected int mKeyboardPaddingTop, mKeyboardPaddingBottom;

    /**
     * Background of keyboard
     */
    protected BitmapDrawable mKeyboardBackground;

    /**
     * Background of function keys, like shift key
     */
    protected Drawable mFunctionKeyDrawable;

    /**
     * Background of regular keys
     */
    protected Drawable mCommonKeyDrawable;

    /**
     * Background of split keys
     */
    protected Drawable mSplitKeyDrawable;

    /**
     * Background of T9 keys, if any
     */
    protected Drawable mT9KeyDrawable;

    /**
     * Background of language-switch key
     */
    protected Drawable mLangKeyDrawable;

    /**
     * Background of page key
     */
    protected Drawable mPageKeyDrawable;

    /**
     * Background of close keyboard key
     */
    protected Drawable mCloseKeyDrawable;

    /**
     * Dimension of the keyboard
     */
    protected Rect mKBDimension;

    /**
     * Current gap between rows, while loading the keyboard
     */
    protected int mVerticalGap;

    /**
     * Indexes of important keys in List of Keys.
     */
    protected Key mShiftKey;

    /**
     * -1 means no such key was found. Otherwise this is the key's position in mKeys at the moment
     * it was appended during loading.
     */
    protected int mShiftKeyIndex = -1;

    protected int mCapsKeyIndex = -1;

    protected int mT9KeyIndex = -1;

    /**
     * Read directly by Key.isValidate, Key.setValidate and the label getters, so each key's
     * rendering depends on the keyboard it belongs to.
     */
    protected boolean mShifted;
    /**
     * One-based page number: setPage reads codes[mPage - 1], so page 1 uses each key's first code.
     */
    public int mPage = 1;
    public int mTotalPage = 1;
    /**
     * Stays -1 unless the keyboard tag has an accentPage attribute.
     */
    public int mAccentPage = -1;

    protected int mDefaultKeyTextSize = 20;
    protected int mDefaultTopLevelTextSize = 0;
    protected int mDefaultTopLevelTextYOffset = 0;
    protected int mDefaultKeyTextYOffset = 0;
    protected boolean mDefaultPreviewTopLevel = true;

    protected int mDefaultPopupTextSize = 30;
    /**
     * Set to true after each completed load.
     */
    protected boolean fullInvalidate;
    /**
     * Defaults to 4 unless the keyboard tag sets totalRows. loadKeyboard uses it to pick the row
     * whose keys get EDGE_BOTTOM.
     */
    protected int mTotalRows = 4;

    /**
     * Holds a resource identifier looked up by name, not a drawable. -1 means the keyboard tag did
     * not name one.
     */
    protected int mSipFeedbackBG = -1;
    protected int mSipFuncFeedbackBG = -1;
    /**
     * A single instance of each span is shared by every multi-line label that getMultiLineLabel
     * builds. The top label is drawn at 70 percent size in gray.
     */
    private static ForegroundColorSpan popupTopLebelColor = new ForegroundColorSpan(0xFFB0B0B0);
    private static RelativeSizeSpan popupTopLebelSize = new RelativeSizeSpan((float) 0.7);

    protected int mXmlID;
    /**
     * Read from the tall_keyboard preference. When it is true, 8 is added to the keyboard-wide
     * vertical gap while parsing.
     */
    protected boolean mTaller = false;

    protected Key mCapsKey;
    protected List<GroupedKey> mGroupKeys;
    protected Key mT9Key;

	/**
	 * Sets defaults from the screen width, then parses the layout. loadConstant runs before
	 * loadKeyboard so that a topLabelTextSize attribute in the XML overrides the value from
	 * resources. mDisplayWidth must be set before parsing because parseDimension resolves %p
	 * values against it.
	 */
	public Keyboard(Context context, int xmlLayoutResId) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        loadConstant(context);
        mDisplayWidth = wm.getDefaultDisplay().getWidth();
	    mDefaultHorizontalGap = 0;
	    // Default key size before any XML attribute applies: on a 480 px wide display, keys start
	    // at 48 px wide and 48 px tall with zero gaps.
	    mDefaultWidth = mDisplayWidth / 10;
	    mDefaultVerticalGap = mHorizontalGap = mDefaultHorizontalGap;
	    mDefaultHeight = mKeyWidth = mDefaultWidth;
	    mKeyHeight = mDefaultHeight;
        mKeys = new ArrayList<Key>();
        mModifierKeys = new ArrayList<Key>();

        mSplitKeys = new ArrayList<Key>();
        mGroupKeys = new ArrayList<GroupedKey>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        mTaller = sp.getBoolean(PREF_TALL_KEYBOARD, false);
        mXmlID = xmlLayoutResId;
        // loadKeyboard catches its own exceptions, so the parser is closed here even when the
        // layout fails to parse partway.
        XmlResourceParser parser = context.getResources().getXml(xmlLayoutResId);
        // Static.startLoadKeyboard receives the layout id before any tag is read.
        // Static.modifyKeyLists receives the finished key, group and split lists and this keyboard
        // after parsing.
        Static.startLoadKeyboard(xmlLayoutResId);
        loadKeyboard(context, parser);
        parser.close();
        Static.modifyKeyLists(mKeys, mGroupKeys, mSplitKeys, this);
    }

    /**
     * Loads the template layout first, then appends one generated key per character, filling each
     * row left to right. The template's keys stay in mKeys, but the total width is measured again
     * from the generated keys only.
     */
    public Keyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns) {
        this(context, layoutTemplateResId);
        int x = mKeyboardPaddingLeft;
        int y = mKeyboardPaddingTop;
        int column = 0;
        mTotalWidth = 0;

        // A columns value of -1 means rows wrap only when the display width is reached.
        int maxColumns = columns == -1 ? Integer.MAX_VALUE : columns;
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            // Wraps to a new row when the column limit is hit or the next key would cross the
            // right padding. With a 480 px display, 48 px keys, no gap and no padding, the tenth
            // key ends exactly at 480 and still fits; the eleventh wraps.
            if (column >= maxColumns
                    || x + mDefaultWidth + mKeyboardPaddingRight > mDisplayWidth) {
                x = mKeyboardPaddingLeft;
                y += mDefaultVerticalGap + mDefaultHeight;
                column = 0;
            }
            Key key = newKey(x, y, mDefaultWidth, mDefaultHeight,
                    mDefaultHorizontalGap);
            // The label is the character itself. The codes attribute gets its numeric value as
            // decimal text, which parseCSV turns back into a one-element array.
            key.setAttribute(context, ATTR_LABEL, String.valueOf(c));
            key.setAttribute(context, ATTR_CODES, String.valueOf((int) c));
            column++;
            // key.gap is counted once here, and the Key constructor has already added it to key.x.
            // The next key therefore begins after this key's gap plus its width.
            x += key.width + key.gap;
            mKeys.add(key);
            if (x + mKeyboardPaddingRight > mTotalWidth) {
                mTotalWidth = x + mKeyboardPaddingRight;
            }
        }
        // The height is the last row's top plus one row height plus bottom padding. With an empty
        // string, this is still one row tall, and mTotalWidth stays 0.
        mTotalHeight = y + mDefaultHeight + mKeyboardPaddingBottom;
        mKBDimension = new Rect(0, 0, mTotalWidth, mTotalHeight);
    }

    /**
     * Reads tuning integers from resources. Three of them go into static fields shared by all
     * keyboards.
     */
    void loadConstant(Context context) {
        Resources res = context.getResources();
        mDefaultTopLevelTextSize = res.getInteger(R.integer.Kb_DefaultTopLevelTextSize);
        sKDB_GridSize = res.getInteger(R.integer.Kb_sKDB_GridSize);
        sKDB_PortRgnRadius = res.getInteger(R.integer.Kb_sKDB_PortRgnRadius);

        sKDB_LandRgnRadius = res.getInteger(R.integer.Kb_sKDB_LandRgnRadius);
    }

    /**
     * Returns the total height of the keyboard
     *
     * @return the total height of the keyboard
     */
    public int getHeight() {
        // Includes the top and bottom padding, and excludes the trailing vertical gap after the
        // last row.
        return mTotalHeight;
    }

    public int getMinWidth() {
        // This is the rightmost key edge plus the right padding, as measured while loading.
        return mTotalWidth;
    }

    public Rect getDimension() {
        // Returns the field itself, and a reload replaces it. The origin is always 0,0.
        return mKBDimension;
    }

    /**
     * Sets the state of the shift key of the keyboard, if any.
     *
     * @param shiftState
     *            whether or not to enable the state of the shift key
     * @return whether or not the shift state was changed
     */
    public boolean setShifted(boolean shiftState) {
        // Returns true only when the state actually flips. Key validation flags are kept
        // separately for the shifted and unshifted states, so they are left as they are here.
        boolean shiftChanged = false;
        if (mShifted != shiftState) {
            shiftChanged = true;
            mShifted = shiftState;
        }
        return shiftChanged;
    }

    /**
     * Returns whether or not the keyboard is in the shifted state
     *
     * @return true if shifted
     */
    public boolean isShifted() {
        return mShifted;
    }

    public int getShiftKeyIndex() {
        return mShiftKeyIndex;
    }

    public List<Key> getKeys() {
        // Returns the live list: setSplitKeyLayout, showGroupedKey and setPage change its entries
        // after loading.
        return mKeys;
    }

    public List<Key> getModifierKeys() {
        return mModifierKeys;
    }

    protected int getHGap() {
        // These getters return the current row's values, which row attributes override and which
        // are reset at each row's end tag. mVerticalGap is not reset there.
        return mHorizontalGap;
    }

    protected int getRowHeight() {
        return mKeyHeight;
    }

    protected int getVGap() {
        return mVerticalGap;
    }

    public Drawable getBackground() {
        return mKeyboardBackground;
    }

    protected int getDefaultWidth() {
        // Returns the current row's key width, not mDefaultWidth.
        return mKeyWidth;
    }

    /**
     * Create a new keyboard Key from a key in XML.
     *
     * @param x
     *            x-position of key
     * @param y
     *            y-position of key
     * @param width
     *            key width
     * @param height
     *            key height
     * @param gap
     *            horizontal gap that precedes this key
     * @return Key instance for the specified key
     */
    protected Key newKey(int x, int y, int width, int height, int gap) {
        // Both constructors create keys through this protected method, so a subclass can supply
        // its own Key type.
        return new Key(this, x, y, width, height, gap);
    }

    /**
     * Parses a dimension attribute. This can be used to allow dimensions to be
     * specified as a percentage of the display width.
     *
     * @param value
     *            the attribute value
     * @return the parsed dimension
     */
    protected int parseDimension(String value) {
        // Accepts three forms: "%p" as a percent of display width in integer math, so "10%p" on
        // 480 px gives 48; "px" as plain pixels; or a bare integer. Any other suffix, such as
        // "dp", throws NumberFormatException. During loadKeyboard that exception ends the parse.
        if (value.endsWith("%p")) {
            return Integer.parseInt(value.substring(0, value.length() - 2))
                    * mDisplayWidth / 100;
        } else if (value.endsWith("px")) {
            return Integer.parseInt(value.substring(0, value.length() - 2));
        }

        return Integer.parseInt(value);
    }

    protected Rect parseRect(String value) {
        // Expects "left,top,right,bottom", for example "8,4,8,0". Any string that does not split
        // into exactly four parts yields an all-zero rectangle, and a part that is not an integer
        // throws.
        Rect rect = new Rect(0, 0, 0, 0);

        String[] rectStr = value.split(",");
        if (4 == rectStr.length) {
            rect.left = Integer.parseInt(rectStr[0]);
            rect.top = Integer.parseInt(rectStr[1]);
            rect.right = Integer.parseInt(rectStr[2]);
            rect.bottom = Integer.parseInt(rectStr[3]);
        }
        return rect;
    }

    /**
     * Event-driven parse in which the state flags rely on nesting: a key end tag only advances x,
     * a row end tag advances y and resets the row values, and the keyboard end tag changes
     * nothing. Key tags must be leaf elements, because any end tag seen while inKey is set counts
     * as the key's end.
     */
    void loadKeyboard(Context context, XmlResourceParser parser) {
        boolean inKey = false;
        boolean inRow = false;
        int row = 0;
        int x = 0;
        int y = 0;
        Key key = null;

        try {
            int event;
            // Each key tag needs a non-empty codes attribute. The classification below reads
            // codes[0], and a missing or empty array throws, which stops the whole parse at that
            // key.
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();
                    if (TAG_ROW.equals(tag)) {
                        inRow = true;
                        // The starting x for each row comes from Static.getRowStart, applied to
                        // the left padding.
                        x = Static.getRowStart(mKeyboardPaddingLeft);
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            // Row attributes override the current size and gaps for this row only.
                            // Each value passes through the matching Static adjustment after
                            // parseDimension.
                            if (ATTR_HEIGHT.equals(attrName)) {
                                mKeyHeight = Static.modifyKeyHeight(parseDimension(attrValue));
                            } else if (ATTR_WIDTH.equals(attrName)) {
                                mKeyWidth = Static.modifyKeyWidth(parseDimension(attrValue));
                            } else if (ATTR_HGAP.equals(attrName)) {
                                mHorizontalGap = Static.modifyHGap(parseDimension(attrValue));
                            } else if (ATTR_VGAP.equals(attrName)) {
                                mVerticalGap = Static.modifyVGap(parseDimension(attrValue));
                            }
                        }
                    } else if (TAG_KEY.equals(tag)) {
                        inKey = true;
                        // The key is first sized with the row's current width, height and gap. Its
                        // own attributes, applied next in XML order, can then override them.
                        key = newKey(x, y, getDefaultWidth(), getRowHeight(),
                                getHGap());

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            key.setAttribute(context,
                                    parser.getAttributeName(i),
                                    parser.getAttributeValue(i));
                        }

                        // Computed after the attributes, so pos reflects any per-key width, height
                        // or hgap, and starts at the gap-adjusted x.
                        key.pos = new Rect(key.x, key.y, key.x + key.width, key.y + key.height);

                        mKeys.add(key);
                        // Keys are classified by their first code only. Shift and caps keys also
                        // record their index, and alt keys only join the modifier list.
                        if (key.codes[0] == KEYCODE_SHIFT) {
                            mShiftKey = key;
                            mShiftKeyIndex = mKeys.size() - 1;
                            mModifierKeys.add(key);
                        } else if (key.codes[0] == KEYCODE_CAPS) {
                            mCapsKey = key;
                            mCapsKeyIndex = mKeys.size() - 1;
                            mModifierKeys.add(key);
                        } else if (key.codes[0] == KEYCODE_ALT) {
                            mModifierKeys.add(key);
                        } else if (key.codes[0] == KEYCODE_T9) {
                            mT9Key = key;
                            mT9KeyIndex = mKeys.size() - 1;
                        } else if (key.textScale != 1.0f) {
                            // The text scale is applied as a span over the whole label. Keys taken
                            // by the shift, caps, alt or T9 branches above keep their plain label
                            // even when they have a textScale.
                            SpannableString SpanText = new SpannableString(key.label);
                            SpanText.setSpan(new RelativeSizeSpan(key.textScale), 0, SpanText.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            key.label = SpanText;
                        }
                        // A splitSet of 0 means the key is not split. Set 1 keys are in both mKeys
                        // and mSplitKeys. Keys of any other set exist only in mSplitKeys until
                        // setSplitKeyLayout swaps them in.
                        if (0 < key.splitSet) {
                            mSplitKeys.add(key);
                            if (key.splitSet != 1) {
                                mKeys.remove(key);
                            }
                        }

                        // The first key with a given group number stays in mKeys and creates that
                        // group. Later keys with the same number are held only in the group. For
                        // example, two keys with grouped=2 leave the first one visible and put
                        // both in group 2.
                        if (key.mGrouped > 0) {
                            boolean found = false;
                            if (mGroupKeys.size() > 0) {
                                for (int i = 0; i < mGroupKeys.size(); i++) {
                                    GroupedKey k = mGroupKeys.get(i);
                                    if (k.group == key.mGrouped) {
                                        k.mKeys.add(key);
                                        mKeys.remove(key);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (!found) {
                                GroupedKey k = new GroupedKey(this, key.mGrouped);
                                mGroupKeys.add(k);
                                k.mKeys.add(key);
                            }
                        }
                        // row counts completed rows. Only the first row gets EDGE_TOP, and only
                        // the row at index mTotalRows - 1 gets EDGE_BOTTOM. In a layout with a
                        // single row and mTotalRows of 1, keys get only EDGE_TOP because the
                        // checks are exclusive.
                        if (row == 0) {
                            key.edgeFlags |= EDGE_TOP;
                        } else if (row == mTotalRows - 1) {
                            key.edgeFlags |= EDGE_BOTTOM;
                        }
                    } else if (TAG_KEYBOARD.equals(tag)) {
                        // Keyboard attributes set the default and the current value together, so
                        // the first row starts with them.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if (ATTR_HEIGHT.equals(attrName)) {
                                mDefaultHeight = Static.modifyKeyHeight(parseDimension(attrValue));
                                mKeyHeight = mDefaultHeight;
                            } else if (ATTR_WIDTH.equals(attrName)) {
                                mDefaultWidth = Static.modifyKeyWidth(parseDimension(attrValue));
                                mKeyWidth = mDefaultWidth;
                            } else if (ATTR_HGAP.equals(attrName)) {
                                mDefaultHorizontalGap = Static.modifyHGap(parseDimension(attrValue));
                                mHorizontalGap = mDefaultHorizontalGap;
                            } else if (ATTR_VGAP.equals(attrName)) {
                                mDefaultVerticalGap = Static.modifyVGap(parseDimension(attrValue));
                                // Taller mode adds 8 after the Static adjustment: a vgap that
                                // comes out as 4 becomes 12.
                                if (mTaller) {
                                    mDefaultVerticalGap += 8;
                                }
                                mVerticalGap = mDefaultVerticalGap;
                            } else if (ATTR_LABEL.equals(attrName)) {
                                // Resource values are resolved with getIdentifier, with no default
                                // type and this package. The attribute text therefore has to
                                // include the resource type, such as a drawable/ prefix, for the
                                // lookup to succeed.
                                mLabel = context.getResources().getString(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_ACCENT_PAGE.equals(attrName)) {
                                mAccentPage = Integer.parseInt(attrValue);
                            } else if (ATTR_FUNCTION_KEY_BACKGROUND.equals(attrName)) {
                                mFunctionKeyDrawable = context.getResources().getDrawable(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_COMMON_KEY_BACKGROUND.equals(attrName)) {
                                mCommonKeyDrawable = context.getResources().getDrawable(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_SPLIT_KEY_BACKGROUND.equals(attrName)) {
                                mSplitKeyDrawable = context.getResources().getDrawable(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_T9_KEY_BACKGROUND.equals(attrName)) {
                                mT9KeyDrawable = context.getResources().getDrawable(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_LANG_SWITCH_KEY_BACKGROUND.equals(attrName)) {
                                mLangKeyDrawable = context.getResources().getDrawable(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_PAGE_KEY_BACKGROUND.equals(attrName)) {
                                mPageKeyDrawable = context.getResources().getDrawable(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_CLOSE_KEY_BACKGROUND.equals(attrName)) {
                                mCloseKeyDrawable = context.getResources().getDrawable(
                                    context.getResources().getIdentifier(attrValue, null, packageName));
                            } else if (ATTR_KEYBOARD_BACKGROUND.equals(attrName)) {
                                // The background drawable is obtained from
                                // HTCIMMData.getSharedKeyboardBackdround and cast to
                                // BitmapDrawable. Its padding then replaces all four keyboard
                                // paddings.
                                mKeyboardBackground = (BitmapDrawable) HTCIMMData
                                        .getSharedKeyboardBackdround(
                                            context.getResources().getIdentifier(attrValue, null, packageName),
                                            context);
                                Rect padding = new Rect(0, 0, 0, 0);
                                mKeyboardBackground.getPadding(padding);
                                mKeyboardPaddingLeft = padding.left;
                                mKeyboardPaddingTop = padding.top;
                                mKeyboardPaddingRight = padding.right;
                                mKeyboardPaddingBottom = padding.bottom;
                                // Moves the first row down to the new top padding. This only helps
                                // if the attribute comes before any row, since it sets y directly.
                                y = mKeyboardPaddingTop;
                            } else if (ATTR_KEYBOARD_PADDING.equals(attrName)) {
                                Rect padding = parseRect(attrValue);
                                mKeyboardPaddingLeft = padding.left;
                                mKeyboardPaddingTop = padding.top;
                                mKeyboardPaddingRight = padding.right;
                                mKeyboardPaddingBottom = padding.bottom;
                                y = mKeyboardPaddingTop;
                            } else if (ATTR_KEY_TEXT_SIZE.equals(attrName)) {
                                mDefaultKeyTextSize = parseDimension(attrValue);
                            } else if (ATTR_POPUP_TEXT_SIZE.equals(attrName)) {
                                mDefaultPopupTextSize = parseDimension(attrValue);
                            } else if (ATTR_TOTAL_ROWS.equals(attrName)) {
                                mTotalRows = Integer.parseInt(attrValue);
                            } else if (ATTR_KEY_TEXT_YOFFSET.equals(attrName)) {
                                mDefaultKeyTextYOffset = Integer.parseInt(attrValue);
                            } else if (ATTR_TOP_LABEL_TEXT_SIZE.equals(attrName)) {
                                mDefaultTopLevelTextSize = parseDimension(attrValue);
                            } else if (ATTR_TOP_LABEL_TEXT_YOFFSET.equals(attrName)) {
                                mDefaultTopLevelTextYOffset = parseDimension(attrValue);
                            } else if (ATTR_PREVIEW_TOP_LEVEL.equals(attrName)) {
                                mDefaultPreviewTopLevel = Boolean.parseBoolean(attrValue);
                            } else if (ATTR_SIPFEEDBACKBG.equals(attrName)) {
                                // Stores the looked-up identifier rather than loading a drawable.
                                mSipFeedbackBG = context.getResources().getIdentifier(
                                    attrValue, null, packageName);
                            } else if (ATTR_SIPFUNCFEEDBACKBG.equals(attrName)) {
                                mSipFuncFeedbackBG = context.getResources().getIdentifier(
                                    attrValue, null, packageName);
                            }
                        }
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    // The key branch must be tested first: while a key is open inRow is also set,
                    // and this end tag belongs to the key.
                    if (inKey) {
                        inKey = false;
                        // key.x already includes its gap, so gap plus width lands at the key's
                        // right edge. For example, x 0, gap 4 and width 40 give key.x 4, and the
                        // next key starts from 44.
                        x += key.gap + key.width;
                        // Tracks the furthest right key edge. The right padding is added only
                        // once, after parsing.
                        if (x > mTotalWidth) {
                            mTotalWidth = x;
                        }
                    } else if (inRow) {
                        inRow = false;
                        // Uses this row's gap and height before the reset below. A row's vgap is
                        // not reset, so it also applies after every later row.
                        y += getVGap();
                        y += getRowHeight();
                        mHorizontalGap = mDefaultHorizontalGap;
                        mKeyWidth = mDefaultWidth;
                        mKeyHeight = mDefaultHeight;
                        row++;
                    }
                }
            }
        } catch (Exception e) {
            // Only logs. The keys parsed so far are kept, and the totals below are still computed
            // from where parsing stopped.
            Log.e(TAG, "Parse error:" + e);
        }
        // Removes the vertical gap added after the last row. With top padding 10, two 50 px rows,
        // vgap 5 and bottom padding 6, y ends at 120 and the height is 120 - 5 + 6 = 121.
        mTotalHeight = y - getVGap() + mKeyboardPaddingBottom;
        mTotalWidth = mTotalWidth + mKeyboardPaddingRight;
        mKBDimension = new Rect(0, 0, mTotalWidth, mTotalHeight);

        // Set at the end of every load, including one cut short by a parse error.
        fullInvalidate = true;
    }

    /**
     * Holds every key that shares one group number. The first member also sits in mKeys, and
     * showGroupedKey swaps the other members into that slot.
     */
    public static class GroupedKey {
        static final String TAG = "GroupedKey";
        public int group;
        public List<Key> mKeys;
        Keyboard keyboard;

        /**
         * This constructor leaves mKeys null and group 0, so the list exists only when the other
         * constructor is used.
         */
        public GroupedKey() {
        }

        public GroupedKey(Keyboard keyboard, int g) {
            super();
            this.keyboard = keyboard;
            group = g;
            mKeys = new ArrayList<Keyboard.Key>();
        }

    }

    /**
     * Makes mKeys show only the split keys of the given set. Each outgoing key's slot is reused
     * for an incoming key, any extra outgoing keys are removed, and any extra incoming keys are
     * appended. Passing 0 removes every split key from mKeys, since each of them has a set above
     * 0.
     */
    public Key[] setSplitKeyLayout(int set) {
        List<Key> removeKeys = new ArrayList<Key>();
        List<Key> addKeys = new ArrayList<Key>();
        Iterator<Key> iter = mSplitKeys.iterator();
        Key tmpKey;

        while (iter.hasNext()) {
            tmpKey = iter.next();
            // A key belongs in the add list only if it is not already shown, and in the remove
            // list only if it is shown. Calling this twice with the same set therefore changes
            // nothing the second time.
            if (tmpKey.splitSet == set && !mKeys.contains(tmpKey)) {
                addKeys.add(tmpKey);
            } else if (tmpKey.splitSet != set && mKeys.contains(tmpKey)) {
                removeKeys.add(tmpKey);
            }
            // Every split key is marked stale, whether or not it moved, so all of them are drawn
            // again.
            tmpKey.setValidate(false);
        }

        // Pairing example: removing A and B while adding C puts C into A's index and drops B,
        // keeping the position of the keys that follow.
        if (removeKeys.size() >= addKeys.size()) {
            Iterator<Key> iter2 = addKeys.iterator();
            iter = removeKeys.iterator();

            while (iter.hasNext()) {
                Key removeKey = iter.next();
                if (iter2.hasNext()) {
                    Key addKey = iter2.next();
                    mKeys.set(mKeys.indexOf(removeKey), addKey);
                } else {
                    mKeys.remove(removeKey);
                }
            }
        } else {
            Iterator<Key> iter2 = removeKeys.iterator();
            iter = addKeys.iterator();

            while (iter.hasNext()) {
                Key addKey = iter.next();
                if (iter2.hasNext()) {
                    Key removeKey = iter2.next();
                    mKeys.set(mKeys.indexOf(removeKey), addKey);
                } else {
                    mKeys.add(addKey);
                }
            }
        }

        // Returns a new array snapshot of mKeys; mKeys itself is also changed.
        return mKeys.toArray(new Key[mKeys.size()]);

    }

    /**
     * Finds the key currently shown for the group, that is, the first member in mKeys whose code
     * differs from key_id. It then puts the group member with code key_id into that index. Returns
     * null when the shown member already has key_id, when no member has that code, or for group 0,
     * which has no GroupedKey.
     */
    public Key[] showGroupedKey(int group, int key_id) {
        int pos = -1;
        for (int i = 0; i < mKeys.size(); i++) {
            Key key_t = mKeys.get(i);
            // Only the first code of each key is compared, both here and when searching the group.
            if (key_t.mGrouped == group && key_t.codes[0] != key_id) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            for (int i = 0; i < mGroupKeys.size(); i++) {
                GroupedKey gk = mGroupKeys.get(i);
                if (gk.group == group) {
                    for (int j = 0; j < gk.mKeys.size(); j++) {
                        if (gk.mKeys.get(j).codes[0] == key_id) {
                            mKeys.set(pos, gk.mKeys.get(j));
                            return mKeys.toArray(new Key[mKeys.size()]);
                        }
                    }

                }
            }
        }
        // null tells the caller that mKeys was not changed.
        return null;

    }

	/**
	 * Searches the shown keys first, so a visible key wins over a hidden split key with the same
	 * code. Group members that are not shown are not searched.
	 */
	public Key getKey(int keyCode) {
        for (int i = 0; i < mKeys.size(); i++) {
            Key key = mKeys.get(i);
            if (key.codes != null && key.codes[0] == keyCode) {
                return key;
            }
        }

        // Split keys not currently in mKeys are still found here by their first code.
        for (int i = 0; i < mSplitKeys.size(); i++) {
            Key key = mSplitKeys.get(i);
            if (key.codes != null && key.codes[0] == keyCode) {
                return key;
            }
        }
        return null;
    }

    /**
     * @param pageNo
     *            page number to show
     */

    public void setPage(int pageNo) {
        // Relabels every key for the new page: the page key gets "page/total", and other keys show
        // their code for that page or are blanked and disabled. pageNo must be at least 1, because
        // it is used as codes[pageNo - 1].
        mPage = pageNo;
        for (Key key : mKeys) {
            if (key.codes[0] == KEYCODE_PAGE) {
                // The page indicator label is rebuilt as text such as "2/3", and keeps the key's
                // text scale as a span.
                SpannableString SpanText = new SpannableString(String.valueOf(mPage) + "/"
                        + String.valueOf(mTotalPage));
                if (key.textScale != 1.0f) {
                    SpanText.setSpan(new RelativeSizeSpan(key.textScale), 0, SpanText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                key.label = SpanText;
                key.setValidate(false);
            }
            // Function keys and the space key keep their labels on every page.
            if (key.function || key.codes[0] == KEYCODE_SPACE)
                continue;

            // A key with codes {p, q} shows the character for q on page 2. On page 3 it has no
            // label and is disabled.
            if (key.codes.length >= mPage) {
                key.enable = true;
                if (key.codes[mPage - 1] == KEYCODE_EMOTION) {
                    key.label = key.text;
                } else if (key.codes[mPage - 1] == KEYCODE_ACCENT) {
                    // Accent keys take the word at alignIndex from their popup characters split on
                    // single spaces; the index must be within the number of words.
                    String tempStrs[] = (key.popupCharacters.toString().split(" "));
                    key.label = tempStrs[key.alignIndex];
                } else {
                    // Cast to char, so the label is the single UTF-16 unit for this code.
                    key.label = String.valueOf((char) key.codes[mPage - 1]);
                }
            } else {
                key.label = null;
                key.enable = false;
            }

            // Both shift-state renderings are marked stale, because the label changed for both.
            key.setValidate(false);
        }
    }

    /**
     * One key's geometry, codes, labels and state. It reads shared state such as the shift flag
     * and the keyboard-wide backgrounds through its keyboard field.
     */
    public static class Key {
        /**
         * All the key codes (unicode or custom code) that this key could
         * generate, zero'th being the most important.
         */
        public int[] codes;

        /**
         * Label to display
         */
        public CharSequence label;

        /**
         * For Multi Line Label to display
         */
        public CharSequence multiLineLabelUpper;
        public CharSequence multiLineLabelLower;

        /**
         * Top Label to display
         */

        public CharSequence top_label;

        // / Icon to display instead of a label. Icon takes precedence over a
        // label
        public Drawable icon;
        /**
         * Icon to display in the popup preview
         */
        public Drawable iconPreview;
        /**
         * Icon to display in the long-press preview
         */
        public Drawable longpressPreview;

        /**
         * Horizontal gap before this key
         */
        public int gap;

        /**
         * Whether this key is sticky, i.e., a toggle key
         */
        public boolean sticky;
        /**
         * X coordinate of the key in the keyboard layout
         */
        public int x;
        /**
         * Y coordinate of the key in the keyboard layout
         */
        public int y;
        /**
         * Width of the key, not including the gap
         */
        public int width;
        /**
         * Height of the key, not including the gap
         */
        public int height;
        /**
         * Bounds of the key in the keyboard layout
         */
        public Rect pos;
        /**
         * The current pressed state of this key
         */
        public boolean pressed;
        /**
         * Whether this key is currently toggled on
         */
        public boolean on;
        /**
         * Text to output when pressed. This can be multiple characters, like
         * ".com"
         */
        public CharSequence text;
        /**
         * Popup characters
         */
        public CharSequence popupCharacters;
        /**
         * Flags that specify the anchoring to edges of the keyboard for
         * detecting touch events that are just out of the boundary of the key.
         * This is a bit mask of EDGE_LEFT, EDGE_RIGHT, EDGE_TOP and
         * EDGE_BOTTOM. 0 for Key inside row.
         */
        public int edgeFlags;
        /**
         * Whether this is a modifier key, such as Shift or Alt
         */
        public boolean modifier;
        /**
         * The keyboard that this key belongs to
         */
        public Keyboard keyboard;
        /**
         * If this key pops up a mini keyboard, this is the resource id for the
         * XML layout for that keyboard.
         */
        public int popupResId;
        /**
         * Whether this key repeats itself when held down
         */
        public boolean repeatable;
        /**
         * Index into the space-separated popup characters used as label
         */
        public int alignIndex;
        /**
         * Defaults for the two popup delays. A popupDelay attribute sets both to the same value.
         */
        public int popupDelay_L = 750;
        public int popupDelay_S = 500;

        public void onPressed() {
            pressed = true;
        }

        public void onReleased() {
            pressed = false;
        }

        /**
         * Only sticky keys change their on state, but the rendering is marked stale in every case.
         */
        public void setToggle(boolean setOn) {
            if (sticky) {
                on = setOn;
            }
            validateUpper = validateLower = false;
        }

        /**
         * Stores one of SHIFT_OFF, SHIFT_ON or SHIFT_LOCK for sticky keys. Any value other than -1
         * makes the icon getters ignore on.
         */
        public void setStatus(int setStatus) {
            if (sticky) {
                multiState = setStatus;
            }
            validateUpper = validateLower = false;
        }

        public void setEnable(boolean isEnable) {
            enable = isEnable;
            validateUpper = validateLower = false;
        }

        /**
         * Keeps one up-to-date flag per shift state, so switching shift does not discard a
         * rendering that is still current for the other state.
         */
        public boolean isValidate() {
            return keyboard.mShifted ? validateUpper : validateLower;
        }

        /**
         * true marks only the current shift state's rendering as current. false clears both, since
         * a change to the key affects both renderings.
         */
        public void setValidate(boolean validate) {

            if (validate == true) {
                if (keyboard.mShifted) {
                    validateUpper = validate;
                } else {
                    validateLower = validate;
                }
            } else {
                validateUpper = validate;
                validateLower = validate;
            }
        }

        // / Whether the key is up to date for the shifted and unshifted state
        private boolean validateUpper, validateLower;

        /**
         * Set when a top label is given; getMultiLineLabel then stacks the top label above the
         * main label.
         */
        public boolean multiLine;

        public boolean showPreview;

        /**
         * Values for multiState, which stays -1 for keys that only use on and off.
         */
        public static final int SHIFT_OFF = 1;
        public static final int SHIFT_ON = 2;
        public static final int SHIFT_LOCK = 3;
        public int multiState = -1;
        public boolean mSplitLabel = false;
        public int labelShiftY = 0;

        /**
         * 0 means the key is not grouped. loadKeyboard groups only keys with a value above 0.
         */
        public int mGrouped = 0;

        public int mFeedBackBG = 0;
        public Drawable mSpecificKeyDrawable = null;

        /**
         * 1.0 means no scaling. A value like 0.7 is applied as a relative size span on the label.
         */
        public float textScale;
        /**
         * 0 means the key is not split. Otherwise it is the set number that setSplitKeyLayout
         * selects.
         */
        public int splitSet;
        public boolean splitLeft;
        public boolean splitRight;

        /**
         * Function keys keep their label in setPage and use the function background in
         * getCurrentDrawable.
         */
        public boolean function;
        public int accentType;
        /**
         * Cleared by setPage on pages where the key has no code. The T9 and language keys use it
         * in getCurrentDrawable to select their disabled look.
         */
        public boolean enable;
        /**
         * Create an empty key with no attributes.
         */
        public Key() {
        }

        /**
         * Create a key with the given top-left coordinate and size.
         *
         * @param keyboard
         *            the keyboard that this key belongs to
         * @param x
         *            the x coordinate of the top-left
         * @param y
         *            the y coordinate of the top-left
         * @param width
         *            key width
         * @param height
         *            key height
         * @param defaultGap
         *            horizontal gap that precedes this key
         */
        public Key(Keyboard keyboard, int x, int y, int width, int height, int defaultGap) {
            // Stores the slot position, then moves x right by the gap, so x is the left edge of
            // the visible key and the gap lies to its left. For example, x 100 with gap 6 gives
            // key.x 106.
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.gap = defaultGap;

            this.keyboard = keyboard;
            this.x += gap;

            validateUpper = validateLower = false;
            multiLine = false;

            showPreview = true;
            // Defaults that attributes can override: no text scale, not split, enabled and showing
            // a preview.
            textScale = 1.0f;
            splitSet = 0;

            this.enable = true;

        }

        /**
         * Applies one XML attribute by name and ignores names it does not know. Edge attributes
         * only OR their flag in and never clear it, and a false value leaves the flags unchanged.
         */
        public void setAttribute(Context context, String name, String value) {

            // Parses the comma-separated codes; the first code is the one the rest of the keyboard
            // checks.
            if (ATTR_CODES.equals(name))
                codes = parseCSV(value);
            else if (ATTR_LABEL.equals(name))
                label = value;
            else if (ATTR_TOP_LABEL.equals(name)) {
                // Setting a top label also makes the key multi-line.
                top_label = value;
                multiLine = true;
            } else if (ATTR_WIDTH.equals(name))
                width = Static.modifyKeyWidth(keyboard.parseDimension(value));
            else if (ATTR_HEIGHT.equals(name))
                height = Static.modifyKeyHeight(keyboard.parseDimension(value));
            else if (ATTR_HGAP.equals(name)) {
                // Replaces the default gap without moving the slot: with x 106 and old gap 6, an
                // hgap of 10 gives x 110.
                x -= gap;
                gap = Static.modifyHGap(keyboard.parseDimension(value));
                x += gap;
            } else if (ATTR_ICON.equals(name)) {
                // Drawable attributes are resolved by name through getIdentifier in this package.
                icon = context.getResources().getDrawable(
                    context.getResources().getIdentifier(
                        value, null, packageName));

            } else if (ATTR_ICON_PREVIEW.equals(name)) {
                iconPreview = context.getResources().getDrawable(
                    context.getResources().getIdentifier(
                        value, null, packageName));
                // Preview drawables are sized to their intrinsic size at load time.
                iconPreview.setBounds(0, 0, iconPreview.getIntrinsicWidth(),
                        iconPreview.getIntrinsicHeight());
            } else if (ATTR_LONGPRESS_PREVIEW.equals(name)) {
                longpressPreview = context.getResources().getDrawable(
                    context.getResources().getIdentifier(
                        value, null, packageName));
                longpressPreview.setBounds(0, 0, longpressPreview
                        .getIntrinsicWidth(), longpressPreview
                            .getIntrinsicHeight());
            } else if (ATTR_SHOW_PREVIEW.equals(name)) {
                showPreview = Boolean.parseBoolean(value);
            } else if (ATTR_STICKY.equals(name)) {
                sticky = Boolean.parseBoolean(value);
            } else if (ATTR_FUNCTION.equals(name)) {
                function = Boolean.parseBoolean(value);
            } else if (ATTR_TEXT_SCALE.equals(name) && value.endsWith("%p")) {
                // Only "%p" values are accepted, and "70%p" becomes 0.7. Any other form of
                // textScale matches no branch and is ignored.
                textScale = Integer.parseInt(value.substring(0, value.length() - 2)) / 100.0f;
            } else if (ATTR_SPLIT_SET.equals(name)) {
                splitSet = Integer.parseInt(value);
            } else if (ATTR_SPLIT_LEFT.equals(name)) {
                // splitLeft and splitRight become true whenever the attribute is present, whatever
                // its value.
                splitLeft = true;
            } else if (ATTR_SPLIT_RIGHT.equals(name)) {
                splitRight = true;
            } else if (ATTR_LEFT_EDGE.equals(name))
                edgeFlags |= Boolean.parseBoolean(value) ? EDGE_LEFT : 0;
            else if (ATTR_RIGHT_EDGE.equals(name))
                edgeFlags |= Boolean.parseBoolean(value) ? EDGE_RIGHT : 0;
            else if (ATTR_TOP_EDGE.equals(name))
                edgeFlags |= Boolean.parseBoolean(value) ? EDGE_TOP : 0;
            else if (ATTR_BOTTOM_EDGE.equals(name))
                edgeFlags |= Boolean.parseBoolean(value) ? EDGE_BOTTOM : 0;
            else if (ATTR_MODIFIER.equals(name))
                modifier = Boolean.parseBoolean(value);
            else if (ATTR_REPEATABLE.equals(name))
                repeatable = Boolean.parseBoolean(value);
            else if (ATTR_POPUP.equals(name)) {
                // Stores the identifier of the named resource; getIdentifier returns 0 when the
                // name is not found.
                popupResId = context.getResources().getIdentifier(
                    value, null, packageName);
            } else if (ATTR_POPUP_CHARS.equals(name))
                popupCharacters = context.getResources().getString(
                    context.getResources().getIdentifier(
                        value, null, packageName));
            else if (ATTR_POPUP_DELAY.equals(name)) {
                // One value sets both the long and the short popup delay.
                popupDelay_L = popupDelay_S = Integer.parseInt(value);
            } else if (ATTR_TEXT.equals(name))
                text = value;
            else if (ATTR_POPUP_ACCENTTYPE.equals(name))
                accentType = Integer.parseInt(value);
            else if (ATTR_POPUP_ALIGNINDEX.equals(name))
                alignIndex = Integer.parseInt(value);
            else if (ATTR_FEEDBACK_BG.equals(name))
                mFeedBackBG = Integer.parseInt(value);
            else if (ATTR_KEYBG.equals(name)) {
                // A per-key background set here takes precedence over the keyboard-wide drawables
                // in getCurrentDrawable.
                mSpecificKeyDrawable = context.getResources().getDrawable(
                    context.getResources().getIdentifier(
                        value, null, packageName));
            } else if (ATTR_SPLITLABEL.equals(name))
                mSplitLabel = Boolean.parseBoolean(value);
            else if (ATTR_KEY_LABLE_OFFSETY.equals(name))
                labelShiftY = Integer.parseInt(value);
            else if (ATTR_GROUP_SET.equals(name))
                mGrouped = Integer.parseInt(value);
        }

        /**
         * Sizes the array from the number of commas, then fills it with Integer.decode, which
         * accepts decimal, 0x or # hexadecimal, and octal with a leading 0. For example, "97,0x41"
         * gives {97, 65}, and an empty string gives an empty array.
         */
        protected int[] parseCSV(String value) {
            int count = 0;
            int lastIndex = 0;
            if (value.length() > 0) {
                count++;
                while ((lastIndex = value.indexOf(",", lastIndex + 1)) > 0) {
                    count++;
                }
            }
            int[] values = new int[count];
            count = 0;
            StringTokenizer st = new StringTokenizer(value, ",");
            while (st.hasMoreTokens()) {
                try {
                    // The index is advanced before decode runs, so a token that fails to parse is
                    // logged and its slot keeps 0.
                    values[count++] = Integer.decode(st.nextToken()).intValue();
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, "Error parsing keycodes " + value);
                }
            }
            return values;
        }

        /**
         * Returns the square of the distance between the center of the key and
         * the given point.
         *
         * @param x
         *            the x-coordinate of the point
         * @param y
         *            the y-coordinate of the point
         * @return the square of the distance of the point from the center of
         *         the key
         */
        public int distFrom(int x, int y) {
            // The center is (x + x + width) / 2. For a key at x 10, width 20, y 0 and height 40,
            // the center is (20, 20), and the point (23, 24) gives 9 + 16 = 25.
            float x_dist = Math.abs((this.x + this.x + width) / 2.0f - x);
            float y_dist = Math.abs((this.y + this.y + height) / 2.0f - y);
            // The squared distance is truncated to int, so fractional parts from odd sizes are
            // dropped.
            return (int) (x_dist * x_dist + y_dist * y_dist);
        }

        /**
         * Returns true if the key's area contains the given point. If the
         * point is within the edges specified by {@link #edgeFlags}, then this
         * will return true.
         *
         * @param x
         *            the x-coordinate of the point to check
         * @param y
         *            the y-coordinate of the point to check
         * @return whether or not the point is contained in this key's area
         */
        public boolean inside(int x, int y) {
            boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
            boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
            boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
            boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;

            // On each side, a point beyond the key is rejected unless that side's edge flag is
            // set, and then it is accepted. The left and right edges are exclusive and inclusive
            // as in Rect.contains.
            boolean result = !(x < this.x && (!leftEdge || x > this.x + width)
                    || x >= this.x + width && (!rightEdge || x < this.x)
                    || y < this.y && (!topEdge || y > this.y + height)
                    || y >= this.y + height && (!bottomEdge || y < this.y));
            // This hit test also updates the page key's on flag. getCurrentDrawable then uses it
            // to pick between the pressed-on and pressed-off backgrounds for that key. For a key
            // at y 100 with height 60, touches at y 130 or above set it on.
            if (result && codes[0] == KEYCODE_PAGE) {
                // the page key is "on" when its upper half is touched
                if (y <= this.y + (height / 2)) {
                    on = true;
                } else {
                    on = false;
                }
            }
            return result;
        }

        /**
         * Returns the plain label as a String, uppercased when the keyboard is shifted and the
         * first code is a letter, followed by fixed replacements chosen by the key's codes.
         * toString drops any spans, so the textScale span does not carry into this result.
         */
        public CharSequence getSingleLineLabel() {
            String res;
            if (label == null) {
                res = null;
            } else {
                boolean alreadyUpperCase;
                // Character.isLetter with an int tests a code point. Negative function-key codes
                // are never letters, so their labels keep their case.
                if (keyboard.mShifted && Character.isLetter(codes[0]) == true) {
                    alreadyUpperCase = true;
                } else {
                    alreadyUpperCase = false;
                }

                res = label.toString();
                Locale lc = Locale.getDefault();

                // With a Turkish default locale, uppercasing switches to English rules, so a
                // lowercase i becomes a plain capital I.
                if (alreadyUpperCase == true) {
                    // ignore the dotted-i when using Turkey as the locale for
                    // uppercase
                    if (lc.getLanguage().compareTo("tr") == 0)
                        lc = new Locale("en");

                    // drop the dotless i when the input language is Turkish
                    // and in uppercase mode
                    if (HTCIMMData.mLanguage == 15) {
                        // Runs before toUpperCase, so the removed character never reaches the
                        // uppercase conversion.
                        res = res.replace(
                                    "\u0131", // dotless i
                                    ""
                               );
                    }

                    // Uses the possibly substituted locale chosen above.
                    res = res.toUpperCase(lc);
                }

                // A key whose second code is 223 has any SS in its label replaced with the sharp
                // s. String.toUpperCase turns a sharp s into SS, so this restores the single
                // character.
                if (codes.length >= 2 && codes[1] == 223) {
                    res = res.replace(
                            "SS",
                            "\u00df" // sharp s
                        );
                } else if (codes.length >= 3 && codes[2] == 305) {
                    res = res.replace(
                            "UII",
                            "UI\u0130" // UI with dotted-I
                        );
                }
                // Extra uppercase handling for a key with the single code 962, and for a four-code
                // key whose last code is 962.
                if (1 == codes.length && 962 == codes[0] && alreadyUpperCase == true) {
                    res = res.replace(
                            "\u03a3", // Sigma
                            "\u0385" // Greek dialytika tonos
                        );
                } else if (4 == codes.length && 962 == codes[3] && alreadyUpperCase == true) {
                    // Keeps only the first three characters of the uppercased label.
                    res = res.substring(0, 3);
                }
            }

            return res;
        }

        /**
         * A key that is not multi-line returns the single-line label. A multi-line key prefers the
         * stored upper or lower label for the current case; otherwise it builds one from the top
         * label. It returns null if the label is null, or if no stored label and no top label
         * exist.
         */
        public CharSequence getMultiLineLabel() {
            CharSequence res;
            if (label == null) {
                res = null;
            } else {
                // getSingleLineLabel always builds a String, so this cast matches its result.
                String singlelineLabel = (String) getSingleLineLabel();
                boolean alreadyUpperCase;
                if (keyboard.mShifted && Character.isLetter(codes[0]) == true) {
                    alreadyUpperCase = true;
                } else {
                    alreadyUpperCase = false;
                }
                if (multiLine == true) {
                    // The stored label is picked by the same shifted-letter test that
                    // getSingleLineLabel uses for uppercasing.
                    res = alreadyUpperCase ? multiLineLabelUpper : multiLineLabelLower;// lowercase
                                                                                       // or
                                                                                       // uppercase
                    if (res == null && top_label != null) {
                        // The spans cover only the top label and its newline, and are set before
                        // the main label is appended. SPAN_EXCLUSIVE_EXCLUSIVE keeps them from
                        // spreading onto the appended text.
                        SpannableStringBuilder SpanText = new SpannableStringBuilder();
                        SpanText.append(top_label);
                        SpanText.append("\n");
                        SpanText.setSpan(popupTopLebelColor, 0, SpanText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// top label
                        SpanText.setSpan(popupTopLebelSize, 0, SpanText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// top label
                        SpanText.append(singlelineLabel);
                        res = SpanText;
                    }
                } else {// single line
                    res = singlelineLabel;
                }
            }
            return res;
        }

        /**
         * Returns the current icon for this key. Checks for the on/off state
         * if this is a toggle key and the current shift/caps state if this is a
         * caps/shift key.
         *
         * @return icon drawable that should be rendered.
         */
        public Drawable getCurrentIconPreview() {
            // Sets the drawable state only for sticky keys; other keys get back the drawable with
            // its state unchanged. multiState takes precedence over on: SHIFT_OFF clears the
            // state, SHIFT_ON sets checkable, and SHIFT_LOCK sets checkable and checked, so a
            // state-list drawable can tell the three apart.
            if (iconPreview == null) {
                return null;
            } else {
                final int[] KEY_STATE_SHIFT_ON = { android.R.attr.state_checkable },
                        KEY_STATE_SHIFT_LOCK = { android.R.attr.state_checkable,
                                android.R.attr.state_checked },
                                KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable,
                                        android.R.attr.state_checked },
                                        KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable },
                                        KEY_STATE_NORMAL = {},
                                        KEY_STATE_SHIFT_OFF = {};

                int[] state = KEY_STATE_NORMAL;

                if (sticky) {
                    // A multiState outside the three SHIFT values, other than -1, leaves the empty
                    // normal state.
                    if (multiState != -1) {
                        switch (multiState) {
                        case SHIFT_OFF:
                            state = KEY_STATE_SHIFT_OFF;
                            break;
                        case SHIFT_ON:
                            state = KEY_STATE_SHIFT_ON;
                            break;
                        case SHIFT_LOCK:
                            state = KEY_STATE_SHIFT_LOCK;
                            break;
                        }
                    } else if (on) {
                        state = KEY_STATE_NORMAL_ON;
                    } else {
                        state = KEY_STATE_NORMAL_OFF;
                    }
                    iconPreview.setState(state);
                }
                return iconPreview;
            }
        }

        /**
         * Same as getCurrentIconPreview, but only on and off are considered, and only for sticky
         * keys.
         */
        public Drawable getCurrentLongpressPreview() {
            if (longpressPreview == null) {
                return null;
            } else {
                final int[]
                        KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable,
                                android.R.attr.state_checked },
                                        KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable },
                                        KEY_STATE_NORMAL = {};

                int[] state = KEY_STATE_NORMAL;

                if (sticky) {
                    if (on) {
                        state = KEY_STATE_NORMAL_ON;
                    } else {
                        state = KEY_STATE_NORMAL_OFF;
                    }
                    longpressPreview.setState(state);
                }
                return longpressPreview;
            }
        }

        /**
         * Returns the current icon for this key. Checks for the on/off state
         * if this is a toggle key and the current shift/caps state if this is a
         * caps/shift key.
         *
         * @return icon drawable that should be rendered.
         */
        public Drawable getCurrentIcon() {
            // Uses the same sticky and multiState mapping as getCurrentIconPreview, applied to the
            // key's own icon.
            if (icon == null) {
                return null;
            } else {
                final int[] KEY_STATE_SHIFT_ON = { android.R.attr.state_checkable },
                        KEY_STATE_SHIFT_LOCK = { android.R.attr.state_checkable,
                                android.R.attr.state_checked },
                                KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable,
                                        android.R.attr.state_checked },
                                        KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable },
                                        KEY_STATE_NORMAL = {},
                                        KEY_STATE_SHIFT_OFF = {};

                int[] state = KEY_STATE_NORMAL;

                if (sticky) {
                    if (multiState != -1) {
                        switch (multiState) {
                        case SHIFT_OFF:
                            state = KEY_STATE_SHIFT_OFF;
                            break;
                        case SHIFT_ON:
                            state = KEY_STATE_SHIFT_ON;
                            break;
                        case SHIFT_LOCK:
                            state = KEY_STATE_SHIFT_LOCK;
                            break;
                        }
                    } else if (on) {
                        state = KEY_STATE_NORMAL_ON;
                    } else {
                        state = KEY_STATE_NORMAL_OFF;
                    }
                    icon.setState(state);
                }
                return icon;
            }
        }

        /**
         * Picks the background by checking in order for T9, language switch, page key, split
         * halves, close and arrow keys, then enter and all other keys. The T9, language, page,
         * split, function and common drawables belong to the keyboard and are shared by all keys,
         * so the state set here holds only until the next key's call. Close and arrow keys return
         * the close background, or the function background when there is none, without changing
         * its state.
         */
        public Drawable getCurrentDrawable() {
            final int[] KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable,
                    android.R.attr.state_checked },
                    KEY_STATE_PRESSED_ON = { android.R.attr.state_pressed,
                            android.R.attr.state_checkable,
                            android.R.attr.state_checked },
                            KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable },
                            KEY_STATE_PRESSED_OFF = { android.R.attr.state_pressed,
                            android.R.attr.state_checkable },
                            KEY_STATE_NORMAL = {},
                            KEY_STATE_PRESSED = { android.R.attr.state_pressed };

            int[] state = KEY_STATE_NORMAL;
            if (codes[0] == KEYCODE_T9 && keyboard.mT9KeyDrawable != null) {
                // A disabled T9 key ignores pressed. It looks pressed only when on, and otherwise
                // uses the empty state.
                if (enable == false) {
                    if (on) {
                        state = KEY_STATE_PRESSED;
                    }
                } else {
                    if (on) {
                        if (pressed) {
                            state = KEY_STATE_PRESSED_ON;
                        } else {
                            state = KEY_STATE_NORMAL_ON;
                        }
                    } else {
                        if (pressed) {
                            state = KEY_STATE_PRESSED_OFF;
                        } else {
                            state = KEY_STATE_NORMAL_OFF;
                        }
                    }
                }
                keyboard.mT9KeyDrawable.setState(state);
                return keyboard.mT9KeyDrawable;
            } else if (codes[0] == KEYCODE_LANG_SWITCH
                    && keyboard.mLangKeyDrawable != null) {
                // The language key follows the same state rules as the T9 key.
                if (enable == false) {
                    if (on) {
                        state = KEY_STATE_PRESSED;
                    }
                } else {
                    if (on) {
                        if (pressed) {
                            state = KEY_STATE_PRESSED_ON;
                        } else {
                            state = KEY_STATE_NORMAL_ON;
                        }
                    } else {
                        if (pressed) {
                            state = KEY_STATE_PRESSED_OFF;
                        } else {
                            state = KEY_STATE_NORMAL_OFF;
                        }
                    }
                }
                keyboard.mLangKeyDrawable.setState(state);

                return keyboard.mLangKeyDrawable;
            } else if (codes[0] == KEYCODE_PAGE
                    && keyboard.mPageKeyDrawable != null) {
                // An unpressed page key always shows the normal-off state. When pressed, on, which
                // inside sets from the touch height, picks the checked variant.
                if (pressed) {
                    if (on) {
                        state = KEY_STATE_PRESSED_ON;
                    } else {
                        state = KEY_STATE_PRESSED_OFF;
                    }
                } else {
                    state = KEY_STATE_NORMAL_OFF;
                }
                keyboard.mPageKeyDrawable.setState(state);

                return keyboard.mPageKeyDrawable;
            } else if ((splitLeft || splitRight)
                    && keyboard.mSplitKeyDrawable != null) {
                // The checked flag tells the two halves apart: left keys use the checked states
                // and right keys the unchecked ones, each with or without pressed.
                if (splitLeft) {
                    if (pressed) {
                        state = KEY_STATE_PRESSED_ON;
                    } else {
                        state = KEY_STATE_NORMAL_ON;
                    }
                } else {
                    if (pressed) {
                        state = KEY_STATE_PRESSED_OFF;
                    } else {
                        state = KEY_STATE_NORMAL_OFF;
                    }
                }
                keyboard.mSplitKeyDrawable.setState(state);

                return keyboard.mSplitKeyDrawable;
            } else if ((codes[0] == KEYCODE_CLOSE_SIP || codes[0] == KEYCODE_ARROW_LEFT
                    || codes[0] == KEYCODE_ARROW_RIGHT
                    || codes[0] == KEYCODE_ARROW_UP || codes[0] == KEYCODE_ARROW_DOWN)) {
                // close and arrow keys share the close key background
                return keyboard.mCloseKeyDrawable != null ? keyboard.mCloseKeyDrawable
                        : keyboard.mFunctionKeyDrawable;
            } else if (codes[0] == 10) { // ENTER Key
                // Enter uses on to choose the checked states. When it is not on, only pressed
                // changes its look.
                if (on) {
                    if (pressed) {
                        state = KEY_STATE_PRESSED_ON;
                    } else {
                        state = KEY_STATE_NORMAL_ON;
                    }
                } else if (pressed) {
                    state = KEY_STATE_PRESSED;
                }
            } else {
                // Other keys only change between pressed and the empty state.
                if (pressed) {
                    state = KEY_STATE_PRESSED;
                }
            }

            // A per-key background wins and is returned without any state change. Otherwise the
            // shared function or common background is used; it must have been set on the keyboard
            // tag, because it is used without a null check.
            if (mSpecificKeyDrawable != null) {
                return mSpecificKeyDrawable;
            } else if (function == true) {
                keyboard.mFunctionKeyDrawable.setState(state);
                return keyboard.mFunctionKeyDrawable;
            } else {
                keyboard.mCommonKeyDrawable.setState(state);
                return keyboard.mCommonKeyDrawable;
            }
        }

    }

}
