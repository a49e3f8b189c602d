/*
 * A dialog button handler that launches the Intent given at construction from the main activity
 * when clicked.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;
import android.content.Intent;

class OpenIntentOnClickListener implements DialogInterface.OnClickListener {
	
	final main activity;
	private final Intent intent;
	
	OpenIntentOnClickListener(main activity, Intent i) {
		super();
		this.activity = activity;
		intent = i;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(intent);
	}
}
