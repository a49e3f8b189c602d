/*
 * When external storage is mounted, compares its free space with the expected movie size and
 * either opens the download confirmation or shows a toast giving both sizes. Otherwise it shows
 * the SD card error toast.
 */
package org.teltevik.PassoverEng;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

class CheckSpaceListener implements DialogInterface.OnClickListener {
	final main activity;
	
	CheckSpaceListener(main activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface arg0, int arg1) {
		if (DownloadHelper.isStorageMounted()) {
			File myPath = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(myPath.getPath());
			long blockSize = stat.getBlockSize();
			// Free bytes are available blocks times block size; e.g. 1000 free blocks of 4096
			// bytes give 4,096,000 bytes.
			long availableSize = stat.getAvailableBlocks() * blockSize;
			// A zero size falls back to a fixed byte count, which is also written into the
			// activity's field.
			if (activity.fileSize == 0) activity.fileSize = 114215185;
			if (availableSize > activity.fileSize) {
				activity.showDownloadDialog(activity.networkType);
		 	} else {
		 		activity.showToast(activity.getResources().getString(R.string.err_space) 
										+ activity.getResources().getString(R.string.info_down_size) 
										+ Formatter.formatFileSize(activity, activity.fileSize) 
										+ activity.getResources().getString(R.string.info_cur_space) 
										+ Formatter.formatFileSize(activity, availableSize));
		 	}
	 	} else {
	 		activity.showToast(activity.getResources().getString(R.string.err_sd));
	 	}        	    	
	}
}
