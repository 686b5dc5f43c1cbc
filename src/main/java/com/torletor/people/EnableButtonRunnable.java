package com.torletor.people;

/**
 * Enables the like button again, through the host's settings screen.
 */
final class EnableButtonRunnable implements Runnable {
	
	private LikeClickListener owner;

	EnableButtonRunnable(LikeClickListener host) {
		this.owner = host;
	}
    @Override
    public final void run() {

    	// Touches a view, so this must run on the UI thread.
    	this.owner.settings.likeButton.setEnabled(true);
   	
    }
}
