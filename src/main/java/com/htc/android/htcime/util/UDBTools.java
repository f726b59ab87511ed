/*
 * Turns the dictionary's '|'-separated word string into UDBEntry objects and supplies
 * case-insensitive comparators for strings and entries. UDBEditor calls parse and then sorts the
 * result with UDBEntryCmp.
 */
package com.htc.android.htcime.util;

import java.util.Comparator;
import java.util.regex.Pattern;

public class UDBTools {
    static final String TAG = "UDBTools";

    static final boolean DEBUG = false;


    protected final static String[] HTC_WORDS = {"could've",
                                 "dell",
                                 "dont",
                                 "het",
                                 "mal",
                                 "nous",
                                 "Plurk",
                                 "rotfl",
                                 "should've",
                                 "to-be",
                                 "would've"};
    /**
     * Splits on '|' and wraps each piece in a UDBEntry; for example, "cat|Dog" gives two entries.
     * An empty input returns an empty array, because splitting "" would give one empty word.
     * Pattern.split drops trailing empty pieces, so "a|b|" gives two entries.
     */
    protected static UDBEntry[] parse(String words)
    {
        String[] wordlist;

        // words are separated by '|'
        Pattern p = Pattern.compile("\\|");
        String[] temp;
        if (words.length() > 0) {
            temp = p.split(words);
        }
        else
        {
            temp = new String[0];
        }

        wordlist = temp;

        UDBEntry[] entries = new UDBEntry[wordlist.length];
        for (int i=0; i < wordlist.length; i++)
        {
            entries[i] = new UDBEntry(wordlist[i]);
        }


        return entries;

    }

    protected static class StringCmp implements Comparator<String>
    {
        public int compare(String obj1, String obj2)
        {
            // Compares character by character after case folding, so "apple" sorts before
            // "Banana".
            return obj1.compareToIgnoreCase(obj2);
        }

        public boolean equals(Object cmp)
        {
            return cmp instanceof String;
        }
    }

    protected static class UDBEntryCmp implements Comparator<UDBEntry>
    {
        public int compare(UDBEntry obj1, UDBEntry obj2)
        {
            // Orders entries by their word using the same case-insensitive rule as StringCmp.
            return obj1.word.compareToIgnoreCase(obj2.word);
        }

        public boolean equals(Object cmp)
        {
            return cmp instanceof UDBEntry;
        }
    }

}
