/*
 * Renders one candidate word as a single-line text cell and switches its background and text color
 * between unselected, selected and pressed looks. Candidate 0 uses the alternate "Sec" drawables
 * when the current input method's data has imNonWord set. refreshDrawableState detects press
 * changes: it calls setPressed on press and restores the selected or unselected look on release.
 * Pressing a cell that is not yet selected reports its index to the service. init must run before
 * any selection or press, because both read the service's shared data.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.ezsip.common.CompressedTextView;
import com.htc.android.htcime.util.SIPUtils;

public class WordCandsView extends CompressedTextView {
	/**
	 * Marks a cell that holds no candidate; press handling does not report the index of such
	 * cells.
	 */
	public static final int NULL_INDEX = -2;
	
	private static final boolean JasoneLog	= false;

	private static final boolean PRESSED	= true;
	private static final boolean UNPRESSED	= false;
	private static final int PRESSED_BACKGROUND_COLOR = 0xE0FFB000;
	private static final int NON_PRESSED_BACKGROUND_COLOR = Color.TRANSPARENT;
	private static final int SELECTED_TEXT_COLOR = Color.WHITE;
	private static final int NON_SELECTED_TEXT_COLOR = Color.BLACK;

	private HTCIMEService mHTCIMM = null;
	public boolean HorizontalFadingEdgeEnabled = false;
	private int mWCRow_ID = 0;
	private int mPageNo = NULL_INDEX;
	private int mCandsIndex = NULL_INDEX;
	private boolean mSelected = false;
	private boolean mPressState = false;
	private long[] mVibratorPattern = {1,20};	//{delay, length}
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private Drawable mUnSelectedBG = null;
	private Drawable mSelectedBG = null;
	private Drawable mPressedBG = null;	
	private Drawable mSecSelectedBG = null;	
	private Drawable mSecPressedBG = null;	

	public WordCandsView(Context context) {
		this(context, null);	
	}

	public WordCandsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		setEnabled(true);
        setMaxLines(1);
        // 16 is Gravity.CENTER_VERTICAL.
        setGravity(16);
        
        setHorizontallyScrolling(true);
		
		setFocusableInTouchMode(false);
		// default text color is black
		setTextColor(NON_SELECTED_TEXT_COLOR);
		
	}

	public void init(HTCIMEService htcIMM) {
		mHTCIMM = htcIMM;
	}
	
	public void setWCRowID(int index) {mWCRow_ID=index;}
	
	public int getWCRowID() {return mWCRow_ID;}
	
	public void SetPageNo(int page_no) {mPageNo=page_no;}
	
	public int getPageNo() {return mPageNo;}
	
	public int getIndex() {return mCandsIndex;}

	/**
	 * Resets the tracked press state, so the next refreshDrawableState compares against an
	 * unpressed cell.
	 */
	public void setTextandIndex(CharSequence s, int index) {
		setText(s);
		mCandsIndex=index;
	    mPressState = UNPRESSED;
	}
	
	public void clear() {
		setText("");
		mWCRow_ID=NULL_INDEX;
		mCandsIndex=NULL_INDEX;
		setUnSelected();
		mSelected = false;
		mPressState = UNPRESSED;
		setBackgroundColor(NON_PRESSED_BACKGROUND_COLOR);
	}
	
	/**
	 * While the cell is pressed only the flag changes; refreshDrawableState applies the selected
	 * look on release. Without a selected drawable the background falls back to transparent, with
	 * white text.
	 */
	public void setSelected() {
		mSelected = true;
		if (mPressState == PRESSED) return;
			if (mHTCIMM.getShareData().mCurrIM.getInputMethodData().imNonWord 
					&& mCandsIndex == 0)
			{
				if (mSecSelectedBG != null)
					setBackgroundDrawable(mSecSelectedBG);
				else
					setBackgroundColor(NON_PRESSED_BACKGROUND_COLOR);
			}
			else {
				if (mSelectedBG != null)
					setBackgroundDrawable(mSelectedBG);
				else setBackgroundColor(NON_PRESSED_BACKGROUND_COLOR);
			}
			setTextColor(SELECTED_TEXT_COLOR);
	}
	
	public void setUnSelected() {
		mSelected = false;
		if (mUnSelectedBG != null)
			setBackgroundDrawable(mUnSelectedBG);
		else
			setBackgroundColor(NON_PRESSED_BACKGROUND_COLOR);
		setTextColor(NON_SELECTED_TEXT_COLOR);
	}
	
	/**
	 * The highlight applies only to non-empty text; for candidate 0 in imNonWord mode,
	 * mSecPressedBG is used whenever mPressedBG is set.
	 */
	public void setPressed() {
		String Text = getText().toString();
		if (Text.length() > 0) {
			if (mPressedBG != null) 
			{
				if (mHTCIMM.getShareData().mCurrIM.getInputMethodData().imNonWord 
						&& mCandsIndex == 0)
					setBackgroundDrawable(mSecPressedBG);
				else
					setBackgroundDrawable(mPressedBG);
			}
			else {
				setBackgroundColor(PRESSED_BACKGROUND_COLOR);
			}
			setTextColor(SELECTED_TEXT_COLOR);
		}								
		// Pressing an unselected real candidate reports its index with the same command code that
		// WordCandsListEX2 uses for selection.
		if (mSelected == false && mCandsIndex != NULL_INDEX)
			mHTCIMM.sendInternalKeyEvent(0x7120000 |mCandsIndex); 		
	}
	
	@Override 
	public void refreshDrawableState() { 
		super.refreshDrawableState(); 
		// Acts only when isPressed() changes, so repeated refreshes do not send the index again.
		if (isPressed() != mPressState) {
			mPressState = isPressed();
			if (mPressState == PRESSED) 
				setPressed();
			else if ( mPressState == UNPRESSED) 
			{				
				// On release, candidate 0 in imNonWord mode gets its secondary selected look even
				// when it is not selected.
				if (mHTCIMM.getShareData().mCurrIM.getInputMethodData().imNonWord 
						&& mCandsIndex == 0)
				{
					if (mSecSelectedBG != null)
						setBackgroundDrawable(mSecSelectedBG);
					else
						setBackgroundColor(NON_PRESSED_BACKGROUND_COLOR);
				}else if (mSelected)
				{
					if (mSelectedBG != null)
						setBackgroundDrawable(mSelectedBG);
					else
						setBackgroundColor(NON_PRESSED_BACKGROUND_COLOR);
				}
				else 
					setUnSelected();
			}	
		}
	}

  /**
   * Plays sound and vibration only when a click listener is attached; otherwise it returns false
   * without calling super.
   */
  @Override
  public boolean performClick() {
    boolean handled = false;
    if (hasOnClickListeners()) {
    // SoundEffect and VibrationEffect
	SIPUtils.playSoundEffect(mHTCIMM.getAudioService(), 0);
	SIPUtils.playVibrationEffect(mVibrator, mVibratorPattern);
      callOnClick();
      handled = true;
    }
    return handled;
  }
  
  public void setUnSelectedBG(Drawable d) {mUnSelectedBG = d;}
  public void setSelectedBG(Drawable d) {mSelectedBG = d;}
  public void setPressedBG(Drawable d) {mPressedBG = d;}
  public void setSecSelectedBG(Drawable d) {mSecSelectedBG = d;}
  public void setSecPressedBG(Drawable d) {mSecPressedBG = d;}

}
