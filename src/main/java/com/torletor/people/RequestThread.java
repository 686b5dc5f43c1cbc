package com.torletor.people;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs one session request off the main thread. Any reply, even an empty one, goes to onComplete.
 */
final class RequestThread extends Thread {
    private final Object lock;
    private final FacebookRequestListener callback;
    private final String action;
    private final Bundle params;
    private final String data;
    private SessionStarter client;
    RequestThread(SessionStarter client2, String action, Bundle params,
                    String meth, FacebookRequestListener listener) {
            this.client = client2;
            this.action = action;
            this.params = params;
            this.data = meth;
            callback = listener;
            lock = null;
    }

    @Override
    public final void run() {
            try {
                    final String response = client.session.request(action, params, data);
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
