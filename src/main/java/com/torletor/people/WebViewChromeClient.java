package com.torletor.people;

import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Drives the title bar and progress of the web screen while pages load.
 */
final class WebViewChromeClient extends WebChromeClient {
	private Webview webView;
	
	WebViewChromeClient(Webview context) {
		super();
		webView = context;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		webView.setTitle("");
		// Window progress runs 0 to 10000, so the 0 to 100 page progress is scaled by 100.
		webView.setProgress(progress * 100);
		webView.setProgressBarIndeterminateVisibility(true);
		webView.getWindow().setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, 0);	//Clear presence icon while loading
		
		// Title, presence icon and mobile flag are only updated once loading completes.
		if (progress == 100) {
			webView.setProgressBarIndeterminateVisibility(false);
			if (webView.status.equals("1")) {
				webView.getWindow().setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, android.R.drawable.presence_online);
			} else if (webView.status.equals("0")) {
				webView.getWindow().setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, R.drawable.presence_offline);
			}
			
			String name = "";
			String status = "";
			if (webView.status.equals("1")) {
				status = " " + webView.getString(R.string.online);
			} else if (webView.status.equals("0")) {
				status = " " + webView.getString(R.string.offline);
			}
			if (webView.name.equals("")) {
				name = webView.getString(R.string.app_name);
			} else if (webView.name.equals(webView.getString(R.string.me))) {
				name = webView.getString(R.string.iam);
			} else {
				name = webView.name + " " + webView.getString(R.string.is);
			}

			String title = name + status;
			// With no known status the title reads as being on Facebook instead.
			if (status.equals("")) {
				title += " " + webView.getString(R.string.on) + " Facebook";
			}
			webView.setTitle(title);
			
			//Track whether the loaded page is the mobile or the full site
			if (webView.webView.getUrl() != null) {
				// Regex over the whole URL: only plain http URLs starting with m or www change the
				// flag; others leave it as it was.
				if (webView.webView.getUrl().matches("http://m.*")) {
					webView.mobileView = true;
				} else if (webView.webView.getUrl().matches("http://www.*")) {
					webView.mobileView = false;
				}
			}
			// Rebuilds the menu so items reflect the updated mobile flag.
			if (webView.menu != null) {
				webView.onCreateOptionsMenu(webView.menu);
			}
		}
	}
}
