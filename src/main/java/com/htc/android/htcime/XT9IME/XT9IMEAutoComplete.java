/*
 * Adds auto-completion of words to the XT9 input method for hardware QWERTY keyboards, on top of
 * the base XT9IME. Keys, unicode characters and terms either go to the native engine, whose
 * candidate word is shown as composing text, or are written straight to the field; in mode 1 the
 * prediction switch listener picks which path each key takes. The engine marks the auto-completed
 * tail of a candidate with angle brackets, and replaceInlineString strips the markers and colours
 * that tail. mPasteCandString is the shared state: non-null while a candidate is composing, and
 * set back to null with the engine and HTCIMEInfo cleared whenever the word is committed or
 * dropped.
 */
package com.htc.android.htcime.XT9IME;

import android.os.DeadObjectException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.XT9IME.util.PDSwitch;

import melbelio.ime.Static;

public class XT9IMEAutoComplete extends XT9IME { 
	
	protected static final String CLASS_NAME = "XT9IMEAutoComplete";
	private static final int MAX_MDB_WORD_SIZE = 32;
	
	protected static final int QW_SLMODE_CMPLT_PRMT_POINT = 0;
	protected static final int MaxLenToDoPD = 5;
	
    /**
     * Installs this class's own NativeInfo and HTCIMEInfo subclasses in place of the base ones and
     * registers this input method with id 7.
     */
    public XT9IMEAutoComplete() {
    	super();
    	mNativeInfo = new NativeInfo();
    	mHTCIMEInfo = new HTCIMEInfo();
    	
    	mIMData.imName = this.getClass().getSimpleName();
    	mIMData.imID = 7;
	}
    	
    public void init(HTCIMEService htcIMM) {
		super.init(htcIMM);
	}

	public void startInput() {
    	super.startInput();
    	// Sets the primary input method id to 7, the same id set in the constructor.
    	mHTCIMMData.mCurrPriIMID = 7;
    	mHTCIMEInfo.reset();
    }

	public void preProcess() {
		// MDB type 3 is set for e-mail fields
		if (mNativeInfo.mCurrMdbType == 3) {
			// Feeds the text already typed before the cursor back into the engine, so a half-typed
			// address can keep being completed.
			handleTextBeforeCursor();
		}
	}
    
	public void finishInput() {
		super.finishInput();
    	mHTCIMEInfo.reset();
    }
	
	public void onDestroy() {
    	super.onDestroy();
	}
	
