/*
 * Runnable that re-enables the map's scan button, reached through the owning ScanButtonListener.
 */
package com.torletor.people;

final class EnableButtonTask implements Runnable {

	private ScanButtonListener parent;

	EnableButtonTask(ScanButtonListener scanbutt) {
		parent = scanbutt;
	}

	public final void run() {
		parent.map.scanButton.setEnabled(true);
	}
}
