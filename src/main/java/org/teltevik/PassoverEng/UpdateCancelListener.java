/*
 * No button of the app update prompt; the empty body leaves only the dialog's own dismissal on
 * click.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	final main activity;
	
	UpdateCancelListener(main activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int whichButton) {}    
}
