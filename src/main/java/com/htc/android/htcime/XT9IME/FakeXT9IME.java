/*
 * Runs the keyboard's word prediction from a fixed candidate table, FakePD, instead of the native
 * engine, so typing fills the candidate row and composing text from that table. Each key handler
 * sets mFakePD_inputStrLen, usually to the composing word's length plus one and capped at the
 * table size. It then calls buildWCL_QW_FakePD, which shows that row, selects its active entry and
 * puts the row's first entry inline as composing text. Space, enter and the other commit keys
 * commit mPasteCandString and clear the list. replaceInlineString and insertInlineString strip the
 * <...> completion markers and underline the completed part while composing.
 */
package com.htc.android.htcime.XT9IME;

import android.os.DeadObjectException;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AndroidException;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMMData;

import melbelio.ime.Static;

/**
 * XT9IME subclass that fills the word candidate list from a fixed table
 * instead of the prediction engine.
 */
public class FakeXT9IME extends XT9IME {

	/**
	 * Three parallel tables, each indexed by input length minus one, so all must keep 15 rows and
	 * callers must keep mFakePD_inputStrLen within 1..15 before indexing.
	 */
	static class FakePD {

		// available words for each input length
		public static final String[] STRING = {
				"i",
				"in|im|on|un|UN|um|In|ib|ob|Un|On|om|ub|Om",
				"int|in|it|inn|inc|ing|int<o>|int<erest>|int<ernational>|int<ernet>|unt<il>|int<erested>|int<erests>|int<eresting>|int<ended>|int<ernal>|int<er>|Int<el>|int<uitive>|int<uition>|int<ention>|int<ending>|unt|ont|unr|obt|inr|Ont|uny|Int",
				"inte|into|nite|ante|inte<rest>|inte<rnational>|inte<rnet>|inte<rested>|inte<rests>|inte<resting>|inte<nded>|inte<rnal>|inte<r>|Inte<l>|inte<ntion>|inte<nding>|inte<nsive>|inte<stine>|inte<stines>|inte<stinal>|intr|unte|unre|untr|Inte",
				"inter|inter<est>|inter<national>|inter<net>|inter<ested>|inter<ests>|inter<esting>|inter<nal>|inter<acting>|inter<active>|inter<action>|inter<actions>|inter<nment>|inter<mingled>|inter<minable>|inter<rogated>|inter<related>|enter|inner|infer|Intel|winter|intre|untre|Inter",
				"intern|intern<ational>|intern<et>|intern<al>|intern<ment>|intern<s>|intern<ally>|intern<ationally>|intern<ship>|intern<ships>|inter|interim|intent|intend|inferno|interb<ank>|interm<ingled>|interm<inable>|interj<ected>|interm<ittently>|interm<ittent>|interm<ission>|interb|interm|interj",
				"interna|interna<tional>|interna<l>|interna<lly>|interna<tionally>|interns|intern|internet|interval|infernal|interba<nk>|interns<hip>|interns<hips>|inter|interba",
				"internat|internat<ional>|internat<ionally>|internet|internal|interest|interact|interns",
				"internati|internati<onal>|internati<onally>|internet|internal|internally|internship|interest",
				"internatio|internatio<nal>|internatio<nally>|intention|integration|interaction|iteration|intonation",
				"internation|internation<al>|internation<ally>|intention|integration|interaction|iteration|intonation",
				"internationa|internationa<l>|internationa<lly>|intentional|intention|integration|interaction|interactions",
				"international|international<ly>|intentional|informational",
				"internationall|internationall<y>|international|intentionally|intentional",
				"internationally|international|intentionally" };

		/**
		 * Position of the entry to highlight in each STRING row; for example, row 2 selects entry
		 * 1, "in".
		 */
		public static final int[] ACTIVE_WORD_IDX = { 0, 0, 1, 1, 0, 0, 1, 1, 1,
				1, 1, 1, 0, 1, 0 };

