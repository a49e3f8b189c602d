/*
 * Dialog button listener that, whichever button it is set on, starts a view intent for the store
 * details page of the running app's own package; whichButton is not read.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateAppListener implements DialogInterface.OnClickListener {
	final main activity;
	
	UpdateAppListener(main activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}    
}
