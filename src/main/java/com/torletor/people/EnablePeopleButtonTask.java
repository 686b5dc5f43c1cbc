package com.torletor.people;

/**
 * Runnable that turns the top stars button back on through the screen's settings.
 */
final class EnablePeopleButtonTask implements Runnable {

	private TopStarsClickListener screen;

	EnablePeopleButtonTask(TopStarsClickListener screen) {
		this.screen = screen;
	}

	 @Override
	 public final void run() {
		 screen.settings.topStarsButton.setEnabled(true);
	 }

	
}
