/*
 * Shows a speech-bubble popup anchored over an input view, holding either plain text or text with
 * a positive and a negative button. A constructor builds a non-focusable PopupWindow around
 * inflated content. Each show call then runs chooseSize to measure the current text, size the
 * popup and work out a horizontal arrow shift. It then adjusts for gravity, keeps the bubble
 * inside HTCIMMData.mDisplayWidth and places it. In the two-button form, releasing a button
 * records TutorialPlayed in the default shared preferences, sets HTCIMMData.sTutored and dismisses
 * the popup; the positive button also starts the RegionalCorrection activity.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;

import melbelio.ime.Static;

public class Bubble{
	
	Context mContext;
	Drawable bubbleBackground;
	TextView textView;
	String text;
	View inputView;
	int x;
	int y;
	int width;
	int gravity;
	int height = 0;
	
	boolean dismissOnTouch;
	boolean dismissOnClose;
	protected PopupWindow window;
	
	/**
	 * Horizontal pixel shift that chooseSize uses for the left and right arrow positions.
	 */
	final int SHIFTX = 23;
	/**
	 * Selects the arrow shift in chooseSize: 0 left, 1 center, 2 right; -1, the default from the
	 * other constructors, gives no shift.
	 */
	int arrowPos = -1;
	/**
	 * Extra upward lift that show applies when arrowDown is set; every constructor overwrites it
	 * from R.integer.tu_bubble_dt.
	 */
	int DT = 30;
	/**
	 * Set by chooseSize from arrowPos and added to x in show(int, int).
	 */
	int mShiftX = 0;
	int mHeight = 0;
	/**
	 * When true, show(int, int) raises the bubble by its text height plus DT, so its bottom sits
	 * above y.
	 */
	boolean arrowDown = false;
	
	/**
	 * Non-null only in the two-button form; chooseSize checks it to add room for the buttons.
	 */
	LinearLayout mLLYN = null;
	protected Button ButtonPositive;
	protected Button ButtonNegative;
	
	final boolean DEBUG = false;

	/**
	 * bw is in dp and is turned into pixels, e.g. bw 200 at density 1.5 gives width 300; bx and by
	 * are kept as given.
	 */
	public Bubble(Context context, View inputView,int backgroundResource,int bx, int by, int bw, int gravity, String text, boolean dismissOnTouch, boolean dismissOnClose) {
		Resources res = context.getResources();
		
		bubbleBackground = res.getDrawable(backgroundResource);
		
		float scale = res.getDisplayMetrics().density;
		
		this.x = bx;
		this.y = by;
		this.width = (int) (bw * scale);
		this.gravity = gravity;
		this.text = text;
		this.dismissOnTouch = dismissOnTouch;
		this.dismissOnClose = dismissOnClose;
		this.inputView = inputView;
		window = new PopupWindow(context);
		// The bubble drawable goes on the text view instead, so the popup itself draws no frame.
		window.setBackgroundDrawable(null);
		window.setAnimationStyle(android.R.style.Animation_Toast);
		
		textView = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.bubble_text, null);
		
		textView.setBackgroundDrawable(bubbleBackground);
		textView.setText(text);
		textView.setTextSize(context.getResources().getInteger(R.integer.tu_font_size));
		
		window.setContentView(textView);
		window.setFocusable(false);
		window.setTouchable(true);
		
		window.setOutsideTouchable(false);
		// Clipping is off, so the popup may extend past the screen; show keeps x on screen by
		// clamping it itself.
		window.setClippingEnabled(false);
		
		DT = context.getResources().getInteger(R.integer.tu_bubble_dt);
		
		
	}
	
	/**
	 * Same setup as the first constructor, but calH sets arrowDown and pos sets arrowPos.
	 */
	public Bubble(Context context,
			View inputView,
			int backgroundResource,
			int bx, int by, int bw, int gravity,
			String text,
			boolean dismissOnTouch, boolean dismissOnClose,
			boolean calH, int pos) {
		Resources res = context.getResources();
		
		bubbleBackground = res.getDrawable(backgroundResource);
		
		float scale = res.getDisplayMetrics().density;
		
		this.x = bx;
		this.y = by;
		this.width = (int) (bw * scale);
		this.arrowDown = calH;
		this.arrowPos = pos;
		this.gravity = gravity;
		this.text = text;
		this.dismissOnTouch = dismissOnTouch;
		this.dismissOnClose = dismissOnClose;
		this.inputView = inputView;
		window = new PopupWindow(context);
		window.setBackgroundDrawable(null);
		window.setAnimationStyle(android.R.style.Animation_Toast);
		
		textView = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.bubble_text, null);
		
		textView.setBackgroundDrawable(bubbleBackground);
		textView.setText(text);
		textView.setTextSize(context.getResources().getInteger(R.integer.tu_font_size));
		
		window.setContentView(textView);
		window.setFocusable(false);
		window.setTouchable(true);
		
		window.setOutsideTouchable(false);
		window.setClippingEnabled(false);
		
		DT = context.getResources().getInteger(R.integer.tu_bubble_dt);
		
		
	}
    
	
	/**
	 * Two-button form; mContext is stored only here, for the touch listener's preference write and
	 * activity start.
	 */
	public Bubble(Context context, View inputView,int backgroundResource,int bx, int by, int bw, int gravity, String text, String positive, String negative) {
		Resources res = context.getResources();
		
		bubbleBackground = res.getDrawable(backgroundResource);
		
		float scale = res.getDisplayMetrics().density;
		
		this.x = bx;
		this.y = by;
		this.width = (int) (bw * scale);
		this.gravity = gravity;
		this.text = text;
		this.dismissOnTouch = false;
		this.dismissOnClose = false;
		this.inputView = inputView;
		window = new PopupWindow(context);
		window.setBackgroundDrawable(null);
		window.setFocusable(false);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		window.setAnimationStyle(android.R.style.Animation_Toast);
		
        mLLYN = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bubble_text_yesno, null);
        //linearlayout
        mLLYN.setBackgroundDrawable(bubbleBackground);
        //textview
        textView = (TextView) mLLYN.findViewById(R.id.tu_text);
		textView.setText(text);
		textView.setTextSize(context.getResources().getInteger(R.integer.tu_font_size));
		ButtonPositive = (Button) mLLYN.findViewById(R.id.tu_yes);
		ButtonPositive.setText(positive);
		// The touch listener performs the button's action on release.
		ButtonPositive.setOnTouchListener(PopupTouchIntercepter);
		ButtonPositive.setBackgroundResource(R.drawable.tutor_button_up);
		ButtonPositive.setPadding(10, 0, 10, 0);
		ButtonNegative = (Button) mLLYN.findViewById(R.id.tu_no);
		ButtonNegative.setText(negative);
		ButtonNegative.setOnTouchListener(PopupTouchIntercepter);
		ButtonNegative.setBackgroundResource(R.drawable.tutor_button_up);
		ButtonNegative.setPadding(10, 0, 10, 0);
		mContext = context;
		
		window.setContentView(mLLYN);
		
		DT = context.getResources().getInteger(R.integer.tu_bubble_dt);
		
		
	}	
	

	/**
	 * Wraps the text at maxWidth to find its height. Example: width 300 with left and right
	 * padding 20 each gives maxWidth 260; zero padding gives 275. A 80 px layout with top and
	 * bottom padding 10 each gives height 100. Because it reruns on every show, setText changes
	 * take effect on the next show.
	 */
	private void chooseSize(PopupWindow pop, View parentView, CharSequence text, TextView tv) {
		int paddingLR = tv.getPaddingLeft() + tv.getPaddingRight();
		int paddingTB = tv.getPaddingTop() + tv.getPaddingBottom();
		int maxWidth;
		if (paddingLR != 0) {
			maxWidth = width - paddingLR;
		} else {
			// no padding set: keep a default margin
			maxWidth = width - 25;
		}
		StaticLayout l = new StaticLayout(text, tv.getPaint(), maxWidth,
		                Layout.Alignment.ALIGN_NORMAL, (float) 1.0, (float) 0.0, true);

		//calculate height		
		this.height = l.getHeight() + paddingTB;
		
		textView.measure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.EXACTLY), 0);
		
		if (mLLYN != null)
		{            
            // Measuring with zero specs (UNSPECIFIED) gives the button's natural height.
            ButtonPositive.measure(0, 0);
            pop.setWidth(this.width);
            // Room for two button heights is added, e.g. 100 + 2 × 48 = 196. height keeps the
            // text-only value, so the arrowDown lift ignores the buttons.
            pop.setHeight(this.height + ButtonPositive.getMeasuredHeight() * 2);
		}		
		else
		{
			pop.setWidth(this.width);
			pop.setHeight(this.height);		
		}
		
		// Moves the bubble left so its arrow lands on x. With width 300: left gives -23, center
		// -150, right -277.
		switch(arrowPos)
		{
			case 0://left			
				mShiftX = 0 - SHIFTX;			
				break;
			case 1://center
				mShiftX = 0 - this.width / 2;
				break;
			case 2://right
				mShiftX = 0 - this.width + SHIFTX;
				break;				
			default:
				mShiftX = 0;
				break;
		}
		
	}

	/**
	 * Computes ux = offx + x + mShiftX and clamps it to the range 0 to mDisplayWidth - width.
	 * Example: offx 10, x 100, shift -150 gives -40, which is clamped to 0. Nothing is shown
	 * unless both the view and its window are visible.
	 */
	public void show(int offx,int offy) {
		
        offy = Static.fixTutoOffset(offy);
        
		chooseSize(window, inputView, text, textView);
		
		if (inputView.getVisibility() == View.VISIBLE) {
			int windowVisibility = inputView.getWindowVisibility();
			try{
			if( windowVisibility == View.VISIBLE )
			{
				
				// BOTTOM and RIGHT gravity make the offset mark the bubble's bottom or right edge
				// by subtracting the popup size set in chooseSize.
				if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
					offy -= window.getHeight();
				if ((gravity & Gravity.RIGHT) == Gravity.RIGHT)
					offx -= window.getWidth();
				
				
				int ux = offx + this.x + mShiftX;
				
				// keep the bubble inside the display
				if(ux < 0)
				{
					ux = 0;
				}
				else if( ux + this.width > HTCIMMData.mDisplayWidth)
				{
					ux = HTCIMMData.mDisplayWidth - this.width;
				}
				// Gravity 0 makes ux and the y value absolute window coordinates. Any exception
				// from placement is caught and dropped.
				window.showAtLocation(inputView, 0,
								  ux,
	                              offy + this.y - (arrowDown ? this.height : 0) - (arrowDown ? DT : 0));
				
			}
			}
			catch (Exception ex){
			}
		}
	}

	/**
	 * Ignores x, y, the offsets and the arrow shift; the popup is placed purely by gravity g at
	 * zero offset, e.g. Gravity.CENTER centers it.
	 */
	public void show(int g) {
		chooseSize(window, inputView, text, textView);
		if ((inputView.getVisibility() == View.VISIBLE)
				&& (inputView.getWindowVisibility() == View.VISIBLE)) {
			try{
				window.showAtLocation(inputView, g, 0, 0);
			}
			catch(Exception ex){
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

	public Bubble setText(String text) {
		this.text = text;
		textView.setText(text);
		return this;
	}

	/**
	 * TextView.setTextSize(float) takes scaled sp units; the new size changes the measured height
	 * on the next show.
	 */
	public Bubble setTextSize(float s) {
		textView.setTextSize(s);
		return this;
	}

	public Bubble setTextGravity(int g) {
		textView.setGravity(g);
		return this;
	}

	public Bubble setTextHeight(int h) {
		mHeight = h;
		return this;
	}

	/**
	 * On the positive button it records TutorialPlayed = 1, dismisses and opens
	 * RegionalCorrection; on the negative button it only records the flag and dismisses.
	 */
	private View.OnClickListener mPlayTutorial = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == ButtonPositive) {
		        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        mContext);	
                sp.edit().putInt("TutorialPlayed", 1).commit();
                if( window.isShowing() )
                {
                	window.dismiss();
                }
	            Intent intent = new Intent();
	            intent.setClassName("com.htc.android.htcime",
	                    "com.htc.android.htcime.tutorial.RegionalCorrection");
	            // NEW_TASK is required when starting an activity from a context that is not an
	            // Activity.
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            mContext.startActivity(intent);
	          

			} else if (v == ButtonNegative) {
		        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        mContext);	
                sp.edit().putInt("TutorialPlayed", 1).commit();
                if( window.isShowing() )
                {
                	window.dismiss();
                }
			}
		}
	};	
	
	/**
	 * Returns false in every case, so the button still receives each event for its own handling.
	 */
	protected View.OnTouchListener PopupTouchIntercepter = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			// The pressed drawable is shown on DOWN and restored on UP, which runs the button's
			// action. Dismissing the popup sends the button a CANCEL, which runs nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					                
				if (v == ButtonPositive) 	{
					ButtonPositive.setBackgroundResource(R.drawable.tutor_button_dn);
				}
				else if( v == ButtonNegative)
				{
					ButtonNegative.setBackgroundResource(R.drawable.tutor_button_dn);
				}	
				
						
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
                
				if (v == ButtonPositive) 	{	
					ButtonPositive.setBackgroundResource(R.drawable.tutor_button_up);
			        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                            mContext);	
	                // commit writes the flag synchronously before the tutorial activity starts.
	                sp.edit().putInt("TutorialPlayed", 1).commit();
	                if( window.isShowing() )
	                {
	                	window.dismiss();
	                }
		            Intent intent = new Intent();
		            intent.setClassName("com.htc.android.htcime",
		                    "com.htc.android.htcime.tutorial.RegionalCorrection");
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            mContext.startActivity(intent);
		            HTCIMMData.sTutored = true;
				}
				else if( v == ButtonNegative)
				{
					ButtonNegative.setBackgroundResource(R.drawable.tutor_button_up);
			        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                            mContext);	
	                sp.edit().putInt("TutorialPlayed", 1).commit();
	                if( window.isShowing() )
	                {
	                	window.dismiss();
	                }
	                HTCIMMData.sTutored = true;
				}
			}
			return false;
		}
	};	
}
