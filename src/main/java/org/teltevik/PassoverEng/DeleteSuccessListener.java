/*
 * A dialog button handler that deletes the main activity's movieFile, then shows the success
 * message whatever the delete call returned.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class DeleteSuccessListener implements DialogInterface.OnClickListener {
	
	final main activity;
	
	DeleteSuccessListener(main activity) {
		super();
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.movieFile.delete();
		activity.showToast(activity.getResources().getString(R.string.info_success));
	}
}
