/*
 * Shows the input method's candidate-word strip, which can also open into a taller multi-line
 * panel. A WordCandsListEX2 list holds the words, a SimpleWCL area handles drawing and taps, and
 * the taller panel adds page up/down arrows, a mirrored ScrollView and a switch button.
 * onFinishInflate wires the child views, and init must run before setWclSpread, showWCL or update,
 * since those read the shared data that init stores. showWCL either loads candidates and turns the
 * switch into an expand/collapse arrow, or clears the list, collapses it and turns the switch into
 * a close cross. Touch scrolls of the list are mirrored into mScroller, scaled by mRatio.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.HTCIMMView;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.common.GeneralScrollView;
import com.htc.android.htcime.util.SIPUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * The same instance is the tap listener for mWcvArea, the touch listener for the list and the
 * switch, and the end-scroll and end-draw callback of the two child views.
 */
public class WordCandidateList extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener, Observer {

    // Debug
    private static final boolean MARK_DEBUG = false;

    private WordCandsListEX2 mWordCandsList = null;
    private SimpleWCL mWcvArea = null;
    // -- Full WCL --
    private LinearLayout mWclPageUpDown = null;
    private View mWclPageUp = null;
    private View mWclPageDown = null;
    private ImageView mWclSwitch = null;
    /**
     * True while the switch shows the close cross; a click then hides the input view instead of
     * toggling the panel.
     */
    private boolean mbWclSwitchClose = false;
    /**
     * True while the multi-line panel is shown; changed only by setWclSpread.
     */
    private boolean mbWclSpreaded = false;

    private LinearLayout mWclSlide = null;
    private ScrollView mScroller = null;
    /**
     * Its height is set to the content height scaled by mRatio, which gives mScroller room to
     * scroll in step with the list.
     */
    private View mDummyView = null;

    private Drawable arrowDownDraw = null;
    private Drawable arrowUpDraw = null;
    private Drawable crossCloseDraw = null;

    private HTCIMEService mHTCIMM = null;
    private HTCIMMData mHTCIMMData = null;
    private HTCIMMView mHTCIMMView = null;

    // Scale between the candidate list scroll and the slide scroller
    private float mRatio = 1.0f;
    /**
     * Mirrors list scrolling into mScroller, but only during a touch drag while expanded.
     */
    private ScrollChangeListener listener = new ScrollChangeListener();

    public WordCandidateList(Context context) {
        this(context, null);
    }

    public WordCandidateList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Simple WCL
        mWordCandsList = (WordCandsListEX2) findViewById(R.id.wcl);
        mWordCandsList.measure(0,0);
        mWordCandsList.setHorizontalFadingEdgeEnabled(false);
        mWordCandsList.setHorizontalScrollBarEnabled(false);
        mWordCandsList.setVerticalFadingEdgeEnabled(false);
        mWordCandsList.setVerticalScrollBarEnabled(false);
        mWordCandsList.setScrollOrientation(1);
        mWordCandsList.setOnScrollChangedListener(listener);
        mWordCandsList.setOnTouchListener(this);
        mWordCandsList.setEndScrollEventListerner(this);

        mWcvArea = (SimpleWCL) findViewById(R.id.wcv);
        mWcvArea.setDrawableSet(new ShapeDrawable(new RectShape()),
                new ShapeDrawable(new RoundRectShape(new float[] { 12f, 12f, 12f, 12f, 12f, 12f,
                        12f, 12f }, null, null)));
        mWcvArea.setColorSet(-1, -1, Color.BLACK);
        mWcvArea.setOnClickListener(this);
        mWcvArea.setEndDrawListenner(this);

        // Full WCL
        mWclSlide = (LinearLayout)findViewById(R.id.wcl_slide);
        mWclPageUpDown = (LinearLayout) mWclSlide.findViewById(R.id.wcl_page_up_down);
        mWclPageUp = mWclSlide.findViewById(R.id.wcl_up_page);
        mWclPageDown = mWclSlide.findViewById(R.id.wcl_down_page);
        mScroller = (ScrollView)mWclSlide.findViewById(R.id.wcl_scroller);
        mDummyView = mWclSlide.findViewById(R.id.wcl_dummy);


