package melbelio.ime;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

/**
 * Handles every message the same way; the message code is not checked.
 */
class ExtractEditText2$1 extends Handler {
  
  final ExtractEditText2 editText;

  ExtractEditText2$1(ExtractEditText2 text) {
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
	    if (ic == null) {
	      return;
	    }
	    // Flag 1 asks the editor to keep reporting text changes rather than return a one-off
	    // snapshot.
	    ExtractedText et = ic.getExtractedText(etr, 1);
	    Static.log(et);
	    editText.setExtractedText(et);
	}
  };
