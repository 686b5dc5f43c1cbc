/*
 * Every run asks BluetoothHelper for discoverability with argument 3, ignores any exception, and
 * reposts itself on Bluetooth.uiHandler ten seconds later.
 */
package com.torletor.people;

import app.core.bluetooth.compat.BluetoothHelper;

final class BluetoothKeepAlive implements Runnable {
    
    private Bluetooth bluetooth;
    
    BluetoothKeepAlive(Bluetooth b){
    	bluetooth = b;
    }
    
    public final void run() {
    	try {
    		BluetoothHelper.setDiscoverable(3);
    	} catch (Exception e) {}
    	Bluetooth.uiHandler.postDelayed(this, 10000);
    }
    
}
