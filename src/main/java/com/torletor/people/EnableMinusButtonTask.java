/*
 * Runnable that re-enables the map's minus button via its MinusButtonListener; post it to the UI
 * thread, as it changes a view.
 */
package com.torletor.people;

final class EnableMinusButtonTask implements Runnable {    
    
  private MinusButtonListener owner;
  
  /** Re-enables the minus button */
  EnableMinusButtonTask(final MinusButtonListener minusButtonListener) {
    this.owner = minusButtonListener;
  }
  
  @Override
  public final void run() {
    this.owner.map.minusButton.setEnabled(true);
    return;
  }

}
