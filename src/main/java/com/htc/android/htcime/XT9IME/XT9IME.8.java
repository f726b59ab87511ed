package com.htc.android.htcime.XT9IME;
import android.content.res.AssetManager;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;
import com.htc.android.htcime.Intf.IHTCIM;
import com.htc.android.htcime.XT9IME.util.PDSwitch;

import java.util.Arrays;
import java.util.Comparator;

import melbelio.ime.Static;

public class XT9IME implements IHTCIM {

	public static enum WCLSELECTION {
		WORDS, DROP_DOWN_BUTTON, ADD_WORD_BUTTON, CLOSE_BUTTON, WCL_ADDWORD_BTN
	}

	protected class Position {
		public int x;
		public int y;

		public Position(int pos_x, int pos_y) {
			x = pos_x;
			y = pos_y;
		}
	}

	HTCIMEService mHTCIMM = null;
	HTCIMMData mHTCIMMData = null;

	public static class HTC_ET9AWORDSOURCE /*
											 * Defines the type of database to
											 * which words belong.
											 */
	{
		public static final int ET9AWORDSOURCE_CUSTOM = 0x00000001 /* Custom word */;
		public static final int ET9AWORDSOURCE_LDB = 0x00000002 /* LDB word */;
		public static final int ET9AWORDSOURCE_MDB = 0x00000003 /* MDB word */;
		public static final int ET9AWORDSOURCE_CDB = 0x00000004 /* CDB word */;
		public static final int ET9AWORDSOURCE_ASDB = 0x00000005 /* ASDB word */;
		public static final int ET9AWORDSOURCE_STEM = 0x00000006 /* Stem word */;
		public static final int ET9AWORDSOURCE_AUTOAPPEND = 0x00000007 /*
																		 * Auto-
																		 * append
																		 * word
																		 */;
		public static final int ET9AWORDSOURCE_TERMPUNCT = 0x00000008 /*
																		 * Terminal
																		 * punctuation
																		 */;
		public static final int ET9AWORDSOURCE_CONSTRUCTED = 0x00000009 /*
																		 * Constructed
																		 * word
																		 */;
		public static final int ET9AWORDSOURCE_NEWWORD = 0x0000000A /*
																	 * New
																	 * word
																	 */;

		/**
		 * 0x81 and 0x82 lie well above the engine's sources 1 to 10, so they cannot collide with
		 * them.
		 */
		public static final int HTC_ET9AWORDSOURCE_AE_SHORTCUT = 0x000000081 /*
																			 * Word
																			 * list
																			 * is
																			 * a
																			 * shortcut
																			 * of
																			 * Auto
																			 * Substitution
																			 */;
		public static final int HTC_ET9AWORDSOURCE_AE_SUBSTITUTE = 0x000000082 /*
																				 * Word
																				 * list
																				 * is
																				 * a
																				 * substituted
																				 * string
																				 * of
																				 * Auto
																				 * Substitution
																				 */;
	}

	public static class HTC_ASDBTYPE /* Defines bit values of the AS features */
	{
		public static final int HTC_ASDBTYPE_LDB = 0x00000001 /* Using LDB. */;
		public static final int HTC_ASDBTYPE_USR = 0x00000010 /*
																 * Using user-defined
																 * database.
																 */;
		/**
		 * The bits are distinct, so the sum equals their OR, 0x11.
		 */
		public static final int HTC_ASDBTYPE_ALL = HTC_ASDBTYPE_LDB
				+ HTC_ASDBTYPE_USR;

	}

	public static class ET9ASLMODE {
		public static final int ET9ASLMODE_CLASSIC = 0;
		public static final int ET9ASLMODE_COMPLETIONSPROMOTED = 1;

		public static final int INVALID = -1;
	}

	public static class ET9ASPCMODE /*
									 * Defines the Assisted Spell Check Modes available.
									 */
	{
		public static final int ET9ASPCMODE_OFF = 0 /*
													 * Assisted Spell Check is turned off.
													 */;
		public static final int ET9ASPCMODE_EXACT = 1 /*
														 * Full exact Assisted Spell Check is used.
														 */;
		public static final int ET9ASPCMODE_REGIONAL = 2 /*
														 * Regional Assisted Spell Check is used.
														 */;
	}

