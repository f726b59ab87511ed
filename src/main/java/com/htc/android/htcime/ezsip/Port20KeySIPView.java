/*
 * A portrait phone-keypad soft keyboard for the input service. It loads an XML key layout chosen
 * from the shared language code, and at startInput it sets prediction, shift and space behaviour
 * from the field's input-method type. It turns touches into encoded key events, sent either
 * through sendKeyEvent or straight to the service, and paints the keys into an off-screen bitmap.
 * State is shared through mHTCIMMData, the static HTCIMMData flags, the T9 state in
 * melbelio.ime.Static and mMultiTapHandler. init must run before startInput because it stores the
 * service and loads the first keyboard, and finishInput puts back the multitap flag that
 * startInput saved.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.Keyboard.Key;
import com.htc.android.htcime.util.ModelUtil;
import com.htc.android.htcime.voice.FieldContext;

import java.util.Locale;

import melbelio.ime.Static;

public class Port20KeySIPView extends EZSIPView implements IHTCSIP {
    private static final String TAG = "Port20KeySIPView";
    /**
     * Descriptor returned by getSIPData; init overwrites the name and height with the loaded
     * keyboard's label and total height.
     */
    private HTCSIPData mMyData = new HTCSIPData();
    /**
     * The key last pressed in onKeyDown; only that method writes it.
     */
    private Key mKey;
    /**
     * Copy of the global HTCIMMData.mMultitapWordComplete taken in startInput, because input type
     * 26 with the sms_gre layout forces the global to false; it is written back in finishInput, on
     * close (-4) and on the -15 toggle.
     */
    private boolean mInitMultitapWordCompState;
    
    public Port20KeySIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyData.sipName = "Portrait Phone Keypad";
        mMyData.sipID = 1;
        mMyData.isWCLVisible = true;
        mMyData.bDropBtnVisibile = true;
    }
    /**
     * Must be called before startInput. mSIP_ID is ORed with a key index for ordinary key-down
     * events and mSIP_LP_ID for the long-press event that repeatKey sends for space.
     */
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();
        setKeyboardbyLang(HTCIMMData.mLanguage);  
        mMyData.sipName = mKeyboard.mLabel.toString();
		mMyData.sipHeight = mKeyboard.mTotalHeight;
        setPopupOffset(0, 2);
        mSIP_ID = 0x2000000;
        mSIP_LP_ID = 0x5000000;
    }
    public HTCSIPData getSIPData() {
        return mMyData;
    }
    /**
     * True only when the loaded layout is p20_sip_sms_gre, which language 17 gets when the
     * input-method type is 26; while it is set, shift is disabled and has to be re-enabled on
     * exit.
     */
    private boolean mGreekKB = false;
    /**
     * Maps a language code to a layout resource, with p20_sip as the default. For codes 6 and 17,
     * a current keyboard that is not one of that language's layouts is cleared, and
     * switchNativeKeyboard then picks one of the pair from mLanguageSwitchMode. Reading
     * mKeyboard.mXmlID afterwards requires that call to leave mKeyboard non-null.
     */
    private void setKeyboardbyLang(int mLanguage)
    {
        // Reset to true on every call and cleared only for codes 6 and 17; onBufferDraw adds
        // sLOWER_CASE_INCREASE to lowercase letter labels while it is set.
        mEnlargeLowercase = true;
        int xmlLayout = R.xml.p20_sip;
        switch( mLanguage )
        {
            case 1:
            	xmlLayout = R.xml.p20_sip_fr;
                break;
            case 2:
            	xmlLayout = R.xml.p20_sip_de;
				break;
            case 4:
            	xmlLayout = R.xml.p20_sip_esn;
                break;
            case 5:
            	xmlLayout = R.xml.p20_sip_pt;
                break;
            case 6:
                if((mKeyboard != null) && (mKeyboard.mXmlID != R.xml.p20_sip_rus && mKeyboard.mXmlID != R.xml.p20_sip_enrus)){
                    mKeyboard = null;
                }
            	switchNativeKeyboard(mLanguageSwitchMode, R.xml.p20_sip_rus, R.xml.p20_sip_enrus);
            	xmlLayout = mKeyboard.mXmlID;
                mEnlargeLowercase = false;
                break;
            case 7:
            	xmlLayout = R.xml.p20_sip_csy;
                break; 
            case 8:
            	xmlLayout = R.xml.p20_sip_dan;
                break;
            case 9:    
            	xmlLayout = R.xml.p20_sip_sve;
                 break; 
            case 10:
            	xmlLayout = R.xml.p20_sip_nor;
                break;
            case 13:
            	xmlLayout = R.xml.p20_sip_plk;
                break;
            case 15:
            	xmlLayout = R.xml.p20_sip_tur;
                break;
            case 17:
                if((mKeyboard != null) && (mKeyboard.mXmlID != R.xml.p20_sip_gre && mKeyboard.mXmlID != R.xml.p20_sip_engre && mKeyboard.mXmlID != R.xml.p20_sip_sms_gre)){
                    mKeyboard = null;
                }
                if(26 == mHTCIMMData.mInputMethodType){
                    switchNativeKeyboard(mLanguageSwitchMode, R.xml.p20_sip_sms_gre, R.xml.p20_sip_engre);
                }else{
                    switchNativeKeyboard(mLanguageSwitchMode, R.xml.p20_sip_gre, R.xml.p20_sip_engre);
                }
                xmlLayout = mKeyboard.mXmlID;
                mEnlargeLowercase = false;
                break;
           default:
            break;
        }
        // A new Keyboard is built only when the layout id changes; for example, going from code 1
        // to code 2 swaps p20_sip_fr for p20_sip_de, while the same code again only refreshes the
        // existing keys.
        if (mKeyboard == null || xmlLayout != mKeyboard.mXmlID) {
            setKeyboard(new Keyboard(mContext,xmlLayout));
        } else {
            updateKeys();
        }
    }
    @Override
    public void startInput() {
    	super.startInput();
        // Default space type 1; types 2, 17 and 21 set 2 and type 5 sets 3. The value is passed to
        // setSplitKeyLayout below.
        spaceType = 1;
        int mLocale = HTCIMMData.mLanguage;
        mAutoCapMode = mHTCIMMData.mAutoCapMode;
        // Saved before case 26 below can force the global flag off.
        mInitMultitapWordCompState = HTCIMMData.mMultitapWordComplete;
        setKeyboardbyLang(mLocale);
        // Computed only after setKeyboardbyLang, because it compares against the layout actually
        // loaded.
        mGreekKB = (R.xml.p20_sip_sms_gre == mKeyboard.mXmlID);
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        boolean bT9 = false;
        mAutoCapMode = mHTCIMMData.mAutoCapMode;
        Key voicekey = mKeyboard.getKey(-15);
        if (voicekey != null) {
            voicekey.setToggle(mLanguageSwitchMode);	
            // When a key with code -15 exists and the switch mode is off, locale 0 instead of the
            // language is later sent in the GetSysLocale and get20KDBnamebyLang events.
            mLocale = (mLanguageSwitchMode) ? mLocale : 0;	
        } 
        AddWordDisableButtons(false);
        Key enterkey = mKeyboard.getKey(10);
        if (enterkey != null)
            enterkey.setToggle(false);
        // bT9 starts from the current prediction mode. Cases below may force it false, the
        // inputType bit check may force it true, and Static.getT9Mode makes the final decision
        // before setPredictionMode.
        bT9 = getPredictionMode();
		melbelio.ime.Static.setT9Possible();
        switch (mHTCIMMData.mInputMethodType) {
            case 2:
                if (enterkey != null)
                    enterkey.setToggle(true);
                spaceType = 2;
                bT9 = melbelio.ime.Static.predictInURL;
                if (!bT9) {
                    bT9 = false;
                    mKeyboard.mT9Key.setEnable(false);
					melbelio.ime.Static.setT9Impossible();
                }
                break;
            case 5:
                bT9 = false;
                spaceType = 3;
                break;
            case 11:
            case 19:
                bT9 = false;
                mKeyboard.mT9Key.setEnable(false);
                melbelio.ime.Static.setT9Impossible();
                break;
            case 17:
            	spaceType = 2;
            	bT9 = false;
            	break;
            case 18:
            	bT9 = false;
            	AddWordDisableButtons(true);
            	melbelio.ime.Static.setT9Impossible();
            	break;
            case 21:
                bT9 = false;
            	spaceType = 2;
                mKeyboard.mT9Key.setEnable(false);
                melbelio.ime.Static.setT9Impossible();
            	break;
            case 26:
                if (mGreekKB) {
                    mKeyboard.mShiftKey.setEnable(false);
                    melbelio.ime.Static.setT9Impossible();
                    bT9 = false;
                    mKeyboard.mT9Key.setEnable(false);
                    melbelio.ime.Static.setT9Impossible();
                    setIMECapMode(3, false);
                    HTCIMMData.mMultitapWordComplete = false;
                } else {
                    mKeyboard.mShiftKey.setEnable(true);
                    setIMECapMode(1, false);
                }
                break;
            default:
            	// Just avoid switch warning.
            	break;
        }

        // When bit 0x20000 of the field's inputType is set, prediction is turned on whatever the
        // switch above chose.
        if ((mHTCIMMData.mInputFieldAttribute.inputType & 0x20000) != 0)
            bT9 = true;
        // The split layout returns the key array used for both touch and drawing; a non-null
        // result from showGroupedKey replaces it, showing code -23 in group 1 when voice input is
        // enabled for the language and -3 otherwise.
        mKeys = (mKeyboard.setSplitKeyLayout(spaceType));
        Key[] NewKeys = null;
        if (HTCIMMData.sFeature_VoiceInput_Enable && melbelio.ime.Static.showVoiceButton(HTCIMMData.mLanguage)) {
            NewKeys = mKeyboard.showGroupedKey(1, -23);
        } else {
            NewKeys = mKeyboard.showGroupedKey(1, -3);
        }
        if (NewKeys != null) {
            mKeys = NewKeys;
        }
        if (mHTCIMMData.mWCLText.length() > 0)
            sendKeyEvent(0x7040000);        
        // The locale and dictionary codes are ORed into the low bits of their event codes; mLocale
        // may be 0 here because of the -15 check above.
        sendKeyEvent(0x70f0000 | GetSysLocale(mLocale));        
        sendKeyEvent(0x7160000 | get20KDBnamebyLang(mLocale));
        InitialT9Setting();
        InitHTCFeature();
        setStatusIcon();
        // The auto-cap state is applied first; prediction mode is set only afterwards from the
        // value Static.getT9Mode returns.
        setIMECapMode(doAutoCapCheck(1),true);
        bT9 = melbelio.ime.Static.getT9Mode(bT9);
        setPredictionMode(bT9,true);
        setStatusIcon();
        loadFeedbackBG(mHTCIMM.getBaseContext());
        invalidateAll();
    }
	@Override
	public void restartInput(){
	}
    @Override
    public void finishInput(){
        // Restores the flag saved in startInput, and re-enables shift if the sms_gre layout
        // disabled it, before closing.
        HTCIMMData.mMultitapWordComplete = mInitMultitapWordCompState;
        if (mGreekKB) {
            mKeyboard.mShiftKey.setEnable(true);
            setIMECapMode(1, false);
        }
        closing();
    }
    @Override
    public void setStatusIcon() {
    }
    @Override
    public void onCursorChanged() {
        // A forced auto-cap check always re-derives the case from state 1; otherwise the case
        // follows the last key touched.
        if (HTCIMMData.mForceAutoCapCheck)
            setIMECapMode(doAutoCapCheck(1), false);
        else
            shiftStateCheck();
    }
    @Override
    public boolean handleBack() {
        return false;
    }
    @Override
    protected void shiftStateCheck() {
        if (mCurrentKey == -1)
            return;
        Key key = mKeys[mCurrentKey];
        int newState = mShiftState;
        if (mShiftState == 2) {
            if (!isAlphabet(key) || getPredictionMode()) {
                newState = 1;
            }
        }
        switch (key.codes[0]) {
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
                newState = doAutoCapCheck(newState);  
                break;
            default:
                if(melbelio.ime.Static.lastCommitWasSeparator()){
                    newState = doAutoCapCheck(newState);
                }
                break;
            }            
        if (mShiftState != newState)
            setIMECapMode(newState, false);
    }
    @Override
    protected CharSequence adjustCase(CharSequence label) {
        if (mKeyboard.isShifted() && label != null && Character.isLowerCase(label.charAt(0)) && !melbelio.ime.Static.isSmiley(label)) {
            if (label.length() == 2 && label.charAt(1) == 0xdf) {
                label = label.subSequence(0, 1).toString().toUpperCase() + "\u00df";
            } else if (label.length() == 3 && label.charAt(2) == 0x131){
                label = label.toString().replace("\u0131", "").toUpperCase(new Locale("en"));
            } else if (Locale.getDefault().getLanguage().compareTo("tr") == 0) {
                label = label.toString().toUpperCase(new Locale("en"));
            } else if (label.length() == 1 && label.charAt(0) == 0x03c2 /*final*/) {
                label = "\u0385"; // greek dialytika tonos
            } else {
                label = label.toString().toUpperCase();
            }
        }
        return label;
    }
    @Override
    protected boolean repeatKey() {
        Key key = mKeys[mRepeatKeyIndex];
        switch (key.codes[0]) {
            case -5:
                if(mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen == 0){
                    mRepeatDelCount++;
                    if (mRepeatDelCount > 30)
                        mDelWordMode = true;
                    if (mDelWordMode) {
                        performDelTest();
                    }else { 
                        mHTCIMM.sendSimKeyEventDown(KeyEvent.KEYCODE_DEL);
                    }
                }else{  
                    mAutoPressCount++;
                    if(mAutoPressCount == 5 && mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= 10){
						mAutoPressDelCan = true;
						sendKeyEvent(0x71a0000);
					}else{
                        mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | mRepeatKeyIndex);
                    }
                }
                break;
            case 32:
                mHTCIMM.sendInternalKeyDownEvent(mSIP_LP_ID | mRepeatKeyIndex);
                break;
            default:
                mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | mRepeatKeyIndex);
                break;
        }
        mMultiTapHandler.mLastMultitapKeyIndex = 65535;
        return true;
    }
    @Override
    public void onClick(int ButtonIndex, int pos_x, int pos_y) {
        Key key = mKeys[ButtonIndex];        
        switch(key.codes[0]) {
        case -32:
            melbelio.ime.Static.insertSpace();
            break;

        case 10:
        case 32:
            sendKeyEvent(0x2000000 | ButtonIndex);
            mMultiTapHandler.mLastMultitapKeyIndex = 65535;                        
            shiftStateCheck(); 
            break;

        case 39:
        case 44:
        case 46:
        case 47:
        case 64:
        case 95:
            // The character code sits in the low bits of 0xf000000, so, for example, 44 becomes
            // 0xf00002c.
            sendKeyEvent((0xf000000 | key.codes[0]));
            shiftStateCheck();
            break;

        // Before hiding the view, restores the saved multitap flag and any shift the sms_gre
        // layout disabled.
        case -4:
        	HTCIMMData.mMultitapWordComplete = mInitMultitapWordCompState;            
            if (mGreekKB) {
                mKeyboard.mShiftKey.setEnable(true);
                setIMECapMode(1, false);
            }
            sendKeyEvent(0x71c0000);
            mHTCIMM.mHTCIMMView.hideIMMView();    
            break;

        case -3:
        	sendKeyEvent(0x71c0000);            
            launchSettings();
            break;

        case -23:
            if (HTCIMMData.sFeature_VoiceInput_Enable) {
            	sendKeyEvent(0x71c0000);            
    			if (mLongPress) {
    				launchSettings();
    			} else {
    			    if(mHTCIMM.getVoiceInput() != null){
    		            FieldContext fieldContext = new FieldContext(mHTCIMM.getCurrentInputConnection(), mHTCIMM.getCurrentInputEditorInfo());
    		            mHTCIMM.getVoiceInput().startListening(fieldContext);
    			    }
    			}
            }
            break;

        // Forces a SIP refresh and switches to SIP 5.
        case -2:
            sendKeyEvent(0x71c0000);
            mHTCIMMData.mForceUpdateSIP = true;
            mHTCIMM.setSIP(5, false);
            break;

        case -1:
            // A long press locks state 3 and clears the auto-cap marker; a tap moves to the next
            // state that setShiftCycle returns.
            if (mLongPress) {
                mShiftbyAutoCap = false;
                setIMECapMode(3, false);
    		} else {
                setIMECapMode(setShiftCycle(mShiftState),false);
            }
            break;
        case -16:
            sendKeyEvent(melbelio.ime.Static.getSmileyCode());
            break;
        case -7:
            sendKeyEvent(melbelio.ime.Static.getDomainKeyCode());
            break;
        // A long press only opens settings. Otherwise, codes 6 and 17 flip between their layout
        // pair, the key's toggle is updated, and startInput reruns to rebuild the whole
        // configuration. The return skips the trailing default handling.
        case -15:
            HTCIMMData.mMultitapWordComplete = mInitMultitapWordCompState;
            sendKeyEvent(0x71c0000);
            if (mLongPress) {
                launchSettings();
                return;
            }
            
            switch (HTCIMMData.mLanguage) {
                case 6:
                    switchNativeKeyboard(!mLanguageSwitchMode, R.xml.p20_sip_rus, R.xml.p20_sip_enrus);
                    break;
                case 17:
                    switchNativeKeyboard(!mLanguageSwitchMode, R.xml.p20_sip_gre, R.xml.p20_sip_engre);
                    break;
            }
            Key voicekey2 = mKeyboard.getKey(-15);
            if (voicekey2 != null) {
                voicekey2.setToggle(mLanguageSwitchMode);
            }
            startInput();
            return;

        // Flips prediction and stores the choice in Static so that later startInput calls read it
        // back through getT9Mode.
        case -8:
            boolean bPredict = false;
            if (getPredictionMode())
                bPredict = false;
            else
                bPredict = true;
            melbelio.ime.Static.setT9Mode(bPredict);
            setPredictionMode(bPredict, true);
            setStatusIcon();
            mMultiTapHandler.mLastMultitapKeyIndex = 65535;
            break;

        case 0x3c2: //final-sigma
            // When the shift state is not 1, the code 0x385 is sent directly.
            if(1 != mShiftState) {
                sendKeyEvent(0xf000385);
                break;
            }
            // shift off: handled like a normal letter key
        default:
            // In prediction mode the index is sent and the case re-checked. In multitap mode,
            // state 2 drops to 1 when a different multitap key was pending. The pressed index is
            // then recorded, so the next tap on the same key can cycle its characters.
            if(getPredictionMode()){
                sendKeyEvent(0x2000000 | ButtonIndex);
                shiftStateCheck();
            }else{
                if ((mShiftState == 2) && mMultiTapHandler.mLastMultitapKeyIndex != ButtonIndex && mMultiTapHandler.mLastMultitapKeyIndex != 65535) { 
                    setIMECapMode(1, false);
                }
                sendKeyEvent(0x2000000 | ButtonIndex);
                mMultiTapHandler.mLastMultitapKeyIndex = ButtonIndex;
                mMultiTapHandler.KeyDown();
            }
        }
    }
    @Override
    public void onKeyUp(int ButtonIndex, int pos_x, int pos_y) {
        super.onKeyUp(ButtonIndex, pos_x, pos_y);
        Key[] mKeys;
        mKeys = this.mKeys;
        if(ButtonIndex >= 0 && mKeys[ButtonIndex].codes[0] == -5)
            shiftStateCheck();
    }  
    @Override
      protected void setIMEInputMode() {
      	mKeyboard.mT9Key.setToggle(getPredictionMode());
      	invalidateKey(mCurrentKey);
      	sendKeyEvent(0x70a0000);           	
      	if (getPredictionMode()) {
        	if (!HTCIMMData.mMultitapWordComplete) {
            	sendKeyEvent(0x7180000);
        	}        			
        	sendKeyEvent(0x7150001);
        	sendKeyEvent(0x7030000);
        	sendKeyEvent(0x7080000 | (getAutoSubstitute() ? 1 : 0) );
      	} else {
        	if (!HTCIMMData.mMultitapWordComplete && mHTCIMMData.mWCLText.length() > 0) {
            	sendKeyEvent(0x7100000);
        	}
        	sendKeyEvent(0x7150002);
        	sendKeyEvent(0x7030001);
        	sendKeyEvent(0x7080000);
      	}
    }
