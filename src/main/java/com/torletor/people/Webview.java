package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

/**
 * Webview class
 */
public class Webview extends Activity {
	
	/**
	 * The web view
	 */
	WebView    webView;
	
	/**
	 * The URL to open
	 */
	private String url;
	/**
	 * Read from the "name" and "status" extras in onCreate; name must be present, since it is
	 * compared there without a null check.
	 */
	String name,status;
	
	Menu menu;
	/**
	 * True while the mobile layout is shown. Item 0's label names the opposite mode.
	 */
	boolean mobileView = true;
	
	/**
	 * Displays a dialog if the network is unavailable
	 */
	private void showNoNetworkDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Being non-cancelable, the dialog can be closed only with its button, whose listener
		// cancels it.
		builder.setMessage(R.string.no_network)
        .setCancelable(false)
        .setNeutralButton(R.string.ok, new DialogCancelListener(this));
		// BackKeyListener swallows first presses of search, camera and menu while the dialog is
		// open.
		builder.setOnKeyListener(new BackKeyListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null){
			return true;
		}
		else {
			return false;
	  	}
	}
	
    /**
     * Initialize the webview activity
     */
    @Override
	public void onCreate(Bundle icicle){
        super.onCreate(icicle);
       
        // get rid of unused objects
        System.gc();
       
        // Window features must be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        getWindow().requestFeature(Window.FEATURE_RIGHT_ICON);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // use the webview layout
        setContentView(R.layout.webview);
        
        // A missing "url" extra leaves url null, which the landscape rewrite would dereference.
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        status = getIntent().getStringExtra("status");
        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // A null user agent selects the WebView default, which the mobile mode relies on.
        webView.getSettings().setUserAgentString(null);
        webView.setInitialScale(0);
        
        // A name equal to the "me" string replaces the given URL with a fixed mobile home page.
        if (name.equals(getString(R.string.me))){
        	url = "http://m.facebook.com/home.php";
        }
            
        if(this.getResources().getConfiguration().orientation 
    			== Configuration.ORIENTATION_LANDSCAPE){
        	// In landscape the page opens in desktop mode, and mobileView is cleared to match.
        	webView.getSettings().setUserAgentString("dummy_userAgent");
        	url = url.replaceAll("http://m", "http://www");
        	mobileView = false;
        	if (menu!=null){
        		onCreateOptionsMenu(menu);
        	}
        }
        
        // The page loads only when an active network exists; otherwise the dialog shows and
        // nothing is loaded.
        if (isNetworkAvailable()){      
        	// load URL
        	webView.loadUrl(url);
        }
		else {
			showNoNetworkDialog(this);
		}
		
        // set WebViewClient
        webView.setWebViewClient(new InlineWebViewClient());
        // set WebChromeClient
        webView.setWebChromeClient(new WebViewChromeClient(this));
    }
    
    /**
     * Create the options menu
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// remove previous menu
    	menu.clear();
    	// build menu
    	if (mobileView){
    		// Item 0 is labelled with the mode the user can switch to. Clearing and rebuilding
    		// lets onOptionsItemSelected relabel it after each toggle.
    		menu.add(0, 0, 0, getString(R.string.desktop_view)).setIcon(
        		android.R.drawable.ic_menu_my_calendar);
    	}
        else {
        	menu.add(0, 0, 0, getString(R.string.mobile_view)).setIcon(
    			android.R.drawable.ic_menu_my_calendar);
        }
        menu.add(0, 1, 1, getString(R.string.back_to_people)).setIcon(
    		android.R.drawable.ic_menu_revert);
        // The menu is kept so onOptionsItemSelected can rebuild it.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Free objects when activity destroyed
     */
    @Override
	protected void onDestroy(){
    	// get rid of remaining objects
    	System.gc();
	    // Zoom controls are turned off before destroy is called on the view.
	    webView.getSettings().setBuiltInZoomControls(false);
	    webView.destroy();
	    finish();
	    super.onDestroy();
	}
    
    /**
     * Back button pressing
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    boolean result;
		// Back steps through page history while there is any. Once history is empty, it falls
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
	        webView.goBack();
	        result = true;
	    }
		else if (((keyCode == KeyEvent.KEYCODE_SEARCH)||
				(keyCode == KeyEvent.KEYCODE_CAMERA))&&
				(event.getRepeatCount() == 0)){
	    	// do nothing
	    	result = true;
	    }
		else if (keyCode == KeyEvent.KEYCODE_MENU){
			// Menu always opens the options menu, and it is consumed.
			openOptionsMenu();
			result = true;
		}
		else {
			// All other keys, including repeated search or camera presses, go to the default
			// handling.
			result = super.onKeyDown(keyCode, event);
	    }
	   return result;
	}
    
    /**
     * Callback for options menu
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
    	final String url;
    	switch (item.getItemId()) {
    		case 0:
    			// Toggling needs a loaded page and a network; the menu is rebuilt even when
    			// nothing changed.
    			if (webView.getUrl()!=null){
    			if (isNetworkAvailable()){
    				url = webView.getUrl();
    				if (mobileView){
    					webView.getSettings().setUserAgentString("dummy_userAgent");
    					webView.loadUrl(url.replaceAll("http://m", "http://www"));
    					mobileView = false;
    				}
    				else {
    					webView.getSettings().setUserAgentString(null);
    					webView.loadUrl(url.replaceAll("http://www", "http://m"));
    					mobileView = true;
    				}
    			}
        		else {
        			showNoNetworkDialog(this);
    			}
    			}
    			onCreateOptionsMenu(menu);
    			result = true;
    			break;
    	    case 1:
    	    	finish();
    	    	result = true;
    	    	break;
    	    default:
    		   result = super.onOptionsItemSelected(item);
    	}
        return result;
    }
    
    @Override
	public void onPause(){
    	System.gc();
    	super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		try {
			// A NullPointerException from the superclass is swallowed, so a focus change cannot
			// end the activity.
			super.onWindowFocusChanged(hasFocus);
		} catch (NullPointerException ignore) {
			
		}
	}
}//End of Webview class
