package com.torletor.people;

/**
 * Runnable that turns the sort menu button back on through the listener's bluetooth.
 */
final class EnableSortButtonTask implements Runnable {

	private SortClickListener listener;

	EnableSortButtonTask(SortClickListener p) {
		listener = p;
	}

	@Override
	public final void run() {
		listener.bluetooth.menuSortButton.setEnabled(true);
	}


}