	//---------------------- Qwerty Key core ----------------------//
	@Override
	public boolean handleFNKeyDown(InputConnection ic, int FnInfo, KeyEvent event) throws AndroidException {
    	if (!mHTCIMEInfo.isPQWERTY())
    		return super.handleFNKeyDown(ic, FnInfo, event);
    	
    	// function id in bits 16..23, function value in the low 16 bits
    	int fn_id  = (FnInfo & 0xFF0000) >> 16;
        int fn_val = (FnInfo & 0xFFFF);
        boolean bRet = true;
        switch (fn_id)
        {
			case 4:
			case 16:
				// Clears the composing text without committing it; the engine symbols and
				// mPasteCandString are left as they are.
				if (mPasteCandString != null)
					replaceInlineString(ic, "", mPasteCandString, false);
				break;
			case 10:
				mNativeInfo.mSelLstMode = 1;
		    	nativeSetSelLstMode(1);
				// fn_val becomes the mode; mode 1 is the one in which key handlers ask the
				// prediction switch whether to predict.
				mMode = fn_val;
				nativeSetInputMode(0);
				break;
			case 11:
			case 18:
				// empty operation
				break;
			case 21:
				mMode = fn_val;
		    	if (2 == fn_val)
		    		nativeSetMultiTapMode();
		    	else
		    		nativeSetAmbigiousMode();
				nativeSetWordComplete(1);
				break;
				
	        case 23:
	        	// Settings
	        	mSpellCorrect = false;
	        	nativeEnableSpellCheck(mSpellCorrect);
	        	mNativeInfo.mSpellCheckState = mSpellCorrect ? 1 : 0;
	            mNextWordPredict = false;
	            nativeSetWordPredict(mNextWordPredict ? 1 : 0);
	            mAutoAppend = ((fn_val & 4) != 0);
				nativeSetAutoAppend(mAutoAppend ? 1 : 0);
	            mAutoSubstitute = false;
	            nativeSetAutoSubstitute(mAutoSubstitute ? 1 : 0, 17);
	            mWordComplete = true;
	            nativeSetWordComplete(mWordComplete ? 1 : 0);
	            mMultitapWordComplete = true;
	            // The exact word sits at candidate index 0 on QWERTY; otherwise it is not in the
	            // list and exactWordPos is -1.
	            if (mHTCIMEInfo.isQWERTY()) {
					nativeSetExactInList(1);
					mNativeInfo.exactWordPos = 0;
	            } else {
					nativeSetExactInList(0);
					mNativeInfo.exactWordPos = -1;
	            }
	            
	            // Runs last, so the MDB and prediction listener are picked after the other
	            // settings are applied.
	            mNativeInfo.hanldeDBContentSensitive();
	            break;
	            
	        case 28: {
	        	// Commits the composing candidate as it is shown and then clears engine and info
	        	// state, so the next key starts a new word.
	        	if (mPasteCandString != null) {
	        		replaceInlineString(ic, mPasteCandString, mPasteCandString, false);
	        		mPasteCandString = null;
	    	    	nativeClearAllSymb();
	        		mHTCIMEInfo.reset();
	        	}
	            break;
	        }
			case 29:
				if (null != mPasteCandString) {
					// Keeps the composing text in the field as it stands without rewriting it,
					// then drops the pending candidate.
					finishComposingText();
					
	        		mPasteCandString = null;
		    	    nativeClearAllSymb();
		    	    mHTCIMEInfo.reset();
				}
				break;
	        	
			default: // unknown functions, call super to handle.
                return super.handleFNKeyDown(ic, FnInfo, event); 
        } // End of Function ID switch.
        
        return bRet;
	}
	
	
	@Override
	int buildWCL_QW(InputConnection ic) throws AndroidException {
		int ret = nativeGetCandCount();
		if (ret > 0) {
			
			// keep the previous WCL when it holds more than one word
			if (mHTCIMEInfo.selectionList != null && 
				mHTCIMEInfo.selectionList.indexOf('|') != -1)
				mHTCIMEInfo.prev_selectionList = mHTCIMEInfo.selectionList;
			
			// update candidate words
			mHTCIMEInfo.selectionList = nativeGetWCLString();
		    mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
		    // With more than one candidate the IME advises index 1 rather than the engine's pick;
		    // e.g. 3 candidates with active index 0 gives idxIMEAdvised 1, and that candidate is
		    // pasted. isSuggestionRejected relies on idxPastedCand starting equal to this value.
		    mHTCIMEInfo.idxIMEAdvised = (ret > 1) ? 1 : mHTCIMEInfo.idxEngAdvised;
		    mHTCIMEInfo.idxWCLActived = -1;
		    mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
	    
		    // do paste
		    mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
		    replaceInlineString(ic, mDummyString, mPasteCandString, true);
		} else {
			// When no candidate is left the composing text is cleared from the field, and
			// mPasteCandString is null on both paths.
			if (mPasteCandString != null) { // not yet updateUI.
				replaceInlineString(ic, mDummyString, "", true);
				mPasteCandString = null;
			}
			mPasteCandString = null;
			clearWCL();
		}
		mWCLSELECTION = WCLSELECTION.WORDS;
		
		return ret;
	}
	
	public boolean handleQWERTYKey(
		InputConnection ic, int ucode, Position pos, KeyEvent event, boolean landScape
	) throws AndroidException {
		boolean bHandle = false;
		
    	// In mode 1 the prediction switch decides per key; on leaving prediction, the pending word
    	// is committed first so it is not lost under the direct insert.
    	if (1 == mMode) {
    		if (mHTCIMEInfo.mPDSwitch.diagnose(mInputConnection, mapQWERTYKdbIndex(ucode, landScape))) {
    			bHandle = handleQWERTYKey_Regn(mInputConnection, ucode, pos, event, landScape); 
    		} else {
    			cancelQWSuggestAndPasteEW(mInputConnection);
    			bHandle = handleQWERTYKey_Dscr(mInputConnection, ucode, event, landScape);
    		}
    	} else {
    		bHandle = handleQWERTYKey_Dscr(mInputConnection, ucode, event, landScape);
    	}
		
		return bHandle;
	}
	
