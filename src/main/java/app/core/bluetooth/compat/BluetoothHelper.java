package app.core.bluetooth.compat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Bluetooth adapter of the device: switching it on and off, its address, its scan mode, and
 * scans whose results go to a BluetoothListener. Every member throws when the device has no
 * Bluetooth adapter.
 */
public final class BluetoothHelper {
    /**
     * Shared by every caller. close clears it, so the next getInstance builds a fresh helper with
     * empty results.
     */
    private static BluetoothHelper instance;

    private final Context context;
    private final HashMap<String, DeviceRecord> records = new HashMap<String, DeviceRecord>();
    /**
     * Holds the addresses in the order they were first found, each once. records holds the latest
     * record for each of them.
     */
    private final ArrayList<String> addresses = new ArrayList<String>();
    private final ScanReceiver receiver = new ScanReceiver();
    private boolean receiverRegistered;
    private BluetoothListener listener;

    private BluetoothHelper(final Context context) {
        // The application context is kept, so the long-lived instance does not hold on to the
        // activity that asked for it.
        this.context = context.getApplicationContext();
    }

    public static BluetoothHelper getInstance(final Context context) {
        // This runs first so that a device with no adapter throws before any instance exists. Once
        // an instance exists, the context passed by later calls is ignored.
        adapter();
        if (instance == null) {
            instance = new BluetoothHelper(context);
        }
        return instance;
    }

    private static BluetoothAdapter adapter() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IllegalStateException("No Bluetooth adapter");
        }
        return adapter;
    }

    public static boolean isEnabled() {
        return adapter().isEnabled();
    }

    public static void setEnabled(final boolean enabled) {
        if (enabled) {
            adapter().enable();
        } else {
            adapter().disable();
        }
    }

    public static String getAddress() {
        return adapter().getAddress();
    }

    /**
     * Sets the scan mode: 0 none, 1 connectable, 3 connectable and discoverable. The adapter's
     * setScanMode is not public API, so it is called by name and throws where it is not allowed.
     */
    public static void setDiscoverable(final int mode) throws Exception {
        // Any mode other than 1 or 3, including 2 and negative values, turns scanning off.
        int scanMode = BluetoothAdapter.SCAN_MODE_NONE;
        if (mode == 1) {
            scanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE;
        } else if (mode == 3) {
            scanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
        }
        BluetoothAdapter.class.getMethod("setScanMode", int.class).invoke(adapter(), scanMode);
    }

    public void setListener(final BluetoothListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a scan. The listener hears onScanStarted when it has started and onListReady with the
     * addresses found when it has finished.
     */
    public void startScan() {
        // The previous scan's results are dropped, so getDeviceRecord only answers for devices
        // found by this scan.
        records.clear();
        addresses.clear();
        // The flag keeps a single registration across repeated scans. It also lets cancelScan
        // unregister only a registered receiver, since unregistering one that is not registered
        // throws.
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        // The receiver stays registered after the scan finishes. Only cancelScan and close remove
        // it.
        adapter().startDiscovery();
    }

    public void cancelScan() {
        adapter().cancelDiscovery();
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * The record of a device found by the last scan, by its address.
     */
    public DeviceRecord getDeviceRecord(final String address) {
        return records.get(address);
    }

    public void close() {
        cancelScan();
        listener = null;
        // A caller still holding the old helper keeps an object that no longer receives scan
        // broadcasts.
        instance = null;
    }

    private final class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                if (listener != null) {
                    listener.onScanStarted();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE is kept when the broadcast carries no RSSI.
                final short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // A device reported twice keeps its first place in addresses, but its record is
                // replaced with the newest RSSI.
                if (!records.containsKey(device.getAddress())) {
                    addresses.add(device.getAddress());
                }
                records.put(device.getAddress(), new DeviceRecord(device, rssi));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (listener != null) {
                    // A copy is handed out, so the next startScan clearing addresses does not
                    // empty the listener's list.
                    listener.onListReady(new ArrayList<String>(addresses));
                }
            }
        }
    }
}
