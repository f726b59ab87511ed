package com.htc.android.htcime.voice;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The text field voice input is started for: its connection and its editor info.
 */
public class FieldContext {
    final InputConnection inputConnection;
    final EditorInfo editorInfo;

    public FieldContext(InputConnection ic, EditorInfo info) {
        inputConnection = ic;
        editorInfo = info;
    }
}