	/**
	 * Handles a key on the prediction path. Exceptions from the input connection are swallowed and
	 * true is always returned, so the key counts as handled even when nothing was done.
	 */
	public boolean handleQWERTYKey_Regn(
    	InputConnection ic, int ucode, Position pos, KeyEvent event, boolean landScape
    ) {
    	try {
            int real_handle_key = mapQWERTYKdbIndex(ucode, landScape);
            
            switch(real_handle_key)
            {	
                case 105: // enter
                	// When a completed word (one that still carries the markers) is accepted, the
                	// Enter is used up by the accept and not sent to the field; a plain word is
                	// committed and Enter is then sent.
                	if (mPasteCandString != null) {
                		boolean consumeEnter = false;
                		
                		if (isAutoCompleted(mPasteCandString)) 
                			consumeEnter = true;
                		
                		acceptQWSuggest(ic);
                		
    	                if (!consumeEnter) {
    	                	doNormalKey(KeyEvent.KEYCODE_ENTER);
    	                }
                		
                	} else {
                		doNormalKey(KeyEvent.KEYCODE_ENTER);
                	}
                    break;
                	
                case 104: // space
                	mHTCIMMData.touchDown_doLagAlert = true;
                	Log.w(CLASS_NAME, "[handleQWERTYKey_Regn] Space key skip.");
                	break;
                case 103: // delete
                    mHTCIMMData.touchDown_doLagAlert = true;
                    if (mPasteCandString != null) {
                    	// The first delete on a completed word only drops the completion, going
                    	// back to the exact typed word and still composing; the engine symbols are
                    	// untouched.
                    	if (isAutoCompleted(mPasteCandString)) {
	                        // cancel autocompleted.
	                    	mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
	            		    mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
	            		    replaceInlineString(ic, mPasteCandString, mPasteCandString, true);
                    	} else {
	                        // delete one char from word in spell.
		                    nativeClearOneSymb();
			                candidate_count = nativeGetCandCount();
			                if (candidate_count > 0) {
			            		mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
			            	    mHTCIMEInfo.idxIMEAdvised = (candidate_count > 1) ? 1 : mHTCIMEInfo.idxEngAdvised;
			            	    mHTCIMEInfo.idxWCLActived = -1;
			            	    
			            	    mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
			            	    mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
			            	    replaceInlineString(ic, mPasteCandString, mPasteCandString, true);
			                } else {
			                	// The last symbol was deleted: the composing text is cleared and
			                	// all candidate state reset.
			                	replaceInlineString(ic, mPasteCandString, "", true);
			                	mPasteCandString = null;
			            		mHTCIMEInfo.reset();
			                }
                    	}
                    } else {
                    	// del composing.
                    	doNormalKey(KeyEvent.KEYCODE_DEL);
                    }
                    break;
						
				case 102: // symbol
					Log.w(CLASS_NAME, "[handleQWERTYKey_Regn] Symbol key should send by unicode protocol");
					break; 
					
				default:
	                // An unmapped key returns -1 and is ignored.
	                if (real_handle_key != -1) {
	                	mHTCIMMData.touchDown_doLagAlert = true;
	                    mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
	                    // The tap position goes to the engine with the key index, then the list is
	                    // rebuilt and the new candidate pasted.
	                    nativeProcessTap(real_handle_key, pos.x, pos.y);
	                    candidate_count = buildWCL_QW(ic);
	                }
	            	
				break; // default:
			}// End of key switch.
        } catch (DeadObjectException e) { 
	        // the input connection is gone; nothing to do.
	    } catch (AndroidException e) {
	        // InputMethodManager API error, ignored.
	    }
		
		return true;
	}   
	
	
	public boolean handleQWERTYKeyAC(
		InputConnection ic, int ucode, Position pos, KeyEvent event, boolean landScape
	) throws AndroidException {
		boolean bHandle = false;
		
    	if (1 == mMode) {
    		// Key type 100 is passed to the prediction switch instead of a mapped key index, since
    		// these keys arrive as unicode values.
    		if (mHTCIMEInfo.mPDSwitch.diagnose(mInputConnection, 100)) {
    			bHandle = handleQWERTYKeyAC_Regn(ic, ucode, pos, event, landScape);
    		} else {
    			cancelQWSuggestAndPasteEW(mInputConnection);
    			bHandle = handleQWERTYKeyAC_Dscr(ic, ucode, pos, event, landScape);
    		}
    	} else {
    		bHandle = handleQWERTYKeyAC_Dscr(ic, ucode, pos, event, landScape);
    	}
		
		return bHandle;
	}
	
