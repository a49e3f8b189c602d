/*
 * Plays the downloaded movie named by the fileName extra from the data folder on external storage,
 * with media controls and the screen kept on. The position is saved in onPause and restored in
 * onResume, which Android also calls after onCreate, so the first seek goes to 0.
 */
package org.teltevik.PassoverEng;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class view extends Activity{
	/**
	 * Must match main's dataDir, where the movie is saved; any other path would point at a file
	 * that is not there.
	 */
	private String videoDir = "/data/exampleorg/passover/"; // 資料目錄
	
    private VideoView videoView = null;
    private MediaController controller;
    private int position;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        String fileName = getIntent().getStringExtra("fileName");       
        controller = new MediaController(this);             
        File videoFile = new File(Environment.getExternalStorageDirectory() + videoDir, fileName);
        setContentView(R.layout.screen);
        videoView = findViewById(R.id.videoHolder);
    	// The file is read through a file URI, so no network is needed.
    	Uri uri = Uri.fromFile(videoFile);
        videoView.setMediaController(controller);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(new ViewCompletionListener(view.this));
    }
    
    
    /**
     * Stops playback and drops the view when the activity is destroyed; onPause and onResume use
     * videoView without a null check, so they rely on running before this.
     */
    public void onDestroy() {
        super.onDestroy();
        if(videoView!= null)
        {
            videoView.clearFocus();
            videoView.stopPlayback();
            videoView = null;
        } 
    }
    
    public void onPause() {
	    super.onPause();     
	    position = videoView.getCurrentPosition();
    }
    
    public void onResume() {
	    super.onResume();
	    videoView.seekTo(position);
	    videoView.start();
    }
}
