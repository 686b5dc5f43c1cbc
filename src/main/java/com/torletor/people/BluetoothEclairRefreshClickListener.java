package com.torletor.people;

import android.content.DialogInterface;

import java.util.ArrayList;

final class BluetoothEclairRefreshClickListener implements DialogInterface.OnClickListener {
  private BluetoothEclair eclair;
    
  /** Clears the stored and discovered device lists on click */
  BluetoothEclairRefreshClickListener(BluetoothEclair eclair) {
    this.eclair = eclair;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {

    this.eclair.clearScanState();

    this.eclair.clearingList = true;

    // Next is to clear the internal discovered list and its adapter
    ArrayList<String> clearList = new ArrayList<String>();
    // The saved file, the in-memory found devices and the adapter are all emptied, so storage and
    // screen agree until the next scan.
    this.eclair.fileSettings.saveBtList(clearList);
    this.eclair.foundDevices.clear();
    this.eclair.listAdapter.refreshDevices(clearList);    

  }
}
