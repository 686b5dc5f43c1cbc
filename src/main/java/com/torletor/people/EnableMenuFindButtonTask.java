package com.torletor.people;

/**
 * Runnable that turns the find menu button back on through the listener's activity.
 */
final class EnableMenuFindButtonTask implements Runnable {

	private FindClickListener listener;

	EnableMenuFindButtonTask(FindClickListener p) {
		listener = p;
	}

	@Override
	public final void run() {
		// Touches a view, so this runnable must be posted to the UI thread.
		listener.bluetooth.menuFindButton.setEnabled(true);
	}


}
