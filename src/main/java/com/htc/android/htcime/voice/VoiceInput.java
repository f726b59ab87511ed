/*
 * Runs speech recognition for the input method service and turns the top result into highlighted
 * composing text. startListening shows a dialog holding the RecognitionView, then starts the
 * platform SpeechRecognizer. The recognizer's callbacks move the view through listening, working,
 * error and finished states and hand the first recognized string to the service. mRecognized
 * records that composing text is pending, so cancel commits it with finishComposingText. The
 * dialog, the view and the recognizer are created once and reused across sessions.
 */
package com.htc.android.htcime.voice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.htc.android.htcime.HTCIMEService;

import java.util.List;

import melbelio.ime.Static;

public class VoiceInput implements View.OnClickListener {
	private Context mContext = null;
	private SpeechRecognizer mRecognizer = null;
	private boolean mRecognized = false;
	private VoiceListener mListener = null;
	private RecognitionView mView = null;
	private AlertDialog mAlertDialog = null;
	private HTCIMEService mService;

	/**
	 * Receives recognizer callbacks and drives the view; callbacks that need no reaction are left
	 * empty.
	 */
	private class VoiceListener implements RecognitionListener {
		public VoiceListener() {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
			mView.showWorking();
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			mView.showListening();
		}

		@Override
		public void onError(int error) {
			VoiceInput.this.error(error);
		}

		@Override
		public void onResults(Bundle results) {
			// The dialog closes and the view resets before the text is inserted, even when the
			// result list is empty.
			closeDialog();
			mView.finish();
			List<String> list = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// Only the first entry is used; startListening asks for at most one result.
			if (list != null && list.size() > 0)
				onResult(list.get(0));
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			mView.updateVoiceMeter(rmsdB);
		}

		public void onResult(String result) {
			// Null or empty results leave the composing text and mRecognized untouched.
			if (result == null || result.length() == 0)
				return;

			BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.argb(230, 128, 208, 64));
			SpannableStringBuilder sb = new SpannableStringBuilder();

			// The appended space lies inside the highlighted span, and the shared flag records
			// that it was added.
			if (Static.insertSpace == true) {
				Static.lastCommitAppendedSpace = true;
				result += " ";
			}

			result = Static.fixVoiceText(result);

			sb.append(result);
			// EXCLUSIVE_EXCLUSIVE keeps the highlight from spreading onto text typed at either
			// edge.
			sb.setSpan(bgSpan, 0, sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


			// Cursor position sb.length() places the cursor after the inserted text.
			mService.setComposingText(sb, sb.length());

			// Tells cancel and getResultFlag that composing text is waiting to be committed.
			mRecognized = true;
		}
	}


	public VoiceInput(HTCIMEService service) {
		mService = service;
		mContext = service.getBaseContext();

		mView = new RecognitionView(mContext, this);

		mRecognizer = SpeechRecognizer.createSpeechRecognizer(mService);
		mListener = new VoiceListener();
		mRecognizer.setRecognitionListener(mListener);
		mRecognized = false;
	}

	private void closeDialog() {
		if (mAlertDialog != null)
			mAlertDialog.dismiss();
	}

	private void showDialog() {
		// Built once, on the first call, and reused; the same RecognitionView is placed in it each
		// time.
		if (mAlertDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			b.setCancelable(true);
			// Dismissing the dialog with back or a touch outside stops recognition just like the
			// button.
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					VoiceInput.this.cancel();
				}
			});
			b.setTitle(null);

			b.setView(mView.getView());

			mAlertDialog = b.create();
			Window window = mAlertDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog is attached to the window of the service's input view, so that view must
			// already be attached when the dialog is first built.
			lp.token = mService.mHTCIMMView.getWindowToken();
			lp.gravity = Gravity.CENTER;
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			// Keeps the dialog from becoming a target for the input method while it sits over the
			// keyboard.
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		mAlertDialog.show();
	}

	public void startListening() {
		// Cleared first so a result from an earlier session is not finished again by a later
		// cancel.
		mRecognized = false;
		showDialog();
		mView.showInitializing();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Empty language model, one result; Static.setStockExtras may add or change extras before
		// the request starts.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "");
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "VoiceIME");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		Static.setStockExtras(intent);
		mRecognizer.startListening(intent);
	}

	/**
	 * Reached from the dialog, the view button, CancelRunnable and destroy; each step is safe to
	 * repeat when nothing is running.
	 */
	public void cancel() {
		if (mRecognizer != null)
			mRecognizer.cancel();
		closeDialog();
		mView.finish();
		if (mRecognized == true) {
			// Commits the highlighted recognized text as ordinary text and clears the flag.
			mService.finishComposingText();
			mRecognized = false;
		}
	}

	public void clearResultFlag() {
		mRecognized = false;
	}

	public boolean getResultFlag() {
		return mRecognized;
	}

	public void destroy() {
		// Cancel runs first so any session stops and pending text is committed before the
		// recognizer is released.
		cancel();
		if (mRecognizer != null)
			mRecognizer.destroy();
	}

	@Override
	public void onClick(View v) {
		try {
			// The button id is looked up by reflection; any failure is swallowed, leaving the
			// click without effect.
			Class R_id = Class.forName("com.htc.android.htcime.R$id");
			if (v.getId() == R_id.getField("button").getInt(null)) cancel();
		} catch (Exception e) {
		}
	}

	public void error(int error) {
		// Maps the recognizer error code to a message resource and shows that text in the view.
		int msgStringId = getErrorStringId(error);
		onError(mContext.getString(msgStringId));
	}

	private int getErrorStringId(int errorType) {
		switch (errorType) {
		// Both network errors share one message; codes not listed here fall to the default
		// message.
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
		case SpeechRecognizer.ERROR_NETWORK:
			return 2131296642;
		case SpeechRecognizer.ERROR_AUDIO:
			return 2131296643;
		case SpeechRecognizer.ERROR_SERVER:
			return 2131296644;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			return 2131296645;
		case SpeechRecognizer.ERROR_NO_MATCH:
			return 2131296646;
		default:
			return 2131296641;
		}
	}

	private void onError(String error) {
		mView.showError(error);
	}

	public void startListening(FieldContext bleh) {
		// The argument is unused and the call behaves exactly like the no-argument form.
		startListening(); // ignore arguments
	}
}
