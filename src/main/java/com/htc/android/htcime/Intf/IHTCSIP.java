package com.htc.android.htcime.Intf;

import com.htc.android.htcime.HTCIMEService;

/**
 * A soft (or hardware) keyboard panel as the service drives it.
 */
public interface IHTCSIP {
    void init(HTCIMEService htcIMM);

    HTCSIPData getSIPData();

    void startInput();

    void restartInput();

    void finishInput();

    void setStatusIcon();

    void onCursorChanged();
}
