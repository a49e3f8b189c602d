/*
 * Runs DownloadHelper.checkUpdate in the background with the movie URL and the recorded size, and
 * stores the result in downloadResult so a nonzero value makes later play clicks skip this check.
 * It then calls checkLocalFile on the GUI thread.
 */
package org.teltevik.PassoverEng;

import android.os.AsyncTask;

class DownloadMovieTask extends AsyncTask {
	final main activity;
	
	DownloadMovieTask(main activity) {
		this.activity = activity;
	}
	
	protected Integer checkMovieUpdate(Integer... progress) {   // runs in background thread
		activity.downloadResult = DownloadHelper.checkUpdate(activity, activity.videoUrl, activity.fileSize);
		return activity.downloadResult;
	}
	
	protected void onUpdateChecked(Integer result) {   // run in GUI thread
		activity.checkLocalFile();
	}

	protected Object doInBackground(Object... obj) {
		return checkMovieUpdate((Integer[])obj);
	}
    
	protected void onPostExecute(Object obj) {
		onUpdateChecked((Integer)obj);
	}	    
}
