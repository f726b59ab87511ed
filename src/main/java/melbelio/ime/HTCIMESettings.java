/*
 * Exposes the HTC input method settings under this package with nothing added or overridden.
 */
package melbelio.ime;

public class HTCIMESettings extends com.htc.android.htcime.HTCIMESettings {

}
