/*
 * Hosts a word candidate list and a candidate view area in one frame and switches the list between
 * a collapsed single line and a spread multi-line layout. init connects both children to the input
 * service and its shared data. setCandidateViewHeight supplies the size that showWCL and
 * setWclSpread apply. showWCL spreads the list when shared candidate text exists and collapses it
 * when that text is empty. A click on the area commits the selected word and collapses the list,
 * and each observer update toggles the list's scroll bar and then is passed on to observers
 * registered through addObserver.
 */
package com.htc.android.htcime.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.HTCIMMView;
import com.htc.android.htcime.R;

import java.util.Observable;
import java.util.Observer;

public class FullWCL extends FrameLayout implements View.OnClickListener, Observer {
	private final static boolean MARK_DEBUG = false;
	public static final int DEFAULT_WCL_LINE = 1;
	public static final int DEFAULT_WCL_HEIGHT = 190;

	private HTCIMEService mHTCIMM = null;
	public HTCIMMData mHTCIMMData = null;

	private HTCIMMView mHTCIMMView = null;
	EndDrawNotifier mEndDrawNotifier;
	private boolean isNoSIP=false;

	private boolean mbWclSpreaded = false;
	private WordCandsListEX mWordCandsList = null;
	private SimpleWCL mWcvArea = null;

	int mWcvHeight = -1;
	int mWcvWidth = -1;
	
	public FullWCL(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	public FullWCL(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The children are looked up by id here, and init and the other methods use them, so init
		// has to run after inflation.
		mWordCandsList = (WordCandsListEX) findViewById(R.id.wcl);
		mWordCandsList.setVerticalFadingEdgeEnabled(false);
		
		mWcvArea = (SimpleWCL) findViewById(R.id.wcv);
		mWcvArea.setColorSet(0xff000000, 0xff0000ff, 0xffffffff);
		
		mWcvArea.setOnClickListener(this);
		mWcvArea.setEndDrawListenner(this);

		mEndDrawNotifier = new EndDrawNotifier();
	}

	public void setSelection(int indx) {
		mWordCandsList.setSelection(indx);
	}

	//focusmove.
	public int findLineSelection(boolean hbhv) {
		int result = mWordCandsList.findLineSelection(hbhv);

		return result;
	}

	public void init(HTCIMEService mm, HTCIMMView mmView) {
		mHTCIMM = mm;
		mHTCIMMData = mm.getShareData();
		mHTCIMMView = mmView;
		mWcvArea.init(mHTCIMM);
		mWordCandsList.init(mm, mmView);
		mWordCandsList.setLineCount(DEFAULT_WCL_LINE);
	}

	@Override
	public void onClick(View v) {
		// An index of -1 means no candidate is selected, so the click does nothing.
		if (mWordCandsList.getSelectionIndex() != -1) {
			mWordCandsList.sendWordToEditText(mWordCandsList.getSelectionIndex());
			setWclSpread(false);
		}
	}

	public void showWCL() {
		mWcvArea.setViewWidth(mWcvWidth);
		mWcvArea.setViewHeight(mWcvHeight);

		// mWcvHeight stays -1 until setCandidateViewHeight has been called, so that call must come
		// before showWCL.
		mWordCandsList.getLayoutParams().height = mWcvHeight;
		// Treated as having no soft keyboard when there is no input view, when the current
		// keyboard height is 0, or when the view has zero height; setWclSpread reads this flag to
		// pick the spread line count.
		isNoSIP= (mHTCIMMView==null) ||
				(mHTCIMMData.mCurrSIP.getSIPData().sipHeight==0) || (mHTCIMMView.getHeight()==0);
		if (mHTCIMMData.mWCLText.length() > 0) {
			mWordCandsList.sendCandsStringToWCL("-", mHTCIMMData.mWCLIdx);
			setWclSpread(true);
		} else if (mHTCIMMData.mWCLText.length() == 0) {
			mWordCandsList.sendCandsStringToWCL("", -1);
			setWclSpread(false);
		}
	}

	public boolean setWclSpread(boolean bSpread) {
		// A list with at most one line is never spread, so setWclSpread(true) on a one-line list
		// returns false.
		if (mWordCandsList.getTotalLineCount() <= 1 && bSpread)
			bSpread = false;
		// Layout is touched only when the state actually changes; a repeated call with the current
		// state just returns it.
		if (mbWclSpreaded != bSpread) {
			mbWclSpreaded = bSpread;
			int lineNum = 0;
			boolean isLandscape = mHTCIMMData.mOrientation == 1;
			int tmpWclHeight = mWcvHeight;
			if (bSpread) {
				// expand to more lines only when a soft keyboard is shown in portrait
				if (!isNoSIP && !isLandscape) {
					// Portrait with a keyboard gives 5 lines, while landscape (orientation 1) or
					// no keyboard gives 2.
					lineNum = 5;
				}					
				else {
					lineNum = 2;
				}
				
				mWordCandsList.setLineCount(lineNum);
				
				mWordCandsList.getLayoutParams().height = tmpWclHeight;				
				if(isNoSIP) {
				}
			} else {
				mWordCandsList.setLineCount(1);
				mWordCandsList.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}
			mWordCandsList.updateWCView(mWordCandsList.getLayoutParams().width, tmpWclHeight);
			mWcvArea.preDraw();

			// The frame keeps the candidate height in both states, while the collapsed list wraps
			// its content.
			getLayoutParams().height = tmpWclHeight;
		}

		return bSpread;
	}

	public void setVisiableLineCount(int lineCount) {
		mWordCandsList.setLineCount(lineCount);
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		boolean bScrollAble = false;
		if (mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum()) {
			bScrollAble = true;
		}
		mWordCandsList.setVerticalScrollBarEnabled(bScrollAble);
		if (mEndDrawNotifier!=null) {
			mEndDrawNotifier.notifyEndDraw();
		}
	}

	@SuppressWarnings("unused")
	public void setCandidateViewHeight(int nWidth, int nHeight) {
		mWcvWidth = nWidth;
		mWcvHeight = nHeight;
	}

	class EndDrawNotifier extends Observable {
		public void notifyEndDraw() {
			// Observable.notifyObservers notifies nobody unless the changed flag is set, so
			// setChanged must come first.
			this.setChanged();
			this.notifyObservers();
		}
	}

	public void setLastLineWidth(int nArrowIndicatorLeft) {
		mWcvArea.setLastLineMaskWidth(nArrowIndicatorLeft);
	}

	public void addObserver(Observer arg0) {
		if(mEndDrawNotifier==null) {
		}
		// The notifier is created in onFinishInflate, so observers can only be added after
		// inflation.
		mEndDrawNotifier.addObserver(arg0);
	}
}
