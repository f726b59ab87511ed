/*
 * Holds a VoiceInput and cancels it when run.
 */
package com.htc.android.htcime.voice;

class CancelRunnable implements Runnable {
    final VoiceInput voiceInput;

    CancelRunnable(VoiceInput v) {
        voiceInput = v;
    }
    @Override
    public void run() {
        voiceInput.cancel();
    }
}
