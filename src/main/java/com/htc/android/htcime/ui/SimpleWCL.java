/*
 * Lays out and paints the current input method's word candidates as one strip, several
 * side-by-side pages or a wrapped grid, and turns a touch into a selected candidate. init must run
 * before setCandidates or any draw, because onDraw reads the current IM through the shared data
 * that init stores. onDraw does measuring, hit-testing and painting in one pass: it builds and
 * caches a drawing object per candidate, places each one in a row, records each one's row and left
 * edge, and resizes the view to fit. preDraw runs that pass with no canvas so the tables are
 * filled without painting. findLineSelection uses those tables for up and down moves, and update
 * moves a mask rectangle whose covered candidates are left unpainted.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.R;
import com.htc.android.htcime.util.APKResTool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * Implements Observer so that a scrolling source can report its scroll state to update, which
 * repositions the mask.
 */
public class SimpleWCL extends View implements Observer{
	private static final String TAG = "SimpleWCL";
	private static final boolean MARK_DEBUG = false;
	public static final int OUT_OF_BOUNDS = -1;
	public static final int MOVE_FOCUS_TO_BUTTONS = -2;
	public static final int BUBBLE_HORIZONTAL_PADDING = 2;
	/**
	 * Static, so it is shared by all instances and reloaded by every constructor; the last view
	 * constructed sets the value for all of them.
	 */
	private static float sFONT_SIZE = 0;
 
	private int mDescent = 0;
 
	/**
	 * Sizes the per-candidate arrays below; onDraw indexes them by candidate number, so the IM's
	 * candidate count must not exceed this.
	 */
	protected static int WCV_COUNT = 20;
	private HTCIMEService mHTCIMM = null;
	private HTCIMMData mHTCIMMData = null;
	int mCandcount = 0;
	/**
	 * -1 means nothing is selected; after a touch it stays -1 until onDraw finds the candidate
	 * under the touch point.
	 */
	private int mSelectIndex = 1;
	private String mSetectedCand = null;
	
	/**
	 * -1 in both coordinates means no touch is waiting to be resolved into a selection.
	 */
	private int mTouchX = -1;
	private int mTouchY = -1;
	private boolean mbFitViewBound = false;
	/**
	 * A value above 1 switches to wrapped multi-line layout; see setVisibleLineNum.
	 */
	private int mVisibleLineNum = 1;
	private boolean mbMultiLine = false;
	private int mRowNum = 0;
	/**
	 * Row of each candidate, 0-based, written by onDraw and read by getRowIDofIndx and
	 * findLineSelection.
	 */
	private int[] mRowID = new int[WCV_COUNT];
	private int mViewHeight = 0;
	private int mViewWidth = 0;
	/**
	 * Left x of each candidate's box, written by onDraw; findLineSelection compares these to find
	 * the nearest candidate in another row.
	 */
	private int[] mCandStart = new int[WCV_COUNT];

	Bitmap bitmap = null;
	Drawable hiliDrawable = null;
	Drawable normalDrawable = null;
	Drawable testEmoji = null;
	List testEmojiList = new ArrayList();
	
	/**
	 * Cache of measured drawing objects, one per candidate index; onDraw creates an entry only
	 * when its slot is null, and clear empties them all.
	 */
	DrawingObject[] candDraws = new DrawingObject[WCV_COUNT];
	private Paint mPaint;
	
	/**
	 * -1 means no mask; otherwise the width of the area cut from the right end of a row, and
	 * layout reserves one extra row for it.
	 */
	int mLastLineMaskWidth = -1;
	Rect mMaskRect = new Rect();
	
	int HILI_BGCOLOR= 0xffffffff;
	int HILI_FGCOLOR= 0xff000000;
	int NORM_FGCOLOR= 0xffffffff;
	
