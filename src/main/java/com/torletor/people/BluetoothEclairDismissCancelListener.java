/*
 * Dialog button listener that cancels its dialog on any click, which also fires the dialog's
 * cancel callback if one is set.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class BluetoothEclairDismissCancelListener implements DialogInterface.OnClickListener {
  private BluetoothEclair eclair;
    
  /** Cancels the dialog on click */
  BluetoothEclairDismissCancelListener(BluetoothEclair eclair) {
    this.eclair = eclair;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.cancel();
  }
}
