/*
 * t99.c - a plain stand-in for the native word engine "t99" (libt99.so).
 *
 * XT9IME and XT9UDBHandler load the library t99 and call it for every typed word
 * and for the user dictionary. The engine and its language databases are not
 * part of this project, so this file implements every native the two classes
 * declare, in C against JNI, with answers computed from the input alone:
 *
 *  - the word being typed is a list of symbols: a QWERTY tap gives the letter at
 *    its key-database index (the layouts of XT9IME's QW_KDBMAP_* tables, chosen
 *    by the keyboard id or language id), a keypad key gives the first letter of
 *    that key (phone keypad 0..8, or the 20-key compact QWERTY 0..13; multitap
 *    mode cycles through the key's letters until nativeSetMultiTapDone), and
 *    nativeAddSymbol adds a character as given. Shift mode 1 gives lower case,
 *    2 and 3 upper case.
 *  - the candidate list is the exact typed word first, then the user-dictionary
 *    words it spells: same-length words first, then longer words as completions
 *    with the completed tail marked "<...>". Typed letters match letters without
 *    regard to case; an ambiguous keypad key matches any letter of its key.
 *    The active word is 0 (the exact word), except that for ambiguous keypad
 *    keys it is the first dictionary word that spells the keys in full.
 *  - the user dictionary lives for the life of the process and is shared by
 *    both classes; export writes it as UTF-8 text, one word per line, and
 *    import adds the words of such a file.
 *
 * What it does not do: there is no language database, so there is no spelling
 * correction, no next-word prediction, no regional (nearby key) correction, no
 * auto-substitution (nativeGetSubstituteString is always null) and no auto
 * append. Those settings are kept and change nothing.
 *
 * Return conventions (as the Java callers read them): 0 = ok; candidate indices
 * follow the '|'-joined list of nativeGetWCLString; null for no string.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXW 64          /* symbols in the word being typed (XT9IME.MAX_WORD_LEN) */
#define MAXC 20          /* candidates in the list (XT9IME reads at most 20) */
#define MAXUDBW 63       /* chars in a user word: callers size buffers as 64 per word with '|' */

#define SRC_CUSTOM 1       /* HTC_ET9AWORDSOURCE.ET9AWORDSOURCE_CUSTOM */
#define SRC_CONSTRUCTED 9  /* HTC_ET9AWORDSOURCE.ET9AWORDSOURCE_CONSTRUCTED */

#define XT(type, name) JNIEXPORT type JNICALL Java_com_htc_android_htcime_XT9IME_XT9IME_##name
#define UH(type, name) JNIEXPORT type JNICALL Java_com_htc_android_htcime_XT9IME_util_XT9UDBHandler_##name

/* ---- letters of the keyboards ---- */

/* QWERTY key-database index -> letter (QW_KDBMAP_WWE / QW_KDBMAP_RUS with the Xt9QWL2Text* tables) */
static const jchar QW_EN[] = u"qwertyuiopasdfghjklzxcvbnm";
static const jchar QW_FR[] = u"azertyuiopqsdfghjklwxcvbnm";
static const jchar QW_DE[] = u"qwertzuiopasdfghjklyxcvbnm";
static const jchar QW_EL[] = u";ςερτυθιοπασδφγηξκλζχψωβνμ";
static const jchar QW_RU[] = u"йцукенгшщзфывапролджячсмитьбюёэхъ";

/* phone keypad keys 0..8 (the keys 1..9) */
static const jchar *const KP_EN[] = { u".,?!'-1", u"abc2", u"def3", u"ghi4", u"jkl5", u"mno6", u"pqrs7", u"tuv8", u"wxyz9" };
static const jchar *const KP_RU[] = { u".,?!'-1", u"абвг2", u"деёжз3", u"ийкл4", u"мноп5", u"рсту6", u"фхцч7", u"шщъы8", u"ьэюя9" };
static const jchar *const KP_EL[] = { u".,?!'-1", u"αβγ2", u"δεζ3", u"ηθι4", u"κλμ5", u"νξο6", u"πρσς7", u"τυφ8", u"χψω9" };

