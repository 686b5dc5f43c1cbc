/*
 * Runnable that re-enables the map's scan button through the stored distance listener.
 */
package com.torletor.people;

final class EnableScanButtonTask implements Runnable {

	private DistanceButtonListener listener;

	EnableScanButtonTask(DistanceButtonListener p) {
		listener = p;
	}

	@Override
	public final void run() {
		listener.map.scanButton.setEnabled(true);
	}


}
