package com.htc.android.htcime.XT9IME;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.DeadObjectException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.util.SIPUtils;

import melbelio.ime.Static;

public class XT9IME implements IHTCIM {

	protected NativeInfo mNativeInfo;
	protected HTCIMEInfo mHTCIMEInfo;
	protected int candidate_count;
	protected int mMode;
	protected String mPasteCandString;
	protected String mDummyString;
	protected boolean mQW_DsblPd_Word;
	protected final Position DummyPos;
	
	public boolean handleQWERTYKey_RegnPD(InputConnection InputConnection, int keyIndex, Position pos,
	                                        KeyEvent event, boolean landScape) throws AndroidException {
		if (!mQW_DsblPd_Word) {

			int key_type = QW_KEYMAP[keyIndex];

			switch(key_type)
			{
			    case 101: {
			    	    mNativeInfo.selLstModeByEWLen(false);
				    mNativeInfo.spellCheckModeByEWLen(false);			
				    candidate_count = nativeBuildCandList();
		    		    // This overwrites the count from nativeBuildCandList with the count of the
		    		    // built word list.
		    		    candidate_count = buildWCL_QW(InputConnection);				    	
			    } 
			    break;
			}
		}
		
		// Always reports the key as handled.
		return true;
	}

	public boolean handleQWERTYKeyLongPress(InputConnection InputConnection, int keyIndex, KeyEvent event, boolean landScape) {
		boolean bHandle = false;
		if (1 == mMode) {
			
			try {
				bHandle = handleQWERTYKeyLongPress_Regn(InputConnection, keyIndex, event, landScape);
			}
			catch(AndroidException e)
			{
				// The exception is logged and the long press is reported as not handled.
				e.printStackTrace();
			}
		}
		else {
			bHandle = handleQWERTYKeyLongPress_Dscr(InputConnection, keyIndex, event, landScape);			
		}
		return bHandle;
	}

