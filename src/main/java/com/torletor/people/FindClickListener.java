/*
 * On a click, disables the find button, records the local IP address, starts Bluetooth discovery
 * and posts EnableMenuFindButtonTask to run one second later on this thread's looper.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;

final class FindClickListener implements View.OnClickListener {
	final Bluetooth bluetooth;

	FindClickListener(Bluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}
	
	public void onClick(View view) {
		bluetooth.menuFindButton.setEnabled(false);
	    bluetooth.localIpAddress = Login.getLocalIpAddress();
	    bluetooth.startDiscovery();
	    new Handler().postDelayed(new EnableMenuFindButtonTask(this), 1000);
	}

}
