package com.htc.android.htcime.util;

/**
 * One word of the user dictionary.
 */
public class UDBEntry {
    public String word;

    public UDBEntry(String word) {
        this.word = word;
    }
}