	public boolean handleQWERTYKeyLongPress_Dscr(InputConnection InputConnection, int keyIndex, KeyEvent event, boolean landScape) {
		try {
		if (!landScape) { // Layout1
			switch (QW_KEYMAP[keyIndex])
			{
				case 101:
					replaceInlineString(InputConnection, "", String.valueOf(QWERTY_LP_Text[keyIndex]),false);
					break;
			   	case 103:
			   		doNormalKey(KeyEvent.KEYCODE_DEL);
			   		break;
			   	case 104: // Space
			   		replaceInlineString(InputConnection, "", " ",false);
			   		// Resetting to 0 puts any next space far outside the 2000 ms window, so it
			   		// cannot trigger the double-space period.
			   		mLastSpaceTime = 0;
			   		break;
			   	default :
			}
		} else { // Layout2
			
			switch (QW_KEYMAP[keyIndex])
			{
				case 101:
					replaceInlineString(InputConnection, "", String.valueOf(L_QWERTY_LP_Text[keyIndex]),false);
					break;
			   	case 103:
			   		Static.deleteSurroundingText(1, 0);
			   		break;
			   	case 104: // Space
			   		replaceInlineString(InputConnection, "", " ",false);
			   		mLastSpaceTime = 0;
			   		break;
			   	default :
			}
		}
		} 
		catch(AndroidException e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	public boolean handleQWERTYKeyLongPress_Regn(InputConnection InputConnection, int keyIndex, KeyEvent event, boolean landScape) throws AndroidException  {
		boolean bRet = true;
		try {
			int real_handle_key = QW_KEYMAP[keyIndex];
			// Key type 100 is reported as not handled.
			if (100 == real_handle_key) {
				bRet = false;
			} else {
				switch (real_handle_key) {
				case 103:    disableKeyEnlarge = true;
								 if (null != mPasteCandString) {
									    mNativeInfo.selLstModeByEWLen(true);				    	
										mNativeInfo.spellCheckModeByEWLen(true);	
										// Long-press delete with a composing word removes one
										// symbol. If more than one character was composed, the
										// exact word is re-pasted highlighted; otherwise the
										// composing text is cleared.
										nativeClearOneSymb();				    	
										if (mPasteCandString.length() > 1)
										{
											mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
											mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos; 
											mHTCIMEInfo.idxWCLActived = -1;
											mHTCIMEInfo.idxPastedCand = mNativeInfo.exactWordPos;
											mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
											replaceInlineString(InputConnection, mPasteCandString, mPasteCandString,true);
											clearWCL();
										}
										else
										{
											replaceInlineString(InputConnection, mPasteCandString, "",true);
											mPasteCandString = null;
											clearWCL();
										}
								 }
								 else {
									 doNormalKey(KeyEvent.KEYCODE_DEL);
								 }
						         break;
				case 104:
							 	 if (null != mPasteCandString) {
									 bRet = handleQWERTYKey(InputConnection, keyIndex, DummyPos, event, landScape);
								}
								else {
									replaceInlineString(InputConnection, "", " ",false);
					   				mLastSpaceTime = 0;
				   				}
								break;
				case 105:
								bRet = handleQWERTYKey(InputConnection, keyIndex, DummyPos, event, landScape);
								    break;
				default:		 // for QWERTY Symbols
							// Long press on a symbol key swaps the last symbol for the key's
							// alternate character, taken from the table for the current
							// orientation.
							char c = landScape ? L_QWERTY_LP_Text[keyIndex].charAt(0) : QWERTY_LP_Text[keyIndex].charAt(0);
							nativeClearOneSymb();
							nativeAddSymbol(c);
							candidate_count = buildWCL_QW(InputConnection);
						    break;
				}
			}
		} 
		catch(DeadObjectException e)
		{
		}
		return bRet;
	}
	
	public String GetQwRegInfo(char input_char) {
		char toLowerCase = Character.toLowerCase(input_char);
		// Only a-z and A-Z are valid input; other characters give an index outside the table. 'C'
		// maps to index 2.
		return QwCharRegInfo[(toLowerCase - 'a')];
	}

	void handleUnicodeChar(InputConnection InputConnection, char uni_char, android.view.KeyEvent event) throws AndroidException {
		if (null != mPasteCandString)
		{
			if (mHTCIMEInfo.isQWERTY()) {
				if (mHTCIMEInfo.idxWCLActived == mHTCIMEInfo.idxIMEAdvised) {
					if (mHTCIMEInfo.idxWCLActived != mNativeInfo.exactWordPos) {
						// Records the reselect pair only when the active candidate is the advised
						// one. If it is also the exact word, that word is added instead.
						mHTCIMEInfo.reselectAD.save(nativeGetCandString(mNativeInfo.exactWordPos), nativeGetCandString(mHTCIMEInfo.idxIMEAdvised) + uni_char);
					} else {
						mHTCIMEInfo.reselectAD.AutoAddExactedWord();
					}	
				}
				if (mPasteCandString.length() >= 1 && !isSuggestionRejected()) {
		               mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
		               mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
	                 	if (null == mPasteCandString)
			                     mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
				}
			}

			// The candidate is committed with its delimiter only for accepted separators. Symbols
			// and the list are cleared in every case.
			if (Static.separatorAccept(uni_char)) {
		    	replaceInlineString(mInputConnection, mDummyString, mHTCIMEInfo.delimiterRule.apply(new StringBuilder(mPasteCandString), uni_char, false).toString(), false);
		    	
			}
			mIMData.passUpdateSelection = true;

			mPasteCandString = null;

			// Restart a new block 
			nativeClearAllSymb();
			clearWCL();
    	} else {

			// The batch edit makes the space removal and the new character one edit for the
			// editor.
			mInputConnection.beginBatchEdit();
    		if(Static.isPeriod(uni_char))
    		{
				doublePeriodPreprocess();
    		}
			replaceInlineString(mInputConnection, mDummyString,String.valueOf(uni_char), false);
			mInputConnection.endBatchEdit();
    	}
	}

	void handleTerm(InputConnection InputConnection, int idx) throws AndroidException {
		String term = mSpecTerms[idx];
		
		// skip double dot when composing ".org"
		if(!Static.isSmiley(term)){
			CharSequence textBeforCursor = Static.getTextBeforeCursor(1);
			if(textBeforCursor != null && textBeforCursor.length() != 0)
			{
				// Assumes every non-smiley term starts with '.'; the first character is dropped so
				// "." plus ".org" gives ".org", not "..org".
				if(textBeforCursor.charAt(textBeforCursor.length()-1) == '.') term = term.substring(1);
			}
		}
		if (null != mPasteCandString)
		{
			// In these two orientation and SIP combinations the engine-advised candidate replaces
			// the pasted one, unless the suggestion was rejected. The substitute string is
			// preferred, with the plain candidate as fallback.
			if (((mHTCIMMData.mOrientation == 0 && mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) ||
				(mHTCIMMData.mOrientation == 1 && mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)) &&
				(mPasteCandString.length() >= 1) && !isSuggestionRejected())
			{
	       			mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxIMEAdvised;
				mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
		            	if (null == mPasteCandString)
	                		mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
			}
			
	    	replaceInlineString(mInputConnection, mDummyString, mPasteCandString + term,false);	    	

	    	mPasteCandString = null;

			// Restart a new block
			nativeClearAllSymb();
			clearWCL();
    	} else 	{
    		replaceInlineString(mInputConnection, mDummyString, term,false);	    		
			}
	}

	public String getCandString(int index) {
		String newStr = nativeGetSubstituteString(index);
		if (null == newStr)
		{
			String srcString = nativeGetCandString(index);
			newStr = Static.getWCL(index, srcString);
		}
		return newStr;
	}
	void insertInlineString(InputConnection InputConnection, String str, boolean setHilite) throws AndroidException {
		if (null != str) {
			int autoCmp_Start = str.indexOf('<');
			int autoCmp_End = str.indexOf('>');
			
			// remove the '<' and '>' around the auto-completed part
			if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End))
			{
				// Only the text up to '>' is kept here, so "ab<cd>e" becomes "abcd". Any
				// characters after '>' are dropped.
				str = str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start + 1, autoCmp_End);	
			}
			if (setHilite) {
				mSpanSB.clear();
				mSpanSB.append(str);
		    	
				if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End)) {
					mSpanSB.setSpan(mHTCIMEInfo.UNDERLINE_SPAN, autoCmp_Start, (autoCmp_End - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				mSpanSB.setSpan(mHTCIMEInfo.getSapnBGColor(), 0,
						mSpanSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
				mIMData.imEditWordLen = mSpanSB.length();
			} else {
				mHTCIMM.commitText(str, str.length());	
				mIMData.imEditWordLen = 0;	
			}
		}
	}
	
	void replaceInlineString(InputConnection InputConnection, String old_str, String str, boolean setHilite) throws AndroidException {
		if (null != str) {
			int autoCmp_Start = str.indexOf('<');
			int autoCmp_End = str.indexOf('>');
			
			// remove the '<' and '>' around the auto-completed part
			if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End))
			{
				// When '>' is the last character nothing follows it; otherwise the text after '>'
				// is kept. For example, "ab<cd>e" becomes "abcde".
				if (str.length() == autoCmp_End+1){
				str = str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start + 1, autoCmp_End);	
				} else	{
				str = str.substring(0, autoCmp_Start) + str.substring(autoCmp_Start + 1, autoCmp_End) + str.substring(autoCmp_End + 1);				
				}
			}
			
