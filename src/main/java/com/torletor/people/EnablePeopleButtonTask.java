package com.torletor.people;

/**
 * Runnable that turns the people button back on through the screen's activity.
 */
final class EnablePeopleButtonTask implements Runnable {

	private PeopleScreen screen;

	EnablePeopleButtonTask(PeopleScreen screen) {
		this.screen = screen;
	}

	 @Override
	 public final void run() {
		 screen.settings.topStarsButton.setEnabled(true);
	 }

	
}
