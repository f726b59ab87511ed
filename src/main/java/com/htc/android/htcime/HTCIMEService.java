package com.htc.android.htcime;

import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.XT9IME.XT9IME;
import com.htc.android.htcime.ezsip.HWKBinput;
import com.htc.android.htcime.util.AudioService;
import com.htc.android.htcime.util.CodeIMEFinder;
import com.htc.android.htcime.util.ConfigData;
import com.htc.android.htcime.voice.VoiceInput;

import java.util.Calendar;

import melbelio.ime.Static;

/**
 * The keyboard service. It owns the shared data (mData), the engines and keyboards that
 * CodeIMEFinder loads, and the view that holds the current keyboard (mHTCIMMView). Internal key
 * codes go to the current engine, whose top byte picks the handler; text goes to the field through
 * Static's helpers.
 */
public class HTCIMEService extends InputMethodService {

    private final static String TAG = "HTCIMEService";

    /**
     * Sent whenever the keyboard view is shown or hidden, with the new state in the extras.
     */
    public final static String ACTION_HTC_IME_STATE = "com.htc.android.htcime.HTC_IME_STATE";

    private static HTCIMEService sInstance = null;

    public HTCIMMView mHTCIMMView = null;
    public HTCIMMData mData = null;
    public boolean mTutorialBubbleAllocate = false;

    private CodeIMEFinder mCodeIMEFinder = null;
    private ConfigData mConfigData = new ConfigData();
    private VoiceInput mVoiceInput = null;
    private AudioService mAudioService = null;
    private HWKBinput mHWKBinput = null;

    /**
     * The running service, or null when none is running.
     */
    public static HTCIMEService peekInstance() {
        return sInstance;
    }

    /**
     * Static comes first: XT9IME's terms and every keyboard load read the service through it. The
     * engines and keyboards need mData, and the view needs the engines for its candidate list.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Static.setService(this);

        mData = new HTCIMMData();
        mData.mCalendar = Calendar.getInstance();

        mCodeIMEFinder = new CodeIMEFinder(this);
        mCodeIMEFinder.loadIMMConfig();
        mCodeIMEFinder.loadEssential();
        mCodeIMEFinder.loadAllIME();

        mHTCIMMView = (HTCIMMView) getLayoutInflater().inflate(R.layout.immview, null);
        mHTCIMMView.init(this);

        if (HTCIMMData.sFeature_VoiceInput_Enable)
            mVoiceInput = new VoiceInput(this);

        // 0 selects SoundPool playback.
        mAudioService = new AudioService(this, 0);
        mAudioService.init();
    }

    /**
     * The input is finished (super) before the engines go.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < mData.mIM.length; i++) {
            if (mData.mIM[i] != null)
                mData.mIM[i].onDestroy();
        }
        mAudioService.destroy();
        sInstance = null;
    }

    public HTCIMMData getShareData() {
        return mData;
    }

    public AudioService getAudioService() {
        return mAudioService;
    }

    public VoiceInput getVoiceInput() {
        return mVoiceInput;
    }

    /**
     * The keyboard's own table names the engine (1 is the tutorial engine). The general engine (0)
     * is replaced by the module the content type asks for (7 is the auto-completion engine).
     */
    public IHTCIM getIMByTypeAndSIP(int orientation, int contentType, int sip) {
        int imID = (orientation == HTCIMMData.IMM_ORIENTATION_PORTRAIT) ?
                mData.mPortSIPPreferredIME[sip] : mData.mLandSIPPreferredIME[sip];
        if (imID == HTCIMMData.IMM_INPUTMETHOD_XT9)
            imID = mData.mXT9ModuleByType[contentType];
        return mCodeIMEFinder.loadOneIME(imID);
    }

    /**
     * Switches the keyboard shown to sipIdx of the current orientation. force makes the switch
     * happen even on a field without a text type, as mForceUpdateSIP does.
     */
    public void setSIP(int sipIdx, boolean force) {
        if (force)
            mData.mForceUpdateSIP = true;
        IHTCSIP sip = mCodeIMEFinder.getSIPBySIPIdFlagCheck(sipIdx);
        // The hardware keyboard has no on-screen keyboard to switch to.
        if (sip == null)
            return;
        IHTCIM im = getIMByTypeAndSIP(mData.mOrientation, mData.mInputMethodType, sipIdx);
        if (sip != mData.mCurrSIP)
            mData.mCurrSIP.finishInput();
        if (im != mData.mCurrIM) {
            mData.mCurrIM.finishInput();
            mData.mCurrIM = im;
            im.startInput();
        }
        mData.mCurrSIP = sip;
        Static.setSipObj(sip);
        sip.startInput();
        boolean sipChanged = mHTCIMMView.setSIPView((View) sip);
        mHTCIMMView.showIMMView(sipChanged);
    }

    public void hideKB() {
        mHTCIMMView.hideIMMView();
    }

    @Override
    public View onCreateInputView() {
        // A configuration change asks again for the view that the old window still holds.
        if (mHTCIMMView.getParent() != null)
            ((ViewGroup) mHTCIMMView.getParent()).removeView(mHTCIMMView);
        return mHTCIMMView;
    }