			if (setHilite) {
				
				mSpanSB.clear();
				mSpanSB.append(str);
		    	
				if ( (-1 != autoCmp_Start) && (-1 != autoCmp_End) && (autoCmp_Start < autoCmp_End)) {
					// After the '<' is removed the completed part sits one place to the left, so
					// it spans autoCmp_Start up to autoCmp_End - 1 (exclusive). With "ab<cd>",
					// start 2 and end 5 give "abcd" with "cd" underlined over [2, 4).
					mSpanSB.setSpan(mHTCIMEInfo.UNDERLINE_SPAN, autoCmp_Start, (autoCmp_End - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				mSpanSB.setSpan(mHTCIMEInfo.getSapnBGColor(), 0,
						mSpanSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
				
				mIMData.imEditWordLen = str.length();				
				
			} else {
				// Committing ends the composition, so the span buffer and the edit length are
				// reset.
				mHTCIMM.commitText(str, str.length());	
				mSpanSB.clear();
				mIMData.imEditWordLen = 0;	
			}		
		}
	}

	void finishComposingText() {
		mHTCIMM.finishComposingText();
		mIMData.imEditWordLen = 0;
	}
    
	void showInlineContent(InputConnection InputConnection, String word, boolean moveCursor) {
    	try {
    		replaceInlineString(InputConnection, "", word, false);		    		
    	}
    	catch (AndroidException e) {
    		e.printStackTrace();		
    	}
	}
    
	protected boolean doubleSpaceForPreiod(InputConnection inputContext) {
		boolean insertPeriod = Static.insertPeriod;
		if (insertPeriod) {
			if( mHTCIMMData.mInputMethodType != 11
					&& mHTCIMMData.mIsIMFAutoCompletion == false
					&& mHTCIMMData.mIsIMFAutoCompletionPortrait == false
					&& inputContext !=null){
				// A period is offered only for a second space within 2000 ms of the previous one,
				// and only when the two characters before the cursor are a letter then a space
				// (e.g. "a ").
				if ( SystemClock.uptimeMillis() - mLastSpaceTime < 2000 )
				{
					CharSequence str = (CharSequence) mHTCIMM.getTextBeforeCursor(2);
					if (str != null)
					{
						if (str.length() == 2)
						{
							if (Character.isLetter(str.charAt(0)) && str.charAt(1) == ' ')
								insertPeriod = true;
							else
								insertPeriod = false;
						}
						else
							insertPeriod = false;
					}			
					else
						insertPeriod = false;
				} else
					insertPeriod = false;
			} else
				insertPeriod = false;
		}
		return insertPeriod;
	}
	
	void doublePeriodPreprocess() {
		CharSequence textBeforCursor = Static.getTextBeforeCursor(2);
		if (textBeforCursor != null && textBeforCursor.length() >= 2 && textBeforCursor.charAt(0) == '.' && textBeforCursor.charAt(1) == ' ')
		{
			// With ". " before the cursor the space is removed first, so the new period lands
			// right after the old one.
			Static.deleteSurroundingText(1, 0);
		}
	}
	
	@Override
	public void addUserWord(String addUserWord)
	{
		nativeUDBAddWord(addUserWord.toCharArray(), addUserWord.length());
	}
	
	public int getPredictionMode() {
		return mMode;
	}
	
	BroadcastReceiver mAddWordIntentReceiver;
	HTCIMMData mHTCIMMData = null;
	HTCIMData mIMData = new HTCIMData();
	HTCIMEService mHTCIMM = null;
	InputConnection mInputConnection = null;
	
	private Vibrator mVibrator;
	private long[][] mVibratorPattern;
	/**
	 * Static, so the last space time is shared by all instances.
	 */
	protected static long mLastSpaceTime = 0;
	private byte mVibrateCount;
	protected boolean mNonwordDelFlag;
	
		protected class Position  {
		public int x;
		public int y;
		 	   	 
		public Position (int pos_x, int pos_y)
		{
		    x = pos_x;
		    y = pos_y;
		}
	}
	
	protected SpannableStringBuilder mSpanSB;
	protected static int LIMIT_SCAN_SIZE = 1024;
	
	protected void showToast(String word)
	{
		Toast toast = Toast.makeText(mHTCIMM.getBaseContext(),  word,  Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static final String[] mSpecTerms = Static.setmSpecTerms(new String[] {
		".net", ".com", ".org", ".gov", ".edu",
		".tw", ".cn", ".jp", ".fr", ".es", ".de", ".it", ".se", 
		".ru", ".pl", ".no", ".nl", ".dk", ".cz" });
	
	public static CharSequence [] QWERTY_LP_Text = null;
	public static CharSequence [] L_QWERTY_LP_Text = null;
	
	protected void nonWordNoSuggestionVibrate(int candidate_num, String newStr) throws AndroidException
	{
	    if (candidate_num == 1) {
	    	if (!isNonWordNoSuggestion()) {
	    		setNonWordNoSuggestionStatus(!isKnowWord(newStr));
    		    if (isNonWordNoSuggestion()) {
	    			mHTCIMEInfo.setSpanBGColorForce(mHTCIMEInfo.NONWORD_SELECTION_SPAN);
	    			replaceInlineString(mInputConnection, mDummyString, mPasteCandString, true);
    		    }
	    	} else if (mNonwordDelFlag) {
	    		if (isNonWordNoSuggestion()) {
	    			setNonWordNoSuggestionStatus(!isKnowWord(newStr));
    		        if (isNonWordNoSuggestion()) {
    		            // Setting the count to the limit stops further vibration for this non-word
    		            // until the count is cleared.
    		            mVibrateCount = HTCIMMData.nonwordVibrateTimes;
	    				} else {
		    				mHTCIMEInfo.setSpanBGColorForce(mHTCIMEInfo.TYPED_SPAN);
    		        }
	    		}
	    	}
	    	if (isNonWordNoSuggestion()) {
		        // Vibration plays at most nonwordVibrateTimes per non-word, and only while exactly
		        // one candidate exists.
		        if (mVibrateCount < HTCIMMData.nonwordVibrateTimes){
	    			SIPUtils.playNonWordVibrationEffect(mVibrator,
	    					mVibratorPattern[HTCIMMData.nonwordVibratePeriod]);
		            mVibrateCount++;
		        }
		    }
	    	mNonwordDelFlag = false;
	    }
	    else {
	    	if (isNonWordNoSuggestion()) {
	    		mHTCIMEInfo.setSpanBGColorForce(mHTCIMEInfo.TYPED_SPAN);
    			replaceInlineString(mInputConnection, mDummyString, mPasteCandString, true);
	    	}
	    	// Any candidate count other than 1 leaves the non-word state and resets the vibration
	    	// count.
	    	clearNonWordVibrateCount();
	    }
	}
	
	private void clearNonWordVibrateCount() {
		mNonwordDelFlag = false;
		setNonWordNoSuggestionStatus(false);
		mVibrateCount = 0;
	}
	private boolean isNonWordNoSuggestion() {
		return mHTCIMEInfo.isNonWordNoSuggestion;
	}
	private void setNonWordNoSuggestionStatus(boolean flag) {
		// Keeps the IME info flag and the shared IM data flag equal.
		mHTCIMEInfo.isNonWordNoSuggestion = mIMData.imNonWord = flag;
	}
	private boolean isKnowWord(String word) {
		// Ask XT9 if the word is exactly known word, including the Prediction List.
		if (null == word) {
			// A null word counts as known, so it never raises the non-word state.
			return true;
		}
		if (null != mHTCIMEInfo.prev_selectionList) {
			int idx;
			// Writes the bracket-free list back into prev_selectionList, so later readers see it
			// without '<' and '>'.
			mHTCIMEInfo.prev_selectionList = mHTCIMEInfo.prev_selectionList.replaceAll("[<>]","");
			String [] words = mHTCIMEInfo.prev_selectionList.split("\\|");
			if ((mHTCIMMData.mOrientation == 0 &&
					mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) ||
					(mHTCIMMData.mOrientation == 1 &&
					mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)){
				// In these layouts the first list entry is skipped, so a match there does not
				// count as known.
				idx = 1;
			} else {
				idx = 0;
			}
			for(; idx < words.length; idx++){
				if (0 == word.compareTo(words[idx])){
					return true;
				}
			}
		}
		return 1 == nativeIsKnownWord(word.toCharArray(),word.length());
	}

	private void promoteLowerCaseFREQ(int idxPromote, String wordPromote) {
		if (null != mHTCIMEInfo.selectionList) {
			if ((null != wordPromote) &&
				(idxPromote != mHTCIMEInfo.idxEngAdvised) &&
				(0 == wordPromote.compareTo(wordPromote.toLowerCase()))) {
				if  ((mHTCIMMData.mOrientation == 0 &&
						 mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) ||
						 (mHTCIMMData.mOrientation == 1 &&
						 mHTCIMMData.mCurrSIP.getSIPData().sipID == 0)){
					// The limit of 21 caps the pieces, so idxEngAdvised must be below 21 to index
					// into words.
					String [] words = mHTCIMEInfo.selectionList.split("\\|", 21);
					String word_EngAdvis = words[mHTCIMEInfo.idxEngAdvised];
					// Reselects only when the lower-case word equals the advised word ignoring
					// case, e.g. "apple" against "Apple".
					if ( 0 == wordPromote.compareToIgnoreCase(word_EngAdvis))
					{
						nativeReselectWord(wordPromote.toCharArray(),wordPromote.length());
						nativeSelWordDonePure(mNativeInfo.exactWordPos);
					}
				}
			}
		}
	}

    	protected boolean isHeadOfSentance() {
		boolean ret_val = false;
		CharSequence CurStr = mHTCIMM.getTextBeforeCursor(32);
		if(null != CurStr)
		{
			switch (CurStr.length()) {
				case 0: 	ret_val = true;
							break;
				case 1: 	if ('\n' == CurStr.charAt(0))
							ret_val = true;
							break;
				default: 	String frontStr = CurStr.toString();
							if (frontStr.endsWith(". ")||frontStr.endsWith("! ")||frontStr.endsWith("? ") || frontStr.endsWith("\n"))
							{
								ret_val = true;		            	
							} else if (frontStr.endsWith("   ")) {
							    	ret_val = true;
								// Scans back past the three trailing spaces and any further
								// spaces. The first other character decides the result: newline or
								// '.' means head of sentence. Index 0 is never examined, so a run
								// of spaces reaching it leaves the result true. For example, "end.
								// " returns true and "word   " returns false.
								int i = (frontStr.length() - 4);
							        while (i>0){
								    if (' ' == frontStr.charAt(i)){
										i--;
									}	else {
											if (('\n' == frontStr.charAt(i)) || ('.' == frontStr.charAt(i)))
											{
												ret_val = true;
											} else {
												ret_val = false;
											}
											break;
									}
								}
							}
		    				break;
			}
		}
		return ret_val;
    	}
	    
	private void scanArticleForCustomWord_ReceiverReg()
	{
	    IntentFilter mIntentFilter = new IntentFilter();
		final String SCAN_ARTICLE_ACTION = "htc.android.intent.action.SCAN_FOR_CUSTOM_WORD";
		mIntentFilter.addAction(SCAN_ARTICLE_ACTION);
			
			mAddWordIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
    			Log.i("ScanArticle", "SCAN_FOR_CUSTOM_WORD broadcast received.");
    			long timer_s = SystemClock.uptimeMillis();

				if (intent.getAction().equals(SCAN_ARTICLE_ACTION)) {
					
					String article = intent.getStringExtra("article"); // with extra
					
					// Only the first LIMIT_SCAN_SIZE (1024) characters are passed to the scan.
					if (article.length() > LIMIT_SCAN_SIZE)
						article = article.substring(0, LIMIT_SCAN_SIZE);
					
					Log.i("ScanArticle", "Article size    = " + article.length());
					Log.i("ScanArticle", "Scan Article [Start]");
					
                    nativeScanArticleForCustomWord(article.toCharArray());
                    
					Log.i("ScanArticle", "Scan Article [End]");
				}
				
    			long timer_e = SystemClock.uptimeMillis();
    			Log.i("ScanArticle", "[SCAN_FOR_CUSTOM_WORD!] scan article cost time : " 
    												+ (timer_e - timer_s) + "ms");
			}
		};
	}
 
	private void scanArticleForCustomWord_ReceiverUnReg()
	{
	}

	 boolean disableKeyEnlarge;
	 protected int[] QW_KEYMAP;
	 String[] QwCharRegInfo;

	  @Override
	  public String getWCLCand(int i) {
		  String s;
		  if (mHTCIMEInfo.isIMFAutoCompletion) {
			  // Only the last candidate_count completions are listed. With 5 completions and a
			  // count of 3, index 0 maps to completion 2.
			  int startAutocompletionindx = mHTCIMEInfo.IMFcompletions.length - candidate_count;
			  if(startAutocompletionindx < 0)
				  s = null;
			  else
				  s = mHTCIMEInfo.IMFcompletions[i + startAutocompletionindx].getText().toString();
		  } else {
		    s = Static.getWCL(i, nativeGetCandString(i));
		  }
		  return s;
	  }

	@Override
	public int getWCLCount() {
		return mHTCIMEInfo.isIMFAutoCompletion ?
		  	candidate_count : Math.min(20, nativeGetCandCount());		// if 0, no candidate and no IMF autoCompletion.
	}
}
