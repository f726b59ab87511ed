/*
 * A TextView that shortens text wider than a set limit by keeping a fixed number of leading
 * characters, inserting "..." and dropping characters from the start of the rest.
 * setWidthConstrain and setHeadPartLength must be called before setText to affect it; with the
 * default limit of Integer.MAX_VALUE nothing is shortened. getText still returns the full text
 * that was passed in.
 */
package com.htc.android.htcime.ezsip.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CompressedTextView extends TextView {
	private static final boolean localLOGV = false;
	
	// for measuring
    private boolean textCompressed = false;
	private String mWord;
	private CharSequence mInputWord;
	private int mMaximunWidth = Integer.MAX_VALUE;
	
	// for compute the char length can be cut
	private int mHeadPartLength = 3;
	private int mCutCharCount;
	private String mHeadPart;
	private String mTailPart;
	private static final String DOTS = "...";
	private static final int DOTS_LENGTH = DOTS.length();

    public CompressedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompressedTextView(Context context) {
        super(context);
    }  
    
    /**
     * Sets the measured width to the text width plus horizontal padding, at least the suggested
     * minimum, and keeps the current measured height; setText uses it to test each candidate.
     */
    public void measure() {
		Paint paint = getPaint();
		int mMeasuredWidth = (int) paint.measureText(mWord)+ mPaddingLeft + mPaddingRight;
		mMeasuredWidth = getSuggestedMinimumWidth() > mMeasuredWidth ? getSuggestedMinimumWidth() : mMeasuredWidth;
		setMeasuredDimension(mMeasuredWidth, getMeasuredHeight());
	}
    
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		textCompressed = false;
		mWord = text.toString();
		mInputWord = text;
		measure();

		// Text no longer than the head part is never shortened, even when it is too wide.
		if (mMaximunWidth < getMeasuredWidth() && mWord.length() > mHeadPartLength) {
			textCompressed = true;
				mHeadPart = mWord.substring(0, mHeadPartLength);
				mTailPart = mWord.substring(mHeadPartLength);
				mHeadPart += DOTS; 
				mWord = mHeadPart + mTailPart;
				this.measure();

				while(mMaximunWidth < getMeasuredWidth() && mTailPart.length() > 0)
				{
					int mWordLength = mWord.length();
					int mWordWidth = getMeasuredWidth();
					// Estimates how many characters to drop from the excess width, assuming even
					// character widths, with at least one and no more than the tail holds; e.g.
					// width 200, limit 150 and 20 characters drop 50 * 20 / 200 = 5.
					mCutCharCount = Math.min(Math.max((mWordWidth-mMaximunWidth)*mWordLength/mWordWidth,1), mTailPart.length()); 
					mTailPart = mWord.substring(mHeadPartLength
							+DOTS_LENGTH+mCutCharCount);
					mWord = mHeadPart + mTailPart;
					this.measure();
				}
				// Counted this way, mHeadPartLength + DOTS_LENGTH + mCutCharCount is where the
				// kept tail starts in the original text; e.g. 20 characters, head 3 and tail 10
				// give mWord 16, count 4, start 10.
				mCutCharCount = text.length() - mWord.length();

				// The estimate can cut too much, so characters are restored from the original one
				// at a time while the width stays below the limit.
				while(mMaximunWidth > getMeasuredWidth())
				{
					mCutCharCount--;
					mTailPart = mInputWord.toString()
							.substring(mHeadPartLength+DOTS_LENGTH+mCutCharCount);
					mWord = mHeadPart + mTailPart;
					this.measure();
				}
				// If the loop above overshoots by one char, one is removed again to fit the limit.
				if (mMaximunWidth < getMeasuredWidth() && mTailPart.length() > 0) {
					mCutCharCount++;
					mTailPart = mInputWord.toString()
							.substring(mHeadPartLength+DOTS_LENGTH+mCutCharCount);
					mWord = mHeadPart + mTailPart;
					this.measure();
				}
			}
		if (textCompressed)
			super.setText(mWord, type);
		else
			super.setText(mInputWord, type);
	}
	
	public void setWidthConstrain(int width) {
		mMaximunWidth = width;

	}

	public void setHeadPartLength(int length) {
		mHeadPartLength = length;

	}

	public boolean isTextCompressed() {
		return textCompressed;
	}

	@Override
	public CharSequence getText() {
		return mInputWord;
	}
}
