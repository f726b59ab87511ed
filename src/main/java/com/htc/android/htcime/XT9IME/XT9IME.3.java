package com.htc.android.htcime.XT9IME;
import android.os.SystemClock;
import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;

import melbelio.ime.Static;

public class XT9IME implements IHTCIM {
	HTCIMData mIMData = new HTCIMData();
	HTCIMEService mHTCIMM = null;
	HTCIMMData mHTCIMMData = null;
	InputConnection mInputConnection = null;

	protected NativeInfo mNativeInfo;
	protected HTCIMEInfo mHTCIMEInfo;
	
	protected int candidate_count;
	protected String mPasteCandString;
	protected String mDummyString;
	protected boolean mWCLDisplay;
	protected boolean mWCLSelChange;

	public enum WCLSELECTION {
		WORDS,
		DROP_DOWN_BUTTON,
		ADD_WORD_BUTTON,
		CLOSE_BUTTON,
		WCL_ADDWORD_BTN
	}
	protected WCLSELECTION mWCLSELECTION;
	
	private int mMultiTapInputSequIndex;
	
	protected int[] CMQW_KDBMAP;
	
	
	/**
	 * Returns the engine's candidate count. On the first round the exact word is pasted inline.
	 * Later rounds repaste it, rebuild the list and pick a suggestion. A count of zero or less
	 * removes the inline text and clears the list.
	 */
	int buildWCL_QW(InputConnection InputConnection) throws AndroidException
	{
		int ret=nativeGetCandCount();
		
		if(ret>0)
		{
			if(mPasteCandString==null)
			{
				mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
				mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos;
				mHTCIMEInfo.idxWCLActived = mNativeInfo.exactWordPos;
				mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
				
				mPasteCandString = nativeGetSubstituteString(mNativeInfo.exactWordPos);
				
				if(mPasteCandString==null)
				{
					mPasteCandString = nativeGetCandString(mNativeInfo.exactWordPos);
				}
				insertInlineString(InputConnection, mPasteCandString, true);
			}
			else
			{
				// The previous list is kept only when it has a '|', i.e. more than one candidate,
				// so a one-word list never replaces an older full list.
				if(mHTCIMEInfo.selectionList != null && mHTCIMEInfo.selectionList.indexOf('|') != -1)
				{
					mHTCIMEInfo.prev_selectionList = mHTCIMEInfo.selectionList;
				}
				
				String orgPasteCandString = mPasteCandString;
				mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
				mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
				if(mPasteCandString==null)
				{
					mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
				}
				else
				{
					// A substitute replaced the word that was pasted, so the pasted word is saved
					// first and can be brought back.
					mHTCIMEInfo.autoSubstitute.save(orgPasteCandString);
				}
				nonWordNoSuggestionVibrate(ret,mPasteCandString);
				if (mHTCIMEInfo.autoSubstitute.isActive()) {
					replaceInlineString(InputConnection, mDummyString, mPasteCandString,true);
				}
				
				// The new list is stored in selectionList and handed to Static in one step, so
				// both always hold the same string.
				Static.setWCL(mHTCIMEInfo.selectionList = nativeGetWCLString());
				mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();

				mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, -1, 0);
				mWCLDisplay = true;
				mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.famousWordRule.getQWSuggestion(mNativeInfo);
				mHTCIMEInfo.idxWCLActived = mHTCIMEInfo.idxIMEAdvised;
				mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);
			}
		}
		else
		{
			if(mPasteCandString!=null)
			{
				replaceInlineString(InputConnection,mDummyString, "",true);
				mPasteCandString = null;
			}
			mPasteCandString = null;
			clearWCL();
		}
		// Runs on every path, so after any rebuild the focus is back on the words, never on a
		// button.
		mWCLSELECTION = WCLSELECTION.WORDS;
		
		return ret;
	}
	

	
	/**
	 * Builds the list from the editor's completions, skipping those with null text. For the texts
	 * "a", null, "b" the list is "a|b" and the count is 2.
	 */
	@Override
	public void buildWCL_AutoCompleteText(CompletionInfo[] completions) {
		if (!mHTCIMMData.mIsIMFAutoCompletion) {
			Log.e("Eric_J","[buildWCL_AutoCompleteText] Received IMF AutoCompletion message, but not allowed in current scenario!");
			return;
		}
		if (completions == null) {
			clearWCL();
		} else {
	        int valid_completions_count = 0;
			String stringWCL = new String();

			for (int i = 0; i < completions.length; i++) {
	        	CompletionInfo ci = completions[i];
	            if (ci.getText() != null) {
	            	if(valid_completions_count!=0) stringWCL = stringWCL.concat("|");
	            	stringWCL = stringWCL.concat(ci.getText().toString());
	            	valid_completions_count++;
	            }
			}
			mHTCIMEInfo.selectionList = stringWCL;
			Static.clearWCL();

			if (valid_completions_count==0)
				clearWCL();
			else {
				candidate_count = valid_completions_count;
				// Holds only the non-null entries, in list order, so list position j maps to
				// IMFcompletions[j].
				mHTCIMEInfo.IMFcompletions = new CompletionInfo[candidate_count];
		        int j=0;
				for (int i = 0; i < completions.length; i++)
		            if (completions[i].getText() != null)
		            	mHTCIMEInfo.IMFcompletions[j++] = completions[i];

		        mHTCIMEInfo.isIMFAutoCompletion=true;
		        mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, 0, 0);
		        mHTCIMEInfo.idxWCLActived = 0;
		        mWCLDisplay = true;
		        mWCLSELECTION = WCLSELECTION.WORDS;
			}
		}
	}
	
	void clearWCL()
	{
		Static.clearWCL();
		
		mHTCIMM.setWCLText("", 0);
		mHTCIMEInfo.reset();
		candidate_count = 0;
		mWCLDisplay = false;
		mWCLSelChange = false;
		clearNonWordVibrateCount();
	}
	
	/**
	 * Same as clearWCL, plus a garbage collection request.
	 */
	void clearWCL_GC()
	{
		Static.clearWCL();
		
		mHTCIMM.setWCLText("", 0);
		mHTCIMEInfo.reset();
		candidate_count = 0;
		mWCLDisplay = false;
		mWCLSelChange = false;
		clearNonWordVibrateCount();
		System.gc();
		
	}
	
	void moveWCLWord(InputConnection InputConnection,boolean bMovePrevWord)
	{
		if(mWCLDisplay)
		{
			try {
				int index = mHTCIMEInfo.idxWCLActived;
				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION,2);

				int WCLMODE = mHTCIMM.mHTCIMMView.getWCLMode();
				// Mode 1 has no close or add-word button and mode 3 has no drop-down, so a focus
				// on a missing button falls back to the words. Mode 4 returns here and moves
				// nothing.
				switch(WCLMODE)
				{
					case 1:
						if(mWCLSELECTION==WCLSELECTION.CLOSE_BUTTON||mWCLSELECTION==WCLSELECTION.ADD_WORD_BUTTON)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
						}
						break;

					case 3:
						if(mWCLSELECTION==WCLSELECTION.DROP_DOWN_BUTTON)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
						}
						break;

					case 4:
						mWCLSELECTION=WCLSELECTION.WORDS;
						return;

					case 5:
						mWCLSELECTION=WCLSELECTION.WORDS;
						break;

					default:
						break;
				}

				switch (mWCLSELECTION) {
					case WORDS:
						if(bMovePrevWord)
						{
							// Moving back stops at index 0 instead of wrapping.
							if(index>0)
								index--;
						}
						else
						{
							index++;
							if(index>=mIMData.imSelectIdxLimit)
							{
								// past the last selectable word: stay on it and move the focus to a button
								index--;
								if (mHTCIMM.mHTCIMMView.getWCLMode()==1) {
									if(isNonWordNoSuggestion())
									{
										mWCLSELECTION=WCLSELECTION.WCL_ADDWORD_BTN;
										mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,true);
									}
									else
									{
										mWCLSELECTION=WCLSELECTION.DROP_DOWN_BUTTON;
										mHTCIMM.mHTCIMMView.setWCLButtonFocus(true,false,false,false);
									}
								}
								else
								{
									if(mHTCIMM.mHTCIMMView.getWCLMode()==3)
									{
										mWCLSELECTION=WCLSELECTION.ADD_WORD_BUTTON;
										mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,true,false,false);
									}
								}
							}
						}
						break;

					case DROP_DOWN_BUTTON:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
						}
						break;

					case ADD_WORD_BUTTON:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
						}
						else
						{
							mWCLSELECTION=WCLSELECTION.CLOSE_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,true,false);
						}
						break;

					case CLOSE_BUTTON:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.ADD_WORD_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,true,false,false);
						}
						break;

					case WCL_ADDWORD_BTN:
						if(bMovePrevWord)
						{
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
						}
						break;

					default:
						break;
				}

				// Also runs while a button has focus, so the inline word is pasted again even when
				// the index did not change.
				mHTCIMEInfo.idxWCLActived = index;
				mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
				mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);

				mPasteCandString = getCandString(mHTCIMEInfo.idxPastedCand);
				mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.SELECTION_SPAN);
				replaceInlineString(InputConnection,mPasteCandString,mPasteCandString,true);
				mWCLSelChange = true;
			} catch (AndroidException e) {
				e.printStackTrace();
			}			
		}
	}
	
	void moveWCLWord(InputConnection InputConnection,int idx)
	{
		if(mWCLDisplay)
		{
			// Ignored unless there are at least two candidates and idx is from 0 to
			// candidate_count, both ends included.
			if((candidate_count > 1) && (idx>=0) && (idx<=candidate_count))
			{
				mHTCIMEInfo.idxWCLActived = idx;
				mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;					
				mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);

				mWCLSELECTION=WCLSELECTION.WORDS;
				mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
				
				mPasteCandString = getCandString(mHTCIMEInfo.idxPastedCand);
				
				
				mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.SELECTION_SPAN);
				try {
					replaceInlineString(InputConnection,mPasteCandString,mPasteCandString,true);
				} catch (AndroidException e) {
					e.printStackTrace();
				}					
				mWCLSelChange = true;
			}
		}
	}
	
	
	void moveLineWCLWord(InputConnection InputConnection ,boolean bMoveUp)
	{
		if(mWCLDisplay)
		{
			// Line moves work only in WCL mode 3 or with the hardware keyboard.
			if((candidate_count > 1) && 
			(mHTCIMM.mHTCIMMView.getWCLMode() == 3 || mHTCIMMData.mbUseHWkeyboard))
			{
	
				mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION,2);
	
				if(mWCLSELECTION == WCLSELECTION.DROP_DOWN_BUTTON)
				{
					mWCLSELECTION=WCLSELECTION.WORDS;
				}
	
				try
				{

					if(mWCLSELECTION == WCLSELECTION.WORDS)
					{
						int tmp;
						if(bMoveUp)
						{
							tmp = mHTCIMM.getUpperLineIndex();
						}
						else
						{
							tmp = mHTCIMM.getLowerLineIndex();
						}
						// -1 is only logged. -2 moves the focus to the add-word button.
						if( tmp == -1 )
						{
							Log.e("XT9IME", "line index error!");
						} 
						else if(tmp == -2)
						{
							 mWCLSELECTION=WCLSELECTION.ADD_WORD_BUTTON;
							 mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,true,false,false);
						}
						else
						{
							mHTCIMEInfo.idxWCLActived = tmp;
							mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;					
							mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);
			
							mPasteCandString = getCandString(mHTCIMEInfo.idxPastedCand);
							mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.SELECTION_SPAN);	
							replaceInlineString(InputConnection,mPasteCandString,mPasteCandString,true);
							mWCLSelChange = true;
						}
						
					}
					else if(mWCLSELECTION == WCLSELECTION.ADD_WORD_BUTTON)
					{
					    if(bMoveUp)
					    {
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
					    }
					    else
					    {
							mWCLSELECTION=WCLSELECTION.CLOSE_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,true,false);
					    }
					}
					else if(mWCLSELECTION == WCLSELECTION.CLOSE_BUTTON)
					{
					    if(bMoveUp)
					    {
							mWCLSELECTION=WCLSELECTION.WORDS;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false,false);
					    }
					}

				}
				catch(AndroidException e)
				{
					e.printStackTrace();
				}
			}
		}		
	}

	// Removes the '<' and '>' markers around the word completion part
	public String pureCandStr(String CandString) {
		String retStr;
	    
		int iWordCompStart=CandString.indexOf('<');
		int iWordCompEnd=CandString.indexOf('>');
		
		if ( -1 != iWordCompStart && -1 != iWordCompEnd)
		{
			retStr = CandString.substring(0, iWordCompStart).toString() + CandString.substring(iWordCompStart+1, iWordCompEnd).toString();
		}
		else
		{
			retStr = CandString;
		}
	    
		return retStr;
	}
	
	/**
	 * Appends at the current fill index. The buffer must have room for the word, or getChars
	 * throws.
	 */
	public void addWordToUDBBuffer(String word) {
		if (enableOnFlyAddWord) {
			word.getChars(0, word.length(), mMultiTapInputSequ, mMultiTapInputSequIndex);
			mMultiTapInputSequIndex+=word.length();
		}
	}
	
	/**
	 * Does nothing while the buffer is empty. After handing it to the engine, the buffer counts as
	 * empty again.
	 */
	public void updateUDB() {
		if (enableOnFlyAddWord && (mMultiTapInputSequIndex!=0)) {
			nativeUDBAddWord(mMultiTapInputSequ,mMultiTapInputSequIndex);
			mMultiTapInputSequIndex=0;
		}
	}
	
	/**
	 * True for two or more characters with no completion part. With no markers the difference is
	 * -1 - -1 = 0. For "ab<cd>" it is 5 - 2 = 3, so that gives false.
	 */
	boolean isWantedWord(String word) {
		boolean retVal=false;
		if (word!=null && word.length()>=2) {
			int autoCmp_Start = word.indexOf('<');
			int autoCmp_End = word.indexOf('>');
			if (autoCmp_End-autoCmp_Start<=1) {
				retVal=true;
			}
		}
		return retVal;
	}
	
	boolean isSuggestionRejected() {
		return (mHTCIMEInfo.idxIMEAdvised != mHTCIMEInfo.idxWCLActived) ? true : false;
	}
	
	/**
	 * Returns the first index in [start, end) whose word, without its two markers, is at least as
	 * long as the exact word. For "ab|abc|ab<cd>" with exact word 0, start 1 and end 3, "abc" has
	 * length 3 >= 2, so it returns 1. If none matches it returns start. A null list, end 0 or too
	 * few words give def_value.
	 */
	int firstWantedWord(String word_lst, int start, int end, int def_value) {
		if ((word_lst!=null) && (end!=0)) {
			// The limit end + 1 leaves everything after word end unsplit in the last element.
			String[] words= word_lst.split("\\|",end+1);
			if (words.length > start) {
				for (int i=start;i<end;i++) {
					int autoCmp_Start	= words[i].indexOf('<');
					int autoCmp_End		= words[i].indexOf('>');
					int word_len;
					if(autoCmp_Start != -1 && autoCmp_End != -1){
					    word_len = words[i].length()-2;
					}else{
					    word_len = words[i].length(); 
					}
					
					if (word_len >= words[mNativeInfo.exactWordPos].length()) {
						def_value = i;
						return def_value;
					}
				}
				def_value = start;
			}
		}
		return def_value;
	}

	void doNormalKey(int keyCode){
    		mHTCIMM.sendSimKeyEvent(keyCode);
    }
    
    void doNormalKeyCap(View view, Editable content, int keyCode, KeyEvent event){
    	// CHARACTERS capitalization makes the listener insert upper-case letters, and autotext is
    	// off.
    	KeyListener im = (KeyListener) QwertyKeyListener.getInstance(false, TextKeyListener.Capitalize.CHARACTERS);
    	im.onKeyDown(view, content, keyCode, event);
    }
	
	/**
	 * sip_state 0 reads CMQW_KDBMAP and any other value reads PHKD_KDBMAP, e.g. PHKD_KDBMAP[1] is
	 * 0 and [14] is KEYCODE_DEL. key_index must be within the chosen table.
	 */
	int mapXT9KeyIndexToKeyCode(int sip_state, int key_index)
	{
        int ret;
	        
        if (sip_state==0){
	    ret = CMQW_KDBMAP[key_index];
        }
        else{
	    ret = PHKD_KDBMAP[key_index];
        }
	    
        return ret;
	}

	public boolean HandleXT9Key(InputConnection InputConnection1, int keyIndex, KeyEvent event, int sip_state) throws AndroidException {
		boolean bRet = true;
		int real_handle_key;
		real_handle_key = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
		// -1 marks a position with no key, which is consumed without effect. The method always
		// returns true.
		if(-1 == real_handle_key) return bRet;
		
		switch (real_handle_key) {
		case KeyEvent.KEYCODE_SPACE:
			if (mPasteCandString != null) {
				// Commits the candidate with a trailing space. passUpdateSelection is set before
				// the list is cleared.
				replaceInlineString(InputConnection1,mPasteCandString,mPasteCandString+" ",false);

				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
				clearWCL();
			}
			else if(mInputConnection!=null) {
				// The batch edit makes the deletion and the inserted ". " reach the editor as one
				// change.
				mInputConnection.beginBatchEdit();
				if (doubleSpaceForPreiod(mInputConnection)) {
					Static.deleteSurroundingText(1,0);
					showInlineContent(mInputConnection, ". ",true);
				}
				else {
					showInlineContent(mInputConnection, " ",true);
				}
				mInputConnection.endBatchEdit();
			}
			// Recorded whether or not a candidate was committed.
			mLastSpaceTime = SystemClock.uptimeMillis();
			break;
			
		case KeyEvent.KEYCODE_ENTER:

			// The first Enter only confirms the pending word. Enter is sent only when no word is
			// pending.
			if (mPasteCandString != null) {
				replaceInlineString(InputConnection1,mPasteCandString,mPasteCandString,false);
				mIMData.passUpdateSelection = true;
				mPasteCandString = null;
				nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
				
				clearWCL();
			}
			else {
				doNormalKey(KeyEvent.KEYCODE_ENTER);
			}
			break;
				
		case KeyEvent.KEYCODE_DEL:
			if (mPasteCandString != null) {
				String sTemp = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);

				// With a substitute active, DEL first undoes the substitution and keeps the typed
				// word. Only without one does it drop a symbol and rebuild.
				if(sTemp != null)
				{
					nativeDisableSubstituteString(mHTCIMEInfo.idxPastedCand);
					mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					replaceInlineString(InputConnection1,mPasteCandString,mPasteCandString,true);
				}
				else
				{
					mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
					nativeClearOneSymb();
					candidate_count = buildWCL(InputConnection1);
				}
			} else {
				doNormalKey(KeyEvent.KEYCODE_DEL);
			}
			break;
				
		default:
			// A word the user chose in the list is locked before the next key, so the engine keeps
			// it.
			if(mWCLSelChange&&mWCLDisplay)
			{
				nativeLockWord(mHTCIMEInfo.idxWCLActived);
				mWCLSelChange = false;
			}
			
			nativeProcessKey(real_handle_key);
			candidate_count = buildWCL(InputConnection1);
			break;
		}
		return bRet;
	}
	
	public boolean handleSendKeyMsgKeyDown(InputConnection inputContext, int keyIndex, KeyEvent event, int sip_state) throws AndroidException {
		int RealKey;
		RealKey = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
		
		// Commits a digit or symbol for the mapped key. Values with no case, including -1 and
		// SPACE, commit nothing. Always returns true.
		if (sip_state == 1)
		{
			switch (RealKey)
      		{	
				case 0:
					mHTCIMM.commitText("1", 1);
					break;
				
	      		case 1: 
					mHTCIMM.commitText("2", 1);
					break;
	     
	      		case 2: 
					mHTCIMM.commitText("3", 1);
					break;

				case 4:
				    mHTCIMM.commitText("4", 1);
					break;
				
	      		case 5:
					mHTCIMM.commitText("5", 1);
					break;

				case 6:
			 	    mHTCIMM.commitText("6", 1);
					break;

				case 8:
				    mHTCIMM.commitText("7", 1);
					break;

				case 9:
				    mHTCIMM.commitText("8", 1);
					break;

				case 10:
				    mHTCIMM.commitText("9", 1);
					break;
					
				case KeyEvent.KEYCODE_ENTER:
					doNormalKey(KeyEvent.KEYCODE_ENTER);
				break;
					
				case KeyEvent.KEYCODE_DEL:
					doNormalKey(KeyEvent.KEYCODE_DEL);
				break;

				default:
				break;
			}
		}
		else if (sip_state == 0)
		{
			switch (RealKey)
      		{	
				case 0:
					mHTCIMM.commitText("!", 1);
					break;
				
	      		case 1: 
					mHTCIMM.commitText("1", 1);
					break;
	     
	      		case 2: 
					mHTCIMM.commitText("2", 1);
					break;

				case 3:
				    mHTCIMM.commitText("3", 1);
					break;
				
	      		case 4:
					mHTCIMM.commitText("+", 1);
					break;

				case 5:
			 	    mHTCIMM.commitText("?", 1);
					break;

				case 6:
				    mHTCIMM.commitText("4", 1);
					break;

				case 7:
				    mHTCIMM.commitText("5", 1);
					break;

				case 8:
				    mHTCIMM.commitText("6", 1);
					break;
					
				case 9:
				    mHTCIMM.commitText("-", 1);
					break;
					
				case 10:
				    mHTCIMM.commitText("@", 1);
					break;
					
				case 11:
				    mHTCIMM.commitText("7", 1);
					break;

				case 12:
				    mHTCIMM.commitText("8", 1);
					break;

				case 13:
				    mHTCIMM.commitText("9", 1);
					break;
					
				case KeyEvent.KEYCODE_ENTER:
					doNormalKey(KeyEvent.KEYCODE_ENTER);
				break;
					
				case KeyEvent.KEYCODE_DEL:
					doNormalKey(KeyEvent.KEYCODE_DEL);
				break;

				default:
				break;
			}
		}

		return true;
	}

	
	// phone keypad key index -> XT9 key index, or DEL / SPACE / ENTER key code
	protected static final int[] PHKD_KDBMAP = {
		-1, 0, 1, 2,
		-1, -1, 3, 4, 5,		
		-1, -1, 6, 7, 8, KeyEvent.KEYCODE_DEL,
		-1, -1, -1, KeyEvent.KEYCODE_SPACE,	
		-1, -1, KeyEvent.KEYCODE_ENTER	
	};
	
	/**
	 * Static, so the last space time is shared by all instances.
	 */
	protected static long mLastSpaceTime=0;
	
	private boolean enableOnFlyAddWord;
	private char mMultiTapInputSequ[];
}
