package com.torletor.people;

final class RedrawWorldViewTask implements Runnable {    
    
  private MinusButtonListener owner;
  
  /** Rebuilds the overlays and redraws the map */
  RedrawWorldViewTask(final MinusButtonListener minusButtonListener) {
    this.owner = minusButtonListener;
  }
  
  @Override
  public final void run() {
    // Overlays are rebuilt before the map redraws; both calls must run on the UI thread.
    this.owner.map.redrawOverlays();
    // invalidate only schedules a redraw; the rebuilt overlays appear on the next draw pass.
    this.owner.map.mapView.invalidate(); 	    	
    return;
  }

}
