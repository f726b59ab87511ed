package com.htc.android.htcime.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A text candidate, centred in its area with the list's paint (whose colour the list sets). The
 * engine marks a completed tail "<...>"; it is drawn without the marks.
 */
public class StringDrawingObject extends DrawingObject {
	private static final String DOTS = "...";
	private String mText;

	public StringDrawingObject(Paint paint, String text, String candStr) {
		super(paint, candStr);
		int start = text.indexOf('<'), end = text.indexOf('>');
		mText = (start != -1 && start < end) ? text.substring(0, start) + text.substring(start + 1, end) : text;
	}

	@Override
	public float getWidth() {
		return mPaint.measureText(mText);
	}

	/**
	 * Keeps headLength characters, then "...", then as much of the end of the text as fits in
	 * the width less overPx.
	 */
	@Override
	public void dealOverSize(int overPx, int headLength) {
		float limit = getWidth() - overPx;
		if (overPx <= 0 || headLength >= mText.length())
			return;
		String head = mText.substring(0, headLength) + DOTS;
		int tailStart = headLength;
		String word = head + mText.substring(tailStart);
		while (tailStart < mText.length() && mPaint.measureText(word) > limit) {
			tailStart++;
			word = head + mText.substring(tailStart);
		}
		mText = word;
	}

	@Override
	public void draw(Canvas canvas, int x, int top) {
		float textX = x + (mCandidateAreaWidth - getWidth()) / 2f;
		float baseline = getAreaCenterY(top) + (mPaint.getTextSize() / 2f) - mPaint.descent();
		canvas.drawText(mText, textX, baseline, mPaint);
	}
}
