/*
 * Click handler that builds an image from the trimmed compose text and opens the Imageview
 * activity. It checks external storage first, and with index 2 selected it needs a custom image
 * before building anything.
 */
package com.torletor.people;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

final class ViewImageClickListener implements View.OnClickListener {

	private ComposeHolder host;
	
	ViewImageClickListener(ComposeHolder act){
		
		host = act;
		
	}

	@Override
	public final void onClick(View v) {

		// Sets the spinner back to the stored index before the image is built.
		host.spinner.setSelection(host.eclair.selectedIndex);

		String tex = host.entryField.getText().toString().trim();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			Toast toast = Toast.makeText(host.eclair.context, R.string.no_external_storage, Toast.LENGTH_LONG);
			toast.show();

		}else if (host.eclair.selectedIndex == 2 && host.eclair.customImage == null){

		}else{

			// Blank or whitespace-only text gives a toast instead, since the text is trimmed
			// first.
			if (!tex.equals("")){

				System.gc();
				// The image is created before Imageview starts.
				host.eclair.createImage(tex, host.eclair.selectedIndex);

				Intent i = new Intent(host.eclair.context, Imageview.class);
				host.eclair.context.startActivity(i);

			}else{

				Toast toast = Toast.makeText(host.eclair.context, R.string.blank_text, Toast.LENGTH_LONG);
				toast.show();

			}

		}

	}

}
