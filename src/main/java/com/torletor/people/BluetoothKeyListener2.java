/*
 * Swallows the search, camera and menu keys so they do nothing while the dialog shows.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search, camera and menu keys while the dialog is shown
 */
final class BluetoothKeyListener2 implements DialogInterface.OnKeyListener {
  private Bluetooth bluetooth;

  BluetoothKeyListener2(Bluetooth bluetooth) {
    this.bluetooth = bluetooth;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_MENU) {
      // Only the first event of a press is consumed; repeats from a held key return false and take
      // the default path.
      if (event.getRepeatCount() == 0) {
        return true;
      }
    }
    return false;
  }
}
