/*
 * A dialog button handler whose click body is empty, so pressing it runs none of the app's own
 * code.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	
	final main activity;
	
	CloseClickListener(main activity) {
		super();
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {

	}
}
