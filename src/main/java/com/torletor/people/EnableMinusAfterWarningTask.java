/*
 * Runnable that re-enables the map's minus button through its MinusButtonListener; it must run on
 * the UI thread, since it changes a view.
 */
package com.torletor.people;

final class EnableMinusAfterWarningTask implements Runnable {    
    
  private MinusButtonListener owner;
  
  /** Re-enables the minus button after the warning */
  EnableMinusAfterWarningTask(final MinusButtonListener minusButtonListener) {
    this.owner = minusButtonListener;
  }
  
  @Override
  public final void run() {
    this.owner.map.minusButton.setEnabled(true);
    return;
  }

}
