/*
 * A portrait 12-key soft keypad view that chooses a keyboard layout per language, sets up keys and
 * prediction for each input field, and turns taps into key events for the IME service. init must
 * run before startInput, because it stores the service and the shared data that every later method
 * reads. startInput picks the layout with setKeyboardbyLang, applies per-input-type rules, then
 * sends locale, database and T9 settings events. onClick, onKeyDown, onKeyUp and repeatKey
 * dispatch on a key's first code, using mKeys indices. They share shift state and the multitap
 * handler's last key index, where 65535 means no pending multitap key.
 */
package com.htc.android.htcime.ezsip;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.voice.FieldContext;

import java.util.Locale;

import melbelio.ime.Static;

public class Port12KeySIPView extends EZSIPView implements IHTCSIP {

	private static final String    TAG      = "Port12KeySIPView"; 
    /**
     * Written only by onKeyDown, holding the key at the pressed index so the delete check can read
     * its codes.
     */
    private Keyboard.Key mKey;
    /**
     * Restored into the shared data by finishInput, the -15 language key and the -4 hide key, so
     * the Greek override made in startInput does not persist.
     */
    private boolean mInitMultitapWordCompState;
    /**
     * Returned as-is by getSIPData; init replaces the constructor's sipName with the keyboard
     * label and sets sipHeight from the layout.
     */
    private HTCSIPData mMyData = new HTCSIPData();
    /**
     * True only when the SMS Greek layout is loaded; finishInput and the -4 key use it to
     * re-enable shift and reset cap mode.
     */
    private boolean mGreekKB = false;