	public static class ET9AEXACTINLIST /*
										 * Defines constants which control Exact Word in List feature included in
										 * Assisted Spell Check.
										 */
	{
		public static final int ET9AEXACTINLIST_OFF = 0 /*
														 * Exact Word in List feature will be turned off
														 */;
		public static final int ET9AEXACTINLIST_FIRST = 1 /*
														 * Exact Word, if existed, will be inserted before the candidate
														 * list
														 */;
		public static final int ET9AEXACTINLIST_LAST = 2 /*
														 * Exact Word, if existed, will be inserted behind the candidate
														 * list
														 */;
		public static final int ET9AEXACTINLIST_DEFAULT = 3 /* Default setting for Exact Word in List */;
	}

	public static class HTC_MDBTYPE /*
									 * Defines the Prefix/Suffix databases available
									 */
	{
		public static final int HTC_MDBTYPE_EMPTY = 0 /* No MDB is loaded */;
		public static final int HTC_MDBTYPE_NORMAL = 1 /* MDB of normal words is loaded */;
		public static final int HTC_MDBTYPE_URL = 2 /* MDB of URLs is loaded */;
		public static final int HTC_MDBTYPE_EMAIL = 3 /* MDB of Emails is loaded */;
	}

	public static class HTC_PREDICTMODE_I /*
											 * Predict mode type for Region-specific Adaptive Predict
											 */
	{
		public static final int DSC_MLT = 0 /* Use DSC MDB with multitap mode */;
		public static final int DSC_AMB = (int) (DSC_MLT + 1) /*
																 * Use DSC MDB with ambiguous mode
																 */;
		/**
		 * Region modes sit 16 above the DSC modes. In both ranges the low bit picks multitap (0)
		 * or ambiguous (1): DSC_AMB is 1 and RGN_AMB is 17.
		 */
		public static final int RGN_MLT = (int) (16) /*
														 * Use region-specific MDB with multitap mode
														 */;
		public static final int RGN_AMB = (int) (RGN_MLT + 1) /*
																 * Use region-specific MDB with ambiguous mode
																 */;
	}

	public static class HTC_PREDICTMODE /*
										 * Word completion/Word prediction mode
										 */
	{
		public static final int OFF = 0 /* Turn off Word completion/Word prediction */;
		public static final int ON = 1 /* Turn on Word completion/Word prediction */;
	}

	public static class HTC_ET9INPUTSHIFTSTATE /*
												 * Shift states
												 */
	{
		public static final int SHIFTBYSYSTEM = -1 /* Follow system default setting */;
		public static final int ET9NOSHIFT = 0 /* NoShift, same as set shift to ET9NOSHIFT */;
		public static final int ET9SHIFT = 1 /* Shift state, same as set shift to ET9SHIFT */;
		public static final int ET9CAPSLOCK = 2 /* Capslock state */;
	}

	public class NativeInfo {
		public static final int ET9MAXUDBWORDSIZE = 64;
		protected int mCurrKbdID;
		protected int mCurrMdbType = HTC_MDBTYPE.HTC_MDBTYPE_EMPTY;
		protected int exactWordPos = HTCIMEInfo.INVALID_INDEX;
		protected static final int QW_SLMODE_CMPLT_PRMT_POINT = 5; // word length
																	// to change
																	// SL mode
		protected int mSelLstMode = -1;
		protected int mSpellCheckState = 0;

