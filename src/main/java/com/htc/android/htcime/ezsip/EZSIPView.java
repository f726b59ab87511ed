/*
 * Adds input-mode logic to a base keyboard view: picking a native or English keyboard, shift and
 * auto-cap state changes, prediction mode, touch point adjustment and keyboard layout IDs by
 * language. Shift states are 1 (none), 2 (shift) and 3 (caps lock); the shift helpers return a
 * target state, and callers apply it through setIMECapMode. startInput must run before the
 * auto-cap and prediction methods, since it loads their settings and the input connection.
 * InitHTCFeature sets the region radius that positionAdjust uses. Two Handlers run timed work: a
 * delayed key send and a multitap timeout.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.util.SIPUtils;

import melbelio.ime.Static;

public abstract class EZSIPView extends KeyboardView {
    protected static final String TAG = "EZSIPView";
    /**
     * Created with the field, so by Android rules it posts to the Looper of the thread that builds
     * the view.
     */
    protected PredictHandler mPredictHandler = new PredictHandler();
    protected int word_count = 0;
    protected MultiTapHandler mMultiTapHandler = new MultiTapHandler();
    protected Keyboard mEnglishKeyboard, mNativeLanguageKeyboard;
    /**
     * Static, so the native or English choice is shared by every instance of this view.
     */
    protected static boolean mLanguageSwitchMode = true;
    protected int spaceType = 1;
    protected int mAutoCapMode;
    protected boolean mShiftbyAutoCap = false;
    protected static final int T9IME_GridSize = 4;    
    private boolean mAutoSubstitute;
    private boolean mPredictionMode;
    private InputConnection mInputConnection;
    /**
     * Stays 1 until InitHTCFeature runs with a nonzero input method type; the squared value lets
     * positionAdjust compare distances without a square root.
     */
    private int mKDB_RgnRadius = 1, mKDB_RgnRadiusPower2 = 1;
    /**
     * -1 means no saved prediction mode; otherwise 1 or 0 as stored by pushPredictionMode.
     */
    private int mPrevPredictionMode = -1;

    public EZSIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EZSIPView(Context context) {
        this(context, null);
    }

    @Override
    public void setKeyboard(Keyboard k) {
        super.setKeyboard(k);
        // The key shows shifted in states 2 and 3, but the shift key shows its toggle only in caps
        // lock (3).
        mKeyboard.setShifted(mShiftState != 1);
        mKeyboard.mShiftKey.setToggle(mShiftState == 3);
    }

    protected void switchNativeKeyboard(boolean onOff, int nativeKDB, int englishKDB) {
        // Stores the current keyboard in the native or English slot by matching its XML ID, so
        // switching back later reuses that instance.
        if (mKeyboard != null) {
            if (mKeyboard.mXmlID == nativeKDB)
                mNativeLanguageKeyboard = mKeyboard;
            else if (mKeyboard.mXmlID == englishKDB)
                mEnglishKeyboard = mKeyboard;
        }
        mLanguageSwitchMode = onOff;
        if (mLanguageSwitchMode) {
            // A new Keyboard is built only when the slot is empty or holds a different layout ID.
            if (mNativeLanguageKeyboard == null || mNativeLanguageKeyboard.mXmlID != nativeKDB)
                mNativeLanguageKeyboard = new Keyboard(mContext, nativeKDB);
            setKeyboard(mNativeLanguageKeyboard);
        } else {
            if (mEnglishKeyboard == null || mEnglishKeyboard.mXmlID != englishKDB)
                mEnglishKeyboard = new Keyboard(mContext, englishKDB);
            setKeyboard(mEnglishKeyboard);
        }
    }
    
    public void startInput() {
        super.initPreview(mContext);
        init_lpd_data();
        mPredictionMode = mHTCIMMData.mPredictionMode_Usr;
        mAutoSubstitute = HTCIMMData.mAutoSubstitute;
        mInputConnection = this.mHTCIMM.getCurrentInputConnection();
        // Drops any prediction mode saved for an earlier input session, so a later
        // popPredictionMode does nothing.
        mPrevPredictionMode = -1;
        if(mHTCIMMData != null)
            mAutoCapMode = mHTCIMMData.mAutoCapMode;
    }
    
    protected void InitHTCFeature() {
        if (mHTCIMMData.mInputMethodType == 0) {
            mHTCIMM.sendInternalKeyEvent(0x7240003);
        } else {
            // The space type goes into the low bits of the internal event code.
            mHTCIMM.sendInternalKeyEvent(0x7240000 | spaceType);
            // Orientation 0 uses the Port radius constant; each radius has the grid size taken
            // off.
            if (mHTCIMMData.mOrientation == 0)
                mKDB_RgnRadius = Keyboard.sKDB_PortRgnRadius - Keyboard.sKDB_GridSize;
            else
                mKDB_RgnRadius = Keyboard.sKDB_LandRgnRadius - Keyboard.sKDB_GridSize;
            mKDB_RgnRadiusPower2 = mKDB_RgnRadius * mKDB_RgnRadius;
        }
    }
    
    protected int doAutoCapCheck(int targetShiftState) {
        // Clears the global force flag on every call, even when auto-cap is off.
        HTCIMMData.mForceAutoCapCheck = false;
        if ( (mAutoCapMode!=0) && (mInputConnection != null)){
            if ( mShiftState == 3 ) {
                targetShiftState = 3;
            } else {
                // Records whether the caller asked for no shift; after the switch it stays true
                // only if auto-cap raised the state to 2. Example: mode 1, state 1, target 1 and a
                // nonzero caps mode give 2 with mShiftbyAutoCap true.
                mShiftbyAutoCap = targetShiftState == 1;
                
                int cap = Static.getCursorCapsMode(mHTCIMMData.mInputFieldAttribute.inputType);
                // Modes 1 and 2 act the same here; mode 3 always forces caps lock, and other modes
                // leave the target unchanged.
                switch (mAutoCapMode) {
                    case 1:
                        if ( (cap!=0) )
                            targetShiftState = 2;
                        break;
                    case 2:
                        if ( (cap!=0) )
                            targetShiftState = 2;
                        break;
                    case 3:
                        targetShiftState = 3;
                        break;
                }
                if ( mShiftbyAutoCap )
                    mShiftbyAutoCap = targetShiftState == 2;
            }
        } else {
            // Without auto-cap or a connection, caps lock is still kept; otherwise the caller's
            // target is returned unchanged.
            targetShiftState = (mShiftState == 3)?3:targetShiftState;
        }
        return targetShiftState;        
    }
    
    protected int setShiftCycle(int now) {
        int targetShiftState;
        
        switch( now ) {
        case 1: // none shift
            targetShiftState = 2;
            break;
        case 2: // shift
            // A shift set by auto-cap goes back to none on the next press instead of moving to
            // caps lock. A keyboard with no caps key reaches caps lock through this cycle, while
            // one with a caps key goes back to none.
            if ( mShiftbyAutoCap ) {
                mShiftbyAutoCap = false;
                targetShiftState = 1;
            } else {
                targetShiftState = (null == mKeyboard.mCapsKey)?3:1;
            }
            break;
        case 3: // caps lock
            targetShiftState = 1;
            break;
        default:
            // Any unknown current state maps to 4.
            targetShiftState = 4;
            break;
        }
        return targetShiftState;
    }

    protected int setShiftCycleByCaps(int now) {
        int targetShiftState;
        
        switch( now ) {
        case 1: // none shift
            targetShiftState = 3;
            break;
        case 2: // shift
            // Pressing caps while shifted clears the auto-cap mark, so a later setShiftCycle
            // treats the shift as manual.
            mShiftbyAutoCap = false;
            targetShiftState = 3;
            break;
        case 3: // caps lock
            targetShiftState = 1;
            break;
        default:
            targetShiftState = 4;
            break;
        }
        return targetShiftState;
    }
    
    @Override
    public void sendKeyEvent(int c) {
        mHTCIMM.sendInternalKeyEvent(c);
    }
    @Override
    protected void sendKeyEvent(int code, int x, int y) {
        mHTCIMM.sendInternalKeyEvent(code, x, y);
    }    
    
    protected class PredictHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // The two args are ORed into one key code and sent with no touch position (-1,
                    // -1).
                    sendKeyEvent(msg.arg1 | msg.arg2, -1, -1);
                    break;
            }
        }
        
        public void cancel() {
            // Drops a pending delayed key send before it fires.
            removeMessages(5);
        }
    }
    
    protected class MultiTapHandler extends Handler {
        // milliseconds until we stop the timer and accept the current key
        private static final int MULTITAP_EXPIRE_TIMEOUT = 1200;
        /**
         * 65535 marks that no multitap key is pending.
         */
        protected int mLastMultitapKeyIndex = 65535;

        @Override
        public void handleMessage(android.os.Message msg) {
            MultitapDone();
        }

        public void KeyDown() { // Reset timer
            // Restarts the timeout, so each tap gives another 1200 ms before the key is accepted.
            removeMessages(0);
            // Wait for the next tap
            sendMessageDelayed(obtainMessage(0),MULTITAP_EXPIRE_TIMEOUT);
        }

        public void MultitapDone() { // Accept the current key
            sendKeyEvent(119013376);
            // After one shifted character, auto-cap is asked again for a target of none; the state
            // changes only if the result differs.
            if ( mShiftState==2) {
                int targetShiftState = doAutoCapCheck(1);
                if ( mShiftState != targetShiftState )
                    setIMECapMode(targetShiftState,false);
            }
            mLastMultitapKeyIndex = 65535;
        }

        public void Cancel() { // Cancel the current multitap sequence
            // Unlike MultitapDone, this sends no key event.
            mLastMultitapKeyIndex = 65535;
            removeMessages(0);
        }
    }
    
    protected void pushPredictionMode() {
        // Only one slot: a second push overwrites the first without a pop in between.
        mPrevPredictionMode = mPredictionMode?1:0;
    }

    protected void popPredictionMode() {
        if (mPrevPredictionMode != -1) {
            boolean savedMode = (mPrevPredictionMode == 1)?true:false;
            // Clears the slot first, so each push is restored at most once.
            mPrevPredictionMode = -1;
            if (savedMode != mPredictionMode) {
                mPredictionMode = savedMode;
                setIMEInputMode();
            }
        }
    }
    
    /**
     * A user setting stores the preference and keeps the requested value; otherwise the layout and
     * field can override the request.
     */
    protected void setPredictionMode(boolean enablePredictionMode, boolean userSetting) {
        if (userSetting) {
            mHTCIMMData.mPredictionMode_Usr = enablePredictionMode;
        } else if (isQWERTY()) {
            // With QWERTY prediction off, only input method 7 may predict; when it is on, method 7
            // always predicts, and auto-completion from either flag turns prediction off for the
            // rest.
            if ((!HTCIMMData.mQWERTYPrediction) && (mHTCIMMData.mCurrIM.getInputMethodData().imID != 7)) {
                enablePredictionMode = false;
            } else {
                if (mHTCIMMData.mCurrIM.getInputMethodData().imID == 7) {
                    enablePredictionMode = true;
                } else if (Static.getIsAutoComplete(mHTCIMMData.mIsIMFAutoCompletionPortrait)){
                    enablePredictionMode = false;
                } else if (mHTCIMMData.mIsIMFAutoCompletion) {
                    enablePredictionMode = false;
                }
            }
        } else {
            if (Static.getIsAutoComplete(mHTCIMMData.mIsIMFAutoCompletionPortrait) || mHTCIMMData.mIsIMFAutoCompletion)
                enablePredictionMode = false;
        }
        if (mPredictionMode != enablePredictionMode) {
            mPredictionMode = enablePredictionMode;
        }
        // Runs even when the mode did not change, so the input mode is always reapplied.
        setIMEInputMode();
    }
    
    public void AddWordDisableButtons(boolean disable)
    {
        // While the flag is set, keys -4, -3, -15 and the T9 key are disabled; each is checked for
        // null since a layout may lack it.
        mAddWordFlag = disable;
        Keyboard.Key tmpkey = mKeyboard.getKey(-4);
        if(tmpkey!=null)
            tmpkey.setEnable(!mAddWordFlag);
        tmpkey = mKeyboard.getKey(-3);
        if(tmpkey!=null)
            tmpkey.setEnable(!mAddWordFlag);
        tmpkey = mKeyboard.getKey(-15);
        if(tmpkey!=null)
            tmpkey.setEnable(!mAddWordFlag);
        if(mKeyboard.mT9Key!=null)
            mKeyboard.mT9Key.setEnable(!mAddWordFlag);
    }

    protected boolean getPredictionMode() {
        return mPredictionMode;
    }

    protected boolean getAutoSubstitute() {
        return mAutoSubstitute;
    }
    
    protected abstract void setIMEInputMode();

    protected abstract void shiftStateCheck();

    private boolean isQWERTY() {
        // QWERTY depends on orientation: sipID 2 in orientation 0, sipID 0 in orientation 1.
        return (mHTCIMMData.mOrientation == 0 && mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) ||
               (mHTCIMMData.mOrientation == 1 && mHTCIMMData.mCurrSIP.getSIPData().sipID == 0); 
    }
    
    public class Position {
        int x, y;

        /**
         * Returns this so a set call can be chained.
         */
        Position set(int posx, int posy) {
            x = posx; 
            y = posy;
            return this;
        }
    }
    
    /**
     * One shared instance reused by callers, so its values last only until the next set.
     */
    protected Position tmpPos = new Position();
    
    // Pulls a touch point on an alphabet key back within the region radius around the key center,
    // or nudges it away from the key edges when already inside.
    protected void positionAdjust(Keyboard.Key key, Position pos) {
        if (isAlphabet(key)) {
            float k_x = ((key.x + key.x + key.width)/2.0F);
            float k_y = ((key.y + key.y + key.height)/2.0F);
            float m_x2 = Math.abs(k_x - pos.x);
            float m_y2 = Math.abs(k_y - pos.y);
            float n2 = m_x2*m_x2 + m_y2*m_y2;
    
            // Outside the radius the point moves along the line to the key center onto the circle.
            // Example: key at 0,0 sized 40 by 40, radius 10, touch 50,20: distance 30, giving
            // 30,20.
            if (n2 > mKDB_RgnRadiusPower2) {
                float n = (float)Math.sqrt(n2);
                // The math is in float because k_x is float; the cast to int truncates toward
                // zero.
                pos.x = (int)((pos.x - k_x) * mKDB_RgnRadius / n + k_x);
                pos.y = (int)((pos.y - k_y) * mKDB_RgnRadius / n + k_y);
            } else {
                pos.x = positionAdjustX(key, pos.x);
                pos.y = positionAdjustY(key, pos.y);
            }
        }
    }  

    private int positionAdjustX(Keyboard.Key key, int pos_x) {
        int width = key.width;
        int start_offset = key.x;
        // A point within grid size minus 1 of either edge is moved that far inward. Example: grid
        // size 4, width 40: offset 1 becomes 4 and offset 38 becomes 35.
        int adjust_size = Keyboard.sKDB_GridSize - 1;
        int pos_x_in_btn = pos_x - start_offset;
        if (pos_x_in_btn < adjust_size)
            pos_x += adjust_size;
        else if (pos_x_in_btn >= width - adjust_size)
            pos_x -= adjust_size;
        return pos_x;
    }

    private int positionAdjustY(Keyboard.Key key, int pos_y) {
        int height = key.height;
        int start_offset = key.y;
        int adjust_size = Keyboard.sKDB_GridSize - 1;
        int pos_y_in_btn = pos_y - start_offset;
        if (pos_y_in_btn < adjust_size)
            pos_y += adjust_size;
        else if (pos_y_in_btn >= height - adjust_size)
            pos_y -= adjust_size;
        return pos_y;
    }

    // Maps a language index to its Windows locale ID.
    public static int GetSysLocale(int lang) {
        // Example: index 4 gives 3082; any index outside 0 to 17 falls back to 1033.
        switch(lang) {	
            case 0:
                return 1033;
            case 1:
                return 1036;
            case 2:
                return 1031;
            case 3:
                return 1040;
            case 4:
                return 3082;
            case 5:
                return 1046;
            case 6:
                return 1049;
            case 7:
                return 1029;
            case 8:
                return 1030;
            case 9:
                return 1053;
            case 10:
                return 1044;
            case 11:
                return 1043;
            case 12:
                return 1035;
            case 13:
                return 1045;
            case 14:
                return 1025;
            case 15:
                return 1055;
            case 16:
                return 1048;
            case 17:
                return 1032;
        }
        return 1033;
    }
    
    protected int getQWKDBnamebyLang(int lang, int orientation) {
        int name;
        switch(lang) {
        case 0:
            // Index 0 chooses 0x07 in the low byte under the SIPUtils build check, otherwise 0x09;
            // orientation 0 takes the 0xd00 base and others 0xc00.
            if (SIPUtils.isOrangeSwissBuild())
                name = (orientation == 0)?0xd07:0xc07;
            else
                name = (orientation == 0)?0xd09:0xc09;
            break;
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 13:
        case 15:
            name = (orientation == 0)?0xd09:0xc09;
            break;
        // Falls through to default when the build check is false.
        case 1:
            if (SIPUtils.isOrangeSwissBuild()) {
                name = (orientation == 0)?0xd07:0xc07;
                break;
            }
        default:
            // Keeps only the low byte of the locale ID. Example: index 2 with orientation 0 gives
            // 1031, which is 0x407, so 0xd07.
            name = ((orientation == 0)?0xd00:0xc00) | (GetSysLocale(lang) & 0xff);
            break;
        }
        return name;   
    }

    protected int get12KDBnamebyLang(int lang) {
        // Example: index 4 gives 3082, which is 0xC0A, so 0xa0a.
        return 0xa00 | (GetSysLocale(lang) & 0xff);
    }

    protected int get20KDBnamebyLang(int lang) {
        // Same low byte as the 12-key name, with the 0xb00 base.
        return 0xb00 | (GetSysLocale(lang) & 0xff);
    }
}
