package com.torletor.people;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

/**
 * Builds the image from the entered text and opens it in Imageview.
 */
final class ViewImageClickListener implements View.OnClickListener {

	private ContactActionClickListener host;
	
	ViewImageClickListener(ContactActionClickListener act){
		
		host = act;
		
	}

	@Override
	public final void onClick(View v) {

		host.selector.setSelection(host.activity.selectedIndex);

		String tex = host.textInput.getText().toString().trim();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			Toast toast = Toast.makeText(host.activity.context, R.string.no_external_storage, Toast.LENGTH_LONG);
			toast.show();

		}else if (host.activity.selectedIndex == 2 && host.activity.customImage == null){

		}else{

			if (!tex.equals("")){

				System.gc();
				host.activity.createImage(tex, host.activity.selectedIndex);

				Intent i = new Intent(host.activity.context, Imageview.class);
				host.activity.context.startActivity(i);

			}else{

				Toast toast = Toast.makeText(host.activity.context, R.string.blank_text, Toast.LENGTH_LONG);
				toast.show();

			}

		}

	}

}
