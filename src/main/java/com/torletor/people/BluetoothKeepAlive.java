package com.torletor.people;

import lib.bluetooth.compat.internal.BluetoothHelper;

/**
 * Polls every 10 seconds through the UI handler and reschedules itself even after a failed poll.
 */
final class BluetoothKeepAlive implements Runnable {
    
    private Bluetooth bluetooth;
    
    BluetoothKeepAlive(Bluetooth b){
    	bluetooth = b;
    }
    
    public final void run() {
    	try {
    		BluetoothHelper.poll(3);
    	} catch (Exception e) {}
    	// Rescheduled unconditionally; remove the callbacks from uiHandler to stop the loop.
    	Bluetooth.uiHandler.postDelayed(this, 10000);
    }
    
}
