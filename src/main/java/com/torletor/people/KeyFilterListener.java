/*
 * Dialog key filter for the search, menu and camera keys.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyFilterListener implements DialogInterface.OnKeyListener {

  /** Consumes the first press of the search, camera and menu keys */
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_CAMERA))
    {
      // The first press (repeat count 0) returns true and is consumed. Held-key repeats and all
      // other keys return false.
      if (event.getRepeatCount() == 0) {
        return true;
      } else {
        return false;
      }
    } else
      return false;
  }

}