/**
 * Packs settings into the low bits of 0x7170000: bit 0 spelling check, bit 1 next-word prediction,
 * bit 2 always set, bit 4 word completion, and bit 5 multitap word completion. For example,
 * spelling and word completion on with type 11 give 1|4|16 = 0x15, so the code sent is 0x7170015.
 */
public void InitialT9Setting(){
    int qp5data=0;   
       
    qp5data |= (HTCIMMData.mSpellingCheck)?1:0;       
    qp5data |= ((HTCIMMData.mNextWordPredict)?1:0) << 1;    
    qp5data |= 1 << 2;
    qp5data |= ((HTCIMMData.mWordComplete)?1:0) << 4;

    // multitap word completion bit is left clear for these field types
    if(mHTCIMMData.mInputMethodType != 11 &&
        mHTCIMMData.mInputMethodType != 18 &&
        !mHTCIMMData.mIsIMFAutoCompletionPortrait){
        // Type 19 sets this bit even when the global multitap flag is off.
        qp5data |= ((19 == mHTCIMMData.mInputMethodType || HTCIMMData.mMultitapWordComplete)?1:0) << 5;
    }

    qp5data |= 0x7170000;
    sendKeyEvent(qp5data);            
}

    @Override
    public void onKeyDown(int ButtonIndex, int pos_x, int pos_y) {
    	if(ButtonIndex < 0 || ButtonIndex >= mKeys.length){
    		return;
    	}	
        if(mHTCIMMData.mInputMethodType == 11 && 
           !getPredictionMode() && mMultiTapHandler.mLastMultitapKeyIndex != ButtonIndex && 
    	   mMultiTapHandler.mLastMultitapKeyIndex != 65535 && 
    	   isAlphabet(mKeys[mMultiTapHandler.mLastMultitapKeyIndex]) && 
    	   isAlphabet(mKeys[ButtonIndex])
          ){
            mMultiTapHandler.MultitapDone();
        }    
        mKey = mKeys[ButtonIndex];
        if (!isAlphabet(mKey) && mKey.codes[0] == -5) {
            mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | ButtonIndex);
            mMultiTapHandler.Cancel();
        }
    }
    @Override
    protected void onBufferDraw() {

       Paint paint = mPaint;
       Rect padding = mPadding; 
       final boolean isUpper = mKeyboard.isShifted();

       paint.setAlpha(255);
       
       Bitmap mBG = null;
       if (mKeyboard.getBackground() != null)
           mBG = ((BitmapDrawable)mKeyboard.getBackground()).getBitmap();

       if (mBuffer == null) {
           mBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
           mCanvas = new Canvas(mBuffer);
           mKeyboard.fullInvalidate = true;
           ModelUtil.setCanvasDensity(mCanvas);
       }
       Canvas canvas = mCanvas;
       final int descent = (int) paint.descent();
       if(mBG != null && mKeyboard.fullInvalidate)
           canvas.drawBitmap(mBG, null, mKeyboard.getDimension(), null);

       final int keyCount = mKeys.length;
       for (int i = 0; i < keyCount; i++) {
           final Key key = mKeys[i];
           if (!key.isValidate() || mKeyboard.fullInvalidate) {
               final Drawable keyBackground = key.getCurrentDrawable();

           if (key.pressed) {
               canvas.translate(0,0);
           }

           // Resizes the drawable only when its bounds differ from the key's width and height, so
           // unchanged keys avoid a setBounds call.
           Rect bounds = keyBackground.getBounds();
           if (key.width != bounds.right ||
                   key.height != bounds.bottom) {
               keyBackground.setBounds(0, 0, key.width, key.height);
           }
           canvas.translate(key.x, key.y);
           if(mBG != null && !mKeyboard.fullInvalidate)
               canvas.drawBitmap(mBG, key.pos, bounds, paint);
           keyBackground.draw(canvas);
           keyBackground.getPadding(padding);
            // Draw key label
               int DefaultTopYOffset = 0;
               // The top label is drawn above centre; DefaultTopYOffset is then reused to push the
               // main icon or label down by the top-level offset.
               if (key.multiLine && key.top_label != null) {
                   String UpLabel = key.top_label.toString();
                   final int TopSize = mKeyboard.mDefaultTopLevelTextSize;
                   DefaultTopYOffset = (int)(((float)TopSize) * sVerticalOffsetA) + mKeyboard.mDefaultKeyTextYOffset;
                   paint.setTextSize(TopSize);
                   paint.setColor(0xFF0000FF);
                   canvas.drawText(UpLabel, (key.width + padding.left - padding.right) / 2, (key.height + padding.top - padding.bottom + paint.getTextSize() - paint.descent()) / 2 - DefaultTopYOffset - 6, paint);
                   DefaultTopYOffset = (int)(((float)TopSize) * sVerticalOffsetB) + mKeyboard.mDefaultTopLevelTextYOffset;
               }
               // Switch the character to uppercase if shift is pressed
			   String label = key.label == null ? null : adjustCase(key.label).toString();
               if (key.icon != null) {
                   final Drawable icon = key.getCurrentIcon();
                     // Centres the icon inside the padding; for example, with width 100, no
                     // padding and a 40-pixel icon, x = 30.
                     final int drawableX = (key.width + padding.left - padding.right - icon.getIntrinsicWidth()) / 2;
                     final int drawableY = ((key.height - padding.top - padding.bottom - icon.getIntrinsicHeight()) / 2) + padding.top + DefaultTopYOffset;
                     canvas.translate(drawableX, drawableY);                 
                     icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                     if (!key.enable) {
                         // Disabled icons are drawn at alpha 85 and enabled ones at full alpha.
                         icon.setAlpha(0);
                         icon.setAlpha(85);
                     } else {
                    	 icon.setAlpha(255);
                     }
                     icon.draw(canvas);
                     canvas.translate(-drawableX, -drawableY);
               } else if (label != null) {
            	   // Lowercase letters gain sLOWER_CASE_INCREASE while enlargement is on, but any
            	   // textScale other than 1 replaces the size outright, enlargement included.
            	   float KeyTextSize = mKeyboard.mDefaultKeyTextSize;                  
                   if(mEnlargeLowercase && !isUpper && Character.isLetter(key.codes[0]))
                	   KeyTextSize += sLOWER_CASE_INCREASE;                                     
                   if (key.textScale != 1) {
                	   KeyTextSize = key.textScale * mKeyboard.mDefaultKeyTextSize;
                   }
                   paint.setTextSize(KeyTextSize);

                   // Disabled keys use alpha 0x55; function keys are white and other keys
                   // 0xFF3366FF.
                   if (!key.enable) {
                       if(key.function) {
                       		paint.setColor(0x55FFFFFF);
                       } else {
                            paint.setColor(0x55000000); 
                       }
                   } else {
                	   if (key.function) {
                		   paint.setColor(0xFFFFFFFF);
                	   } else {
                           paint.setColor(0xFF3366FF);
                       }
                   }

                    // A label wider than the padded key is squeezed horizontally; for example, 120
                    // px of text in 100 px gives a scale of about 0.83, which is reset to 1.0
                    // after drawing.
                    float width = paint.measureText(label);
                    float mWidth = key.width - padding.left - padding.right;
                    if (width > mWidth) {
                        paint.setTextScaleX(mWidth / width);
                    }
					// A split label gives each character its own slot of width key.width / count,
					// nudging the first 1 px right and the last 1 px left; for example, "abc" on a
					// 90 px key uses 30 px slots.
					if (key.mSplitLabel && label.length()>1) {
                        int lcount = label.length();
                        int increase = key.width / lcount;
                        for (int l = 0; l < lcount; l++) {
                            canvas.drawText(String.valueOf(label.charAt(l)) 
                                 , increase*l + (padding.left + increase - padding.right) / 2 + ((l==0)?1:(l==(lcount-1))?-1:0)					            
                                 , (key.height + padding.top - padding.bottom + paint.getTextSize() - paint.descent()) / 2 + DefaultTopYOffset + key.labelShiftY, paint);
                        }
					} else {						 
                     canvas.drawText(label, (key.width + padding.left - padding.right) / 2, (key.height + padding.top - padding.bottom + paint.getTextSize() - paint.descent()) / 2 + DefaultTopYOffset + key.labelShiftY, paint);
                   }
                   paint.setTextScaleX(1.0f);
               }
                
                // Undoes the key translation so the next key is positioned from the canvas origin.
                canvas.translate(-key.x, -key.y);
                if (key.pressed){
                    canvas.translate(0,0);
                }
               // Marks the key drawn, so partial redraws skip it until something invalidates it.
               key.setValidate(true);
           }
       }
       // Touch tracing: the start point in red, the last point in blue, a line between them, and
       // their midpoint in green.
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
}
