package com.htc.android.htcime.XT9IME.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Keeps a word for the user dictionary to one word: drops white space and '|', the character
 * that separates the dictionary's words (nativeUDBGetWordAll, UDBTools.parse).
 */
public class XT9AddWordFilter implements InputFilter {

	private static boolean isAllowed(char c) {
		return c != '|' && !Character.isWhitespace(c);
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int i;
		for (i = start; i < end; i++) {
			if (!isAllowed(source.charAt(i)))
				break;
		}
		// everything allowed: keep the input as it is
		if (i == end)
			return null;

		// Deleting from a copy keeps any spans (such as the composing text) on the characters kept.
		SpannableStringBuilder kept = new SpannableStringBuilder(source, start, end);
		for (i = kept.length() - 1; i >= 0; i--) {
			if (!isAllowed(kept.charAt(i)))
				kept.delete(i, i + 1);
		}
		return kept;
	}
}
