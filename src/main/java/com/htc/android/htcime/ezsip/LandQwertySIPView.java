/*
 * Implements a landscape QWERTY soft keyboard that picks its key layout from the shared language
 * setting, configures itself for each input field, and turns touches into key events sent through
 * the inherited sendKeyEvent. init must run before startInput, because startInput reads the
 * service and shared data that init stores. startInput builds mKeys, the array that onKeyDown,
 * onKeyMove and onKeyUp index by key position. mLastEventState carries state from a key's down
 * event through its moves to its up event, which decides whether a letter is sent on down or on up
 * and when the shift and auto-cap check runs.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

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

public class LandQwertySIPView extends EZSIPView implements IHTCSIP {
    private static final String TAG = "LandQwertySIPView";
	private Paint mPaint;
	private float mXT9Width;
	private static final String XT9 = "XT9";
	private Keyboard.Key mKey;

	private HTCSIPData mMyData = new HTCSIPData();
    private boolean mGreekKB = false;
	public LandQwertySIPView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mMyData.sipName = "Landscape Qwerty";
		mMyData.sipID = 0;
		mMyData.isWCLVisible = true;
		mMyData.bDropBtnVisibile = true;
		mPaint = new Paint();
		mPaint.setColor(0x90000000);
		mPaint.setTextSize(9.0f);
		mPaint.setAntiAlias(true);
		// Half the measured width of the label is used as the x position where draw paints that
		// same label.
		mXT9Width = mPaint.measureText("XDA") / 2.0f;
	}

	public void init(HTCIMEService htcIMM) {
		mHTCIMM = htcIMM;
		mHTCIMMData = mHTCIMM.getShareData();

		// The layout must exist before its label and total height are copied into the data
		// returned by getSIPData.
		setKeyboardbyLang(HTCIMMData.mLanguage);
		mMyData.sipName = mKeyboard.mLabel.toString();
		mMyData.sipHeight = mKeyboard.mTotalHeight;
		setPopupOffset(0, 3);
		mSIP_ID = 134217728;
		mSIP_LP_ID = 150994944;
	}

	public HTCSIPData getSIPData() {
		return mMyData;
	}

	/**
	 * Chooses a layout resource for the language code, then rebuilds the keyboard only when that
	 * resource differs from the current one; otherwise it just refreshes the existing keys.
	 */
	private void setKeyboardbyLang(int lang) {
		int nxml_id;
		mEnlargeLowercase = true;
		switch (lang) {
			case 0: //(en-US)
			{
				if (SIPUtils.isOrangeSwissBuild()) {
					nxml_id = R.xml.land_qwerty_de;
				} else {
					nxml_id = R.xml.land_qwerty;
				}
				break;
			}
			case 2: //(de-DE)
			{
				nxml_id = R.xml.land_qwerty_de;
				break;
			}
			case 1: //(fr-FR)
			{
				if (SIPUtils.isOrangeSwissBuild()) {
					nxml_id = R.xml.land_qwerty_de;
				} else {
					nxml_id = R.xml.land_qwerty_fr;
				}
				break;
			}
			case 17: //(el-GR) for Greek
			{
				// Clearing a keyboard that is not one of the Greek pair makes switchNativeKeyboard
				// create one of the pair, so nxml_id below reads a Greek or mixed layout.
				if (mKeyboard==null || 
					(mKeyboard.mXmlID!=R.xml.land_qwerty_gre && 
					 mKeyboard.mXmlID!=R.xml.land_qwerty_engre)) {
					mKeyboard=null; 
					// need to reset it to NULL , or it can't auto change from latin to greek
				}
				switchNativeKeyboard(mLanguageSwitchMode, R.xml.land_qwerty_gre, R.xml.land_qwerty_engre);
				nxml_id = mKeyboard.mXmlID;
				// Lowercase enlargement stays on for the Latin layouts and is switched off only
				// for the Greek and Russian cases.
				mEnlargeLowercase = false;
				break;
			}
			case 6: //(ru-RU) for Russian
			{
				if (mKeyboard==null || 
					(mKeyboard.mXmlID!=R.xml.land_qwerty_rus && 
					 mKeyboard.mXmlID!=R.xml.land_qwerty_enrus)) {
					mKeyboard=null; 
					// need to reset it to NULL , or it can't auto change from latin to russian
				}
				switchNativeKeyboard(mLanguageSwitchMode, R.xml.land_qwerty_rus, R.xml.land_qwerty_enrus);
				nxml_id = mKeyboard.mXmlID;
				mEnlargeLowercase = false;
				break;
			}
			default:
			{
				nxml_id = R.xml.land_qwerty;
				break;
			}
		}
		// Reusing the keyboard when the id matches keeps its key objects and their toggle and
		// enable state instead of reloading the XML.
		if(mKeyboard==null || nxml_id!=mKeyboard.mXmlID)
			setKeyboard(new Keyboard(mContext,nxml_id));
		else
			updateKeys();
	}

	public void startInput() {
		super.startInput();

		mCurrentKey=-1; // reset
		int current_lang = HTCIMMData.mLanguage;
		spaceType = 1;
		mAutoCapMode = mHTCIMMData.mAutoCapMode;
		setKeyboardbyLang(current_lang);
		// The flag is true only for the pure Greek layout, not for the mixed Greek and English
		// one, and case 26 and finishInput depend on it.
		mGreekKB = R.xml.land_qwerty_gre == mKeyboard.mXmlID ? true:false;
		
		setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		previewDismiss();
		Keyboard.Key lang_key = mKeyboard.getKey(-15);
		if (lang_key != null) {
			lang_key.setToggle(mLanguageSwitchMode);
			// With language switching off, the events sent below for locale and word database use
			// language 0 instead of the configured language.
			if(!mLanguageSwitchMode)
				current_lang = 0;
		}
		boolean bPredict = false;
		
		AddWordDisableButtons(false);
		Keyboard.Key enter_key = mKeyboard.getKey(10);
		if (enter_key != null) {
			enter_key.setToggle(false);
		}
		// Each input type sets the space key style, the enter key toggle and whether prediction
		// starts on; unlisted types keep spaceType 1 and prediction off.
		switch (mHTCIMMData.mInputMethodType) {
			case 0 :
			case 1 :
			case 3 :
			case 4 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			    bPredict = true;
			    break;
			case 2 :
				spaceType = 2;
				if (enter_key != null) {
					enter_key.setToggle(true);
				}
				bPredict = Static.predictInURL;
				break;
			case 5 :
			    spaceType = 3;
				break;
			case 17 :
				spaceType = 2;
				break;
			case 26 :
				// On the Greek layout this type disables shift, forces cap mode 3 and leaves
				// prediction off; finishInput and the -4 key turn shift back on.
				if (mGreekKB) {
					mKeyboard.mShiftKey.setEnable(false);
					setIMECapMode(3, false);
				} else {
					mKeyboard.mShiftKey.setEnable(true);
					bPredict = true;
					setIMECapMode(1, false);
				}
				break;
			case 21 :
			   spaceType = 2;
			   break;
			case 18 :
				AddWordDisableButtons(true);
			   break;
		}
		
		// A multi-line field turns prediction on whatever the input type chose above.
		if((mHTCIMMData.mInputFieldAttribute.inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE)!=0){			
        	bPredict = true;
		}
		
		// The split layout depends on spaceType, so it is built only after the switch has finished
		// setting it.
		mKeys = mKeyboard.setSplitKeyLayout(spaceType);
		Keyboard.Key[] keys;
		if(HTCIMMData.sFeature_VoiceInput_Enable &&
		   Static.showVoiceButton(HTCIMMData.mLanguage)) {
		    keys = mKeyboard.showGroupedKey(1, -23);
		} else {
		    keys = mKeyboard.showGroupedKey(1, -3);
		}
		// A null result from showGroupedKey keeps the split layout array.
		if (keys != null) {
		    mKeys = keys;
		}
		updateFullscreenMode();
		// This event is sent only when there is candidate-list text, so an empty field skips it.
		if (mHTCIMMData.mWCLText.length() > 0)
			sendKeyEvent(117702656);
		sendKeyEvent(0x70f0000 | GetSysLocale(current_lang));
		sendKeyEvent(0x7160000 | getQWKDBnamebyLang(current_lang, 1));
		InitialT9Setting();

		InitHTCFeature();
		setStatusIcon();
		setIMECapMode(doAutoCapCheck(1),true);
		setPredictionMode(bPredict,false);
        loadFeedbackBG(mHTCIMM.getBaseContext());
		invalidateAll();
	}

	public void restartInput() {
	}
	
	public void finishInput() 
	{
		// Undoes the shift lock that startInput applied for the Greek layout, so the next field
		// starts with shift enabled.
		if(mGreekKB){
	        mKeyboard.mShiftKey.setEnable(true);
	        setIMECapMode(1, false);
		}
		
		closing();
	}

	public void setStatusIcon(){
	}

	public void onCursorChanged() 
	{
		// A forced check recomputes capitalisation at each cursor move; otherwise only a pending
		// post-key check can change shift.
		if (HTCIMMData.mForceAutoCapCheck) {
		    setIMECapMode(doAutoCapCheck(1),false);
		} else {
		    shiftStateCheck();
		}
	}

	public boolean handleBack() {
		return false;
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The label baseline sits two rows and two gaps above the bottom; with height 200, row
		// height 40 and gap 2 it is 200 - 1 - 80 - 4 = 115.
		int h = mMyData.sipHeight;

		if (mPaint != null) {
			canvas.drawText("XDA",
						mXT9Width,
						h - 1 - mKeyboard.mDefaultHeight * 2 - 
								mKeyboard.mDefaultVerticalGap * 2,
						mPaint);
		}
	}

	/**
	 * Recomputes auto-capitalisation after a key; it does nothing without a current key or when no
	 * check is pending.
	 */
	protected void shiftStateCheck() 
	{
		if (mCurrentKey == -1 ||
			!mLastEventState.mShiftCehck) return;
		
		Keyboard.Key key = mKeys[mCurrentKey];
		// Shift state 2 is treated as 1 before the auto-cap check, so the check can lower it;
		// unchanged results cause no call to setIMECapMode.
		int curCappedMode = mShiftState==2?1:mShiftState;
		switch(key.codes[0]){
			case -5:
			case 10:  // '\n'
			case 32:  // ' '
			case 33:  // '!'
			case 44:  // ','
			case 45:  // '-'
			case 46:  // '.'
			case 47:  // '/'
			case 63:  // '?'
			case 64:  // '@'
			case 95:  // '_'
			    curCappedMode = doAutoCapCheck(curCappedMode);
				break;
			// For any other key, auto-cap is rechecked only when the last commit was a separator.
			default:	  
				if(Static.lastCommitWasSeparator())
					curCappedMode = doAutoCapCheck(curCappedMode);
			    break;
		}
			
		if (mShiftState != curCappedMode)
			setIMECapMode(curCappedMode, false);
	}

	/**
	 * Schedules message 5 for the current key when the test flag is on and a word is being edited.
	 */
	private void postPrediction(final int currentKey)
	{
		if (HTCIMMData.InternalTest_PostPrediction &&
			mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= 1)
		{
			mPredictHandler.cancel();
			int predic_delay = 100 - 25*mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen;
			// For any word length of 1 or more the formula gives at most 75, for example 100 - 25
			// = 75 at length 1, so the floor makes the delay 100 ms.
			predic_delay = predic_delay<100?100:predic_delay;
			mPredictHandler.sendMessageDelayed(
				mPredictHandler.obtainMessage(5, 318767104, currentKey), predic_delay);
		}
	}

	/**
	 * While the accent popup is open, a key release commits the selected accent string instead of
	 * the key, then runs any pending shift check and closes accent mode; a true result makes
	 * onKeyUp stop.
	 */
	private boolean handleAccent(Keyboard.Key mKey, final int pos_x, final int pos_y)
  {
    if (getAccentMode()) 
    {
      CharSequence mString = mAccentWindow.getAccentString();
      mAccentWordIndex = mAccentWindow.getWordIndex();

      switch (mKey.codes[0]) 
      {
	   	case -16:       
	    case -7:
	      // The chosen string is sent as its index in XT9IME.mSpecTerms; a string not in that
	      // array sends nothing.
	      for (int i=0; i<XT9IME.mSpecTerms.length; i++)
	      {
	      	if (mString.equals(XT9IME.mSpecTerms[i]))
	      	{
	      	  sendKeyEvent(0x7110000 | i);
	      	  break;
	      	}
	      }
	      break;
        case -2:
        	if (mAccentWordIndex == 8) {
                sendKeyEvent(119275520);
                mHTCIMM.setSIP(1, false);
        	}
        	else
          		sendKeyEvent(0x23000000|mString.charAt(0), pos_x, pos_y);
            break;      
        case 64:
        	sendKeyEvent(0x23000000|mString.charAt(0), pos_x,  pos_y);
        	break;
        case 46:
        	sendKeyEvent(0x23000000|mString.charAt(0), pos_x,  pos_y);
        	break;
        case 44:
            sendKeyEvent(0x23000000|mString.charAt(0), pos_x,  pos_y);
            break;                  
        case 59:
        	if (mKeyboard.mXmlID == R.xml.land_qwerty_gre) 
        		sendKeyEvent(0x23000000|mString.charAt(0), pos_x,  pos_y);
        	else
        		sendKeyEvent(0x23000000|mString.charAt(0)|(mLastEventState.mLastSendKey?8388608:0), pos_x,  pos_y);
            break;      
		case 962:
			if (mKeyboard.mXmlID == R.xml.land_qwerty_gre && 1 != mShiftState)
				sendKeyEvent(0x23000000|mString.charAt(0), pos_x,  pos_y);
			else
				sendKeyEvent(0x23000000|mString.charAt(0)|(mLastEventState.mLastSendKey?8388608:0), pos_x,  pos_y);
        	break;
		default:
        	sendKeyEvent(0x23000000|mString.charAt(0)|(mLastEventState.mLastSendKey?8388608:0), pos_x,  pos_y);
        	break;          	
      }      
      if(!mLastEventState.mShiftCehck){
	      mLastEventState.mShiftCehck = true; 
	      shiftStateCheck();  
      } 
      setAccentMode(false);
      return true ;
    }
    return false ;
  }
  
	private boolean quickPressCheck( final Keyboard.Key mKey, final int x, final int y, final int timeout  ) {        
		return false;
	}
	public void onKeyDown(final int key, final int x, final int y){
		// Out-of-range indexes, including -1, are ignored, and mKeys[key] is read only after this
		// check.
		if ( key < 0 || key >= mKeys.length ) return;
		mLastEventState.resetState();  
		mKey = mKeys[key];        
		if(quickPressCheck(mKey, x, y, 400)) { 
			mLastEventState.mLastDownBtnIndex = key;			
			mLastEventState.mDoFuncKey = false; 
			mHandler.removeMessages(4);
			return; 
		}		
		// On the pure Greek layout, key index 1 sends nothing on down unless shift state is 1, and
		// onKeyUp sends a separate event for it.
		if(mKeyboard.mXmlID==R.xml.land_qwerty_gre){
			if((1 !=mShiftState) && 1==key)
				return;
		
		}
		if(isAlphabet(mKey)){
			// Letters are sent on key down only while the edited word is shorter than 64
			// characters, but the state updates below run regardless.
			if(mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen<64){
				positionAdjust(mKey,tmpPos.set(x,y));
				sendKeyEvent(mSIP_ID|key, Static.downScaleTouchPoint(tmpPos.x), tmpPos.y) ;
				postPrediction(key);
			}
			// Clearing the flag defers the shift check to key up, where onKeyUp or handleAccent
			// runs shiftStateCheck.
			mLastEventState.mShiftCehck = false;
			mLastEventState.mLastQPTime = mDownTime;
			mLastEventState.mLastSendKey = true;			
		}
		else
		if(mKey.codes[0] == 32){
			// In add-word mode the space key sends nothing on down.
			if ( !mAddWordFlag )
				sendKeyEvent(mSIP_ID|key) ; 					
		}
		else if(mKey.codes[0] == -5 )
		{          
			sendKeyEvent(mSIP_ID|key);          
		}

		mLastEventState.mLastDownBtnIndex = key;
	}
	public void onKeyUp(final int key, final int x, final int y) {   
		if ( key < 0 || key >= mKeys.length ) return;
		if(HTCIMMData.mVibrateKeyUp)
		    VibrationEffect();
		mKey = mKeys[key];
		if(handleAccent(mKey, x, y) ) return;
		if(isAlphabet(mKey)){           
		    // A letter is normally sent on down; after a move it is sent on up instead, and a
		    // slide from another letter key sends a separate event.
		    if(mKeyboard.mXmlID == R.xml.land_qwerty_gre && 
		       (1 !=mShiftState) && 
        		1==key)
		        sendKeyEvent(251659141);
		    else
			    if(mLastEventState.mMultitouchHappened){
		            if(mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen<64){
		                positionAdjust(mKey,tmpPos.set(x,y));
			            sendKeyEvent(mSIP_ID|key, tmpPos.x, tmpPos.y); 
			            postPrediction(key); 
			        }
			        mLastEventState.mLastDownBtnIndex = key;			    
				}else{     	 
			        if( mLastEventState.mIsFingerMoved && 
			            mLastEventState.mLastDownBtnIndex != -1 && 
			            mLastEventState.mLastDownBtnIndex != key &&
			            isAlphabet( mKeys[mLastEventState.mLastDownBtnIndex] )
			            )
			        {
			            sendKeyEvent(0x38000000|key, x, y);
			        }
			        if(!mLastEventState.mShiftCehck){
			            mLastEventState.mShiftCehck = true; 
			            shiftStateCheck();  
			        }           
				}
		}else
		switch(mKey.codes[0]){    
		    // Shift acts only when no quick press cleared mDoFuncKey: a long press forces mode 3
		    // and stops auto-cap control, and a tap moves to the next mode from setShiftCycle.
		    case -1:
				if(mLastEventState.mDoFuncKey){
					if(mLongPress){
						mShiftbyAutoCap = false;
						setIMECapMode(3, false);
					}
					else
						setIMECapMode(setShiftCycle(mShiftState), false);						
					break;					
				}
			    break;
			case -3:
				sendKeyEvent(119275520);
				launchSettings();
				break;
     		case -15:
     			sendKeyEvent(119275520); 
     	     	// A long press opens settings; a tap flips the native or English layout for Greek
     	     	// and Russian, updates the toggle, and reruns startInput to rebuild keys and
     	     	// resend configuration.
     	     	if(mLongPress)
			    	launchSettings();
			    else{
    				// toggle after switch
					switch (HTCIMMData.mLanguage) {
						case 17 :
	                   		switchNativeKeyboard(!mLanguageSwitchMode, R.xml.land_qwerty_gre, R.xml.land_qwerty_engre);
	                   		break;
	               		case 6 :
	                   		switchNativeKeyboard(!mLanguageSwitchMode, R.xml.land_qwerty_rus, R.xml.land_qwerty_enrus);
	                   		break;
					}
					Keyboard.Key lang_key = mKeyboard.getKey(-15);
					if (lang_key != null) 
        				lang_key.setToggle(mLanguageSwitchMode);			    
				    startInput(); 
 				}
				break;				
			case -32:
				Static.insertSpace();
				shiftStateCheck();
				break;
			case -23:
				if(HTCIMMData.sFeature_VoiceInput_Enable){
					sendKeyEvent(119275520);
					if(mLongPress)
						launchSettings();
					else if(mHTCIMM.getVoiceInput() != null){
						// Voice input starts only when the feature flag is on and the service has
						// a voice input object; a long press opens settings instead.
						FieldContext context = new FieldContext(mHTCIMM.getCurrentInputConnection(),
								mHTCIMM.getCurrentInputEditorInfo());
						mHTCIMM.getVoiceInput().startListening(context);
					}
				}
				break;
			case -16:
				sendKeyEvent(Static.getSmileyCode());
				break;
			case -7:
				sendKeyEvent(Static.getDomainKeyCode());
				break;
			case -2:
				sendKeyEvent(119275520);
				mHTCIMMData.mForceUpdateSIP = true;
				mHTCIMM.setSIP(1, false);
				break;
		    case 10:
	            sendKeyEvent(mSIP_ID|key);
                shiftStateCheck();
	            break;		    
		    case -4:   
				if(mGreekKB){
					mKeyboard.mShiftKey.setEnable(true);
					setIMECapMode(1, false);
				}
		        sendKeyEvent(119275520); 
				mHTCIMM.mHTCIMMView.hideIMMView();
			    break;	         
			case 32:
				// Space was already sent on down, so it is sent again only after a move; otherwise
				// control falls through to the punctuation send.
				if(!mLastEventState.mMultitouchHappened) break;
			case 64:	
			case 46:
			case 44:
			case 47:
			case 33:
			case 63:
			case 45:
			case 95: 
				sendKeyEvent(0xf000000 | mKey.codes[0]);
				shiftStateCheck();		
			break;
			default:
			    shiftStateCheck();

      		    // After the shift check, key index 0 on the pure Greek layout also sends its own
      		    // event.
      		    if(mKeyboard.mXmlID == R.xml.land_qwerty_gre && key == 0)
			    sendKeyEvent(251658299);
		}
	}
	public void onKeyMove(final int key, final int x, final int y) {
		if ( key < 0 || key >= mKeys.length ) return;
		// A move during shift state 2 drops it to 1 when the key last pressed is a letter; the
		// move flag then makes onKeyUp send the letter.
		if(mShiftState == 2 && isAlphabet(mKeys[mLastEventState.mLastDownBtnIndex]))
			setIMECapMode(1, false);
		mLastEventState.mMultitouchHappened = true;
		mLastEventState.mFirstMove = false;
	}
	  
	protected void setIMEInputMode() {
		sendKeyEvent(118816769);
		sendKeyEvent(117637120);
		if (getPredictionMode()) {
			sendKeyEvent(118095873);
		} else {
			sendKeyEvent(118095874);
		}
	}  
 
	public void InitialT9Setting() 
	{			
		{
		    // Packs three flags: bit 0 for spelling check when key enlargement is off, bit 3 for
		    // auto substitute, bit 4 for word completion or enlargement. Spelling and substitute
		    // alone give 1 | 8 = 9.
		    int real_cmd =
		    (!HTCIMMData.InternalTest_EnlargeKey &&
		      HTCIMMData.mQWERTYSpellingCheck ?1:0) |  
		    (HTCIMMData.mAutoSubstitute ?1:0)<<3 |
		    (HTCIMMData.InternalTest_EnlargeKey || 
		      HTCIMMData.mQWERTYWordComplete?1:0)<<4; 
			mHTCIMM.sendInternalKeyEvent( 0x7170000|real_cmd );
		}		
	}  	
	public void updateFullscreenMode(){
		View extractView = null;
		// The add-word extract view is used only in fullscreen while add-word mode is on; a null
		// view leaves the current one in place.
		if(mHTCIMM.isFullscreenMode() && mAddWordFlag ) 
			extractView = mHTCIMM.mHTCIMMView.AddWordExtractViewInflate();
		else
			extractView = mHTCIMM.onCreateExtractTextView();
			
		if( extractView!=null )
			mHTCIMM.setExtractView(extractView);
	}
	
    protected CharSequence adjustCase(CharSequence label){
        // Labels change only when the keyboard is shifted, the first character is lowercase and
        // the label is not a smiley.
        if (mKeyboard.isShifted() && label!=null && 
            Character.isLowerCase(label.charAt(0)) && 
            !Static.isSmiley(label)) {
            if (label.length() == 1 && label.charAt(0) == 'ς') { // shifted final sigma key shows the dialytika tonos
                label = "\u0385"; 
            } else {
                // avoid Turkish dotted/dotless i mapping when upper-casing labels
                if(Locale.getDefault().getLanguage().compareTo("tr")==0)
                    label = label.toString().toUpperCase(new Locale("en"));
                else
                    label = label.toString().toUpperCase();
            }
        }
        return label;
    }    

}
