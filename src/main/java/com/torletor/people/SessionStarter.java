package com.torletor.people;

import android.content.Context;

import com.facebook.android.Facebook;

public final class SessionStarter {

  Facebook session;

  /**
   * Initialize this object.
   */
  public SessionStarter(Facebook session) {
    // The session object is kept so that the expiry thread can reach it.
    this.session = session;
  }

  /**
   * Start the checking of the session.
   * 
   * @param context Needed for the callback
   * @param listener The callback passed to the checking thread
   */
  public final void startSession(Context context, FacebookRequestListener listener) {
	  // run in a separate thread
	  ExpireSessionThread ewt = new ExpireSessionThread(this, context, listener);
	  // The check runs on its own thread, so this method returns at once. The listener is called
	  // from that thread.
	  ewt.start();
  }
}