	public boolean handleQWERTYKeyAC_Regn(
		InputConnection ic, int ucode, Position pos, KeyEvent event, boolean landScape
	) throws AndroidException {
    	// Bit 23 of ucode asks for the character before the cursor to be replaced; it is 1 only
    	// when bit 23 is set and no higher bit. Example: ucode 0x800041 gives flag 1 and character
    	// 0x41.
    	int leftest_bit = ucode >> 23;
    	ucode = ucode & 0x7FFFFF;
    	
		// Replacing trims the last character of the pasted string and one engine symbol before the
		// new symbol goes in; with no pending candidate nothing is removed.
		if ((leftest_bit == 1) && (mPasteCandString != null) && (mPasteCandString.length() > 0)) { 
			// delete one char from word in spell.
			mPasteCandString = mPasteCandString.substring(0, mPasteCandString.length()-1);
			nativeClearOneSymb();
		}
		nativeAddSymbol(ucode);
        candidate_count = buildWCL_QW(ic);
        
		return true;
	}
	
	
	public boolean handleQWERTYKeyAC_Dscr(
		InputConnection ic, int ucode, Position pos, KeyEvent event, boolean landScape
	) throws AndroidException {
    	int leftest_bit = ucode >> 23;
    	ucode = ucode & 0x7FFFFF;
        
    	// The batch edit makes the deletion and the insert land as one change in the field.
    	mInputConnection.beginBatchEdit();
    	
    	if (leftest_bit == 1) {
			// replace the character before the cursor.
    		Static.deleteSurroundingText(1, 0);
    	}
    	
    	replaceInlineString(mInputConnection, "", String.valueOf((char)ucode), false);
        mInputConnection.endBatchEdit();
        
		return true;
	}
	
	
	@Override
	void handleUnicodeChar(InputConnection ic, char uni_char, KeyEvent event) throws AndroidException{ 
        if (!mHTCIMEInfo.isPQWERTY())
        	super.handleUnicodeChar(ic, uni_char, event);
        else if (mHTCIMEInfo.mPDSwitch.diagnose(mInputConnection, 100)) {
        	nativeAddSymbol(uni_char);
            candidate_count = buildWCL_QW(ic);
        } else {
        	//Cancel QW info.
        	cancelQWSuggestAndPasteEW(mInputConnection);
        	
        	mInputConnection.beginBatchEdit(); 
            // Runs inside the batch edit, before the insert, so its change and the new character
            // land together.
            doublePeriodPreprocess();
            replaceInlineString(mInputConnection, mDummyString, String.valueOf(uni_char), false);
            mInputConnection.endBatchEdit();
    	}
	}
	
