/*
 * Clears exitPending on message 0, which onKeyDown posts two seconds after a first Back press.
 */
package org.teltevik.PassoverEng;

import android.os.Handler;
import android.os.Message;

class ExitHandler extends Handler {
	final main activity;
	
	ExitHandler(main activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {
		if (msg.what == 0) activity.exitPending = false;
	}
}
