package com.htc.android.htcime.util;

/**
 * Tag of a list row naming which kind of row it is (a header or a word row).
 */
public class HtcSimpleSeparable {
    private final String mKind;

    public HtcSimpleSeparable(String kind) {
        mKind = kind;
    }
}
