/*
 * Shows a row of accent or alternate characters in a popup above a pressed key and tracks which
 * one the finger is over. inflate and setLetterBackground must run before showAccentLetters, which
 * builds one TextView per space-separated entry of the key's popup text, highlights the entry at
 * the key's align index and places the popup. sendEventToAccent then moves the highlight as the
 * touch x changes, and getWordIndex or getAccentString read the chosen entry. hideAccentLetters
 * dismisses the popup, and observers are notified after every redraw of the row.
 */
package com.htc.android.htcime.ezsip.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.Keyboard;

import java.util.Observable;

import melbelio.ime.Static;

public class AccentWindow extends Observable {
	private static final String LOG_TAG = "AccentWindow";
	private static final boolean DUMPLOG = false;
    /**
     * Values compared with key.accentType to pick the cell layout and the letter-case handling;
     * any other value falls to the string layout.
     */
    public final static int LETTER = 0;
    public final static int STRING = 1;
    public final static int SYMBOL = 2;
    public final static int CS_LETTER = 3;
    public final static int shift = 1;
    public final static int Shift = 2;
    public final static int SHIFT = 3;
    public final static int UNKNOWN = 4;	// Unknown mode

    final private int TOUCH_TRESHOLD = 2;
    
	private Context mContext = null;
    private HTCIMEService mHTCIMM = null;
    private PopupWindow mAccentWindow = null;
    private LayoutInflater mLayoutInflater = null;
    private LinearLayout mAccentView = null;
    /**
     * Drawn behind unselected cells, while mWordDownBg marks the highlighted one; both are set by
     * setLetterBackground.
     */
    private Drawable mWordUpBg = null;
    private Drawable mWordDownBg = null;
    /**
     * Index of the highlighted child of mAccentView; it starts at the clamped align index and is
     * what getAccentString reads.
     */
    private int mWordIndex = 0;
    /**
     * Static, like mFirstMove and mFirstAxisX, so these touch-tracking values are shared by every
     * AccentWindow instance.
     */
    private static long mShowTime = 0;
    private int mAccentViewLayout = 0;
    private int mAccentWordLayout = 0;
    private int mAccentStringLayout = 0;
    private static boolean mFirstMove = true;
    private static int mFirstAxisX = 0;
    /**
     * Location of the attach view in its window, fetched on the first show and reused by every
     * later show.
     */
    private int [] mOffsetInWindow;
    /**
     * Added to the popup's y, so a positive value moves the popup down toward the key.
     */
    private int mShiftTop = 0;
    private int mNumberOfLetters = 0;
    private int sAccentSym4thFSize;
    private int sAccentSym8thFSize;
    
    public AccentWindow(Context context, HTCIMEService HTCIMM){
    	mContext = context;
    	loadConstant(context);
    	// With touch disabled the popup only displays, so selection has to be fed in through
    	// sendEventToAccent.
    	mAccentWindow = new PopupWindow(mContext);
    	mAccentWindow.setBackgroundDrawable(null);
    	mAccentWindow.setClippingEnabled(false);
    	mAccentWindow.setTouchable(false);
        mHTCIMM = HTCIMM;
    }
    void loadConstant(Context context){
    	Resources res = context.getResources();
        sAccentSym4thFSize = res.getInteger(R.integer.AW_symKey_accent_4th_size);
        sAccentSym8thFSize = res.getInteger(R.integer.AW_symKey_accent_8th_size);
    }
    
    /**
     * Only stores layout ids and gets the inflater; showAccentLetters inflates from these, so this
     * must be called first.
     */
    public void inflate(int viewGroupResource, int charAccentResource, int stringAccentResource)
    {
        mAccentViewLayout = viewGroupResource;
        mAccentWordLayout = charAccentResource;
        mAccentStringLayout = stringAccentResource;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
    }

    public void setShiftTopAndMargin(int distance)
    {
    	mShiftTop = distance;
    }
    
    public void setLetterBackground(Drawable selectedBackground, Drawable unselectedBackground)
    {
    	mWordUpBg = unselectedBackground;
    	mWordDownBg = selectedBackground;
    }
        
