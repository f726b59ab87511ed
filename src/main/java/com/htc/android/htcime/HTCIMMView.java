/*
 * Hosts the soft keyboard (SIP) view as the only child of this layout and manages three popup
 * windows tied to it: the floating candidate bar (mWCLWindow holding a CandidateView), the full
 * candidate list (mFullWCLWindow holding a FullWCL), and a small hint popup at the top right.
 * After inflation the service must call init, because nearly every method reads the shared
 * HTCIMMData state that init stores, such as candidate text, selected index, composing rectangles
 * and orientation. Session changes go through showIMMView, hideIMMView and finishInput, and
 * candidate updates go through setWCLTextByID, which picks a surface from mWCLMode. Each popup
 * call is wrapped so that a thrown exception sets a flag in HTCIMMData, and that flag turns later
 * calls into no-ops until reinitWCL rebuilds the window.
 */
package com.htc.android.htcime;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.android.htcime.XT9IME.XT9IME;
import com.htc.android.htcime.XT9IME.util.XT9GCHandler;
import com.htc.android.htcime.ui.Bubble;
import com.htc.android.htcime.ui.CandidateView;
import com.htc.android.htcime.ui.DefaultKeyButton;
import com.htc.android.htcime.ui.FullWCL;
import com.htc.android.htcime.ui.OnDefaultKeyButtonListener;
import com.htc.android.htcime.util.APKResTool;
import com.htc.android.htcime.util.SIPUtils;

import java.util.Observable;
import java.util.Observer;

import melbelio.ime.Static;

/**
 * Vertical popup positions are offsets from the top of this view's window. They are built from
 * screen rows by subtracting getSIPPosY(0) and adding mOffsetInWindow[1], so negative values place
 * a popup above the keyboard.
 */
public class HTCIMMView extends LinearLayout {

    private final static String TAG = "HTCIMMView";
    
    static final boolean  DEBUG = false;

    /**
     * Delay in milliseconds before showIMMView posts the protection-warning message.
     */
    private final static int ANIM_DURATION = 300;
    
    /**
     * The three sizes below are read from integer resources by loadConstant on each construction.
     * Because they are static, every instance sees the last values loaded. sWCL_HEIGHT is the
     * candidate bar height in pixels.
     */
    private static int sWCL_HEIGHT = 0;
    private static int sSTATUS_BAR_HEIGHT = 0;
    private static int sFULL_WCL_VISIABLE_LINE = 0;
    
    
    /**
     * Null until init runs; methods that reach the service or shared data fail before then.
     */
    private HTCIMEService mHTCIMM = null;
    /**
     * Shared state owned by the service; it also carries the two popup exception flags that guard
     * every popup call.
     */
    private HTCIMMData mHTCIMMData = null;
    private Handler mHandler = null;
    private LayoutInflater mInflater = null;
    /**
     * Looks up full-list buttons by resource name inside mFullWCLBar.
     */
    private APKResTool mMenuPak = null;
       
    // IMM View (CandidateView/LanguageKey/SIP/Recognizer)
    private WindowManager mManager = null;
    
    // Candidate View
    private PopupWindow mWCLWindow                  = null;
    /**
     * Content of mWCLWindow; the popup's visibility and this view's visibility are tracked
     * separately.
     */
    private CandidateView mWordCandsList            = null;
    
    // Floating Candidate View
    private PopupWindow mFullWCLWindow              = null;
    /**
     * Content of mFullWCLWindow; notifies FullWCLObserver, which completes the drop-down
     * handshake.
     */
    private FullWCL mFullWCL                        = null;
    private LinearLayout mFullWCLBar                = null;
    private DefaultKeyButton mFullCloseBtn          = null;
    private DefaultKeyButton mFullAddWordBtn        = null;
    
    /**
     * Popup for the hint text set by setMMSRemainText, fixed at 60x40 pixels.
     */
    private PopupWindow mLandHintWindow             = null;
    private TextView mLandHintTextView				= null;
    private LinearLayout mLandHint					= null;
    
    private boolean mIsFWCLCancel = true;
    /**
     * True from showIMMView until hideIMMView; refreshIMMView counts the SIP height only while it
     * is true.
     */
    private boolean mIMMVisible = false;                                // flag for IMM view show/hide
    /**
     * Starts as CLOSE. It becomes NORMAL when the bar is shown, FULL only through FullWCLObserver,
     * and CLOSE again when the candidate text empties or the full list is closed.
     */
    private int mWCLMode = WCLMode.CLOSE;     // the status indicating what mode the candidate view works

    private AudioManager mAudioManager;
    /**
     * Pattern handed to SIPUtils.playVibrationEffect when a full-list button is pressed.
     */
    private long    []mVibratorPattern = {1, 20};
    private Vibrator mVibrator ;
    /**
     * This view's [x, y] location in its window, allocated lazily. showWCLBar, the drag overload
     * of updateWCLWin and showFullWCL refresh it. updateOffset and the other two updateWCLWin
     * overloads read it without allocating, so one of those refreshing methods must run first.
     */
    private int[] mOffsetInWindow;

    public final boolean FWCL_SHOWADDWORD = true;

    /**
     * Top limit in pixels for the floating bar; positions that would place the bar above this row
     * are pulled down to it.
     */
    final int StatusBarHeight=24;
    /**
     * Snap distance in pixels: a bar dragged within this many pixels of the status bar or of the
     * SIP top docks against it.
     */
    final int DockThreshold=15;
    
    /**
     * Values stored in mWCLMode. The default branch of setWCLTextByID handles every value except
     * FULL and ADDWORD.
     */
    public static final class WCLMode {
        public static final int NORMAL      = 1;          // show normal WCL on default position
        public static final int SINGLE      = 2;
        public static final int FULL        = 3;        // full screen
        public static final int ADDWORD     = 4;
        public static final int CLOSE       = 5;
    }

    /**
     * mInflater must be set here, because onFinishInflate uses it to build the popups before init
     * is ever called.
     */
    public HTCIMMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuPak = new APKResTool("com.htc.android.htcime", mContext.getResources());

