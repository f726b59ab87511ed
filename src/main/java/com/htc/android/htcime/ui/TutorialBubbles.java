package com.htc.android.htcime.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.PortQwertySIPViewTutorial;

/**
 * The bubbles and the touch zone of the keyboard tutorial. allocatBubbles builds every bubble
 * the scenarios show, anchored to the tutorial keyboard; the result and the more-regional-
 * correction bubbles are built by the keyboard itself. Widths are the tu_* integers (their _zh
 * forms for Chinese), texts the tu_* strings.
 */
public class TutorialBubbles {

	private HTCIMEService mHTCIMM;
	private boolean mAllocated = false;

	// Regional correction
	public Bubble bubbleStart;
	public Bubble bubbleTyped;
	public Bubble bubbleSuggest;
	public Bubble bubbleSpace;
	public Bubble bubbleResult;

	// Long press
	public Bubble mLPBubbleStart;
	public Bubble mLPBubbleClose;
	public Bubble mLPBubbleF;
	public Bubble mLPBubbleFHint;
	public Bubble mLPBubbleTry;
	public Bubble mLPBubbleSYM;
	public BubbleAni mLPBubbleHint;
	public BubbleAni mLPBubbleSYMHint;

	// More regional correction
	public Bubble mMRCInputHint;
	public Bubble mMRCCorrect;

	public TouchZone mTutorialTouchZone;

	public TutorialBubbles(HTCIMEService htcIMM) {
		mHTCIMM = htcIMM;
	}

	/**
	 * Builds the bubbles on view. rcString is the word the regional correction scenario types;
	 * its start bubble names it.
	 */
	public void allocatBubbles(Context context, boolean isZH, PortQwertySIPViewTutorial view, String rcString) {
		destroyBubbles();
		Resources res = context.getResources();

		bubbleStart = keyBubble(context, view, rcString.charAt(0),
				res.getInteger(isZH ? R.integer.tu_rc_start_zh : R.integer.tu_rc_start),
				res.getString(R.string.tu_rc_start, rcString.trim().toUpperCase()));
		bubbleTyped = new Bubble(context, view, R.drawable.dialog_bubble_left, 0, 0,
				res.getInteger(isZH ? R.integer.tu_rc_typed_zh : R.integer.tu_rc_typed), 0,
				res.getString(R.string.tu_rc_typed), false, true);
		bubbleSuggest = new Bubble(context, view, R.drawable.dialog_bubble_mid, 0, 0,
				res.getInteger(isZH ? R.integer.tu_rc_suggest_zh : R.integer.tu_rc_suggest), 0,
				res.getString(R.string.tu_rc_suggest), false, true);
		bubbleSpace = keyBubble(context, view, ' ',
				res.getInteger(isZH ? R.integer.tu_rc_space_zh : R.integer.tu_rc_space),
				res.getString(R.string.tu_rc_space));

		mLPBubbleStart = keyBubble(context, view, 'a',
				res.getInteger(isZH ? R.integer.tu_lp_start_zh : R.integer.tu_lp_start),
				res.getString(R.string.tu_lp_start));
		mLPBubbleClose = keyBubble(context, view, -4,
				res.getInteger(isZH ? R.integer.tu_lp_close_zh : R.integer.tu_lp_close),
				res.getString(R.string.tu_lp_close));
		mLPBubbleTry = new Bubble(context, view, R.drawable.dialog_bubble_no, 0, 0,
				res.getInteger(isZH ? R.integer.tu_lp_try_zh : R.integer.tu_lp_try), 0,
				res.getString(R.string.tu_lp_try), false, true);
		mLPBubbleHint = new BubbleAni(context, view, R.drawable.dialog_bubble_no, 0, 0,
				res.getInteger(isZH ? R.integer.tu_lp_hint_zh : R.integer.tu_lp_hint), 0,
				res.getString(R.string.tu_lp_hint), false, true, false);
		mLPBubbleF = keyBubble(context, view, 'f',
				res.getInteger(isZH ? R.integer.tu_lp_f_zh : R.integer.tu_lp_f),
				res.getString(R.string.tu_lp_f));
		// Shown at an offset from the f key (past its accent window): centred on the key, no arrow.
		mLPBubbleFHint = new Bubble(context, view, R.drawable.dialog_bubble_no, 0, 0,
				res.getInteger(isZH ? R.integer.tu_lp_fhint_zh : R.integer.tu_lp_fhint), 0,
				res.getString(R.string.tu_lp_fhint), false, true, false, 1);
		mLPBubbleSYM = keyBubble(context, view, -2,
				res.getInteger(isZH ? R.integer.tu_lp_sym_zh : R.integer.tu_lp_sym),
				res.getString(R.string.tu_lp_sym));
		mLPBubbleSYMHint = new BubbleAni(context, view, R.drawable.dialog_bubble_no, 0, 0,
				res.getInteger(isZH ? R.integer.tu_lp_symhint_zh : R.integer.tu_lp_symhint), 0,
				res.getString(R.string.tu_lp_symhint), false, true, false);

		mTutorialTouchZone = new TouchZone(mHTCIMM, view);
		mAllocated = true;
	}