    /**
     * Rebuilds the whole row on every call, so a call while the popup is showing replaces its
     * content and moves it through update.
     */
    public void showAccentLetters(View attachView, Keyboard.Key key, int shiftState, MotionEvent me) {
    	Static.resetAccentWidth();

    	String tmpString = key.popupCharacters.toString();
    	// For the case-sensitive type when the shift state isn't 1, entries are uppercased after
    	// one character substitution and the removal of two others; toUpperCase can turn one
    	// character into "SS", which the last replace turns back into a single character.
    	if ((shiftState != 1) && (key.accentType == CS_LETTER)) {
    		tmpString = tmpString.replace("\u0131", "\u0130");
    		tmpString = tmpString.replace("\u03B0", ""); // eliminate dia, tre sym
    		tmpString = tmpString.replace("\u0390 ", "").toUpperCase();
    		tmpString = tmpString.replace("SS", "\u00DF");
    	}
    	// Entries are split on single spaces; an empty popup string still yields one empty entry.
    	String[] stringArray = tmpString.split(" ");  
    	mNumberOfLetters = stringArray.length;
    	LinearLayout frame = (LinearLayout)mLayoutInflater.inflate(mAccentViewLayout, null);
        LinearLayout AW = (LinearLayout)frame.findViewById(R.id.accent_window);
        // Anonymous subclass, so each draw marks the Observable changed and notifies observers
        // after the row is painted.
        mAccentView = new LinearLayout(mContext) {
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                setChanged();
                notifyObservers();
            }            
        };        
        // Copies background, orientation and vertical padding from the inflated template, while
        // the horizontal padding depends on the accent type.
        mAccentView.setBackgroundDrawable(AW.getBackground());
        mAccentView.setOrientation(AW.getOrientation());
        mAccentView.setGravity(Gravity.CENTER);
        mAccentView.setPadding(
        		Static.getPaddingLeft(key.accentType, AW), 
        		AW.getPaddingTop(), 
        		Static.getPaddingRight(key.accentType, AW), 
        		AW.getPaddingBottom());
        int resourceId;
        
        // STRING and unknown types use the string cell layout; the other types share the
        // single-character layout.
        switch(key.accentType) {
        case LETTER:
        	resourceId = mAccentWordLayout;
        	break;
        case STRING:
        	resourceId = mAccentStringLayout;
        	break;
        case SYMBOL:
        	resourceId = mAccentWordLayout;
        	break;
        case CS_LETTER:
        	resourceId = mAccentWordLayout;
        	break;
        default:
        	resourceId = mAccentStringLayout;
        	break;
        }
        
        for (int i = 0; i < mNumberOfLetters; i++) {
        	if (key.accentType == SYMBOL) {
        		TextView tv = (TextView) mLayoutInflater.inflate(
        				resourceId, mAccentView, false);
        		tv.setText(stringArray[i]);
        		Static.fixTextView(tv);
        		// Symbol rows give the fifth and ninth cells their own font sizes, read from
        		// resources in loadConstant.
        		if (i==8) 
        			tv.setTextSize((float)sAccentSym8thFSize);
        		else if (i==4) 
        			tv.setTextSize((float)sAccentSym4thFSize);
        		mAccentView.addView(tv);
        	} else {
        		TextView tv = (TextView) mLayoutInflater.inflate(
        				resourceId, mAccentView, false);
        		tv.setText(stringArray[i]);
        		Static.fixTextView(tv);
        		mAccentView.addView(tv);
        	}
        }        
        
        int real_alignIndex;
        // An align index past the end is clamped to the last cell; e.g. align index 5 with 3
        // entries highlights cell 2.
        if (key.alignIndex>=mNumberOfLetters) real_alignIndex = mNumberOfLetters-1;
    	else real_alignIndex = key.alignIndex;
        
        TextView tv = (TextView)mAccentView.getChildAt(real_alignIndex);
        tv.setTextColor(Color.WHITE);
 	    tv.setBackgroundDrawable(mWordDownBg);    	    
        mAccentWindow.setContentView(mAccentView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        
        int margin = mAccentView.getPaddingTop();
        // Width comes only from Static.accentWidth, while height is one cell plus the top padding
        // on both sides.
        int width = (lp.width)*0 + Static.accentWidth + margin*0;
        int height = lp.height + 2*margin;
        int x = key.x;
        // Align index 0 starts the row one margin left of the key, e.g. key.x 100 and margin 5
        // give x 95; a middle index shifts left by that many cells, e.g. index 2 with cells of 40
        // gives 100 - 80 - 5 = 15.
        if (key.alignIndex==0) {
        	x = (key.x)-(key.alignIndex)*(lp.width)-margin;
        }
        else if (real_alignIndex==mNumberOfLetters-1) {
        	x = key.x + key.width - mNumberOfLetters*lp.width-margin;
        }
        else {
        	x = (key.x)-(key.alignIndex)*(lp.width)-margin;
        }
        // Puts the popup's bottom at the key's top, then shifts it by mShiftTop.
        int y = key.y - height + (mShiftTop);
        mAccentWindow.setWidth(width);
        mAccentWindow.setHeight(height);    
        if (mOffsetInWindow == null) {
        	mOffsetInWindow = new int[2];
            attachView.getLocationInWindow(mOffsetInWindow);        
        }
        x += mOffsetInWindow[0];
        // Keeps the popup within 0 to mDisplayWidth - width so it stays on screen horizontally.
        if(x < 0)
        	x = 0;
        else if((x + width) > HTCIMMData.mDisplayWidth)
        	x = HTCIMMData.mDisplayWidth - width;
        // A popup that is already visible is moved and resized in place instead of being shown
        // again.
        if (mAccentWindow.isShowing()) {
             mAccentWindow.update(x, mOffsetInWindow[1] + y, width, height);
        } else {
        	mAccentWindow.showAtLocation(attachView, Gravity.NO_GRAVITY, x, mOffsetInWindow[1] + y);
        }
        
        mWordIndex = real_alignIndex;// Default..
        // The start x and time let sendEventToAccent ignore early and small movements.
        mFirstAxisX = (int) me.getX();
        mFirstMove = true; 
        mShowTime = SystemClock.uptimeMillis();        
    }

