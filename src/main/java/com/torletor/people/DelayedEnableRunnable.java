/*
 * Runnable that re-enables the welcome button reached through its SaveProfileClickListener's
 * owner; it must be posted to the UI thread.
 */
package com.torletor.people;

final class DelayedEnableRunnable implements Runnable {    
    
  private SaveProfileClickListener owner;
  
  /** Re-enables the owner's view */
  DelayedEnableRunnable(final SaveProfileClickListener saveProfileClickListener) {
    this.owner = saveProfileClickListener;
  }
  
  @Override
  public final void run() {
    owner.owner.welcomeButton.setEnabled(true);
    return;
  }

}