/* 20-key compact QWERTY keys 0..13: pairs of the QWERTY rows (qw er ty ui op / as df gh jk l / zx cv bn m) */
static const int CQ_START[] = { 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 19, 21, 23, 25, 26 };

/* ---- engine state ---- */

static struct {
	int language, kbd, kbd_page, input_mode, exact_in_list, sel_lst_mode, mdb;
	int spell_check, word_predict, auto_append, auto_substitute;
	int word_complete, complete_point, shift, multitap;
} set = { .word_complete = 1, .complete_point = 2, .shift = 1 };

static jchar sym[MAXW];        /* the word being typed */
static signed char skey[MAXW]; /* keypad key of an ambiguous key press, else -1 */
static int nsym;
static int mt_key = -1, mt_pos; /* multitap: key being cycled and its letter */

static jchar cand[MAXC][MAXW + 2];
static int cand_len[MAXC], cand_src[MAXC], ncand, active;

typedef struct { jchar *s; int n; } Word;
static Word *udb;
static int nudb, udb_cap;
static pthread_mutex_t udb_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- helpers ---- */

static int ulen(const jchar *s) { int n = 0; while (s[n]) n++; return n; }

/* case mapping for Latin-1, Latin Extended-A, Greek and Cyrillic */
static jchar lower(jchar c)
{
	if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7)
			|| (c >= 0x391 && c <= 0x3AB && c != 0x3A2) || (c >= 0x410 && c <= 0x42F))
		return c + 0x20;
	if (c >= 0x400 && c <= 0x40F) return c + 0x50;
	if (((c >= 0x100 && c <= 0x12F) || (c >= 0x132 && c <= 0x137) || (c >= 0x14A && c <= 0x177)
			|| (c >= 0x218 && c <= 0x21B)) && !(c & 1))
		return c + 1;
	if (((c >= 0x139 && c <= 0x148) || (c >= 0x179 && c <= 0x17E)) && (c & 1)) return c + 1;
	if (c == 0x178) return 0xFF;
	if (c == 0x386) return 0x3AC;
	if (c >= 0x388 && c <= 0x38A) return c + 0x25;
	if (c == 0x38C) return 0x3CC;
	if (c == 0x38E || c == 0x38F) return c + 0x3F;
	return c;
}

static jchar upper(jchar c)
{
	static const int off[] = { 0x20, 0x50, 1, 0x25, 0x26, 0x3F, 0x40 };
	if (c == 0x3C2) return 0x3A3;  /* final sigma */
	if (c == 0xFF) return 0x178;
	for (int i = 0; i < (int) (sizeof off / sizeof off[0]); i++)
		if (c >= off[i] && lower(c - off[i]) == c) return c - off[i];
	return c;
}

static jchar shifted(jchar c) { return set.shift >= 2 ? upper(c) : c; }

/* the layout byte: low byte of the keyboard id (0xd09, 0xa19, ...) or else of the language id (1033, ...) */
static int layout(void) { return (set.kbd ? set.kbd : set.language) & 0xff; }

static const jchar *qwerty(void)
{
	switch (layout()) {
	case 0x0c: return QW_FR;
	case 0x07: return QW_DE;
	case 0x08: return QW_EL;
	case 0x19: return QW_RU;
	default: return QW_EN;
	}
}

/* letters of keypad key k into out; returns their number, 0 for no such key */
static int key_letters(int k, const jchar **out)
{
	if ((set.kbd & 0xff00) == 0xb00) {  /* 20-key compact QWERTY */
		const jchar *q = qwerty();
		if (k < 0 || k > 13) return 0;
		if (ulen(q) != 26) q = QW_EN;
		*out = q + CQ_START[k];
		return CQ_START[k + 1] - CQ_START[k];
	}
	if (k < 0 || k > 8) return 0;
	*out = layout() == 0x19 ? KP_RU[k] : layout() == 0x08 ? KP_EL[k] : KP_EN[k];
	return ulen(*out);
}

static int key_of(jchar c)
{
	const jchar *l;
	for (int k = 0; k < 14; k++) {
		int n = key_letters(k, &l);
		for (int i = 0; i < n; i++)
			if (lower(l[i]) == lower(c)) return k;
	}
	return -1;
}