	@Override
	void handleTerm(InputConnection ic, int termCode) throws AndroidException {
		
		if (!mHTCIMEInfo.isPQWERTY())
			super.handleTerm(ic, termCode);
		else {
		// check if previous char is "."
		String term = mSpecTerms[termCode];
		CharSequence textBeforCursor;
		// While composing, the character before the term is the end of the exact word, since the
		// field does not yet hold the committed text.
		if (mPasteCandString != null)
			textBeforCursor = nativeGetCandString(mNativeInfo.exactWordPos);
		else 
			textBeforCursor = Static.getTextBeforeCursor(1);
		// After a '.', the term's first character is dropped, so a term such as ".x" typed after
		// "a." gives "a.x" and not "a..x".
		if (textBeforCursor != null &&
			textBeforCursor.length() != 0 &&
			textBeforCursor.charAt(textBeforCursor.length() - 1) == '.')
			term = term.substring(1);

		if (mPasteCandString != null) {
			if (mHTCIMEInfo.mPDSwitch.diagnose(mInputConnection, 100)) {
				// Each character of the term is added to the engine as its own symbol, so the term
				// becomes part of the composing word.
				for (int i = 0; i < term.length(); i++)
	        		nativeAddSymbol(term.codePointAt(i));
	            candidate_count = buildWCL_QW(ic);
			} else {
				cancelQWSuggestAndPasteEW(mInputConnection);
				replaceInlineString(ic, mDummyString, term, false);
			}
		} else {
            // With no pending candidate the term is always written straight to the field, without
            // asking the prediction switch.
            replaceInlineString(ic, mDummyString, term, false);
		}
		}
	}
	
	
	@Override
	public boolean handleSystemKeyDown(InputConnection ic, int keyCode, KeyEvent event) {
		boolean bRet = false;
		try {
			switch(keyCode) {
			  case KeyEvent.KEYCODE_BACK:
				  // Back drops the pending word without committing it; the composing text already
				  // in the field is not rewritten here.
				  mPasteCandString = null;
				  nativeClearAllSymb();
				  mHTCIMEInfo.reset();
				  break;
				  
			  case KeyEvent.KEYCODE_DPAD_UP:
			  case KeyEvent.KEYCODE_DPAD_DOWN:
			  case KeyEvent.KEYCODE_DPAD_LEFT:
			  case KeyEvent.KEYCODE_DPAD_RIGHT:
				  if (mPasteCandString != null) {
					  // Cursor movement commits the exact typed word (or the candidate the user
					  // picked) before the cursor leaves the word.
					  cancelQWSuggestAndPasteEW(ic);
				  }
				  break;
				  
			  case KeyEvent.KEYCODE_DPAD_CENTER:
			  case KeyEvent.KEYCODE_ENTER:
				  // an auto-completed word consumes the key
				  if (mPasteCandString != null && isAutoCompleted(mPasteCandString))
					  bRet = true;
				  break;
	        }	
		} catch (AndroidException e) {
			e.printStackTrace();	
		}
		
		return bRet;
	}
	
	@Override
	public boolean handleSystemKeyUp(InputConnection ic, int keyCode, KeyEvent event) {
		boolean bRet = false;
		
		try {
		  switch(keyCode) {
		      case KeyEvent.KEYCODE_DPAD_CENTER:
			  case KeyEvent.KEYCODE_ENTER: 
			      if (mPasteCandString != null) {
			    	  
	                boolean consumeEnter = false;
	                
	                if (isAutoCompleted(mPasteCandString)) 
	            		consumeEnter = true;
	                
	                // Commits whatever candidate is pasted, completion included; true is returned
	                // only when it was a completion, so a plain word lets the key go on to the
	                // field.
	                acceptQWSuggest(ic);
	                
	                if (consumeEnter)
	                	bRet = true;
			      }
			      break;
			
		   }
		} catch (AndroidException e) {
			e.printStackTrace();	
		}
		
		return bRet;
	}
	
	/**
	 * Commits the exact typed word unless the user picked a different candidate, in which case
	 * that one is kept; then clears all candidate state. Expects mPasteCandString to be non-null
	 * when no other candidate was picked.
	 */
	void cancelQWSuggestAndPasteEW(InputConnection ic) throws AndroidException {
		// cancel
		if (!isSuggestionRejected()) {
			// cancel autocompleted or suggestion.
			mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
			mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
		}
		
		// accept
		replaceInlineString(ic, mPasteCandString, mPasteCandString, false);

		// reset
		mPasteCandString = null;
    	nativeClearAllSymb();
		mHTCIMEInfo.reset();
	}

