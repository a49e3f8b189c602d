/*
 * A background job that downloads fileUrl into the download screen's file, resuming from the bytes
 * the file already holds, and drives its progress dialog. onPreExecute builds the dialog on the UI
 * thread, doInBackground runs runDownload, onProgressUpdate passes progress to the dialog, and
 * onPostExecute or onCancelled closes the screen. All state lives in fields of the download
 * activity, which ConnectivityReceiver and CancelDownloadListener also change to stop the loops.
 */
package org.teltevik.PassoverEng;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask extends AsyncTask<Integer, Integer, Integer> {
	
	final download activity;
	
	DownloadTask(download activity) {
		super();
		this.activity = activity;
	}
	
	protected Integer runDownload(Integer...values) {	
		InputStream input;
		RandomAccessFile output;	
		byte data[];
		int bufferSize = 1024 * 2;
		int count;
		int tryCount = 0;
		int maxTryCount = 3;
		
		// Each pass is one connection attempt. The loop ends when either flag signals
		// cancellation, when the download completes, or when the try limit of three is reached.
		while (!activity.cancelled && !activity.downloadComplete && !isCancelled()) {
			if (tryCount >=  maxTryCount) {
				break;
			}
			try {
				output = new RandomAccessFile(activity.file.getAbsoluteFile(), "rw");
				
				// The resume point is the number of bytes already on disk. Example: with 4000
				// bytes saved, the request asks for bytes=4000- and writing continues at offset
				// 4000.
				activity.rangeStart = output.length();
				output.seek(activity.rangeStart);
				
				if (tryCount > 0) { // sleep 1s before retrying
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				tryCount++;
				activity.url = new URL(activity.fileUrl);
				activity.connection = (HttpURLConnection) activity.url.openConnection();
				activity.connection.setRequestProperty("Range", "bytes=" + activity.rangeStart + "-"); // attach a range tag
				activity.connection.setConnectTimeout(30 * 1000); // socket timeout
				activity.connection.setReadTimeout(30 * 1000);
				activity.connection.connect();
				
				activity.contentLength = activity.connection.getContentLength();
				// contentLength covers only the requested range, so the whole size is that plus
				// the offset: 4000 on disk and 6000 remaining gives totalSize 10000.
				activity.totalSize = activity.contentLength + activity.rangeStart;
				
				// debug
				Log.d("D O W N", "- - - - - - - - - - onDownloadStart - - - - - - - - - -");
				Log.d("D O W N", "url : " + activity.url);
				Log.d("D O W N", "contentLength : " + activity.connection.getContentLength());
				Log.d("D O W N", "Range : " + activity.rangeStart);
				
				// if contentLength returns a value, the file was not downloaded. 
				if (activity.contentLength > 0) {
					input = activity.connection.getInputStream();
					data = new byte[bufferSize];
					
					int totalCount = (int)activity.rangeStart;
					activity.progressDialog.setMax((int)activity.totalSize);
					
					if (activity.rangeStart < activity.totalSize) { // not fully downloaded
						while ((count = input.read(data)) != -1) {
							if (activity.cancelled) {
								break;
							}
							totalCount += count; // get total bytes downloaded
							
							output.write(data, 0, count);
							// Example: totalCount 5000 of 10000 gives percent 50. The float cast
							// stops the division from truncating to 0.
							activity.percent = (int)(((float)totalCount / activity.totalSize) * 100);
							publishProgress(totalCount);
							
							if (totalCount == activity.totalSize) {					
								activity.downloadComplete = true;
								break; // after downloading, break loop
							}
							// After any chunk arrives, tryCount goes back to 1, so two more failed
							// attempts are allowed before the limit stops the loop.
							tryCount = 1; // data arrived, so reset the retry count
						}
					} else if (activity.rangeStart == activity.totalSize) { // already fully downloaded
						activity.downloadComplete = true;
					}		
					output.close();
					input.close();
					activity.connection.disconnect();
					
				} else { // in case fully downloaded
					// A non-positive length ends the task with null; finishDownload never reads
					// its result.
					return null;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			publishProgress(activity.percent); 
		}
		return activity.percent;
	}
	
	/**
	 * Runs on the UI thread after a normal finish. It stores totalSize as the saved size that
	 * download.onCreate compares file length against, clears the update flag and closes the
	 * screen. It opens view with fileName only when the download completed.
	 */
	protected void finishDownload(Integer result) {
		
		activity.progressDialog.dismiss();
		
		Log.v(activity.logTag, "p: " + activity.savedSize + ", f: " + activity.totalSize);
		if (activity.savedSize != (int)activity.totalSize) {
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putInt("size", (int)activity.totalSize);
			editor.putBoolean("update", false);
			editor.commit();
		}
		
		activity.finish();
		if (activity.downloadComplete) {
			Intent i = new Intent(activity, view.class);
			i.putExtra("fileName", activity.fileName);
			activity.startActivity(i);
		}
	}
	
	protected void updateProgress(Integer... progress) {
		activity.progressDialog.setProgress(progress[0]);
	}
	
	@Override
	protected Integer doInBackground(Integer... values) {
		return runDownload(values);
	}
	
    /**
     * Called instead of onPostExecute after cancel(true) from CancelDownloadListener, so the saved
     * size is left unchanged and view is not opened.
     */
    @Override
	protected void onCancelled() {
		activity.progressDialog.dismiss();
		activity.finish();
		activity.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	protected void onPostExecute(Integer result) {
		finishDownload(result);
	}

	@Override
	protected void onPreExecute() {
		activity.percent = 0;
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.setTitle(activity.getResources().getString(R.string.t_download));
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.d_download));
		// Back cannot dismiss the dialog; the only way out is the cancel button, which is wired to
		// CancelDownloadListener.
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setProgress(0);
		activity.progressDialog.setButton(activity.getResources().getString(R.string.bt_cancel),
				new CancelDownloadListener(this) );
		activity.progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
    	updateProgress(progress);
    }
}
