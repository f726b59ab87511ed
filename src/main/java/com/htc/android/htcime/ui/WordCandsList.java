/*
 * Shows up to seven word candidates, parsed from a '|'-separated string, as a horizontal bar of
 * reusable WordCandsView children. sendCandsStringToWCL fills the views, and resetWCRows (or
 * precheckWCV for two wide words) then packs them into the width that setHeight computed. It also
 * reports the packed count to the current input method as imSelectIdxLimit. A tap or a selection
 * change goes to the service as an internal key event. A 600 ms hold starts a drag that moves the
 * window until release; init must run before candidates are sent or touches arrive, because both
 * dereference the service and shared data it stores.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.HTCIMMView;
import com.htc.android.htcime.R;
import com.htc.android.htcime.util.SIPUtils;

import java.util.regex.Pattern;

public class WordCandsList extends LinearLayout implements OnClickListener{

	/**
	 * Only the constants and the candidate count are read before init; sending, dragging and
	 * tapping all need the references init stores.
	 */
	private final static String TAG = "WordCandsList";
	private final static boolean DUMPLOG = false;
	/**
	 * Added once to mAccuWidth after the children are packed, so the reported bar width includes
	 * this margin.
	 */
	public static final int HORIZONTAL_PADDING = 9;
	public static final int VERTICALTAL_PADDING = 8;
	public static final int NON_SELECTED_INDEX = -1;

	private static final int PAGE_THRESOLD = 80;

	// default candidates
	public static final int WCV_COUNT = 7;

	private int mLineCount = 1;

	/**
	 * Number of candidates shown, capped at seven even when the string holds more; clear resets it
	 * to zero.
	 */
	private int mSize;
	private int mAccuWidth; // including the HORIZONTAL_PADDING
	/**
	 * Display width minus 49, set by setHeight; it stays zero until then, so packing before
	 * setHeight adds no children.
	 */
	private int mMaxWidth;
	// How many rows for WCLBar 
	private int mRowCount;
	private int mCurrentRow = 0;
	/**
	 * Eight views are built once and reused for every candidate list; only the first mSize are
	 * made visible.
	 */
	private WordCandsView[] WCView;
	private String[] mCandidates;
	private float mFirstTouchDownX, mFirstTouchDownY;
	private float mLastMotionX, mLastMotionY;
	enum touchState {
		notMoveYet, moveX, moveY
	};

	private touchState mTouchState = touchState.notMoveYet;
	
	/**
	 * True from the long-press message until release; both touch handlers return it, so the bar
	 * keeps the gesture while dragging.
	 */
	private boolean mIsBeingDragged = false;
	/**
	 * Unlike mIsBeingDragged, this stays true after release until clearDragged is called.
	 */
	protected boolean mIsDragged = false;
	private Vibrator mVibrator;

	// WCLBar Visibility
	protected boolean mWCLBarVisible = true;

	private boolean isEnableScroll = true;

	private DefaultKeyButton mAddWordBtn = null;

	// Gesture sliding
	private Scroller mScroller = null;
	private boolean isScrolling = false;
	private ScrollRunnable mScrollRunnable = new ScrollRunnable(); 

	private int mSelectedIndex = NON_SELECTED_INDEX;

	private HTCIMEService mHTCIMM = null;
	private HTCIMMData mHTCIMMData = null;
	private HTCIMMView mHTCIMMView = null;
	private Drawable mSelectedBG = null;
	private Drawable mPressedBG = null;
	private Drawable mSecSelectedBG = null;
	private Drawable mSecPressedBG = null;
	private Drawable[] mUnSelectedBG;
	public static int mWCVheight;

	public static int WCV_MIN_WIDTH ; 

	private LayoutParams mLayoutParams = null;

    private final int MSG_LONGPRESS = 1;
    private long mVibratorPattern[] = { 1, 100};
    /**
     * First index passed to setSelection since the last clear, sent back with the drag-end key
     * event.
     */
    private int mDefaultSelectedIndex = -1;
    /**
     * offsetY comes from updateOffset when the long press fires; currentY is the raw Y of the last
     * intercepted down.
     */
    private int offsetY = 0, currentY = 0;
   
    public WordCandsList(Context context) {
		this(context, null);
	}

	public WordCandsList(Context context, AttributeSet attrs) {
		super(context, attrs);
  	    // MSG_LONGPRESS is posted 600 ms after a down, and every later down, up or cancel removes
  	    // it, so it only fires on a held press.
  	    mHandler = new Handler(){	    	
	    	public void handleMessage(Message msg){
	    		switch (msg.what) { 	
	    		case MSG_LONGPRESS:
	    		    offsetY = mHTCIMMView.updateOffset(currentY);
	    		    setDragStatus();
	    		    break;
	    		default:
	    			break;
	    		}
	    	}		
	    };
		
		
		// Gesture
		mScroller = new Scroller(context);
		// The drawables are loaded before onFinishInflate runs because that method hands them to
		// each child view.
		mUnSelectedBG = new Drawable[6];
		mUnSelectedBG[0] = context.getResources().getDrawable(
				R.drawable.floatwcl_frame_first);
		for (int i = 1; i < mUnSelectedBG.length; i++) {
			mUnSelectedBG[i] = context.getResources().getDrawable(
					R.drawable.floatwcl_frame_light);
		}

		mSelectedBG = context.getResources().getDrawable(
				R.drawable.floatwcl_frame_focused);
		mPressedBG = context.getResources().getDrawable(
				R.drawable.floatwcl_frame_pressed);

		mSecSelectedBG = context.getResources().getDrawable(
				R.drawable.floatwcl_frame_focused_nw);
		mSecPressedBG = context.getResources().getDrawable(
				R.drawable.floatwcl_frame_pressed_nw);
		
		setBackgroundResource(R.drawable.wcl_frame);
		// Called directly so the children exist even when the bar is built in code without
		// inflation.
		onFinishInflate();

		// mMaxWidth is still zero here, and mWCVheight holds whatever the last setHeight call left
		// in the static.
		mLayoutParams  = new LayoutParams(mMaxWidth, mWCVheight);
	}

	/**
	 * @see android.view.View#onFinishInflate
	 */

	@Override
	protected void onFinishInflate() {

		setGravity(Gravity.CENTER);

		WCView = new WordCandsView[8];

		for (int i = 0; i < WCView.length; i++) {
			WCView[i] = new WordCandsView(mContext);
			WCView[i].setHeadPartLength(3);
			WCView[i].setOnClickListener(this);
			WCView[i].setGravity(Gravity.CENTER);

			WCView[i].setDrawingCacheEnabled(true);
			// Six frames cycle over eight views: view 6 gets frame 0 and view 7 gets frame 1.
			WCView[i].setUnSelectedBG(mUnSelectedBG[(i < 6) ? i : (i % 6)]);
			WCView[i].setSelectedBG(mSelectedBG);
			WCView[i].setPressedBG(mPressedBG);
			WCView[i].setSecSelectedBG(mSecSelectedBG);
			WCView[i].setSecPressedBG(mSecPressedBG);
			WCView[i].setUnSelected();
		}

		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	public void init(HTCIMEService htcIMM, HTCIMMView htcIMMView) {
		mHTCIMM = htcIMM;
		mHTCIMMData = htcIMM.getShareData();
		mHTCIMMView = htcIMMView;
		
		for (int i = 0; i < WCView.length; i++) {
			WCView[i].init(htcIMM);
		}

	}	

	public int getSelectionIndex() {
		return mSelectedIndex;
	}

	/**
	 * Unhighlights the old view, then clamps: a negative index clears the selection, and an index
	 * of mSize or more records mSize - 1 without highlighting it. With mSize 0, index 0 records
	 * -1.
	 */
	public void setSelection(int index) {
		if (mSelectedIndex != NON_SELECTED_INDEX)
			WCView[mSelectedIndex].setUnSelected();
		if (index < 0) 
			mSelectedIndex = NON_SELECTED_INDEX;
		else if (index >= mSize) 
			mSelectedIndex = mSize - 1;
		else {
			int targetRow = WCView[index].getWCRowID();
			if (targetRow != -2 && targetRow != mCurrentRow) {
				mCurrentRow = targetRow;
				scrollToRow(mCurrentRow);
			}
			WCView[index].setSelected();
			mSelectedIndex = index;

		}
		// Only the first index after a clear is kept, so later moves do not change what the
		// drag-end event reports.
		if (mDefaultSelectedIndex == -1)
			mDefaultSelectedIndex = index;
	}

	/**
	 * Relies on setSelection's clamping: stepping past the last candidate stays on it, and
	 * stepping back from 0 clears the selection.
	 */
	public void nextSelection() {
		setSelection(mSelectedIndex + 1);
	}

	public void preSelection() {
		setSelection(mSelectedIndex - 1);
	}

	public boolean sendCandsStringToWCL(String candsString) {
		return sendCandsStringToWCL(candsString, 0);
	}

	/**
	 * @see android.view.View#onSizeChanged
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < WCView.length; i++) {
		}
	}

	/**
	 * Resize WordCandsView for each word
	 * @param h height of the word bar
	 */
	public void setHeight(int h) {
		// Example on a 480x800 portrait display: mMaxWidth = 431, four slots per width, so
		// WCV_MIN_WIDTH = (int)107.75 - 1 = 106. Text size is half the view height.
		mWCVheight = h - VERTICALTAL_PADDING;
		mMaxWidth = HTCIMMData.mDisplayWidth - 49;

		float wcvCount = (HTCIMMData.mDisplayHeight > HTCIMMData.mDisplayWidth) ? 4 : 6;
		WCV_MIN_WIDTH = (int) (((float) mMaxWidth / (float) wcvCount)) - 1;
		for (int i = 0; i < WCView.length; i++) {
			WCView[i].setWidthConstrain(mMaxWidth);
			WCView[i].setHeight(mWCVheight);
			WCView[i].setTextSize(mWCVheight / 2);
			WCView[i].setMinWidth(WCV_MIN_WIDTH);
		}
	}

	/**
	 * clear runs first, so null or empty input leaves the bar empty and returns false.
	 */
	public boolean sendCandsStringToWCL(String candsString, int defaultIndex) {
		boolean result = false;
		clear();
		if (candsString != null && !candsString.equals("")) {
			// Splits on a literal '|'; "a|b|c" gives three candidates, and trailing empty pieces
			// are dropped by Pattern.split.
			Pattern pattern = Pattern.compile("\\|");
			mCandidates = pattern.split(candsString);
			mSize = mCandidates.length > 7 ? 7 : mCandidates.length;
			for (int i = 0; i < WCView.length; i++) {
				if (i < mSize) {
					WCView[i].setVisibility(VISIBLE);
					WCView[i].setTextandIndex(underLineEffect(mCandidates[i]), i);
				
				} else
					WCView[i].setVisibility(GONE);
			}
					
			resetWCRows();
			if (defaultIndex != NON_SELECTED_INDEX && defaultIndex <= mSize) {
				int targetRow = WCView[defaultIndex].getWCRowID();
				if (targetRow != -2 && targetRow != mCurrentRow) {
					mCurrentRow = targetRow;
					// Unlike setSelection, this jumps straight to the left edge without animating.
					scrollTo(getLeft(), 0);
				}	
				WCView[defaultIndex].setSelected();
			}
			// Recorded even when negative; a default of -1 also resets mDefaultSelectedIndex.
			mSelectedIndex = defaultIndex;
			if (mDefaultSelectedIndex != -1 && defaultIndex == NON_SELECTED_INDEX) 
				mDefaultSelectedIndex = defaultIndex;


			requestLayout();
			result = true;
		}
		return result;
	}

	/**
	 * clear the wordbar
	 */
	public void clear() {
		// Children are removed before the selection is cleared; the views themselves stay in
		// WCView for reuse.
		removeAllViews();
		setSelection(NON_SELECTED_INDEX);
		// reset all status for Inflating
		mSize = 0;
		mRowCount = 0;
		mCurrentRow = 0;
		invalidate();
		
		//for clear dragged status
		mDefaultSelectedIndex = -1;
	}


	/**
	 * go next page in the wordbar
	 */
	public void nextPage() {
		// Moves only while mCurrentRow + 1 is below mRowCount, which resetWCRows sets to zero.
		if (mCurrentRow + 1 < mRowCount) {
			mCurrentRow++;
			scrollToRow(mCurrentRow);
		}
	}

	/**
	 * go pre page in the wordbar
	 */
	public void prePage() {
		if (mCurrentRow > 0) {
			mCurrentRow--;
			scrollToRow(mCurrentRow);
		}
	}

	/**
	 * Starting from the first word candidate addView based on MaxWidth limited
	 * 1. addView to the row of WordBar, Layout each row 
	 */
	private void resetWCRows() {
		// rest the WordBar first
		setOrientation(LinearLayout.HORIZONTAL);
		// Packs visible views left to right, each at least WCV_MIN_WIDTH wide, while the running
		// total stays strictly below mMaxWidth. It stops at the first hidden view or once less
		// than one minimum width is left. Example with mMaxWidth 431 and minimum 106: measured
		// widths 80, 150 and 140 become 106, 150 and 140, for 396 in total.
		mAccuWidth = 0;
		mRowCount = 0;

		// A true result means precheckWCV already added the first two views at full width, so the
		// greedy fill is skipped.
		if (precheckWCV())
			;// non-op
		else {
			for (int i = 0; i < WCView.length; i++) {
				if (!(WCView[i].getVisibility() == VISIBLE))
					break;
				int width;
				if (WCView[i].getMeasuredWidth() < WCV_MIN_WIDTH)
					width = WCV_MIN_WIDTH;
				else
					width = WCView[i].getMeasuredWidth();
				// err handling: mAccuWidth will not excess mMaxWidth
				// could not exactly fill the whole screen, so self adjust
				if (mAccuWidth + width < mMaxWidth) {
					// A compressed first candidate takes the whole width alone and ends packing.
					if (WCView[i].isTextCompressed()
						&& getChildCount() == 0) {
						addView(WCView[i], new LayoutParams(mMaxWidth, mWCVheight));
						mAccuWidth = mMaxWidth; 
						break;
					} else {
						addView(WCView[i], new LayoutParams(width, mWCVheight));
						mAccuWidth += width;
						
						if (mMaxWidth - mAccuWidth < WCV_MIN_WIDTH)
							break;
					}
				} else break;
			}
		}

		// err handling: self adjust the width here
		if (mMaxWidth - mAccuWidth < (WCV_MIN_WIDTH >> 1)) {
			// Spreads the leftover over the children, dividing what remains by the children not
			// yet widened. Leftover 35 over three views gives 11, then 24/2 = 12, then 12/1 = 12,
			// ending exactly at 431.
			for (int j = 0; j < getChildCount(); j++) {
			
				int width_mod = (mMaxWidth - mAccuWidth) 
						/ (getChildCount() - j);
				LayoutParams adjust_params = (LayoutParams) WCView[j].getLayoutParams();
				adjust_params.width += width_mod;
				mAccuWidth += width_mod;
				WCView[j].setLayoutParams(adjust_params);
			}
		}

		mAccuWidth += HORIZONTAL_PADDING;
		
		// The packed child count, not mSize, is what the input method is told it may select.
		mHTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit = getChildCount();


		LayoutParams params = (LayoutParams) getLayoutParams();
		if (params != null) {
			params.width = mAccuWidth;
			setLayoutParams(params);
		}

	}

	private void scrollToRow(int index) { 
		// always scrolls back to the left edge; index is not used
		mScrollRunnable.start(getLeft()); 
	}

	/*
	 * runnable scrolling
	*/
	private class ScrollRunnable implements Runnable {
		/**
		 * Animates scrollX from its current value to the end point over 300 ms, reposting itself
		 * each frame until time runs out.
		 */
		private static final int DURATION = 300;
		private Interpolator interpolator;
		private long mStartTime;
		private int mStartPoint;
		private int mDistance;
		private int mEndPoint;

		public ScrollRunnable() {
		}

		public void start(int endPosition) {			
			
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			mStartPoint = getScrollX();
			mEndPoint = endPosition;

			mDistance = mEndPoint - mStartPoint;
			interpolator = new AccelerateDecelerateInterpolator();
			
			post(this);
		}

		private void endScroll() {			
		}

		@Override
		public void run() {
			long dt = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
			if (dt <= DURATION) {
				float ratio = interpolator.getInterpolation((float) dt / (float) DURATION);
				// ratio * DURATION / DURATION reduces to ratio; from 200 to 0 at half progress
				// this gives 100.
				int currPoint = (int) (mStartPoint + (mDistance * (ratio * DURATION) / DURATION));
				scrollTo(currPoint, getScrollY());
				post(this);
			} else {
				// The last frame snaps exactly to the end so rounding never leaves it short.
				scrollTo(mEndPoint, getScrollY());
				endScroll(); 
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

   protected Handler mHandler;

   @Override
	public boolean onTouchEvent(MotionEvent mv ) {
    	// A local that shadows the field; only the intercept handler updates the stored press
    	// position.
    	float currentY = mv.getRawY() ;

    	switch( mv.getAction() ) {
	    	case MotionEvent.ACTION_DOWN:
	    		mIsBeingDragged = false;
	    		
	    		mHandler.removeMessages(MSG_LONGPRESS);
	    		
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    			// Every move asks the view to place the window at the finger's raw Y less
	    			// offsetY.
	    			mHTCIMMView.updateWCLWin(0, (int)currentY, offsetY);
	    		
	    		break;
	    	case MotionEvent.ACTION_UP:
	    	// Release or cancel ends any drag and sends the drag-end key event; it then falls
	    	// through to the empty default.
	    	case MotionEvent.ACTION_CANCEL:

	    		clearDragStatus();
	    		
	    	default:
	    		break;
    	}

    	return mIsBeingDragged;
	}

    @Override 
    public boolean onInterceptTouchEvent(MotionEvent mv) {
    	
    	int action;
    	
    	action = mv.getAction();

		final HTCIMMData mHTCIMMData =  this.mHTCIMMData;
    	
    	// During the tutorial every event is intercepted, so the candidate views receive no taps.
    	if( mHTCIMMData.mTutorialing ){
    		return true;
    	}
    	
    	
    	// handling the dragging behavior of the input method.
    	switch (action) {
    		case MotionEvent.ACTION_DOWN:
    	    		mHandler.removeMessages(MSG_LONGPRESS);
    	    		
    	    		currentY = (int)mv.getRawY();
    	    		mIsBeingDragged = false;

    				// Long-press delay: a hold of 600 ms without release turns into a drag.
    				mHandler.sendEmptyMessageDelayed(MSG_LONGPRESS, 600);
			    break;
    		case MotionEvent.ACTION_MOVE: 
    			break;
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_CANCEL:
    			clearDragStatus();
    			break;
    		default:
    			break;
    		}
    	
    	return mIsBeingDragged;
    }
    
    
    private void clearDragStatus() {
    	mIsBeingDragged = false;
		mHandler.removeMessages(MSG_LONGPRESS);
		this.setBackgroundResource(R.drawable.wcl_frame);
			// mDefaultSelectedIndex of -1 ORed with the code gives -1, since all bits are already
			// set.
			mHTCIMM.sendInternalKeyEvent(0x7120000 | mDefaultSelectedIndex);

    }
    
    /**
     * Removes the selection highlight, flags both drag states, vibrates and shows the dragging
     * frame.
     */
    private void setDragStatus() {
    	if (mSelectedIndex != NON_SELECTED_INDEX)
    		WCView[mSelectedIndex].setUnSelected();
    	mIsBeingDragged = true;
    	mIsDragged = true;
    	SIPUtils.playVibrationNC(mVibrator, mVibratorPattern);
    	
	    this.setBackgroundResource(R.drawable.wcl_frame_dragging);
    }

    public boolean isDragged() {
    	return mIsDragged;
    }
    
    public void clearDragged() {
    	mIsDragged = false;
    }
    
    /**
     * @param isEnableScroll the isEnableScroll to set
     */
    public void enableScroll(boolean isEnableScroll) {
    	this.isEnableScroll = isEnableScroll;
    }
    
    /**
     * The index comes from setTextandIndex, so it is the candidate's position in the split string.
     */
    public void onClick(View v) {
    	WordCandsView eventView = (WordCandsView) v;

    	sendWordToEditText(eventView.getIndex());
    	
    }
    
	public void sendWordToEditText(int Index) {
	    if( mHTCIMMData.mIsIMFAutoCompletion ){
    		Toast.makeText(mHTCIMM.getBaseContext(), WCView[Index].getText() + " selected.", 
					Toast.LENGTH_SHORT).show();  
    	}

		// Index 3 gives 0x70b0003.
		int Message = 0x70b0000|Index;
	
		mHTCIMM.sendInternalKeyEvent(Message);
	}

	// underlines the part of the candidate marked with '<' and '>'
	private CharSequence underLineEffect(String src_str) {
		CharSequence candStr_underline;
		int autoCmp_Start = src_str.indexOf('<');
		int autoCmp_End = src_str.indexOf('>');

		if ((-1 != autoCmp_Start) && (-1 != autoCmp_End)
				&& (autoCmp_Start < autoCmp_End)) {
			candStr_underline = src_str.substring(0, autoCmp_Start)
					+ src_str.substring(autoCmp_Start + 1, autoCmp_End);
			SpannableString span_str = new SpannableString(candStr_underline);
			span_str.setSpan(new UnderlineSpan(), autoCmp_Start,
					autoCmp_End - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span_str;
		} else {
			return src_str;
		}

	}


	public int getCandidateCount() {
		return mSize;
	}

	public int getFirstRowCount() {
		return getChildCount();
	}
	
	public int getAccuWidth() {
		return mAccuWidth;
	}
	/**
	 * Scales glyphs horizontally by ratio so existing text fits a narrower view.
	 */
	private void wcvResize(WordCandsView view, float ratio) {
		CharSequence text = view.getText();
		SpannableString span_str = new SpannableString(text);
		span_str.setSpan(new ScaleXSpan(ratio), 0, span_str.length(),  
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(span_str);
	}

	// When the first two candidates don't fit side by side, split the full
	// width between them in proportion and scale their text to fit.
	private boolean precheckWCV() {
		// Applies only with at least two candidates whose widths together reach mMaxWidth and when
		// mPortPrimarySIP is 2. Widths 300 and 200 in 431 give (int)(431 * 0.6) = 258 and 173.
		// Each text is scaled by its new width minus left padding, divided by its old width.
		boolean dirtyHack = false;
		
		if( mSize <= 1 || 
				!(WCView[0].getMeasuredWidth()+WCView[1].getMeasuredWidth() >= mMaxWidth))
			return dirtyHack; // clean out
		
		if( mHTCIMMData.mPortPrimarySIP != 2 )
			return dirtyHack;

		mAccuWidth = 0;
		dirtyHack = true;
		
		float wcw1 = WCView[0].getMeasuredWidth();
		float wcw2 = WCView[1].getMeasuredWidth();
		int measuredWidth_0,measuredWidth_1;
		
		measuredWidth_0 = (int) (mMaxWidth*(wcw1/(wcw1+wcw2)));
		measuredWidth_1 = mMaxWidth - measuredWidth_0;
		float ratio_0 = ((float)(measuredWidth_0-WCView[0].getPaddingLeft()))/wcw1;
		float ratio_1 = ((float)(measuredWidth_1-WCView[1].getPaddingLeft()))/wcw2;
		
 		wcvResize(WCView[0], ratio_0);
 		wcvResize(WCView[1], ratio_1);
 		addView(WCView[0], new LayoutParams(measuredWidth_0, mWCVheight));
 		addView(WCView[1], new LayoutParams(measuredWidth_1, mWCVheight));
 		// Filling the width exactly leaves resetWCRows' adjustment loop adding zero to each view.
 		mAccuWidth = mMaxWidth;
		return dirtyHack;		
	}

}