	/**
	 * Commits the pasted candidate as shown, completion included, and clears engine and info
	 * state; does nothing when no candidate is pending.
	 */
	void acceptQWSuggest(InputConnection ic) throws AndroidException {
		if (mPasteCandString != null){
			
			replaceInlineString(ic, mPasteCandString, mPasteCandString, false);
			
    		mPasteCandString = null;
	    	nativeClearAllSymb();
    		mHTCIMEInfo.reset();
		}
	}
	
	/*
	 * The auto-completed part of a candidate is marked as <XXXX>.
	 * The markers are removed; while composing, the typed part gets the
	 * exact word span and the auto-completed part the background span.
	 */
	@Override
	void replaceInlineString(InputConnection ic, String old_str, String str, boolean setHilite) throws AndroidException {
		// Non-PQWERTY keyboards keep the base behaviour; old_str is not used on this path.
		if (!mHTCIMEInfo.isPQWERTY()) {
			super.replaceInlineString(ic, old_str, str, setHilite);
			return;
		}
        if (str != null) {
            int autoCmp_Start = str.indexOf('<');
            int autoCmp_End = str.indexOf('>');
            
            // Example: "he<llo>" gives start 2 and end 6; since end+1 equals the length the tail
            // is dropped, giving "hello". With "he<ll>o" the text after '>' is kept, giving
            // "hello" too.
            if (autoCmp_Start != -1 && autoCmp_End != -1 && autoCmp_Start < autoCmp_End) {
            	// remove the markers
            	if (str.length() == (autoCmp_End + 1)) // complete case.
            		str= str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start+1, autoCmp_End);
            	else
            		str = str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start+1, autoCmp_End) + str.substring(autoCmp_End+1);
            }
            
