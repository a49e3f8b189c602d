/*
 * Downloads the info XML off the GUI thread, then on the GUI thread parses it, reads the latest
 * version and may offer an app update. The untyped AsyncTask hooks only cast and forward.
 */
package org.teltevik.PassoverEng;

import android.os.AsyncTask;

class DownloadInfoTask extends AsyncTask {
	final main activity;
	
	DownloadInfoTask(main activity) {
		this.activity = activity;
	}
	
 	protected Integer downloadInfo(Integer... progress) {   // runs in background thread
 		return activity.downloadFileInfo();
 	}

 	protected void onInfoLoaded(Integer result) {   // run in GUI thread
 			// The saved file is parsed whatever downloadInfo returned, so a failed download falls
 			// back to the last copy on disk.
 			activity.loadFileInfo();
 		activity.loadAppVersion();
 		activity.showUpdateDialog();
 	}

    protected Object doInBackground(Object... obj) {
	    return downloadInfo((Integer[])obj);
    }
    
    protected void onPostExecute(Object obj) {
	    onInfoLoaded((Integer)obj);
    }
}
