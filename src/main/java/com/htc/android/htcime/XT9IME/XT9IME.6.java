package com.htc.android.htcime.XT9IME;
import android.os.DeadObjectException;
import android.os.SystemClock;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.XT9IME.util.XT9GCHandler;
import com.htc.android.htcime.util.SIPUtils;

import melbelio.ime.Static;

public class XT9IME  implements IHTCIM{
	
	/**
	 * Touch coordinates of a key tap, passed to the engine with the database index.
	 */
	protected class Position {
		public int x, y;
		
		public Position(int pos_x, int pos_y) {
			x = pos_x;
			y = pos_y;
		}
	}
	
	public static final CharSequence[] Xt9QWL1Text;
	public static final CharSequence[] GER_Xt9QWL1Text;
	
	public static final CharSequence[] Xt9QWL2TextLower;
	public static final CharSequence[] Xt9QWL2TextUpper;
	
	public static final CharSequence[] RUS_Xt9QWL2TextLower;
	public static final CharSequence[] RUS_Xt9QWL2TextUpper;

	public static final CharSequence[] FRA_Xt9QWL2TextLower;
	public static final CharSequence[] FRA_Xt9QWL2TextUpper;
	
	public static final CharSequence[] GER_Xt9QWL2TextLower;
	public static final CharSequence[] GER_Xt9QWL2TextUpper;
																
	public static final CharSequence[] GRE_Xt9QWL2TextLower;
	public static final CharSequence[] GRE_Xt9QWL2TextUpper;
	
	public static final CharSequence[] ENG_61KEYS_Xt9QWL2TextLower;
	public static final CharSequence[] ENG_61KEYS_Xt9QWL2TextUpper;
	
	HTCIMData mIMData = new HTCIMData();
	HTCIMEService mHTCIMM = null;
	HTCIMMData mHTCIMMData = null;
	InputConnection mInputConnection = null;
	
	protected NativeInfo mNativeInfo;
	protected HTCIMEInfo mHTCIMEInfo;
	protected int mMode;
    protected String mPasteCandString;
    protected String mDummyString;
    protected int candidate_count;
    protected boolean mNonwordDelFlag;
    protected boolean mQW_DsblPd_Word;
    
    protected static long mLastSpaceTime = 0;
    
    protected int mShiftState;
    boolean disableKeyEnlarge;
    
    // 100..105 are key actions, the rest index the key database
    public static final int[] QW_KEYMAP_WWE = { 	101, 101, 101, 101, 101,
    												101, 101, 101, 101, 101,
    												101, 101, 101, 101, 101,
    												101, 101, 101, 101, 100,
    												101, 101, 101, 101, 101,
    												101, 101, 103, 100, 100,
    												102, 104, 102, 100, 105,
    												102, 102, 102, 102};
    
    /**
     * Maps a key index to the engine's key database: 0..25 are database indexes passed to
     * nativeProcessTap, 102..105 are the same actions as in the key map, and -1 keys are ignored
     * by the prediction path. Both WWE tables have 39 entries, so keyIndex must stay below 39 when
     * they are active.
     */
    public static final int[] QW_KDBMAP_WWE = { 	0, 1, 2, 3, 4,
													5, 6, 7, 8, 9,
													10, 11, 12, 13, 14,
													15, 16, 17, 18, -1,
													19, 20, 21, 22, 23,
													24, 25, 103, -1, -1,
													102, 104, 102, -1, 105,
													-1, -1, -1, -1};
	
    public static CharSequence[] QWERTY_Text_Lower = null;
    public static CharSequence[] QWERTY_Text_Upper = null;
    public static CharSequence[] QWERTY_LP_Text = null;
    
    public static CharSequence[] L_QWERTY_Text_Lower = null;
    public static CharSequence[] L_QWERTY_Text_Upper = null;
    public static CharSequence[] L_QWERTY_LP_Text = null;
    protected int[] QW_KEYMAP;
    protected int[] QW_KDBMAP;
    
