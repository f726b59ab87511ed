/*
 * Creates and caches the input-method engines and soft keyboard (SIP) views that the IME service
 * keeps in its shared data object, and copies per-input-type settings into it. loadEssential must
 * run first, because it allocates the eight-slot engine array that loadAllIME and loadOneIME fill.
 * loadAllIME then builds the layout resource tables that getSIPBySIPId indexes. Engines and
 * keyboard views are made on demand and stored in shared arrays, and some slots are set to null
 * when another engine or keyboard is asked for.
 */
package com.htc.android.htcime.util;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.FakeXT9IME;
import com.htc.android.htcime.XT9IME.XT9IME;
import com.htc.android.htcime.XT9IME.XT9IMETutorial;

public class CodeIMEFinder {
    static final boolean DEBUG = false;
    static final String TAG = "CodeIMEFinder";
    private LayoutInflater mFactory = null;
    private HTCIMEService mHTCIMM = null;
    private HTCIMMData mHTCIMMData = null;
    /**
     * Portrait layout resource ids, indexed by sipId; set only by loadAllIME, so getSIPBySIPId
     * throws NullPointerException on its inflate path if loadAllIME has not run.
     */
    private int[] mPortSIPRes = null;
    private int[] mLandSIPRes = null;

    public CodeIMEFinder(HTCIMEService htcIMM) {
        mFactory = htcIMM.getLayoutInflater();
        mHTCIMM = htcIMM;
        mHTCIMMData = htcIMM.getShareData();
    }

    public void loadEssential() {
        // Eight slots, but this class fills only 0, 1 and 7; the others stay null.
        mHTCIMMData.mIM = new IHTCIM[8];
        // InternalTest_FakePrediction puts FakeXT9IME in slot 0 instead; loadOneIME makes the same
        // choice in case 0.
        mHTCIMMData.mIM[0] = HTCIMMData.InternalTest_FakePrediction ? new FakeXT9IME()
                : new XT9IME();
        mHTCIMMData.mIM[0].init(mHTCIMM);
        mHTCIMMData.mCurrIM = mHTCIMMData.mIM[0];
    }

    public void loadAllIME() {
        mHTCIMMData.mIM[1] = new XT9IMETutorial();
        mHTCIMMData.mIM[7] = new XT9IME();

        mHTCIMMData.mIM[1].init(mHTCIMM);
        mHTCIMMData.mIM[7].init(mHTCIMM);

        mPortSIPRes = new int[7];
        mPortSIPRes[0] = R.layout.port_sip_20key;
        mPortSIPRes[1] = R.layout.port_sip_12key;
        mPortSIPRes[2] = R.layout.port_sip_qwerty;
        mPortSIPRes[3] = R.layout.port_sip_qwe_symbol;
        mPortSIPRes[4] = R.layout.port_sip_phone;
        mPortSIPRes[5] = R.layout.port_sip_1220key_symbol;
        mPortSIPRes[6] = R.layout.port_sip_qwerty_tutorial;

        // Only slots 2 and 3 are inflated up front; the null slots are inflated on demand by
        // getSIPBySIPId.
        mHTCIMMData.mPortSIP = new IHTCSIP[7];
        mHTCIMMData.mPortSIP[0] = null;
        mHTCIMMData.mPortSIP[1] = null;
        mHTCIMMData.mPortSIP[2] = (IHTCSIP) mFactory.inflate(
                mPortSIPRes[2], null);
        mHTCIMMData.mPortSIP[3] = (IHTCSIP) mFactory.inflate(
                mPortSIPRes[3], null);
        mHTCIMMData.mPortSIP[4] = null;
        mHTCIMMData.mPortSIP[5] = null;
        mHTCIMMData.mPortSIP[6] = null;

        mHTCIMMData.mPortSIP[2].init(mHTCIMM);
        mHTCIMMData.mPortSIP[3].init(mHTCIMM);

        // Preferred engine index per portrait keyboard: slot 6, the tutorial layout, maps to
        // engine 1, which holds XT9IMETutorial; every other slot maps to 0.
        mHTCIMMData.mPortSIPPreferredIME = new int[7];
        mHTCIMMData.mPortSIPPreferredIME[0] = 0;
        mHTCIMMData.mPortSIPPreferredIME[1] = 0;
        mHTCIMMData.mPortSIPPreferredIME[2] = 0;
        mHTCIMMData.mPortSIPPreferredIME[3] = 0;
        mHTCIMMData.mPortSIPPreferredIME[4] = 0;
        mHTCIMMData.mPortSIPPreferredIME[5] = 0;
        mHTCIMMData.mPortSIPPreferredIME[6] = 1;

        mLandSIPRes = new int[3];
        mLandSIPRes[0] = R.layout.land_sip_qwerty;
        mLandSIPRes[1] = R.layout.land_sip_qwe_symbol;
        mLandSIPRes[2] = R.layout.land_sip_phone;

        mHTCIMMData.mLandSIP = new IHTCSIP[3];
        mHTCIMMData.mLandSIP[0] = null;
        mHTCIMMData.mLandSIP[1] = null;
        mHTCIMMData.mLandSIP[2] = null;

        mHTCIMMData.mLandSIPPreferredIME = new int[3];
        mHTCIMMData.mLandSIPPreferredIME[0] = 0;
        mHTCIMMData.mLandSIPPreferredIME[1] = 0;
        mHTCIMMData.mLandSIPPreferredIME[2] = 0;

        // Init Current IME.
        mHTCIMMData.mCurrIM = mHTCIMM.getIMByTypeAndSIP(mHTCIMMData.mOrientation,
                mHTCIMMData.mInputMethodType, 2);
        // Set directly to the pre-inflated slot 2 view, matching the sip id 2 passed to
        // getIMByTypeAndSIP above.
        mHTCIMMData.mCurrSIP = mHTCIMMData.mPortSIP[2];
    }

