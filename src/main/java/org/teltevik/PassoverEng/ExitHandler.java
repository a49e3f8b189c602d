package org.teltevik.PassoverEng;

import android.os.Handler;
import android.os.Message;

class ExitHandler extends Handler {
	final main activity;
	
	ExitHandler(main mainx) {
		activity = mainx;
	}
	public void handleMessage(Message msg) {
		if (msg.what == 0) activity.exitPending = false;
	}
}
