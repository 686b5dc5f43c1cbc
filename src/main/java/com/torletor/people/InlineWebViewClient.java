package com.torletor.people;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Every link the page follows is loaded in this same WebView instead of handing it to another app.
 */
public final class InlineWebViewClient extends WebViewClient {
	@Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
    	// Make all link clicks show in the same page
        view.loadUrl(url);
        // Returning true tells the WebView the load was handled here.
        return true;
    }
}
