/*
 * Runs three guided typing lessons on a portrait QWERTY soft keyboard. In the first, the user
 * types a fixed word one key at a time. In the second, the user long-presses keys to pick accented
 * or symbol characters from the accent popup. In the third, the user types three words in turn
 * while one tap per word is steered to a neighbouring key. startInput saves the user's settings
 * and forces tutorial values, then picks the lesson from the input method type; startTutorial
 * posts the lesson's first message to one of three Handlers, whose steps place bubbles and a touch
 * zone over the expected key. The lesson's touch routine accepts only taps that match the current
 * step and then advances shared position counters. finishTutorial removes pending messages from
 * all three handlers, destroys the bubbles and restores the saved settings, and NextTutorialBubble
 * lets the user launch the following lesson's activity.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.XT9IMETutorial;
import com.htc.android.htcime.ui.Bubble;
import com.htc.android.htcime.ui.TutorialBubbles;

import java.util.Arrays;

import melbelio.ime.Static;

/**
 * One instance holds the state of all three lessons at once; only mTutorialScenario decides which
 * touch routine runs, while each lesson's own handler drives its bubbles.
 */
@SuppressWarnings("deprecation")
public class PortQwertySIPViewTutorial extends EZSIPView implements IHTCSIP {

    private final static String TAG = "PortQwertySIPViewTutorial";
    final boolean DEBUG = false;