	/**
	 * A bubble shown above the key with the given code, its arrow at the left, middle or right
	 * after where the key sits on the keyboard (middle when the key is not on it).
	 */
	private Bubble keyBubble(Context context, PortQwertySIPViewTutorial view, int code, int width, String text) {
		int arrowPos = 1;
		Keyboard keyboard = view.getKeyboard();
		Keyboard.Key key = (keyboard != null) ? keyboard.getKey(code) : null;
		if (key != null && key.pos != null && keyboard.getMinWidth() > 0) {
			// thirds of the keyboard width: 0 left, 1 middle, 2 right
			arrowPos = Math.min(2, key.pos.centerX() * 3 / keyboard.getMinWidth());
		}
		int background = (arrowPos == 0) ? R.drawable.dialog_bubble_downleft
				: (arrowPos == 2) ? R.drawable.dialog_bubble_downright : R.drawable.dialog_bubble_downmid;
		return new Bubble(context, view, background, 0, 0, width, 0, text, false, true, true, arrowPos);
	}

	public boolean isAllocated() {
		return mAllocated;
	}

	/**
	 * Hides and drops every bubble and the touch zone.
	 */
	public void destroyBubbles() {
		Bubble[] bubbles = { bubbleStart, bubbleTyped, bubbleSuggest, bubbleSpace, bubbleResult,
				mLPBubbleStart, mLPBubbleClose, mLPBubbleF, mLPBubbleFHint, mLPBubbleTry,
				mLPBubbleSYM, mMRCInputHint, mMRCCorrect };
		for (Bubble b : bubbles) {
			if (b != null)
				b.hide();
		}
		if (mLPBubbleHint != null)
			mLPBubbleHint.hide();
		if (mLPBubbleSYMHint != null)
			mLPBubbleSYMHint.hide();
		if (mTutorialTouchZone != null)
			mTutorialTouchZone.dismiss();

		bubbleStart = bubbleTyped = bubbleSuggest = bubbleSpace = bubbleResult = null;
		mLPBubbleStart = mLPBubbleClose = mLPBubbleF = mLPBubbleFHint = mLPBubbleTry = null;
		mLPBubbleSYM = mMRCInputHint = mMRCCorrect = null;
		mLPBubbleHint = mLPBubbleSYMHint = null;
		mTutorialTouchZone = null;
		mAllocated = false;
	}

	/**
	 * The mark over the key the tutorial waits for: a rounded rectangle of the given size, or,
	 * given no size, a ring whose inside is the tu_touchzone_radius a tap must land in. Its
	 * colours fade from the tutorial_press colours to their _to forms. It takes no touches, so
	 * the key under it gets them.
	 */
	public static class TouchZone {
		private View mAnchor;
		private PopupWindow mWindow;
		private View mZone;
		private int mX, mY, mWidth, mHeight;
		private boolean mRound;

		TouchZone(Context context, View anchor) {
			mAnchor = anchor;
			View content = LayoutInflater.from(context).inflate(R.layout.touch_zone, null);
			mZone = content.findViewById(R.id.turtorial_touch_zone);
			mWindow = new PopupWindow(context);
			mWindow.setBackgroundDrawable(null);
			mWindow.setContentView(content);
			mWindow.setFocusable(false);
			mWindow.setTouchable(false);
			mWindow.setOutsideTouchable(false);
			mWindow.setClippingEnabled(false);
		}

		/**
		 * Centres the zone on (x, y) of the keyboard; a width or height of 0 gives the ring.
		 */
		public void setCenterLocation(int x, int y, int width, int height) {
			Resources res = mAnchor.getResources();
			mRound = (width == 0 || height == 0);
			if (mRound) {
				width = height = 2 * res.getInteger(R.integer.tu_touchzone_outer_radius);
			}
			mWidth = width;
			mHeight = height;
			mX = x - width / 2;
			mY = y - height / 2;
		}

		private Drawable zoneDrawable(Resources res, int innerColor, int borderColor) {
			GradientDrawable d = new GradientDrawable();
			d.setColor(innerColor);
			int border = res.getInteger(R.integer.tu_touchzone_outer_radius)
					- res.getInteger(R.integer.tu_touchzone_radius);
			d.setStroke(Math.max(border, 1), borderColor);
			if (mRound) {
				d.setShape(GradientDrawable.OVAL);
			} else {
				d.setCornerRadius(res.getInteger(R.integer.tu_touchzone_round));
			}
			return d;
		}

		public void show() {
			if (mAnchor.getVisibility() != View.VISIBLE || mAnchor.getWindowVisibility() != View.VISIBLE)
				return;
			Resources res = mAnchor.getResources();
			TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
					zoneDrawable(res, res.getColor(R.color.tutorial_press_inner),
							res.getColor(R.color.tutorial_press_border)),
					zoneDrawable(res, res.getColor(R.color.tutorial_press_inner_to),
							res.getColor(R.color.tutorial_press_border_to)) });
			mZone.setBackgroundDrawable(fade);

			int[] loc = new int[2];
			mAnchor.getLocationInWindow(loc);
			if (mWindow.isShowing()) {
				mWindow.update(loc[0] + mX, loc[1] + mY, mWidth, mHeight);
			} else {
				mWindow.setWidth(mWidth);
				mWindow.setHeight(mHeight);
				mWindow.showAtLocation(mAnchor, 0, loc[0] + mX, loc[1] + mY);
			}
			fade.startTransition(res.getInteger(android.R.integer.config_mediumAnimTime));
		}

		public boolean isShown() {
			return mWindow.isShowing();
		}

		public void dismiss() {
			if (mWindow.isShowing())
				mWindow.dismiss();
		}
	}
}