        loadConstant(context);
    }

    /**
     * Fills the shared static sizes; runs on every construction.
     */
    void loadConstant(Context context) { 
        Resources res = context.getResources();
        sWCL_HEIGHT                 = res.getInteger(R.integer.IV_WCL_HEIGHT);
        sSTATUS_BAR_HEIGHT          = res.getInteger(R.integer.IV_STATUS_BAR_HEIGHT);
        sFULL_WCL_VISIABLE_LINE     = res.getInteger(R.integer.IV_FULL_WCL_VISIABLE_LINE);
    }

    /**
     * The display size is re-read on every show so that later position math matches the current
     * orientation.
     */
    public void showIMMView(boolean sipChanged) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        HTCIMMData.mDisplayWidth = display.getWidth();
        HTCIMMData.mDisplayHeight = display.getHeight();
        
        // A negative mTouchDriverDev means there is no touch-driver handle, and this block is
        // skipped. Outside orientation 1, the area covers columns 0..width-1 and rows
        // height-sipHeight..height-1. For example, a 320x480 display with a 200-pixel SIP gives
        // columns 0..319 and rows 280..479.
        if (HTCIMMData.mTouchDriverDev >= 0) {
            SIPUtils.writeTouchThreshold("30", HTCIMMData.mTouchDriverDev);
            int sipHeight = mHTCIMMData.mCurrSIP.getSIPData().sipHeight;
            if (mHTCIMMData.mOrientation == 1)
                SIPUtils.writeTouchArea(3, sipHeight, 3, HTCIMMData.mDisplayWidth - 1, HTCIMMData.mTouchDriverDev);
            else
                SIPUtils.writeTouchArea(0, HTCIMMData.mDisplayWidth -1, HTCIMMData.mDisplayHeight - sipHeight, HTCIMMData.mDisplayHeight - 1, HTCIMMData.mTouchDriverDev);
        }
        
        // Both candidate popups are closed so that no window from the previous session stays up;
        // setWCLTextByID shows them again later.
        dismissFullWCL();
        dismissWCL();

        mWordCandsList.setHeight(sWCL_HEIGHT);
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        // Set before refreshIMMView so that mHTCIMMViewHeight takes the SIP height, which
        // getSIPPosY needs for placing the bar.
        mIMMVisible = true;
        melbelio.ime.Static.viewShown();
        refreshIMMView();
        mHTCIMM.broadcastHTC_IMEState(); // broadcast to client about showing done

        // When isHTCDevice returns false, sNonHTCIgnore is set and the warning is posted after
        // ANIM_DURATION (300 ms). Otherwise the tutorial bubble is posted after 500 ms, unless
        // sTutored is already set.
        if(!mHTCIMM.isHTCDevice()) {
			HTCIMMData.sNonHTCIgnore = true;
            mTutorialHandler.sendEmptyMessageDelayed(NON_HTC_WARNING, ANIM_DURATION);
        } else if(!HTCIMMData.sTutored) {
            mTutorialHandler.sendEmptyMessageDelayed(START_TUTORIAL, 500);
        }
    }

    /**
     * Removing the SIP child here makes the next setSIPView report a change. The drag state is
     * cleared so that the next showWCLBar places the bar from the cursor again.
     */
    public void finishInput() {
        mHTCIMMData.mComposingPos.setEmpty();
        removeAllViews();
        dismissFullWCL();
        dismissWCL();
        mWordCandsList.clearDragged();
        if(mTutorialBuuble != null)
            mTutorialBuuble.hide();
        setMMSRemainText("");
    }

    /**
     * Hide the whole Input Method View, including CandidateView, LanguageKey and SIP Keyboard
     */
    public void hideIMMView() {
        // The popups are dismissed before requestHideSelf.
        mHTCIMMData.mComposingPos.setEmpty();
        mWordCandsList.setVisibility(GONE);
        melbelio.ime.Static.viewHidden();
        dismissFullWCL();
        dismissWCL();

        mHTCIMM.requestHideSelf(0);
        // Cleared before refreshIMMView so the height becomes 0, which makes getSIPPosY(0) return
        // the full display height.
        mIMMVisible = false;
        
        refreshIMMView();
        
        // Mirrors showIMMView: it resets the threshold to "0" and writes an all-zero touch area.
        if (HTCIMMData.mTouchDriverDev >= 0) {
            SIPUtils.writeTouchThreshold("0", HTCIMMData.mTouchDriverDev);
            SIPUtils.writeTouchArea(0, 0, 0, 0, HTCIMMData.mTouchDriverDev); 
        }
        
        mHTCIMM.broadcastHTC_IMEState(); // broadcast to client about hiding done
        System.gc();
        // The GC handler is reset only when the current input method's imID is 0.
        if (mHTCIMMData.mCurrIM.getInputMethodData().imID == 0) {
            XT9GCHandler.reset();
        }
    }

    /**
     * Check whether the whole Input Method View is visible or not
     * @return true, if the whole Input Method View is visible; otherwise, return false
     */
    public boolean getIMMViewVisible() {
        return mIMMVisible;
    }

    /** 
     * Initialize the HTC IM View
     * @param htcIMM HTC Input Method Service
     */
    public void init(HTCIMEService htcIMM) {
        // Must be called before any show or candidate call. It wires both candidate views back to
        // this view and clears both exception flags so that popup calls are enabled.
        mHTCIMM = htcIMM;
        mHTCIMMData = htcIMM.getShareData();
        mHandler = new Handler();
       
        mWordCandsList.setService(mHTCIMM, this);
        mFullWCL.init(mHTCIMM, this);
        
        mHTCIMMData.mFullWCLException = false;
        mHTCIMMData.mWCLException = false;
    } 

    /**
     * Sends mWCLIdx to the full list only in FULL mode; in every other mode it goes to the bar.
     */
    public void setWCLSelByIndex() {
        if (mWCLMode == WCLMode.FULL) {
            mFullWCL.setSelection(mHTCIMMData.mWCLIdx);
        } else {
            mWordCandsList.setSelection(mHTCIMMData.mWCLIdx);
        }
    }

    /**
     * IDs 1 and 2 are ignored; any other ID behaves like setWCLSelByIndex.
     */
    public void setWCLSelByID(int wclID) {
        switch (wclID) {
            case 1: 
            case 2:
                break;
            default:
                if (mWCLMode == WCLMode.FULL) {
                    mFullWCL.setSelection(mHTCIMMData.mWCLIdx);
                } else {
                    mWordCandsList.setSelection(mHTCIMMData.mWCLIdx);
                }
                break;
        }
    }
    
    public void setWCLText() {
        setWCLTextByID(0);
    }
    
    /**
     * Only ID 0 is handled, and any other ID does nothing. Button highlights are reset for the
     * current mode before the mode can change.
     */
    public void setWCLTextByID(int wclID) {
        switch (wclID) {
            case 0:
                setWCLButtonFocus(false, false, false, false); 
                switch (mWCLMode) {
                    default:                
                        // Empty candidate text clears and hides the bar and sets CLOSE. It does
                        // not touch the full list.
                        if (mHTCIMMData.mWCLText.equals("")) {
                            mWordCandsList.clear();
                            hideWCLBar();
                            mWCLMode = WCLMode.CLOSE;
                        } else {
                            mWordCandsList.setSuggestions(mHTCIMMData.mWCLText, mHTCIMMData.mWCLIdx);
                            // Elsewhere the code passes true for the drop-down button and false
                            // for the add-word button. With one candidate, a non-word input method
                            // gets the add-word button in the empty state, and other input methods
                            // get the drop-down button pressed-selected; two or more candidates
                            // give the drop-down button in the empty state.
                            if (mWordCandsList.getCandidateCount() == 1 && mHTCIMMData.mCurrIM.getInputMethodData().imNonWord) {
                                mWordCandsList.setButton(false, View.EMPTY_STATE_SET);
                            } else if (mWordCandsList.getCandidateCount() == 1) {
                                mWordCandsList.setButton(true, View.PRESSED_SELECTED_STATE_SET);
                            } else {
                                mWordCandsList.setButton(true, View.EMPTY_STATE_SET);
                            }

                            showWCLBar();
                            
                            mWCLMode = WCLMode.NORMAL;
                        }
                        break;
                    // In FULL mode the full list is refilled instead; an empty text there
                    // dismisses it and sets CLOSE.
                    case WCLMode.FULL:
                        showFullWCL(mHTCIMMData.mWCLText, mHTCIMMData.mWCLIdx);
                        break;
                    case WCLMode.ADDWORD:
                        break;
                }
                break;

        }
    }

    public boolean getWCLVisible() {
        return mWordCandsList.getVisibility() == VISIBLE;
    }

    public void setWCLVisible(boolean visibleFlag) {
        if (visibleFlag)
            mWordCandsList.setVisibility(VISIBLE);
        else
            mWordCandsList.setVisibility(GONE);
    }

    /**
     * Set the SIP Keyboard View and update the whole Input Method View
     * @param sip the Window View of SIP Keyboard
     */
    public boolean setSIPView(View sip) {
        // The same view already at child 0 returns false with no relayout. Anything else,
        // including null, clears the children and recomputes the height. A null sip leaves the
        // layout empty but still returns true.
        boolean sipChanged = true;
        if (this.getChildCount() > 0 && sip != null && sip.equals(this.getChildAt(0))) {
                sipChanged = false;
        } else {
            this.removeAllViews();
            if (sip != null) {
                try {
                    // addView throws IllegalStateException when sip already has a parent; in that
                    // case the error is logged and the view stays empty.
                    this.addView(sip, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));                    
                } catch (IllegalStateException ise) {
                    Log.e(TAG, "setSIPView() : " + ise);
                }
            }            
            refreshIMMView();
            sipChanged = true;
        }

        return sipChanged;
    }
    
    //customer dock position
    private int mFloatWCLX;
    /**
     * y passed to the bar popup; see the class comment for its coordinate base.
     */
    private int mFloatWCLY;   

    /**
     * Builds the three popups once, right after this layout is inflated.
     */
    @Override
    public void onFinishInflate() {

        Context c = getContext();
        inflateWCL(c);
        inflateFullWCL(c);
        inflateMMSView(c);
    }
    
    /**
     * The two buttons are found by resource name, so renaming "full_add_word", "full_close" or
     * "padding_view" in the layout breaks this lookup.
     */
    private void inflateFullWCL(Context context) {
        mFullWCL = (FullWCL)mInflater.inflate(R.layout.fullwcl, null);
        mFullWCL.setBackgroundResource(R.drawable.fullwcl_frame);
        mFullWCL.setPadding(4, 5, 4, 5);
        mFullWCL.requestLayout();
        
        mFullWCLBar = (LinearLayout)mFullWCL.findViewById(R.id.full_wclbar);
        mFullWCLBar.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
       
        // Add Word button
        mFullAddWordBtn = (DefaultKeyButton)mMenuPak.findViewByName(mFullWCLBar, "full_add_word");
        mFullAddWordBtn.setOnKeyButtonListener(mKeyButtonHandler);
        mFullAddWordBtn.setKeyUpTextColor(0xFFFFFFFF);
        mFullAddWordBtn.setKeyDownTextColor(0xFFFFFFFF);
        mFullAddWordBtn.setKeyUpBackground(context.getResources().getDrawable(R.drawable.floatwcl_frame_dark));
        mFullAddWordBtn.setKeyDownBackground(context.getResources().getDrawable(R.drawable.floatwcl_frame_pressed_nw));

        // Close button
        mFullCloseBtn = (DefaultKeyButton)mMenuPak.findViewByName(mFullWCLBar, "full_close");
        mFullCloseBtn.setOnKeyButtonListener(mKeyButtonHandler);
        mFullCloseBtn.setKeyUpTextColor(0xFFFFFFFF);
        mFullCloseBtn.setKeyDownTextColor(0xFFFFFFFF);
        mFullCloseBtn.setKeyUpBackground(context.getResources().getDrawable(R.drawable.floatwcl_frame_dark));
        mFullCloseBtn.setKeyDownBackground(context.getResources().getDrawable(R.drawable.floatwcl_frame_pressed_nw));

        View v = mMenuPak.findViewByName(mFullWCLBar, "padding_view");
        // Touches on padding_view inside the rectangle 0..7 by 0..34 are forwarded to the close
        // button, which widens its hit area.
        v.setTouchDelegate(new TouchDelegate(new Rect(0, 0, 7, 34), mFullCloseBtn));        

        mFullWCLWindow = new PopupWindow(mContext); 
        mFullWCLWindow.setBackgroundDrawable(null);
        // With clipping disabled, the popup may be placed partly outside the screen, for example
        // above the window at a negative y.
        mFullWCLWindow.setClippingEnabled(false);
        mFullWCLWindow.setContentView(mFullWCL);
        
        FullWCLObserver FO = new FullWCLObserver();
        mFullWCL.addObserver(FO); 
    }

    
    private void inflateWCL(Context c) {
        mWordCandsList = (CandidateView)mInflater.inflate(R.layout.wclbar, null);
        mWCLWindow = new PopupWindow(mContext);
        mWCLWindow.setBackgroundDrawable(null);
        mWCLWindow.setClippingEnabled(false);
        mWCLWindow.setContentView(mWordCandsList);
    }

    /**
     * The popup stays attached but becomes invisible and stops taking touches, so showWCLBar can
     * later update it in place instead of showing it again.
     */
    public void hideWCLBar() {
        // the hidden bar stops taking touches
        mWordCandsList.setVisibility(GONE);
        mWCLWindow.setTouchable(false);
    }
    
    /**
     * Example with a 480-row display, a 200-row SIP and a 40-row bar, giving getSIPPosY(0) = 280
     * and an offset of 0. An empty cursor gives y = -40, just above the SIP. Cursor bottom 100
     * fits (240 - 100 >= 0), so y = 100 - 280 = -180 and the bar starts at screen row 100. Cursor
     * bottom 260 does not fit, so with top 240 the bar goes above the cursor: y = 240 - 40 - 280 =
     * -80.
     */
    public void showWCLBar() {
        int width   = this.getWidth();
        int height  = sWCL_HEIGHT;
        
        if (mOffsetInWindow == null) mOffsetInWindow = new int[2];
        getLocationInWindow(mOffsetInWindow);
        // A bar the user has dragged keeps its previous mFloatWCLY.
        if (!mWordCandsList.isDragged()) {
            // The customized screen row is used only in orientation 0; it is converted the same
            // way as cursor rows.
            if (mCustomizedWCLPos && mHTCIMMData.mOrientation == 0) {
                mFloatWCLY = mCustomizedY - getSIPPosY(0);
            } else {
                // In orientation 1 without a hardware keyboard, the cursor comes from the extract
                // view's composing rectangle.
                Rect cursor = ((mHTCIMMData.mOrientation == 1 
                                && !mHTCIMMData.mbUseHWkeyboard) ? mHTCIMMData.mExtractComposingPos : mHTCIMMData.mComposingPos);
                if (cursor.isEmpty())
                    mFloatWCLY = -height + mOffsetInWindow[1];
                else if (getSIPPosY(height) - cursor.bottom < 0)
                    mFloatWCLY = cursor.top - height - getSIPPosY(0) + mOffsetInWindow[1];
                else
                    mFloatWCLY = cursor.bottom - getSIPPosY(0) + mOffsetInWindow[1];
                
                // In orientation 0 the bar is clamped between the status bar and the SIP. With the
                // numbers above, y + 40 > 0 becomes -40, and y + 280 < 24 becomes 24 - 280 = -256.
                if (mHTCIMMData.mOrientation == 0) {
                	if (mFloatWCLY + height > 0 ) {
	                    mFloatWCLY = - height;
	                } else if (mFloatWCLY + getSIPPosY(0) < StatusBarHeight) {
	                    mFloatWCLY = StatusBarHeight - getSIPPosY(0);
	                }
                }
            }
        }
        // The computed y is passed through melbelio.ime.Static.getCustomPosition with the
        // orientation, and its result is used as is.
        mFloatWCLY = melbelio.ime.Static.getCustomPosition(mHTCIMMData.mOrientation, mFloatWCLY);
        mWCLWindow.setTouchable(true);
        
        mWordCandsList.setVisibility(VISIBLE);
        // A showing popup is moved and resized in place; otherwise the size is set before the
        // first show.
        if (mWCLWindow.isShowing()) {
            updateWCL(0, mFloatWCLY, width, height);
        } else {
            mWCLWindow.setHeight(height);
            mWCLWindow.setWidth(width);
            showWCL(HTCIMMView.this, 0, 0, mFloatWCLY);
        }
        mWCLMode = WCLMode.NORMAL;
    }

    // moves the bar by Offset, docking it below the status bar or above the SIP
    public void updateWCLWin(int Offset) {
        if (mWCLWindow.isShowing()) {
            mFloatWCLY += Offset;
            if ((mFloatWCLY - mOffsetInWindow[1] < StatusBarHeight + DockThreshold - getSIPPosY(0))) {
                mFloatWCLY = - (getSIPPosY(0) - StatusBarHeight) + mOffsetInWindow[1];
            }
            else if ((mFloatWCLY - mOffsetInWindow[1]) > (- sWCL_HEIGHT - DockThreshold)) {
                mFloatWCLY = -sWCL_HEIGHT + mOffsetInWindow[1];
            }
            
            int mFloatWCLY=this.mFloatWCLY;
            // The docked or moved position is stored through setCustomPosition, which is where
            // showWCLBar's getCustomPosition call reads it from.
            melbelio.ime.Static.setCustomPosition(mHTCIMMData.mOrientation,mFloatWCLY);
            
            updateWCL(0, mFloatWCLY, -1, -1);
        }
    }

    // moves the bar to the dragged position
    public void updateWCLWin(int X, int y, int offset) {
        int wcl_tp = y - offset;
        
        if (mOffsetInWindow == null) mOffsetInWindow = new int[2];
        getLocationInWindow(mOffsetInWindow);
        if (mWCLWindow.isShowing()) {
            if (wcl_tp < StatusBarHeight + DockThreshold) {
                mFloatWCLY = - (getSIPPosY(0) - StatusBarHeight) + mOffsetInWindow[1];
            }
            else if ((wcl_tp + (sWCL_HEIGHT + DockThreshold)) > getSIPPosY(0)) {
                mFloatWCLY = 0 - sWCL_HEIGHT + mOffsetInWindow[1];
            } else {
                mFloatWCLY = y - getSIPPosY(0) - offset + mOffsetInWindow[1] ;
            }
            
            updateWCL(X, mFloatWCLY, -1, -1);
        } 
    }

    // distance of y from the top of the floating candidate bar
    public int updateOffset(int y) {
        return y - getSIPPosY(0) - mFloatWCLY + mOffsetInWindow[1];
    }
    
    // keeps a dragged bar in place when the SIP height changes
    public void updateWCLWin(int origSIPHeight, int newSIPHeight) {
        if (mWordCandsList.isDragged()) {
            int heightDiff = newSIPHeight - origSIPHeight;
            if (mFloatWCLY !=  (0 - sWCL_HEIGHT + mOffsetInWindow[1]))
                mFloatWCLY += heightDiff;
            // Clamped so the shifted bar never overlaps the SIP.
            if (mFloatWCLY > (-sWCL_HEIGHT + mOffsetInWindow[1])) {
                mFloatWCLY = -sWCL_HEIGHT + mOffsetInWindow[1];
            }
        }
    }

    private boolean mCustomizedWCLPos = false;
    private int mCustomizedY = 0;
    
    /**
     * Only c and y are stored; showWCLBar reads them in orientation 0 when the bar has not been
     * dragged.
     */
    public void updateCustomizedWCLPos(boolean c, int x, int y) {
        mCustomizedWCLPos = c;
        mCustomizedY = y;
    }
    
    public boolean isDefWCLShowing() {
        return mWCLWindow.isShowing();
    }

    /**
     * Screen row bodyHeight pixels above the SIP top. For example, 480 - 200 - 40 = 240 is the
     * lowest top row at which a 40-row bar still fits above a 200-row SIP.
     */
    public int getSIPPosY(int bodyHeight) {
        return HTCIMMData.mDisplayHeight - HTCIMMData.mHTCIMMViewHeight - bodyHeight;
    }    

    /**
     * The static mHTCIMMViewHeight is the SIP height only while the view is both flagged visible
     * and actually VISIBLE, and 0 otherwise. getSIPPosY and showFullWCL depend on it.
     */
    public void refreshIMMView() {
        int height = 0;

        if (getIMMViewVisible() && getVisibility() == VISIBLE) {
            height += mHTCIMMData.mCurrSIP.getSIPData().sipHeight;
        }
        HTCIMMData.mHTCIMMViewHeight = height;
        
    }

    /**
     * The add-word button is hidden during auto-completion.
     */
    public void showFullWCL(String candidateString, int idx) {
        int y = 0;
        int height = 0;
        
        if (mHTCIMMData.mIsIMFAutoCompletion) {
            mFullAddWordBtn.setVisibility(GONE);
        } else {
            mFullAddWordBtn.setVisibility(VISIBLE);
        }

        if (mOffsetInWindow == null) mOffsetInWindow = new int[2];
        getLocationInWindow(mOffsetInWindow);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
                
        // When sModelID is 5, the status bar is subtracted only in orientation 0; otherwise it is
        // always subtracted. Example: 480 - 200 - 25 = 255 rows, and y = -255 + offset spans from
        // the status bar down to the SIP top. Auto-completion keeps the SIP rows and uses y = 0.
        if(HTCIMMData.sModelID == 5)
        {
            height = HTCIMMData.mDisplayHeight - (mHTCIMMData.mIsIMFAutoCompletion? 0 : HTCIMMData.mHTCIMMViewHeight) 
            - (mHTCIMMData.mOrientation == 0? sSTATUS_BAR_HEIGHT : 0);

        }else {
            height = HTCIMMData.mDisplayHeight - (mHTCIMMData.mIsIMFAutoCompletion? 0 : HTCIMMData.mHTCIMMViewHeight) 
            - sSTATUS_BAR_HEIGHT;
        }

        y = mHTCIMMData.mIsIMFAutoCompletion? 0: -height + mOffsetInWindow[1] ;
        mFullWCLWindow.setWidth(HTCIMMData.mDisplayWidth);
        mFullWCLWindow.setHeight(height);     
        
        mFullWCLBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // In orientation 0 the button bar takes its own measured row below the candidates, and the
        // line count comes from resources.
        if (mHTCIMMData.mOrientation == 0) {
            mFullWCL.setCandidateViewHeight(HTCIMMData.mDisplayWidth - mFullWCL.getPaddingLeft() * 2, height - mFullWCL.getPaddingTop() * 2 - mFullWCLBar.getMeasuredHeight());
            mFullWCLBar.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
            mFullWCL.setVisiableLineCount(sFULL_WCL_VISIABLE_LINE);
            mFullWCL.setLastLineWidth(-1);
        } else {
            // In other orientations the buttons share the last line, so that line is shortened by
            // the bar's measured width. For the non-fixed case, the line count is height /
            // (sWCL_HEIGHT + 2), for example 255 / 42 = 6.
            mFullWCL.setCandidateViewHeight(HTCIMMData.mDisplayWidth - mFullWCL.getPaddingLeft() * 2, height - mFullWCL.getPaddingTop() * 2);
            if (HTCIMMData.sModelID == 5) {
                if (mHTCIMMData.mIsIMFAutoCompletion)
                    mFullWCL.setVisiableLineCount(6);
                else
                    mFullWCL.setVisiableLineCount(3);
            } else {            
                if (mHTCIMMData.mIsIMFAutoCompletion)
                    mFullWCL.setVisiableLineCount(8);
                else{
                    int line_count = height/(sWCL_HEIGHT + 2);
                    mFullWCL.setVisiableLineCount(line_count);
                }
            }
            mFullWCL.setLastLineWidth(mFullWCLBar.getMeasuredWidth());
        }
        mFullWCL.showWCL();
        // The selectable-index limit becomes the full list's count; handleFullWCLClose clamps
        // mWCLIdx to it.
        mHTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit = mHTCIMMData.mCurrIM.getWCLCount();
        
        // Layout work runs even for empty text, and empty text then dismisses the list. The mode
        // is not set to FULL here; FullWCLObserver does that.
        if (candidateString == null || candidateString.length() == 0) {
            dismissFullWCL();
            mWCLMode = WCLMode.CLOSE;
        } else {// Already showing, then Update
            if (mFullWCLWindow.isShowing()) 
                updateFullWCL( 0, y, HTCIMMData.mDisplayWidth, height);
            else {//first show
                showFullWCL(HTCIMMView.this, 0, 0, y);
                HTCIMMData.WCL_Show_Time = SystemClock.uptimeMillis();
            }
        }
    }    

    public boolean isWclSpreaded() {
        return true;
    }

    public int getUpperLineIndex() {
        return mFullWCL.findLineSelection(false);
    }
    
    public int getLowerLineIndex() {
        return mFullWCL.findLineSelection(true);
    }

    /**
     * Handshake: FWCLPreFlag is set and a cancel is posted for 500 ms later. If FullWCL notifies
     * its observer first, the mode becomes FULL and the cancel is removed. If not, mFullWCLHandler
     * closes the list again.
     */
    public void handleWCLDropDown() {
        dismissWCL();
        showFullWCL(mHTCIMMData.mWCLText, mHTCIMMData.mWCLIdx);
        setWCLButtonFocus(false, false, false, false);
        FWCLPreFlag = true;
        // closes the full list again unless its observer reports first
        mFullWCLHandler.sendEmptyMessageDelayed(FULL_WCL_CANCEL, 500);
    }
    
    /**
     * showFullWCL("", 0) dismisses the list and sets CLOSE; the mode is then reset to NORMAL for
     * the bar.
     */
    public void handleFullWCLClose() {
        setWCLButtonFocus(false, false, false, false);
        showFullWCL("", 0);
        mWCLMode = WCLMode.NORMAL;
        mWordCandsList.setSuggestions(mHTCIMMData.mWCLText, mHTCIMMData.mWCLIdx);
        // The index is clamped to the limit set by showFullWCL, for example limit 5 and index 7
        // give 4. The service is told through an internal key event whose low bits carry the
        // index.
        if (mHTCIMMData.mWCLIdx >= mHTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit) {
            mHTCIMMData.mWCLIdx = mHTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit - 1;
            mHTCIMM.sendInternalKeyEvent(0x7120000 | (mHTCIMMData.mWCLIdx));
        }
        mWordCandsList.setSelection(mHTCIMMData.mWCLIdx);
        showWCLBar();
    }

    public void initVariables() {
    }

    public int getWCLMode() {
        return mWCLMode;
    }

    /**
     * Key events reach the bar only while its popup is showing and visible; false tells the caller
     * to handle the key itself.
     */
    public boolean onDpadKeyEventUp(int keyCode) {
        if (mWCLWindow.isShowing() && mWordCandsList.getVisibility() == View.VISIBLE) {
            return mWordCandsList.onDpadKeyEventUp(keyCode);
        }
        return false;
    }
    
    public boolean onDpadKeyEventDown(int keyCode) {
        if (mWCLWindow.isShowing() && mWordCandsList.getVisibility() == View.VISIBLE) {
            return mWordCandsList.onDpadKeyEventDown(keyCode);
        }
        return false;
    }
       
    /**
     * In NORMAL mode the drop-down flag wins over the add-word flag, and with neither set the
     * button state is cleared. In FULL mode only the key-up backgrounds change. Other modes ignore
     * the call.
     */
    public void setWCLButtonFocus(boolean dropDownHasFocus, boolean fullAddWordHasFocus, boolean fullCancelHasFocus, boolean wclAddWordHasFocus) {

        switch (mWCLMode) {
            case WCLMode.NORMAL:
                if (dropDownHasFocus) {
                    mWordCandsList.setButton(true, View.SELECTED_STATE_SET);
                } else if (wclAddWordHasFocus) {
                    mWordCandsList.setButton(false, View.SELECTED_STATE_SET);
                } else {
                    mWordCandsList.setButtonState(View.EMPTY_STATE_SET);
                }
                break;
            case WCLMode.ADDWORD:
                break;
            case WCLMode.FULL:
                if (fullAddWordHasFocus) {
                    mFullAddWordBtn.setKeyUpBackground(mContext.getResources().getDrawable(R.drawable.floatwcl_frame_focused_nw));
                } else {                    
                    mFullAddWordBtn.setKeyUpBackground(mContext.getResources().getDrawable(R.drawable.floatwcl_frame_dark));
                }

                if (fullCancelHasFocus) {
                    mFullCloseBtn.setKeyUpBackground(mContext.getResources().getDrawable(R.drawable.floatwcl_frame_focused_nw));
                } else {                    
                    mFullCloseBtn.setKeyUpBackground(mContext.getResources().getDrawable(R.drawable.floatwcl_frame_dark));
                }
                break;
            default:
                break;
        }
    }                

    /**
     * Full-list buttons receive the event through onTrackballEvent. Bar buttons only change
     * drawable state: ACTION_DOWN shows pressed, and any other event returns them to empty.
     * Unknown values return with no effect.
     */
    public void dispatchTrackballevent(XT9IME.WCLSELECTION whichButton, int event) {
        DefaultKeyButton actionBtn = null;
        switch (whichButton) {
            case    ADD_WORD_BUTTON: 
                actionBtn = mFullAddWordBtn;
                break;
            case    CLOSE_BUTTON:
                actionBtn = mFullCloseBtn;
                break;
            case    DROP_DOWN_BUTTON:
                if (event == MotionEvent.ACTION_DOWN) {
                    mWordCandsList.setButton(true, View.PRESSED_STATE_SET);
                } else {
                    mWordCandsList.setButton(true, View.EMPTY_STATE_SET);
                }
                break;                
            case    WCL_ADDWORD_BTN:
                if (event == MotionEvent.ACTION_DOWN) {
                    mWordCandsList.setButton(false, View.PRESSED_STATE_SET);
                }
                else {
                    mWordCandsList.setButton(false, View.EMPTY_STATE_SET);
                }
                break;                
            default:
                return;
        }
        if (actionBtn != null) actionBtn.onTrackballEvent(event);
    }

    
    private OnDefaultKeyButtonListener mKeyButtonHandler = new OnDefaultKeyButtonListener() {
        public void onKeyButtonDown(DefaultKeyButton v) {
        }

        // Presses are ignored while the tutorial runs. Click sound and vibration play before the
        // action.
        public void onKeyPress(DefaultKeyButton v) {
            if (HTCIMMData.mTutorialing)
                return;
            SIPUtils.playSoundEffect(mHTCIMM.getAudioService(), AudioManager.FX_KEY_CLICK);
            SIPUtils.playVibrationEffect(mVibrator, mVibratorPattern);

            if (v == mFullCloseBtn) {
                handleFullWCLClose();
            } else if (v == mFullAddWordBtn) {
                // showFullWCL("", 0) dismisses the full list and sets CLOSE before the add-word
                // screen opens.
                setWCLButtonFocus(false, false, false, false);
                showFullWCL("", 0);
                mHTCIMM.sendInternalKeyEvent(119144448);

                // Orientation 0 opens the dialog-style class; others open the full-screen one.
                String classname = (mHTCIMMData.mOrientation == 0) ?
                                    "melbelio.ime.ui.AddWordDialog" : "melbelio.ime.ui.AddWord";
                
                Intent intent = new Intent();
                intent.setClassName("melbelio.ime", classname);
                // Starting an activity from the service's base context, which is not an activity,
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("orientation", mHTCIMMData.mOrientation);
                mHTCIMM.getBaseContext().startActivity(intent);
            }
        }

        public void onKeyButtonUp(DefaultKeyButton v) {
        }
    };

    //============== Methods for Add Word ============== 
    private DefaultKeyButton mAWAddBtn = null;
    private DefaultKeyButton mAWCancelBtn = null;
    
    /**
     * The extract-view buttons act as simulated ENTER (add) and BACK (cancel) keys sent through
     * the service.
     */
    private OnDefaultKeyButtonListener AddWordExtractViewListener = new OnDefaultKeyButtonListener() {
        public void onKeyButtonDown(DefaultKeyButton v) {
        }

        public void onKeyButtonUp(DefaultKeyButton v) {
        }
        public void onKeyPress(DefaultKeyButton v) {
            if (v == mAWAddBtn) {
                mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
            } else if (v == mAWCancelBtn) {
                mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_BACK);
            }
        }
    };

    /**
     * Create the LinearLayout root View for stub inflating as EXtract view
     * @return the view used for stub inflating as EXtract view
     */
    public View CreateHTCExtractTextView() {
        // Inflated with no parent, so the caller attaches it; each call creates a new view.
        View v = (View) mInflater.inflate(R.layout.htc_extract_edittext, null);
        return v;
    }

    /**
     * Create the LinearLayout root View for stub inflating as EXtract view
     * @return the view used for stub inflating as EXtract view
     */
    public View AddWordExtractViewInflate() {
        // Each call replaces mAWAddBtn and mAWCancelBtn, so the listener only recognizes the
        // buttons from the latest inflated view.
        View v = mInflater.inflate(R.layout.input_method_extract_view_add_word, null);
        mAWAddBtn = (DefaultKeyButton) v.findViewById(R.id.extract_aw_add);
        mAWAddBtn.setKeyUpBackground(this.getResources().getDrawable(R.drawable.floatwcl_frame_dark));
        mAWAddBtn.setKeyDownBackground(this.getResources().getDrawable(R.drawable.floatwcl_frame_pressed_nw));
        mAWAddBtn.setKeyUpTextColor(0xFFFFFFFF);
        mAWAddBtn.setKeyDownTextColor(0xFFFFFFFF);
        mAWAddBtn.setOnKeyButtonListener(AddWordExtractViewListener);
        
        mAWCancelBtn = (DefaultKeyButton) v.findViewById(R.id.extract_aw_cancel);
        mAWCancelBtn.setKeyUpBackground(this.getResources().getDrawable(R.drawable.floatwcl_frame_dark));
        mAWCancelBtn.setKeyDownBackground(this.getResources().getDrawable(R.drawable.floatwcl_frame_pressed_nw));
        mAWCancelBtn.setKeyUpTextColor(0xFFFFFFFF);
        mAWCancelBtn.setKeyDownTextColor(0xFFFFFFFF);
        mAWCancelBtn.setOnKeyButtonListener(AddWordExtractViewListener);
        return v;
    }

    /**
     * Shared pattern for every bar popup call: once mWCLException is set, calls are skipped until
     * reinitWCL builds a new window.
     */
    private void dismissWCL() {
        if (mWCLWindow != null && !mHTCIMMData.mWCLException) {
            try {
                mWCLWindow.dismiss();
            } catch (Exception e) {
                mHTCIMMData.mWCLException = true;
                Log.e(TAG, "dismissWCL: " + e);
            }
        }
    }
    /**
     * PopupWindow.update treats -1 for width or height as keep the current size, which the drag
     * methods rely on.
     */
    private void updateWCL(int x, int y, int width, int height) {

        if (mWCLWindow != null && !mHTCIMMData.mWCLException) {
            try {
                mWCLWindow.update(x, y, width, height);
            } catch (Exception e) {
                mHTCIMMData.mWCLException = true;
                Log.e(TAG, "updateWCL: " + e);
            }
        }
    }
    /**
     * Position always comes from mFloatWCLY, so it must be set before this call. WCL_Show_Time
     * records when the bar appeared.
     */
    private void showWCL(View parent, int gravity, int x, int y) {
        if (mWCLWindow != null && !mHTCIMMData.mWCLException) {
            try {
                mWCLWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, mFloatWCLY);
                HTCIMMData.WCL_Show_Time = SystemClock.uptimeMillis();
            } catch (Exception e) {
                mHTCIMMData.mWCLException = true;
                Log.e(TAG, "showWCL: " + e);
            }
        }

    }
    
    /**
     * Only the windows whose flag is set are rebuilt around the existing content views. The new
     * windows start unshown, so a later show call must display them.
     */
    public void reinitWCL() {
        if (mHTCIMMData.mWCLException) {
	        mWCLWindow = new PopupWindow(mContext); 
	        mWCLWindow.setBackgroundDrawable(null);
	        mWCLWindow.setClippingEnabled(false);
	        mWCLWindow.setContentView(mWordCandsList);
            mHTCIMMData.mWCLException = false;
        }
    	
    	if (mHTCIMMData.mFullWCLException) {
	        mFullWCLWindow = new PopupWindow(mContext); 
	        mFullWCLWindow.setBackgroundDrawable(null);
	        mFullWCLWindow.setClippingEnabled(false);
	        mFullWCLWindow.setContentView(mFullWCL);
    	    mHTCIMMData.mFullWCLException = false;
    	}
    }    
    
    /**
     * Same guard pattern as the bar, but using its own flag, mFullWCLException.
     */
    private void dismissFullWCL() {
        if (mFullWCLWindow != null && !mHTCIMMData.mFullWCLException) {
            try {
                mFullWCLWindow.dismiss();
            } catch (Exception e) {
                mHTCIMMData.mFullWCLException = true;
                Log.e(TAG, "dismissFullWCL: " + e);
            }
        }
    }
    
    private void updateFullWCL(int x, int y, int width, int height) {
        if (mFullWCLWindow != null && !mHTCIMMData.mFullWCLException) {
            try {
                mFullWCLWindow.update(x, y, width, height);
            } catch (Exception e) {
                mHTCIMMData.mFullWCLException = true;
                Log.e(TAG, "updateFullWCL: " + e);
            }
        }
    }
    private void showFullWCL(View parent, int gravity, int x, int y) {
        if (mFullWCLWindow != null && !mHTCIMMData.mFullWCLException) {
            try {
                mFullWCLWindow.showAtLocation(parent, gravity, x, y);
            } catch (Exception e) {
                mHTCIMMData.mFullWCLException = true;
                Log.e(TAG, "showFullWCL: " + e);
            }
        }
    }


    //Tutorial bubble
	private Bubble mTutorialBuuble = new Bubble(mContext, this, R.drawable.dialog_bubble_no, 0,-115,
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(), 0, 
			mContext.getResources().getString(R.string.touchTutorial1), mContext.getResources().getString(R.string.touchTutorial2), mContext.getResources().getString(R.string.touchTutorial3)).setTextSize(20);
	
	/**
	 * Message codes for mTutorialHandler; both are posted from showIMMView.
	 */
	private final int START_TUTORIAL = 1;
	private final int NON_HTC_WARNING = 2;
	
	/**
	 * Created at construction with the no-argument Handler, so it runs on that thread's looper.
	 * START_TUTORIAL shows the bubble and NON_HTC_WARNING asks the service to show its protection
	 * error.
	 */
	private Handler mTutorialHandler = new Handler() {
                    public void handleMessage(Message m) {
                        switch (m.what) {
                            case START_TUTORIAL:
                                mTutorialBuuble.show(0,0);
                                break;
							case NON_HTC_WARNING:
								mHTCIMM.showProtectionError();
								break;
                        }
                    }
                }; 
	
    /**
     * Acts only while a drop-down is pending. It is the step that moves mWCLMode to FULL.
     */
    private class FullWCLObserver implements  Observer{

        public void update(Observable observable, Object data) {
        	if(FWCLPreFlag){
        		mWCLMode = WCLMode.FULL;
				FWCLPreFlag = false;
				mFullWCLHandler.removeMessages(FULL_WCL_CANCEL); 
        		
        	}	
        }
    }
	    
	// set while the full list has just dropped down
	boolean FWCLPreFlag = false;
	
	/**
	 * Shares the value 1 with START_TUTORIAL, but each is handled by its own handler, so they do
	 * not collide.
	 */
	private final int FULL_WCL_CANCEL = 1;
    private Handler mFullWCLHandler = new Handler() {
                    public void handleMessage(Message m) {
                        switch (m.what) {
                            case FULL_WCL_CANCEL:
								// The flag is cleared before closing so that a late observer
								// update cannot switch to FULL.
								FWCLPreFlag = false;
								handleFullWCLClose();
                                break;
                        }
                    }
                };

    /**
     * The hint popup is built once here with fixed 60x40 pixel bounds; setMMSRemainText only
     * changes its text and shows or dismisses it.
     */
    private void inflateMMSView(Context c) {
        mLandHint = (LinearLayout)mInflater.inflate(R.layout.mms_remain, null);
        mLandHintTextView = (TextView)mLandHint.findViewById(R.id.land_hint_textview);
        
    	mLandHintWindow = new PopupWindow(c);    
    	mLandHintWindow.setBackgroundDrawable(null);
    	mLandHintWindow.setClippingEnabled(false);
    	mLandHintWindow.setContentView(mLandHint);
		mLandHintWindow.setHeight(40);
		mLandHintWindow.setWidth(60);

    }
    
    //MMS Extract View
    public void setMMSRemainText(String s) {
    	// Null or empty text hides and dismisses the hint. Otherwise the text is white at 12 px,
    	// anchored to the top right of this view's window.
    	if(s == null || s.equalsIgnoreCase("")) {
            mLandHintTextView.setVisibility(View.GONE);
	   		mLandHintWindow.dismiss();    
    	}
    	else {    		
    		mLandHintTextView.setText(s);
    		mLandHintTextView.setTextColor(0xFFFFFFFF);
    		mLandHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
    		mLandHintTextView.setVisibility(View.VISIBLE);
    		mLandHintWindow.showAtLocation(this, Gravity.TOP | Gravity.RIGHT, 0, 0);
		}

    }
    
    /**
     * Same as the one-argument form, but with the given text color.
     */
    public void setMMSRemainText(String s, int color) {
    	if(s == null || s.equalsIgnoreCase("")) { 
            mLandHintTextView.setVisibility(View.GONE);
	   		mLandHintWindow.dismiss();    
    	}
    	else {
    		mLandHintTextView.setText(s);
    		mLandHintTextView.setTextColor(color);
    		mLandHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
    		mLandHintTextView.setVisibility(View.VISIBLE);
    		mLandHintWindow.showAtLocation(this, Gravity.TOP | Gravity.RIGHT, 0, 0);
		}

    }

    /**
     * Same again, with the given color and a text size of t pixels.
     */
    public void setMMSRemainText(String s, int color, float t) {
    	if(s == null || s.equalsIgnoreCase("")) { 
            mLandHintTextView.setVisibility(View.GONE);
	   		mLandHintWindow.dismiss();    
    	}
    	else {
    		mLandHintTextView.setText(s);
    		mLandHintTextView.setTextColor(color);
    		mLandHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
    		mLandHintTextView.setVisibility(View.VISIBLE);
    		mLandHintWindow.showAtLocation(this, Gravity.TOP | Gravity.RIGHT, 0, 0);
		}

    }
}