    /**
     * Message 1 shows a key, 2 hides the preview frame, 4 is the delayed long-press message that
     * onTouchEventLP posts on ACTION_DOWN with the MotionEvent as obj, and 5 sends a key. The
     * touch routines remove messages 3 and 4 to cancel a pending long press.
     */
    protected Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("synthetic-access")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showKey(msg.arg1);
                    break;
                case 2:
                    mPreviewFrame.setVisibility(View.GONE);
                    break;
                case 4:
                    // Long press: advance the long press tutorial to its hint
                    if (LP_TUTOR_START == mLPTutorState) {
                        // Each long-press stage moves to its matching hint stage 10 ms later, so
                        // the hint bubble appears while the accent popup is opening.
                        mLongPressScenerioHandler.sendMessageDelayed(
                                mLongPressScenerioHandler
                                        .obtainMessage(LP_TUTOR_HINT), 10);
                    } else if (LP_TUTOR_SYM == mLPTutorState) {
                        mLongPressScenerioHandler.sendMessageDelayed(
                                mLongPressScenerioHandler
                                        .obtainMessage(LP_TUTOR_SYMHINT), 10);
                    } else if (LP_TUTOR_F == mLPTutorState) {
                        mLongPressScenerioHandler.sendMessageDelayed(
                                mLongPressScenerioHandler
                                        .obtainMessage(LP_TUTOR_FHINT), 10);
                    }
                    // The touch zone is taken down once the hold has lasted the key's
                    // popupDelay_L, and the popup is then opened from the original down event
                    // carried in obj.
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone
                            .dismiss();
                    openPopupIfRequired((MotionEvent) msg.obj);
                    break;
                case 5:
                    // arg1 and arg2 are OR-ed into one key value before sending, with no
                    // coordinates (-1, -1).
                    sendKeyEvent(msg.arg1 | msg.arg2, -1, -1);
                    break;
            }
        }
    };

    /**
     * Action of the broadcast sent at the start of each word in the multi-word lesson; the word
     * index travels in the extra "mrccount".
     */
    public static final String sChangeInput = "tutorChangeInput";

    /**
     * Shared scratch reference: onKeyDown, onKeyMove and the key-up routines each reassign it
     * before reading it, so no value survives from one call to the next.
     */
    private Keyboard.Key mKey;
    /**
     * Descriptor returned by getSIPData. The constructor fills the defaults, and init overwrites
     * the name with the loaded keyboard's label and sets the height.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    /**
     * Set true only by START_TUTORIAL and MRC_START_TUTORIAL, and cleared by startInput and
     * finishTutorial; onTouchEventRC and onTouchEventMRC drop every touch while it is false.
     */
    boolean isTutorialing = false;
    String model_name = null;
    /**
     * Display density from initVariable. Every resource position marked as scaled is multiplied by
     * it: an offset of 25 at density 1.5 becomes 37.5 before the int cast.
     */
    private float mScaledMetric = 1.0F;

    // Tutorial scenario
    // ------------------------------------------------
    final int LONGPRESS = 0;
    final int REGIONALCORRECTION = 1;
    final int MORE_REGIONALCORRECTION = 2;
    /**
     * Defaults to LONGPRESS. startInput changes it only for input method types 20, 22 and 25, and
     * onTouchEvent dispatches on it.
     */
    private int mTutorialScenario = LONGPRESS;
    /**
     * True when the system locale's language equals "zh", ignoring case; it is passed to
     * allocatBubbles so the bubbles can be built for that locale.
     */
    private boolean mISZH = false;

    // Popup Messages IDs
    final int START_TUTORIAL = 1;
    /**
     * These what-codes belong to mFuzzyScenerioHandler only. The long-press and multi-word codes
     * reuse the same small numbers on separate Handler objects, so removeMessages on one handler
     * never touches the others.
     */
    final int END_TUTORIAL = 2;
    final int HANDEL_END_TUTORIAL = 3;
    final int WAIT_SPACE = 4;
    final int WAIT_SUGGEST_DIALOG = 5;

    // Variables for regional correction
    final String mRCString = "simple ";
    /**
     * Labels of the keys pressed in the first lesson. onKeyDown appends only while mCharPos is
     * below 6, the space position of "simple ", so it holds at most six labels and never the
     * space. The bias step compares it with "simpl", and the end message shows it upper-cased.
     */
    String mInputString = "";
    /**
     * Index into mRCString of the character expected next. nextStepRCTutorial advances it after
     * each accepted down event: 0–5 are letters, 6 is the space and 7 means the word is done.
     */
    int mCharPos = 0;
    /**
     * True from the moment the space step begins until WAIT_SPACE fires; onTouchEventRC rejects
     * the space tap meanwhile, so the suggestion bubble is always seen first.
     */
    boolean mWaitingSpace = false;

    public PortQwertySIPViewTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyData.sipName = "Full Qwerty";
        mMyData.sipID = 2;
        mMyData.isWCLVisible = true;
        mMyData.bDropBtnVisibile = true;
    }

    /**
     * Must run before startInput, since it sets mHTCIMM and mHTCIMMData, which every other method
     * dereferences. The keyboard is loaded before its label and height are copied, so mMyData
     * describes the layout actually in use.
     */
    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();

        setKeyboardbyLang(mHTCIMMData.mLanguage);
        mMyData.sipName = mKeyboard.mLabel.toString();
        mMyData.sipHeight = mKeyboard.mTotalHeight;

        setPopupOffset(0, 2);
        // mSIP_ID is OR-ed with a button index in onKeyDown, onKeyMove and onKeyDownMRC, and with
        // the repeat key index in onTouchEventRC, to form the event sent to the engine.
        mSIP_ID = 50331648;
        mSIP_LP_ID = 100663296;

        initVariable();
    }

    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    /**
     * Chooses the layout XML from the language value. Value 1 selects qwerty_fr and 2 selects
     * qwerty_de. Value 6 selects whichever of qwerty_rus or qwerty_enrus switchNativeKeyboard
     * picks and turns mEnlargeLowercase off. Any other value selects qwerty. A new Keyboard is
     * built only when none is loaded or the target XML id differs, so repeated calls with the same
     * language keep the same object.
     */
    private void setKeyboardbyLang(int lang) {
        int targetXmlId = R.xml.qwerty;
        mEnlargeLowercase = true;

        switch (lang) {
            case 1:
                targetXmlId = R.xml.qwerty_fr;
                break;
            case 2:
                targetXmlId = R.xml.qwerty_de;
                break;
            case 6:
                // A keyboard other than the two Russian-family layouts is dropped so
                // switchNativeKeyboard starts from none. targetXmlId is then read from the
                // keyboard it leaves, so the reload check below finds equal ids and keeps that
                // keyboard.
                if ((mKeyboard != null)
                        && (mKeyboard.mXmlID != R.xml.qwerty_rus)
                        && (mKeyboard.mXmlID != R.xml.qwerty_enrus)) {
                    mKeyboard = null;
                }
                switchNativeKeyboard(mLanguageSwitchMode, R.xml.qwerty_rus,
                        R.xml.qwerty_enrus);
                targetXmlId = mKeyboard.mXmlID;
                mEnlargeLowercase = false;
                break;
        }// switch

        if ((mKeyboard == null) || (targetXmlId != mKeyboard.mXmlID)) {
            setKeyboard(new Keyboard(mContext, targetXmlId));
        }
    }

    /**
     * Order matters. initSettings snapshots the user's settings before overwriting them, and it
     * forces mLanguage to 0, so the setKeyboardbyLang call that follows always loads the default
     * qwerty layout during a lesson.
     */
    @Override
    public void startInput() {
        super.startInput();
        initSettings();
        mCurrentKey = -1;
        setKeyboardbyLang(mHTCIMMData.mLanguage);
        setPreviewEnabled(mHTCIMMData.InternalTest_ShowHint);
        previewDismiss();

        mAutoCapMode = mHTCIMMData.mAutoCapMode;

        int lang = mHTCIMMData.mLanguage;
        boolean predictionMode = false;
        // lang was read after initSettings, so it is already 0. The key with code -15 is toggled
        // to mirror mLanguageSwitchMode, and turning that mode off also forces lang to 0.
        Keyboard.Key langKey = mKeyboard.getKey(-15);
        if (langKey != null) {
            langKey.setToggle(mLanguageSwitchMode);
            if (false == mLanguageSwitchMode) {
                lang = 0;
            }
        }

        mMyData.sipHeight = mKeyboard.mTotalHeight;

        AddWordDisableButtons(false);
        // Touches in the first and third lessons stay ignored until their START message sets this
        // flag again.
        isTutorialing = false;

        // The key with code 10 has its toggle cleared here and set again only for input method
        // type 2.
        Keyboard.Key enterKey = mKeyboard.getKey(10);
        if (enterKey != null)
            enterKey.setToggle(false);
        // Input method types 20, 22 and 25 select the tutorial scenario
        switch (mHTCIMMData.mInputMethodType) {
            // Each case sets the split key layout. Types 20, 22 and 25 also pick the lesson that
            // startTutorial will run, and these are the same three types startTutorial checks. Any
            // other type leaves mTutorialScenario unchanged, and startTutorial then hides the view
            // instead.
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                mKeyboard.setSplitKeyLayout(1);
                predictionMode = true;
                break;
            case 2:
                if (enterKey != null)
                    enterKey.setToggle(true);
                mKeyboard.setSplitKeyLayout(2);
                break;
            case 5:
                mKeyboard.setSplitKeyLayout(3);
                break;
            case 17:
                mKeyboard.setSplitKeyLayout(2);
                break;
            case 18:
                mKeyboard.setSplitKeyLayout(1);
                AddWordDisableButtons(true);
                break;
            case 20:
                mKeyboard.setSplitKeyLayout(1);
                predictionMode = true;
                mTutorialScenario = REGIONALCORRECTION;
                break;
            case 22:
                mKeyboard.setSplitKeyLayout(1);
                predictionMode = false;
                mTutorialScenario = LONGPRESS;
                break;
            case 25:
                mKeyboard.setSplitKeyLayout(1);
                predictionMode = true;
                mTutorialScenario = MORE_REGIONALCORRECTION;
                break;
            default:
                mKeyboard.setSplitKeyLayout(1);
                break;
        }// switch

        // The grouped key array replaces mKeys only when it is non-null; onTouchEventLP indexes
        // mKeys with mCurrentKey to read popupDelay_L.
        Keyboard.Key keys[] = mKeyboard.showGroupedKey(1, -3);
        if (keys != null)
            mKeys = keys;

        // When candidate text is pending, one extra engine command is sent before the locale and
        // database commands.
        if (mHTCIMMData.mWCLText.length() > 0) {
            sendKeyEvent(117702656);
        }

        // GetSysLocale and getQWKDBnamebyLang results are OR-ed into the low 16 bits of their
        // command codes, which are zero in both base values.
        sendKeyEvent(0x70f0000 | GetSysLocale(lang));
        sendKeyEvent(0x7160000 | getQWKDBnamebyLang(lang, 0));
        InitialT9Setting();
        InitHTCFeature();
        setStatusIcon();
        setPredictionMode(predictionMode, false);

        invalidate();

        // Computed before startTutorial because allocatBubbles receives it.
        mISZH = mContext.getResources().getConfiguration().locale.getLanguage()
                .equalsIgnoreCase("zh");
        // Called last, so the keyboard, keys and forced settings are in place before bubbles are
        // positioned from key coordinates.
        startTutorial();
    }

    @Override
    public void restartInput() {
    }

    @Override
    public void finishInput() {
        // finishTutorial runs before closing, so pending lesson messages are removed and the
        // user's settings are restored first.
        finishTutorial();
        closing();
    }

    @Override
    public void setStatusIcon() {
    }

    @Override
    public void onCursorChanged() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    /**
     * Does nothing until a key has been tracked (mCurrentKey is not -1) and the press has set
     * mShiftCehck. Shift state 2 is lowered to 1. For key codes -5, 10 and 32, doAutoCapCheck may
     * choose another state. setIMECapMode is called only when the state actually changes.
     */
    @Override
    protected void shiftStateCheck() {
        if (mCurrentKey == -1) {
            return;
        }

        if (mLastEventState.mShiftCehck) {
            Keyboard.Key key = mKeyboard.getKeys().get(mCurrentKey);
            int targetShiftState = mShiftState;

            if (mShiftState == 2) {
                targetShiftState = 1;
            }

            switch (key.codes[0]) {
                case -5:
                case 10:
                case 32:
                    targetShiftState = doAutoCapCheck(targetShiftState);
                    break;
            }

            if (mShiftState != targetShiftState) {
                setIMECapMode(targetShiftState, false);
            }
        }
    }

    private void postPrediction(int ButtonIndex) {
    }

    /**
     * Always returns false, so onKeyDown always goes on to its alphabet and space branches.
     */
    private boolean quickPressCheck(Keyboard.Key mKey, int pos_x, int pos_y,
            int delay_time) {
        return false;
    }

    /**
     * Records the pressed key. For an alphabet key it sends position-adjusted coordinates with
     * mSIP_ID | index, unless the current edit word already holds 64 or more characters. Space
     * sends the index alone, and any other key only updates mLastDownBtnIndex. onTouchEventRC and
     * onTouchEventLP call it on ACTION_DOWN once their lesson gate has passed.
     */
    @Override
    public void onKeyDown(int ButtonIndex, int pos_x, int pos_y) {
        if ((ButtonIndex < 0) || (ButtonIndex >= mKeyboard.getKeys().size())) {
            return;
        }

        mLastEventState.resetState();
        mKey = mKeyboard.getKeys().get(ButtonIndex);
        if (mCharPos < mRCString.length()-1)
            mInputString += mKey.label;
        int i = mKey.codes[0];
        if (quickPressCheck(mKey, pos_x, pos_y, 400)) {
            mLastEventState.mLastDownBtnIndex = ButtonIndex;
            mLastEventState.mDoFuncKey = false;
            return;
        } else if (isAlphabet(mKey)) {
            int x, y;
            if (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen < 64) {
                // positionAdjust writes into the shared tmpPos, which is read straight back into x
                // and y.
                positionAdjust(mKey, tmpPos.set(pos_x, pos_y));
                x = tmpPos.x;
                y = tmpPos.y;
                sendKeyEvent(mSIP_ID | ButtonIndex, x, y);
                postPrediction(ButtonIndex);
            }
            // Clearing mShiftCehck makes the next alphabet key-up run shiftStateCheck once and set
            // the flag again.
            mLastEventState.mShiftCehck = false;
            mLastEventState.mLastQPTime = mDownTime;
        } else if (mKey.codes[0] == 32) {
            sendKeyEvent(mSIP_ID | ButtonIndex);
        }
        mLastEventState.mLastDownBtnIndex = ButtonIndex;
    }

    /**
     * handleAccent takes priority, and any move during the press (mMultitouchHappened, set by
     * onKeyMove) ends processing. A release on a different alphabet key than the one pressed,
     * after the finger moved, sends a correction event with the release index and coordinates. The
     * key with code -4 schedules END_TUTORIAL 1500 ms later and hides the view.
     */
    protected void onKeyUpRC(int ButtonIndex, int pos_x, int pos_y) {
        if ((ButtonIndex < 0) || (ButtonIndex >= mKeyboard.getKeys().size())) {
            return;
        }
        mKey = mKeyboard.getKeys().get(ButtonIndex);
        if (handleAccent(mKey, pos_x, pos_y)) {
            return;
        } else if (mLastEventState.mMultitouchHappened) {
            return;
        }

        if (isAlphabet(mKey)) {
            if (mLastEventState.mIsFingerMoved
                    && (mLastEventState.mLastDownBtnIndex != -1)
                    && (mLastEventState.mLastDownBtnIndex != ButtonIndex)
                    && isAlphabet(mKeyboard.getKeys().get(
                            mLastEventState.mLastDownBtnIndex))) {
                // The release index is OR-ed into a different base code than mSIP_ID, with the raw
                // release coordinates.
                sendKeyEvent(0x33000000 | ButtonIndex, pos_x, pos_y);
            }

            if (mLastEventState.mShiftCehck == false) {
                mLastEventState.mShiftCehck = true;
                shiftStateCheck();
                return;
            }
        } else {
            switch (mKey.codes[0]) {
                case -4:
                    mFuzzyScenerioHandler.sendMessageDelayed(
                            mFuzzyScenerioHandler.obtainMessage(END_TUTORIAL),
                            1500);
                    dismissInput();
                    mHTCIMMData.mTutorialBubbles.bubbleResult.hide();
                    mHTCIMM.mHTCIMMView.hideIMMView();
                    break;
            }
        }
    }

    // Sends the key the finger moved onto
    @Override
    public void onKeyMove(int ButtonIndex, int pos_x, int pos_y) {

        // Indexes outside the key list are ignored, so a slide off the keyboard sends nothing.
        if ((ButtonIndex < 0) || (ButtonIndex >= mKeyboard.getKeys().size())) {
            return;
        }
        int i = mKeyboard.getKeys().get(ButtonIndex).codes[0];

        // A sticky shift state of 2 drops to 1 when the press began on an alphabet key, so only
        // that first letter is affected.
        if (mShiftState == 2) {
            if (isAlphabet(mKeyboard.getKeys().get(
                    mLastEventState.mLastDownBtnIndex))) {
                setIMECapMode(1, false);
            }
        }

        mKey = mKeyboard.getKeys().get(ButtonIndex);
        if (isAlphabet(mKey)) {
            int x, y;
            if (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen < 64) {
                positionAdjust(mKey, tmpPos.set(pos_x, pos_y));
                x = tmpPos.x;
                y = tmpPos.y;
                sendKeyEvent(mSIP_ID | ButtonIndex, x, y);
                postPrediction(ButtonIndex);
            }

            // Only alphabet keys become the new last-down key, so a slide across a function key
            // keeps the previous letter as the reference for the key-up correction.
            mLastEventState.mLastDownBtnIndex = ButtonIndex;
        }
        // Any move marks the press as moved, which makes onKeyUpRC and onKeyUpMRC return early for
        // it.
        mLastEventState.mMultitouchHappened = true;
        mLastEventState.mFirstMove = false;
    }

    @Override
    protected void setIMEInputMode() {
        sendKeyEvent(118816769);
        sendKeyEvent(117637120);

        // The prediction command is chosen from getPredictionMode, which startInput sets through
        // setPredictionMode.
        if (getPredictionMode() == true) {
            sendKeyEvent(118095873);
        } else {
            sendKeyEvent(118095874);
        }
    }

    /**
     * Builds a flag word: bit 0 when spelling check is on and the enlarge-key test is off, bit 3
     * for auto substitute, and bit 4 when the enlarge-key test or word completion is on. The word
     * is then OR-ed into 0x7170000. Because initSettings forces spelling check off, bit 0 stays
     * clear during a lesson. With auto substitute and word completion on, the flags are 8 | 16 =
     * 24, giving 0x7170018.
     */
    public void InitialT9Setting() {
        int real_cmd = 0;
        int tmp = 0;

        if (!mHTCIMMData.InternalTest_EnlargeKey
                && mHTCIMMData.mQWERTYSpellingCheck) {
            tmp = 1;
            tmp <<= 0;
            real_cmd |= tmp;
        }

        if (mHTCIMMData.mAutoSubstitute) {
            tmp = 1;
            tmp <<= 3;
            real_cmd |= tmp;
        }

        if (mHTCIMMData.InternalTest_EnlargeKey) {
            tmp = 1;
            tmp <<= 4;
            real_cmd |= tmp;
        } else if (mHTCIMMData.mQWERTYWordComplete) {
            tmp = 1;
            tmp <<= 4;
            real_cmd |= tmp;
        }

        real_cmd |= 0x7170000;
        mHTCIMM.sendInternalKeyEvent(real_cmd);
    }

    /**
     * Dispatches to the active lesson's touch routine. All three always return true, so every
     * touch is consumed, and an unknown scenario is logged and consumed as well.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean ret = false;

        if (mTutorialScenario == REGIONALCORRECTION)
            ret = onTouchEventRC(me);
        else if (mTutorialScenario == LONGPRESS)
            ret = onTouchEventLP(me);
        else if (mTutorialScenario == MORE_REGIONALCORRECTION) {
            ret = onTouchEventMRC(me);
        } else {
            Log.e(TAG, "Tutorail senario not match...");
            ret = true;
        }

        return ret;
    }

    // ----------------------
    // Init variables
    // ----------------------
    private void initVariable() {
        // Both values come from the service's resources. mScaledMetric feeds every scaled bubble
        // position in the three handlers.
        model_name = mHTCIMM.getResources().getString(R.string.UMA_MODELID);
        mScaledMetric = mHTCIMM.getResources().getDisplayMetrics().density;
    }

    // ----------------------------------
    // Handle messages from IME or house keeping
    // ----------------------------------

    private void startTutorial() {
        // Only input method types 20, 22 and 25 start a lesson; any other type just hides the IME
        // view. The bubble set is created once and reallocated on every start, and
        // mTutorialBubbleAllocate is raised. Each lesson handler checks that flag and
        // isAllocated() and finishes the tutorial if either is false, so a late message never
        // drives freed bubbles. Each lesson's first message is posted 1000 ms later.
        if ((mHTCIMMData.mInputMethodType == 20)
                || (mHTCIMMData.mInputMethodType == 22)
                || (mHTCIMMData.mInputMethodType == 25)) {
            mHTCIMMData.mTutorialing = true;

            // Create TutorialBubbles
            if (mHTCIMMData.mTutorialBubbles == null) {
                mHTCIMMData.mTutorialBubbles = new TutorialBubbles(mHTCIMM);
            }
            mHTCIMMData.mTutorialBubbles.allocatBubbles(mContext, mISZH, this,
                    mRCString);
            createRCObjects();
            createLPObjects();
            mHTCIMM.mTutorialBubbleAllocate = true;
            if (mTutorialScenario == REGIONALCORRECTION) {
                // Fuzzy Search Tutorial - initialize
                mCharPos = 0;
                mInputString = "";
                XT9IMETutorial.activeString = 0;
                HTCIMMData.sSkipXT9Tutorial = false;
                mFuzzyScenerioHandler.sendMessageDelayed(mFuzzyScenerioHandler
                        .obtainMessage(START_TUTORIAL), 1000);
            } else if (mTutorialScenario == LONGPRESS) {
                // Long Press Tutorial - initialize
                mLongPressScenerioHandler.sendMessageDelayed(
                        mLongPressScenerioHandler
                                .obtainMessage(LP_TUTOR_START), 1000);
            } else if (mTutorialScenario == MORE_REGIONALCORRECTION) {
                // The multi-word lesson starts at word 0, and activeString is set one higher, to
                // 1.
                mMRCCount = 0;
                XT9IMETutorial.activeString = mMRCCount + 1;
                HTCIMMData.sSkipXT9Tutorial = false;
                mMRCScenerioHandler.sendMessageDelayed(mMRCScenerioHandler
                        .obtainMessage(MRC_PRE_START_TUTORIAL), 1000);
            }
        } else {
            mHTCIMM.mHTCIMMView.hideIMMView();
        }
    }

    /**
     * Linear scan returning the first key whose primary code equals c, or null when none matches.
     * A char argument widens to its int code. Callers dereference .pos directly, so every
     * character they pass must exist on the loaded layout.
     */
    private Keyboard.Key tutorialGetKey(int c) {
        for (int i = 0; i < mKeyboard.getKeys().size(); i++) {
            if (mKeyboard.getKeys().get(i).codes[0] == c) {
                return mKeyboard.getKeys().get(i);
            }
        }
        return null;
    }

    // --------------------------------------
    // Regional Correction scenario
    // --------------------------------------
    private void createRCObjects() {
    }

    /**
     * Called after each accepted down event in the first lesson: the start bubble is hidden, the
     * position advances, and the next step is shown.
     */
    private void nextStepRCTutorial() {
        mHTCIMMData.mTutorialBubbles.bubbleStart.hide();
        mCharPos++;
        playRCTutorial();
    }

    /**
     * With "simple " of length 7, positions 0–5 put the touch zone over that letter. Position 6
     * shows the typed bubble, blocks the space, and schedules WAIT_SUGGEST_DIALOG after 1500 ms
     * when sModelID is 5 or 2000 ms otherwise; that message in turn schedules WAIT_SPACE. Position
     * 7 hides the bubbles and schedules HANDEL_END_TUTORIAL after 1000 ms.
     */
    private void playRCTutorial() {
        // Check status
        if (mCharPos == mRCString.length()) {
            dismissInput();
            // When sModelID is 5, the typed and suggest bubbles are hidden earlier, by WAIT_SPACE,
            // so they are hidden here only for other models.
            if (HTCIMMData.sModelID != 5) {
                mHTCIMMData.mTutorialBubbles.bubbleTyped.hide();
                mHTCIMMData.mTutorialBubbles.bubbleSuggest.hide();
            }
            mHTCIMMData.mTutorialBubbles.bubbleSpace.hide();
            // Show the result
            mFuzzyScenerioHandler.sendMessageDelayed(mFuzzyScenerioHandler
                    .obtainMessage(HANDEL_END_TUTORIAL), 1000);
        } else if (mCharPos == mRCString.length() - 1) {
            // Wait for space
            mHTCIMMData.mTutorialBubbles.bubbleTyped.show(
                    0,
                    (int) (mContext.getResources().getInteger(
                            R.integer.tu_bubble_typed_pos_y) * mScaledMetric));
            mWaitingSpace = true;
            dismissInput();
            if (HTCIMMData.sModelID == 5) {
                mFuzzyScenerioHandler.sendMessageDelayed(mFuzzyScenerioHandler
                        .obtainMessage(WAIT_SUGGEST_DIALOG), 1500);
            } else {
                mFuzzyScenerioHandler.sendMessageDelayed(mFuzzyScenerioHandler
                        .obtainMessage(WAIT_SUGGEST_DIALOG), 2000);
            }
        } else if (mCharPos < mRCString.length()) {
            // Input character
            showInput(mRCString, mCharPos);
        }
    }

    /**
     * Moves the touch zone to the key for character p of s. The last character gets its width and
     * height from the space-size resources; every other character passes 0, 0 for size. A position
     * at or past the end is logged and ignored, after any zone already shown has been removed.
     */
    private void showInput(String s, int p) {
        dismissInput();
        if (p >= s.length()) {
            Log.w(TAG, "Position > length, ignore it!" + ", s - " + s
                    + " p - " + p);
            return;
        }

        if (p == (s.length() - 1)) {
            // The key is looked up twice by a linear scan, once for each coordinate.
            mHTCIMMData.mTutorialBubbles.mTutorialTouchZone
                    .setCenterLocation(
                            tutorialGetKey(s.charAt(p)).pos.centerX(),
                            tutorialGetKey(s.charAt(p)).pos.centerY(),
                            mContext.getResources().getInteger(
                                    R.integer.tu_touchzone_space_width),
                            mContext.getResources().getInteger(
                                    R.integer.tu_touchzone_space_height));
        } else {
            mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.setCenterLocation(
                    tutorialGetKey(s.charAt(p)).pos.centerX(),
                    tutorialGetKey(s.charAt(p)).pos.centerY(), 0, 0);
        }
        mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.show();
    }

    /**
     * Dismisses only a zone that exists and is shown, so calling it repeatedly between steps is
     * harmless; mTutorialBubbles itself must already exist.
     */
    private void dismissInput() {
        if ((mHTCIMMData.mTutorialBubbles.mTutorialTouchZone != null)
                && (mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.isShown())) {
            mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.dismiss();
        }
    }

    /**
     * Drives the first lesson. START_TUTORIAL enables touches and shows the first step.
     * WAIT_SUGGEST_DIALOG and WAIT_SPACE stage the space step. HANDEL_END_TUTORIAL shows the
     * result with a next-lesson prompt, and END_TUTORIAL finishes the lesson.
     */
    private Handler mFuzzyScenerioHandler = new Handler() {
        @Override
        @SuppressWarnings("synthetic-access")
        public void handleMessage(Message msg) {
            if ((mHTCIMM.mTutorialBubbleAllocate == false)
                    || (mHTCIMMData.mTutorialBubbles.isAllocated() == false)) {
                Log.w(TAG,
                        "mFuzzyScenerioHandler - mTutorialBubbleAllocate == false");
                finishTutorial();
                return;
            }

            switch (msg.what) {
                case START_TUTORIAL:
                    // Raised before the first step is shown, so the first tap on that step is
                    // already accepted.
                    isTutorialing = true;

                    playRCTutorial();
                    // The start bubble sits above the first letter's key: with a centre y of 150
                    // at density 2, y is (int) (150 - 50.0) = 100.
                    mHTCIMMData.mTutorialBubbles.bubbleStart
                            .setTextSize(
                                    mContext.getResources().getInteger(
                                            R.integer.tu_rc_start_font_size))
                            .show(
                                    tutorialGetKey(mRCString.charAt(0)).pos
                                            .centerX(),
                                    (int) (tutorialGetKey(mRCString.charAt(0)).pos
                                            .centerY() - (25 * mScaledMetric)));
                    break;

                case END_TUTORIAL:
                    finishTutorial();
                    // The lesson ends by sending a simulated Enter key after finishTutorial has
                    // restored the settings.
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
                    break;

                case HANDEL_END_TUTORIAL:
                    // Successfully finish
                    sendKeyEvent(119275520);

                    Resources r = mHTCIMM.getResources();
                    // The first argument is the recorded labels upper-cased, and the second is the
                    // target without its trailing space. If the taps landed on keys labelled s, i,
                    // m, o, l, e, the message compares "SIMOLE" with "SIMPLE".
                    String message = r.getString(
                            R.string.tu_rc_end_message,
                            "\"" + mInputString.toUpperCase() + "\"",
                            "\""
                                    + mRCString.substring(0,
                                            mRCString.length() - 1)
                                            .toUpperCase() + "\"");
                    String hint = r.getString(R.string.tu_next_tutorial_message);
                    // The result bubble replaces bubbleResult with a yes/no bubble whose positive
                    // button opens the long-press lesson activity; its text height is scaled by
                    // density.
                    mHTCIMMData.mTutorialBubbles.bubbleResult = new NextTutorialBubble(
                            getContext(),
                            PortQwertySIPViewTutorial.this,
                            R.drawable.dialog_bubble_no,
                            0,
                            0,
                            mContext.getResources().getInteger(
                                    R.integer.tu_rc_end_width),
                            0,
                            message
                                    + hint,
                            mContext.getResources().getString(
                                    R.string.tu_next_bubble_button_yes),
                            mContext.getResources().getString(
                                    R.string.tu_next_bubble_button_no))
                            .setTextHeight((int) (mContext.getResources()
                                    .getInteger(R.integer.tu_rc_end_height) * mScaledMetric));

                    ((NextTutorialBubble) mHTCIMMData.mTutorialBubbles.bubbleResult)
                            .setIntentTarget("melbelio.ime",
                                    "melbelio.ime.tutorial.LongPress");
                    mHTCIMMData.mTutorialBubbles.bubbleResult.setTextGravity(
                            Gravity.LEFT).show(0, 0);
                    break;

                case WAIT_SPACE:
                    // Here the space bubble appears at the space key, mWaitingSpace is cleared so
                    // onTouchEventRC accepts the space, and the space-sized touch zone is shown at
                    // mCharPos 6.
                    if (HTCIMMData.sModelID == 5) {
                        mHTCIMMData.mTutorialBubbles.bubbleTyped.hide();
                        mHTCIMMData.mTutorialBubbles.bubbleSuggest.hide();
                    }
                    mHTCIMMData.mTutorialBubbles.bubbleSpace.show(
                            tutorialGetKey(32).pos.centerX(),
                            tutorialGetKey(32).pos.centerY());
                    mWaitingSpace = false;

                    showInput(mRCString, mCharPos);
                    break;

                case WAIT_SUGGEST_DIALOG:
                    // The suggest bubble sits at a scaled resource position, and WAIT_SPACE
                    // follows. From the last letter tap to the space being accepted takes 1500 +
                    // 2500 ms when sModelID is 5 and 2000 + 2000 ms otherwise, 4000 ms either way.
                    mHTCIMMData.mTutorialBubbles.bubbleSuggest
                            .show(
                                    (int) (mContext
                                            .getResources()
                                            .getInteger(
                                                    R.integer.tu_bubble_suggest_pos_x) * mScaledMetric),
                                    (int) (mContext
                                            .getResources()
                                            .getInteger(
                                                    R.integer.tu_bubble_suggest_pos_y) * mScaledMetric));
                    if (HTCIMMData.sModelID == 5) {
                        mFuzzyScenerioHandler.sendMessageDelayed(
                                mFuzzyScenerioHandler.obtainMessage(WAIT_SPACE),
                                2500);
                    } else {
                        mFuzzyScenerioHandler.sendMessageDelayed(
                                mFuzzyScenerioHandler.obtainMessage(WAIT_SPACE),
                                2000);
                    }
                    break;
            }
        }
    };

    /**
     * Safe to reach from any lesson. It removes every what-code of all three handlers so no
     * delayed step runs afterwards, resets the long-press stage, destroys the bubbles, clears the
     * tutorial flag, sets cap mode 1, lowers mTutorialBubbleAllocate and restores the saved
     * settings. It is called from finishInput, the handler guards, the end messages and both
     * NextTutorialBubble buttons; mMRCCount is left as it is.
     */
    private void finishTutorial() {
        mFuzzyScenerioHandler.removeMessages(START_TUTORIAL);
        mFuzzyScenerioHandler.removeMessages(END_TUTORIAL);
        mFuzzyScenerioHandler.removeMessages(HANDEL_END_TUTORIAL);
        mFuzzyScenerioHandler.removeMessages(WAIT_SPACE);
        mFuzzyScenerioHandler.removeMessages(WAIT_SUGGEST_DIALOG);
        isTutorialing = false;
        mWaitingSpace = false;

        mLongPressScenerioHandler.removeMessages(LP_TUTOR_START);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_END);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_HINT);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_CLOSE);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_SYM);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_SYMHINT);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_F);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_FHINT);
        mLongPressScenerioHandler.removeMessages(LP_TUTOR_NEXT);
        
        mMRCScenerioHandler.removeMessages(MRC_START_TUTORIAL);
        mMRCScenerioHandler.removeMessages(MRC_END_TUTORIAL);
        mMRCScenerioHandler.removeMessages(MRC_HANDEL_END_TUTORIAL);
        mMRCScenerioHandler.removeMessages(MRC_TUTOR_CLOSE);
        mMRCScenerioHandler.removeMessages(MRC_PRE_START_TUTORIAL);        
        
        mStartLP = false;
        mLPTutorState = LP_TUTOR_INIT;

        mHTCIMMData.mTutorialBubbles.destroyBubbles();
        mHTCIMMData.mTutorialing = false;
        setIMECapMode(1, false);

        mHTCIMM.mTutorialBubbleAllocate = false;
        restoreSettings();
    }

    /**
     * Filled by initSettings and written back by restoreSettings; the entries hold the user's
     * values only after startInput has run.
     */
    boolean[] settingStored = new boolean[4]; // 0 ~
    // mQWERTYPrediction, 1 ~
    // mQWERTYSpellingCheck, 2
    // ~ mSoundFlag and 3 ~
    // mVibrationFlag
    int settingStoredLanguage = 0;

    /**
     * Snapshots five user settings, then forces prediction on, spelling check off, sound off,
     * vibration on and language 0. Each startInput must be matched by finishTutorial before the
     * next one, because a second snapshot would record the forced values rather than the user's.
     */
    private void initSettings() {
        settingStored[0] = mHTCIMMData.mQWERTYPrediction;
        settingStored[1] = mHTCIMMData.mQWERTYSpellingCheck;
        settingStored[2] = mHTCIMMData.mSoundFlag;
        settingStored[3] = mHTCIMMData.mVibrationFlag;
        settingStoredLanguage = mHTCIMMData.mLanguage;
        mHTCIMMData.mQWERTYPrediction = true;
        mHTCIMMData.mQWERTYSpellingCheck = false;
        mHTCIMMData.mSoundFlag = false;
        mHTCIMMData.mVibrationFlag = true;
        mHTCIMMData.mLanguage = 0;
        mWaitingSpace = false;
        // The starting cap mode is whatever doAutoCapCheck returns for state 3 at the current
        // cursor.
        setIMECapMode(doAutoCapCheck(3), false);
    }

    /**
     * Writes back exactly the five values initSettings saved, in the same slots.
     */
    private void restoreSettings() {
        mHTCIMMData.mQWERTYPrediction = settingStored[0];
        mHTCIMMData.mQWERTYSpellingCheck = settingStored[1];
        mHTCIMMData.mSoundFlag = settingStored[2];
        mHTCIMMData.mVibrationFlag = settingStored[3];
        mHTCIMMData.mLanguage = settingStoredLanguage;
    }

    /**
     * Pipeline: the isTutorialing gate, bias correction, the touch threshold, steering of two
     * taps, nearest-key lookup, the gesture check, then down and up handling. Only ACTION_DOWN
     * advances the lesson; moves are not handled.
     */
    private boolean onTouchEventRC(MotionEvent me) {
        if (isTutorialing == false)
            return true;

        // Touch event filter
        pressure = me.getPressure();
        action = me.getAction();
        eventTime = me.getEventTime();
        eventXY[0] = (int) me.getX();
        eventXY[1] = (int) me.getY();
        correctBias(eventXY);

        if (isUnderTouchThreshold(action, eventXY)) {
            return true;
        }

        // Bias correction for XT9IMETutorial
        if ((mCharPos == 0)
                && (getKeyIndicesClosest(eventXY[0], eventXY[1], null) == 12)) {
            Keyboard.Key v = mKeyboard.getKey(115);
            eventXY[0] = (v.x + v.x + v.width) / 2;
            eventXY[1] = (v.y + v.y + v.height) / 2;
        }
        if (mInputString.equalsIgnoreCase(mRCString.substring(0, 5))
                && (getKeyIndicesClosest(eventXY[0], eventXY[1], null) == 2)) {
            Keyboard.Key v = mKeyboard.getKey(114);
            eventXY[0] = (v.x + v.x + v.width) / 2;
            eventXY[1] = (v.y + v.y + v.height) / 2;
        }

        touchX = eventXY[0];
        touchY = eventXY[1];
        keyIndex = getKeyIndicesClosest(touchX, touchY, null);

        if (keyIndex < 0) {
            Log.i(TAG, "keyIndex error!!");
            return true;
        }

        // A detected gesture consumes the event, clears the preview and cancels any pending long
        // press.
        if ((mGestureDetector != null) && (mGestureDetector.onTouchEvent(me))) {
            showPreview(-1, true);
            // Remove any pending long press
            mHandler.removeMessages(3);
            mHandler.removeMessages(4);
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keep record of PEN_DOWN point for the swipe case.
                mStartX = touchX;
                mStartY = touchY;
                mLastCodeX = touchX;
                mLastCodeY = touchY;
                mLastKeyTime = 0;
                mCurrentKeyTime = 0;
                mLastKey = -1;
                mCurrentKey = keyIndex;

                mDownTime = me.getEventTime();
                mLastMoveTime = mDownTime;
                mAutoPressCount = 0;

                mLongPress = false;
                sLPD_isLongPress = false;

                boolean showPreview = true;
                boolean disableAccent = false;

                mRepeatDelCount = 0;
                mDelWordMode = false;

                // TUTORIAL ONLY
                if (isTutorialing & (keyIndex >= 0)
                        && (keyIndex < mKeyboard.getKeys().size())) {
                    if (mCharPos >= mRCString.length()) {
                        return true;
                    } else if (mCharPos == mRCString.length() - 1) {
                        if ((mKeyboard.getKeys().get(keyIndex).codes[0] != 32)
                                || (mWaitingSpace == true))
                            return true;
                    } else if (mCharPos < mRCString.length()) {
                        if ((tutorialGetKey(mRCString.charAt(mCharPos))
                                .distFrom(eventXY[0], eventXY[1]) > Math.pow(mContext.getResources().getInteger(R.integer.tu_touchzone_radius), 2))
                                || !isAlphabet(mKeyboard.getKeys().get(keyIndex)))
                            return true;
                    }// if
                }

                if (showPreview) {
                    showPreview(keyIndex, disableAccent);
                }

                // Recording
                onKeyDown(keyIndex, touchX, touchY);
                
                // Every accepted down counts as one step, whichever alphabet key it actually hit,
                // so a near miss still advances the word.
                nextStepRCTutorial();
                break;

            case MotionEvent.ACTION_UP:
                mHandler.removeMessages(1);
                // Remove any pending long press
                mHandler.removeMessages(3);
                mHandler.removeMessages(4);

                // The release splits time between the down key and the release key. With a down at
                // 0 ms on key A and a release at 120 ms on key B, mLastKeyTime becomes 120 and
                // mCurrentKeyTime 0, so A is restored along with its coordinates; mLastMoveTime is
                // set only on down here.
                if (keyIndex == mCurrentKey) {
                    mCurrentKeyTime += eventTime - mLastMoveTime;
                } else {
                    mLastKey = mCurrentKey;
                    mLastKeyTime = mCurrentKeyTime + eventTime - mLastMoveTime;
                    mCurrentKey = keyIndex;
                    mCurrentKeyTime = 0;
                }
                if (mCurrentKeyTime < mLastKeyTime && mLastKey != -1) {
                    mCurrentKey = mLastKey;
                    touchX = mLastCodeX;
                    touchY = mLastCodeY;
                }

                showPreview(-1, true);

                Arrays.fill(mKeyIndices, -1);
                // A repeating key, if one is active, receives its key-up with the same mSIP_ID
                // base used for its down.
                if (mRepeatKeyIndex != -1) {
                    mHTCIMM
                            .sendInternalKeyUpEvent(mSIP_ID
                                    | mRepeatKeyIndex);
                }
                mRepeatKeyIndex = -1;
                break;
        }// switch

        // Kept for every event that passes the filters, including those that only clear the
        // preview.
        mLastX = touchX;
        mLastY = touchY;

        return true;
    }

    private void createLPObjects() {
    }

    /**
     * Checks the committed character against the current stage. 'Ä' in HINT leads to stage F, '@'
     * in SYMHINT leads to NEXT, and '$' in FHINT hides the F hint and leads to NEXT, each after
     * 1000 ms. Any other character shows the try-again bubble, resets through finishLP, and
     * reposts the stage's start after 2000 ms: SYM for SYM or SYMHINT, F for F or FHINT, otherwise
     * START.
     */
    private void checkResult(char ch) {
        // Check the result
        mLPAcceptInput = false;
        if (mLPTutorState == LP_TUTOR_SYMHINT && ch == '@') {
            // success, next stage
            mLongPressScenerioHandler.sendMessageDelayed(
                    mLongPressScenerioHandler
                            .obtainMessage(LP_TUTOR_NEXT), 1000);
        } else if (mLPTutorState == LP_TUTOR_HINT && ch == 'Ä') {
            // success, next stage
            mLongPressScenerioHandler.sendMessageDelayed(
                    mLongPressScenerioHandler
                            .obtainMessage(LP_TUTOR_F), 1000);
        } else if (mLPTutorState == LP_TUTOR_FHINT && ch == '$') {
            // success, next stage
            mHTCIMMData.mTutorialBubbles.mLPBubbleFHint.hide();
            mLongPressScenerioHandler.sendMessageDelayed(
                    mLongPressScenerioHandler
                            .obtainMessage(LP_TUTOR_NEXT), 1000);
        } else {
            // failed, retry
            mHTCIMMData.mTutorialBubbles.mLPBubbleTry.show(0, 0);
            if ((mLPTutorState == LP_TUTOR_SYMHINT)
                    || (mLPTutorState == LP_TUTOR_SYM)) {
                mLongPressScenerioHandler
                        .sendMessageDelayed(mLongPressScenerioHandler
                                .obtainMessage(LP_TUTOR_SYM), 2000);
            } else if ((mLPTutorState == LP_TUTOR_FHINT)
                    || (mLPTutorState == LP_TUTOR_F)) {
                mLongPressScenerioHandler
                        .sendMessageDelayed(mLongPressScenerioHandler
                                .obtainMessage(LP_TUTOR_F), 2000);
            } else {
                mLongPressScenerioHandler
                        .sendMessageDelayed(mLongPressScenerioHandler
                                .obtainMessage(LP_TUTOR_START), 2000);
            }
            finishLP();
        }
    }

    /**
     * Hides the long-press bubbles that exist, resets mStartLP and the stage, and dismisses the
     * touch zone. The try-again bubble is left visible; the START, SYM and F stage messages hide
     * it.
     */
    private void finishLP() {
        if (mHTCIMMData.mTutorialBubbles.mLPBubbleStart != null)
            mHTCIMMData.mTutorialBubbles.mLPBubbleStart.hide();
        if (mHTCIMMData.mTutorialBubbles.mLPBubbleHint != null)
            mHTCIMMData.mTutorialBubbles.mLPBubbleHint.hide();
        if (mHTCIMMData.mTutorialBubbles.mLPBubbleClose != null)
            mHTCIMMData.mTutorialBubbles.mLPBubbleClose.hide();
        if (mHTCIMMData.mTutorialBubbles.mLPBubbleFHint != null)
            mHTCIMMData.mTutorialBubbles.mLPBubbleFHint.hide();
        if (mHTCIMMData.mTutorialBubbles.mLPBubbleF != null)
            mHTCIMMData.mTutorialBubbles.mLPBubbleF.hide();
        mStartLP = false;
        mLPTutorState = LP_TUTOR_INIT;

        if (mHTCIMMData.mTutorialBubbles.mTutorialTouchZone != null)
            mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.dismiss();
    }

    /**
     * True from LP_TUTOR_START until the first ACTION_UP or finishLP; it lets onTouchEventLP
     * accept touches even when the stage is below 0.
     */
    private boolean mStartLP = false;
    /**
     * Set by the START, SYM and F stages when they wait for a tap and cleared by checkResult;
     * onTouchEventLP ignores every touch while it is false.
     */
    private boolean mLPAcceptInput = false;
    // TUTORIAL PART
    final int LP_TUTOR_INIT = -1;
    /**
     * These values serve as both the stage and the mLongPressScenerioHandler what-codes; -1 means
     * no stage, and onTouchEventLP treats any stage of 0 or above as active. From START, a long
     * press on 'a' leads to HINT, the right accent to F, a long press on 'f' to FHINT, and '$' to
     * NEXT.
     */
    final int LP_TUTOR_START = 0;
    final int LP_TUTOR_END = 1;
    final int LP_TUTOR_HINT = 2;
    final int LP_TUTOR_CLOSE = 3;
    final int LP_TUTOR_SYM = 4;
    final int LP_TUTOR_SYMHINT = 5;
    final int LP_TUTOR_F = 6;
    final int LP_TUTOR_FHINT = 7;
    final int LP_TUTOR_NEXT = 8;
    private int mLPTutorState = LP_TUTOR_INIT;

    /**
     * Drives the long-press lesson. Each tap stage deletes up to 10 characters on each side of the
     * cursor in the target app, places its bubble and touch zone over the target key, and records
     * the stage. The HINT position and animation values are scaled by density, while the SYMHINT
     * values are used unscaled.
     */
    private Handler mLongPressScenerioHandler = new Handler() {
        @Override
        @SuppressWarnings("synthetic-access")
        public void handleMessage(Message msg) {
            if ((mHTCIMM.mTutorialBubbleAllocate == false)
                    || (mHTCIMMData.mTutorialBubbles.isAllocated() == false)) {
                Log.w(TAG,
                        "mLongPressScenerioHandler - mTutorialBubbleAllocate == false");
                finishTutorial();
                return;
            }

            Resources res = mContext.getResources();
            switch (msg.what) {
                case LP_TUTOR_START:
                    // Clearing the surrounding text removes what a previous attempt committed, so
                    // each try starts from empty text near the cursor.
                    mHTCIMM.getCurrentInputConnection().deleteSurroundingText(
                            10, 10);
                    mHTCIMMData.mTutorialBubbles.mLPBubbleStart.show(
                            tutorialGetKey('a').pos.centerX(),
                            tutorialGetKey('a').pos.centerY());
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone
                            .setCenterLocation(
                                    tutorialGetKey('a').pos.centerX(),
                                    tutorialGetKey('a').pos.centerY(),
                                    res.getInteger(R.integer.tu_touchzone_width),
                                    res.getInteger(R.integer.tu_touchzone_height));
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.show();
                    mHTCIMMData.mTutorialBubbles.mLPBubbleTry.hide();
                    // Both flags are raised so onTouchEventLP accepts the press on the 'a' key.
                    mStartLP = mLPAcceptInput = true;
                    mLPTutorState = LP_TUTOR_START;
                    break;

                case LP_TUTOR_END:
                    // Posted 1500 ms after the key with code -4 is released in onKeyUpLP.
                    finishTutorial();
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
                    break;

                case LP_TUTOR_HINT:
                    mLPTutorState = LP_TUTOR_HINT;
                    mHTCIMMData.mTutorialBubbles.mLPBubbleHint.show(
                            (int) (res.getInteger(R.integer.tu_lp_hint_pos_x) * mScaledMetric),
                            (int) (res.getInteger(R.integer.tu_lp_hint_pos_y) * mScaledMetric),
                            (int) (res.getInteger(R.integer.tu_lp_hint_ani_from) * mScaledMetric),
                            (int) (res.getInteger(R.integer.tu_lp_hint_ani_to) * mScaledMetric));
                    break;

                case LP_TUTOR_CLOSE:
                    // The bubble and the zone are both placed on the key whose code equals
                    // Static.fixTutoKeyIdx(-4), the same key that onTouchEventLP checks in this
                    // stage.
                    mHTCIMMData.mTutorialBubbles.mLPBubbleClose.show(
                            tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerX(),
                            tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerY());
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone
                            .setCenterLocation(
                                    tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerX(),
                                    tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerY(),
                                    res.getInteger(R.integer.tu_touchzone_width),
                                    res.getInteger(R.integer.tu_touchzone_height));
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.show();
                    mLPTutorState = LP_TUTOR_CLOSE;
                    break;

                case LP_TUTOR_SYM:
                    mHTCIMMData.mTutorialBubbles.mLPBubbleTry.hide();
                    mHTCIMM.getCurrentInputConnection().deleteSurroundingText(
                            10, 10);
                    mHTCIMMData.mTutorialBubbles.mLPBubbleSYM.show(
                            tutorialGetKey(-2).pos.centerX(),
                            tutorialGetKey(-2).pos.centerY());
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone
                            .setCenterLocation(
                                    tutorialGetKey(-2).pos.centerX(),
                                    tutorialGetKey(-2).pos.centerY(),
                                    res.getInteger(R.integer.tu_touchzone_width),
                                    res.getInteger(R.integer.tu_touchzone_height));
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.show();
                    mLPTutorState = LP_TUTOR_SYM;
                    mLPAcceptInput = true;
                    break;

                case LP_TUTOR_SYMHINT:
                    mHTCIMMData.mTutorialBubbles.mLPBubbleSYMHint.show(
                            res.getInteger(R.integer.tu_lp_symhint_pos_x),
                            res.getInteger(R.integer.tu_lp_symhint_pos_y),
                            res.getInteger(R.integer.tu_lp_symhint_ani_from),
                            res.getInteger(R.integer.tu_lp_symhint_ani_to));
                    mLPTutorState = LP_TUTOR_SYMHINT;
                    break;

                case LP_TUTOR_F:
                    mHTCIMMData.mTutorialBubbles.mLPBubbleTry.hide();
                    mHTCIMM.getCurrentInputConnection().deleteSurroundingText(
                            10, 10);
                    mHTCIMMData.mTutorialBubbles.mLPBubbleF.show(
                            tutorialGetKey('f').pos.centerX(),
                            tutorialGetKey('f').pos.centerY());
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone
                            .setCenterLocation(
                                    tutorialGetKey('f').pos.centerX(),
                                    tutorialGetKey('f').pos.centerY(),
                                    res.getInteger(R.integer.tu_touchzone_width),
                                    res.getInteger(R.integer.tu_touchzone_height));
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.show();
                    mLPTutorState = LP_TUTOR_F;
                    mLPAcceptInput = true;
                    break;

                case LP_TUTOR_FHINT:
                    // The F hint sits below the 'f' key's centre by a scaled offset: a centre y of
                    // 300 with an offset of 40 at density 1.5 gives 300 + 60 = 360.
                    mHTCIMMData.mTutorialBubbles.mLPBubbleFHint.show(
                            tutorialGetKey('f').pos.centerX(),
                            tutorialGetKey('f').pos.centerY()
                                    + (int) (res.getInteger(R.integer.tu_lp_fhint_pos_y) * mScaledMetric));
                    mLPTutorState = LP_TUTOR_FHINT;
                    break;

                case LP_TUTOR_NEXT:
                    // Builds the yes/no result bubble whose positive button opens the multi-word
                    // lesson activity. Setting stage NEXT makes onTouchEventLP skip all keyboard
                    // handling while the bubble is shown.
                    mHTCIMMData.mTutorialBubbles.bubbleResult = new NextTutorialBubble(
                            getContext(),
                            PortQwertySIPViewTutorial.this,
                            R.drawable.dialog_bubble_no,
                            0,
                            0,
                            mContext.getResources().getInteger(
                                    R.integer.tu_lp_end_width),
                            0,
                            res.getString(2131296546),
                            mContext.getResources().getString(
                                    R.string.tu_next_bubble_button_yes),
                            mContext.getResources().getString(
                                    R.string.tu_next_bubble_button_no))
                            .setTextHeight((int) (mContext.getResources()
                                    .getInteger(R.integer.tu_lp_end_height) * mScaledMetric));

                    ((NextTutorialBubble) mHTCIMMData.mTutorialBubbles.bubbleResult)
                            .setIntentTarget("melbelio.ime",
                                    "melbelio.ime.tutorial.MoreRegionalCorrection");
                    mHTCIMMData.mTutorialBubbles.bubbleResult.setTextGravity(
                            Gravity.LEFT).show(0, 0);
                    mLPTutorState = LP_TUTOR_NEXT;
                    break;
            }
        }
    };

    /**
     * Active only while mLPAcceptInput is set and either mStartLP is set or a stage is active. A
     * per-stage filter runs next. In CLOSE, touches must be inside the close key. In SYM, they
     * must be inside key -2. In F, the nearest key must be index 13, and in START or HINT it must
     * be index 10, unless the accent popup is open. A rejected release shows the stage's bubble
     * again.
     */
    private boolean onTouchEventLP(MotionEvent me) {
        if (!((mStartLP | (mLPTutorState >= 0)) && mLPAcceptInput))
            return true;

        // Touch event filter
        pressure = me.getPressure();
        action = me.getAction();
        eventTime = me.getEventTime();
        eventXY[0] = (int) me.getX();
        eventXY[1] = (int) me.getY();
        correctBias(eventXY);

        // ------------------------------------
        // TUTORIAL PART: Process the touch
        // ------------------------------------
        if ((mLPTutorState != LP_TUTOR_NEXT)) {
            // Outside the close key, touches are consumed and a release shows the close bubble
            // again; inside, the bubble is hidden and the touch carries on.
            if (mLPTutorState == LP_TUTOR_CLOSE) {
                if (mKeyboard.getKey(Static.fixTutoKeyIdx(-4)).inside(
                        eventXY[0], eventXY[1]) == false) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHTCIMMData.mTutorialBubbles.mLPBubbleClose.show(
                                tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos
                                        .centerX(),
                                tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos
                                        .centerY());
                    }
                    showPreview(-1, true);
                    // Remove any pending long press
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);
                    return true;
                } else {
                    mHTCIMMData.mTutorialBubbles.mLPBubbleClose.hide();
                }
            } else if (mLPTutorState == LP_TUTOR_SYM) {
                if (mKeyboard.getKey(-2).inside(eventXY[0],
                        eventXY[1]) == false) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHTCIMMData.mTutorialBubbles.mLPBubbleSYM.show(
                                tutorialGetKey(-2).pos.centerX(),
                                tutorialGetKey(-2).pos.centerY());
                    }
                    showPreview(-1, true);
                    // Remove any pending long press
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);
                    return true;
                }
            } else if (mLPTutorState == LP_TUTOR_F) {
                int tmpKeyIndx = getKeyIndicesClosest(eventXY[0], eventXY[1],
                        null);

                // An open accent popup lets any position through, so the finger can slide across
                // the popup without being rejected.
                if ((tmpKeyIndx != 13) && (getAccentMode() == false)) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHTCIMM.getCurrentInputConnection()
                                .deleteSurroundingText(10, 10);
                        mHTCIMMData.mTutorialBubbles.mLPBubbleF.show(tutorialGetKey('f').pos.centerX(), tutorialGetKey('f').pos.centerY());
                    }
                    showPreview(-1, true);
                    // Remove any pending long press
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);
                    return true;
                }
            } else if ((mLPTutorState != LP_TUTOR_SYMHINT)
                    && (mLPTutorState != LP_TUTOR_FHINT)) {
                int tmpKeyIndx = getKeyIndicesClosest(eventXY[0], eventXY[1],
                        null);
                if ((tmpKeyIndx != 10) && (getAccentMode() == false)) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHTCIMM.getCurrentInputConnection()
                                .deleteSurroundingText(10, 10);
                        mHTCIMMData.mTutorialBubbles.mLPBubbleStart.show(
                                tutorialGetKey('a').pos.centerX(),
                                tutorialGetKey('a').pos.centerY());
                    }

                    showPreview(-1, true);
                    // Remove any pending long press
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);
                    return true;
                }
            }

            if (isUnderTouchThreshold(action, eventXY)) {
                return true;
            }

            touchX = eventXY[0];
            touchY = eventXY[1];
            keyIndex = getKeyIndicesClosest(touchX, touchY, null);

            if (keyIndex < 0) {
                Log.i(TAG, "keyIndex error!!");
                return true;
            }

            // The gesture check is skipped in the close stage, so a tap on the close key is never
            // swallowed as a gesture.
            if (mLPTutorState != LP_TUTOR_CLOSE) {
                if ((mGestureDetector != null)
                        && (mGestureDetector.onTouchEvent(me))) {
                    showPreview(-1, true);
                    // Remove any pending long press
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);
                    return true;
                }
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Keep record of PEN_DOWN point for the swipe case.
                    mStartX = touchX;
                    mStartY = touchY;
                    mLastCodeX = touchX;
                    mLastCodeY = touchY;
                    mLastKeyTime = 0;
                    mCurrentKeyTime = 0;
                    mLastKey = -1;
                    mCurrentKey = keyIndex;

                    mDownTime = me.getEventTime();
                    mLastMoveTime = mDownTime;
                    mAutoPressCount = 0;

                    mLongPress = false;
                    sLPD_isLongPress = false;

                    boolean showPreview = true;
                    boolean disableAccent = false;

                    mRepeatDelCount = 0;
                    mDelWordMode = false;

                    // TUTORIAL ONLY
                    // ====================================
                    if ((mCurrentKey >= 0) && (mCurrentKey < mKeys.length)) {
                        Keyboard.Key eventKey = mKeys[mCurrentKey];

                        // Send a message for delayed processing later
                        Message msg = mHandler.obtainMessage(4, me);
                        mHandler.sendMessageDelayed(msg,
                                eventKey.popupDelay_L);
                        if ((mKeyboard.mAccentPage != -1)
                                && (mKeyboard.mAccentPage != mKeyboard.mPage)) {
                            showPreview = true;
                        } else if (eventKey.popupDelay_L == 0) {
                            showPreview = false;
                        }
                    }
                    // ====================================

                    if (showPreview) {
                        showPreview(keyIndex, disableAccent);
                    }
                    // Recording
                    onKeyDown(keyIndex, touchX, touchY);
                    // Once the finger is down on the target, the stage's prompt bubble is hidden.
                    if (mLPTutorState == LP_TUTOR_START) {
                        mHTCIMMData.mTutorialBubbles.mLPBubbleStart.hide();
                    } else if (mLPTutorState == LP_TUTOR_SYM) {
                        mHTCIMMData.mTutorialBubbles.mLPBubbleSYM.hide();
                    } else if (mLPTutorState == LP_TUTOR_F) {
                        mHTCIMMData.mTutorialBubbles.mLPBubbleF.hide();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only with the accent popup open, and only in HINT or SYMHINT, the x position
                    // goes to the accent window once the finger has moved 30 px from the down
                    // point. A down at x 200 ignores 225 but forwards 230, and mIsFingerMoved then
                    // keeps forwarding even smaller offsets.
                    if (getAccentMode()) {
                        if (mLastEventState.mIsFingerMoved
                                || (Math.abs(touchX - mStartX) >= 30)) {
                            if ((mLPTutorState == LP_TUTOR_HINT)
                                    || (mLPTutorState == LP_TUTOR_SYMHINT)) {
                                mLastEventState.mIsFingerMoved = true;
                                mHTCIMMData.mTutorialBubbles.mLPBubbleHint
                                        .hide();
                                mAccentWindow.sendEventToAccent(touchX);
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // With the popup open, its letters are hidden and the release is attributed to
                    // the held key, so the timing below keeps that key.
                    mStartLP = false;
                    if (getAccentMode()) {
                        mAccentWindow.hideAccentLetters();
                        keyIndex = mCurrentKey;
                    }
                    mHandler.removeMessages(1);
                    // Remove any pending long press
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);

                    if (keyIndex == mCurrentKey) {
                        mCurrentKeyTime += eventTime - mLastMoveTime;
                    } else {
                        mLastKey = mCurrentKey;
                        mLastKeyTime = mCurrentKeyTime + eventTime
                                - mLastMoveTime;
                        mCurrentKey = keyIndex;
                        mCurrentKeyTime = 0;
                    }
                    if (mCurrentKeyTime < mLastKeyTime && mLastKey != -1) {
                        mCurrentKey = mLastKey;
                        touchX = mLastCodeX;
                        touchY = mLastCodeY;
                    }

                    showPreview(-1, true);

                    Arrays.fill(mKeyIndices, -1);
                    // Only a press with no repeating key reaches onKeyUpLP.
                    if (mRepeatKeyIndex == -1) {
                        // TUTORIAL ONLY
                        onKeyUpLP(mCurrentKey, touchX, touchY);
                    }
                    mRepeatKeyIndex = -1;
                    break;
            }// switch

            mLastX = touchX;
            mLastY = touchY;
        }// If not in End Dialog
        return true;
    }// onTouchEventLP

    // Handles the release of a key in the long press scenario
    protected void onKeyUpLP(int ButtonIndex, int pos_x, int pos_y) {
        // handleAccent commits a popup choice and checks it itself. Otherwise an alphabet key's
        // code, as a char, goes to checkResult. Key -4 schedules LP_TUTOR_END after 1500 ms and
        // hides the view, and key -2 in stage SYM shows the SYM bubble again.
        if ((ButtonIndex < 0) || (ButtonIndex >= mKeyboard.getKeys().size())) {
            return;
        }

        mKey = mKeyboard.getKeys().get(ButtonIndex);
        if (handleAccent(mKey, pos_x, pos_y)) {
            return;
        }

        if (isAlphabet(mKey)) {
            checkResult((char) mKey.codes[0]);
        } else {
            switch (mKey.codes[0]) {
                case -4:
                    // For Long Press Scenario
                    mLongPressScenerioHandler.sendMessageDelayed(
                            mLongPressScenerioHandler
                                    .obtainMessage(LP_TUTOR_END), 1500);
                    dismissInput();
                    mHTCIMM.mHTCIMMView.hideIMMView();
                    break;

                case -2:
                    if (mLPTutorState == LP_TUTOR_SYM) {
                        mHTCIMMData.mTutorialBubbles.mLPBubbleSYM.show(
                                tutorialGetKey(-2).pos.centerX(),
                                tutorialGetKey(-2).pos.centerY());
                    }
                    break;
            }// switch
        }// else
    }//onKeyUpLP

    /**
     * Runs only while the accent popup is open. Unless the key is -7, the popup's first character
     * is sent: for key -2 only when the word index is not 8, with base 0x23000000; for other keys
     * with 0x800000 added. Accent mode is then turned off and that character goes to checkResult,
     * so getAccentString must return at least one character.
     */
    protected boolean handleAccent(Keyboard.Key mKey, int pos_x, int pos_y) {
        // Commit the character chosen in the accent window
        if (getAccentMode()) {
            CharSequence tmpString = mAccentWindow.getAccentString();
            mAccentWordIndex = mAccentWindow.getWordIndex();

            if (mKey.codes[0] != -7) {
                if (mKey.codes[0] == -2) {
                    if (mAccentWordIndex != 8) {
                        sendKeyEvent(0x23000000 | tmpString.charAt(0), pos_x,
                                pos_y);
                    }
                } else {
                    sendKeyEvent(0x23000000 | 0x800000 | tmpString.charAt(0),
                            pos_x, pos_y);
                }
            }

            setAccentMode(false);
            checkResult(tmpString.charAt(0));
            return true;
        }
        return false;
    }

    // -----------------------
    // MORE_REGIONALCORRECTION SCENARIO
    // -----------------------
    final int MRC_START_TUTORIAL = 1;
    /**
     * What-codes for mMRCScenerioHandler only; they overlap the other handlers' numbers without
     * conflict.
     */
    final int MRC_END_TUTORIAL = 2;
    final int MRC_HANDEL_END_TUTORIAL = 3;
    final int MRC_TUTOR_CLOSE = 4;
    final int MRC_PRE_START_TUTORIAL = 5;
    /**
     * One replacement letter per word, indexed by mMRCCount like sMRCString. The tap on each
     * word's last letter is moved to this key: 'c' of "magic " to 'v', 'n' of "innovation " to
     * 'm', and 'e' of "creative " to 'r'.
     */
    private final String[] mMRCStringReplace = { "v", "m", "r" };
    /**
     * Words are typed in this order, each ending in a space the user must tap. mMRCCount indexes
     * it and reaches its length, 3, once every word is done.
     */
    public static final String[] sMRCString = { "magic ", "innovation ",
            "creative " };
    /**
     * Labels recorded in onKeyDownMRC before the space position; it is cleared at each
     * MRC_START_TUTORIAL.
     */
    String mMRCInputString = "";
    /**
     * Index of the next expected character in the current word; it is advanced by
     * nextStepMRCTutorial and reset per word.
     */
    int mMRCCharPos = 0;
    int mMRCCount = 0;
    /**
     * Set by any ACTION_MOVE and cleared on down; a moved press on the close key does not end the
     * lesson.
     */
    boolean mMRCMoved = false;
    /**
     * Cleared while the hint between words is shown and set when the word starts, so taps during
     * the hint are ignored.
     */
    boolean mAcceptInput = false;

    /**
     * Same as onKeyDown, but labels go to mMRCInputString, and only while a word remains and the
     * position is before its trailing space.
     */
    protected void onKeyDownMRC(int ButtonIndex, int pos_x, int pos_y) {
        if ((ButtonIndex < 0) || (ButtonIndex >= mKeyboard.getKeys().size())) {
            return;
        }

        mLastEventState.resetState();
        mKey = mKeyboard.getKeys().get(ButtonIndex);
        if ((mMRCCount < sMRCString.length)
                && (mMRCCharPos < sMRCString[mMRCCount].length() - 1))
            mMRCInputString += mKey.label;
        int i = mKey.codes[0];
        if (isAlphabet(mKey)) {
            int x, y;
            if (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen < 64) {
                positionAdjust(mKey, tmpPos.set(pos_x, pos_y));
                x = tmpPos.x;
                y = tmpPos.y;
                sendKeyEvent(mSIP_ID | ButtonIndex, x, y);
                postPrediction(ButtonIndex);
            }
            mLastEventState.mShiftCehck = false;
            mLastEventState.mLastQPTime = mDownTime;
        } else if (mKey.codes[0] == 32) {
            sendKeyEvent(mSIP_ID | ButtonIndex);
        }
        mLastEventState.mLastDownBtnIndex = ButtonIndex;
    }

    /**
     * Called from onTouchEventMRC only for a release on the close key after the last word with no
     * movement. handleAccent and a moved press still take priority. Keys -4 or -16 hide the
     * bubbles and the view, reset mMRCCount, finish the tutorial and send Enter.
     */
    protected void onKeyUpMRC(int ButtonIndex, int pos_x, int pos_y) {
        if ((ButtonIndex < 0) || (ButtonIndex >= mKeyboard.getKeys().size())) {
            return;
        }
        mKey = mKeyboard.getKeys().get(ButtonIndex);
        if (handleAccent(mKey, pos_x, pos_y)) {
            return;
        } else if (mLastEventState.mMultitouchHappened) {
            return;
        }

        if (isAlphabet(mKey)) {
            if (mLastEventState.mIsFingerMoved
                    && (mLastEventState.mLastDownBtnIndex != -1)
                    && (mLastEventState.mLastDownBtnIndex != ButtonIndex)
                    && isAlphabet(mKeyboard.getKeys().get(
                            mLastEventState.mLastDownBtnIndex))) {
                sendKeyEvent(0x33000000 | ButtonIndex, pos_x, pos_y);
            }

            if (mLastEventState.mShiftCehck == false) {
                mLastEventState.mShiftCehck = true;
                shiftStateCheck();
                return;
            }
        } else {
            switch (mKey.codes[0]) {
                case -4:
                case -16: // the close key as the smiley option makes it (Static.fixTutoKeyIdx)
                    dismissInput();
                    mHTCIMMData.mTutorialBubbles.mLPBubbleClose.hide();
                    mHTCIMM.mHTCIMMView.hideIMMView();
                    mMRCCount = 0;
                    finishTutorial();
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
                    break;
            }
        }
    }

    /**
     * Runs the same filters as the first lesson, then steers the last-letter tap, gates the down,
     * records it and advances, and on release ends the lesson through the close key. Moves only
     * set mMRCMoved.
     */
    private boolean onTouchEventMRC(MotionEvent me) {
        if ((isTutorialing == false) || (mAcceptInput == false))
            return true;

        // Touch event filter
        pressure = me.getPressure();
        action = me.getAction();
        eventTime = me.getEventTime();
        eventXY[0] = (int) me.getX();
        eventXY[1] = (int) me.getY();
        correctBias(eventXY);

        if (isUnderTouchThreshold(action, eventXY)) {
            return true;
        }

        touchX = eventXY[0];
        touchY = eventXY[1];
        keyIndex = getKeyIndicesClosest(touchX, touchY, null);

        if (keyIndex < 0) {
            Log.i(TAG, "keyIndex error!!");
            return true;
        }

        if ((mGestureDetector != null) && (mGestureDetector.onTouchEvent(me))) {
            showPreview(-1, true);
            // Remove any pending long press
            mHandler.removeMessages(3);
            mHandler.removeMessages(4);
            return true;
        }

        // Bias correction for XT9IMETutorial
        if ((mMRCCount < sMRCString.length)
                && (mMRCInputString.length() == sMRCString[mMRCCount].length() - 2)
                && isAlphabet(mKeyboard.getKeys().get(keyIndex))) {
            // Redirect the last letter of the word to its replacement key
            int l = sMRCString[mMRCCount].length();
            if ((mMRCInputString.equalsIgnoreCase(sMRCString[mMRCCount]
                    .substring(0, l - 2)))
                    && (sMRCString[mMRCCount].toCharArray()[l - 2] == mKeyboard
                            .getKeys().get(keyIndex).label.charAt(0))) {
                Keyboard.Key v = mKeyboard.getKey(mMRCStringReplace[mMRCCount]
                        .toCharArray()[0]);
                eventXY[0] = (v.x + v.x + v.width) / 2;
                eventXY[1] = (v.y + v.y + v.height) / 2;
                touchX = eventXY[0];
                touchY = eventXY[1];
                keyIndex = getKeyIndicesClosest(touchX, touchY, null);
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keep record of PEN_DOWN point for the swipe case.
                mStartX = touchX;
                mStartY = touchY;
                mLastCodeX = touchX;
                mLastCodeY = touchY;
                mLastKeyTime = 0;
                mCurrentKeyTime = 0;
                mLastKey = -1;
                mCurrentKey = keyIndex;

                mDownTime = me.getEventTime();
                mLastMoveTime = mDownTime;
                mAutoPressCount = 0;

                mLongPress = false;
                sLPD_isLongPress = false;

                boolean showPreview = true;
                boolean disableAccent = false;
                mMRCMoved = false;

                mRepeatDelCount = 0;
                mDelWordMode = false;

                // TUTORIAL ONLY
                if (isTutorialing & (keyIndex >= 0)
                        && (keyIndex < mKeyboard.getKeys().size())) {
                    // Per-tap gate. After the last word only the close key passes. On the
                    // trailing space only key code 32 passes. Otherwise the tap must be an
                    // alphabet key within the squared touch zone radius of the expected character.
                    if (mMRCCount == sMRCString.length) {
                        if (mKeyboard.getKeys().get(keyIndex).codes[0] != Static.fixTutoKeyIdx(-4))
                            return true;
                    } else if (mMRCCharPos >= sMRCString[mMRCCount].length()) {
                        return true;
                    } else if (mMRCCharPos == sMRCString[mMRCCount].length() - 1) {
                        if ((mKeyboard.getKeys().get(keyIndex).codes[0] != 32))
                            return true;
                    } else if ((mMRCCharPos < sMRCString[mMRCCount].length())
                            && ((tutorialGetKey(
                                    sMRCString[mMRCCount].charAt(mMRCCharPos))
                                    .distFrom(eventXY[0], eventXY[1]) > Math
                                    .pow(mContext.getResources().getInteger(
                                            R.integer.tu_touchzone_radius), 2)) || (!isAlphabet(mKeyboard.getKeys()
                                            .get(keyIndex))))) {
                        return true;
                    }// if
                }

                if (showPreview) {
                    showPreview(keyIndex, disableAccent);
                }

                // Recording
                this.onKeyDownMRC(keyIndex, touchX, touchY);
                // The step advances only while words remain; after the last word the close tap is
                // handled by the release instead.
                if (mMRCCount < sMRCString.length) {
                    nextStepMRCTutorial();
                }
                break;

            case MotionEvent.ACTION_UP:
                mHandler.removeMessages(1);
                // Remove any pending long press
                mHandler.removeMessages(3);
                mHandler.removeMessages(4);

                if (keyIndex == mCurrentKey) {
                    mCurrentKeyTime += eventTime - mLastMoveTime;
                } else {
                    mLastKey = mCurrentKey;
                    mLastKeyTime = mCurrentKeyTime + eventTime - mLastMoveTime;
                    mCurrentKey = keyIndex;
                    mCurrentKeyTime = 0;
                }
                if (mCurrentKeyTime < mLastKeyTime && mLastKey != -1) {
                    mCurrentKey = mLastKey;
                    touchX = mLastCodeX;
                    touchY = mLastCodeY;
                }
                showPreview(-1, true);

                Arrays.fill(mKeyIndices, -1);
                // During the tutorial a release acts only for the close key, and only after
                // the last word with no movement since the down event. Every other key is fully
                // handled on its down event.
                if (mRepeatKeyIndex == -1) {
                    // TUTORIAL ONLY
                    if (isTutorialing) {
                        // Special handle for finish
                        if ((mKeyboard.getKeys().get(keyIndex).codes[0] == Static.fixTutoKeyIdx(-4))
                                && (mMRCMoved == false)
                                && (mMRCCount == sMRCString.length)) {
                            this.onKeyUpMRC(mCurrentKey, touchX, touchY);
                        }
                    }
                }// if

                mRepeatKeyIndex = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                mMRCMoved = true;
                break;
        }// switch

        mLastX = touchX;
        mLastY = touchY;

        return true;
    }// onTouchEventMRC

    /**
     * Mirrors nextStepRCTutorial for the current word.
     */
    private void nextStepMRCTutorial() {
        mHTCIMMData.mTutorialBubbles.bubbleStart.hide();
        mMRCCharPos++;
        playMRCTutorial();
    }

    /**
     * Expects mMRCCount below the word count, which its callers ensure. For "magic ", positions
     * 0–4 show letter zones and 5 shows the larger space zone. Position 6 posts
     * MRC_HANDEL_END_TUTORIAL at once, with no wait between the last letter and the space as in
     * the first lesson.
     */
    private void playMRCTutorial() {
        // Check status
        if (mMRCCharPos == sMRCString[mMRCCount].length()) {
            dismissInput();
            mMRCScenerioHandler.sendMessageDelayed(mMRCScenerioHandler
                    .obtainMessage(MRC_HANDEL_END_TUTORIAL), 0);
        } else if (mMRCCharPos < sMRCString[mMRCCount].length()) {
            // Input character
            showInput(sMRCString[mMRCCount], mMRCCharPos);
        }
    }

    /**
     * Each word runs PRE_START, which shows the hint and starts 1500 ms later, then START, which
     * opens input, then the taps, then HANDEL_END, which shows the result. HANDEL_END then posts
     * PRE_START for the next word, or CLOSE after the last. CLOSE marks the close key, and
     * MRC_END_TUTORIAL finishes the lesson.
     */
    private Handler mMRCScenerioHandler = new Handler() {
        @Override
        @SuppressWarnings("synthetic-access")
        public void handleMessage(Message msg) {
            if ((mHTCIMM.mTutorialBubbleAllocate == false)
                    || (mHTCIMMData.mTutorialBubbles.isAllocated() == false)) {
                Log.w(TAG,
                        "mMRCScenerioHandler - mTutorialBubbleAllocate == false");
                finishTutorial();
                return;
            }

            Resources r = mHTCIMM.getResources();
            switch (msg.what) {
                case MRC_START_TUTORIAL:
                    isTutorialing = true;

                    mMRCInputString = "";
                    mMRCCharPos = 0;
                    // Broadcast at every word start, carrying the index of the word about to be
                    // typed: 0, 1 or 2.
                    Intent i = new Intent(sChangeInput, null);
                    i.putExtra("mrccount", mMRCCount);
                    mContext.sendBroadcast(i);
                    mHTCIMMData.mTutorialBubbles.mMRCInputHint.hide();
                    // Up to 15 characters are deleted on each side of the cursor, clearing the
                    // previous word before the next begins.
                    mHTCIMM.getCurrentInputConnection().deleteSurroundingText(
                            15, 15);
                    playMRCTutorial();
                    mAcceptInput = true;
                    break;

                case MRC_PRE_START_TUTORIAL:
                    mAcceptInput = false;
                    // Hide correction
                    if (mHTCIMMData.mTutorialBubbles.mMRCCorrect != null) {
                        mHTCIMMData.mTutorialBubbles.mMRCCorrect.hide();
                    }

                    // Show hint
                    String message = r.getString(
                            R.string.tu_mrc_input,
                            sMRCString[mMRCCount].toUpperCase());
                    mHTCIMMData.mTutorialBubbles.mMRCInputHint = new Bubble(
                            mContext,
                            PortQwertySIPViewTutorial.this,
                            R.drawable.dialog_bubble_no,
                            0,
                            0,
                            mContext.getResources().getInteger(
                                    R.integer.tu_mrc_input_hint_width),
                            0,
                            message,
                            false,
                            true);
                    mHTCIMMData.mTutorialBubbles.mMRCInputHint
                            .setTextGravity(Gravity.CENTER).show(
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    mMRCScenerioHandler.sendMessageDelayed(
                            mMRCScenerioHandler.obtainMessage(MRC_START_TUTORIAL),
                            1500);
                    break;

                case MRC_END_TUTORIAL:
                    mMRCCount = 0;
                    finishTutorial();
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
                    break;

                case MRC_HANDEL_END_TUTORIAL:
                    // Successfully finish
                    sendKeyEvent(119275520);

                    // Compares the recorded labels with the word without its space. For
                    // "innovation ", if every other tap lands on its own key, the steered tap
                    // records 'm', giving "INNOVATIOM" against "INNOVATION".
                    String message2 = r.getString(
                            R.string.tu_rc_end_message,
                            "\"" + mMRCInputString.toUpperCase() + "\"",
                            "\""
                                    + sMRCString[mMRCCount].substring(0,
                                            sMRCString[mMRCCount].length() - 1)
                                            .toUpperCase() + "\"");
                    mHTCIMMData.mTutorialBubbles.mMRCCorrect = new Bubble(
                            mContext,
                            PortQwertySIPViewTutorial.this,
                            R.drawable.dialog_bubble_no,
                            0,
                            0,
                            mContext.getResources().getInteger(
                                    R.integer.tu_mrc_correct_hint_width),
                            0,
                            message2, false, true);
                    mHTCIMMData.mTutorialBubbles.mMRCCorrect.setTextGravity(
                            Gravity.LEFT).show(0, 0);

                    // After the last word, mMRCCount becomes 3, the value at which onTouchEventMRC
                    // accepts only the close key. Otherwise activeString becomes the new count
                    // plus one: 2 for the second word, then 3 for the third.
                    if (mMRCCount == (sMRCString.length - 1)) {
                        mMRCCount++;
                        mMRCScenerioHandler.sendMessageDelayed(
                                mMRCScenerioHandler
                                        .obtainMessage(MRC_TUTOR_CLOSE),
                                1500);
                    } else {
                        mMRCCount++;
                        XT9IMETutorial.activeString = mMRCCount + 1;
                        mMRCScenerioHandler.sendMessageDelayed(
                                mMRCScenerioHandler
                                        .obtainMessage(MRC_PRE_START_TUTORIAL),
                                1500);
                    }
                    break;

                // The correction bubble is hidden, and the close bubble and zone are placed on the
                // key whose code equals Static.fixTutoKeyIdx(-4).
                case MRC_TUTOR_CLOSE:
                    Resources res = mContext.getResources();
                    mHTCIMMData.mTutorialBubbles.mMRCCorrect.hide();
                    // As in the other scenarios, the close key's position comes through
                    // Static.fixTutoKeyIdx(-4).
                    mHTCIMMData.mTutorialBubbles.mLPBubbleClose.show(
                            tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerX(),
                            tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerY());

                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone
                            .setCenterLocation(
                                    tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerX(),
                                    tutorialGetKey(Static.fixTutoKeyIdx(-4)).pos.centerY(),
                                    res.getInteger(R.integer.tu_touchzone_width),
                                    res.getInteger(R.integer.tu_touchzone_height));
                    mHTCIMMData.mTutorialBubbles.mTutorialTouchZone.show();
                    break;
            }
        }
    };

    /**
     * Result bubble with yes and no buttons. The button background shows the pressed state on down
     * and the released state on up. Releasing yes dismisses the popup, finishes the tutorial,
     * hides the view, sends Enter, waits 50 ms and launches the activity set by setIntentTarget in
     * a new task. Releasing no does the same without the launch. The listener returns false, so
     * the buttons keep their default touch handling.
     */
    class NextTutorialBubble extends Bubble {

        private String mIntentClass;
        private String mIntentTarget;

        public NextTutorialBubble(Context context, View inputView,
                int imageResId, int X, int Y, int width, int height,
                String msgString, String PositiveString, String NegativeString) {
            super(context, inputView, imageResId, X, Y, width, height,
                    msgString, PositiveString, NegativeString);
            PopupTouchIntercepter = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (v == ButtonPositive) {
                            ButtonPositive
                                    .setBackgroundResource(R.drawable.tutor_button_dn);
                        } else if (v == ButtonNegative) {
                            ButtonNegative
                                    .setBackgroundResource(R.drawable.tutor_button_dn);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (v == ButtonPositive) {
                            ButtonPositive
                                    .setBackgroundResource(R.drawable.tutor_button_up);
                            if (window.isShowing()) {
                                window.dismiss();
                            }

                            finishTutorial();
                            mHTCIMM.mHTCIMMView.hideIMMView();
                            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
                            // Blocks the calling thread for 50 ms between the Enter key and the
                            // launch.
                            SystemClock.sleep(50);

                            // Launch the next tutorial
                            Intent intent = new Intent();
                            intent.setClassName(mIntentClass, mIntentTarget);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context
                            // that is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PortQwertySIPViewTutorial.this.mContext.startActivity(intent);
                        } else if (v == ButtonNegative) {
                            ButtonNegative
                                    .setBackgroundResource(R.drawable.tutor_button_up);
                            if (window.isShowing()) {
                                window.dismiss();
                            }
                            mHTCIMM.mHTCIMMView.hideIMMView();
                            finishTutorial();
                            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
                        }
                    }
                    return false;
                }
            };
            ButtonPositive.setOnTouchListener(PopupTouchIntercepter);
            ButtonNegative.setOnTouchListener(PopupTouchIntercepter);
        }

        /**
         * mIntentClass is passed to setClassName as the package name and mIntentTarget as the
         * class name; both stay null until this is called, and the positive release reads them.
         */
        public void setIntentTarget(String intentClass, String intentTarget) {
            mIntentClass = intentClass;
            mIntentTarget = intentTarget;
        }
    }

}
