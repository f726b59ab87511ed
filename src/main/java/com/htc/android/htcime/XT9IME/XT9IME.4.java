package com.htc.android.htcime.XT9IME;
import android.os.SystemClock;
import android.util.AndroidException;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;

import melbelio.ime.Static;

public class XT9IME implements IHTCIM {

    public static final CharSequence[] Xt9P20L1Text;
    public static final CharSequence[] P12L1Text;

    // IMM and Edit field
    HTCIMData mIMData = new HTCIMData();

    HTCIMEService mHTCIMM = null;
    HTCIMMData mHTCIMMData = null;
    InputConnection mInputConnection = null;

    // WCL data
    protected HTCIMEInfo mHTCIMEInfo;
    protected int candidate_count;
    protected int mMode; // XT9 or MT
    protected String mPasteCandString;

    // multitap information
    protected String mDummyString; // for multitap WCL
    protected boolean mWCLDisplay; // used by IME for multitap WCL
    protected boolean mWCLSelChange;
    private int mMultiTapInputSequIndex;
    protected boolean mMultitapWordComplete;
    protected boolean mAddWord;
    protected static long mLastSpaceTime = 0;
    protected int mShiftState;
    protected boolean mNonwordDelFlag;

    protected class Position {

        public int x;
        public int y;

        public Position(int pos_x, int pos_y) {
            super();
            x = pos_x;
            y = pos_y;
        }
    }

