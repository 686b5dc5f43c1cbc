/*
 * Runnable that re-enables the owner settings' stars button when it runs.
 */
package com.torletor.people;

final class EnableStarsButtonTask implements Runnable {
    private MyStarsClickListener owner;

	public void run() {
		owner.settings.starsButton.setEnabled(true);
	}

	EnableStarsButtonTask(MyStarsClickListener starsListener) {
		this.owner = starsListener;
	}
}
