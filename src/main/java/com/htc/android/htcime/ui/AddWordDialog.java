/*
 * Gives the same add-word and edit-word flow as AddWord, but inside an AlertDialog whose content
 * is a single EditText. onCreate registers a close-dialogs receiver. The first onResume reads the
 * launch extras and then builds and shows the dialog. OK submits the word to HTCIMEService or
 * broadcasts an "editWord" intent, and Cancel reports the cancel through Static. A key listener
 * forwards the dialog's key events to this activity's onKeyDown and onKeyUp, so hardware keys act
 * the same as in AddWord.
 */
package com.htc.android.htcime.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.XT9IME.util.XT9AddWordFilter;

import melbelio.ime.Static;

public class AddWordDialog extends Activity {
    private final String TAG = AddWordDialog.class.getSimpleName();
    private final boolean DEBUG = false;
    private IntentFilter mHomePressedFilter;
    private BroadcastReceiver mHomePressedIntentReceiver;
    /**
     * Kept so onDestroy can dismiss the dialog.
     */
    private AlertDialog mDialog = null;
    protected EditText mAWText = null;
    private boolean mIsEditMode = false;
    private int mMyEditTicket = -1;
    private int mEditWordPos = -1;
    private String mOrgWord = null;
    private boolean mFromMenu = false;
    /**
     * Read from the extras but not used by this dialog's layout.
     */
    private int mOrientation = 0;
    private HTCIMEService mHTCIME = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // May be null; submitWord skips the add when it is.
        mHTCIME = HTCIMEService.peekInstance();
        receiverRegister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Extras are read first because the title and the prefilled text depend on edit mode.
        // Both steps run on the first resume only, so the dialog and its typed text are kept.
        if (mAWText == null) {
            getExtraValue();
            keyboardTypeLayoutCheck();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before the activity is destroyed keeps the dialog window from outliving its
        // activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        receiverUnRegister();
        super.onDestroy();
    }

    /**
     * Builds the field and dialog once. Must run after getExtraValue because the title and prefill
     * depend on mIsEditMode.
     */
    protected void keyboardTypeLayoutCheck() {
        Intent theIntent = getIntent();
        if (theIntent != null) {
            mAWText = new EditText(this);
            mAWText.setInputType(2305);
            // The length filter runs first, capping text at 64 characters before XT9AddWordFilter
            // applies.
            mAWText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(64),
                    new XT9AddWordFilter()
            });
            String title;
            // Edit mode uses its own title and prefills the original word; add mode uses another
            // title and an empty field.
            if (mIsEditMode) {
                title = getString(2131296557);
                mAWText.setText(mOrgWord);
            } else {
                title = getString(2131296480);
            }
            mDialog = new AlertDialog.Builder(this).setTitle(title).setView(mAWText)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The dialog buttons call the same submitWord and cancel steps as the
                        // Enter and Back keys.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            submitWord();
                            finish();
                        }
                    }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (mIsEditMode) {
                                        showToast(getResources().getString(2131296556));
                                    } else {
                                        showToast(getResources().getString(2131296483));
                                    }
                                    Static.insertWordCancel();
                                    finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                // Key events go to the dialog window and never reach the activity
                                // on their own. This listener routes down and up actions to the
                                // activity's handlers, and other actions are left unhandled.
                                public boolean onKey(DialogInterface dialog, int keyCode,
                                        KeyEvent event) {

                                    // forward dialog key events to the activity handlers
                                    boolean handled;
                                    switch (event.getAction()) {
                                        case KeyEvent.ACTION_DOWN:
                                            handled = onKeyDown(keyCode, event);
                                            break;
                                        case KeyEvent.ACTION_UP:
                                            handled = onKeyUp(keyCode, event);
                                            break;
                                        default:
                                            handled = false;
                                    }
                                    return handled;
                                }

                    }).show();

            // The field takes focus before Static.showKb receives it, so the keyboard opens on the
            // new field.
            final View view = mAWText;
            view.requestFocus();
            Static.showKb(view);

        } else {
            // Without an intent there is nothing to build, so the activity closes at once.
            Log.e("AddWordDialog", "[keyboardTypeLayoutCheck] Can't get intent");
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter submits and closes. Back, Menu and Call cancel with a mode-specific toast. Search
        // is swallowed, and other keys fall through to the default handling.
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
            // Every cancel path, including the receiver, reports through Static before finishing.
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
     * Reads the field at call time, so callers run it before finish().
     */
    protected void submitWord() {
        if (!mIsEditMode) {
            Bundle param = new Bundle();
            param.putString("WORD", mAWText.getText().toString());
            if (mHTCIME != null) {
                // Add mode sends the text under "WORD" with the "addwordforxt9" command and
                // confirms with a toast.
                mHTCIME.onAppPrivateCommand("addwordforxt9", param);
                showToast(getResources().getString(2131296484));
            } else {
                Log.i(TAG, " mHTCIME is null. Ignore new word insert.");
            }
        } else {
            {
                // Edit mode broadcasts ticket, position, original and new word for the side that
                // started the edit.
                Intent message = new Intent("editWord", null);
                if (message != null) {
                    // Restricts delivery to receivers in this application's package.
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

    private void showToast(String word) {
        Toast theStaus = Toast.makeText(this.getBaseContext(), word, Toast.LENGTH_SHORT);
        theStaus.show();
    }

    /**
     * Example: editTicket 5, wordPos 2 and orgWord "dog" give edit mode. A missing "orgWord"
     * becomes an empty string, which forces add mode.
     */
    private void getExtraValue() {
        Intent theIntent = getIntent();
        mMyEditTicket = theIntent.getIntExtra("editTicket", -1);
        mEditWordPos = theIntent.getIntExtra("wordPos", -1);
        mOrgWord = theIntent.getStringExtra("orgWord");
        mFromMenu = theIntent.getBooleanExtra("fromMenu", false);
        mOrientation = theIntent.getIntExtra("orientation", 0);
        if (mOrgWord == null) {
            mOrgWord = new String();
        }
        // All three conditions must hold; an empty original word alone is enough to fall back to
        // add mode.
        if ((mMyEditTicket != -1)
                && (mEditWordPos >= 0)
                && (mOrgWord.length() > 0)) {
            mIsEditMode = true;
        } else {
            mIsEditMode = false;
        }
    }

    private void receiverRegister() {
        // The null check guards against registering twice.
        if (mHomePressedIntentReceiver == null) {
            mHomePressedFilter = new IntentFilter();
            mHomePressedFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            mHomePressedFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");

            mHomePressedIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Only close-system-dialogs triggers the cancel; configuration changes pass
                    // through with no effect.
                    if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                        Static.insertWordCancel();
                        finish();
                    }
                }
            };
            // Uses the base context, which receiverUnRegister must match.
            getBaseContext().registerReceiver(mHomePressedIntentReceiver, mHomePressedFilter);
        }
    }

    private void receiverUnRegister() {
        // Balances the onCreate registration when the activity is destroyed.
        getBaseContext().unregisterReceiver(mHomePressedIntentReceiver);
    }
}
