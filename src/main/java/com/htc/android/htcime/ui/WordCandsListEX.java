/*
 * A scrolling strip of word candidates for the input method. It sizes a candidate array from the
 * current input method's count, hands it to the inner SimpleWCL view, and tracks a current row. In
 * multi-line mode that row is the top visible row and scrolling is vertical; in single-line mode
 * each row is a page scrolled horizontally. onInterceptTouchEvent records the touch-down and picks
 * the drag axis, onTouchEvent follows the finger with clamping and snaps to a page on release, and
 * ScrollRunnable animates every row change while notifying its observers. Selection changes go to
 * the service as internal key events, so init must run before candidates are sent.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.HTCIMMView;
import com.htc.android.htcime.R;

import java.util.Observable;
import java.util.Observer;

public class WordCandsListEX extends ScrollView implements Observer {
    private static final boolean MARK_DEBUG = false;
    /**
     * A move must exceed this touch slop to count as a drag. PAGE_THRESOLD, twice the slop, is
     * both the minimum swipe to change page and the overscroll margin allowed past either end.
     */
    private static final int mMoveThrshold = ViewConfiguration.getTouchSlop();
    private static final int PAGE_THRESOLD = 2 * mMoveThrshold;//touch slop
    public static int WCV_MIN_WIDTH = 59;
    public static final int NON_SELECTED_INDEX = -1;    
    private static final String TAG = "WCLEX";
    /**
     * Internal private member
     */
    private boolean isMultiLine = false;
    /**
     * In multi-line mode this is the topmost visible row; in single-line mode it is the page
     * index, and each page is one view width wide.
     */
    private int mCurrentRow = 0; // current row (page in one line mode)
    /**
     * Touch event variables
     */
    private touchState mTouchState = touchState.notMoveYet;
    /**
     * Set on ACTION_DOWN and used on release to measure the whole swipe. X values come from getX
     * and Y values from getRawY, and every comparison pairs values from the same source.
     */
    private float mFirstTouchDownX;
    private float mFirstTouchDownY;
    /**
     * Each drag step scrolls by the difference from this point and then moves it to the finger,
     * except when clamped, where it is set to the boundary position instead.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    
    /**
     * Scrolling variables
     */
    protected boolean mIsBeingDragged = false;
    protected boolean mWCLBarVisible = true;
    private boolean isEnableScroll = true;
    
    /**
     * Scrolling state variables
     */
    private Scroller mScroller = null;
    private boolean isScrolling = false;
    /**
     * A single shared animator: each start overwrites its start time, start point and target.
     */
    private ScrollRunnable mScrollRunnable = new ScrollRunnable();//update UI use
    /**
     * Either NON_SELECTED_INDEX or an index below mSize.
     */
    private int mSelectedIndex = NON_SELECTED_INDEX;
    private CharSequence[] mCandidates;
    
    /**
     * HTCIMEService  
     */    
    private HTCIMEService mHTCIMM = null;
    public HTCIMMData mHTCIMMData = null;
    private HTCIMMView mHTCIMMView = null;
    private Handler mHandler = null;
    
    private int mSize = 0; // number of candidates shown in WCV
    int mNewHeight = 0; // current WCV height
    float mRatio = 1f; // unchanged ratio temporary    
    
    SimpleWCL mWcvArea = null; 
    /**
     * Holds the inner view's last-line mask width, saved on ACTION_DOWN and restored on ACTION_UP
     * or ACTION_CANCEL; -1 means nothing is saved.
     */
    private int lastLineMask = -1;
    // Reports the selected index to the IME service as an internal key event
    Runnable sendSelectIndex = new Runnable(){
        public void run() {
        		mHTCIMM.sendInternalKeyEvent(0x7120000 | mSelectedIndex);
        }
    };    
    public WordCandsListEX(Context context , AttributeSet attrs) {
        super(context , attrs);
        mScroller = new Scroller(context);
        mHandler = new Handler();
    }
    
    public WordCandsListEX(Context context) {
        this(context , null);
    }
    
    @Override
    protected void onFinishInflate() {
        // The layout must contain a SimpleWCL with id wcv. Wiring runs both ways: the inner view
        // calls update on this object, and it observes the ScrollRunnable's start and end notices.
        mWcvArea = (SimpleWCL)findViewById(R.id.wcv);
        mWcvArea.setEndDrawListenner(this);
        this.setScrollEventListerner(mWcvArea);
    }

        
    /**
     * Must run before sendCandsStringToWCL, sendWordToEditText or any selection report, since
     * those use mHTCIMM and mHTCIMMData.
     */
    public void init(HTCIMEService htcIMM , HTCIMMView htcIMMV) {
        mHTCIMM = htcIMM;
        mHTCIMMData = mHTCIMM.getShareData();
        mHTCIMMView = htcIMMV;
    }
    
    public int getSelectionIndex() {
    	return mSelectedIndex;
    }
    
    /**
     * @params: l - index of WCL's candiate buttons to be highlighted.
     * @desp: setting current highlight word candidate and make scrollBy() to
     *          correspond swipe/drawer bar 
     */
    public void setSelection(int l) {
        getTotalLineCount();

        // If sendCandsStringToWCL left the inner view in fit-bound mode and a real index is
        // requested, that mode is left first. The list rewinds to row 0 and the layout is rebuilt,
        // so mSize and the row lookup reflect the full layout.
        if((mWcvArea.isFitViewBound() && l != -1) && l >= 0) {            
            
             resetWCRows();   
             
             /*Set mSize*/
             mWcvArea.setFitViewBound(false);
             mWcvArea.setCandidates(mCandidates);             
             mSize = mWcvArea.getCandsSize();

        }
        
        // Any index outside 0..mSize-1, including -1, clears the highlight instead.
        if(l != NON_SELECTED_INDEX && l < mSize && l >= 0) {
            int targetRow = mWcvArea.getRowIDofIndx(l);
            int mLineCount2 = mWcvArea.getVisibleLineNum();
            if(targetRow != -1 && targetRow != mCurrentRow){
                // Scrolls only when the target row is outside the visible window, or in
                // single-line mode. Example: 3 visible lines, current row 2, target 6 gives
                // 2+3<=6. When more rows exist than fit, the new row is 6-3+1=4, so the target
                // lands on the bottom line. A target of 1 becomes the top row.
                if(mCurrentRow + mLineCount2 <= targetRow || targetRow < mCurrentRow || !isMultiLine)
                {
                    if((targetRow > mCurrentRow) && (mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum())){
                        mCurrentRow = targetRow - mLineCount2 + 1;
                    }
                    else{
                        mCurrentRow = targetRow;
                    }
                    scrollToRow( mCurrentRow);
                }
            }
            mWcvArea.setSelectedIndx(l);
            mSelectedIndex= l;
        }else{
            mWcvArea.setUnSelected();
            mSelectedIndex = NON_SELECTED_INDEX;
        }
    }
    
    /**
     * Only records the index and reports it to the service; neither the highlight nor the scroll
     * position changes.
     */
    public void setSelectionWithoutScroll(int l) {
    	mSelectedIndex = l;
    	mHandler.post(sendSelectIndex);
    }    
    
    /**
     * Stepping past the last candidate passes mSize to setSelection, which clears the selection.
     */
    public void nextSelection(){
        int newIndex;
        if(mSelectedIndex == NON_SELECTED_INDEX) // first time selection
            newIndex = 0;
        else
            newIndex = mSelectedIndex + 1;
        setSelection(newIndex);
    }
    
    /**
     * At index 0, or with nothing selected, this selects 0 rather than wrapping.
     */
    public void preSelection(){
        int newIndex ;
        if((mSelectedIndex == NON_SELECTED_INDEX) || (mSelectedIndex == 0))  // first time selection
            newIndex = 0;
        else
            newIndex = mSelectedIndex -1;
        setSelection(newIndex);
    }
    
    public int findLineSelection(boolean bHeadForRight){
      
        return mWcvArea.findLineSelection(bHeadForRight, mSelectedIndex);
    }
    /**
     * @params: string - 
     * @desp: how much candidates to display, taken from the current IM's WCL count
     */
    public boolean sendCandsStringToWCL(String string , int defaultIndx) {
    	clear();
    	mSize = 0;
    	boolean isValid = false;

        if((string != null) && (!string.equals(""))) {
            this.setVisibility(View.VISIBLE);
            resetWCRows();
            int wclCnt = mHTCIMMData.mCurrIM.getWCLCount() ;
            mSize = Math.min( wclCnt , SimpleWCL.WCV_COUNT-1);
            
            // Taken from the measured height only while unset; updateWCView replaces it later.
            if(mNewHeight == 0)
                mNewHeight = this.getMeasuredHeight();
            
            int mLineCount = getLineCount();
            mCandidates= null; 
            mCandidates = new CharSequence [mSize]; 

            if(defaultIndx < 0)
            	mWcvArea.setFitViewBound(true);            
            mWcvArea.setCandidates(mCandidates);
            
            mSize = mWcvArea.getCandsSize();
            isValid = true;
            // Row 0 is set before scrolling and selecting, so setSelection measures the default
            // index's row against the first row.
            mCurrentRow=0;
            scrollToRow(0);
            setSelection(defaultIndx);
            
        }else{
            this.setVisibility(View.INVISIBLE);
            mWcvArea.clear();
            mCandidates = null;
        }
        return isValid;
    }
    
    public void clear(){
    	mCurrentRow=0;    	
       	mSelectedIndex = NON_SELECTED_INDEX;
    }
    
    /**
     * Multi-line mode moves by a whole page but keeps the last page full. Example: 10 rows, 3
     * visible, row 6 gives 6+3<10, then row 9, and 9+3>10 clamps it to 7, showing rows 7-9. At the
     * last page only the X offset resets. Single-line mode moves one page while one remains.
     */
    public void nextPage() {
       int mLineCount = getLineCount();
       int mRowCount  = getTotalLineCount();
       
       if(isMultiLine){
           if (mCurrentRow + mLineCount < mRowCount) {
               mCurrentRow += mLineCount;
               if(mCurrentRow + mLineCount > mRowCount)
                   mCurrentRow = mRowCount - mLineCount;
              scrollToRow(mCurrentRow);
           }else {
               this.scrollTo(0, getScrollY());
           }
       }else{
           if (mCurrentRow + 1 < mRowCount) {
               mCurrentRow += 1;
              scrollToRow(mCurrentRow);
           }
       }
    }
    
    /**
     * In multi-line mode this scrolls even when already at row 0, which animates back from any
     * overscroll.
     */
    public void prePage() {
        int mLineCount = getLineCount();
        if(isMultiLine){
            if (mCurrentRow - mLineCount >= 0) {
                mCurrentRow -= mLineCount;
                scrollToRow(mCurrentRow);
            }else{
                mCurrentRow = 0;
                scrollToRow(mCurrentRow);
            }
        }else{
            if (mCurrentRow > 0) {
                mCurrentRow -= 1;
                scrollToRow(mCurrentRow);
            }
        }
    }
    
    /**
     * A count above 1 selects vertical scrolling; 1 or less selects horizontal paging.
     */
    public void setLineCount(int lineCount) {
        mWcvArea.setVisibleLineNum(lineCount);
        isMultiLine = (lineCount > 1) ? true : false;
    }
    
    private void resetWCRows() {
        home();
    }
    
    private void home() {
        mCurrentRow = 0;
        this.scrollTo(0,0);
    }
    
    /**
     * Multi-line mode targets row times line height on Y; single-line mode targets row times view
     * width on X. Example: width 480 and row 2 give 960. The scrollTo first clears any horizontal
     * offset before the vertical animation.
     */
    private void scrollToRow(int Row) {
        if (mNewHeight == 0)
            mNewHeight = getHeight();
        
        if(isMultiLine ) {
            this.scrollTo(0, getScrollY());
            mScrollRunnable.start(mWcvArea.getLineHeight()*Row);
        } else {
            mScrollRunnable.start(getWidth()*Row);
        }
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getRawY();    
        int action = event.getAction();
        int offset = 0;
        // True only when there are more rows than visible lines; otherwise vertical drags neither
        // move nor snap.
        boolean isFullWCL =  (mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum());

        switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release at least PAGE_THRESOLD above the down point goes to the next page, and one
            // below goes to the previous page. Anything shorter animates back to the current row.
            // Example: slop 8 gives threshold 16, so a 20 px upward swipe calls nextPage.
            if (mTouchState == touchState.moveY ) {
                // snap to the boundary
                if(isFullWCL){
                	
                    if((mCurrentRow + 1 < getTotalLineCount()) && ((mFirstTouchDownY - y )>= PAGE_THRESOLD) && hasNextPrevPage(true)) {
                        nextPage();
                    }else if ((mCurrentRow > 0) && ((y - mFirstTouchDownY)>= PAGE_THRESOLD) && hasNextPrevPage(false)) {
                        prePage();
                    }else{
                    	/*--- Fit 0 element when moving the drag bar to up down.*/
                        scrollToRow(mCurrentRow);
                    }
                    
                }
            }else if(!isMultiLine && mTouchState == touchState.moveX) {
                // snap to the boundary
                if((mCurrentRow + 1 < getTotalLineCount()) && ((mFirstTouchDownX - x )>= PAGE_THRESOLD)) {
                    nextPage();
                }else if ((mCurrentRow > 0) && (( x - mFirstTouchDownX)>= PAGE_THRESOLD)) {
                    prePage();
                }else {
                    scrollToRow(mCurrentRow);
                }
                // In horizontal mode only, observers get the end notice right after the snap
                // animation starts.
                mScrollRunnable.endScroll();
            }
            mIsBeingDragged = false;
            
            /* Flush the last line area */ 
			if(lastLineMask > -1){
				// Restores the mask width that ACTION_DOWN zeroed, then redraws.
				mWcvArea.setLastLineMaskWidth(lastLineMask);
				lastLineMask = -1;
				mWcvArea.invalidate();			
			}			            
            break;  
        case MotionEvent.ACTION_MOVE:
            // Usually onInterceptTouchEvent has already set the axis; this catches a first move
            // that reaches here directly. Only the current mode's axis is checked.
            if (mTouchState == touchState.notMoveYet) {
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                
                if(isMultiLine && (yDiff > mMoveThrshold)) {
                    mTouchState = touchState.moveY;
                    mIsBeingDragged = true;
                }else if(!isMultiLine && (xDiff > mMoveThrshold )) {
                    mTouchState = touchState.moveX;
                    mIsBeingDragged = true;                    
                }
            }else if(mTouchState == touchState.moveY ) {
                if(isFullWCL){
                    // How far the finger may travel before clamping: the threshold plus the rows
                    // below or above the current page. Example: line height 40, threshold 16, row
                    // 2 of 10 with 3 visible gives upper 16+2*40=96 and lower 16+5*40=216. Beyond
                    // either bound, the scroll is pinned at the threshold past the end.
                    int mylowerBounder = PAGE_THRESOLD + (getTotalLineCount() - mCurrentRow - getLineCount() )*mWcvArea.getLineHeight();
                    int myUpperBounder = PAGE_THRESOLD + mCurrentRow*mWcvArea.getLineHeight();
                    
                	if((y - mFirstTouchDownY) > myUpperBounder ) {
                		scrollTo(0,-PAGE_THRESOLD);
                        mLastMotionY = mFirstTouchDownY + myUpperBounder;
                    }else if((mFirstTouchDownY - y) > mylowerBounder ){
                    	int endPos =  Math.max(0 , getTotalLineCount() - getLineCount() ) * mWcvArea.getLineHeight() +PAGE_THRESOLD ;
                        scrollTo(0,endPos);
                        
                        mLastMotionY = mFirstTouchDownY - mylowerBounder ;
                    }else {
                        offset = (int) (mLastMotionY - y);
                        scrollBy(0,offset);
                        mLastMotionY = y;
                    }
                }
            } else  if(!isMultiLine && mTouchState == touchState.moveX ){
            	// On the first page, a right drag beyond the threshold pins the view at
            	// -PAGE_THRESOLD. On the last page, a left drag beyond it is ignored and
            	// mLastMotionX is not advanced.
            	if(mCurrentRow == 0 && ((x - mFirstTouchDownX) > PAGE_THRESOLD )) {/*Move boundary if first one row*/
                    scrollTo(-PAGE_THRESOLD,0);
                    mLastMotionX = mFirstTouchDownX + PAGE_THRESOLD;
                }else if(mCurrentRow == getTotalLineCount() -1 && ((mFirstTouchDownX - x) > PAGE_THRESOLD )) {
                    // stay at the last row
                }else {
                    scrollBy((int) (mLastMotionX - x) , 0   );
                    mLastMotionX = x;
                }
            }
            break;
        }
        // Every event is consumed, so touches never pass back to the parent.
        return true;
    }    


    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        	
        // Once a drag has begun, later moves are claimed without rechecking the slop.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged == true)) {
            /*
             * Already dragging: keep handling the move in onTouchEvent
             */
            return true;
        }
        
        final float x = ev.getX();
        final float y = ev.getRawY();
             
        switch (action) {
            case MotionEvent.ACTION_MOVE:{
                
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                    
                // The first vertical step past the slop scrolls at once, but only when some rows
                // are hidden, so content follows the finger from the start.
                if(isMultiLine && (yDiff > mMoveThrshold)) {
                    final int totalLineNum = getTotalLineCount();
                    final int lineNumPerPage = getLineCount();
                    
                   if (totalLineNum > lineNumPerPage) {
                        scrollBy(0, (int) (mLastMotionY - y));
                    }
                    mTouchState = touchState.moveY;
                    mIsBeingDragged = true;
                    mLastMotionY = y;
                }else if(!isMultiLine && (xDiff > mMoveThrshold )) {
                    mTouchState = touchState.moveX;
                    mIsBeingDragged = true;
                    mLastMotionX = x;
                }
             
                break;
            }
         
            case MotionEvent.ACTION_DOWN: {
                mTouchState = touchState.notMoveYet;
                mFirstTouchDownX = x;
                mLastMotionX = x;
                
                mFirstTouchDownY = y;
                mLastMotionY = y;
                
                mIsBeingDragged = !mScroller.isFinished();
                
                // Touching while in fit-bound mode leaves it, rewinds to row 0 and rebuilds the
                // layout, as setSelection does.
                if(mWcvArea.isFitViewBound()){
                	mWcvArea.setFitViewBound(false);
                    resetWCRows();   
                    
                    /*Set mSize*/
                    mWcvArea.setCandidates(mCandidates);
                    mSize = mWcvArea.getCandsSize();
                    

                }
                
    			// The mask is zeroed for the whole gesture and restored on release in
    			// onTouchEvent.
    			lastLineMask = mWcvArea.getLastLineMaskWidth();
    			if(lastLineMask > -1){
    				mWcvArea.setLastLineMaskWidth(0);
    				mWcvArea.invalidate();
    			}			                
                break;
            }
         
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mIsBeingDragged = false;                
                break;
        }
        // Returning true takes the gesture from the children and sends the rest of it to
        // onTouchEvent.
        return mIsBeingDragged;
    }
    

    public void enableScroll(boolean variable) {
        this.isEnableScroll = variable;
    }
       

    
    /**
     * @param  Index - the index of currently click / selected candidate word
     * @desp   send the selected word back to EditText area.
     */
    public void sendWordToEditText(int Index)  {
        // The candidate index is ORed into the low 16 bits, as in sendSelectIndex.
        int command = 0x70b0000 | Index;
        mHTCIMM.sendInternalKeyEvent(command);
    }
    
    public final int getTotalLineCount() {
        return mWcvArea.getTotalRowNum();
    }
    
    public final int getLineCount() {
        return mWcvArea.getVisibleLineNum();
    }
    
    /**
     * After a size change, rewinds to row 0, passes the new size to the inner view, and reapplies
     * the selection, which scrolls it back into view. With no selection, setSelection just clears
     * the highlight.
     */
    public void updateWCView(int w , int h) {
        mNewHeight = h;
        resetWCRows();
        this.mWcvArea.setViewWidth(w);
        this.mWcvArea.setViewHeight(h);
        setSelection(mSelectedIndex);
    }
    
    /**
     * Example: row 7 with 3 visible of 10 gives 7+3<10, false, so there is no next page; a
     * previous page exists whenever the row is not 0.
     */
    public boolean hasNextPrevPage(boolean nextPage) {
        return (nextPage) ?((mCurrentRow + mWcvArea.getVisibleLineNum()) < mWcvArea.getTotalRowNum()) : (mCurrentRow != 0) ;
        
    }
    enum touchState {
        notMoveYet,
        moveX,
        moveY,
    }
    
    /**
     * start records the position on the current mode's axis, posts itself and notifies observers
     * with true and the row. Each run moves by distance times the interpolated fraction. Example:
     * from 0 to 960 at 150 ms, the fraction 0.5 interpolates to 0.5, giving 480. After DURATION it
     * jumps to the target and notifies false.
     */
    private class ScrollRunnable extends Observable implements Runnable{
        private static final int DURATION = 300;
        private Interpolator interpolator;
        private long mStartTime;
        private int mStartPoint , mEndPoint , mDistance;
        public ScrollRunnable(){};
        
        public void start(int end) {
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            if((isMultiLine)){
            	mStartPoint = getScrollY();
            }else{
            	mStartPoint = getScrollX();
            }
            mEndPoint = end;
            mDistance = mEndPoint - mStartPoint;
            interpolator = new AccelerateDecelerateInterpolator() ;
            post(this);
        	setChanged();
        	notifyObservers(new Object[]{true, mCurrentRow});
        }
        
        private void endScroll(){
        	setChanged();
        	notifyObservers(new Object[]{false, mCurrentRow});
        }
        public void run() {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            long elapsedTime = currentTime - mStartTime;
            if( elapsedTime <= DURATION ) {/*calculate the progress*/
                float t =  DURATION * interpolator.getInterpolation((float)elapsedTime / (float)DURATION);
                
                if(isMultiLine){
                    int newY = (int)(mStartPoint + (mDistance*t/DURATION));
                    scrollTo(getScrollX() , newY);
                }else {
                    int newX = (int)(mStartPoint + (mDistance*t/DURATION));
                    scrollTo(newX , getScrollY());
                }
                // Reposts itself until the duration has passed.
                post(this);
                
            } else {
                if(isMultiLine){
                    scrollTo(getScrollX() , mEndPoint); 
                    endScroll();
                }else {
                    scrollTo(mEndPoint , getScrollY());
                    endScroll();
                }
            }
        };
        
    }

	/**
	 * Observers receive an Object[] holding a Boolean, true at start and false at end, and the
	 * current row.
	 */
	public void setScrollEventListerner(Observer wclbar) {
		mScrollRunnable.addObserver(wclbar);  
	}


	/**
	 * First, the inner view's highlight is synced into mSelectedIndex and reported without
	 * scrolling. data is cast to Boolean, so the notifier must pass one; true moves one row
	 * forward with an animated scroll.
	 */
	@Override
	public void update(Observable observable, Object data) {
        int selIndx = mWcvArea.getSelectedIndx();
        if( selIndx != mSelectedIndex){
            setSelectionWithoutScroll(selIndx);
        }
        
        Boolean forceScrollUp = (Boolean)data;
        if( forceScrollUp == true ){
        	mCurrentRow+=1;
        	scrollToRow( mCurrentRow);
        }
	}    
}
