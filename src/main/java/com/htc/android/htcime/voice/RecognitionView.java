/*
 * Builds and drives the status panel of a voice recognition dialog: an image, a message, a
 * progress view and one button whose clicks go to the listener passed in. Each show method records
 * the state on the calling thread and posts the widget changes to a Handler bound to the thread
 * that built the view. While the state is LISTENING, a task that reschedules itself every 50 ms
 * reads the latest volume and swaps the level image. Any other state stops that task at its next
 * run.
 */
package com.htc.android.htcime.voice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.htcime.R;

import java.util.ArrayList;
import java.util.List;

public class RecognitionView {
    private static final String TAG = "RecognitionView";

    /**
     * Only LISTENING keeps the volume task running; WORKING and READY make it stop at its next
     * tick.
     */
    private enum State { LISTENING, WORKING, READY };

    private View mView;
    /**
     * Level images, quietest at index 0; six entries are added, so levels run from 0 to 5.
     */
    private List<Drawable> mSpeakNow;
    private Drawable mInitializing;
    private Drawable mCancel;
    private Drawable mWorking;
    private Drawable mError;
    private Drawable mOk;
    ImageView mImage;
    private View mButton;
    TextView mText;
    private TextView mButtonText;
    View mProgress;

    /**
     * Latest RMS value in dB, written by updateVoiceMeter and read only by the volume task.
     */
    private float mVolume = 0;
    /**
     * Index of the image now shown, kept so the drawable is replaced only when the level changes.
     */
    private int mLevel = 0;
    private State mState = State.READY;


    private Runnable mUpdateVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != State.LISTENING) return;
            // Map volumes from 7 to 30 onto the illustrations in mSpeakNow.
            final int maxLevel = mSpeakNow.size() - 1;
            // With maxLevel 5, a volume of 18.5 gives 5 * 11.5 / 23 = 2.5, truncated to 2; volumes
            // below 7 or above 30 give values outside 0 to 5, which the next line clamps.
            int level = (int) (maxLevel * (mVolume - 7) / (30 - 7));
            level = Math.min(Math.max(0, level), maxLevel);
            if (level != mLevel) {
                mImage.setImageDrawable(mSpeakNow.get(level));
                mLevel = level;
            }
            // Reschedules itself; the state check at the top is the only way this loop ends.
            mUiHandler.postDelayed(mUpdateVolumeRunnable, 50);
        }
    };

    private Context mContext;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs this view,
     * which must have a Looper.
     */
    private Handler mUiHandler = new Handler();

    public RecognitionView(Context context, View.OnClickListener clickListener) {

        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.recognition_status, null);
        Resources r = context.getResources();
        mSpeakNow = new ArrayList<Drawable>();
        mSpeakNow.add(r.getDrawable(R.drawable.sapphire_sym_page_up));
        mSpeakNow.add(r.getDrawable(R.drawable.scrollbar_vertical_thumb));
        mSpeakNow.add(r.getDrawable(R.drawable.speak_now_level0));
        mSpeakNow.add(r.getDrawable(R.drawable.speak_now_level1));
        mSpeakNow.add(r.getDrawable(R.drawable.speak_now_level2));
        mSpeakNow.add(r.getDrawable(R.drawable.speak_now_level3));
        mInitializing = r.getDrawable(R.drawable.mic_slash);
        mCancel = r.getDrawable(R.drawable.ok_cancel);
        mWorking = r.getDrawable(R.drawable.wcl_full_collapse);
        mError = r.getDrawable(R.drawable.caution);
        mOk = r.getDrawable(R.drawable.ok_cancel);

        mImage = (ImageView) mView.findViewById(R.id.image);
        mButton = mView.findViewById(R.id.button);
        // Every click on the button is forwarded unchanged; the listener decides what it means.
        mButton.setOnClickListener(clickListener);
        mText = (TextView) mView.findViewById(R.id.text);
        mButtonText = (TextView) mView.findViewById(R.id.button_text);
        mProgress = mView.findViewById(R.id.progress);

        mContext = context;
    }

    public View getView() {
        return mView;
    }

    /**
     * Leaves mState unchanged, so a volume task that is still running keeps going; only texts and
     * image change.
     */
    public void showInitializing() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mText.setText(2131296640);
                mImage.setImageDrawable(mInitializing);
                mButtonText.setText(mContext.getText(2131296648));
            }
        });
    }

    public void showListening() {
        // State is set before posting so the volume task, first run 50 ms later, sees LISTENING.
        mState = State.LISTENING;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mText.setText(2131296638);
                // Resets both image and cached level so the next tick compares against level 0.
                mImage.setImageDrawable(mSpeakNow.get(0));
                mLevel = 0;
                mButtonText.setText(mContext.getText(2131296648));
            }
        });
        mUiHandler.postDelayed(mUpdateVolumeRunnable, 50);

    }

    /**
     * Only stores the value; the screen changes on the next 50 ms tick, and only while listening.
     */
    public void updateVoiceMeter(float rmsdB) {
        mVolume = rmsdB;
    }

    public void showError(final String message) {
        mState = State.READY;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Undoes showWorking in case the error arrives after the progress view was shown.
                exitWorking();
                mText.setText(message);
                mImage.setImageDrawable(mError);
                mButtonText.setText(mContext.getText(2131296649));
            }
        });

    }

    /**
     * Hides the image rather than swapping it; exitWorking brings it back.
     */
    public void showWorking() {
        mState = State.WORKING;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mText.setText(2131296639);
                mImage.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns the panel to its idle look with the first level image, so the same view can be shown
     * again.
     */
    public void finish() {
        mState = State.READY;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                exitWorking();
                mText.setText(2131296638);
                mImage.setImageDrawable(mSpeakNow.get(0));
                mButtonText.setText(mContext.getText(2131296648));;
            }
        });
    }

    private void exitWorking() {
        mProgress.setVisibility(View.GONE);
        mImage.setVisibility(View.VISIBLE);
    }
}
