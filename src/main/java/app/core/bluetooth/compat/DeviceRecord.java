package app.core.bluetooth.compat;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan, with the signal strength it was found with.
 */
public final class DeviceRecord {
    private final BluetoothDevice device;
    /**
     * Short.MIN_VALUE when the scan broadcast carried no RSSI.
     */
    private final short rssi;

    DeviceRecord(final BluetoothDevice device, final short rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    /**
     * The major device class, e.g. 256 for a computer and 512 for a phone.
     */
    public int getMajorDeviceClass() {
        return device.getBluetoothClass().getMajorDeviceClass();
    }

    /**
     * The minor bits of the device class, e.g. 4 for a desktop or a cellular phone and 12 for a
     * laptop or a smart phone.
     */
    public int getMinorDeviceClass() {
        // Keeps bits 2 to 7 of the class of device and drops the major class above them. Example:
        // a laptop's class 0x10C & 0xFC = 0x0C = 12.
        return device.getBluetoothClass().getDeviceClass() & 0xFC;
    }

    /**
     * The signal strength (RSSI) in dBm.
     */
    public short getRssi() {
        return rssi;
    }
}
