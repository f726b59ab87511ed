/*
 * Landscape 61-key QWERTY soft keyboard view that turns touches into encoded key events for the
 * input engine. init must run first: it stores the service and shared data that startInput reads,
 * then loads the layout. startInput configures the session from that shared data and sends the
 * engine setup events. onKeyDown sends letters, arrows, delete and space right away. onKeyUp
 * handles accent commits, function keys, punctuation and deferred letters, and onKeyMove marks a
 * press as multitouch. Shift handling is spread across mShiftState and
 * mLastEventState.mShiftCehck, which letters clear and key-up or accent commits restore.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.XT9IME;

import java.util.Locale;

/**
 * Implements the soft input panel interface by handing out mMyData, which the constructor fills
 * and init refreshes with the layout label and height.
 */
public class LandQwerty61KeySIPView extends EZSIPView implements IHTCSIP {
	private static final String TAG = "LandQwerty61KeySIPView";
	/**
	 * Text drawn over the keys by draw; the constructor caches half its measured width in
	 * mXT9Width.
	 */
	private static final String XT9 = "hTC - 61Keys";
	private HTCSIPData 	mMyData 	= new HTCSIPData();
    /**
     * True while the loaded layout is the Greek one; it decides whether shift is disabled for
     * input type 26 and re-enabled in finishInput and on hide.
     */
    private boolean mGreekKB = false;
    private float   mXT9Width;
    private Paint   mPaint;
    /**
     * Key resolved for the latest down or up event; each handler overwrites it before use.
     */
    private Keyboard.Key mKey;
    
