package com.torletor.people;

import android.os.Handler;
import android.view.View;

/**
 * Starts a Bluetooth scan with the find button disabled, so repeat taps cannot start overlapping
 * scans.
 */
final class StartClickListener implements View.OnClickListener {
	
	StartClickListener(BluetoothEclair activity){
		this.activity = activity;
	}
	
	final BluetoothEclair activity;
	
	@Override
	public final void onClick(View v){
		activity.findButton.setEnabled(false);
		// Must be set before startBluetoothScan, which reads localIpAddress.
		activity.localIpAddress = Login.getLocalIpAddress();
		activity.startBluetoothScan();
		// pause, then enable find button
		new Handler().postDelayed(new EnableFindButtonTask(this), 1000);
    }
    
}//End of StartClickListener class
