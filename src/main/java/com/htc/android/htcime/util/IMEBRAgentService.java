/*
 * Connects the input method's user dictionary to a backup-and-restore service. On backup, the
 * dictionary is exported to tudb.dat in the app's data directory before the base class's backup
 * starts. On restore, only files ending in that name are marked for conversion and imported, and
 * only when the backup's version is not newer than the current one.
 */
package com.htc.android.htcime.util;

import android.util.Log;

import com.htc.android.htcime.XT9IME.XT9IME;
import com.htc.util.backup.BackupRestoreService;
import com.htc.util.backup.Version;

public class IMEBRAgentService extends BackupRestoreService {
	private static final boolean DUMPLOG = false;
	private static final String TAG = "IMEBRAgentService";
	
	private static final String TUDB_IME = "tudb.dat";
	
	@Override
	public void initBackup() {
		// will be called when backup starts		
		new XT9IME();
		XT9IME.nativeExportUDB(getApplicationInfo().dataDir + "/" + TUDB_IME);
		
		super.initBackup();
    }
	
	public ActionType determineAction(String restoreModel, String restoreVersion, String restoreFileName) throws Exception
	{
		// Files with any other name are skipped during restore.
		if(restoreFileName.endsWith(TUDB_IME))
			return ActionType.CONVERT;
		else
			return ActionType.SKIP;
	}
	
    public void convertData(String restoreModel, String restoreVersion, String restoreFileName) throws Exception
    {
		Version thisVersion = Version.parse(mVersion);
		Version rVersion = Version.parse(restoreVersion);
		//only import when restoring version is less than or equal to current version
		if(restoreFileName.endsWith(TUDB_IME) && rVersion.lessEqualThan(thisVersion)) {
			try {
				new XT9IME();
				XT9IME.nativeImportUDB(restoreFileName);
			} catch (Exception ex) {
				// The message is logged and the exception rethrown, so the restore service still
				// sees the failure.
				Log.e(TAG, ex.getMessage());
				throw ex;
			}
		}
    }
}
