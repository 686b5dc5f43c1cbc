/*
 * Click handler that builds the share image from the trimmed input text and opens it in an image
 * viewer activity. It first resyncs the spinner with the current image mode. It then requires
 * mounted external storage and, in mode 2, a photo drawable. A blank name shows a toast instead.
 */
package com.torletor.people;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

final class PreviewClickListener implements View.OnClickListener {
	
	private ListOptionClickListener owner;
	
	PreviewClickListener(ListOptionClickListener owner) {
		
		this.owner = owner;
		
	}

	public final void onClick(View v) {
		
		owner.spinner.setSelection(owner.activity.imageMode);
		String name = owner.input.getText().toString().trim();
				
		// Check external storage state
		String state = Environment.getExternalStorageState();
		
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			
			// External storage is not mounted or unsupported, cannot save image
			Toast.makeText(owner.activity.appContext, R.string.no_external_storage, Toast.LENGTH_LONG).show();
			
		} else if ((owner.activity.imageMode != 2) || ((owner.activity.imageMode == 2) && (owner.activity.photoDrawable != null))) {
		    // Mode other than 2, or mode 2 with a bitmap present
		    
			if (!name.equals("")) {
				
				System.gc();
				// The image is created here, before the viewer activity is started on the next
				// lines.
				owner.activity.createShareImage(name, owner.activity.imageMode);
				
				// Display preview
				Intent in = new Intent(owner.activity.appContext, Imageview.class);
				owner.activity.appContext.startActivity(in);
				
			} else {
				
				Toast.makeText(owner.activity.appContext, R.string.blank_text, Toast.LENGTH_LONG).show();
				
			}
			
		}

	}
	
}
