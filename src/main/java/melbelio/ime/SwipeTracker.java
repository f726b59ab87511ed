/*
 * Adds up a pointer's net movement from touch events, including batched historical samples, and
 * reports once when that movement passes a start threshold. Call clear with the touch-down point
 * before feeding events with addMovement, then poll swipeStarted.
 */
package melbelio.ime;

import android.view.MotionEvent;

public class SwipeTracker {
	
	float distX, distY;
	float dropLimit = 65.0f;
	float startLimit = 32.0f;
	private float currX, currY;
	
	private boolean swipeStarted = false;
	private boolean swipeStartedReported = false;
	
	public void clear(float startX, float startY) {
		currX = startX;
		currY = startY;
		distX = 0;
		distY = 0;
		swipeStarted = false;
		swipeStartedReported = false;
	}
	
	public void setDensity(float d) {
		// Limits scale with display density; for example, d=2 gives a drop limit of 128 and a
		// start threshold of 64.
		dropLimit = 64.0f * d;
		startLimit = 32.0f * d;
	}
	
	public boolean addMovement(MotionEvent ev) {
		boolean res = false;
		final long time = ev.getEventTime();
		final int N = ev.getHistorySize();
		for (int i=0; i<N; i++) {
			float x = ev.getHistoricalX(i);
			float y = ev.getHistoricalY(i);
			long t = ev.getHistoricalEventTime(i);
			res |= addPoint(x, y, t);
		}
		res |= addPoint(ev.getX(), ev.getY(), time);
		return res;
	}
	
	/**
	 * Returns true only on the first call after either total passes startLimit, and false after
	 * that until clear resets the flags.
	 */
	public boolean swipeStarted() {
		if (swipeStarted && !swipeStartedReported) {
			swipeStartedReported = true;
			return true;
		} else if (!swipeStarted) {
			swipeStarted = (Math.abs(distX) > startLimit || (Math.abs(distY) > startLimit));
			if (swipeStarted) {
				swipeStartedReported = true;
				return true;
			}
		}
		return false;
	}
	
	private boolean addPoint(float x, float y, long time) {
		boolean res = false;
		float dx = x - currX;
		float dy = y - currY;
		
		// A step over dropLimit on either axis adds nothing to the totals and is flagged; for
		// example, with a limit of 64, a jump of 100 is left out.
		if (Math.abs(dx) > dropLimit || Math.abs(dy) > dropLimit) {
			res = true; // drop more than crazy jumps over x or y
		} else {
			distX += dx;
			distY += dy;
		}
		
		// The reference point still advances, so the next step is measured from this sample.
		currX = x;
		currY = y;
		
		return res;
		
	}
}
