/*
 * Handles a sort-button click by disabling the button, showing the pro-feature dialog, and posting
 * EnableEclairSortButtonTask with this listener on a new Handler one second later.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;

final class EclairSortClickListener implements View.OnClickListener {

	EclairSortClickListener(BluetoothEclair activity){
		this.activity = activity;
	}

	final BluetoothEclair activity;
	
	@Override
	public final void onClick(View v) {
		activity.sortButton.setEnabled(false);
		BluetoothEclair.showProFeatureDialog(activity.context);
		// The Handler binds to the looper of the calling thread, which is the UI thread for a
		// click.
		new Handler().postDelayed(new EnableEclairSortButtonTask(this), 1000);
	}
    
}//End of EclairSortClickListener class
