/*
 * Runnable that re-enables the map's distance button, reached through the listener's map field.
 */
package com.torletor.people;

final class EnableDistanceButtonTask implements Runnable {

	private DistanceButtonListener listener;

	EnableDistanceButtonTask(DistanceButtonListener p) {
		listener = p;
	}

	@Override
	public final void run() {
		listener.map.distanceButton.setEnabled(true);
	}


}
