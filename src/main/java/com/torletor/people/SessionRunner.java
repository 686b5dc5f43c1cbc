package com.torletor.people;

import android.content.Context;

import com.facebook.android.Facebook;

/**
 * Each logout call starts its own thread, so two calls run two logouts at once, each reporting to
 * its own listener.
 */
public final class SessionRunner {

  /**
   * Package-private so that LogoutThread can reach it as client.session.
   */
  Facebook session;

  /**
   * Initialize this object.
   */
  public SessionRunner(Facebook session) {
    // The session object is kept so that the logout and request threads can reach it.
    this.session = session;
  }

  /**
   * Logs out of the session on a thread of its own.
   * 
   * @param context Needed for the callback
   * @param listener The callback passed to the logout thread
   */
  public final void logout(Context context, FacebookRequestListener listener) {
	  // run in a separate thread
	  LogoutThread thread = new LogoutThread(this, context, listener);
	  // The logout runs on its own thread, so this method returns at once. The listener is called
	  // from that thread.
	  thread.start();
  }
}
