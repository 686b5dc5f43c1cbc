/*
 * Sends one request through the client's session on its own thread and passes the reply,
 * unchecked, to onComplete, or passes a thrown exception to its matching callback. When the thread
 * is started with start(), the callbacks run on this thread, not on the UI thread.
 */
package com.torletor.people;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class RequestThread extends Thread {
    private final Object lock;
    private final FacebookRequestListener callback;
    private final String action;
    private final Bundle params;
    private final String httpMethod;
    private SessionRunner client;
    RequestThread(SessionRunner client, String action, Bundle params,
                    String httpMethod, FacebookRequestListener listener) {
            this.client = client;
            this.action = action;
            this.params = params;
            this.httpMethod = httpMethod;
            callback = listener;
            lock = null;
    }

    @Override
    public final void run() {
            // FileNotFoundException and MalformedURLException extend IOException, so they are
            // caught before it.
            try {
                    final String response = client.session.request(action, params, httpMethod);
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
