/*
 * Drives the Webview activity's title bar from page-load progress. While loading it blanks the
 * title, shows progress and clears the presence icon. At 100 it restores the icon, builds a status
 * title, records whether the page is the mobile site and rebuilds the options menu.
 */
package com.torletor.people;

import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {
	private Webview activity;
	
	WebViewChromeClient(Webview activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		activity.setTitle("");
		// WebView reports 0 to 100 and window progress runs 0 to 10000, so 50 becomes 5000.
		activity.setProgress(progress * 100);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.getWindow().setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, 0);	//Clear presence icon while loading
		
		if (progress == 100) {
			activity.setProgressBarIndeterminateVisibility(false);
			if (activity.status.equals("1")) {
				activity.getWindow().setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, android.R.drawable.presence_online);
			} else if (activity.status.equals("0")) {
				activity.getWindow().setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, R.drawable.presence_offline);
			}
			
			String name = "";
			String status = "";
			if (activity.status.equals("1")) {
				status = " " + activity.getString(R.string.online);
			} else if (activity.status.equals("0")) {
				status = " " + activity.getString(R.string.offline);
			}
			if (activity.name.equals("")) {
				name = activity.getString(R.string.app_name);
			} else if (activity.name.equals(activity.getString(R.string.me))) {
				name = activity.getString(R.string.iam);
			} else {
				name = activity.name + " " + activity.getString(R.string.is);
			}

			String title = name + status;
			// on Facebook is added only when status is neither 1 nor 0; an empty name with status
			// 1 gives the app name plus the online string.
			if (status.equals("")) {
				title += " " + activity.getString(R.string.on) + " Facebook";
			}
			activity.setTitle(title);
			
			//Track whether the loaded page is the mobile or the full site
			if (activity.webView.getUrl() != null) {
				if (activity.webView.getUrl().matches("http://m.*")) {
					activity.mobileView = true;
				} else if (activity.webView.getUrl().matches("http://www.*")) {
					activity.mobileView = false;
				}
			}
			// Rebuilds the stored menu after each completed load; this is skipped until a menu
			// exists.
			if (activity.menu != null) {
				activity.onCreateOptionsMenu(activity.menu);
			}
		}
	}
}