	public Port12KeySIPView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mMyData.sipName = "Portrait Phone Keypad";
        mMyData.sipID = 1;
	    mMyData.isWCLVisible = true;
		mMyData.bDropBtnVisibile = true;
	}

    /**
     * Must precede startInput and setKeyboardbyLang, which dereference mHTCIMMData and need
     * mKeyboard set.
     */
    public void init(HTCIMEService htcIMM) {
		mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();
		setKeyboardbyLang(HTCIMMData.mLanguage);
		mMyData.sipName = mKeyboard.mLabel.toString();
		mMyData.sipHeight = mKeyboard.mTotalHeight;
        setPopupOffset(0,2);
        // These bases are ORed with a key index to form internal key-down events, so index 5 with
        // the first base becomes 0x1000005.
        mSIP_ID = 0x1000000; // for SIP Key Feedback
		mSIP_LP_ID = 0x4000000;
	}

    public HTCSIPData getSIPData() {
        return mMyData;
     }

	/**
	 * Russian (6) and Greek (17) discard a keyboard whose layout is not one of that language's
	 * layouts, then let switchNativeKeyboard choose between the ids passed. xmlID is read back
	 * from mKeyboard, so the switch must leave a keyboard set.
	 */
	private void setKeyboardbyLang(int language) {

		// Lowercase enlargement stays on for the default layout and is turned off in the Russian
		// and Greek branches.
		mEnlargeLowercase = true;

		int xmlID;
        switch (language)
        {
            case 6: // Russian
				if (mKeyboard != null && mKeyboard.mXmlID != R.xml.p12_sip_rus && mKeyboard.mXmlID != R.xml.p12_sip_enrus) {
		            mKeyboard = null;
				}	
				switchNativeKeyboard(mLanguageSwitchMode, R.xml.p12_sip_rus, R.xml.p12_sip_enrus);	
				xmlID = mKeyboard.mXmlID;
				mEnlargeLowercase = false;
			    break;
            case 17: // Greek
				if (mKeyboard != null && mKeyboard.mXmlID != R.xml.p12_sip_gre && mKeyboard.mXmlID != R.xml.p12_sip_engre && mKeyboard.mXmlID != R.xml.p12_sip_sms_gre) {
		            mKeyboard = null;
				}	
			// Input type 26 loads the SMS Greek layout; startInput derives mGreekKB from that
			// choice.
			if (26 == mHTCIMMData.mInputMethodType)
				switchNativeKeyboard(mLanguageSwitchMode, R.xml.p12_sip_sms_gre, R.xml.p12_sip_engre);
			else
				switchNativeKeyboard(mLanguageSwitchMode, R.xml.p12_sip_gre, R.xml.p12_sip_engre);
				xmlID = mKeyboard.mXmlID;
				mEnlargeLowercase = false;
			break;
            default:
            xmlID = R.xml.p12_sip;
			break;
		}
		// A new Keyboard is built only when there is none or the layout id differs; the same
		// layout only refreshes its keys.
		if (mKeyboard == null || xmlID != mKeyboard.mXmlID) {
            setKeyboard(new Keyboard(mContext, xmlID));
		}
		else
				updateKeys();

    }

    @Override
	public void startInput() {
		super.startInput();
		// Defaults to 1 and becomes 2 for types 2, 17 and 21 or 3 for type 5; setSplitKeyLayout
		// uses it below.
		spaceType = 1;
        int curLang = HTCIMMData.mLanguage;
        mAutoCapMode = mHTCIMMData.mAutoCapMode;
	mInitMultitapWordCompState = mHTCIMMData.mMultitapWordComplete; // saved so it can be restored when the multitap state changes
        setKeyboardbyLang(curLang);
	mGreekKB = (R.xml.p12_sip_sms_gre == mKeyboard.mXmlID);
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        boolean isT9 = false;
		Keyboard.Key langKey = mKeyboard.getKey(-15);
	    if (langKey != null)
		{
			langKey.setToggle(mLanguageSwitchMode);
			if (!mLanguageSwitchMode) {
				// With language switching off, the locale and database events sent later use
				// language 0 instead of the current language.
				curLang = 0;
		}
		}
        AddWordDisableButtons(false);
        Keyboard.Key enterKey = mKeyboard.getKey(10);
        if (enterKey != null)
            enterKey.setToggle(false);
	    isT9 = getPredictionMode();
	    Static.setT9Possible();
        // Each case can force prediction off, disable the T9 key and tell Static that T9 is
        // impossible; type 2 keeps prediction only when Static.predictInURL allows it.
        switch (mHTCIMMData.mInputMethodType)
        {
            case 2:
	        if (enterKey != null)
	            enterKey.setToggle(true);
                spaceType = 2;
					 isT9 = Static.predictInURL;
				if(isT9 == false)
           	{
					isT9 = false;
					mKeyboard.mT9Key.setEnable(false);
					Static.setT9Impossible();
				}
		    break;

            case 5:
		isT9 = false; 
                spaceType = 3;
		break;

            case 11:
		isT9 = false; 
			mKeyboard.mT9Key.setEnable(false);
                Static.setT9Impossible();
		break;

            case 17:
                spaceType = 2;
		isT9 = false;
                break;

            case 18:
             isT9 = false;
             AddWordDisableButtons(true);
             Static.setT9Impossible();

             break;

            case 19:
		isT9 = false;
			mKeyboard.mT9Key.setEnable(false);
                Static.setT9Impossible();
		break;

			case 21:
	            spaceType = 2;
	            isT9 = false;
	            mKeyboard.mT9Key.setEnable(false);
                Static.setT9Impossible();
	            break;

            case 26: // Greek keypad supports neither prediction nor shift lock
                if (mGreekKB) {
                    mKeyboard.mShiftKey.setEnable(false);
                    isT9 = false;
                    mKeyboard.mT9Key.setEnable(false);
                    Static.setT9Impossible();
                    // The forced cap mode and cleared multitap word completion last until
                    // finishInput or the -4 key restore them.
                    setIMECapMode(3,false);
                    mHTCIMMData.mMultitapWordComplete = false;
                    break;
                }
                mKeyboard.mShiftKey.setEnable(true);
                setIMECapMode(1, false);
                break; 
			default:
	            break;	
        }
        // auto-complete fields always use prediction
			isT9 = isT9 || (mHTCIMMData.mInputFieldAttribute.inputType & 0x20000) != 0;

	     mKeys = mKeyboard.setSplitKeyLayout(spaceType);
	     Keyboard.Key[] keys = null;
		 // The grouped slot shows the voice key (-23) when voice input is on for this language and
		 // settings (-3) otherwise; mKeys is replaced only when the call returns keys.
		 if (HTCIMMData.sFeature_VoiceInput_Enable && Static.showVoiceButton(HTCIMMData.mLanguage))
			keys = mKeyboard.showGroupedKey(0x01, -23);
		 else
			keys = mKeyboard.showGroupedKey(0x01, -3);
		 if (keys != null) {
			mKeys = keys;
		 }

        if (mHTCIMMData.mWCLText.length() > 0) {
            sendKeyEvent(117702656);
        }

     	// The locale and database numbers fill the low bits under fixed event prefixes.
     	sendKeyEvent(0x70f0000 | GetSysLocale(curLang));
		sendKeyEvent(0x7160000 | get12KDBnamebyLang(curLang));
        InitialT9Setting();

		InitHTCFeature();
		setStatusIcon();
        setIMECapMode(doAutoCapCheck(1), true);
        // Static.getT9Mode gets the final say over the prediction state computed above before it
        // is applied.
        isT9 = Static.getT9Mode(isT9);
        setPredictionMode(isT9, true);
        setStatusIcon();

        loadFeedbackBG(mHTCIMM.getBaseContext());

    	invalidateAll();
    }

        public void restartInput() {
        }

    public void finishInput() {
	// Runs before closing so the next field starts from the saved state.
	mHTCIMMData.mMultitapWordComplete = mInitMultitapWordCompState; // restore the state saved in startInput

	if (mGreekKB) {
	    mKeyboard.mShiftKey.setEnable(true);
	    setIMECapMode(1, false);
	}

    	closing();
    }

	public void setStatusIcon() {
    }


    /**
     * Re-checks the shift state after the cursor moved
     */
    @Override
	public void onCursorChanged() {
		// A forced check recomputes case from state 1 without the current key; otherwise
		// shiftStateCheck looks at the last pressed key.
		if (HTCIMMData.mForceAutoCapCheck)
	    setIMECapMode(doAutoCapCheck(1), false);
		else
		    shiftStateCheck();
    }

    @Override
	public boolean handleBack() {
		return false;
    }

    /**
     * Combines the shift state with auto-capitalization for the current key
     */
    @Override
	protected void shiftStateCheck () {
        int newShiftState;

		// Index -1 means no key is current, so there is nothing to check.
		if (mCurrentKey == -1) {
            return;
        }
		Keyboard.Key pressKey = mKeys[mCurrentKey];
		newShiftState = mShiftState;
        // State 2 drops to 1 when the key is not a letter or prediction is on.
        if (mShiftState == 2 &&
		    (!isAlphabet(pressKey) || getPredictionMode()) ) {
			newShiftState = 1;
        } 
		
        // Punctuation, delete, space, enter and '/' always re-run auto-cap; other keys do so only
        // when the last commit was a separator.
        switch (pressKey.codes[0]) {
            case '.':
            case ',':
            case '-':
            case '_':
            case '@':
            case '!':
            case '?':
            case -5:
            case ' ':
            case 10:
			case '/' :
            newShiftState = doAutoCapCheck(newShiftState);
		    break;
			default:
			if (Static.lastCommitWasSeparator())
			    newShiftState = doAutoCapCheck(newShiftState);
			    break;
		}
        if (mShiftState != newShiftState)
            setIMECapMode(newShiftState, false);
    }

	public void onClick(int primaryCode, int kbX, int kbY) {

		// primaryCode is an index into mKeys, and dispatch is on that key's first code.
		final Keyboard.Key key = mKeys[primaryCode];

        switch (key.codes[0]) {
            case -32:
                Static.insertSpace();
            break;

            // Forces the service to rebuild and switch to SIP 5.
            case -2:
              sendKeyEvent(119275520);
              mHTCIMMData.mForceUpdateSIP = true;
              mHTCIMM.setSIP(5, false);
            break;

			case -15:
            {
				mHTCIMMData.mMultitapWordComplete = mInitMultitapWordCompState;
				sendKeyEvent(119275520);
				// A long press opens settings; a short press flips Russian or Greek between their
				// two layouts, then startInput reapplies everything.
				if(mLongPress) {
					launchSettings();
				} else {

		    switch (HTCIMMData.mLanguage) {
			case 6:
			    switchNativeKeyboard(!mLanguageSwitchMode, R.xml.p12_sip_rus, R.xml.p12_sip_enrus);	
			    break;
			case 17:
			    switchNativeKeyboard(!mLanguageSwitchMode, R.xml.p12_sip_gre, R.xml.p12_sip_engre);	
			    break;
			default:
			    break;
		    }
		Keyboard.Key langKey = mKeyboard.getKey(-15);
		if (langKey != null)
			langKey.setToggle(mLanguageSwitchMode);
		    startInput();
				}
			break;
			}

            case -1:
                // A long press locks to state 3 and clears the auto-cap flag; a short press moves
                // to the next state of setShiftCycle.
                if (mLongPress) {
                    mShiftbyAutoCap = false; //to disable shift state for AutoCap
                    setIMECapMode(3, false);
                } else {
                    setIMECapMode(setShiftCycle(mShiftState), false);
                
                }
            break;

            case -8:
                // The new mode is stored in Static too, so the next startInput's getT9Mode keeps
                // it; the multitap index is reset.
                boolean status = !getPredictionMode();
                Static.setT9Mode(status);
                setPredictionMode(status, true);
	 	setStatusIcon();
	 	mMultiTapHandler.mLastMultitapKeyIndex = 65535;
                break;

            case -16 :
			sendKeyEvent(Static.getSmileyCode());
			break;
            case -7 :
			sendKeyEvent(Static.getDomainKeyCode());
        break;
        case -4:
			mHTCIMMData.mMultitapWordComplete = mInitMultitapWordCompState;
			// Repeats finishInput's restoring before hiding, since the view is dismissed from
			// here.
			if (mGreekKB) {
			    mKeyboard.mShiftKey.setEnable(true);
			    setIMECapMode(1, false);
			}
			sendKeyEvent(119275520);
			// Hide the IME
			mHTCIMM.mHTCIMMView.hideIMMView();
        break;

        case -3:
			sendKeyEvent(119275520);
        launchSettings();
            break;
        case -23 :
	    // Does nothing unless voice input is enabled; a long press opens settings, otherwise
	    // listening starts on the current connection and editor info.
	    if (HTCIMMData.sFeature_VoiceInput_Enable) {
			sendKeyEvent(119275520);
		if(mLongPress) {
			launchSettings();
		} else {
		    	if(mHTCIMM.getVoiceInput() != null)
		    	{
					FieldContext context = new FieldContext(mHTCIMM.getCurrentInputConnection(), mHTCIMM.getCurrentInputEditorInfo());
					mHTCIMM.getVoiceInput().startListening(context);
		    	}
		    }
		   }
		break;

        case 10:
	    case ' ':
	    // Space and enter are sent by key index and end any multitap sequence.
	    sendKeyEvent(0x1000000 | primaryCode );
			mMultiTapHandler.mLastMultitapKeyIndex = 65535;
            shiftStateCheck();
		    break;
        case '\'':
        case ',':
        case '.':
        case '/':
        case '!':
        case '?':
        case '_':
			// These send the character itself under a different prefix, so ',' (0x2C) becomes
			// 0xf00002C.
			sendKeyEvent(0xf000000 | key.codes[0]);
            shiftStateCheck();
	        break;
        case '@':
            // A single-code '@' is sent as a character; one with more codes is handled like a
            // letter key.
            if (key.codes.length == 1) {
                sendKeyEvent(0xf000000 | key.codes[0]);
                break;
            }
            // a multi-character '@' key falls through to the letter handling
        default:
      		if (getPredictionMode()) {
				sendKeyEvent(0x1000000 | primaryCode);
				shiftStateCheck();
			} else {
				// With state 2, a last multitap index of 3 and a press on index 4, cap mode drops
				// to 1 before the new key is sent.
				if (mShiftState == 2)  {
					// a different multitap key drops caps back to shift
					if( (mMultiTapHandler.mLastMultitapKeyIndex != primaryCode) && 
					    (  65535 != mMultiTapHandler.mLastMultitapKeyIndex) ){
						setIMECapMode(1, false);
					}
				}

				sendKeyEvent(0x1000000 | primaryCode);
        		// Recording the index lets the next press tell a repeat tap from a different key.
        		mMultiTapHandler.mLastMultitapKeyIndex = primaryCode;
		        mMultiTapHandler.KeyDown();
				}
            break;
   	   }
    }

	@Override
	public void onKeyUp(int primaryCode, int kbX, int kbY) {
		super.onKeyUp(primaryCode, kbX, kbY);
        final Keyboard.Key[] keys = mKeys;
		
		// Negative codes have no key entry; only releasing delete rechecks shift.
		if (primaryCode >= 0) {
			final Keyboard.Key key = keys[primaryCode];
	        if (key.codes[0] == -5) {
					shiftStateCheck();
		}
	}
	
	}

    protected CharSequence adjustCase(CharSequence label) {
        // Only shifted, lowercase, non-smiley labels change, so "abc" becomes "ABC".
        if (mKeyboard.isShifted() && label != null && Character.isLowerCase(label.charAt(0)) && !Static.isSmiley(label)) {
	    	if (label.length() == 4 && label.charAt(3) == 0x3C2)  // label ending in Greek final sigma: keep the first three letters
		    	label = label.subSequence(0,3).toString().toUpperCase();
	    	else if ( Locale.getDefault().getLanguage().compareTo("tr") == 0 ) // avoid the Turkish dotted capital I
	    	    label = label.toString().toUpperCase(new Locale("en"));
	    	else
            label = label.toString().toUpperCase();
        }

        return label;
    }

	@Override
	protected boolean repeatKey() {
        // Called for each auto-repeat of the held key, and always returns true.
        Keyboard.Key key = mKeys[mRepeatKeyIndex];

        switch (key.codes[0]) {
            case -5:
	        // While a word is being edited, the fifth repeat on a word of ten or more characters
	        // sends one special event. Every other repeat sends a normal key-down.
	        if (mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen != 0) {
                    if (++mAutoPressCount == 5 && mHTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= 10) {
		                mAutoPressDelCan = true;
                        sendKeyEvent(119144448);
                    }	
                    else
                    {
							mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | mRepeatKeyIndex);
					}
                } else {
		        // With no word being edited, more than 30 repeats switch to word deletion; until
		        // then each repeat sends Android key code 67 (KEYCODE_DEL).
		        if (++mRepeatDelCount > 30) {
		            mDelWordMode = true;
                }
		        if (mDelWordMode)
		            performDelTest();
		        else
					mHTCIMM.sendSimKeyEventDown(67);
				}
            break;
            case ' ':	    
		// Held space repeats with the long-press id base instead of the normal one.
		mHTCIMM.sendInternalKeyDownEvent(mSIP_LP_ID | mRepeatKeyIndex);
		break;
	    default:
		mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | mRepeatKeyIndex);
		break;
        }
        mMultiTapHandler.mLastMultitapKeyIndex = 65535;
        return true;
    }
	
    protected void setIMEInputMode() {
        // The T9 key toggle mirrors the prediction mode; each mode then sends its own fixed event
        // sequence, and prediction mode adds the auto-substitute flag in the low bit.
        mKeyboard.mT9Key.setToggle(getPredictionMode());
		invalidateKey(mCurrentKey);

        sendKeyEvent(118095872);

        if (getPredictionMode())
        {
            if (HTCIMMData.mMultitapWordComplete == false) {
				sendKeyEvent(119013376);
	        }
	        sendKeyEvent(118816769);
            sendKeyEvent(117637120);
            sendKeyEvent(0x7080000 | (getAutoSubstitute() ? 1 : 0) );
        }
        else
        {
            // The word-completion-list event is sent only when multitap completion is off and list
            // text exists.
            if (HTCIMMData.mMultitapWordComplete == false && mHTCIMMData.mWCLText.length() > 0){
				sendKeyEvent(118489088);
            }
            sendKeyEvent(118816770);
            sendKeyEvent(117637121);
            sendKeyEvent(117964800);
        }

    }
	
	public void InitialT9Setting() 
	{
		// Settings are packed into low bits of one event: spell check and word completion on,
		// next-word prediction off, and bit 5 clear give 0x01|0x04|0x10 = 0x15 before the prefix.
		int real_cmd = 0;
		real_cmd |= ((HTCIMMData.mSpellingCheck)?0x01:0x00);	//bit0: check miss spelling
		real_cmd |= ((HTCIMMData.mNextWordPredict)?0x01:0x00) << 1; //bit1: continue predict
		real_cmd |= 0x01 << 2;									//bit2: always set
		real_cmd |= ((HTCIMMData.mWordComplete)?0x01:0x00) << 4; //bit4: Word complete
		// Bit 5 is skipped for types 11 and 18 and for auto-completion fields; type 19 always sets
		// it.
		if (mHTCIMMData.mInputMethodType != 11 && mHTCIMMData.mInputMethodType != 18
				&& !mHTCIMMData.mIsIMFAutoCompletionPortrait)	//bit5: multitap word complete
		{
			if (19 == mHTCIMMData.mInputMethodType)
			real_cmd |= 0x01 << 5;
		else
			real_cmd |= ((HTCIMMData.mMultitapWordComplete)?0x01:0x00) << 5; 
		}
		real_cmd |= 0x7170000; 
	    sendKeyEvent(real_cmd);
	}

	@Override
	public void onKeyDown(int primaryCode, int kbX, int kbY) {
        // Indices outside mKeys are ignored.
        if(primaryCode >= 0 && primaryCode < mKeys.length) {
			// For type 11 in multitap mode, pressing a different letter key or index 1 finishes
			// the pending multitap, when the last key was also a letter key or index 1.
			if (mHTCIMMData.mInputMethodType == 11 && !getPredictionMode()) {
	            if (mMultiTapHandler.mLastMultitapKeyIndex != primaryCode &&
	                mMultiTapHandler.mLastMultitapKeyIndex != 65535 && 
					(isAlphabet(mKeys[mMultiTapHandler.mLastMultitapKeyIndex]) || mMultiTapHandler.mLastMultitapKeyIndex == 1) &&
					(isAlphabet(mKeys[primaryCode]) || primaryCode == 1) ) {					
	                mMultiTapHandler.MultitapDone();
				}
			}
			mKey = mKeys[primaryCode];
			
	        // Delete sends its key-down at once and cancels multitap, so a pending character is
	        // not committed.
	        if ((!isAlphabet(mKey)) && (mKey.codes[0] == -5))
                mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | primaryCode);
			if ((!isAlphabet(mKey)) && (mKey.codes[0] == -5))
				mMultiTapHandler.Cancel();
        }
		}
	
}
