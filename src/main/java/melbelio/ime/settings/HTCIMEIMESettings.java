/*
 * Subclasses the same-named class from another package, adding no members.
 */
package melbelio.ime.settings;

public class HTCIMEIMESettings extends com.htc.android.htcime.settings.HTCIMEIMESettings {

}
