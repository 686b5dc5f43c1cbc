package app.core.bluetooth.compat;

import java.util.ArrayList;

/**
 * Receives the results of a scan started with BluetoothHelper.startScan, on the main thread.
 */
public interface BluetoothListener {

    /**
     * Called once the scan has been started.
     */
    void onScanStarted();

    /**
     * Called when the scan has finished, with the addresses of the devices found; each one can be
     * looked up with BluetoothHelper.getDeviceRecord(String).
     */
    void onListReady(ArrayList<String> devices);
}
