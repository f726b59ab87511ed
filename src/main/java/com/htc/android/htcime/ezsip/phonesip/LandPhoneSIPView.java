/*
 * Landscape phone-pad soft keyboard that the input service drives through the IHTCSIP callbacks.
 * The constructor fills a fixed descriptor. init must run before startInput because it loads the
 * keyboard layout and only then records its height. startInput resets the preview state and
 * redraws. Each tap goes to onClick, which maps the key's first code to one of three things: a
 * service action, a simulated Android key event, or a masked code passed to sendKeyEvent.
 */
package com.htc.android.htcime.ezsip.phonesip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.KeyboardView;
import melbelio.ime.Static;

public class LandPhoneSIPView extends KeyboardView implements IHTCSIP {
    private static final String TAG = "LandPhoneSIPView";
    /**
     * Descriptor handed out by getSIPData; its sipHeight keeps its default value until init has
     * run.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    public LandPhoneSIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyData.sipName = "Landscape Phone";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 2;
        mMyData.isWCLVisible = false;
        
    }

    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();
   
        setKeyboard(new Keyboard(mContext, R.xml.land_phone_sip));
        // Read after setKeyboard so the height is that of the layout just loaded.
        mMyData.sipHeight = mKeyboard.getHeight();
        setPopupOffset(0, 2); 
        mSIP_ID = 0;
        // Same 0xf000000 mask that onClick ORs onto non-digit codes in its default branch.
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
        
        switch (mHTCIMMData.mInputMethodType) {
        case 10:
            break;
        default:
            break;
        }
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
        // Reports the back press as not handled by this view.
        return false;
    }
    
    @Override
    public void onClick(final int ButtonIndex, int pos_x, int pos_y) {

        // Only the key's first code is used, and ButtonIndex must be a valid index into mKeys.
        Keyboard.Key key = mKeys[ButtonIndex];
        switch (key.codes[0]) {
        case -11:
            // back to the primary SIP
            mHTCIMM.setSIP(mHTCIMMData.mLandPrimarySIP, false);
            break;                
        case -10:
            // phone "wait" character
            sendKeyEvent(Static.getPhoneWaitCode());
            break;
        case -9:
            // phone "pause" character
            sendKeyEvent(Static.getPhonePauseCode());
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
            // Digits become real key events because Android's KEYCODE_0 through KEYCODE_9 are
            // consecutive: '7' gives 55 - 48 + KEYCODE_0, which is KEYCODE_7.
            if ((key.codes[0]>='0') && (key.codes[0]<='9')) {
                mHTCIMM.sendSimKeyEvent(key.codes[0] - '0' + KeyEvent.KEYCODE_0);
            }
            else {
                // Any other code is tagged with the mask, so '*' (42) is sent as 0xf00002a.
                sendKeyEvent(0xf000000 | key.codes[0]);
            }
            break;
        }
    }
}
