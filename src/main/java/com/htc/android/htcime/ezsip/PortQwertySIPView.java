/*
 * Portrait full-QWERTY soft keyboard view. It picks a layout from the shared language setting,
 * configures space, enter, shift and prediction for the current input field, and turns touches
 * into integer command codes passed to sendKeyEvent. init must run first, because it stores the
 * service and the shared data that the other methods read. startInput then rebuilds the layout and
 * key array for each field, and finishInput re-enables the shift key when the qwerty_gre layout is
 * in use. onKeyDown, onKeyMove and onKeyUp share mLastEventState to remember the last pressed
 * button, quick-press timing, whether shift needs rechecking and whether a slide happened.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.XT9IME;
import com.htc.android.htcime.util.SIPUtils;
import com.htc.android.htcime.voice.FieldContext;

import java.util.Locale;

import melbelio.ime.Static;

public class PortQwertySIPView extends EZSIPView implements IHTCSIP {
	private final static String XT9 = "XT9" ;
    private final static String TAG = "PortQwertySIPView";
    /**
     * Key most recently looked up by onKeyDown, onKeyUp or onKeyMove; each of them overwrites it
     * before use.
     */
    private Keyboard.Key mKey;
    /**
     * Descriptor returned by getSIPData. Its name and height are replaced in init and its height
     * again in startInput, once the real keyboard is loaded.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    private Paint mPaint;
    /**
     * Half the pixel width of the "XDA" label at text size 9; draw uses it as the label's x
     * position.
     */
    private float mXT9Width;
    /**
     * True only while the qwerty_gre layout is active. startInput sets it, and finishInput and the
     * -4 key read it to re-enable shift.
     */
    private boolean mGreekKB = false;

    public PortQwertySIPView(Context context, AttributeSet attr) {
        super(context, attr);
        mMyData.sipName = "Full Qwerty";
        mMyData.sipID = 2;
        mMyData.isWCLVisible = true;
        mMyData.bDropBtnVisibile = true;
        mPaint = new Paint();
        // ARGB colour: black with alpha 0x90, so the label is semi-transparent.
        mPaint.setColor(0x90000000);
        mPaint.setTextSize(9);
        mPaint.setAntiAlias(true);
        mXT9Width = mPaint.measureText("XDA")/2;
    }
    
    /**
     * Stores the service and its shared data, loads the layout for the current language, then
     * copies the keyboard's label and total height into mMyData. mSIP_ID is the prefix ORed with a
     * button index for ordinary key sends, so button 5 is sent as 0x3000005.
     */
    public void init(HTCIMEService im) {
        mHTCIMM = im;
        mHTCIMMData = mHTCIMM.getShareData();
        setKeyboardbyLang(mHTCIMMData.mLanguage);
        mMyData.sipName = mKeyboard.mLabel.toString();
        mMyData.sipHeight = mKeyboard.mTotalHeight;
        setPopupOffset(0, 2);
        mSIP_ID              = 0x3000000;
        mSIP_LP_ID           = 0x6000000;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }
    
    /**
     * Maps the language code to a layout resource. For codes 6 and 17, a keyboard that is not one
     * of the matching pair is dropped, so switchNativeKeyboard picks from the pair according to
     * mLanguageSwitchMode; the chosen id is then read back from mKeyboard. Those two cases also
     * turn off mEnlargeLowercase.
     */
    private void setKeyboardbyLang(int lang){
        mEnlargeLowercase = true;
        int xmlresID = R.xml.qwerty;
        switch(lang) {
        case 0:
            // For codes 0 and 1 the SIPUtils build check swaps in the qwerty_de layout.
            xmlresID = SIPUtils.isOrangeSwissBuild() ? R.xml.qwerty_de : R.xml.qwerty;
            break;
        case 1:
            xmlresID = SIPUtils.isOrangeSwissBuild() ? R.xml.qwerty_de : R.xml.qwerty_fr;
            break;            
        case 2:
            xmlresID = R.xml.qwerty_de;
            break;
        case 17:
            if(mKeyboard != null )
            {
                if (mKeyboard.mXmlID != R.xml.qwerty_gre &&
                    mKeyboard.mXmlID != R.xml.qwerty_engre)
                 {
                    mKeyboard = null;
                }
            }
            switchNativeKeyboard(mLanguageSwitchMode, R.xml.qwerty_gre, R.xml.qwerty_engre);
            xmlresID = mKeyboard.mXmlID;
            mEnlargeLowercase = false;
            break;
        case 6:
            if(mKeyboard != null )
            {
                if (mKeyboard.mXmlID != R.xml.qwerty_rus &&
                    mKeyboard.mXmlID != R.xml.qwerty_enrus)
                 {
                    mKeyboard = null;
                }
            }
            switchNativeKeyboard(mLanguageSwitchMode, R.xml.qwerty_rus, R.xml.qwerty_enrus);
            xmlresID = mKeyboard.mXmlID;
            mEnlargeLowercase = false;
            break;
        default:
            xmlresID = R.xml.qwerty;
            break;
        }
        // Reuses the loaded keyboard and only refreshes its keys when the resource id is
        // unchanged; otherwise a new Keyboard is built and installed.
        if (mKeyboard != null && xmlresID == mKeyboard.mXmlID) updateKeys();
        else setKeyboard(new Keyboard(mContext, xmlresID));
    }

    public void startInput() {
        super.startInput();
        
        // No key is current at the start of input, so shiftStateCheck does nothing until a key has
        // been pressed.
        mCurrentKey = -1;

        int lang = mHTCIMMData.mLanguage;
        spaceType = 1;
        mAutoCapMode = mHTCIMMData.mAutoCapMode;
        setKeyboardbyLang(lang);
        // Must run after setKeyboardbyLang, because mKeyboard may have just been replaced.
        mGreekKB = R.xml.qwerty_gre == mKeyboard.mXmlID;

        setPreviewEnabled(mHTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        mAutoCapMode = mHTCIMMData.mAutoCapMode;

        // Key code -15 is the language toggle. Its toggle shows mLanguageSwitchMode, and when that
        // mode is off, lang falls back to 0 for the locale and database commands sent below.
        Keyboard.Key mLangKey = mKeyboard.getKey(-15);
        if (mLangKey != null) 
        {
            mLangKey.setToggle(mLanguageSwitchMode);
            lang = mLanguageSwitchMode ? lang : 0;
        }
        mMyData.sipHeight = mKeyboard.mTotalHeight;

        boolean showPrediction = false;
        AddWordDisableButtons(false);

        // Enter starts untoggled; only input-method type 2 toggles it on below.
        Keyboard.Key enterKey = mKeyboard.getKey(10);
        if(enterKey != null)
            enterKey.setToggle(false);

        // Input-method type sets the space variant (spaceType 1 by default, 2 or 3 for some types)
        // and whether prediction is shown. Type 18 disables buttons for add-word mode. Type 26 on
        // the qwerty_gre layout disables shift and forces cap mode 3, and finishInput undoes that.
        switch (mHTCIMMData.mInputMethodType) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
            showPrediction = true;
            break;
        case 2:
            if (enterKey != null)
                enterKey.setToggle(true);
            spaceType = 2;
            showPrediction = Static.predictInURL;
            break;
        case 5:
            spaceType = 3;
            break;
        case 17:
            spaceType = 2;
            break;
        case 18:
            AddWordDisableButtons(true);
            break;
        case 21:
            spaceType = 2;
            break;
        case 26:
            if(mGreekKB){
                mKeyboard.mShiftKey.setEnable(false);
                setIMECapMode(3, false);
            }
            else{
                mKeyboard.mShiftKey.setEnable(true);
                showPrediction = true;
                setIMECapMode(1, false);
            }
            break;
        }
        // A multi-line field always gets prediction, whatever the type switch decided.
        if((mHTCIMMData.mInputFieldAttribute.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE)!=0) {
        	showPrediction = true;
        }

        // The key array is rebuilt for the chosen space variant. Group 1 then shows either the -23
        // key, when voice input is enabled and allowed for the language, or the -3 key. If
        // showGroupedKey returns a new array it replaces mKeys, so indexes from touch events refer
        // to this final array.
        mKeys = mKeyboard.setSplitKeyLayout(spaceType);
        Keyboard.Key [] key = null;
        if (HTCIMMData.sFeature_VoiceInput_Enable == true && Static.showVoiceButton(HTCIMMData.mLanguage)) {
            key = mKeyboard.showGroupedKey(1, -23);
        }
        else {
            key = mKeyboard.showGroupedKey(1, -3);
        }	    
        if(key!=null) mKeys = key;

        // The 0x7040000 command is sent only when mWCLText is non-empty. The next two commands
        // carry the locale and the QWERTY database id for lang, ORed into the low bits.
        if(mHTCIMMData.mWCLText.length()>0)
            sendKeyEvent(0x7040000);
        sendKeyEvent(0x70f0000 | GetSysLocale(lang));
        sendKeyEvent(0x7160000
            | getQWKDBnamebyLang(lang, 0));

        InitialT9Setting();
        InitHTCFeature();
        setStatusIcon();
        
        // Auto-cap is evaluated from mode 1 once the engine settings above have been sent;
        // prediction mode is applied after it.
        setIMECapMode(doAutoCapCheck(1),true);
        setPredictionMode(showPrediction, false);

        loadFeedbackBG(mHTCIMM.getBaseContext());

        invalidateAll();
    }

    public void restartInput() {
    }

    public void finishInput() {
        // Re-enables the shift key that startInput disables for input type 26 on the qwerty_gre
        // layout, and returns cap mode to 1 before closing.
        if(mGreekKB){
            mKeyboard.mShiftKey.setEnable(true);
            setIMECapMode(1, false);
        }
        closing();
    }

    public void setStatusIcon(){}

    public void onCursorChanged() 
    {
        // A forced check recomputes cap mode from scratch; otherwise shiftStateCheck decides from
        // the last pressed key.
        if( mHTCIMMData.mForceAutoCapCheck )
            setIMECapMode(doAutoCapCheck(1),false);
        else
            shiftStateCheck();
    }

    public boolean handleBack() { 
        return false;
    }

    public void draw(Canvas canvas) {
        // Worked example for the label height: sipHeight 300, default key height 50 and vertical
        // gap 2 give a baseline at 300 - 1 - 100 - 4 = 195.
        super.draw(canvas); 
        int sipHeight = mMyData.sipHeight;
        if(mPaint!=null) {
            // Label sits above the two bottom key rows
            canvas.drawText("XDA", mXT9Width, sipHeight - 1 - (mKeyboard.mDefaultHeight*2) - (mKeyboard.mDefaultVerticalGap*2), mPaint);
        }
    }

    /**
     * Recomputes auto-capitalisation after a key, but only when a key is current and mShiftCehck
     * is set. State 2 is treated as 1 before the check, so after the check shift can settle back
     * to 1 or whatever doAutoCapCheck returns.
     */
    protected void shiftStateCheck(){      
        if(mCurrentKey != -1 && mLastEventState.mShiftCehck)
        {
            Keyboard.Key key = mKeys[mCurrentKey];
            int shiftCheck = mShiftState;
            if(mShiftState == 2)
                shiftCheck = 1;

            switch(key.codes[0])
            {
            // The default label comes first: an unlisted key code breaks out unless the last
            // commit was a separator, in which case it falls through into the auto-cap check used
            // for delete, enter, space and the listed punctuation.
            default:
                if(!Static.lastCommitWasSeparator()) break;
            case -5:
            case 10:
            case 32:
            case 33:
            case 44:
            case 45:
            case 46:
            case 47:
            case 63:
            case 64:
            case 95:
                shiftCheck = doAutoCapCheck(shiftCheck);
                break;
            }
            // Cap mode is only set when the result differs, which avoids redundant updates.
            if (mShiftState != shiftCheck) 
                setIMECapMode(shiftCheck, false);
        }
    }

    /**
     * Schedules a delayed prediction message for the button, cancelling any pending one first. It
     * only runs when the InternalTest_PostPrediction flag is on and a word is being edited.
     */
    private void postPrediction(int ButtonIndex) {
        if(mHTCIMMData.InternalTest_PostPrediction) {
            if (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= 1) {
                mPredictHandler.cancel();
                int predic_delay;
                // For any edit length of one or more the formula gives at most 75 (length 2 gives
                // 50), so the clamp below makes the delay 100 ms in every case that reaches it.
                predic_delay = (100 - (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen * 25));
                if (predic_delay < 100)
                    predic_delay = 100;
                mPredictHandler.sendMessageDelayed(mPredictHandler.obtainMessage(5,
                                                                                 0x13000000,
                                                                                 ButtonIndex), predic_delay);
            }
        }
    }

    /**
     * When an accent popup is open, the key's code decides what the popup selection sends. The -16
     * and -7 keys send the index of the matching entry in XT9IME.mSpecTerms. Word index 8 on the
     * -2 key opens the symbol SIP. All other keys send the first character with the 0x23000000
     * prefix. Returns true when the popup consumed the key, so onKeyUp skips its normal handling.
     */
    protected boolean handleAccent(Keyboard.Key mKey, int x, int y) {
        boolean resetShift = false;
        if (getAccentMode()) {
            CharSequence accentString = mAccentWindow.getAccentString();
            mAccentWordIndex = mAccentWindow.getWordIndex();
            int code = mKey.codes[0];
            switch (code) {
            case -16:
            case -7:
                // The loop stops at the first match; if nothing in mSpecTerms equals the string,
                // nothing is sent.
                for (int i = 0 ; i < XT9IME.mSpecTerms.length; i++)
                {
                    if (accentString.equals(XT9IME.mSpecTerms[i])) {
                        sendKeyEvent(0x7110000|i);
                        break;
                    }
                }
                break; 
            case -2:
                if(mAccentWordIndex== 8)
                {
                    sendKeyEvent(0x71c0000);  
                    mHTCIMM.setSIP(Static.getPortQwertySym(3), false);
                }
                else
                    sendKeyEvent(0x23000000 | accentString.charAt(0), x, y);
                break;
            case ',':
            case '.':
            case '@':
                sendKeyEvent(0x23000000 | accentString.charAt(0), x, y);
                break;
            case 59:
                // On the qwerty_gre layout, key 59 never gets the 0x800000 bit; on other layouts
                // the bit is added whenever the last event sent a key.
                if (mKeyboard.mXmlID == R.xml.qwerty_gre) {
                    sendKeyEvent(0x23000000 | accentString.charAt(0), x, y);
                } else {
                    sendKeyEvent(0x23000000 | accentString.charAt(0) | (mLastEventState.mLastSendKey ? 0x800000 : 0), x, y);
                }
                break;
            case 962:
                // Key 962 drops the 0x800000 bit only on qwerty_gre when the shift state is not 1.
                if (mKeyboard.mXmlID == R.xml.qwerty_gre && 1 != mShiftState) {
                    sendKeyEvent(0x23000000 | accentString.charAt(0), x, y);
                } else {
                    sendKeyEvent(0x23000000 | accentString.charAt(0) | (mLastEventState.mLastSendKey ? 0x800000 : 0), x, y);
                }
                break;
            default:
                sendKeyEvent(0x23000000 | accentString.charAt(0) | (mLastEventState.mLastSendKey ? 0x800000 : 0), x, y);
                break;
            }
            // A letter typed through the popup still needs the shift recheck that onKeyUp would
            // otherwise do.
            if(!mLastEventState.mShiftCehck)
            {
                mLastEventState.mShiftCehck = true;
                shiftStateCheck();
            }
            setAccentMode(false);
            resetShift = true;
        }
        return resetShift;
    }

    /**
     * Reinterprets a shift (-1) or delete (-5) touch that lands within time ms of a letter, while
     * a word is being edited, as a letter. Delete becomes whichever of 'l' and 'm' is nearer the
     * touch, and shift whichever of 'a' and 'z' is nearer. The index is sent with the same
     * 0x3000000 prefix that init stores in mSIP_ID.
     */
    private boolean quickPressCheck(final Keyboard.Key key, final int x, final int y, final int time){
        // Quick press is only handled for the English layout.
        if(HTCIMMData.mLanguage != 0)
            return false;

        boolean isQuickPress = false;
        int i;

        if(key.codes[0] == -1  || key.codes[0] == -5)
        {
            if(mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen > 0 &&
               mLastEventState.mLastDownBtnIndex != 255  &&
               isAlphabet(mKeys[mLastEventState.mLastDownBtnIndex]))
            {
                // mLastQPTime is the letter's down time recorded in onKeyDown. Clearing it makes
                // the next shift or delete ordinary again, so one letter allows only one quick
                // press.
                if (SystemClock.uptimeMillis() - mLastEventState.mLastQPTime < time)
                {
                   mLastEventState.mLastQPTime = 0;
                   switch (key.codes[0])
                   {
                   case -5:
                       Keyboard.Key L  = mKeyboard.getKey('l');
                       Keyboard.Key m  = mKeyboard.getKey('m');
                       // If either key is missing from the layout, nothing is sent and false is
                       // returned.
                       if (m == null || L == null) break;
                       // The nearer key wins: if 'm' is farther from the touch than 'l', 'l' is
                       // sent. For example, distances 30 to 'm' and 10 to 'l' send 'l'.
                       if (m.distFrom(x, y) > L.distFrom(x, y)){
                           i = mKeyboard.getKeys().indexOf(L);
                       } else {
                           i = mKeyboard.getKeys().indexOf(m);
                       }
                       sendKeyEvent(0x3000000 | i);
                       isQuickPress = true;
                       break;
                   case -1:
                       Keyboard.Key a  = mKeyboard.getKey('a');
                       Keyboard.Key z  = mKeyboard.getKey('z');
                       if (a == null || z == null) break;
                       if (z.distFrom(x, y) > a.distFrom(x, y)){
                           i = mKeyboard.getKeys().indexOf(a);
                       } else {
                           i = mKeyboard.getKeys().indexOf(z);
                       }
                       sendKeyEvent(0x3000000 | i);
                       isQuickPress = true;
                       break;
                    }
                }
            }
        }
        return isQuickPress;
    }

    public void onKeyDown(int ButtonIndex, int pos_x, int pos_y) {
        // Indexes outside the current key array are ignored.
        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length) return;
        mLastEventState.resetState();
        mKey = mKeys[ButtonIndex];

        //Quick press of shift or delete right after a letter
        if (quickPressCheck(mKey, pos_x, pos_y, 400)){
            mLastEventState.mLastDownBtnIndex = ButtonIndex;
            // Clearing mDoFuncKey stops the matching shift key-up from toggling shift after the
            // touch was used as a letter.
            mLastEventState.mDoFuncKey = false;
            mHandler.removeMessages(4);
        }
        //For Greek Keyboard
        else if(mKeyboard.mXmlID == R.xml.qwerty_gre &&
                1 != mShiftState &&
                    1 == ButtonIndex) {
            // Handled on key up
        }
        //For others.
        else{
            if (isAlphabet(mKey)){
                if( mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen < 64){
                    // Letters are sent on key down with an adjusted position. Once the edited word
                    // reaches 64 characters they are no longer sent, but the state below is still
                    // updated.
                    positionAdjust(mKey, tmpPos.set(pos_x,pos_y));
                    sendKeyEvent(mSIP_ID | ButtonIndex, tmpPos.x, tmpPos.y);
                    postPrediction(ButtonIndex);
                }
                mLastEventState.mShiftCehck = false;
                // Records the down time so quickPressCheck can test a following shift or delete
                // against its 400 ms window.
                mLastEventState.mLastQPTime = mDownTime;
                mLastEventState.mLastSendKey = true;
            }
            else if (mKey.codes[0] == 32)
            {
                // Space is not sent while add-word mode is on. Shift, enter and the other function
                // keys wait for key up.
                if (!mAddWordFlag)
                    sendKeyEvent(mSIP_ID | ButtonIndex);
            }
            else if (mKey.codes[0] == -5)
            {
                sendKeyEvent(mSIP_ID | ButtonIndex);
            }
            mLastEventState.mLastDownBtnIndex = ButtonIndex;
        }

    }

    public void onKeyUp(int ButtonIndex, int pos_x, int pos_y) {
        // Completes a touch. The accent popup gets first claim on the key, and a touch that
        // included a slide through onKeyMove gets no key-up handling. Letters mainly need the
        // slide correction and shift recheck, because they were already sent on key down.
        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length) return;
        if(mHTCIMMData.mVibrateKeyUp) VibrationEffect();
        mKey = mKeys[ButtonIndex];
        if (!handleAccent(mKey, pos_x, pos_y)
            && !mLastEventState.mMultitouchHappened){
            {
                if (isAlphabet(mKey)){
                    if((mKeyboard.mXmlID == R.xml.qwerty_gre &&
			1 != mShiftState &&
			1 == ButtonIndex)) {
                        sendKeyEvent(0x0f000385);
                    }
                    else {
                        // If the finger moved from a different letter key, a 0x33000000 command
                        // with the release button and position is sent.
                        if (mLastEventState.mIsFingerMoved && mLastEventState.mLastDownBtnIndex !=-1  && mLastEventState.mLastDownBtnIndex != ButtonIndex &&
                            isAlphabet(mKeys[mLastEventState.mLastDownBtnIndex])) {
                            sendKeyEvent(0x33000000 | ButtonIndex, pos_x, pos_y);
                        }
                        if (!mLastEventState.mShiftCehck){
                            mLastEventState.mShiftCehck = true;
                            shiftStateCheck();
                        }
                    }
                }
                else{
                    switch(mKey.codes[0]){
                        case -32:
                            Static.insertSpace();
                            break;
                        case -1:
                            // Shift only acts when mDoFuncKey is still set (quick press clears
                            // it). A long press locks caps with mode 3 and clears mShiftbyAutoCap;
                            // a tap advances setShiftCycle.
                            if(mLastEventState.mDoFuncKey){
                                if(mLongPress){
                                    mShiftbyAutoCap = false;
                                    setIMECapMode(3, false);
                                }
                                else
                                    setIMECapMode(setShiftCycle(mShiftState), false);
                            }
                            break;
                        case 10:
                            sendKeyEvent(mSIP_ID | ButtonIndex);
                            shiftStateCheck();
                            break;
                            
                        case 33:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 63:
                        case 64:
                        case 95:
                            // Punctuation is sent on key up with the 0x0f000000 prefix, then
                            // auto-cap is rechecked because these characters can end a sentence.
                            sendKeyEvent(0xf000000 | mKey.codes[0]);
                            shiftStateCheck();
                            break;
                        case -2:
                            sendKeyEvent(0x71c0000);
                            mHTCIMMData.mForceUpdateSIP = true;
                            // mForceUpdateSIP is set before switching to the portrait symbol SIP.
                            mHTCIMM.setSIP(Static.getPortQwertySym(3), false);
                            break;
                        case -3:
                            sendKeyEvent(0x71c0000);
                            launchSettings();
                            break;
                        case -23:
                            if( HTCIMMData.sFeature_VoiceInput_Enable == true ) {
                                sendKeyEvent(0x71c0000);
                                if(mLongPress)
                                    launchSettings();
                                else {
                                    if(mHTCIMM.getVoiceInput() != null) {
                                        FieldContext context = new FieldContext(mHTCIMM.getCurrentInputConnection(), mHTCIMM.getCurrentInputEditorInfo());
     	                                mHTCIMM.getVoiceInput().startListening(context);
     	                            }
                                }
                            }
                            break;
                        case -7:
                            sendKeyEvent(Static.getDomainKeyCode());
                            break;
                        case -16:
                            sendKeyEvent(Static.getSmileyCode());
                            break;
                        // The language key opens settings on a long press. Otherwise, for
                        // languages 17 and 6, it flips between the native and English pair,
                        // resizes the view to the new keyboard height, and calls startInput, which
                        // reloads the layout using the flipped mLanguageSwitchMode.
                        case -15:
                            sendKeyEvent(0x71c0000);
                            if (mLongPress){
                                launchSettings();
                                break;
                            }
                            switch (mHTCIMMData.mLanguage){
                            case 17:
                                    switchNativeKeyboard(!mLanguageSwitchMode, R.xml.qwerty_gre, R.xml.qwerty_engre);
                                break;
                            case 6:
                                    switchNativeKeyboard(!mLanguageSwitchMode, R.xml.qwerty_rus, R.xml.qwerty_enrus);
                                break;    
                            }
                            
                            Keyboard.Key mLangKey = mKeyboard.getKey(-15);
                            if (mLangKey != null)
                                mLangKey.setToggle(mLanguageSwitchMode);

                            if (mHTCIMM.mHTCIMMView != null)
                                mHTCIMM.mHTCIMMView.updateWCLWin(HTCIMMData.mHTCIMMViewHeight, mKeyboard.mTotalHeight);

                            // Both the shared view height and mMyData take the new keyboard height
                            // before startInput runs.
                            mHTCIMMData.mHTCIMMViewHeight = mMyData.sipHeight = mKeyboard.mTotalHeight;
                            startInput();
                            break;
                        case -4:
                            // Shift is re-enabled before hiding, as in finishInput.
                            if(mGreekKB){
                                mKeyboard.mShiftKey.setEnable(true);
                                setIMECapMode(1, false);
                            }
                            sendKeyEvent(0x71c0000);
                            mHTCIMM.mHTCIMMView.hideIMMView();
                            break;
                        // Arrow keys -18 to -21 are forwarded as simulated D-pad key events.
                        case -18: mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_UP); break;
                        case -19: mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN); break;
                        case -20:  mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT); break;
                        case -21: mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT); break;
                        default:
                            shiftStateCheck();
                            // Button 0 on qwerty_gre sends code 0x3b (59) with the same prefix as
                            // the punctuation keys.
                            if(mKeyboard.mXmlID == R.xml.qwerty_gre && ButtonIndex == 0) {
                                sendKeyEvent(0x0f00003b);
                            }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles a slide onto another key. If shift was at state 2 and the previous key was a letter,
     * cap mode drops to 1. A letter reached by sliding is sent like a key-down letter and becomes
     * the last down button. The multitouch flag set here makes onKeyUp skip its handling.
     */
    public void onKeyMove(int ButtonIndex, int pos_x, int pos_y){
        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length) return;
        mKey =  mKeys[ButtonIndex];
        if(mShiftState == 2 && 
           Static.isAlphabetForKeyMove(mKeys[mLastEventState.mLastDownBtnIndex]))
        {
            setIMECapMode(1, false);
        }
        if(Static.isAlphabetForKeyMove(mKey)){ 
            if( mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen < 64){
                positionAdjust(mKey, tmpPos.set(pos_x,pos_y));
                sendKeyEvent(mSIP_ID | ButtonIndex, tmpPos.x, tmpPos.y);
                postPrediction(ButtonIndex);
            }
            mLastEventState.mLastDownBtnIndex = ButtonIndex;
        }
        mLastEventState.mMultitouchHappened = true;
        mLastEventState.mFirstMove = false;
    }

    protected void setIMEInputMode()
    {
        // The last command depends on prediction mode: 0x70a0001 when it is on, 0x70a0002 when it
        // is off.
        sendKeyEvent(0x7150001);
        sendKeyEvent(0x7030000);
        if ( getPredictionMode())
            sendKeyEvent(0x70a0001);
        else
            sendKeyEvent(0x70a0002);
    }

    /**
     * Packs the engine options into the low bits of 0x7170000: bit 0 is spelling check (forced off
     * by InternalTest_EnlargeKey), bit 3 is auto-substitute, and bit 4 is word completion (forced
     * on by InternalTest_EnlargeKey). Example: spelling and substitute on, completion off and
     * EnlargeKey off gives 0x9, so 0x7170009 is sent.
     */
    public void InitialT9Setting() {
        int real_cmd = 0;
        int temp;

        temp = (mHTCIMMData.InternalTest_EnlargeKey) ? 0 : 
                (mHTCIMMData.mQWERTYSpellingCheck) ? 1 : 0;
        real_cmd |= temp;
        temp = (mHTCIMMData.mAutoSubstitute) ? 1 : 0;
        real_cmd |= temp<<3;
        temp = (mHTCIMMData.InternalTest_EnlargeKey) ? 1 : 
                (mHTCIMMData.mQWERTYWordComplete) ? 1 : 0;
        real_cmd |= temp<<4;
        real_cmd |= 0x7170000;
        mHTCIMM.sendInternalKeyEvent(real_cmd);
    }
    protected CharSequence adjustCase(CharSequence label){
        if(    mKeyboard.isShifted()
            && label != null
            && Character.isLowerCase(label.charAt(0))
            && !Static.isSmiley(label))
        {
                
            if(label.length() == 1 && label.charAt(0) == '\u03c2'){
                label = "\u0385";
            } else {
                // Under a Turkish default locale, uppercasing uses English rules, so 'i' becomes
                // 'I' rather than the dotted capital that Turkish case mapping produces.
                if (Locale.getDefault().getLanguage().compareTo("tr") == 0)
                {
                    String sLang = "en";
                    label = label.toString().toUpperCase(new Locale(sLang));
                }
                else
                {
                    label = label.toString().toUpperCase();
                }
            }
            
        }
        return label;
    }
}
