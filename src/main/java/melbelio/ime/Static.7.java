/*
 * Adjusts a keyboard's key objects at runtime by reflecting on their public fields, guided by
 * flags read from the default shared preferences, and exports those preferences to a text file.
 * modifyKeyLists is the entry point, and it works in three passes. First it rewrites the split
 * keys, then it walks the main key list to rewrite smileys, codes and the smiley key, and last it
 * may append a grouped key that pairs the settings key with a cloned -23 key. hasCode and getCodes
 * are the common readers of a key's codes array. The static fields hold the service, the cached
 * preferences and the flags, and every caller shares them.
 */
package melbelio.ime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.htc.android.htcime.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Static {
    /**
     * When this is null, modifyKeyLists keeps the current static flag values, and the clone step
     * at the end fails on its drawable lookups.
     */
    public static HTCIMEService service;
    /**
     * Cached preferences, filled by modifyKeyLists when service is set, or by exportSettings from
     * its context when still null.
     */
    public static SharedPreferences prefs;
    /**
     * Each flag's current value is also its default in getBoolean, so a preference that was never
     * stored keeps the previous setting.
     */
    public static boolean spaceHack = true;
    public static boolean smileyHack = true;
    public static boolean androidSmileys = true;
    public static boolean customDomainsToggle;
    /**
     * Both values are reset to -1 and "" at the start of every modifyKeyLists call.
     */
    public static int lastUpdatedLang = -1;
    public static String lastUpdatedKB = "";
    public static String[] smileys = {":)", ":-)", ";-)", ":-D", ":-P", "B-)", ":-(", ":-[", ":'(", ":-/", ":-\\", ":O",
            ";)", ":(", ":'(", ":o", ":P", ":$", ":/", ":S", ":-$"};

    /**
     * Mutates keyList, splits and groups in place: splits are handled first, then keyList, then
     * groups. The method returns early when keyList has no key carrying -3.
     */
    public static void modifyKeyLists(List keyList, List groups, List splits, Object preview)
    {
        lastUpdatedLang = -1;
        lastUpdatedKB = "";

        boolean swapSmileys = false;
        customDomainsToggle = false;
        // Read once before the split loop; the result is only used when customDomainsToggle is on
        // and it is non-empty.
        String domainString = Static.getKeyDomain();

        if (service != null) {
            // Preferences are reloaded on every call, so a changed setting takes effect the next
            // time the keys are modified.
            prefs = PreferenceManager.getDefaultSharedPreferences(service);

            spaceHack = prefs.getBoolean("spaceHack", spaceHack);
            smileyHack = prefs.getBoolean("smileyHack", smileyHack);
            androidSmileys = prefs.getBoolean("androidSmileys", androidSmileys);
            swapSmileys = prefs.getBoolean("swapSmileys", swapSmileys);
            customDomainsToggle = prefs.getBoolean("customDomainsToggle", customDomainsToggle);
        }

        spaceKeyHack: {
            // The whole split pass sits in one try, so a missing field stops the remaining splits,
            // but the key-list pass below still runs.
            if (spaceHack || customDomainsToggle) {
                try {
                    List newSplits = new ArrayList();
                    Object spaceIcon = null;
                    Object spaceIconPreview = null;
                    for (int i = 0; i < splits.size(); i++) {
                        Object key = splits.get(i);
                        // A split carrying code 32 with splitSet 1 supplies the icon and
                        // iconPreview later given to the new space split; if several match the
                        // last wins, and if none match both stay null.
                        boolean hasCode32 = hasCode(key, 32);
                        if (hasCode32 && key.getClass().getField("splitSet").getInt(key) == 1) {
                            spaceIcon = key.getClass().getField("icon").get(key);
                            spaceIconPreview = key.getClass().getField("iconPreview").get(key);
                            for (Field f : key.getClass().getFields()) {
                                try {
                                    String name = f.getName();
                                    Object val = f.get(key);
                                    if (val != null) {
                                        if (name.equals("codes")) {
                                            int[] codes = getCodes(key);
                                            val = Arrays.toString(codes);
                                        } else
                                            val = val.toString();
                                    }
                                } catch (Exception ex) {
                                    // A field that cannot be read is logged and the scan moves on
                                    // to the next field.
                                    log("space key skipping field '" + f.getName() + "':" + ex.getMessage());
                                }
                            }
                        }
                        // With the domain toggle on, every split carrying -7 gets domainString as
                        // its label, unless the string is empty.
                        if (customDomainsToggle) {
                            if (hasCode(key, -7)) {
                                if (domainString.length() > 0) {
                                    key.getClass().getField("label").set(key, domainString);
                                }
                            }
                        }
                        // Only splitSet 2 keys are collected, in list order; for example, sets
                        // [1,2,2,2,1] give the entries at indexes 1, 2 and 3.
                        int splitIndex = key.getClass().getField("splitSet").getInt(key);
                        if (splitIndex == 2) {
                            newSplits.add(key);
                        }
                    }

                    // Move the third split's content onto the first one and turn the third into a space key
                    if (spaceHack && newSplits.size() == 3) {
                        // All fields are looked up on the first key's class and applied to both
                        // objects, so the first and third keys must expose the same public fields.
                        Class clsR = newSplits.get(0).getClass();
                        Class clsL = newSplits.get(2).getClass();
                        String name = "label";
                        Field fL = clsR.getField(name);
                        Field fR = clsR.getField(name);
                        fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
                        fL.set(newSplits.get(2), null);
                        name = "top_label";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
                        fL.set(newSplits.get(2), null);
                        name = "codes";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
                        // The third split becomes a key whose only code is -32, while the first
                        // takes over its former codes array.
                        fL.set(newSplits.get(2), new int[]{-32});
                        name = "popupCharacters";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
                        fL.set(newSplits.get(2), null);
                        name = "accentType";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.setInt(newSplits.get(0), fL.getInt(newSplits.get(2)));
                        // The int 0 is autoboxed and unboxed by Field.set, so this clears
                        // accentType just as setInt would.
                        fL.set(newSplits.get(2), 0);
                        name = "multiLine";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.setBoolean(newSplits.get(0), fL.getBoolean(newSplits.get(2)));
                        fL.setBoolean(newSplits.get(2), false);
                        name = "showPreview";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.setBoolean(newSplits.get(0), fL.getBoolean(newSplits.get(2)));
                        // The new space split always shows a preview; the first split inherits
                        // whatever the third had.
                        fL.setBoolean(newSplits.get(2), true);
                        name = "repeatable";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.setBoolean(newSplits.get(0), fL.getBoolean(newSplits.get(2)));
                        fL.setBoolean(newSplits.get(2), false);
                        name = "labelShiftY";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        // labelShiftY is copied to the first split, but the third keeps its own
                        // value.
                        fR.setInt(newSplits.get(0), fL.getInt(newSplits.get(2)));
                        name = "icon";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
                        // Gets the icon captured from the splitSet 1 key with code 32, or null
                        // when no such key was found.
                        fL.set(newSplits.get(2), spaceIcon);
                        name = "iconPreview";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.set(newSplits.get(0), fL.get(newSplits.get(2)));
                        fL.set(newSplits.get(2), spaceIconPreview);
                        name = "mFeedBackBG";
                        fL = clsR.getField(name);
                        fR = clsR.getField(name);
                        fR.setInt(newSplits.get(0), fL.getInt(newSplits.get(2)));
                        fL.setInt(newSplits.get(2), 0);
                        for (Field f : clsL.getFields()) {
                            try {
                                String fname = f.getName();
                                Object val = f.get(newSplits.get(2));
                                if (val != null) {
                                    if (fname.equals("codes")) {
                                        int[] codes = getCodes(newSplits.get(2));
                                        val = Arrays.toString(codes);
                                    } else
                                        val = val.toString();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }


                } catch (Exception ex) {
                    // Splits changed before the failure stay changed, because nothing is rolled
                    // back.
                    log("split ex: " + ex.toString());
                }
            }
        }
        Object settingsKey = null;
        Class clsSettings = null;
        Object voiceKey = null;
        // An index of -1 means no such key was found; the swap below needs both indexes to be set.
        int smileyKeyIndex = -1;
        int symbKeyIndex = -1;

        try {
            for (int i = 0; i < keyList.size(); i++) {
                Object key = keyList.get(i);
                // Every key must expose text and label, or the outer catch skips all remaining
                // keys as well as the swap and grouping steps.
                Field textField = key.getClass().getField("text");
                Object textObj = textField.get(key);
                String textText;
                // A null text becomes the string "null", so the smiley comparisons below never
                // call equals on null.
                if (textObj == null) {
                    textText = "null";
                } else {
                    textText = textObj.toString();
                }
                Field labelField = key.getClass().getField("label");
                Object labelObj = labelField.get(key);
                String labelText;
                if (labelObj == null) {
                    labelText = "null";
                } else {
                    labelText = labelObj.toString();
                }

                int codes[] = getCodes(key);
                // Rewrites short smiley text to the longer form, e.g. ":)" becomes ":-)". The Java
                // literal ":-\\" is the three characters colon, dash, backslash.
                if (androidSmileys) {
                    if (textText.equals(":)")) {
                        textField.set(key, ":-)");
                    } else if (textText.equals(";)")) {
                        textField.set(key, ";-)");
                    } else if (textText.equals(":(")) {
                        textField.set(key, ":-(");
                    } else if (textText.equals(":P")) {
                        textField.set(key, ":-P");
                    } else if (textText.equals(":$")) {
                        textField.set(key, ":-$");
                    } else if (textText.equals(":S")) {
                        textField.set(key, ":-\\");
                    } else if (textText.equals(":o")) {
                        textField.set(key, ":O");
                    }
                }
                // settingsKey ends up as the last key carrying -3, and symbKeyIndex as the last
                // carrying -2 or -11; a key carrying -3 is never taken as the symbol key.
                boolean hasCode17 = hasCode(key, -3);
                if (hasCode17) {
                    settingsKey = key;
                    clsSettings = settingsKey.getClass();
                } else if (hasCode(key, -2) || hasCode(key, -11)) {
                    symbKeyIndex = i;
                }
                // codes was read before this iteration changed anything, and it is null when the
                // field holds null. A lone 41 gains 124, so {41} becomes {41, 124}.
                if (codes != null) {
                    if (codes.length == 1 && codes[0] == 41) {
                        Field codesField = key.getClass().getField("codes");
                        codesField.set(key, new int[]{41, 124});
                    }
                }
                if (codes != null) {
                    // Likewise, {48, 126, -13} becomes {48, 126, -13, 124}; any other length or
                    // order is left as it is.
                    if (codes.length == 3 && codes[0] == 48 && codes[1] == 126 && codes[2] == -13) {
                        Field codesField = key.getClass().getField("codes");
                        codesField.set(key, new int[]{48, 126, -13, 124});
                    }
                }

                // Rebuilds the smiley key: its label becomes the first smiley, and its popup
                // becomes all smileys joined by spaces, e.g. [":-)", ";-)"] gives ":-) ;-)". An
                // empty smiley array throws at index 0 and lands in the outer catch.
                if (smileyHack && hasCode(key, -4)) {
                    smileyKeyIndex = i;
                    Class<?> cls = key.getClass();
                    String[] smileys = Static.getSmileys();
                    Field f = cls.getField("label");
                    f.set(key, smileys[0]);
                    StringBuilder sb = new StringBuilder();
                    for (String smiley : smileys) {
                        sb.append(smiley.trim()).append(" ");
                    }
                    f = cls.getField("popupCharacters");
                    f.set(key, sb.toString().trim());
                    f = cls.getField("codes");
                    // After its codes are replaced by {-16}, the key no longer matches -4, so a
                    // later call on the same list does not rebuild it again.
                    f.set(key, new int[]{-16});
                    f = cls.getField("mFeedBackBG");
                    f.setInt(key, 1);
                    f = cls.getField("accentType");
                    f.setInt(key, 1);
                    f = cls.getField("alignIndex");
                    f.setInt(key, 0);
                    f = cls.getField("textScale");
                    f.setFloat(key, 0.8f);
                    f = cls.getField("icon");
                    f.set(key, null);
                    f = cls.getField("iconPreview");
                    f.set(key, null);
                }
            }
            // Exchanges the two keys' slots in keyList, then passes both keys to swapFields for
            // edgeFlags, pos, x, y and alignIndex.
            if (swapSmileys && smileyKeyIndex >= 0 && symbKeyIndex >= 0) {
                Object smileyKey = keyList.get(smileyKeyIndex);
                Object symbKey = keyList.get(symbKeyIndex);
                keyList.set(smileyKeyIndex, symbKey);
                keyList.set(symbKeyIndex, smileyKey);
                swapFields(smileyKey, symbKey, "edgeFlags");
                swapFields(smileyKey, symbKey, "pos");
                swapFields(smileyKey, symbKey, "x");
                swapFields(smileyKey, symbKey, "y");
                swapFields(smileyKey, symbKey, "alignIndex");
            }
            // Without a settings key the grouping step has nothing to clone, so the method ends
            // here.
            if (settingsKey == null) return;
            int settingsKeyGroup = -1;
            // If mGrouped cannot be read, settingsKeyGroup stays -1 and is treated as ungrouped.
            try {
                settingsKeyGroup = clsSettings.getField("mGrouped").getInt(settingsKey);
            } catch (Exception ex) {
            }
            int voiceKeyGroup = -1;
            // voiceKeyGroup becomes the index of the last group holding a -23 key; groups whose
            // mKeys cannot be read are skipped.
            for (int i = 0; i < groups.size(); i++) {
                Class<?> cls = groups.get(i).getClass();
                try {
                    Field f = cls.getField("mKeys");
                    List listField = (List) f.get(groups.get(i));
                    for (int j = 0; j < listField.size(); j++) {
                        if (hasCode(listField.get(j), -23)) {
                            voiceKeyGroup = i;
                        }
                    }
                } catch (Exception ex) {
                }
            }
            // When a -23 key already sits in a group, or the settings key is already grouped,
            // nothing is added, so repeated calls do not stack groups.
            if (voiceKeyGroup > -1) return;
            if (settingsKeyGroup > 0) {
                log("settingsKeyGroup > 0");
                return;
            }
            // Clone the settings key into a language key (-23) and group both keys together
            try {
                // Clones the settings key through its no-arg constructor and copies every public
                // field it can. Reference fields point to the same objects as in the original, and
                // fields that cannot be set are skipped silently.
                voiceKey = clsSettings.newInstance();
                for (Field f : clsSettings.getFields()) {
                    try {
                        f.set(voiceKey, f.get(settingsKey));
                    } catch (Exception ex) {
                    }
                }
                // mGrouped is set before the steps that can fail, so a later exception leaves the
                // settings key marked as grouped, and the next call then returns at the
                // settingsKeyGroup check.
                clsSettings.getField("mGrouped").setInt(settingsKey, 1);
                clsSettings.getField("mGrouped").setInt(voiceKey, 1);
                int[] code = new int[]{-23};
                clsSettings.getField("codes").set(voiceKey, code);
                // Needs service to be non-null; otherwise the exception is caught below and only
                // logged.
                clsSettings.getField("icon").set(voiceKey, service.getResources().getDrawable(R.drawable.key_icon_language));
                clsSettings.getField("iconPreview").set(voiceKey, service.getResources().getDrawable(R.drawable.sapphire_icon_gr_en_land));
                clsSettings.getField("longpressPreview").set(voiceKey, service.getResources().getDrawable(R.drawable.sapphire_icon_ru2en_land_toggle));
                // The new group has group 1 and holds the settings key followed by the clone; the
                // clone is added only to groups, never to keyList.
                Class clsGroupedKey = Class.forName("com.htc.android.htcime.ezsip.Keyboard$GroupedKey");
                Object groupedKey = clsGroupedKey.newInstance();
                Field f = clsGroupedKey.getField("group");
                f.setInt(groupedKey, 1);
                List groupedKeyList = new ArrayList();
                groupedKeyList.add(settingsKey);
                groupedKeyList.add(voiceKey);
                f = clsGroupedKey.getField("mKeys");
                f.set(groupedKey, groupedKeyList);
                groups.add(groupedKey);
            } catch (Exception ex) {
                log("failed to create voice key:" + ex.getMessage());
            }
        } catch (Exception ex) {
            log("Voice hack error:" + ex.toString());
        }
    }

    /**
     * Returns true as soon as any entry equals code. It returns false for a null key, a missing
     * codes field, a null array, or any reflection failure.
     */
    static public boolean hasCode(Object key, int code) {
        boolean hasCode = false;
        if (key != null) {
            Class cls = key.getClass();
            try {
                Field codesField = cls.getField("codes");
                if (codesField != null) {
                    Object codes = codesField.get(key);
                    if (codes != null) {
                        int[] codesInt = (int[]) codes;
                        for (int j = 0; j < codesInt.length; j++) {
                            if (codesInt[j] == code) {
                                hasCode = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return hasCode;
    }

    /**
     * Returns an empty array when the field is missing or not an int array, but returns null when
     * the field holds null, so callers must check for null.
     */
    static public int[] getCodes(Object key) {
        int codes[];
        try {
            codes = (int[]) key.getClass().getField("codes").get(key);
        } catch (Exception ex) {
            codes = new int[]{};
        }
        return codes;
    }

    /**
     * Writes two header lines, then one line per preference in the map's iteration order, as "key
     * Type value"; for example, a stored spaceHack true becomes "spaceHack Boolean true". The file
     * sits at the root of external storage and is overwritten each time.
     */
    static public void exportSettings(Context context) {
        FileOutputStream out = null;
        OutputStreamWriter w = null;
        try {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            StringBuilder sb = new StringBuilder();
            Map<String, ?> map = prefs.getAll();
            String sNL = "\n";
            sb.append("# HTC_IME mod v27 by imedev@xda").append(sNL).append("# Do not modify!");
            for (String key : map.keySet()) {
                // A null value would throw here, so the export stops, shows the failure toast and
                // writes no file.
                Object val = map.get(key);
                sb.append(sNL).append(key).append(" ").append(val.getClass().getSimpleName()).append(" ").append(val.toString());
            }
            out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "htcimesettings.txt"));
            w = new OutputStreamWriter(out, "UTF-8");
            w.append(sb.toString());
            w.flush();
            // The success toast appears only after the whole text has been flushed without an
            // exception.
            Toast.makeText(context, "Settings exported", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(context, "Export failed: " + ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            // The writer is closed before the stream it wraps, and errors on either close are
            // ignored, so they cannot replace the toast already shown.
            if (w != null) {
                try {
                    w.close();
                } catch (Exception ex) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
        }
    }

}
