/*
 * Streaming button of the no-local-file prompt; opens the stream confirmation for the current
 * network type.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class StreamListener implements DialogInterface.OnClickListener {
	final main activity;
	
	StreamListener(main activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface arg0, int arg1) {
		activity.showStreamDialog(activity.networkType);
	}
}
