/*
 * On a click, disables the sort button, calls Bluetooth.showProDialog and posts
 * EnableSortButtonTask to run one second later.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;

final class SortClickListener implements View.OnClickListener {
    final Bluetooth bluetooth;
	
    SortClickListener(Bluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	public void onClick(View view) {
			bluetooth.menuSortButton.setEnabled(false);
	        Bluetooth.showProDialog(bluetooth.appContext);
	        new Handler().postDelayed(new EnableSortButtonTask(this), 1000);
	}
	
}
