/*
 * Stand-in for the vendor backup framework's version type: a dotted version such as "2.1.10",
 * compared part by part as numbers.
 */
package com.htc.util.backup;

public class Version {
	private final int[] mParts;

	private Version(int[] parts) {
		mParts = parts;
	}

	public static Version parse(String version) {
		String[] fields = version.trim().split("\\.");
		int[] parts = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			parts[i] = Integer.parseInt(fields[i]);
		}
		return new Version(parts);
	}

	public boolean lessEqualThan(Version other) {
		for (int i = 0; i < Math.max(mParts.length, other.mParts.length); i++) {
			int mine = i < mParts.length ? mParts[i] : 0;
			int theirs = i < other.mParts.length ? other.mParts[i] : 0;
			if (mine != theirs) {
				return mine < theirs;
			}
		}
		return true;
	}
}
