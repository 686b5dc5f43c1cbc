/*
 * Resets Bluetooth, then empties the saved device list, the in-memory devices and the shown list.
 */
package com.torletor.people;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Resets the Bluetooth state and clears the shown device lists
 */
final class BluetoothConfirmListener implements DialogInterface.OnClickListener {
  private Bluetooth bluetooth;

  BluetoothConfirmListener(Bluetooth bluetooth) {
    this.bluetooth = bluetooth;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int id) {
    bluetooth.reset();
    bluetooth.clearingList = true;
    ArrayList<String> list = new ArrayList<String>();
    // The same empty list is saved and handed to the adapter, so stored and shown lists agree.
    bluetooth.fileSettings.saveBtList(list);
    bluetooth.devices.clear();
    bluetooth.listAdapter.onListReady(list);
  }
}