		protected void spellCheckModeByEWLen(boolean isDelete) {
			if (HTCIMMData.sFeature_AutoSwitchSpellingCheck
					&& !HTCIMMData.mQWERTYSpellingCheck) {
				String ew = Static
						.getWCL(exactWordPos, nativeGetCandString(exactWordPos));
				int ewLen = (ew == null) ? 0 : ew.length();
				// The length is taken as it will be after this key: +1 for a typed key, -1 for a
				// delete. An exact word of 4 letters plus one typed key reaches 5 and turns spell
				// check on.
				if ((ewLen + (isDelete ? -1 : 1)) < 5) {
					// mSpellCheckState (0 off, 1 on) mirrors the last value sent to native code,
					// so the engine is called only when the state changes.
					if (mNativeInfo.mSpellCheckState != 0) {
						nativeEnableSpellCheck(false);
						mNativeInfo.mSpellCheckState = 0;
					}
				} else {
					if (mNativeInfo.mSpellCheckState != 1) {
						nativeEnableSpellCheck(true);
						mNativeInfo.mSpellCheckState = 1;
					}
				}
			}
		}

		protected void selLstModeByEWLen(boolean isDelete) {
			String ew = Static.getWCL(exactWordPos,
					nativeGetCandString(exactWordPos));
			int ewLen = (ew == null) ? 0 : ew.length();
			// Mode 0 is sent below 5 letters and mode 1 from 5 on; these equal ET9ASLMODE_CLASSIC
			// and ET9ASLMODE_COMPLETIONSPROMOTED.
			if ((ewLen + (isDelete ? -1 : 1)) < QW_SLMODE_CMPLT_PRMT_POINT) {
				if (mNativeInfo.mSelLstMode != 0) {
					nativeSetSelLstMode(0);
					mNativeInfo.mSelLstMode = 0;
				}
			} else {
				if (mNativeInfo.mSelLstMode != 1) {
					nativeSetSelLstMode(1);
					mNativeInfo.mSelLstMode = 1;
				}
			}
		}

		protected void hanldeDBContentSensitive() {
			// The MDB type is recorded before it is sent, so mCurrMdbType always names the last
			// type requested.
			mCurrMdbType = HTC_MDBTYPE.HTC_MDBTYPE_NORMAL;
			nativeSetMDB(mCurrMdbType);
		}
	}

	protected class HTCIMEInfo {
		public static final int INVALID_INDEX = -1;

		public int idxEngAdvised;
		public int idxIMEAdvised;
		public int idxWCLActived;
		public int idxPastedCand;
		public String selectionList;
		public AutoSubstitute autoSubstitute;
		public ReselectAD reselectAD;
		public DelimiterRule delimiterRule;
		public FamousWordRule famousWordRule;

		public boolean isStartOfSentence = false;
		public boolean isIMFAutoCompletion = false;
		public boolean isNonWordNoSuggestion;
		
		public PDSwitch mPDSwitch = new PDSwitch();
		
		public String prev_selectionList;

		public final UnderlineSpan UNDERLINE_SPAN = new UnderlineSpan();
		public final BackgroundColorSpan SELECTION_SPAN = new BackgroundColorSpan(
				0xE680D040);
		public final BackgroundColorSpan TYPED_SPAN = new BackgroundColorSpan(
				0xE6B0B0B0);
		public final BackgroundColorSpan NONWORD_SELECTION_SPAN = new BackgroundColorSpan(
				0xE6F86800);
		/**
		 * Alpha 0 makes this span fully transparent. The other spans share alpha 0xE6.
		 */
		public final BackgroundColorSpan EXACTWORD_SPAN = new BackgroundColorSpan(
				0x00000000);
		protected BackgroundColorSpan currentBgSpan;
		public CompletionInfo[] IMFcompletions;
		

		public HTCIMEInfo() {
			// These must exist before reset(), which calls autoSubstitute.clear().
			autoSubstitute = new AutoSubstitute();
			reselectAD = new ReselectAD();
			delimiterRule = new DelimiterRule();

			reset();
			// reset() does not touch reselectAD, so the reselect and auto-add state outlives a
			// reset and is cleared only here or through its own methods.
			reselectAD.clear();
		}

		public void reset() {
			selectionList = null;
			prev_selectionList = null;
			idxEngAdvised = INVALID_INDEX;
			idxIMEAdvised = INVALID_INDEX;
			idxWCLActived = INVALID_INDEX;
			idxPastedCand = INVALID_INDEX;
			currentBgSpan = TYPED_SPAN;
			autoSubstitute.clear();
			IMFcompletions = null;
		
			isIMFAutoCompletion= false;
		}