    public IHTCIM loadOneIME(int imID) {
        // An imID outside 0..7 throws ArrayIndexOutOfBoundsException here; a cached engine returns
        // before any recyclable slot is freed.
        if (null != mHTCIMMData.mIM[imID])
            return mHTCIMMData.mIM[imID];

        // Free recyclable IMEs before creating a new one.
        boolean bNeedGC = false;
        // Each recyclable engine gets onDestroy before its slot is nulled; System.gc is requested
        // only if at least one was freed.
        for (int i = 0; i < HTCIMMData.sRecyclableIME.length; i++) {
            final int ID = HTCIMMData.sRecyclableIME[i];
            if (null != mHTCIMMData.mIM[ID]) {
                mHTCIMMData.mIM[ID].onDestroy();
                mHTCIMMData.mIM[ID] = null;
                bNeedGC = true;
            }
        }
        if (bNeedGC)
            System.gc();

        switch (imID) {
            // Unknown ids are rewritten to 0 and fall through into case 0, so imID 5 logs a
            // warning, fills slot 0 and returns that engine.
            default:
                Log.w(TAG, "[loadOneIME] imID:" + imID + " is unknown! load general IM.");
                imID = 0;
            case 0:
                mHTCIMMData.mIM[imID] = HTCIMMData.InternalTest_FakePrediction ? new FakeXT9IME()
                    : new XT9IME();
                break;
            case 7:
                mHTCIMMData.mIM[imID] = new XT9IME();
                break;
            case 1:
                mHTCIMMData.mIM[imID] = new XT9IMETutorial();
                break;
        }
        mHTCIMMData.mIM[imID].init(mHTCIMM);
        return mHTCIMMData.mIM[imID];
    }

    public IHTCSIP getSIPBySIPIdFlagCheck(int sipId) {
        // With a hardware keyboard no soft keyboard is given, so callers must handle null.
        if (mHTCIMMData.mbUseHWkeyboard)
            return null;

        // mForceUpdateSIP is cleared when read, so a forced rebuild applies to one call only; when
        // not forced, a field whose inputType is TYPE_NULL keeps the current keyboard.
        if (!mHTCIMMData.mForceUpdateSIP) {
            final EditorInfo inputAttr = mHTCIMMData.mInputFieldAttribute;
            if (inputAttr != null && inputAttr.inputType == EditorInfo.TYPE_NULL
                    && mHTCIMMData.mCurrSIP != null) {
                return mHTCIMMData.mCurrSIP;
            }
        } else {
            mHTCIMMData.mForceUpdateSIP = false;
        }

        return getSIPBySIPId(sipId);
    }