    private void onLanguageChange(int language) {
    	// Only the 1049 case replaces the key and database maps; every other language keeps the
    	// map chosen here from sModelID.
    	QW_KEYMAP = (HTCIMMData.sModelID!=9)?QW_KEYMAP_WWE:QW_KEYMAP_WWE_61KEYS;
		QW_KDBMAP = QW_KDBMAP_WWE;
		switch(language) {
			case 1040:
			case 3082:
				// These tables are static, so a language change affects every instance.
				QWERTY_Text_Lower		= Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1049:
				QW_KEYMAP = QW_KEYMAP_RUS;
				QW_KDBMAP = QW_KDBMAP_RUS;
				QWERTY_Text_Lower	= RUS_Xt9QWL2TextLower;
				QWERTY_Text_Upper	= RUS_Xt9QWL2TextUpper;
				QWERTY_LP_Text		= Xt9QWL1Text;
				L_QWERTY_Text_Lower		= RUS_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= RUS_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1036:
				// In this case the portrait tables can switch to the German ones while the
				// landscape tables stay French.
				QWERTY_Text_Lower		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextLower :FRA_Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextUpper :FRA_Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= FRA_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= FRA_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1032:
				QWERTY_Text_Lower		= GRE_Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= GRE_Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= GRE_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= GRE_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			case 1031:
				QWERTY_Text_Lower		= GER_Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= GER_Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= GER_Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= GER_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= GER_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= GER_Xt9QWL1Text;
				break;
			case 1033:
				QWERTY_Text_Lower		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextLower :Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= SIPUtils.isOrangeSwissBuild()? GER_Xt9QWL2TextUpper :Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	// Only this case and the default key map react to sModelID 9; other languages keep
		    	// the standard landscape tables.
		    	L_QWERTY_Text_Lower		= (HTCIMMData.sModelID != 9)?Xt9QWL2TextLower:ENG_61KEYS_Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= (HTCIMMData.sModelID != 9)?Xt9QWL2TextUpper:ENG_61KEYS_Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
			default:
				QWERTY_Text_Lower		= Xt9QWL2TextLower;
		    	QWERTY_Text_Upper		= Xt9QWL2TextUpper;
		    	QWERTY_LP_Text			= Xt9QWL1Text;
		    	L_QWERTY_Text_Lower		= Xt9QWL2TextLower;
				L_QWERTY_Text_Upper		= Xt9QWL2TextUpper;
				L_QWERTY_LP_Text		= Xt9QWL1Text;
				break;
		}
    }
    
	public char convertAlphaKeyCode2Unicode(int keycode, boolean CapOn) {
		// key codes 29..54 are A..Z
		if ((keycode >= 29) && (keycode <= 54)) {
			// For example, 29 gives 'a' or 'A' and 54 gives 'z' or 'Z'; any other code returns
			// 0xFFFF.
			if (CapOn) return (char)((keycode-29) + 'A'); 
			else return (char)((keycode-29) + 'a');
		}
		else return (char)0xFFFF;			
	}
	
	/**
	 * landScape is not used, and keyIndex is not range-checked.
	 */
	protected int mapQWERTYKdbIndex(int keyIndex, boolean landScape) {
		int ret = QW_KDBMAP[keyIndex];
		return ret;
	}
	
