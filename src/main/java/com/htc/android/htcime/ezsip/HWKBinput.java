/*
 * Bridges a hardware keyboard to an on-screen soft keyboard view, so that physical key presses
 * drive and animate the matching soft keys. setEZSIP needs init to have run first. It builds a
 * 20-key or QWERTY soft keyboard based on the orientation and registers it with Static. onKeyDown
 * and onKeyUp turn each key code into a soft-key index through Static and replay the press at that
 * key's center. Alt and Shift are tracked as Fn and Cap state machines shared by both handlers;
 * keys with no soft-key index go to the current input engine, and Fn-modified presses are sent to
 * the service as an internal event instead.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.os.ServiceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.util.SIPUtils;

import java.util.List;

import melbelio.ime.Static;

public class HWKBinput extends View implements IHTCSIP {
    /**
     * Holds the same object as ezSIP once setEZSIP has run, cast to EZSIPView; it is null until
     * then, so the key handlers depend on setEZSIP having been called.
     */
    private EZSIPView ezsipView;
    private IHTCSIP ezSIP;
    
    private Keyboard keyboard;
    /**
     * Keys of the current soft keyboard; the key handlers index it directly with the position
     * returned by Static.
     */
    public List<Keyboard.Key> mKeys;
    
    /**
     * Hardware codes for the 20-key layout; entry i pairs with entry i of mappingSIP20Key, and
     * both arrays hold 22 values.
     */
    private static final int[] mappingHW20Key =
    {113, 101, 116, 117, 111,
        77, 97, 100, 103, 106, 108, 59, 122, 99, 98, 109,
        67, 55, 32, 56, 66, 60};
    
    private static final int[] mappingSIP20Key =
    {1, 2, 3, 4, 5,
        6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        16, 17, 20, 21, 22, 24, 12};
    
    /**
     * QWERTY counterpart of the 20-key tables; its 33 entries run parallel to mappingSIPQwertyKey.
     */
    private static final int[] mappingHWQwertyKey =
    {113, 119, 101, 114, 116, 121, // q,w,e,r,t,y
        117, 105, 111, 112, 97, 115, 100, 102, 103, // u,i,o,p,a,s,d,f,g
        104, 106, 107, 108, 59, 122, 120, 99, 118, // h,j,k,l,;,z,x,c,v
        98, 110, 109, 67, 55, 32, 56, 66, 60}; // b,n,m, then special keys
    
    private static final int[] mappingSIPQwertyKey =
    {0, 1, 2, 3, 4, 5,
        6, 7, 8, 9, 10, 11, 12, 13, 14,
        15, 16, 17, 18, 19, 20, 21, 22, 23,
        24, 25, 26, 27, 30, 31, 32, 34, 19};
    
    private static final int INVALID_POS = -1;
    private Object mHService = null;
    boolean testModifier = false;
    /**
     * Set when onKeyDown sent the key down the Fn path, so onKeyUp skips the soft-key release for
     * that key.
     */
    boolean isDoneAtDownKey = false;
    
    /**
     * Linear search of the active hardware table that returns the matching index or INVALID_POS.
     * mappingHWIndex is assigned only in setEZSIP, so that must run first. Example: with the
     * QWERTY tables, 101 sits at index 2.
     */
    int mapping(int key){
        int HWkeyLen = mappingHWIndex.length;
        for(int i = 0 ; i < HWkeyLen ; i++) {
            if(key == mappingHWIndex[i])
                return i;
        }
        return INVALID_POS;
    }

    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        final int keyCode = _keyCode;
        final KeyEvent event = _event;

        int pos = INVALID_POS;
        isDoneAtDownKey = false;
        //Workaround for Modifier key
        testModifier = KeyEvent.isModifierKey(keyCode);
        int metaState = event.getMetaState();
        int unicodeChar = 0xFFFF;
        switch (keyCode) {
        case KeyEvent.KEYCODE_COMMA : // comma
        case KeyEvent.KEYCODE_PERIOD : // period
        case KeyEvent.KEYCODE_SHIFT_LEFT : // shift
        case KeyEvent.KEYCODE_SHIFT_RIGHT : // shift
        case KeyEvent.KEYCODE_ENTER : // select
        case KeyEvent.KEYCODE_DEL: // back
        case KeyEvent.KEYCODE_AT : // @
            // Special keys are looked up by key code and leave unicodeChar at 0xFFFF, which is not
            // a letter, so an unmapped special key ends up at the input engine.
            pos = Static.getHWSpecialKeyIndex(keyCode);
            break;
        default:
            KeyCharacterMap kmap = KeyCharacterMap.load(_event.getDeviceId());
            // Only the Alt bit of the meta state is passed, so Shift does not change the looked-up
            // character. Digits get no soft-key index and fall through to the engine.
            unicodeChar = kmap.get(keyCode, (metaState & _event.META_ALT_ON));
            if (!Character.isDigit(unicodeChar))
                pos = Static.getHWCharKeyIndex(unicodeChar);
            break;
        }

        // Keeps the Fn state from before this key, so a key that follows a one-shot Alt still
        // counts as Fn-modified after its state has dropped back to 0.
        int oldSystemAltState = mSystemFnState;

        //Modifier key test!
        if ((keyCode == KeyEvent.KEYCODE_ALT_LEFT) || (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)) { // alt
            mSystemFnState = press(mSystemFnState);
        } else {
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) { // shift
                mSystemCapState = press(mSystemCapState);
            } else {
                // Any other key consumes the modifiers: held (1) becomes used (3), so its release
                // returns to 0; one-shot (2) is cleared to 0; locked (4) stays.
                switch (mSystemFnState) {
                case 1: 	// Fn_Keydown
                    mSystemFnState = 3;
                    break;
                case 2: 	// Fn_Keydown
                    mSystemFnState = 0;
                    break;
                }
                switch (mSystemCapState) {
                case 1: 	// Cap_Keydown
                    mSystemCapState = 3;
                    break;
                case 2:     // Cap_Keydown
                    mSystemCapState = 0;
                    break;
                }
            }
        }
        int charType = Character.getType(unicodeChar);
        // 1. Workaround for Modifier key
        // 2. Workaround for \n OR 
        if ((mSystemFnState == 0 && oldSystemAltState == 0) || charType == Character.CONTROL || KeyEvent.KEYCODE_ENTER == keyCode) {
            if (pos != INVALID_POS) {
                final int SIPCode = pos;
                final Keyboard.Key key = mKeys.get(SIPCode);
                ezsipView.mCurrentKey = SIPCode;
                EZSIPView sip = ezsipView;
                int x = key.pos.centerX();
                int y = key.pos.centerY();
                Static.playKeyClick(SIPCode);
                // Replays the press at the soft key's center point, so the view handles it like a
                // touch.
                sip.onKeyDown(SIPCode, x, y);
                if (sip.isAlphabet(key)) {
                    KeyboardView.EventKeeper state = sip.mLastEventState;
                }
                if( (KeyEvent.KEYCODE_SHIFT_LEFT == keyCode) || (KeyEvent.KEYCODE_SHIFT_RIGHT == keyCode) ) {	// Update SINGLE/CAPS display mode
                    // A Shift press from the normal state leaves the Cap state at 1, which shows
                    // display mode 3 while the key is held.
                    switch(mSystemCapState) {
                    case 1 : 	// Cap_Keydown
                        sip.setIMECapMode(3, false);
                        break;
                    }
                }
                return true;
            }
            // With no soft key, non-letters go to the engine, while letters are swallowed and
            // reported as handled.
            if (!Character.isLetter(unicodeChar))
                return imEngine.onKeyDown(_event);
            return true;
        }
        else {
            // Fn-modified keys are sent to the service as one fixed internal event; returning
            // false leaves the key unhandled here.
            htcIMEService.sendInternalKeyEvent(0x071C0000);
            isDoneAtDownKey = true;
            return false;
        }
    }
    @Override
    public boolean onKeyUp(int _keyCode, KeyEvent _event) {
        final int keyCode = _keyCode;
        final KeyEvent event = _event;
        int pos = INVALID_POS;
        int unicodeChar = 0xFFFF;
        switch (keyCode) {
        case KeyEvent.KEYCODE_COMMA : // comma
        case KeyEvent.KEYCODE_PERIOD : // period
        case KeyEvent.KEYCODE_SHIFT_LEFT : // shift
        case KeyEvent.KEYCODE_SHIFT_RIGHT : // shift
        case KeyEvent.KEYCODE_ENTER : // select
        case KeyEvent.KEYCODE_DEL: // back
        case KeyEvent.KEYCODE_AT : // @
            pos = Static.getHWSpecialKeyIndex(keyCode);
            break;
        default:
            KeyCharacterMap kmap = KeyCharacterMap.load(_event.getDeviceId());
            int metaState = event.getMetaState();
            unicodeChar = kmap.get(keyCode, (metaState & _event.META_ALT_ON));
            if (!Character.isDigit(unicodeChar))
                pos = Static.getHWCharKeyIndex(unicodeChar);
            break;
        }
        // On release, pressed (1) becomes one-shot (2), used (3) returns to 0, and other values
        // stay unchanged.
        if ((keyCode == KeyEvent.KEYCODE_ALT_LEFT) || (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)) { // alt
            mSystemFnState = release(mSystemFnState);
        } else if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) | (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)) {
            mSystemCapState = release(mSystemCapState);
        }
        // Keys taken by the Fn path at key-down skip the soft-key release, so the view never gets
        // an up without its down.
        if (pos == INVALID_POS || isDoneAtDownKey) {
            if (!Character.isLetter(unicodeChar))
                return imEngine.onKeyUp(_event);
            return true;
        }
        final int SIPCode = pos;
        final Keyboard.Key key = mKeys.get(SIPCode);
        ezsipView.mCurrentKey = SIPCode;
        ezsipView.onKeyUp(SIPCode, key.pos.centerX(), key.pos.centerY());
        if( (KeyEvent.KEYCODE_SHIFT_LEFT == keyCode) || (KeyEvent.KEYCODE_SHIFT_RIGHT == keyCode) ) {	// Update SINGLE/CAPS display mode
            // Display mode by Cap state after Shift is released. A single tap leaves 2, giving
            // mode 2; a second tap locks at 4, giving mode 3; a third tap goes 4→0, giving mode 1;
            // Shift held across another key goes 3→0, giving mode 1.
            switch(mSystemCapState) {
            case 0 : 	// Cap_KeyUp	
                ezsipView.setIMECapMode(1, false);
                break;
            case 2 : 	// Cap_KeyUp
                ezsipView.setIMECapMode(2, false);
                break;
            case 3 : 	// Cap_KeyUp	
                ezsipView.setIMECapMode(1, false);
                break;
            case 4 :
                ezsipView.setIMECapMode(3, false);
                break;
            }
        }
        return true;
    }
   
    /**
     * The 20-key layout is chosen only for sipID 0 in orientation 0; every other combination gets
     * a QWERTY view, portrait or landscape by orientation. It reads htcIMMData and passes
     * htcIMEService, so init must run first.
     */
    public void setEZSIP(int sipID) {
        this.ezSIP = null;
        ezsipView = null;
        if (sipID == 0 && htcIMMData.mOrientation == 0) {
            this.ezSIP = new Port20KeySIPView (getContext(), null);
            mappingSIPIndex = mappingSIP20Key;
            mappingHWIndex = mappingHW20Key;
        } else {
            if(htcIMMData.mOrientation == 0) {
                this.ezSIP = new PortQwertySIPView (getContext(), null);
                mappingSIPIndex = mappingSIPQwertyKey;
                mappingHWIndex = mappingHWQwertyKey;
            } else {
                this.ezSIP = new LandQwertySIPView (getContext(), null);
                mappingSIPIndex = mappingSIPQwertyKey;
                mappingHWIndex = mappingHWQwertyKey;
            }
        }
        mMyData = null;
        // Adopts the new view's SIP data object as this input's own, so getSIPData returns it from
        // now on.
        mMyData = this.ezSIP.getSIPData();
        mMyData.sipHeight = 0;
        this.ezSIP.init(htcIMEService);     
        final EZSIPView tmpObj = (EZSIPView)this.ezSIP;
        Static.setHWKBObj(tmpObj);
        this.ezsipView = tmpObj;
        this.keyboard = ezsipView.getKeyboard();
        this.mKeys = keyboard.getKeys();
        // Set to zero again after init, so the reported height is zero whatever init set.
        mMyData.sipHeight = 0;
    }  
    public final IHTCSIP getEZSIP() {
        return this.ezSIP;
    }
    //--------------------------------------------------
    // constructor
    //--------------------------------------------------
    public HWKBinput(Context c) {
        super(c);
        // mMyData is already non-null here because field initializers run before the constructor
        // body.
        mMyData.sipName = "hardward keyboard";
        mMyData.packageName = "com.htc.android.htcime.ezsip";
        mMyData.sipHeight = 0;
        this.ezSIP = null;
        ezsipView = null;
    }

    private HTCIMEService htcIMEService;
    private HTCIMMData htcIMMData;
    private IHTCIM imEngine;

    private HTCSIPData mMyData = new HTCSIPData();
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    public void finishInput() {
    }

    /**
     * Caches the service, its shared data and the input engine current at this call; imEngine is
     * not looked up again later.
     */
    public void init(HTCIMEService ime) {
        htcIMEService = ime;
        htcIMMData = ime.getShareData();
        imEngine = htcIMMData.mCurrIM;
    }

    public void onCursorChanged() {
        ezSIP.onCursorChanged();
    }

    public void restartInput() {

    }

    public void setStatusIcon() {
    }

    private static final int LOCKED = 4;
    private static final boolean MARK_DEBUG = false;
    private static final int NORMAL = 0;
    private static final int PRESSED = 1;
    private static final int RELEASED = 2;
    private int[] mappingHWIndex;
    private int[] mappingSIPIndex;
    private static final int USED = 3;
    public void InitialT9Setting () {
        // Bit 0 is spelling check (forced 0 under InternalTest_EnlargeKey), bit 3 is
        // auto-substitute, and bit 4 is word completion (forced 1 under that flag). Example:
        // spelling on, substitute off, completion on and the flag off give 1|0|16, so 0x07170011
        // is sent.
        int init_cmd = (
                (((HTCIMMData.InternalTest_EnlargeKey) ? 0 : (HTCIMMData.mHWQWERTYSpellingCheck ? 1 : 0)) | // assign (check SPELLING_CHECK menu)
                ((HTCIMMData.mAutoSubstitute ? 1 : 0) << 3) | // assign AUTO_SUBSTITUTE menu
                ((HTCIMMData.InternalTest_EnlargeKey ? 1 : (HTCIMMData.mQWERTYWordComplete ? 1 : 0)) << 4)) // assign QWERTY_WORD_COMPLETE menu
        | 0x07170000);
        htcIMEService.sendInternalKeyEvent(init_cmd);
    }
    @Override
    public void startInput() {
        // The hardware service is fetched once and cached. The modifier states are reset to 0, so
        // no Alt or Shift state carries over into a new session.
        ezSIP.startInput();
        Static.hwKBStartInput();
        if (this.mHService == null) {
            this.mHService = ServiceManager.getService("hardware");
        }
        mSystemFnState = mSystemCapState = 0;
        InitialT9Setting();
        
        boolean predicMode = htcIMMData.mHWQWERTYPrediction;
        // prediction is only pushed to the engine when it is switched off
        if (predicMode == false) {
            setPredictionMode(predicMode,false);           
        }
    }
    /**
     * mSystemCapState uses the same five values, driven by Shift.
     */
    private int mSystemFnState;	// 0: release, 1: pressed, 2: released, 3: used(pressed), 4: Locked
    private int mSystemCapState;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {        
        // A height spec of 0 is UNSPECIFIED with size 0, so the default measure uses the view's
        // suggested minimum height; the width spec is passed through as given.
        super.onMeasure(widthMeasureSpec, 0);
    }
    /**
     * With isUser, the mode is stored as the user's preference and sent unchanged. Otherwise
     * shared settings override it: imID 7 forces it on, HW prediction off forces it off, and with
     * prediction on either auto-completion flag forces it off. Two fixed events precede the on/off
     * event.
     */
    protected void setPredictionMode(boolean mode, boolean isUser) {
        if (isUser)
            htcIMMData.mPredictionMode_Usr = mode;
        else {
            if (!htcIMMData.mHWQWERTYPrediction && htcIMMData.mCurrIM.getInputMethodData().imID != 7)
                mode = false;
            else if(htcIMMData.mCurrIM.getInputMethodData().imID == 7) 
                mode = true;
            else {
                if (htcIMMData.mIsIMFAutoCompletionPortrait)
                    mode = false;
                else if (htcIMMData.mIsIMFAutoCompletion)
                    mode = false;
            }
        }
        htcIMEService.sendInternalKeyEvent(0x07150001);
        htcIMEService.sendInternalKeyEvent(0x07030000);
        if(mode)
            htcIMEService.sendInternalKeyEvent(0x070A0001);
        else
            htcIMEService.sendInternalKeyEvent(0x070A0002);
    }
   
    /**
     * Transition on a modifier key down: 0→1, 2→4 and 4→0, while 1 and 3 stay as they are; any
     * other value becomes 1.
     */
    private int press(final int pressKey) {	// inputing fn key
        return ((pressKey == PRESSED) ? pressKey : ((pressKey == RELEASED)? LOCKED : ((pressKey == USED) ? pressKey : ((pressKey == LOCKED)? NORMAL : PRESSED))));
    }
    private int release(final int value){	// inputing Fn key
        return ((value == USED) ? NORMAL : ((value == PRESSED)? RELEASED : value));
    }
    
    /**
     * Key 32 plays sound 3, 10 plays 1 and -5 plays 2; any other key plays sound id 0.
     */
    public void playKeyClick(int key) {
        int soundId = 0;
        switch (key) {
        case 32: //SPACE
            soundId = 3;
            break;
        case 10: //ENTER
            soundId = 1;
            break;
        case -5: //BACK
            soundId = 2;
        break;
        }

        SIPUtils.playSoundEffect(htcIMEService.getAudioService(), soundId);
    }
    
}
