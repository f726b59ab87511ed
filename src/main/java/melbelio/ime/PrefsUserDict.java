/*
 * Adds a settings screen with three actions on the input method's user dictionary: export to a
 * text file, import from that file, and clear. Each action has its own Handler, context field and
 * progress dialog. A click posts what=0 to the Handler, which stores the context, shows a
 * non-cancelable dialog and starts a worker thread. The worker loads a dictionary handler class by
 * name through reflection and posts progress codes back to the Handler. It then posts 4 on success
 * or 5 with the exception, and its finally block posts 6 on every path, which resets the dialog
 * and context for the next run.
 */
package melbelio.ime;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

public class PrefsUserDict extends PreferenceActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);
		setPreferenceScreen(root);

		PreferenceCategory mainCategory = new PreferenceCategory(this);
		mainCategory.setTitle("User dictionary");
		root.addPreference(mainCategory);

		Preference pref = new Preference(this);
		pref.setTitle("Export dictionary");
		pref.setSummary("Export user dictionary to /sdcard/htcimedict.txt");
		// The activity goes in obj so that the handler, on the main thread, can use it both to
		// show the dialog and to build the dictionary handler in the worker.
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Message msg = Message.obtain(exportHandler, 0,
						(PreferenceActivity) preference.getContext());
				exportHandler.sendMessage(msg);
				return true;
			}
		});
		mainCategory.addPreference(pref);

		pref = new Preference(this);
		pref.setTitle("Import dictionary");
		pref.setSummary("Import user dictionary from /sdcard/htcimedict.txt avoiding duplicates");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Message msg = Message.obtain(importHandler, 0,
						(PreferenceActivity) preference.getContext());
				importHandler.sendMessage(msg);
				return true;
			}
		});
		mainCategory.addPreference(pref);

		CheckBoxPreference pref2 = new CheckBoxPreference(this);
		pref2.setTitle("Enable clear dictionary");
		pref2.setDefaultValue(false);
		// Not persisted, so the checkbox starts unchecked each time this screen is built, and
		// clearing has to be enabled again on each visit.
		pref2.setPersistent(false);
		pref2.setKey("clearToggle");
		mainCategory.addPreference(pref2);

		Preference clear = new Preference(this);
		clear.setTitle("Clear dictionary");
		clear.setSummary("Clear user dictionary without confirmation");
		clear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Message msg = Message.obtain(clearHandler, 0,
						(PreferenceActivity) preference.getContext());
				clearHandler.sendMessage(msg);
				return true;
			}
		});
		mainCategory.addPreference(clear);
		// Ties the clear action to the "clearToggle" key, so it stays disabled unless the checkbox
		// is checked.
		clear.setDependency("clearToggle");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Export dict stuff

	Context exportContext = null;
	ProgressDialog exportProgress = null;
	/**
	 * Codes: 0 starts a run, 1 shows the existing word count, 2 shows per-word progress, 4 reports
	 * success with arg1 words written, 5 reports the exception in obj, and 6 runs last to reset
	 * state. While exportContext is non-null, further clicks on what=0 are ignored, so only one
	 * export runs at a time.
	 */
	private Handler exportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (exportContext == null) {
					exportContext = (Context) msg.obj;
					exportProgress = ProgressDialog.show(exportContext,
							"Export user dictionary", "Don't abort!", true,
							false);
					startExportThread();
				}
				break;
			case 1:
				exportProgress.setMessage("Reading " + msg.arg1
						+ " existing words");
				break;
			case 2:
				// Example: arg1=3 and arg2=12 give 25.0, shown as "(25%)"; the cast to float keeps
				// integer division from giving 0.
				float pct = (float) msg.arg1 / (float) msg.arg2 * 100;
				exportProgress.setMessage("Processing word " + msg.arg1
						+ " of " + msg.arg2 + " (" + (int) Math.floor(pct)
						+ "%)");
				break;
			case 4:
				exportProgress.dismiss();
				Toast toast = Toast.makeText(exportContext, msg.arg1 + " words"
						+ " exported", Toast.LENGTH_SHORT);
				toast.show();
				exportContext = null;
				break;
			case 5:
				exportProgress.dismiss();
				toast = Toast.makeText(exportContext,
						"Export failed: " + msg.obj.toString(),
						Toast.LENGTH_LONG);
				toast.show();
				exportContext = null;
				break;
			// Arrives after 4 or 5 from the worker's finally block; it nulls exportProgress, so a
			// later code-1 or code-2 message would find no dialog, and it frees the guard in case
			// 0.
			case 6:
				if (exportProgress != null) {
					exportProgress.dismiss();
					exportProgress = null;
				}
				exportContext = null;
				break;
			}
		}
	};

	public void startExportThread() {
		Thread thr = new Thread() {
			@Override
			public void run() {
				exportUserDictionary();
			}
		};
		thr.start();
	}

	public void exportUserDictionary() {
		FileOutputStream fos = null;
		OutputStreamWriter w = null;
		Message msg;
		try {
			Thread.sleep(500);
			// Any failure here, such as a missing class or a missing method leaving a null
			// reference below, is caught and reported through code 5.
			Class<?> udbHandlerClz = Class
					.forName("com.htc.android.htcime.XT9IME.util.XT9UDBHandler");
			Constructor<?>[] constructors = udbHandlerClz
					.getDeclaredConstructors();
			// Uses whichever constructor comes first and passes it the context as its only
			// argument.
			Object udbHandlerObj = constructors[0].newInstance(exportContext);

			Method[] methods = udbHandlerClz.getMethods();

			Method getAllWordsMethod = null;
			Method getWordCountMethod = null;
			// If a name is overloaded, the last match in the array wins.
			for (Method m : methods) {
				if (m.getName().equals("getWordAll")) {
					getAllWordsMethod = m;
				}
				if (m.getName().equals("getWordCount")) {
					getWordCountMethod = m;
				}
			}

			Integer wordCount = (Integer) getWordCountMethod.invoke(
					udbHandlerObj, new Object[] {});
			msg = Message.obtain(exportHandler, 1, wordCount, 0);
			exportHandler.sendMessage(msg);

			// Room for up to 64 chars per word
			char[] buffer = new char[(wordCount + 1) * 64 - 1];
			// The call fills the buffer and returns how many chars it used; words are separated by
			// '|', which the split below uses.
			int count = (Integer) getAllWordsMethod.invoke(udbHandlerObj,
					new Object[] { buffer });
			String s = new String(buffer, 0, count);
			String[] split = s.split("\\|");
			// Sorted by String natural order, so the file lists words in ascending order.
			Arrays.sort(split);
			Thread.sleep(300);

			File sdcardDirectory = Environment.getExternalStorageDirectory();
			File outputFile = new File(sdcardDirectory, "htcimedict.txt");

			fos = new FileOutputStream(outputFile);
			w = new OutputStreamWriter(fos, "UTF-8");

			int nr = 0;
			for (String word : split) {
				nr++;
				// One message per word, giving arg1 as the 1-based position and arg2 as the total.
				msg = Message.obtain(exportHandler, 2, nr, split.length);
				exportHandler.sendMessage(msg);
				w.append(word);
				w.append("\n");
			}
			w.flush();

			Thread.sleep(300);
			// arg1 is the number of lines written, which is what the toast shows.
			msg = Message.obtain(exportHandler, 4, nr, wordCount);
			exportHandler.sendMessage(msg);
		} catch (Exception e) {
			Static.log("exportUserDictionary: " + e.toString());
			msg = Message.obtain(exportHandler, 5, e);
			exportHandler.sendMessage(msg);
		} finally {
			// Closes the writer before the stream it wraps and ignores errors from either close,
			// so the code-6 message below is still sent.
			if (w != null) {
				try {
					w.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			msg = Message.obtain(exportHandler, 6);
			exportHandler.sendMessage(msg);
		}
	}

	// Import dict stuff

	Context importContext = null;
	ProgressDialog importProgress = null;
	/**
	 * Codes match the export handler except that 2 shows how many lines have been read from the
	 * file and 3 shows per-word processing. The importContext null check again allows only one
	 * import at a time.
	 */
	private Handler importHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (importContext == null) {
					importContext = (Context) msg.obj;
					importProgress = ProgressDialog.show(importContext,
							"Import user dictionary", "Don't abort!", true,
							false);
					startImportThread();
				}
				break;
			case 1:
				importProgress.setMessage("Reading " + msg.arg1
						+ " existing words");
				break;
			case 2:
				importProgress
						.setMessage("Reading words from SD (" + msg.arg1 + ")");
				break;
			case 3:
				float pct = (float) msg.arg1 / (float) msg.arg2 * 100;
				importProgress.setMessage("Processing word " + msg.arg1
						+ " of " + msg.arg2 + " (" + (int) Math.floor(pct)
						+ "%)");
				break;
			case 4:
				importProgress.dismiss();
				Toast toast = Toast.makeText(importContext, msg.arg1 + " words"
						+ " imported", Toast.LENGTH_SHORT);
				toast.show();
				importContext = null;
				break;
			case 5:
				importProgress.dismiss();
				toast = Toast.makeText(importContext,
						"Import failed: " + msg.obj.toString(),
						Toast.LENGTH_LONG);
				toast.show();
				importContext = null;
				break;
			case 6:
				if (importProgress != null) {
					importProgress.dismiss();
					importProgress = null;
				}
				importContext = null;
				break;
			}
		}
	};

	public void startImportThread() {
		Thread thr = new Thread() {
			@Override
			public void run() {
				importUserDictionary();
			}
		};
		thr.start();
	}

	public void importUserDictionary() {
		Scanner scanner = null;
		Message msg;
		try {
			Thread.sleep(500);
			Class<?> udbHandlerClz = Class
					.forName("com.htc.android.htcime.XT9IME.util.XT9UDBHandler");
			Constructor<?>[] constructors = udbHandlerClz
					.getDeclaredConstructors();
			Object udbHandlerObj = constructors[0].newInstance(importContext);

			Method[] methods = udbHandlerClz.getMethods();

			Method getAllWordsMethod = null;
			Method getWordCountMethod = null;
			Method addWordMethod = null;
			for (Method m : methods) {
				if (m.getName().equals("getWordAll")) {
					getAllWordsMethod = m;
				}
				if (m.getName().equals("getWordCount")) {
					getWordCountMethod = m;
				}
				if (m.getName().equals("addWord")) {
					addWordMethod = m;
				}
			}

			Integer wordCount = (Integer) getWordCountMethod.invoke(
					udbHandlerObj, new Object[] {});
			msg = Message.obtain(importHandler, 1, wordCount, 0);
			importHandler.sendMessage(msg);

			// Room for up to 64 chars per word
			char[] buffer = new char[(wordCount + 1) * 64 - 1];
			int count = (Integer) getAllWordsMethod.invoke(udbHandlerObj,
					new Object[] { buffer });
			String s = new String(buffer, 0, count);

			// Store existing words for quick lookup
			String[] split = s.split("\\|");
			// Used as a set of the words already in the dictionary; the values are null and only
			// the keys matter.
			HashMap<String, String> d = new HashMap<String, String>();
			for (String str : split)
				d.put(str, null);

			// Reading existing file contents
			Thread.sleep(300);
			File sdcardDirectory = Environment.getExternalStorageDirectory();
			File inputFile = new File(sdcardDirectory, "htcimedict.txt");
			// A missing file throws here and is reported through code 5.
			scanner = new Scanner(inputFile, "UTF-8");

			ArrayList<String> words = new ArrayList<String>();
			while (scanner.hasNextLine()) {
				String word = scanner.nextLine();
				// Keeps only lines of 1 to 64 chars, matching the 64-char room per word used for
				// the buffer, so blank or longer lines are skipped.
				if (word != null && word.length() >= 1 && word.length() <= 64) {
					words.add(word);
					msg = Message.obtain(importHandler, 2, words.size(), 0);
					importHandler.sendMessage(msg);
				}
			}

			// Add new read words if not existing
			Thread.sleep(300);
			int nr = 0;
			int added = 0;
			for (String s2 : words) {
				nr++;
				msg = Message.obtain(importHandler, 3, nr, words.size());
				importHandler.sendMessage(msg);

				// Words in the file that repeat are skipped too, because each word added
				// successfully goes into d below.
				if (d.containsKey(s2))
					continue;

				char[] buffer2 = s2.toCharArray();
				// Passes the word's chars and its length; a result of 0 counts as a successful
				// add.
				Integer result = (Integer) addWordMethod.invoke(udbHandlerObj,
						buffer2, buffer2.length);
				if (result == 0) {
					// Add succeeded
					added++;
					d.put(s2, null);
				}
			}
			Static.log(added + " words imported");

			Thread.sleep(300);
			// arg1 is the number of words actually added, not the number of lines read.
			msg = Message.obtain(importHandler, 4, added, 0);
			importHandler.sendMessage(msg);
		} catch (Exception e) {
			Static.log("importUserDictionary fail: " + e.toString());
			e.printStackTrace();
			msg = Message.obtain(importHandler, 5, e);
			importHandler.sendMessage(msg);
		} finally {
			if (scanner != null) {
				try {
					scanner.close();
				} catch (Exception e) {
				}
			}
			msg = Message.obtain(importHandler, 6);
			importHandler.sendMessage(msg);
		}
	}

	// Clear dict stuff

	Context clearContext = null;
	ProgressDialog clearProgress = null;
	/**
	 * Same codes as the export handler, with 4 reporting arg1 words removed; the clearContext null
	 * check allows only one clear at a time.
	 */
	private Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (clearContext == null) {
					clearContext = (Context) msg.obj;
					clearProgress = ProgressDialog.show(clearContext,
							"Clearing user dictionary", "Don't abort!", true,
							false);
					startClearThread();
				}
				break;
			case 1:
				clearProgress.setMessage("Reading " + msg.arg1
						+ " existing words");
				break;
			case 2:
				float pct = (float) msg.arg1 / (float) msg.arg2 * 100;
				clearProgress.setMessage("Processing word " + msg.arg1 + " of "
						+ msg.arg2 + " (" + (int) Math.floor(pct) + "%)");
				break;
			case 4:
				clearProgress.dismiss();
				Toast toast = Toast.makeText(clearContext, msg.arg1 + " words"
						+ " removed", Toast.LENGTH_SHORT);
				toast.show();
				clearContext = null;
				break;
			case 5:
				clearProgress.dismiss();
				toast = Toast.makeText(clearContext,
						"Clear failed: " + msg.obj.toString(),
						Toast.LENGTH_LONG);
				toast.show();
				clearContext = null;
				break;
			case 6:
				if (clearProgress != null) {
					clearProgress.dismiss();
					clearProgress = null;
				}
				clearContext = null;
				break;
			}
		}
	};

	public void startClearThread() {
		Thread thr = new Thread() {
			@Override
			public void run() {
				clearUserDictionary();
			}
		};
		thr.start();
	}

	public void clearUserDictionary() {
		Message msg;
		try {
			Thread.sleep(500);

			Class<?> udbHandlerClz = Class
					.forName("com.htc.android.htcime.XT9IME.util.XT9UDBHandler");
			Constructor<?>[] constructors = udbHandlerClz
					.getDeclaredConstructors();
			Object udbHandlerObj = constructors[0].newInstance(clearContext);

			Method[] methods = udbHandlerClz.getMethods();

			Method getAllWordsMethod = null;
			Method getWordCountMethod = null;
			Method delWordMethod = null;
			for (Method m : methods) {
				if (m.getName().equals("getWordAll")) {
					getAllWordsMethod = m;
				}
				if (m.getName().equals("getWordCount")) {
					getWordCountMethod = m;
				}
				if (m.getName().equals("delWord")) {
					delWordMethod = m;
				}
			}

			Integer wordCount = (Integer) getWordCountMethod.invoke(
					udbHandlerObj, new Object[] {});
			msg = Message.obtain(clearHandler, 1, wordCount, 0);
			clearHandler.sendMessage(msg);

			// Room for up to 64 chars per word
			char[] buffer = new char[(wordCount + 1) * 64 - 1];
			int count = (Integer) getAllWordsMethod.invoke(udbHandlerObj,
					new Object[] { buffer });
			String s = new String(buffer, 0, count);
			String[] split = s.split("\\|");

			Thread.sleep(300);
			int nr = 0;
			// With an empty dictionary the string is empty and split returns one empty string, so
			// without this check one delete would be called on an empty word.
			if (wordCount > 0) {
				for (String word : split) {
					nr++;
					// The return value is ignored, so nr counts delete calls, not confirmed
					// removals.
					delWordMethod.invoke(udbHandlerObj,
							new Object[] { word.toCharArray() });
					msg = Message.obtain(clearHandler, 2, nr, split.length);
					clearHandler.sendMessage(msg);
				}
			}

			Thread.sleep(300);
			msg = Message.obtain(clearHandler, 4, nr, 0);
			clearHandler.sendMessage(msg);
		} catch (Exception e) {
			Static.log("clearUserDictionary fail: " + e.toString());
			msg = Message.obtain(clearHandler, 5, e);
			clearHandler.sendMessage(msg);
		} finally {
			// Sent after 4 or 5, and also when the work throws.
			msg = Message.obtain(clearHandler, 6);
			clearHandler.sendMessage(msg);
		}
	}
}