	public boolean 
	handleQWERTYKey(InputConnection InputConnection, int keyIndex, Position pos, 
			final KeyEvent event, boolean landScape
		   ) throws AndroidException {
		
		boolean bHandle = false;
		// In mode 1, keys go to the prediction path while a word is inline, while mQW_DsblPd_Word
		// is set, or when startPrediction accepts the event. Returns false only in mode 1 with a
		// null connection; other modes call the direct path even then.
		if ( 1 == mMode ) {
			if (   (null == InputConnection)
			   ) 
			{ 
				// nothing to do without a connection
			} else if ( (null != mPasteCandString) 
				    || (mQW_DsblPd_Word)
					|| (Static.startPrediction(event))
				  )
			{		
				// if previous non-word, or currently non-word
				bHandle = handleQWERTYKey_Regn(InputConnection, keyIndex, pos, event, landScape);
				
			} else {
				bHandle = handleQWERTYKey_Dscr(InputConnection, keyIndex, event, landScape);
			}
		} else { 
			bHandle = handleQWERTYKey_Dscr(InputConnection, keyIndex, event, landScape);
		}
	
		return bHandle;
	}
	
	
	/**
	 * @return always true
	 */
	public boolean handleQWERTYKey_Dscr( InputConnection InputConnection, int keyIndex, final KeyEvent event, 
					final boolean landScape ) {    	
	
		char ch = 0; 
		int real_handle_key = QW_KEYMAP[keyIndex];
		
		switch (real_handle_key) {
		case 101: {
			try {   				
			mHTCIMMData.touchDown_doLagAlert = true;
				
			if (mShiftState == 1) // 1 selects lowercase
				if(landScape)
					ch = L_QWERTY_Text_Lower[keyIndex].charAt(0);
				else	
					ch = QWERTY_Text_Lower[keyIndex].charAt(0);
			else
				if(landScape)
					ch = L_QWERTY_Text_Upper[keyIndex].charAt(0);
				else
					ch = QWERTY_Text_Upper[keyIndex].charAt(0);
			this.replaceInlineString(InputConnection, "", String.valueOf(ch), false);
			
			if (mHTCIMMData.mInputMethodType == 3) {

			} else if (mHTCIMMData.mInputMethodType == 2) {
				
			}
			} catch (AndroidException e) {
	             e.printStackTrace();
			}
		} break;
		case 102: {
			try {
			
			// This key type always takes the lowercase text, ignoring mShiftState.
			if (landScape) ch = L_QWERTY_Text_Lower[keyIndex].charAt(0);
			else
			ch = QWERTY_Text_Lower[keyIndex].charAt(0);
			this.replaceInlineString(InputConnection, "", String.valueOf(ch), false);
			
			} catch (AndroidException e) {
	             e.printStackTrace();
			}
		} break;
		case 103: {
			mHTCIMMData.touchDown_doLagAlert = true;
			doNormalKey(67);  // KEYCODE_DEL
		} break;
		case 105: {
			if (mHTCIMEInfo.isIMFAutoCompletion) {
				mHTCIMM.getCurrentInputConnection();
				// Commits the completion at the highlighted list index.
				Static.commitCompletion(mHTCIMEInfo.IMFcompletions[mHTCIMEInfo.idxWCLActived]);
				clearWCL_GC();
			} else {
				doNormalKey(66);  // KEYCODE_ENTER
			} 
		} break;

		case 104: {
			mHTCIMMData.touchDown_doLagAlert = true;
			try {
                if (this.mInputConnection != null) {
                    this.mInputConnection.beginBatchEdit();
                    
                // Runs before mLastSpaceTime is updated, so the check sees the time of the
                // previous space; the batch edit makes the delete and the ". " insert one edit.
                if (doubleSpaceForPreiod(this.mInputConnection)) {
                    Static.deleteSurroundingText(1, 0);
                    this.showInlineContent(this.mInputConnection, ". ", true);
                } else {
                	this.replaceInlineString(InputConnection, "", " ", false);
                }
                this.mInputConnection.endBatchEdit();
				}
				// Updated even when there is no connection and nothing was typed.
				mLastSpaceTime = SystemClock.uptimeMillis();
            } catch (DeadObjectException e) {
            } catch (AndroidException e) {}
		} break;
		}

		return true;
	}
	

