/*
 * Dialog button listener that cancels its dialog on any click, so the dialog's cancel callback, if
 * set, also runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class BluetoothEclairCancelClickListener implements DialogInterface.OnClickListener {
  private BluetoothEclair eclair;
    
  /** Cancels the dialog on click */
  BluetoothEclairCancelClickListener(BluetoothEclair eclair) {
    this.eclair = eclair;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.cancel();
  }
}