static int same_fold(const jchar *a, const jchar *b, int n)
{
	for (int i = 0; i < n; i++)
		if (lower(a[i]) != lower(b[i])) return 0;
	return 1;
}

/* candidate i without its '<' '>' marks */
static int pure(int i, jchar *out)
{
	int n = 0;
	for (int j = 0; j < cand_len[i]; j++)
		if (cand[i][j] != '<' && cand[i][j] != '>') out[n++] = cand[i][j];
	return n;
}

/* ---- user dictionary (process-wide, shared by both classes) ---- */

/* index of the word, or -1; the caller holds udb_lock */
static int udb_find(const jchar *s, int n)
{
	for (int i = 0; i < nudb; i++)
		if (udb[i].n == n && !memcmp(udb[i].s, s, n * sizeof(jchar))) return i;
	return -1;
}

/* 0 added, 1 already there, 2 not a word it can keep (empty, too long, or holding '|' or a line break) */
static int udb_add(const jchar *s, int n)
{
	int ret = 0;
	if (n <= 0 || n > MAXUDBW) return 2;
	for (int i = 0; i < n; i++)
		if (s[i] == '|' || s[i] == '\n' || s[i] == '\r') return 2;
	pthread_mutex_lock(&udb_lock);
	if (udb_find(s, n) >= 0)
		ret = 1;
	else {
		if (nudb == udb_cap) {
			udb_cap = udb_cap ? udb_cap * 2 : 64;
			udb = realloc(udb, udb_cap * sizeof(Word));
		}
		udb[nudb].s = malloc(n * sizeof(jchar));
		memcpy(udb[nudb].s, s, n * sizeof(jchar));
		udb[nudb++].n = n;
	}
	pthread_mutex_unlock(&udb_lock);
	return ret;
}

/* ---- the word being typed and its candidates ---- */

static void add_cand(const jchar *s, int n, int src)
{
	for (int i = 0; i < ncand; i++)
		if (cand_len[i] == n && !memcmp(cand[i], s, n * sizeof(jchar))) return;
	if (ncand == MAXC) return;
	memcpy(cand[ncand], s, n * sizeof(jchar));
	cand_len[ncand] = n;
	cand_src[ncand++] = src;
}

static int spells(const Word *w)
{
	for (int i = 0; i < nsym; i++)
		if (skey[i] >= 0 ? key_of(w->s[i]) != skey[i] : lower(w->s[i]) != lower(sym[i])) return 0;
	return 1;
}

static void rebuild(void)
{
	int ambiguous = 0, full = 0;
	jchar buf[MAXW + 2];

	ncand = 0;
	active = 0;
	if (nsym == 0) return;
	for (int i = 0; i < nsym; i++) ambiguous |= skey[i] >= 0;
	pthread_mutex_lock(&udb_lock);
	add_cand(sym, nsym, udb_find(sym, nsym) >= 0 ? SRC_CUSTOM : SRC_CONSTRUCTED);
	/* pass 0: words of the typed length; pass 1: longer words, as completions */
	for (int pass = 0; pass < 2; pass++) {
		if (pass && (!set.word_complete || nsym < set.complete_point)) break;
		for (int w = 0; w < nudb; w++) {
			int n = udb[w].n, len = nsym;
			if ((pass ? n <= nsym : n != nsym) || !spells(&udb[w])) continue;
			/* the typed part keeps the dictionary's letters, upper case where the typed one is */
			for (int i = 0; i < nsym; i++)
				buf[i] = lower(sym[i]) != sym[i] ? upper(udb[w].s[i]) : udb[w].s[i];
			if (pass) {
				buf[len++] = '<';
				memcpy(buf + len, udb[w].s + nsym, (n - nsym) * sizeof(jchar));
				len += n - nsym;
				buf[len++] = '>';
			}
			add_cand(buf, len, SRC_CUSTOM);
		}
		if (!pass) full = ncand > 1;
	}
	pthread_mutex_unlock(&udb_lock);
	if (ambiguous && full) active = 1;
}

static void push(jchar c, int key)
{
	if (nsym < MAXW) {
		sym[nsym] = c;
		skey[nsym++] = (signed char) key;
	}
}

