package com.torletor.people;

final class UserSettingsEnableRunnable implements Runnable {    
    
  private SettingsTaskHolder owner;
  
  /** Re-enables the entries button */
  UserSettingsEnableRunnable(final SettingsTaskHolder listener) {
    this.owner = listener;
  }
  
  @Override
  public final void run() {
    // This touches a view, so it must run on the UI thread.
    owner.settings.entriesButton.setEnabled(true);
    return;
  }

}
