/*
 * Declares the calls the service makes on an input method engine: startInput and finishInput
 * bracket each field or engine switch, keys arrive with or without touch coordinates, and
 * onDestroy runs when the service stops.
 */
package com.htc.android.htcime.Intf;

import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;

import com.htc.android.htcime.HTCIMEService;

/**
 * An input method engine as the service and the views drive it.
 */
public interface IHTCIM {
    /**
     * The service clears passUpdateSelection on the returned object, so it must be the engine's
     * own.
     */
    HTCIMData getInputMethodData();

    void init(HTCIMEService htcIMM);

    void preProcess();

    void startInput();

    void finishInput();

    void onDestroy();

    boolean onKeyDown(KeyEvent event);

    boolean onKeyDown(KeyEvent event, int pos_x, int pos_y);

    boolean onKeyUp(KeyEvent event);

    boolean onKeyUp(KeyEvent event, int pos_x, int pos_y);

    int keyRegionCorrect(int keyCode, int pos_x, int pos_y);

    void addUserWord(String addUserWord);

    void buildWCL_AutoCompleteText(CompletionInfo[] completions);

    String getWCLCand(int i);

    int getWCLCount();
}
