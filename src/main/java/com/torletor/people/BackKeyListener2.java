package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search, camera and menu keys while the dialog is shown
 */
final class BackKeyListener2 implements DialogInterface.OnKeyListener {
  BackKeyListener2() {
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Consumes only the first press of these keys; all other keys, including back, return false.
    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_MENU) {
      if (event.getRepeatCount() == 0) {
        return true;
      }
    }
    return false;
  }
}
