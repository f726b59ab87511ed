package com.htc.android.htcime.ezsip.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group whose children may be larger than itself along its scroll orientation (0
 * vertical, 1 horizontal). It is moved by scrollTo/scrollBy only, to any offset (negative or past
 * the end too), and tells its listener of every change of the offset.
 */
public class GeneralScrollView extends ViewGroup {

	public interface onScrollChangedListener {
		void onScrollChanged(int x, int y, int oldX, int oldY);
	}

	private static final int VERTICAL = 0;
	private static final int HORIZONTAL = 1;

	private int mScrollOrientation = VERTICAL;
	private onScrollChangedListener mScrollChangedListener = null;

	public GeneralScrollView(Context context) {
		this(context, null);
	}

	public GeneralScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollOrientation(int orientation) {
		if (mScrollOrientation != orientation) {
			mScrollOrientation = orientation;
			requestLayout();
		}
	}

	public void setOnScrollChangedListener(onScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChangedListener != null)
			mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Along the scroll orientation a child keeps its own size (at least this view's); across it,
	 * the child is held to this view's size.
	 */
	private int childSpec(int size, int childDimension, boolean scrollAxis) {
		if (childDimension >= 0 && (scrollAxis || childDimension < size))
			return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		int childrenWidth = 0, childrenHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			child.measure(childSpec(innerWidth, lp.width, mScrollOrientation == HORIZONTAL),
					childSpec(innerHeight, lp.height, mScrollOrientation == VERTICAL));
			childrenWidth = Math.max(childrenWidth, child.getMeasuredWidth());
			childrenHeight = Math.max(childrenHeight, child.getMeasuredHeight());
		}
		// A size the parent leaves open (wrap_content) wraps the children, as far as it allows.
		setMeasuredDimension(resolveSize(childrenWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(childrenHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
