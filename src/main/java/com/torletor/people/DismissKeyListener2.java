/*
 * Dialog key filter for the search, menu and camera keys.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissKeyListener2 implements DialogInterface.OnKeyListener {

  /** Consumes the first press of the search, camera and menu keys */
  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_CAMERA))
    {
      // Only the first press (repeat count 0) is consumed. Repeats of a held key, and all other
      // keys, go to the dialog's default handling.
      if (event.getRepeatCount() == 0) {
        return true;
      } else {
        return false;
      }
    } else 
      return false;
  }

}