    public boolean handleMultitapKeyDown(InputConnection InputConnection, int keyIndex, KeyEvent event,
            int sip_state) throws AndroidException {
        boolean bRet = true;

        // -1 means the key has no mapping. It is still reported as handled, so nothing else
        // processes it.
        int RealKey = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
        if (-1 == RealKey) {
            return bRet;
        } else {
            switch (RealKey) {
            case KeyEvent.KEYCODE_DEL:
                if (mPasteCandString == null) {
                    mMultiTapInputSequIndex = 0;
                    doNormalKey(KeyEvent.KEYCODE_DEL);
                } else if (mMultitapWordComplete || mWCLDisplay) {
                    nativeSetMultiTapDone();
                    nativeClearOneSymb();
                    mHTCIMEInfo.setSpanBGColor(mHTCIMEInfo.TYPED_SPAN);
                    candidate_count = buildWCL(InputConnection);

                    if (mPasteCandString != null) {
                        mNonwordDelFlag = true;
                        nonWordNoSuggestionVibrate(candidate_count, mPasteCandString);
                        replaceInlineString(InputConnection, mDummyString, mPasteCandString, true);
                        mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, mHTCIMEInfo.idxWCLActived, 0);
                    }
                } else {
                    // Deleting while a multitap word is pending commits it without its last
                    // character. An empty pending string commits nothing, but all word state is
                    // still cleared.
                    int len = mPasteCandString.length();
                    if (len > 0) {
                        String sTemp = mPasteCandString.subSequence(0, len - 1).toString();
                        replaceInlineString(InputConnection, "", sTemp, false);
                        addWordToUDBBuffer(sTemp);
                    }
                    nativeClearAllSymb();
                    clearWCL();
                    mPasteCandString = null;

                }
                break;
            case KeyEvent.KEYCODE_SPACE:
                if (mPasteCandString != null) {
                    // A completed multitap word is confirmed to the engine. Otherwise the raw
                    // string goes to the user dictionary buffer.
                    if (mMultitapWordComplete) {
                        nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
                    } else {
                        addWordToUDBBuffer(mPasteCandString);
                        updateUDB();
                    }
                    // Space commits the pending word together with a trailing space.
                    replaceInlineString(InputConnection, "", mPasteCandString + " ", false);
                    mIMData.passUpdateSelection = true;
                    nativeClearAllSymb();
                    clearWCL();
                    mPasteCandString = null;
                } else {
                    updateUDB();
                    if (mInputConnection != null) {
                        mInputConnection.beginBatchEdit();
                        // Two spaces in a row become ". ": the first space is deleted and
                        // replaced. The batch edit makes the delete and the insert reach the
                        // editor together. This check uses the mInputConnection field, not the
                        // parameter.
                        if (doubleSpaceForPreiod(mInputConnection)) {
                            Static.deleteSurroundingText(1, 0);

                            showInlineContent(mInputConnection, ". ", true);
                        } else {
                            showInlineContent(mInputConnection, " ", true);
                        }

                        mInputConnection.endBatchEdit();
                    }
                }
                // This timestamp is static, so every instance shares the time of the last space.
                mLastSpaceTime = SystemClock.uptimeMillis();
                break;
            case KeyEvent.KEYCODE_ENTER:
                if (mPasteCandString != null) {
                    if (mMultitapWordComplete) {
                        nativeSelWordDone(mHTCIMEInfo.idxPastedCand);
                    } else {
                        addWordToUDBBuffer(mPasteCandString);
                        updateUDB();
                    }
                    // Enter with a pending word only commits the word. The Enter key itself is not
                    // sent in this branch.
                    replaceInlineString(InputConnection, "", mPasteCandString, false);
                    mIMData.passUpdateSelection = true;
                    nativeClearAllSymb();
                    clearWCL();
                    mPasteCandString = null;
                } else {
                    doNormalKey(KeyEvent.KEYCODE_ENTER);
                    updateUDB();
                }
                break;
            default: {
                nativeProcessKey(RealKey); // process this key
                // In list mode the candidate list is rebuilt. Otherwise the engine's active word
                // is shown inline.
                if (mMultitapWordComplete || mAddWord || mWCLDisplay) {
                    candidate_count = buildWCL(InputConnection);
                } else {
                    mHTCIMEInfo.idxPastedCand = nativeGetActiveWordIndex();
                    mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    replaceInlineString(InputConnection, "", mPasteCandString, true);
                }
            }
            }
        }
        return bRet;
    }

    public boolean handleSIPKeyLongPress(InputConnection InputConnection, int keyIndex, KeyEvent event, int sip_state)
            throws AndroidException {
        boolean bHandle = true;
        int RealKey = mapXT9KeyIndexToKeyCode(sip_state, keyIndex);
        // A long press on Enter is treated the same as a normal XT9 key.
        if (RealKey == KeyEvent.KEYCODE_ENTER) {
            HandleXT9Key(InputConnection, keyIndex, event, sip_state);
        } else if (RealKey == KeyEvent.KEYCODE_DEL) {
            if (mPasteCandString != null) {
                String sTemp = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                // A substitute exists, so the inline text changes from the substituted form back
                // to the plain candidate. sTemp is reused to hold the old inline string.
                if (sTemp != null) {
                    sTemp = mPasteCandString;
                    nativeDisableSubstituteString(mHTCIMEInfo.idxPastedCand);
                    mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    replaceInlineString(InputConnection, sTemp, mPasteCandString, true);
                } else {
                    nativeClearOneSymb();
                    candidate_count = nativeGetCandCount();
                    if (candidate_count > 0) {
                        mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
                        mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.idxEngAdvised;
                        mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxEngAdvised;
                        mHTCIMEInfo.idxWCLActived = -1; // the xt9 active candidate
                                                       // take off the status
                                                       // of substituted
                                                       // part
                        mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
                        if (mPasteCandString == null) {
                            mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                        }
                        // The string is replaced by itself only to refresh the inline span.
                        replaceInlineString(InputConnection, mPasteCandString, mPasteCandString, true);

                    } else {
                        // No candidates are left, so the inline text is removed and every index is
                        // reset to -1.
                        replaceInlineString(InputConnection, mPasteCandString, "", true);
                        mPasteCandString = null;
                        mHTCIMEInfo.idxEngAdvised = -1;
                        mHTCIMEInfo.idxIMEAdvised = -1;
                        mHTCIMEInfo.idxPastedCand = -1;
                        mHTCIMEInfo.idxWCLActived = -1;
                    }
                    mHTCIMM.setWCLTextByID("", 0, 0);
                    mWCLDisplay = false;
                }
            } else {
                // With no inline word, a long press on delete removes one character before the
                // cursor.
                Static.deleteSurroundingText(1, 0);
            }

        } else {
            switch (sip_state) {
            case 0:
                // keyIndex must be within the table for this sip_state. An empty entry adds no
                // symbol, but the list is still rebuilt.
                CharSequence longPressChar = Xt9P20L1Text[keyIndex];
                if (longPressChar.length() > 0) {
                    nativeAddSymbol(longPressChar.charAt(0));
                }
                candidate_count = buildWCL(InputConnection);
                break;

            case 1:
                longPressChar = P12L1Text[keyIndex];
                if (longPressChar.length() > 0) {
                    nativeAddSymbol(longPressChar.charAt(0));
                }
                candidate_count = buildWCL(InputConnection);
                break;

            default:
                break;
            }
        }
        return bHandle;
    }

    public boolean handleCMPQWKeyPB(InputConnection InputConnection, int ucode, Position pos, KeyEvent event)
            throws AndroidException {

        boolean bHandle = false;
        // bNonTextField is true only when the type equals 19. Such fields skip the engine and get
        // each character committed directly.
        boolean bNonTextField = (19 == mHTCIMMData.mInputMethodType ? true : false);
        if (((1 == mMode) || mMultitapWordComplete || mAddWord || mWCLDisplay) && (!bNonTextField)) {

            boolean needSetCap = false;
            // The engine shift mode is changed to match the typed character's case only for this
            // one symbol. Line 259 restores it afterwards, with state 2 restored as 3.
            if (Character.isUpperCase(ucode)) {
                if (mShiftState == 1) {
                    needSetCap = true;
                    nativeSetShiftMode(2);
                }
            } else {
                if ((mShiftState == 3) || (mShiftState == 2)) {
                    needSetCap = true;
                    nativeSetShiftMode(1);
                }
            }
            // A candidate the user picked in the list is locked before the new symbol is added, so
            // typing continues from that word.
            if (mWCLSelChange && mWCLDisplay) {
                nativeLockWord(mHTCIMEInfo.idxWCLActived);
                mWCLSelChange = false;
            }
            nativeAddSymbol(ucode);
            candidate_count = buildWCL(InputConnection);
            if (1 != mMode) {
                nonWordNoSuggestionVibrate(candidate_count, mPasteCandString);

                mHTCIMM.setWCLTextByID(mHTCIMEInfo.selectionList, mHTCIMEInfo.idxWCLActived, 0);
            }
            if (needSetCap) {
                nativeSetShiftMode((mShiftState == 2) ? 3 : mShiftState);
            }

        } else {
            if (mPasteCandString != null) {
                String newPastStr = mPasteCandString + String.valueOf((char) ucode);
                addWordToUDBBuffer(newPastStr);
                replaceInlineString(InputConnection, "", newPastStr, false);
                nativeClearAllSymb();
                clearWCL();
                mPasteCandString = null;
            } else {
                String newPastStr = String.valueOf((char) ucode);
                addWordToUDBBuffer(newPastStr);
                replaceInlineString(InputConnection, "", newPastStr, false);
            }
        }

        return bHandle;
    }

    public boolean handleSIPKeyDown(InputConnection InputConnection, int keyIndex, KeyEvent event, int sip_state)
            throws AndroidException {
        boolean bHandle = true;
        // Mode 1 routes keys to XT9 handling. Every other mode goes to multitap.
        if (1 == mMode) {
            bHandle = HandleXT9Key(InputConnection, keyIndex, event, sip_state);
        } else {
            bHandle = handleMultitapKeyDown(InputConnection, keyIndex, event, sip_state);
        }
        return bHandle;
    }

}
