/*
 * Runnable that turns the settings rate button back on through its MarketClickListener; it must
 * run on the UI thread, since it changes a view.
 */
package com.torletor.people;

final class ButtonEnableRunnable implements Runnable {    
    
  private MarketClickListener owner;
  
  /** Re-enables the rate button */
  ButtonEnableRunnable(final MarketClickListener marketClickListener) {
    this.owner = marketClickListener;
  }
  
  @Override
  public final void run() {
    owner.settings.rateButton.setEnabled(true);
    return;
  }

}
