/*
 * Stand-in for the vendor backup framework's service base class, which can't be had here: just the
 * members IMEBRAgentService uses. A backup runs initBackup; a restore asks determineAction for each
 * restored file and, for CONVERT, hands that file to convertData.
 */
package com.htc.util.backup;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

public abstract class BackupRestoreService extends Service {
	public static final String ACTION_BACKUP = "com.htc.util.backup.BACKUP";
	public static final String ACTION_RESTORE = "com.htc.util.backup.RESTORE";
	public static final String EXTRA_MODEL = "model";
	public static final String EXTRA_VERSION = "version";
	public static final String EXTRA_FILES = "files";

	public enum ActionType { CONVERT, SKIP }

	/** This app's version name, compared with the version of a restored backup. */
	protected String mVersion;

	public BackupRestoreService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BackupRestoreService", "no package info", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (ACTION_BACKUP.equals(intent.getAction())) {
				initBackup();
			} else if (ACTION_RESTORE.equals(intent.getAction())) {
				restore(intent.getStringExtra(EXTRA_MODEL), intent.getStringExtra(EXTRA_VERSION),
						intent.getStringArrayExtra(EXTRA_FILES));
			}
		} catch (Exception e) {
			Log.e("BackupRestoreService", "backup or restore failed", e);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Called when a backup starts. */
	public void initBackup() {
	}

	public void restore(String model, String version, String[] files) throws Exception {
		for (String file : files) {
			if (determineAction(model, version, file) == ActionType.CONVERT) {
				convertData(model, version, file);
			}
		}
	}

	public abstract ActionType determineAction(String restoreModel, String restoreVersion,
			String restoreFileName) throws Exception;

	public abstract void convertData(String restoreModel, String restoreVersion,
			String restoreFileName) throws Exception;
}