		// The non-word selection color is kept until it is forced away
		protected void setSpanBGColor(BackgroundColorSpan newSpan) {
			// Identity comparison: only this exact span instance is sticky. setSpanBGColorForce
			// and reset() replace it regardless.
			if (!(currentBgSpan == NONWORD_SELECTION_SPAN))
				currentBgSpan = newSpan;
		}

		protected void setSpanBGColorForce(BackgroundColorSpan newSpan) {
			currentBgSpan = newSpan;
		}

		protected BackgroundColorSpan getSapnBGColor() {
			return currentBgSpan;
		}

		boolean isQWERTY() {
			// && binds tighter than ||, so this is true for orientation 0 with SIP 2 or for
			// orientation 1 with SIP 0.
			return mHTCIMMData.mOrientation == 0
					&& mHTCIMMData.mCurrSIP.getSIPData().sipID == 2
					|| mHTCIMMData.mOrientation == 1
					&& mHTCIMMData.mCurrSIP.getSIPData().sipID == 0;

		}

		boolean isPQWERTY() {
			return mHTCIMMData.mOrientation == 0
					&& mHTCIMMData.mCurrSIP.getSIPData().sipID == 2;
		}

		public class AutoSubstitute {

			private String OriginalWord;
			private boolean active;

			public void save(String orgWord) {
				OriginalWord = orgWord;
				active = true;
			}

			public void clear() {
				active = false;
				OriginalWord = null;
			}

			/**
			 * One-shot: the saved word is returned once, and later calls return defString until
			 * save() is called again.
			 */
			public String rollBack(String defString) {
				String word = active? OriginalWord:defString;
				active = false;
				OriginalWord = null;
				return word;
			}

			public boolean isActive() {
				return active;
			}
		}

		public class DelimiterRule {
			protected final int[] delimiters_nrml = { '.', ',', '!', '?', ';',
					':', ')', '\"' };
			protected final int[] delimiters_none = {};
			protected int[] delimiters = delimiters_nrml;

			void changeMode(int mode) {
				// Every mode, unknown ones included, selects the empty list. The normal delimiter
				// list is in effect only until the first call.
				switch (mode) {
				case HTC_MDBTYPE.HTC_MDBTYPE_NORMAL:
					delimiters = delimiters_none;
					break;
				case HTC_MDBTYPE.HTC_MDBTYPE_URL:
				case HTC_MDBTYPE.HTC_MDBTYPE_EMAIL:
					delimiters = delimiters_none;
					break;
				default:
					Log.w("Dev_J",
							"[DelimiterRule.changeMode] unknown type("
									+ mode + ")! Apply none mode.");
					delimiters = delimiters_none;
					break;
				}
			}

			Boolean isDelimiter(char symbol) {
				for (int i = 0; i < delimiters.length; i++) {
					if (symbol == delimiters[i]) {
						return true;
					}
				}
				return false;
			}

			/**
			 * Mutates and returns the same builder. A delimiter, or any symbol when forceApply is
			 * set, is followed by a space unless the builder was empty: "hi" plus ',' gives "hi,
			 * ", while an empty builder plus ',' gives ",".
			 */
			StringBuilder apply(StringBuilder in_strbdr, char symbol,
					boolean forceApply) {
				if (forceApply == false) {
					for (int i = 0; i < delimiters.length; i++) {
						if (symbol == delimiters[i]) {
							return (in_strbdr.length() != 0 ? in_strbdr
									.append(symbol).append(' ') : in_strbdr
									.append(symbol));
						}
					}

					return in_strbdr.append(symbol);
				} else {
					return in_strbdr.length() != 0 ? in_strbdr.append(symbol)
							.append(' ') : in_strbdr.append(symbol);
				}
			}
		}

		public class ReselectAD {
			private boolean mActive;
			private boolean mAutoAddWord;
			private String mExactedWord;
			private String mSuggestWord;
			private boolean mJustAccepted;

			public void save(String exactedWord, String suggestWord) {
				mExactedWord = exactedWord;
				mSuggestWord = suggestWord;
				mActive = true;
				// Lets exactly one later selection update pass without a reset; see
				// needReset_onUpdateSelection.
				mJustAccepted = true;
			}

