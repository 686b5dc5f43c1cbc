/*
 * Editor action handler that, on an Enter key event in the compose text field, builds an image
 * from the trimmed text and offers it for sharing as a JPEG through a chooser. It checks external
 * storage first, and with index 2 selected it needs a custom image before building anything.
 */
package com.torletor.people;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

final class ShareEditorActionListener implements TextView.OnEditorActionListener {

	private ComposeHolder host;

	ShareEditorActionListener(ComposeHolder act){

		host = act;

	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Soft-keyboard actions with a null event do nothing here; only Enter key events go on.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){

			// Sets the spinner back to the stored index before the image is built.
			host.spinner.setSelection(host.eclair.selectedIndex);

			String tex = host.entryField.getText().toString().trim();

			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){

				Toast toast = Toast.makeText(host.eclair.context, R.string.no_external_storage, Toast.LENGTH_LONG);
				toast.show();

			}else if (host.eclair.selectedIndex == 2 && host.eclair.customImage == null){

			}else{

				if (!tex.equals("")){

					System.gc();
					// The image is created before the share intent points EXTRA_STREAM at
					// imagePath.
					host.eclair.createImage(tex, host.eclair.selectedIndex);

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(host.eclair.imagePath)));

					((Activity) host.eclair.context).startActivity(Intent.createChooser(intent, host.eclair.getString(R.string.send)));

				}else{

					Toast toast = Toast.makeText(host.eclair.context, R.string.blank_text, Toast.LENGTH_LONG);
					toast.show();

				}

			}

		}

		// Returns false in every case, so default editor action handling still runs.
		return false;

	}
	
}
