/*
 * Cancels the dialog when its button is pressed, which also fires any cancel listener the dialog
 * has.
 */
package com.torletor.people;

import android.content.DialogInterface;

/**
 * Handles cancel button action
 */
final class BluetoothCancelListener2 implements DialogInterface.OnClickListener {
  private Bluetooth bluetooth;

  BluetoothCancelListener2(Bluetooth bluetooth) {
    this.bluetooth = bluetooth;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