			public void clear() {
				mActive = false;
				mExactedWord = null;
				mSuggestWord = null;
				mAutoAddWord = false;
			}

			/**
			 * Returns {exact word, cleaned suggestion} and arms auto-add only when active;
			 * otherwise returns null and disarms auto-add.
			 */
			public String[] rollBack() {
				String[] ret;
				if (mActive) {
					ret = new String[] { mExactedWord,
							pureCandStr(mSuggestWord) };
					mAutoAddWord = true;
					mActive = false;
					mExactedWord = null;
					mSuggestWord = null;
				} else {
					mAutoAddWord = false;
					ret = null;
				}
				return ret;
			}

			public boolean isActive() {
				return mActive;
			}

			public void clearActive() {
				mActive = false;
			}

			public boolean isAutoAdd() {
				return mAutoAddWord;
			}

			public void clearAutoAdd() {
				mAutoAddWord = false;
			}

			public void AutoAddExactedWord() {
				// The flag is cleared before the native add, so one rollBack adds the word at most
				// once. Static.noAutoAdd suppresses the add but leaves the flag set.
				if (mAutoAddWord && !Static.noAutoAdd) {
					int exactWordPos = mNativeInfo.exactWordPos;
					String custom_word = Static.getWCL(exactWordPos,
							nativeGetCandString(exactWordPos));
					mAutoAddWord = false;
					nativeUDBAddWordByIdx(mNativeInfo.exactWordPos);
					showToast(custom_word
							+ mHTCIMM.getBaseContext().getResources()
									.getString(R.string.wordadded));
				}
			}

			/**
			 * Returns false once after each save(), then true until the next save().
			 */
			public boolean needReset_onUpdateSelection() {
				boolean ret = !mJustAccepted;
				if (mJustAccepted)
					mJustAccepted = false;
				return ret;
			}

			// Keeps the reselect/auto-add state only while the next key is a
			// delete (when active) or a space (when auto-adding)
			void checkPoint(KeyEvent event) {
				int keyCode = event.getKeyCode();
				int HiKeyCode = keyCode & 0xFF000000;
				int LoKeyCode = keyCode & 0x00FFFFFF;

				if (mHTCIMEInfo.reselectAD.isActive()) {
					// Codes whose upper 16 bits are 0x0701 always keep the state. Codes with upper
					// byte 0x03 or 0x08 are mapped through mapQWERTYKdbIndex with false or true
					// respectively. While reselect is active, auto-add is not checked at all.
					if ((keyCode & 0xFFFF0000) == 0x07010000
							|| (HiKeyCode == 0x03000000 && mapQWERTYKdbIndex(
									LoKeyCode, false) == KeyType.DEL)
							|| (HiKeyCode == 0x08000000 && mapQWERTYKdbIndex(
									LoKeyCode, true) == KeyType.DEL)) {
					} else {
						mHTCIMEInfo.reselectAD
								.clearActive();
					}
				} else if (mHTCIMEInfo.reselectAD
						.isAutoAdd()) {
					if ((keyCode & 0xFFFF0000) == 0x07010000
							|| (HiKeyCode == 0x03000000 && mapQWERTYKdbIndex(
									LoKeyCode, false) == KeyType.SPACE)
							|| (HiKeyCode == 0x08000000 && mapQWERTYKdbIndex(
									LoKeyCode, true) == KeyType.SPACE)) {
					} else {
						mHTCIMEInfo.reselectAD
								.clearAutoAdd();
					}
				}

			}

		}

		public class FamousWordRule {

			/**
			 * Entries must stay sorted by unCommonWord, and each commonWords array sorted too,
			 * because lookups use Arrays.binarySearch with plain String.compareTo ordering; an
			 * unsorted entry is silently never found.
			 */
			WordPair[] wordPairs = { new WordPair("dint", new String[] { "don't" }),
					new WordPair("ee", new String[] { "we" }),
					new WordPair("foe", new String[] { "for" }),
					new WordPair("id", new String[] { "is", "of" }),
					new WordPair("mow", new String[] { "now" }),
					new WordPair("np", new String[] { "no" }),
					new WordPair("ti", new String[] { "to" }),
					new WordPair("vis", new String[] { "via" }),
					new WordPair("yo", new String[] { "to" }),

			};

