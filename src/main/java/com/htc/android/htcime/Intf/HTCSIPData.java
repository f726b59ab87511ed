package com.htc.android.htcime.Intf;

/**
 * State a keyboard panel shares with the views.
 */
public class HTCSIPData {
    public int sipID;
    public String sipName;
    public String packageName;
    public int sipHeight;
    public boolean isWCLVisible;
    public boolean bDropBtnVisibile;
}