static void set_word(JNIEnv *env, jcharArray a, jint len)
{
	jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
	if (len < n) n = len < 0 ? 0 : len;
	if (n > MAXW) n = MAXW;
	if (n > 0) (*env)->GetCharArrayRegion(env, a, 0, n, sym);
	memset(skey, -1, sizeof skey);
	nsym = n;
	mt_key = -1;
	rebuild();
}

static void clear_word(void) { nsym = 0; mt_key = -1; rebuild(); }

static jstring jstr(JNIEnv *env, const jchar *s, int n) { return (*env)->NewString(env, s, n); }

/* ---- XT9IME natives: keys ---- */

XT(jint, nativeInitial)(JNIEnv *env, jclass c, jobject assets) { return 0; }

/* the tap position is not used: no regional correction */
static void tap(int idx)
{
	const jchar *q = qwerty();
	if (idx >= 0 && idx < ulen(q)) {
		push(shifted(q[idx]), -1);
		mt_key = -1;
	}
}

XT(jint, nativeProcessTapOnly)(JNIEnv *env, jclass c, jint idx, jint x, jint y) { tap(idx); return ncand; }
XT(jint, nativeProcessTap)(JNIEnv *env, jclass c, jint idx, jint x, jint y) { tap(idx); rebuild(); return ncand; }

XT(jint, nativeProcessKey)(JNIEnv *env, jclass c, jint key)
{
	const jchar *l;
	int n = key_letters(key, &l);
	if (n == 0) return ncand;
	if (!set.multitap)
		push(shifted(l[0]), key);
	else if (key == mt_key && nsym > 0) {  /* same key again: next letter of the key */
		mt_pos = (mt_pos + 1) % n;
		sym[nsym - 1] = shifted(l[mt_pos]);
	} else {
		push(shifted(l[0]), -1);
		mt_key = key;
		mt_pos = 0;
	}
	rebuild();
	return ncand;
}

/* a code point beyond 16 bits gives its high surrogate; the caller sends the low one next */
static jchar bmp(jint ch) { return ch > 0xFFFF ? (jchar) (0xD800 + ((ch - 0x10000) >> 10)) : (jchar) ch; }

/* adds without building the list; the second argument asks for upper (nonzero) or lower case */
XT(void, nativeAddSymbolOnly)(JNIEnv *env, jclass c, jint ch, jint up)
{
	push(up ? upper(bmp(ch)) : lower(bmp(ch)), -1);
	mt_key = -1;
}

/* the character comes with its case */
XT(void, nativeAddSymbol)(JNIEnv *env, jclass c, jint ch)
{
	push(bmp(ch), -1);
	mt_key = -1;
	rebuild();
}

XT(void, nativeClearOneSymb)(JNIEnv *env, jclass c)
{
	if (nsym > 0) nsym--;
	mt_key = -1;
	rebuild();
}

XT(void, nativeClearAllSymb)(JNIEnv *env, jclass c) { clear_word(); }
XT(void, nativeSetShiftMode)(JNIEnv *env, jclass c, jint mode) { set.shift = mode; }
XT(void, nativeSetMultiTapMode)(JNIEnv *env, jclass c) { set.multitap = 1; mt_key = -1; }
XT(void, nativeSetAmbigiousMode)(JNIEnv *env, jclass c) { set.multitap = 0; mt_key = -1; }
XT(void, nativeSetMultiTapDone)(JNIEnv *env, jclass c) { mt_key = -1; }

/* no regional correction without a language database: the target key stays */
XT(jint, nativePreRegCorrect)(JNIEnv *env, jclass c, jint target, jint adjacent) { return target; }
XT(void, nativePreRegCorrectDone)(JNIEnv *env, jclass c) { }

/* ---- XT9IME natives: candidates ---- */

XT(jint, nativeBuildCandList)(JNIEnv *env, jclass c) { rebuild(); return ncand; }
XT(jint, nativeGetCandCount)(JNIEnv *env, jclass c) { return ncand; }
XT(jint, nativeGetActiveWordIndex)(JNIEnv *env, jclass c) { return ncand ? active : -1; }

