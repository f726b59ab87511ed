package com.htc.android.htcime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.htc.android.htcime.HTCIMMView;
import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The candidate lists of a word being typed: SimpleWCL lays the candidates out as DrawingObjects
 * in the full list that drops down from the candidate bar, and in the one-line bar of
 * WordCandidateList, where WordCandsListEX2 pages them through GeneralScrollView.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidateListTest {
	private static final String[] WORDS = { "stone", "story", "storm", "stove", "stolen", "stomach",
			"stock", "stool", "stop", "stork", "stoic", "stow", "stoke" };

	private KeyboardSession session;
	private XT9UDBHandler udb;

	@Before
	public void typeTheStartOfAWord() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		udb = new XT9UDBHandler(session.service);
		for (String word : WORDS)
			udb.addWord(word.toCharArray(), word.length());
		for (char c : "sto".toCharArray())
			assertTrue(session.tap(c));
	}

	/** The editor goes as the system ends input, so no word or user word is left for other tests. */
	@After
	public void finishInput() {
		session.service.onFinishInput();
		for (String word : WORDS)
			udb.delWord(word.toCharArray());
	}

	@Test
	public void theFullListShowsEveryCandidateAndATapPicksOne() {
		// what the candidate bar's drop-down button does
		session.service.mHTCIMMView.handleWCLDropDown();
		settle();
		SimpleWCL list = null;
		for (View window : WindowManagerGlobal.getInstance().getWindowViews())
			if (window.findViewById(R.id.wcv) instanceof SimpleWCL)
				list = (SimpleWCL) window.findViewById(R.id.wcv);

		Frame frame = new Frame(list);
		assertEquals(HTCIMMView.WCLMode.FULL, session.service.mHTCIMMView.getWCLMode());
		List<String> words = new ArrayList<>(Arrays.asList(WORDS));
		words.add(0, "sto");
		assertEquals(words, frame.texts);
		for (RectF place : frame.places)
			assertTrue(place.toString(), place.left >= 0 && place.right <= list.getWidth());

		pick(list, "stock");
		assertEquals("stock ", session.text());
	}

	@Test
	public void theBarPagesItsLineSidewaysToTheNextCandidates() {
		WordCandidateList bar = (WordCandidateList) LayoutInflater.from(session.service).inflate(R.layout.wcl, null);
		session.activity.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.init(session.service, session.service.mHTCIMMView);
		settle();
		bar.showWCL();
		SimpleWCL list = (SimpleWCL) bar.findViewById(R.id.wcv);
		Frame frame = new Frame(list);
		settle();
		View pager = bar.findViewById(R.id.wcl);
		assertEquals(WordCandidateList.DEFAULT_WCL_HEIGHT, pager.getHeight());
		// the first candidate past the first page
		String next = null;
		for (int i = frame.texts.size() - 1; i >= 0; i--)
			if (frame.places.get(i).left >= pager.getWidth())
				next = frame.texts.get(i);

		int[] at = new int[2];
		pager.getLocationInWindow(at);
		View window = pager.getRootView();
		int y = at[1] + pager.getHeight() / 2;
		touch(window, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() - 10, y);
		touch(window, MotionEvent.ACTION_MOVE, at[0] + pager.getWidth() - 60, y);
		touch(window, MotionEvent.ACTION_MOVE, at[0] + 10, y);
		touch(window, MotionEvent.ACTION_UP, at[0] + 10, y);
		settle();
		assertEquals(pager.getWidth(), pager.getScrollX());

		pick(list, next);
		assertEquals(next + " ", session.text());
	}

	/**
	 * Taps word where the list drew it; the list finds the touched candidate as it draws the next
	 * frame.
	 */
	private static void pick(SimpleWCL list, String word) {
		RectF place = new Frame(list).placeOf(word);
		int[] at = new int[2];
		list.getLocationInWindow(at);
		View window = list.getRootView();
		touch(window, MotionEvent.ACTION_DOWN, at[0] + place.centerX(), at[1] + place.centerY());
		new Frame(list);
		touch(window, MotionEvent.ACTION_UP, at[0] + place.centerX(), at[1] + place.centerY());
		settle();
	}

	private static void touch(View window, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Lets time pass, so that the lists' scroll animations (which repost themselves until 300 ms
	 * are over) end, and runs what is due.
	 */
	private static void settle() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		KeyboardSession.idle();
	}

	/** One frame of a view, with each text it drew and where. */
	private static class Frame extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<RectF> places = new ArrayList<>();

		Frame(View view) {
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			places.add(new RectF(x, y - paint.getTextSize(), x + paint.measureText(text), y));
			super.drawText(text, x, y, paint);
		}

		RectF placeOf(String text) {
			assertTrue(texts + " lacks " + text, texts.contains(text));
			return places.get(texts.indexOf(text));
		}
	}
}
