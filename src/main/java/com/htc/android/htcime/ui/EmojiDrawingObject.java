package com.htc.android.htcime.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A candidate drawn as its picture, centred in its area and no taller than the area.
 */
public class EmojiDrawingObject extends DrawingObject {
	private Drawable mDrawable;
	private int mDrawWidth = 0;
	private int mDrawHeight = 0;

	public EmojiDrawingObject(Paint paint, Drawable drawable, String candStr) {
		super(paint, candStr);
		mDrawable = drawable;
		if (drawable != null) {
			mDrawWidth = Math.max(drawable.getIntrinsicWidth(), 0);
			mDrawHeight = Math.max(drawable.getIntrinsicHeight(), 0);
		}
	}

	@Override
	public float getWidth() {
		return mDrawWidth;
	}

	@Override
	public void setCandidateAreaHeight(int height) {
		super.setCandidateAreaHeight(height);
		int maxHeight = height - 2 * SimpleWCL.BUBBLE_HORIZONTAL_PADDING;
		if (mDrawHeight > maxHeight && maxHeight > 0) {
			mDrawWidth = mDrawWidth * maxHeight / mDrawHeight;
			mDrawHeight = maxHeight;
		}
	}

	/** Scales the picture down by overPx pixels of width; a picture has no text to cut. */
	@Override
	public void dealOverSize(int overPx, int headLength) {
		if (overPx <= 0 || mDrawWidth <= 0)
			return;
		int width = Math.max(mDrawWidth - overPx, 0);
		mDrawHeight = mDrawHeight * width / mDrawWidth;
		mDrawWidth = width;
	}

	@Override
	public void draw(Canvas canvas, int x, int top) {
		if (mDrawable == null)
			return;
		int left = x + (mCandidateAreaWidth - mDrawWidth) / 2;
		int drawTop = (int) (getAreaCenterY(top) - mDrawHeight / 2f);
		mDrawable.setBounds(left, drawTop, left + mDrawWidth, drawTop + mDrawHeight);
		mDrawable.draw(canvas);
	}
}
