/*
 * Subclasses the same-named class from another package, adding no members.
 */
package melbelio.ime.ui;

public class AddWordDialog extends com.htc.android.htcime.ui.AddWordDialog {

}
