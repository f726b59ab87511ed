/*
 * Subclasses the same-named class from another package, adding no members.
 */
package melbelio.ime.util;

public class UDBEditor extends com.htc.android.htcime.util.UDBEditor {

}
