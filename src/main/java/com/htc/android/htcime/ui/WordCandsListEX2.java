/*
 * Scrolls a candidate-word list held in the child SimpleWCL found in onFinishInflate, and tracks
 * which candidate is selected. In multi-line mode it pages vertically by row height. In
 * single-line mode each row fills one view width and it pages horizontally. sendCandsStringToWCL
 * loads a new set, setSelection, nextPage, prePage and touch drags move mCurrentRow, and
 * scrollToRow animates to it through ScrollRunnable, which notifies registered observers when the
 * animation ends. The child's listener calls update(), and a changed selection there is reported
 * to the service through a posted internal key event. init must run before candidates are loaded,
 * because mHTCIMMData is read there.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.HTCIMMView;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.common.GeneralScrollView;

import java.util.Observable;
import java.util.Observer;

public class WordCandsListEX2 extends GeneralScrollView implements Observer {

	/**
	 * Stored in mSelectedIndex when nothing is selected; setSelection falls back to it for any
	 * index outside 0..mSize-1.
	 */
	public static final int NON_SELECTED_INDEX = -1;
	public static int WCV_MIN_WIDTH = 59;
	private CharSequence [] mCandidates;
	private float mFirstTouchDownY,mFirstTouchDownX;
	private float mLastMotionX,mLastMotionY;

	private boolean isMultiLine = false;
	/**
	 * Index of the first visible row; scroll targets are this row times the line height
	 * (multi-line) or times the view width (single-line).
	 */
	private int mCurrentRow = 0;
	
	/**
	 * Axis lock for the current gesture: it becomes moveX or moveY once movement passes
	 * mMoveThrshold on the mode's axis, and is reset on each ACTION_DOWN.
	 */
	private touchState mTouchState = touchState.notMoveYet; 
	enum touchState
	{
		notMoveYet,moveX,moveY
	};
	private static final int mMoveThrshold = 40;
	/**
	 * Pixel drag distance that commits a page change on release; it also caps how far a drag may
	 * overscroll past the first or last page.
	 */
	private static final int PAGE_THRESOLD = 80;
	protected boolean mIsBeingDragged = false;
	protected  boolean mWCLBarVisible = true;
	private boolean isEnableScroll = true;
	private Scroller mScroller = null;
	private static final String TAG = "WCLEX";
	private static final boolean MARK_DEBUG = false;

	private boolean isScrolling = false;
	private ScrollRunnable mScrollRunnable = new ScrollRunnable();
	private int mSelectedIndex = NON_SELECTED_INDEX;
	private HTCIMEService mHTCIMM = null;
	public HTCIMMData mHTCIMMData = null;
	private HTCIMMView mHTCIMMView = null;
	private Handler mHandler = null;
	private int mSize = 0;
	
	/**
	 * Height given by updateWCView, or taken lazily from the measured or actual height while it is
	 * still 0.
	 */
	int mNewHeight = 0;
	float mRatio = 1;
	SimpleWCL mWcvArea = null;

	public WordCandsListEX2(final Context context){
		this(context, null);
	}
	
	public WordCandsListEX2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller  = new Scroller(context);
		mHandler = new Handler();
	}

	@Override
	protected void onFinishInflate() {
		mWcvArea = (SimpleWCL)findViewById(R.id.wcv);
		mWcvArea.setEndDrawListenner(this);
		// closed Fading Edge in this WCL
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
	}
	
	public void init(HTCIMEService htcIMM, HTCIMMView htcIMMView){
		mHTCIMM = htcIMM;
		mHTCIMMData = htcIMM.getShareData();
		mHTCIMMView = htcIMMView;
	}

	public int getSelectionIndex() {
		return mSelectedIndex;
	}
	
	/**
	 * If the child was laid out to fit the view bounds, it first lays out the full list again so
	 * that row lookups cover every candidate.
	 */
	public void setSelection(final int index){
		int mRowCount = getTotalLineCount();
		if (mWcvArea.isFitViewBound() && index != -1 && index >= 0){
			resetWCRows();
			mWcvArea.setFitViewBound(false);
			mWcvArea.setCandidates(mCandidates);
			mSize = mWcvArea.getCandsSize();
		}
		
		if ( index != -1 && index < mSize && index >= 0) {
			int targetRow = mWcvArea.getRowIDofIndx(index);
			int mLineCount = mWcvArea.getVisibleLineNum();

			// Scrolls only when the target row differs from the top row. Example with 10 rows, 3
			// visible, top 0 and target 8: the target is below the window and 10-8=2 is not above
			// 3, so mCurrentRow becomes max(0,10-3)=7, which keeps the last page full.
			if (targetRow != -1 &&  targetRow != mCurrentRow ){
				// A target that is already inside the visible window still becomes the top row,
				// with the same clamp that keeps the last page full.
				if (mCurrentRow + mLineCount > targetRow 
						&& targetRow >= mCurrentRow && isMultiLine )
				{
					mCurrentRow = (mRowCount - targetRow > mLineCount)?
									targetRow:Math.max(0, mRowCount - mLineCount);
					scrollToRow(mCurrentRow);
				}
				else{
					if (targetRow > mCurrentRow && 
							mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum()){
						mCurrentRow = (mRowCount - targetRow > mLineCount)?
								targetRow:Math.max(0, mRowCount - mLineCount);						
					}
					else
						mCurrentRow = targetRow;
					scrollToRow(mCurrentRow);
				}
			}
			mWcvArea.setSelectedIndx(index);
			mSelectedIndex = index;
		} else {
			mWcvArea.setUnSelected();
			mSelectedIndex = NON_SELECTED_INDEX;
		}
	}

	/**
	 * Reads mSelectedIndex when it runs, not when it is posted, and ORs it into a fixed internal
	 * key code for the service.
	 */
	Runnable sendSelectIndex = new Runnable(){
		public void run(){
			// internal command carrying the selected candidate index
			mHTCIMM.sendInternalKeyEvent(0x7120000 |mSelectedIndex); 
		}
	};
	
	/**
	 * Records the index and reports it asynchronously, without changing the scroll position or the
	 * child's highlight.
	 */
	public void setSelectionWithoutScroll(final int index){
		mSelectedIndex = index;
		mHandler.post(sendSelectIndex);
	}

	public void nextSelection() {
		// From no selection, both nextSelection and preSelection land on 0; stepping past the last
		// index makes setSelection clear the selection.
		int index = (mSelectedIndex == NON_SELECTED_INDEX)?0:mSelectedIndex + 1;
		setSelection(index);
	}

	public void preSelection() {
		int index = ( mSelectedIndex == NON_SELECTED_INDEX || mSelectedIndex == 0)?
				0:mSelectedIndex - 1;
		setSelection(index);
	}	
	
	public int findLineSelection(final boolean isNext) {
		return mWcvArea.findLineSelection(isNext, mSelectedIndex);
	}

	/**
	 * str only decides whether the list is shown. The count comes from the current input method,
	 * capped at WCV_COUNT - 1, and an empty array of that size is handed to the child. When str is
	 * null or empty, the list is hidden and false is returned.
	 */
	public boolean  sendCandsStringToWCL(final String str, final int defaultIndex) {
		boolean result = true;
		clear();
		mSize = 0;
		if (str != null && !str.equals("")) {
			setVisibility(View.VISIBLE);
			
			resetWCRows();
			mSize = Math.min(mHTCIMMData.mCurrIM.getWCLCount(), mWcvArea.WCV_COUNT - 1);
			
			if (mNewHeight == 0)
				mNewHeight = getMeasuredHeight();
			int mLineCount = getLineCount();
			int h =(isMultiLine)?mNewHeight / mLineCount: mNewHeight;
			
			mCandidates = new CharSequence [mSize];
			// A negative default index makes the child fit the view bounds; setSelection and
			// ACTION_DOWN undo this before they rely on row lookups.
			if (defaultIndex < 0)
			{
				mWcvArea.setFitViewBound(true);
			}
			mWcvArea.setCandidates(mCandidates);
			mSize = mWcvArea.getCandsSize();
			mCurrentRow = 0;
			scrollTo(0, 0);
			// A default on a row other than 0 goes through setSelection so the list scrolls to it;
			// on row 0 only the child's highlight is set.
			if ( defaultIndex != NON_SELECTED_INDEX &&  defaultIndex <= mSize) {
				int targetRow = mWcvArea.getRowIDofIndx(defaultIndex);
				if (targetRow != -1 && targetRow != mCurrentRow)
				{
					mCurrentRow = 0;
					setSelection(defaultIndex);
				}
				else 
					mWcvArea.setSelectedIndx(defaultIndex);
				
			} 
			// Stored last, so the field holds defaultIndex whichever branch ran above.
			mSelectedIndex = defaultIndex;
		} else {
			setVisibility(View.INVISIBLE);
			mWcvArea.clear();
			mCandidates = null;
			result  = false;
		}
		return result;
	}

	public void clear(){
		mCurrentRow = 0;
		mSelectedIndex = NON_SELECTED_INDEX;
	}

	/**
	 * Multi-line: advances one page, clamped so the last page stays full. With 10 rows, 3 visible
	 * and top 6, the top goes to 9, and since 9+3 > 10 it is pulled back by 10-3-9 = -2 to 7. On
	 * the last page it only resets the horizontal offset. Single-line: advances one row.
	 */
	public void nextPage() {
		final int mLineCount = getLineCount();
		final int mRowCount = getTotalLineCount();
		if ( isMultiLine )
		{
			if(mCurrentRow + mLineCount < mRowCount)
			{
				mCurrentRow += mLineCount;
				mCurrentRow += (mCurrentRow + mLineCount > mRowCount)
								? mRowCount - mLineCount - mCurrentRow: 0;
				scrollToRow(mCurrentRow);
			}
			else
				scrollTo(0, getScrollY());
				
		} else {
			if(mCurrentRow + 1 < mRowCount) {
				++mCurrentRow;
				scrollToRow(mCurrentRow);
			}
		}
	}

	/**
	 * Goes back one page (multi-line), clamped at row 0, or one row (single-line).
	 */
	public void prePage() {
		final int mLineCount = getLineCount(); 
		if ( isMultiLine ){
			if (mCurrentRow - mLineCount >= 0) {
				mCurrentRow -= mLineCount;
				scrollToRow(mCurrentRow);
			}else{
				mCurrentRow = 0;
				scrollToRow(mCurrentRow);
			} 
		} else {
			if (mCurrentRow > 0) {
				--mCurrentRow;
				scrollToRow(mCurrentRow);
			} 
		}
	}
	
	public void setLineCount(final int lineCount){
		mWcvArea.setVisibleLineNum(lineCount);
		// More than one visible line selects vertical paging; resetWCRows applies the orientation
		// on the next load or resize.
		isMultiLine = (lineCount > 1)? true:false;
	}

	/**
	 * Passes orientation 0 for multi-line and 1 for single-line to GeneralScrollView, then returns
	 * to the first row.
	 */
	private void resetWCRows() {
		if ( isMultiLine) {
			setScrollOrientation(0);
		} else {
			setScrollOrientation(1);
		} 

		home();
	}

	private void home() {
		mCurrentRow = 0;
		scrollTo(0, 0);
	}

	private void scrollToRow(final int index) {
		if (mNewHeight == 0)
			mNewHeight = getHeight();
		if (isMultiLine ) {
			// Snaps any horizontal offset back to 0 before the vertical animation starts.
			scrollTo(0, getScrollY());
			mScrollRunnable.start(mWcvArea.getLineHeight() * index);

		} else {
			mScrollRunnable.start(getWidth() * index);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
	}
	
	/**
	 * While a gesture is locked to its axis, the list follows the drag, with overscroll capped at
	 * PAGE_THRESOLD past the first or last page. On release it pages if the total drag reached
	 * PAGE_THRESOLD, otherwise it springs back to mCurrentRow. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		final float x = ev.getX();
		// Y is in screen coordinates via getRawY, while X is view-relative.
		final float y = ev.getRawY();
		final int action = ev.getAction();

		boolean isFullWCL = (mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum())?true:false;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == touchState.notMoveYet){
				final int xDiff = (int) Math.abs(x - mLastMotionX);
				final int yDiff = (int) Math.abs(y - mLastMotionY);
				if (isMultiLine && yDiff > mMoveThrshold)
				{
					mTouchState = touchState.moveY;
					mIsBeingDragged = true;
				}
				else if (!isMultiLine && xDiff > mMoveThrshold)
				{
					mTouchState = touchState.moveX;
					mIsBeingDragged = true;
				}
			}
			else if (mTouchState == touchState.moveY ){
				if (isFullWCL){
					// Each bound is the pixel distance to the first or last page plus
					// PAGE_THRESOLD. Example with top row 2 and line height 40: pulling down more
					// than 2*40+80=160 px pins scrollY at -80.
					final int bottomBound = (getTotalLineCount() - mCurrentRow -
							getLineCount()) * mWcvArea.getLineHeight() + PAGE_THRESOLD;
					final int topBound = mCurrentRow * mWcvArea.getLineHeight() + PAGE_THRESOLD;
 					if (y - mFirstTouchDownY > topBound)
					{
						scrollTo(0, -PAGE_THRESOLD);
						mLastMotionY = mFirstTouchDownY + PAGE_THRESOLD;
					}else if (mFirstTouchDownY - y > bottomBound)
					{
						final int endPos = Math.max(0, getTotalLineCount()-getLineCount())
											* mWcvArea.getLineHeight() + PAGE_THRESOLD;
						scrollTo(0, endPos);
						mLastMotionY = mFirstTouchDownY - PAGE_THRESOLD;
					} else {
						// Within the bounds, the list follows the finger by the change since the
						// previous event.
						scrollBy(0, (int) (mLastMotionY - y));
						mLastMotionY = y;
					}
				}
			}
			
			else if (!isMultiLine && mTouchState == touchState.moveX ){
				// Only the first row can be overscrolled to the left, by at most PAGE_THRESOLD.
				if (mCurrentRow == 0 && x - mFirstTouchDownX > PAGE_THRESOLD){
					scrollTo(-PAGE_THRESOLD, 0);
					mLastMotionX = mFirstTouchDownX + PAGE_THRESOLD;
				}else if (mCurrentRow == getTotalLineCount() - 1 && mFirstTouchDownX - x > PAGE_THRESOLD){
					// already on the last row: no further scrolling
				}
				else{
					scrollBy((int) (mLastMotionX - x), 0);
					mLastMotionX = x;
				}

			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: 
			 if (mTouchState == touchState.moveY){
				if (isFullWCL){
					if (mCurrentRow + 1 < getTotalLineCount() && mFirstTouchDownY - y >=  PAGE_THRESOLD 
							&& hasNextPrevPage(true)){
						nextPage();
					}
					else if (mCurrentRow > 0 && y - mFirstTouchDownY >=  PAGE_THRESOLD 
							&& hasNextPrevPage(false)){
						prePage();
					}else{
						scrollToRow(mCurrentRow);
					}
				}
			}else if (!isMultiLine && mTouchState == touchState.moveX )
			{
				if (mCurrentRow + 1 < getTotalLineCount() && mFirstTouchDownX - x >=  PAGE_THRESOLD ){
					nextPage();
				}
				else if (mCurrentRow > 0 && x - mFirstTouchDownX >=  PAGE_THRESOLD ){
					prePage();
				}else{					
					scrollToRow(mCurrentRow);
				}
				// Notifies observers right after release, in addition to the notification when the
				// animation ends.
				mScrollRunnable.endScroll();
			}
			mIsBeingDragged = false;
			break;
		default:
		}
		return true;
	}

	/**
	 * Takes the gesture from the candidate cells once movement passes mMoveThrshold on the mode's
	 * axis, and from then on routes it to onTouchEvent. ACTION_DOWN records the start points and
	 * restores the full layout if the child was fitted to the view bounds.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
			return true;
		}


		final float x = ev.getX();
		final float y = ev.getRawY();
		
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);
			if (isMultiLine && yDiff > mMoveThrshold)
			{
				if (getTotalLineCount() > getLineCount() )
					scrollBy(0, (int) (mLastMotionY - y));
				mTouchState = touchState.moveY;
				mIsBeingDragged = true;
				mLastMotionY = y;
			}
			else if (!isMultiLine && xDiff > mMoveThrshold)
			{
				mTouchState = touchState.moveX;
				mIsBeingDragged = true;
				mLastMotionX = x;
			}
			
			break;
		case MotionEvent.ACTION_DOWN:
			if (mWcvArea.isFitViewBound()){
				mWcvArea.setFitViewBound(false);
				resetWCRows();
				mWcvArea.setCandidates(mCandidates);
				mSize = mWcvArea.getCandsSize();
			}
			
			mTouchState = touchState.notMoveYet; 
			
			mFirstTouchDownX = x;
			mLastMotionX = x;
			mFirstTouchDownY = y;
			mLastMotionY = y;

			// Intercepts from the down event itself while mScroller has not finished.
			mIsBeingDragged = !mScroller.isFinished();
			
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	public void enableScroll(boolean isEnableScroll){
		this.isEnableScroll = isEnableScroll;
	}

	public void sendWordToEditText(final int Index) {

		final int command = 0x70b0000 | Index;
		mHTCIMM.sendInternalKeyEvent(command);
	}
	
	public final int getTotalLineCount(){
		return mWcvArea.getTotalRowNum();
	}
	
	public final int getLineCount(){
		return mWcvArea.getVisibleLineNum();
	}
	
	public void updateWCView(final int newWidth, final int newHeight) {
		mNewHeight = newHeight;
		
		resetWCRows();

		mWcvArea.setViewWidth(newWidth);
		mWcvArea.setViewHeight(newHeight);
		
		setSelection(mSelectedIndex);
	}
	
	
	/**
	 * A next page exists while rows remain below the visible window; a previous page exists
	 * whenever the top row is not 0.
	 */
	public boolean hasNextPrevPage(final boolean testNextPage){
		return (testNextPage)? (mCurrentRow + mWcvArea.getVisibleLineNum() < mWcvArea.getTotalRowNum())
				: mCurrentRow != 0;
	}
	
	public void setEndScrollEventListerner(Observer e){
		mScrollRunnable.addObserver(e);
	}
	
	/**
	 * Animates the scroll position over DURATION ms on an accelerate-decelerate curve by reposting
	 * itself on the view's queue each step. Observers added through setEndScrollEventListerner are
	 * notified once the end point is reached.
	 */
	private class ScrollRunnable extends Observable implements Runnable {

		private static final int DURATION = 300;
		private int mStartPoint;
		private int mEndPoint;
		private long mStartTime;
		private int mDistance;
		private Interpolator interpolator;
		public ScrollRunnable () {}
		
		public void start(int endPosition) {
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			mStartPoint = (isMultiLine)?getScrollY():getScrollX();
			mEndPoint = endPosition;
			mDistance = mEndPoint - mStartPoint;
			interpolator = new AccelerateDecelerateInterpolator();
			
			post(this);
		}
		
		private void endScroll(){
			setChanged();
			notifyObservers();
		}

		public void run() {
			final long deltaT = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
			
			if ( deltaT <= DURATION) {
				// Elapsed time is interpolated and scaled back to ms, so mDistance * IdeltaT /
				// DURATION is the interpolated share of the distance. At 150 ms the curve gives
				// 0.5, so a 120 px move sits at 60 px.
				final float IdeltaT = DURATION * interpolator.getInterpolation((float) deltaT / DURATION);
				if ( isMultiLine ) {
					final int currY =  (int)(mStartPoint + (mDistance * IdeltaT / DURATION));
					scrollTo(getScrollX(), currY);
					post (this);
				} else {
					final int currX =  (int)(mStartPoint + (mDistance * IdeltaT / DURATION));
					scrollTo(currX, getScrollY());
					post (this);
				} 
			} else {
				// Past DURATION it lands exactly on mEndPoint, which discards any rounding in the
				// steps, and then notifies observers.
				if ( isMultiLine ) {
					scrollTo(getScrollX(), mEndPoint);
     				endScroll();
				} else {
					scrollTo(mEndPoint, getScrollY());
					endScroll();
				}
			} 
		}
	}

	/**
	 * If the child's selected index differs from the stored one, the stored index is updated and
	 * reported without scrolling.
	 */
	@Override
	public void update(Observable arg0, Object arg) {
		int selIndx = mWcvArea.getSelectedIndx();
		if (selIndx != mSelectedIndex){
			setSelectionWithoutScroll(selIndx);	
		}
			
	} 
}
