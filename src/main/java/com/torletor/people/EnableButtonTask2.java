package com.torletor.people;

final class EnableButtonTask2 implements Runnable {
    private MyStarsClickListener owner;

	/**
	 * Touches a view, so it must run on the UI thread.
	 */
	public void run() {
		owner.settings.starsButton.setEnabled(true);
	}

	EnableButtonTask2(MyStarsClickListener starsListener) {
		this.owner = starsListener;
	}
}