        // Set ImageView btn for Expand/Close (WCL)
        mWclSwitch = (ImageView)mWclSlide.findViewById(R.id.wcl_switch);
        // The tag records whether the arrow currently shows the collapse image, and
        // updateWclViewStatus unboxes it, so it must be set here before any status update.
        mWclSwitch.setTag(false);
        mWclSwitch.setOnTouchListener(this);
        mWclSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In close state the click dismisses input, using the view when there is one and
                // otherwise asking the service to hide itself.
                if(mbWclSwitchClose){
                    if(mHTCIMMView!=null)
                        mHTCIMMView.hideIMMView();
                    else
                        mHTCIMM.requestHideSelf(0);
                }
                else
                    setWclSpread(!mbWclSpreaded);
            }
        });

        arrowDownDraw = getResources().getDrawable(R.drawable.wcl_full_expand);
        arrowUpDraw = getResources().getDrawable(R.drawable.wcl_full_collapse);
        crossCloseDraw = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

        // mbWclSwitchClose starts false, so this call does take effect and the switch first shows
        // the close cross.
        setWclSwitchState(true);
    }

    public void updateWclViewStatus() {
        // Without a soft keyboard the strip sits the other way up, so the up and down arrow images
        // swap roles.
        Drawable switchExpand = isNoSIP ? arrowUpDraw : arrowDownDraw;
        Drawable switchCollapse = isNoSIP ? arrowDownDraw : arrowUpDraw;

        if (mbWclSpreaded) {
            // The image is only replaced when the tag says the other one is showing, or always in
            // no-SIP mode. While the close cross is shown it is left alone.
            if (!mbWclSwitchClose && ((Boolean) mWclSwitch.getTag() == false || isNoSIP)) {
                mWclSwitch.setImageDrawable(switchCollapse);
                mWclSwitch.setTag(true);
            }
            mWclPageUpDown.setVisibility(View.VISIBLE);
            mScroller.setVisibility(View.GONE);
            // hasNextPrevPage(true) controls the down-page arrow and false controls the up-page
            // arrow. A missing page makes its arrow INVISIBLE, which keeps the layout in place.
            boolean isShowUpDown = mWordCandsList.hasNextPrevPage(true);
            mWclPageDown.setVisibility(isShowUpDown ? VISIBLE : INVISIBLE);
            isShowUpDown = mWordCandsList.hasNextPrevPage(false);
            mWclPageUp.setVisibility(isShowUpDown ? VISIBLE : INVISIBLE);
        } else {
            if (!mbWclSwitchClose && ((Boolean) mWclSwitch.getTag() == true || isNoSIP)) {
                mWclSwitch.setImageDrawable(switchExpand);
                mWclSwitch.setTag(false);
            }
            mWclPageUpDown.setVisibility(View.INVISIBLE);
            // Collapsing gives the dummy view no height, so mScroller has nothing left to scroll.
            mDummyView.getLayoutParams().height = 0;
        }
    }

    private boolean isNoSIP = false;

    public boolean setWclSpread(boolean changeToFullWCL) {
        // A list of at most one line cannot be expanded, so the request becomes a collapse and
        // false is returned.
        if (mWordCandsList.getTotalLineCount() <= 1 && changeToFullWCL)
            changeToFullWCL = false;

        if (mbWclSpreaded != changeToFullWCL) {
            // Change the state
            mbWclSpreaded = changeToFullWCL;

            int maxWclHeight = 0;
            int fullWclHeight = 0;
            boolean isLandscape = mHTCIMMData.mOrientation==1;
            // With a soft keyboard the panel takes the input view's height; otherwise it uses a
            // fixed 127.
            maxWclHeight = !isNoSIP && mHTCIMMView!=null? mHTCIMMView.getHeight() : 127;

            // Collapsing always returns to the 28-pixel DEFAULT_WCL_HEIGHT.
            fullWclHeight = changeToFullWCL ? maxWclHeight : DEFAULT_WCL_HEIGHT;

            // Change the height of WCL
            if(changeToFullWCL){
                // The panel shows 4 lines in no-SIP mode or landscape and 6 otherwise.
                mWordCandsList.setLineCount(isNoSIP?4: isLandscape? 4: 6);
                mWordCandsList.getLayoutParams().height = fullWclHeight;
           } else {
               mWordCandsList.setLineCount(1);
               mWordCandsList.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
           }
           // The list is re-laid out at its current width and the new height, and SimpleWCL then
           // re-measures before the switch and arrows are updated.
           mWordCandsList.updateWCView(mWordCandsList.getWidth(),fullWclHeight);
           mWcvArea.preDraw();


            updateWclViewStatus();
            if (changeToFullWCL){
                // The ratio leaves room for the switch. For example, a height of 300 with a
                // 30-pixel switch gives 270/300 = 0.9, and 10 rows of 40 pixels make the dummy
                // view 360 pixels high.
                mRatio = (1.f*(fullWclHeight-mWclSwitch.getHeight())) / fullWclHeight;
                mDummyView.getLayoutParams().height = (int)
                (mWcvArea.getTotalRowNum()*mWcvArea.getLineHeight()*mRatio);
            }
            // The whole widget resizes too, so the parent lays it out at the new height.
            this.getLayoutParams().height = fullWclHeight;
        }
        // Returns the state actually requested after the one-line check, even if it was already in
        // effect.
        return changeToFullWCL;
    }

    public final boolean isWclSpreaded() {
        return mbWclSpreaded;
    }

    public void init(HTCIMEService htcIMM, HTCIMMView htcIMMView) {
        mHTCIMM = htcIMM;
        mHTCIMMData = htcIMM.getShareData();
        mHTCIMMView = htcIMMView;
        mWcvArea.init(mHTCIMM);
        mWordCandsList.init(htcIMM, htcIMMView);
        mWordCandsList.setLineCount(1);
        updateWclViewStatus();
    }

    public void showWCL() {
        mWcvArea.setViewWidth(mWordCandsList.getWidth());
        mWcvArea.setViewHeight(DEFAULT_WCL_HEIGHT);
        // The short-circuit order matters: mHTCIMMView is checked for null before getHeight is
        // called on it.
        isNoSIP = mHTCIMMData.mbUseHWkeyboard || mHTCIMMView==null || mHTCIMMData.mCurrSIP.getSIPData().sipHeight==0 || mHTCIMMView.getHeight()==0;

        if (mHTCIMMData.mWCLText.length() > 0) {
            mWordCandsList.sendCandsStringToWCL("-",mHTCIMMData.mWCLIdx);
            if(mbWclSpreaded) setWclSpread(true);
            setWclSwitchState(false);
        } else if(!mbWclSwitchClose && mHTCIMMData.mWCLText.length() == 0) {
            mWordCandsList.sendCandsStringToWCL("",-1);
            setWclSpread(false);
            setWclSwitchState(true);
        }
    }

    public void setSelection(int indx) {
        mWordCandsList.setSelection(indx);
    }

    public int findLineSelection(boolean toNextLine) {
        return mWordCandsList.findLineSelection(toNextLine);
    }

    /**
     * The call does nothing when the state is unchanged. Otherwise it makes the switch visible and
     * picks the cross, or the expand arrow oriented for the no-SIP mode.
     */
    public void setWclSwitchState(boolean changeToClose) {
        if (mbWclSwitchClose != changeToClose) {
            //Change state;
            mbWclSwitchClose = changeToClose;
            if (mWclSwitch.getVisibility() != View.VISIBLE)
                mWclSwitch.setVisibility(View.VISIBLE);
            mWclSwitch.setImageDrawable(changeToClose?crossCloseDraw: isNoSIP? arrowUpDraw : arrowDownDraw);
            mWclSwitch.postInvalidate();
        }
    }

    public void onClick(View v) {
        // An index of -1 means nothing is selected. Otherwise the chosen word is committed and the
        // panel collapses.
        if(mWordCandsList.getSelectionIndex()!=-1){
            mWordCandsList.sendWordToEditText(mWordCandsList.getSelectionIndex());
            setWclSpread(false);
        }
   }

    /**
     * Set on the first ACTION_MOVE and cleared on UP or CANCEL, so only scrolls caused by a finger
     * drag are mirrored into mScroller.
     */
    private boolean moveByToush = false;
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
         switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            moveByToush = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if(!moveByToush){
                moveByToush = true;
            }
            break;
        default:
            break;
        }
        // A short vibration confirms that the switch was pressed, on ACTION_DOWN only.
        if (v.equals(mWclSwitch) && action == MotionEvent.ACTION_DOWN) {
            SIPUtils.playVibrationEffect(null, null);
        }
        // Returning false lets the touched view still handle the event itself, for clicks and
        // scrolling.
        return false;
    }

    /**
     * Update UI here.
     */
    public void update(Observable observable, Object data) {
        // A Boolean payload shows or hides the switch, but only while collapsed. It also caps the
        // selectable index at the current candidate count. Any other payload refreshes the arrows
        // and redraws the list.
        if (data instanceof Boolean) {
            if (!this.mbWclSpreaded) {
                mWclSwitch.setVisibility(((Boolean) data) ? VISIBLE : INVISIBLE);
                mWclSwitch.postInvalidate();
            }
            mHTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit = mWcvArea.getCandsSize();
        } else {
            updateWclViewStatus();
            mWordCandsList.postInvalidate();
        }
    }

    class ScrollChangeListener implements GeneralScrollView.onScrollChangedListener {
        public void onScrollChanged(int currScrollX, int currScrollY, int past_currScrollX, int past_currScrollY) {
            // The first drag while expanded swaps the page arrows for the scroller, which then
            // follows the list.
            if(mbWclSpreaded && moveByToush) {
                if(mWclPageUpDown.getVisibility()==VISIBLE){
                    mWclPageUpDown.setVisibility(GONE);
                    mScroller.setVisibility(VISIBLE);
                }
                if (mScroller != null) {
                    // Only the vertical offset is scaled. For example, a 100-pixel list scroll at
                    // ratio 0.9 moves the scroller 90 pixels, matching the dummy view's scaled
                    // height.
                    mScroller.scrollTo(currScrollX, (int)(currScrollY*mRatio));
                }
            }

        }
    }

    // DEFAULT_WCL format
    public static final int DEFAULT_WCL_HEIGHT = 28;
    public static final int DEFAULT_WCL_LINE = 1;
}