	private APKResTool mApk;
	
	
	HashMap<Integer, String> emojiList;
	public SimpleWCL(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadConstant(context);
		
		mPaint = new Paint();
		mPaint.setColor(NORM_FGCOLOR);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(sFONT_SIZE);
		mPaint.setStrokeWidth(0f);
		mDescent = (int)mPaint.descent();
		setWillNotDraw(false); 
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		mApk = new APKResTool(this.getClass().getPackage().toString(), context);
		
		emojiList = new HashMap();
		mEndDrawSubject = new EndDrawSubject();
		// Default highlight is a rounded rectangle with radius 12 on every corner; onFinishInflate
		// or setDrawableSet replace both drawables.
		ShapeDrawable hiliShapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 },  null, null));
		hiliShapeDrawable.getPaint().setColor(HILI_BGCOLOR);
		this.hiliDrawable = hiliShapeDrawable;
		ShapeDrawable normalShapeDrawable = new ShapeDrawable(new RectShape());
		normalShapeDrawable.getPaint().setColor(Color.BLUE);
		normalShapeDrawable.getPaint().setStyle(Style.STROKE);
		this.normalDrawable = normalShapeDrawable;
	}
	public SimpleWCL(Context context) {
		this(context, null);
	}
	void loadConstant(Context context) {
		// Runs before the Paint is built, so the text size set just after it uses this view's
		// dimension resource.
		sFONT_SIZE = context.getResources().getDimension(R.dimen.SW_FONT_SIZE);	
	}
	public void init(HTCIMEService htcIMM) {
		mHTCIMM = htcIMM;
		// Stores the shared data object; onDraw and setCandidates read the current IM from it on
		// every call.
		mHTCIMMData = htcIMM.getShareData();
	}
	
	/**
	 * Reads lines of the form "decimal code,drawable name" from a fixed system file into
	 * emojiList, skipping blank lines; onDraw looks up emoji drawables by character code in this
	 * map.
	 */
	void initEmojiList(){
		BufferedReader bufReader = null;
		try {
			bufReader = new BufferedReader(new FileReader("/system/lib/atok/emoji.tbl"), 2048);
			String strTmp = bufReader.readLine();
			StringTokenizer st = null;			
			Integer unicode;
			String path;
			
			while ( strTmp != null ){
				if ( strTmp.length() == 0 ) {
					strTmp = bufReader.readLine();
					continue;
				}
				st = new StringTokenizer(strTmp, ",");
				// A line without a comma or with a non-numeric code throws here; the catch below
				// logs it and stops reading, so entries parsed before that line stay in emojiList.
				unicode = Integer.valueOf(st.nextToken(), 10);
				path = st.nextToken();
				emojiList.put(unicode,path);
				strTmp = bufReader.readLine();
			}
			bufReader.close();
			// Reached only when the whole file parsed, so testEmojiList stays empty after any
			// error.
			testEmojiList.addAll(emojiList.values());
		} catch (Exception e) {
			Log.e("SimpleECL","initEmojiList error!",e);
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (Exception e) {
					Log.e("SimpleECL","initEmojiList close error!",e);
				}
			}
		}
	}
	
	void clear() {
		// XOR of a value with itself is 0, so the candidate count is reset.
		mCandcount ^= mCandcount;
		mTouchY = -1;
		mTouchX = -1;
		mSelectIndex = -1;
		mSetectedCand = null;
		mRowNum = 0;
		requestLayout();
		// clear old bg drawables
		if ( candDraws[0] != null) {
			Arrays.fill(candDraws, null);
		}		
	}
	
	/*
	 * Resets the list, takes the candidate count from the current IM and redraws.
	 */
	public boolean setCandidates(CharSequence[] candidates) {
		clear();
		// Candidate strings are not copied here; onDraw fetches each one lazily from the IM by
		// index when its cache slot is empty.
		mCandcount = mHTCIMMData.mCurrIM.getWCLCount();
		// Invalidates the area computed by the last layout pass; with size 0x0 nothing is
		// invalidated until a later layout change.
		Rect r = new Rect(0, 0, mViewWidth, mViewHeight);
		invalidate(r);
		return true;
	}

	EndDrawSubject mEndDrawSubject;
	private void drawWclLine(int startIndx,int endIndx,Canvas canvas,Rect selectBG,int startXpos,int lineCount)
	{
		boolean selected = mSelectIndex == -1 ? true : false ;
		int select = mSelectIndex;
		int touchX = mTouchX; int touchY = mTouchY;
		Paint paint = mPaint;
		int normalColor = NORM_FGCOLOR;
		int hiliBgColor = HILI_BGCOLOR;
		int hiliFgColor = HILI_FGCOLOR;

		DrawingObject candDraw;
		int x=startXpos;
		for(int i=startIndx;i<=endIndx;i++)
		{
			candDraw = candDraws[i];
			int wordWidth = candDraw.getCandidateAreaWidth();
			selectBG.left = x;
			selectBG.right = selectBG.left + wordWidth;
			
			if ( !selected && touchX != -1 && touchY != -1 ) {
				if ( selectBG.contains(touchX, touchY) && i != select ) {
					mSelectIndex = i;
					selected = true;
					mSetectedCand = candDraw.getCandStr();
				}
			}
			// draw selected bg and others
			if (canvas != null) {
				if (i == mSelectIndex) {
					hiliDrawable.setBounds(selectBG);
					hiliDrawable.draw(canvas);
					paint.setColor(hiliFgColor);
				} else if ( normalDrawable != null ) {
					normalDrawable.setBounds(selectBG);
					normalDrawable.draw(canvas);
				}
				candDraw.draw(canvas, x, selectBG.top);
				paint.setColor(normalColor);
			}
			mCandStart[i] = x;
			mRowID[i] = lineCount - 1;
			x += wordWidth;
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			super.onDraw(canvas);
		}
		// With no candidates nothing is drawn and the row tables keep their old values.
		if ( mCandcount > 0 ) {
			int count = mCandcount;
			
			// get view bounds
			int height = (getViewHeight() <= 0) ? getHeight() : getViewHeight();
			// Row height is the view height split evenly; for example 181 pixels over 3 lines
			// gives 60, and mViewHeight is stored as 180.
			height /= mVisibleLineNum;
			mViewHeight = height * mVisibleLineNum;
			int width = (getViewWidth() <= 0) ? getWidth() : getViewWidth();
			mViewWidth = width;
			Rect maskRect = mMaskRect;
			boolean maskApplyed = false;
			
			IHTCIM im = mHTCIMMData.mCurrIM;
			int select = mSelectIndex;
			int touchX = mTouchX; int touchY = mTouchY;
			boolean isFitViewBound = mbFitViewBound;
			boolean isMultiLine = mbMultiLine;
			int normalColor = NORM_FGCOLOR;
			int hiliBgColor = HILI_BGCOLOR;
			int hiliFgColor = HILI_FGCOLOR;
			Paint paint = mPaint;
			int x = 0, y = ((int)(height + mPaint.getTextSize()) >> 1) - mDescent;
			boolean isDrawDropDown = false;
			boolean selected = false;
			boolean selectedItemInvisible = false;
			int lineCount = 1;
			// create pin bg variable
			Rect selectBG = new Rect(0, BUBBLE_HORIZONTAL_PADDING, 0, height - BUBBLE_HORIZONTAL_PADDING);
			Rect drawableRect = new Rect(0, BUBBLE_HORIZONTAL_PADDING, 0, height - BUBBLE_HORIZONTAL_PADDING);

			paint.setColor(normalColor);
			// get first wcl candidate
			String cand;
			// The first candidate is handled apart from the loop because it never wraps and a
			// missing or zero-width first candidate ends the draw.
			DrawingObject candDraw = candDraws[0];
			int wordWidth;
			if ( candDraw == null ) {
				cand = im.getWCLCand(0);
				if (cand == null) {
					return;
				}
				boolean isEmoji;
				// A single character that Unicode does not define is treated as an emoji, and its
				// drawable name is looked up by character code in emojiList.
				if(1 == cand.length() && !Character.isDefined(cand.charAt(0)))
					isEmoji = true;
				else
					isEmoji = false;
				if (isEmoji){
					candDraw = new EmojiDrawingObject(paint,mApk.getDrawableByName(emojiList.get(Integer.valueOf(cand.charAt(0)))),cand);
				}
				else
					candDraw = new StringDrawingObject(paint, cand, cand);
				float textWidth = candDraw.getWidth();
				if ( 0f == textWidth ) {
					return;
				}
				// Box width is text width plus 24, but at least 48: a text 10 wide gets 48, a text
				// 40 wide gets 64.
				wordWidth = Math.max((int)textWidth + 24, 48);
				candDraw.setCandidateAreaHeight(height);
				candDraw.setCandidateAreaWidth(wordWidth);
				candDraws[0] = candDraw;
			} else {
				cand = candDraw.getCandStr();
				boolean isEmoji;
				if(1 == cand.length() && !Character.isDefined(cand.charAt(0)))
					isEmoji = true;
				else
					isEmoji = false;
				wordWidth = candDraw.getCandidateAreaWidth();
			}
			// deal with over the width task
			if ( (x + wordWidth) > width ) {
				candDraw.dealOverSize(wordWidth-width,0);
				wordWidth = width;
				candDraw.setCandidateAreaWidth(wordWidth);
			}
			
			selectBG.left = x;
			selectBG.right = selectBG.left + wordWidth;
			drawableRect.set(selectBG);
			drawableRect.left += BUBBLE_HORIZONTAL_PADDING;
			drawableRect.right -= BUBBLE_HORIZONTAL_PADDING;
			// cal selection
			if ( !selected && touchX != -1 && touchY != -1 ) {
				if ( selectBG.contains(touchX, touchY) && 0 != select ) {
					mSelectIndex = 0;
					selected = true;
					mSetectedCand = cand;
				}
			}
			// draw selected bg and others
			if (canvas != null) {
				if (mSelectIndex == 0) {
					if (hiliDrawable != null) {
						hiliDrawable.setBounds(drawableRect);
						hiliDrawable.draw(canvas);					
					} else {
						paint.setColor(hiliBgColor);
						canvas.drawRoundRect(new RectF(selectBG), 12.f, 12.f, paint);
					}
					paint.setColor(hiliFgColor);
				} else if ( normalDrawable != null ) {
					normalDrawable.setBounds(drawableRect);
					normalDrawable.draw(canvas);
				}
				candDraw.draw(canvas, x, selectBG.top);
				paint.setColor(normalColor);
			}
			// set current row ID
			mRowID[0] = 0;
			mCandStart[0] = selectBG.left;
			// MARK_DEBUG is false, so x always advances past the first candidate.
			if (!MARK_DEBUG)
				x += wordWidth;
			for (int i = 1; i < count; i++) {
				// get candidate and offsets for run-time window size changing
				candDraw = candDraws[i];
				if ( candDraw == null ) {
					cand = im.getWCLCand(i);
					boolean isEmoji;
					if(1 == cand.length() && !Character.isDefined(cand.charAt(0)))
						isEmoji = true;
					else
						isEmoji = false;
					if (isEmoji){
						candDraw = new EmojiDrawingObject(paint,mApk.getDrawableByName(emojiList.get(Integer.valueOf(cand.charAt(0)))),cand);
					}
					else
						candDraw = new StringDrawingObject(paint, cand, cand);
					float textWidth = candDraw.getWidth();
					wordWidth = Math.max((int)textWidth + 24, 48);
					candDraw.setCandidateAreaHeight(height);
					candDraw.setCandidateAreaWidth(wordWidth);
					candDraws[i] = candDraw;
				} else {
					cand = candDraw.getCandStr();
					boolean isEmoji;
					if(1 == cand.length() && !Character.isDefined(cand.charAt(0)))
						isEmoji = true;
					else
						isEmoji = false;

					wordWidth = candDraw.getCandidateAreaWidth();
				}
				// word wrap, fit view bound or MultiLine case				
				if ( isMultiLine ) {
					if ((x + wordWidth) > width) {
						int overLen = wordWidth - width;
						if (overLen > 0) {
							candDraw.dealOverSize(overLen,0);
							wordWidth = width;
							candDraw.setCandidateAreaWidth(wordWidth);
						}
						x = 0;
						y += height;
						++lineCount;
						// cut down the rest IM cands
						if ( false == isDrawDropDown && lineCount > mVisibleLineNum ) {
							isDrawDropDown = true;
							if ( isFitViewBound ) {
								break;
							}
						}
						selectBG.bottom += height;
						selectBG.top += height;
					}
				} else if ( (x + wordWidth) > (lineCount * width) ) {
					int overLen = wordWidth - width;
					if (overLen > 0) {
						candDraw.dealOverSize(overLen,0);
						wordWidth = width;
						candDraw.setCandidateAreaWidth(wordWidth);
					}
					x = (lineCount * width);
					lineCount++;
					// cut down the rest IM cands
					isDrawDropDown = true;
					if ( isFitViewBound ) {
						break;
					}
				} 
				selectBG.left = x;
				selectBG.right = selectBG.left + wordWidth;
				drawableRect.set(selectBG);
				drawableRect.left += BUBBLE_HORIZONTAL_PADDING;
				drawableRect.right -= BUBBLE_HORIZONTAL_PADDING;
				// cal selection
				if ( !selected && touchX != -1 && touchY != -1 ) {
					if ( selectBG.contains(touchX, touchY) && i != select ) {
						mSelectIndex = i;
						selected = true;
						mSetectedCand = cand;
					}
				}
				// draw selected bg and others
				if (canvas != null) {
					// Candidates whose box touches the mask are not painted; if the selected one
					// is among them, observers are told below.
					if ( !Rect.intersects(selectBG, maskRect) ) {
						if (i == mSelectIndex) {
							if (hiliDrawable != null) {
								hiliDrawable.setBounds(drawableRect);
								hiliDrawable.draw(canvas);
							} else {
								paint.setColor(hiliBgColor);
								canvas.drawRoundRect(new RectF(selectBG), 12.f, 12.f, paint);
							}
							paint.setColor(hiliFgColor);
						} else if ( normalDrawable != null ) {
							normalDrawable.setBounds(drawableRect);
							normalDrawable.draw(canvas);
						}
						candDraw.draw(canvas, x, selectBG.top);
						paint.setColor(normalColor);
					} else {
						if ( i == mSelectIndex ) {
							selectedItemInvisible = true;
						}
						if ( !maskApplyed ) {
							maskApplyed = true;
						}
					}
				}
				// set current row ID
				mRowID[i] = lineCount - 1;
				mCandStart[i] = selectBG.left;
				x += wordWidth; // update for next step
			}
			// Resizes through layout params only when painting: fit-bound uses the stored view
			// size, paged mode gets one view width per page, multi-line gets one row height per
			// row plus one if a mask width is set.
			if ( canvas != null ) {
				if ( isFitViewBound ) {
					if ( this.getHeight() != getViewHeight() || this.getWidth() != getViewWidth() ) {
						this.getLayoutParams().width = width;
						this.getLayoutParams().height = getViewHeight();
						
						// Decrementing lineCount here also lowers the value stored in mRowNum just
						// below.
						mRowNum = --lineCount;	// total row number
						requestLayout();
					} 
				} else if ( !isMultiLine ) {
					if ( this.getWidth() != width * lineCount ) {
						this.getLayoutParams().width = width * lineCount;
						this.getLayoutParams().height = height;
						requestLayout();
					}
				} else if ( isMultiLine ) {
					if ( this.getHeight() != height * (mLastLineMaskWidth > -1 ? lineCount + 1 : lineCount ) ) {
						this.getLayoutParams().width = width;
						this.getLayoutParams().height = height * (mLastLineMaskWidth > -1 ? lineCount + 1 : lineCount );
						requestLayout();
					}
				}
			}

			mRowNum = lineCount;	// total row number
			if ( canvas != null ) {
				// Observers added through setEndDrawListenner get whether the selected candidate
				// was hidden by the mask.
				mEndDrawSubject.doNotify(selectedItemInvisible);
			}
		}
	}

	
	/**
	 * Replaces the constructor's shape drawables with the layout resources, so setColorSet no
	 * longer recolours the highlight afterwards.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		this.normalDrawable = getContext().getResources().getDrawable(R.drawable.fullwcl_normal);
		this.hiliDrawable = getContext().getResources().getDrawable(R.drawable.fullwcl_focus);
	};

	// touch event handling
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int ex = (int) event.getX(); int ey = (int) event.getY();

		switch (action) {
		// A touch only records the point and clears the selection; the redraw it posts resolves
		// which candidate was hit.
		case MotionEvent.ACTION_DOWN:
			if ( mCandcount > 0 ) {
				mTouchX = ex;
				mTouchY = ey;
				mSelectIndex = -1;
				postInvalidate();
			}
			break;
		default:
			// not implement
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as given, whatever the spec mode; onDraw changes the size through
		// layout params instead.
		setMeasuredDimension( MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
	}
	
	public boolean isFitViewBound() {
		return mbFitViewBound;
	}
	
	public void setFitViewBound(boolean isFitViewBound) {
		mbFitViewBound = isFitViewBound;
	}
	
	public int getVisibleLineNum() {
		return mVisibleLineNum;
	}
	
	public void setVisibleLineNum(int vivisibleLineNum) {
		mVisibleLineNum = vivisibleLineNum;
		// Multi-line and fit-bound cannot both be on, so choosing more than one line clears
		// fit-bound.
		mbMultiLine = ( vivisibleLineNum > 1 ) ;
		if ( true == mbMultiLine ) {
			mbFitViewBound = false;
		}
	}

	public int getTotalRowNum() {
		// Counts the extra row that the multi-line layout reserves when a mask width is set.
		return mLastLineMaskWidth > -1 ? mRowNum + 1 :  mRowNum;
	}
	
	 /**
	  * Get the number of candidates in the list.
	  */
	 public int getCandsSize() {
		 return mCandcount;
	 }
	 
	/**
	 * Get ID of the row containing given index of candidate.
	 * @param indx index of candidate
	 * @return An integer value indicating the ID of the row containing the candidate
	 *        specified by given index (in base 0). If the index is invalid, return -1.
	 */
	public int getRowIDofIndx(int indx) {
		return (indx >= 0 && indx < mCandcount ) ? mRowID[indx] : OUT_OF_BOUNDS;
	}

	/**
	  * Get the currently selected index of candidate.
	* @return index of the current candidate index (in base 0).
	*/
	public final int getSelectedIndx() {
		return mSelectIndex;
	}

	/**
	 * Set the currently selected index of candidate.
	 * @param indx index of candidate
	 * @return none
	 */
	public void setSelectedIndx(int indx) {
		// Out-of-range indexes are ignored; the touch is cleared so the next onDraw keeps this
		// index rather than hit-testing.
		if (indx >= 0 && indx < mCandcount ) {
			mTouchY = -1;
			mTouchX = -1;
			mSelectIndex = indx;
			postInvalidate();
		}
	}
	
	/**
	 * Clears the current selection.
	 */
	public void setUnSelected() {
		// Redraws only when something was selected.
		if (mSelectIndex != -1) {
			mTouchY = -1;
			mTouchX = -1;
			mSelectIndex = -1;
			postInvalidate();
		}		
	}
	
	public int getViewHeight() {
		return mViewHeight;
	}

	public void setViewHeight(int viewHeight) {
		mViewHeight = viewHeight;
	}

	public int getViewWidth() {
		return mViewWidth;
	}

	public void setViewWidth(int viewWidth) {
		mViewWidth = viewWidth;
	}

	public int getLineHeight() {
		// The visible line count must be nonzero; setVisibleLineNum does not check it.
		return mViewHeight / mVisibleLineNum;
	}
	
	/**
	 * Returns the candidate to focus after an up or down move in multi-line mode, OUT_OF_BOUNDS
	 * when not multi-line or the index is out of range, and MOVE_FOCUS_TO_BUTTONS when moving down
	 * from the last candidate.
	 */
	public int findLineSelection(boolean down, int mSelectedIndex) {
		int tmpFindLineSelection = OUT_OF_BOUNDS;
		if ( mbMultiLine && mSelectedIndex != OUT_OF_BOUNDS && mCandcount != 0
				&& mSelectedIndex < mCandcount
				) {
			int tmpCurrentRow = mRowID[mSelectedIndex];		
			// On the last row, down first goes to the last candidate, then leaves the list.
			if ( down && ( tmpCurrentRow + 1 == mRowNum ) ) {
				tmpFindLineSelection = (mSelectedIndex != mCandcount - 1) ? mCandcount - 1 : MOVE_FOCUS_TO_BUTTONS;				
			} else if ( !down && ( tmpCurrentRow == 0 ) ) {
				tmpFindLineSelection = 0;			
			} else {
				int starter = mSelectedIndex;
				int[] mIDdata = mRowID;
				int[] posStart = mCandStart; 
				// Only candidates starting within 255 pixels of the current one can replace the
				// first candidate found in the adjacent row.
				int displacement = 0xff;
				if ( down ) { // next
					while ( mIDdata[++starter] - tmpCurrentRow == 0 );
					tmpFindLineSelection = starter;					
					// Picks the adjacent-row candidate whose left edge is nearest: from left edge
					// 120, candidates at 0, 100 and 200 give distances 120, 20 and 80, so the one
					// at 100 wins.
					while ( starter < mCandcount && ( mIDdata[starter]  - tmpCurrentRow < 2 ) ) {
						int tmpDis = Math.abs( posStart[mSelectedIndex] - posStart[starter] );
						if ( tmpDis < displacement ) {
							displacement = tmpDis;
							tmpFindLineSelection = starter;
						}
						++starter;
					}
				} else { // prev
					while ( mIDdata[--starter] - tmpCurrentRow == 0 );
					tmpFindLineSelection = starter;
					// Mirrors the downward scan on the previous row, stopping at index -1 or two
					// rows up.
					while ( starter > -1 && ( tmpCurrentRow - mIDdata[starter] < 2 ) ) {
						int tmpDis = Math.abs( posStart[mSelectedIndex] - posStart[starter] );
						if ( tmpDis < displacement ) {
							displacement = tmpDis;
							tmpFindLineSelection = starter;
						}
						starter--;
					}
				}
			}
		}
		return tmpFindLineSelection; 
	}

	public void setEndDrawListenner(Observer observer) {
		mEndDrawSubject.addObserver(observer);
	}
	
	/**
	 * given normal/highlight Drawable resources to SimpleWCL
	 * @param normalBG
	 * @param hiliBG
	 */
	public void setDrawableSet(Drawable normalBG, Drawable hiliBG)
	{
		normalDrawable = normalBG;
		hiliDrawable = hiliBG;
	}

	/**
	 * set indicated different colors
	 * 
	 * @param normal
	 * @param hiliBG
	 * @param hiliFG
	 */
	public void setColorSet(int normal, int hiliBG, int hiliFG)
	{
		NORM_FGCOLOR = normal;
		HILI_BGCOLOR = hiliBG;
		HILI_FGCOLOR = hiliFG;

		// Only a ShapeDrawable highlight is recoloured; resource drawables keep their own colours.
		if ( hiliDrawable instanceof ShapeDrawable ) {
			((ShapeDrawable)hiliDrawable).getPaint().setColor(hiliBG);
		}
	}
	
	/**
	 * Runs the layout pass without a canvas, filling the cache and row tables without painting,
	 * resizing or notifying observers.
	 */
	public void preDraw() {
		if ( mCandcount > 0 ) {
			onDraw(null);
		}
	}
	
	@Override
	public void update(Observable abservable, Object data) {
		// Expects an array holding a Boolean scroll-start flag and an Integer top row.
		Object[] param = (Object[])data;
		boolean isStartScroll = (Boolean)param[0];
		// The mask covers the last visible row: with 3 visible lines and top row 2, maskRow is 4;
		// with a view height of 180 each row is 60, so the mask spans 240 to 300.
		int maskRow = (((Integer)param[1]).intValue() + (mVisibleLineNum - 1));
		int tops = mViewHeight / mVisibleLineNum;
		int maskTop = maskRow * tops;
		if ( mbMultiLine && mMaskRect.top != maskTop && mViewWidth != 0 ) {
			boolean scrollDown = mMaskRect.top < maskTop;
			// Moves the mask when scrolling down at scroll start, when scrolling up at scroll end,
			// or when it has not been placed yet.
			if ( (scrollDown && isStartScroll) || (!scrollDown && !isStartScroll) || mMaskRect.isEmpty() ) {
				mMaskRect.right = mViewWidth;
				mMaskRect.left = mViewWidth - mLastLineMaskWidth;
				mMaskRect.top = maskRow * tops;
				mMaskRect.bottom = (maskRow + 1) * tops; 

				invalidate();

			}
		}
	}

	public int getLastLineMaskWidth() {
		return mLastLineMaskWidth;
	}

	public void setLastLineMaskWidth(int lastLineMaskWidth) {
		mLastLineMaskWidth = lastLineMaskWidth;
		if ( -1 == mLastLineMaskWidth ) {
			mMaskRect.setEmpty();
		} else {
			// Keeps the current right edge and derives the left edge from it, so the mask stays
			// right-aligned.
			mMaskRect.left = mMaskRect.right - lastLineMaskWidth;
		}
	}
}
