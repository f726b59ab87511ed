/*
 * Portrait symbol keyboard with three or four pages. The page equal to mKeyboard.mAccentPage uses
 * a second split-key layout and allows long-press popups. startInput picks the page count from the
 * shared language, loads split layout 1 on page 1 and applies add-word mode. mKeys is replaced
 * whenever the split layout changes, so onClick indexes the keys now shown. Letters pass through
 * adjustCase before sending. A letter tapped on the accent page, or an accent chosen from a popup,
 * returns to the primary portrait SIP.
 */
package com.htc.android.htcime.ezsip.symsip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.KeyboardView;

import melbelio.ime.Static;

public class Port1220KSymSIPView extends KeyboardView implements IHTCSIP {
    private static final String TAG = "Port1220KSymSIPView";
    /**
     * Descriptor returned by getSIPData; sipHeight is set in init from the loaded layout.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    public Port1220KSymSIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyData.sipName = "Portrait 12/20Key Symbol";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 5;
        mMyData.isWCLVisible = false;
    }

    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();

        setKeyboard(new Keyboard(mContext, R.xml.p1220_symbol_sip));
        mMyData.sipHeight = mKeyboard.getHeight();
        setPopupOffset(0, 2); 
        mSIP_ID = 0;
        mSIP_LP_ID = 0xf000000;   		
    }
    
    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    @Override
    public void startInput() {
        init_lpd_data();
               
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();

        // Language 6 gets three pages and every other language four; the -12 key in onClick wraps
        // within this count.
        if (HTCIMMData.mLanguage == 6) {
            mKeyboard.mTotalPage = 3;
        } else {               
            mKeyboard.mTotalPage = 4;
        }
        // mKeys must be replaced with this layout's keys, because onClick indexes mKeys by button
        // position.
        mKeys = mKeyboard.setSplitKeyLayout(1);
        mKeyboard.setPage(1);	
        switch (mHTCIMMData.mInputMethodType) {
        case 18:
            AddWordDisableButtons(true);
            break;
        default:
            AddWordDisableButtons(false);
            break;
        }

        // Starts in cap mode 1, one of the two modes the -1 key switches between.
        setIMECapMode(1, true);
        setStatusIcon();
        invalidateAll();
    }
    
    @Override
    public void restartInput() {
    }
    
    @Override
    public void finishInput() {
        closing();
    }
    
    @Override
    public void setStatusIcon() {
    }

    @Override
    public void onCursorChanged() {
    }

    @Override
    protected boolean openPopupIfRequired(MotionEvent me) {
        // Long-press popups open only on the accent page; on every other page they are refused.
        if (mKeyboard.mPage == mKeyboard.mAccentPage) { 
            return super.openPopupIfRequired(me);
        }
        return false;
    }

    @Override
    protected CharSequence adjustCase(CharSequence label) {
        // Smiley labels and U+00DF are left unchanged. Other labels are upper-cased whole when the
        // keyboard is shifted and their first character is lower case, so "a" becomes "A" while
        // "A" or "1" pass unchanged.
        if (!Static.isSmiley(label) &&
            !label.equals("\u00df")) {
            if (mKeyboard.isShifted() && label != null &&
                Character.isLowerCase(label.charAt(0))) {
                label = label.toString().toUpperCase();
            }
        }
        return label;
    }

    @Override
    public boolean handleBack() {
        return false;
    }    

    /**
     * Commits the chosen accent character and returns to the primary SIP.
     */
    @Override
    protected boolean handleAccent() {
        boolean accentHandled = false;
        if (getAccentMode()) {
            // Only the first character of the accent string is sent, tagged with mSIP_LP_ID.
            // Outside accent mode nothing is sent and false is returned.
            sendKeyEvent(mSIP_LP_ID | mAccentWindow.getAccentString().charAt(0));
            mHTCIMM.setSIP(mHTCIMMData.mPortPrimarySIP, false);
            setAccentMode(false);
            accentHandled = true;
        }
        return accentHandled;        
    }

    public void AddWordDisableButtons(boolean disable) {
        // The flag is stored here as well as applied to the -4 key, so startInput sets add-word
        // mode only through this call.
        mAddWordFlag = disable;
        Keyboard.Key keyTmp = mKeyboard.getKey(-4);
        if (keyTmp != null) {
            keyTmp.setEnable(!mAddWordFlag);
        }
    }
    
    @Override
    public void onClick(int ButtonIndex, int pos_x, int pos_y) {
        Keyboard.Key key = mKeys[ButtonIndex];
        int code = key.codes[0];           
        // The code for the current page is taken from the key's code list when it has enough
        // entries, otherwise codes[0].
        if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
            code = key.codes[mKeyboard.mPage - 1];
        }
        switch (code) {
        case -1:
            // shift key: toggle between cap modes 1 and 3
            if (mShiftState == 1)
                setIMECapMode(3, false);
            else
                setIMECapMode(1, false);        
            break;
        case -13:
            InputConnection ic = mHTCIMM.getCurrentInputConnection();
            if (ic != null) {
                ic.beginBatchEdit();
                Static.commitText(key.text);
                ic.endBatchEdit();
            }
            break;
        case -16:
            Static.commitText(key.label);
            break;
        case -14:
            // Sends the first character of the case-adjusted label, so a "b" label on a shifted
            // keyboard goes out as 0xf000000 | 'B'.
            sendKeyEvent(adjustCase(key.label).charAt(0) | 0xf000000);
            break;
        case -12:
            // cycle through the symbol pages
            if (key.on) {
                mKeyboard.mPage--;
            } else {
                mKeyboard.mPage++;
            }
            if (mKeyboard.mPage > mKeyboard.mTotalPage) {
                mKeyboard.mPage = 1;
            } else if (mKeyboard.mPage <= 0) {
                mKeyboard.mPage = mKeyboard.mTotalPage;
            }

            // The accent page uses split layout 2 and the others use layout 1; mKeys follows, so
            // later taps index the right keys.
            if (mKeyboard.mPage == mKeyboard.mAccentPage) {            
                mKeys = mKeyboard.setSplitKeyLayout(2);
            } else {                
                mKeys = mKeyboard.setSplitKeyLayout(1);
            }
            mKeyboard.setPage(mKeyboard.mPage);
            invalidateAll();
            break;

        case -11:
            // force a SIP refresh before switching back to the primary SIP
            mHTCIMMData.mForceUpdateSIP = true;
            mHTCIMM.setSIP(mHTCIMMData.mPortPrimarySIP, false);
            break;
        case -5:
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);                
            break;
        case 10:
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);  
            break;
        case -4:
            mHTCIMM.mHTCIMMView.hideIMMView();
            break;
        default:
            // The code is case-adjusted through a one-character label: on a shifted keyboard 'e'
            // (101) becomes 'E' (69) and is sent as 0xf000045.
            String codeLabel = String.valueOf((char)code);
            String shiftCodeLabel = adjustCase(codeLabel).toString();
            code = shiftCodeLabel.codePointAt(0);
    
            sendKeyEvent(0xf000000 | code);	
            
            // A letter picked on the accent page returns to the primary portrait SIP; other
            // symbols keep this view up.
            if (mKeyboard.mPage == mKeyboard.mAccentPage &&
                 Character.isLetter(code)) {
                mHTCIMM.setSIP(mHTCIMMData.mPortPrimarySIP, false);
            }           
            break;                
        }
    }
}
