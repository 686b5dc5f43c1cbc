/*
 * Dialog key filter for the search, menu and camera keys in the user settings screen.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class UserSettingsBackKeyListener implements DialogInterface.OnKeyListener {
  private UserSettings settings;
    
  /** Consumes the first press of the search, camera and menu keys */
  UserSettingsBackKeyListener(UserSettings settings) {
    this.settings = settings;
  }
  
  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_CAMERA))
    {
      // Only the first press (repeat count 0) is swallowed by returning true. Repeats of a held
      // key, and all other keys, go on to the dialog.
      if (event.getRepeatCount() == 0) {
        return true;
      } else {
        return false;
      }
    } else 
      return false;
  }
}
