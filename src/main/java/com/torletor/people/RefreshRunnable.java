package com.torletor.people;

/**
 * Reloads the adapter data and then redraws the list.
 */
final class RefreshRunnable implements Runnable {
	
	private ListController owner;
	
	RefreshRunnable(ListController existing) {
		owner = existing;
	}
	
	@Override
	public final void run() {
		owner.adapter.update();
		owner.adapter.listView.invalidate();
	}
	
}