			if (setHilite) {
				mSpanSB.clear();
				mSpanSB.append(str);
				
				// Both indices come from the marked string; once the markers are removed the
				// completion covers start to end-1. For "he<llo>" the exact span is 0..2 and the
				// background span 2..5.
				if (autoCmp_Start != -1 && autoCmp_End != -1 && autoCmp_Start < autoCmp_End) {
					mSpanSB.setSpan(mHTCIMEInfo.EXACTWORD_SPAN, 0, autoCmp_Start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mSpanSB.setSpan(mHTCIMEInfo.getSapnBGColor(), autoCmp_Start, autoCmp_End-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					mSpanSB.setSpan(mHTCIMEInfo.EXACTWORD_SPAN, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				// Composing text keeps the spans; imEditWordLen tracks the composing length and is
				// 0 once text is committed.
				mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
				mIMData.imEditWordLen = str.length();
			} else {
				mHTCIMM.commitText(str, str.length());
				mSpanSB.clear();
				mIMData.imEditWordLen = 0;
			}
        }
	}

	/**
	 * True when the pasted candidate is not the one the IME advised in buildWCL_QW, i.e. the user
	 * chose another word from the list.
	 */
	boolean isSuggestionRejected() {
		return (mHTCIMEInfo.idxIMEAdvised != mHTCIMEInfo.idxPastedCand);			
	}
	
	/**
	 * A word counts as auto-completed only when a '<' comes before a '>'; the same test
	 * replaceInlineString uses. word must not be null.
	 */
	protected boolean isAutoCompleted(String word) {
		int autoCmp_Start = word.indexOf('<');
        int autoCmp_End = word.indexOf('>');
        
		return (autoCmp_Start != -1 && autoCmp_End != -1 && autoCmp_Start < autoCmp_End);
	}
	
	// Feeds the text before the cursor back into the engine as the word in spell.
	void handleTextBeforeCursor() {
		InputConnection ic = mHTCIMM.getCurrentInputConnection();
		if (ic == null) {
			Log.w(CLASS_NAME, "[handleTextBeforeCursor] null inputConnection");
		} else {
			// Takes up to 30 characters before the cursor; each is sent with case flag 0 for lower
			// case and 1 otherwise.
			CharSequence cs = Static.getTextBeforeCursor(30);
			if (cs == null) {
				Log.w(CLASS_NAME, "[handleTextBeforeCursor] getTextBeforeCursor return null.");
			} else {
				String fieldText = cs.toString();
				for (int i = 0; i < fieldText.length(); i++) {
					int cp = fieldText.codePointAt(i);
					nativeAddSymbolOnly(cp, Character.isLowerCase(cp) ? 0 : 1);
				}
				nativeBuildCandList();
				try {
					// The original text is deleted and pasted back as composing text in one batch
					// edit, so the field never shows it twice.
					ic.beginBatchEdit();
					Static.deleteSurroundingText(fieldText.length(), 0);
					candidate_count = rebuildHTCIMEInfo(ic);
					ic.endBatchEdit();
				} catch (AndroidException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Like buildWCL_QW but pastes the exact word instead of the advised suggestion, so text
	 * reloaded from the field is shown unchanged.
	 */
	int rebuildHTCIMEInfo(InputConnection ic) throws AndroidException {
		int ret = buildWCL_QW(ic);
		if (ret > 0) {
			// paste the exact word instead of the suggestion
			mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
			mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
			replaceInlineString(ic, mDummyString, mPasteCandString, true);
		}
		return ret;
	}
	
	// --------------------- HTC IME Info ---------------------
	public class NativeInfo extends XT9IME.NativeInfo {
		public NativeInfo() {
			super();
		}
		
		/*
		 * Selects the MDB and the prediction switch listener by the input method type.
		 */
		protected void hanldeDBContentSensitive() {
			// The previous listener is removed first, so a type with no listener of its own does
			// not keep an old URL or e-mail filter.
			mHTCIMEInfo.mPDSwitch.setOnDiagnoseListener(null);
			
			// With QWERTY prediction off MDB 0 is used. Input types 2, 17 and 21 use MDB 2 with
			// the URL listener, type 5 uses MDB 3 with the e-mail listener, and every other type
			// uses MDB 1.
			if (!HTCIMMData.mQWERTYPrediction)
				mCurrMdbType = 0;
			else {
				switch (mHTCIMMData.mInputMethodType) {			
					case 2:
					case 17:
					case 21:
						mCurrMdbType = 2;
						mHTCIMEInfo.mPDSwitch.setOnDiagnoseListener(new Url4PDSwitch());						
						break;
					case 5:
						mCurrMdbType = 3;
						mHTCIMEInfo.mPDSwitch.setOnDiagnoseListener(new Email4PDSwitch());
						break;
					default:
						mCurrMdbType = 1;
						break;					
				}
			}
			nativeSetMDB(mCurrMdbType);
		} 
	
		/**
		 * Does nothing here, so the edit-word length never changes the selection-list mode.
		 */
		protected void selLstModeByEWLen(boolean isDelete) { 
			// empty operation
		}
		
		/**
		 * Likewise does nothing, so spell-check mode does not follow the edit-word length.
		 */
		protected void spellCheckModeByEWLen(boolean isDelete) {
			; // empty operation
		}
	}
	
	protected class HTCIMEInfo extends XT9IME.HTCIMEInfo {
		
		// for background color.  
		private final BackgroundColorSpan AUTOCOMPLETE_SPAN = new BackgroundColorSpan(0xE680D040);

		protected HTCIMEInfo() {
			super();
		}
		
		@Override
		public void reset() {
			super.reset();
			// After every reset the background span goes back to the completion span.
			currentBgSpan = AUTOCOMPLETE_SPAN;
		}
		
		@Override
		protected BackgroundColorSpan getSapnBGColor() {
			// Always the completion span, so every completion marked by replaceInlineString uses
			// this colour.
			return AUTOCOMPLETE_SPAN;
		}
	}

	/*
	 * URL: only the text after "www." or else after "http://" is diagnosed.
	 */
	public class Url4PDSwitch implements PDSwitch.OnDiagnoseListener {
		final static String CLASS_NAME = "Url4PDSwitch";
		static final String WWW = "www.";
		static final String HTTP = "http://";
		
		public boolean judge(SpannableStringBuilder befCursorText, int keyType) {
			// With no pending word, a letter or digit just before the cursor means the user is in
			// a word typed outside the engine, so prediction is declined.
			if (mPasteCandString == null && befCursorText.length() > 0) {
				char lastCh = befCursorText.charAt(befCursorText.length() - 1);
				if (Character.isLetter(lastCh) || Character.isDigit(lastCh))
					return false;
			}

			// Prediction runs only while the text before the cursor is shorter than 5, or 6 for
			// delete and enter. Example: "ab." has length 3, so it is predicted; a length of 5 is
			// predicted only for delete or enter.
			int maxLenToDoPD = MaxLenToDoPD;
			switch (keyType) {
				case 103: // delete
					maxLenToDoPD += 1;
					break;
				case 105: // enter
					// Enter with a pending word always stays on the prediction path, so it can
					// accept the word.
					if (mPasteCandString != null)
						return true;
					maxLenToDoPD += 1;
					break;
			}
			return (befCursorText.length() < (maxLenToDoPD));
		}
	
		public void noiseFilter(SpannableStringBuilder befCursorText) {
			String tmp = befCursorText.toString().toLowerCase();
			int pos = tmp.indexOf(WWW);
			
			if (pos != -1)
				pos += WWW.length();
			else {
				pos = tmp.indexOf(HTTP);
				if (pos != -1)
					pos += HTTP.length();

			}
			
			if (pos != -1) 
				befCursorText.delete(0, pos);
			
			//Remove the highlight SpannableString which means auto-complete.
			if(befCursorText.length() > 0) {
				// Cuts from the first completion-coloured span to the end, so only typed text is
				// judged.
				BackgroundColorSpan[] bgsp_arr = befCursorText.getSpans(0, befCursorText.length(), BackgroundColorSpan.class);
				for (int i = 0; i < bgsp_arr.length; i++) {
					if (bgsp_arr[i].getBackgroundColor() == 0xE680D040) {
						int start = befCursorText.getSpanStart(bgsp_arr[i]);
						befCursorText.delete(start, befCursorText.length());
						break;
					}
				}
			}
		}
	}

	/*
	 * E-mail: only the text from "@" on is diagnosed.
	 */
	public class Email4PDSwitch implements PDSwitch.OnDiagnoseListener {
		final static String CLASS_NAME = "Email4PDSwitch";
		final static char AT = '@';

		/**
		 * Same rules as the URL listener: a letter or digit before the cursor with no pending word
		 * declines prediction, and the length limit is 5, or 6 for delete and enter.
		 */
		public boolean judge(SpannableStringBuilder befCursorText, int keyType) {
			if (mPasteCandString == null && befCursorText.length() > 0) {
				char lastCh = befCursorText.charAt(befCursorText.length() - 1);
				if (Character.isLetter(lastCh) || Character.isDigit(lastCh))
					return false;
			}

			int maxLenToDoPD = MaxLenToDoPD;
			switch (keyType) {
				case 103: // delete
					maxLenToDoPD += 1;
					break;
				case 105: // enter
					if (mPasteCandString != null)
						return true;
					maxLenToDoPD += 1;
					break;
			}
			return (befCursorText.length() < (maxLenToDoPD));
		}
		
		public void noiseFilter(SpannableStringBuilder befCursorText) {
			// Keeps text from the '@' on, '@' included, e.g. "joe@ex" becomes "@ex"; with no '@'
			// everything is removed, so judge sees empty text.
			int pos = befCursorText.toString().indexOf(AT);
			if (pos != -1)
				befCursorText.delete(0, pos);
			else
				befCursorText.delete(0, befCursorText.length());
			
			//Remove the highlight SpannableString which means auto-complete.
			if(befCursorText.length() > 0) {
				// As in the URL filter, drops the auto-completed tail so only typed text is
				// judged.
				BackgroundColorSpan[] bgsp_arr = befCursorText.getSpans(0, befCursorText.length(), BackgroundColorSpan.class);
				for (int i = 0; i < bgsp_arr.length; i++) {
					if (bgsp_arr[i].getBackgroundColor() == 0xE680D040) {
						int start = befCursorText.getSpanStart(bgsp_arr[i]);
						befCursorText.delete(start, befCursorText.length());
						break;
					}
				}
			}
		}
	}
}
