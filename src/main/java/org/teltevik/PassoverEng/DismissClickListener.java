/*
 * A dialog button handler with an empty click body, so the button triggers no app code of its own.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final main activity;
	
	DismissClickListener(main activity) {
		super();
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {

	}
}
