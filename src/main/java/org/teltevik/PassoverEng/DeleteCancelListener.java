package org.teltevik.PassoverEng;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final main activity;
	
	DeleteCancelListener(main mainx) {
		activity = mainx;
	}
	public void onClick(DialogInterface dialog, int whichButton) {}    
}
