package com.htc.android.htcime.XT9IME;
import android.os.SystemClock;
import android.util.AndroidException;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.IHTCIM;

import melbelio.ime.Static;

import junit.framework.Assert;

public class XT9IME
implements IHTCIM
{
	protected static long mLastSpaceTime = 0L;
	protected boolean mAddWord;
	protected boolean mAutoAppend;
	protected boolean mAutoSubstitute;
	protected boolean mMultitapWordComplete;
	protected boolean mNextWordPredict;
	protected boolean mSpellCorrect;
	protected boolean mWordComplete;
	HTCIMEService mHTCIMM = null;
	HTCIMMData mHTCIMMData = null;
	InputConnection mInputConnection = null;
	protected NativeInfo mNativeInfo;
	protected HTCIMEInfo mHTCIMEInfo;
	protected int candidate_count;
	protected int mMode;
	protected String mPasteCandString;
	protected boolean mQW_DsblPd_Word;
	protected boolean mWCLDisplay;
	protected boolean mWCLSelChange;
	private int mMultiTapInputSequIndex;
	protected int mShiftState;
	protected WCLSELECTION mWCLSELECTION;

	public enum WCLSELECTION
	{
		WORDS, DROP_DOWN_BUTTON, ADD_WORD_BUTTON, CLOSE_BUTTON, WCL_ADDWORD_BTN
	};

	public boolean handleFNKeyDown(InputConnection List, int FnInfo, KeyEvent event)
	throws AndroidException
	{
		// upper byte of the low 24 bits is the function id, low 16 bits its parameter
		int fn_id = (FnInfo & 0xff0000) >> 16;
		int fn_val = FnInfo & 0xffff;

		switch (fn_id) {
		case 1: // shift state
			// Only the low byte of the parameter is kept as the shift state.
			mShiftState = fn_val & 0xFF;
			// shift state 2 is passed to the engine as 3
			nativeSetShiftMode((mShiftState == 2) ? 3 : mShiftState);
			break;
		case 3: // keyboard page
			nativeSetKbdPage(fn_val);
			break;
		case 4:
			if (mPasteCandString != null) {
				showInlineContent(mInputConnection, mPasteCandString, true);
			}
			clearWCL();
			break;
		case 5: // spell check on/off
			mSpellCorrect = (1 == fn_val);
			nativeEnableSpellCheck(mSpellCorrect);
			mNativeInfo.mSpellCheckState = (1 == fn_val) ? 1 : 0;
			break;
		case 6: // next word prediction on/off
			mNextWordPredict = (1 == fn_val);
			nativeSetWordPredict(fn_val);
			break;
		case 7: // auto append on/off
			mAutoAppend = (1 == fn_val);
			nativeSetAutoAppend(fn_val);
			break;
		case 8: // auto substitute on/off
			mAutoSubstitute = (1 == fn_val);
			nativeSetAutoSubstitute(fn_val, 17);
			break;
		case 9: // word completion on/off
			mWordComplete = (1 == fn_val);
			nativeSetWordComplete(fn_val);
			break;
		case 10: // input mode
			mNativeInfo.mSelLstMode = 0;
			nativeSetSelLstMode(0);

			mMode = fn_val;
			nativeSetInputMode(fn_val);
			break;
		case 11: // select a word from the candidate list
			// fn_val is never negative because of the 0xffff mask, so this one check keeps the
			// index in range.
			if (fn_val < candidate_count) {
				if (mHTCIMEInfo.isIMFAutoCompletion) {
					mHTCIMM.getCurrentInputConnection();
					Static.commitCompletion(mHTCIMEInfo.IMFcompletions[fn_val]);
					clearWCL_GC();
					break;
				}
				// The selection only applies while a word is pending inline.
				if (mPasteCandString != null) {
					mPasteCandString = nativeGetSubstituteString(fn_val);
					if (mPasteCandString == null) {
						mPasteCandString = pureCandStr(Static.getWCL(fn_val, nativeGetCandString(fn_val)));
						// strip a trailing symbol before adding the word to the user dictionary
						String customWord = mPasteCandString;
						if (!Character.isLetter(customWord.charAt(customWord.length() - 1))
								&& !Character.isDigit(customWord.charAt(customWord.length() - 1))) {
							customWord = customWord.substring(0, customWord.length() - 1);
						}
						// In this orientation and layout pair, exactWordPos is 0 (set under the
						// same test in case 23). Only the exact word is auto-added here. In any
						// other layout exactWordPos is -1 and never matches, which is why the
						// other branch has no position check.
						if (((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
						   ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0))) {
							if (fn_val == mNativeInfo.exactWordPos && !isKnowWord(customWord) && !Static.noAutoAdd) {
								nativeUDBAddWord(customWord.toCharArray(), customWord.length());
								showToast(customWord + mHTCIMM.getBaseContext().getResources().getString(2131296477));
							}
						} else if (mMode != 1 && !isKnowWord(customWord) && !Static.noAutoAdd) {
							nativeUDBAddWord(customWord.toCharArray(), customWord.length());
							showToast(customWord + mHTCIMM.getBaseContext().getResources().getString(2131296477));
						}
					}
					// A failed replace is only logged; the engine and list state are still cleared
					// below.
					try {
						replaceInlineString(List, "", mPasteCandString, false);
					} catch (AndroidException e) {
						e.printStackTrace();
					}
					// The engine is told about the selection before the list and the pending
					// string are cleared.
					nativeSelWordDonePure(fn_val);
					promoteLowerCaseFREQ(fn_val, mPasteCandString);
					clearWCL();
					mPasteCandString = null;
				}
			}
			break;
		case 12: // multi-tap word completion on/off
			mMultitapWordComplete = (1 == fn_val);
			break;
		case 13: // add-word mode
			// 0 enters add-word mode with word completion off. 1 commits the pending word and adds
			// the pasted candidate. 2 discards the inline text.
			if (fn_val == 0) {
				mAddWord = true;
				nativeSetWordComplete(0);
				break;
			}
			mAddWord = false;
			// Leaving add-word mode restores word completion from the stored setting.
			if (mWordComplete) {
				nativeSetWordComplete(1);
			} else {
				nativeSetWordComplete(0);
			}
			if (fn_val == 1) {
				try {
					if (mPasteCandString != null) {
						replaceInlineString(List, "", mPasteCandString, false);
						mPasteCandString = null;
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
				if (mWCLDisplay && candidate_count > 0) {
					nativeUDBAddWordByIdx(mHTCIMEInfo.idxPastedCand);
				}
			} else if (fn_val == 2) {
				try {
					if (mPasteCandString != null) {
						replaceInlineString(List, "", "", false);
						mPasteCandString = null;
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
			} else {
				// Any other value ends in an AssertionFailedError from JUnit.
				Assert.assertTrue("T9InputMethod_onKeyDown_set  add-word mode [Error case]", false);
			}
			nativeClearAllSymb();
			break;
		case 15: // language
			nativeSetLanguage(fn_val);
			onLanguageChange(fn_val);
			break;
		case 16:
			if (mPasteCandString != null) {
				showInlineContent(mInputConnection, mPasteCandString, true);
			}
			nativeClearAllSymb();
			clearWCL();
			mPasteCandString = null;
			break;
		case 17:
			handleTerm(List, fn_val);
			break;
		case 18: // move the active word in the candidate list
			mHTCIMEInfo.idxWCLActived = fn_val;
			// Outside WCL mode 3 and without a hardware keyboard, only the highlight moves and
			// nothing is pasted inline.
			if (3 != mHTCIMM.mHTCIMMView.getWCLMode() && !mHTCIMMData.mbUseHWkeyboard) {
				moveWCLWord(mInputConnection, fn_val);
				break;
			}
			// Pasting a different candidate needs at least two entries.
			if (mWCLDisplay && candidate_count > 1) {
				try {
					mPasteCandString = getCandString(mHTCIMEInfo.idxWCLActived);
					replaceInlineString(mInputConnection, mPasteCandString, mPasteCandString, true);
					mWCLSelChange = true;
					mHTCIMMData.mWCLIdx = mHTCIMEInfo.idxWCLActived;
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
				} catch (AndroidException e) {
					e.printStackTrace();
				}
			}
			break;
		case 20:
			updateUDB();
			break;
		case 21: // multi-tap or ambiguous mode
			mNativeInfo.mSelLstMode = 0;
			nativeSetSelLstMode(0);

			mMode = fn_val;
			// Mode 2 is multi-tap; it restarts the multi-tap input sequence. Every other value
			// selects ambiguous mode.
			if (2 == fn_val)
			{
				nativeSetMultiTapMode();
				if (mMultitapWordComplete) {
					nativeSetWordComplete(1);
				}

				mMultiTapInputSequIndex = 0;
			}
			else
			{
				nativeSetAmbigiousMode();
				nativeSetWordComplete((mWordComplete) ? 1 : 0);
			}
			break;
		case 22: // current keyboard id
			mNativeInfo.mCurrKbdID = fn_val;
			nativeSetKbdInfo(fn_val, 0);

			if (((fn_val & 0xff00) != 3072) && ((fn_val & 0xff00) != 3328))
				nativeSetWordCompletePoint(2);
			else nativeSetWordCompletePoint(2);
			break;
		case 23: // advanced settings as bit flags
			{
				// Bit layout: 1 spell check, 2 next-word prediction, 4 auto append, 8 auto
				// substitute, 0x10 word completion, 0x20 multi-tap completion. Example: 0x13 turns
				// on spell check, prediction and word completion.
				int tmp = fn_val & 1;
				mSpellCorrect = (tmp != 0);
				nativeEnableSpellCheck(mSpellCorrect);
				mNativeInfo.mSpellCheckState = (1 == tmp) ? 1 : 0;

				mNextWordPredict = ((fn_val & 2) != 0);
				nativeSetWordPredict(mNextWordPredict ? 1 : 0);

				mAutoAppend = ((fn_val & 4) != 0);
				nativeSetAutoAppend(mAutoAppend ? 1 : 0);

				mAutoSubstitute = ((fn_val & 8) != 0);
				nativeSetAutoSubstitute(mAutoSubstitute ? 1 : 0, 17);

				mWordComplete = ((fn_val & 0x10) != 0);
				nativeSetWordComplete(mWordComplete ? 1 : 0);

				mMultitapWordComplete = ((fn_val & 0x20) != 0);

				// The same orientation and layout test is used by cases 11 and 28 and by the key
				// handlers. It decides whether the exact word is kept in the list at position 0.
				if(((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
				   ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0))){
					nativeSetExactInList(1);
					mNativeInfo.exactWordPos = 0;
				}else{
					nativeSetExactInList(0);
					mNativeInfo.exactWordPos = -1;
				}
				mNativeInfo.hanldeDBContentSensitive();
				break;
			}
		case 24: // multi-tap input done
			nativeSetMultiTapDone();
			// With no multi-tap completion and no visible list, the tapped word is buffered for
			// the user dictionary before it is committed and cleared.
			if (!mMultitapWordComplete && !mWCLDisplay) {
				if (mPasteCandString != null) {
					addWordToUDBBuffer(mPasteCandString);
				}
				nativeClearAllSymb();
				try {
					if (mPasteCandString != null) {
						replaceInlineString(mInputConnection, "", mPasteCandString, false);
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
				mPasteCandString = null;
			} else if (mPasteCandString != null) {
				nonWordNoSuggestionVibrate(candidate_count, mPasteCandString);
				mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList,mHTCIMEInfo.idxWCLActived,0);
			}

			// Input method type 19 always commits and clears, even after the branch above kept the
			// word pending.
			if (19 == mHTCIMMData.mInputMethodType) {
				nativeClearAllSymb();
				try {
					if (mPasteCandString != null) {
						replaceInlineString(mInputConnection, "", mPasteCandString, false);
					}
				} catch (AndroidException e) {
					e.printStackTrace();
				}
				clearWCL();
				mPasteCandString = null;
			}
			break;
		case 25:
			return true;
		case 26: // clear the inline text and the candidate list
			showInlineContent(mInputConnection, "", true);
			nativeClearAllSymb();
			clearWCL();
			mPasteCandString = null;
			break;
		case 27: // commit the exact word
			mQW_DsblPd_Word = true;
			if (mPasteCandString != null) {
				nativeUDBAddWordByIdx(mNativeInfo.exactWordPos);
				// The substitute string takes precedence, and the plain candidate is used only
				// when the engine returns null. The same order is used wherever a candidate is
				// committed.
				mPasteCandString = nativeGetSubstituteString(mNativeInfo.exactWordPos);
				if (mPasteCandString == null)
					mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
				try {
					replaceInlineString(List, "", mPasteCandString, false);
				} catch (AndroidException e) {
					e.printStackTrace();
				}
			}
			nativeClearAllSymb();
			clearWCL();
			mPasteCandString = null;
			break;
		case 28: // commit the pending word on a symbol
			// An AndroidException from this replace is not caught and reaches the caller.
			if (Static.symbolAccept() && mPasteCandString != null)
			{
				// On QWERTY, unless the suggestion was rejected, the engine's advised candidate is
				// committed instead of the inline text.
				if(mHTCIMEInfo.isQWERTY() && (!isSuggestionRejected())) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if(mPasteCandString == null)
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
				}
				replaceInlineString(List, mPasteCandString, mPasteCandString, false);
				mPasteCandString = null;
				nativeClearAllSymb();
				clearWCL();
			}
			break;
		case 29: // finish composing
			if (mPasteCandString != null) {
				finishComposingText();
				mPasteCandString = null;
				nativeClearAllSymb();
				clearWCL();
			}
			break;
		case 36:
			mHTCIMEInfo.delimiterRule.changeMode(fn_val);
			break;

		case 48: // import or export the user dictionary
			{
				SystemClock.uptimeMillis();
				// Without a non-empty login name, the dictionary is neither imported nor exported.
				if (null == HTCIMMData.mGoogleLoginName || 0 == HTCIMMData.mGoogleLoginName.length())
					break;

				// 0 imports; any other value exports.
				if (0 == fn_val)
					nativeImportUDB(HTCIMMData.mGoogleLoginName);
				else
					nativeExportUDB(HTCIMMData.mGoogleLoginName);
				break;
			}
		default:
			break;
		}

		return true;
	}

	/**
	 * Returns true when the key was handled here and false to leave it to the caller. After a
	 * caught exception it returns bRet.
	 */
	public boolean handleSystemKeyDown(InputConnection List, int keyCode,
			KeyEvent event) {
		boolean bRet = true;

		try
		{
			switch (keyCode)
			{
            case KeyEvent.KEYCODE_SPACE:
            {
                if (mPasteCandString == null) {
                    if (mInputConnection != null) {
                        // The batch makes the deletion and the ". " insertion apply as one edit.
                        // Example: "word " plus a second space becomes "word. ".
                        mInputConnection.beginBatchEdit();
                        if (doubleSpaceForPreiod(mInputConnection)) {
                            Static.deleteSurroundingText(1, 0);
                            showInlineContent(mInputConnection, ". ", true);
                        } else {
                            insertInlineString(List, " ", false);
                        }

                        mInputConnection.endBatchEdit();
                    } else
                        bRet = false;
                } else {
                    // In the exact-word layout, a non-empty pending word is swapped for the
                    // advised candidate unless the suggestion was rejected.
                    if((((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
                              ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)))
                              && (1 <= mPasteCandString.length()) && (!isSuggestionRejected())) {
                        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
                        mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                        if(mPasteCandString == null)
                           mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    }
                    // The committed word is followed by the typed space.
                    replaceInlineString(List, mPasteCandString, mPasteCandString + " ", false);
                    mPasteCandString = null;
                    nativeClearAllSymb();
                    clearWCL();
                    mWCLSelChange = false;
                }

                // The time is recorded even when no connection exists. The field is static, so
                // every instance shares it.
                mLastSpaceTime = SystemClock.uptimeMillis();
                return bRet;
            }
            case KeyEvent.KEYCODE_ENTER:
            {
                // Enter is only claimed on key down while a word is pending; the commit happens on
                // key up.
                return (mPasteCandString != null) ? true : false;
            }
            case KeyEvent.KEYCODE_BACK:
            {
                // Back clears the composition but still returns false.
                nativeClearAllSymb();
                clearWCL();
                return false;
            }
            case KeyEvent.KEYCODE_DEL:
            {
                return false;
            }
		    case KeyEvent.KEYCODE_DPAD_UP:
		    {
                // Up and down are only consumed while there are candidates.
                if(0 < candidate_count) {
            		moveLineWCLWord(List, true);
                } else {
                    return false;
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
            	if(0 < candidate_count) {
            		moveLineWCLWord(List, false);
                } else {
                    return false;
                }
                return true;
            }
		    case KeyEvent.KEYCODE_DPAD_LEFT:
		    {
            	if(0 < candidate_count && mWCLDisplay) {
            	    // The view handles the key first; the word moves only if the view declines.
            	    if (! mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keyCode)) {
            	    	moveWCLWord(List, true);
            	    }

                } else {
                    return false;
                }
                return true;
		    }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
            	if(0 < candidate_count && mWCLDisplay) {
                    if (! mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keyCode)) {
                    	moveWCLWord(List, false);
                    }
                } else {
                    return false;
                }
                return true;
            }
		    case KeyEvent.KEYCODE_DPAD_CENTER:
            {
            	if (! mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keyCode)) {
            		if (mPasteCandString != null) {
            			if(0 < candidate_count && mWCLDisplay) {
            				// Key down sends trackball action 0; key up sends 1 for non-word
            				// selections.
            				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION, 0);
            			}
            		} else {
            			return false;
            		}
            	}
            	return true;
            }
			default :
				return false;
			}
		}
		catch(AndroidException e)
		{
			e.printStackTrace();
		}
		return bRet;
	}

	public boolean handleSystemKeyUp(InputConnection List, int keyCode,
			KeyEvent event) {
		boolean ret = true;

		try
		{
			switch (keyCode)
			{
		    case KeyEvent.KEYCODE_DPAD_CENTER:
		    {
		    	if (! mHTCIMM.mHTCIMMView.onDpadKeyEventUp(keyCode)) {
		    		if(mPasteCandString != null) {
		    			// Only a word selection commits here; the button selections go to the
		    			// view.
		    			if(WCLSELECTION.WORDS == mWCLSELECTION) {
		    			    if((((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
	                                 ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)))
	                                 && !isSuggestionRejected()) {
		    			        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
	                            mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
	                            if(mPasteCandString == null)
	                               mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
	                        }
		    				replaceInlineString(List, mPasteCandString, mPasteCandString, false);
		    				nativeSelWordDonePure(mHTCIMEInfo.idxPastedCand);
		    				promoteLowerCaseFREQ(mHTCIMEInfo.idxPastedCand, mPasteCandString);
		    				clearWCL();
		    				mPasteCandString = null;
		    				mWCLSelChange = false;
		    			} else {
		    				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION, 1);
		    			}
		    		} else if (mHTCIMEInfo.isIMFAutoCompletion){
			        	mHTCIMM.getCurrentInputConnection();
			        	Static.commitCompletion(mHTCIMEInfo.IMFcompletions[mHTCIMEInfo.idxWCLActived]);
                    	clearWCL_GC();
		    		}
		    		else {
		    			return false;
		    		}
		    	}
		    	break;
		    }
			case KeyEvent.KEYCODE_ENTER:
			{
				if(mPasteCandString != null) {
		            if((((mHTCIMMData.mOrientation == 0) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2)) ||
		                    ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)))
		                    && !isSuggestionRejected()) {
                        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
                        mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                        if(mPasteCandString == null)
                           mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
		            }
					replaceInlineString(List, mPasteCandString, mPasteCandString, false);
                    mPasteCandString = null;
                    nativeClearAllSymb();
                    clearWCL();
                    mWCLSelChange = false;
				}
				else if (mHTCIMEInfo.isIMFAutoCompletion){
		        	mHTCIMM.getCurrentInputConnection();
		        	Static.commitCompletion(mHTCIMEInfo.IMFcompletions[mHTCIMEInfo.idxWCLActived]);
					clearWCL_GC();
				}
				else {
					return false;
				}
				break;
			}
			default:
				return false;
			}
		}
		catch(AndroidException e)
		{
			// After a logged exception the key still counts as handled.
			e.printStackTrace();
		}
		return ret;
	}
}
