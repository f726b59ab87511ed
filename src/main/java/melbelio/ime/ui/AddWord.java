/*
 * Subclasses the same-named class from another package, adding no members.
 */
package melbelio.ime.ui;

public class AddWord extends com.htc.android.htcime.ui.AddWord {

}