    /**
     * axis_x is compared with positions from getLocationOnScreen, so it must be a screen x. Moves
     * within 450 ms of showing are ignored, and nothing changes until x first leaves a 15 px band
     * around the start x; e.g. with start 200, moves to 210 and 190 are ignored and 216 starts
     * tracking.
     */
    public void sendEventToAccent(int axis_x) {
    	long currentTime = SystemClock.uptimeMillis();
		if (currentTime < mShowTime + 450) {
			return;
		}
		if (mFirstMove) {
			boolean nofixemove = axis_x > mFirstAxisX + 15 || axis_x < mFirstAxisX - 15;
			if (nofixemove) {
				mFirstMove = false;
			} else {
				return;
			}
		}
    	
        boolean indexSet = false;
        final int isAlphaPad = 2;// pixel shift applied to each letter's hit range
        try {
	        // Each cell covers left + 2 up to left + width + 2; the cell under x is highlighted
	        // and stored in mWordIndex, and every other cell gets the unselected look.
	        for (int i = 0; i < mNumberOfLetters; i++) {
	      	    TextView tv = (TextView)mAccentView.getChildAt(i);
	      	    int [] position = new int [2];
	      	    tv.getLocationOnScreen(position);
	      	    if (axis_x >= (position[0]+isAlphaPad) && (axis_x < position[0] + tv.getWidth()+isAlphaPad)) {
	      	    	tv.setBackgroundDrawable(mWordDownBg);     
	      	    	tv.setTextColor(Color.WHITE);
	      	    	mWordIndex = i;
		      	    indexSet = true;
	      	    } else {
	      	    	tv.setBackgroundDrawable(mWordUpBg);    
	      	    	tv.setTextColor(Color.BLACK);
	      	    }
	        }
	        
		    // When x falls in no cell, x left of the first cell selects cell 0 and x past the last
		    // cell's right end selects the last cell; any other miss leaves mWordIndex unchanged
		    // with no cell highlighted.
		    if (!indexSet) {
		        TextView tv_first = (TextView)mAccentView.getChildAt(0);
		        int [] position = new int [2];
		        tv_first.getLocationOnScreen(position);
		    	if (axis_x < position[0]) {
    	    	    tv_first.setBackgroundDrawable(mWordDownBg);       
    	    	    tv_first.setTextColor(Color.WHITE);
    	    	    mWordIndex = 0;
		    	} else {
		    		if (mNumberOfLetters >= 1) {
		    			TextView tv_last = (TextView)mAccentView.getChildAt(mNumberOfLetters-1);
		    			tv_last.getLocationOnScreen(position);
		    			if (axis_x >= position[0]+tv_last.getWidth()) {
		        	    	tv_last.setBackgroundDrawable(mWordDownBg);        
		        	   	    tv_last.setTextColor(Color.WHITE);
		        	   	    mWordIndex = mNumberOfLetters-1;
		    			}
		    		}
		    	}
			}
        } catch(Exception e) {
        }
    }

    /**
     * Returns true whether or not the popup was showing.
     */
    public boolean hideAccentLetters() {
    	if (mAccentWindow.isShowing()) {
    		mAccentWindow.dismiss();
    	}
    	return true;
    }

    public int getWordIndex() {
    	return mWordIndex;
    }
    
    /**
     * Returns the highlighted cell's text; if the row was never built or the index has no cell, it
     * logs and returns an empty string.
     */
    public CharSequence getAccentString() {
    	CharSequence ret;
    	try {
            TextView tv = (TextView)mAccentView.getChildAt(mWordIndex);
            ret = tv.getText();
    	}
    	catch (Exception e) {
    		Log.e(LOG_TAG, "getAccentString error. " + e.toString());
    		ret = "";
    	}
    	return ret;
    }
}
