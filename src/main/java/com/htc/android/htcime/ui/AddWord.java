/*
 * Shows a floating add-word or edit-word window for the input method, built from a layout chosen
 * by the requested orientation. onCreate styles the window and registers a close-dialogs receiver.
 * The first onResume reads the launch extras and then builds the layout, so edit mode is known
 * before the note, the button label and the prefilled text are set. Confirming either hands a new
 * word to the running HTCIMEService or broadcasts an "editWord" intent. Cancelling, pressing Back,
 * Menu or Call, or a system close-dialogs broadcast all call Static.insertWordCancel() and finish.
 */
package com.htc.android.htcime.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.util.XT9AddWordFilter;

import melbelio.ime.Static;

/**
 * Implements OnDefaultKeyButtonListener so the Add and Cancel DefaultKeyButtons report presses to
 * onKeyPress.
 */
public class AddWord extends Activity implements OnDefaultKeyButtonListener {
    private final String TAG = AddWord.class.getSimpleName();
    private final boolean DEBUG = false;
    private DefaultKeyButton mAWAddBtn = null;
    private DefaultKeyButton mAWCancelBtn = null;
    protected EditText mAWText = null;
    private Window mTheWindow = null;
    private boolean mIsEditMode = false;
    /**
     * Stays -1 unless the launch intent carries "editTicket"; -1 forces add mode.
     */
    private int mMyEditTicket = -1;
    private int mEditWordPos = -1;
    /**
     * Never null after getExtraValue, which turns a missing "orgWord" extra into an empty string.
     */
    private String mOrgWord = null;
    private boolean mFromMenu = false;
    /**
     * Taken from the "orientation" extra: 0 selects the portrait layout and lock, and any other
     * value selects landscape.
     */
    private int mOrientation = 0;
    /**
     * May be null if no service instance exists; submitWord checks it before use.
     */
    private HTCIMEService mHTCIME = null;

