/*
 * Dialog key filter for the search, menu and camera keys in the user settings screen.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class UserSettingsSearchKeyListener implements DialogInterface.OnKeyListener {
  private UserSettings settings;
    
  /** Consumes the first press of the search, camera and menu keys */
  UserSettingsSearchKeyListener(UserSettings settings) {
    this.settings = settings;
  }
  
  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_CAMERA))
    {
      // A repeat count of 0 marks the initial press, which is consumed. Later repeats and all
      // other keys return false and are handled normally.
      if (event.getRepeatCount() == 0) {
        return true;
      } else {
        return false;
      }
    } else 
      return false;
  }
}
