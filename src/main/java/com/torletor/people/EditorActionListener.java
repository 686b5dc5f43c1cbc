package com.torletor.people;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Enter on the text field saves the image, then opens a share chooser for the saved JPEG.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
	
	private ListOptionClickListener owner;
	
	EditorActionListener(ListOptionClickListener owner) {
		
		this.owner = owner;
		
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Events are ignored when the key event is null, as it is for some soft keyboard actions.
		if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
			
			// not a trigger key
			return false;
			
	    }
		
		// Resets the spinner so it matches the active mode.
		owner.spinner.setSelection(owner.activity.imageMode);
		String name = owner.input.getText().toString().trim();
				
		// Check external storage state
		String state = Environment.getExternalStorageState();
		
		// The file has to be written to external storage before it can be shared.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			
			// External storage is not mounted or unsupported, cannot save image
			Toast.makeText(owner.activity.appContext, R.string.no_external_storage, Toast.LENGTH_LONG).show();
			
		} else if ((owner.activity.imageMode != 2) || ((owner.activity.imageMode == 2) && (owner.activity.photoDrawable != null))) {
		    // Mode other than 2, or mode 2 with a bitmap present
		    
			if (!name.equals("")) {
				
				System.gc();
				// createShareImage must set imagePath before it is read below.
				owner.activity.createShareImage(name, owner.activity.imageMode);
				
				String filePath = owner.activity.imagePath;
				
		    	Intent in=new Intent(Intent.ACTION_SEND);
		    	in.setType("image/jpeg");
		    	in.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		    	((Activity)owner.activity.appContext).startActivity(Intent.createChooser(in, owner.activity.getString(R.string.send)));
				
			} else {
				
				Toast.makeText(owner.activity.appContext, R.string.blank_text, Toast.LENGTH_LONG).show();
				
			}
		    	
		}
		
		// Returns false so the default action handling still runs.
		return false;
		
	}
	
}