XT(jstring, nativeGetWCLString)(JNIEnv *env, jclass c)
{
	jchar buf[MAXC * (MAXW + 3)];
	int n = 0;
	if (ncand == 0) return NULL;
	for (int i = 0; i < ncand; i++) {
		if (i) buf[n++] = '|';
		memcpy(buf + n, cand[i], cand_len[i] * sizeof(jchar));
		n += cand_len[i];
	}
	return jstr(env, buf, n);
}

XT(jstring, nativeGetCandString)(JNIEnv *env, jclass c, jint i)
{
	return i >= 0 && i < ncand ? jstr(env, cand[i], cand_len[i]) : NULL;
}

XT(jint, nativeGetWordSrcType)(JNIEnv *env, jclass c, jint i) { return i >= 0 && i < ncand ? cand_src[i] : 0; }

/* no auto-substitution */
XT(jstring, nativeGetSubstituteString)(JNIEnv *env, jclass c, jint i) { return NULL; }
XT(void, nativeDisableSubstituteString)(JNIEnv *env, jclass c, jint i) { }

/* a selected word ends the word being typed */
XT(void, nativeSelWordDone)(JNIEnv *env, jclass c, jint i) { clear_word(); }
XT(void, nativeSelWordDonePure)(JNIEnv *env, jclass c, jint i) { clear_word(); }

/* the chosen candidate becomes the word being typed */
XT(jint, nativeLockWord)(JNIEnv *env, jclass c, jint i)
{
	jchar buf[MAXW + 2];
	int n;
	if (i < 0 || i >= ncand) return 1;
	n = pure(i, buf);
	if (n > MAXW) n = MAXW;
	memcpy(sym, buf, n * sizeof(jchar));
	memset(skey, -1, sizeof skey);
	nsym = n;
	mt_key = -1;
	rebuild();
	return 0;
}

XT(jint, nativeReselectWord)(JNIEnv *env, jclass c, jcharArray word, jint len)
{
	set_word(env, word, len);
	return 0;
}

XT(jint, nativeIsKnownWord)(JNIEnv *env, jclass c, jcharArray word, jint len)
{
	jchar buf[MAXUDBW];
	jsize n = word ? (*env)->GetArrayLength(env, word) : 0;
	int known = 0;
	if (len < n) n = len;
	if (n <= 0 || n > MAXUDBW) return 0;
	(*env)->GetCharArrayRegion(env, word, 0, n, buf);
	pthread_mutex_lock(&udb_lock);
	for (int i = 0; i < nudb && !known; i++)
		known = udb[i].n == n && same_fold(udb[i].s, buf, n);
	pthread_mutex_unlock(&udb_lock);
	return known;
}

/* no language database to tell new words from known ones: nothing is added;
 * returns how many words of the text are in the user dictionary */
XT(jint, nativeScanArticleForCustomWord)(JNIEnv *env, jclass c, jcharArray text)
{
	jsize n = text ? (*env)->GetArrayLength(env, text) : 0;
	jchar *t = malloc((n + 1) * sizeof(jchar));
	int found = 0, start = 0;
	if (!t) return 0;
	(*env)->GetCharArrayRegion(env, text, 0, n, t);
	t[n] = ' ';
	pthread_mutex_lock(&udb_lock);
	for (int i = 0; i <= n; i++) {
		if (t[i] > ' ' && (t[i] >= 0x80 || !strchr(".,;:!?\"()", t[i]))) continue;
		for (int w = 0; w < nudb && i > start; w++)
			if (udb[w].n == i - start && same_fold(udb[w].s, t + start, i - start)) { found++; break; }
		start = i + 1;
	}
	pthread_mutex_unlock(&udb_lock);
	free(t);
	return found;
}

/* ---- XT9IME natives: settings ---- */

