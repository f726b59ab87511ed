/*
 * Landscape two-page symbol keyboard reached from, and returning to, the primary landscape SIP.
 * init loads the layout and must come before startInput. startInput resets to page 1 and sets the
 * -11 key and add-word mode from the shared input method type. In add-word mode it also disables
 * the -4 key. onClick picks the code for the current page from each key's code list, then flips
 * pages, commits text, returns to the primary SIP, or sends a masked code. The page number lives
 * on the Keyboard object, so both startInput and the -12 key change what later taps send.
 */
package com.htc.android.htcime.ezsip.symsip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.KeyboardView;

import melbelio.ime.Static;

public class LandQweSym63KeySIPView extends KeyboardView implements IHTCSIP {
    private static final String TAG = "LandQweSym63KeySIPView";
    /**
     * Descriptor returned by getSIPData; sipHeight is filled in by init.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    public LandQweSym63KeySIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyData.sipName = "Landscape Qwerty Symbol 63 Keys";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 1;
        mMyData.isWCLVisible = false;
    }

    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();

        setKeyboard(new Keyboard(mContext, R.xml.land_qwe_symbol_63key_sip));
        mMyData.sipHeight = mKeyboard.getHeight();
        setPopupOffset(0, 3); 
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
        
        // Two pages, matching the -12 toggle in onClick; every start begins on page 1.
        mKeyboard.mTotalPage = 2;		
        mKeyboard.setPage(1);	
        mAddWordFlag = false;
        Keyboard.Key abcSIPKey = mKeyboard.getKey(-11);
        if (abcSIPKey != null) {	
            // Type 10 disables the -11 return key. Type 18 keeps that key enabled and turns on
            // add-word mode, which disables -4 below and makes the space key do nothing.
            switch (mHTCIMMData.mInputMethodType) {		
                case 10:		
                    abcSIPKey.setEnable(false);                
                    break;
                case 18:
                    mAddWordFlag = true;
                    abcSIPKey.setEnable(true);
                    break;	
                default:		
                    abcSIPKey.setEnable(true);		
                    break;
            }			
        }
        AddWordDisableButtons(mAddWordFlag);        
        mShiftState = 1;       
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
    public boolean handleBack() {
        return false;
    }
    
    /**
     * Enables the -4 key when disable is false and disables it when true; does nothing if the
     * layout has no -4 key.
     */
    public void AddWordDisableButtons(boolean disable) {
        Keyboard.Key keyTmp = mKeyboard.getKey(-4);
        if (keyTmp != null) {
            keyTmp.setEnable(!disable);
        }
    }

    @Override
    public void onClick(int ButtonIndex, int pos_x, int pos_y) {
        Keyboard.Key key = mKeys[ButtonIndex];
        int code = key.codes[0];           
        // Each key may list one code per page: codes {33, 64} on page 2 give 64. A key with a
        // single code falls back to codes[0], because its length of 1 is below page 2.
        if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
            code = key.codes[mKeyboard.mPage - 1];
        }

        switch (code) {
        case -12:
            // toggle between the two symbol pages
            if (mKeyboard.mPage == 1) {
                mKeyboard.mPage = 2;
            } else {            
                mKeyboard.mPage = 1;
            }
            mKeyboard.setPage(mKeyboard.mPage);
            invalidateAll();
            break;

        case -13:
            // The commit runs inside a batch edit only when an input connection exists; with none,
            // the tap does nothing.
            InputConnection ic = mHTCIMM.getCurrentInputConnection();
            if (ic != null) {
                ic.beginBatchEdit();
                Static.commitText(key.text);
                ic.endBatchEdit();
            }
            break;
        case -11:
            // force a SIP refresh before switching back to the primary SIP
            mHTCIMMData.mForceUpdateSIP = true;
            mHTCIMM.setSIP(mHTCIMMData.mLandPrimarySIP, false);
            break;
        case ' ':
            // Outside add-word mode the space is sent and control goes back to the primary
            // landscape SIP; in add-word mode the tap is ignored.
            if (mAddWordFlag == false) {
                sendKeyEvent(KeyEvent.KEYCODE_SPACE);	
                mHTCIMM.setSIP(mHTCIMMData.mLandPrimarySIP, false);
            }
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
            // Page-selected symbols are tagged with the 0xf000000 mask, so '@' (64) goes out as
            // 0xf000040.
            sendKeyEvent(0xf000000 | code);
            break;
        }
    }
}
