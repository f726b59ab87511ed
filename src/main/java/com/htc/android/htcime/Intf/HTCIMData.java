package com.htc.android.htcime.Intf;

/**
 * State an input method engine shares with the views.
 */
public class HTCIMData {
    public int imID;
    public String imName;
    public int imEditWordLen;
    public int imSelectIdxLimit;
    public boolean imNonWord;
    public boolean imHasCandidate;
    public boolean passUpdateSelection;
}