    public LandQwerty61KeySIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        this.mMyData.sipName = "Landscape Qwerty 61Key";
        this.mMyData.sipID = 0;
        this.mMyData.isWCLVisible = true;
        this.mMyData.bDropBtnVisibile = true;
        mPaint = new Paint();
        mPaint.setColor( 0x90000000 );     // TranslucentBlack
        mPaint.setTextSize( 9.0f );
        mPaint.setAntiAlias( true );
        // Measured once because the paint's text size is only set in this constructor; half the
        // width becomes the x position used in draw.
        mXT9Width = mPaint.measureText(XT9) / 2.0f;
    }

    /**
     * Besides loading the layout, this copies its label and total height into mMyData; draw later
     * uses that height for vertical placement.
     */
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();
        
        setKeyboardbyLang( HTCIMMData.mLanguage );
        mMyData.sipName = mKeyboard.mLabel.toString();
        mMyData.sipHeight = mKeyboard.mTotalHeight;
        
        setPopupOffset(0, 3);
        // Base codes that the touch handlers OR with a key index, so a down on index 5 sends
        // 0x8000005.
        mSIP_ID 	 = 0x8000000;
        mSIP_LP_ID 	 = 0x9000000;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }
    
    /**
     * Always targets the 61-key layout XML; if that layout is already loaded, only its keys are
     * refreshed instead of building a new Keyboard.
     */
    private void setKeyboardbyLang( int lang ) {
        mEnlargeLowercase = true;
        int targetXmlId = R.xml.land_qwerty_61key;
        if( mKeyboard != null && targetXmlId == mKeyboard.mXmlID )
            updateKeys();
        else
            setKeyboard( (new Keyboard( mContext,targetXmlId )) );
    }
    
    /**
     * Rebuilds keyboard state for a new session and must follow init, since it reads mHTCIMM and
     * mHTCIMMData.
     */
    public void startInput() {
    	super.startInput();
        mCurrentKey = -1;
        int lang = HTCIMMData.mLanguage;
        spaceType = 1;
        mAutoCapMode = mHTCIMMData.mAutoCapMode;
        setKeyboardbyLang( lang );
        // Recomputed every session from the XML id of whatever layout is loaded at this point.
        mGreekKB = (R.xml.land_qwerty_gre == mKeyboard.mXmlID);
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        boolean prediction_mode = false;
        // -15: language switch key
        Keyboard.Key languageKey = mKeyboard.getKey( -15 );
        // When the layout has a language key, its toggle mirrors mLanguageSwitchMode; with
        // switching off, lang becomes 0, so the locale and database codes below are built from 0.
        if (languageKey != null) {
            languageKey.setToggle(mLanguageSwitchMode);
            if ( !mLanguageSwitchMode )
                lang = 0;
        }
        
        AddWordDisableButtons(false);
        // The Enter key (code 10) is reset to untoggled each session and is toggled again only for
        // input method type 2.
        Keyboard.Key mFooter = mKeyboard.getKey(10);
        if( mFooter != null )
            mFooter.setToggle(false);
        // spaceType stays 1 unless the type selects 2 or 3, and it picks the split layout below.
        // Type 18 disables buttons for add-word mode. Type 26 forces caps mode 3 with shift
        // disabled on the Greek layout, otherwise mode 1 with shift enabled.
        switch(mHTCIMMData.mInputMethodType) {
         case 2:
             if(mFooter != null ) 
                 mFooter.setToggle(true);
             spaceType = 2;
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
             if (mGreekKB) {
                 mKeyboard.mShiftKey.setEnable(false);
                 setIMECapMode( 3,false );
             } else {
                 mKeyboard.mShiftKey.setEnable(true);
                 setIMECapMode( 1,false );
             }
             break;
         default:
             break;
        }
        
        if((mHTCIMMData.mInputFieldAttribute.inputType&0x20000) != 0){
			
		}
        // mKeys is replaced here, so every ButtonIndex the touch handlers receive indexes this
        // split layout.
        mKeys = mKeyboard.setSplitKeyLayout(spaceType);
        updateFullscreenMode();
        // This fixed event is sent only when the shared text is non-empty.
        if( mHTCIMMData.mWCLText.length()>0 )
            sendKeyEvent( 117702656 );
		
        // Each code ORs a command base with a small value in the low bits, here the locale and
        // database ids derived from lang.
        sendKeyEvent( 0x70f0000 | GetSysLocale(lang) );  
        sendKeyEvent( 0x7160000 | getQWKDBnamebyLang(lang,1) ); 
        InitialT9Setting();
        InitHTCFeature();
        setStatusIcon();
        
        // Runs after the engine setup so the auto-cap result, starting from mode 1, is applied
        // last; prediction is then forced off.
        setIMECapMode( doAutoCapCheck( 1 ), true );
        setPredictionMode(prediction_mode,false);
        loadFeedbackBG( mHTCIMM.getBaseContext() );
        invalidateAll(); // init the view
    }
    
    public void restartInput(){
    }

    /**
     * The Greek layout may have disabled shift this session, so shift is re-enabled and caps reset
     * to mode 1 before closing.
     */
    public void finishInput() {
        if (mGreekKB) {
            mKeyboard.mShiftKey.setEnable(true);
            setIMECapMode( 1, false);
        }
        closing();
    }

    public void setStatusIcon()
    {
    }

    public void onCursorChanged() {
        // When forced, the auto-cap check recomputes the mode from 1; otherwise only the shift
        // rules for the current key apply.
        if( HTCIMMData.mForceAutoCapCheck )
            setIMECapMode( doAutoCapCheck( 1 ), false );
        else{
            shiftStateCheck();
        }
    }
    
    public boolean handleBack() {
        return false;
    }


	@Override
	public void draw( Canvas canvas ){
		super.draw( canvas );
    	// Baseline sits one pixel above two default key rows from the panel bottom; with height
    	// 300 and default key height 50, y is 199.
    	int height = mMyData.sipHeight;
    	if( mPaint != null ){
            canvas.drawText( XT9, mXT9Width, (height-1-mKeyboard.mDefaultHeight*2), mPaint);
    	}
	}
	
	protected void shiftStateCheck() {
        // Acts only when a current key exists and mShiftCehck is set. The mode changes only if the
        // result differs from mShiftState.
        if( mCurrentKey != -1&&mLastEventState.mShiftCehck)  {
            Keyboard.Key key = mKeys[ mCurrentKey ];
            int NewShift = mShiftState;
            // Mode 2 is turned back into 1 once a key has been taken.
            if( NewShift==2 )
                NewShift = 1;
            switch( key.codes[0] )
            {
            // Enter, space and delete let the auto-cap check decide, starting from the adjusted
            // mode.
            case 10:
            case 32:
            case -5:
                NewShift = doAutoCapCheck( NewShift );
                break;
            }
            
            if( mShiftState != NewShift )
                setIMECapMode( NewShift, false );
        }
	}

    
    private void postPrediction( int ButtonIndex ) {
        // Any pending prediction message is cancelled before a new one is queued. With
        // imEditWordLen 2 the delay is 100-50=50, raised to 100; since the length is at least 1,
        // the computed value never exceeds 75, so the message is posted after 100 ms.
        if(HTCIMMData.InternalTest_PostPrediction) {
            if(mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= 1){
            	mPredictHandler.cancel();
                int predic_delay = 100 - mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen*25;
                if( predic_delay < 100 )
                    predic_delay = 100;
                mPredictHandler.sendMessageDelayed( mPredictHandler.obtainMessage(5, 318767104, ButtonIndex), predic_delay);
            }   
        }
    }
    
    /**
     * Consumes a key-up while the accent window is open, sends the chosen accent for the pressed
     * key, and returns true so onKeyUp stops there.
     */
    private boolean handleAccent(Keyboard.Key mKey, int pos_x, int pos_y) {
        if( getAccentMode() ) {
            CharSequence accentString = mAccentWindow.getAccentString();
            mAccentWordIndex = mAccentWindow.getWordIndex();
            switch( mKey.codes[0] ) {
             case -7:
                 // Sends the index of the matching mSpecTerms entry; if no entry equals the
                 // string, nothing is sent.
                 for( int i = 0; i < XT9IME.mSpecTerms.length; i++ ) {
                     if( accentString.equals( XT9IME.mSpecTerms[i] ) ) {
                         sendKeyEvent( 0x7110000 | i );
                         break;
                     }
                 }
                 break;
             case -2:
                 // Word index 8 sends a fixed event and switches to SIP 1 instead of sending a
                 // character.
                 if( mAccentWordIndex == 8 ){
                     sendKeyEvent( 119275520 );
                     mHTCIMM.setSIP( 1, false );
                 }
                 else
                     sendKeyEvent( 0x23000000 | accentString.charAt(0) ,pos_x,pos_y);
                 break;
             case (int)'.':
             case (int)',':
             case (int)'@':
                 sendKeyEvent( 0x23000000 | accentString.charAt(0), pos_x, pos_y );
                 break;
             case (int)';':
                 // Off the Greek layout, semicolon adds flag 8388608 (0x800000) when the previous
                 // press sent a key, like the default case.
                 if( mKeyboard.mXmlID == R.xml.land_qwerty_gre )
                     sendKeyEvent( 0x23000000 | accentString.charAt(0), pos_x, pos_y );
                 else 
                     sendKeyEvent( 0x23000000 | accentString.charAt(0) | (mLastEventState.mLastSendKey?8388608:0), pos_x, pos_y );
                 break;
             case 0x3C2:    // final sigma
                 // Final sigma goes out bare on the Greek layout unless shift mode is 1; otherwise
                 // it gets the same flag as other characters.
                 if( mKeyboard.mXmlID == R.xml.land_qwerty_gre && mShiftState!=1 )
                     sendKeyEvent( 0x23000000 | accentString.charAt(0), pos_x, pos_y );
                 else    
                     sendKeyEvent( 0x23000000 | accentString.charAt(0) | (mLastEventState.mLastSendKey?8388608:0), pos_x, pos_y );
                 break;
             default:
                 sendKeyEvent( 0x23000000 | accentString.charAt(0) | (mLastEventState.mLastSendKey?8388608:0), pos_x, pos_y );
            }
            // Letters clear mShiftCehck on key down; an accent commit restores it and runs the
            // pending shift check once.
            if( mLastEventState.mShiftCehck == false ) {
                mLastEventState.mShiftCehck = true;
                shiftStateCheck();
            }
            // Accent mode ends after every commit, whichever branch sent it.
            setAccentMode( false );
            return true;
        }            
        return false;
    }
    
    private boolean quickPressCheck ( Keyboard.Key mKey, int pos_x, int pos_y, int threshold) {
        return false;
    }

    public void onKeyDown(int ButtonIndex, int pos_x, int pos_y) {
        // Out-of-range indexes are ignored. Anything not handled here waits for onKeyUp.
        if( ButtonIndex >= 0 && ButtonIndex < mKeys.length ){
            // Clears per-press flags so onKeyUp sees only this press.
            mLastEventState.resetState();
            mKey = mKeys[ButtonIndex];
            if( quickPressCheck( mKey, pos_x, pos_y, 400 ) ) {
                mLastEventState.mLastDownBtnIndex = ButtonIndex;
                mLastEventState.mDoFuncKey = false;
                return;
            }
            
            // on the Greek keyboard, key 1 is handled on key up unless shift is on
            if( mKeyboard.mXmlID != R.xml.land_qwerty_gre || 1 == mShiftState || 1 != ButtonIndex ) {
            if( isAlphabet( mKey ) ) {
                // Letters stop being sent once the edit word reaches 64 characters, but the flags
                // below are still updated.
                if( mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen < 64 ) {
                    // positionAdjust writes the corrected touch point into the shared tmpPos
                    // object, which is then read back.
                    positionAdjust( mKey, tmpPos.set( pos_x,pos_y ) );
                    int x,y;    
                    x = tmpPos.x;   y = tmpPos.y;
                    sendKeyEvent( mSIP_ID | ButtonIndex, x, y );
                    postPrediction(ButtonIndex);
                }
                // Clearing mShiftCehck defers the shift check to key up, where it runs once.
                mLastEventState.mShiftCehck = false;
                mLastEventState.mLastQPTime = mDownTime;
                mLastEventState.mLastSendKey = true;
            }
            else {
                // Arrow keys become simulated DPAD events; delete always, and space only outside
                // add-word mode, are sent on down.
                switch( mKey.codes[0] ) {
                 case -21:
                     mHTCIMM.sendSimKeyEvent( 22 );    // DPAD right
                     break;
                 case -20:
                     mHTCIMM.sendSimKeyEvent( 21 );    // DPAD left
                     break;
                 case -19:
                     mHTCIMM.sendSimKeyEvent( 20 );    // DPAD down
                     break;
                 case -18:
                     mHTCIMM.sendSimKeyEvent( 19 );    // DPAD up
                     break;
                 case -5:   //delete
                     sendKeyEvent( mSIP_ID | ButtonIndex );
                     break;
                 case 32:   //space
                     if( !mAddWordFlag )
                         sendKeyEvent( mSIP_ID | ButtonIndex );
                 }
            }
            mLastEventState.mLastDownBtnIndex = ButtonIndex;
            }
        }
    }

    public void onKeyUp(int ButtonIndex, int pos_x, int pos_y) {
    	 if( ButtonIndex >= 0 && ButtonIndex < mKeys.length ){ 
    	     // The vibration here happens before the index key lookup and before accent handling.
    	     if( HTCIMMData.mVibrateKeyUp ) VibrationEffect();
    	    	
    	    	mKey = mKeys[ButtonIndex];
    	    	if( handleAccent(mKey, pos_x, pos_y) ) return;
    	    	if( isAlphabet( mKey ) ){
    	    	    // On the Greek layout, key 1 without shift mode 1 sends a fixed event here,
    	    	    // matching the branch that skips it on key down.
    	    	    if( mKeyboard.mXmlID == R.xml.land_qwerty_gre && 1 == ButtonIndex && 1!=mShiftState )
    	    	        sendKeyEvent( 251659141 );
    	    	    else if ( mLastEventState.mMultitouchHappened ) {
        	             if( mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen < 64 ) {
        	                 positionAdjust( mKey, tmpPos.set( pos_x,pos_y ) );
        	                 int x,y;
        	                 x = tmpPos.x;  y = tmpPos.y;
                             sendKeyEvent( mSIP_ID | ButtonIndex, x, y );
        	                 postPrediction(ButtonIndex);
        	             }
        	         mLastEventState.mLastDownBtnIndex = ButtonIndex;
    	    	    }
    	    	    else {
	    	            // A finger that slid from a letter to a different key sends base
	    	            // 0x38000000 with this key's index.
	    	            if( mLastEventState.mIsFingerMoved && mLastEventState.mLastDownBtnIndex != -1 
	    	                    && mLastEventState.mLastDownBtnIndex!=ButtonIndex && isAlphabet( mKeys[mLastEventState.mLastDownBtnIndex] )){
	    	                sendKeyEvent( 0x38000000 | ButtonIndex, pos_x, pos_y );
	    	            }
	                    if( mLastEventState.mShiftCehck == false) {
	                        mLastEventState.mShiftCehck = true;
	                        shiftStateCheck();
	                    } 
    	    	    }
    	    	}
    	    	else {
    	    	    int NewShift;
    	    		switch( mKey.codes[0] ) {
    	    		 case -22:
    	    		     // Code -22 steps caps through setShiftCycleByCaps from the current mode.
    	    		     NewShift = setShiftCycleByCaps( mShiftState );
    	    		     setIMECapMode( NewShift, false );
    	    		     break;
    	             case -4:  // hide keyboard
    	                 // Restores shift and mode 1 before hiding, as finishInput does.
    	                 if( mGreekKB ) {
    	                     mKeyboard.mShiftKey.setEnable(true);
                             setIMECapMode( 1, false );
    	                 }
    	                   sendKeyEvent( 119275520 );
    	                   mHTCIMM.mHTCIMMView.hideIMMView();
    	                    break;
    	    		 case -7:
    	    		     sendKeyEvent( 118554625 );
    	    		     break;    
    	             case -15://language switch
    	                 sendKeyEvent( 119275520 );
    	                 // A long press opens settings; a short press swaps between native and
    	                 // mixed layouts for language 6 or 17, refreshes the toggle, then reruns
    	                 // startInput to rebuild the session.
    	                 if( mLongPress )
    	                     launchSettings();
    	                 else {    
        	                 switch( HTCIMMData.mLanguage ) {
        	                 case 6:    // Russian
        	                     switchNativeKeyboard( !mLanguageSwitchMode, R.xml.land_qwerty_rus,R.xml.land_qwerty_enrus );
        	                     break;
        	                 case 17:   // Greek
      	                         switchNativeKeyboard( !mLanguageSwitchMode, R.xml.land_qwerty_gre,R.xml.land_qwerty_engre );
    	                     }
    	                 
        	                 Keyboard.Key languageKey = mKeyboard.getKey( -15 );
        	                 if (languageKey != null) {
        	                     languageKey.setToggle(mLanguageSwitchMode);
        	                 }
        	                 startInput();
    	                 }
    	                 break;    
    	             case 10: //ENTER
    	                 sendKeyEvent( mSIP_ID | ButtonIndex );
    	                 break;
    	             case 39:// apostrophe 
    	             case 42:// STAR
    	             case 43:// PLUS
    	             case 44:// COMMA
    	             case 45:// MINUS
    	             case 46:// PERIOD
    	             case 47:// SLASH
    	             case 61:// EQUALS
    	             case 63:// QUESTION MARK
    	             case 64:// AT
    	                 // Sent as the character code OR 0xf000000, so ',' (44) becomes 0xf00002c.
    	                 sendKeyEvent( mKey.codes[0] | 0xf000000 );
    	                 break;
    	             case -1: //shift
    	                 // A long press locks caps mode 3 and clears mShiftbyAutoCap; a short
    	                 // press steps through setShiftCycle.
    	                 if( mLongPress ) {
    	                     mShiftbyAutoCap = false;
                             setIMECapMode( 3, false );
    	                 }
    	                 else {
                             NewShift = setShiftCycle( mShiftState );
                             setIMECapMode( NewShift, false );
    	                 }
    	                 break;
    	             case -3:// settings
    	                   sendKeyEvent( 119275520 );
    	                   launchSettings();
    	                   break;
    	             case -2://ALPHABET_SWITCH
    	                   sendKeyEvent( 119275520 );
    	                   mHTCIMMData.mForceUpdateSIP = true;
    	                   mHTCIMM.setSIP( 1,false );
    	                   break;
    	             default:
    	                 // Digits 48 to 57 use the same 0xf000000 base; key 0 on the Greek layout
    	                 // sends a fixed event, and other codes send nothing.
    	                 if( mKey.codes[0]>=48 && mKey.codes[0]<=57 )
    	                     sendKeyEvent( mKey.codes[0] | 0xf000000 );
    	                 else if( mKeyboard.mXmlID == R.xml.land_qwerty_gre && ButtonIndex == 0)
                             sendKeyEvent( 251658299 );
    	            }
    	    	}
    	    }
    }

    public void onKeyMove(int ButtonIndex, int pos_x, int pos_y) {
        if( ButtonIndex >= 0 && ButtonIndex < mKeys.length ) {
            // Each move onto a valid key plays a click and vibrates.
            playKeyClick( mKeys[ButtonIndex].codes[0] );
            VibrationEffect();
            // Mode 2 falls back to 1 when the press began on a letter; the multitouch flag then
            // makes onKeyUp send the letter.
            if( mShiftState==2 && mLastEventState.mLastDownBtnIndex >= 0
                    && isAlphabet(mKeys[mLastEventState.mLastDownBtnIndex]) )
                setIMECapMode( 1, false );
            mLastEventState.mMultitouchHappened = true;
            mLastEventState.mFirstMove = false;
        }
    }
    
    protected void setIMEInputMode() {
        sendKeyEvent( 118816769 );
        sendKeyEvent( 117637120 );
        // The two prediction codes differ only in their lowest bits: 0x70A0001 when prediction is
        // on, 0x70A0002 when off.
        if( getPredictionMode() )
            sendKeyEvent( 118095873 );
        else  
            sendKeyEvent( 118095874 );
    }
    
    public void InitialT9Setting() {
        int real_cmd = 0;
        int tmp;
        // bit 0: spelling fix, bit 3: auto substitute, bit 4: word completion
        tmp = HTCIMMData.InternalTest_EnlargeKey ? 0: 
            (HTCIMMData.mQWERTYSpellingCheck?1:0);
        real_cmd|=tmp;
        tmp = HTCIMMData.mAutoSubstitute ? 1 : 0;
        real_cmd |= (tmp<<3);
        tmp = HTCIMMData.InternalTest_EnlargeKey ? 1 : 
             (HTCIMMData.mQWERTYWordComplete ? 1:0);
        real_cmd |= (tmp<<4);
        // With spelling check and auto substitute on and word completion off, real_cmd is 1|8 = 9,
        // giving 0x7170009.
        real_cmd |= 0x7170000;
        mHTCIMM.sendInternalKeyEvent( real_cmd );
    }
    
    public void updateFullscreenMode() {
        View view;
        // The add-word extract view is used only in fullscreen add-word mode; a null view leaves
        // the current extract view unchanged.
        if( mHTCIMM.isFullscreenMode() && mAddWordFlag )
            view = mHTCIMM.mHTCIMMView.AddWordExtractViewInflate();
        else
            view = mHTCIMM.onCreateExtractTextView();
        if( view != null )
            mHTCIMM.setExtractView( view );
    }
    
    ////////  override parent function
    protected CharSequence adjustCase( CharSequence label ) {
        // Changes only shifted labels whose first character is lowercase. Final sigma alone maps
        // to U+0385. Under a Turkish default locale, English rules are used so 'i' becomes 'I'
        // rather than dotted capital I. Other labels use the default locale.
        if (mKeyboard.isShifted() && label != null && Character.isLowerCase(label.charAt(0))) {
            if (label.length() == 1 && label.charAt(0) == 0x3C2)    // sigma 0x3c2 -> 0x385
                label = "\u0385";                                   ////  tonos  0385
            else if( java.util.Locale.getDefault().getLanguage().compareTo("tr") == 0 )   // Turkish
                label = label.toString().toUpperCase( new Locale("en") );
            else
                label = label.toString().toUpperCase();
        }
        return label;
    }
}