    public IHTCSIP getSIPBySIPId(int sipId) {
        if (mHTCIMMData.mbUseHWkeyboard)
            return null;

        // Orientation 1 is landscape.
        if (mHTCIMMData.mOrientation == 1) {
            // Landscape ids index mLandSIPRes, so only 0 to 2 are valid; portrait slots are left
            // as they are.
            if (mHTCIMMData.mLandSIP[sipId] != null)
                return mHTCIMMData.mLandSIP[sipId];
            mHTCIMMData.mLandSIP[sipId] = (IHTCSIP) mFactory.inflate(mLandSIPRes[sipId], null);
            mHTCIMMData.mLandSIP[sipId].init(mHTCIMM);
            return mHTCIMMData.mLandSIP[sipId];
        }

        // Any portrait request drops every landscape view, so the next landscape request inflates
        // it again.
        for (int i = 0; i < mHTCIMMData.mLandSIP.length; i++)
            mHTCIMMData.mLandSIP[i] = null;

        switch (sipId) {
            case 0:
            case 1:
                // Ids 0 and 1 exclude each other: asking for 1 nulls slots 0, 2 and 3.
                mHTCIMMData.mPortSIP[sipId == 0 ? 1 : 0] = null;
                mHTCIMMData.mPortSIP[2] = null;
                mHTCIMMData.mPortSIP[3] = null;
                break;

            case 2:
                // Asking for 2 nulls 0, 1 and 5; ids 3, 4, 5 and 6 drop nothing.
                mHTCIMMData.mPortSIP[0] = null;
                mHTCIMMData.mPortSIP[1] = null;
                mHTCIMMData.mPortSIP[5] = null;
                break;

            case 3:
            case 4:
            case 6:
                break;
        }

        // A missing view is inflated and given init before it is cached and returned.
        if (mHTCIMMData.mPortSIP[sipId] != null)
            return mHTCIMMData.mPortSIP[sipId];
        mHTCIMMData.mPortSIP[sipId] = (IHTCSIP) mFactory.inflate(mPortSIPRes[sipId], null);
        mHTCIMMData.mPortSIP[sipId].init(mHTCIMM);
        return mHTCIMMData.mPortSIP[sipId];
    }

    public void loadIMMConfig() {
        // initSettings fills the static ConfigData tables copied below, so it must run first.
        ConfigData confData = new ConfigData();
        confData.initSettings(mHTCIMM);

        // Portrait SIP layout by input type.
        mHTCIMMData.mPortSIPByType = new int[27];
        // Each table holds 27 entries, one per input type index, copied element by element into a
        // new array.
        for (int i = 0; i < 27; ++i)
            mHTCIMMData.mPortSIPByType[i] = ConfigData.mPSIPByType[i];
        // Portrait WCL visible status by input type.
        mHTCIMMData.mPortWCLVisibleByType = new boolean[27];
        for (int i = 0; i < 27; ++i)
            mHTCIMMData.mPortWCLVisibleByType[i] = ConfigData.mPWCLViByType[i];
        // Landscape SIP layout by input type.
        mHTCIMMData.mLandSIPByType = new int[27];
        for (int i = 0; i < 27; ++i)
            mHTCIMMData.mLandSIPByType[i] = ConfigData.mLSIPByType[i];
        // Landscape WCL visible status by input type.
        mHTCIMMData.mLandWCLVisibleByType = new boolean[27];
        for (int i = 0; i < 27; ++i)
            mHTCIMMData.mLandWCLVisibleByType[i] = ConfigData.mLWCLViByType[i];
        // Special Capitalize format
        mHTCIMMData.mAutoCapitalizeByType = new int[27];
        for (int i = 0; i < 27; ++i)
            mHTCIMMData.mAutoCapitalizeByType[i] = ConfigData.mCapitalize[i];

        // All four positions start as empty rectangles at the origin.
        mHTCIMMData.mCursorPos = new Rect(0, 0, 0, 0);
        mHTCIMMData.mComposingPos = new Rect(0, 0, 0, 0);
        mHTCIMMData.mExtractCursorPos = new Rect(0, 0, 0, 0);
        mHTCIMMData.mExtractComposingPos = new Rect(0, 0, 0, 0);
    }
}
