/*
 * Dialog button listener that cancels its dialog on any click, so any registered cancel callback
 * also runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class UserSettingsDialogCancelListener implements DialogInterface.OnClickListener {
  private UserSettings settings;
    
  /** Cancels the dialog on click */
  UserSettingsDialogCancelListener(UserSettings settings) {
    this.settings = settings;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.cancel();
  }
}
