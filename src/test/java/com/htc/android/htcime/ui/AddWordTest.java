/*
 * Checks the screen that adds a word to the user dictionary. A tap on its add button stores the
 * typed word where a dictionary handler can read it back, and then finishes the screen. The tests
 * also check that typed text survives a pause and resume, both in the landscape activity and in
 * the portrait dialog. Touches go to the root view at the button's centre, so the view tree's own
 * hit testing finds the button.
 */
package com.htc.android.htcime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddWordTest {
	@Test
	public void theAddButtonPutsTheTypedWordInTheUserDictionary() {
		Robolectric.setupService(melbelio.ime.HTCIMEService.class);
		// as the user dictionary editor starts it to add a word in landscape
		Intent intent = new Intent().setClassName("melbelio.ime", "melbelio.ime.ui.AddWord")
				.putExtra("editTicket", 7).putExtra("wordPos", -1).putExtra("orgWord", "")
				.putExtra("orientation", 1);
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and can be found and touched.
		AddWord screen = Robolectric.buildActivity(melbelio.ime.ui.AddWord.class, intent).setup().get();
		// This handler opens the same user dictionary the screen writes to, so the assertions
		// below see the screen's result.
		XT9UDBHandler udb = new XT9UDBHandler(screen);
		// The word must be absent first, so that finding it afterwards proves the button added it.
		assertFalse(words(udb).contains("zorbing"));

		((EditText) screen.findViewById(R.id.aw_word)).setText("zorbing");
		// The centre is the window position plus half the size; a button at (100, 400) that is 80
		// by 40 is touched at (140, 420).
		View add = screen.findViewById(R.id.aw_add);
		int[] at = new int[2];
		add.getLocationInWindow(at);
		// A DOWN followed by an UP at the same point makes a click.
		touch(add.getRootView(), MotionEvent.ACTION_DOWN, at[0] + add.getWidth() / 2, at[1] + add.getHeight() / 2);
		touch(add.getRootView(), MotionEvent.ACTION_UP, at[0] + add.getWidth() / 2, at[1] + add.getHeight() / 2);

		assertTrue(screen.isFinishing());
		assertTrue(words(udb).contains("zorbing"));
		// Removes the word again, so later tests and runs start without it.
		udb.delWord("zorbing".toCharArray());
	}

	@Test
	public void theTypedWordStaysWhenTheScreenComesBack() {
		// This intent carries none of the extras the first test passes, so the screen is started
		// bare.
		Intent intent = new Intent().setClassName("melbelio.ime", "melbelio.ime.ui.AddWord");
		ActivityController<AddWord> screen = Robolectric.buildActivity(AddWord.class, intent).setup();
		((EditText) screen.get().findViewById(R.id.aw_word)).setText("zorb");
		screen.pause().resume();
		assertEquals("zorb", ((EditText) screen.get().findViewById(R.id.aw_word)).getText().toString());
	}

	@Test
	public void theTypedWordStaysInThePortraitDialogWhenTheScreenComesBack() {
		Intent intent = new Intent().setClassName("melbelio.ime", "melbelio.ime.ui.AddWordDialog");
		ActivityController<AddWordDialog> screen = Robolectric.buildActivity(AddWordDialog.class, intent).setup();
		// The dialog's focused view is taken to be its word field.
		EditText field = (EditText) ShadowAlertDialog.getLatestAlertDialog().getCurrentFocus();
		field.setText("zorb");
		screen.pause().resume();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("zorb", ((EditText) ShadowAlertDialog.getLatestAlertDialog().getCurrentFocus()).getText().toString());
	}

	/**
	 * Room for one more word than the count at 64 chars each, minus one: with 2 words, 3 * 64 - 1
	 * = 191 chars. getWordAll returns how many chars it wrote, and the words are split on '|'.
	 */
	private static List<String> words(XT9UDBHandler udb) {
		char[] buffer = new char[(udb.getWordCount() + 1) * 64 - 1];
		return Arrays.asList(new String(buffer, 0, udb.getWordAll(buffer)).split("\\|"));
	}

	/**
	 * Down time and event time are the same, and the meta state is 0; the event is recycled back
	 * to its pool once it has been dispatched.
	 */
	private static void touch(View window, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}
}
