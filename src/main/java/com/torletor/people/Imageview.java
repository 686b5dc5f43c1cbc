/*
 * Previews a JPEG saved at the external storage root under the message string's name, and lets the
 * user share it or read instructions. onCreate decodes the file into the ImageView. The options
 * menu offers item 0, which sends the file through a chooser, and item 1, which shows a warning
 * dialog. The menu key opens that menu.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Imageview extends Activity {
	private Context context;
	private ImageView image;
	private String filename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// Window features must be requested before setContentView, and the left icon drawable is
		// set only after it.
		this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.imageview);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		setTitle(this.getString(R.string.contact_bt_textimg)+" - "+this.getString(R.string.preview));
			
		image = (ImageView) this.findViewById(R.id.imageview);
		String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		filename = externalStorageDir+"/"+this.getString(R.string.message)+".jpg";
		BitmapDrawable bitmap = null;
		
		// A missing or unreadable file leaves bitmap null, so the view shows nothing.
		try {
			FileInputStream in = new FileInputStream(filename);
			System.gc();
			Bitmap pic = BitmapFactory.decodeStream(in);
			bitmap = new BitmapDrawable(pic);
			in.close();
		} catch(IOException e) { }
		
		image.setImageDrawable(bitmap);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item ids 0 and 1 are the cases that onOptionsItemSelected switches on.
		menu.add(0, 0, 0, this.getString(R.string.send)).setIcon(android.R.drawable.ic_menu_share);		
		menu.add(0, 1, 1, this.getString(R.string.read_first)).setIcon(android.R.drawable.ic_menu_help);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Drops the view's reference to the decoded bitmap when the screen closes.
		image.setImageBitmap(null);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_CAMERA:
				// swallow the first press of search and camera keys
				if (event.getRepeatCount() == 0) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				openOptionsMenu();
				return true;
		}
		// Repeated search or camera presses, and every other key, get the default handling.
		return super.onKeyDown(keyCode, event);
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case 0:
	    		Intent sendImageIntent = new Intent(Intent.ACTION_SEND);
	    		sendImageIntent.setType("image/jpeg");
				// Passes the file as a file URI, so the receiving app reads it straight from
				// external storage.
				sendImageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
				startActivity(Intent.createChooser(sendImageIntent, this.getString(R.string.send)));
				return true;
	    	case 1:	 
				// construct popup message
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// setCancelable(false) stops the back key from dismissing the dialog, leaving the
				// OK button and the key listener set below.
				builder.setTitle(R.string.warning)
			    .setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.instructions)
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.ok), new CancelDialogListener2(this));
				builder.setOnKeyListener(new ImageviewKeyListener(this));
				AlertDialog alert = builder.create();
				alert.show();		    		
				return true;
	    	default:
	    		return super.onOptionsItemSelected(item);
	    }
	}
}