			public FamousWordRule() {
				buildWordPairs();
			}

			void buildWordPairs() {
			}

			void dump_wordPairs() {
				StringBuffer line = new StringBuffer();
				for (int i = 0; i < wordPairs.length; i++) {
					line.replace(0, line.length(), "#" + i + " "
							+ wordPairs[i].unCommonWord + ": "
							+ wordPairs[i].commonWords[0]);

					// Index 0 is read unconditionally above, so every commonWords array needs at
					// least one entry.
					for (int j = 1; j < wordPairs[i].commonWords.length; j++)
						line.append(", " + wordPairs[i].commonWords[j]);
					Log.i("Dev_debug", line.toString());
				}
			}

			/**
			 * Returns the index to advise, or idxEngAdvised unchanged whenever a precondition
			 * fails: the feature is off, there is no list, there are too few candidates, or the
			 * engine did not advise the exact word. For example, exact word "ti" with second
			 * candidate "to" returns 1.
			 */
			int getQWSuggestion(NativeInfo mNativeInfo) {
				
				if (!HTCIMMData.sFeature_LessWordAccuracyImprove)
					return idxEngAdvised;
				
				if (mHTCIMEInfo.selectionList == null)
					return idxEngAdvised;

				// An auto-substitution shortcut at index 0 shifts the list by one, so the second
				// candidate is read at index 2 and the advised index must be exactWordPos + 1.
				boolean isAECase = (nativeGetWordSrcType(0) == HTC_ET9AWORDSOURCE.HTC_ET9AWORDSOURCE_AE_SHORTCUT);
				int secCand_Pos = 1;

				if (!isAECase) {
					if (nativeGetCandCount() < 2)
						return idxEngAdvised;

					if (idxEngAdvised != mNativeInfo.exactWordPos)
						return idxEngAdvised;
				} else {
					if (nativeGetCandCount() < 3)
						return idxEngAdvised;
					secCand_Pos = 2;
					if (idxEngAdvised != (mNativeInfo.exactWordPos + 1))
						return idxEngAdvised;
				}

				// The list holds '|'-separated candidates; the limit of secCand_Pos + 2 splits
				// only the needed leading fields, so "ti|to|tie|tip" with limit 3 gives ["ti",
				// "to", "tie|tip"].
				String WCL[] = mHTCIMEInfo.selectionList
						.split("\\|", secCand_Pos + 2);
				if (WCL.length <= secCand_Pos)
					return idxEngAdvised;

				String exactWord = WCL[mNativeInfo.exactWordPos];
				String secondCandWord = WCL[secCand_Pos];

				// 1: if the exact word is upper case -> return exact word
				// 2: if the exact word is in lower case
				// is uncommon word -> return second cand word
				// is normal word -> return exact word

				if (exactWord.compareTo(exactWord.toUpperCase()) == 0) {
					return idxEngAdvised;
				}

				WordPair pairInFind = new WordPair(exactWord.toLowerCase(),
						new String[] {});

				// A negative result means the exact word is not in the table.
				int pos = Arrays.binarySearch(wordPairs, pairInFind,
						new UCWordComparator());

				if (pos < 0) {
					return idxEngAdvised;
				}

				if (Arrays.binarySearch(wordPairs[pos].commonWords,
						secondCandWord.toLowerCase(), new CWordComparator()) < 0)
					return idxEngAdvised;
				else
					return secCand_Pos;
			}

			private class WordPair {
				public String unCommonWord;
				public String commonWords[];

				public WordPair(String ucm, String[] cm) {
					unCommonWord = ucm;
					commonWords = cm;
				}
			}

			private class UCWordComparator implements Comparator<WordPair> {

				public int compare(WordPair a, WordPair b) {
					return a.unCommonWord.compareTo(b.unCommonWord);
				}
			}

