/*
 * Keeps the input method's extracted-text editor enabled, and when the framework asks to disable
 * it, schedules a refresh of its contents 100 ms later by posting message 2 to the shared
 * Static.eventHandler. ExtractedTextRefresher is a Handler bound to one editor that, on any
 * message, asks the current input connection for its text and pushes the result into that editor.
 */
package melbelio.ime;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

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
	      // Removing any pending message first means several disable calls within 100 ms produce a
	      // single refresh.
	      Static.eventHandler.removeMessages(2);
	      Message msg = Message.obtain(Static.eventHandler, 2);
	      Static.eventHandler.sendMessageDelayed(msg, 100);
	    }
	    super.setEnabled(true);
  }

  static class ExtractedTextRefresher extends Handler {
  
  final ExtractEditText2 editText;

  ExtractedTextRefresher(ExtractEditText2 text) {
	editText = text;
  }
	
	@Override
	public void handleMessage(Message m) {
	    ExtractedTextRequest etr = new ExtractedTextRequest();
	    etr.token = 0;
	    etr.flags = 1;
	    etr.hintMaxLines = 10;
	    etr.hintMaxChars = 10000;
	    InputConnection ic = Static.service.getCurrentInputConnection();
	    // A null connection means no client is bound, so the editor is left as it is.
	    if (ic == null) {
	      return;
	    }
	    ExtractedText et = ic.getExtractedText(etr, 1);
	    Static.log(et);
	    editText.setExtractedText(et);
	}
  }

}
