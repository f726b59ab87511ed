package melbelio.ime;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.os.Message;
import android.util.AttributeSet;

public class ExtractEditText2 extends ExtractEditText {

  public ExtractEditText2(Context context) {
    super(context);
  }

  public ExtractEditText2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Never actually disables; a disable request schedules a refresh of the extracted text instead
  @Override
  public void setEnabled(boolean setEnabled) {
	    if (!setEnabled) {
	      // Dropping any pending refresh first means several disable requests within 100 ms
	      // produce one refresh, not one each.
	      Static.eventHandler.removeMessages(2);
	      Message msg = Message.obtain(Static.eventHandler, 2);
	      Static.eventHandler.sendMessageDelayed(msg, 100);
	    }
	    super.setEnabled(true);
  }

}