XT(void, nativeSetLanguage)(JNIEnv *env, jclass c, jint v) { set.language = v; }
XT(void, nativeSetKbdInfo)(JNIEnv *env, jclass c, jint type, jint map) { set.kbd = type; }
XT(void, nativeSetKbdPage)(JNIEnv *env, jclass c, jint v) { set.kbd_page = v; }
XT(void, nativeSetInputMode)(JNIEnv *env, jclass c, jint v) { set.input_mode = v; }
XT(void, nativeSetExactInList)(JNIEnv *env, jclass c, jint v) { set.exact_in_list = v; }
XT(void, nativeSetSelLstMode)(JNIEnv *env, jclass c, jint v) { set.sel_lst_mode = v; }
XT(void, nativeSetMDB)(JNIEnv *env, jclass c, jint v) { set.mdb = v; }
XT(void, nativeEnableSpellCheck)(JNIEnv *env, jclass c, jboolean v) { set.spell_check = v; }
XT(void, nativeSetWordPredict)(JNIEnv *env, jclass c, jint v) { set.word_predict = v; }
XT(void, nativeSetAutoAppend)(JNIEnv *env, jclass c, jint v) { set.auto_append = v; }
XT(jint, nativeSetAutoSubstitute)(JNIEnv *env, jclass c, jint v, jint reason) { set.auto_substitute = v; return 0; }
XT(void, nativeSetWordComplete)(JNIEnv *env, jclass c, jint v) { set.word_complete = v; }
XT(void, nativeSetWordCompletePoint)(JNIEnv *env, jclass c, jint v) { set.complete_point = v; }

/* no auto-substitution database: the entry is not kept */
XT(jint, nativeASDBAddWord)(JNIEnv *env, jclass c, jcharArray word, jcharArray pkg) { return 1; }

/* ---- user dictionary natives (both classes) ---- */

static jint add_word(JNIEnv *env, jcharArray word, jint len)
{
	jchar buf[MAXUDBW];
	jsize n = word ? (*env)->GetArrayLength(env, word) : 0;
	if (len < n) n = len;
	if (n <= 0 || n > MAXUDBW) return 2;
	(*env)->GetCharArrayRegion(env, word, 0, n, buf);
	return udb_add(buf, n);
}

static void add_word_by_idx(jint i)
{
	jchar buf[MAXW + 2];
	if (i >= 0 && i < ncand) udb_add(buf, pure(i, buf));
}

XT(jint, nativeUDBAddWord)(JNIEnv *env, jclass c, jcharArray w, jint len) { return add_word(env, w, len); }
XT(void, nativeUDBAddWordByIdx)(JNIEnv *env, jclass c, jint i) { add_word_by_idx(i); }

XT(jint, nativeResetUDB)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&udb_lock);
	for (int i = 0; i < nudb; i++) free(udb[i].s);
	nudb = 0;
	pthread_mutex_unlock(&udb_lock);
	return 0;
}

/* writes the words to stderr, returns their number */
XT(jint, nativeDumpUDB)(JNIEnv *env, jclass c)
{
	int n;
	pthread_mutex_lock(&udb_lock);
	for (int i = 0; i < nudb; i++) {
		for (int j = 0; j < udb[i].n; j++) fprintf(stderr, udb[i].s[j] < 0x80 ? "%c" : "\\u%04x", udb[i].s[j]);
		fputc('\n', stderr);
	}
	n = nudb;
	pthread_mutex_unlock(&udb_lock);
	return n;
}

