/*
 * Round-trips one user word through a dictionary file. The test adds the word, exports it by one
 * internal key event, deletes it, and imports it by another. Afterwards the file must be non-empty
 * and the word listed again. The export is expected to write to the path put in
 * HTCIMMData.mGoogleLoginName, which is set only around the two events.
 */
package com.htc.android.htcime.XT9IME;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XT9IMEUserDictionaryFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theEngineExportsTheUserDictionaryToAFileAndImportsItBack() throws Exception {
		KeyboardSession.setDevice(false, false);
		KeyboardSession session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		XT9UDBHandler udb = new XT9UDBHandler(session.service);
		udb.addWord("quibblet".toCharArray(), 8);
		File file = new File(folder.getRoot(), "udb");
		HTCIMMData.mGoogleLoginName = file.getPath();

		session.service.sendInternalKeyEvent(0x07300001); // FN 48: export
		udb.delWord("quibblet".toCharArray());
		session.service.sendInternalKeyEvent(0x07300000); // FN 48: import
		HTCIMMData.mGoogleLoginName = null;

		// The buffer holds 64 chars per word plus one spare, less one: 3 words give 4 * 64 - 1 =
		// 255. The bars added around the text make contains match only a whole entry.
		char[] buffer = new char[(udb.getWordCount() + 1) * 64 - 1];
		String words = "|" + new String(buffer, 0, udb.getWordAll(buffer)) + "|";
		assertEquals(true, file.length() > 0);
		assertEquals(true, words.contains("|quibblet|"));
		// Deleted again so the imported word does not stay for later tests.
		udb.delWord("quibblet".toCharArray());
		session.finish();
		// the next test's keyboard starts as in a new process
		HTCIMMData.sNonHTCIgnore = false;
	}
}
