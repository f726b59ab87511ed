/*
 * Subclasses the same-named class from another package, adding no members.
 */
package melbelio.ime.tutorial;

public class LongPress extends com.htc.android.htcime.tutorial.LongPress {

}
