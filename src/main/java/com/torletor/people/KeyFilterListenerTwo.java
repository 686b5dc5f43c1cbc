/*
 * Dialog key filter for the search, menu and camera keys.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyFilterListenerTwo implements DialogInterface.OnKeyListener {

  /** Consumes the first press of the search, camera and menu keys */
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_CAMERA))
    {
      // A repeat count of 0 marks the first press, which is consumed by returning true. Repeats
      // and all other keys pass through.
      if (event.getRepeatCount() == 0) {
        return true;
      } else {
        return false;
      }
    } else
      return false;
  }

}