    private IntentFilter mHomePressedFilter;
    private BroadcastReceiver mHomePressedIntentReceiver;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mTheWindow = this.getWindow();
        // Window features must be requested before any content view is set, which happens later in
        // onResume.
        mTheWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mTheWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mTheWindow.setGravity(Gravity.TOP);
        // Read once here, so a service started after this window opens is not seen.
        mHTCIME = HTCIMEService.peekInstance();
        // The receiver lives for the whole activity and is removed in onDestroy.
        receiverRegister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Extras are read first because the layout, the orientation lock and the prefilled text
        // all depend on them. Both steps run on the first resume only, so typed text is kept.
        if (mAWText == null) {
            getExtraValue();
            keyboardTypeLayoutCheck();
        }
    }

    @Override
    public void onDestroy() {
        receiverUnRegister();
        super.onDestroy();
    }

    /**
     * Uses mOrientation and mIsEditMode, so getExtraValue must run first. Also assigns mAWText,
     * which makes later resumes skip this method.
     */
    protected void keyboardTypeLayoutCheck() {
        if (mOrientation == 0) {
            setContentView(R.layout.wcl_addword);
        } else {
            setContentView(R.layout.wcl_land_addword);
        }

        // A transparent window background leaves only the layout's own drawables visible over the
        // dimmed screen.
        mTheWindow.setBackgroundDrawableResource(android.R.color.transparent);

        mAWAddBtn = (DefaultKeyButton) findViewById(R.id.aw_add);
        mAWAddBtn.setKeyUpBackground(getResources().getDrawable(R.drawable.floatwcl_frame_dark));
        mAWAddBtn.setKeyDownBackground(getResources().getDrawable(R.drawable.floatwcl_frame_pressed_nw));
        mAWAddBtn.setKeyUpTextColor(0xffffffff);
        mAWAddBtn.setKeyDownTextColor(0xffffffff);
        mAWAddBtn.setOnKeyButtonListener(this);

        mAWCancelBtn = (DefaultKeyButton) findViewById(R.id.aw_cancel);
        mAWCancelBtn.setKeyUpBackground(getResources().getDrawable(R.drawable.floatwcl_frame_dark));
        mAWCancelBtn.setKeyDownBackground(getResources().getDrawable(R.drawable.floatwcl_frame_pressed_nw));
        mAWCancelBtn.setKeyUpTextColor(0xffffffff);
        mAWCancelBtn.setKeyDownTextColor(0xffffffff);
        mAWCancelBtn.setOnKeyButtonListener(this);

        mAWText = (EditText) findViewById(R.id.aw_word);
        mAWText.setInputType(2305);
        mAWText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // Filters run in array order, so text is cut to 64 characters before XT9AddWordFilter sees
        // it.
        mAWText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(64),
            new XT9AddWordFilter()
        });

        // Locks rotation to match the inflated layout. Without the lock, a rotation would show a
        // layout meant for the other orientation.
        if (mOrientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Edit mode changes the note and the Add label and prefills the field with the original
        // word.
        if (mIsEditMode) {
            TextView textNote;
            textNote = (TextView) findViewById(R.id.aw_note);
            textNote.setText(2131296557);
            mAWAddBtn.setText(2131296558);
            mAWText.setText(mOrgWord);
        }
    }

    private void setWindowPosition(final int screenwidth, final int screenheight, final int sipheight) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter submits and closes. Back, Menu and Call cancel with a mode-specific toast. Search
        // is swallowed, and other keys go to the default handling.
        boolean bResult = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitWord();
            finish();
            bResult = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_CALL) {
            if (mIsEditMode) {
                showToast(getResources().getString(2131296556));
            } else {
                showToast(getResources().getString(2131296483));
            }
            // Each cancel path, including the receiver, reports the cancel through Static before
            // finishing.
            Static.insertWordCancel();
            finish();
            bResult = true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            bResult = true;
        } else {
            bResult = super.onKeyUp(keyCode, event);
        }
        return bResult;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = false;
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // consume the search key
            bResult = true;
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

    /**
     * Reads the field as it is when called, so it must run before finish().
     */
    protected void submitWord() {
        if (!mIsEditMode) {
            Bundle param = new Bundle();
            param.putString("WORD", mAWText.getText().toString());
            if (mHTCIME != null) {
                // Add mode passes the text under "WORD" with the "addwordforxt9" command. If there
                // is no service, the word is only logged and dropped.
                mHTCIME.onAppPrivateCommand("addwordforxt9", param);
                showToast(getResources().getString(2131296484));
            } else {
                Log.i(TAG, " mHTCIME is null. Ignore new word insert.");
            }
        } else {
            {
                // Edit mode sends the ticket, position, original and new word, so whoever started
                // the edit can match the reply to its request.
                Intent message = new Intent("editWord", null);
                if (message != null) {
                    // Limits delivery to receivers inside this application's package.
                    message.setPackage(getPackageName());
                    message.putExtra("editTicket", mMyEditTicket);
                    message.putExtra("wordPos", mEditWordPos);
                    message.putExtra("orgWord", mOrgWord);
                    message.putExtra("newWord", mAWText.getText().toString());
                    sendBroadcast(message);
                }
            }
        }
    }

    @Override
    public void onKeyPress(DefaultKeyButton v) {
        if (v == mAWAddBtn) {
            submitWord();
            finish();
        } else if (v == mAWCancelBtn) {
            if (mIsEditMode) {
                showToast(getResources().getString(2131296556));
            } else {
                showToast(getResources().getString(2131296483));
            }
            Static.insertWordCancel();
            finish();
        }
    }

    @Override
    public void onKeyButtonDown(DefaultKeyButton v) {
    }

    @Override
    public void onKeyButtonUp(DefaultKeyButton v) {
    }

    private void showToast(String word) {
        Toast theStaus = Toast.makeText(this.getBaseContext(), word, Toast.LENGTH_SHORT);
        theStaus.show();
    }

    /**
     * Example: editTicket 3, wordPos 0 and orgWord "cat" give edit mode. Any missing extra falls
     * back to its default (-1, -1 or empty), which gives add mode.
     */
    private void getExtraValue() {
        Intent theIntent = getIntent();
        mMyEditTicket = theIntent.getIntExtra("editTicket", -1);
        mEditWordPos = theIntent.getIntExtra("wordPos", -1);
        mOrgWord = theIntent.getStringExtra("orgWord");
        mFromMenu = theIntent.getBooleanExtra("fromMenu", false);
        mOrientation = theIntent.getIntExtra("orientation", 0);
        // Replacing null with an empty string keeps the length check below from throwing.
        if (mOrgWord == null) {
            mOrgWord = new String();
        }
        if ((mMyEditTicket != -1)
                && (mEditWordPos >= 0)
                && (mOrgWord.length() > 0)) {
            mIsEditMode = true;
        } else {
            mIsEditMode = false;
        }
    }

    private void receiverRegister() {
        // The null check stops a second registration if this method is called again.
        if (mHomePressedIntentReceiver == null) {
            mHomePressedFilter = new IntentFilter();
            mHomePressedFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            mHomePressedFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            mHomePressedIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Only the close-system-dialogs action cancels; the configuration-changed
                    // action reaches this method but does nothing.
                    if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                        Static.insertWordCancel();
                        finish();
                    }
                }
            };
            // Registered on the base context, so unregistering must use that same context.
            getBaseContext().registerReceiver(mHomePressedIntentReceiver, mHomePressedFilter);
        }
    }

    private void receiverUnRegister() {
        // Runs in onDestroy, balancing the registration made in onCreate.
        getBaseContext().unregisterReceiver(mHomePressedIntentReceiver);
    }
}
