/*
 * Exposes the HTC input method service under this package with nothing added or overridden.
 */
package melbelio.ime;

public class HTCIMEService extends com.htc.android.htcime.HTCIMEService {

}
