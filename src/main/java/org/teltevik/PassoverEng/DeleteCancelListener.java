/*
 * Cancel button of the delete prompt; the empty body leaves only the dialog's own dismissal on
 * click.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final main activity;
	
	DeleteCancelListener(main activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int whichButton) {}    
}
