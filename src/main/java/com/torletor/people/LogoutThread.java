/*
 * Runs the session logout on its own thread and reports the outcome to a FacebookRequestListener.
 * An empty or "false" reply goes to onError, any other reply goes to onComplete, and each
 * exception type goes to its own callback. When the thread is started with start(), every callback
 * runs on this thread, not on the UI thread.
 */
package com.torletor.people;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class LogoutThread extends Thread {
        private final Object lock;
        private final FacebookRequestListener callback;
        private final Context context;
        private SessionRunner client;
        LogoutThread(SessionRunner client,
        		Context context,
                        FacebookRequestListener listener) {
                this.client = client;
                this.context = context;
                callback = listener;
                lock = null;
        }

        @Override
        public final void run() {
                // FileNotFoundException and MalformedURLException extend IOException, so their
                // catches must stay above the IOException catch.
                try {
                        final String response = client.session.logout(context);

                        if (response.length() == 0 || response.equals("false")) {
                    		callback.onError(new PeopleException(
                                            "auth.expireSession failed"));
                                // Returning here keeps onComplete from also firing after the
                                // error.
                                return;
                        }
                        callback.onComplete(response);
                } catch (FileNotFoundException e) {
                        callback.onFileNotFoundException(e);
                } catch (MalformedURLException e) {
                        callback.onMalformedURLException(e);
                } catch (IOException e) {
                        callback.onIOException(e);
                }
        }
}
