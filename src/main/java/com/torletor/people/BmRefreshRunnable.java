package com.torletor.people;

final class BmRefreshRunnable implements Runnable {    
    
  private MinusButtonListener owner;
  
  /** Unlocks the orientation and redraws the list */
  BmRefreshRunnable(final MinusButtonListener minusButtonListener) {
    this.owner = minusButtonListener;
  }
  
  @Override
  public final void run() {
    // Orientation is unlocked before the list redraws; both calls must run on the UI thread.
    this.owner.map.unlockOrientation();
    this.owner.map.listLoaded.invalidate(); 	    	
    return;
  }

}