    @Override
    public View onCreateExtractTextView() {
        return mHTCIMMView.CreateHTCExtractTextView();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return Static.evaluateFullscreenMode();
    }

    /**
     * With the hardware keyboard open the view stays shown: it holds the keyboard of no height
     * that the candidate bar floats above.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        return super.onEvaluateInputViewShown() || Static.useHWKeyboard();
    }

    /**
     * Sets the field up from its EditorInfo: content type, capitalisation, orientation and
     * keyboard, then starts the engine and the keyboard on it and shows the view.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        Static.onStartInputView(info, restarting);
        mConfigData.loadConfigFromSettings(this);

        mData.mInputFieldAttribute = info;
        mData.mOrientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                HTCIMMData.IMM_ORIENTATION_LANDSCAPE : HTCIMMData.IMM_ORIENTATION_PORTRAIT;
        mData.mInputMethodType = getContentType(info);
        mData.mAutoCapMode = getAutoCapMode(info);
        boolean autoComplete = (info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
        // The editor's own completions are shown by the keyboard only in fullscreen mode.
        mData.mIsIMFAutoCompletion = autoComplete && isFullscreenMode();
        mData.mIsIMFAutoCompletionPortrait = autoComplete && !isFullscreenMode();
        mData.mbUseHWkeyboard = Static.useHWKeyboard();

        int sip;
        if (mData.mOrientation == HTCIMMData.IMM_ORIENTATION_PORTRAIT) {
            sip = mData.mPortSIPByType[mData.mInputMethodType];
            // A text field gets the layout the user chose.
            if (sip == HTCIMMData.IMM_SIP_PORT_QWERTY_US)
                sip = mData.mPortPrimarySIP;
        } else {
            sip = mData.mLandSIPByType[mData.mInputMethodType];
        }

        mData.mCurrIM = getIMByTypeAndSIP(mData.mOrientation, mData.mInputMethodType, sip);
        if (mData.mbUseHWkeyboard) {
            if (mHWKBinput == null)
                mHWKBinput = new HWKBinput(this);
            mHWKBinput.init(this);
            mHWKBinput.setEZSIP(sip);
            mData.mCurrSIP = mHWKBinput;
        } else {
            mData.mCurrSIP = mCodeIMEFinder.getSIPBySIPIdFlagCheck(sip);
        }
        Static.setSipObj(mData.mCurrSIP);

        mData.mCurrIM.startInput();
        mData.mCurrSIP.startInput();
        boolean sipChanged = mHTCIMMView.setSIPView((View) mData.mCurrSIP);
        mHTCIMMView.showIMMView(sipChanged);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        Static.onFinishInput();
        mHTCIMMView.finishInput();
        mData.mCurrIM.finishInput();
        mData.mCurrSIP.finishInput();
    }

    /**
     * A move the engine made itself (passUpdateSelection) is let through once. Any other move
     * away from the word being composed leaves the text as it is and clears the engine's word.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        Static.setSelection(newSelStart, newSelEnd);

        HTCIMData imData = mData.mCurrIM.getInputMethodData();
        if (imData.passUpdateSelection) {
            imData.passUpdateSelection = false;
        } else if (imData.imEditWordLen > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            finishComposingText();
            mData.mCurrIM.finishInput();
        }
        if (mData.mCurrIM instanceof XT9IME) {
            XT9IME xt9 = (XT9IME) mData.mCurrIM;
            if (xt9.isActiveRAD() && xt9.needReset_onUpdateSelection())
                xt9.resetRAD();
        }
        mData.mCurrSIP.onCursorChanged();
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        mData.mCurrIM.buildWCL_AutoCompleteText(completions);
    }

    /**
     * "addwordforxt9" carries the word under "WORD": it goes to the user dictionary through the
     * engine, then into the field.
     */
    @Override
    public void onAppPrivateCommand(String action, Bundle data) {
        if ("addwordforxt9".equals(action)) {
            String word = data.getString("WORD");
            Log.i(TAG, "add word: " + word);
            mData.mCurrIM.addUserWord(word);
            Static.insertNewWord(word);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Static.hwKeyDown(keyCode, event))
            return true;
        if (mData.mbUseHWkeyboard) {
            if (mHWKBinput.onKeyDown(keyCode, event))
                return true;
        } else if (mHTCIMMView.getIMMViewVisible() && mData.mCurrIM.onKeyDown(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (Static.hwKeyUp(keyCode, event))
            return true;
        if (mData.mbUseHWkeyboard) {
            if (mHWKBinput.onKeyUp(keyCode, event))
                return true;
        } else if (mHTCIMMView.getIMMViewVisible() && mData.mCurrIM.onKeyUp(event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    //============== Key path: internal codes go to the current engine ==============

    public void sendInternalKeyEvent(int keyCode) {
        sendInternalKeyDownEvent(keyCode);
        sendInternalKeyUpEvent(keyCode);
    }

    public void sendInternalKeyEvent(int keyCode, int x, int y) {
        mData.mCurrIM.onKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), x, y);
        mData.mCurrIM.onKeyUp(new KeyEvent(KeyEvent.ACTION_UP, keyCode), x, y);
    }

    public void sendInternalKeyDownEvent(int keyCode) {
        mData.mCurrIM.onKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    public void sendInternalKeyUpEvent(int keyCode) {
        mData.mCurrIM.onKeyUp(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * A platform key code, sent to the field as a key press.
     */
    public void sendSimKeyEvent(int keyCode) {
        Static.sendSimKeyEvent(keyCode);
    }

    public void sendSimKeyEventDown(int keyCode) {
        Static.sendSimKeyEventDown(keyCode);
    }

    //============== Text path ==============

    public void commitText(CharSequence text, int newCursorPosition) {
        Static.commitText(text, newCursorPosition);
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        Static.setComposingText(text, newCursorPosition);
    }

    public void finishComposingText() {
        Static.finishComposingText();
    }

    public CharSequence getTextBeforeCursor(int n) {
        return Static.getTextBeforeCursor(n);
    }

    //============== Candidates ==============

    public void setWCLText(String text, int idx) {
        mData.mWCLText = text;
        mData.mWCLIdx = idx;
        mHTCIMMView.setWCLText();
    }

    public void setWCLTextByID(String text, int idx, int id) {
        mData.mWCLText = text;
        mData.mWCLIdx = idx;
        mData.mWCLId = id;
        mHTCIMMView.setWCLTextByID(id);
    }

    public void setWCLSelByIndex(int idx) {
        mData.mWCLIdx = idx;
        mHTCIMMView.setWCLSelByIndex();
    }

    public int getUpperLineIndex() {
        return mHTCIMMView.getUpperLineIndex();
    }

    public int getLowerLineIndex() {
        return mHTCIMMView.getLowerLineIndex();
    }

    //============== State and device ==============

    /**
     * Tells other apps whether the keyboard view is shown and how much of the screen it takes.
     */
    public void broadcastHTC_IMEState() {
        Intent intent = new Intent(ACTION_HTC_IME_STATE);
        intent.putExtra("visible", mHTCIMMView.getIMMViewVisible());
        intent.putExtra("height", HTCIMMData.mHTCIMMViewHeight);
        sendBroadcast(intent);
    }

    /**
     * The keyboard is made for HTC devices; the device's build names its manufacturer.
     */
    public boolean isHTCDevice() {
        return "HTC".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void showProtectionError() {
        Toast.makeText(this, "This keyboard works only on HTC devices.", Toast.LENGTH_LONG).show();
    }

    // Content types (HTCIMMData.IMM_CONTENT_TYPE_*) of the field's input type.
    private int getContentType(EditorInfo info) {
        int inputType = info.inputType;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_NULL:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_NON_TEXTFIELD;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                return HTCIMMData.IMM_CONTENT_TYPE_PHONE_NUMBER;
        }
        switch (inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_URI:
                return HTCIMMData.IMM_CONTENT_TYPE_WEB_URL;
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                return HTCIMMData.IMM_CONTENT_TYPE_EMAIL_ADDRESS;
            case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                return HTCIMMData.IMM_CONTENT_TYPE_EMAIL_SUBJECT;
            case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                return HTCIMMData.IMM_CONTENT_TYPE_SHORT_MESSAGE;
            case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
                return HTCIMMData.IMM_CONTENT_TYPE_EMAIL_CONTENT;
            case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                return HTCIMMData.IMM_CONTENT_TYPE_PEOPLE_NAME;
            case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                return HTCIMMData.IMM_CONTENT_TYPE_POSTAL_ADDRESS;
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                return HTCIMMData.IMM_CONTENT_TYPE_PASSWORD;
            case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                return HTCIMMData.IMM_CONTENT_TYPE_WEB_EDIT_TEXT;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_ADDWORD:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_ADDWORD;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_USERID:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_USERID;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_STOCK:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_STOCK;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_TUTORIAL:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_TUTORIAL;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_URI_RETURN:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_WEB_URL_RETURN;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_TUTORIAL_LP:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_TUTORIAL_LP;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_TEST_SIP_RECORDER:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_TEST_SIP_RECORDER;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_TUTORIAL_MRC:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_TUTORIAL_MRC;
            case HTCIMMData.CONTENT_TEXT_VARIATION_HTC_SHORT_MESSAGE_CONTENT:
                return HTCIMMData.IMM_CONTENT_TYPE_HTC_SHORT_MESSAGE_CONTENT;
        }
        return HTCIMMData.IMM_CONTENT_TYPE_NORMAL_TEXT;
    }

    // The field's own capitalisation flags come first; the content type's table fills in.
    private int getAutoCapMode(EditorInfo info) {
        int inputType = info.inputType;
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT)
            return HTCIMMData.IMM_AUTOCAP_MODE_NONE;
        if ((inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0)
            return HTCIMMData.IMM_AUTOCAP_MODE_CHARACTERS;
        if ((inputType & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0)
            return HTCIMMData.IMM_AUTOCAP_MODE_WORDS;
        if ((inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0)
            return HTCIMMData.IMM_AUTOCAP_MODE_SENTENCES;
        return mData.mAutoCapitalizeByType[mData.mInputMethodType];
    }
}
