/*
 * Runs a scripted typing tutorial on top of XT9IME, where the static activeString picks one row of
 * the FakePD tables. Taps go to the parent handler until the composing word length reaches that
 * row's last entry; after that the native engine still gets each tap, but the candidate list shown
 * comes from FakePD's canned strings. buildWCL_QW_FakePD puts the list up and shows the engine's
 * exact word inline in mPasteCandString, and the 102, 104 and 105 branches commit that word or the
 * selected candidate. The 103 branch shortens it. HTCIMMData.sSkipXT9Tutorial turns the whole
 * script off.
 */
package com.htc.android.htcime.XT9IME;

import android.os.SystemClock;
import android.util.AndroidException;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMMData;

public class XT9IMETutorial extends XT9IME {
    protected static final String CLTAG = "XT9IMETutorial";
    /**
     * Row index shared by all three FakePD tables, so it must stay between 0 and 3.
     */
    public static int activeString = 0;
    
    /**
     * Returns the canned candidate count for the current edit length. When it is positive, the
     * list becomes the engine's exact word followed by every canned entry after the first, and the
     * exact word replaces the previous inline text. When it is zero, any inline word is removed
     * and the list is cleared.
     */
    int buildWCL_QW_FakePD(InputConnection ic) throws AndroidException {
        int cand_cnt = FakePD.CAND_COUNT[activeString][mIMData.imEditWordLen];
        if (cand_cnt > 0) {
		    String exactWord;
		    exactWord = nativeGetCandString(mNativeInfo.exactWordPos);
            String selLstStr = exactWord + "|";
            // Only positions with a positive count reach here, and each of those strings contains
            // a '|'. Limit 2 keeps the rest intact, e.g. "CREATIVR|CREATIVE" gives [1] =
            // "CREATIVE".
            selLstStr += FakePD.STRING[activeString][mIMData.imEditWordLen].split("\\|", 2)[1];
            // Every position with a positive count holds 1 in ACTIVE_WORD_IDX, so the first canned
            // candidate, just after the exact word, is preselected.
            mHTCIMEInfo.idxEngAdvised = FakePD.ACTIVE_WORD_IDX[activeString][mIMData.imEditWordLen];
            mHTCIMM.setWCLTextByID(selLstStr, -1, 0);
            mWCLDisplay = true;
            if(mHTCIMEInfo.idxEngAdvised != mNativeInfo.exactWordPos) {
                mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.idxEngAdvised;
                mHTCIMEInfo.idxWCLActived = mHTCIMEInfo.idxIMEAdvised;
            }
            else {
            	mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos;
            	mHTCIMEInfo.idxWCLActived = mNativeInfo.exactWordPos;
            }

    		mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);
            // idxPastedCand 0 records that list entry 0, the exact word, is what now sits inline;
            // the accept branches compare it with idxWCLActived.
            replaceInlineString(ic, mPasteCandString, exactWord, true);
            mHTCIMEInfo.idxPastedCand = 0;
            mPasteCandString = exactWord;
        }
        else {
            if (mPasteCandString != null) {
                replaceInlineString(ic, mPasteCandString, "", true);
                mPasteCandString = null;
            }
            mPasteCandString = null;
            clearWCL();
        }
        // Marks the list as holding words, whichever branch ran.
        mWCLSELECTION = WCLSELECTION.WORDS;
        return cand_cnt;
    }
    
    @Override
    public boolean handleQWERTYKey_Regn(InputConnection ic, int keyIndex, Position pos, KeyEvent event, boolean landScape) {
        boolean ret_val = true;
        
        if (HTCIMMData.sSkipXT9Tutorial) {
            ret_val = super.handleQWERTYKey_Regn(ic, keyIndex, pos, event, landScape);
        }
        else if ((mIMData.imEditWordLen+1) < FakePD.STRING[activeString].length) {
            ret_val = super.handleQWERTYKey_Regn(ic, keyIndex, pos, event, landScape);
        }
        else {
            try {
                CharSequence symb;
                // Every branch below switches on this mapped code; the raw keyIndex is only used
                // to pick a symbol.
                int real_handle_key = mapQWERTYKdbIndex(keyIndex, landScape);
                switch(real_handle_key) {
                case 104:
                    if (mPasteCandString != null) { //Accept cand
                        if (mPasteCandString.length() >= 1) {
                            // If the user moved the selection off the inline entry, the text comes
                            // from the canned string instead. Limit idx+2 keeps element idx whole:
                            // with idx 1, "SIMPLR|SIMPLE|SIMPLE<R>" splits to [SIMPLR, SIMPLE,
                            // SIMPLE<R>], giving "SIMPLE".
                            if (mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
                                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
                                mPasteCandString = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", (mHTCIMEInfo.idxPastedCand+2))[mHTCIMEInfo.idxPastedCand];
                            }
                        }
                        replaceInlineString(ic, mPasteCandString, mPasteCandString+" ", false);
                        mPasteCandString = null;
                        // Engine symbols and the list are cleared so the next tap starts a new
                        // word.
                        nativeClearAllSymb();
                        clearWCL();
                    }
                    else {
                        // With no inline word, the key inserts a plain space or, when
                        // doubleSpaceForPreiod reports true, turns the previous space into ". ".
                        if (doubleSpaceForPreiod(mInputConnection)) {
                            // Use inline editing to replace the space with ". ".
                            mInputConnection.deleteSurroundingText(1, 0);
                            showInlineContent(mInputConnection, ". ", true);
                        }
                        else
                            replaceInlineString(ic, "", " ", false);
                    }
                    // Stored on both paths, after the text has been written.
                    mLastSpaceTime = SystemClock.uptimeMillis();
                    break;
                case 103:
                    if(mPasteCandString != null) {
                        // For example, row 1 at length 5 drops to 4 and restores the first entry
                        // of STRING[1][3], "NSFO", with CAND_COUNT[1][3] = 0.
                        mIMData.imEditWordLen--;
                        if (mIMData.imEditWordLen > 0) {
                            candidate_count = FakePD.CAND_COUNT[activeString][mIMData.imEditWordLen-1];
                            mPasteCandString = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", 2)[0];
                            replaceInlineString(ic, mPasteCandString, mPasteCandString, true);
                            clearWCL();
                        }
                        else {
                            // Length reached zero, so the inline word is removed entirely.
                            clearWCL();
                            replaceInlineString(ic, mPasteCandString, "", true);
                            mPasteCandString = null;
                        }
                    }
                    else {
                        doNormalKey(KeyEvent.KEYCODE_DEL);
                    }
                    break;
                case 105:
                    if (mPasteCandString != null) { //Accept cand
                        if (mPasteCandString.length() >= 1) {
                            if (mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
                                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
                                mPasteCandString = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", (mHTCIMEInfo.idxPastedCand+2))[mHTCIMEInfo.idxPastedCand];
                            }
                        }
                        // Commits the word with no trailing character; the ENTER key event is then
                        // sent whether or not a word was pending.
                        replaceInlineString(ic, mPasteCandString, mPasteCandString, false);
                        mPasteCandString = null;
                        nativeClearAllSymb();
                        clearWCL();
                    }
                    doNormalKey(KeyEvent.KEYCODE_ENTER);
                    break;
                case 102:
                    if (landScape) {
                        // The lower-case table is picked by orientation. The symbol is added after
                        // any accepted candidate, or inserted alone.
                        symb = L_QWERTY_Text_Lower[keyIndex];
                    }
                    else {
                        symb = QWERTY_Text_Lower[keyIndex];
                    }
                    if (mPasteCandString != null) { //Accept cand
                        if (mPasteCandString.length() >= 1) {
                            if (mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
                                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
                                mPasteCandString = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", (mHTCIMEInfo.idxPastedCand+2))[mHTCIMEInfo.idxPastedCand];
                            }
                        }
                        replaceInlineString(ic, mPasteCandString, mPasteCandString+symb, false);
                        mPasteCandString = null;
                        nativeClearAllSymb();
                        clearWCL();
                    }
                    else {
                        replaceInlineString(ic, "", symb.toString(), false);
                    }
                    break;
                default:
                    // Ignores unmapped keys (-1), the InternalTest_EnlargeKey flag, and lengths
                    // beyond the row's last entry.
                    if (-1 == real_handle_key || HTCIMMData.InternalTest_EnlargeKey
                            || mIMData.imEditWordLen >= FakePD.STRING[activeString].length) {
                        break;
                    }
                    
                    // The tap coordinates go to the engine so that nativeGetCandString can return
                    // its exact word, which buildWCL_QW_FakePD then puts in front of the canned
                    // list.
                    nativeProcessTap(real_handle_key, pos.x, pos.y);

                    candidate_count = buildWCL_QW_FakePD(ic);

                    break;
                }
            }
            catch(AndroidException ex) {}
            // The key counts as consumed even when an AndroidException was caught and dropped.
            ret_val = true;
        }
        return ret_val;
    }
    
    /**
     * Three parallel tables indexed as [activeString][edit length]; the row lengths of STRING set
     * where the script takes over.
     */
    static class FakePD {
		/**
		 * Each row is non-zero only in its last column, so a list appears only at the final
		 * length.
		 */
		public static final int[/*window idx*/][/*word index*/] CAND_COUNT = {
		        //0 1 2 3 4   5        6        7        8        9
		        { 0,0,0,0,0,6},      //0
		        { 0,0,0,0,6},        //1
		        { 0,0,0,0,0,0,0,0,0,2},        //2
		        { 0,0,0,0,0,0,0,2},             //3
		     };
		public static final int[/*window idx*/][/*word index*/] ACTIVE_WORD_IDX = {
		        //0 1   2   3   4   5
		        { 0,1,  1,  1,  1,  1,},    //0
                { 0,1,  1,  1,  1,},        //1
                { 0,1,  1,  1,  1,  1,  1,  1,  1,  1,},        //2
		        { 0,1,  1,  1,  1,  1,  1,  1,},                 //3
		     };
        /**
         * Each entry is '|'-separated, and entry 0 is restored when a character is deleted. The
         * text is used exactly as stored, angle brackets included.
         */
        public static final String[][] STRING = {
            {"", "", "", "", "", "SIMPLR|SIMPLE|SIMPLE<R>|SIMPLE<ST>|SIMPLE<TON>|DIMPLE<S>"},    //0
            {"N|B|M", "NS|ND|NA|MS|MA|NA<ME>|NA<TIONAL>|MA<Y>|NA<TURE>|NA<TURAL>|BA<CK>|BA<SED>"
             + "|MA<IL>|NA<VIGATION>|MA<KE>|BA<D>|BA<SE>|BA<NK>|BA<BY>|BA<SIC>|MA<RK>|BA|BS|BD",
             "NSF|BAD|NAG|MAC|MSG|BAG|MAG|MAD|MAG<AZINE>|BAC<K>|MAD<E>|MAC<HINE>|MAG<NUM>|MAG<ENTA>|MAG<NOLIA>|"
             + "BAD<MINTON>|MAD<E-UP>|MAD<ONNA>|BAC<KSTREET>|BAC<KPACKER>|"
             + "BAC<KDOOR>|MAC<K>|MAC<BETH>|MAC<ARTHUR>|BAC|MAF|BAF",
             "NSFO|BACK|MACK|MADO<NNA>|BACK<STREET>|BACK<PACKER>|BACK<DOOR>|MAFI<A>"
             + "|MAGI<C>|BACO<N>|NAGP<UR>|MAGI<CAL>|MAGI<CALLY>|MAGI<STRATE>|MAGI<STRATES>|MAGI<CIAN>"
             + "|MAGI<CIANS>|BACK<S>|BACK<ED>|MADO|MAFI|MAGI|BACO|NAGP|MADI|MACI",
             "NSFOX|MAGIC|MAGIC<AL>|MAGIC<ALLY>|MAGIC<IAN>|MAGIC<IANS>"},   //1
            {"", "", "", "", "", "", "", "", "", "INNOVATIOM|INNOVATION"},   //2
            {"", "", "", "", "", "", "", "CREATIVR|CREATIVE"},   //3
        };
    }
}
