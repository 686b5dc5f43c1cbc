/*
 * Dialog button listener that, on any click, calls the owning BluetoothEclair's
 * startDiscoverableRequest.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class BluetoothEclairRunClickListener implements DialogInterface.OnClickListener {
  private BluetoothEclair eclair;
    
  /** Starts the discoverable request on click */
  BluetoothEclairRunClickListener(BluetoothEclair eclair) {
    this.eclair = eclair;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    this.eclair.startDiscoverableRequest();
  }
}
