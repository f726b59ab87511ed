/*
 * Checks both ways the user dictionary is backed up. The platform backup agent writes it as one
 * entity keyed ALPHA_UDB and restores it into an emptied dictionary. The restore service imports
 * an exported dictionary file for version "1.0" and leaves the dictionary empty for "2.0". It also
 * checks that the service's own backup writes tudb.dat into the app's data folder. Before each
 * test the dictionary is cleared and refilled with two words, and the results are compared as a
 * list in the order those words were added.
 */
package com.htc.android.htcime.util;

import static org.junit.Assert.assertEquals;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import com.htc.android.htcime.XT9IME.XT9IME;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;
import com.htc.util.backup.BackupRestoreService;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	/**
	 * Each test gets fresh files, and JUnit removes them after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private XT9UDBHandler udb;

	@Before
	public void startKeyboardWithWords() {
		Robolectric.setupService(melbelio.ime.HTCIMEService.class);
		udb = new XT9UDBHandler(RuntimeEnvironment.getApplication());
		// The dictionary is cleared before the two words go in, so the restored list must equal
		// exactly those two.
		empty();
		for (String word : new String[] { "zorbit", "quaxle" }) {
			udb.addWord(word.toCharArray(), word.length());
		}
	}

	private List<String> words() {
		// Sized for one more word than the count at 64 chars each: with 2 words, 191 chars. The
		// words come back joined by '|'.
		char[] buffer = new char[(udb.getWordCount() + 1) * 64 - 1];
		return Arrays.asList(new String(buffer, 0, udb.getWordAll(buffer)).split("\\|"));
	}

	private void empty() {
		// With no words, splitting the empty result gives one empty string; the guard keeps that
		// string out of delWord.
		if (udb.getWordCount() > 0) {
			for (String word : words()) {
				udb.delWord(word.toCharArray());
			}
		}
	}

	/**
	 * Makes a new empty file in the temporary folder and opens it for reading and writing, which
	 * is the form the agent's state arguments take.
	 */
	private ParcelFileDescriptor file(String name) throws Exception {
		File f = folder.newFile(name);
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Test
	public void backupAgentRestoresTheUsersWordsIntoAnEmptiedDictionary() throws Exception {
		BackupAgent agent = Robolectric.setupBackupAgent(BackupAgent.class);
		BackupDataOutput output = BackupDataOutputFactory.newInstance();
		agent.onBackup(file("old"), output, file("new"));
		List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities();
		// All the words go into exactly one backup entity.
		assertEquals(1, entities.size());
		assertEquals("ALPHA_UDB", entities.get(0).key());

		empty();
		BackupDataInput input = BackupDataInputBuilder.newBuilder().addEntity(entities.get(0)).build();
		// The captured entity is fed back as restore input into the now empty dictionary.
		agent.onRestore(input, 1, file("state"));
		assertEquals(Arrays.asList("zorbit", "quaxle"), words());
	}

	@Test
	public void backupServiceImportsOnlyADictionaryOfThisVersionOrOlder() throws Exception {
		String tudb = new File(folder.getRoot(), "tudb.dat").getPath();
		// The native layer exports the current dictionary to a file, which the restore intents
		// below then name.
		XT9IME.nativeExportUDB(tudb);
		IMEBRAgentService service = Robolectric.setupService(IMEBRAgentService.class);

		empty();
		// The "2.0" restore must leave the emptied dictionary with no words.
		service.onStartCommand(restore("2.0", tudb), 0, 1);
		assertEquals(0, udb.getWordCount());

		// The same file named with "1.0" brings both words back.
		service.onStartCommand(restore("1.0", tudb), 0, 2);
		assertEquals(Arrays.asList("zorbit", "quaxle"), words());
	}

	@Test
	public void backupServiceWritesTheDictionaryIntoTheAppsDataFolder() throws Exception {
		IMEBRAgentService service = Robolectric.setupService(IMEBRAgentService.class);
		// A backup command makes the service write the dictionary file; its path is then taken
		// from the app's data folder.
		service.onStartCommand(new Intent(BackupRestoreService.ACTION_BACKUP), 0, 1);
		File tudb = new File(service.getApplicationInfo().dataDir, "tudb.dat");

		empty();
		service.onStartCommand(restore("1.0", tudb.getPath()), 0, 2);
		assertEquals(Arrays.asList("zorbit", "quaxle"), words());
	}

	/**
	 * Builds a restore command naming the model, the version being restored and the files: the
	 * dictionary file and a settings.xml.
	 */
	private Intent restore(String version, String file) {
		return new Intent(BackupRestoreService.ACTION_RESTORE)
				.putExtra(BackupRestoreService.EXTRA_MODEL, "HERO")
				.putExtra(BackupRestoreService.EXTRA_VERSION, version)
				.putExtra(BackupRestoreService.EXTRA_FILES, new String[] { file, "settings.xml" });
	}
}
