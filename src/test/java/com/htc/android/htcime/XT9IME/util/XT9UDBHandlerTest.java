/*
 * Checks the user dictionary's add, delete, count and list calls against one another. A return of
 * 0 means success, a repeated add or delete must fail, and the count and the listing must move
 * only with the accepted changes.
 */
package com.htc.android.htcime.XT9IME.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XT9UDBHandlerTest {
	private String all(XT9UDBHandler udb) {
		// getWordAll returns how many chars it wrote, so only that prefix of the buffer becomes
		// the string.
		char[] buffer = new char[(udb.getWordCount() + 1) * 64 - 1];
		return new String(buffer, 0, udb.getWordAll(buffer));
	}

	@Test
	public void wordsAreAddedListedCountedAndDeleted() {
		XT9UDBHandler udb = new XT9UDBHandler(RuntimeEnvironment.getApplication());
		int before = udb.getWordCount();
		assertEquals(0, udb.addWord("flurb".toCharArray(), 5));
		assertEquals(0, udb.addWord("Gnarl".toCharArray(), 5));
		assertNotEquals(0, udb.addWord("flurb".toCharArray(), 5));
		// The count grows by two, not three, because the duplicate add is refused.
		assertEquals(before + 2, udb.getWordCount());
		assertEquals(true, ("|" + all(udb) + "|").contains("|flurb|Gnarl|"));

		assertEquals(0, udb.delWord("flurb".toCharArray()));
		assertNotEquals(0, udb.delWord("flurb".toCharArray()));
		assertEquals(before + 1, udb.getWordCount());
		assertEquals(false, ("|" + all(udb) + "|").contains("|flurb|"));
		udb.delWord("Gnarl".toCharArray());
	}
}
