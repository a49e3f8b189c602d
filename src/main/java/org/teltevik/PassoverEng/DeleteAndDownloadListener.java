package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class DeleteAndDownloadListener implements DialogInterface.OnClickListener {
	final main activity;
	
	DeleteAndDownloadListener(main mainx) {
		activity = mainx;
	}
	public void onClick(DialogInterface arg0, int arg1) {
		if (activity.networkType != 0) {
    		activity.movieFile.delete();
    		activity.showDownloadDialog(activity.networkType);
    	}                    	
	} 	
}
