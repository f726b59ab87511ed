package com.htc.android.htcime.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One candidate of the list as drawn in the area (width x height) the list gives it.
 */
public abstract class DrawingObject {
	protected Paint mPaint;
	protected String mCandStr;
	protected int mCandidateAreaWidth = 0;
	protected int mCandidateAreaHeight = 0;

	protected DrawingObject(Paint paint, String candStr) {
		mPaint = paint;
		mCandStr = candStr;
	}

	/** Width of what is drawn, without the area's padding. */
	public abstract float getWidth();

	/**
	 * Shrinks what is drawn by overPx pixels; headLength is how many leading characters a
	 * shortened text keeps before its "...".
	 */
	public abstract void dealOverSize(int overPx, int headLength);

	/** Draws in the area whose left edge is x and whose (padded) top is top. */
	public abstract void draw(Canvas canvas, int x, int top);

	public String getCandStr() {
		return mCandStr;
	}

	public int getCandidateAreaWidth() {
		return mCandidateAreaWidth;
	}

	public void setCandidateAreaWidth(int width) {
		mCandidateAreaWidth = width;
	}

	public void setCandidateAreaHeight(int height) {
		mCandidateAreaHeight = height;
	}

	/** Vertical centre of the area, whose top arrives padded by the list's bubble padding. */
	protected float getAreaCenterY(int top) {
		return top - SimpleWCL.BUBBLE_HORIZONTAL_PADDING + mCandidateAreaHeight / 2f;
	}
}
