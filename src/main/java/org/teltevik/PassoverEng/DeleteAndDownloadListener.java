/*
 * Download button of the update prompt. When the network type is not 0, it deletes the existing
 * movie file and reopens the download confirmation.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class DeleteAndDownloadListener implements DialogInterface.OnClickListener {
	final main activity;
	
	DeleteAndDownloadListener(main activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface arg0, int arg1) {
		if (activity.networkType != 0) {
    		activity.movieFile.delete();
    		activity.showDownloadDialog(activity.networkType);
    	}                    	
	} 	
}
