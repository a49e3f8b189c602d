/*
 * A dialog button handler that deletes the given file or directory tree through
 * DownloadHelper.deleteRecursive, ignoring whether that succeeded.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileListener implements DialogInterface.OnClickListener {
	
	final main activity;
	private final File file;

	DeleteFileListener(main activity, File file) {
		super();
		this.activity = activity;
		this.file = file;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		DownloadHelper.deleteRecursive(file);
	}
}