			private class CWordComparator implements Comparator<String> {
				public int compare(String a, String b) {
					return a.compareTo(b);
				}
			}
		}
	}

	protected HTCIMEInfo mHTCIMEInfo;
	protected NativeInfo mNativeInfo;

	public static class KeyType {
		public static final int NONE = 100;
		public static final int CHAR = 101;
		public static final int SYM = 102;
		public static final int DEL = 103;
		public static final int SPACE = 104;
		public static final int NEWLINE = 105;
	}

	class EnlargeKeyInfo {
		int SIP_key_orign, SIP_key_corec;
		EnlargeKeyCache cache;

		/**
		 * The constructor does not call reset(), so the fields start at 0 rather than -1 until
		 * reset() runs.
		 */
		EnlargeKeyInfo() {
			cache = new EnlargeKeyCache();
		}

		void reset() {
			// -1 marks no original or corrected key.
			this.SIP_key_orign = -1;
			this.SIP_key_corec = -1;
			this.cache.cand_cnt = 0;
			this.cache.engSug_Idx = -1;
		}

		class EnlargeKeyCache {
			int cand_cnt;
			int engSug_Idx;
		}
	}

	// ******************** Caller functions <--(Native JNI)--> JNI Interface
	// **************************//
	protected static native int nativeInitial(AssetManager JAPK);

	protected static native void nativeSetLanguage(int language);

	protected static native int nativeUDBAddWord(char[] strWord,
			int strLen);

	public static native int nativeExportUDB(String filename);

	public static native int nativeImportUDB(String filename);

	protected static native int nativeGetActiveWordIndex();

	protected static native String nativeGetWCLString();

	protected static native int nativeProcessKey(int keyCode);

	protected static native int nativeProcessTap(int keyIndex, int Filter0,
			int Filter1);

	protected static native int nativeProcessTapOnly(int keyIndex, int Filter0,
			int Filter1);

	protected static native void nativeSetExactInList(int type);

	protected static native void nativeSetInputMode(int Mode);

	protected static native void nativeSetShiftMode(int Mode);

	protected static native void nativeSetMultiTapMode();

	protected static native void nativeSetMultiTapDone();

	protected static native void nativeSetAmbigiousMode();

	protected static native void nativeAddSymbolOnly(int keyIndex,
			int SIP_keyIndex);

	protected static native void nativeAddSymbol(int keyIndex);

	protected static native void nativeClearOneSymb();

	protected static native void nativeClearAllSymb();

	protected static native void nativePreRegCorrectDone();

	protected static native void nativeSelWordDone(int index);

	protected static native void nativeSelWordDonePure(int index);

	protected static native void nativeEnableSpellCheck(boolean enable);

	protected static native void nativeSetWordPredict(int enable);

	protected static native void nativeSetWordComplete(int enable);

	protected static native void nativeSetWordCompletePoint(int point);

	protected static native void nativeSetAutoAppend(int enable);

	protected static native void nativeSetKbdInfo(int kbdType, int kbdMap);

	protected static native int nativePreRegCorrect(int target, int adjacent);

	protected static native int nativeBuildCandList();

	protected static native String nativeGetCandString(int Index);

	protected static native int nativeGetCandCount();

	protected static native int nativeGetWordSrcType(int Index);

	protected static native int nativeLockWord(int Index);

	protected static native void nativeSetKbdPage(int kbdMap);

	protected static native void nativeUDBAddWordByIdx(int Index);

	protected static native int nativeResetUDB();

	protected static native int nativeDumpUDB();

	protected static native void nativeSetMDB(int MDBType);

	protected static native int nativeIsKnownWord(char[] word, int length);

	protected static native int nativeReselectWord(char[] word, int length);

	protected static native int nativeASDBAddWord(
			char[] char_word, char[] cPkgName);

	protected static native int nativeSetAutoSubstitute(int db_type, int reason);

	protected static native void nativeDisableSubstituteString(int am_index);

	protected static native String nativeGetSubstituteString(int am_index);

	protected static native int nativeScanArticleForCustomWord(char[] text);

	protected static native void nativeSetSelLstMode(int mode);
}
