package com.htc.android.htcime.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Used for backup and restore SIP settings
 * 
 */
public class BackupAgent extends BackupAgentHelper {
	private static final int DEBUG_DUMP = 0;
	private static final int DEBUG_VERBOSE = 1;
	private static final int DEBUG_DEBUG = 2;
	private static final int DEBUG_INFO = 3;
	
	private static final int DEBUG_LEVEL = 0;

	private final String TAG = this.getClass().getSimpleName();

	// Indices into entity data etc. array for storage
	private static final int STATE_ALPHA_UDB = 0;
	private static final int STATE_SIZE = 1; // total size of buffers

	// Entity key strings unique within the backup set
	private static final String KEY_ALPHA_UDB = "ALPHA_UDB";

	private static XT9UDBHandler sXT9UDBHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler is static, so it is created once per process and shared by later agent
		// instances.
		if (null == sXT9UDBHandler) {
			sXT9UDBHandler = new XT9UDBHandler(getApplicationContext());
		}
	}

	public void onBackup(ParcelFileDescriptor oldSnapshot,
			BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		Log.d(TAG, "[onBackup]");
		// onRestore reloads this flag from resources before checking it. Here the current static
		// value is used as is.
		if (!HTCIMMData.sFeature_BackupAgent_Enable) {
			Log.i(TAG, "Backup restore feature is not support.");
			return;
		}

		byte[] alpha_udb_data = getAlphaUDB_XT9();

		// Persistent long storage for old checksums ensure that "if the
		// checksum is the
		// same then the data hasn't changed" is correct
		long[] stateChecksums = readOldChecksums(oldSnapshot);

		// When the checksum matches the previous snapshot, no entity is written and the old
		// checksum is kept.
		stateChecksums[STATE_ALPHA_UDB] = writeIfChanged(
				stateChecksums[STATE_ALPHA_UDB], KEY_ALPHA_UDB,
				alpha_udb_data, data);

		// Finally, write the new state blob -- just the checksums -- for
		// next time
		writeNewChecksums(stateChecksums, newState);
		Log.i(TAG, "[onBackup] done.");
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		Log.d(TAG, "[onRestore]");
		HTCIMMData.sFeature_BackupAgent_Enable = getResources()
				.getBoolean(R.bool.Feature_sFeature_BackupAgent_Enable);
		if (!HTCIMMData.sFeature_BackupAgent_Enable) {
			Log.i(TAG, "Backup restore feature is not support.");
			return;
		}
		// Unknown keys are skipped so the reader advances to the next entity header.
		while (data.readNextHeader()) {
			String key = data.getKey();
			if (KEY_ALPHA_UDB.equals(key)) {
				Log.d(TAG, "ALPHA_UDB is found.");
				restoreAlphaUDB_XT9(data);
			} else {
				data.skipEntityData();
			}
		}
	} 

	/** Read saved checksum state from the old file; missing values stay 0 */
	private long[] readOldChecksums(ParcelFileDescriptor oldSnapshot)
			throws IOException {
		// On a first backup the snapshot is empty, so the checksum stays 0 and the data is
		// written.
		long[] stateChecksums = new long[STATE_SIZE];
		DataInputStream in = new DataInputStream(new FileInputStream(
				oldSnapshot.getFileDescriptor()));
		try {
			for (int i = 0; i < STATE_SIZE; i++) {
				stateChecksums[i] = in.readLong();
			}
		} catch (EOFException e) {
		}
		in.close();
		return stateChecksums;
	}

	/** Write the backup state blob */
	private void writeNewChecksums(long[] checksums,
			ParcelFileDescriptor newState) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(
				newState.getFileDescriptor()));
		for (int i = 0; i < STATE_SIZE; i++) {
			out.writeLong(checksums[i]);
		}
		out.close();
	}

	/**
	 * Only write a new backup entity iff the data block is different from the
	 * previous data block
	 */
	private long writeIfChanged(long oldChecksum, String keyName,
			byte[] data, BackupDataOutput output) {
		CRC32 checkSummer = new CRC32();
		checkSummer.update(data);
		long newChecksum = checkSummer.getValue();
		if (oldChecksum != newChecksum) {
			// Write the data to the backup set
			try {
				output.writeEntityHeader(keyName, data.length);
				output.writeEntityData(data, data.length);
			} catch (IOException e1) {
			}
			oldChecksum = newChecksum;
		}
		return oldChecksum;
	}

	// Helper - get ALPHA_UDB from xt9_Alpha and return as byte[] 
	private byte[] getAlphaUDB_XT9() {
		// 1. Read word list from xt9_Alpha
		char[] udb_buff = new char[(sXT9UDBHandler.getWordCount() + 1)
		                          * 64 - 1];
		int wordLen = sXT9UDBHandler.getWordAll(udb_buff);
		String udb_string = new String(udb_buff, 0, wordLen);
		UDBEntry[] udbEntries = UDBTools.parse(udb_string);
		// 2. Write out user added words
		StringBuffer strbuff = new StringBuffer(wordLen);
		UDBTools.StringCmp stcmp = new UDBTools.StringCmp();
		for (int i = 0; i < udbEntries.length; i++) {
			// only write user added words out
			if (Arrays.binarySearch(UDBTools.HTC_WORDS,
					udbEntries[i].word, stcmp) < 0) {
				strbuff.append(udbEntries[i].word).append('|');
			}
		}
		if (strbuff.length() > 0) {
			// Entries are '|'-separated. For example, "a|b|" becomes "a|b".
			strbuff.deleteCharAt(strbuff.length() - 1); // delete last '|'
		}
		Log.v(TAG, "[getAlphaUDB_XT9] data:\n" + strbuff.toString());
		// 3. Convert to byte[]
		wordLen = strbuff.length();
		// udb_buff is reused as scratch. Only its first wordLen chars are converted.
		strbuff.getChars(0, wordLen, udb_buff, 0);
		return convertCharArrayToByteArray(udb_buff, wordLen);
	}

	// Helper - read in data and add words into xt9_Alpha 
	private void restoreAlphaUDB_XT9(BackupDataInput data) {
		// Get the data
		int len = data.getDataSize();
		byte[] byte_buff = new byte[len];
		try {
			data.readEntityData(byte_buff, 0, byte_buff.length);
		} catch (IOException ioe) {
			Log.e(TAG, "Couldn't read data:\n" + ioe);
			return;
		}
		String udb_string = new String(convertByteArrayToCharArray(byte_buff));
		Log.v(TAG, "[restoreAlphaUDB_XT9] data:\n" + udb_string);
		UDBEntry[] udbEntries = UDBTools.parse(udb_string);
		// Set UDB list into XT9

		Log.d(TAG, "[restoreAlphaUDB_XT9] Restore...");
		for (int i = 0; i < udbEntries.length; i++) {
			sXT9UDBHandler.addWord(udbEntries[i].word.toCharArray(),
					udbEntries[i].word.length());
			Log.v(TAG, "[" + i + "] " + udbEntries[i].word);
		}
		Log.i(TAG, "[restoreAlphaUDB_XT9] Done.");
	}

	// Helper - convert char[] to byte[]
	private byte[] convertCharArrayToByteArray(char[] ca, int caLen) {
		// Each char becomes 2 big-endian bytes. For example, 5 chars give 10 bytes.
		byte[] ba = new byte[caLen * Character.SIZE / Byte.SIZE];
		ByteBuffer.wrap(ba).asCharBuffer().put(ca, 0, caLen);
		return ba;
	}

	// Helper - convert byte[] to char[]
	private char[] convertByteArrayToCharArray(byte[] ba) {
		// Pairs of bytes become chars, so an odd byte count drops the last byte. For example, 11
		// bytes give 5 chars.
		char[] ca = new char[ba.length * Byte.SIZE / Character.SIZE];
		ByteBuffer.wrap(ba).asCharBuffer().get(ca);
		return ca;
	}

}
