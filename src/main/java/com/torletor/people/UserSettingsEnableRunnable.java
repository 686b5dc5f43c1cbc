/*
 * Runnable that re-enables the settings entries button via its EntriesClickListener; it must run
 * on the UI thread.
 */
package com.torletor.people;

final class UserSettingsEnableRunnable implements Runnable {    
    
  private EntriesClickListener owner;
  
  /** Re-enables the entries button */
  UserSettingsEnableRunnable(final EntriesClickListener listener) {
    this.owner = listener;
  }
  
  @Override
  public final void run() {
    owner.settings.entriesButton.setEnabled(true);
    return;
  }

}