	/**
	 * @return always true
	 */
	public boolean handleQWERTYKey_Regn( InputConnection InputConnection, int keyIndex, Position pos, final KeyEvent event, 
					final boolean landScape ) {
		
		try {
		int real_handle_key = this.mapQWERTYKdbIndex(keyIndex, landScape);
		switch (real_handle_key) {
		case 103: {
			disableKeyEnlarge = true;
			mNonwordDelFlag = true;               
			mHTCIMMData.touchDown_doLagAlert = true;

			if (null != mPasteCandString) {
				// sTemp only tests whether an auto-substitution is shown for the pasted candidate;
				// it is then reused to hold the text currently on screen so that text can be
				// replaced by the plain candidate.
				String sTemp = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
				if (sTemp != null) {
					mHTCIMEInfo.autoSubstitute.clear();
					sTemp = mPasteCandString;
					nativeDisableSubstituteString(mHTCIMEInfo.idxPastedCand);
					mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					replaceInlineString(InputConnection, sTemp, mPasteCandString, true);
				} else { // if-else = null != sTemp
					mNativeInfo.selLstModeByEWLen(true);
					mNativeInfo.spellCheckModeByEWLen(true);
					mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
					// True only when the inline word has at least 2 characters, so "cat" becomes
					// "ca" and the candidate list is rebuilt; a 1-character word takes the else
					// branch.
					if (mPasteCandString.length() - 1 >= 1) {
						mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
						mPasteCandString = mPasteCandString.substring(0, mPasteCandString.length() - 1);
						replaceInlineString(InputConnection, mDummyString, mPasteCandString, true);
						nativeClearOneSymb();
						candidate_count = buildWCL_QW(InputConnection);
					} else { // the last character was erased
						nativeClearOneSymb();
						candidate_count = nativeGetCandCount();
						if (candidate_count > 0) {
							mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
							mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos;
							mHTCIMEInfo.idxWCLActived = -1;
							mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;

							// The word is now empty but mPasteCandString stays non-null while the
							// engine still has candidates, so the next key continues the same
							// word.
							mPasteCandString = mPasteCandString.substring(0, mPasteCandString.length() - 1);
							replaceInlineString(InputConnection, mPasteCandString, mPasteCandString, true);
						} else {
							// No candidates are left, so the inline text is removed and setting
							// null leaves the word state.
							replaceInlineString(InputConnection, mPasteCandString, "", true);
							mPasteCandString = null;
                        } // if-else candidate_count
						clearWCL();
					} // if-else = mPasteCandString.length() - 1 >= 1
				} // if-else = null != sTemp
			} else{
				// reselect the word accepted before the last space
				String[] saved_words = mHTCIMEInfo.reselectAD.rollBack();
				if (saved_words != null){
			    	String exactedWord = saved_words[0];
					String suggestWord = saved_words[1];
					InputConnection ic = mHTCIMM.getCurrentInputConnection();
					if (ic == null) {
						Log.e("XT9IME_Dbg", "[handleQWERTYKey_Regn] InputConnection is null!");
						// Without a connection the delete is dropped and the saved words are not
						// restored.
						break;
					}
				    ic.beginBatchEdit();
	                Static.deleteSurroundingText(suggestWord.length()+1, 0);
	        	    mPasteCandString = exactedWord;
	        	    replaceInlineString(InputConnection, mDummyString, mPasteCandString, true);
					ic.endBatchEdit();
					nativeReselectWord(exactedWord.toCharArray(), exactedWord.length());
					candidate_count = buildWCL_QW(InputConnection);
				} else {
					doNormalKey(67);
				}	
			} // end if-else = null != mPasteCandString
			break;
		}
		case 102: {
			if (mQW_DsblPd_Word) mQW_DsblPd_Word = false;
			CharSequence symb;
			// Symbol keys always use the lowercase table whatever the shift state.
			if (landScape)
				symb = L_QWERTY_Text_Lower[keyIndex];
			else
				symb = QWERTY_Text_Lower[keyIndex];
			if (null != mPasteCandString) {
				// A symbol key ends the word: the chosen candidate is committed with the symbol
				// appended and the engine is cleared.
				if (mPasteCandString.length() >= 1 && false == isSuggestionRejected()) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if (mPasteCandString == null) {
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					}
				}
				replaceInlineString(InputConnection, mPasteCandString, mPasteCandString + symb, false);
				mPasteCandString = null;
				nativeClearAllSymb();
				clearWCL();
			} else {
				replaceInlineString(InputConnection, "", symb.toString(), false);
			}
			break;
		}
		case 104: {
			mHTCIMMData.touchDown_doLagAlert = true;
			if (mQW_DsblPd_Word) mQW_DsblPd_Word = false;
			if (null != mPasteCandString) {
				// The accepted word is saved for a later delete to reselect only when the
				// highlighted candidate is the advised one; if that candidate is the exact typed
				// word, it is handed to AutoAddExactedWord instead.
				if (mHTCIMEInfo.idxWCLActived == mHTCIMEInfo.idxIMEAdvised) {
					if (mHTCIMEInfo.idxWCLActived != mNativeInfo.exactWordPos) {
						mHTCIMEInfo.reselectAD.save(nativeGetCandString(mNativeInfo.exactWordPos),
												    nativeGetCandString(mHTCIMEInfo.idxIMEAdvised));
					} else {
						mHTCIMEInfo.reselectAD.AutoAddExactedWord();
					}
				}
				
				if (mPasteCandString.length() >= 1 && false == isSuggestionRejected()) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if (mPasteCandString == null) {
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					}
				}
				String sBeforeEx = mPasteCandString;
				String sEx = mPasteCandString + " ";
				// When spaceAccept refuses, nothing is written, but the word state below is still
				// cleared.
				if (Static.spaceAccept()) {
					replaceInlineString(InputConnection, sBeforeEx, sEx, false);
				}

				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeClearAllSymb(); // clear symbols for the next word
				clearWCL();
				XT9GCHandler.requestGC();
			} else if(mInputConnection != null){
	            this.mInputConnection.beginBatchEdit();
	            if (doubleSpaceForPreiod(this.mInputConnection)) {
	                Static.deleteSurroundingText(1, 0);
	                this.showInlineContent(this.mInputConnection, ". ", true);
	            }else{
	            	this.replaceInlineString(InputConnection, "", " ", false);
	            }
	            this.mInputConnection.endBatchEdit();
			}
			// Updated on every space, including when no connection was available.
			mLastSpaceTime = SystemClock.uptimeMillis();
			break;
		}
		case 105: {
			if (mQW_DsblPd_Word) mQW_DsblPd_Word = false;

			if (null != mPasteCandString) {
				// Enter commits the advised candidate, or its substitute, unless the suggestion
				// was rejected; a newline is sent only when no word is in progress.
				if (mPasteCandString.length() >= 1 && false == isSuggestionRejected()) {
					mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
					mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
					if (mPasteCandString == null) {
						mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					}
				}
				replaceInlineString(InputConnection, mPasteCandString, mPasteCandString, false);
				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeClearAllSymb(); // clear symbols for the next word
				clearWCL();
				XT9GCHandler.requestGC();
			}else{
				doNormalKey(66);
			} // end if-else = null != mPasteCandString
			break;
		}
		default: 
			if (-1 != real_handle_key) {
				mHTCIMMData.touchDown_doLagAlert = true;
				mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
				// Taken whenever imEditWordLen is 0 or more and the post-prediction test flag is
				// off; the engine then both records the tap and searches.
				if (!HTCIMMData.InternalTest_PostPrediction && mIMData.imEditWordLen + 1 >= 1) {
					CharSequence keyText;
					if (mShiftState == 1) // 1 selects lowercase
					{
						if(landScape)
							keyText = L_QWERTY_Text_Lower[keyIndex];
						else
							keyText = QWERTY_Text_Lower[keyIndex];
					}
					else
					{
						if(landScape)
							keyText = L_QWERTY_Text_Upper[keyIndex];
						else
							keyText = QWERTY_Text_Upper[keyIndex];
					}
					mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
					if (mPasteCandString == null) { // Exact word do NOT exist
						mPasteCandString = keyText.toString();
					} else {
						mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack(mPasteCandString).concat(keyText.toString());
					}
					replaceInlineString(mHTCIMM.getCurrentInputConnection(), mDummyString, mPasteCandString, true);

					mNativeInfo.selLstModeByEWLen(false);
					mNativeInfo.spellCheckModeByEWLen(false);
					// Receives the database index, not the key index; pos must be non-null on this
					// path.
					nativeProcessTap(real_handle_key, pos.x, pos.y);
					candidate_count = buildWCL_QW(InputConnection);

				} else if (!mQW_DsblPd_Word) { // regular word state
					CharSequence keyText;
					if (mShiftState == 1) // 1 selects lowercase
						if(landScape)
							keyText = L_QWERTY_Text_Lower[keyIndex];
						else
							keyText = QWERTY_Text_Lower[keyIndex];
					else
						if(landScape)
							keyText = L_QWERTY_Text_Upper[keyIndex];
						else
							keyText = QWERTY_Text_Upper[keyIndex];
					if (mPasteCandString == null) {
						mPasteCandString = keyText.toString();
					} else {
						mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack(mPasteCandString).concat(keyText.toString());
					}
					replaceInlineString(mHTCIMM.getCurrentInputConnection(), mDummyString, mPasteCandString, true);

					// This state shows the typed text inline without building a candidate list.
					nativeProcessTapOnly(real_handle_key, pos.x, pos.y); // just add a key edit, do NOT search
				} else {
					CharSequence keyText;
					if (mShiftState == 1) // 1 selects lowercase
						if(landScape)
							keyText = L_QWERTY_Text_Lower[keyIndex];
						else
							keyText = QWERTY_Text_Lower[keyIndex];
					else
						if(landScape)
							keyText = L_QWERTY_Text_Upper[keyIndex];
						else
							keyText = QWERTY_Text_Upper[keyIndex];
					// In the no-prediction word state the key is inserted as plain text and no
					// word is composed.
					replaceInlineString(InputConnection,"",keyText.toString(), false);
					
				}

			} // end if -1 != real_handle_key
			break;
		} // end switch
		
		} catch(AndroidException e) {

		}
		
		return true;
	}
	
}
