/*
 * Shows a popup bubble of text with an image strip below it that can slide sideways. The
 * constructor inflates a layout holding the text view and the image view and wraps it in a
 * non-focusable PopupWindow. Each show runs chooseSize, which sizes the popup to the text plus a
 * fixed 21 px and stores that total in height. It then applies the same gravity and on-screen
 * clamping as Bubble, but with no arrow shift and no DT lift. The four-argument show also slides
 * the image strip horizontally.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;

import melbelio.ime.Static;

public class BubbleAni{
	
	Context mContext;
	Drawable bubbleBackground;
	TextView textView;
	Animation animation = null;
	View aniV = null;
	String text;
	View inputView;
	int x;
	int y;
	int width;
	int gravity;
	int height = 0;
	boolean arrowDown = false;
	boolean dismissOnTouch;
	boolean dismissOnClose;
	protected PopupWindow window;
	
	int mHeight = 0;
	LinearLayout mLLYN = null;
	protected Button ButtonPositive;
	protected Button ButtonNegative;
	
	final boolean DEBUG = false;

	/**
	 * The bubble drawable is set on the text view, while the surrounding layout is left without a
	 * background.
	 */
	public BubbleAni(Context context, View inputView,int backgroundResource,int bx, int by, int bw, int gravity, String text, boolean dismissOnTouch, boolean dismissOnClose, boolean calH) {
		Resources res = context.getResources();
		
		bubbleBackground = res.getDrawable(backgroundResource);
		
		float scale = res.getDisplayMetrics().density;
		
		this.x = bx;
		this.y = by;
		this.width = (int) (bw * scale);
		this.arrowDown = calH;
		this.gravity = gravity;
		this.text = text;
		this.dismissOnTouch = dismissOnTouch;
		this.dismissOnClose = dismissOnClose;
		this.inputView = inputView;
		window = new PopupWindow(context);
		window.setBackgroundDrawable(null);
		window.setAnimationStyle(android.R.style.Animation_Toast);
		
        mLLYN = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bubble_text_ani, null);
        //linearlayout
        mLLYN.setBackgroundDrawable(null);
        //textview
        textView = (TextView) mLLYN.findViewById(R.id.tu_text);
		textView.setBackgroundResource(backgroundResource);
		textView.setText(text);
		textView.setTextSize(context.getResources().getInteger(R.integer.tu_font_size));
		
		aniV = (View) mLLYN.findViewById(R.id.btm_img);
		aniV.setBackgroundResource(R.drawable.dialog_btm);

		
		window.setContentView(mLLYN);
		
		window.setFocusable(false);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		window.setClippingEnabled(false);
		
		
	}

	/**
	 * Unlike Bubble, there is no fallback margin when padding is zero: maxWidth is simply width
	 * minus padding.
	 */
	private void chooseSize(PopupWindow pop, View parentView, CharSequence text, TextView tv) {
		int paddingLR = tv.getPaddingLeft() + tv.getPaddingRight();
		int paddingTB = tv.getPaddingTop() + tv.getPaddingBottom();
		int maxWidth = width - paddingLR;
		StaticLayout l = new StaticLayout(text, tv.getPaint(), maxWidth,
		                Layout.Alignment.ALIGN_NORMAL, (float) 1.0, (float) 0.0, true);


		float max = 0.0f;
		for (int i = 0; i < l.getLineCount(); i++) {
			max = Math.max(max, l.getLineWidth(i));
		}

		//calculate height		
		this.height = l.getHeight() + paddingTB;
		
		textView.setWidth(this.width);
		
		pop.setWidth(this.width);
		// fixed extra height below the text
		pop.setHeight(this.height + 21);
		// height now includes the 21 px strip, so the arrowDown lift in show covers it. Example:
		// 60 px of text plus 20 padding gives 80, and height becomes 101. It is recomputed from
		// the layout on each call, so the 21 does not add up across shows.
		this.height = this.height + 21;

	}

	/**
	 * Computes ux = offx + x, clamped to the range 0 to mDisplayWidth - width. y is this.y + offy,
	 * minus height when arrowDown is set.
	 */
	public void show(int offx,int offy) {
		
        offy = Static.fixTutoOffset(offy);
        
		chooseSize(window, inputView, text, textView);
		
		if (inputView.getVisibility() == View.VISIBLE) {
			int windowVisibility = inputView.getWindowVisibility();
			try{
			if( windowVisibility == View.VISIBLE )
			{
				
				if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
					offy -= window.getHeight();
				if ((gravity & Gravity.RIGHT) == Gravity.RIGHT)
					offx -= window.getWidth();
				
				
				int ux = offx + this.x;
				
				// keep the bubble inside the display
				if(ux < 0)
				{
					ux = 0;
				}
				else if( ux + this.width > HTCIMMData.mDisplayWidth)
				{
					ux = HTCIMMData.mDisplayWidth - this.width;
				}
				window.showAtLocation(inputView, 0,
								  ux,
	                              this.y - (arrowDown ? this.height : 0) + offy);
				
			}
			}
			catch (Exception ex){
			}
		}
	}
	
	/**
	 * Unlike show(int, int), offy is not passed through Static.fixTutoOffset here.
	 */
	public void show(int offx,int offy, int aniFromX,int aniToX) {
		
		chooseSize(window, inputView, text, textView);
		if (inputView.getVisibility() == View.VISIBLE) {
			int windowVisibility = inputView.getWindowVisibility();
			try{
			if( windowVisibility == View.VISIBLE )
			{
				if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
					offy -= window.getHeight();
				}
				if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
					offx -= window.getWidth();
				}
				
				int ux = offx + this.x;
				
				// keep the bubble inside the display
				if(ux < 0)
				{
					ux = 0;
				}
				else if( ux + this.width > HTCIMMData.mDisplayWidth)
				{
					ux = HTCIMMData.mDisplayWidth - this.width;
				}
				window.showAtLocation(inputView, 0,
				 ux,
                this.y - (arrowDown ? this.height : 0) + offy);
				
				//1)from x to x;2)from y to y;
				Animation ani = new TranslateAnimation(aniFromX, aniToX,0,0);
				ani.setDuration(1000);
				ani.setFillAfter(true);
	            aniV.startAnimation(ani);
			}
			}
			catch (Exception ex){
			}

		}
	}	
	
	/**
	 * Dismisses only when showing, so repeated calls do nothing further.
	 */
	public void hide() {
		textView.setOnTouchListener(null);
		if (window.isShowing())
			window.dismiss();
	}

	public BubbleAni setText(String text) {
		this.text = text;
		textView.setText(text);
		return this;
	}

	/**
	 * Callers pass pixels here, e.g. 24 means 24 px at any density, whereas Bubble.setTextSize
	 * uses sp.
	 */
	public BubbleAni setTextSize(float s) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) s);//changes the unit from sp to px
		return this;
	}

	public BubbleAni setTextGravity(int g) {
		textView.setGravity(g);
		return this;
	}

	public BubbleAni setTextHeight(int h) {
		mHeight = h;
		return this;
	}

}