static void put_utf8(FILE *f, const jchar *s, int n)
{
	for (int i = 0; i < n; i++) {
		unsigned c = s[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
		if (c < 0x80)
			fputc(c, f);
		else if (c < 0x800)
			fprintf(f, "%c%c", 0xC0 | c >> 6, 0x80 | (c & 0x3F));
		else if (c < 0x10000)
			fprintf(f, "%c%c%c", 0xE0 | c >> 12, 0x80 | (c >> 6 & 0x3F), 0x80 | (c & 0x3F));
		else
			fprintf(f, "%c%c%c%c", 0xF0 | c >> 18, 0x80 | (c >> 12 & 0x3F), 0x80 | (c >> 6 & 0x3F), 0x80 | (c & 0x3F));
	}
}

/* UTF-8 line -> UTF-16; bytes that start no valid sequence are skipped */
static int get_utf8(const unsigned char *p, int len, jchar *out, int max)
{
	int n = 0;
	for (int i = 0; i < len && n < max;) {
		unsigned c = p[i], k = c < 0x80 ? 0 : c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 9;
		if (k == 9 || i + (int) k >= len) { i++; continue; }
		if (k) c &= 0x3F >> k;
		for (unsigned j = 1; j <= k; j++) c = c << 6 | (p[i + j] & 0x3F);
		i += k + 1;
		if (c >= 0x10000) {
			if (n + 2 > max) break;
			out[n++] = 0xD800 + ((c - 0x10000) >> 10);
			c = 0xDC00 + ((c - 0x10000) & 0x3FF);
		}
		out[n++] = c;
	}
	return n;
}

static const char *open_name(JNIEnv *env, jstring name) { return name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL; }

/* 0 ok, -1 the file could not be written */
XT(jint, nativeExportUDB)(JNIEnv *env, jclass c, jstring name)
{
	const char *path = open_name(env, name);
	FILE *f = path ? fopen(path, "w") : NULL;
	int ret;
	if (path) (*env)->ReleaseStringUTFChars(env, name, path);
	if (!f) return -1;
	pthread_mutex_lock(&udb_lock);
	for (int i = 0; i < nudb; i++) {
		put_utf8(f, udb[i].s, udb[i].n);
		fputc('\n', f);
	}
	pthread_mutex_unlock(&udb_lock);
	ret = fclose(f) ? -1 : 0;
	return ret;
}

/* adds the words of the file; 0 ok, -1 the file could not be read */
XT(jint, nativeImportUDB)(JNIEnv *env, jclass c, jstring name)
{
	const char *path = open_name(env, name);
	FILE *f = path ? fopen(path, "r") : NULL;
	char *line = NULL;
	size_t cap = 0;
	ssize_t len;
	jchar buf[MAXUDBW + 1];
	if (path) (*env)->ReleaseStringUTFChars(env, name, path);
	if (!f) return -1;
	while ((len = getline(&line, &cap, f)) >= 0) {
		while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r')) len--;
		udb_add(buf, get_utf8((unsigned char *) line, (int) len, buf, MAXUDBW + 1));
	}
	free(line);
	fclose(f);
	return 0;
}

/* ---- XT9UDBHandler natives ---- */

UH(jint, nativeInitial)(JNIEnv *env, jclass c, jobject assets) { return 0; }
UH(jint, nativeUDBAddWord)(JNIEnv *env, jclass c, jcharArray w, jint len) { return add_word(env, w, len); }
UH(void, nativeUDBAddWordByIdx)(JNIEnv *env, jclass c, jint i) { add_word_by_idx(i); }

UH(jint, nativeUDBGetWordCount)(JNIEnv *env, jclass c)
{
	int n;
	pthread_mutex_lock(&udb_lock);
	n = nudb;
	pthread_mutex_unlock(&udb_lock);
	return n;
}

/* fills buf with the words joined by '|' (whole words only, as many as fit); returns the length */
UH(jint, nativeUDBGetWordAll)(JNIEnv *env, jclass c, jcharArray buf)
{
	jsize max = buf ? (*env)->GetArrayLength(env, buf) : 0;
	int n = 0;
	pthread_mutex_lock(&udb_lock);
	for (int i = 0; i < nudb; i++) {
		int sep = n > 0;
		if (n + sep + udb[i].n > max) break;
		if (sep) (*env)->SetCharArrayRegion(env, buf, n++, 1, (const jchar *) u"|");
		(*env)->SetCharArrayRegion(env, buf, n, udb[i].n, udb[i].s);
		n += udb[i].n;
	}
	pthread_mutex_unlock(&udb_lock);
	return n;
}

/* 0 deleted, 1 not in the dictionary */
UH(jint, nativeUDBDelWord)(JNIEnv *env, jclass c, jcharArray word)
{
	jchar buf[MAXUDBW];
	jsize n = word ? (*env)->GetArrayLength(env, word) : 0;
	int i = -1;
	if (n <= 0 || n > MAXUDBW) return 1;
	(*env)->GetCharArrayRegion(env, word, 0, n, buf);
	pthread_mutex_lock(&udb_lock);
	if ((i = udb_find(buf, n)) >= 0) {
		free(udb[i].s);
		memmove(udb + i, udb + i + 1, (--nudb - i) * sizeof(Word));
	}
	pthread_mutex_unlock(&udb_lock);
	return i < 0;
}
