/*
 * Keeps the existing movie: starts the local player screen with the current file name in the
 * fileName extra, and deletes or downloads nothing.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;
import android.content.Intent;

class PlayExistingListener implements DialogInterface.OnClickListener {
	final main activity;
	
	PlayExistingListener(main activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface arg0, int arg1) {
		Intent intent = new Intent(activity, view.class);
		intent.putExtra("fileName", activity.fileName);
		activity.startActivity(intent);                    	
	}
}
