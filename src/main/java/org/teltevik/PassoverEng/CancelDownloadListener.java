/*
 * Handles the Cancel button on the download progress dialog. It cancels the DownloadTask and sets
 * the screen's cancelled flag, which breaks the task's read loop.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
	
	final DownloadTask task;

	CancelDownloadListener(DownloadTask task) {
		super();
		this.task = task;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		task.cancel(true);
		task.activity.cancelled = true;
    }
}