		/**
		 * Value buildWCL_QW_FakePD returns as the candidate count for each row; only a positive
		 * value makes it show the row.
		 */
		public static final int[] CAND_COUNT = { 1, 14, 30, 25, 25, 25, 15, 8,
				8, 8, 8, 8, 4, 5, 3 };
	};

	/**
	 * Current row selector (input length); 0 means no fake input, and committing through
	 * replaceInlineString or insertInlineString resets it to 0 when InternalTest_FakePrediction is
	 * set.
	 */
	int mFakePD_inputStrLen = 0;

	/**
	 * Precondition: mFakePD_inputStrLen is 1..15, otherwise the table lookups throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int buildWCL_QW_FakePD(InputConnection connection) throws AndroidException {
		int candidate_count = FakePD.CAND_COUNT[mFakePD_inputStrLen - 1];

		if (candidate_count > 0) {
			String selLstStr = FakePD.STRING[mFakePD_inputStrLen - 1];
			mHTCIMEInfo.idxEngAdvised = FakePD.ACTIVE_WORD_IDX[mFakePD_inputStrLen - 1];
			mHTCIMM.setWCLTextByID(selLstStr, -1, 0);
			mWCLDisplay = true;

			// If the two indices are equal, the else branch assigns that same value, so both paths
			// set idxIMEAdvised and idxWCLActived to the table's active index.
			if (mHTCIMEInfo.idxEngAdvised != mNativeInfo.exactWordPos) {
				mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.idxEngAdvised;
				mHTCIMEInfo.idxWCLActived = mHTCIMEInfo.idxIMEAdvised;
			} else {
				mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos;
				mHTCIMEInfo.idxWCLActived = mNativeInfo.exactWordPos;
			}
			mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);

			// Limit 2 splits off only the first entry; for length 3 the row "int|in|it|..." yields
			// "int", which replaces the previous composing word.
			String toInsert = selLstStr.split("\\|", 2)[0];// only need activate
															// word
			replaceInlineString(connection, mPasteCandString, toInsert, true);
			// Marks entry 0 as the pasted one. Commit paths compare this with idxWCLActived: at
			// length 3 the selection is entry 1, so committing with a space substitutes "in" for
			// "int".
			mHTCIMEInfo.idxPastedCand = 0;
			mPasteCandString = toInsert;
		} else {
			// nullify the paste word
			if (mPasteCandString != null) {
				replaceInlineString(connection, mPasteCandString,
						"", true);
				mPasteCandString = null;
			}
			// Leaves no composing word on this branch, even when none was pasted.
			mPasteCandString = null;
			// nullify the WCL
			clearWCL();
		}
		// Later DPAD-center handling depends on this to commit the word rather than forward a
		// trackball event.
		mWCLSELECTION = WCLSELECTION.WORDS;
		return candidate_count;
	}

	@Override
	public boolean HandleXT9Key(InputConnection connection, int index,
			KeyEvent key, int sipstate) throws AndroidException {
		boolean bRet = true;

		// An unmapped index (-1) consumes the key without any change.
		int real_handle_key = mapXT9KeyIndexToKeyCode(sipstate, index);
		if (-1 == real_handle_key) {
			return bRet;
		}

		switch (real_handle_key) {
		case KeyEvent.KEYCODE_SPACE:
			// Commits the composing word followed by a space, so the pending candidate list no
			// longer applies.
			if (mPasteCandString != null) {
				String toInsert = mPasteCandString + " ";
				replaceInlineString(connection, mPasteCandString, toInsert,
						false);
				mPasteCandString = null;
				clearWCL();
			} else {

				// With no composing word, a true result replaces the character before the cursor
				// with ". ". Otherwise a plain space is shown.
				boolean bPeriod = doubleSpaceForPreiod(mInputConnection);
				if (bPeriod) {
					Static.deleteSurroundingText(1, 0);
					String toInsert = ". ";
					showInlineContent(mInputConnection, toInsert, true);
				} else
					showInlineContent(mInputConnection, " ", true);
			}
			// The time of each space press is recorded in both branches.
			mLastSpaceTime = SystemClock.uptimeMillis();
			break;
		case KeyEvent.KEYCODE_ENTER:
			// Force to finish insert word
			if (mPasteCandString != null) {
				// Passing the same string non-composing commits the word as is before the normal
				// enter key is sent.
				replaceInlineString(connection, mPasteCandString,
						mPasteCandString, false);
				mPasteCandString = null;
				clearWCL();
			}
			doNormalKey(real_handle_key);
			break;
		case KeyEvent.KEYCODE_DEL:
			if (mPasteCandString != null) {
				// Backspace on a composing word moves to the previous table row. For example,
				// length 5 becomes 4 and rebuilds the list from "inte|into|...". At 0 the inline
				// word is erased.
				mFakePD_inputStrLen--;
				if (mFakePD_inputStrLen > 0) {
					candidate_count = buildWCL_QW_FakePD(connection);
				} else {
					clearWCL();
					replaceInlineString(connection, mPasteCandString,
							"", true);
					mPasteCandString = null;
				}
			} else {
				doNormalKey(real_handle_key);
			}
			break;
		default:
			if (mWCLSelChange && mWCLDisplay)
				mWCLSelChange = false;
			// A new word starts at row 1. Otherwise the next row is the composing length plus one,
			// capped at 15: "inte" gives 5, and a 20-character word gives 15.
			if (mPasteCandString == null) {
				mFakePD_inputStrLen = 1;
			} else {
				mFakePD_inputStrLen = ((mPasteCandString.length() + 1) > FakePD.STRING.length) ? FakePD.STRING.length
						: (mPasteCandString.length() + 1);
			}
			candidate_count = buildWCL_QW_FakePD(connection);
			break;
		}

		return bRet;
	}

	@Override
	public boolean handleCMPQWKeyPB(InputConnection connection, int ucCode,
			Position position, KeyEvent keyEvent) throws AndroidException {
		// Returns false on both paths, and the super call's result is ignored.
		boolean bHandle = false;
		// Check the mode for IS vs PD
		if ((1 == mMode) || mMultitapWordComplete || mAddWord
				|| mWCLDisplay) {
			// User is going to pick other word or
			// finish word
			if (mWCLSelChange && mWCLDisplay)
				mWCLSelChange = false;

			if (mPasteCandString == null) {
				mFakePD_inputStrLen = 1;
			} else {
				mFakePD_inputStrLen = ((mPasteCandString.length() + 1) > FakePD.STRING.length) ? FakePD.STRING.length
						: (mPasteCandString.length() + 1);
			}
			candidate_count = buildWCL_QW_FakePD(connection);
		} else {
			super.handleCMPQWKeyPB(connection, ucCode, position,
					keyEvent);
		}
		return bHandle;
	}

	@Override
	public boolean handleQWERTYKey_Regn(InputConnection connection, int index,
			Position position, KeyEvent keyEvent, boolean bTablet) {

		boolean bRet = true;

		try {
			// The cases 102 to 105 are the values this mapping returns; each branch below first
			// swaps in the selected candidate, if the user moved the selection, and then commits.
			int real_handle_key = mapQWERTYKdbIndex(index, bTablet);
			switch (real_handle_key) {
			case 102:
				CharSequence symb;
				if (bTablet)
					symb = L_QWERTY_Text_Lower[index];
				else
					symb = QWERTY_Text_Lower[index];
				if (mPasteCandString != null) {
					int nCandCnt = mPasteCandString.length();
					if (nCandCnt >= 1
							&& mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
						mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
						// Split limit idx+2 leaves entries 0..idx intact, so [idx] is the selected
						// entry. The entry can hold markers: "int<erest>" plus "," is committed as
						// "interest," because replaceInlineString keeps the text after '>'.
						mPasteCandString = FakePD.STRING[mFakePD_inputStrLen - 1].split(
								"\\|", (mHTCIMEInfo.idxPastedCand + 2))[mHTCIMEInfo.idxPastedCand];
					}
					String toInsert = new String(mPasteCandString + symb);
					replaceInlineString(connection, mPasteCandString, toInsert,
							false);
					mPasteCandString = null;
					clearWCL();
				} else {
					// With nothing composing, the character is committed directly.
					replaceInlineString(connection, "", symb.toString(), false);
				}
				break;
			case 104:
				if (mPasteCandString != null) {
					int nCandCnt = mPasteCandString.length();
					if (nCandCnt >= 1
							&& mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
						mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
						mPasteCandString = FakePD.STRING[mFakePD_inputStrLen - 1].split(
								"\\|", (mHTCIMEInfo.idxPastedCand + 2))[mHTCIMEInfo.idxPastedCand];
					}
					String toInsert = mPasteCandString + " ";
					replaceInlineString(connection, mPasteCandString, toInsert,
							false);
					mPasteCandString = null;
					clearWCL();
				} else {
					boolean bPeriod = doubleSpaceForPreiod(mInputConnection);
					if (bPeriod) {
						Static.deleteSurroundingText(1, 0);
						String toInsert = ". ";
						showInlineContent(mInputConnection, toInsert, true);
					} else
						replaceInlineString(connection, "",
								" ", false);
				}
				mLastSpaceTime = SystemClock.uptimeMillis();
				break;
			case 105:
				if (mPasteCandString != null) {
					int nCandCnt = mPasteCandString.length();
					if (nCandCnt >= 1
							&& mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
						mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
						mPasteCandString = FakePD.STRING[mFakePD_inputStrLen - 1].split(
								"\\|", (mHTCIMEInfo.idxPastedCand + 2))[mHTCIMEInfo.idxPastedCand];
					}
					replaceInlineString(connection, mPasteCandString,
							mPasteCandString, false);
					mPasteCandString = null;
					clearWCL();
				}
				doNormalKey(KeyEvent.KEYCODE_ENTER);
				break;
			case 103:
				if (mPasteCandString != null) {
					mFakePD_inputStrLen--;
					if (mFakePD_inputStrLen > 0) {
						// Unlike the XT9 backspace path, this one restores the shorter row's first
						// entry as composing text but hides the candidate list.
						candidate_count = FakePD.CAND_COUNT[mFakePD_inputStrLen - 1];
						mPasteCandString = FakePD.STRING[mFakePD_inputStrLen - 1].split(
								"\\|", 2)[0];
						replaceInlineString(connection, mPasteCandString,
								mPasteCandString, true);
						clearWCL();
					} else {
						clearWCL();
						replaceInlineString(connection, mPasteCandString,
								"", true);
						mPasteCandString = null;
					}
				} else {
					doNormalKey(KeyEvent.KEYCODE_DEL);
				}
				break;
			default: {
				if (-1 == real_handle_key)
					break;
				else if (HTCIMMData.InternalTest_EnlargeKey)
					break;
				else if (HTCIMMData.InternalTest_PostPrediction) {
					char cCode;
					// Takes the Lower table when mShiftState is 1 and the Upper table otherwise.
					if (mShiftState == 1) {
						if (bTablet)
							cCode = L_QWERTY_Text_Lower[index].charAt(0);
						else
							cCode = QWERTY_Text_Lower[index].charAt(0);
					} else {
						if (bTablet)
							cCode = L_QWERTY_Text_Upper[index].charAt(0);
						else
							cCode = QWERTY_Text_Upper[index].charAt(0);
					}
					// With prediction disabled for words, the character is committed at once and
					// no composing word is built.
					if (mQW_DsblPd_Word) {
						replaceInlineString(connection, "",
								String.valueOf(cCode), false);
						break;
					}

					// Sends the tap coordinates to the native engine, then appends the character
					// to the composing word and shows it inline.
					nativeProcessTapOnly(real_handle_key, position.x,
							position.y);

					if (mPasteCandString == null) {
						mPasteCandString = Character.toString(cCode);
					} else {
						mPasteCandString += Character.toString(cCode);
					}

					replaceInlineString(connection, mPasteCandString,
							mPasteCandString, true);
				} else {
					// Same row selection as in HandleXT9Key: the composing length plus one, capped
					// at 15.
					if (mPasteCandString == null) {
						mFakePD_inputStrLen = 1;
					} else {
						mFakePD_inputStrLen = ((mPasteCandString.length() + 1) > FakePD.STRING.length) ? FakePD.STRING.length
								: (mPasteCandString.length() + 1);
					}
					candidate_count = buildWCL_QW_FakePD(connection);
				}
				break;
			}
			}
		} catch (DeadObjectException e) {
		} catch (AndroidException e) {
		}

		return bRet;
	}

	@Override
	public boolean handleQWERTYKey_RegnPD(InputConnection connection,
			int index, Position position, KeyEvent keyEvent, boolean bTablet)
			throws AndroidException {
		// Returns before the keymap lookup when prediction is disabled for words.
		if (mQW_DsblPd_Word)
			return true;
		int key_type = QW_KEYMAP[index];

		switch (key_type) {
		case 101:
			// Requires mPasteCandString to be non-null. No +1 is added here, so the row for the
			// current length is rebuilt: "inte" gives row 4.
			mFakePD_inputStrLen = mPasteCandString.length() > FakePD.STRING.length ? FakePD.STRING.length
					: mPasteCandString.length();
			candidate_count = buildWCL_QW_FakePD(connection);
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public boolean handleQWERTYKeyAC(InputConnection connection, int key,
			Position position, KeyEvent keyEvent, boolean bTablet)
			throws AndroidException {
		boolean bHandle = false;
		// Only mode 1 uses the fake table; other modes commit the key code cast to a char. The
		// method returns false either way.
		if (1 == mMode) {
			if (mPasteCandString == null) {
				mFakePD_inputStrLen = 1;
			} else {
				mFakePD_inputStrLen = ((mPasteCandString.length() + 1) > FakePD.STRING.length) ? FakePD.STRING.length
						: (mPasteCandString.length() + 1);
			}
			candidate_count = buildWCL_QW_FakePD(connection);
		} else
			replaceInlineString(connection, "",
					String.valueOf((char) key), false);
		return bHandle;
	}

	@Override
	public boolean handleSystemKeyUp(InputConnection connection, int keyCode,
			KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			try {
				// Returning false when nothing is composing leaves the key to other handlers.
				// Otherwise the word is committed, and the native symbols and the list are
				// cleared.
				if (mPasteCandString != null) {
					replaceInlineString(connection, mPasteCandString,
							mPasteCandString, false);
					mPasteCandString = null;
					nativeClearAllSymb();
					clearWCL();
					mWCLSelChange = false;
				} else
					return false;
			} catch (AndroidException e) {
				e.printStackTrace();
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			try {
				if (mPasteCandString != null) {

					// Only in the words selection, for these orientation and SIP combinations, and
					// after the selection has moved, is the composing word replaced with the
					// native substitute string, falling back to the native candidate string.
					if ((mWCLSELECTION == WCLSELECTION.WORDS)
							&& (((mHTCIMMData.mOrientation == 0)
									&& (mHTCIMMData.mCurrSIP.getSIPData().sipID == 2) || ((mHTCIMMData.mOrientation == 1) && (mHTCIMMData.mCurrSIP
									.getSIPData().sipID == 0))))
							&& (mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived)) {
						mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
						mPasteCandString = nativeGetSubstituteString(mHTCIMEInfo.idxPastedCand);
						if (mPasteCandString == null)
							mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
					}

					// Outside the words selection, the press is forwarded to the view as a
					// trackball event and the composing word stays.
					if (mWCLSELECTION == WCLSELECTION.WORDS) {
						replaceInlineString(connection, mPasteCandString,
								mPasteCandString, false);
						mPasteCandString = null;
						nativeSelWordDonePure(mHTCIMEInfo.idxPastedCand);
						clearWCL();
						mWCLSelChange = false;
					} else {
						mHTCIMM.mHTCIMMView.dispatchTrackballevent(
								mWCLSELECTION, 1);
					}

				} else
					return false;
			} catch (AndroidException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	@Override
	void insertInlineString(InputConnection connection, String toInsert,
			boolean isComposing) throws AndroidException {
		if (toInsert == null)
			return;
		// strip the <...> auto-completion markers
		int autoCmp_Start = 0, autoCmp_End = 0;
		// Only the first '<' and first '>' are used. Everything after '>' is dropped here, so
		// "int<erest>" becomes "interest".
		autoCmp_Start = toInsert.indexOf('<');
		autoCmp_End = toInsert.indexOf('>');
		if (-1 != autoCmp_Start && -1 != autoCmp_End
				&& autoCmp_Start < autoCmp_End) {
			toInsert = toInsert.substring(0, autoCmp_Start)
					+ toInsert.substring(autoCmp_Start + 1, autoCmp_End);
		}
		if (isComposing) {
			mSpanSB.clear();
			mSpanSB.append(toInsert);
			if (-1 != autoCmp_Start && -1 != autoCmp_End
					&& autoCmp_Start < autoCmp_End) {
				// The underline runs from the old '<' index to the '>' index minus one, because
				// removing '<' shifts the text left. For "int<erest>" that is 3..8, covering
				// "erest" in "interest".
				mSpanSB.setSpan(new UnderlineSpan(), autoCmp_Start,
						autoCmp_End - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The whole composing word gets a background span with this color; imEditWordLen then
			// records its length.
			mSpanSB.setSpan(new BackgroundColorSpan(0xE6B0B0B0), 0,
					mSpanSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
			mIMData.imEditWordLen = mSpanSB.length();
		} else {
			// A commit resets the composing length and, in fake-prediction test mode, the row
			// selector.
			mIMData.imEditWordLen = 0;
			if (HTCIMMData.InternalTest_FakePrediction)
				mFakePD_inputStrLen = 0;
			mHTCIMM.commitText(toInsert, toInsert.length());
		}
	}

	@Override
	void replaceInlineString(InputConnection connection, String del_old_string,
			String toInsert, boolean isComposing) throws AndroidException {

		if (toInsert == null)
			return;

		// check if contains enclose
		int autoCmp_Start = 0, autoCmp_End = 0;
		autoCmp_Start = toInsert.indexOf('<');
		autoCmp_End = toInsert.indexOf('>');
		if (-1 != autoCmp_Start && -1 != autoCmp_End
				&& autoCmp_Start < autoCmp_End) {
			// Unlike insertInlineString, text after '>' is kept, which lets a committed entry
			// carry an appended space or symbol.
			if (toInsert.length() == autoCmp_End + 1) {
				toInsert = toInsert.substring(0, autoCmp_Start)
						+ toInsert.substring(autoCmp_Start + 1, autoCmp_End);
			}
			else {
				toInsert = toInsert.substring(0, autoCmp_Start)
						+ toInsert.substring(autoCmp_Start + 1, autoCmp_End)
						+ toInsert.substring(autoCmp_End + 1);
			}
		}

		// The old string is not read; the composing region set through mHTCIMM is what gets
		// replaced.
		if (isComposing) {
			mSpanSB.clear();
			mSpanSB.append(toInsert);
			if (-1 != autoCmp_Start && -1 != autoCmp_End
					&& autoCmp_Start < autoCmp_End) {
				mSpanSB.setSpan(new UnderlineSpan(), autoCmp_Start,
						autoCmp_End - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mSpanSB.setSpan(new BackgroundColorSpan(0xE6B0B0B0), 0,
					mSpanSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
			mIMData.imEditWordLen = mSpanSB.length();
		} else {
			mIMData.imEditWordLen = 0;
			if (HTCIMMData.InternalTest_FakePrediction)
				mFakePD_inputStrLen = 0;
			mHTCIMM.commitText(toInsert, toInsert.length());
			// Clearing the builder after a commit keeps old spans out of the next composing word.
			mSpanSB.clear();
		}
	}
}
