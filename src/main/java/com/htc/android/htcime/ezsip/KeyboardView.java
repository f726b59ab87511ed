/*
 * Draws a soft keyboard into an offscreen bitmap and turns touches on it into key presses, key
 * previews, auto-repeat and long-press accent popups. onTouchEvent corrects the raw position, maps
 * it to a key index and drives a Handler whose messages show or remove the preview, repeat the
 * held key and fire the long press; presses and releases are handed to
 * Static.delegateOnKeyDown/Up, while the public onKeyDown/onKeyUp repeat a key, resolve a pending
 * accent choice or call onClick. Drawing is incremental: only keys flagged invalid are repainted
 * into mBuffer, unless fullInvalidate asks for everything. The long-press delay adapts to typing
 * speed through static counters shared by every instance, and a held delete can escalate from
 * characters to whole words. The keyboard, its key array and the service and data fields are
 * dereferenced without checks, so they must be set before drawing or touch handling.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.XT9IME;
import com.htc.android.htcime.ezsip.common.AccentWindow;
import com.htc.android.htcime.util.ModelUtil;
import com.htc.android.htcime.util.SIPUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import melbelio.ime.Static;

public class KeyboardView extends View {

    protected static final boolean DUMPLOG = false;

    /**
     * Index meaning no key; returned by the hit tests and passed to showPreview to hide the
     * preview.
     */
    public static final int NOT_A_KEY = -1;
    protected static final String TAG = "KeyboardView";
    protected static final int JUMP_UP = 0;

    /**
     * Service and shared data objects; both start null and are dereferenced by drawing, touch
     * handling and key sending, so they must be assigned before this view is used.
     */
    protected HTCIMEService mHTCIMM = null;
    protected HTCIMMData mHTCIMMData = null;
    /**
     * Key whose preview is currently shown; showPreview compares it with the new index to decide
     * whether anything has to change.
     */
    protected int mCurrentKeyIndex = NOT_A_KEY;
    /**
     * Drawable resource ids for the press feedback overlay, filled by loadFeedbackBG; -1 until
     * then.
     */
    protected int mDefaultFeedBackBG = -1;
    protected int mDefaultFeedBackFunctionBG = -1;
    protected FrameLayout mPreviewFrame;
    private KeyboardViewListener mListener;
    protected ImageView mPreviewIcon;
    protected View mFeedBack;
    /**
     * Layout params of mFeedBack inside mPreviewFrame; showKey resizes and repositions them for
     * each key and reapplies them with updateViewLayout.
     */
    FrameLayout.LayoutParams mFeedBackSource;
    /**
     * Preview geometry read from orientation-dependent resources in initPreview, plus the display
     * width that showKey uses to keep the popup on screen.
     */
    int mPreviewBtnDist;
    int mPreviewHeight;
    int mScreenWidth;
    /**
     * Accent popup, created on the first long press of a key that has popup characters and reused
     * afterwards.
     */
    protected AccentWindow mAccentWindow = null;
    protected boolean mAccentMode = false;
    protected boolean mAddWordFlag = false;

    private boolean mPreviewCentered = false;
    private boolean mShowPreview = true;

    protected boolean mShowTouchPoints = false;
    /**
     * Key under the finger for the current gesture; on release it may be replaced by the key the
     * finger stayed on longer.
     */
    protected int mCurrentKey = NOT_A_KEY;
    /**
     * Filled with NOT_A_KEY on every release.
     */
    protected int[] mKeyIndices = new int[12];
    public Keyboard mKeyboard;
    public Keyboard.Key[] mKeys;
    protected GestureDetector mGestureDetector;
    /**
     * Key being auto-repeated by MSG_REPEAT; repeatKey indexes mKeys with it, so it must be a
     * valid index while repeat messages are pending.
     */
    protected int mRepeatKeyIndex = NOT_A_KEY;
    /**
     * Base ids OR'ed with a key index or character before sending to the service; repeatKey and
     * handleAccent choose their code paths by comparing these with 0 and 0xF000000.
     */
    protected int mSIP_ID = 0x1000000;
    protected int mSIP_LP_ID = 0x4000000;
    protected int mPreviewOffset;
    private int mPopupPreviewX;
    private int mPopupPreviewY;
    protected boolean mEnlargeLowercase;
    protected AudioManager mAudioManager;

    protected Vibrator mVibrator;
    protected long[] mVibratePattern = {1, 20};

    private int mPopupOffsetX;
    private int mPopupOffsetY;

    /**
     * Loaded from resources by loadConstant in every constructor, so all instances share the
     * values of the most recently constructed view.
     */
    protected static float sLOWER_CASE_INCREASE;
    protected static float sVerticalOffsetA;
    protected static float sVerticalOffsetB;

    protected static int mAccentWordIndex = 0;
    protected static int mAccentButtonIndex = 0;
    /**
     * Distances parallel to the allKeys array in getKeyIndices, kept in ascending order; reset to
     * Integer.MAX_VALUE on each call.
     */
    private int[] mDistances = new int[MAX_NEARBY_KEYS];
    protected int[] mOffsetInWindow;
    /**
     * Per-event scratch state written at the start of onTouchEvent and read by moveThreshold and
     * the action branches.
     */
    protected int touchX, touchY;
    protected long eventTime;
    protected int action, keyIndex;
    protected float pressure;
    protected int[] eventXY = new int[2];
    /**
     * Squared-distance limit for ignoring small first moves; only consulted when
     * softThresholdCheck is true, that is when no touch driver device is configured.
     */
    protected int touchThresold = 0;
    protected boolean softThresholdCheck = false;

    /**
     * Limits for the held-delete shortcut in repeatKey: on the fifth auto-repeat with at least ten
     * characters in the edited word, the whole word is cleared by one event.
     */
    protected final int MAX_AP_CLEAR = 5;
    protected final int MAX_AP_REMAINDER = 10;
    /**
     * Set when that bulk clear fires, so the next repeat waits REPEAT_WAIT_DEL_WRD instead of the
     * normal interval; the handler clears it again.
     */
    protected boolean mAutoPressDelCan = false;

    /**
     * Timer for every delayed action of a gesture; onTouchEvent, showPreview, showKey and closing
     * post and remove these messages, so their ordering decides when previews disappear and
     * repeats stop.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    showKey(msg.arg1);
                    break;
                case MSG_REMOVE_PREVIEW:
                    mPreviewFrame.setVisibility(View.GONE);
                    break;
                // Re-posts itself after each repeat, so repeating goes on until ACTION_UP, a key
                // change during MOVE, a detected gesture or closing removes MSG_REPEAT.
                case MSG_REPEAT:
                    if (repeatKey()) {
                        Message repeat = Message.obtain(this, MSG_REPEAT);
                        // Delay choice: 300 ms right after a whole-word clear, 400 ms per step in
                        // word-delete mode, otherwise REPEAT_INTERVAL.
                        if (mAutoPressDelCan) {
                            mAutoPressDelCan = false;
                            sendMessageDelayed(repeat, REPEAT_WAIT_DEL_WRD);
                        } else if (mDelWordMode) {
                            sendMessageDelayed(repeat, DELWORDDELAY);
                        } else {
                            sendMessageDelayed(repeat, REPEAT_INTERVAL);
                        }
                    }
                    break;
                // The MotionEvent captured at ACTION_DOWN, or at the last key change during MOVE,
                // travels in msg.obj; Static.disableSwipe runs before the popup logic.
                case MSG_LONGPRESS: {
                    MotionEvent event = (MotionEvent) msg.obj;
                    Static.disableSwipe();
                    openPopupIfRequired(event);
                    break;
                }
                // Sends both halves OR'ed into one id, with -1 coordinates instead of a touch
                // position.
                case MSG_DO_PREDICT:
                    sendKeyEvent(msg.arg1 | msg.arg2, -1, -1);
                    break;
                // Posted 64 ms after the finger leaves every key; hides the feedback overlay and
                // the preview frame but leaves the popup window open for a later showKey.
                case MSG_REMOVE_FEEDBACK:
                    mFeedBack.setVisibility(View.GONE);
                    mPreviewFrame.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chooses the press-feedback drawables: a keyboard-specific id wins when it is not -1,
     * otherwise a landscape or portrait default follows the current configuration. Within this
     * class it runs from initPreview, where mKeyboard can still be null, and then the defaults are
     * used.
     */
    protected void loadFeedbackBG(Context context) {
        Resources res = context.getResources();
        if ((mKeyboard != null) && (mKeyboard.mSipFeedbackBG != -1)) {
            mDefaultFeedBackBG = mKeyboard.mSipFeedbackBG;
        } else {
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mDefaultFeedBackBG = R.drawable.button_feedback_land;
            } else {
                mDefaultFeedBackBG = R.drawable.button_feedback;
            }
        }

        if ((mKeyboard != null) && (mKeyboard.mSipFuncFeedbackBG != -1)) {
            mDefaultFeedBackFunctionBG = mKeyboard.mSipFuncFeedbackBG;
        } else {
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mDefaultFeedBackFunctionBG = R.drawable.button_feedback_land_function;
            } else {
                mDefaultFeedBackFunctionBG = R.drawable.button_feedback_function;
            }
        }

    }

    /**
     * Per-gesture flags kept across touch events; resetState restores the gesture flags but leaves
     * mLastDownBtnIndex and mLastQPTime untouched.
     */
    protected class EventKeeper {
        public int mLastDownBtnIndex = 255;
        public boolean mMultitouchHappened = false;
        public boolean mFirstMove = true;
        public boolean mIsFingerMoved = false;
        public boolean mShiftCehck = true;

        public boolean mLastSendKey = false;
        public long mLastQPTime = 0;

        public boolean mDoFuncKey = true;

        void resetState() {
            mMultitouchHappened = false;
            mFirstMove = true;
            mIsFingerMoved = false;
            mShiftCehck = true;
            mDoFuncKey = true;
            mLastSendKey = false;
        }
    };

    /**
     * Switches touch sensitivity for accent selection: with a soft check it swaps touchThresold
     * between the accent and general resource values, otherwise it writes a threshold string to
     * the touch driver device, 10 in accent mode and 30 outside it.
     */
    protected void setAccentMode(boolean enable) {
        mAccentMode = enable;
        if (softThresholdCheck) {
            if (mAccentMode) {
                touchThresold = sAccent_touchThresold;
            } else {
                touchThresold = sGeneral_touchThresold;
            }
        } else {
            if (mAccentMode) {
                SIPUtils.writeTouchThreshold("10", HTCIMMData.mTouchDriverDev);
            } else {
                SIPUtils.writeTouchThreshold("30", HTCIMMData.mTouchDriverDev);
            }
        }
    };

    /**
     * Accent mode only counts while the soft keyboard is in use; with the hardware keyboard flag
     * set this reads false even when mAccentMode is true.
     */
    protected boolean getAccentMode() {
        return mAccentMode && !mHTCIMMData.mbUseHWkeyboard;
    }

    protected boolean isAlphabet(Keyboard.Key key) {
        return Character.isLetter(key.codes[0]);
    }

    /**
     * Hides the keyboard view first, then starts the settings activity in a new task, passing
     * orientation 1 when mOrientation is 0 and 2 otherwise.
     */
    protected void launchSettings() {
        mHTCIMM.mHTCIMMView.hideIMMView();
        Intent intent = new Intent();
        intent.setClassName("melbelio.ime", "melbelio.ime.HTCIMESettings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromMenu", true);
        intent.putExtra("orientation", mHTCIMMData.mOrientation == 0 ? 1 : 2);
        mHTCIMM.getBaseContext().startActivity(intent);
    }

    /**
     * Sliding state for the current gesture: the previous key, the point where the finger was when
     * it left that key, and how long it stayed on each key; ACTION_UP uses these to decide which
     * key was meant.
     */
    protected boolean mLastKeyShowPreview;
    protected int mLastKey;
    protected int mLastCodeX;
    protected int mLastCodeY;
    protected int mLastX;
    protected int mLastY;
    protected int mStartX;
    protected int mStartY;
    protected long mLastKeyTime;
    protected long mCurrentKeyTime;
    protected long mLastMoveTime;
    protected long mDownTime;
    protected long mLastVibrateTime;
    protected EventKeeper mLastEventState;

    protected boolean mProximityCorrectOn;

    protected Paint mPaint;
    /**
     * Reused for every key to receive its background padding in onBufferDraw.
     */
    protected Rect mPadding;

    /**
     * View the preview popup is anchored to; this view unless setPopupParent replaces it.
     */
    protected View mPopupParent;
    protected PopupWindow mPreviewPopup;
    protected TextView mPreviewText;

    /**
     * Counts held-delete repeats while a word is being edited; reset on each ACTION_DOWN.
     */
    protected int mAutoPressCount = 0;

    /**
     * True once a long press fired on a key without popup characters; showPreview then refreshes
     * the same key so its long-press preview appears.
     */
    protected boolean mLongPress;

    /**
     * Offscreen copy of the keyboard; dropped on size change, keyboard change and closing, and
     * recreated at the view size by onBufferDraw.
     */
    protected Bitmap mBuffer;
    protected Canvas mCanvas;

    /**
     * Long-press-delay tuning shared by all instances: a ring of the last five intervals between
     * releases, the start time of the current interval, and whether the short delay is active.
     */
    protected static long[] sLPD_time_cost = new long[KeyboardView.LPD_AMOUNT_OF_TAP_TO_PROBE];
    protected static int sLPD_time_cost_idx = 0;
    protected static long sLPD_clock_s;
    protected static long sLPD_clock_e;
    protected static boolean sLPD_isShortDelay = false;
    protected static boolean sLPD_isLongPress = false;

    protected int mShiftState;

    protected static final int LONGPRESS_DELAY_L = 750;
    protected static final int LONGPRESS_DELAY_S = 500;

    protected static final int MSG_SHOW_PREVIEW = 1;
    protected static final int MSG_REMOVE_PREVIEW = 2;
    protected static final int MSG_REPEAT = 3;
    protected static final int MSG_LONGPRESS = 4;
    protected static final int MSG_DO_PREDICT = 5;
    protected static final int MSG_REMOVE_FEEDBACK = 6;

    /**
     * Five intervals totalling under 2500 ms select the short long-press delay; five taps 400 ms
     * apart total 2000 ms and qualify.
     */
    protected static final int LPD_TIME_THRESHOLD = 2500;
    protected static final int LPD_AMOUNT_OF_TAP_TO_PROBE = 5;

    private static final int DELAY_AFTER_PREVIEW = 175;
    private static final int DELAY_BEFORE_PREVIEW = 120;

    protected static final int PREDICT_DELAY = 100;
    protected static final int MIN_PREDICT_DELAY = 100;

    protected static final int REPEAT_INTERVAL = 50; // ~20 keys per second
    /**
     * A held repeatable key starts repeating 400 ms after ACTION_DOWN.
     */
    protected static final int REPEAT_START_DELAY = 400;
    protected static final int REPEAT_WAIT_DEL_WRD = 300;

    private static int MAX_NEARBY_KEYS = 12;

    /**
     * Accent and general soft thresholds from resources; touchThresold starts at the general
     * value.
     */
    private static int sAccent_touchThresold = 0;
    private static int sGeneral_touchThresold = 0;

    Long PT_start, PT_end;

    /**
     * Listener for virtual keyboard events.
     */
    public interface KeyboardViewListener {

        void onKey(int primaryCode, int[] keyCodes);

        void swipeRight();

        void swipeLeft();
    }

    /**
     * Constants are loaded before the preview popup is built and the paint is set up.
     * softThresholdCheck is fixed here: a negative touch driver device means thresholds are
     * applied in software by isUnderTouchThreshold rather than written to the driver.
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadConstant(context);
        mProximityCorrectOn = true;

        initPreview(context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPadding = new Rect(0, 0, 0, 0);
        mLastEventState = new EventKeeper();
        super.setDrawingCacheEnabled(true);
        super.setWillNotCacheDrawing(false);
        softThresholdCheck = ((HTCIMMData.mTouchDriverDev < 0) ? true : false);
    }

    /**
     * Builds the preview popup: a FrameLayout holding a text view and an icon view, both left out
     * when Static.disablePreview is set, plus the feedback overlay, which is always added. A popup
     * still showing is dismissed first, because mPreviewPopup is replaced and the old window could
     * no longer be reached.
     */
    public void initPreview(Context context) {
        previewDismiss();
        Resources res = context.getResources();
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPreviewHeight = res.getInteger(R.integer.preview_bg_height_land);
            mPreviewBtnDist = res.getInteger(R.integer.preview_btn_dist_land);
        } else {
            mPreviewHeight = res.getInteger(R.integer.preview_bg_height);
            mPreviewBtnDist = res.getInteger(R.integer.preview_btn_dist);
        }

        // The display width, not the view width, is used because showKey clamps the popup in
        // window coordinates.
        mScreenWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreviewPopup = new PopupWindow(context);
        mPreviewFrame = new FrameLayout(context);
        mPreviewText = (TextView) inflate.inflate(R.layout.preview, null);
        mPreviewText.setBackgroundResource(R.drawable.accent_bg);
        mPreviewIcon = new ImageView(mContext);
        mPreviewIcon.setScaleType(ImageView.ScaleType.CENTER);
        mPreviewIcon.setBackgroundResource(R.drawable.accent_bg);

        mFeedBack = new View(mContext);
        mFeedBackSource = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        mFeedBackSource.gravity = Gravity.NO_GRAVITY;

        if (!Static.disablePreview) {
            mPreviewFrame.addView(mPreviewText, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, mPreviewHeight));

            mPreviewFrame.addView(mPreviewIcon, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, mPreviewHeight));
        }

        mPreviewFrame.addView(mFeedBack, mFeedBackSource);

        mPreviewPopup.setContentView(mPreviewFrame);
        // No background, not touchable and unclipped, so the popup can extend above the keyboard
        // and does not take touches from this view.
        mPreviewPopup.setBackgroundDrawable(null);
        mPreviewPopup.setTouchable(false);
        mPreviewPopup.setClippingEnabled(false);

        mPopupParent = this;

        loadFeedbackBG(context);
    }

    /**
     * Copies the resource integers and dimensions into the static tuning fields and resets
     * touchThresold to the general threshold.
     */
    void loadConstant(Context context) {
        Resources res = context.getResources();
        sVERTICAL_CORRECTION = res.getInteger(R.integer.KV_VERTICAL_CORRECTION);
        sNEAR_THRESHOLD = res.getInteger(R.integer.KV_NEAR_THRESHOLD);
        sPOPUP_ENLARGE_BOARDER = res.getInteger(R.integer.KV_POPUP_ENLARGE_BOARDER);
        sAccent_touchThresold = res.getInteger(R.integer.KV_Accent_touchThresold);
        touchThresold =
                sGeneral_touchThresold = res.getInteger(R.integer.KV_General_touchThresold);

        sLOWER_CASE_INCREASE =
                res.getDimension(R.dimen.KV_LOWER_CASE_INCREASE);
        sVerticalOffsetA =
                res.getDimension(R.dimen.KV_VerticalOffsetA);
        sVerticalOffsetB =
                res.getDimension(R.dimen.KV_VerticalOffsetB);

    }

    protected static int sVERTICAL_CORRECTION;
    static int sNEAR_THRESHOLD;
    private static int sPOPUP_ENLARGE_BOARDER;

    /**
     * Empties the typing-speed ring, so the long delay stays in force until five new intervals
     * have been measured.
     */
    protected void init_lpd_data() {
        sLPD_clock_s = 0;
        for (int i = 0; i < LPD_AMOUNT_OF_TAP_TO_PROBE; ++i) {
            sLPD_time_cost[i] = 0L;
        }
        sLPD_time_cost_idx = 0;
        sLPD_isShortDelay = false;
    }

    public void setListener(KeyboardViewListener listener) {
        mListener = listener;
    }

    /**
     * Hides any preview of the old keyboard, copies the key list into the mKeys array (later list
     * changes are not reflected there), drops the bitmap so it is rebuilt at the new size, and
     * forces a full redraw.
     */
    public void setKeyboard(Keyboard keyboard) {
        if (mKeyboard != null) {
            showPreview(NOT_A_KEY, true); // Hide any preview
        }
        mKeyboard = keyboard;
        List<Keyboard.Key> keys = mKeyboard.getKeys();
        mKeys = keys.toArray(new Keyboard.Key[keys.size()]);
        requestLayout();
        if (mBuffer != null) {
            mBuffer.recycle();
        }
        mBuffer = null;
        invalidateAll();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * Applies capMode only when it differs on a keyboard that has a shift key, or when forceSync
     * is set. Every state other than shiftState.shift marks the keyboard shifted, so 2, 3 and 4
     * all draw upper-case labels; the shift and caps keys receive the raw state, and the service
     * gets the state OR'ed into its event id.
     */
    public void setIMECapMode(int capMode, boolean forceSync) {
        // Sync when the state changed on a SIP with a shift key, or when forced
        if (!((mShiftState != capMode && mKeyboard != null
                && mKeyboard.getShiftKeyIndex() != KeyboardView.NOT_A_KEY) || forceSync)) {
            return;
        }

        mShiftState = capMode;
        mKeyboard.setShifted(mShiftState != shiftState.shift);
        mKeyboard.mShiftKey.setStatus(mShiftState);
        if (mKeyboard.mCapsKey != null) {
            mKeyboard.mCapsKey.setStatus(mShiftState);
        }
        invalidateAll();
        mHTCIMM.sendInternalKeyEvent(0x7010000 | mShiftState);
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        mShowPreview = previewEnabled;
    }

    public void setPopupParent(View v) {
        mPopupParent = v;
    }

    public void setPopupOffset(int x, int y) {
        previewDismiss();
        mPopupOffsetX = x;
        mPopupOffsetY = y;
    }

    /**
     * Upper-cases the whole label when shifted and its first character is lower case, leaving
     * smiley labels alone; for example "qu" becomes "QU" while "Qu" is returned unchanged.
     */
    protected CharSequence adjustCase(CharSequence label) {
        if (mKeyboard.isShifted() && label != null && Character.isLowerCase(label.charAt(0))
                && !Static.isSmiley(label)) {
            // On some protocol; LANG_TR is not equal in getLanguage() and
            // getDefault(), therefore the toUpperCase() must be tuned!!
            if (Locale.getDefault().getLanguage().compareTo("tr") == 0) {
                // Under a Turkish default locale plain toUpperCase maps i to a dotted capital I,
                // so the English locale is used instead.
                label = label.toString().toUpperCase(new Locale("en"));

            } else {
                label = label.toString().toUpperCase();
            }
        }
        return label;
    }

    /**
     * Width is the keyboard minimum plus horizontal padding, replaced by the offered width when
     * that is less than the result plus 10; for example minimum 480, no padding and 485 offered
     * gives 485. Height is always the keyboard height plus vertical padding, whatever the spec
     * says, and Static.getViewWidth has the last word on width.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Round up a little
        if (mKeyboard == null) {
            setMeasuredDimension(mPaddingLeft + mPaddingRight, mPaddingTop + mPaddingBottom);
        } else {
            // consider padding at left and right
            int width = mKeyboard.getMinWidth() + mPaddingLeft + mPaddingRight;
            if (MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            int height = mKeyboard.getHeight() + mPaddingTop + mPaddingBottom;

            width = Static.getViewWidth(width);

            setMeasuredDimension(width, height);
        }
    }

    /**
     * The buffer must match the view size, so it is discarded here and rebuilt on the next draw.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBuffer != null) {
            mBuffer.recycle();
        }
        mBuffer = null;
    }

    /**
     * Nothing is drawn while the hardware keyboard is in use. Otherwise the buffer is refreshed
     * only when a full redraw is pending or it does not exist, then copied to the screen in one
     * bitmap draw.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mHTCIMMData.mbUseHWkeyboard == false) {
            if (mKeyboard.fullInvalidate || mBuffer == null) {
                onBufferDraw();
            }
            canvas.drawBitmap(mBuffer, 0, 0, null);
        }
    }

    /**
     * Repaints keys into mBuffer: with fullInvalidate the whole background and every key,
     * otherwise only keys whose validate flag is cleared. Each key is drawn with the canvas
     * translated to its origin and translated back afterwards, so the translations must stay
     * paired. fullInvalidate is cleared at the end, which is why invalidateAll sets it before
     * calling invalidate.
     */
    protected void onBufferDraw() {
        final Paint paint = mPaint;
        final Rect padding = mPadding;
        final boolean isUpper = mKeyboard.isShifted();
        paint.setAlpha(255);
        Bitmap kbBG = null;
        if (mKeyboard.getBackground() != null) {
            // The keyboard background is expected to be a BitmapDrawable; any other drawable type
            // fails this cast.
            kbBG = ((BitmapDrawable) mKeyboard.getBackground()).getBitmap();
        }
        // A new buffer starts empty, so creating one forces a full repaint.
        if (mBuffer == null) {
            mBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBuffer);
            mKeyboard.fullInvalidate = true;
            // it should call after recreate mCanvas, do not move to constructor
            ModelUtil.setCanvasDensity(mCanvas);
        }
        Canvas canvas = mCanvas;
        final int descent = (int) paint.descent();
        if ((kbBG != null) && (mKeyboard.fullInvalidate)) {
            canvas.drawBitmap(kbBG, null,
                    Static.getBackgroundRect(mKeyboard.getDimension()), null);
        }
        final int keyCount = mKeys.length;
        for (int i = 0; i < keyCount; i++) {
            final Keyboard.Key key = mKeys[i];

            // if pressed or unpressed is different
            // re-draw it
            if ((!key.isValidate()) || mKeyboard.fullInvalidate) {
                Drawable keyBackground = key.getCurrentDrawable();
                if (key.pressed) {
                    canvas.translate(0, 0);
                }
                Rect bounds = keyBackground.getBounds();
                // Background bounds are reset only when the key size differs from them.
                if (key.width != bounds.right ||
                        key.height != bounds.bottom) {
                    keyBackground.setBounds(0, 0, key.width, key.height);
                }
                canvas.translate(key.x, key.y);
                if ((kbBG != null) && (!mKeyboard.fullInvalidate)) {
                    // On a partial repaint the key's own rectangle of the keyboard background
                    // (key.pos) is copied over it first so the previous look is erased; a full
                    // repaint skips this because the whole background was just drawn.
                    canvas.drawBitmap(kbBG, key.pos, bounds, paint);
                }
                keyBackground.draw(canvas);

                keyBackground.getPadding(padding);
                int labelTop = 0;
                // Two-line keys draw a blue top label first; labelTop is then recomputed so the
                // main label or icon sits below it.
                if (key.multiLine && (key.top_label != null)) {
                    String topLabel = key.top_label.toString();
                    int top_level_size = mKeyboard.mDefaultTopLevelTextSize;
                    labelTop = (int) (top_level_size * sVerticalOffsetA) + mKeyboard.mDefaultKeyTextYOffset;

                    paint.setTextSize(top_level_size);
                    paint.setColor(Color.BLUE);
                    canvas.drawText(topLabel, (key.width + padding.left - padding.right) / 2,
                            (key.height + padding.top - padding.bottom +
                                    paint.getTextSize() - paint.descent())
                                    / 2f -
                                    labelTop - 6, paint);
                    labelTop = (int) (top_level_size * sVerticalOffsetB) + mKeyboard.mDefaultTopLevelTextYOffset;
                }
                String label = key.label == null ? null : adjustCase(key.label).toString();
                if (key.icon != null) {
                    Drawable icon = key.getCurrentIcon();
                    // The icon is centred in the padded key area; a 60 px key with 4 px padding on
                    // each side and a 32 px icon gives drawableX = (60 + 4 - 4 - 32) / 2 = 14.
                    // labelTop moves it down on two-line keys.
                    final int drawableX =
                            (key.width + padding.left - padding.right - icon
                                    .getIntrinsicWidth()) / 2;
                    final int drawableY =
                            (key.height - padding.top - padding.bottom - icon
                                    .getIntrinsicHeight()) / 2 +
                                    padding.top + labelTop;
                    canvas.translate(drawableX, drawableY);
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    // disabled keys are drawn translucent
                    if (!key.enable) {
                        icon.setAlpha(0);
                        icon.setAlpha(85);
                    } else {
                        icon.setAlpha(255);
                    }
                    icon.draw(canvas);
                    canvas.translate(-drawableX, -drawableY);
                } else if (label != null) {

                    float text_size = mKeyboard.mDefaultKeyTextSize;
                    // Unshifted letters may grow by sLOWER_CASE_INCREASE, but a key with its own
                    // textScale overrides that with the scale times the default size.
                    if (mEnlargeLowercase && (!isUpper) && Character.isLetter(key.codes[0])) {
                        text_size +=
                                sLOWER_CASE_INCREASE;
                    }
                    if (key.textScale != 1.0f) {
                        text_size = key.textScale * mKeyboard.mDefaultKeyTextSize;
                    }
                    paint.setTextSize(text_size);
                    // Disabled keys use alpha 0x55, about a third of full opacity; function and
                    // character keys take different colours.
                    if (!key.enable) {
                        if (key.function == true) {
                            paint.setColor(0x55FFFFFF);
                        } else {
                            paint.setColor(0x55000000);
                        }
                    } else {
                        if (key.function == true) {
                            paint.setColor(0xFF000099);
                        } else {
                            paint.setColor(0xFF3366FF);
                        }
                    }

                    float label_width = paint.measureText(label);
                    float label_area = key.width - padding.left - padding.right;
                    // Labels wider than the padded key are squeezed; an 80 px label in a 60 px
                    // area gets scaleX 0.75. The scale is reset to 1 after drawing so it does not
                    // carry over to the next key.
                    if (label_width > label_area) {
                        paint.setTextScaleX(label_area / label_width);
                    }
                    canvas.drawText(label, (key.width + padding.left - padding.right) / 2,

                    (key.height + padding.top - padding.bottom +
                            paint.getTextSize() - paint.descent()) / 2f +
                            labelTop + key.labelShiftY, paint);
                    paint.setTextScaleX(1.0f);
                }

                canvas.translate(-key.x, -key.y);
                if (key.pressed) {
                    canvas.translate(0, 0);
                }
                // mark as validate
                key.setValidate(true);
            }

        }

        // Debug overlay of the gesture: start point, last point, the line between them and its
        // midpoint.
        if (mShowTouchPoints) {
            paint.setAlpha(128);
            paint.setColor(0xFFFF0000);
            canvas.drawCircle(mStartX, mStartY, 3, paint);
            canvas.drawLine(mStartX, mStartY, mLastX, mLastY, paint);
            paint.setColor(0xFF0000FF);
            canvas.drawCircle(mLastX, mLastY, 3, paint);
            paint.setColor(0xFF00FF00);
            canvas.drawCircle((mStartX + mLastX) / 2, (mStartY + mLastY) / 2, 2, paint);
        }
        mKeyboard.fullInvalidate = false;
    }

    /**
     * Picks a sound index from the key code: 3 for 32 (space), 2 for -5, 1 for 10 (newline) and 0
     * for any other code.
     */
    public void playKeyClick(int primaryCode) {
        int sound = 0;
        switch (primaryCode) {
            case 32:
                sound = 3;
                break;
            case -5:
                sound = 2;
                break;
            case 10:
                sound = 1;
                break;
        }
        SIPUtils.playSoundEffect(mHTCIMM.getAudioService(), sound);
    }

    /**
     * Plays mVibratePattern through the shared helper; onKeyUp calls it when the shared data's
     * mVibrateKeyUp flag is set.
     */
    public void VibrationEffect() {
        SIPUtils.playVibrationEffect(mVibrator, mVibratePattern);
    }

    /**
     * Hit test with neighbours: an enabled key containing the point wins at once. Otherwise a
     * point inside a disabled key yields NOT_A_KEY, and enabled keys whose first code is above 32
     * and that lie within sNEAR_THRESHOLD are considered, the nearest becoming the result. When
     * allKeys is given, their codes are inserted into it in order of distance, with mDistances
     * holding the matching distances.
     */
    protected int getKeyIndices(int x, int y, int[] allKeys) {
        int primaryIndex = NOT_A_KEY;
        int closestKey = NOT_A_KEY;
        int closestKeyDist = sNEAR_THRESHOLD + 1;
        final Keyboard.Key[] keys = mKeys;
        Arrays.fill(mDistances, Integer.MAX_VALUE);
        int keyCount = keys.length;
        for (int i = 0; i < keyCount; i++) {
            Keyboard.Key key = keys[i];
            boolean isInside = key.inside(x, y);
            if (isInside && key.enable) {
                primaryIndex = i;
                break;
            }
        }
        if (primaryIndex != NOT_A_KEY) {
            return primaryIndex;
        }

        for (int i = 0; i < keyCount; i++) {
            Keyboard.Key key = keys[i];
            // a touch on a disabled key selects nothing
            boolean isInside = key.inside(x, y);
            if (isInside && !key.enable) {
                return NOT_A_KEY;
            }
            int dist = 0;
            // Because && binds tighter than ||, this reads as (proximity on and nearer than
            // sNEAR_THRESHOLD) or inside; dist stays 0 when proximity correction is off.
            if (mProximityCorrectOn
                    && (dist = key.distFrom(x, y)) < sNEAR_THRESHOLD || isInside) {
                if (key.enable && key.codes[0] > 32) {
                    // Find insertion point
                    final int nCodes = key.codes.length;
                    if (dist < closestKeyDist) {
                        closestKeyDist = dist;
                        closestKey = i;
                    }

                    if (allKeys == null)
                        continue;

                    // Insertion step: finds the first slot with a larger distance, shifts both
                    // arrays right by nCodes (entries pushed past the end are dropped) and writes
                    // the key's codes there. With distances [5, 20, MAX, ...], a one-code key at
                    // 12 goes into slot 1, giving [5, 12, 20, ...].
                    for (int j = 0; j < mDistances.length; j++) {
                        if (mDistances[j] > dist) {
                            // Make space for nCodes codes
                            System.arraycopy(mDistances, j, mDistances, j + nCodes,
                                    mDistances.length - j - nCodes);
                            System.arraycopy(allKeys, j, allKeys, j + nCodes,
                                    allKeys.length - j - nCodes);
                            for (int c = 0; c < nCodes; c++) {
                                allKeys[j + c] = key.codes[c];
                                mDistances[j + c] = dist;
                            }
                            break;
                        }
                    }
                }
            }

            if (isInside) {
                primaryIndex = i;
            }
        }
        if (primaryIndex == NOT_A_KEY) {
            primaryIndex = closestKey;
        }

        return primaryIndex;
    }

    /**
     * Hit test used by onTouchEvent: a key containing the point decides alone, returning its index
     * if enabled and NOT_A_KEY if disabled; otherwise the nearest enabled key strictly closer than
     * sNEAR_THRESHOLD, or NOT_A_KEY. allKeys is not read. With a threshold of 20 and enabled keys
     * 8 and 15 px away, the 8 px key is returned.
     */
    protected int getKeyIndicesClosest(int x, int y, int[] allKeys) {
        int primaryIndex = NOT_A_KEY;
        int closestKey = NOT_A_KEY;
        int closestKeyDist = sNEAR_THRESHOLD + 1;
        final Keyboard.Key[] keys = mKeys;

        int keyCount = keys.length;
        // check button area first
        for (int i = 0; i < keyCount; i++) {
            Keyboard.Key key = keys[i];
            boolean isInside = key.inside(x, y);
            if (isInside) {
                return key.enable ? i : NOT_A_KEY;
            }
        }

        // then check nearby areas
        for (int i = 0; i < keyCount; i++) {
            Keyboard.Key key = keys[i];
            if (key.enable) {
                int dist = key.distFrom(x, y);
                if (dist < sNEAR_THRESHOLD && dist < closestKeyDist) {
                    closestKeyDist = dist;
                    closestKey = i;
                }
            }
        }
        return closestKey != NOT_A_KEY ? closestKey : primaryIndex;
    }

    /**
     * Moves the preview to keyIndex, or hides it for NOT_A_KEY, only when the index changed and
     * previews are enabled; on an unchanged key it refreshes only during a long press with the
     * frame visible. Hiding goes through MSG_REMOVE_FEEDBACK and MSG_REMOVE_PREVIEW 64 ms later,
     * and showKey removes those messages, so a showKey within 64 ms keeps the preview up.
     */
    protected void showPreview(int keyIndex, boolean releaseKey) {
        if (mHTCIMMData.mbUseHWkeyboard) return;

        int oldKeyIndex = mCurrentKeyIndex;
        PopupWindow previewPopup = mPreviewPopup;
        mCurrentKeyIndex = keyIndex;

        if (oldKeyIndex != mCurrentKeyIndex && mShowPreview) {
            mHandler.removeMessages(MSG_SHOW_PREVIEW);
            if (previewPopup.isShowing()) {
                if (keyIndex == NOT_A_KEY) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_REMOVE_FEEDBACK),
                            64);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_REMOVE_PREVIEW),
                            64);
                }

                // The popup is dismissed outright when previewPopup_Show_Time is earlier than
                // WCL_Show_Time.
                if (HTCIMMData.previewPopup_Show_Time < HTCIMMData.WCL_Show_Time) {
                    previewDismiss();
                }
            }
            if (keyIndex != -1) {

                if (previewPopup.isShowing() &&
                        mPreviewFrame.getVisibility() == View.VISIBLE &&
                        oldKeyIndex != -1) {
                    showKey(keyIndex);
                } else {
                    showKey(keyIndex);
                }
            }
        } else if (oldKeyIndex == mCurrentKeyIndex && mLongPress && mShowPreview) {
            if (previewPopup.isShowing() &&
                    mPreviewFrame.getVisibility() == View.VISIBLE &&
                    oldKeyIndex != -1) {
                showKey(keyIndex);
            }

        }
    }

    /**
     * Fills and places the preview for one valid key index. The popup is the key enlarged by
     * sPOPUP_ENLARGE_BOARDER on each side, plus the gap and a key-sized strip at the bottom where
     * the feedback overlay covers the key itself. A 60x80 key with a border of 10 gives an 80x100
     * preview, and with hint_dist 20 the popup is 80 wide and 100 + 20 + 80 = 200 tall.
     */
    protected void showKey(int keyIndex)
    {
        Keyboard.Key key = mKeys[keyIndex];
        PopupWindow previewPopup = mPreviewPopup;
        int key_height = key.height;
        int key_width = key.width;
        boolean w_dismiss = false;
        int popupWidth = key_width + (sPOPUP_ENLARGE_BOARDER << 1);
        int popupHeight = key_height + (sPOPUP_ENLARGE_BOARDER << 1);
        int hint_dist = mPreviewBtnDist - mPopupOffsetY;
        int real_popupHeight = popupHeight + hint_dist + key_height;

        // Keys with showPreview off hide the text and icon but still get the feedback overlay;
        // w_dismiss makes an open popup close and reopen instead of updating.
        if (!key.showPreview) {
            mPreviewText.setVisibility(GONE);
            mPreviewIcon.setVisibility(GONE);
            w_dismiss = true;
        } else if (key.label != null) {
            CharSequence popupText;
            if (mKeyboard.mDefaultPreviewTopLevel) {
                popupText = key.getMultiLineLabel();
            } else {
                popupText = key.getSingleLineLabel();
            }
            popupText = adjustCase(popupText);
            mPreviewText.setText(popupText);
            // Multi-character labels use the default popup text size; single characters are
            // enlarged by a third (1.33).
            if (popupText.length() > 1) {
                mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mKeyboard
                        .mDefaultPopupTextSize);
            } else {
                mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mKeyboard
                        .mDefaultPopupTextSize * 1.33));
            }
            mPreviewText.setVisibility(VISIBLE);

            mPreviewIcon.setVisibility(GONE);
        } else if (mLongPress && key.longpressPreview != null) {
            Drawable d = key.getCurrentLongpressPreview().getCurrent();
            mPreviewIcon.setImageDrawable(d);
            mPreviewIcon.setVisibility(VISIBLE);
            mPreviewText.setVisibility(GONE);

        } else if (key.iconPreview != null) {
            Drawable d = key.getCurrentIconPreview().getCurrent();
            mPreviewIcon.setImageDrawable(d);
            mPreviewIcon.setVisibility(VISIBLE);
            mPreviewText.setVisibility(GONE);
        } else {
            mPreviewText.setVisibility(GONE);
            mPreviewIcon.setVisibility(GONE);
        }
        ViewGroup.LayoutParams lp = mPreviewFrame.getLayoutParams();
        if (lp != null) {
            lp.width = popupWidth;
            lp.height = real_popupHeight;
        }
        previewPopup.setWidth(popupWidth);
        previewPopup.setHeight(real_popupHeight);

        // Popup origin in view coordinates: moved left by the border, raised above the key by the
        // enlarged height and mPreviewBtnDist, then shifted by the popup offsets.
        mPopupPreviewX = key.x
                - sPOPUP_ENLARGE_BOARDER + mPopupOffsetX;
        mPopupPreviewY = key.y -
                popupHeight + mPopupOffsetY - mPreviewBtnDist;

        mFeedBackSource.height = key_height;
        mFeedBackSource.width = key_width;
        // Vertical trace: the popup top is key.y - popupHeight + mPopupOffsetY - mPreviewBtnDist,
        // and this margin adds popupHeight + mPreviewBtnDist - mPopupOffsetY, so the overlay
        // starts exactly at key.y.
        mFeedBackSource.topMargin = popupHeight + hint_dist;
        // edge flags: 1 = left edge, 2 = right edge
        if ((key.edgeFlags & 1) == 1) {
            // A left-edge key whose popup would start left of 0 gets its overlay moved left by
            // that amount, compensating for the popup being clamped at the left edge below.
            mFeedBackSource.leftMargin = (mPopupPreviewX >= 0) ?
                    sPOPUP_ENLARGE_BOARDER : sPOPUP_ENLARGE_BOARDER + mPopupPreviewX;
        } else if ((key.edgeFlags & 2) == 2) {
            // A right-edge key that runs past the screen gets its overlay moved right by the
            // overflow (mPopupPreviewX + popupWidth - mScreenWidth), compensating for the popup
            // being pulled back inside the screen below.
            mFeedBackSource.leftMargin = (mPopupPreviewX + popupWidth > mScreenWidth) ?
                    sPOPUP_ENLARGE_BOARDER + mPopupOffsetX +
                            (popupWidth - mScreenWidth + mPopupPreviewX) :
                            sPOPUP_ENLARGE_BOARDER + mPopupOffsetX;
        } else {// Center keyBoard
            mFeedBackSource.leftMargin = sPOPUP_ENLARGE_BOARDER + mPopupOffsetX;
        }
        // Overlay background: a key-specific entry of Keyboard.FEEDBACKBG when mFeedBackBG is
        // non-zero, otherwise the function or normal default chosen by loadFeedbackBG.
        if (key.function == true && key.mFeedBackBG == 0) {
            mFeedBack.setBackgroundResource(mDefaultFeedBackFunctionBG);
        }
        else if(key.mFeedBackBG == 0)
            mFeedBack.setBackgroundResource(mDefaultFeedBackBG);
        else {
            mFeedBack.setBackgroundResource(Keyboard.FEEDBACKBG[key.mFeedBackBG]);
        }

        mPreviewFrame.updateViewLayout(mFeedBack, mFeedBackSource);
        mHandler.removeMessages(MSG_REMOVE_FEEDBACK);
        mHandler.removeMessages(MSG_REMOVE_PREVIEW);

        // The window offset of this view is read on the first preview and reused afterwards.
        if (mOffsetInWindow == null) {
            mOffsetInWindow = new int[2];
            getLocationInWindow(mOffsetInWindow);
        }

        // Clamped so the popup stays on screen: with a 480 px screen and an 80 px popup, x 430
        // becomes 400 and x -5 becomes 0.
        int x = mPopupPreviewX + mOffsetInWindow[0];
        if (x < 0) {
            x = 0;
        } else if ((x + popupWidth) > mScreenWidth) {
            x = mScreenWidth - popupWidth;
        }

        // A hidden popup is shown and its show time recorded; an open popup is moved and resized
        // with update, except for keys without preview, which close and reopen it. A
        // BadTokenException from an invalid window token is logged and that show is skipped.
        if (!previewPopup.isShowing()) {
            try {
                previewPopup.showAtLocation(mPopupParent, Gravity.NO_GRAVITY,
                        x, mPopupPreviewY + mOffsetInWindow[1]);
            } catch (WindowManager.BadTokenException e){
                Log.e(TAG, "[showKey] BadTokenException 2 !!! - "+ e.getMessage());
            }

            HTCIMMData.previewPopup_Show_Time = SystemClock.uptimeMillis();
        } else if (w_dismiss) {
            previewDismiss();

            try {
                previewPopup.showAtLocation(mPopupParent, Gravity.NO_GRAVITY, x,
                        mPopupPreviewY + mOffsetInWindow[1]);
            } catch (WindowManager.BadTokenException e){
                Log.e(TAG, "[showKey] BadTokenException 1 !!! - "+ e.getMessage());
            }
        } else {
            previewPopup.update(x, mPopupPreviewY + mOffsetInWindow[1], popupWidth, real_popupHeight);
        }
        mFeedBack.setVisibility(View.VISIBLE);
        mPreviewFrame.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the preview content while keeping the popup and feedback overlay; run when the accent
     * window notifies its observer.
     */
    protected void showKey_PreviewGone(){
        mPreviewText.setVisibility(GONE);
        mPreviewIcon.setVisibility(GONE);
    }

    /**
     * Makes onBufferDraw repaint every key on the next draw.
     */
    protected void invalidateAll() {
        mKeyboard.fullInvalidate = true;
        invalidate();
    }

    /**
     * Redraws one key: clears its validate flag, repaints the buffer immediately (only invalid
     * keys unless a full redraw is pending) and invalidates just the key rectangle shifted by the
     * view padding. Out-of-range indexes are ignored.
     */
    protected void invalidateKey(int keyIndex) {
        if (keyIndex < 0 || keyIndex >= mKeys.length) {
            return;
        }
        final Keyboard.Key key = mKeys[keyIndex];
        key.setValidate(false); // mark as need isValidate
        onBufferDraw();

        invalidate(key.x + mPaddingLeft, key.y + mPaddingTop,
                key.x + key.width + mPaddingLeft, key.y + key.height + mPaddingTop);
    }

    /**
     * Long-press handler run from MSG_LONGPRESS. Keys with popupCharacters open the accent window,
     * building it for the current orientation the first time, and enter accent mode; other keys
     * set mLongPress and switch to their long-press preview when they have one. Returns true only
     * when the accent window opened. sLPD_isLongPress keeps the release from being counted as a
     * typing-speed sample.
     */
    protected boolean openPopupIfRequired(MotionEvent me) {
        if (mCurrentKey < 0 || mCurrentKey >= mKeys.length) {
            return false;
        }
    	sLPD_isLongPress = true;
        Keyboard.Key popupKey = mKeys[mCurrentKey];
        boolean result = false;
        if (popupKey.popupCharacters != null) {

            if (mAccentWindow == null) {
                mAccentWindow = new AccentWindow(mContext, mHTCIMM);
                if (mHTCIMMData.mOrientation == 0) {
                    mAccentWindow.inflate(R.layout.port_accent_window,
                            R.layout.port_qwerty_char_accent, R.layout.port_qwerty_string_accent);
                    // set the accent bg
                    mAccentWindow.setLetterBackground(getResources().getDrawable(R.drawable.paccent_keys_dn), getResources()
                            .getDrawable(R.drawable.paccent_keys_rest));
                    mAccentWindow.setShiftTopAndMargin(mPopupOffsetY - mPreviewBtnDist);
                } else {
                    mAccentWindow.inflate(R.layout.land_accent_window,
                            R.layout.land_qwerty_char_accent, R.layout.land_qwerty_string_accent);
                    // set the accent bg
                    mAccentWindow.setLetterBackground(getResources().getDrawable(R.drawable.laccent_keys_dn), getResources()
                            .getDrawable(R.drawable.laccent_keys_rest));
                    mAccentWindow.setShiftTopAndMargin(mPopupOffsetY - mPreviewBtnDist);
                }

                // The observer hides the preview text and icon whenever the accent window notifies
                // it.
                PreviewHideObserver PHO = new PreviewHideObserver();
                mAccentWindow.addObserver(PHO);

            }

            setAccentMode(true);
            mAccentWindow.showAccentLetters(this, popupKey, mShiftState, me);
            result = true;
        } else {
            mLongPress = true;
            if (popupKey.longpressPreview != null) {
                showPreview(mCurrentKey, false);
            }
        }
        return result;
    }

    /**
     * Soft touch threshold: swallows MOVE events until the finger first leaves a squared radius of
     * touchThresold around the down point. With a threshold of 100, a move of 6 and 7 px gives 36
     * + 49 = 85 and is ignored; once mIsFingerMoved is set, moves are no longer filtered.
     */
    protected boolean isUnderTouchThreshold(int action, int[] eventXY) {
        boolean result = false;
        if (softThresholdCheck && (action == MotionEvent.ACTION_MOVE)
                && !mLastEventState.mIsFingerMoved) {
            float xDist = Math.abs(eventXY[0] - mStartX);
            float yDist = Math.abs(eventXY[1] - mStartY);
            int dist = (int) (xDist * xDist + yDist * yDist);
            if (dist < touchThresold) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the finger moved at least 3 px from the last processed point (squared distance 9
     * or more); a 2 by 2 move gives 8, so the MOVE branch ignores it.
     */
    protected boolean moveThreshold() {
        float xDist = Math.abs(touchX - mLastX);
        float yDist = Math.abs(touchY - mLastY);
        int dist = (int) (xDist * xDist + yDist * yDist);
        return dist < 3 * 3 ? false : true;
    }

    /**
     * Formats a time as hour:minute:second.millis using the shared calendar, which it modifies.
     */
    private String toDate(long time_ms) {
        mHTCIMMData.mCalendar.setTimeInMillis(time_ms);
        return new String(mHTCIMMData.mCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + mHTCIMMData.mCalendar.get(Calendar.MINUTE) + ":"
                    + mHTCIMMData.mCalendar.get(Calendar.SECOND) + "."
                    + mHTCIMMData.mCalendar.get(Calendar.MILLISECOND));
    }
    private long mTSR_clock_dn, mTSR_clock_up;

    /**
     * Touch pipeline: pass the event to Static.onTouchEvent, correct the position, drop events
     * while ignored or not tutored, apply the soft threshold, find the key, let the gesture
     * detector claim the event, then handle DOWN, MOVE and UP. Every path returns true, so the
     * view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Static.onTouchEvent(this, me);
        pressure = me.getPressure();
        action = me.getAction();
        eventTime = me.getEventTime();
        eventXY[0] = (int) me.getX();
        eventXY[1] = (int) me.getY();
        // Correction runs before the threshold and hit tests, so both see corrected coordinates,
        // while the TSR log below records the raw ones.
        correctBias(eventXY);

        if (HTCIMMData.sNonHTCIgnore) {
            return true;
        } else if (!HTCIMMData.sTutored) {// no tutored, not do response
            return true;
        }

        if (isUnderTouchThreshold(action, eventXY)) {
            return true;
        }

        touchX = eventXY[0];
        touchY = eventXY[1];

        keyIndex = getKeyIndicesClosest(touchX, touchY, null);

        // For input method type 24 each touch is appended to the TSR log as a tab-separated line
        // of action letter, key label, raw coordinates and wall-clock time, or as a plain note
        // when no key was hit. The letter is appIDs indexed by the action: DOWN 0 gives D, UP 1
        // gives U, MOVE 2 gives M.
        if (mHTCIMMData.mInputMethodType == 24) {
            // record the touch into the TSR log
            float rawTx = me.getX();
            float rawTy = me.getY();

            String keyStr = "UNKNOWN";
            if (keyIndex == NOT_A_KEY) {
                keyStr = "UNKNOWN";
            } else if (mKeys[keyIndex].function) {
                keyStr = "Func";
            } else if (mKeys[keyIndex].label == null) {
                keyStr = " ";
            } else {
                keyStr = mKeys[keyIndex].label.toString();
            }
            char[] appIDs = { 'D', 'U', 'M' };
            String tmp = "";

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (keyIndex == NOT_A_KEY) {
                        tmp = "x=" + rawTx
                                + ",y=" + rawTy
                                + ", down key is NOT_A_KEY." + '\n';
                        mHTCIMMData.mTSRLog.append(tmp);
                    } else {
                        tmp = String.format("%c,\t%s,\t%.2f,\t%.2f,\t%d" + "\n",
                                appIDs[action],
                                keyStr, rawTx, rawTy,
                                System.currentTimeMillis());
                        mHTCIMMData.mTSRLog.append(tmp);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (keyIndex == NOT_A_KEY) {
                        tmp = "x=" + rawTx
                                + ",y=" + rawTy
                                + ", up key is NOT_A_KEY." + '\n';
                        mHTCIMMData.mTSRLog.append(tmp);
                    } else {
                        tmp = String.format("%c,\t%s,\t%.2f,\t%.2f,\t%d" + "\n",
                                appIDs[action],
                                keyStr, rawTx, rawTy,
                                System.currentTimeMillis());
                        mHTCIMMData.mTSRLog.append(tmp);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (keyIndex == NOT_A_KEY) {
                        tmp = "x=" + rawTx
                                + ",y=" + rawTy
                                + ", move key is NOT_A_KEY." + '\n';
                        mHTCIMMData.mTSRLog.append(tmp);
                    } else {
                        tmp = String.format("%c,\t%s,\t%.2f,\t%.2f,\t%d" + "\n",
                                appIDs[action],
                                keyStr, rawTx, rawTy,
                                System.currentTimeMillis());
                        mHTCIMMData.mTSRLog.append(tmp);
                    }
                    break;
                default:
                    break;
            }
        }
        // A gesture recognised by the detector cancels the preview, the repeat and the long press
        // for this touch.
        if (Static.gestureDetector != null
                && Static.gestureDetector.onTouchEvent(me)) {
            showPreview(KeyboardView.NOT_A_KEY, true);
            mHandler.removeMessages(MSG_REPEAT);
            mHandler.removeMessages(MSG_LONGPRESS);
            return true;
        }

        switch (action) {
            // New gesture: reset the start point, dwell timers, key tracking, long-press and
            // delete-repeat state.
            case MotionEvent.ACTION_DOWN:
                mHTCIMMData.touchDown_start = SystemClock.uptimeMillis();
                mHTCIMMData.touchDown_doLagAlert = false;

                mStartX = touchX;
                mStartY = touchY;

                mLastCodeX = touchX;
                mLastCodeY = touchY;
                mLastKeyTime = 0;
                mCurrentKeyTime = 0;
                mLastKey = NOT_A_KEY;
                mCurrentKey = keyIndex;

                mDownTime = me.getEventTime();
                mLastMoveTime = mDownTime;
                mAutoPressCount = 0;
                mLongPress = false;
                sLPD_isLongPress = false;

                boolean needsToShowPreview = true;

                mRepeatDelCount = 0;
                mDelWordMode = false;

                mLastKeyShowPreview = false;

                if (mCurrentKey >= 0 && mCurrentKey < mKeys.length) {
                    Keyboard.Key eventKey = mKeys[mCurrentKey];
                    // Repeatable keys start MSG_REPEAT after REPEAT_START_DELAY; every key
                    // schedules a long press with its short or long delay, depending on the
                    // measured typing speed.
                    if (eventKey.repeatable) {
                        mRepeatKeyIndex = mCurrentKey;
                        Message msg = mHandler.obtainMessage(MSG_REPEAT);
                        mHandler.sendMessageDelayed(msg, REPEAT_START_DELAY);
                    }
                    Message msg = mHandler.obtainMessage(MSG_LONGPRESS, me);
                    Static.setKeyDownHandlerMessage(mHandler, msg,
                            Static.getPopupDelay(sLPD_isShortDelay ? eventKey.popupDelay_S
                                    : eventKey.popupDelay_L));

                    // The preview is skipped only for keys whose chosen popup delay is 0, unless
                    // the keyboard has an accent page different from the current page.
                    if ((mKeyboard.mAccentPage != -1)
                            && (mKeyboard.mAccentPage != mKeyboard.mPage)) {
                        needsToShowPreview = true;
                    } else if ((sLPD_isShortDelay ? eventKey.popupDelay_S
                            : eventKey.popupDelay_L) == 0) {
                        needsToShowPreview = false;
                    }
                }
                if (needsToShowPreview) {
                    showPreview(keyIndex, false);
                }

                // voiceTextCheck returns true when it used this touch to clear a voice result; the
                // down is then not delegated.
                if (!voiceTextCheck(keyIndex)) {
                    Static.delegateOnKeyDown(this, keyIndex, touchX, touchY);
                    break;
                }
                return true;
            case MotionEvent.ACTION_MOVE:

                // Moves under 3 px are dropped before any tracking, and mLastX/mLastY are not
                // updated for them.
                if (moveThreshold() == false) {
                    return true;
                }
                boolean continueLongPress = false;
                // In accent mode the horizontal position only selects an accent letter.
                if (getAccentMode()) {
                    mAccentWindow.sendEventToAccent(touchX);
                    break;
                }
                if (keyIndex != NOT_A_KEY) {
                    mLastEventState.mIsFingerMoved = true;
                    // Dwell accounting: staying on the same key adds time to it; moving to a new
                    // key stores the old key, its dwell time and the last point seen on it, then
                    // restarts the long-press timer for the new key.
                    if (mCurrentKey == NOT_A_KEY) {
                        mCurrentKey = keyIndex;
                        mCurrentKeyTime = eventTime - mDownTime;
                    } else {
                        if (keyIndex == mCurrentKey) {
                            mCurrentKeyTime += eventTime - mLastMoveTime;
                            continueLongPress = true;

                        } else {
                            mLastKey = mCurrentKey;
                            mLastCodeX = mLastX;
                            mLastCodeY = mLastY;
                            mLastKeyTime =
                                    mCurrentKeyTime + eventTime - mLastMoveTime;
                            mCurrentKey = keyIndex;
                            mCurrentKeyTime = 0;
                            // Jumps of more than 90 px (x plus y distance) are reported through
                            // Static.delegateOnKeyMove while mFirstMove is set.
                            if (Math.abs(mLastX - touchX) + Math.abs(mLastY - touchY) > 90) {
                                if (mLastEventState.mFirstMove) {
                                        Static.delegateOnKeyMove(this, keyIndex, touchX, touchY);
                                }
                            }
                            sLPD_isLongPress = false;
                            mHandler.removeMessages(MSG_LONGPRESS);
                            Static.keyChanged();
                            // Unlike ACTION_DOWN this posts with the raw popup delay, without
                            // Static.getPopupDelay.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LONGPRESS, me),
                                    sLPD_isShortDelay ? mKeys[mCurrentKey].popupDelay_S
                                            : mKeys[mCurrentKey].popupDelay_L);
                            continueLongPress = true;
                        }
                    }
                    // Leaving the repeating key stops the repeat for the rest of the gesture.
                    if (keyIndex != mRepeatKeyIndex) {
                        mHandler.removeMessages(MSG_REPEAT);
                        mRepeatKeyIndex = NOT_A_KEY;
                    }
                }
                // Moves that do not stay on the current key cancel the pending long press.
                if (!continueLongPress) {
                    // Cancel old pending long press message
                    mHandler.removeMessages(MSG_LONGPRESS);
                    Static.keyChanged();
                }
                showPreview(keyIndex, true);
                break;
            // Release: update typing-speed statistics, resolve accent mode, stop all timers,
            // choose the intended key and hand the release to Static.delegateOnKeyUp.
            case MotionEvent.ACTION_UP:
                // measure the typing speed to pick the short or long long-press delay
                if ((keyIndex >= 0 && keyIndex < mKeys.length) && (!sLPD_isLongPress) &&
                        (mKeys[keyIndex].codes[0] != -5)) {
                    // Only releases of non-delete keys that were not long presses count, and the
                    // first one after a reset only starts the clock. Five stored intervals of 400
                    // ms total 2000 < 2500, so the next down uses popupDelay_S.
                    if (sLPD_clock_s > 0) {
                        sLPD_clock_e = SystemClock.uptimeMillis();
                        sLPD_time_cost[sLPD_time_cost_idx] = sLPD_clock_e - sLPD_clock_s;
                        long total_time_cost = 0L;

                        for (int i = 0; i < LPD_AMOUNT_OF_TAP_TO_PROBE; ++i) {
                            // A zero slot means the ring is not full yet, and a delete marks its
                            // slot with Long.MAX_VALUE; either forces the total above the threshold
                            // and the long delay stays until five measured intervals exist.
                            if (sLPD_time_cost[i] == 0 || sLPD_time_cost[i] == Long.MAX_VALUE) {
                                total_time_cost = Long.MAX_VALUE;
                                break;
                            }
                            total_time_cost += sLPD_time_cost[i];
                        }

                        if (total_time_cost < LPD_TIME_THRESHOLD) {
                            sLPD_isShortDelay = true;
                        } else {
                            sLPD_isShortDelay = false;
                        }

                        // Advance the ring index modulo five, so the oldest interval is
                        // overwritten next.
                        ++sLPD_time_cost_idx;
                        sLPD_time_cost_idx %= LPD_AMOUNT_OF_TAP_TO_PROBE;
                    }
                    sLPD_clock_s = SystemClock.uptimeMillis();
                } else {
                    if (keyIndex >= 0 && keyIndex < mKeys.length) {
                        // A delete release restarts measurement and marks its slot with
                        // Long.MAX_VALUE, so the long delay holds until five fresh intervals have
                        // replaced it.
                        if (mKeys[keyIndex].codes[0] == -5) {
                            sLPD_clock_s = 0;
                            sLPD_time_cost[sLPD_time_cost_idx] = Long.MAX_VALUE;
                            sLPD_isShortDelay = false;
                            ++sLPD_time_cost_idx;
                            sLPD_time_cost_idx %= LPD_AMOUNT_OF_TAP_TO_PROBE;
                        }
                    } else if (keyIndex == KeyboardView.NOT_A_KEY) {
                        Log.i(TAG, "keyIndex is NOT_A_KEY.");
                    }
                }
                // After an accent selection the release belongs to the key that opened the accent
                // window, not to the key under the finger.
                if (getAccentMode()) {
                    mAccentWindow.hideAccentLetters();
                    keyIndex = mCurrentKey;
                }

                mHandler.removeMessages(MSG_SHOW_PREVIEW);
                mHandler.removeMessages(MSG_REPEAT);
                mHandler.removeMessages(MSG_LONGPRESS);
                if (keyIndex == mCurrentKey) {
                    mCurrentKeyTime += eventTime - mLastMoveTime;
                } else {
                    mLastKey = mCurrentKey;
                    mLastKeyTime =
                            mCurrentKeyTime + eventTime - mLastMoveTime;
                    mCurrentKey = keyIndex;
                    mCurrentKeyTime = 0;
                }
                // The key with the longer dwell wins: 120 ms on the previous key against 30 ms on
                // the key under the lifting finger sends the previous key, at the point where the
                // finger left it.
                if (mCurrentKeyTime < mLastKeyTime && mLastKey != NOT_A_KEY) {
                    mCurrentKey = mLastKey;
                    touchX = mLastCodeX;
                    touchY = mLastCodeY;
                }
                showPreview(NOT_A_KEY, true);
                Arrays.fill(mKeyIndices, NOT_A_KEY);

                int mRepeatKeyIndex_save = mRepeatKeyIndex;
                Static.delegateOnKeyUp(this, mCurrentKey, touchX, touchY);
                mRepeatKeyIndex = NOT_A_KEY;

                break;

        }
        // Kept for moveThreshold and the next key-change bookkeeping.
        mLastX = touchX;
        mLastY = touchY;

        return true;
    }

    /**
     * Commits a pending accent choice and reports whether one was handled. A multi-character
     * string is looked up in the spec-term table mSpecTerms and sent as an event carrying the
     * matched index, except "1#", which sends its own event and clicks the key with code -2. A
     * single character is sent with mSIP_LP_ID, together with the last code point unless
     * mSIP_LP_ID is 0xF000000. Accent mode is left afterwards in every handled case.
     */
    protected boolean handleAccent() {
        if (getAccentMode()) {
            CharSequence temp = mAccentWindow.getAccentString();
            if (temp.length() > 1) {
                if (!temp.equals("1#")) {
                    for (int i = 0; i < XT9IME.mSpecTerms.length; ++i) {
                        if (temp.equals(XT9IME.mSpecTerms[i])) {
                            sendKeyEvent(0x7110000 | i);
                            break;
                        }
                    }
                }
                else
                {
                    mHTCIMM.sendInternalKeyEvent(0x71C0000);
                    Keyboard.Key key = mKeyboard.getKey(-2);
                    if (key != null) {
                        // This is a workaround.
                        int index = mKeyboard.getKeys().indexOf(key);
                        onClick(index, key.x, key.y);
                    }
                }
            } else {
                if (mSIP_LP_ID == 0xF000000) {
                    sendKeyEvent(mSIP_LP_ID | mAccentWindow.getAccentString().charAt(0));
                } else {
                    sendKeyEvent(mSIP_LP_ID | mAccentWindow.getAccentString().charAt(0), mLastCodeX,
                            mLastCodeY);
                }
            }
            setAccentMode(false);
            return true;
        }
        return false;
    }

    /**
     * Held-delete escalation: after more than DELREPEATNUM character deletes with no word being
     * edited, each further repeat deletes a whole word, spaced DELWORDDELAY apart. Through
     * MSG_REPEAT alone that starts at the 31st repeat, about 400 + 30 * 50 = 1900 ms after the
     * press.
     */
    protected int mRepeatDelCount = 0;
    protected boolean mDelWordMode = false;
    protected final int DELREPEATNUM = 30;
    protected final int DELWORDDELAY = 400;

    /**
     * Performs one repeat of the key at mRepeatKeyIndex. With mSIP_ID 0, arrows, delete and space
     * become simulated key events and other keys an internal event based on 0xF000000; otherwise
     * arrows are simulated, delete goes through the edited-word or word-delete logic, space sends
     * a long-press id unless mAddWordFlag is set, and other keys send mSIP_ID with the key index.
     * Returns true in every case, so the handler keeps rescheduling.
     */
    protected boolean repeatKey() {
        Keyboard.Key key = mKeys[mRepeatKeyIndex];
        if (mSIP_ID == 0) {
            switch (key.codes[0]) {
                case -20:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case -21:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case -18:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case -19:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case -5:
                    mHTCIMM.sendSimKeyEventDown(KeyEvent.KEYCODE_DEL);
                    break;
                case 32:
                    mHTCIMM.sendSimKeyEventDown(KeyEvent.KEYCODE_SPACE);
                    break;
                default:
                    mHTCIMM.sendInternalKeyDownEvent(0xF000000 | key.codes[0]);
            }
        } else
        {
            switch (key.codes[0]) {
                case -20:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case -21:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case -18:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case -19:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case -5:
                    if (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen != 0) {  // IMM_EDITWORDLEN
                        // This check can improve multitap timer performance. If the
                        // current word is NULL, not does anything.
                        ++mAutoPressCount;
                        // On the fifth repeat with a word of ten or more characters, one event
                        // clears the whole word and the next repeat is delayed.
                        if ((mAutoPressCount == MAX_AP_CLEAR) &&
                                (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= MAX_AP_REMAINDER)) { // IMM_EDITWORDLEN
                            mAutoPressDelCan = true;
                            sendKeyEvent(0x71A0000);
                        } else {
                            mHTCIMM.sendInternalKeyDownEvent(
                                    mSIP_ID | mRepeatKeyIndex);
                        }
                    } else {
                        // after many repeats, switch to deleting whole words
                        ++mRepeatDelCount;
                        if (mRepeatDelCount > DELREPEATNUM) {
                            mDelWordMode = true;
                        }

                        if (mDelWordMode == true) {
                            performDelTest();
                        } else {
                            mHTCIMM.sendSimKeyEventDown(KeyEvent.KEYCODE_DEL);
                        }
                    }
                    break;
                case 32:
                    if (!mAddWordFlag) {
                        mHTCIMM.sendInternalKeyDownEvent(
                                mSIP_LP_ID | mRepeatKeyIndex);
                    }
                    break;
                default:
                    mHTCIMM.sendInternalKeyDownEvent(mSIP_ID |
                            mRepeatKeyIndex);
            }
        }
        return true;
    }

    /**
     * Word deletion for held delete: reads up to 64 characters before the cursor and deletes as
     * many as getTrailDeleteLen reports. Without an input connection or text, or when reading
     * fails, it logs and deletes nothing.
     */
    protected void performDelTest() {
        final InputConnection ic = mHTCIMM.getCurrentInputConnection();
        if (ic == null) {
            Log.w(TAG, "null inputConnection");
            return;
        }

        if (Static.getTextBeforeCursor(64) == null) {
            Log.w(TAG, "null text before cursor");
            return;
        }

        String fieldText;

        try {
            fieldText = Static.getTextBeforeCursor(64).toString();
        } catch (Exception e){
            Log.e(TAG, "[KeyboardView][performDelTest] getTextBeforeCursor() error!!", e);
            return;
        }
        int sendDelCount = getTrailDeleteLen(fieldText);
        try {
            Static.deleteSurroundingText(sendDelCount, 0);
        } catch (Exception e){
            Log.e(TAG, "[KeyboardView][performDelTest] deleteSurroundingText() error!!", e);
        }
    }

    /**
     * Counts characters back to the previous word boundary: first the run of trailing separators
     * (semicolon, comma, period, space), then the word before them. "hello world " gives 1
     * trailing space plus getNextSP = 5, deleting the 6 characters "world ". An empty string gives
     * 0, and a string made only of separators is deleted whole.
     */
    private int getTrailDeleteLen(String s) {
        int p_temp = -1;
        boolean t = true;
        while (t) {
            p_temp += 1;
            t = isLastCSeparator(s, p_temp);
            if (p_temp >= s.length()) {
                break;
            }
        }
        // check next space from p_temp
        int len_num = p_temp + getNextSP(s, p_temp);
        return len_num;
    }

    /**
     * True when the character at index s.length() - p_temp - 1 is a semicolon, comma, period or
     * space, found by comparing each lastIndexOf result with that index. For an empty string the
     * index is -1, which lastIndexOf also returns, so it counts as a separator and ends the scan.
     */
    private boolean isLastCSeparator(String s, int p_temp) {
        p_temp += 1;
        int p_semicolon = s.lastIndexOf((char) 59, s.length() - p_temp);
        int p_comma = s.lastIndexOf((char) 44, s.length() - p_temp);
        int p_period = s.lastIndexOf((char) 46, s.length() - p_temp);
        int p_space = s.lastIndexOf((char) 32, s.length() - p_temp);

        if ((p_semicolon == s.length() - p_temp) ||
                (p_comma == s.length() - p_temp) ||
                (p_period == s.length() - p_temp) ||
                (p_space == s.length() - p_temp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Length of the word before index i = s.length() - p_temp - 1: finds the last separator at or
     * before i and returns i minus its position, or i + 1 when there is none. For "hello world "
     * with p_temp 1, i is 10, the last space is at 5, and the result is 5.
     */
    private int getNextSP(String s, int p_temp) {
        p_temp += 1;
        int p_semicolon = s.lastIndexOf((char) 59, s.length() - p_temp);
        int p_comma = s.lastIndexOf((char) 44, s.length() - p_temp);
        int p_period = s.lastIndexOf((char) 46, s.length() - p_temp);
        int p_space = s.lastIndexOf((char) 32, s.length() - p_temp);
        int a1 = (p_semicolon > p_comma) ? p_semicolon : p_comma;
        int a2 = (p_period > p_space) ? p_period : p_space;
        int l = 0;
        if (a1 > a2) {
            l = a1;
        } else {
            l = a2;
        }
        return (s.length() - p_temp) - l;
    }

    /**
     * Fires one immediate repeat for a repeatable key; other keys do nothing on down here, and
     * invalid indexes are ignored.
     */
    public void onKeyDown(int ButtonIndex , int pos_x, int pos_y) {
        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length) {
            return;
        }

        final Keyboard.Key key = mKeys[ButtonIndex];
        int primaryCode = key.codes[0];

        if (key.repeatable) {
            repeatKey();
        }
    }

    /**
     * A pending accent choice takes over the release. Otherwise a valid key optionally vibrates
     * and is clicked, unless it is repeatable, because repeatable keys already fired through
     * onKeyDown and MSG_REPEAT.
     */
    public void onKeyUp(int ButtonIndex, int pos_x, int pos_y) {
        if (handleAccent()) {
            return;
        }

        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length) {
            return;
        }

        if (HTCIMMData.mVibrateKeyUp)
            VibrationEffect();

        Keyboard.Key key = mKeys[ButtonIndex];
        if (key.repeatable) {
            return;
        } else {
            onClick(ButtonIndex, pos_x, pos_y);
        }
    }

    /**
     * Does nothing in this class.
     */
    public void onKeyMove(int ButtonIndex, int pos_x, int pos_y) {
    }

    /**
     * Does nothing in this class; handleAccent and onKeyUp call it, so an override receives every
     * click.
     */
    public void onClick(int ButtonIndex, int pos_x, int pos_y) {
    }

    /**
     * Cap-mode values compared by setIMECapMode; only shift (1) leaves the keyboard unshifted.
     */
    public class shiftState {
        public static final int shift = 1;
        public static final int Shift = 2;
        public static final int SHIFT = 3;
        public static final int UNKNOWN = 4;
    }

    /**
     * Detaching runs closing, so timers, the accent popup and the bitmap do not outlive the
     * window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closing();

    }

    /**
     * Ends gesture state: dismisses the preview, releases and redraws a key left pressed, removes
     * repeat, long-press and show-preview messages, leaves accent mode and frees the bitmap.
     * invalidateKey runs before the bitmap is recycled because it repaints into the buffer.
     */
    public void closing() {
        previewDismiss();

        if ((mCurrentKey >= 0 && mCurrentKey < mKeys.length) &&
                (mKeys[mCurrentKey].pressed)) {
            mKeys[mCurrentKey].onReleased();
            invalidateKey(mCurrentKey);
        }
        mHandler.removeMessages(MSG_REPEAT);
        mHandler.removeMessages(MSG_LONGPRESS);
        mHandler.removeMessages(MSG_SHOW_PREVIEW);
        setAccentMode(false);
        if (mAccentWindow != null) {
            mAccentWindow.hideAccentLetters();
        }
        if (mBuffer != null) {
            mBuffer.recycle();
        }
        mBuffer = null;
        mCanvas = null;
    }

    /**
     * Both overloads forward to the service; the second adds the touch position.
     */
    protected void sendKeyEvent(int keyID) {
        mHTCIMM.sendInternalKeyEvent(keyID);
    }

    protected void sendKeyEvent(int keyID, int pos_x, int pos_y) {
        mHTCIMM.sendInternalKeyEvent(keyID, pos_x, pos_y);
    }

    /**
     * This view does not consume the back key.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Linear touch correction from mLandBias: x' = b0 + x * b1 and y' = b2 + y * b3, each kept
     * only when it falls inside the view. With b0 5 and b1 0.98, x 100 becomes 103.
     */
    protected void Halo_workAroundForPanelDriver(int[] eventXY) {
        float tmp = mHTCIMMData.mLandBias[0] +
                eventXY[0] * mHTCIMMData.mLandBias[1];
        if (tmp >= 0.0f && tmp < getWidth()) {
            eventXY[0] = (int) tmp;
        }
        tmp = mHTCIMMData.mLandBias[2] +
                eventXY[1] * mHTCIMMData.mLandBias[3];
        if (tmp >= 0.0f && tmp < getHeight()) {
            eventXY[1] = (int) tmp;
        }
    }

    /**
     * Adjusts raw touch coordinates in place before hit testing. Model 9 always uses the linear
     * mapping; otherwise, with the feature enabled, touches on function keys are left alone.
     * Portrait applies the mPortBias mapping to x, and to y outside the bottom row; landscape
     * shifts y by sVERTICAL_CORRECTION, clamped into the view, outside the bottom row.
     */
    protected void correctBias(int[] eventXY) {
        if (HTCIMMData.sModelID == 9) {
            Halo_workAroundForPanelDriver(eventXY);
        } else if (HTCIMMData.sFeature_CorrectBias_Enable) {
            float tmp;
            if (mHTCIMMData.mOrientation == 0) {
                int sipID = mHTCIMMData.mCurrSIP.getSIPData().sipID;
                final int keyCount = mKeys.length;
                for (int i = 0; i < keyCount; i++) {
                    final Keyboard.Key key = mKeys[i];
                    if (key.function && key.pos.contains(eventXY[0], eventXY[1])) {
                        return;
                    }
                }
                tmp = mHTCIMMData.mPortBias[0] +
                        eventXY[0] * mHTCIMMData.mPortBias[1];
                if (tmp >= 0.0f && tmp < getWidth()) {
                    eventXY[0] = (int) tmp;
                }
                // leave the bottom row uncorrected
                if ((HTCIMMData.sModelID == 12) &&
                        (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) {
                    // For model 12 on SIP id 2 the uncorrected region starts three default rows
                    // below the top padding instead of at the last row.
                    if (eventXY[1] >= mKeyboard.mKeyboardPaddingTop + mKeyboard.mDefaultHeight * 3)
                        return;
                } else {
                    if (eventXY[1] > (getHeight() - mKeyboard.mDefaultHeight))
                        return;
                }
                tmp = mHTCIMMData.mPortBias[2] +
                        eventXY[1] * mHTCIMMData.mPortBias[3];
                if (tmp >= 0.0f && tmp < getHeight()) {
                    eventXY[1] = (int) tmp;
                }
            } else {
                final int keyCount = mKeys.length;
                for (int i = 0; i < keyCount; i++) {
                    final Keyboard.Key key = mKeys[i];
                    if (key.function && key.pos.contains(eventXY[0], eventXY[1])) {
                        return;
                    }
                }
                // With height 300, row height 60 and correction -8: y 100 becomes 92, y 5 gives -3
                // and is clamped to 0, and y 250 in the bottom row is left unchanged.
                if (eventXY[1] <= getHeight() - mKeyboard.mDefaultHeight) {
                    int ty = eventXY[1] + sVERTICAL_CORRECTION;
                    if (ty >= 0 && ty < getHeight()) {
                        eventXY[1] = ty;
                    } else if (ty < 0) {
                        eventXY[1] = 0;
                    } else {
                        eventXY[1] = getHeight() - 1;
                    }
                }
            }
        }
    }

    private class PreviewHideObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            showKey_PreviewGone();
        }
    }

    /**
     * When a voice result is pending, the next key down settles it: delete commits empty text and
     * consumes the touch by returning true, any other key finishes composing in both Static and
     * the service and lets the touch go on. The result flag is cleared either way.
     */
    private boolean voiceTextCheck(int key_idx) {
        boolean result = false;
        if (key_idx >= 0 && key_idx < mKeys.length) {
            if (HTCIMMData.sFeature_VoiceInput_Enable) {
                if (mHTCIMM.getVoiceInput() != null) {
                    if (mHTCIMM.getVoiceInput().getResultFlag() == true) {
                        if (mKeys[key_idx].codes[0] == -5) {
                            mHTCIMM.commitText("", 0);
                            result = true;
                        }
                        else {
                            Static.finishComposingText(true);
                            mHTCIMM.finishComposingText();
                        }
                        mHTCIMM.getVoiceInput().clearResultFlag();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Dismisses the popup if it is showing; exceptions from dismiss are logged and swallowed so
     * teardown can continue.
     */
    protected void previewDismiss(){
        if (mPreviewPopup != null) {
            try {
                if (mPreviewPopup.isShowing()) {
                    mPreviewPopup.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "previewDismiss() : " + e);
            }
        }
    }

    /**
     * Refreshes the popup characters of the key with code -7 from one of two string resources,
     * chosen by whether mSIP_ID is 0x1000000 or 0x2000000, then passes the key to
     * Static.updateDotComKey. Does nothing when the keyboard has no such key.
     */
    public void updateKeys() {
        Keyboard.Key key = mKeyboard.getKey(-7);
        if (key != null) {
            if (mSIP_ID == 0x1000000
                    || mSIP_ID == 0x2000000){
                key.popupCharacters = mContext.getResources().getString(2131296399);
                Static.updateDotComKey(key);
            } else {
                key.popupCharacters = mContext.getResources().getString(2131296400);
                Static.updateDotComKey(key);
            }
        }
    }
}
