/*
 * Draws the extract text field and, after each draw, publishes its cursor rectangle in window
 * coordinates to the input service's shared data. When the composing rectangle has to be
 * re-anchored, it also asks the input view to show the candidate bar again. Its context menu is
 * stored in the shared data as well.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;
import android.view.ContextMenu;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.HTCIMMView;

public class HTCExtractEditText extends ExtractEditText{

	private HTCIMEService mHTCIMM = null;
	private HTCIMMData mData = null;
	private HTCIMMView mHTCIMMView = null; 
	private Rect mCursorRect = null;

	public HTCExtractEditText(Context context) {
		super(context);
	}

	public HTCExtractEditText(Context context, AttributeSet attrs) {
		super(context, attrs);		
		// onDraw reads mData and mCursorRect, which only this constructor sets.

		mHTCIMM = HTCIMEService.peekInstance();
		mData = mHTCIMM.getShareData();
		mCursorRect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		Rect cursorRectInWindow = new Rect();
		getFocusedRect(cursorRectInWindow);
		int[] location = new int[2];
		getLocationInWindow(location);
		// getFocusedRect gives view-relative coordinates; adding the view's window location turns
		// them into window coordinates.
		cursorRectInWindow.offset(location[0], location[1]);
		// Shared data is updated only when the cursor moved, so redraws without movement cost
		// nothing more.
		if (!mCursorRect.equals(cursorRectInWindow)) {
			mCursorRect.set(cursorRectInWindow);
			
			mData.mExtractCursorPos.set(mCursorRect);
			
			if(mData.mOrientation == 1 && HTCIMMData.sModelID == 5){
				// do nothing
				mData.mExtractCursorPos.offset(0,0);
			}else{
				// The published cursor is shifted down 25 pixels, except in orientation 1 on model
				// 5, where it stays in place.
				mData.mExtractCursorPos.offset(0, 25);
			}

			// Widening by one keeps a zero-width caret rectangle from counting as empty, since
			// Rect.isEmpty is true when right <= left.
			mData.mExtractCursorPos.right++;
			
			// The composing rectangle follows the cursor when it is empty, when no word is being
			// edited, or when the cursor moved to another line; for example, a cursor bottom of
			// 140 against a composing bottom of 100 re-anchors it.
			if (mData.mExtractComposingPos.isEmpty()
					||mData.mCurrIM.getInputMethodData().imEditWordLen==0
					||mData.mExtractCursorPos.bottom != mData.mExtractComposingPos.bottom) {				
				mData.mExtractComposingPos.set(mData.mExtractCursorPos);
				mData.mExtractComposingPos.right+=1;
				
				mHTCIMMView = mHTCIMM.mHTCIMMView;
				if (!mData.mWCLText.equals("") && mHTCIMMView.isDefWCLShowing()) {					
					mHTCIMMView.showWCLBar();
				}				
			}
		}
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		// The menu is kept in shared data so code outside this view can reach it.
		mData.mExactViewMenu = menu;
	}	
}
