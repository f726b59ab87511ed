/*
 * Shows a row of up to six word candidates parsed from a '|'-separated string, followed by one
 * button that is either a dropdown or an add-word button. setSuggestions splits and measures the
 * words, then tweakWidth fits them into mMaxWidth and marks a leading run of them visible. draw
 * paints that run centred in the display, records each candidate's x position and resolves which
 * candidate lies under mTouchX. The touch and D-pad handlers build on that result to send internal
 * key events to the service. setService and setHeight must run before setSuggestions, because it
 * reads shared data and the widths that setHeight computes. A long press snapshots the drawing
 * cache, draws it slightly enlarged and forwards vertical moves to the view while dragging.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.HTCIMMView;
import com.htc.android.htcime.R;
import com.htc.android.htcime.util.SIPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import melbelio.ime.Static;

public class CandidateView extends View {
    private static final boolean DEBUG = false;
    // Actual candidate size
    private static int MIN_WIDTH = 56;

    /**
     * Shared sentinel list held while nothing is shown; setSuggestions swaps in a fresh list
     * rather than adding to this one.
     */
    private static final List<CandidateMetaData> EMPTY_LIST = new ArrayList<CandidateMetaData>();
    private static final String DOTS = "...";
    /**
     * Number of leading characters kept in front of the dots when a long candidate is shortened.
     */
    private static final int HEAD_LENGTH = 3;
    /**
     * Sizes mWordWidth and mWordX, which are indexed by candidate position.
     */
    private static final int MAX_SUGGESTIONS = 32;
    private static final int SCROLL_PIXELS = 20;
    private static final int X_GAP = 8;
    /**
     * Marks "no touch" in mTouchX and "no candidate" in the selection indexes.
     */
    private static final int OUT_OF_BOUNDS = -1;
    /**
     * Replaced in the constructor by the dropdown drawable's intrinsic width; being static, the
     * value is shared by every instance.
     */
    private static int BUTTON_WIDTH = 40;
    private static float sPaintFontSize = 0;

    /**
     * Must run before mPaint is built in the constructor, since the paint's text size is read from
     * sPaintFontSize.
     */
    void loadConstant(Context context)
    {
    	// Load text size for paint.
        sPaintFontSize = context.getResources().getDimension(R.dimen.CV_PaintFontSize);
    }
    
    /**
     * Per-candidate text and measurements: the pixel width of the text (wordWidth), the width of
     * its cell including gaps (areaWidth), and the optional underline, scale and compression data
     * used by draw.
     */
    private class CandidateMetaData
    {
        Boolean visible = false;
        Boolean hasUnderLine = false;
        Boolean hasScaleX = false;
        Boolean textCompressed = false;
        String candidateStr;
        String subStrLeft;
        String subStrRight;
        float  subStrLeftWidth;
        float  wordWidth;
        int    areaWidth;
        float  scaleRatio;
        
        public CandidateMetaData (String candidate) {
            candidateStr = candidate;
        }
    
        /**
         * Strips the '<' and '>' markers and splits the text for drawing; for "ab<cd>" with
         * startPos 2 and endPos 5, the left part is "ab", the underlined right part is "cd" and
         * the stored text becomes "abcd". An end of -1 (no '>') is below the start, so nothing
         * changes.
         */
        public void setUnderLine (String candidateStr, Paint paint, int startPos, int endPos) {
            if (endPos >= startPos){
                hasUnderLine = true;
                subStrLeft = candidateStr.substring(0, startPos);
                subStrRight = candidateStr.substring(startPos+1, endPos);
                subStrLeftWidth = paint.measureText(subStrLeft);
                this.candidateStr = subStrLeft + subStrRight;
            }
        }
        
        /**
         * Only ever shrinks a cell. With areaWidth 200 and newWidth 150 the ratio is 0.75, and the
         * text and underline offset are scaled by it so that draw can apply the ratio as the
         * paint's text scale.
         */
        public void setScaleX (int newWidth){
            if (newWidth < areaWidth) {
                hasScaleX = true;
                scaleRatio = (float)newWidth/areaWidth;
                areaWidth = newWidth;
                wordWidth = wordWidth * scaleRatio;
                if (hasUnderLine) {
                    subStrLeftWidth = subStrLeftWidth * scaleRatio;
                }
            }
        }
        
        /**
         * A 30-pixel word gives 30 + 2 * 8 = 46, which is then raised to MIN_WIDTH if smaller, so
         * short words still get a full-size cell.
         */
        public void computeWidth (Paint paint){
            wordWidth = paint.measureText(candidateStr);
            areaWidth = (int) wordWidth + X_GAP * 2;
            areaWidth = (areaWidth > MIN_WIDTH) ? areaWidth : MIN_WIDTH; 
        }
        
        /**
         * Check the length of candidate is to long to all be fed in the
         * limited space. If it is then compress it and returns true. Otherwise
         * returns false.
         * 
         * @param maxWidth
         * @return True if the candidate is too long
         */
        public boolean isTextCompressed(int maxWidth) {
            // Room for text alone, with the gap removed on both sides of the cell.
            float maxWordWidth = maxWidth - X_GAP * 2;
            if (wordWidth > maxWordWidth) {
                doTextCompress(maxWordWidth);
                // force to max width
                areaWidth = maxWidth;
                return true;
            }
            return false;
        }
        
        /**
         * Compress the candidate string to a shorter string with dots in the
         * middle of it and re-compute the proper word width.
         */
        private void doTextCompress(float maxAreaWidth) {
            // The underline is dropped because its split positions no longer match the shortened
            // text.
            textCompressed = true;
            hasUnderLine = false;
            
            // Uses the outer view's paint, so the view must already have built mPaint when this
            // runs.
            Paint paint = mPaint;
           
            // HEAD
            subStrLeft = candidateStr.substring(0, HEAD_LENGTH);
            subStrLeft += DOTS;
           
            // Measure the width for dots
            float dotsWidth = paint.measureText(DOTS);
            // Pixels to remove, counting the dots that are added; a 300-pixel word with 20-pixel
            // dots and a 200-pixel limit must lose 120.
            float eliminateWidth = (wordWidth + dotsWidth) - maxAreaWidth;
            // Use char length to hit the target
            float charWidth = wordWidth / candidateStr.length();
            // First guess from the average character width: 30 characters over 300 pixels is 10
            // each, so 120 / 10 removes 12 characters.
            int eliminateNum = (int) (eliminateWidth / charWidth);
            
            // Keeps the removed run inside the text after the head, so the substring ends stay in
            // range.
            if (eliminateNum > candidateStr.length()-HEAD_LENGTH) {
                eliminateNum = candidateStr.length() - HEAD_LENGTH;
            }
            String testStr = candidateStr.substring(HEAD_LENGTH, eliminateNum+HEAD_LENGTH);
            // Widens the removed run one character at a time until its measured width covers the
            // target or no characters are left.
            while (eliminateNum < candidateStr.length()-HEAD_LENGTH
                   && paint.measureText(testStr) < eliminateWidth){
               eliminateNum++;
               testStr = candidateStr.substring(HEAD_LENGTH, eliminateNum+HEAD_LENGTH);
            }
            // What follows the removed run forms the tail, so the result reads head, dots, tail.
            subStrRight = candidateStr.substring(eliminateNum+HEAD_LENGTH);
            candidateStr = subStrLeft + subStrRight;
            // Measured again, because the width of the joined text differs from the estimate.
            wordWidth = paint.measureText(candidateStr);
        }
    }
    
    private HTCIMEService mService;
    private HTCIMMView mHTCIMMView;
    private HTCIMMData mHTCIMMData;
    private Drawable mWCLBitmap;
    private Drawable mWCLBarBackground;
    private Drawable mCandidateBackground;
    private Drawable mDropdownButton;
    private Drawable mAddWordButton;

    /**
     * Candidates from the last setSuggestions; only the leading entries flagged visible are drawn.
     */
    private List<CandidateMetaData> mSuggestions = EMPTY_LIST;
    private boolean mShowDropdown;
    /**
     * Number of candidates that tweakWidth fitted; it bounds D-pad movement to the right.
     */
    private int mVisibleCount;
    /**
     * Width of the visible candidates plus left and right padding; draw uses it for the background
     * width and for centring.
     */
    private int mAccumWidth;
    /**
     * Right edge of the last item drawn, as computed by the latest draw; it serves as the scroll
     * range.
     */
    private int mTotalWidth;
    /**
     * Scroll position that scrollToTarget moves mScrollX toward, one step per frame.
     */
    private int mTargetScrollX;
    
    /**
     * Candidate under the touch point found by the latest draw, or OUT_OF_BOUNDS.
     */
    private int mCurrentTouchWordIndex;
    
    /**
     * Cell widths filled the first time each slot is drawn after clear; scrollPrev and scrollNext
     * read them.
     */
    private int[] mWordWidth = new int[MAX_SUGGESTIONS];
    /**
     * Left x of each candidate as drawn in the latest pass.
     */
    private int[] mWordX = new int[MAX_SUGGESTIONS];
    /**
     * Touch x in view coordinates that draw hit-tests against; OUT_OF_BOUNDS means no touch.
     */
    private int mTouchX = OUT_OF_BOUNDS;
    private int downY = 0;
    private int mSelectedIndex;
    private CharSequence mSelectedString;
    private int mHeight;
    private Paint mPaint;
    private int mDescent;
    private boolean mScrolled;
    /**
     * When this state set has length two, the button is neither shown pressed nor reachable by
     * D-pad, and setButtonState leaves it unchanged.
     */
    private int[] mButtonStateSet;
    private boolean mShowingCompletions;
    private boolean mTypedWordValid;
    private Rect mBgPadding;
    private int mMaxWidth; // the max width allowed to candidate view
    private boolean mHaveMinimalSuggestion;

    private Vibrator mVibrator;
    /**
     * Vibration pattern played when a long press starts a drag.
     */
    private long[] mVibratorPattern = {1, 75};
    private boolean mIsBeingDragged = false;
    private GestureDetector mGestureDetector;
    protected boolean mIsDragged = false;

    // Whether the selection is at dropdown button
    private boolean mSelectionAtButton;
    // Whether the user is touching on the button
    private boolean mPressedAtButton;
    
    /**
     * Construct a CandidateView for showing suggested words for completion.
     * 
     * @param context
     * @param attrs
     */
    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Loads the font size before the paint below reads it.
        loadConstant(context);
        
        mWCLBarBackground = context.getResources().getDrawable(R.drawable.wcl_frame);
        setBackgroundDrawable(mWCLBarBackground);
        mCandidateBackground = context.getResources()
                .getDrawable(R.drawable.candidates_background);
        mDropdownButton = context.getResources()
                .getDrawable(R.drawable.wcl_dropdown_button);
        // The button width comes from the drawable, and both buttons get bounds of that width.
        BUTTON_WIDTH = mDropdownButton.getIntrinsicWidth();
        mDropdownButton.setBounds(0, 0, BUTTON_WIDTH, mDropdownButton.getIntrinsicHeight());
        mAddWordButton = context.getResources()
                .getDrawable(R.drawable.wcl_addword_button);
        mAddWordButton.setBounds(0, 0, BUTTON_WIDTH, mAddWordButton.getIntrinsicHeight());

        LayoutInflater inflate = (LayoutInflater) 
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(sPaintFontSize);
        mPaint.setStrokeWidth(0);
        // Descent is used in draw to centre the text baseline vertically.
        mDescent = (int) mPaint.descent();

        // A long press switches to drag mode and redraws; scrolls get the default listener result.
        mGestureDetector = new GestureDetector(context,
                                    new GestureDetector.SimpleOnGestureListener(){
                                    @Override
                                    public void onLongPress(MotionEvent me) {
                                        setDragStatus();
                                        invalidate();
                                    }

                                   @Override
                                   public boolean onScroll(MotionEvent e1,
                                                           MotionEvent e2,
                                                           float distanceX,
                                                           float distanceY) {
                                       return super
                                            .onScroll(e1, e2, distanceX, distanceY);
                                   }

                
        });
        
        // Scroll + Fade
        setHorizontalFadingEdgeEnabled(true);

        // Custom drawing happens in draw, so the view must not be skipped for drawing.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The drawing cache must be on, because setDragStatus snapshots it for the drag image.
        setDrawingCacheEnabled(true);
        setWillNotCacheDrawing(false);
        mScrollX = 0;
    }

    /**
     * Must be called before setSuggestions, tweakWidth or touch handling, all of which use the
     * service or the shared data taken here.
     */
    public void setService(HTCIMEService listener, HTCIMMView htcIMMV) {
        mService = listener;
        mHTCIMMView = htcIMMV;
        mHTCIMMData = mService.getShareData();
    }

    /**
     * Reports the width reached in the latest draw as the scrollable range.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return mTotalWidth;
    }

    /**
     * Derives the space for candidates from the display width minus the button and padding, then
     * makes the minimum cell a quarter (portrait) or a sixth (landscape) of it, minus one. For a
     * 480-wide portrait display, a 40-pixel button and zero padding: mMaxWidth is 440 and
     * MIN_WIDTH is 110 - 1 = 109.
     */
    public void setHeight (int height) {
        mHeight = height;
        mMaxWidth = HTCIMMData.mDisplayWidth - BUTTON_WIDTH
                    - mPaddingLeft - mPaddingRight;
        // Actual candidate size
        float minSize = 6;
        if (HTCIMMData.mDisplayHeight > HTCIMMData.mDisplayWidth) {
            minSize = 4;
        }
        MIN_WIDTH = ((int) (mMaxWidth / minSize)) - 1;
    }

    /**
     * Has two modes: while dragging it paints only the enlarged snapshot, otherwise it lays out
     * and paints the candidates and the button, recording positions and the touched candidate on
     * the way.
     */
    @Override
    public void draw(Canvas canvas) {
        // draw dragged background in request
        if (mWCLBitmap != null && mIsBeingDragged) {
            // Grows the snapshot by 3% of the view size on every side; a 480-pixel width gives
            // deltaX 14.4 and a drawn width of about 508.
            final int wclDragRatio = 3; // 3%
            final float deltaX = (getWidth() * (wclDragRatio * 0.01f));
            final float deltaY = (getHeight() * (wclDragRatio * 0.01f));

            // expand the drawing area
            canvas.translate(-deltaX, -deltaY);
            mWCLBitmap.setAlpha(225);
            mWCLBitmap.setBounds(0, 0, (int) (getWidth() + 2 * deltaX), (int) (getHeight() + 2 * deltaY));

            // The snapshot is drawn only while its bitmap is not recycled; either way the method
            // returns without drawing candidates.
            if (!Static.getBitmap(mWCLBitmap).isRecycled()) {
                mWCLBitmap.draw(canvas);
                // restore to orignal canvas
                canvas.translate(deltaX, deltaY);
            }
            return;
            
        }

        // clean the total width
        mTotalWidth = 0;

        // Load up the suggestions
        if (mSuggestions == null)
            return;
        int x = 0;
        int y = 0;
        int scrolledX = 0;
        // Copied once so the hit tests in this pass all use the same value.
        boolean scrolled = mScrolled;
        final int count = mSuggestions.size();
        final int paddingUp = mPaddingTop;
        // Inner height available for each candidate's background.
        final int hi = getHeight() - paddingUp - mPaddingBottom;

        // The background padding is fetched once and kept for later passes.
        if (mBgPadding == null) {
            mBgPadding = new Rect(0, 0, 0, 0);
            if (mWCLBarBackground != null) {
                mWCLBarBackground.getPadding(mBgPadding);
            }
        }
        // Half the display width left after the strip and the button, passed through
        // Static.getXPos, gives the centring offset; a negative result is clamped to 0 on the next
        // line.
        final int gapRemains = Static.getXPos(HTCIMMData.mDisplayWidth - mAccumWidth - BUTTON_WIDTH) / 2;
        scrolledX = (gapRemains < 0) ? 0 : gapRemains;
        
        // The bar background spans just the visible candidates plus padding and is shifted by the
        // centring gap.
        if (canvas != null && mWCLBarBackground != null) {
            mWCLBarBackground.setBounds(0, 0, mAccumWidth, mHeight);
            canvas.translate(scrolledX, 0);
            mWCLBarBackground.draw(canvas);
            canvas.translate(-scrolledX, 0);
        }
        // Candidates start after the centering gap
        x = scrolledX + mPaddingLeft;
        
        final int viewWidth = getWidth() - mPaddingLeft - mPaddingRight;
        final Rect bgPadding = this.mBgPadding;
        final Paint paint = mPaint;
        final int touchX = mTouchX;
        final int scrollX = mScrollX;
        int [] state;
        
        final boolean canvasNotNull = canvas != null;

        // Baseline that centres the text; a height of 60, text size of 24 and descent of 5 give
        // (60 + 24 - 5) / 2 = 39.
        y = (int) (getHeight() + paint.getTextSize() - mDescent) / 2;
    
        // Cleared every pass so that a stale touch never survives a redraw.
        mCurrentTouchWordIndex = OUT_OF_BOUNDS;
        
        for (int i = 0; i < count; i++) {
    
            // Get suggestion string
            CandidateMetaData currentSuggestion = (CandidateMetaData)mSuggestions.get(i); 

            // tweakWidth marks a leading run as visible, so the first hidden entry ends the row.
            if (!currentSuggestion.visible) {
                break; // force the showing suggestions to limited count
            }

            CharSequence suggestion = currentSuggestion.candidateStr;
            if (suggestion == null)
                continue;
            
            int wordWidth = currentSuggestion.areaWidth;
            
            // Filled only once per clear, so scrolling keeps the width first drawn for each slot.
            if (mWordWidth[i] == 0) {
                mWordWidth[i] = wordWidth;
            }
    
            // Update location of this candidate
            mWordX[i] = x;
    
            // Check if touch is in this candidate
            if (touchX + scrollX >= x
                    && touchX + scrollX < x + wordWidth
                    && !scrolled && !mIsBeingDragged) {
                // The touch is compared in content coordinates (touch plus scroll). OUT_OF_BOUNDS
                // (-1) never matches because x starts at 0 or more, and no candidate is chosen
                // after a scroll or during a drag.
                mSelectedString = suggestion;
                mSelectedIndex = i;
                mCurrentTouchWordIndex = i;
            }
    
            // Selected ColorList state
            if (i == 0 && mTypedWordValid) {
                // The first candidate gets the focused look when mTypedWordValid is set, the
                // selected index gets the selected look unless dragging or the button holds the
                // selection, and all others are black, with the first marked state_first.
                paint.setColor(Color.WHITE);
                state = (isPressed() && mCurrentTouchWordIndex == i) ? PRESSED_FOCUSED_STATE_SET
                                                      : FOCUSED_STATE_SET;
            } else if (mSelectedIndex == i && !mIsBeingDragged && !mSelectionAtButton) {
                paint.setColor(Color.WHITE);
                state = (isPressed()) ? PRESSED_SELECTED_STATE_SET : SELECTED_STATE_SET;
            } else {
                paint.setColor(Color.BLACK);
                state = (i == 0) ? new int[] {android.R.attr.state_first} : EMPTY_STATE_SET;
            }
            
            // The background is drawn at the origin after translating to the cell, then the
            // translation is undone.
            if (canvasNotNull) {
                canvas.translate(x, paddingUp);
                mCandidateBackground.setState(state);
                mCandidateBackground.setBounds(0, 0, wordWidth, hi);
                mCandidateBackground.draw(canvas);
                canvas.translate(-x, -paddingUp);
            }

            // Text scaling applies only to this candidate and is reset to 1 after its text is
            // drawn.
            if (currentSuggestion.hasScaleX) {
                paint.setTextScaleX(currentSuggestion.scaleRatio);
            }
            // Draw string
            float textXOffset = (currentSuggestion.areaWidth - currentSuggestion.wordWidth)/2;
            // Centres the text in its cell: a 109-wide cell with 60 pixels of text starts the text
            // 24.5 pixels in.
            if (canvasNotNull) {
                // For an underlined candidate, the left part is drawn plainly and the right part
                // is drawn underlined, right after the left part's measured width.
                if (currentSuggestion.hasUnderLine){
                    canvas.drawText(currentSuggestion.subStrLeft,
                            x+textXOffset, y, paint);
                    paint.setUnderlineText(true);
                    canvas.drawText(currentSuggestion.subStrRight,
                            x + currentSuggestion.subStrLeftWidth + textXOffset, y, paint);
                    paint.setUnderlineText(false); 
                } else {
                    canvas.drawText(suggestion, 0, suggestion.length(),
                            x + textXOffset, y, paint);                    
                }
            }
            if (currentSuggestion.hasScaleX) {
                paint.setTextScaleX(1);
            }
            // Cells are placed edge to edge, so each mWordX is the sum of the previous widths plus
            // the starting offset.
            x += wordWidth;
        }// end of for() draw candidate content
        
        // Recomputed each pass; a pass with no canvas, as from takeSuggestionAt, leaves it false.
        mPressedAtButton = false;
        if (canvasNotNull)
        {
            // The button sits right after the last candidate plus the right padding.
            int startX = x + mPaddingRight;
            x = startX + BUTTON_WIDTH;
            Drawable button = (mShowDropdown ? mDropdownButton : mAddWordButton);
            button.setState(mButtonStateSet);
            // Draw dropdown and addword button here
            if (touchX >= startX && touchX < x && !scrolled && !mIsBeingDragged) {
                // The button hit test uses the raw touch x, without the scroll offset used for
                // candidates.
                mPressedAtButton = true;
                if (mButtonStateSet.length != 2) {
                    button.setState(PRESSED_STATE_SET);
                }
            }
            canvas.translate(startX, 0);
            button.draw(canvas);
            canvas.translate(-startX, 0);
        }
        // With no canvas this is the end of the last candidate; otherwise it is the end of the
        // button.
        mTotalWidth = x;
        
        // Each frame moves one step toward the target until the two match.
        if (mTargetScrollX != mScrollX) {
            scrollToTarget();
        }
    }// end of draw()

    /**
     * Moves 20 pixels per call toward the target and clamps on arrival, where it also requests
     * layout. Going from 0 to 50 passes 20 and 40, then clamps at 50; invalidate triggers the next
     * draw, which calls this again until the target is reached.
     */
    private void scrollToTarget() {
        if (mTargetScrollX > mScrollX) {
            mScrollX += SCROLL_PIXELS;
            if (mScrollX >= mTargetScrollX) {
                mScrollX = mTargetScrollX;
                requestLayout();
            }
        } else {
            mScrollX -= SCROLL_PIXELS;
            if (mScrollX <= mTargetScrollX) {
                mScrollX = mTargetScrollX;
                requestLayout();
            }
        }
        invalidate();
    }

    /**
     * setButton must have set a state set first, because the current set's length is read here.
     */
    public void setButtonState(int[] state) {
        if (mButtonStateSet.length != 2) {
            mButtonStateSet = state;
        }
    }
    
    /**
     * Chooses which button is shown and its state, then redraws.
     */
    public void setButton(boolean showDropdown, int[] state) {
        mShowDropdown = showDropdown;
        mButtonStateSet = state;
        invalidate();
    }

    /**
     * Takes candidates separated by '|', in which an autocompletion part may be wrapped in '<' and
     * '>', and keeps at most six. highlight becomes the selected index, and scroll, button
     * selection and mTypedWordValid are reset.
     */
    public void setSuggestions(String allwords, int highlight) {
        // Preparation
        clear();

        // Process words from allwords
        final List<CandidateMetaData> list = mSuggestions;
        Pattern pattern = Pattern.compile("\\|");
        
        String [] words = pattern.split(allwords);  
    
        // Never fill the shared static empty list
        if (list == null || list == EMPTY_LIST) {
            mSuggestions = new ArrayList<CandidateMetaData>();
        } else {
            mSuggestions.clear();
        }

        int autoCmp_Start, autoCmp_End;
        for (int i = 0; i < words.length; i++) {
            String tmpWord = words[i];
            CandidateMetaData tmpMetaData = new CandidateMetaData(tmpWord);
            // Marker positions come from the raw word; with '<' but no '>', the end is -1 and
            // setUnderLine ignores the pair.
            autoCmp_Start=words[i].indexOf('<');
            if (autoCmp_Start!=-1) {
                autoCmp_End=words[i].indexOf('>');        
                tmpMetaData.setUnderLine(tmpWord, mPaint, autoCmp_Start, autoCmp_End);
            }
            tmpMetaData.computeWidth(mPaint);
            mSuggestions.add(tmpMetaData);
            // Breaking after adding index 5 keeps six candidates.
            if ( i >=5 ) {
                break; //limit the suggestions count
            }
        }
        // Runs after every candidate is measured, since fitting depends on all their widths.
        tweakWidth();

        mSelectedIndex = highlight;
        mShowingCompletions = true;
        mSelectionAtButton = false;
        // Taken from the current input method's data; draw uses it to give the first candidate the
        // focused look.
        mTypedWordValid = mHTCIMMData.mCurrIM.getInputMethodData().imNonWord;
        mScrollX = 0;
        mTargetScrollX = 0;
        mHaveMinimalSuggestion = true;

        invalidate();
        requestLayout();
    }// End of setSuggestions()

    /**
     * Set the board width that we can layout the given suggestion words if any.
     * If a word is too long, it is shortened with "..." in the middle.
     */
    private void tweakWidth() {
        // Fits candidates in order. Each may use half of mMaxWidth, except the second, which may
        // use whatever the first left. Fitting stops at the first one that overflows or once less
        // than MIN_WIDTH is left. With 440 available, a first candidate 220 wide leaves 220 for
        // the second.
        if (mSuggestions == null)
            return;
        CandidateMetaData tmpMetaData;
        mAccumWidth = 0;
        mVisibleCount = 0;
        
        /**
         * First pass: check to see we need to shrink the string to fit smaller
         * space if possible 
         */
        boolean textCompressed=false;
        int width;
        int maxWidth;
        for (int i = 0; i < mSuggestions.size(); i++) {
            tmpMetaData = (CandidateMetaData) mSuggestions.get(i);

            if (i != 1) { // limit to half of the max width
                maxWidth = mMaxWidth / 2;
            } else { // will use the rest space to show the second suggestion
                maxWidth = mMaxWidth - mAccumWidth;
            }
            textCompressed = tmpMetaData.isTextCompressed(maxWidth);
            width = tmpMetaData.areaWidth;

            if (mAccumWidth + width > mMaxWidth) {
                break; // force to remove those elements will out of limited
                       // width
            }
            if (textCompressed) {
                tmpMetaData.visible = true;
                mVisibleCount++;
                mAccumWidth += width;
            } else{
                tmpMetaData.visible = true;
                mVisibleCount++;
                mAccumWidth += tmpMetaData.areaWidth;                
            }
            
            // Stops before a candidate that could not get even a minimum cell.
            if ((mMaxWidth - mAccumWidth) < MIN_WIDTH) {
                break; // break if the rest space is not enough to show a
                // candidate
            }
        }

        /**
         * Second pass, spread the remaining space over the visible candidates.
         */
        if ((mMaxWidth - mAccumWidth) < (MIN_WIDTH >> 1)) {
            // Spreads a small leftover evenly, dividing what remains by the cells still to widen.
            // With 31 pixels and 3 cells the steps are 10, then 21 / 2 = 10, then 11, so no pixels
            // are lost to integer division.
            for (int i = 0; i < mVisibleCount; i++) {
                int avgWidth = (mMaxWidth - mAccumWidth) / (mVisibleCount - i);
                mSuggestions.get(i).areaWidth += avgWidth;
                mAccumWidth += avgWidth;
            }
        }
        mAccumWidth = mAccumWidth + mPaddingLeft + mPaddingRight;
        // The visible count is shared with the input method as its selection limit.
        mHTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit = mVisibleCount;
    }

    /**
     * On release of the center key, commits whatever holds the selection: the button opens the
     * dropdown or sends its key event, and a candidate sends its index ORed into the event code.
     */
    public boolean onDpadKeyEventUp(final int keyCode) {
        boolean bRet = false;
	    switch (keyCode)
	    {
		    case KeyEvent.KEYCODE_DPAD_CENTER:
		        setPressed(false);
		        if (mSelectionAtButton)
		        {
                    if (mShowDropdown) {
                        mService.mHTCIMMView.handleWCLDropDown();
                    } else {
                        mService.sendInternalKeyEvent(118161408);
                    }
		        }else {
		            if (mSelectedString != null) {
		                mService.sendInternalKeyEvent(0x70b0000|mSelectedIndex);
		            }
		        }
				invalidate();
				bRet = true;
				break;
       }//end of switch()
	    return bRet;
    }

    public boolean onDpadKeyEventDown(final int keyCode) {
    	boolean bRet = false;
	    switch (keyCode)
	    {
		    // Left from the button returns the selection to the candidates without moving the
		    // index; otherwise the index moves back one and is reported to the service.
		    case KeyEvent.KEYCODE_DPAD_LEFT:
		    	bRet = true;
		        if (mSelectionAtButton) {
		            mButtonStateSet = EMPTY_STATE_SET;
		            mSelectionAtButton = false;
		            invalidate();
		        } else {
			        if (mSelectedIndex > 0 && mSuggestions.size() >= mSelectedIndex) {
			            mSelectedIndex--;
			            mSelectedString = mSuggestions.get(mSelectedIndex).candidateStr;
			            mService.sendInternalKeyEvent(0x7120000|mSelectedIndex);
			            invalidate();	        	
			        }
		        }
		        break;
		    // Right advances through the visible candidates, then moves onto the button unless its
		    // state set has length two.
		    case KeyEvent.KEYCODE_DPAD_RIGHT:
		    	bRet = true;
		        if (mSelectedIndex < mVisibleCount-1) {
		            mSelectedIndex++;
                    mSelectedString = (mSuggestions.get(mSelectedIndex)).candidateStr;
		            mService.sendInternalKeyEvent(0x7120000|mSelectedIndex);
		            invalidate();
		        } else if (mSelectedIndex == mVisibleCount-1 && mButtonStateSet.length!=2) {
		            mButtonStateSet=SELECTED_STATE_SET;
		            mSelectionAtButton = true;
		            invalidate();
		        }
		        break;
		    // Press only puts mTouchX inside the target (one pixel before the button's right edge,
		    // or one pixel into the candidate) and marks the view pressed; the commit happens in
		    // onDpadKeyEventUp.
		    case KeyEvent.KEYCODE_DPAD_CENTER:
		    	bRet = true;
		        if (mSelectionAtButton) {
		            mTouchX = mTotalWidth - 1;
		            setPressed(true);
		            
		            invalidate();
		        } else {
		            if (mSelectedIndex >= 0 && mWordX.length > mSelectedIndex) {
		                mTouchX = mWordX[mSelectedIndex] + 1;
		                setPressed(true);
		                invalidate();
		            }
		        }
		        break;
	    }//end of switch()
	    return bRet;
    }
    
    /** Scroll to the previous page. */
    public void scrollPrev() {
        // Finds the first candidate that straddles the left edge and scrolls so its right edge
        // meets the view's right edge. A cell at 300 and 100 wide in a 320-wide view gives 80; a
        // negative result clamps to 0. With no straddling cell, the first candidate is used.
        final int count = mSuggestions.size();
        int firstItem = 0;
        for (int i = 0; i < count; i++) {
            if (mWordX[i] < mScrollX && mWordX[i] + mWordWidth[i] >= mScrollX - 1) {
                firstItem = i;
                break;
            }
        }
        int leftEdge = mWordX[firstItem] + mWordWidth[firstItem] - getWidth();
        if (leftEdge < 0) {
                leftEdge = 0;
        }
        updateScrollPosition(leftEdge);
    }

    /** Scroll to the next page. */
    public void scrollNext() {
        // The candidate straddling the right edge becomes the new left edge, limited so the
        // content end stays in view; with none, the position is unchanged.
        final int count = mSuggestions.size();
        int target = mScrollX;
        final int rightEdge = mScrollX + getWidth();
        for (int i = 0; i < count; i++) {
            if (mWordX[i] <= rightEdge && mWordX[i] + mWordWidth[i] >= rightEdge) {
                target = Math.min(mWordX[i], mTotalWidth - getWidth());
                break;
            }
        }
        updateScrollPosition(target);
    }
    
    /**
     * Does nothing when already there. Setting mScrolled blocks touch selection in draw until the
     * next ACTION_DOWN.
     */
    private void updateScrollPosition(int target) {
        if (target != mScrollX) {
            mTargetScrollX = target;
            requestLayout();
            invalidate();
            mScrolled = true;
        }
    }

    /**
     * The width and position tables are zeroed, so the next draw fills mWordWidth again.
     */
    public void clear() {
        // Don't call mSuggestions.clear(), because it's a static empty list
        mSuggestions = EMPTY_LIST;
        mTouchX = OUT_OF_BOUNDS;
        mSelectedString = null;
        mSelectedIndex = -1;
        mSelectionAtButton = false;
        invalidate();
        Arrays.fill(mWordWidth, 0);
        Arrays.fill(mWordX, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        // Touches are swallowed entirely while the tutorial flag is set.
        if (HTCIMMData.mTutorialing) {
            return true;
        }

        // When the gesture detector reports the event handled, the rest of this method is skipped.
        if (mGestureDetector.onTouchEvent(me)) {
            return true;
        }
        
        final int action = me.getAction();
        final int stX = (int) me.getX();
        final int stY = (int) me.getY();
        mTouchX = stX;

        switch (action) {
            // A new touch clears the scroll, button and drag flags and the selection, and records
            // the y used for drag deltas.
            case MotionEvent.ACTION_DOWN:
                mScrolled = false;
                mPressedAtButton = false;
                mIsBeingDragged = false;
                mSelectedIndex = OUT_OF_BOUNDS; // reset selection
                setPressed(true);
                downY = (int) me.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // While dragging, the vertical distance from the touch-down point is passed to the
                // view.
                if (mIsBeingDragged) {                    
                    int deltaY = stY - this.downY;
                    mHTCIMMView.updateWCLWin(deltaY);
                } else {
                    // Dragging status is triggered by onLongPress(), just redraw here
                    invalidate();
                }
                break;
            // Release commits the button or the candidate found by the latest draw, unless the
            // gesture scrolled or dragged; selection and highlight are cleared in every case.
            case MotionEvent.ACTION_UP:
                setPressed(false);
                /*
                 * Input a candidate to IME only when does following conditions
                 * are satisfied: 0. There is no scroll being done 1. It doesn't
                 * undergo a drag and drop operation
                 */
                if (!mScrolled && !mIsBeingDragged) {
                    if (mPressedAtButton) {
                        if (mShowDropdown) {
                            // This compares array references, so it matches only when the drawable
                            // holds that exact state-set array; the selection is then synced to
                            // the shared index and the method stops early.
                            if (mDropdownButton.getState() == PRESSED_SELECTED_STATE_SET) {
                                /**
                                 * WCL expander handling, sync the WCL window location
                                 * with candidate.
                                 */
                                mSelectedIndex = mHTCIMMData.mWCLIdx;
                                invalidate();
                                break;
                            } else {
                                mService.mHTCIMMView.handleWCLDropDown();
                            }
                        } else {
                            mService.sendInternalKeyEvent(118161408);
                        }
                    } else if (mSelectedString != null
                            && mCurrentTouchWordIndex != OUT_OF_BOUNDS) {
                        // Uses the index hit-tested in the latest draw, ORed into the event code.
                        mService.sendInternalKeyEvent(0x70b0000
                                | mCurrentTouchWordIndex);
                    }
                } 
                mSelectedString = null;
                mSelectedIndex = OUT_OF_BOUNDS;
                removeHighlight();

                /**
                 * For WCL drag and drop, always clear it regardless if it is
                 * scrolled or not (Use a status flag instead).
                 */
                clearDragStatus();
                requestLayout(); 
                break;
        }

        return true;
    }

    /**
     * Restores the selection to the shared index and reports it to the service, then drops the
     * drag snapshot.
     */
    private void clearDragStatus() {
        mIsBeingDragged = false;
        mSelectedIndex = mHTCIMMData.mWCLIdx;
        mService.sendInternalKeyEvent(0x7120000
                | mSelectedIndex);
        invalidate();
        mWCLBitmap = null;
    }
    
    /**
     * Vibrates, then enters drag mode with a snapshot of the current drawing cache, which draw
     * paints enlarged until the drag ends.
     */
    private void setDragStatus(){
        SIPUtils.playVibrationNC(mVibrator, mVibratorPattern);
        mIsBeingDragged = true;
        mIsDragged = true;
        mWCLBitmap = new BitmapDrawable(getDrawingCache());
    }
    
    /**
     * mIsDragged stays set after the touch ends and is cleared only by clearDragged, unlike
     * mIsBeingDragged.
     */
    public boolean isDragged(){
        return mIsDragged;
    }
    public void clearDragged(){
        mIsDragged = false;
        mIsBeingDragged = false;
        mWCLBitmap = null;
    }
    /**
     * draw(null) runs layout and hit testing without painting, which updates the selected string
     * and index for the given x.
     */
    public void takeSuggestionAt(float x) {
        mTouchX = (int) x;
        draw(null);
        if (mSelectedString != null) {
        }
        invalidate();
    }
    
    /**
     * Sets the highlighted index directly; draw uses it on the next pass.
     */
    public void setSelection(int pos) {
        mSelectedIndex = pos;
        invalidate();
    }

    private void showPreview(int index, String altCandidate) {
    }
    
    /**
     * Moving the touch point out of bounds stops draw from matching any candidate.
     */
    private void removeHighlight() {
        mTouchX = OUT_OF_BOUNDS;
        invalidate();
    }

    /**
     * Counts every parsed candidate, including those tweakWidth left hidden.
     */
    public int getCandidateCount() {
        return mSuggestions != null ? mSuggestions.size() : 0;
    }
    
    /**
     * Acts only when mPortPrimarySIP is 2 and there are two or more candidates. It splits maxWidth
     * between the first two in proportion to their widths: 300 and 200 with 400 available give 240
     * and 160, applied as text scaling.
     */
    private boolean precheckWidth(int maxWidth) {
        if (mHTCIMMData.mPortPrimarySIP != 2) {
            return false;
        }
        if (mSuggestions.size() > 1) {
            final float oldWidth0 = mSuggestions.get(0).areaWidth;
            final float oldWidth1 = mSuggestions.get(1).areaWidth;
            if (oldWidth0 + oldWidth1 > maxWidth) {
                final float sum = oldWidth0 + oldWidth1;
                final int newWidth0 = (int) (maxWidth * (oldWidth0 / sum));
                final int newWidth1 = (int) (maxWidth - newWidth0);
                mSuggestions.get(0).setScaleX(newWidth0);
                mSuggestions.get(1).setScaleX(newWidth1);

                return true;
            }
        }
        return false;
    }
}
